/*
 * Robolectric tests that start the whole app through AppHost, drive it with Ui taps, typing and
 * back presses as a user would, then check both what is on screen (the top activity, host.texts(),
 * views by id) and what the server-side store under host.server.store now holds. launch() must run
 * first in every test because it sets the shared host and ui fields that every helper reads, and
 * tearDown stops that host. Tests that need pictures call photo() beforehand, which registers the
 * Album provider under the media store authority on first use and adds JPEG rows to it. logIn()
 * expects the app already launched and leaves it on the 首页 feed.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.view.activity.CommentActivity;
import com.dormevio.zhiyue.android.view.activity.ImgViewerActivity;
import com.dormevio.zhiyue.android.view.activity.InformActivity;
import com.dormevio.zhiyue.android.view.activity.article.ArticleCollectActivity;
import com.dormevio.zhiyue.android.view.activity.article.ArticleForumActivity;
import com.dormevio.zhiyue.android.view.activity.article.ArticleForumNewActivity;
import com.dormevio.zhiyue.android.view.activity.article.ArticleGallaryActivity;
import com.dormevio.zhiyue.android.view.activity.article.ArticleIssueActivity;
import com.dormevio.zhiyue.android.view.activity.article.ArticleSecondHandActivity;
import com.dormevio.zhiyue.android.view.activity.article.gallery.PhotoGalleryActivity;
import com.dormevio.zhiyue.android.view.activity.article.likeview.ArticleAgreeUsersActivity;
import com.dormevio.zhiyue.android.view.activity.factory.ArticleActivityFactory;
import com.dormevio.zhiyue.android.view.commen.LoadMoreListView;
import com.fasterxml.jackson.databind.node.ObjectNode;

import com.tencent.mm.sdk.openapi.WeChatApp;
import com.tencent.tauth.QQApp;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import launcher.AppHost;
import launcher.Ui;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Reading an article of each kind, its images, likes, comments, reports and shares, driven from
 * the main screen as a user does, against the API stand-in. A tall screen, so that the side menu's columns
 * and an article's comments are laid out without scrolling.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1280dp")
public class ReadingJobsTest {

	/**
	 * Texts the tests both tap and look for on screen; the first issue entry is this same feed
	 * article, so opening it from the issue or the feed reaches the same record.
	 */
	static final String RUN_ARTICLE = "西湖边新开了一条夜跑步道";
	static final String REPAIR_POST = "求推荐靠谱的家电维修";
	static final String REPAIR_REPLY = "我就是修家电的，可以私信我。";
	static final String ISSUE = "本周精选：城市新鲜事";
	/**
	 * Order matters: entries 0 and 1 are checked on the collection screen, entry 2 is tapped from
	 * the issue screen.
	 */
	static final String[] ISSUE_ITEMS = { RUN_ARTICLE, "地铁三号线下月起延长运营时间", "藏在巷子里的老字号面馆" };

	/**
	 * Null until launch() runs; every helper dereferences it.
	 */
	AppHost host;
	Ui ui;

	@After
	public void tearDown() throws Exception {
		// A test that fails before launch() leaves host null, so there is nothing to stop.
		if (host != null)
			host.stop();
	}

	// ---- reading ----

	@Test
	public void readAnArticleFromTheFeed() throws Exception {
		launch();
		ui.tap(RUN_ARTICLE);
		assertEquals(ArticleForumActivity.class, host.top().getClass());
		List<String> texts = host.texts();
		assertTrue(texts.toString(), texts.contains(RUN_ARTICLE));
		assertTrue("creator in " + texts, texts.contains("知悦小编"));
		assertTrue("the liked comment is hot: " + texts, texts.contains("晚上去跑了一圈，灯光很舒服。"));
		// html() returns the markup handed to the article's WebView, so the body is checked there
		// rather than among on-screen texts.
		assertTrue(html(), html().contains("沿湖新修的步道全长约六公里"));
	}

	@Test
	public void secondHandGoodsAndGrabArticlesOpenTheirOwnScreens() throws Exception {
		launch();
		ui.tap("二手");
		ui.tap("九成新自行车转让");
		assertEquals(ArticleSecondHandActivity.class, host.top().getClass());
		assertTrue(host.texts().toString(), host.texts().contains("300元"));
		// Back on the main screen, so the 抢楼 column title can be tapped next.
		host.back();

		ui.tap("抢楼");
		ui.tap("[福利] 盖楼赢电影票");
		assertEquals(ArticleForumNewActivity.class, host.top().getClass());
		assertTrue(host.texts().toString(), host.texts().contains("[我要电影票]"));
		// the prize floors show their floor and amount, nothing else
		List<String> texts = host.texts();
		assertTrue(texts.toString(), texts.contains("8楼") && texts.contains("0.02元"));
		// Field labels would show if the floors were drawn like ordinary goods rows.
		assertFalse(texts.toString(), texts.contains("名称") || texts.contains("价格"));
	}

	@Test
	public void anIssueListsItsArticlesAndOpensThem() throws Exception {
		launch();
		ui.tap(ISSUE);
		assertEquals(ArticleIssueActivity.class, host.top().getClass());
		List<String> texts = host.texts();
		assertTrue(texts.toString(), texts.contains(ISSUE));
		for (String item : ISSUE_ITEMS)
			assertTrue(item + " in " + texts, texts.contains(item));
		// nothing in the app starts the collection screen: it is given the issue the feed opened
		Activity issue = host.top();
		// Opens the collection for id 5401 directly, reusing the input the issue screen was
		// started with; settle lets its load finish before the checks.
		issue.startActivity(ArticleCollectActivity.buildIntent(issue, "5401",
				ArticleActivityFactory.getInputAtom(issue.getIntent())));
		host.settle(30000);
		assertEquals(ArticleCollectActivity.class, host.top().getClass());
		texts = host.texts();
		// Three articles, matching the three ISSUE_ITEMS the issue screen listed.
		assertTrue(texts.toString(), texts.contains("共3篇"));
		assertTrue(texts.toString(), texts.contains(ISSUE_ITEMS[0]) && texts.contains(ISSUE_ITEMS[1]));
		host.back();

		ui.tap(ISSUE_ITEMS[2]);
		assertEquals(ArticleForumActivity.class, host.top().getClass());
		assertTrue(html(), html().contains("片儿川是招牌"));
	}

	@Test
	public void anArticleThatFailsToLoadOffersARetry() throws Exception {
		launch();
		// the column is fetched when first shown, with an article whose body the list leaves out
		ObjectNode noodles = host.server.store.find("articles", "id", "5005");
		String body = noodles.path("content").asText();
		noodles.put("content", "");
		ui.tap("生活");
		// Removal must come after the column has loaded, or the row to tap would never be listed.
		host.server.store.remove("articles", "id", "5005");
		ui.tap("藏在巷子里的老字号面馆");
		assertEquals(ArticleForumActivity.class, host.top().getClass());
		View failed = ui.id(R.id.ll_alf_failed);
		assertTrue("load-failed view shown", failed.isShown());

		// The body is restored and the record put back, so the retry tap can load it.
		noodles.put("content", body);
		host.server.store.list("articles").add(noodles);
		ui.tap(R.id.b_alf_retry);
		assertFalse("load-failed view gone", ui.id(R.id.ll_article_load_failed).isShown());
		assertTrue(html(), html().contains("片儿川是招牌"));
	}

	@Test
	public void theArticleFontSizeChosenInItsDialogSizesArticles() throws Exception {
		launch();
		logIn("13800000001");
		ui.tap("我的");
		ui.tap(R.id.header_setting);
		ui.tap("文章字号");
		ui.tap("大");
		host.back();
		ui.tap("首页");
		ui.tap(RUN_ARTICLE);
		// the page, once loaded (the web engine's part, played here), is given the chosen size
		final List<String> scripts = new ArrayList<String>();
		// Stands in for the rendered page: instead of running anything, each loadUrl call is
		// recorded, so the script the article's client injects after load can be checked.
		WebView page = new WebView(host.top()) {
			@Override
			public void loadUrl(String url) {
				scripts.add(url);
			}
		};
		WebView web = ui.id(R.id.article_content_field);
		// Calls the article view's own client as if the page had finished, handing it the
		// recording view.
		shadowOf(web).getWebViewClient().onPageFinished(page, "about:blank");
		assertTrue(scripts.toString(), scripts.contains("javascript:(function(){document.body.style.fontSize='20px';})()"));
	}

	// ---- likes ----

	@Test
	public void likeAnArticleAndSeeWhoLikedIt() throws Exception {
		launch();
		logIn("13800000001");
		ui.tap("地铁三号线下月起延长运营时间");
		ui.tap(R.id.lay_like_view);
		assertEquals("点赞成功", ShadowToast.getTextOfLatestToast());
		// The like stores the logged-in user's id on the article record.
		assertEquals("[\"10001\"]", article("5002").path("agrees").toString());
		assertEquals("1", text(R.id.count_article_like));

		ui.tap(R.id.agree_layout);
		assertEquals(ArticleAgreeUsersActivity.class, host.top().getClass());
		assertTrue(host.texts().toString(), host.texts().contains("张小明") && host.texts().contains("刚刚"));
		host.back();

		// a second tap takes the like back
		ui.tap(R.id.lay_like_view);
		assertEquals("已取消点赞", ShadowToast.getTextOfLatestToast());
		assertEquals(0, article("5002").path("agrees").size());
		// A count of zero is shown as an empty text, not "0".
		assertEquals("", text(R.id.count_article_like));
	}

	// ---- comments ----

	@Test
	public void writeAndAnswerCommentsOnAPost() throws Exception {
		launch();
		logIn("13800000001");
		ui.tap("论坛");
		ui.tap(REPAIR_POST);
		assertEquals(ArticleForumActivity.class, host.top().getClass());
		// Tapping the placeholder opens the real comment input with id text.
		ui.tap(R.id.false_text);
		ui.type(R.id.text, "洗衣机已经修好了，谢谢大家");
		ui.tap(R.id.post_comment);
		ObjectNode mine = comment("洗衣机已经修好了，谢谢大家");
		assertNotNull("comment stored", mine);
		assertEquals("5007", mine.path("articleId").asText());
		assertEquals("10001", mine.path("userId").asText());
		assertTrue(host.texts().toString(), host.texts().contains("洗衣机已经修好了，谢谢大家"));

		// the author answers 王师傅's comment from its menu, which offers no deleting of another's comment
		longPress(REPAIR_REPLY);
		// The long press shows a menu dialog; its visible texts are the offered actions.
		List<String> menu = dialogTexts();
		assertTrue(menu.toString(), menu.contains("回复") && !menu.contains("删除"));
		ui.tap("回复");
		ui.type(R.id.text, "好的，明天联系你");
		ui.tap(R.id.post_comment);
		ObjectNode answer = comment("好的，明天联系你");
		assertNotNull("reply stored", answer);
		// The reply points at the comment that was long-pressed through its parent field.
		assertEquals("6004", answer.path("parent").asText());
		// The reply lands after the existing comment rows, so the list is scrolled before its
		// texts are read.
		scrollToEnd();
		assertTrue(host.texts().toString(), host.texts().contains("好的，明天联系你"));
	}

	@Test
	public void onlyTheAuthorsCommentsAndDeletingOnesOwn() throws Exception {
		launch();
		logIn("13800000001");
		ui.tap("论坛");
		ui.tap(REPAIR_POST);
		ui.tap(R.id.false_text);
		ui.type(R.id.text, "已经约了师傅上门");
		ui.tap(R.id.post_comment);
		// The other user's reply is seen before filtering, so its later absence proves the filter
		// hid it.
		assertTrue(host.texts().toString(), host.texts().contains(REPAIR_REPLY));

		// the more panel filters the list to the post's author
		ui.tap(R.id.header_more);
		ui.tap("只看楼主");
		List<String> texts = host.texts();
		assertTrue(texts.toString(), texts.contains("已经约了师傅上门"));
		assertFalse(texts.toString(), texts.contains(REPAIR_REPLY));

		longPress("已经约了师傅上门");
		List<String> menu = dialogTexts();
		// On one's own comment the menu turns around: deleting, but no replying.
		assertTrue(menu.toString(), menu.contains("删除") && !menu.contains("回复"));
		ui.tap("删除");
		assertNull("comment removed", comment("已经约了师傅上门"));
		assertFalse(host.texts().toString(), host.texts().contains("已经约了师傅上门"));
	}

	@Test
	public void commentsScreenWritesAndFiltersBySource() throws Exception {
		launch();
		logIn("13800000001");
		ui.tap(ISSUE);
		Activity issue = host.top();
		// Same direct start as in the issue test; the comments screen is reached from this
		// collection screen.
		issue.startActivity(ArticleCollectActivity.buildIntent(issue, "5401",
				ArticleActivityFactory.getInputAtom(issue.getIntent())));
		host.settle(30000);
		ui.tap(R.id.article_comment);
		assertEquals(CommentActivity.class, host.top().getClass());
		assertTrue(host.texts().toString(), host.texts().contains("暂无评论，快来抢沙发"));
		ui.type(R.id.text, "这一期很实用");
		ui.tap(R.id.post_comment);
		ObjectNode mine = comment("这一期很实用");
		assertNotNull("comment stored", mine);
		assertEquals("5401", mine.path("articleId").asText());
		assertTrue(host.texts().toString(), host.texts().contains("这一期很实用"));

		// the title is the source filter: nothing came from weibo, everything from the app
		ui.tap(R.id.comment_filter);
		ui.tap("来自微博");
		assertEquals("来自微博", text(R.id.header_title));
		assertFalse(host.texts().toString(), host.texts().contains("这一期很实用"));
		ui.tap(R.id.comment_filter);
		ui.tap("来自客户端");
		assertTrue(host.texts().toString(), host.texts().contains("这一期很实用"));
	}

	// ---- images ----

	@Test
	public void commentWithAPictureThenSeeItLarge() throws Exception {
		// Two photos go into the album before the app starts, so its picker lists both.
		photo("noodles.jpg", 0xffcc9933);
		photo("bowl.jpg", 0xff3399cc);
		launch();
		logIn("13800000001");
		ui.tap("论坛");
		ui.tap(REPAIR_POST);
		ui.tap(R.id.false_text);
		ui.tap(R.id.btn_select_photo);
		ui.tap("相机");
		GridView photos = ui.id(R.id.photo_grid);
		// Picks the first two cells of the album grid by tapping their frames.
		host.tap(photos.getChildAt(0).findViewById(R.id.photo_item_frame));
		host.tap(photos.getChildAt(1).findViewById(R.id.photo_item_frame));
		ui.tap(R.id.btn_ok);
		assertEquals(ArticleForumActivity.class, host.top().getClass());

		// the picked picture, tapped, opens large in the pager dialog
		LinearLayout picked = ui.id(R.id.post_img_holder);
		// One child in the holder per picked picture: two taps, two children.
		assertEquals(2, picked.getChildCount());
		host.tap(picked.getChildAt(0).findViewById(R.id.select_img));
		Dialog pager = ShadowDialog.getLatestDialog();
		assertTrue("pager dialog shown", pager.isShowing());
		// The first ViewPager found in the dialog's view tree, searched in pre-order.
		ViewPager pages = (ViewPager) find(pager.getWindow().getDecorView(), ViewPager.class);
		assertEquals(2, pages.getAdapter().getCount());
		pager.dismiss();

		ui.type(R.id.text, "修好后的洗衣机");
		ui.tap(R.id.post_comment);
		ObjectNode mine = comment("修好后的洗衣机");
		assertNotNull("comment stored", mine);
		String image = mine.path("images").asText();
		// The stored comment carries the uploaded picture as a non-empty images value.
		assertFalse("uploaded picture's id", image.isEmpty());

		// its row shows both pictures, which open in the image viewer
		scrollToEnd();
		GridView shown = null;
		// Rows share the grid id, so the last visible match in tree order is kept.
		for (View v : views(host.top().getWindow().getDecorView()))
			if (v.getId() == R.id.post_images_grid && v.isShown())
				shown = (GridView) v;
		assertNotNull("picture in the comment row", shown);
		host.tap(shown.getChildAt(0));
		assertEquals(ImgViewerActivity.class, host.top().getClass());
		// The viewer counts from 1: the first of two pictures reads 1 of 2.
		assertEquals("1", text(R.id.num_current));
		assertEquals("2", text(R.id.num_total));
	}

	@Test
	public void anArticleOfPicturesOpensAsAGallery() throws Exception {
		launch();
		// an article marked to open as pictures (action 2), in a column fetched when first shown
		article("5005").put("action", 2);
		ui.tap("生活");
		ui.tap("藏在巷子里的老字号面馆");
		assertEquals(PhotoGalleryActivity.class, host.top().getClass());
		assertEquals("藏在巷子里的老字号面馆", text(R.id.header_title));
		GridView grid = ui.id(R.id.grid);
		// Three pictures; tapping the second (index 1) shows its position as 2/3.
		assertEquals(3, grid.getAdapter().getCount());
		host.tap(grid.getChildAt(1));
		assertEquals(ArticleGallaryActivity.class, host.top().getClass());
		assertTrue(host.texts().toString(), host.texts().contains("2/3"));
	}

	// ---- reports ----

	@Test
	public void reportAnArticleAndAPost() throws Exception {
		launch();
		ui.tap(RUN_ARTICLE);
		ui.tap(R.id.header_more);
		ui.tap("举报");
		assertEquals(InformActivity.class, host.top().getClass());
		ui.tap("谣言");
		ui.tap(R.id.btn_submit);
		assertEquals("举报成功", ShadowToast.getTextOfLatestToast());
		assertEquals(ArticleForumActivity.class, host.top().getClass());
		List<ObjectNode> reports = host.server.store.all("reports", null);
		assertEquals(1, reports.size());
		assertEquals("5001", reports.get(0).path("id").asText());
		assertEquals("3", reports.get(0).path("type").asText());
		assertEquals("谣言", reports.get(0).path("message").asText());

		// "其它" needs the user's own words before anything is sent
		ui.tap(R.id.header_more);
		ui.tap("举报");
		ui.tap("其它");
		ui.tap(R.id.btn_submit);
		// Submitting 其它 with no description stays on the report screen and stores nothing, so the
		// count is still 1.
		assertEquals(InformActivity.class, host.top().getClass());
		assertEquals(1, host.server.store.all("reports", null).size());
		ui.type(R.id.desc, "照片是别处的");
		ui.tap(R.id.btn_submit);
		// Index 1 is the second report, sent once the description was typed.
		assertEquals("照片是别处的", host.server.store.all("reports", null).get(1).path("message").asText());

		// a community post is reported from its menu
		host.back();
		ui.tap("社区");
		// The first view with this id is tapped, so the first community post's menu opens.
		host.tap(ui.id(R.id.community_more));
		ui.tap("举报");
		ui.tap("垃圾广告");
		ui.tap(R.id.btn_submit);
		reports = host.server.store.all("reports", null);
		// Two reports on article 5001 and this one on post 5201, which comes third at index 2.
		assertEquals(3, reports.size());
		assertEquals("5201", reports.get(2).path("id").asText());
		assertEquals("垃圾广告", reports.get(2).path("message").asText());
	}

	// ---- sharing ----

	@Test
	public void shareAnArticleToWeChatAndQQ() throws Exception {
		launch();
		ui.tap(RUN_ARTICLE);
		// The shared lists' sizes are taken before sharing, so only the entries added by this test
		// are checked, at indexes wx and qq.
		int wx = WeChatApp.getShared().size(), qq = QQApp.getShared().size();
		ui.tap(R.id.header_share);
		ui.tap("微信好友");
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
		assertEquals(wx + 1, WeChatApp.getShared().size());
		// The expected entry joins the scene, the article title twice and the article link with
		// "|".
		assertEquals("session|" + RUN_ARTICLE + "|" + RUN_ARTICLE + "|http://www.appsite.example/article/5001",
				WeChatApp.getShared().get(wx));
		// back on the article, the share is reported (WeChat is vendor 5) and counted
		List<ObjectNode> shares = host.server.store.all("shares", null);
		assertEquals(shares.toString(), 1, shares.size());
		assertEquals("5", shares.get(0).path("target").asText());
		assertEquals(1, article("5001").path("shares").asInt());
		assertEquals("1", text(R.id.count_article_share));

		ui.tap(R.id.header_share);
		ui.tap("QQ");
		assertEquals(qq + 1, QQApp.getShared().size());
		String toQQ = QQApp.getShared().get(qq);
		assertTrue(toQQ, toQQ.contains("title=" + RUN_ARTICLE) && toQQ.contains("targetUrl=http://www.appsite.example/article/5001"));
		// the QQ share is reported and counted too
		shares = host.server.store.all("shares", null);
		assertEquals(shares.toString(), 2, shares.size());
		assertEquals("4", shares.get(1).path("target").asText());
		assertEquals(2, article("5001").path("shares").asInt());
		// The on-screen count follows the stored count after each share.
		assertEquals("2", text(R.id.count_article_share));
	}

	@Test
	public void shareTheAppFromTheSettings() throws Exception {
		launch();
		logIn("13800000001");
		ui.tap("我的");
		ui.tap(R.id.header_setting);
		ui.tap("分享给好友");
		// Counted before 朋友圈 is tapped, so index wx is the entry this share adds.
		int wx = WeChatApp.getShared().size();
		ui.tap("朋友圈");
		assertEquals(wx + 1, WeChatApp.getShared().size());
		String sent = WeChatApp.getShared().get(wx);
		// The timeline scene and the download link, whatever title and text lie between.
		assertTrue(sent, sent.startsWith("timeline|") && sent.endsWith("|http://www.appsite.example/download"));
	}

	// ---- the phone's album ----

	/** The phone's photo album (the media store): the photos put in it. */
	public static class Album extends ContentProvider {
		/**
		 * Every row ever inserted, in insertion order; query reads them all back.
		 */
		final List<ContentValues> rows = new ArrayList<ContentValues>();

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] cols, String sel, String[] args, String order) {
			// Builds a cursor with only the requested columns; a column a row lacks comes back
			// null, and the selection, arguments and order are ignored, so any query gets every
			// row.
			MatrixCursor c = new MatrixCursor(cols);
			for (ContentValues r : rows) {
				Object[] row = new Object[cols.length];
				for (int i = 0; i < cols.length; i++)
					row[i] = r.get(cols[i]);
				c.addRow(row);
			}
			return c;
		}

		@Override
		public Uri insert(Uri uri, ContentValues v) {
			rows.add(v);
			// The new id is the row count after adding, so the first photo is 1 and the second 2.
			return ContentUris.withAppendedId(uri, rows.size());
		}

		@Override
		public String getType(Uri uri) {
			return "image/jpeg";
		}

		@Override
		public int delete(Uri uri, String sel, String[] args) {
			// Nothing is ever deleted or updated; both calls report 0 rows.
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues v, String sel, String[] args) {
			return 0;
		}
	}

	/**
	 * Created on the first photo() call and kept for the rest of the test.
	 */
	Album album;

	/** Takes a photo with the phone's camera: a small JPEG in the album 相机. */
	void photo(String name, int color) throws Exception {
		// Registered under the media store authority, so the app's image queries reach these rows.
		if (album == null)
			album = Robolectric.setupContentProvider(Album.class, MediaStore.AUTHORITY);
		File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
		dir.mkdirs();
		File f = new File(dir, name);
		// A 64x48 picture of one colour saved as JPEG at quality 90; the row's WIDTH and HEIGHT
		// match it.
		Bitmap b = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		FileOutputStream out = new FileOutputStream(f);
		b.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		ContentValues v = new ContentValues();
		v.put(MediaStore.Images.Media.DATA, f.getPath());
		// The album name the test taps in the picker.
		v.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, "相机");
		v.put(MediaStore.Images.Media.WIDTH, 64);
		v.put(MediaStore.Images.Media.HEIGHT, 48);
		album.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
	}

	// ---- helpers ----

	void launch() throws Exception {
		// Starts the app and wraps it in a fresh Ui, replacing any earlier pair.
		host = AppHost.launch();
		ui = new Ui(host);
	}

	/** Logs in on the 我的 tab with a seed user's phone (password 123456), then goes back to the feed. */
	void logIn(String phone) throws Exception {
		ui.tap("我的");
		ui.type(R.id.username, phone);
		ui.type(R.id.password, "123456");
		ui.tap(R.id.btn_login_in_fragment);
		// The store's current user must now be this phone, proving the login reached the server.
		assertEquals(phone, host.server.store.me().path("phone").asText());
		// Back on the feed so article titles can be tapped next.
		ui.tap("首页");
	}

	/** The texts shown on the dialog over the screen. */
	List<String> dialogTexts() {
		List<String> out = new ArrayList<String>();
		// With no dialog, or one already dismissed, the list stays empty.
		Dialog d = ShadowDialog.getLatestDialog();
		if (d != null && d.isShowing())
			collect(d.getWindow().getDecorView(), out);
		return out;
	}

	static void collect(View v, List<String> out) {
		// Hidden views are skipped together with their subtrees; texts are trimmed and blank ones
		// dropped, in depth-first order.
		if (!v.isShown())
			return;
		if (v instanceof TextView && ((TextView) v).getText().toString().trim().length() > 0)
			out.add(((TextView) v).getText().toString().trim());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), out);
	}

	/** Scrolls the article screen's comment list to its last row, as a user does to read new comments. */
	void scrollToEnd() throws Exception {
		// The list widget wraps an inner ListView; a 10000-pixel scroll carries it to its last
		// row, and settle lets the new rows bind.
		ListView list = ((LoadMoreListView) ui.id(R.id.list)).getRefreshableView();
		list.scrollListBy(10000);
		host.settle(5000);
	}

	/**
	 * Pre-order list of the view and every descendant, hidden ones included.
	 */
	static List<View> views(View v) {
		List<View> out = new ArrayList<View>();
		out.add(v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				out.addAll(views(((ViewGroup) v).getChildAt(i)));
		return out;
	}

	/**
	 * First view of the type in pre-order, or null when there is none.
	 */
	static View find(View root, Class<?> type) {
		for (View v : views(root))
			if (type.isInstance(v))
				return v;
		return null;
	}

	/**
	 * First stored comment whose text matches exactly; null once it is deleted, which the delete
	 * test relies on.
	 */
	ObjectNode comment(String text) {
		for (ObjectNode c : host.server.store.all("comments", null))
			if (text.equals(c.path("text").asText()))
				return c;
		return null;
	}

	/** Presses and holds the shown view with this text (or the nearest parent that takes a long press). */
	void longPress(String text) throws Exception {
		View v = ui.text(text);
		assertNotNull("no \"" + text + "\" in " + host.texts(), v);
		// Climbs from the text to the nearest long-clickable parent; if none is, the root is
		// pressed.
		while (!v.isLongClickable() && v.getParent() instanceof View)
			v = (View) v.getParent();
		v.performLongClick();
		// Lets the menu dialog appear before its texts are read.
		host.settle(30000);
	}

	/**
	 * The tests call put() on this node before the app fetches it, to change what the server
	 * serves.
	 */
	ObjectNode article(String id) {
		return host.server.store.find("articles", "id", id);
	}

	String text(int id) {
		View v = ui.id(id);
		assertNotNull("view " + id, v);
		// Fails with the id when no such view is on the top screen; the view must be a TextView.
		return String.valueOf(((TextView) v).getText());
	}

	/** The HTML the article screen's page was given. */
	String html() {
		WebView web = ui.id(R.id.article_content_field);
		assertNotNull("article page", web);
		// With nothing loaded this yields the text "null", so the contains checks fail with it as
		// the message.
		return String.valueOf(shadowOf(web).getLastLoadDataWithBaseURL() == null ? null
				: shadowOf(web).getLastLoadDataWithBaseURL().data);
	}
}
