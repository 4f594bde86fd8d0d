/*
 * Shows the images queued for upload as grid cells, plus a trailing add cell that opens the
 * picture dialog until the count limit is reached. The controller passes its inherited
 * imagePostShows list to the inner adapter through setGridList, which has to be called again after
 * that list changes; clearImages does this. The adapter keeps the same list reference, so deleting
 * a cell removes the item from the controller's list directly. The optional add listener is told
 * to show or hide a notice depending on whether the list is empty.
 */
package com.dormevio.zhiyue.android.view.activity;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.meta.draft.ImagePostShow;
import com.dormevio.zhiyue.android.utils.DensityUtil;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;

import java.util.List;

public class GridImagesUploadController extends ImagesUploadController {
	private OnAddImgListener onAddImgListener;

	public void setOnAddImgListener(OnAddImgListener onAddImgListener) {
		this.onAddImgListener = onAddImgListener;
	}

	public void setOnDeleteImgListener(OnDeleteImgListener onDeleteImgListener) {
		this.onDeleteImgListener = onDeleteImgListener;
	}

	private OnDeleteImgListener onDeleteImgListener;

	GridView gridView;
	ImageUploadAdapter adapter;
	PictureDialogBuilder pictureDialogBuilder;
	int maxSize;
	int imageWidth, imageHeight;
	boolean isCycloImage;
	Activity activity;

	public GridImagesUploadController(
			Activity activity,
			GridView gridView,
			int imageCountLimit,
			int FIXPX,
			int FIXPY,
			Boolean isCycloImage,
			int take_picture_flag,
			int peek_picture_flag) {

		// The thumbnail size passed up is 60dp in pixels; maxSize copies imageCountLimit for use
		// by the adapter and the click checks.
		super(activity,
				((ZhiyueApplication) activity.getApplication())
						.getSystemManager(), isCycloImage, imageCountLimit,
				FIXPX, FIXPY, DensityUtil.dp2px(activity, 60),
				take_picture_flag, peek_picture_flag);

		this.gridView = gridView;
		this.maxSize = imageCountLimit;
		this.isCycloImage = isCycloImage;
		this.activity = activity;
		this.imageHeight = FIXPY;
		this.imageWidth = FIXPX;
		this.adapter = new ImageUploadAdapter(activity);
		this.pictureDialogBuilder = new PictureDialogBuilder(activity,pictureDialogController);

		gridView.setAdapter(adapter);
	}

	/**
	 * A null imagePostShows is ignored by setList, so the adapter keeps whatever list it had
	 * before.
	 */
	public void setGridList() {
		adapter.setList(imagePostShows);
	}

	@Override
	public void clearImages(boolean delete) {
		// Clear first, then rebind, so the grid redraws from the emptied list.
		super.clearImages(delete);
		setGridList();
	}

	class ImageUploadAdapter extends BaseAdapter {
		List<ImagePostShow> imageList;
		ImageView view;
		Activity activity;

		public ImageUploadAdapter(Activity activity) {
			this.activity = activity;
		}

		public void setList(List<ImagePostShow> list) {
			if (list != null) {
				imageList = list;
				notifyDataSetChanged();
			}
		}

		// One extra cell for the add button until the limit is reached
		@Override
		public int getCount() {
			// With maxSize 9: a null list gives 1 cell (the add button), 3 images give 4 cells,
			// and 9 images give 9 cells with no add cell; any images past maxSize are not shown.
			return imageList == null ? 1
					: (imageList.size() >= maxSize ? maxSize : imageList.size() + 1);
		}

		@Override
		public Object getItem(int position) {
			return imageList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// convertView is never reused, so each call builds or fetches a fresh view.
			view = null;
			// An empty list still has one cell (see getCount), and position 0 becomes the add
			// button.
			if (imageList == null || imageList.size() == 0) {
				if (position == 0) {
					view = inflateImageView();
					view.setImageResource(R.drawable.add_img);
					view.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							
							// The limit is checked against the inherited selectedImageInfos, not
							// against the adapter's list.
							if (selectedImageInfos.size() >= maxSize) {
								Notice.notice(activity, "图片不能大于" + maxSize
										+ "张");
								return;
							}
							pictureDialogBuilder.show(maxSize > 1, maxSize,
									selectedImageInfos);
						}
					});
				}
				if (onAddImgListener != null) {
					onAddImgListener.showNotice();
				}

			} else {
				if (onAddImgListener != null) {
					onAddImgListener.hideNotice();
				}
				// The index one past the last image is the add cell, which getCount only provides
				// while the size is below maxSize.
				if (position == imageList.size()) {
					view = inflateImageView();
					view.setImageResource(R.drawable.add_img);
					view.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {

							if (selectedImageInfos.size() >= maxSize) {
								Notice.notice(activity, "图片不能大于" + maxSize
										+ "张");
								return;
							}
							pictureDialogBuilder.show(maxSize > 1, maxSize,
									selectedImageInfos);
						}
					});
				} else {
					ImagePostShow imagePostShow = imageList.get(position);
					// Each ImagePostShow supplies its own ImageView instead of a newly inflated
					// one.
					view = imagePostShow.getImageView();
					view.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							showOperateImageDialog(v, new ImageDeleteCallback() {
								@Override
								public void onDelete(int item) {
									// Only choice 0 of the operate dialog deletes; any other
									// choice does nothing here.
									switch (item) {
									case 0:
										// The bitmaps are released before the item is removed;
										// position is the one captured when the cell was bound,
										// and notifyDataSetChanged rebinds the remaining cells
										// with updated positions.
										ImageWorker.recycleImageViewChilds(v);
										imageList.remove(position);
										notifyDataSetChanged();
										if (onDeleteImgListener != null) {
											onDeleteImgListener.onDelete();
										}
									}
								}
							});
						}
					});

				}
			}

			return view;
		}
	}

	/**
	 * getView calls showNotice while the list is empty and hideNotice otherwise, once per bound
	 * cell.
	 */
	public interface OnAddImgListener {
		public void showNotice();

		public void hideNotice();
	}

	public interface OnDeleteImgListener {
		public void onDelete();
	}
}
