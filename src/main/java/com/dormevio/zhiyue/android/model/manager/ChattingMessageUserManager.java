package com.dormevio.zhiyue.android.model.manager;

import com.dormevio.zhiyue.android.api.ZhiyueApi;

import java.util.HashMap;
import java.util.Map;

/**
 * The chats of every user who signed in on the device, one ChattingMessageManagers each, with the
 * uploader and the folders chat pictures and voice messages use.
 */
public class ChattingMessageUserManager {

	final ZhiyueApi api;
	final QiniuUploadManager qiniuUploadManager;
	final String audioDir;
	final String imageDir;
	/**
	 * One entry per user id, kept for this object's life. Nothing here removes an entry.
	 */
	final Map<String, ChattingMessageManagers> managers = new HashMap<String, ChattingMessageManagers>();

	public ChattingMessageUserManager(ZhiyueApi api, QiniuUploadManager qiniuUploadManager, String audioDir,
			String imageDir) {
		this.api = api;
		this.qiniuUploadManager = qiniuUploadManager;
		this.audioDir = audioDir;
		this.imageDir = imageDir;
	}

	/**
	 * Creates the user's manager on first use. It is synchronized so two threads asking for one
	 * user get the same instance.
	 */
	public synchronized ChattingMessageManagers getManagers(String userId) {
		ChattingMessageManagers userManagers = managers.get(userId);
		if (userManagers == null) {
			userManagers = new ChattingMessageManagers(api, userId);
			managers.put(userId, userManagers);
		}
		return userManagers;
	}

	public QiniuUploadManager getQiniuUploadManager() {
		return qiniuUploadManager;
	}

	public String getAudioDir() {
		return audioDir;
	}

	public String getImageDir() {
		return imageDir;
	}
}
