/*
 * Keeps at most one MediaPlayer per key and owns their release. Replacing a key's player frees the
 * old one, and recycle stops and frees all of them, then empties the map. Every public method
 * locks on the instance, and keySet returns a copy that can be iterated without the lock.
 */
package com.dormevio.zhiyue.android.utils.audio;

import android.media.MediaPlayer;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * 一个界面中的语音播放器，按语音文件id保存；界面关闭时 recycle 释放全部
 */
public class AudioPlayMap {

	private final Map<String, MediaPlayer> players = new HashMap<String, MediaPlayer>();

	public synchronized MediaPlayer get(String key) {
		return players.get(key);
	}

	public synchronized void put(String key, MediaPlayer player) {
		MediaPlayer old = players.put(key, player);
		if (old != null && old != player) {
			release(old);
		}
	}

	public synchronized Set<String> keySet() {
		return new HashSet<String>(players.keySet());
	}

	/**
	 * 停止并释放所有播放器
	 */
	public synchronized void recycle() {
		for (MediaPlayer player : players.values()) {
			release(player);
		}
		players.clear();
	}

	private static void release(MediaPlayer player) {
		try {
			// isPlaying throws IllegalStateException for a player in a bad state; it is swallowed
			// so release still runs.
			if (player.isPlaying()) {
				player.stop();
			}
		} catch (IllegalStateException ignored) {
		}
		player.release();
	}
}
