package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.view.activity.article.ArticleForumActivity;
import com.dormevio.zhiyue.android.view.activity.article.ArticleForumNewActivity;
import com.dormevio.zhiyue.android.view.activity.chatting.ChattingRongCloundActivity;
import com.dormevio.zhiyue.android.view.activity.chatting.ChattingSettingRongCloundActivity;
import com.dormevio.zhiyue.android.view.activity.fixnav.FixNavActivity;
import com.dormevio.zhiyue.android.view.activity.grab.GrabResultActivity;
import com.dormevio.zhiyue.android.view.activity.vip.MyGrabActivity;
import com.dormevio.zhiyue.android.view.activity.vip.account.MyRemainingActivity;
import com.dormevio.zhiyue.android.view.activity.vip.account.MyWalletActivity;
import com.dormevio.zhiyue.android.view.activity.vip.account.RemainingListActivity;
import com.dormevio.zhiyue.android.view.activity.vip.account.VipAccountCardBindActivity;
import com.dormevio.zhiyue.android.view.activity.vip.account.VipAccountWithdrawApplyActivity;
import com.dormevio.zhiyue.android.view.activity.qrscan.QrScanActivity;
import com.dormevio.zhiyue.android.view.activity.setting.SettingSNSConnectionActivity;
import com.dormevio.zhiyue.android.view.activity.square.AppSquareActivity;
import com.dormevio.zhiyue.android.view.activity.square.SquareSplashActivity;
import com.dormevio.zhiyue.android.view.commen.LoadMoreListView;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.networkbench.agent.impl.NBSAgent;
import com.networkbench.agent.impl.util.AgentConfig;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.List;

import launcher.AppHost;
import launcher.Ui;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowToast;

/**
 * The other jobs, driven through the app's own screens against the API stand-in and the chat, push and
 * camera stand-ins: chat, wallet, settings and the update check, a push opens its article, the
 * grab (lucky draw), the app square, QR scan, emoticon input, the network-monitoring socket.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class OtherJobsTest {

	static final String PHONE = "13800000001", PASSWORD = "123456";

	AppHost host;
	Ui ui;

	@After
	public void tearDown() throws Exception {
		StartAndFeedJobsTest.restore(host);
	}

	/** A message written to a post's author shows in the conversation, the list and the author's inbox. */
	@Test
	public void chatMessageSentToAPostsAuthorShowsInTheConversation() throws Exception {
		launch();
		// a user outside the group finds it under 找熟人 and is offered to join, not its chat
		logIn("13800000003", PASSWORD);
		ui.tap("聊天");
		ui.tap(R.id.find);
		ListView groups = ui.id(R.id.discover_list);
		groups.performItemClick(groups.getChildAt(0), 0, 0);
		host.settle(30000);
		assertTrue(host.texts().toString(), host.texts().contains("申请加入") && !host.texts().contains("进入群聊"));
		// the group is not open to all (type 1): applying waits for approval, also when the group is opened again
		ui.tap("申请加入");
		host.back();
		groups = ui.id(R.id.discover_list);
		groups.performItemClick(groups.getChildAt(0), 0, 0);
		host.settle(30000);
		List<String> group = host.texts();
		assertTrue(group.toString(),
				group.contains("等待管理员审核") && !group.contains("进入群聊") && !group.contains("退出群组"));
		assertFalse(host.server.store.find("mpTasks", "id", "m1").path("members").toString().contains("\"10003\""));
		host.back();
		host.back();
		ui.tap("我的");
		ui.tap(R.id.header_setting);
		ui.tap(R.id.tv_slh);
		ui.tap("退出登录");
		logIn(PHONE, PASSWORD);
		ui.tap("首页");
		ui.tap("论坛");
		ui.tap("晒晒今天拍的晚霞");
		ui.tap(R.id.lay_call_creator);
		assertEquals(ChattingRongCloundActivity.class, host.top().getClass());
		List<String> texts = host.texts();
		// the title is the author, the banner the post the chat is about
		assertTrue(texts.toString(), texts.contains("李晓红") && texts.contains("晒晒今天拍的晚霞"));
		find(host.top().getWindow().getDecorView(), EditText.class).setText("明天一起去拍晚霞吗");
		ui.tap("发送");
		assertTrue(host.texts().toString(), host.texts().contains("我: 明天一起去拍晚霞吗"));
		// the author answers (the chat service delivers it): the open conversation shows it
		RongIMClient.deliver(Conversation.ConversationType.PRIVATE, "10002", "10002", "好啊，六点见", "10001");
		host.settle(30000);
		assertTrue(host.texts().toString(), host.texts().contains("10002: 好啊，六点见"));

		// the conversation list has the chat with its last message; it opens again from there
		host.back();
		host.back();
		ui.tap("聊天");
		ui.tap("10002\n好啊，六点见");
		assertEquals(ChattingRongCloundActivity.class, host.top().getClass());
		// its settings clear it
		ui.tap(R.id.btn_header_action_more);
		assertEquals(ChattingSettingRongCloundActivity.class, host.top().getClass());
		// a private chat has no group rows
		assertFalse(host.texts().toString(), host.texts().contains("会员") || host.texts().contains("删除并退出群组"));
		ui.tap(R.id.btn_header_right_in_generic);
		ui.tap("确定");
		host.back();
		assertFalse(host.texts().toString(), host.texts().contains("我: 明天一起去拍晚霞吗"));
	}

	/** The wallet's balance, a card bound by SMS code, a withdrawal and its line in the details. */
	@Test
	public void walletWithdrawsToABoundCard() throws Exception {
		launch();
		logIn(PHONE, PASSWORD);
		ObjectNode me = host.server.store.userByPhone(PHONE);
		ui.tap("钱包");
		assertEquals(MyWalletActivity.class, host.top().getClass());
		assertTrue(host.texts().toString(), host.texts().contains("58.50元"));
		assertEquals("未绑定", text(R.id.tv_amw_bank_card));
		ui.tap(R.id.fl_amw_remaining);
		assertEquals(MyRemainingActivity.class, host.top().getClass());
		assertEquals("￥58.50", text(R.id.tv_vam_account));
		ui.tap(R.id.tv_vam_withdraw_deposit);
		// no card yet: the phone is verified by SMS first, then a card is bound
		ui.tap(R.id.btn_send_verify_code);
		ui.type(R.id.edit_verify_code_info, host.server.lastSmsCode(PHONE));
		ui.tap(R.id.btn_save);
		assertEquals(VipAccountCardBindActivity.class, host.top().getClass());
		ui.tap(R.id.text_bank_name);
		ui.tap("招商银行");
		ui.type(R.id.edit_card_owner_name, "张小明");
		ui.type(R.id.edit_card_num, "6225880112345678");
		ui.tap(R.id.btn_save);
		assertEquals("招商银行 (5678)", text(R.id.text_account_bind_bank_card));
		String minute = "\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d";
		assertTrue(text(R.id.text_account_bind_time), text(R.id.text_account_bind_time).matches(minute));
		ui.tap(R.id.btn_withdraw);
		assertEquals(VipAccountWithdrawApplyActivity.class, host.top().getClass());
		assertEquals("尾号5678储蓄卡", text(R.id.text_card_num));
		ui.type(R.id.edit_withdraw_amount, "50");
		ui.tap(R.id.btn_apply);
		dialogType(R.id.edit_account_password, PASSWORD);
		host.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok));
		assertEquals("¥50.00", text(R.id.text_account_withdraw_amount));
		assertTrue(text(R.id.text_account_withdraw_time), text(R.id.text_account_withdraw_time).matches(minute));
		assertEquals(8.5, me.path("balance").asDouble(), 0.001);
		ui.tap(R.id.btn_success);
		assertEquals(MyRemainingActivity.class, host.top().getClass());
		assertEquals("￥8.50", text(R.id.tv_vam_account));
		ui.tap(R.id.header_right);
		assertEquals(RemainingListActivity.class, host.top().getClass());
		List<String> rows = rows(R.id.lv_remaining_list);
		assertTrue(rows.toString(), rows.contains("提现") && rows.contains("-50.0") && rows.contains("+58.5"));
	}

	/**
	 * More than the balance is refused, a wrong password is asked again, and while a withdrawal is
	 * being processed no second one starts.
	 */
	@Test
	public void withdrawalRefusesTooMuchAWrongPasswordAndASecondOne() throws Exception {
		launch();
		logIn(PHONE, PASSWORD);
		// a card bound before
		host.server.store.userByPhone(PHONE).with("account").put("account", "6225880112345678").put("name", "张小明")
				.put("bankName", "招商银行");
		ui.tap("钱包");
		assertEquals("尾号5678", text(R.id.tv_amw_bank_card));
		ui.tap(R.id.fl_amw_remaining);
		ui.tap(R.id.tv_vam_withdraw_deposit);
		assertEquals(VipAccountWithdrawApplyActivity.class, host.top().getClass());
		ui.type(R.id.edit_withdraw_amount, "60");
		ui.tap(R.id.btn_apply);
		assertEquals("提现金额不正确", ShadowToast.getTextOfLatestToast());
		ui.type(R.id.edit_withdraw_amount, "20");
		ui.tap(R.id.btn_apply);
		android.app.Dialog ask = ShadowDialog.getLatestDialog();
		dialogType(R.id.edit_account_password, "654321");
		host.tap(ask.findViewById(R.id.btn_ok));
		assertTrue(ask.isShowing());
		assertEquals(View.VISIBLE, ask.findViewById(R.id.text_wrong_password).getVisibility());
		assertEquals(58.5, host.server.store.userByPhone(PHONE).path("balance").asDouble(), 0.001);
		dialogType(R.id.edit_account_password, PASSWORD);
		host.tap(ask.findViewById(R.id.btn_ok));
		assertEquals("¥20.00", text(R.id.text_account_withdraw_amount));
		ui.tap(R.id.btn_success);
		ui.tap(R.id.tv_vam_withdraw_deposit);
		assertEquals(MyRemainingActivity.class, host.top().getClass());
		assertEquals("提现申请处理中", ShadowToast.getTextOfLatestToast());
		assertEquals(38.5, host.server.store.userByPhone(PHONE).path("balance").asDouble(), 0.001);
	}

	/** The settings switch a notice type off, clear the cache, send feedback and show the app's version. */
	@Test
	public void settingsSwitchNoticesClearTheCacheAndSendFeedback() throws Exception {
		launch();
		logIn(PHONE, PASSWORD);
		ZhiyueApplication app = (ZhiyueApplication) AppHost.app();
		ui.tap(R.id.header_setting);
		ui.tap("消息通知");
		assertTrue(app.getUserSettings().getBoolNoticeSetting("10001", "sys"));
		ui.tap(R.id.sv_ns_system);
		// off on the device (the notice service reads it) and in the user's settings at the server
		assertFalse(app.getUserSettings().getBoolNoticeSetting("10001", "sys"));
		assertEquals("0", host.server.store.userByPhone(PHONE).path("settings").path("pushT2").asText());
		host.back();

		String size = null;
		for (String t : host.texts())
			if (t.startsWith("当前缓存"))
				size = t.substring("当前缓存".length());
		assertNotNull(host.texts().toString(), size);
		ui.tap("清除缓存");
		assertEquals("已清除缓存" + size, ShadowToast.getTextOfLatestToast());

		ui.tap("意见反馈");
		ui.type(R.id.feedback_text, "希望增加夜间模式");
		ui.tap("发送");
		assertEquals("感谢您的反馈", ShadowToast.getTextOfLatestToast());
		ObjectNode sent = (ObjectNode) host.server.store.list("feedback").get(0);
		assertEquals("希望增加夜间模式", sent.path("content").asText());
		assertEquals("10001", sent.path("userId").asText());

		ui.tap(R.id.btn_header_right_0);
		assertTrue(host.texts().toString(), host.texts().contains("v 1.0"));
	}

	/**
	 * 新浪微博 is bound from the settings' auto-share through its sign-in service's page (an account that
	 * another user bound is refused), an article shared to it goes through the server, and the profile unbinds it.
	 */
	@Test
	public void weiboBoundInTheSettingsIsSharedToThenUnbound() throws Exception {
		launch();
		logIn(PHONE, PASSWORD);
		ui.tap(R.id.header_setting);
		ui.tap("赞过的文章自动分享");
		ui.tap("立即绑定");
		assertEquals(SettingSNSConnectionActivity.class, host.top().getClass());
		host.tap(weibo(R.id.sns_list));
		AccountJobsTest.authorize(host, "晓红的微博");
		assertTrue(host.texts().toString(), host.texts().contains("您的账号已在其他设备上登录"));
		ui.tap("取消");
		host.tap(weibo(R.id.sns_list));
		AccountJobsTest.authorize(host, "小明的微博");
		assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
		assertEquals(host.server.store.find("snsAccounts", "name", "小明的微博").path("id").asText(),
				host.server.store.userByPhone(PHONE).path("bindings").path("1").asText());

		host.back();
		ui.tap("首页");
		ui.tap("西湖边新开了一条夜跑步道");
		ui.tap(R.id.header_share);
		ui.tap("新浪微博");
		assertEquals("已分享到新浪微博", ShadowToast.getTextOfLatestToast());
		List<ObjectNode> shares = host.server.store.all("shares", null);
		assertEquals(shares.toString(), "1", shares.get(shares.size() - 1).path("target").asText());
		assertEquals("10001", shares.get(shares.size() - 1).path("userId").asText());

		host.back();
		ui.tap("我的");
		ui.tap(R.id.user_avatar);
		assertEquals("解除绑定", String.valueOf(((TextView) weibo(R.id.profile_info_sns_list)).getText()));
		host.tap(weibo(R.id.profile_info_sns_list));
		assertEquals("已解除绑定", ShadowToast.getTextOfLatestToast());
		assertFalse(host.server.store.userByPhone(PHONE).path("bindings").has("1"));
	}

	/** A newer version at the server is offered with its notes; 立即安装 downloads it for the installer. */
	@Test
	public void updateCheckDownloadsTheNewVersionForTheInstaller() throws Exception {
		host = StartAndFeedJobsTest.launch(st -> st.obj("app").with("version").put("code", 2).put("version", "1.1")
				.put("desc", "修复了一些问题").put("minVer", ""));
		ui = new Ui(host);
		logIn(PHONE, PASSWORD);
		ui.tap(R.id.header_setting);
		ui.tap("检查更新");
		assertTrue(host.texts().toString(),
				host.texts().contains("检测到新版本 （版本号 1.1）") && host.texts().contains("修复了一些问题"));
		ui.tap("立即安装");
		Intent install = host.external.get(host.external.size() - 1);
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertTrue(new java.io.File(install.getData().getPath()).length() > 0);
	}

	/** An update that the server requires (a lowest usable version) can only be taken or the app left. */
	@Test
	public void requiredUpdateCannotBePutOff() throws Exception {
		host = StartAndFeedJobsTest.launch(st -> st.obj("app").with("version").put("code", 2).put("minVer", "1.1"));
		ui = new Ui(host);
		logIn(PHONE, PASSWORD);
		ui.tap(R.id.header_setting);
		ui.tap("检查更新");
		assertTrue(host.texts().toString(), host.texts().contains("当前版本已停止使用，请更新到最新版本"));
		// 退出 ends the process (System.exit), so it is not tapped here
		assertTrue(host.texts().toString(), host.texts().contains("退出") && !host.texts().contains("以后再说"));
	}

	/** A push that the Baidu push service hands the app is notified; tapping it opens the article. */
	@Test
	public void pushedArticleOpensFromItsNotification() throws Exception {
		launch();
		ZhiyueApplication app = (ZhiyueApplication) AppHost.app();
		String json = "{\"type\":1,\"pid\":" + app.getAppId() + ",\"aid\":5002,\"ct\":\"baidu\",\"msg\":\"地铁三号线延长运营\"}";
		app.sendBroadcast(new Intent("com.baidu.android.pushservice.action.MESSAGE").setPackage(app.getPackageName())
				.putExtra("message_string", json));
		host.settle(30000);
		List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getAllNotifications();
		assertEquals(1, shown.size());
		assertEquals("地铁三号线延长运营", shadowOf(shown.get(0)).getContentText());
		// the user taps it: the app comes up with the pushed article
		host.top().startActivity(shadowOf(shown.get(0).contentIntent).getSavedIntent());
		host.settle(60000);
		assertEquals(ArticleForumActivity.class, host.top().getClass());
		String title = host.server.store.find("articles", "id", "5002").path("title").asText();
		assertTrue(host.texts().toString(), host.texts().contains(title));
	}

	/** Replies pushed while the app is in use show in its banner; tapping it opens the article of the latest. */
	@Test
	public void replyBannerOpensTheArticleOfTheLatestReply() throws Exception {
		launch();
		ZhiyueApplication app = (ZhiyueApplication) AppHost.app();
		TextView banner = null;
		for (String aid : new String[] { "5002", "5003" }) {
			app.sendBroadcast(new Intent("com.baidu.android.pushservice.action.MESSAGE").setPackage(app.getPackageName())
					.putExtra("message_string", "{\"type\":12,\"pid\":" + app.getAppId() + ",\"qmid\":" + aid + ",\"aid\":"
							+ aid + ",\"ct\":\"baidu\",\"msg\":\"回复了你 " + aid + "\"}"));
			// the banner hides after 5 s, so the clock is not moved on
			for (int i = 0; i < 500 && (banner == null || !banner.getText().toString().endsWith(aid)); i++) {
				Thread.sleep(20);
				shadowOf(Looper.getMainLooper()).idle();
				for (View v : WindowManagerGlobal.getInstance().getWindowViews())
					if (v.findViewById(R.id.content) != null)
						banner = v.findViewById(R.id.content);
			}
		}
		assertEquals("回复了你 5003", banner.getText().toString());
		host.tap(banner.getRootView());
		assertEquals(ArticleForumActivity.class, host.top().getClass());
		assertTrue(host.texts().toString(), host.texts().contains(host.server.store.find("articles", "id", "5003").path("title").asText()));
	}

	/** A user grabs a floor of a running draw, wins by the draw's rule and finds it among their grabs. */
	@Test
	public void grabAFloorWinsByTheRuleAndShowsInMyGrabs() throws Exception {
		launch();
		// the seed's draw, where the floor the next comment takes wins
		ObjectNode article = host.server.store.find("articles", "id", "5301");
		ObjectNode grab = (ObjectNode) article.get("grab");
		int next = host.server.store.all("comments", c -> "5301".equals(c.path("articleId").asText())).size() + 1;
		((ObjectNode) grab.path("rule").path("detail").get(0)).put("floor", next);
		logIn(PHONE, PASSWORD);
		ui.tap("首页");
		ui.tap("抢楼");
		ui.tap("[福利] 盖楼赢电影票");
		assertEquals(ArticleForumNewActivity.class, host.top().getClass());
		// the grab button plays its sound (the device's media player knows the app's sound file)
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + AppHost.app().getPackageName() + "/"
				+ R.raw.piu), new ShadowMediaPlayer.MediaInfo(300, 0));
		ui.tap(R.id.post_comment_grab);
		// the floor wins: the server keeps the winner, the pop-up shows the prize (in cents)
		assertEquals(1, grab.path("winners").size());
		assertEquals("10001", grab.path("winners").get(0).path("userId").asText());
		String prize = String.valueOf(grab.path("rule").path("detail").get(0).path("amount").asDouble() / 100);
		android.app.Dialog won = ShadowDialog.getLatestDialog();
		assertEquals(prize, ((TextView) won.findViewById(R.id.grab_win_money)).getText().toString());
		host.tap(won.findViewById(R.id.btn_close));
		host.back();

		// once the draw has ended its result names the winner and the floor
		grab.put("endTime", grab.path("startTime").asLong() + 1);
		ui.tap(R.id.btn_header_refresh);
		ui.tap("查看详情");
		assertEquals(GrabResultActivity.class, host.top().getClass());
		assertTrue(host.texts().toString(), host.texts().contains("张小明") && host.texts().contains(next + "楼"));
		// the 中奖名单 grid's cell has room for the winner's name (an em a character) and shows the prize
		TextView name = find(host.top().findViewById(R.id.gv_agr_grab_result), TextView.class);
		assertEquals("张小明", name.getText().toString());
		assertTrue(name.getWidth() + "px", name.getWidth() >= name.getTextSize() * name.length());
		assertTrue(host.texts().toString(), host.texts().contains(prize + "元"));
		host.back();
		host.back();
		ui.tap("我的");
		ui.tap("我的抢单");
		assertEquals(MyGrabActivity.class, host.top().getClass());
		assertTrue(host.texts().toString(), host.texts().contains("盖楼赢电影票"));
	}

	/** The square finds an app by name, bookmarks it and opens it (the app switches to it). */
	@Test
	public void squareFindsBookmarksAndOpensAnApp() throws Exception {
		host = StartAndFeedJobsTest.launch(st -> ((ObjectNode) st.obj("app").get("buildParam")).put("navType", 1),
				"type", "PORTAL");
		ui = new Ui(host);
		assertEquals(AppSquareActivity.class, host.top().getClass());
		ui.type(R.id.app_id_input, "滨江");
		ui.tap(R.id.get_info);
		assertTrue(host.texts().toString(), host.texts().contains("知悦·滨江") && !host.texts().contains("身边的新鲜事"));
		host.tap(find(host.top().findViewById(R.id.applist), android.widget.ImageButton.class));
		// the bookmarks list holds it
		ui.tap("一个");
		ui.tap(R.id.btn_header_right_0);
		assertTrue(host.texts().toString(), host.texts().contains("知悦·滨江"));
		ui.tap("知悦·滨江");
		// the switch's splash stays up for its least showing time (a 3 s sleep in the background) before the app opens
		for (int i = 0; i < 20 && !(host.top() instanceof FixNavActivity && !host.texts().isEmpty()); i++)
			host.settle(30000);
		assertEquals("889693", ((ZhiyueApplication) AppHost.app()).getAppId());
		// it starts with its own build parameters (the square's own app has the 九宫格 navigation)
		assertEquals(FixNavActivity.class, host.top().getClass());
		assertEquals("知悦·滨江", ((ZhiyueApplication) AppHost.app()).getZhiyueModel().getBuildParam().getName());
		// the app's splash keeps the app's background queue for its least showing time (a 3 s sleep): let it
		// end here, or the next test's first task waits behind it
		for (int i = 0; i < 100 && running(SquareSplashActivity.class); i++)
			Thread.sleep(50);
	}

	/** The scanner reads a real QR code: a link asks first, the app's article code opens the article. */
	@Test
	public void qrScanOpensWhatTheCodeMeans() throws Exception {
		launch();
		logIn(PHONE, PASSWORD);
		ui.tap(R.id.header_setting);
		ui.tap("扫一扫");
		assertEquals(QrScanActivity.class, host.top().getClass());
		showCode("http://www.example.org/s?wd=1");
		assertTrue(host.texts().toString(), host.texts().contains("在浏览器中打开:http://www.example.org/s?wd=1"));
		ui.tap("取消");
		assertEquals(QrScanActivity.class, host.top().getClass());
		showCode("http://www.appsite.example/qr/article/5002");
		assertEquals(ArticleForumActivity.class, host.top().getClass());
		String title = host.server.store.find("articles", "id", "5002").path("title").asText();
		assertTrue(host.texts().toString(), host.texts().contains(title));
	}

	/** A screen opened over the scanner has the camera free meanwhile; back on the scanner, it reads codes again. */
	@Test
	public void qrScanGivesUpTheCameraWhileAnotherScreenIsOver() throws Exception {
		launch();
		logIn(PHONE, PASSWORD);
		ui.tap(R.id.header_setting);
		ui.tap("扫一扫");
		java.lang.reflect.Field f = QrScanActivity.class.getDeclaredField("mCamera");
		f.setAccessible(true);
		Camera first = (Camera) f.get(host.top());
		showCode("http://www.appsite.example/qr/service/service_order:1,order_id:so7,accept_key:20261207");
		assertFalse(host.top() instanceof QrScanActivity);
		assertTrue(shadowOf(first).isReleased());
		host.back();
		assertEquals(QrScanActivity.class, host.top().getClass());
		showCode("http://www.appsite.example/qr/article/5002");
		assertEquals(ArticleForumActivity.class, host.top().getClass());
	}

	/** Emoticons picked in the comment box go in as their codes, ⌫ takes one out whole, the comment keeps them. */
	@Test
	public void pickedEmoticonsGoIntoTheComment() throws Exception {
		launch();
		logIn(PHONE, PASSWORD);
		ui.tap("首页");
		ui.tap("头条");
		ui.tap("地铁三号线下月起延长运营时间");
		ui.tap(R.id.false_text);
		ui.tap(R.id.btn_open_emoticon);
		EditText box = ui.id(R.id.text);
		ui.tap("\uD83D\uDE42");
		box.append("好消息");
		ui.tap("\uD83D\uDC4D");
		assertEquals("[微笑]好消息[强]", box.getText().toString());
		ui.tap("\u232B");
		assertEquals("[微笑]好消息", box.getText().toString());
		ui.tap(R.id.post_comment);
		assertEquals(1, host.server.store.all("comments", c -> "[微笑]好消息".equals(c.path("text").asText())
				&& "5002".equals(c.path("articleId").asText())).size());
	}

	/** The agent, started with the app, measures the app's own HTTP requests on its monitoring sockets. */
	@Test
	public void agentMeasuresTheAppsRequests() throws Exception {
		java.lang.reflect.Field x5 = AgentConfig.class.getDeclaredField("x5Enabled");
		x5.setAccessible(true);
		boolean was = x5.getBoolean(AgentConfig.getInstance());
		try {
			// the agent reads HTTP off the sockets of Tencent's X5 kernel; a device with X5 has it on
			x5.setBoolean(AgentConfig.getInstance(), true);
			launch();
			List<String> records = NBSAgent.getRecords();
			// the app's start-up call to its server, as sent and answered
			assertTrue(records.toString(), records.stream()
					.anyMatch(r -> r.startsWith("http x5 POST http://www.appsite.example/api/app/startup status=200 ")));
		} finally {
			x5.setBoolean(AgentConfig.getInstance(), was);
		}
	}

	// ---- helpers ----

	void launch() throws Exception {
		host = AppHost.launch();
		ui = new Ui(host);
	}

	/** Logs in on the 我的 tab's log-in page. */
	void logIn(String phone, String password) throws Exception {
		ui.tap("我的");
		ui.type(R.id.username, phone);
		ui.type(R.id.password, password);
		ui.tap(R.id.btn_login_in_fragment);
	}

	/** Holds a QR code with this text in front of the scanner's camera: one preview frame (its grey plane) shows it. */
	void showCode(String text) throws Exception {
		java.lang.reflect.Field f = QrScanActivity.class.getDeclaredField("mCamera");
		f.setAccessible(true);
		Camera camera = (Camera) f.get(host.top());
		Camera.Size size = camera.getParameters().getPreviewSize();
		int side = Math.min(size.width, size.height) - 40;
		BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
		byte[] frame = new byte[size.width * size.height * 3 / 2];
		java.util.Arrays.fill(frame, (byte) 0xff);
		int x0 = (size.width - m.getWidth()) / 2, y0 = (size.height - m.getHeight()) / 2;
		for (int y = 0; y < m.getHeight(); y++)
			for (int x = 0; x < m.getWidth(); x++)
				if (m.get(x, y))
					frame[(y0 + y) * size.width + x0 + x] = 0;
		java.lang.reflect.Field cb = QrScanActivity.class.getDeclaredField("previewCb");
		cb.setAccessible(true);
		((Camera.PreviewCallback) cb.get(host.top())).onPreviewFrame(frame, camera);
		host.settle(30000);
	}

	String text(int id) {
		View v = host.top().findViewById(id);
		return v == null ? null : String.valueOf(((TextView) v).getText());
	}

	/** The button (绑定 or 解除绑定) of the 新浪微博 row of a list of SNS accounts. */
	View weibo(int list) {
		ListView l = ui.id(list);
		for (int i = 0; i < l.getAdapter().getCount(); i++) {
			View row = l.getAdapter().getView(i, null, l);
			if ("新浪微博".equals(String.valueOf(((TextView) row.findViewById(R.id.sns_name)).getText())))
				return row.findViewById(R.id.sns_bind);
		}
		return null;
	}

	/** Types into a field of the dialog over the screen. */
	void dialogType(int id, String text) {
		EditText e = (EditText) ShadowDialog.getLatestDialog().findViewById(id);
		e.requestFocus();
		e.setText(text);
	}

	/** The texts of every row of the list with this id. */
	List<String> rows(int id) {
		View v = host.top().findViewById(id);
		ListView list = v instanceof LoadMoreListView ? ((LoadMoreListView) v).getRefreshableView() : (ListView) v;
		List<String> out = new ArrayList<String>();
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++)
			collect(list.getAdapter().getView(i, null, list), out);
		return out;
	}

	static void collect(View v, List<String> out) {
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof TextView)
			out.add(String.valueOf(((TextView) v).getText()).trim());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), out);
	}

	/** Whether a background thread is in code of this class. */
	static boolean running(Class<?> c) {
		for (StackTraceElement[] st : Thread.getAllStackTraces().values())
			for (StackTraceElement e : st)
				if (e.getClassName().startsWith(c.getName()))
					return true;
		return false;
	}

	static <T extends View> T find(View v, Class<T> type) {
		if (type.isInstance(v))
			return type.cast(v);
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			T f = find(((ViewGroup) v).getChildAt(i), type);
			if (f != null)
				return f;
		}
		return null;
	}

	/**
	 * A withdrawal's result stays on its screen when the device is turned (the screen is made anew from
	 * its saved state), and leaving it then tells the wallet to read the balance again.
	 */
	@Test
	public void withdrawalResultOutlivesTurningTheDevice() throws Exception {
		launch();
		logIn(PHONE, PASSWORD);
		host.server.store.userByPhone(PHONE).with("account").put("account", "6225880112345678").put("name", "张小明")
				.put("bankName", "招商银行");
		ui.tap("钱包");
		ui.tap(R.id.fl_amw_remaining);
		ui.tap(R.id.tv_vam_withdraw_deposit);
		ui.type(R.id.edit_withdraw_amount, "20");
		ui.tap(R.id.btn_apply);
		dialogType(R.id.edit_account_password, PASSWORD);
		host.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok));
		assertEquals("¥20.00", text(R.id.text_account_withdraw_amount));

		android.app.Activity shown = host.top();
		android.os.Bundle saved = new android.os.Bundle();
		new android.app.Instrumentation().callActivityOnSaveInstanceState(shown, saved);
		android.app.Activity turned = org.robolectric.Robolectric
				.buildActivity(VipAccountWithdrawApplyActivity.class, shown.getIntent()).setup(saved).get();
		assertEquals(View.VISIBLE, turned.findViewById(R.id.lay_withdraw_success).getVisibility());
		assertEquals(View.GONE, turned.findViewById(R.id.lay_withdraw).getVisibility());
		assertEquals("¥20.00", String.valueOf(((TextView) turned.findViewById(R.id.text_account_withdraw_amount)).getText()));
		turned.finish();
		assertEquals(android.app.Activity.RESULT_OK, shadowOf(turned).getResultCode());
	}
}
