package com.dormevio.zhiyue.android.model.meta.user;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dormevio.zhiyue.android.api.model.meta.VoUserMe;
import com.dormevio.zhiyue.android.utils.json.JsonParser;

import org.junit.Test;

/**
 * Who the app takes the user for: a user the server flags anonymous is a guest; otherwise the
 * session lasts expireSeconds from createTime (-1: for good), and once it has run out the user counts as a
 * guest again and loses VIP and admin rights.
 */
public class UserTest {

	static User user(long createdAgo, long expireSeconds, int anonymous) throws Exception {
		// createTime is in seconds, hence milliseconds / 1000.
		long now = System.currentTimeMillis() / 1000;
		return new User(JsonParser.getValue("{\"userId\":\"10001\",\"vip\":1,\"role\":1,\"anonymous\":" + anonymous
				+ ",\"createTime\":" + (now - createdAgo) + ",\"expireSeconds\":" + expireSeconds + "}", VoUserMe.class));
	}

	@Test
	public void sessionRulesGuestVipAndAdmin() throws Exception {
		User live = user(60, 3600, 0);
		assertFalse(live.isAnonymous());
		assertTrue(live.isVip() && live.isAdmin());

		// Created 90 days ago, but -1 never expires.
		User forGood = user(90L * 24 * 3600, -1, 0);
		assertFalse(forGood.isAnonymous());
		assertTrue(forGood.isVip());

		// Created 2 h ago with a 1 h session: expired, so a guest without VIP or admin despite
		// both flags being set.
		User expired = user(7200, 3600, 0);
		assertTrue(expired.isAnonymous());
		assertFalse(expired.isVip() || expired.isAdmin());

		// The anonymous flag wins even with a session that lasts for good.
		assertTrue(user(60, -1, 1).isAnonymous());
	}
}
