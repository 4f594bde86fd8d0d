/*
 * Keeps the images a user has picked for upload: a list of drafts (selectedImageInfos) and a list
 * of display entries (imagePostShows), each pairing a draft with an ImageView. Drafts arrive by
 * three routes: setList for server image ids, onActivityResult for camera or gallery results
 * passed through PictureDialogController, and setImageInfos followed by reload for restoring saved
 * drafts. Each ImageView is tagged with its draft so the operate dialog can find the draft again
 * by its path. Every add or remove reports maxCount and the current count to the
 * ImageChangeCallback, if one is set.
 */
package com.dormevio.zhiyue.android.view.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.io.net.ZhiyueUrl;
import com.dormevio.zhiyue.android.model.meta.draft.ImageDraftImpl;
import com.dormevio.zhiyue.android.model.meta.draft.ImagePostShow;
import com.dormevio.zhiyue.android.system.SystemManagers;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ImageResizer;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.view.widget.CuttListDialog;
import com.dormevio.zhiyue.android.view.widget.PagerImagesDialog;

import java.util.ArrayList;
import java.util.List;

public class ImagesUploadController {

	/**
	 * Only passed on to the count callback, paired with the current number of drafts.
	 */
	int maxCount;
	List<ImageView> seletedImages;

	/**
	 * Target size for decoding and fetching local image files, passed as both width and height.
	 */
	private static final int FIX_HEIGHT = 200; // image is decode to fix height
	// 200px

	Activity activity;

	PictureDialogController pictureDialogController;

	List<ImageDraftImpl> selectedImageInfos;
	List<ImagePostShow> imagePostShows;

	/**
	 * Shared scratch entry: callers create a new instance here before calling onGotImageSuccess,
	 * which stores its ImageView into whichever instance the field holds at that moment.
	 */
	ImagePostShow imagePostShow;

	/**
	 * Square size used to request server images and recorded as the width and height of newly
	 * picked drafts.
	 */
	int fixPX;
	boolean isCycloImage;

	ImageChangeCallback callback;

	public static interface ImageChangeCallback {
		public void onNewCount(int maxCount, int count);
	}

	int imageHeight;
	int imageWidth;

	public ImagesUploadController(Activity activity, SystemManagers sms,
			boolean isCyclo, int maxCount, int imageWidth, int imageHeight,
			int size, int takePictureCode, int selectPictureCode) {
		this.activity = activity;
		this.maxCount = maxCount;
		this.fixPX = size;
		this.isCycloImage = isCyclo;
		this.imageHeight = imageHeight;
		this.imageWidth = imageWidth;

		selectedImageInfos = new ArrayList<ImageDraftImpl>();
		seletedImages = new ArrayList<ImageView>();
		imagePostShows = new ArrayList<ImagePostShow>();

		pictureDialogController = new PictureDialogController(activity, sms,
				takePictureCode, selectPictureCode);
	}

	public static interface ImageDeleteCallback {
		void onDelete(int index);
	}

	/**
	 * Menu positions matter: 0 deletes, 1 opens the pager preview and 2 only closes the dialog.
	 */
	public void showOperateImageDialog(final View view,
			final ImageDeleteCallback deleteCallback) {
		CharSequence[] items = new CharSequence[] {
				activity.getString(R.string.btn_delete),
				activity.getString(R.string.btn_review),
				activity.getString(R.string.btn_cancel) };

		CuttListDialog.createDialog(activity, activity.getLayoutInflater(),
				"操作图片", items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int item) {
						switch (item) {
						case 0:
							// The view's tag is the draft set when its ImageView was built; it is
							// matched by path, not by identity.
							ImageDraftImpl localImgInfo = (ImageDraftImpl) view.getTag();
							int index = findPos(localImgInfo);
							if (index != -1) {
								selectedImageInfos.remove(index);
								if (deleteCallback != null)
									deleteCallback.onDelete(item);

								if (callback != null)
									callback.onNewCount(maxCount,
											selectedImageInfos.size());
								// The dialog stays open when no draft with that path is found.
								dialog.dismiss();
							}
							break;
						case 1:
							ImageDraftImpl draft = (ImageDraftImpl) view.getTag();
							int i = findPos(draft);

							// The preview list follows imagePostShows order, while the start index
							// comes from selectedImageInfos.
							List<ImageDraftImpl> ff = new ArrayList<ImageDraftImpl>();
							if(imagePostShows != null || imagePostShows.size() != 0){
								for(ImagePostShow imagePostShow : imagePostShows){
									ff.add(imagePostShow.getImageDraft());
								}
							}

							PagerImagesDialog.createDialog(activity, activity.getLayoutInflater(), ff, i, null);

							dialog.dismiss();
							break;
						case 2:
							dialog.dismiss();
							break;
						}
					}
				}).show();
	}

	/**
	 * Linear search comparing paths; returns -1 when nothing matches, and the first match when
	 * paths repeat.
	 */
	private int findPos(ImageDraftImpl info) {

		int index = -1;
		for (int i = 0; i < selectedImageInfos.size(); i++) {
			if (info.getPath().equals(selectedImageInfos.get(i).getPath())) {
				index = i;
				break;
			}
		}
		return index;
	}

	public void setList(List<String> ids) {
		// A blank id ends the whole loop, so ids after it are not added.
		for (String id : ids) {

			if (StringUtils.isBlank(id))
				break;

			ImageDraftImpl imgInfo = new ImageDraftImpl(id, false);

			final ImageDraftImpl draft = imgInfo;

			ImageView imageView = inflateImageView();
			final ImageView imgView = imageView;
			imgView.setTag(draft);

			selectedImageInfos.add(draft);

			if (callback != null)
				callback.onNewCount(maxCount, selectedImageInfos.size());

			// Each id gets its own ImagePostShow instance, stored in the imagePostShow field.
			imagePostShow = new ImagePostShow();
			imagePostShow.setImageDraft(imgInfo);

			// With fixPX 200 this requests a 200 by 200 rendition of the id.
			String url = ZhiyueUrl.genImageUrl0(id, fixPX, fixPX);
			((ZhiyueApplication) activity.getApplication())
					.createScopedImageFetcher().loadImageByUrl(url, imgView,
							new ImageWorker.ImageQuery.Callback() {
								@Override
								public void handle(ImageWorker.ImageQuery query, Bitmap b) {
									// The fetch callback re-tags the view, and only in cyclo mode
									// crops the bitmap and sets it on the view.
									imgView.setTag(draft);

									if (isCycloImage) {
										Bitmap b2 = ImageResizer
												.getCroppedBitmap(b);
										if (b2 == null) {
											Notice.notice(activity,
													"图片转换失败,使用未转换图片");
										} else {
											// The source bitmap is recycled only when cropping
											// returned a different instance, so the displayed
											// bitmap is never one that was recycled.
											if (b2 != b) {
												b.recycle();
												b = b2;
											}
										}

										imgView.setImageBitmap(b);
									}
								}
							});

			imagePostShow.setImageView(imgView);
			imagePostShows.add(imagePostShow);
		}
	}

	public List<ImageDraftImpl> getImageInfos() {
		return selectedImageInfos;
	}

	/**
	 * Builds a display entry for each draft with a non-blank path; null or blank-path drafts stay
	 * in the list without an entry.
	 */
	public void reload() {

		if (selectedImageInfos != null) {
			// The list can shrink during the loop when a local image fails to decode, so the index
			// steps back to revisit the draft that shifted into it.
			for (int i = 0; i < selectedImageInfos.size(); i++) {
				ImageDraftImpl img = selectedImageInfos.get(i);
				if (img != null && StringUtils.isNotBlank(img.getPath())) {
					imagePostShow = new ImagePostShow();
					imagePostShow.setImageDraft(img);
					if (reloadLocalImage(img, img.isLocal()))
						imagePostShows.add(imagePostShow);
					else
						i--;
				}
			}
		}
	}

	/**
	 * A null list is replaced by an empty one so the later size calls and loops have a list to
	 * work on.
	 */
	public void setImageInfos(List<ImageDraftImpl> imageInfos) {
		selectedImageInfos = imageInfos;
		if (selectedImageInfos == null)
			selectedImageInfos = new ArrayList<ImageDraftImpl>(0);

		reload();

		if (callback != null)
			callback.onNewCount(maxCount, selectedImageInfos.size());
	}

	/**
	 * The flag chooses between decoding from the file now and fetching asynchronously; a null
	 * draft gives a notice and false.
	 */
	private boolean reloadLocalImage(ImageDraftImpl img, boolean insertInLocalDataSet) {
		boolean result = true;
		if (img != null) {
			result = onGotImageSuccess(img, true, insertInLocalDataSet);
		} else {
			Notice.notice(activity, "选择图片失败");
			result = false;
		}
		return result;
	}

	public boolean isEmpty() {
		return selectedImageInfos == null || selectedImageInfos.size() == 0 | selectedImageInfos
				.isEmpty();
	}

	public ImageView inflateImageView() {
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(
				imageWidth, imageHeight);
		ImageView imgView = new ImageView(activity);

		imgView.setLayoutParams(params);
		imgView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		imgView.setFocusable(false);
		return imgView;
	}

	/**
	 * Results that are not for the picture dialog are expected to come back as null and are then
	 * ignored.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		List<ImageDraftImpl> selectedInputedImageInfos = pictureDialogController.onActivityResult(
				requestCode, resultCode, data);
		onSelectedImages(selectedInputedImageInfos);
	}

	private void onSelectedImages(
			List<ImageDraftImpl> selectedInputedImageInfos) {
		if (selectedInputedImageInfos != null) {
			for (ImageDraftImpl info : selectedInputedImageInfos) {
				if (info != null) {
					imagePostShow = new ImagePostShow();
					// Only drafts whose image could be shown are added; the contains check keeps
					// an equal draft from being listed twice.
					if (onGotImageSuccess(info, false,
							info.isLocal())) {
						info.setWidth(fixPX);
						info.setHeight(fixPX);
						if(!selectedImageInfos.contains(info))
							selectedImageInfos.add(info);

						imagePostShow.setImageDraft(info);
						imagePostShows.add(imagePostShow);

						if (callback != null) {
							callback.onNewCount(maxCount,
									selectedImageInfos.size());
						}
					}
				} else {
					Notice.notice(activity, "选择图片失败");
				}
			}
		}
	}

	/**
	 * Local drafts are decoded, rotated and cropped synchronously; other drafts go to the scoped
	 * fetcher. The method returns false only when a local file fails to decode, in which case the
	 * draft has already been removed and the count reported. Remote failures show up later in the
	 * fetch callback, after true was returned.
	 */
	protected boolean onGotImageSuccess(final ImageDraftImpl imageInfo,
			boolean isReload, boolean insertInLocalDataSet) {
		ImageView imgView = inflateImageView();

		imgView.setTag(imageInfo);

		if (insertInLocalDataSet) {
			// Decodes a sampled bitmap near 200 by 200 to limit memory use.
			Bitmap bmp = ImageResizer.decodeSampledBitmapFromFile(
					imageInfo.getPath(), FIX_HEIGHT, FIX_HEIGHT);
			if (bmp == null) {
				Notice.notice(activity, "图片原始数据失效");
				int index = findPos(imageInfo);
				if (index != -1) {
					selectedImageInfos.remove(index);
				}
				if (callback != null) {
					callback.onNewCount(maxCount, selectedImageInfos.size());
				}
				return false;
			}

			// A null rotation result keeps the unrotated bitmap; a new instance replaces the old
			// one, which is recycled.
			Bitmap b = ImageResizer.rotateBitmap(bmp, imageInfo.getRotate());
			if (b == null) {
				Notice.notice(activity, "图片旋转失败,使用未旋转图片");
			} else {
				if (b != bmp) {
					bmp.recycle();
					bmp = b;
				}
			}

			if (isCycloImage) {
				Bitmap b2 = ImageResizer.getCroppedBitmap(bmp);
				if (b2 == null) {
					Notice.notice(activity, "图片转换失败,使用未转换图片");
				} else {
					if (b2 != bmp) {
						bmp.recycle();
						bmp = b2;
					}
				}
			}
			imgView.setImageBitmap(bmp);
		} else {
			ZhiyueScopedImageFetcher imageFetcher = ((ZhiyueApplication) activity
					.getApplication()).createScopedImageFetcher();
			final ImageView imgView2 = imgView;
			imageFetcher.loadImage(imageInfo.getPath(), FIX_HEIGHT,
					FIX_HEIGHT, imgView, new ImageWorker.ImageQuery.Callback() {

						@Override
						public void handle(ImageWorker.ImageQuery query, Bitmap b) {

							// A failed fetch removes the draft from selectedImageInfos, but its
							// display entry stays in imagePostShows.
							if(b == null){
								int index = findPos(imageInfo);
								if (index != -1) {
									selectedImageInfos.remove(imageInfo);
								}
								if (callback != null) {
									callback.onNewCount(maxCount, selectedImageInfos.size());
								}
							}else{
								if (isCycloImage) {
									Bitmap b2 = ImageResizer.getCroppedBitmap(b);
									if (b2 == null) {
										Notice.notice(activity, "图片转换失败,使用未转换图片");
									} else {
										if (b2 != b) {
											b.recycle();
											b = b2;
										}
									}
									imgView2.setImageBitmap(b);
								}
							}
							imgView2.setTag(imageInfo);
						}

					});
		}

		// Writes into the shared field, so the caller's fresh ImagePostShow must already be in
		// place.
		imagePostShow.setImageView(imgView);
		return true;
	}

	/**
	 * Display entries are always dropped; drafts are dropped when null or local, or all of them
	 * when isCache is false.
	 */
	public void clearImages(boolean isCache) {
		imagePostShows = new ArrayList<ImagePostShow>();

		// Walks backwards so a removal does not shift the indices still to be visited.
		for (int i = selectedImageInfos.size() - 1; i >= 0; i--) {
			ImageDraftImpl imgInfo = selectedImageInfos.get(i);
			if ((imgInfo == null || imgInfo.isLocal()) || !isCache)
				selectedImageInfos.remove(i);
		}

		if (callback != null)
			callback.onNewCount(maxCount, selectedImageInfos.size());
	}
}
