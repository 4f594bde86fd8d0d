package com.dormevio.zhiyue.android.view.activity.sub.img.photo;

import android.app.Activity;
import android.view.View;
import android.widget.GridView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.model.meta.draft.ImageDraftImpl;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.view.activity.sub.img.ImgClicker;
import com.dormevio.zhiyue.android.view.activity.utils.ImgSize;

import java.util.List;

/**
 * Fills the photo screen's grid with one album's pictures, four square tiles a row, through a
 * PhotoAdapter that adds to / removes from the selection on tap; the preview button is enabled
 * only while something is selected.
 */
class PhotoDataController {

	private static final int COLUMNS = 4;

	private final GridView gridView;

	private final View previewButton;

	private final List<ImageDraftImpl> selectedImages;

	public PhotoDataController(Activity activity, ZhiyueScopedImageFetcher imageFetcher,
			List<ImageDraftImpl> albumImages, List<ImageDraftImpl> selectedImages,
			int imgMaxSize, PhotoAdapter.ShowPreviewCallback callback, int imgMinHeight,
			int imgMinWidth) {
		this.selectedImages = selectedImages;
		this.gridView = (GridView) activity.findViewById(R.id.photo_grid);
		this.previewButton = activity.findViewById(R.id.btn_preview_select_imgs);

		int padding = activity.getResources().getDimensionPixelSize(R.dimen.photo_padding);
		int width = activity.getResources().getDisplayMetrics().widthPixels;
		// each tile is padded on both sides
		ImgSize imgSize = new ImgSize(width / COLUMNS - padding * 2);
		gridView.setNumColumns(COLUMNS);

		// Each tap re-reads the selection list the adapter changes, so the preview button follows
		// it.
		ImgClicker clicker = new ImgClicker() {
			@Override
			public void click(View v) {
				resetPreviewButton();
			}
		};
		PhotoAdapter adapter = new PhotoAdapter(activity, imageFetcher, albumImages,
				selectedImages, imgSize, imgMaxSize, clicker, callback, imgMinHeight, imgMinWidth);
		gridView.setAdapter(adapter);
		// Set once at start, so a screen opened with pictures already selected has preview
		// enabled.
		resetPreviewButton();
	}

	private void resetPreviewButton() {
		// Nothing is toggled when the layout has no preview button.
		if (previewButton != null) {
			previewButton.setEnabled(selectedImages != null && !selectedImages.isEmpty());
		}
	}

	/** Releases the tiles' bitmaps when the screen is destroyed. */
	public void recycle() {
		ImageWorker.recycleImageViewChilds(gridView);
	}
}
