package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.utils.DateUtils;
import com.dormevio.zhiyue.android.view.activity.InternalBrowser;
import com.dormevio.zhiyue.android.view.activity.fixnav.FixNavActivity;
import com.dormevio.zhiyue.android.view.activity.vip.LoginHelpActivity;
import com.dormevio.zhiyue.android.view.activity.vip.OtherUserInfoActivity;
import com.dormevio.zhiyue.android.view.activity.vip.VipBindPhoneActivity;
import com.dormevio.zhiyue.android.view.activity.vip.VipChangePasswordActivity;
import com.dormevio.zhiyue.android.view.activity.vip.VipEditUserInfoActivity;
import com.dormevio.zhiyue.android.view.activity.vip.VipExprInfoActivity;
import com.dormevio.zhiyue.android.view.activity.vip.VipForgetPasswordActivity;
import com.dormevio.zhiyue.android.view.activity.vip.VipGradeEffectActivity;
import com.dormevio.zhiyue.android.view.activity.vip.VipInfoActivityV2;
import com.dormevio.zhiyue.android.view.activity.vip.VipLoginActivity;
import com.dormevio.zhiyue.android.view.activity.vip.VipMessageCenterActivity;
import com.dormevio.zhiyue.android.view.activity.vip.VipRegisterActivity;
import com.dormevio.zhiyue.android.view.activity.vip.VipScoreMallActivity;
import com.dormevio.zhiyue.android.view.activity.vip.VipSignInActivity;
import com.dormevio.zhiyue.android.view.activity.vip.VipSigninHistoryctivity;
import com.dormevio.zhiyue.android.view.activity.vip.VipSnsLoginBindPhonePasswordActivity;
import com.dormevio.zhiyue.android.view.activity.vip.VipSnsLoginBindPhoneVerifyActivity;
import com.dormevio.zhiyue.android.view.activity.vip.account.VipAccountCardBindActivity;
import com.dormevio.zhiyue.android.view.commen.LoadMoreListView;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.tencent.mm.sdk.openapi.WeChatApp;
import com.tencent.tauth.QQApp;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import launcher.AppHost;
import launcher.Ui;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The account, driven from the main screen's 我的 and 聊天 tabs through the app's own screens against the API
 * stand-in: log in, register, log-in help, forgotten and changed password, bind phone, WeChat sign-in (refused
 * by its stand-in unless the test accepts it); the profile, my posts and another user's page; the VIP
 * centre's sign-in, its history, score mall and level page; the message centre.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

	/**
	 * The seeded account. Store queries below use its user id, 10001.
	 */
	static final String PHONE = "13800000001", PASSWORD = "123456", NAME = "张小明";

	AppHost host;
	Ui ui;

	@After
	public void tearDown() throws Exception {
		// Back to refusing, so a sign-in accepted in one test is refused again in the next.
		WeChatApp.refuseSignIn();
		QQApp.refuseSignIn();
		// host is still null when the test failed before launch().
		if (host != null)
			host.stop();
	}

	@Test
	public void logInOnTheMyTabShowsTheUser() throws Exception {
		launch();
		logIn(PHONE, PASSWORD);
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		assertEquals(NAME, text(R.id.header_title));
		// The score is read from the server's account, so the label is checked against the store,
		// not a fixed number.
		int score = account(PHONE).path("score").path("score").asInt();
		assertTrue(text(R.id.btn_user_score), text(R.id.btn_user_score).endsWith(": " + score));
	}

	@Test
	public void logInRefusalsShowTheServersReasonAndOfferRecovery() throws Exception {
		launch();
		// An unknown phone, then a wrong password: each toast is the server's reason.
		logIn("13800000099", PASSWORD);
		assertEquals("用户不存在", ShadowToast.getTextOfLatestToast());
		logIn(PHONE, "654321");
		assertEquals("密码不正确", ShadowToast.getTextOfLatestToast());
		assertNull("still on the log-in page", ui.text(NAME));
		// An empty password is stopped by the app with its own toast.
		logIn(PHONE, "");
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
		// the second wrong password offers to recover it
		logIn(PHONE, "654322");
		ui.tap("是");
		assertEquals(VipForgetPasswordActivity.class, host.top().getClass());
	}

	@Test
	public void registerThenLogInWithTheNewAccount() throws Exception {
		launch();
		// an anonymous user who wants to post in the forum is asked to log in, and registers there
		ui.tap("论坛");
		ui.tap(R.id.btn_header_post);
		assertEquals(VipLoginActivity.class, host.top().getClass());
		ui.tap("去注册");
		assertEquals(VipRegisterActivity.class, host.top().getClass());
		// 13800000002 is already registered, so no code is sent.
		ui.type(R.id.phone_num_new, "13800000002");
		ui.tap(R.id.lay_verify_send);
		assertEquals("该手机号已注册", ShadowToast.getTextOfLatestToast());

		String phone = "13900000009";
		ui.type(R.id.phone_num_new, phone);
		ui.tap(R.id.lay_verify_send);
		String code = host.server.lastSmsCode(phone);
		assertNotNull(code);
		// Any six-digit code that differs from the one sent, so verifying fails.
		ui.type(R.id.input_verify_code, code.equals("000000") ? "000001" : "000000");
		ui.tap(R.id.btn_phone_verify);
		assertEquals(host.top().getString(R.string.error_check_verify_code), ShadowToast.getTextOfLatestToast());
		ui.type(R.id.input_verify_code, code);
		ui.tap(R.id.btn_phone_verify);
		ui.type(R.id.input_create_password, "pw9999");
		ui.tap(R.id.btn_create_detail);
		fillProfile("新人小李", R.id.rb_veui_gender_girl);
		ObjectNode created = account(phone);
		assertEquals("pw9999", created.path("password").asText());
		assertEquals("新人小李", created.path("name").asText());
		// The girl button is stored as gender "2"; the boy button as "1".
		assertEquals("2", created.path("gender").asText());

		// logged in as the new user, the post goes on; out of it, log out in the settings and back in
		until("log-in screen closed", () -> !(host.top() instanceof VipLoginActivity || host.top() instanceof VipRegisterActivity));
		// At most three steps back to the main screen.
		for (int i = 0; i < 3 && !(host.top() instanceof FixNavActivity); i++)
			host.back();
		ui.tap("我的");
		assertEquals("新人小李", text(R.id.header_title));
		ui.tap(R.id.header_setting);
		ui.tap(R.id.tv_slh);
		ui.tap("退出登录");
		// Logged out once the name is gone and the log-in button is shown.
		until("logged out", () -> ui.text("新人小李") == null && ui.id(R.id.btn_login_in_fragment) != null);
		// the 我的 tab's log-in page offers registering too
		ui.tap("我的");
		ui.tap("去注册");
		assertEquals(VipRegisterActivity.class, host.top().getClass());
		host.back();
		logIn(phone, "pw9999");
		assertEquals("新人小李", text(R.id.header_title));
	}

	@Test
	public void forgottenPasswordIsResetByCodeThenChanged() throws Exception {
		launch();
		String phone = "13800000002";
		ui.tap("我的");
		ui.tap(R.id.clickable_text_forget_password);
		assertEquals(LoginHelpActivity.class, host.top().getClass());
		ui.tap(R.id.btn_alh_reset_pw);
		assertEquals(VipForgetPasswordActivity.class, host.top().getClass());
		verifyPhone(phone);
		ui.type(R.id.input_reset_password, "reset1");
		ui.tap(R.id.btn_finish);
		assertEquals("reset1", account(phone).path("password").asText());
		// the help screen hands the new password back and the log-in page logs in with it
		until("logged in", () -> "李晓红".equals(text(R.id.header_title)));

		ui.tap(R.id.user_avatar);
		assertEquals(VipInfoActivityV2.class, host.top().getClass());
		ui.tap(R.id.lay_password_root);
		assertEquals(VipChangePasswordActivity.class, host.top().getClass());
		changePassword("wrong1", "changed2", "changed2");
		assertEquals("原密码不正确", ShadowToast.getTextOfLatestToast());
		// New password and confirmation differ: the hint is shown and the server keeps the old
		// password.
		changePassword("reset1", "changed2", "changed3");
		assertEquals(host.top().getString(R.string.error_password_not_same), text(R.id.text_change_password_hint));
		assertEquals("reset1", account(phone).path("password").asText());
		changePassword("reset1", "changed2", "changed2");
		assertEquals(VipInfoActivityV2.class, host.top().getClass());
		assertEquals("changed2", account(phone).path("password").asText());
	}

	@Test
	public void weChatSignInIsRefusedUnlessAcceptedThenBoundAndPhoneBound() throws Exception {
		launch();
		host.server.wechatAccount("wx-code-1", "wx-open-1", "微信小王", "wx-avatar");
		ui.tap("我的");
		ui.tap("微信登录");
		// WeChat refuses until acceptSignIn, so nothing is bound.
		assertNull("no account bound", boundTo("wx-open-1"));
		assertNotNull("still the log-in page", ui.id(R.id.btn_login_in_fragment));
		assertTrue(ui.id(R.id.btn_login_in_fragment).isShown());

		// The code given when the WeChat account was made above, so the server resolves it to
		// wx-open-1.
		WeChatApp.acceptSignIn("wx-code-1");
		ui.tap("微信登录");
		// The checks on bound further down rely on the store changing this same node in place.
		ObjectNode bound = boundTo("wx-open-1");
		assertNotNull("account bound to the WeChat user", bound);
		assertEquals("微信小王", bound.path("name").asText());
		// a new account has no gender yet: the profile form comes first
		assertEquals(VipEditUserInfoActivity.class, host.top().getClass());
		fillProfile("小王", R.id.rb_veui_gender_boy);
		until("my page", () -> "小王".equals(text(R.id.header_title)));
		assertEquals("1", bound.path("gender").asText());

		// it has no phone: the profile binds one with an SMS code
		ui.tap(R.id.user_avatar);
		ui.tap(R.id.phone_root);
		assertEquals(VipBindPhoneActivity.class, host.top().getClass());
		String phone = "13900000007";
		verifyPhone(phone);
		until("back on the profile", () -> host.top() instanceof VipInfoActivityV2);
		assertEquals(phone, bound.path("phone").asText());
		assertEquals(phone, text(R.id.phone_num));
	}

	@Test
	public void qqSignInIsRefusedUnlessAcceptedThenBound() throws Exception {
		launch();
		ui.tap("我的");
		ui.tap("QQ登录");
		// Vendor 4 is QQ.
		assertNull("no account bound", boundTo("4", "qq-open-1"));
		assertTrue("still the log-in page", ui.id(R.id.btn_login_in_fragment).isShown());

		QQApp.acceptSignIn("qq-open-1", "qq-token-1", 7776000, "QQ小李", "女", "qq-avatar");
		ui.tap("QQ登录");
		assertNotNull("account bound to the QQ user", boundTo("4", "qq-open-1"));
		fillProfile("小李", R.id.rb_veui_gender_girl);
		until("my page", () -> "小李".equals(text(R.id.header_title)));
	}

	@Test
	public void weiboSignInOfANewAccountBindsAPhoneThenSignsItsUserIn() throws Exception {
		launch();
		ui.tap("我的");
		ui.tap("新浪微博登录");
		authorize(host, "微博小王");
		// a new account: a phone is bound with an SMS code, then a password and nickname make its user
		assertEquals(VipSnsLoginBindPhoneVerifyActivity.class, host.top().getClass());
		String phone = "13900000008";
		verifyPhone(phone);
		assertEquals(VipSnsLoginBindPhonePasswordActivity.class, host.top().getClass());
		ui.type(R.id.et_vslbpp_nickname, "微博小王");
		ui.type(R.id.input_reset_password, "pw8888");
		ui.tap(R.id.btn_vslbpp_next);
		fillProfile("小王", R.id.rb_veui_gender_boy);
		until("my page", () -> "小王".equals(text(R.id.header_title)));
		// The 新浪微博 binding holds the id of the store's snsAccounts entry, not an open id.
		ObjectNode bound = boundTo("1", host.server.store.find("snsAccounts", "name", "微博小王").path("id").asText());
		assertNotNull("the account bound to the phone's user", bound);
		assertEquals(phone, bound.path("phone").asText());
		assertEquals("pw8888", bound.path("password").asText());

		// logged out, the bound account signs its user in at once
		ui.tap(R.id.header_setting);
		ui.tap(R.id.tv_slh);
		ui.tap("退出登录");
		until("logged out", () -> ui.text("小王") == null && ui.id(R.id.btn_login_in_fragment) != null);
		ui.tap("我的");
		ui.tap("新浪微博登录");
		authorize(host, "微博小王");
		until("my page", () -> "小王".equals(text(R.id.header_title)));
	}

	@Test
	public void profileEditsReachTheServerAndShowAfter() throws Exception {
		launch();
		logIn(PHONE, PASSWORD);
		// Days since createTime (in seconds), counting the first day: an account made 90000 s ago
		// shows 2.
		long days = (System.currentTimeMillis() / 1000 - account(PHONE).path("createTime").asLong()) / 86400 + 1;
		assertTrue(text(R.id.vip_me_addr_and_days), text(R.id.vip_me_addr_and_days).endsWith("常驻此地:" + days));
		ui.tap(R.id.user_avatar);
		assertEquals(VipInfoActivityV2.class, host.top().getClass());
		ui.tap(R.id.lay_desc_edit);
		ui.type(R.id.desc, "周末常去湖边跑步");
		ui.tap(R.id.btn_ok);
		assertEquals("周末常去湖边跑步", account(PHONE).path("desc").asText());
		assertEquals("周末常去湖边跑步", text(R.id.text_desc));
		ui.tap(R.id.username_edit);
		ui.type(R.id.edit_input, "张大明");
		ui.tap(R.id.btn_ok);
		assertEquals("张大明", account(PHONE).path("name").asText());
		assertEquals("张大明", text(R.id.profile_info_username));
		host.back();
		assertEquals("张大明", text(R.id.header_title));
		assertEquals("周末常去湖边跑步", text(R.id.user_desc));

		// my posts (DynamicActivity): the articles the server holds as mine
		ui.tap(R.id.tv_vip_myPosts);
		List<String> rows = rows(R.id.lv_dynamic);
		// Each of my articles must be among the rows; other rows may be there too.
		for (ObjectNode a : host.server.store.all("articles", a -> "10001".equals(a.path("creator").asText())))
			assertTrue(a.path("title").asText() + " in " + rows, rows.contains(a.path("title").asText()));
	}

	@Test
	public void otherUsersPageShowsTheirPostsCommentsAndLikes() throws Exception {
		launch();
		ui.tap("生活");
		ui.tap("藏在巷子里的老字号面馆");
		ui.tap(R.id.lay_user_info);
		assertEquals(OtherUserInfoActivity.class, host.top().getClass());
		ObjectNode her = host.server.store.user("10002");
		assertTrue(host.texts().toString(), host.texts().contains(her.path("name").asText()));
		List<String> posts = rows(R.id.other_userinfo_list);
		// Only articles with a title are looked for among the rows.
		for (ObjectNode a : host.server.store.all("articles", a -> "10002".equals(a.path("creator").asText())))
			if (a.has("title"))
				assertTrue(a.path("title").asText() + " in " + posts, posts.contains(a.path("title").asText()));
		// her community post is from the 社区
		assertTrue(posts.toString(), posts.contains("来自 社区") && !posts.contains("来自 null"));
		ui.tap(R.id.rb_ouhv_2);
		List<String> comments = rows(R.id.other_userinfo_list);
		for (ObjectNode c : host.server.store.all("comments", c -> "10002".equals(c.path("userId").asText())))
			assertTrue(c.path("text").asText() + " in " + comments, comments.contains(c.path("text").asText()));
		ui.tap(R.id.rb_ouhv_3);
		List<String> likes = rows(R.id.other_userinfo_list);
		// Matches "10002" with its quotes, so a longer id such as 100021 does not count.
		for (ObjectNode a : host.server.store.all("articles", a -> a.path("likes").toString().contains("\"10002\"")))
			assertTrue(a.path("title").asText() + " in " + likes, likes.contains(a.path("title").asText()));
	}

	/** The other user's tabs keep readable labels as they are switched, the checked one in its own colour. */
	@Test
	public void otherUsersTabsShowWhichIsChecked() throws Exception {
		launch();
		ui.tap("生活");
		ui.tap("藏在巷子里的老字号面馆");
		ui.tap(R.id.lay_user_info);
		ui.tap(R.id.rb_ouhv_2);
		TextView posts = ui.id(R.id.rb_ouhv_1), comments = ui.id(R.id.rb_ouhv_2);
		// Both labels are fully opaque, and their colours differ.
		assertEquals(0xff, Color.alpha(posts.getCurrentTextColor()));
		assertEquals(0xff, Color.alpha(comments.getCurrentTextColor()));
		assertTrue(posts.getCurrentTextColor() != comments.getCurrentTextColor());
	}

	@Test
	public void signInAddsScoreOnceAndShowsInTheHistory() throws Exception {
		launch();
		logIn(PHONE, PASSWORD);
		int before = account(PHONE).path("score").path("score").asInt();
		ui.tap(R.id.tv_vip_sign);
		until("sign-in screen", () -> host.top() instanceof VipSignInActivity);
		ObjectNode me = account(PHONE);
		int after = me.path("score").path("score").asInt();
		// The sign-in adds exactly the score of the sign rule in the store.
		assertEquals(before + signRule("score"), after);
		assertEquals(LocalDate.now().toString(), me.path("lastSign").asText());
		assertEquals(String.valueOf(after), text(R.id.tv_vip_score));
		// the make-up offer and its dialog: the seven missed days' points, and the streak in days they make with today
		assertEquals("可用70积分补签，补签后连续签到8天", text(R.id.text_score_trans_signin));
		ui.tap(R.id.btn_signin);
		assertTrue(host.texts().toString(),
				host.texts().contains("补签需要消耗70积分（补签后连续签到8天），是否补签？"));
		ui.tap("取消");

		// the history marks today signed, yesterday not
		ui.tap(R.id.btn_header_right_0);
		assertEquals(VipSigninHistoryctivity.class, host.top().getClass());
		// Today's cell; the day numbers map to cells as dayBackground expects.
		assertEquals(R.drawable.bg_sigined, dayBackground(LocalDate.now().getDayOfMonth()));
		// On the 1st there is no yesterday in this month's grid.
		if (LocalDate.now().getDayOfMonth() > 1)
			assertEquals(R.drawable.bg_disable_sigin, dayBackground(LocalDate.now().getDayOfMonth() - 1));
		host.back();
		host.back();
		assertEquals(host.top().getString(R.string.profile_signed), text(R.id.tv_vip_sign));
		assertEquals(host.top().getString(R.string.profile_score) + ": " + after, text(R.id.btn_user_score));
		// signed today: the button opens the sign-in screen and signs no second time
		ui.tap(R.id.tv_vip_sign);
		assertEquals(VipSignInActivity.class, host.top().getClass());
		// The second tap does not change the score.
		assertEquals(after, account(PHONE).path("score").path("score").asInt());
		host.back();

		// the score mall shows the score; the level page the experience and the next level's
		ui.tap(R.id.btn_user_score);
		assertEquals(VipScoreMallActivity.class, host.top().getClass());
		assertEquals(String.valueOf(after), text(R.id.text_score_current));
		host.back();
		ui.tap(R.id.user_avatar);
		ui.tap(R.id.lay_user_level);
		assertEquals(VipExprInfoActivity.class, host.top().getClass());
		int expr = me.path("score").path("expr").asInt();
		// The next level needs level × 100 experience; at level 3 that is 300.
		assertEquals("当前经验值" + expr + "，下一级需要" + me.path("score").path("level").asInt() * 100,
				text(R.id.text_expr_current));
		ui.tap(R.id.lay_expr_behoof);
		assertEquals(VipGradeEffectActivity.class, host.top().getClass());
	}

	@Test
	public void messageCentreListsWhatWasSentToMe() throws Exception {
		launch();
		logIn(PHONE, PASSWORD);
		// The first message to user 10001; its sender, its article and its comment are looked up
		// from it.
		ObjectNode m = host.server.store.all("messages", x -> "10001".equals(x.path("to").asText())).get(0);
		String msg = m.path("text").asText(), from = host.server.store.user(m.path("from").asText()).path("name").asText();
		ui.tap("聊天");
		// a push wakes the new-message check: the 消息 badge shows what is unread
		ZhiyueApplication app = (ZhiyueApplication) AppHost.app();
		// A Baidu push of type 3 carries its JSON as a string extra, not as bytes.
		app.sendBroadcast(new Intent("com.baidu.android.pushservice.action.MESSAGE").setPackage(app.getPackageName())
				.putExtra("message_string", "{\"type\":3,\"pid\":" + app.getAppId() + ",\"qmid\":1,\"ct\":\"baidu\",\"msg\":\"你有新消息\"}"));
		// Unread is counted from the store, so the badge is checked against what the server holds.
		String unread = "" + host.server.store.all("messages", x -> "10001".equals(x.path("to").asText()) && !x.path("read").asBoolean()).size();
		until("消息 badge", () -> unread.equals(text(R.id.cue_number)));
		ui.tap(R.id.messages);
		assertEquals(VipMessageCenterActivity.class, host.top().getClass());
		List<String> all = rows(R.id.msg_list_all);
		assertTrue(all.toString(), all.contains(msg) && all.contains(from)
				&& all.contains(DateUtils.friendDate(System.currentTimeMillis() - 3 * 3600 * 1000L))
				&& all.contains("评论了文章：" + host.server.store.find("articles", "id", m.path("articleId").asText())
						.path("title").asText()));
		ui.tap(R.id.type_push_lay);
		assertFalse(rows(R.id.msg_list_push).contains(msg));
		ui.tap(R.id.type_comment_lay);
		assertTrue(rows(R.id.msg_list_comment).contains(msg));
		ui.tap(R.id.type_all_lay);
		ui.tap(msg);
		ui.tap("回复");
		ui.type(R.id.text, "谢谢师傅");
		ui.tap(R.id.post_comment);
		// Exactly one reply by 10001, with the answered message's comment as its parent.
		assertEquals(1, host.server.store.all("comments", c -> "谢谢师傅".equals(c.path("text").asText())
				&& "10001".equals(c.path("userId").asText()) && m.path("commentId").equals(c.path("parent"))).size());
		// the one answered finds the reply among the comments to them, with the comment it answers
		host.back();
		ui.tap("我的");
		ui.tap(R.id.header_setting);
		ui.tap(R.id.tv_slh);
		ui.tap("退出登录");
		logIn("13800000003", PASSWORD);
		ui.tap("聊天");
		ui.tap(R.id.messages);
		ui.tap(R.id.type_comment_lay);
		List<String> replies = rows(R.id.msg_list_comment);
		assertTrue(replies.toString(), replies.contains("谢谢师傅") && replies.contains("回复了我的评论：" + msg));
	}

	// ---- helpers ----

	void launch() throws Exception {
		// Every test starts its own host; tearDown stops it.
		host = AppHost.launch();
		ui = new Ui(host);
	}

	/**
	 * Plays the in-app browser's web view on the SNS sign-in service's page (Robolectric's loads none): fetches the
	 * URL the browser was started with (and its headers), submits the page's form (to the page's URL, with the
	 * page's cookie) with this account's name, and hands the redirect to the client the browser set.
	 */
	static void authorize(AppHost host, String account) throws Exception {
		assertEquals(InternalBrowser.class, host.top().getClass());
		WebView web = host.top().findViewById(R.id.inter_web);
		String url = shadowOf(web).getLastLoadedUrl();
		// The page is fetched with the same headers the browser was given.
		HttpURLConnection page = (HttpURLConnection) new URL(url).openConnection();
		shadowOf(web).getLastAdditionalHttpHeaders().forEach(page::setRequestProperty);
		String html = new String(page.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		assertTrue(url + " " + html, html.contains("<form method=\"post\">") && html.contains("name=\"name\""));
		HttpURLConnection submit = (HttpURLConnection) new URL(url).openConnection();
		// Redirects are not followed, so the Location reaches the app's WebViewClient as the
		// browser would hand it over.
		submit.setInstanceFollowRedirects(false);
		if (page.getHeaderField("Set-Cookie") != null)
			submit.setRequestProperty("Cookie", page.getHeaderField("Set-Cookie").split(";")[0]);
		submit.setDoOutput(true);
		submit.getOutputStream().write(("name=" + URLEncoder.encode(account, "UTF-8")).getBytes("UTF-8"));
		assertEquals(302, submit.getResponseCode());
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, submit.getHeaderField("Location"));
		// Lets the app finish the sign-in the redirect started.
		host.settle(30000);
	}

	/** Verifies a phone on the screen shown (its number, the SMS code the server sent it, 验证). */
	void verifyPhone(String phone) throws Exception {
		ui.type(R.id.phone_num_new, phone);
		ui.tap(R.id.lay_verify_send);
		ui.type(R.id.input_verify_code, host.server.lastSmsCode(phone));
		ui.tap(R.id.btn_phone_verify);
	}

	/** Logs in on the 我的 tab's log-in page (opening it when it isn't shown). */
	void logIn(String phone, String password) throws Exception {
		// Opens the 我的 tab only when the log-in button is missing or hidden.
		if (ui.id(R.id.btn_login_in_fragment) == null || !ui.id(R.id.btn_login_in_fragment).isShown())
			ui.tap("我的");
		ui.type(R.id.username, phone);
		ui.type(R.id.password, password);
		ui.tap(R.id.btn_login_in_fragment);
	}

	/** The profile form after sign-up or SNS log-in: nickname, gender (its notice), save. */
	void fillProfile(String nickname, int gender) throws Exception {
		assertEquals(VipEditUserInfoActivity.class, host.top().getClass());
		ui.type(R.id.et_veui_nickname, nickname);
		ui.tap(gender);
		// Dismisses the notice that the gender choice shows.
		ui.tap("知道了");
		ui.tap(R.id.btn_create_detail);
		until("profile saved", () -> !(host.top() instanceof VipEditUserInfoActivity));
	}

	void changePassword(String old, String password, String again) throws Exception {
		ui.type(R.id.input_old_password, old);
		ui.type(R.id.input_new_password, password);
		ui.type(R.id.input_new_password_confirm, again);
		ui.tap(R.id.btn_change_password);
	}

	ObjectNode account(String phone) {
		return host.server.store.userByPhone(phone);
	}

	ObjectNode boundTo(String openId) {
		// Vendor 5 is WeChat.
		return boundTo("5", openId);
	}

	/** The account bound to this vendor's (5 WeChat, 4 QQ, 1 新浪微博) open id (新浪微博: its account's id). */
	ObjectNode boundTo(String vendor, String openId) {
		for (ObjectNode u : host.server.store.all("users", null))
			if (openId.equals(u.path("bindings").path(vendor).asText()))
				return u;
		return null;
	}

	/** The text of the shown view with this id on the top screen (the main screen's pages share ids). */
	String text(int id) {
		Activity a = host.top();
		// null when there is no top screen or no shown view with this id.
		View v = a == null ? null : shown(a.getWindow().getDecorView(), id);
		// The id must belong to a TextView, or the cast fails.
		return v == null ? null : String.valueOf(((TextView) v).getText());
	}

	static View shown(View v, int id) {
		// Hidden subtrees are skipped, since the main screen's pages reuse ids. The first shown
		// match in depth-first order wins.
		if (!v.isShown())
			return null;
		if (v.getId() == id)
			return v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View f = shown(((ViewGroup) v).getChildAt(i), id);
			if (f != null)
				return f;
		}
		return null;
	}

	/** The texts of every row of the list with this id (all rows, also those not laid out on screen). */
	List<String> rows(int id) {
		View v = host.top().findViewById(id);
		// A LoadMoreListView wraps its list; the inner ListView is used.
		ListView list = v instanceof LoadMoreListView ? ((LoadMoreListView) v).getRefreshableView() : (ListView) v;
		List<String> out = new ArrayList<String>();
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++)
			collect(list.getAdapter().getView(i, null, list), out);
		return out;
	}

	static void collect(View v, List<String> out) {
		// Invisible and gone views are left out, so text they hold is not counted as shown.
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof TextView)
			out.add(String.valueOf(((TextView) v).getText()).trim());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), out);
	}

	/** The background a sign-in history day cell is drawn with. */
	int dayBackground(int day) {
		GridView grid = (GridView) host.top().findViewById(R.id.grid_calendar);
		// Position day - 1: the grid is read as if day 1 sits at position 0.
		View cell = grid.getAdapter().getView(day - 1, null, grid).findViewById(R.id.day_in_month);
		// The drawable's resource id, compared with R.drawable ids.
		return shadowOf(cell.getBackground()).getCreatedFromResId();
	}

	int signRule(String field) {
		return host.server.store.find("scoreRules", "action", "sign").path(field).asInt();
	}

	/** Lets the app run until the condition holds (timed steps such as a dialog closing by itself). */
	void until(String what, BooleanSupplier done) throws Exception {
		// At most 20 rounds of settle(30000) before the condition is asserted.
		for (int i = 0; i < 20 && !done.getAsBoolean(); i++)
			host.settle(30000);
		assertTrue(what + ": " + host.top() + " " + host.texts(), done.getAsBoolean());
	}

	/**
	 * Log-in and wallet for a user without a phone (a WeChat sign-in): adding a bank card binds a phone by SMS code
	 * first, and the card is then bound with that code.
	 */
	@Test
	public void phoneBoundForACardBindsTheCardWithItsCode() throws Exception {
		launch();
		host.server.wechatAccount("wx-code-2", "wx-open-2", "微信小赵", "wx-avatar");
		WeChatApp.acceptSignIn("wx-code-2");
		ui.tap("我的");
		ui.tap("微信登录");
		fillProfile("小赵", R.id.rb_veui_gender_boy);
		until("my page", () -> "小赵".equals(text(R.id.header_title)));
		ui.tap("钱包");
		ui.tap(R.id.fl_amw_bank_card);
		ui.tap(R.id.lay_add_card);
		assertEquals(VipBindPhoneActivity.class, host.top().getClass());
		verifyPhone("13900000008");
		until("the card form", () -> host.top() instanceof VipAccountCardBindActivity);
		ui.tap(R.id.text_bank_name);
		ui.tap("招商银行");
		ui.type(R.id.edit_card_owner_name, "赵小东");
		ui.type(R.id.edit_card_num, "6225880112345678");
		ui.tap(R.id.btn_save);
		// Only the card number's last four digits are shown: 6225880112345678 gives (5678).
		assertEquals("招商银行 (5678)", text(R.id.text_account_bind_bank_card));
		assertEquals("6225880112345678", boundTo("wx-open-2").path("account").path("account").asText());
	}

	/** A description typed by a user who has none, kept as a draft on leaving, is offered again. */
	@Test
	public void descriptionDraftOfAUserWithoutOneIsOfferedAgain() throws Exception {
		launch();
		// The store's user loses its description before log-in, so the app sees a user without
		// one.
		account(PHONE).remove("desc");
		logIn(PHONE, PASSWORD);
		ui.tap(R.id.user_avatar);
		ui.tap(R.id.lay_desc_edit);
		ui.type(R.id.desc, "周末常去湖边跑步");
		// Leaving with typed text offers to keep it as a draft; 保存 keeps it.
		host.back();
		ui.tap("保存");
		assertEquals(VipInfoActivityV2.class, host.top().getClass());
		ui.tap(R.id.lay_desc_edit);
		// Accepts the offer to restore the draft.
		ui.tap("是");
		assertEquals("周末常去湖边跑步", text(R.id.desc));
	}
}
