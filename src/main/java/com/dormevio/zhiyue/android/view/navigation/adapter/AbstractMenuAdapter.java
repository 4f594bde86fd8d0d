/*
 * Binds one column to each cell for any list or grid built from a MenuAdapterContext. getView
 * reuses or inflates the context's layout, applies an optional fixed cell size and a background
 * cycled by position, fills the name and icon when the layout has those views, and attaches a
 * ViewItemListener that carries the position, this adapter and the context's action, counts
 * manager and model. Subclasses supply getCount and getClipMeta, which must agree on which
 * positions exist.
 */
package com.dormevio.zhiyue.android.view.navigation.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.conf.ImageLoaderZhiyue;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.view.navigation.model.pojo.MenuAdapterContext;
import com.dormevio.zhiyue.android.view.utils.listener.item.ViewItemListener;

/**
 * A menu of columns: each cell shows the column's icon and name and opens the column on a tap
 * (ViewItemListener). Subclasses say which column sits at a position.
 */
public abstract class AbstractMenuAdapter extends BaseAdapter {

	protected final MenuAdapterContext menuContext;

	public AbstractMenuAdapter(MenuAdapterContext menuContext) {
		this.menuContext = menuContext;
	}

	public abstract ClipMeta getClipMeta(int position);

	@Override
	public Object getItem(int position) {
		return getClipMeta(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids are not stable when the column list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// attachToRoot is false so the parent's layout params apply while the list itself adds
			// the view.
			convertView = menuContext.getInflater().inflate(menuContext.getResIds().getLayoutId(), parent, false);
		}
		if (menuContext.getItemSize() != null) {
			// AbsListView.LayoutParams because cells live in a ListView or GridView; they replace
			// the inflated params on every bind.
			convertView.setLayoutParams(new AbsListView.LayoutParams(menuContext.getItemSize().getWidth(),
					menuContext.getItemSize().getHeight()));
		}
		int[] bgs = menuContext.getBgResIds();
		if (bgs != null && bgs.length > 0) {
			// Backgrounds cycle by position: with 4 backgrounds, position 5 gets bgs[1]; it is set
			// on each bind so a recycled view takes its new position's colour.
			convertView.setBackgroundResource(bgs[position % bgs.length]);
		}

		ClipMeta clip = getClipMeta(position);
		TextView name = (TextView) convertView.findViewById(R.id.nav_grid_clip_name);
		// The null checks let layouts without a name or image view use this adapter.
		if (name != null) {
			name.setText(clip.getName());
		}
		ImageView img = (ImageView) convertView.findViewById(R.id.nav_grid_item_img);
		if (img != null) {
			setImage(img, clip, position);
		}
		// A new listener on each bind keeps a recycled view from opening the column of its old
		// position.
		convertView.setOnClickListener(new ViewItemListener(menuContext.getMenuAction(), this, position,
				menuContext.getContext(), menuContext.getAppCountsManager(), menuContext.getZhiyueModel()));
		return convertView;
	}

	private void setImage(ImageView img, ClipMeta clip, int position) {
		// The image view is resized in place, only when it already has layout params to change.
		if (menuContext.getImgSize() != null && img.getLayoutParams() != null) {
			img.getLayoutParams().width = menuContext.getImgSize().getWidth();
			img.getLayoutParams().height = menuContext.getImgSize().getHeight();
		}
		int[] defaults = menuContext.getImgResIds();
		// Default pictures cycle the same way as backgrounds; 0 stands for no default and makes
		// the second branch below fail.
		int defaultImg = defaults != null && defaults.length > 0 ? defaults[position % defaults.length] : 0;
		// Order of choice: a non-blank remote icon first, then the default picture when forced and
		// present, else INVISIBLE, which keeps the image's space so names stay aligned.
		if (StringUtils.isNotBlank(clip.getIcon())) {
			img.setVisibility(View.VISIBLE);
			ImageLoaderZhiyue.getInstance().displayImagePortrait90to90(clip.getIcon(), img,
					ImageLoaderZhiyue.getSplitMenuImageOptions());
		} else if (menuContext.isForceDefaultIm() && defaultImg != 0) {
			img.setVisibility(View.VISIBLE);
			img.setImageResource(defaultImg);
		} else {
			img.setVisibility(View.INVISIBLE);
		}
	}
}
