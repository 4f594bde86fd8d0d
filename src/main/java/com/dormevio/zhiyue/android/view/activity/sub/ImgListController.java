/*
 * Keeps a LinearLayout of image views and a PostDraft's image list in step, and opens a picture
 * dialog when the add-image view is tapped. The constructor builds the PictureDialogController and
 * PictureDialogBuilder and attaches the click handler. onActivityResult passes the pick result to
 * that controller and returns the images it produces. addView records a new image in the draft
 * before inserting its view. The size and bulk-remove methods leave the layout's last child alone
 * and do not count it.
 */
package com.dormevio.zhiyue.android.view.activity.sub;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dormevio.zhiyue.android.model.meta.draft.ImageDraftImpl;
import com.dormevio.zhiyue.android.model.meta.draft.PostDraft;
import com.dormevio.zhiyue.android.system.SystemManagers;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.view.activity.PictureDialogBuilder;
import com.dormevio.zhiyue.android.view.activity.PictureDialogController;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ImgListController {

	private final LinearLayout imageList;
	private final PictureDialogController pictureDialogController;
	/**
	 * Upper bound handed to the picture dialog; the tap handler also checks the draft's count
	 * against it.
	 */
	private static final int MAX_SELECT_PIC_SIZE = 9;

	private final PostDraft postDraft;

	public ImgListController(Activity activity, ImageView adminAddImage, SystemManagers systemManagers,
			int PEEK_PICTURE_FLAG, int TAKE_PICTURE_FLAG, LinearLayout imageList, final PostDraft postDraft) {

		this.imageList = imageList;
		this.postDraft = postDraft;
		this.pictureDialogController = new PictureDialogController(activity, systemManagers, TAKE_PICTURE_FLAG,
				PEEK_PICTURE_FLAG);

		PictureDialogBuilder pictureDialogBuilder = new PictureDialogBuilder(activity, pictureDialogController);

		adminAddImage.setOnClickListener(getListener(activity, pictureDialogBuilder));
	}

	public List<ImageDraftImpl> onActivityResult(int requestCode, int resultCode, Intent data) {
		return pictureDialogController.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * When oldInsert is false, the view's tag must be an ImageDraftImpl; it is added to the draft
	 * first, so the draft count used for clamping already includes it.
	 */
	public void addView(ImageView imageShow, boolean oldInsert, int index) {

		if (!oldInsert) {
			ImageDraftImpl imageDraft = (ImageDraftImpl) imageShow.getTag();

			postDraft.addImages(imageDraft);
		}

		// An index past the end is clamped to the draft count minus one. For example, with two
		// image views plus the trailing child and a third draft image just added, index 5 becomes
		// 2, which is the slot in front of the trailing child.
		int insertIndex = (index >= postDraft.getImages().size()) ? postDraft.getImages().size() - 1 : index;

		imageList.addView(imageShow, insertIndex);
	}

	public void removeAll() {
		// Removes every child except the last one, so that last child stays in the layout.
		int size = imageList.getChildCount() - 1;
		imageList.removeViews(0, size);
	}

	public void removeAt(int i) {
		imageList.removeViewAt(i);
	}

	/**
	 * Subtracts one because the last child is not counted as an image.
	 */
	public int getImgListSize() {
		return imageList.getChildCount() - 1;
	}

	/**
	 * Only the draft list changes, not the layout, and only the first entry whose path matches is
	 * removed; path must be non-null whenever the draft has images.
	 */
	public void removeByPath(String path) {
		if (postDraft.getImages() != null && postDraft.getImages().size() != 0) {
			for (Iterator<ImageDraftImpl> iterator = postDraft.getImages().iterator(); iterator.hasNext();) {
				ImageDraftImpl imageDraft = iterator.next();
				if (path.equals(imageDraft.getPath())) {
					iterator.remove();
					return;
				}
			}
		}
	}

	private View.OnClickListener getListener(final Activity activity, final PictureDialogBuilder pictureDialogBuilder) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A null image list counts as zero, and only a count above MAX_SELECT_PIC_SIZE
				// shows the notice.
				int size = (postDraft.getImages() == null) ? 0 : (postDraft.getImages().size());
				if (size > MAX_SELECT_PIC_SIZE) {
					Notice.notice(activity, "图片不能大于9张");
					return;
				}

				pictureDialogBuilder.show(true, MAX_SELECT_PIC_SIZE, postDraft.getImages());
			}
		};
	}

	/**
	 * Maps drafts to their paths in the same order; null input gives an empty list.
	 */
	private static ArrayList<String> getStrList(List<ImageDraftImpl> imageDrafts) {
		ArrayList<String> stringArrayList;
		if (imageDrafts == null) {
			stringArrayList = new ArrayList<String>();
		} else {
			stringArrayList = new ArrayList<String>(imageDrafts.size());

			for (ImageDraftImpl imageDraft : imageDrafts) {
				stringArrayList.add(imageDraft.getPath());
			}
		}
		return stringArrayList;
	}

}
