package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.dormevio.zhiyue.android.AppContext;
import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.view.activity.admin.PublishActivity;
import com.dormevio.zhiyue.android.view.activity.admin.TougaoActivity;
import com.dormevio.zhiyue.android.view.activity.admin.TougaoAutoSaveActivity;
import com.dormevio.zhiyue.android.view.activity.admin.TougaoContactEditActivity;
import com.dormevio.zhiyue.android.view.activity.admin.TougaoPreviewActivity;
import com.dormevio.zhiyue.android.view.activity.community.blocklist.BlockListActivity;
import com.dormevio.zhiyue.android.view.activity.community.message.ContribMessageActivity;
import com.dormevio.zhiyue.android.view.activity.fixnav.FixNavActivity;
import com.dormevio.zhiyue.android.view.activity.region.SecondGoodsListActivity;
import com.dormevio.zhiyue.android.view.activity.vip.MySecondHandActivity;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import apiserver.Store;

import launcher.AppHost;
import launcher.Ui;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/**
 * Writing: publishing a post with pictures from the device's albums and its draft, admin publish,
 * the second-hand market, and the forum / community lists, driven from the app's start as a user does them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class WritingJobsTest {

	AppHost host;
	Ui ui;
	Media media;

	@After
	public void tearDown() throws Exception {
		StartAndFeedJobsTest.restore(host);
	}

	/** The device's media store: the pictures inserted, read back with the columns asked for. */
	public static class Media extends ContentProvider {
		final List<ContentValues> rows = new ArrayList<ContentValues>();

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] cols, String sel, String[] args, String order) {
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
			return ContentUris.withAppendedId(uri, rows.size());
		}

		@Override
		public String getType(Uri uri) {
			return "image/jpeg";
		}

		@Override
		public int delete(Uri uri, String sel, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues v, String sel, String[] args) {
			return 0;
		}
	}

	/** A JPEG photo of the given size and colour in the device's camera album. */
	File photo(String name, int w, int h, int color) throws Exception {
		if (media == null)
			media = Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
		File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
		dir.mkdirs();
		File f = new File(dir, name);
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		FileOutputStream out = new FileOutputStream(f);
		try {
			b.compress(Bitmap.CompressFormat.JPEG, 90, out);
		} finally {
			out.close();
		}
		ContentValues v = new ContentValues();
		v.put(MediaStore.Images.Media.DATA, f.getPath());
		v.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, "Camera");
		v.put(MediaStore.Images.Media.WIDTH, w);
		v.put(MediaStore.Images.Media.HEIGHT, h);
		media.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
		return f;
	}

	/** Starts the app on the seed data, changed by seed when given. */
	void launch(Consumer<Store> seed) throws Exception {
		host = StartAndFeedJobsTest.launch(seed);
		ui = new Ui(host);
	}

	/** Picks the choice with this text in a spinner, as a user does in its list. */
	void choose(int spinnerId, String text) throws Exception {
		Spinner sp = ui.id(spinnerId);
		for (int i = 0; i < sp.getCount(); i++)
			if (text.equals(String.valueOf(sp.getItemAtPosition(i))))
				sp.setSelection(i);
		assertEquals(text, String.valueOf(sp.getSelectedItem()));
		host.settle(30000);
	}

	/** Taps the row of a list (a dialog's choices, a filter panel) that shows this text. */
	void tapItem(String text) throws Exception {
		tapItem(ui.text(text), text);
	}

	/** Taps the row showing this text in the list with this id. */
	void tapItem(int listId, String text) throws Exception {
		tapItem(find(ui.id(listId), text), text);
	}

	static View find(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString()))
			return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), text);
				if (f != null)
					return f;
			}
		return null;
	}

	void tapItem(View v, String text) throws Exception {
		if (v == null)
			throw new AssertionError("no \"" + text + "\" on " + host.top() + ": " + host.texts());
		while (!(v.getParent() instanceof AdapterView))
			v = (View) v.getParent();
		AdapterView<?> list = (AdapterView<?>) v.getParent();
		int pos = list.getPositionForView(v);
		if (v.hasOnClickListeners())
			v.performClick();
		else
			list.performItemClick(v, pos, list.getItemIdAtPosition(pos));
		host.settle(30000);
	}

	/** The shown view with this id on the top screen (a fix-nav screen holds several pages with the same ids). */
	View shown(int id) {
		return shown(host.top().getWindow().getDecorView(), id);
	}

	static View shown(View v, int id) {
		if (!v.isShown())
			return null;
		if (v.getId() == id)
			return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = shown(((ViewGroup) v).getChildAt(i), id);
				if (f != null)
					return f;
			}
		return null;
	}

	/** The nearest view around the one showing this text that holds a view with the given id. */
	View inRowOf(String text, int id) {
		View v = ui.text(text);
		while (v.findViewById(id) == null)
			v = (View) v.getParent();
		return v.findViewById(id);
	}

	/** Types a search word into the field with this id and presses the keyboard's Enter key once. */
	void search(int fieldId, String word) throws Exception {
		ui.type(fieldId, word);
		View field = ui.id(fieldId);
		field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		host.settle(30000);
	}

	String text(int id) {
		return ((TextView) ui.id(id)).getText().toString();
	}

	/** The one article in the server's store with this title. */
	ObjectNode stored(String title) {
		List<ObjectNode> found = host.server.store.all("articles", a -> title.equals(a.path("title").asText()));
		assertEquals(title, 1, found.size());
		return found.get(0);
	}

	/** Logs in on the log-in screen that is on top. */
	void logIn(String phone) throws Exception {
		ui.type(R.id.username, phone);
		ui.type(R.id.password, "123456");
		ui.tap(R.id.btn_login_in_fragment);
	}

	/** The column 论坛's post button, logging in first as the app asks; ends on the post screen for 论坛. */
	void openForumPost() throws Exception {
		ui.tap("论坛");
		ui.tap(R.id.btn_header_post);
		logIn("13800000001");
		// after the log-in the post screen lets the user choose the column
		assertEquals(TougaoActivity.class, host.top().getClass());
		choose(R.id.post_clip, "论坛");
		host.back();
		ui.tap(R.id.btn_header_post);
		assertEquals(TougaoAutoSaveActivity.class, host.top().getClass());
	}

	/** 发文 from the 更多 tab as the editor, logging in as the app asks; ends on the publish screen. */
	void openAdminPublish() throws Exception {
		ui.tap("更多");
		ui.tap("发文");
		logIn("13800000004");
		ui.tap("发文");
	}

	/** The 二手 market's post button, logging in as the app asks; ends on the sale screen. */
	void openSalePost() throws Exception {
		ui.tap("二手");
		ui.tap(R.id.btn_header_post);
		logIn("13800000001");
	}

	/** The picture grid's add cell -> 从相册选择 -> the album -> each of the pictures -> 确定. */
	void pickPictures(int gridId, int... positions) throws Exception {
		GridView grid = ui.id(gridId);
		host.tap(grid.getChildAt(grid.getChildCount() - 1));
		tapItem("从相册选择");
		ui.tap("Camera");
		GridView photos = ui.id(R.id.photo_grid);
		for (int p : positions)
			host.tap(photos.getChildAt(p).findViewById(R.id.photo_item_frame));
		LinearLayout strip = ui.id(R.id.post_img_holder);
		assertEquals("one tile a picked picture", positions.length, strip.getChildCount());
		ui.tap(R.id.btn_ok);
	}

	/**
	 * A post to the column 论坛 with its title, text and two pictures from the album; left as a draft it
	 * comes back when the post screen opens again; a contact is added (and kept for the user); once sent the server
	 * holds the post with both pictures and the draft is gone.
	 */
	@Test
	public void publishPostWithPicturesKeepsDraftAndUploads() throws Exception {
		photo("red.jpg", 64, 48, 0xffcc3333);
		photo("blue.jpg", 40, 30, 0xff3333cc);
		launch(null);
		openForumPost();
		ui.type(R.id.post_title, "楼下的银杏黄了");
		ui.type(R.id.post_content, "今天路过公园，银杏叶全黄了。");
		pickPictures(R.id.grid_post_img, 0, 1);

		host.back();
		ui.tap("保存草稿");
		ui.tap(R.id.btn_header_post);
		assertEquals(TougaoAutoSaveActivity.class, host.top().getClass());
		assertEquals("楼下的银杏黄了", text(R.id.post_title));
		assertEquals("今天路过公园，银杏叶全黄了。", text(R.id.post_content));
		assertEquals("two pictures and the add cell", 3, ((GridView) ui.id(R.id.grid_post_img)).getAdapter().getCount());

		ui.tap(R.id.text_insert_contact);
		assertEquals(TougaoContactEditActivity.class, host.top().getClass());
		ui.type(R.id.text_name, "张先生");
		ui.type(R.id.text_address, "文三路88号");
		ui.type(R.id.text_tel, "13900001111");
		ui.tap(R.id.btn_header_right_0);
		assertTrue(host.texts().toString(), host.texts().containsAll(Arrays.asList("张先生", "文三路88号", "13900001111")));
		assertEquals("张先生", host.server.store.user("10001").path("contact").path("name").asText());

		ui.tap(R.id.btn_header_right_0);
		assertEquals(TougaoPreviewActivity.class, host.top().getClass());
		assertTrue(host.texts().toString(), host.texts().contains("楼下的银杏黄了"));
		ObjectNode post = stored("楼下的银杏黄了");
		assertEquals("1003", post.path("clipId").asText());
		assertEquals("13900001111", post.path("contact").path("phone").asText());
		assertTrue(post.path("content").asText(), post.path("content").asText().startsWith("今天路过公园，银杏叶全黄了。"));
		List<Integer> widths = new ArrayList<Integer>();
		for (JsonNode id : post.path("imageIds")) {
			byte[] bytes = Base64.getDecoder().decode(host.server.store.obj("files").path(id.asText()).asText());
			widths.add(BitmapFactory.decodeByteArray(bytes, 0, bytes.length).getWidth());
		}
		assertEquals("the two photos, in the order picked", Arrays.asList(64, 40), widths);

		host.back();
		ui.tap(R.id.btn_header_post);
		assertEquals("the sent draft is gone", "", text(R.id.post_title));
	}

	/**
	 * A post needs a title and a text or picture (the notice says which is missing); a draft thrown
	 * away (删除) is not offered again.
	 */
	@Test
	public void postNeedsTitleAndBodyAndDeletedDraftIsGone() throws Exception {
		launch(null);
		openForumPost();
		ui.tap(R.id.btn_header_right_0);
		assertEquals("标题为空", ShadowToast.getTextOfLatestToast());
		ui.type(R.id.post_title, "周末有人去爬山吗");
		ui.tap(R.id.btn_header_right_0);
		assertEquals("内容为空", ShadowToast.getTextOfLatestToast());
		assertEquals(TougaoAutoSaveActivity.class, host.top().getClass());

		host.back();
		ui.tap("删除");
		ui.tap(R.id.btn_header_post);
		assertEquals("", text(R.id.post_title));
	}

	/**
	 * From the community: its post button opens the post screen where the user picks the column (none
	 * picked: 未选择栏目); the post lands in that column.
	 */
	@Test
	public void communityPostGoesToTheChosenColumn() throws Exception {
		launch(null);
		ui.tap("我的");
		logIn("13800000003");
		ui.tap("社区");
		host.tap(shown(R.id.btn_header_post));
		assertEquals(TougaoActivity.class, host.top().getClass());
		ui.type(R.id.post_title, "小区停车位问题");
		ui.type(R.id.post_content, "晚上车位不够，大家怎么看？");
		ui.tap(R.id.btn_header_right_0);
		assertEquals("未选择栏目", ShadowToast.getTextOfLatestToast());
		choose(R.id.post_clip, "论坛");
		ui.tap(R.id.btn_header_right_0);
		ObjectNode post = stored("小区停车位问题");
		assertEquals("1003", post.path("clipId").asText());
		assertEquals("10003", post.path("creator").asText());
		assertEquals("晚上车位不够，大家怎么看？", post.path("content").asText());
	}

	/**
	 * An editor opens 发文 from the 更多 tab (logging in as the app asks), picks the column, writes title,
	 * text and an editor's note with a picture, and publishes: the column holds the article with its picture.
	 */
	@Test
	public void adminPublishesArticleToChosenColumn() throws Exception {
		photo("red.jpg", 64, 48, 0xffcc3333);
		launch(null);
		openAdminPublish();
		assertEquals(PublishActivity.class, host.top().getClass());
		choose(R.id.post_clip, "生活");
		ui.type(R.id.post_title, "城西新开了一家书店");
		ui.type(R.id.post_content, "店里有咖啡，周末有读书会。");
		ui.type(R.id.post_own_msg, "小编推荐");
		pickPictures(R.id.grid_post_img, 0);
		ui.tap(R.id.btn_header_right_0);
		ObjectNode a = stored("城西新开了一家书店");
		assertEquals("1002", a.path("clipId").asText());
		assertEquals("小编推荐", a.path("note").asText());
		assertEquals(1, a.path("imageIds").size());
		assertTrue(a.path("content").asText(), a.path("content").asText().startsWith("店里有咖啡，周末有读书会。"));
	}

	/** 发文 is for editors; another signed-in user is told 用户无权限 and gets no publish screen. */
	@Test
	public void publishIsRefusedToOtherUsers() throws Exception {
		launch(null);
		ui.tap("我的");
		logIn("13800000001");
		ui.tap("更多");
		ui.tap("发文");
		assertEquals("用户无权限", ShadowToast.getTextOfLatestToast());
		assertTrue(String.valueOf(host.top()), !(host.top() instanceof PublishActivity));
	}

	/**
	 * An article kept as a draft (保存草稿) on leaving 发文, the draft written only after the screen has closed: no
	 * badge of the closed screen stays with the app.
	 */
	@Test
	public void adminDraftSavedOnLeavingLeavesNoBadgeBehind() throws Exception {
		launch(null);
		openAdminPublish();
		ui.type(R.id.post_title, "城西新开了一家书店");
		host.back();
		List<Runnable> writes = new ArrayList<Runnable>();
		ShadowPausedAsyncTask.overrideExecutor(writes::add);
		ui.tap("保存草稿");
		ShadowPausedAsyncTask.reset();
		assertTrue(String.valueOf(host.top()), !(host.top() instanceof PublishActivity));
		for (Runnable w : writes)
			w.run();
		host.settle(30000);
		Map<?, ?> badges = (Map<?, ?>) StartAndFeedJobsTest.field(AppContext.class, "badgeRefreshables")
				.get(((ZhiyueApplication) AppHost.app()).getAppContext());
		List<?> drafts = (List<?>) badges.get("draft|-1");
		assertTrue(String.valueOf(drafts), drafts == null || drafts.isEmpty());
	}

	/** The screen turned (the activity made again) after a picture was picked in 发文: the grid still shows it. */
	@Test
	public void adminPictureStillShownAfterTurningTheScreen() throws Exception {
		photo("red.jpg", 64, 48, 0xffcc3333);
		launch(null);
		openAdminPublish();
		pickPictures(R.id.grid_post_img, 0);
		host.top().recreate();
		host.settle(30000);
		assertEquals("the picture and the add cell", 2, ((GridView) ui.id(R.id.grid_post_img)).getAdapter().getCount());
	}

	/** The 二手 column shown as the second-hand market (its template). */
	static void market(Store st) {
		((ObjectNode) st.list("clips").get(3)).put("template", 9);
	}

	/**
	 * A sale post in the second-hand column (a picture is required, the price set in its dialog) reaches
	 * the market; searching the market finds it with its price (one list a search), and the sort filter orders the
	 * goods by price.
	 */
	@Test
	public void secondHandSalePostIsFoundBySearchAndSorted() throws Exception {
		photo("cooker.jpg", 64, 48, 0xffeeeeee);
		launch(WritingJobsTest::market);
		openSalePost();
		ui.type(R.id.et_fshts_title, "九成新电饭煲");
		ui.type(R.id.et_fshts_desc, "搬家转让，用了半年。");
		ui.tap(R.id.btn_fshts_save);
		assertEquals("请选择图片", ShadowToast.getTextOfLatestToast());
		ui.tap(R.id.ll_fshts_price);
		Dialog price = ShadowDialog.getLatestDialog();
		((TextView) price.findViewById(R.id.price)).setText("88");
		host.tap(price.findViewById(R.id.text_ok));
		pickPictures(R.id.gv_fshts_add_img, 0);
		ui.tap(R.id.btn_fshts_save);
		ObjectNode post = stored("九成新电饭煲");
		assertEquals("1004", post.path("clipId").asText());
		assertEquals(0, post.path("secondHand").path("tradeType").asInt());
		assertEquals(88, post.path("secondHand").path("salePrice").asInt());
		assertEquals(1, post.path("imageIds").size());

		ui.tap(R.id.btn_header_search);
		search(R.id.et_search, "电饭煲");
		assertEquals(SecondGoodsListActivity.class, host.top().getClass());
		assertTrue(host.texts().toString(), host.texts().containsAll(Arrays.asList("九成新电饭煲", "¥88")));
		host.back();
		assertEquals("one list a search", FixNavActivity.class, host.top().getClass());

		ui.tap(R.id.btn_header_search);
		search(R.id.et_search, "车");
		ui.tap(R.id.tv_lsgl_first);
		tapItem("价格最低");
		List<String> sorted = host.texts();
		assertTrue(sorted.toString(), sorted.indexOf("出闲置婴儿推车") >= 0
				&& sorted.indexOf("出闲置婴儿推车") < sorted.indexOf("九成新自行车转让"));
	}

	/** How often this text shows on the screen. */
	int shows(String text) {
		return java.util.Collections.frequency(host.texts(), text);
	}

	/**
	 * The filters on the market's search result: a price range, its reset, a goods type and the want (求购)
	 * side each reload the list with just the goods that match.
	 */
	@Test
	public void marketFiltersByPriceTypeAndTrade() throws Exception {
		launch(WritingJobsTest::market);
		ui.tap("二手");
		ui.tap(R.id.btn_header_search);
		search(R.id.et_search, "车");
		String bike = "九成新自行车转让", pram = "出闲置婴儿推车";
		assertEquals(host.texts().toString(), 1, shows(bike) + shows(pram) - 1);

		ui.tap(R.id.tv_search);
		ui.type(R.id.et_lsf_start, "100");
		ui.type(R.id.et_lsf_end, "200");
		ui.tap(R.id.bt_lsf_sure);
		assertEquals(host.texts().toString(), Arrays.asList(0, 1), Arrays.asList(shows(bike), shows(pram)));
		ui.tap(R.id.tv_search);
		ui.tap(R.id.bt_lsf_reset);
		assertEquals(host.texts().toString(), Arrays.asList(1, 1), Arrays.asList(shows(bike), shows(pram)));

		ui.tap(R.id.tv_lsgl_second);
		tapItem(R.id.lv_sc_left, "代步工具");
		tapItem(R.id.lv_sc_right, "全部");
		assertEquals(host.texts().toString(), Arrays.asList(1, 0), Arrays.asList(shows(bike), shows(pram)));
		assertEquals("代步工具", text(R.id.tv_lsgl_second));

		ui.tap(R.id.tv_lsgl_forth);
		tapItem("求购");
		assertEquals(host.texts().toString(), Arrays.asList(0, 0), Arrays.asList(shows(bike), shows(pram)));
	}

	/** A want (求购) post needs no picture; 我的二手 lists the user's goods, the new want among them. */
	@Test
	public void secondHandWantPostShowsInMySecondHand() throws Exception {
		launch(WritingJobsTest::market);
		openSalePost();
		ui.tap(R.id.tv_asht_tab_want);
		ui.type(R.id.et_fshtw_title, "求购婴儿床");
		ui.type(R.id.et_fshtw_desc, "实木的最好，一米二左右。");
		ui.tap(R.id.btn_fshtw_save);
		assertEquals(1, stored("求购婴儿床").path("secondHand").path("tradeType").asInt());

		ui.tap("我的");
		ui.tap("我的二手");
		assertEquals(MySecondHandActivity.class, host.top().getClass());
		assertEquals(Arrays.asList("出售", "求购"), Arrays.asList(text(R.id.tab_0), text(R.id.tab_1)));
		assertTrue("tabs above the list", ((View) ui.id(R.id.tab_0).getParent()).getBottom() <= ui.id(R.id.viewpager).getTop());
		// 出售 first, then 求购: the tab turns the pager to its second page, whose smooth scroll runs on frames the
		// host doesn't draw, so the pager is then set at once where that scroll ends
		assertTrue(host.texts().toString(), host.texts().contains("九成新自行车转让") && !host.texts().contains("求购婴儿床"));
		ui.tap(R.id.tab_1);
		ViewPager pager = ui.id(R.id.viewpager);
		assertEquals(1, pager.getCurrentItem());
		pager.setCurrentItem(0, false);
		pager.setCurrentItem(1, false);
		host.settle(30000);
		assertTrue(host.texts().toString(), host.texts().contains("求购婴儿床") && !host.texts().contains("九成新自行车转让"));
		assertTrue(host.texts().toString(), !host.texts().contains("出闲置婴儿推车"));
	}

	/**
	 * The forum column lists its posts with their tags (a tag lists its own posts); the community opens on
	 * the messages of a signed-in user with news (another user's comment on her post, with its time); there she
	 * blocks an author (whose posts go), finds the author in the block list and lifts the block there, and finds the
	 * comment again in 全部动态.
	 */
	@Test
	public void forumAndCommunityBlockListAndMessages() throws Exception {
		launch(st -> ((ObjectNode) st.list("clips").get(2)).put("template", 7));
		ui.tap("论坛");
		assertTrue(host.texts().toString(), host.texts().containsAll(Arrays.asList("求推荐靠谱的家电维修", "晒晒今天拍的晚霞", "求助")));
		ui.tap("求助");
		assertTrue(host.texts().toString(), host.texts().contains("求推荐靠谱的家电维修") && !host.texts().contains("晒晒今天拍的晚霞"));
		host.back();

		ui.tap("我的");
		logIn("13800000002");
		ui.tap("社区");
		// news on her post: the community opens on its messages
		assertEquals(ContribMessageActivity.class, host.top().getClass());
		assertTrue(host.texts().toString(), host.texts().containsAll(Arrays.asList("张小明", "我们小区也开了！")));
		assertTrue(host.texts().toString(), text(R.id.contrib_message_time).endsWith("分钟前"));
		host.back();
		String post = "周末可以上门修空调、洗衣机，有需要的邻居找我。";
		assertTrue(host.texts().toString(), host.texts().contains(post));
		host.tap(inRowOf(post, R.id.community_more));
		tapItem("屏蔽作者");
		assertEquals("屏蔽成功。你不会再看到该作者的帖子。", ShadowToast.getTextOfLatestToast());
		assertTrue(host.texts().toString(), !host.texts().contains(post));

		ui.tap(R.id.community_filter);
		ui.tap("黑名单");
		assertEquals(BlockListActivity.class, host.top().getClass());
		assertTrue(host.texts().toString(), host.texts().contains("王师傅"));
		host.tap(inRowOf("王师傅", R.id.btn_remove_block));
		assertTrue(host.texts().toString(), !host.texts().contains("王师傅"));
		assertEquals(0, host.server.store.user("10002").withArray("blocked").size());
		host.back();

		ui.tap(R.id.community_filter);
		ui.tap("全部动态");
		assertEquals(ContribMessageActivity.class, host.top().getClass());
		assertTrue(host.texts().toString(), host.texts().containsAll(Arrays.asList("张小明", "我们小区也开了！")));
	}

	/**
	 * A price first set and then cleared in the price dialog (面议, no price) is posted as no price, not as
	 * the price set before.
	 */
	@Test
	public void clearedSalePriceIsNotPostedWithTheEarlierPrice() throws Exception {
		photo("cooker.jpg", 64, 48, 0xffeeeeee);
		launch(WritingJobsTest::market);
		openSalePost();
		ui.type(R.id.et_fshts_title, "旧书桌");
		ui.type(R.id.et_fshts_desc, "价格可以商量。");
		ui.tap(R.id.ll_fshts_price);
		Dialog price = ShadowDialog.getLatestDialog();
		((TextView) price.findViewById(R.id.price)).setText("88");
		host.tap(price.findViewById(R.id.text_ok));
		ui.tap(R.id.ll_fshts_price);
		price = ShadowDialog.getLatestDialog();
		((TextView) price.findViewById(R.id.price)).setText("");
		host.tap(price.findViewById(R.id.text_ok));
		assertEquals("面议", text(R.id.tv_fshts_price));
		pickPictures(R.id.gv_fshts_add_img, 0);
		ui.tap(R.id.btn_fshts_save);
		assertEquals(0, stored("旧书桌").path("secondHand").path("salePrice").asInt());
	}

	/**
	 * The screen turned (the activity made again) while a sale post is being written; Back then still
	 * offers to keep the text as a draft.
	 */
	@Test
	public void secondHandPostAfterTurningTheScreenStillOffersTheDraft() throws Exception {
		launch(WritingJobsTest::market);
		openSalePost();
		ui.type(R.id.et_fshts_title, "九成新书架");
		host.top().recreate();
		host.settle(30000);
		assertEquals("九成新书架", text(R.id.et_fshts_title));
		host.top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		host.settle(30000);
		assertTrue(host.texts().toString(), host.texts().contains("保存草稿"));
	}

	/** A community post kept as a draft with its column and tag comes back from the drafts box with both. */
	@Test
	public void draftFromTheDraftsBoxKeepsItsTag() throws Exception {
		launch(null);
		ui.tap("我的");
		logIn("13800000003");
		ui.tap("社区");
		host.tap(shown(R.id.btn_header_post));
		ui.type(R.id.post_title, "家里空调不制冷");
		ui.type(R.id.post_content, "谁知道附近的维修师傅？");
		choose(R.id.post_clip, "论坛");
		choose(R.id.post_clip_tag, "求助");
		host.back();
		ui.tap("保存草稿");
		ui.tap("更多");
		ui.tap("草稿箱");
		ui.tap("谁知道附近的维修师傅？");
		assertEquals(TougaoActivity.class, host.top().getClass());
		assertEquals("论坛", String.valueOf(((Spinner) ui.id(R.id.post_clip)).getSelectedItem()));
		assertEquals("求助", String.valueOf(((Spinner) ui.id(R.id.post_clip_tag)).getSelectedItem()));
	}

	/**
	/** The price filter: a range typed the wrong way round after a price chip was picked is turned round and kept. */
	@Test
	public void marketKeepsAReversedPriceRangeTypedAfterAChip() throws Exception {
		launch(WritingJobsTest::market);
		ui.tap("二手");
		ui.tap(R.id.btn_header_search);
		search(R.id.et_search, "车");
		String bike = "九成新自行车转让", pram = "出闲置婴儿推车";
		ui.tap(R.id.tv_search);
		tapItem("1000元以下");
		ui.type(R.id.et_lsf_start, "200");
		ui.type(R.id.et_lsf_end, "100");
		ui.tap(R.id.bt_lsf_sure);
		assertEquals(host.texts().toString(), Arrays.asList(0, 1), Arrays.asList(shows(bike), shows(pram)));
	}

	/**
	 * The post's screen is left (Home) while its upload runs and the upload ends meanwhile: back on it, the
	 * banner says the post was sent and the posted article is loaded (its more-menu works).
	 */
	@Test
	public void postSentWhileItsScreenIsAwayIsShownOnReturn() throws Exception {
		launch(null);
		openForumPost();
		ui.type(R.id.post_title, "今晚小区停电吗");
		ui.type(R.id.post_content, "物业说九点恢复。");
		java.lang.reflect.Field rf = apiserver.ApiServer.class.getDeclaredField("routes");
		rf.setAccessible(true);
		apiserver.ApiServer.Route post = ((java.util.Map<String, apiserver.ApiServer.Route>) rf.get(host.server))
				.get("www/api/clip/post");
		android.app.Instrumentation inst = new android.app.Instrumentation();
		android.app.Activity[] away = new android.app.Activity[1];
		host.server.on("www/api/clip/post", r -> {
			// the user presses Home before the server answers
			java.util.concurrent.CountDownLatch left = new java.util.concurrent.CountDownLatch(1);
			new android.os.Handler(android.os.Looper.getMainLooper()).post(() -> {
				away[0] = host.top();
				inst.callActivityOnPause(away[0]);
				inst.callActivityOnStop(away[0]);
				left.countDown();
			});
			left.await(30, java.util.concurrent.TimeUnit.SECONDS);
			return post.handle(r);
		});
		ui.tap(R.id.btn_header_right_0);
		assertEquals(TougaoPreviewActivity.class, away[0].getClass());
		inst.callActivityOnRestart(away[0]);
		inst.callActivityOnStart(away[0]);
		inst.callActivityOnResume(away[0]);
		host.settle(30000);
		assertEquals("发送成功", text(R.id.tv_message_upload));
		assertTrue("the article is loaded", ui.id(R.id.header_more).hasOnClickListeners());
	}

	/** A sale post's picture picked before the screen turned is still there after it, and is posted. */
	@Test
	public void salePictureOutlivesTurningTheScreen() throws Exception {
		photo("lamp.jpg", 64, 48, 0xffeeeeee);
		launch(WritingJobsTest::market);
		openSalePost();
		ui.type(R.id.et_fshts_title, "台灯");
		ui.type(R.id.et_fshts_desc, "护眼台灯，八成新。");
		pickPictures(R.id.gv_fshts_add_img, 0);
		host.top().recreate();
		host.settle(30000);
		ui.tap(R.id.btn_fshts_save);
		assertEquals(1, stored("台灯").path("imageIds").size());
	}

	/** The share pop-up after a want post, following a sale post, speaks of the want, not of the earlier sale. */
	@Test
	public void sharePopUpAfterASecondPostIsForThatPost() throws Exception {
		photo("kettle.jpg", 64, 48, 0xffeeeeee);
		launch(WritingJobsTest::market);
		openSalePost();
		ui.type(R.id.et_fshts_title, "电水壶");
		ui.type(R.id.et_fshts_desc, "只用过两次。");
		pickPictures(R.id.gv_fshts_add_img, 0);
		ui.tap(R.id.btn_fshts_save);
		assertTrue(host.texts().toString(), ui.text("出售信息发布成功") != null);
		host.tap(org.robolectric.Shadows.shadowOf(AppHost.app()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.iv_lshsp_close));

		ui.tap(R.id.btn_header_post);
		ui.tap(R.id.tv_asht_tab_want);
		ui.type(R.id.et_fshtw_title, "求购书架");
		ui.type(R.id.et_fshtw_desc, "五层的。");
		ui.tap(R.id.btn_fshtw_save);
		assertTrue(host.texts().toString(), ui.text("求购信息发布成功") != null);
	}
}
