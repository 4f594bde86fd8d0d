/*
 * Builds a row of social-login buttons and gives each one its login flow. SnsLoginView inflates
 * one item for each vendor the model reports and adds the items to the given root in a fixed
 * order. When both renren and tengxunWeibo exist, it hides them behind a "more" item. The
 * controller then attaches click listeners to whichever buttons were created. QQ logs in through
 * the application's QQ session and binds the returned credentials to a user, WeChat sends an OAuth
 * request through the WeChat SDK, and every other vendor opens an internal browser page for a
 * result. Clicks record registration trace stamps, and the shared loading view is shown or hidden
 * as the QQ flow moves on.
 */
package com.dormevio.zhiyue.android.view.activity.vip;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.io.net.ZhiyueUrl;
import com.dormevio.zhiyue.android.api.model.meta.BindUser;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.user.Vender;
import com.dormevio.zhiyue.android.model.meta.user.Vendors;
import com.dormevio.zhiyue.android.utils.DataStatistics.TraceActionCommiterBuilder;
import com.dormevio.zhiyue.android.utils.DataStatistics.TraceActionCommiterBuilder.RegActionType;
import com.dormevio.zhiyue.android.utils.DataStatistics.TraceActionCommiterBuilder.RegProcessType;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.StatisticalUtil;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.view.activity.factory.InternalBrowserFactory;
import com.dormevio.zhiyue.android.view.ayncio.UserBind;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.UiError;

public class SnsLoginViewContrller {

	static final String loginTengxunWeibo = "使用腾讯微博登录";
	static final String loginSinaWeibo = "使用新浪微博登录";
	static final String loginRenren = "使用人人账户登录";
	static final String loginQQ = "使用QQ登录";
	static final String loginWeixin = "使用微信账户登录";

	/**
	 * The view must be fully built before this controller, because the constructor reads its
	 * button fields directly.
	 */
	final SnsLoginView view;
	final Activity activity;
	final View loadingField;
	final QQLoginCallback qqLoginCallback;
	final QQSession qqSession;
	final int requestCodeUpdateUserInfo;

	public SnsLoginViewContrller(Activity activity, SnsLoginView view,
			View loadingField, int requestSinaWeibo,
			int requestTengxunWeibo, int requestCodeQQ, QQLoginCallback qqLoginCallback,
			int requestRenren, int requestCodeUpdateUserInfo) {
		super();
		this.view = view;
		this.activity = activity;
		ZhiyueApplication application = ((ZhiyueApplication) activity
				.getApplication());
		this.qqSession = application.getQqSession();
		this.loadingField = loadingField;
		this.qqLoginCallback = qqLoginCallback;
		this.requestCodeUpdateUserInfo = requestCodeUpdateUserInfo;

		// The QQ item is hidden when the application's QQ key is blank. It still gets a click
		// listener below, because setLoginButton checks only for null.
		if (view.qq != null) {
			view.qq.setVisibility(StringUtils.isNotBlank(application.qqKey()) ? View.VISIBLE
					: View.GONE);
		}

		// A button is null when the vendor list had no matching id, and setLoginButton then does
		// nothing. WeChat is passed request code 0 and no cookie flag because its branch never
		// opens the browser, so those two values are not read.
		setLoginButton(view.qq, Vender.QQ_TAG, loginQQ, requestCodeQQ,
				Vender.needCookie(Vender.QQ_TAG));
		setLoginButton(view.sinaWeibo, Vender.SINA_WEIBO_TAG, loginSinaWeibo,
				requestSinaWeibo, Vender.needCookie(Vender.SINA_WEIBO_TAG));
		setLoginButton(view.tengxunWeibo, Vender.TENGXUN_WEIBO_TAG,
				loginTengxunWeibo, requestTengxunWeibo,
				Vender.needCookie(Vender.TENGXUN_WEIBO_TAG));
		setLoginButton(view.renren, Vender.RENREN_TAG, loginRenren,
				requestRenren, Vender.needCookie(Vender.RENREN_TAG));
		setLoginButton(view.weixin, Vender.WEIXIN_TAG, loginWeixin, 0x00,
				false);
	}

	/**
	 * The listener dispatches on target. QQ and WeChat run their SDK flows. Any other tag builds a
	 * vendor login URL from the app id and device id and opens it in the internal browser for a
	 * result, so the outcome returns to the activity under requestCode, with needSetCookie passed
	 * through.
	 */
	private void setLoginButton(View button, final String target,
			final String title, final int requestCode,
			final boolean needSetCookie) {
		if (button != null)
			button.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					NBSEventTraceEngine.onClickEventEnter(v, this);
					// The binding notice and the registration entry stamp come before any branch,
					// so they fire on every click, even when the QQ session is null or WeChat is
					// not installed.
					Notice.notice(activity, R.string.binding);
					StatisticalUtil.traceActionUpdata(TraceActionCommiterBuilder
							.buildRegEntryStamp(RegProcessType.CONNREG));
					if (Vender.QQ_TAG.equals(target)) {
						qqLogin();
						// This stamp is committed with OK as soon as qqLogin returns, whether or
						// not the login later succeeds. The real outcome is recorded as an AUTHRES
						// stamp in the QQ callbacks.
						StatisticalUtil.traceActionCommit(TraceActionCommiterBuilder
								.buildRegActionStamp(RegActionType.QQ, "0", TraceActionCommiterBuilder.ERROR_CODE_OK));
					} else if (Vender.WEIXIN_TAG.equals(target)) {
						weixinLogin();
						StatisticalUtil.traceActionCommit(TraceActionCommiterBuilder
								.buildRegActionStamp(RegActionType.WECHAT, "0", TraceActionCommiterBuilder.ERROR_CODE_OK));
					}
					else {
						ZhiyueApplication application = ((ZhiyueApplication) activity
								.getApplication());
						String url = ZhiyueUrl.getSnsLoginUrl(target,
								application.getAppId(),
								application.getDeviceId_2());
						InternalBrowserFactory.startForResult(activity, title,
								url, requestCode, needSetCookie);

						// Only these three tags get an action stamp here. Any other tag opens the
						// browser without one.
						if(StringUtils.equals(Vender.SINA_WEIBO_TAG, target)){
							StatisticalUtil.traceActionCommit(TraceActionCommiterBuilder
									.buildRegActionStamp(RegActionType.WEIBO, "0", TraceActionCommiterBuilder.ERROR_CODE_OK));
						}else if(StringUtils.equals(Vender.TENGXUN_WEIBO_TAG, target)){
							StatisticalUtil.traceActionCommit(TraceActionCommiterBuilder
									.buildRegActionStamp(RegActionType.TWEIBO, "0", TraceActionCommiterBuilder.ERROR_CODE_OK));
						}else if(StringUtils.equals(Vender.RENREN_TAG, target)){
							StatisticalUtil.traceActionCommit(TraceActionCommiterBuilder
									.buildRegActionStamp(RegActionType.RENREN, "0", TraceActionCommiterBuilder.ERROR_CODE_OK));
						}
					}
					NBSEventTraceEngine.onClickEventExit();
				}
			});
	}

	/**
	 * A field stays null when no vendor id matches it, and more is set only when both renren and
	 * tengxunWeibo were inflated.
	 */
	public static class SnsLoginView {
		View sinaWeibo = null;
		View tengxunWeibo = null;
		View qq = null;
		View renren = null;
		View weixin = null;
		View more = null;

		/**
		 * @param root
		 *            用于容纳按钮的ViewGroup
		 */
		public SnsLoginView(final Activity activity, final ViewGroup root,
				ZhiyueModel zhiyueModel, LayoutInflater layoutInflater) {
			Vendors vendors = zhiyueModel.getVendors();
			final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			// The right margin of 58 is in pixels, since setMargins takes pixel values.
			layoutParams.setMargins(0, 0, 58, 0);
			// With a null root or a null vendor list nothing is inflated and every field stays
			// null, so the controller attaches no listeners.
			if (root != null && vendors != null) {
				// Items are inflated in vendor-list order with no parent. A duplicate id replaces
				// the item inflated earlier for it.
				for (int i = 0; i < vendors.size(); i++) {
					String id = vendors.get(i).getId();
					if (StringUtils.equals(id, Vender.SINA_WEIBO_TAG)) {
						sinaWeibo = layoutInflater.inflate(R.layout.login_sns_item,
								null);
						((ImageView) sinaWeibo
								.findViewById(R.id.image_sns_login))
								.setImageResource(R.drawable.icon_sns_sina);
						((TextView) sinaWeibo
								.findViewById(R.id.text_sns_login))
								.setText(R.string.login_sina_hint);
					} else if (StringUtils.equals(id, Vender.TENGXUN_WEIBO_TAG)) {
						tengxunWeibo = layoutInflater.inflate(R.layout.login_sns_item,
								null);
						((ImageView) tengxunWeibo
								.findViewById(R.id.image_sns_login))
								.setImageResource(R.drawable.icon_sns_tenxunweibo);
						((TextView) tengxunWeibo
								.findViewById(R.id.text_sns_login))
								.setText(R.string.login_tengxun_weibo_hint);
					} else if (StringUtils.equals(id, Vender.QQ_TAG)) {
						qq = layoutInflater.inflate(R.layout.login_sns_item,
								null);
						((ImageView) qq.findViewById(R.id.image_sns_login))
								.setImageResource(R.drawable.icon_sns_qq);
						((TextView) qq.findViewById(R.id.text_sns_login))
								.setText(R.string.login_qq_hint);
					} else if (StringUtils.equals(id, Vender.RENREN_TAG)) {
						renren = layoutInflater.inflate(R.layout.login_sns_item,
								null);
						((ImageView) renren.findViewById(R.id.image_sns_login))
								.setImageResource(R.drawable.icon_sns_renren);
						((TextView) renren.findViewById(R.id.text_sns_login))
								.setText(R.string.login_renren_hint);
					} else if (StringUtils.equals(id, Vender.WEIXIN_TAG)) {
						weixin = layoutInflater.inflate(R.layout.login_sns_item,
								null);
						((ImageView) weixin.findViewById(R.id.image_sns_login))
								.setImageResource(R.drawable.icon_sns_weixin);
						((TextView) weixin.findViewById(R.id.text_sns_login))
								.setText(R.string.login_weixin_hint);
					}
				}
				// The order of adding is fixed and does not follow the model: weixin, then
				// sinaWeibo, then qq, then the remaining items.
				if (weixin != null) {
					weixin.setLayoutParams(layoutParams);
					root.addView(weixin);
				}
				if (sinaWeibo != null) {
					sinaWeibo.setLayoutParams(layoutParams);
					root.addView(sinaWeibo);
				}

				// Example: with qq, renren and tengxunWeibo all present, the row shows qq followed
				// by a more item. Clicking more appends tengxunWeibo and renren and removes
				// itself. With only renren present, qq and renren are shown directly.
				if (renren != null || tengxunWeibo != null) {
					if (renren != null && tengxunWeibo != null) {
						if (qq != null){
							qq.setLayoutParams(layoutParams);
							root.addView(qq);
						}
						// 更多
						more = layoutInflater
								.inflate(R.layout.login_sns_item, null);
						((ImageView) more.findViewById(R.id.image_sns_login))
								.setImageResource(R.drawable.icon_sns_more);
						((TextView) more.findViewById(R.id.text_sns_login))
								.setText(R.string.login_more_hint);

						root.addView(more);
						more.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								NBSEventTraceEngine.onClickEventEnter(v, this);
								// The two hidden items were inflated earlier but not attached
								// until this click. Because more removes itself, the items can be
								// added only once.
								tengxunWeibo.setLayoutParams(layoutParams);
								root.addView(tengxunWeibo);
								root.addView(renren);
								root.removeView(more);
								NBSEventTraceEngine.onClickEventExit();
							}
						});

					} else {
						if (qq != null){
							qq.setLayoutParams(layoutParams);
							root.addView(qq);
						}
						if (renren != null) {
							root.addView(renren);
						}
						if (tengxunWeibo != null) {
							root.addView(tengxunWeibo);
						}
					}
				} else {
					if (qq != null)
						root.addView(qq);
				}
			}
		}
	}

	/**
	 * Invoked only after the QQ credentials have been bound to a user, and never on error or
	 * cancel.
	 */
	public static interface QQLoginCallback {
		void onSuccess();
	}

	/**
	 * Does nothing when the application has no QQ session. Otherwise the session drives the flow:
	 * onBeginGetUserInfo shows the loading view, and onEndGetUserInfo hands the token, openId,
	 * expiry and raw response to UserBind.
	 */
	private void qqLogin() {
		if (qqSession != null) {
			qqSession.login(activity, new QQSession.LoginCallback() {

				@Override
				public void onError(UiError uiError, String errCode) {
					// Each failure path hides the loading view and records an AUTHRES stamp with
					// the error code.
					loadingField.setVisibility(View.GONE);
					StatisticalUtil.traceActionCommit(TraceActionCommiterBuilder
							.buildRegActionStamp(RegActionType.AUTHRES,
									Vender.QQ_TAG, errCode));
				}

				@Override
				public void onCancel() {
					loadingField.setVisibility(View.GONE);
					StatisticalUtil.traceActionCommit(TraceActionCommiterBuilder
							.buildRegActionStamp(RegActionType.AUTHRES,
									Vender.QQ_TAG,
									TraceActionCommiterBuilder.ERROR_CODE_USER_OPERATION));
				}

				@Override
				public void onBeginGetUserInfo() {
					// The loading view is made visible here; it is hidden again if getting the user
					// info or the bind fails, or the user cancels.
					loadingField.setVisibility(View.VISIBLE);
				}

				@Override
				public void onEndGetUserInfo(String token, String openId,
						long expires, String originalResponse) {
					ZhiyueApplication application = (ZhiyueApplication) activity
							.getApplication();
					ZhiyueModel model = application.getZhiyueModel();
					UserBind bind = new UserBind(model);
					// The expiry is passed as a decimal string, so 7776000 becomes "7776000".
					bind.bind(Vender.QQ_TAG, originalResponse, openId, token,
							expires + "", new UserBind.Callback() {

								@Override
								public void onBeginBind() {

								}

								@Override
								public void handle(Exception e, BindUser bindUser) {
									// Success needs both no exception and a non-null bindUser. On
									// success the loading view is not hidden here and
									// qqLoginCallback is called, if one is set.
									if (e == null && bindUser != null) {
										StatisticalUtil
												.traceActionCommit(TraceActionCommiterBuilder
														.buildRegActionStamp(
																RegActionType.AUTHRES,
																Vender.QQ_TAG,
																TraceActionCommiterBuilder.ERROR_CODE_OK));
										if (qqLoginCallback != null)
											qqLoginCallback.onSuccess();
									} else {
										loadingField.setVisibility(View.GONE);
										Notice.notice(activity,
												R.string.login_fail);
										StatisticalUtil
												.traceActionCommit(TraceActionCommiterBuilder
														.buildRegActionStamp(
																RegActionType.AUTHRES,
																Vender.QQ_TAG,
																TraceActionCommiterBuilder.ERROR_CODE_UNKNOWN));
									}
								}
							});

				}
			});
		}
	}

	/**
	 * Reads the WeChat app id from the WeChat vendor's key token. With no vendor list, no WeChat
	 * vendor or a blank token, it returns silently, and the user sees only the binding notice from
	 * the click.
	 */
	private void weixinLogin() {
		ZhiyueApplication application = (ZhiyueApplication) activity.getApplication();
		Vendors vendors = application.getZhiyueModel().getVendors();
		if (vendors != null) {
			Vender vender = vendors.getVendor(Vender.WEIXIN_TAG);
			if (vender != null 
					&& vender.getKey() != null
					&& StringUtils.isNotBlank(vender.getKey().getToken())) {
				final String wxAppID = vender.getKey().getToken();
				// send oauth request
				IWXAPI api = WXAPIFactory.createWXAPI(activity, wxAppID, true);
				api.registerApp(wxAppID);
				// When WeChat is not installed, only a notice is shown. Otherwise an auth request
				// for the user-info scope is sent, and its reply is not handled in this class.
				if (!api.isWXAppInstalled()) {
					Notice.notice(activity, R.string.login_weixin_not_install);
				} else {
					final SendAuth.Req req = new SendAuth.Req();
					req.scope = "snsapi_userinfo";
					req.state = "wxdemo";
					api.sendReq(req);
				}
			}
		}
	}
}
