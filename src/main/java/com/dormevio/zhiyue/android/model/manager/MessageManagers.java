package com.dormevio.zhiyue.android.model.manager;

import com.dormevio.zhiyue.android.api.ZhiyueApi;

import java.util.HashMap;
import java.util.Map;

/**
 * The message-centre messages of every user who signed in on the device, one MessageManager each.
 */
public class MessageManagers {

	final ZhiyueApi api;
	final Map<String, MessageManager> managers = new HashMap<String, MessageManager>();

	public MessageManagers(ZhiyueApi api) {
		this.api = api;
	}

	/**
	 * Synchronized so that two threads asking for the same user get one manager and share its
	 * pages.
	 */
	public synchronized MessageManager grabManager(String userId) {
		MessageManager manager = managers.get(userId);
		if (manager == null) {
			manager = new MessageManager(api, userId);
			managers.put(userId, manager);
		}
		return manager;
	}
}
