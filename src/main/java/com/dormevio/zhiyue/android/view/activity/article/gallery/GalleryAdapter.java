/*
 * Backs a grid of article photos. Each cell shows one ImageInfo at a shared ItemSize, and tapping
 * a cell hands its image id to a GotoArticleGallary callback. All dependencies arrive bundled in
 * an AdapterContext that the caller fills before building the adapter. A null image list gives an
 * empty grid.
 */
package com.dormevio.zhiyue.android.view.activity.article.gallery;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.api.model.meta.ImageInfo;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.view.navigation.model.pojo.ItemSize;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.List;

class GalleryAdapter extends BaseAdapter {

	/**
	 * Plain holder of the adapter's dependencies. Every field except imageInfos is read in getView
	 * or setHeight, so each one must be set before the grid first asks for a view.
	 */
	public static class AdapterContext {
		public ZhiyueScopedImageFetcher imageFetcher;
		public List<ImageInfo> imageInfos;
		public GotoArticleGallary gotoArticleGallary;
		public LayoutInflater inflater;
		public ItemSize itemSize;
	}

	public interface GotoArticleGallary {
		void to(final String imgId);
	}

	private final AdapterContext adapterContext;

	public GalleryAdapter(AdapterContext adapterContext) {
		this.adapterContext = adapterContext;
	}

	@Override
	public int getCount() {
		return adapterContext.imageInfos == null ? 0
				: adapterContext.imageInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return adapterContext.imageInfos == null ? null
				: adapterContext.imageInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		GalleryHolder holder = null;

		// The first use of a cell inflates the row and stores its GalleryHolder as the tag, so a
		// recycled view can get the holder back without building it again.
		if (convertView == null) {

			convertView = createView();
			holder = new GalleryHolder(convertView);
			convertView.setTag(holder);
		} else {
			ImageWorker.recycleImageViewChilds(convertView);
			holder = (GalleryHolder) convertView.getTag();
		}

		// This is reached only when getCount is positive, so imageInfos is non-null here. The
		// listener is replaced on every bind because a recycled cell must open the image it now
		// shows, not the one it was created for.
		final String imgId = adapterContext.imageInfos.get(position)
				.getImageId();
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NBSEventTraceEngine.onClickEventEnter(v, this);
				adapterContext.gotoArticleGallary.to(imgId);
				NBSEventTraceEngine.onClickEventExit();
			}
		});

		setHeight(convertView);

		// Clears the bitmap left from the cell's previous position, so the old photo does not show
		// while the new one loads at the ItemSize width and height.
		holder.imageView.setImageBitmap(null);

		adapterContext.imageFetcher.loadImage(imgId,
				adapterContext.itemSize.getWidth(),
				adapterContext.itemSize.getHeight(), holder.imageView);

		ImageWorker.hasRecycledImageViewChilds(convertView);

		return convertView;
	}

	/**
	 * Inflating with a null parent leaves the row without layout params, so the first call creates
	 * AbsListView params and later calls resize the existing ones in place. Either way, each cell
	 * gets the calculated width and height.
	 */
	private void setHeight(View convertView) {
		if (convertView.getLayoutParams() == null) {
			convertView
					.setLayoutParams(new AbsListView.LayoutParams(
							adapterContext.itemSize.getWidth(),
							adapterContext.itemSize.getHeight()));
		} else {
			convertView.getLayoutParams().width = adapterContext.itemSize.getWidth();
			convertView.getLayoutParams().height = adapterContext.itemSize.getHeight();
		}
	}

	private View createView() {
		return adapterContext.inflater.inflate(R.layout.photo_gallery_item,
				null);
	}
}
