/*
 * Drives DraftUploadService against a local ApiServer under Robolectric. One test logs in and
 * stops the server, then expects a sent text comment to be left failed in the draft box. It then
 * resends that draft with retry to a server on the same store and expects it posted and the box
 * empty. The other test sends a text-with-image draft and checks that the stored comment names an
 * uploaded file.
 */
package com.dormevio.zhiyue.android.service.draft;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.meta.draft.CommentDraft;
import com.dormevio.zhiyue.android.model.meta.draft.Draft;
import com.dormevio.zhiyue.android.model.meta.draft.ImageDraftImpl;
import com.dormevio.zhiyue.android.model.meta.draft.TextCommentDraft;
import com.dormevio.zhiyue.android.model.meta.draft.TextImageCommentDraft;
import com.dormevio.zhiyue.android.model.meta.draft.UploadStat;
import com.dormevio.zhiyue.android.utils.bitmap.AsyncTask;
import com.fasterxml.jackson.databind.node.ObjectNode;

import apiserver.ApiServer;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A comment sent through the draft uploader (CommentInputViewController): sent while the server
 * cannot be reached, it stays in the draft box as failed with the reason; sent again from the box once the
 * server is back, it is on the server and leaves the box. A comment with a picture is sent with the
 * uploaded picture.
 */
@RunWith(RobolectricTestRunner.class)
public class DraftUploadServiceTest {

	/** Waits for the state and for the upload's end: it still sends the draft box its broadcast after the state. */
	static void await(BooleanSupplier done) throws Exception {
		// The condition alone is not enough: the loop also waits until no pool thread is active,
		// for at most 20 seconds, idling the main looper each round so that posted results run.
		ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		long end = System.currentTimeMillis() + 20000;
		while ((!done.getAsBoolean() || tasks.getActiveCount() > 0) && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		// A last idle runs whatever the final task posted; the assert fails if the 20-second limit
		// passed first.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(done.getAsBoolean());
	}

	@Test
	public void commentSentOfflineWaitsInTheBoxUntilSent() throws Exception {
		ZhiyueApplication app = ZhiyueApplication.getApplication();
		ApiServer server = ApiServer.start();
		server.pointJvmAtIt();
		app.getZhiyueModel().login("13800000001", "123456", "user", false, true);
		// Stopping the server after log-in makes the first send fail, and the test expects the box
		// to record the reason 网络错误.
		server.stop();

		DraftManager box = app.getDraftManager();
		DraftUploadService.start(app,
				new TextCommentDraft(System.currentTimeMillis(), "5003", null, "离线写的评论", false, UploadStat.UN_PROCESS),
				false);
		await(() -> box.getFailed() == 1);
		Draft failed = box.getDraftProxies().get(0);
		assertEquals("网络错误", failed.getReason());

		// The new server reuses the old store, so the logged-in user 10001 and article 5003 are
		// still there.
		ApiServer back = new ApiServer(server.store);
		back.listen();
		back.pointJvmAtIt();
		try {
			// The draft read back from the box is resent with retry set, and the box is then
			// expected to end empty with no failures.
			DraftUploadService.start(app, failed, true);
			await(() -> box.getDraftProxies().isEmpty());
			assertEquals(0, box.getFailed());
			boolean onServer = false;
			for (ObjectNode c : back.store.all("comments", c -> "5003".equals(c.path("articleId").asText())))
				onServer |= "离线写的评论".equals(c.path("text").asText()) && "10001".equals(c.path("userId").asText());
			assertTrue(onServer);
		} finally {
			back.stop();
		}
	}

	@Test
	public void commentWithAPictureIsSentWithTheUploadedPicture() throws Exception {
		ZhiyueApplication app = ZhiyueApplication.getApplication();
		ApiServer server = ApiServer.start();
		server.pointJvmAtIt();
		try {
			app.getZhiyueModel().login("13800000001", "123456", "user", false, true);
			File picture = new File(app.getCacheDir(), "comment.jpg");
			// The picture holds three arbitrary bytes; the test only checks that the stored
			// comment names a file that the server kept.
			Files.write(picture.toPath(), new byte[] { 1, 2, 3 });
			DraftManager box = app.getDraftManager();
			DraftUploadService.start(app, new TextImageCommentDraft(System.currentTimeMillis(), "5003", null, "带图的评论",
					Collections.singletonList(new ImageDraftImpl(picture.getPath(), true)), UploadStat.UN_PROCESS,
					CommentDraft.COMMENT_TYPE_ARTICLE), false);
			Predicate<ObjectNode> mine = c -> "带图的评论".equals(c.path("text").asText());
			// Waiting for either a failure or the stored comment ends the wait on both outcomes,
			// so the next assert can tell which one happened.
			await(() -> box.getFailed() > 0 || !server.store.all("comments", mine).isEmpty());
			assertEquals("sent, not left failed in the box", 0, box.getFailed());
			String images = server.store.all("comments", mine).get(0).path("images").asText();
			assertTrue("the comment is stored with its picture: " + images, server.store.obj("files").has(images));
		} finally {
			server.stop();
		}
	}
}
