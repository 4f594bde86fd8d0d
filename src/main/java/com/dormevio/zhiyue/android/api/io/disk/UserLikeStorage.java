/*
 * Caches a user's like list as text through a TextFileStorage built from the given config, using
 * the user id as the key for both store and read.
 */
package com.dormevio.zhiyue.android.api.io.disk;

import com.dormevio.zhiyue.android.api.io.disk.config.StorageConfig;

import java.io.IOException;

/**
 * 用户收藏列表的本地缓存，每个用户一份
 */
public class UserLikeStorage {

	final TextFileStorage storage;

	public UserLikeStorage(StorageConfig config) {
		storage = new TextFileStorage(config);
	}

	public void storeUserLike(String userId, String content) throws IOException {
		storage.store(userId, content);
	}

	public String readUserLike(String userId) throws IOException {
		return storage.read(userId);
	}
}
