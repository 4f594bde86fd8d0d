package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import com.dormevio.zhiyue.android.AppContext;
import com.dormevio.zhiyue.android.AppParams;
import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.sqlite.manager.DBSearchHistoryManager;
import com.dormevio.zhiyue.android.view.activity.ClipSearchActivity;
import com.dormevio.zhiyue.android.view.activity.InternalBrowser;
import com.dormevio.zhiyue.android.view.activity.ScoreMallBorwser;
import com.dormevio.zhiyue.android.view.activity.SquareSearchActivity;
import com.dormevio.zhiyue.android.view.activity.SquareSearchResultActivity;
import com.dormevio.zhiyue.android.view.activity.fixnav.FixNavActivity;
import com.dormevio.zhiyue.android.view.activity.fixnav.more.MoreActivity;
import com.dormevio.zhiyue.android.view.activity.region.PortalRegionListActivity;
import com.dormevio.zhiyue.android.view.badge.BadgeBroadcastReceiver;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import apiserver.Store;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import launcher.AppHost;
import launcher.Ui;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The fixed navigation's 更多 tab, the first-run guide and region choice, the column feed, search
 * and the internal browser with its JS API, driven from the app's start as a user does them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h4000dp")
public class StartAndFeedJobsTest {

	AppHost host;

	@After
	public void tearDown() throws Exception {
		restore(host);
	}

	/**
	 * Starts the app on the seed data changed by seed (before the server starts) and with the app's own settings
	 * (res/raw/app_params.json "defaults") changed by the key, value pairs, as if the app had been built with them.
	 */
	static AppHost launch(Consumer<Store> seed, String... settings) throws Exception {
		if (seed != null) {
			Store st = Store.load();
			seed.accept(st);
			File f = File.createTempFile("seed", ".json");
			f.deleteOnExit();
			Store.JSON.writeValue(f, st.db);
			System.setProperty("apiserver.seed", f.getPath());
		}
		if (settings.length > 0) {
			ZhiyueApplication app = (ZhiyueApplication) AppHost.app();
			Method read = AppParams.class.getDeclaredMethod("readSettings", android.content.Context.class);
			read.setAccessible(true);
			JSONObject all = new JSONObject(read.invoke(null, app).toString());
			for (int i = 0; i + 1 < settings.length; i += 2)
				all.getJSONObject("defaults").put(settings[i], settings[i + 1]);
			field(AppParams.class, "settings").set(null, all);
			// the application's default app context, built again from those settings as onCreate builds it
			AppContext old = app.getAppContext();
			old.onTerminate();
			((Map<?, ?>) field(ZhiyueApplication.class, "appContextMap").get(app)).clear();
			field(ZhiyueApplication.class, "appContext").set(app, null);
			app.reset2DefaultAppId();
		}
		try {
			return AppHost.launch();
		} finally {
			System.clearProperty("apiserver.seed");
		}
	}

	static void restore(AppHost host) throws Exception {
		if (host != null)
			host.stop();
		System.clearProperty("apiserver.seed");
		field(AppParams.class, "settings").set(null, null);
	}

	static Field field(Class<?> c, String name) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	/** The article a column lists first: pinned first, then the newest. */
	static ObjectNode newest(AppHost host, String clipId) {
		ObjectNode first = null;
		for (ObjectNode a : host.server.store.all("articles", x -> clipId.equals(x.path("clipId").asText())))
			if (first == null || a.path("pin").asInt() > first.path("pin").asInt()
					|| (a.path("pin").asInt() == first.path("pin").asInt()
							&& a.path("articleTime").asLong() > first.path("articleTime").asLong()))
				first = a;
		return first;
	}

	static ObjectNode article(String id, String clipId, String title, long time) {
		return Store.o("id", id, "itemId", id, "clipId", clipId, "title", title, "type", 1, "creator", "10004",
				"articleTime", time, "imageIds", java.util.Arrays.asList("a" + id + "-1"));
	}

	/**
	 * The fixed navigation's 更多 tab lists the columns that don't fit the footer, one opens its feed; the 更多
	 * screen (MoreActivity) lists them too.
	 */
	@Test
	public void fixNavMoreTabListsOverflowColumns() throws Exception {
		host = launch(st -> {
			st.list("clips").add(Store.o("itemId", "1010", "name", "活动", "type", 0, "hpos", 10, "showOrder", 20,
					"showType", 1, "icon", "clip-news", "image", "clip-news", "desc", "本地活动"));
			st.list("articles").add(article("5401", "1010", "周末市集报名开始", Store.now() - 600));
		});
		Ui ui = new Ui(host);
		ui.tap("更多");
		assertEquals(FixNavActivity.class, host.top().getClass());
		assertTrue(host.texts().toString(), host.texts().contains("活动"));
		ui.tap("活动");
		assertTrue(host.texts().toString(), host.texts().contains("周末市集报名开始"));

		// the same list as a screen of its own, from the 更多 of a signed-in user's functions
		host.back();
		logIn("13800000001");
		host.tap(within(host.top().findViewById(R.id.vip_me_grid), "更多"));
		assertEquals(MoreActivity.class, host.top().getClass());
		ui.tap("活动");
		assertTrue(host.texts().toString(), host.texts().contains("周末市集报名开始"));

		// a closed screen's badges let its views go: opened again, only the new screen's views are held
		host.back();
		Activity closed = host.top();
		assertEquals(MoreActivity.class, closed.getClass());
		host.back();
		host.tap(within(host.top().findViewById(R.id.vip_me_grid), "更多"));
		assertEquals(MoreActivity.class, host.top().getClass());
		for (Object r : (List<?>) field(BadgeBroadcastReceiver.class, "registrations").get(
				((ZhiyueApplication) AppHost.app()).getBadgeReceiver())) {
			View anchor = (View) ((java.lang.ref.Reference<?>) field(r.getClass(), "anchor").get(r)).get();
			assertTrue(anchor == null || anchor.getContext() != closed);
		}
	}

	/** The shown view under root whose text is this one, or its nearest clickable parent. */
	static View within(View root, String text) {
		List<View> all = new ArrayList<View>();
		all.add(root);
		for (int i = 0; i < all.size(); i++) {
			View v = all.get(i);
			if (v.isShown() && v instanceof android.widget.TextView && text.equals(((android.widget.TextView) v).getText().toString())) {
				while (!v.isClickable() && v.getParent() instanceof View)
					v = (View) v.getParent();
				return v;
			}
			if (v instanceof android.view.ViewGroup)
				for (int k = 0; k < ((android.view.ViewGroup) v).getChildCount(); k++)
					all.add(((android.view.ViewGroup) v).getChildAt(k));
		}
		throw new AssertionError("no " + text + " in " + root);
	}

	/** The device's network location (the location stand-in reads Android's LocationManager). */
	static void deviceAt(double lat, double lng) {
		shadowOf(AppHost.app()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
				android.Manifest.permission.ACCESS_COARSE_LOCATION);
		LocationManager lm = (LocationManager) AppHost.app().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		Location l = new Location(LocationManager.NETWORK_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lng);
		l.setTime(System.currentTimeMillis());
		shadowOf(lm).simulateLocation(l);
	}

	/** Logs in on the fixed navigation's 我的 tab with a seed user's phone and password. */
	void logIn(String phone) throws Exception {
		Ui ui = new Ui(host);
		ui.tap("我的");
		ui.type(R.id.username, phone);
		ui.type(R.id.password, host.server.store.userByPhone(phone).path("password").asText());
		ui.tap(R.id.btn_login_in_fragment);
	}

	/** Types into the edit field with this id on the dialog shown over the screen, else on the screen. */
	void type(int id, String text) {
		android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		android.widget.EditText e = d != null && d.isShowing() ? (android.widget.EditText) d.findViewById(id) : null;
		if (e == null)
			e = (android.widget.EditText) host.top().findViewById(id);
		e.requestFocus();
		e.setText(text);
	}

	/** The titles of a column's articles as the column lists them (pinned first, then newest first). */
	static List<String> titles(AppHost host, String clipId) {
		List<ObjectNode> list = host.server.store.all("articles", x -> clipId.equals(x.path("clipId").asText()));
		list.sort((a, b) -> a.path("pin").asInt() != b.path("pin").asInt() ? b.path("pin").asInt() - a.path("pin").asInt()
				: Long.compare(b.path("articleTime").asLong(), a.path("articleTime").asLong()));
		List<String> out = new ArrayList<String>();
		for (ObjectNode a : list)
			out.add(a.path("title").asText());
		return out;
	}

	/** Whether the texts hold these, in this order. */
	static boolean inOrder(List<String> texts, List<String> wanted) {
		int at = -1;
		for (String w : wanted) {
			int i = texts.subList(at + 1, texts.size()).indexOf(w);
			if (i < 0)
				return false;
			at += i + 1;
		}
		return true;
	}

	/** After log-in the 我的 tab starts the first-run guide; a region picked there and the portrait skipped, the server holds the user's region. */
	@Test
	public void firstRunGuideSetsTheUsersRegion() throws Exception {
		deviceAt(30.21, 120.21);
		host = launch(null);
		logIn("13800000001");
		Ui ui = new Ui(host);
		ui.tap("首页");
		ui.tap("我的");
		for (JsonNode r : host.server.store.list("regions"))
			assertTrue(r.path("name").asText() + " in " + host.texts(), host.texts().contains(r.path("name").asText()));
		ui.tap("滨江");
		ui.tap("下一步");
		ui.tap("跳过");
		assertEquals("r2", host.server.store.userByPhone("13800000001").path("region").path("id").asText());
		assertFalse(host.texts().contains("下一步"));
	}

	/** A region app starts on the region list (by the device's location); a region found through the search dialog and confirmed opens that region's app. */
	@Test
	public void regionAppStartsOnRegionChoiceWithSearch() throws Exception {
		deviceAt(30.21, 120.21);
		host = launch(null, "type", "REGION");
		assertEquals(PortalRegionListActivity.class, host.top().getClass());
		Ui ui = new Ui(host);
		ui.tap("是");
		assertTrue(host.texts().toString(), host.texts().containsAll(Arrays.asList("杭州", "滨江")));
		ui.tap("搜索地区");
		type(R.id.edit_key_word, "滨");
		ui.tap("搜索");
		assertFalse("search leaves 杭州 out: " + host.texts(), host.texts().subList(host.texts().indexOf("搜索"), host.texts().size()).contains("杭州"));
		ui.tap("滨江");
		ui.tap("确定");
		assertEquals("889693", ((ZhiyueApplication) AppHost.app()).getAppId());
		assertEquals(((ZhiyueApplication) AppHost.app()).getCurMainActivity(), host.top().getClass());
		ObjectNode me = host.server.store.find("users", "device", ((ZhiyueApplication) AppHost.app()).getDeviceId_2());
		assertEquals("r2", me.path("region").path("id").asText());
	}

	/**
	 * The home column as a list in the column's order, a column of card template as cards, one of grid template
	 * as a grid, the forum as its list, and the forum's tag bar filtering it.
	 */
	@Test
	public void columnFeedsShowListCardAndGrid() throws Exception {
		host = launch(st -> {
			st.list("clips").add(Store.o("itemId", "1011", "name", "图集", "type", 0, "hpos", 0, "showOrder", 8, "showType",
					4, "template", 4, "icon", "clip-news", "image", "clip-news", "desc", "看图"));
			for (int i = 1; i <= 3; i++)
				st.list("articles").add(article("" + (5600 + i), "1011", "图集" + i, Store.now() - i * 1000));
		});
		assertTrue(host.texts().toString(), inOrder(host.texts(), titles(host, "1001")));
		Ui ui = new Ui(host);
		ui.tap("生活");
		assertTrue(host.texts().toString(), host.texts().contains(titles(host, "1002").get(0)));
		ui.tap("图集");
		assertTrue(host.texts().toString(), inOrder(host.texts(), titles(host, "1011")));

		// the forum column lists its posts; a tag of its tag bar keeps only that tag's posts
		ui.tap("论坛");
		assertTrue(host.texts().toString(), inOrder(host.texts(), titles(host, "1003")));
		ui.tap("求助");
		for (ObjectNode a : host.server.store.all("articles", x -> "1003".equals(x.path("clipId").asText())))
			assertEquals(a.path("title").asText() + " in " + host.texts(), "t2".equals(a.path("tagId").asText()),
					host.texts().contains(a.path("title").asText()));
		// the bar marks the chosen tag alone, with no words under its tags
		assertFalse(host.texts().toString(), host.texts().contains("订单"));
		android.view.ViewGroup bar = (android.view.ViewGroup) host.top().findViewById(R.id.sub_column_root);
		for (int i = 0; i < bar.getChildCount(); i++)
			assertEquals(i + " in " + host.texts(), bar.getChildAt(i).findViewById(R.id.sub_column_name) == ui.text("求助"),
					bar.getChildAt(i).findViewById(R.id.sub_column_border).isShown());
	}

	/**
	 * A long column loads its next page from the list's end until there is none, a pull from the top brings
	 * what came since, and an empty column says it has no articles.
	 */
	@Test
	public void columnFeedLoadsMoreAndRefreshes() throws Exception {
		host = launch(st -> {
			for (int i = 1; i <= 12; i++)
				st.list("articles").add(article("" + (5500 + i), "1001", "旧闻" + i, Store.now() - 200000 - i * 1000));
			st.list("clips").add(Store.o("itemId", "1014", "name", "空栏目", "type", 0, "hpos", 0, "showOrder", 11,
					"showType", 1, "template", 1, "icon", "clip-news", "image", "clip-news", "desc", "暂无"));
		});
		assertFalse(host.texts().contains("旧闻12"));
		android.widget.TextView footer = (android.widget.TextView) host.top().findViewById(R.id.load_more);
		assertEquals("更多", footer.getText().toString());
		View more = footer;
		while (!more.isClickable())
			more = (View) more.getParent();
		host.tap(more);
		assertTrue(host.texts().toString(), inOrder(host.texts(), titles(host, "1001")));
		// the last page read: the footer offers no more, and no spinner turns in it
		assertEquals("", footer.getText().toString());
		assertFalse(((View) footer.getParent()).findViewById(R.id.load_more_img).isShown());

		host.server.store.list("articles").add(article("5700", "1001", "刚刚发生", Store.now()));
		pullDown((View) host.top().findViewById(android.R.id.list).getParent().getParent());
		assertTrue(host.texts().toString(), inOrder(host.texts(), titles(host, "1001").subList(0, 3)));

		// a column without articles says so
		new Ui(host).tap("空栏目");
		assertTrue(host.texts().toString(), host.texts().contains(AppHost.app().getString(R.string.no_article_message)));
	}

	/** A finger pulled down the list from its top, as a user refreshes. */
	void pullDown(View v) throws Exception {
		long t = android.os.SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 50, 0));
		for (int i = 1; i <= 10; i++)
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, 100, 50 + i * 80, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, 100, 850, 0));
		host.settle(30000);
	}

	/**
	 * A column's search finds its articles by a word, says so when nothing matches, and offers the words again
	 * next time, the latest first.
	 */
	@Test
	public void clipSearchFindsArticlesAndKeepsTheWord() throws Exception {
		host = launch(null);
		Ui ui = new Ui(host);
		ui.tap(R.id.btn_header_search);
		assertEquals(ClipSearchActivity.class, host.top().getClass());
		ui.type(R.id.search_text, "地铁");
		host.top().findViewById(R.id.search_text).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		host.settle(30000);
		for (String t : titles(host, "1001"))
			assertEquals(t + " in " + host.texts(), t.contains("地铁"), host.texts().contains(t));
		assertFalse(host.top().findViewById(R.id.none_search_result).isShown());
		// a word nothing holds: the no-result notice
		ui.type(R.id.search_text, "火星");
		host.top().findViewById(R.id.search_text).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		host.settle(30000);
		assertTrue(host.top().findViewById(R.id.none_search_result).isShown());
		host.back();
		// the history offers the words again, the latest first
		ui.tap(R.id.btn_header_search);
		assertTrue(host.texts().toString(), inOrder(host.texts(), Arrays.asList("火星", "地铁")));
	}

	/** The square's search opens the results for a word, keeps the word in its history (sqlite) and clears it. */
	@Test
	public void squareSearchKeepsHistoryInSqlite() throws Exception {
		host = launch(st -> st.list("clips").add(Store.o("itemId", "2006", "name", "广场", "htext", "广场", "type", 18,
				"hpos", 6, "showOrder", 16, "icon", "nav-square")));
		Ui ui = new Ui(host);
		ui.tap("广场");
		ui.tap(R.id.iv_search);
		assertEquals(SquareSearchActivity.class, host.top().getClass());
		for (JsonNode w : host.server.store.list("hotKeywords"))
			assertTrue(host.texts().toString(), host.texts().contains(w.asText()));
		ui.type(R.id.et_search, "面馆");
		ui.tap(R.id.tv_search);
		assertEquals(SquareSearchResultActivity.class, host.top().getClass());
		String url = shadowOf((WebView) host.top().findViewById(R.id.wv)).getLastLoadedUrl();
		assertTrue(url, url.endsWith("keyword=" + java.net.URLEncoder.encode("面馆", "UTF-8")));
		host.back();
		host.back();
		ui.tap(R.id.iv_search);
		assertEquals(1, new DBSearchHistoryManager(AppHost.app()).getAll().size());
		assertTrue(host.texts().toString(), host.texts().indexOf("面馆") != host.texts().lastIndexOf("面馆"));
		ui.tap(R.id.tv_clear);
		assertEquals(0, new DBSearchHistoryManager(AppHost.app()).getAll().size());
	}

	/** A plugin column opens its page in the internal browser; the page's JS API calls open an article and copy text; a score-mall column opens its own browser. */
	@Test
	public void pluginColumnsOpenBrowsersWithJsApi() throws Exception {
		host = launch(st -> {
			st.list("clips").add(Store.o("itemId", "1012", "name", "活动报名", "type", 1, "hpos", 0, "showOrder", 9, "url",
					"http://www.appsite.example/h5/signup", "desc", "报名"));
			st.list("clips").add(Store.o("itemId", "1013", "name", "积分商城", "type", 1, "template", 1, "hpos", 0,
					"showOrder", 10, "url", "http://mall-score.appsite.example/mall", "desc", "兑换"));
		});
		Ui ui = new Ui(host);
		ui.tap("活动报名");
		assertEquals(InternalBrowser.class, host.top().getClass());
		assertTrue(host.texts().toString(), host.texts().contains("活动报名"));
		WebView page = (WebView) host.top().findViewById(R.id.inter_web);
		assertEquals("http://www.appsite.example/h5/signup", shadowOf(page).getLastLoadedUrl());

		// the page calls the app as its script would, by loading the JS API's address
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://www.appsite.example/jsapi/articleDetail/5002");
		host.settle(30000);
		String title = host.server.store.find("articles", "id", "5002").path("title").asText();
		assertTrue(host.texts().toString(), host.texts().contains(title));
		host.back();
		assertEquals(InternalBrowser.class, host.top().getClass());
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page,
				"http://www.appsite.example/jsapi/copyClipboard/" + java.net.URLEncoder.encode("报名码123", "UTF-8"));
		host.settle(5000);
		ClipboardManager cm = (ClipboardManager) AppHost.app().getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("报名码123", cm.getPrimaryClip().getItemAt(0).getText().toString());

		host.back();
		ui.tap("积分商城");
		assertEquals(ScoreMallBorwser.class, host.top().getClass());
		page = (WebView) host.top().findViewById(R.id.inter_web);
		assertTrue(shadowOf(page).getLastLoadedUrl(), shadowOf(page).getLastLoadedUrl().startsWith("http://mall-score.appsite.example/mall"));
		// its title bar names the column, with no stray 标题 under it
		assertTrue(host.texts().toString(), host.texts().contains("积分商城") && !host.texts().contains("标题"));
	}

	/** A district app whose fixed navigation holds one column opens on that column. */
	@Test
	public void districtFixNavWithOneColumnOpens() throws Exception {
		host = launch(st -> {
			((ObjectNode) st.obj("app").get("buildParam")).put("fixNavType", AppParams.FixNavType.DISTRICT.ordinal());
			for (JsonNode c : st.list("clips"))
				if (c.path("hpos").asInt() > 1 && c.path("hpos").asInt() < 10)
					((ObjectNode) c).put("hpos", 10);
		});
		assertEquals(FixNavActivity.class, host.top().getClass());
		assertTrue(host.texts().toString(), host.texts().contains("首页"));
	}

	/** An admin's long press on a forum post asks whether to delete it, and the post does not open. */
	@Test
	public void adminLongPressOnAForumPostAsksToDeleteIt() throws Exception {
		host = launch(null);
		logIn("13800000004");
		Ui ui = new Ui(host);
		ui.tap("首页");
		ui.tap("论坛");
		Activity main = host.top();
		View row = within(main.getWindow().getDecorView(), "晒晒今天拍的晚霞");
		long t = android.os.SystemClock.uptimeMillis();
		row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		host.settle(5000);
		row.dispatchTouchEvent(MotionEvent.obtain(t, android.os.SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, 10, 0));
		host.settle(30000);
		assertEquals(main, host.top());
		android.app.Dialog ask = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		assertTrue(ask != null && ask.isShowing());
		within(ask.getWindow().getDecorView(), "确定删除这篇文章吗？");
	}
}
