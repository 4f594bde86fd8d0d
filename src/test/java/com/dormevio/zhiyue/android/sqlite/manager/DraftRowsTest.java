/*
 * Tests two local draft stores through their managers on Robolectric's application context. The
 * post-draft test starts the API server and logs in as one user, then another, and checks that a
 * manager made after the second login neither sees nor deletes the first user's row. The
 * comment-draft test needs no server and keys rows by user, article and comment id. Ids built from
 * System.nanoTime keep rows left by other runs from matching.
 */
package com.dormevio.zhiyue.android.sqlite.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.draft.UploadStat;
import com.dormevio.zhiyue.android.sqlite.model.DBCommentContent;
import com.dormevio.zhiyue.android.sqlite.model.DBPostInfo;

import apiserver.ApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * What is kept while writing: the post being written for a column (TougaoAutoSaveActivity saves it
 * field by field and restores it), kept apart per signed-in user, and the comment begun on an article
 * (CommentInputViewV2 restores the newest text kept for the user, article and comment).
 */
@RunWith(RobolectricTestRunner.class)
public class DraftRowsTest {

	/**
	 * The application context every manager in this class is built on.
	 */
	Context context = RuntimeEnvironment.getApplication();

	@Test
	public void postDraftIsKeptFieldByFieldForItsUserOnly() throws Exception {
		// The server is started and the JVM pointed at it so that model.login reaches it; the
		// finally block stops it even when an assertion fails.
		ApiServer server = ApiServer.start();
		server.pointJvmAtIt();
		ZhiyueModel model = ZhiyueApplication.getApplication().getZhiyueModel();
		String clip = "clip-" + System.nanoTime();
		try {
			// Logs in before `mine` is made. After the second login below, `mine` still finds its
			// row while a manager made after that login does not.
			model.login("13800000001", "123456", "user", false, true);
			DBPostInfoManager mine = new DBPostInfoManager(context);
			// Precondition: the fresh clip id has no row yet, so every later read comes from this
			// test's writes.
			assertFalse(mine.has(clip));
			DBPostInfo row = new DBPostInfo();
			row.userId = model.getUserId();
			row.clipId = clip;
			row.title = "标题";
			row.timeStamp = String.valueOf(System.currentTimeMillis());
			// The row is inserted first. Each later update targets it by clip id and sets only its
			// own fields, so all of them must still read back together.
			mine.putPostInfo(row);
			mine.updatePostInfoText("正文", clip);
			mine.updatePostInfoContact(DBPostInfoManager.FLAG_HAS_CONTACT_YES, "张三", "文三路", "13900000000", clip);
			mine.updateUploadstat(UploadStat.UPLOAD_FAILED, clip);

			DBPostInfo kept = mine.getPostinfo(clip);
			assertEquals("标题", kept.title);
			assertEquals("正文", kept.content);
			// FLAG_HAS_CONTACT_YES is read back as hasContact 1.
			assertEquals(1, kept.hasContact);
			assertEquals("13900000000", kept.contactTel);
			// The upload state is kept as the enum's toString text, not as the enum itself.
			assertEquals(UploadStat.UPLOAD_FAILED.toString(), kept.uploadStat);

			model.login("13800000002", "123456", "user", false, true);
			DBPostInfoManager other = new DBPostInfoManager(context);
			assertFalse(other.has(clip));
			// A missing row still comes back as an object, with its title null, so the call can be
			// dereferenced without a null check.
			assertNull(other.getPostinfo(clip).title);
			other.deletePostInfo(clip);
			assertTrue(mine.has(clip));

			mine.deletePostInfo(clip);
			assertFalse(mine.has(clip));
		} finally {
			server.stop();
		}
	}

	@Test
	public void newestCommentTextIsRestoredPerArticleAndComment() {
		DBCommentContentManager comments = new DBCommentContentManager(context);
		String article = "a-" + System.nanoTime();
		// Two rows share user, article and comment id "0", with the last argument 1 and then 2;
		// the lookup must return the later text, 第二版.
		comments.addCommentContent(new DBCommentContent("10001", "article", article, "0", "第一版", "1"));
		comments.addCommentContent(new DBCommentContent("10001", "article", article, "0", "第二版", "2"));
		comments.addCommentContent(new DBCommentContent("10001", "article", article, "6001", "回复楼层", "3"));

		assertEquals("第二版", comments.getCommentContent("10001", "article", article, "0").commentText);
		assertEquals("回复楼层", comments.getCommentContent("10001", "article", article, "6001").commentText);
		// Another user id finds nothing: the object comes back with null text.
		assertNull(comments.getCommentContent("10002", "article", article, "0").commentText);

		comments.updateCommentContent(new DBCommentContent("10001", "article", article, "0", "第三版", "4"));
		assertEquals("第三版", comments.getCommentContent("10001", "article", article, "0").commentText);
		// The delete takes no type argument. It removes only comment "0", so the reply to comment
		// 6001 survives.
		comments.deleteCommentContent("10001", article, "0");
		assertNull(comments.getCommentContent("10001", "article", article, "0").commentText);
		assertEquals("回复楼层", comments.getCommentContent("10001", "article", article, "6001").commentText);
	}
}
