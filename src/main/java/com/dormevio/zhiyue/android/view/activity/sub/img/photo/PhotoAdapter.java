/*
 * Adapter for the album grid: one tile per image in allImages, with a check mark on tiles whose
 * path is in the selection. Tapping a tile calls update, which toggles the image in selectedImages
 * after checking the count limit and optional minimum size, refreshes the activity's counter,
 * tells the ShowPreviewCallback, rebuilds the path map and redraws the grid. getView reuses views
 * by path: a view already bound to the same image only gets its marks refreshed, otherwise the
 * image is rebound and its thumbnail reloaded, and the load callback then reapplies the check
 * mark.
 */
package com.dormevio.zhiyue.android.view.activity.sub.img.photo;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.api.io.net.ZhiyueUrl;
import com.dormevio.zhiyue.android.model.meta.draft.ImageDraftImpl;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.view.activity.sub.img.ImgClicker;
import com.dormevio.zhiyue.android.view.activity.sub.img.model.holder.ComImgHolder;
import com.dormevio.zhiyue.android.view.activity.sub.img.model.holder.ImgFactory;
import com.dormevio.zhiyue.android.view.activity.sub.img.model.holder.NumberHolder;
import com.dormevio.zhiyue.android.view.activity.utils.ImgSize;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

class PhotoAdapter extends BaseAdapter {

	private final Activity activity;

	private final ZhiyueScopedImageFetcher imageFetcher;

	// 相册中的全部图片
	public List<ImageDraftImpl> allImages;

	// 传进来的已选图片
	public List<ImageDraftImpl> selectedImages;

	private final ImgSize imgSize;

	/**
	 * Maximum number of selected images; adds at or above it are refused with a notice.
	 */
	private final int IMG_MAX_SIZE;
	
	/**
	 * Minimum height and width; when both are 0 the size check in update is skipped.
	 */
	private final int IMG_MIN_HEIGHT;
	private final int IMG_MIN_WIDTH;

	// 记录src的出现顺序
	private final Map<String, Integer> map;

	// 打开图片的监听
	private final ImgClicker imgClicker;

	ShowPreviewCallback callback;

	public PhotoAdapter(Activity activity,
			ZhiyueScopedImageFetcher imageFetcher,
			List<ImageDraftImpl> allImages,
			List<ImageDraftImpl> selectedImages, ImgSize imgSize,
			int imgMaxSize, ImgClicker imgClicker,
			ShowPreviewCallback callback, int imgMinHeight, int imgMinWidth) {
		this.activity = activity;
		this.imageFetcher = imageFetcher;
		this.allImages = allImages;
		this.selectedImages = selectedImages;
		this.imgSize = imgSize;
		this.IMG_MAX_SIZE = imgMaxSize;
		IMG_MIN_HEIGHT = imgMinHeight;
		IMG_MIN_WIDTH = imgMinWidth;
		this.imgClicker = imgClicker;

		this.callback = callback;
		int size = selectedImages == null ? 0 : selectedImages.size();
		this.map = new HashMap<String, Integer>(size);
		buildMap();
	}

	@Override
	public int getCount() {
		// A null album list shows an empty grid.
		return this.allImages == null ? 0 : this.allImages.size();
	}

	@Override
	public ImageDraftImpl getItem(int i) {
		return this.allImages == null ? null : this.allImages.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewgroup) {
		if (view == null) {
			view = createImgView();
		}
		NumberHolder holder = (NumberHolder) view.getTag();
		// Same image as before: only the marks are cleared and reapplied, keeping the loaded
		// thumbnail.
		if (holder.getSrc() != null
				&& getItem(i).getPath().equals(holder.getSrc().getPath())) {
			clearNumber(view);
			resetViewNumber(holder);
		} else {
			holder.setSrc(getItem(i));
			// Each selected entry with this tile's path is swapped for the album's instance, so
			// selectedImages holds the same objects the tiles carry, which update later passes to
			// remove.
			for (int y = 0; y < selectedImages.size(); y++) {
				ImageDraftImpl imageDraft = selectedImages.get(y);
				if (StringUtils.equals(imageDraft.getPath(), holder.getSrc()
						.getPath())) {
					selectedImages.remove(y);
					selectedImages.add(y, holder.getSrc());
				}
			}
			// 清除旧图片，防止数据缓存混乱
			clearData(view);
			// The check mark comes back in the load callback, once the bitmap arrives.
			loadData(holder);
		}
		return view;
	}

	private void clearData(View view) {
		ImageWorker.recycleImageViewChilds(view);
		clearNumber(view);
	}

	private void clearNumber(View view) {
		NumberHolder holder = (NumberHolder) view.getTag();
		// Resets the tile to the unselected look; isAdd reads an INVISIBLE gridSelect as not
		// selected.
		holder.getNumber().setText("");
		holder.getNumber().setVisibility(View.INVISIBLE);
		holder.getGridSelect().setVisibility(View.INVISIBLE);
	}

	private void loadData(final NumberHolder holder) {
		if (holder.getSrc().isLocal()) {
			this.imageFetcher.loadLocalImage(holder.getSrc().getPath(),
					imgSize.getWidth(), imgSize.getHeight(), holder.getImg(),
					new ImageWorker.ImageQuery.Callback() {
						@Override
						public void handle(ImageWorker.ImageQuery query, Bitmap bitmap) {
							resetViewNumber(holder);
						}
					});
		} else {
			String url = ZhiyueUrl.genImageUrl0(holder.getSrc().getPath(),
					imgSize.getWidth(), imgSize.getHeight());
			this.imageFetcher.loadImageByUrl(url, holder.getImg(),
					new ImageWorker.ImageQuery.Callback() {
						@Override
						public void handle(ImageWorker.ImageQuery query, Bitmap bitmap) {
							resetViewNumber(holder);
						}
					});
		}
	}

	private void resetViewNumber(NumberHolder holder) {
		// Only the check mark is shown; the number label stays as clearNumber left it. Example:
		// selection [a, b] gives map {a: 1, b: 2}, so a tile for b gets its mark.
		if (holder.getSrc() != null
				&& allImages.contains(holder.getSrc())) {
			Integer number = map.get(holder.getSrc().getPath());
			if (number != null) {
				holder.getGridSelect().setVisibility(View.VISIBLE);
			}
		}
	}

	private View createImgView() {
		LayoutInflater inflater = activity.getLayoutInflater();
		View view = inflater.inflate(R.layout.photo_item, null);
		// The listener retags the clicked item with this holder so update can read it from the
		// view.
		final NumberHolder holder = ImgFactory.createNumber(view);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				imgSize.getWidth(), imgSize.getHeight());
		holder.getItem().setLayoutParams(params);
		holder.getItem().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NBSEventTraceEngine.onClickEventEnter(v, this);
				v.setTag(holder);
				update(v);
				NBSEventTraceEngine.onClickEventExit();
			}
		});
		view.setTag(holder);
		return view;
	}

	public void buildMap() {
		this.map.clear();
		int size = this.selectedImages == null ? 0 : this.selectedImages
				.size();
		for (int i = 0; i < size; i++) {
			ImageDraftImpl src = this.selectedImages.get(i);
			// With duplicate paths the later position overwrites the earlier one.
			this.map.put(this.selectedImages.get(i).getPath(), i + 1);
		}
	}

	public void resetNumber(View view) {
		ComImgHolder holder = (ComImgHolder) view.getTag();
		// Reads the number label's visibility as the selected state, unlike update, which reads
		// the check mark; a new pick is labelled with the list size after adding, for example 3
		// for the third image.
		if (isAdd(holder.getNumber())) {
			if (selectedImages.size() >= IMG_MAX_SIZE) {
				Notice.notice(activity, "图片不能大于" + IMG_MAX_SIZE + "张");
				return;
			}
			selectedImages.add(holder.getSrc());
			holder.getNumber().setText("" + selectedImages.size());
			holder.getNumber().setVisibility(View.VISIBLE);
		} else {
			selectedImages.remove(holder.getSrc());
			holder.getNumber().setText("");
			holder.getNumber().setVisibility(View.INVISIBLE);
		}
		buildMap();
		// Redrawing makes getView reapply marks from the rebuilt map.
		super.notifyDataSetChanged();
	}

	public void update(View view) {
		NumberHolder holder = (NumberHolder) view.getTag();
		// An INVISIBLE check mark means not selected, so this click adds; any other visibility
		// removes.
		if (isAdd(holder.getGridSelect())) {
			if (selectedImages.size() >= IMG_MAX_SIZE) {
				Notice.notice(activity, "图片不能大于" + IMG_MAX_SIZE + "张");
				return;
			}
			
			if(IMG_MIN_HEIGHT != 0 || IMG_MIN_WIDTH != 0){
				ImageDraftImpl imageDraftImpl = holder.getSrc();
				if(imageDraftImpl == null){
					return;
				}
				int heightMin = imageDraftImpl.getHeight();
				int widthMin = imageDraftImpl.getWidth();
				
				// Stored dimensions of 0 mean unknown, so only the file's header is decoded to get
				// them.
				if(heightMin == 0 || widthMin == 0){
					// 只读取图片尺寸，不加载像素
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inJustDecodeBounds = true;
					NBSBitmapFactoryInstrumentation.decodeFile(imageDraftImpl.getPath(), options);
					heightMin = options.outHeight;
					widthMin = options.outWidth;
				}
				// Example: with minimums of 300 x 200 (height x width), a 250-pixel-tall image is
				// refused whatever its width.
				if (heightMin < IMG_MIN_HEIGHT
						|| widthMin < IMG_MIN_WIDTH) {
					Notice.notice(activity, "图片尺寸不能小于" + IMG_MIN_HEIGHT
							+ "x" + IMG_MIN_WIDTH);
					return;
				}
			}
			// The check mark is not set here; the redraw after buildMap shows it because getView
			// finds the path in the map.
			selectedImages.add(holder.getSrc());
			((TextView) activity.findViewById(R.id.count_seleted))
					.setText(String.format(activity.getString(R.string.text_char_count_hint),""+selectedImages.size(),this.allImages.size()));
			((TextView) activity.findViewById(R.id.count_seleted))
					.setVisibility(View.VISIBLE);
			if (callback != null) {
				callback.onShow(true);
			}
		} else {
			// Removal clears the mark directly and hides the counter once the selection is empty.
			selectedImages.remove(holder.getSrc());
			((TextView) activity.findViewById(R.id.count_seleted))
					.setText(String.format(activity.getString(R.string.text_char_count_hint),""+selectedImages.size(), this.allImages.size()));
			if (selectedImages.size() == 0) {
				((TextView) activity.findViewById(R.id.count_seleted))
						.setVisibility(View.GONE);
			} else {
				((TextView) activity.findViewById(R.id.count_seleted))
						.setVisibility(View.VISIBLE);
			}
			clearNumber(view);
			if (callback != null) {
				callback.onShow(false);
			}
		}
		buildMap();
		super.notifyDataSetChanged();
		// Reached only after an actual change; the early returns for the limit or size checks skip
		// the click listener.
		imgClicker.click(view);
	}

	private static boolean isAdd(View number) {
		// Only INVISIBLE counts as unselected; a GONE view is treated as already selected.
		return number.getVisibility() == View.INVISIBLE;
	}

	public interface ShowPreviewCallback {
		void onShow(boolean flag);
	}

}
