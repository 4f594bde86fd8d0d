/*
 * Static helpers that build full-screen Android dialogs from inflated layouts. The confirm,
 * update, alert and delete variants all pass different argument sets to createDialog, which shows
 * the dialog at once. The loading and telephone dialogs are built and returned unshown for the
 * caller to show and dismiss. The SNS share overloads forward to CuttShareDialog with default
 * values, and createShareDialog sends web-page messages to WeChat or opens a ShareFriendDialog.
 * Most builders give the window MATCH_PARENT size and, when the context is an Activity, stretch
 * lay_preview to the display so it fills the screen behind the card.
 */
package com.dormevio.zhiyue.android.view.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.method.ScrollingMovementMethod;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.Share.ShareButton;
import com.dormevio.zhiyue.android.utils.Share.ShareToSNSAction;
import com.dormevio.zhiyue.android.utils.StatisticalUtil;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;
import com.dormevio.zhiyue.android.view.activity.community.ShareInfo;
import com.dormevio.zhiyue.android.view.activity.vip.ShareFriendDialog;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX.Req;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.List;

public class CuttDialog {
	/**
	 * Confirm dialog with a custom cancel label. The body has no line limit and the confirm text
	 * keeps its layout colour. The dialog cannot be dismissed by touching outside, and keyBack
	 * decides whether the back key is swallowed.
	 */
	public static void createConfirmDialog(Context context, LayoutInflater inflater,
			String title, String text, String confirmText, String cancel, boolean keyBack,
			ConfirmCallback callback, final ConfirmCallback cancelCallback) {
		createDialog(context, inflater, title, text, 0, confirmText, false, 0, cancel, false, callback, cancelCallback, false,
				keyBack);
	}

	/**
	 * Same as the confirm dialog with a cancel label, except that the body is capped at 8 lines
	 * and scrolls inside its TextView.
	 */
	public static void createUpdateDialog(Context context, LayoutInflater inflater,
			String title, String text, String confirmText, String cancel, boolean keyBack,
			ConfirmCallback callback, final ConfirmCallback cancelCallback) {
		createDialog(context, inflater, title, text, 8, confirmText, false, 0, cancel, false, callback, cancelCallback, false,
				keyBack);
	}

	/**
	 * Passing an empty cancel label keeps the layout's own cancel text, because createDialog only
	 * sets that text when it is not blank.
	 */
	public static void createConfirmDialog(Context context, LayoutInflater inflater,
			String title, String text, String confirmText,
			ConfirmCallback callback, final ConfirmCallback cancelCallback) {
		createDialog(context, inflater, title, text, 0, confirmText, false, 0, "", false, callback, cancelCallback, false,
				false);
	}

	/**
	 * The boolean here is the cancelable flag, not a cancel label. With no cancel callback, a
	 * backdrop tap dismisses the dialog when cancel is true.
	 */
	public static void createConfirmDialog(Context context, LayoutInflater inflater,
			String title, String text, String confirmText, boolean cancel,
			ConfirmCallback callback) {
		createDialog(context, inflater, title, text, 0, confirmText, false, 0, "", cancel, callback, null, false, false);
	}

	/**
	 * With singelBtn true, only the cancel button is left, so confirm text and callback are
	 * unused. alertCallback becomes the cancel callback, so a non-null one stops the backdrop tap
	 * from dismissing.
	 */
	public static void createAlertDialog(Context context, LayoutInflater inflater,
			String title, String text, String cancel, boolean keyBack, boolean cancelable,
			ConfirmCallback alertCallback) {
		createDialog(context, inflater, title, text, 0, "", false, 0, cancel, cancelable, null, alertCallback, true,
				keyBack);
	}

	/**
	 * Colours the confirm text rgb(0xe7, 0x4c, 0x3c) and makes the dialog cancelable with no
	 * cancel callback, so a backdrop tap closes it.
	 */
	public static void createDeleteDialog(Context context, LayoutInflater inflater,
			String title, String text, String confirmText, ConfirmCallback callback) {
		createDialog(context, inflater, title, text, 0, confirmText, true,
				Color.rgb(0xe7, 0x4c, 0x3c), "", true, callback, null, false, false);
	}

	public static void createDeleteDialog(Context context, LayoutInflater inflater,
			String title, String text, String confirmText,String cancel,
			ConfirmCallback callback) {
		createDialog(context, inflater, title, text, 0, confirmText, true,
				Color.rgb(0xe7, 0x4c, 0x3c), cancel, true, callback, null, false, false);
	}

	/**
	 * Uses the R.string.btn_delete resource as the confirm label.
	 */
	public static void createDeleteDialog(Context context, LayoutInflater inflater,
			String title, String text, ConfirmCallback callback) {
		createDeleteDialog(context, inflater, title, text, context.getString(R.string.btn_delete),
				callback);
	}

	/**
	 * Builds and shows the dialog. A linesTextLimit of 0 means no limit, color is applied only
	 * when confirmTextColor is true, singelBtn hides the confirm button, and key swallows the back
	 * key. When singelBtn is false, callback must be non-null, because the confirm handler calls
	 * it without a check.
	 */
	public static void createDialog(Context context, LayoutInflater inflater, String title,
			String text, int linesTextLimit, String confirmText, boolean confirmTextColor, int color,
			String cancel, boolean cancelable, ConfirmCallback callback,
			final ConfirmCallback cancelCallback, boolean singelBtn, boolean key) {
		final Dialog dialog = new Dialog(context, R.style.common_dialog);
		dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		View root = null;
		// A blank body selects the dialog_cutt_style_notitle layout, and no body text is set.
		if (StringUtils.isBlank(text)) {
			root = inflater.inflate(R.layout.dialog_cutt_style_notitle, null);
		} else {
			root = inflater.inflate(R.layout.dialog_cutt_style, null);
			((TextView) root.findViewById(R.id.text)).setText(text);
			// A non-zero limit caps the visible lines and adds a scrolling movement method so the
			// rest of the body can still be read.
			if (linesTextLimit != 0) {
				((TextView) root.findViewById(R.id.text)).setMaxLines(linesTextLimit);
				((TextView) root.findViewById(R.id.text))
						.setMovementMethod(ScrollingMovementMethod.getInstance());
			}
		}

		((TextView) root.findViewById(R.id.title)).setText(title);
		((TextView) root.findViewById(R.id.text_delete)).setText(confirmText);
		// A blank cancel label leaves the layout's default text in place.
		if (StringUtils.isNotBlank(cancel)) {
			((TextView) root.findViewById(R.id.text_cancel)).setText(cancel);
		}

		if (confirmTextColor) {
			((TextView) root.findViewById(R.id.text_delete)).setTextColor(color);
		}

		// Copied into a final local so the anonymous confirm listener can capture it.
		final ConfirmCallback ocallback = callback;
		root.findViewById(R.id.cancel).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel dismisses first and then notifies, so the callback runs with the dialog
				// already closed.
				dialog.dismiss();
				if (cancelCallback != null) {
					cancelCallback.onClick(v);
				}
			}
		});

		// Hiding the confirm button is what lets the alert variant pass a null callback without it
		// ever being invoked.
		if (singelBtn) {
			root.findViewById(R.id.delete).setVisibility(View.GONE);
		} else {
			root.findViewById(R.id.delete).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Confirm runs the callback before dismissing, the reverse of the cancel
					// order.
					ocallback.onClick(v);
					dialog.dismiss();
				}
			});
		}

		root.findViewById(R.id.lay_preview).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The backdrop tap closes the dialog only when cancelable is true and no cancel
				// callback exists, so this path never skips a cancel callback.
				if (cancelCallback == null && cancelable) {
					dialog.dismiss();
				}
			}
		});
		// getWindowManager belongs to Activity, so other contexts keep the layout's natural size.
		if (context instanceof Activity) {
			WindowManager wm = ((Activity) context).getWindowManager();
			Display display = wm.getDefaultDisplay();
			((LinearLayout) root.findViewById(R.id.lay_preview)).setMinimumHeight(display
					.getHeight());
			((LinearLayout) root.findViewById(R.id.lay_preview)).setMinimumWidth(display.getWidth());
		}
		dialog.setContentView(root);
		dialog.setCanceledOnTouchOutside(cancelable);

		if (key) {
			dialog.setOnKeyListener(new OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					// Consuming ACTION_DOWN of BACK stops the dialog from closing on back.
					// Returning false for every other key leaves default handling in place.
					if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
						return true;
					} else {
						return false; // 默认返回 false
					}
				}
			});
		}

		dialog.show();
	}

	/**
	 * Returns an unshown dialog, so the caller must show and later dismiss it. text is a string
	 * resource id, and touches outside never close the dialog.
	 */
	public static Dialog createLoadingDialog(Context context, LayoutInflater inflater, int text) {
		final Dialog dialog = new Dialog(context, R.style.common_dialog);
		dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		View root = inflater.inflate(R.layout.dialog_cutt_style_loading, null);
		((TextView) root.findViewById(R.id.text_loading)).setText(text);

		if (context instanceof Activity) {
			WindowManager wm = ((Activity) context).getWindowManager();
			Display display = wm.getDefaultDisplay();
			root.findViewById(R.id.lay_preview).setMinimumHeight(display.getHeight());
			root.findViewById(R.id.lay_preview).setMinimumWidth(display.getWidth());
		}
		dialog.setContentView(root);
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}

	/**
	 * Same as the plain loading dialog, plus the given listener on btn_cancel_square.
	 */
	public static Dialog createLoadingDialog(Context context, LayoutInflater inflater, int text,
			final OnClickListener cancelDown) {
		final Dialog dialog = new Dialog(context, R.style.common_dialog);
		dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		View root = inflater.inflate(R.layout.dialog_cutt_style_loading, null);
		((TextView) root.findViewById(R.id.text_loading)).setText(text);
		// The listener is attached as given and does not dismiss the dialog, so it has to close
		// the dialog itself if that is wanted.
		root.findViewById(R.id.btn_cancel_square).setOnClickListener(cancelDown);
		if (context instanceof Activity) {
			WindowManager wm = ((Activity) context).getWindowManager();
			Display display = wm.getDefaultDisplay();
			root.findViewById(R.id.lay_preview).setMinimumHeight(display.getHeight());
			root.findViewById(R.id.lay_preview).setMinimumWidth(display.getWidth());
		}
		dialog.setContentView(root);
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}

	/**
	 * Invoked by the telephone dialog: mobile() when the mobile number is tapped, telephone() when
	 * the landline is tapped.
	 */
	public interface TelephoneCallback {
		public abstract void mobile();

		public abstract void telephone();
	}

	/**
	 * Uses the normal_dialog style and View.inflate, with no lay_preview sizing. callback may be
	 * null. Each number tap notifies and then dismisses, and the dialog is returned unshown and
	 * closes on an outside touch.
	 */
	public static Dialog createTelephoneDialog(Context context, String mobile, String telephone,
			final TelephoneCallback callback) {
		final Dialog dialog = new Dialog(context, R.style.normal_dialog);
		dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		final View root = View.inflate(context, R.layout.dialog_cutt_style_telephone, null);

		TextView tvTelephone = (TextView) root.findViewById(R.id.tv_dcst_telephone);
		final TextView tvMobile = (TextView) root.findViewById(R.id.tv_dcst_mobile_phone);
		tvMobile.setText(mobile);
		tvTelephone.setText(telephone);

		tvMobile.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (callback != null)
					callback.mobile();
				dialog.dismiss();
			}
		});
		tvTelephone.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (callback != null)
					callback.telephone();
				dialog.dismiss();
			}
		});
		dialog.setContentView(root);
		dialog.setCanceledOnTouchOutside(true);
		return dialog;
	}

	/**
	 * Receives the view that was tapped.
	 */
	@SuppressWarnings("javadoc")
	public interface ConfirmCallback {
		public abstract void onClick(View v);
	}

	/**
	 * Forwards with no activity or dialog callback, a bind request code of 1, no share notice, and
	 * no separate Weibo text.
	 */
	public static void createShareToSNSDialog(ZhiyueApplication application, Context context,
			LayoutInflater inflater, String shareText, int frameTopMarginDp,
			int btnMarginLeftDp, int btnMarginTopDp, int btnMarginRightDp, int btnMarginBottomDp,
			int dialogTitleTextMarginDp, List<ShareButton> shareButtons, int countPerLine,
			int hSpacingDp, int vSpacingDp, int btnHeightDp, int btnLefMarginDp,
			int btnTopMarginDp, int btnRightMarginDp, ShareInfo shareInfo,
			int tahType) {
		CuttShareDialog.createShareToSNSDialog(application, context, inflater, shareText, frameTopMarginDp,
				btnMarginLeftDp, btnMarginTopDp, btnMarginRightDp, btnMarginBottomDp, 
				dialogTitleTextMarginDp, shareButtons, countPerLine, hSpacingDp, vSpacingDp, btnHeightDp, 
				btnLefMarginDp, btnTopMarginDp, btnRightMarginDp, shareInfo, 
				tahType, null, null, 1, false, null, null);
	}
	
	/**
	 * Forwards the activity callback and the Weibo-specific text, with all other extras at their
	 * defaults.
	 */
	public static void createShareToSNSDialog(ZhiyueApplication application, Context context,
			LayoutInflater inflater, String shareText, int frameTopMarginDp,
			int btnMarginLeftDp, int btnMarginTopDp, int btnMarginRightDp, int btnMarginBottomDp,
			int dialogTitleTextMarginDp, List<ShareButton> shareButtons, int countPerLine,
			int hSpacingDp, int vSpacingDp, int btnHeightDp, int btnLefMarginDp,
			int btnTopMarginDp, int btnRightMarginDp, ShareInfo shareInfo,
			int tahType, String weiboShareText, ShareToSNSAction.ShareActionActivityCallback callBack) {
		CuttShareDialog.createShareToSNSDialog(application, context, inflater, shareText, frameTopMarginDp,
				btnMarginLeftDp, btnMarginTopDp, btnMarginRightDp, btnMarginBottomDp, 
				dialogTitleTextMarginDp, shareButtons, countPerLine, hSpacingDp, vSpacingDp, btnHeightDp, 
				btnLefMarginDp, btnTopMarginDp, btnRightMarginDp, shareInfo, 
				tahType, callBack, null, 1, false, null, weiboShareText);
	}
	
	/**
	 * Forwards only the dialog callback, with all other extras at their defaults.
	 */
	public static void createShareToSNSDialog(ZhiyueApplication application, Context context,
			LayoutInflater inflater, String shareText, int frameTopMarginDp,
			int btnMarginLeftDp, int btnMarginTopDp, int btnMarginRightDp, int btnMarginBottomDp,
			int dialogTitleTextMarginDp, List<ShareButton> shareButtons, int countPerLine,
			int hSpacingDp, int vSpacingDp, int btnHeightDp, int btnLefMarginDp,
			int btnTopMarginDp, int btnRightMarginDp, ShareInfo shareInfo,
			int tahType, ShareToSNSAction.ShareActionDialogCallback  shareActionDialogCallback) {
		CuttShareDialog.createShareToSNSDialog(application, context, inflater, shareText, frameTopMarginDp,
				btnMarginLeftDp, btnMarginTopDp, btnMarginRightDp, btnMarginBottomDp, 
				dialogTitleTextMarginDp, shareButtons, countPerLine, hSpacingDp, vSpacingDp, btnHeightDp, 
				btnLefMarginDp, btnTopMarginDp, btnRightMarginDp, shareInfo, 
				tahType, null, shareActionDialogCallback, 1, false, null, null);
	}

	/**
	 * Forwards callbacks, notice settings and Weibo text, passing 1 as the bind request code.
	 */
	public static void createShareToSNSDialog(ZhiyueApplication application, Context context, LayoutInflater inflater, String shareText, int frameTopMarginDp,
			int btnMarginLeftDp, int btnMarginTopDp, int btnMarginRightDp, int btnMarginBottomDp,
			int dialogTitleTextMarginDp, List<ShareButton> shareButtons, int countPerLine,
			int hSpacingDp, int vSpacingDp, int btnHeightDp, int btnLefMarginDp,
			int btnTopMarginDp, int btnRightMarginDp, ShareInfo shareInfo,
			int tahType, ShareToSNSAction.ShareActionActivityCallback callBack, ShareToSNSAction.ShareActionDialogCallback  shareActionDialogCallback, int WEIBO_REQUEST_CODE_SINA_BIND, boolean showShareNotice, String shareNoticeUrl, String weiboShareText) {
		CuttShareDialog.createShareToSNSDialog(application, context, inflater, shareText, frameTopMarginDp,
				btnMarginLeftDp, btnMarginTopDp, btnMarginRightDp, btnMarginBottomDp, 
				dialogTitleTextMarginDp, shareButtons, countPerLine, hSpacingDp, vSpacingDp, btnHeightDp, 
				btnLefMarginDp, btnTopMarginDp, btnRightMarginDp, shareInfo, tahType, callBack, shareActionDialogCallback, 1, showShareNotice, shareNoticeUrl, weiboShareText);
	}
	
	
	/**
	 * Shows a share sheet with WeChat chat, WeChat timeline, share-to-friend and cancel. A single
	 * IWXAPI is created with the application's WeChat key and shared by both WeChat handlers.
	 */
	public static void createShareDialog(final ZhiyueApplication application, final Context context,
			LayoutInflater inflater, String title, final String shareText, String Des, final String shareName,final String shareId,
			final String shareUrl,Bitmap shareBmp) {
		final Dialog dialog = new Dialog(context, R.style.common_dialog);
		dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		View root = inflater.inflate(R.layout.dialog_cutt_share, null);
		((TextView) root.findViewById(R.id.title_share_text)).setText(title);
		final IWXAPI wxapi=WXAPIFactory.createWXAPI(context,application.getWxKey(),true);
		final String des=Des;
		final Bitmap bitmap=shareBmp;
		root.findViewById(R.id.lay_share_wx).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The action id must be written to the shared statistic object before
				// collectGoodsEntrance reads it back from there. Chat uses "21", timeline "22" and
				// friend "23".
				ZhiyueApplication.instance.getDataStatistic().actionId = "21";
				StatisticalUtil.collectGoodsEntrance("1",
						ZhiyueApplication.instance.getDataStatistic().serialNum,
						ZhiyueApplication.instance.getDataStatistic().entranceId,
						ZhiyueApplication.instance.getDataStatistic().goodId,
						ZhiyueApplication.instance.getDataStatistic().actionId);

				// The chat message is not trimmed. Its description is shareText followed by des
				// when des is not blank, otherwise shareText alone.
				WXWebpageObject webpage = new WXWebpageObject();
				webpage.webpageUrl =shareUrl;
				WXMediaMessage msg = new WXMediaMessage(webpage);
				msg.title = shareName;
				if (StringUtils.isNotBlank(des)) {
					msg.description = shareText+des;
				} else {
					msg.description = shareText;
				}
				msg.thumbData =ImageWorker.bmpToByteArray(bitmap, true);

				Req req = new Req();
				// The current time in milliseconds serves as the transaction id for this request.
				req.transaction = String.valueOf(System.currentTimeMillis());
				req.message = msg;
				req.scene = SendMessageToWX.Req.WXSceneSession;

				// When sendReq returns false, a long notice is shown. The sheet dismisses either
				// way.
				boolean successShare = wxapi.sendReq(req);
				if (!successShare) {
					Notice.longNotice(context, context.getString(R.string.text_notice_share_wx));
				}
				dialog.dismiss();
			}
		});
		root.findViewById(R.id.lay_share_wxzone).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ZhiyueApplication.instance.getDataStatistic().actionId = "22";
				StatisticalUtil.collectGoodsEntrance("1",
						ZhiyueApplication.instance.getDataStatistic().serialNum,
						ZhiyueApplication.instance.getDataStatistic().entranceId,
						ZhiyueApplication.instance.getDataStatistic().goodId,
						ZhiyueApplication.instance.getDataStatistic().actionId);

				WXWebpageObject webpage = new WXWebpageObject();
				webpage.webpageUrl = shareUrl;
				WXMediaMessage msg = new WXMediaMessage(webpage);
				
				// The timeline title joins shareText and shareName, capped at 512 bytes, and the
				// description is capped at 1024 bytes.
				if (StringUtils.isNotBlank(shareText)) {
					msg.title = trimWxString(shareText+shareName, 512);
				} else {
					msg.title = trimWxString(shareName, 512);
				}
				if(StringUtils.isNotBlank(des)) {
					msg.description = trimWxString(shareText+des,1024);
				} else {
					msg.description = trimWxString(shareText,1024);
				}
				msg.thumbData = ImageWorker.bmpToByteArray(bitmap, true);

				Req req = new Req();
				req.message = msg;
				req.transaction = String.valueOf(System.currentTimeMillis());
				req.scene = SendMessageToWX.Req.WXSceneTimeline;
				
				boolean successShare = wxapi.sendReq(req);
				if (!successShare) {
					Notice.longNotice(context, context.getString(R.string.text_notice_share_wx));
				}
				dialog.dismiss();
			}
		});
		root.findViewById(R.id.lay_share_friend).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ZhiyueApplication.instance.getDataStatistic().actionId = "23";
				StatisticalUtil.collectGoodsEntrance("1",
						ZhiyueApplication.instance.getDataStatistic().serialNum,
						ZhiyueApplication.instance.getDataStatistic().entranceId,
						ZhiyueApplication.instance.getDataStatistic().goodId,
						ZhiyueApplication.instance.getDataStatistic().actionId);

				// The friend dialog gets the share id, name and URL but no text or image.
				ShareFriendDialog shareFriendDialog = new ShareFriendDialog(context);
				shareFriendDialog.show(application, shareId, shareName, shareUrl);
				dialog.dismiss();
			}
		});
		root.findViewById(R.id.btn_cancel).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		if (context instanceof Activity) {
			WindowManager wm = ((Activity) context).getWindowManager();
			Display display = wm.getDefaultDisplay();
			((LinearLayout) root.findViewById(R.id.lay_preview)).setMinimumHeight(display
					.getHeight());
			((LinearLayout) root.findViewById(R.id.lay_preview)).setMinimumWidth(display.getWidth());
		}
		dialog.setContentView(root);
		// Outside touches never close this sheet. Only the buttons dismiss it.
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}
	
	/**
	 * Returns "" for null. A string whose encoded byte length is at least max is cut to min(max /
	 * 3, length - 1) characters and checked again. For example, 400 three-byte characters (1200
	 * bytes) with max 512 become 170 characters (510 bytes). The length - 1 bound makes each pass
	 * shorter by at least one character.
	 */
	private static String trimWxString(String src, int max) {
		if (src == null)
			src = "";
		else {
			int len = src.getBytes().length;
			if (len >= max) {
				int size = Math.min(max / 3, src.length() - 1);
				src = trimWxString(src.substring(0, size), max);
			}
		}
		return src;
	}

}
