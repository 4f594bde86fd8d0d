/*
 * The tests imitate the push service by sending its broadcast action with a JSON payload to the
 * app's own package, then idle the main looper so the receiver runs. Results are read from
 * Robolectric's shadow of the NotificationManager. When a notification is expected, await polls
 * for up to 20 seconds and idles the looper between checks. When none is expected, a fixed sleep
 * gives any late one time to appear. A local ApiServer runs around each test.
 */
package com.dormevio.zhiyue.android.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.view.activity.SplashActivity;

import apiserver.ApiServer;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

/**
 * An article push that the push service broadcasts becomes a notification with the app's name and
 * the push text, whose tap starts the app with the article's push; a push for another app, or one that
 * comes while the user has switched notifications off, shows nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageBroadcastReceiverTest {

	ApiServer server;
	ZhiyueApplication app = ZhiyueApplication.getApplication();
	/**
	 * The shadow records each notification posted, so their count, texts and tap intents can be
	 * read back.
	 */
	ShadowNotificationManager notices = shadowOf(
			(NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));

	@Before
	public void setUp() throws Exception {
		server = ApiServer.start();
		server.pointJvmAtIt();
	}

	@After
	public void tearDown() throws Exception {
		server.stop();
	}

	void push(String appId, long articleId, String text) throws Exception {
		// pid is written unquoted, so appId must be numeric text for the payload to stay valid
		// JSON.
		String json = "{\"type\":1,\"pid\":" + appId + ",\"aid\":" + articleId + ",\"ct\":\"getui\",\"msg\":\"" + text
				+ "\"}";
		// setPackage limits delivery to this app's receivers; the action code 10001 and the
		// payload bytes are the extras the receiver reads.
		app.sendBroadcast(new Intent("com.igexin.sdk.action.PUSH").setPackage(app.getPackageName())
				.putExtra("action", 10001).putExtra("payload", json.getBytes("UTF-8")));
		// Idling runs the receiver's onReceive on the main looper before push returns.
		shadowOf(Looper.getMainLooper()).idle();
	}

	List<Notification> await(int count) throws Exception {
		// When the 20 second deadline passes, the list is returned even if it is short, so the
		// caller's assertions report what arrived.
		long end = System.currentTimeMillis() + 20000;
		while (notices.getAllNotifications().size() < count && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		return notices.getAllNotifications();
	}

	@Test
	public void articlePushIsNotifiedAndOpensTheAppOtherAppsPushesAreNot() throws Exception {
		// The foreign push is sent first, so the one notification awaited must belong to this
		// app's id.
		push("1", 5002, "别的应用");
		push(app.getAppId(), 5001, "西湖夜跑步道开放");
		Notification n = await(1).get(0);
		assertEquals("西湖夜跑步道开放", shadowOf(n).getContentText());
		assertEquals(app.getAppPackage().getAppName(), shadowOf(n).getContentTitle());
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(SplashActivity.class.getName(), open.getComponent().getClassName());
		assertTrue(open.getStringExtra("notice_json").contains("5001"));
		// The pause lets any late notification for the foreign push appear before the count is
		// checked.
		Thread.sleep(300);
		assertEquals(1, notices.getAllNotifications().size());
	}

	@Test
	public void nothingIsShownWhileNotificationsAreSwitchedOff() throws Exception {
		// The switch is stored for the current user id before the push arrives.
		app.getUserSettings().setNoticeSetting(app.getUserSettings().getUserId(), "switch", false);
		push(app.getAppId(), 5003, "关了提醒");
		Thread.sleep(1000);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(notices.getAllNotifications().isEmpty());
	}
}
