/*
 * Reads the push notice carried in a main screen's MainMeta and sends the user to the screen it
 * points at. tryJump first checks that both the notice JSON and its type name are present, then
 * clears them from the shared meta. It then parses the name into NoticeType and the JSON into
 * PushVO; a parse failure is logged and dropped. Each handled type routes by the push's aid to one
 * of three places: an article or order screen, the community column, or
 * VenderLoader.checkAnonymous with a Jump for the callback.
 */
package com.dormevio.zhiyue.android.view.activity.main;

import android.app.Activity;

import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod;
import com.dormevio.zhiyue.android.model.meta.push.PushVO;
import com.dormevio.zhiyue.android.service.NoticeType;
import com.dormevio.zhiyue.android.utils.ArticleJumper;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.json.JsonParser;
import com.dormevio.zhiyue.android.view.activity.article.ArticleActivityFrame;
import com.dormevio.zhiyue.android.view.activity.chatting.AttachedVenderCheckCallback;
import com.dormevio.zhiyue.android.view.activity.order.OrderPlacedDetailActivity;
import com.dormevio.zhiyue.android.view.activity.order.OrderProductDetailInfoActivity;
import com.dormevio.zhiyue.android.view.ayncio.VenderLoader;
import com.dormevio.zhiyue.android.view.navigation.ClipNavigator;

/**
 * Carries out the jump a main screen was started with: the push message the user tapped. Article,
 * order and product messages open their screen at once; chat, contribution and VIP centre messages
 * go through the sign-in check first.
 */
public class MainAttatchedEventController {
	private static final String TAG = "MainAttatchedEventController";
	// 社区栏目
	private static final String COMMUNITY_CLIP_ID = "1003";

	final MainMeta meta;
	final Activity activity;
	final ArticleActivityFrame.GotoArticle gotoArticle;
	final ClipNavigator clipNavigator;
	final AttachedVenderCheckCallback venderCheckCallback;

	public MainAttatchedEventController(MainMeta meta, Activity activity,
			ArticleActivityFrame.GotoArticle gotoArticle, ClipNavigator clipNavigator,
			AttachedVenderCheckCallback venderCheckCallback) {
		this.meta = meta;
		this.activity = activity;
		this.gotoArticle = gotoArticle;
		this.clipNavigator = clipNavigator;
		this.venderCheckCallback = venderCheckCallback;
	}

	/**
	 * Handles the pending message once: it is removed from the meta before the jump.
	 */
	public void tryJump() {
		if (meta == null)
			return;
		String noticeJson = meta.getNoticeJson();
		String noticeTypeStr = meta.getNoticeType();
		if (StringUtils.isBlank(noticeJson) || StringUtils.isBlank(noticeTypeStr))
			return;
		// Clearing comes before parsing, so a notice that fails to parse is still dropped, and a
		// second call on the same meta finds nothing to do.
		removeJumpData(activity, meta);

		NoticeType noticeType;
		PushVO push;
		try {
			// valueOf throws for an unknown type name, and the catch below turns that into a
			// logged return.
			noticeType = NoticeType.valueOf(noticeTypeStr);
			push = JsonParser.getValueEx(noticeJson, PushVO.class);
		} catch (Exception e) {
			Log.d(TAG, "bad notice: " + noticeTypeStr + " " + noticeJson);
			return;
		}
		if (push == null)
			return;

		ZhiyueApplication application = (ZhiyueApplication) activity.getApplication();
		switch (noticeType) {
		case ARTICLE:
			new ArticleJumper(activity).gotoArticleAction(String.valueOf(push.getAid()), false, 1);
			break;
		case ORDER:
			// 买家的订单
			OrderPlacedDetailActivity.start(activity, String.valueOf(push.getAid()), "0");
			break;
		case SHOPER:
			// 商家收到的订单
			OrderPlacedDetailActivity.start(activity, String.valueOf(push.getAid()), "1");
			break;
		case GROUP_PRODUCT_NOTICE:
			OrderProductDetailInfoActivity.start(activity, String.valueOf(push.getAid()), false, false);
			break;
		case CONTRIB:
			// 有社区栏目时进入社区，否则打开投稿消息
			if (application.getZhiyueModel().getAppClips() != null
					&& application.getZhiyueModel().getAppClips().getClip(COMMUNITY_CLIP_ID) != null) {
				clipNavigator.gotoClip(COMMUNITY_CLIP_ID, true);
				break;
			}
		// When the app has no community column, the CONTRIB case has no break and falls through to
		// the sign-in check below, like these message types.
		case CHATTING:
		case GROUP_CHATTING_MESSAGE:
		case SYSTEM_MESSAGE:
		case SYSTEM_COMMENT_REPLY:
		case COUPON:
		case SIGN_IN_NOTICE:
			// The check runs LOCAL_FIRST with the app's nav flags. The Jump hands the callback the
			// notice type and the parsed push, so the callback knows what to open.
			VenderLoader.checkAnonymous(application.getZhiyueModel(),
					ContentProviderTemplateMethod.ExcuteType.LOCAL_FIRST, 1, venderCheckCallback,
					new AttachedVenderCheckCallback.Jump(noticeType, push), application.isNav(),
					application.isFixNav());
			break;
		// Other notice types do nothing, and their notice is already cleared.
		default:
			break;
		}
	}

	/**
	 * Forgets the pending jump, so the meta handed on to other pages does not carry it again.
	 */
	public static void removeJumpData(Activity activity, MainMeta meta) {
		// A null meta is ignored, so callers may pass one without checking first.
		if (meta != null) {
			meta.setNoticeJson(null);
			meta.setNoticeType(null);
		}
	}
}
