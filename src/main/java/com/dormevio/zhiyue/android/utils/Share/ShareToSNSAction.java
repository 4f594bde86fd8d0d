/*
 * Sends one ShareInfo to the target a user picks from a grid. initButton fills the grid, and a
 * click calls the complete callback and then share, which dispatches by target. WeChat and QQ go
 * through their SDKs and record article shares in the model's ShareSNSManager. Weibo and Renren go
 * through the model's server calls on a background task, and SMS, email and copy-link run locally.
 * Outcomes reach the optional dialog callback through report, and backToActivity tells the
 * optional activity callback that the flow is done with the screen.
 */
package com.dormevio.zhiyue.android.utils.Share;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.ImageInfo;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.user.Vender;
import com.dormevio.zhiyue.android.model.meta.user.Vendors;
import com.dormevio.zhiyue.android.system.ClipboardManager;
import com.dormevio.zhiyue.android.utils.DensityUtil;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.ViewUtils;
import com.dormevio.zhiyue.android.utils.bitmap.AsyncTask;
import com.dormevio.zhiyue.android.utils.bitmap.ImageResizer;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;
import com.dormevio.zhiyue.android.view.activity.community.ShareInfo;
import com.dormevio.zhiyue.android.view.activity.factory.InternalBrowserFactory;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.File;
import java.util.List;

/**
 * 把一条分享内容（ShareInfo）分享到所选的目标：微信、QQ经由对方的应用，微博、人人经由服务器（需已绑定帐号），
 * 短信、邮件、复制链接在本机完成
 */
public class ShareToSNSAction {

	private static final String TAG = "ShareToSNSAction";
	/**
	 * Side in pixels of the square thumbnail sent with WeChat shares.
	 */
	static final int THUMB_SIZE = 120;

	/**
	 * 分享操作结束后回到界面
	 */
	public interface ShareActionActivityCallback {
		void onBackActivityDo();
	}

	/**
	 * 分享结果：isShared 是否已分享出去，platformName 为目标平台（Vender的标识）
	 */
	public interface ShareActionDialogCallback {
		void onBackDialogDo(boolean isShared, String platformName);
	}

	/**
	 * 点了某个目标之后（用于关闭分享面板）
	 */
	public interface ShareActionComplete {
		void onComplete();
	}

	final Context context;
	final ZhiyueApplication application;
	final ShareInfo shareInfo;
	final int shareTag;
	final ShareActionActivityCallback activityCallback;
	final ShareActionDialogCallback dialogCallback;
	/**
	 * Request code for the binding page opened for any unbound server target, not only Sina Weibo.
	 */
	final int requestCodeBindSina;
	/**
	 * When not blank, replaces the share text for server-side shares.
	 */
	final String weiboShareText;

	public ShareToSNSAction(Context context, ZhiyueApplication application, ShareInfo shareInfo, int shareTag,
			ShareActionActivityCallback activityCallback, ShareActionDialogCallback dialogCallback,
			int requestCodeBindSina, String weiboShareText) {
		this.context = context;
		this.application = application;
		this.shareInfo = shareInfo;
		this.shareTag = shareTag;
		this.activityCallback = activityCallback;
		this.dialogCallback = dialogCallback;
		this.requestCodeBindSina = requestCodeBindSina;
		this.weiboShareText = weiboShareText;
	}

	/**
	 * Without a dialog callback, an unbound Weibo or Renren target opens the binding page instead
	 * of being reported back.
	 */
	public ShareToSNSAction(Context context, ZhiyueApplication application, ShareInfo shareInfo, int shareTag,
			ShareActionActivityCallback activityCallback, int requestCodeBindSina) {
		this(context, application, shareInfo, shareTag, activityCallback, null, requestCodeBindSina, null);
	}

	/**
	 * 在格子中列出目标，点击即分享
	 */
	public void initButton(GridView grid, final List<ShareButton> buttons, final ShareActionComplete complete) {
		// Each getView call builds a new item view; convertView is not reused.
		grid.setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				return buttons.size();
			}

			@Override
			public Object getItem(int position) {
				return buttons.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				return buttonView(buttons.get(position));
			}
		});
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The complete callback runs before the share starts, so a panel can close first.
				if (complete != null) {
					complete.onComplete();
				}
				share(buttons.get(position));
			}
		});
	}

	/**
	 * Builds a vertical item: a 48dp square icon over a centered label, with 6dp padding.
	 */
	View buttonView(ShareButton button) {
		LinearLayout item = new LinearLayout(context);
		item.setOrientation(LinearLayout.VERTICAL);
		item.setGravity(Gravity.CENTER_HORIZONTAL);
		int padding = DensityUtil.dp2px(context, 6);
		item.setPadding(padding, padding, padding, padding);
		ImageView icon = new ImageView(context);
		icon.setImageResource(button.getIconRes());
		int size = DensityUtil.dp2px(context, 48);
		item.addView(icon, new LinearLayout.LayoutParams(size, size));
		TextView name = new TextView(context);
		name.setText(button.getName());
		name.setGravity(Gravity.CENTER);
		item.addView(name, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		return item;
	}

	/**
	 * 分享到一个目标
	 */
	void share(ShareButton button) {
		// Every share method reads shareInfo, so a missing one is stopped here with a toast.
		if (shareInfo == null) {
			Notice.notice(context, "没有可以分享的内容");
			return;
		}
		switch (button.getTarget()) {
		case WEIXIN:
			shareToWeixin(button, SendMessageToWX.Req.WXSceneSession);
			break;
		case WEIXIN_TIMELINE:
			shareToWeixin(button, SendMessageToWX.Req.WXSceneTimeline);
			break;
		case QQ:
			shareToQQ(button);
			break;
		case SINA_WEIBO:
		// All three go through the server using the account bound for that vender.
		case TENGXUN_WEIBO:
		case RENREN:
			shareThroughServer(button);
			break;
		case SMS:
			shareBySms();
			break;
		case EMAIL:
			shareByEmail();
			break;
		default:
			copyLink();
			break;
		}
	}

	/**
	 * Called when the flow no longer needs the screen; WeChat and QQ skip it for article shares.
	 */
	private void backToActivity() {
		if (activityCallback != null) {
			activityCallback.onBackActivityDo();
		}
	}

	/**
	 * Passes the outcome and the target's vender tag, which is null for local targets.
	 */
	private void report(boolean shared, String platform) {
		if (dialogCallback != null) {
			dialogCallback.onBackDialogDo(shared, platform);
		}
	}

	private String shareText() {
		// Falls back to the title when the share text is blank.
		return StringUtils.isNotBlank(shareInfo.getShareText()) ? shareInfo.getShareText() : shareInfo.getTitle();
	}

	/**
	 * 分享用的小图：分享内容自带的图，或已下载到本地的分享图片，都没有时用应用图标
	 */
	Bitmap thumbBitmap() {
		// Sources in order: the bitmap carried by ShareInfo, then the downloaded share image if
		// its file exists, then the app's launcher icon.
		Bitmap source = shareInfo.getShareBitmap();
		if (source == null) {
			ShareInfo.ShareImageInfo imageInfo = null;
			try {
				imageInfo = shareInfo.loadCurrentShareImageInfo(application.getArticleContentTransform());
			} catch (RuntimeException e) {
				Log.d(TAG, "no share image: " + e.getMessage());
			}
			if (imageInfo != null && StringUtils.isNotBlank(imageInfo.imageLocalFileName)
					&& new File(imageInfo.imageLocalFileName).exists()) {
				source = ImageResizer.decodeSampledBitmapFromFile(imageInfo.imageLocalFileName, THUMB_SIZE,
						THUMB_SIZE);
			}
		}
		if (source == null) {
			source = BitmapFactory.decodeResource(context.getResources(), context.getApplicationInfo().icon);
		}
		if (source == null) {
			return null;
		}
		// Stretched to exactly 120 x 120 whatever the source's aspect ratio.
		return Bitmap.createScaledBitmap(source, THUMB_SIZE, THUMB_SIZE, true);
	}

	void shareToWeixin(ShareButton button, int scene) {
		// Registers the app with WeChat under the app's key before each send.
		IWXAPI wxapi = WXAPIFactory.createWXAPI(context, application.getBaseWxKey(), true);
		wxapi.registerApp(application.getBaseWxKey());
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = shareInfo.getShareUrl();
		WXMediaMessage msg = new WXMediaMessage(webpage);
		String text = shareInfo.buildWxShareText();
		// For the timeline, the text goes into the title, falling back to the plain title when the
		// text is blank. Chats get the title plus the text as the description.
		if (scene == SendMessageToWX.Req.WXSceneTimeline) {
			msg.title = StringUtils.isNotBlank(text) ? text : shareInfo.getTitle();
		} else {
			msg.title = shareInfo.getTitle();
			msg.description = text;
		}
		Bitmap thumb = thumbBitmap();
		if (thumb != null) {
			msg.thumbData = ImageWorker.bmpToByteArray(thumb, true);
		}
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		String articleId = shareInfo.getArticleId();
		// The article id serves as the transaction id; when there is none, the current time in
		// millis is used.
		req.transaction = StringUtils.isNotBlank(articleId) ? articleId : String.valueOf(System.currentTimeMillis());
		req.message = msg;
		req.scene = scene;
		// Recorded before sending, so the record already exists when WeChat answers.
		recordArticleShare(articleId, button);
		boolean sent = wxapi.sendReq(req);
		// sendReq returning false is treated as WeChat not being installed.
		if (!sent) {
			Notice.longNotice(context, "没有安装微信，无法分享到微信");
		}
		// Reports whether the request was handed to WeChat, not whether the user finished sharing.
		report(sent, button.getVenderTag());
		// an article's share is counted by its screen once WeChat answers (ShareSNSManager), not here too
		if (StringUtils.isBlank(articleId))
			backToActivity();
	}

	/**
	 * An article's share (articleId not blank) is recorded in the share manager, which is returned, for its screen
	 * to report once the SNS app answers.
	 */
	private ShareSNSManager recordArticleShare(String articleId, ShareButton button) {
		// Clearing first keeps one pending item per article and replaces any item left from an
		// earlier attempt.
		ShareSNSManager manager = application.getZhiyueModel().getShareSNSManager();
		if (StringUtils.isNotBlank(articleId)) {
			manager.clear(articleId);
			manager.addItem(new ShareWX(articleId, String.valueOf(shareInfo.getShareType()), button.getVenderTag(),
					shareText()));
		}
		return manager;
	}

	void shareToQQ(final ShareButton button) {
		// shareToQQ is given an Activity, so other contexts only get a toast.
		if (!(context instanceof Activity)) {
			Notice.notice(context, "无法分享到QQ");
			return;
		}
		Bundle params = new Bundle();
		params.putInt("req_type", 1);
		params.putString("title", shareInfo.getTitle());
		params.putString("summary", shareInfo.buildQQShareText());
		params.putString("targetUrl", shareInfo.getShareUrl());
		// The image URL is added only when present.
		if (StringUtils.isNotBlank(shareInfo.getImageUrl())) {
			params.putString("imageUrl", shareInfo.getImageUrl());
		}
		params.putString("appName", application.getBaseAppParams().appChName());
		// as for WeChat: its screen reports an article's share once QQ answers
		final String articleId = shareInfo.getArticleId();
		final ShareSNSManager manager = recordArticleShare(articleId, button);
		Tencent tencent = Tencent.createInstance(application.qqKey(), context);
		tencent.shareToQQ((Activity) context, params, new IUiListener() {
			@Override
			public void onComplete(Object response) {
				Notice.notice(context, "分享成功");
				// On completion the recorded item is reset with 0, on cancel with -2; an error
				// leaves it as recorded. Success and failure show a toast, while cancel stays
				// silent.
				manager.resetItem(articleId, 0);
				report(true, button.getVenderTag());
			}

			@Override
			public void onError(UiError uiError) {
				Notice.notice(context, "分享失败");
				report(false, button.getVenderTag());
			}

			@Override
			public void onCancel() {
				manager.resetItem(articleId, -2);
				report(false, button.getVenderTag());
			}
		});
		if (StringUtils.isBlank(articleId))
			backToActivity();
	}

	/**
	 * 微博、人人：帐号已绑定时由服务器代发；未绑定时交给回调（没有回调时打开绑定页）
	 */
	void shareThroughServer(final ShareButton button) {
		final ZhiyueModel zhiyueModel = application.getZhiyueModel();
		Vendors vendors = zhiyueModel.getVendors();
		// A missing vendor list or vendor counts as unbound.
		final Vender vender = vendors == null ? null : vendors.getVendor(button.getVenderTag());
		if (vender == null || !vender.isBinded()) {
			// With a dialog callback, the caller handles the unbound case from the false result.
			// Otherwise an Activity context opens the binding page for a result, and any other
			// context gets a toast. backToActivity runs in every branch.
			if (dialogCallback != null) {
				report(false, button.getVenderTag());
			} else if (vender != null && context instanceof Activity) {
				InternalBrowserFactory.startForResult((Activity) context, "绑定" + vender.getName(), vender.getUrl(),
						requestCodeBindSina, vender.needCookie());
			} else {
				Notice.notice(context, "请先绑定" + button.getName());
			}
			backToActivity();
			return;
		}
		final String text = StringUtils.isNotBlank(weiboShareText) ? weiboShareText : shareText();
		// Read on the UI thread before the task starts.
		final String imageId = imageId();
		new AsyncTask<Void, Void, Exception>() {
			@Override
			protected Exception doInBackground(Void... params) {
				try {
					String target = button.getVenderTag();
					// The share type picks the server call: app, coupon, user or grade, and every
					// other type as an article.
					switch (shareInfo.getShareType()) {
					case ShareInfo.SHARE_TYPE_APP:
						zhiyueModel.shareApp(text, target);
						break;
					case ShareInfo.SHARE_TYPE_COUPON:
						zhiyueModel.shareCoupon(shareInfo.getCouponId(), target, text, imageId,
								shareInfo.getShareType());
						break;
					case ShareInfo.SHARE_TYPE_USER:
					case ShareInfo.SHARE_TYPE_GRADE:
						zhiyueModel.shareUser(text, shareInfo.getArticleId(), imageId, target);
						break;
					default:
						zhiyueModel.shareArticle(shareInfo.getArticleId(), shareInfo.getArticleItemId(), target, text,
								imageId, shareInfo.getShareType());
						break;
					}
					return null;
				} catch (Exception e) {
					// Exceptions are returned rather than thrown, so onPostExecute can show them
					// through noticeException.
					return e;
				}
			}

			@Override
			protected void onPostExecute(Exception e) {
				if (e == null) {
					Notice.notice(context, "已分享到" + button.getName());
				} else {
					Notice.noticeException(context, e);
				}
				// Reported only after the server call ends, unlike backToActivity below.
				report(e == null, button.getVenderTag());
			}
		}.execute();
		// Runs right after the task starts, without waiting for the server.
		backToActivity();
	}

	private String imageId() {
		List<ImageInfo> images = shareInfo.getCandiateImages();
		int index = shareInfo.getShareImageIndex();
		// Null unless the share image index points at a non-null candidate within range.
		if (images != null && index >= 0 && index < images.size() && images.get(index) != null) {
			return images.get(index).getImageId();
		}
		return null;
	}

	void shareBySms() {
		// The ShareInfo's own SMS text wins; otherwise a message body is built.
		String body = StringUtils.isNotBlank(shareInfo.getSms()) ? shareInfo.getSms() : shareInfo.buildMessageBody();
		if (context instanceof Activity) {
			ViewUtils.startMessage((Activity) context, "", body);
		}
		// Reported as shared with no vender tag; the report does not depend on whether a message
		// screen was started.
		report(true, null);
		backToActivity();
	}

	void shareByEmail() {
		// SENDTO with a bare mailto: URI limits the handlers to email apps.
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
		intent.putExtra(Intent.EXTRA_SUBJECT, shareInfo.buildEmailTitle());
		intent.putExtra(Intent.EXTRA_TEXT, shareInfo.buildEmailBody());
		if (!(context instanceof Activity)) {
			// Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		try {
			context.startActivity(intent);
			// Success is reported only after an email app was found and started.
			report(true, null);
		} catch (ActivityNotFoundException e) {
			Notice.notice(context, "没有可以发送邮件的应用");
			report(false, null);
		}
		backToActivity();
	}

	void copyLink() {
		String url = shareInfo.getShareUrl();
		// A blank URL is reported as not shared.
		if (StringUtils.isBlank(url)) {
			Notice.notice(context, "没有可以复制的链接");
			report(false, null);
		} else {
			new ClipboardManager(context).copy(url);
			Notice.notice(context, "链接已复制");
			report(true, null);
		}
		backToActivity();
	}
}
