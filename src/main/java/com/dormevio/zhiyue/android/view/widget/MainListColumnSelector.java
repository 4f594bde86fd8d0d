/*
 * Builds a column selector view whose grid shows at most eight cells from a list of ClipMeta.
 * setData compares the new list with the current one element by element and rebuilds the adapter
 * only when they differ, recycling the old images first. The first seven cells show a clip's name
 * and image and report clicks to Listerner. The eighth cell is an "all" entry: it opens
 * ColumnSelectActivity with the full list, registers badges for the overflow clips, and stores
 * them in the ZhiyueModel. Building that cell needs the context to be an Activity.
 */
package com.dormevio.zhiyue.android.view.widget;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.HeadLine;
import com.dormevio.zhiyue.android.conf.ImageLoaderZhiyue;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.view.activity.order.street.ColumnSelectActivity;
import com.dormevio.zhiyue.android.view.badge.BadgeRegister;

import java.util.ArrayList;
import java.util.List;

public class MainListColumnSelector {

	static final String TAG = "MainListColumnSelector";

	public static interface Listerner {
		void onColumnClick(ClipMeta clipMeta);
	}

	final Listerner listerner;
	final LayoutInflater inflater;
	List<HeadLine> listHeadLine;
	List<ClipMeta> clipMetasAll;

	final ZhiyueScopedImageFetcher imageFetcher;
	final Context context;
	ViewGroup v;
	Boolean inStreet;
	Boolean inGroup;
	private final int width;
	private int height;

	public MainListColumnSelector(Context context, int width, ZhiyueScopedImageFetcher imageFetcher, List<HeadLine> listHeadLine, Listerner listerner, boolean inStreet, boolean inGroup) {
		this.listerner = listerner;
		this.context = context;
		this.imageFetcher = imageFetcher;
		this.listHeadLine = listHeadLine;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.width = width;
		this.inStreet = inStreet;
		this.inGroup = inGroup;
		v = (ViewGroup) inflater.inflate(R.layout.column_selector, null);
	}

	public void setPagerHeight(int height) {
		this.height = height;
	}

	/**
	 * Returns true when exactly one list is null, when the sizes differ, or when any position
	 * fails equals. It returns false when both are null or all elements match. For example, [a,b]
	 * against [a,c] stops at index 1 and returns true.
	 */
	private boolean diff(List<ClipMeta> data, List<ClipMeta> newData) {
		// 检查是否需要刷新
		boolean diff = true;
		if (data == null || newData == null) {
			// 有至少一个为null的情况下
			diff = !(data == null && newData == null); // 都为null 的时候 不刷新
		} else {
			// 都不为null
			if (data.size() == newData.size()) {
				// 长度一样的时候
				diff = false;
				for (int i = 0; i < data.size(); i++) {
					ClipMeta d = data.get(i);
					ClipMeta nd = newData.get(i);
					if (!d.equals(nd)) {
						diff = true;
						break;
					}
				}
			}
		}
		return diff;
	}

	public void setData(final List<ClipMeta> clipMetaList) {
		boolean needRefresh = diff(clipMetaList, clipMetasAll);
		Log.d(TAG, "needRefresh = " + needRefresh);
		if (needRefresh) {
			// Images shown for the old list are recycled before the adapter is replaced.
			if (clipMetasAll != null && clipMetasAll.size() > 0)
				destoryAllImage();
			// A null list also clears every child of the holder, and the adapter then reports no
			// cells.
			if (clipMetaList == null)
				((ViewGroup) v.findViewById(R.id.column_holder)).removeAllViews();
			this.clipMetasAll = clipMetaList;

			reloadColumn();
		}
	}

	/**
	 * 刷新栏目
	 */
	private void reloadColumn() {
		GridView gridView = (GridView) v.findViewById(R.id.grid_clip_group);
		// Setting a fresh adapter makes the grid request every cell again from the new
		// clipMetasAll.
		gridView.setAdapter(new ClipGroupAdapter());
	}

	private void destoryAllImage() {
		Log.d(TAG, "ViewUtils.recycleImageViewChilds(selector)");
		ImageWorker.recycleImageViewChilds(v.findViewById(R.id.column_holder));
	}

	public ViewGroup getView() {
		return v;
	}

	class ClipGroupAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			if (clipMetasAll == null) {
				return 0;
			}
			// The grid is capped at eight cells. With 5 clips there are 5 cells; with 12 clips
			// there are 8, and the eighth is the "all" entry, not a clip.
			return clipMetasAll.size() > 7 ? 8 : clipMetasAll.size();
		}

		@Override
		public Object getItem(int i) {
			return clipMetasAll.get(i);
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		View tmpView;

		@Override
		public View getView(int i, View view, final ViewGroup viewGroup) {
			View v = null;
			if (view != null) {
				// A recycled cell can come from either branch, so each branch sets its own text
				// and click listener again.
				v = view;
			} else {
				v = inflater.inflate(R.layout.column_selector_item, null);
			}

			final ClipMeta clipMeta = clipMetasAll.get(i);
			if (i == 7) {
				ImageView img = (ImageView) v.findViewById(R.id.column_img);
				TextView name = (TextView) v.findViewById(R.id.column_name);
				name.setText(R.string.vip_message_type_all);
				img.setImageResource(R.drawable.column_all_ico);
				v.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						ColumnSelectActivity.start(context, clipMetasAll,
								inStreet, inGroup);
					}
				});

				// 选择街道的入口
				BadgeRegister.registerStreetMoreBadge(context, (ViewGroup) v,
						inStreet, inGroup);

				// The overflow list runs from index 7 to the end, so 12 clips give indices 7 to
				// 11, which is five clips. With exactly 8 clips, the eighth is reachable only from
				// here.
				ArrayList<ClipMeta> moreClips = new ArrayList<ClipMeta>();
				for (int j = 7; j < clipMetasAll.size(); j++) {
					ClipMeta moreClip = clipMetasAll.get(j);
					moreClips.add(moreClip);
					// 传递true
					BadgeRegister.registerStreetMoreItemBadge(context, null, i,
							moreClip, inStreet, inGroup, true);
				}
				// The model is reached by casting the context to Activity. inGroup decides which
				// model list receives the overflow clips.
				ZhiyueModel zhiyueModel = ((ZhiyueApplication) ((Activity) context).getApplication())
						.getZhiyueModel();
				if (inGroup) {
					zhiyueModel.setGroupMoreClips(moreClips);
				} else {
					zhiyueModel.setSelectMoreClips(moreClips);
				}
			} else {
				ImageView img = (ImageView) v.findViewById(R.id.column_img);
				TextView name = (TextView) v.findViewById(R.id.column_name);
				name.setText(clipMeta.getName());
				if (StringUtils.isNotBlank(clipMeta.getImage())) {
					ImageLoaderZhiyue.getInstance()
							.displayImagePortrait60to60(clipMeta.getImage(),
									img, ImageLoaderZhiyue
											.getSplitMenuImageOptions());
				}

				// The field is named explicitly because the local v shadows it. The badge is
				// registered against the outer grid, not the cell.
				GridView gridView = (GridView) MainListColumnSelector.this.v
						.findViewById(R.id.grid_clip_group);
				BadgeRegister.registerStreetItemBadge(context, gridView, i,
						clipMeta, inStreet, inGroup, false);

				v.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// The listener is called without a null check, so the constructor must be
						// given one.
						listerner.onColumnClick(clipMeta);
					}
				});
			}

			return v;
		}
	}

}
