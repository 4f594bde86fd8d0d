/*
 * Lists the columns of a ClipMetaList in order, one row each; onDataSetChanged swaps in the new
 * list and tells the ListView to rebind its rows.
 */
package com.dormevio.zhiyue.android.view.navigation.adapter;

import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMetaList;
import com.dormevio.zhiyue.android.view.navigation.model.pojo.MenuAdapterContext;
import com.dormevio.zhiyue.android.view.navigation.utils.IDataSetChanger;

/**
 * The app's columns one per row.
 */
public class VerticalMenuAdapter extends AbstractMenuAdapter implements IDataSetChanger {
	private ClipMetaList clips;

	public VerticalMenuAdapter(MenuAdapterContext menuContext, ClipMetaList clips) {
		super(menuContext);
		this.clips = clips;
	}

	@Override
	public void onDataSetChanged(ClipMetaList appClips) {
		this.clips = appClips;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so getClipMeta is never asked for a row then.
		return clips == null ? 0 : clips.size();
	}

	@Override
	public ClipMeta getClipMeta(int position) {
		return clips.get(position);
	}
}
