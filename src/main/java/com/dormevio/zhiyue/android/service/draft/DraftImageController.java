/*
 * Wires an add-image button to the image selection kept by the upload base class and caps how many
 * images a draft may hold. A click shows a notice once the cap is reached; otherwise it opens a
 * picture dialog with the current selection and the minimum dimensions. checkMax hides or shows
 * the button as the selection count changes.
 */
package com.dormevio.zhiyue.android.service.draft;

import android.view.View;
import android.widget.LinearLayout;

import com.dormevio.zhiyue.android.system.SystemManagers;
import com.dormevio.zhiyue.android.utils.DensityUtil;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.view.activity.ImageUploadControllerBase;
import com.dormevio.zhiyue.android.view.activity.PictureDialogBuilder;
import com.dormevio.zhiyue.android.view.activity.ZhiyueActivity;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

public class DraftImageController extends ImageUploadControllerBase {

	/**
	 * Minimum image height and width passed to the picture dialog. The shorter constructor leaves
	 * both at 0.
	 */
	int minHeight = 0;
	int minWidth = 0;

	public DraftImageController() {
		super();
	}

	View addImageButton;

	public DraftImageController(ZhiyueActivity activity, SystemManagers sman,
			ZhiyueScopedImageFetcher imageFetcher,
			LinearLayout imageListLayout, View addImageButton, int requestCode,
			int requestCodeLook, Boolean isCyclo, int maxImageCount,
			int minHeight, int minWidth, ImageChangeCallback imageChangeCallback) {
		// 60dp is converted to pixels for the screen density before it reaches the base class.
		super(activity, sman, imageFetcher, imageListLayout, requestCode,
				requestCodeLook, isCyclo, DensityUtil.dp2px(activity, 60.0F),
				maxImageCount, imageChangeCallback);
		this.minHeight = minHeight;
		this.minWidth = minWidth;

		this.addImageButton = addImageButton;

		// The listener field's initializer has already run here, because field initializers
		// execute right after super(), so the button never receives a null listener.
		this.addImageButton.setOnClickListener(chooseImageOnClickListener);

		this.pictureDialogBuilder = new PictureDialogBuilder(activity,
				pictureDialogController);
	}

	public DraftImageController(ZhiyueActivity activity, SystemManagers sman,
			ZhiyueScopedImageFetcher imageFetcher,
			LinearLayout imageListLayout, View addImageButton, int requestCode,
			int requestCodeLook, Boolean isCyclo, int maxImageCount,

			ImageChangeCallback imageChangeCallback) {
		this(activity, sman, imageFetcher, imageListLayout, addImageButton,
				requestCode, requestCodeLook, isCyclo, maxImageCount, 0, 0,
				imageChangeCallback);
	}

	public View.OnClickListener chooseImageOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			NBSEventTraceEngine.onClickEventEnter(v, this);
			// Example: with a limit of 9 and 9 images already selected, the click ends here with a
			// notice naming 9.
			if (selectedImageInfos.size() >= imageCountLimit) {
				Notice.notice(activity, "图片不能大于" + imageCountLimit + "张");
				NBSEventTraceEngine.onClickEventExit();
				return;
			}
			// Multi-selection is requested only when more than one image is allowed.
			pictureDialogBuilder.show(imageCountLimit > 1,
					imageCountLimit, minHeight, minWidth, selectedImageInfos);
			NBSEventTraceEngine.onClickEventExit();
		}
	};

	@Override
	public void checkMax() {
		if (selectedImageInfos.size() >= imageCountLimit) {
			// INVISIBLE rather than GONE keeps the button's space in the layout.
			addImageButton.setVisibility(View.INVISIBLE);
		} else {
			addImageButton.setVisibility(View.VISIBLE);
		}
	}

	PictureDialogBuilder pictureDialogBuilder;
}
