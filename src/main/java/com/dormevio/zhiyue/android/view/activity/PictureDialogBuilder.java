package com.dormevio.zhiyue.android.view.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.dormevio.zhiyue.android.model.meta.draft.ImageDraftImpl;

import java.util.List;

/**
 * Asks where the picture comes from: "拍照" or "从相册选择".
 */
public class PictureDialogBuilder {
	private static final String[] ITEMS = { "拍照", "从相册选择" };

	private final Activity activity;
	private final PictureDialogController controller;

	public PictureDialogBuilder(Activity activity, PictureDialogController controller) {
		this.activity = activity;
		this.controller = controller;
	}

	/**
	 * @param multi
	 *            more than one picture may be chosen from the album, up to max
	 * @param selected
	 *            the pictures chosen before
	 */
	public void show(boolean multi, int max, List<ImageDraftImpl> selected) {
		// A minimum of 0 by 0 lets pictures of any size through.
		show(multi, max, 0, 0, selected);
	}

	/**
	 * Only pictures at least minHeight by minWidth pixels may be chosen from the album.
	 */
	public void show(final boolean multi, final int max, final int minHeight, final int minWidth,
			final List<ImageDraftImpl> selected) {
		new AlertDialog.Builder(activity).setTitle("选择图片").setItems(ITEMS, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// which is the index into ITEMS. The camera always gives one picture, whatever
				// multi and max say.
				if (which == 0) {
					controller.startCameraActivity();
				} else {
					controller.startPhotoAlbumActivity(multi, max, minHeight, minWidth, selected);
				}
			}
		}).setNegativeButton("取消", null).show();
	}
}
