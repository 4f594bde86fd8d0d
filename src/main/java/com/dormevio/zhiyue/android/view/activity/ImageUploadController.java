/*
 * Connects a take-photo button and a pick-from-album button to the shared picture dialog
 * controller, switching their click listeners depending on whether the selected image count has
 * reached imageCountLimit. checkMax sets the listeners at construction and is an override of the
 * base hook. At the limit, take only shows a limit notice, while pick keeps its normal listener
 * for a fixed set of activity types. Every listener calls the optional uiChangeCallback.
 */
package com.dormevio.zhiyue.android.view.activity;

import android.view.View;
import android.widget.LinearLayout;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.system.SystemManagers;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.view.activity.article.ArticleForumActivity;
import com.dormevio.zhiyue.android.view.activity.article.ArticleForumNewActivity;
import com.dormevio.zhiyue.android.view.activity.article.ArticleIssueActivity;
import com.dormevio.zhiyue.android.view.activity.order.OrderCommentsActivity;
import com.dormevio.zhiyue.android.view.activity.vip.VipMessageCenterActivity;
import com.dormevio.zhiyue.android.view.activity.vip.VipMessageCommentInfoActivity;

public class ImageUploadController extends ImageUploadControllerBase {

	public interface UiChangeCallback {
		public void uiChange();
	}

	UiChangeCallback uiChangeCallback;

	View moreViewPanel; // 更多控制面板

	View takeButton;
	View peekButton;
	/**
	 * Used in place of the take listener, and usually the pick listener too, once the limit is
	 * reached.
	 */
	View.OnClickListener reachMaxListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			activity.notice(R.string.images_reach_limit);
			if (uiChangeCallback != null) {
				uiChangeCallback.uiChange();
			}

		}
	};

	View.OnClickListener takeListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (uiChangeCallback != null) {
				uiChangeCallback.uiChange();
			}
			pictureDialogController.startCameraActivity();

		}
	};

	View.OnClickListener peekListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			// With limit 9 and 3 images selected and a callback set, the album opens only while
			// the more panel is visible. If the panel is hidden, nothing opens but uiChange still
			// fires. With 0 or 9 selected, the album opens unconditionally.
			if (selectedImageInfos.size() > 0
					&& selectedImageInfos.size() < imageCountLimit
					&& uiChangeCallback != null) {
				if (moreViewPanel.getVisibility() == View.VISIBLE) {
					// Multi-select is enabled only when more than one image is allowed.
					pictureDialogController.startPhotoAlbumActivity(
							imageCountLimit > 1 ? true : false,
							imageCountLimit, selectedImageInfos);
				}
			} else {

				pictureDialogController.startPhotoAlbumActivity(
						imageCountLimit > 1 ? true : false, imageCountLimit,
						selectedImageInfos);
			}

			if (uiChangeCallback != null) {
				uiChangeCallback.uiChange();
			}
		}
	};

	/**
	 * moreViewPanel is dereferenced by peekListener when a uiChangeCallback is given, so it must
	 * be non-null in that case.
	 */
	public ImageUploadController(ZhiyueActivity activity,
			SystemManagers systemManagers,
			ZhiyueScopedImageFetcher imageFetcher, View takeButton,
			View peekButton, LinearLayout imageList, int FIXPX,
			int imageCountLimit, Boolean isCycloImage, int take_picture_flag,
			int peek_picture_flag, ImageChangeCallback callback,
			UiChangeCallback uiChangeCallback, View moreViewPanel) {
		super(activity, systemManagers, imageFetcher, imageList,
				take_picture_flag, peek_picture_flag, isCycloImage, FIXPX,
				imageCountLimit, callback);
		this.takeButton = takeButton;
		this.peekButton = peekButton;
		this.uiChangeCallback = uiChangeCallback;

		this.moreViewPanel = moreViewPanel;
		// checkMax sets the first listeners here, so takeButton and peekButton must be non-null.
		checkMax();
	}

	@Override
	protected void checkMax() {
		if (selectedImageInfos.size() >= imageCountLimit) {
			takeButton.setOnClickListener(reachMaxListener);
			// For these activities, pick stays active at the limit; peekListener then takes its
			// else branch and opens the album anyway.
			if (activity instanceof ArticleForumNewActivity
					|| activity instanceof OrderCommentsActivity
					|| activity instanceof VipMessageCenterActivity
					|| activity instanceof VipMessageCommentInfoActivity
					|| activity instanceof CommentActivity
					|| activity instanceof ArticleIssueActivity
					|| activity instanceof ArticleForumActivity) {
				peekButton.setOnClickListener(peekListener);

			} else
				peekButton.setOnClickListener(reachMaxListener);

		} else {
			takeButton.setOnClickListener(takeListener);
			peekButton.setOnClickListener(peekListener);

		}
	}
}
