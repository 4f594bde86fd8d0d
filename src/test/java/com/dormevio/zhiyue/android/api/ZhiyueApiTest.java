package com.dormevio.zhiyue.android.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.api.model.meta.AppStartup;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod.ExcuteType;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.article.ArticleComment;
import com.dormevio.zhiyue.android.model.meta.user.User;
import com.dormevio.zhiyue.android.utils.json.JsonParser;
import com.dormevio.zhiyue.android.view.ayncio.SplashInitTask;

import apiserver.ApiServer;

import org.apache.http.HttpException;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The model's server calls against the API stand-in: log-in and log-out decide who the app takes the user
 * for, and a profile change keeps the rest of the user the app keeps; a comment is accepted with the comment as the screens read it back, and the
 * server's refusals reach the callers as they check them (failed result code with message, HttpException).
 */
@RunWith(RobolectricTestRunner.class)
public class ZhiyueApiTest {

	ApiServer server;
	ZhiyueModel model;

	@Before
	public void setUp() throws Exception {
		// Each test starts its own server and stops it afterwards, so store changes such as
		// closing 5002 do not carry over.
		server = ApiServer.start();
		server.pointJvmAtIt();
		model = ZhiyueApplication.getApplication().getZhiyueModel();
	}

	@After
	public void tearDown() throws Exception {
		server.stop();
	}

	@Test
	public void loginTakesTheUserAndLogoutDropsIt() throws Exception {
		AppStartup wrong = model.login("13800000001", "bad", SplashInitTask.STARTUP_PARTS, false, true);
		// A wrong password gives auth 100 and leaves the app taking the user for a guest.
		assertEquals(100, wrong.getAuth());
		assertTrue(model.isUserAnonymous());

		AppStartup ok = model.login("13800000001", "123456", SplashInitTask.STARTUP_PARTS, false, true);
		assertEquals(0, ok.getAuth());
		assertEquals("10001", model.getUserId());
		assertEquals("张小明", model.getUser().getName());
		assertFalse("a signed-in user is not anonymous", model.isUserAnonymous());
		// the token goes with later calls: the server answers for this user
		assertEquals("张小明", model.queryUser(ExcuteType.REMOTE_ONLY, false, true).getName());

		model.logout(SplashInitTask.STARTUP_PARTS, false, true);
		assertTrue(model.isUserAnonymous());
	}

	@Test
	public void profileChangeKeepsTheRestOfTheKeptUser() throws Exception {
		model.login("13800000001", "123456", SplashInitTask.STARTUP_PARTS, false, true);
		// Fetched from the server first, so the store holds the full user before the change.
		model.queryUser(ExcuteType.REMOTE, false, true);
		// Result 0 means the server accepted the change.
		assertEquals(0, model.updateUserGender("2").getResult());
		// the user the app starts with next time (SplashActivityBase reads it from the store)
		User kept = model.queryUser(ExcuteType.LOCAL, false, true);
		assertEquals("2", kept.getGender());
		assertEquals("张小明", kept.getName());
	}

	@Test
	public void commentAnswerAndRefusalsReachTheCaller() throws Exception {
		model.login("13800000002", "123456", SplashInitTask.STARTUP_PARTS, false, true);
		// User 10002 signs in here, so the comment's creator is expected to be 10002.
		ActionMessage sent = model.commentArticle("5001", null, "测试评论一条", false, null, "0");
		assertEquals(0, sent.getCode());
		// The accepted comment comes back as JSON in the message's extra.
		ArticleComment back = JsonParser.getValue(sent.getExtra(), ArticleComment.class);
		assertEquals("测试评论一条", back.getText());
		assertEquals("10002", back.getCreater());

		// A closed article is a refusal with a non-zero code and a message, not an exception.
		server.store.find("articles", "id", "5002").put("closed", 1);
		ActionMessage closed = model.commentArticle("5002", null, "关了还评", false, null, "0");
		assertTrue(closed.getCode() != 0);
		assertNotNull(closed.getMessage());

		try {
			// An unknown article is an error answer and reaches the caller as HttpException
			// instead of a code.
			model.commentArticle("no-such-article", null, "x", false, null, "0");
			fail("an error answer is an HttpException");
		} catch (HttpException expected) {
		}
	}
}
