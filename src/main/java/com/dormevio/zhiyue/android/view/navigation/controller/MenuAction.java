/*
 * MenuAction turns navigation menu choices into either a reload of the main list through
 * reLoadableList or the start of another activity, and logs column enter and exit events along the
 * way. Column logging shares one piece of state: logEnterClip records the entered column id in
 * logStat, and the next logExitClip logs an exit for that id and clears it. Actions that need a
 * signed-in user go through VenderLoader.checkAnonymous with a callback. The signed-in branch
 * opens the target screen. The anonymous branch starts VipLoginActivity for a result, using one of
 * the request codes passed to the constructor. gotoClip first checks the column's role, then
 * gotoClipImpl picks a screen by column type.
 */
package com.dormevio.zhiyue.android.view.navigation.controller;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.io.exception.JsonFormaterException;
import com.dormevio.zhiyue.android.api.io.net.ZhiyueUrl;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod;
import com.dormevio.zhiyue.android.api.provider.ContribProvider;
import com.dormevio.zhiyue.android.api.provider.LoggerProvider;
import com.dormevio.zhiyue.android.model.meta.card.CardLink;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;
import com.dormevio.zhiyue.android.model.meta.draft.ArticleDraft;
import com.dormevio.zhiyue.android.model.meta.draft.TougaoDraft;
import com.dormevio.zhiyue.android.model.meta.draft.UploadStat;
import com.dormevio.zhiyue.android.model.meta.user.User;
import com.dormevio.zhiyue.android.utils.DataStatistics.TraceActionCommiterBuilder;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.view.activity.SearchResultActivity;
import com.dormevio.zhiyue.android.view.activity.ShareAppController;
import com.dormevio.zhiyue.android.view.activity.admin.PublishActivityFactory;
import com.dormevio.zhiyue.android.view.activity.chatting.ChattingActivityFactory;
import com.dormevio.zhiyue.android.view.activity.factory.CommunityActivityFactory;
import com.dormevio.zhiyue.android.view.activity.factory.DraftActivityFactory;
import com.dormevio.zhiyue.android.view.activity.factory.InternalBrowserFactory;
import com.dormevio.zhiyue.android.view.activity.factory.QrScanActivityFactory;
import com.dormevio.zhiyue.android.view.activity.factory.ScoreMallBrowserFactory;
import com.dormevio.zhiyue.android.view.activity.fixnav.FixNavActivity;
import com.dormevio.zhiyue.android.view.activity.main.AdminAuthorCheck;
import com.dormevio.zhiyue.android.view.activity.main.IReLoadableMainActivity;
import com.dormevio.zhiyue.android.view.activity.main.sub.GrabActivity;
import com.dormevio.zhiyue.android.view.activity.order.OrderDetailEditActivity;
import com.dormevio.zhiyue.android.view.activity.order.street.StreetActivity;
import com.dormevio.zhiyue.android.view.activity.serviceprovider.ServiceSplashActivity;
import com.dormevio.zhiyue.android.view.activity.setting.SettingActivity;
import com.dormevio.zhiyue.android.view.activity.sp.SpCatsActivity;
import com.dormevio.zhiyue.android.view.activity.vip.VipBindPhoneActivity;
import com.dormevio.zhiyue.android.view.activity.vip.VipCenterActivity;
import com.dormevio.zhiyue.android.view.activity.vip.VipLoginActivity;
import com.dormevio.zhiyue.android.view.ayncio.VenderLoader;

public class MenuAction implements IMenuAction {

	final Activity context;
	final IReLoadableMainActivity reLoadableList;

	/**
	 * Holds the id of the column whose exit has not yet been logged; null means nothing is
	 * pending, and logExitClip then does nothing.
	 */
	private class LogStat {
		String curClipId = null;
	}

	final ZhiyueApplication application;
	final LogStat logStat = new LogStat();

	/**
	 * Request codes supplied by the host activity and used by startForResult on the anonymous
	 * branch of the matching action; the host can tell which action a login result belongs to only
	 * if these values differ.
	 */
	final int LOGIN_FOR_CHATTING_FLAG;
	final int LOGIN_FOR_PUBLISH_FLAG;
	final int LOGIN_FOR_TOUGAO_FLAG;
	final int REQUEST_FOR_VIPCENTER_FLAG;
	final int LOGIN_FOR_GOTOCLIP_FLAG;
	final int VIP_LOGIN_FOR_GOTOCLIP_FLAG;
	final int LOGIN_FOR_ORDER_FLAG;
	final int LOGIN_FOR_SHAREAPP_FLAG;

	/**
	 * The context must be an Activity whose application is a ZhiyueApplication, or the cast below
	 * throws ClassCastException. The parameter order puts tougao before publish, unlike the field
	 * order, and LOGIN_FOR_ORDER is stored as LOGIN_FOR_ORDER_FLAG.
	 */
	public MenuAction(Activity context, IReLoadableMainActivity reLoadableList, final int LOGIN_FOR_CHATTING_FLAG,
			final int LOGIN_FOR_TOUGAO_FLAG, final int LOGIN_FOR_PUBLISH_FLAG, final int REQUEST_FOR_VIPCENTER_FLAG,
			final int LOGIN_FOR_GOTOCLIP_FLAG, final int VIP_LOGIN_FOR_GOTOCLIP_FLAG, int LOGIN_FOR_ORDER, int LOGIN_FOR_SHAREAPP_FLAG) {
		this.context = context;
		this.reLoadableList = reLoadableList;
		this.application = (ZhiyueApplication) context.getApplication();
		this.LOGIN_FOR_CHATTING_FLAG = LOGIN_FOR_CHATTING_FLAG;
		this.LOGIN_FOR_PUBLISH_FLAG = LOGIN_FOR_PUBLISH_FLAG;
		this.LOGIN_FOR_TOUGAO_FLAG = LOGIN_FOR_TOUGAO_FLAG;
		this.REQUEST_FOR_VIPCENTER_FLAG = REQUEST_FOR_VIPCENTER_FLAG;
		this.LOGIN_FOR_GOTOCLIP_FLAG = LOGIN_FOR_GOTOCLIP_FLAG;
		this.VIP_LOGIN_FOR_GOTOCLIP_FLAG = VIP_LOGIN_FOR_GOTOCLIP_FLAG;
		this.LOGIN_FOR_ORDER_FLAG = LOGIN_FOR_ORDER;
		this.LOGIN_FOR_SHAREAPP_FLAG = LOGIN_FOR_SHAREAPP_FLAG;
	}

	@Override
	public void gotoBindVip() {

		// Logs the exit of any pending column before leaving for another screen; gotoLogin starts
		// the same activity the same way.
		logExitClip();

		VipLoginActivity.start(context);
	}

	@Override
	public void gotoShowVipInfo(VipCenterActivity.Meta meta) {

		logExitClip();

		VipCenterActivity.start(context, meta, REQUEST_FOR_VIPCENTER_FLAG);
	}

	@Override
	public void gotoLogin() {

		logExitClip();

		VipLoginActivity.start(context);
	}

	@Override
	public void gotoSetting() {

		logExitClip();

		Intent intent = new Intent(context, SettingActivity.class);
		context.startActivity(intent);
		// Called right after startActivity so the custom enter and exit animations apply to this
		// transition.
		context.overridePendingTransition(R.anim.push_up_in, R.anim.fade_out_with_scale);
	}

	@Override
	public void gotoUserFeed(ClipMeta clipMeta, boolean isRemote) {
		// A null clipMeta does nothing at all; otherwise entry is logged with logEnterClip, so the
		// column stays pending until the next exit.
		if (clipMeta != null)
			logEnterClip(clipMeta.getId());

		if (clipMeta != null) {
			// Maps the clip's template to a show type, falling back to the application's default
			// when getType does not resolve it.
			CardLink.ShowType type = (clipMeta == null ? application.getDefaultShowType() : CardLink.ShowType.getType(
					clipMeta.getTemplate(), application.getDefaultShowType()));
			reLoadableList.reload(type, clipMeta.getName(), IReLoadableMainActivity.DataType.USER_FEED, clipMeta.getId(),
					clipMeta.getFirstTag(), clipMeta.getSub(), clipMeta.isLbs(), false, isRemote, clipMeta.getTags(), false,
					clipMeta.getParams());
		}
	}

	/**
	 * Accepts a null appClip: the title becomes "", the clip and tag ids become null and the
	 * default show type is used. No enter or exit is logged here.
	 */
	@Override
	public void gotoMyLike(ClipMeta appClip, boolean isRemote) {
		String title = appClip == null ? "" : appClip.getName();
		String clipId = appClip == null ? null : appClip.getId();
		String tagId = appClip == null ? null : appClip.getFirstTag();
		CardLink.ShowType type = (appClip == null ? application.getDefaultShowType() : CardLink.ShowType.getType(appClip.getTemplate(),
				application.getDefaultShowType()));
		// Unlike the clip feeds, this reload passes no sub type, no tags and no params, and sets
		// the flag after isLbs to true.
		reLoadableList.reload(type, title, IReLoadableMainActivity.DataType.MYLIKE_FEED, clipId, tagId,
				ClipMeta.SubType.NO_SUB.ordinal(), false, true, isRemote, null, false, null);
	}

	@Override
	public void gotoSearch() {

		logExitClip();

		final Intent intent = new Intent(context, SearchResultActivity.class);
		context.startActivity(intent);
		context.overridePendingTransition(R.anim.push_up_in, R.anim.fade_out_with_scale);

	}

	/**
	 * Requires a non-null appClip. A null column type does nothing and shows no notice. normal and
	 * privated log through logEnterClip, so a later exit is logged. plugin, group, street and qr
	 * use logEnterClip2, which leaves no column pending. grab and servicearound log nothing.
	 */
	private void gotoClipImpl(ClipMeta appClip, boolean isRemote) {

		String appClipId = appClip.getId();
		String appTitle = appClip.getName();
		ClipMeta.ColumnType type = appClip.getColumnType();
		if (type != null) {
			switch (type) {
			case normal:
			case privated: {
				logEnterClip(appClip.getId());
				// A chatting-group sub type opens a group chat in place of the list reload, but
				// the column entry has already been logged.
				if (ClipMeta.SubType.CHATTING_GROUP == ClipMeta.toSubType(appClip.getSub())) {
					gotoChattingGroup(appClip.getId(), appClip.getName());
				} else {
					CardLink.ShowType showType = CardLink.ShowType.getType(appClip.getTemplate(), application.getDefaultShowType());
					// The privated flag is true only for ColumnType.privated, which is the one
					// difference between the two cases.
					reLoadableList.reload(showType, appTitle, IReLoadableMainActivity.DataType.CLIP_FEED, appClipId,
							appClip.getFirstTag(), appClip.getSub(), appClip.isLbs(), type == ClipMeta.ColumnType.privated,
							isRemote, appClip.getTags(), false, appClip.getParams());
				}
				break;
			}
			case plugin: {
				logEnterClip2(appClip.getId());
				gotoPlugin(appClip.getUrl(), appClipId, appTitle, appClip.getTemplate());
				break;
			}
			case group: {
				logEnterClip2(appClip.getId());
				gotoGroup(appClip);
				break;
			}
			case street: {
				logEnterClip2(appClip.getId());
				gotoStreet(appClip);
				break;
			}
			case qr: {
				logEnterClip2(appClip.getId());
				gotoQrScan(appClip.getUrl(), appClip.getId(), appTitle);
				break;
			}
			case grab: {
				gotoGrab(appClip);
				break;
			}
			case servicearound:
				gotoServiceAround();
				break;
			// Any other column type shows a notice and does not navigate.
			default:
				Notice.notice(context, "未知栏目类型");
			}
		}
	}

	/**
	 * A null appClip is ignored. Role 1 goes through the login check first; every other role, 2
	 * included, goes straight to gotoClipImpl.
	 */
	@Override
	public void gotoClip(final ClipMeta appClip, final boolean isRemote) {

		if (appClip != null) {
			int role = appClip.getRole();
			switch (role) {
			case 1: {
				// 需要登录才能查看

				VenderLoader.checkAnonymous(application.getZhiyueModel(), context, new VenderLoader.AnonymousCheckCallback2() {

					@Override
					public void onNotAnonymous(Object context) {
						gotoClipImpl(appClip, isRemote);
					}

					// Runs on the anonymous branch: it shows a notice and hands
					// LOGIN_FOR_GOTOCLIP_FLAG back to VenderLoader as the request code.
					@Override
					public int getAnonymousRequestCode(Object context) {
						Notice.notice(MenuAction.this.context, "仅登录用户才可以查看");
						return LOGIN_FOR_GOTOCLIP_FLAG;
					}
				}, appClip, application.isNav(), application.isFixNav());
				break;
			}
			case 2: {
				gotoClipImpl(appClip, isRemote);
				break;
			}
			default: {
				gotoClipImpl(appClip, isRemote);
				break;
			}
			}
		}
	}

	@Override
	public void gotoDraft() {
		logExitClip();
		DraftActivityFactory.start(context);
	}

	/**
	 * Acts only when the id equals "1022"; any other id does nothing. It opens StreetActivity with
	 * the last flag true, where gotoStreet passes false.
	 */
	@Override
	public void gotoGroup(ClipMeta clipMeta) {
		if (StringUtils.equals(clipMeta.getId(), "1022")) {
			StreetActivity.start(context, clipMeta.getId(), clipMeta.getName(), true);
		}
	}

	public void gotoStreet(ClipMeta clipMeta) {
		StreetActivity.start(context, clipMeta.getId(), clipMeta.getName(), false);
	}

	public void gotoGrab(ClipMeta clipMeta) {
		GrabActivity.start(context, clipMeta.getId(), clipMeta.getName(), true);
	}

	public void gotoServiceAround() {

		// Uses FixNavActivity's request code rather than one given to the constructor.
		ServiceSplashActivity.startForResult(context, FixNavActivity.REQUEST_LOGIN_FOR_SERVICE);

	}

	@Override
	public void gotoContriblist(ClipMeta clipMeta, boolean isRemote) {
		// Opens the community list for the current user's id with ContribType.ALL; clipMeta must
		// be non-null because its name is read.
		logExitClip();
		CommunityActivityFactory.start(context, clipMeta.getName(), isRemote,
				true, false, application.getZhiyueModel().getUserId(),
				ContribProvider.ContribType.ALL, false);
	}

	/**
	 * Last url passed to gotoPointsShop. It is set before the login check, so getPointUrl returns
	 * it whichever branch the check takes.
	 */
	private String pointUrl;

	public String getPointUrl() {
		return pointUrl;
	}

	@Override
	public void gotoPointsShop(final String url, final int bindRequestCode, final int loginRequestCode) {

		pointUrl = url;

		logExitClip();

		// Shadows the field but comes from the same context.getApplication() call, so both refer
		// to the same application object.
		final ZhiyueApplication application = (ZhiyueApplication) context.getApplication();

		application.getZhiyueModel().getAppClips().getChattingTitle();

		VenderLoader.AnonymousCheckCallback callbak = new VenderLoader.AnonymousCheckCallback() {

			@Override
			public void onNotAnonymous(Object context) {

				// 判断用户有没有绑定过电话号码，如果绑定过直接跳转到商城页面
				User user = application.getZhiyueModel().getUser();
				// A null user opens nothing. An empty phone starts the bind-phone screen for a
				// result with bindRequestCode; a bound phone opens the score mall at url.
				if (user != null) {
					if (TextUtils.isEmpty(user.getPhone())) {
						VipBindPhoneActivity.startForResult(MenuAction.this.context, bindRequestCode, "", "bind");
					} else {
						ScoreMallBrowserFactory.start(MenuAction.this.context, "", url);
					}
				}
			}

			@Override
			public void onAnonymous(Object context) {
				VipLoginActivity.startForResult(MenuAction.this.context, loginRequestCode);
			}
		};

		// The same call shape is used by every login-gated action below; only the callback
		// differs.
		VenderLoader.checkAnonymous(this.application.getZhiyueModel(), ContentProviderTemplateMethod.ExcuteType.LOCAL_FIRST, 1, callbak, null,
				this.application.isNav(), application.isFixNav());
	}

	@Override
	public void gotoChatting(final String taskId) {
		logExitClip();

		final ZhiyueApplication application = (ZhiyueApplication) context.getApplication();

		final String chattingTitle = application.getZhiyueModel().getAppClips().getChattingTitle();

		VenderLoader.AnonymousCheckCallback callbak = new VenderLoader.AnonymousCheckCallback() {

			@Override
			public void onNotAnonymous(Object context) {
				// The chatting list opens only when isMpList() is true, but the transition
				// override runs either way.
				if (MenuAction.this.application.isMpList()) {
					ChattingActivityFactory.startChattingList(MenuAction.this.context, chattingTitle, null, false);
				}
				MenuAction.this.context.overridePendingTransition(R.anim.grow_from_middle,
						R.anim.shrink_to_middle);
			}

			@Override
			public void onAnonymous(Object context) {

				VipLoginActivity.startForResult(MenuAction.this.context, LOGIN_FOR_CHATTING_FLAG);
			}
		};

		VenderLoader.checkAnonymous(this.application.getZhiyueModel(), ContentProviderTemplateMethod.ExcuteType.LOCAL_FIRST, 1, callbak, null,
				this.application.isNav(), application.isFixNav());
	}

	@Override
	public void gotoPublish() {
		logExitClip();

		VenderLoader.AnonymousCheckCallback callbak = new VenderLoader.AnonymousCheckCallback() {

			@Override
			public void onNotAnonymous(Object context) {
				// A signed-in user must also pass AdminAuthorCheck; otherwise a notice is shown
				// and no draft is created.
				if (!AdminAuthorCheck.isValid(application.getZhiyueModel())) {
					Notice.notice(MenuAction.this.context, "用户无权限");
					return;
				}

				try {
					// Each call creates a fresh draft stamped with the current time in
					// milliseconds.
					PublishActivityFactory.startArticleDraft(MenuAction.this.context, new ArticleDraft(System
							.currentTimeMillis(), "", "20002", UploadStat.UN_PROCESS));
				} catch (JsonFormaterException e) {
				}
			}

			@Override
			public void onAnonymous(Object context) {
				VipLoginActivity.startForResult(MenuAction.this.context, LOGIN_FOR_PUBLISH_FLAG);
			}
		};

		VenderLoader.checkAnonymous(this.application.getZhiyueModel(), ContentProviderTemplateMethod.ExcuteType.LOCAL_FIRST, 1, callbak, null,
				this.application.isNav(), application.isFixNav());
	}

	@Override
	public void gotoSp(String id, String title) {
		logExitClip();
		// logExitClip runs twice on this path. The second call, inside logEnterClip2, finds
		// curClipId already cleared, so only one exit is logged. Example: pending "A", gotoSp("B")
		// logs exit A, then enter B, and leaves B pending.
		logEnterClip(id);

		SpCatsActivity.start(context, title);
		context.overridePendingTransition(R.anim.grow_from_middle, R.anim.shrink_to_middle);
	}

	@Override
	public void gotoTougao() {
		logExitClip();

		VenderLoader.AnonymousCheckCallback callbak = new VenderLoader.AnonymousCheckCallback() {

			@Override
			public void onNotAnonymous(Object context) {
				try {
					PublishActivityFactory.startTougaoAutoDraft(MenuAction.this.context, new TougaoDraft(System
							.currentTimeMillis(), "", UploadStat.UN_PROCESS, "", "20002", null));
				} catch (JsonFormaterException e) {
				}
			}

			@Override
			public void onAnonymous(Object context) {
				// Unlike the other login redirects, this one also passes a registration entry type
				// of POST and "0".
				VipLoginActivity.startForResult(MenuAction.this.context, LOGIN_FOR_TOUGAO_FLAG,
						TraceActionCommiterBuilder.RegEntryType.POST, "0");
			}
		};

		VenderLoader.checkAnonymous(this.application.getZhiyueModel(), ContentProviderTemplateMethod.ExcuteType.LOCAL_FIRST, 1, callbak, null,
				this.application.isNav(), application.isFixNav());
	}

	@Override
	public void gotoPublishOrder() {

		VenderLoader.AnonymousCheckCallback callbak = new VenderLoader.AnonymousCheckCallback() {

			@Override
			public void onNotAnonymous(Object context) {

				try {
					// Opens the order editor with null and 0; this action does not call
					// logExitClip first.
					OrderDetailEditActivity.start(MenuAction.this.context, null, 0);
				} catch (Exception e) {
				}
			}

			@Override
			public void onAnonymous(Object context) {
				VipLoginActivity.startForResult(MenuAction.this.context, LOGIN_FOR_ORDER_FLAG);
			}
		};

		VenderLoader.checkAnonymous(this.application.getZhiyueModel(), ContentProviderTemplateMethod.ExcuteType.LOCAL_FIRST, 1, callbak, null,
				this.application.isNav(), application.isFixNav());
	}

	public void gotoQrScan(String url, String clipId, String title) {
		// A blank url opens nothing; clipId is not used.
		if (StringUtils.isNotBlank(url)) {
			QrScanActivityFactory.start(context, url, title);
		}
	}

	@Override
	public void gotoShareApp(final ShareAppController shareAppController) {

		// A null controller shows the wrong-version notice and skips the login check entirely.
		if (shareAppController == null) {
			Notice.notice(context, R.string.wrong_app_version);
		} else {

			VenderLoader.AnonymousCheckCallback callbak = new VenderLoader.AnonymousCheckCallback() {

				@Override
				public void onNotAnonymous(Object context) {

					try {
						shareAppController.shareAppInfo();
					} catch (Exception e) {
					}
				}

				@Override
				public void onAnonymous(Object context) {
					VipLoginActivity.startForResult(MenuAction.this.context, LOGIN_FOR_SHAREAPP_FLAG);
				}
			};

			VenderLoader.checkAnonymous(this.application.getZhiyueModel(), ContentProviderTemplateMethod.ExcuteType.LOCAL_FIRST, 1, callbak, null,
					this.application.isNav(), application.isFixNav());
		}
	}

	@Override
	public void gotoPlugin(String url, String clipId, String title, int template) {
		// A non-blank url is used as given and marks useLocal true. Otherwise the url is built
		// from clipId and useLocal stays false.
		boolean useLocal = false;
		if (StringUtils.isNotBlank(url)) {
			useLocal = true;
		} else {
			url = ZhiyueUrl.genAppColumnUrl(clipId);
		}
		String urlDefaultParam = application.getUrlDefaultParam();
		// Template 1 opens the score-mall browser; every other template opens the internal
		// browser.
		if (template == 1) {
			ScoreMallBrowserFactory.start(context, title, url, false, true, true, urlDefaultParam, clipId, useLocal);
		} else {
			InternalBrowserFactory.start(context, title, url, false, true, urlDefaultParam, clipId, true, useLocal);
		}
	}

	/**
	 * Logs the exit of the pending column, logs the entry, then records clipId as pending.
	 * Example: pending "A", then logEnterClip("B") logs exit A and enter B, and curClipId becomes
	 * "B".
	 */
	public void logEnterClip(String clipId) {
		logEnterClip2(clipId);

		logStat.curClipId = clipId;
	}

	/**
	 * Logs an entry without recording clipId, so no exit will later be logged for this column.
	 */
	private void logEnterClip2(String clipId) {
		logExitClip();

		application.getZhiyueModel().log(LoggerProvider.Type.column, LoggerProvider.Action.enter, clipId, null, null);
	}

	private void logExitClip() {
		// An exit is logged only when a column is pending and isNav() is false. When isNav() is
		// true, curClipId is neither logged nor cleared.
		if (logStat.curClipId != null && !application.isNav()) {
			application.getZhiyueModel().log(LoggerProvider.Type.column, LoggerProvider.Action.exit, logStat.curClipId,
					null, null);

			logStat.curClipId = null;
		}
	}

	public void gotoChattingGroup(String targetId, String title) {
		// Opens the group chat screen for targetId with the given title; no enter or exit is
		// logged.
		ChattingActivityFactory.startGroupChatting(context, title, targetId);

	}

}
