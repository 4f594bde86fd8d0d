/*
 * Opens a full-screen dialog that pages through a list of image drafts using PagerImages.
 * createDialog builds the dialog and its root view, lets initView place the pager inside, and
 * wires dismissal so that tapping the background or any page closes it and closing recycles the
 * images. The context must be an Activity, since it is cast to reach the window manager and the
 * application's display metrics.
 */
package com.dormevio.zhiyue.android.view.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.ImageInfo;
import com.dormevio.zhiyue.android.model.meta.draft.ImageDraftImpl;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.ArrayList;
import java.util.List;

public class PagerImagesDialog {

	public static void createDialog(final Context context, LayoutInflater inflater, List<ImageDraftImpl> images,
			int pos,ContactCallback callback) {
		final Dialog dialog = new Dialog(context, R.style.order_good_dialog);
		// Requests a full-screen window; the width is set again from the display below.
		dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
		final View root = inflater.inflate(R.layout.layout_none, null);
		initView(context, dialog, root, images, pos,callback);

		root.findViewById(R.id.lay_root).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				NBSEventTraceEngine.onClickEventEnter(view, this);
				dialog.dismiss();
				NBSEventTraceEngine.onClickEventExit();
			}
		});

		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				// Recycles every image inside the root, pager pages included, once the dialog
				// closes.
				ImageWorker.recycleImageViewChilds(root);
			}
		});


		Window dialogWindow = dialog.getWindow();
		WindowManager windowManager = ((Activity) context).getWindowManager();
		Display display = windowManager.getDefaultDisplay();

		((LinearLayout) root.findViewById(R.id.lay_root)).setMinimumHeight(display.getHeight());
		((LinearLayout) root.findViewById(R.id.lay_root)).setMinimumWidth(display.getWidth());
		dialog.setContentView(root);
		// Outside taps do not cancel; closing comes only from the root's and the pages' click
		// handlers.
		dialog.setCanceledOnTouchOutside(false);
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();

		lp.width = display.getWidth();

		dialogWindow.setAttributes(lp);
		dialog.show();
	}

	private static void initView(final Context context, final Dialog dialog, View v, List<ImageDraftImpl> images,
			int pos,ContactCallback callback) {
		// The pager fills the screen, and these pixel sizes are also used to decode each image.
		int needWidth = ((ZhiyueApplication) ((Activity) context).getApplication()).getDisplayMetrics().widthPixels;
		int needHeight = ((ZhiyueApplication) ((Activity) context).getApplication()).getDisplayMetrics().heightPixels;
		LinearLayout imageView = (LinearLayout) v.findViewById(R.id.lay_root);
		PagerImages pagerImages = new PagerImages(context, needWidth, needHeight, ((ZhiyueApplication) ((Activity) context)
				.getApplication()).createScopedImageFetcher(), callback==null?null:callback.getText(), new PagerImages.Listerner() {

			@Override
			public void onPageScrollStateChanged(int state, int currentItem) {

			}

			@Override
			public void onPageClick(int offset) {
				dialog.dismiss();
			}
			
			@Override
			public void onContactClick() {
				
				if (callback!=null) {
					callback.onClick();
				}
			}
		});
		// 25 dp converted to pixels, so a density of 2.0 gives a 50-pixel dot row.
		pagerImages.setNavHeight((int) (((ZhiyueApplication) ((Activity) context).getApplication()).getDisplayMetrics().density * 25));
		pagerImages.setData(images);
		// Must follow setData, because the refresh in setData resets the pager to page 0.
		pagerImages.setCurrentItem(pos);
		imageView.addView(pagerImages.getView());
	}

	/**
	 * Builds one draft per non-null ImageInfo, skipping nulls, so the result can be shorter than
	 * the input; a null input returns null.
	 */
	private static List<ImageDraftImpl> toImageDraft(List<ImageInfo> images) {
		List<ImageDraftImpl> imageDraftList = null;
		if (images == null) {
			imageDraftList = null;
		} else {
			imageDraftList = new ArrayList<ImageDraftImpl>(images.size());
			for (ImageInfo imageInfo : images) {
				if (imageInfo == null) {
					continue;
				}
				ImageDraftImpl imageDraft = new ImageDraftImpl(imageInfo);
				imageDraftList.add(imageDraft);

			}
		}
		return imageDraftList;
	}
	
	/**
	 * getText is read once when the dialog is built; onClick runs each time the contact line is
	 * tapped.
	 */
	public interface ContactCallback{
		String getText();
		void onClick();
	}
}
