/*
 * Holds one post, the time given when it was made, and the users added in order of the addUser
 * calls. ContribMessageList fills it and the adapter reads it.
 */
package com.dormevio.zhiyue.android.view.activity.community.message;

import com.dormevio.zhiyue.android.api.model.meta.ContribBvo;
import com.dormevio.zhiyue.android.api.model.meta.VoUserMe;

import java.util.ArrayList;
import java.util.List;

/**
 * The likes one post got, gathered into one message: who liked it, newest first.
 */
public class ContribLikeMessage {
	private final ContribBvo post;
	private final List<VoUserMe> users = new ArrayList<VoUserMe>();
	private final long time;

	public ContribLikeMessage(ContribBvo post, long time) {
		this.post = post;
		this.time = time;
	}

	/**
	 * Null users are dropped, so the list never holds null and its size counts only real likers.
	 */
	void addUser(VoUserMe user) {
		if (user != null)
			users.add(user);
	}

	public ContribBvo getPost() {
		return post;
	}

	public List<VoUserMe> getUsers() {
		return users;
	}

	public long getTime() {
		return time;
	}
}
