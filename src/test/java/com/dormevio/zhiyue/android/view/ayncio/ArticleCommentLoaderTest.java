/*
 * Tests ArticleCommentLoader against a fresh API server that setUp starts and tearDown stops. The
 * load helper starts a load and pumps Robolectric's main looper until the Got callback records a
 * result, then checks that the callback ran on the main thread. One test writes a comment through
 * the model and reloads the list. The other stops the server first and checks that the error
 * reaches the callback.
 */
package com.dormevio.zhiyue.android.view.ayncio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.article.ArticleComment;
import com.dormevio.zhiyue.android.model.meta.grab.GrabWinnerMeta;

import apiserver.ApiServer;

import java.util.List;

import org.apache.http.HttpException;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A comment written through the model is on the server, and the comment list loader hands it back,
 * on the main thread, as the list screen reads it; a failed load reaches the callback as its exception.
 */
@RunWith(RobolectricTestRunner.class)
public class ArticleCommentLoaderTest {

	ApiServer server;
	ZhiyueModel model;

	/** What the loader handed over, and on which thread. */
	static class Got implements ArticleCommentLoader.Callback {
		/**
		 * Set from the callbacks; began must be true before a load counts as complete.
		 */
		boolean began, done, onMain;
		List<ArticleComment> comments;
		String total;
		boolean hasMore;
		Exception e;

		public void beginLoad() {
			began = true;
		}

		/**
		 * Winners, total likes and hot comments are ignored; only the list, total, more-flag and
		 * exception are kept.
		 */
		public void handle(List<ArticleComment> comments, String total, boolean hasMore, List<GrabWinnerMeta> winners,
				int totalLike, List<ArticleComment> hot, Exception e) {
			this.comments = comments;
			this.total = total;
			this.hasMore = hasMore;
			this.e = e;
			onMain = Looper.myLooper() == Looper.getMainLooper();
			// Set last, so the polling loop sees every other field already filled in.
			done = true;
		}
	}

	@Before
	public void setUp() throws Exception {
		server = ApiServer.start();
		server.pointJvmAtIt();
		model = ZhiyueApplication.getApplication().getZhiyueModel();
	}

	@After
	public void tearDown() throws Exception {
		server.stop();
	}

	Got load(String articleId) throws Exception {
		Got got = new Got();
		// Only the article id and the callback are given; the other arguments are null or zero.
		new ArticleCommentLoader(model, articleId).load(null, 0, null, 0, 0, got);
		// Waits up to 20 s. Each turn idles the paused main looper so a posted callback can run,
		// then sleeps so background work can progress.
		long end = System.currentTimeMillis() + 20000;
		while (!got.done && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		// Fails on timeout, on a missing beginLoad, or on a handle call made off the main thread.
		assertTrue(got.began && got.done && got.onMain);
		return got;
	}

	@Test
	public void writtenCommentComesBackNewestFirst() throws Exception {
		// The total before writing is read from the server, so the check does not depend on the
		// seeded comment count; the total arrives as a string.
		int before = Integer.parseInt(load("5001").total);
		model.login("13800000003", "123456", "user", false, true);
		assertEquals(0, model.commentArticle("5001", null, "刚写的评论", false, null, "0").getCode());

		Got got = load("5001");
		assertNull(got.e);
		// One new comment: total goes from before to before + 1, and it comes first, under the
		// logged-in user's name, with no further page.
		assertEquals(String.valueOf(before + 1), got.total);
		assertEquals("刚写的评论", got.comments.get(0).getText());
		assertEquals(model.getUser().getName(), got.comments.get(0).getUserName());
		assertFalse(got.hasMore);
	}

	@Test
	public void failedLoadIsHandedToTheCallback() throws Exception {
		// With the server stopped the request fails; the callback gets an HttpException and a null
		// list.
		server.stop();
		Got got = load("5001");
		assertTrue(got.e instanceof HttpException);
		assertNull(got.comments);
	}
}
