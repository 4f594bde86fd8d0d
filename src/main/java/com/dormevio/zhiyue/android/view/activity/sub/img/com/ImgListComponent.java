/*
 * Shows the chosen images as a strip of numbered tiles inside the footer, each tile sized from a
 * quarter of the usable screen width. Callers rebuild the strip with deleteAll and then addView
 * for each image, or drop one tile with deleteView, which renumbers the tiles after it; show and
 * hide toggle the whole footer. Thumbnails come from the scoped image fetcher and are kept in
 * bitmapCache by path, so a tile re-added for the same path reuses its bitmap. Tile clicks go to
 * every registered ImgClicker.
 */
package com.dormevio.zhiyue.android.view.activity.sub.img.com;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.io.net.ZhiyueUrl;
import com.dormevio.zhiyue.android.model.meta.draft.ImageDraftImpl;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.view.activity.sub.img.ImgClicker;
import com.dormevio.zhiyue.android.view.activity.sub.img.model.holder.ComImgHolder;
import com.dormevio.zhiyue.android.view.activity.sub.img.model.holder.ImgFactory;
import com.dormevio.zhiyue.android.view.activity.utils.ImgSize;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ImgListComponent {
	/**
	 * Thumbnails keyed by image path, filled by the fetcher callbacks in loadData; its initial
	 * capacity is the max given to the constructor.
	 */
	private final HashMap<String, Bitmap> bitmapCache;

	private final Activity activity;

	private final View footer;

	private final LinearLayout imgList;

	private final ImgSize imgSize;

	private final ZhiyueScopedImageFetcher imageFetcher;

	private final ArrayList<ImgClicker> clickers = new ArrayList<ImgClicker>(4);

	private final ViewGroup.LayoutParams initLayoutParams;

	public ImgListComponent(Activity activity, ZhiyueScopedImageFetcher imageFetcher, int max) {
		this.activity = activity;
		this.imageFetcher = imageFetcher;
		this.footer = activity.findViewById(R.id.footer);
		this.bitmapCache = new HashMap<String, Bitmap>(max);
		this.imgList = (LinearLayout) activity.findViewById(R.id.post_img_holder);
		// The tile size is fixed once here, so every tile built later shares it.
		this.imgSize = new ImgSize(getSize());
		this.initLayoutParams = footer.getLayoutParams();
	}

	public void addClicker(ImgClicker clicker) {
		this.clickers.add(clicker);
	}

	// //////////////////////////////////////////
	// ///////////本类独有的/////////////////////
	// //////////////////////////////////////////
	public void recycle() {
		// Bitmaps are recycled in place but their entries stay in the map; loadData's isRecycled
		// check then treats them as misses and reloads.
		for (Map.Entry<String, Bitmap> entry : this.bitmapCache.entrySet()) {
			Bitmap bitmap = entry.getValue();
			if (bitmap != null && !bitmap.isRecycled())
				bitmap.recycle();
		}
	}

	public void deleteAll() {
		// Only the tile views go; bitmapCache keeps its entries, so re-adding the same paths can
		// reuse them.
		imgList.removeAllViews();
	}

	public void addView(ImageDraftImpl src) {
		View view = createImgView();
		final ComImgHolder holder = (ComImgHolder) view.getTag();
		holder.setSrc(src);
		
		holder.getItem().setOnClickListener(new View.OnClickListener() {				
			@Override
			public void onClick(View v) {
				NBSEventTraceEngine.onClickEventEnter(v, this);
				// The holder is put on the clicked view so each clicker can read the tile's image
				// from v.getTag().
				v.setTag(holder);
				for (ImgClicker clicker : clickers)
					clicker.click(v);
				NBSEventTraceEngine.onClickEventExit();
			}
		});
		
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				imgSize.getWidth(), imgSize.getHeight());
		holder.getItem().setLayoutParams(params);

		view.setPadding(8, 0, 8, 0);

		imgList.addView(view);
		// loadData reapplies the same size and starts the thumbnail load after the view is
		// attached.
		loadData(view);
	}

	public void deleteView(ImageDraftImpl src) {
		int index = getIndex(src);
		if (index >= 0) {
			imgList.removeViewAt(index);
			// Example: with four tiles, deleting index 1 leaves three, and the tiles now at
			// indexes 1 and 2 are relabelled "2" and "3".
			resetNumbers(index);
		}
	}

	public void hide() {
		this.footer.setVisibility(View.GONE);
	}

	public void show() {
		this.footer.setVisibility(View.VISIBLE);
	}

	// //////////////////////////////////////////
	// ////////////////内部逻辑/////////////////
	// //////////////////////////////////////////
	private void resetNumbers(int index) {
		// Labels are 1-based positions, so only tiles from the removed index onwards change.
		for (int i = index; i < imgList.getChildCount(); i++)
			((ComImgHolder) imgList.getChildAt(i).getTag()).getNumber().setText("" + (i + 1));
	}

	private int getIndex(ImageDraftImpl src) {
		if (src == null || src.getPath() == null)
			return -1;
		for (int i = 0; i < imgList.getChildCount(); i++) {
			View view = imgList.getChildAt(i);
			ComImgHolder holder = (ComImgHolder) view.getTag();
			// Only the argument's path is trimmed before comparing; the first tile with an equal
			// path wins.
			if (holder.getSrc() != null
					&& holder.getSrc().getPath().equals(src.getPath().trim()))
				return i;
		}
		return -1;
	}

	private View createImgView() {
		LayoutInflater inflater = activity.getLayoutInflater();
		// Inflated without a parent; addView sets the layout params before adding it to imgList.
		View view = inflater.inflate(R.layout.photo_item, null);
		ComImgHolder holder = ImgFactory.createCom(view);
		view.setTag(holder);
		return view;
	}

	// 通过activity的宽度计算
	private int getSize() {
		// Example: a max width of 1080 pixels with a photo_padding of 20 gives (1080 - 40) / 4 =
		// 260, the value passed to ImgSize.
		int max = ((ZhiyueApplication) activity.getApplication())
				.getZhiyueModel().getMaxWidthPixels();
		int padding = getPadding();
		// 这里认为图片平均分布
		int left = max - padding * 2;
		// 减去左右padding后采用4等分
		return left / 4;
	}

	private int getPadding() {
		// 从资源中获取内边距等
		return activity.getResources().getDimensionPixelSize(
				R.dimen.photo_padding);
	}

	private void loadData(View view) {
		final ComImgHolder holder = (ComImgHolder) view.getTag();
		RelativeLayout.LayoutParams imgParams = new RelativeLayout.LayoutParams(
				imgSize.getWidth(), imgSize.getHeight());
		holder.getItem().setLayoutParams(imgParams);

		if (holder.getSrc() != null) {
			// 如果有缓存，则直接使用
			Bitmap bitmap = this.bitmapCache.get(holder.getSrc().getPath());
			// A recycled bitmap cannot be drawn, so it falls through to a fresh load.
			if (bitmap != null && !bitmap.isRecycled()) {
				holder.getImg().setImageBitmap(bitmap);
				return;
			}

			if (holder.getSrc().isLocal()) {
				this.imageFetcher.loadLocalImage(
						holder.getSrc().getPath(),
						imgSize.getWidth(),
						imgSize.getHeight(),
						holder.getImg(),
						new ImageWorker.ImageQuery.Callback() {
							@Override
							public void handle(ImageWorker.ImageQuery query, Bitmap bitmap) {
								// The cache key is read from the holder when the callback fires,
								// not when the load starts.
								bitmapCache.put(holder.getSrc().getPath(),
										bitmap);
							}
						});
			} else {
				// Remote images are requested at tile dimensions through a URL built from the
				// stored path.
				String url = ZhiyueUrl.genImageUrl0(holder.getSrc().getPath(),
						imgSize.getWidth(), imgSize.getHeight());
				this.imageFetcher.loadImageByUrl(url, holder.getImg(),
						new ImageWorker.ImageQuery.Callback() {
							@Override
							public void handle(ImageWorker.ImageQuery query, Bitmap bitmap) {
								bitmapCache.put(holder.getSrc().getPath(),
										bitmap);
							}
						});
			}

		}
	}

}
