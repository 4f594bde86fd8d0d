/*
 * Wires an image button to a picture-choosing dialog and turns that dialog's activity result into
 * one image draft. The constructor builds a PictureDialogBuilder around the same controller that
 * later parses results. registerImageInputEvent must be called to arm the button. The owning
 * activity must forward onActivityResult here for the picked image to come back.
 */
package com.dormevio.zhiyue.android.view.activity.chatting;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageButton;

import com.dormevio.zhiyue.android.model.meta.draft.ImageDraftImpl;
import com.dormevio.zhiyue.android.view.activity.PictureDialogBuilder;
import com.dormevio.zhiyue.android.view.activity.PictureDialogController;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.ArrayList;
import java.util.List;

public class AddImageInputView {

	final ImageButton addImageButton;
	private PictureDialogBuilder pictureDialogBuilder;
	private PictureDialogController pictureDialogController;

	public AddImageInputView(Activity acitvity, ImageButton addImageButton,
			PictureDialogController pictureDialogController) {
		super();
		this.addImageButton = addImageButton;
		this.pictureDialogController = pictureDialogController;
		this.pictureDialogBuilder = new PictureDialogBuilder(acitvity,
				pictureDialogController);
	}

	public void registerImageInputEvent() {
		addImageButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				NBSEventTraceEngine.onClickEventEnter(v, this);
				// Each click opens the dialog through the one builder made in the constructor,
				// with a new empty list passed each time.
				pictureDialogBuilder.show(false, 1, new ArrayList(0));
				NBSEventTraceEngine.onClickEventExit();
			}
		});
	}

	public ImageDraftImpl onActivityResult(int requestCode, int resultCode,
			Intent data) {
		List<ImageDraftImpl> images = pictureDialogController.onActivityResult(
				requestCode, resultCode, data);
		// Only the first image is returned, so with two images index 0 wins. A null or empty list
		// yields null, so callers must check for null.
		return null != images && images.size() > 0 ? images.get(0) : null;
	}

	/**
	 * Callback shape for posting an image message given its URL and an image count.
	 */
	public static interface ImageMessagePoster {
		void post(String url, int imageCount);
	}
}
