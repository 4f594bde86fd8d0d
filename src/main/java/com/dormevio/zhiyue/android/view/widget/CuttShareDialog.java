/*
 * Builds and shows bottom-sheet share dialogs. The createShareDialog overloads fill in defaults
 * and hand off to the last full form. That form inflates the share layout and gives the grid and
 * the ShareButton list to ShareToSNSAction, which fills the grid and dismisses the dialog through
 * its completion callback. Cancel and the backdrop both dismiss the dialog, and an optional notice
 * row opens a page in the internal browser. createShareToSNSDialog follows the same flow, with
 * caller-given dp sizes for padding, spacing and the cancel button, and the caller's request code.
 * Every method shows the dialog itself and returns nothing.
 */
package com.dormevio.zhiyue.android.view.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.utils.DensityUtil;
import com.dormevio.zhiyue.android.utils.Share.ShareButton;
import com.dormevio.zhiyue.android.utils.Share.ShareToSNSAction;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.view.activity.community.ShareInfo;
import com.dormevio.zhiyue.android.view.activity.factory.InternalBrowserFactory;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.List;

public class CuttShareDialog {

	/**
	 * 根据分享方式生成指定分享对话框
	 * @param application
	 * @param context
	 * @param list
	 * @param shareInfo
	 * @param shareTag
	 */
	public static void createShareDialog(ZhiyueApplication application,Context context,
			 List<ShareButton> list, ShareInfo shareInfo,int shareTag) {
		// The empty title hides the header. There are no callbacks and no notice row, and no weibo
		// text is passed.
		createShareDialog(application, context, "", list, shareInfo, shareTag, null, null,false, null, null);
	}

	/**
	 * 根据分享方式生成分享对话框并且对点击事件设置监听
	 * @param application
	 * @param context
	 * @param list
	 * @param shareInfo
	 * @param shareTag
	 * @param callBack
	 */
	public static void createShareDialog(ZhiyueApplication application,Context context,
			 List<ShareButton> list, ShareInfo shareInfo,int shareTag,
			 ShareToSNSAction.ShareActionActivityCallback callBack, ShareToSNSAction.ShareActionDialogCallback shareActionDialogCallback, String weiboContent) {
		// The weiboContent argument never reaches ShareToSNSAction here, because the full form
		// passes the text on only when jumpPageShare is true, and this call sets it to false.
		createShareDialog(application, context,"", list, shareInfo, shareTag, callBack, shareActionDialogCallback,false, null, weiboContent);
	}

	/**
	 * 根据分享方式生成分享对话框并且对点击事件设置监听
	 * @param application
	 * @param context
	 * @param list
	 * @param shareInfo
	 * @param shareTag
	 */
	public static void createShareDialog(ZhiyueApplication application,Context context,
			 List<ShareButton> list, ShareInfo shareInfo,int shareTag,
			 boolean jumpPageShare, String shareJumoUrl,String weiboShareText) {
		// Without callbacks. The weibo text is passed on only when jumpPageShare is true and the
		// text is not blank.
		createShareDialog(application, context, "", list, shareInfo, shareTag, null, null,jumpPageShare, shareJumoUrl, weiboShareText);
	}

	/**
	 * 根据分享方式生成分享对话框并且对点击事件设置监听
	 * @param application
	 * @param context
	 * @param list
	 * @param shareInfo
	 * @param shareTag
	 * @param callBack
	 */
	public static void createShareDialog(ZhiyueApplication application,Context context,
			 List<ShareButton> list, ShareInfo shareInfo,int shareTag,
			 ShareToSNSAction.ShareActionActivityCallback callBack,
			 ShareToSNSAction.ShareActionDialogCallback shareActionDialogCallback,
			 boolean jumpPageShare, String shareJumoUrl,String weiboShareText) {
		// Same as the previous overload, but with both callbacks and the header hidden by the
		// empty title.
		createShareDialog(application, context, "", list, shareInfo, shareTag, callBack, shareActionDialogCallback,jumpPageShare, shareJumoUrl, weiboShareText);
	}

	/**
	 * 根据分享方式生成指定分享对话框
	 * @param application
	 * @param context
	 * @param dialogTitle
	 * @param list
	 * @param shareInfo
	 * @param shareTag
	 */
	public static void createShareDialog(ZhiyueApplication application, final Context context,
			 String dialogTitle, List<ShareButton> list, ShareInfo shareInfo,
			 int shareTag, boolean jumpPageShare, String shareJumoUrl,
			 String weiboShareText) {
		// The title is shown only if it is not blank. No callbacks are passed.
		createShareDialog(application, context, dialogTitle, list, shareInfo,shareTag, null, null,jumpPageShare,shareJumoUrl, weiboShareText);
	}

	/**
	 * 根据分享方式生成点分享对话框并且对点击事件设置监听
	 * @param application
	 * @param context
	 * @param dialogTitle
	 * @param list
	 * @param shareInfo
	 * @param shareTag
	 * @param callBack
	 */
	public static void createShareDialog(ZhiyueApplication application, final Context context,
			 String dialogTitle, List<ShareButton> list, ShareInfo shareInfo,
			 int shareTag,ShareToSNSAction.ShareActionActivityCallback callBack,
			 ShareToSNSAction.ShareActionDialogCallback shareActionDialogCallback, String weiboShareText) {
		// jumpPageShare is false here, so weiboShareText is dropped by the full form and
		// ShareToSNSAction receives null.
		createShareDialog(application, context, dialogTitle, list, shareInfo,shareTag, callBack, shareActionDialogCallback,false,null, weiboShareText);
	}

	
	/**
	 * 根据分享方式生成点分享对话框并且对点击事件设置监听
	 * @param application
	 * @param context
	 * @param dialogTitle
	 * @param list
	 * @param shareInfo
	 * @param shareTag
	 * @param callBack
	 */
	public static void createShareDialog(ZhiyueApplication application, final Context context,
			 String dialogTitle, List<ShareButton> list, ShareInfo shareInfo,
			 int shareTag,ShareToSNSAction.ShareActionActivityCallback callBack,
			 ShareToSNSAction.ShareActionDialogCallback shareActionDialogCallback) {
		// Title and callbacks only. The notice row and weibo text are off.
		createShareDialog(application, context, dialogTitle, list, shareInfo,shareTag, callBack, shareActionDialogCallback,false,null,null);
	}
	/**
	 * 根据分享方式生成点分享对话框并且对点击事件设置监听
	 * @param application
	 * @param context
	 * @param dialogTitle
	 * @param list
	 * @param shareInfo
	 * @param shareTag
	 * @param callBack
	 */
	public static void createShareDialog(ZhiyueApplication application, final Context context,
			 String dialogTitle, List<ShareButton> list, ShareInfo shareInfo,
			 int shareTag,ShareToSNSAction.ShareActionActivityCallback callBack,
			 ShareToSNSAction.ShareActionDialogCallback shareActionDialogCallback,boolean jumpPageShare, final String shareJumoUrl,
			 String weiboShareText) {
		View root = View.inflate(context, R.layout.dialog_zhiyue_share, null);
		final Dialog dialog = new Dialog(context,
				R.style.common_dialog);
		// A null, empty or blank title hides the header view entirely; for example, the overloads
		// that pass "" never show one.
		if (StringUtils.isNotBlank(dialogTitle)) {
			((TextView) root.findViewById(R.id.title_share_text))
					.setText(dialogTitle);
			((TextView) root.findViewById(R.id.title_share_text))
					.setVisibility(View.VISIBLE);
		} else {
			((TextView) root.findViewById(R.id.title_share_text))
					.setVisibility(View.GONE);
		}
		GridView grid = (GridView) root.findViewById(R.id.share_grid);
		ShareToSNSAction share;
		// The weibo text goes to ShareToSNSAction only for jump-page shares with non-blank text;
		// otherwise null is passed. The literal 1 fills the slot that createShareToSNSDialog fills
		// from request_code_sina_bind.
		if (jumpPageShare && StringUtils.isNotBlank(weiboShareText)){
			share = new ShareToSNSAction(context, application,
						shareInfo, shareTag, callBack, shareActionDialogCallback, 1, weiboShareText);
		}else{
			share = new ShareToSNSAction(context, application,
					shareInfo, shareTag, callBack, shareActionDialogCallback, 1, null);
		}
		// ShareToSNSAction builds the grid from list, and its completion callback is the only path
		// by which a share action closes the dialog.
		share.initButton(grid, list, new ShareToSNSAction.ShareActionComplete(){

			@Override
			public void onComplete() {
				dialog.dismiss();
			}
		});
		Button cancelBtn = (Button) root.findViewById(R.id.btn_cancel);
		cancelBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				NBSEventTraceEngine.onClickEventEnter(v, this);
				dialog.dismiss();
				NBSEventTraceEngine.onClickEventExit();
			}
		});
		// A tap on the backdrop behaves like Cancel.
		root.findViewById(R.id.lay_preview).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(final View v) {
							NBSEventTraceEngine.onClickEventEnter(v, this);
							dialog.dismiss();
							NBSEventTraceEngine.onClickEventExit();
					}
				});
		
		// The notice row is shown only when jumpPageShare is set and the URL is not blank. A tap
		// on it opens the URL in the internal browser under the share page title, and the dialog
		// stays open.
		if (jumpPageShare && (StringUtils.isNotBlank(shareJumoUrl))){
			root.findViewById(R.id.lay_share_noice).setVisibility(View.VISIBLE);		
			root.findViewById(R.id.text_share_noitce).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					NBSEventTraceEngine.onClickEventEnter(v, this);
					if (StringUtils.isNotBlank(shareJumoUrl)) {
						InternalBrowserFactory
						.start(context,
								shareJumoUrl,
								context.getString(R.string.article_share_title_h5),false);
					}
					NBSEventTraceEngine.onClickEventExit();
				}
			});
		}

		// The root view is stretched to the display size so the dialog covers the whole screen.
		// Contexts that are not an Activity keep the layout's own size.
		if (context instanceof Activity) {
			WindowManager m = ((Activity)context).getWindowManager();
			Display d = m.getDefaultDisplay();
			root.setMinimumHeight(d.getHeight());
			root.setMinimumWidth(d.getWidth());
		}

		dialog.setContentView(root);
		// An outside touch cancels the dialog, which also dismisses it.
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}
	

	/**
	 * 根据分享方式生成点分享对话框并且对点击事件设置监听
	 * @param application
	 * @param context
	 * @param inflater
	 * @param dialogTitle
	 * @param height
	 * @param paddingLeft
	 * @param paddingTop
	 * @param paddingRight
	 * @param paddingBottum
	 * @param textmargin
	 * @param list
	 * @param num
	 * @param horizontalSpacing
	 * @param verticalSpacing
	 * @param btnHeight
	 * @param btnLeft
	 * @param btnTop
	 * @param btnRight
	 * @param shareInfo
	 * @param shareTag
	 * @param callBack
	 * @param shareActionDialogCallback
	 * @param request_code_sina_bind
	 * @param jumpPageShare
	 * @param shareJumoUrl
	 * @param weiboShareText
	 */
	public static void createShareToSNSDialog(ZhiyueApplication application, final Context context,
											  LayoutInflater inflater,String dialogTitle,int height,
											  int paddingLeft,int paddingTop,int paddingRight, int paddingBottum,int textmargin,
											  List<ShareButton> list,int num,int horizontalSpacing,int verticalSpacing,
											  int btnHeight, int btnLeft, int btnTop, int btnRight,
											  ShareInfo shareInfo,int shareTag,ShareToSNSAction.ShareActionActivityCallback callBack,
											  ShareToSNSAction.ShareActionDialogCallback shareActionDialogCallback, int request_code_sina_bind,
											  boolean jumpPageShare, final String shareJumoUrl,
											  String weiboShareText) {
		DensityUtil.dp2px(context, height);
		// Each dp argument is converted to pixels with DensityUtil before it is used in layout
		// params or padding.
		int paddingLeft_= DensityUtil.dp2px(context, paddingLeft);
		int paddingTop_= DensityUtil.dp2px(context, paddingTop);
		int paddingRight_= DensityUtil.dp2px(context, paddingRight);
		int paddingBottum_ = DensityUtil.dp2px(context, paddingBottum);
		int dialogTitletextMargin= DensityUtil.dp2px(context, textmargin);
		int itemHorizontalSpacing= DensityUtil.dp2px(context, horizontalSpacing);
		// Row spacing is a fixed 5 dp, and column width (itemWidth) is a fixed 100 dp.
		int itemVerticalSpacing = DensityUtil.dp2px(context, 5);
		int btnHeight_ = DensityUtil.dp2px(context, btnHeight);
		DensityUtil.dp2px(context, btnLeft);
		int btnTop_ = DensityUtil.dp2px(context, btnTop);
		DensityUtil.dp2px(context, btnRight);
		int itemWidth = DensityUtil.dp2px(context,100);

		final Dialog dialog = new Dialog(context,
				R.style.common_dialog);
		// MATCH_PARENT here resolves through the imported LinearLayout.LayoutParams and has the
		// same value as the ViewGroup constant.
		dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		View root = inflater.inflate(R.layout.dialog_cutt_share_sns, null);
		// The share panel fills the width, wraps its height and takes the converted padding on all
		// four sides.
		LayoutParams dialogParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		dialogParams.width = LayoutParams.MATCH_PARENT;
		root.findViewById(R.id.lay_share_dialog).setPadding(paddingLeft_,paddingTop_,paddingRight_,paddingBottum_);
		root.findViewById(R.id.lay_share_dialog).setLayoutParams(dialogParams);

		if (StringUtils.isNotBlank(dialogTitle)) {
			((TextView) root.findViewById(R.id.title_share_text))
					.setText(dialogTitle);
			((TextView) root.findViewById(R.id.title_share_text))
					.setVisibility(View.VISIBLE);
			// New layout params replace the layout's own, so the title keeps only the wrap size
			// and the converted bottom margin.
			LayoutParams dialogTitlettextParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
			dialogTitlettextParams.setMargins(0,0,0,dialogTitletextMargin);
			root.findViewById(R.id.title_share_text).setLayoutParams(dialogTitlettextParams);
		} else {
			((TextView) root.findViewById(R.id.title_share_text))
					.setVisibility(View.GONE);
		}

		GridView grid = (GridView) root.findViewById(R.id.share_grid);
		// The grid uses num columns. For example, num 4 asks for four columns of 100 dp each, with
		// horizontalSpacing converted to pixels between them.
		grid.setNumColumns(num);
		grid.setColumnWidth(itemWidth);
		grid.setHorizontalSpacing(itemHorizontalSpacing);
		grid.setVerticalSpacing(itemVerticalSpacing);

		ShareToSNSAction share;
		// The same weibo-text rule as in createShareDialog applies, but the caller's
		// request_code_sina_bind is passed instead of the fixed 1.
		if (jumpPageShare && StringUtils.isNotBlank(weiboShareText)){
			share = new ShareToSNSAction(context, application,
					shareInfo, shareTag, callBack, shareActionDialogCallback,request_code_sina_bind, weiboShareText);
		}else{
			share = new ShareToSNSAction(context, application,
					shareInfo, shareTag, callBack, shareActionDialogCallback,request_code_sina_bind, null);
		}
		share.initButton(grid, list, new ShareToSNSAction.ShareActionComplete(){

			@Override
			public void onComplete() {
				dialog.dismiss();
			}
		});

		// The cancel button fills the width, uses the converted btnHeight as its height and has
		// only a top margin of the converted btnTop.
		LayoutParams btnParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		Button cancelBtn = (Button) root.findViewById(R.id.btn_cancel);
		btnParams.height = btnHeight_;
		btnParams.width = LayoutParams.MATCH_PARENT;

		btnParams.setMargins(0, btnTop_, 0, 0);
		cancelBtn.setLayoutParams(btnParams);

		cancelBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				NBSEventTraceEngine.onClickEventEnter(v, this);
				dialog.dismiss();
				NBSEventTraceEngine.onClickEventExit();
			}
		});

		root.findViewById(R.id.lay_preview).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(final View v) {
						NBSEventTraceEngine.onClickEventEnter(v, this);
						dialog.dismiss();
						NBSEventTraceEngine.onClickEventExit();
					}
				});

		// The same conditional notice row as in createShareDialog; the dialog stays open when the
		// link is followed.
		if (jumpPageShare && (StringUtils.isNotBlank(shareJumoUrl))){
			root.findViewById(R.id.lay_share_noice).setVisibility(View.VISIBLE);
			root.findViewById(R.id.text_share_noitce).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					NBSEventTraceEngine.onClickEventEnter(v, this);
					if (StringUtils.isNotBlank(shareJumoUrl)) {
						InternalBrowserFactory
								.start(context,
										shareJumoUrl,
										context.getString(R.string.article_share_title_h5),false);
					}
					NBSEventTraceEngine.onClickEventExit();
				}
			});
		}
		
		// Here only the preview area, not the whole root, is stretched to the display size, so
		// taps outside the panel land on the dismissing backdrop.
		if (context instanceof Activity) {
			Display d = ((Activity)context).getWindowManager().getDefaultDisplay();
			root.findViewById(R.id.lay_preview).setMinimumHeight(d.getHeight());
			root.findViewById(R.id.lay_preview).setMinimumWidth(d.getWidth());
		}

		dialog.setContentView(root);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}
}
