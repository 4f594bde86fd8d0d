/*
 * A reusable ListView adapter controller: callers hand it a list of items, and it inflates a row
 * layout for each item and passes the row view, the item and a ViewStamp to a SetViewCallBack to
 * fill in. An optional top view takes adapter position 0, so every later row maps to data index
 * position minus one. The inner GenericAdapter keeps its own copy of the items, and the
 * controller's setData, appendData and clear methods forward to it. Subclasses can override
 * getLayoutItemId to give different items different layouts, and genericHolderView to attach a
 * holder object to each new row.
 */
package com.dormevio.zhiyue.android.view.commen;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;

import java.util.ArrayList;
import java.util.List;

public class GenericListController<T> implements GenericListHolderView {
	/**
	 * Passed to SetViewCallBack with each bound row: the data index (already shifted past any top
	 * view) and the layout resource the row was inflated from.
	 */
	public static class ViewStamp {
		private int layoutItemId;
		private int position;

		public ViewStamp(int position, int layoutItemId) {
			super();
			this.position = position;
			this.layoutItemId = layoutItemId;
		}

		public int getPosition() {
			return position;
		}

		public void setPosition(int position) {
			this.position = position;
		}

		public int getLayoutItemId() {
			return layoutItemId;
		}

		public void setLayoutItemId(int layoutItemId) {
			this.layoutItemId = layoutItemId;
		}

	}

	public static class BaseHolderView {
	}

	public interface SetViewCallBack<T> {
		void setData(View view, T t, ViewStamp stamp);
	}

	public interface SetViewCallBackWithIdx {
		void setData(View view, int idx);
	}

	/**
	 * When set, its result replaces the data size as the adapter's row count.
	 */
	public interface SetCount {
		int setCount();
	}

	/**
	 * Key used with View.setTag(int, Object) to store the raw adapter position on each row; setTag
	 * with a key needs an app resource id, so a drawable id is reused here.
	 */
	public static final int POSITION_TAG = R.drawable.ic_launcher;

	class GenericAdapter extends BaseAdapter {

		/**
		 * Last index passed to getItemId, read back through the controller's getPosition.
		 */
		long position;
		List<T> datas = new ArrayList<T>();

		public List<T> getDatas() {
			return datas;
		}

		public void clear() {
			datas.clear();
			this.notifyDataSetChanged();
		}

		/**
		 * A null list is ignored and leaves the current items in place; a non-null list replaces
		 * them, because the items are copied into this adapter's own list.
		 */
		void setData(List<T> datas) {
			if (datas != null) {
				this.datas.clear();
				this.datas.addAll(datas);
				this.notifyDataSetChanged();
			}
		}

		void appendData(List<T> datas) {
			if (datas != null) {
				this.datas.addAll(datas);
				this.notifyDataSetChanged();
			}
		}

		@Override
		public int getCount() {

			// Without a SetCount callback, this is the data size plus addCount; for example, 3
			// items plus a top view give 4 rows.
			return setCount != null ? setCount.setCount() : datas.size() + addCount;
		}

		@Override
		public Object getItem(int idx) {
			// Returns null for any index outside the data, so rows beyond the data (from a larger
			// SetCount value) are bound with a null item.
			return (idx >= 0 && idx < datas.size()) ? datas.get(idx) : null;
		}

		@Override
		public long getItemId(int idx) {
			this.position = idx;
			return idx;
		}

		/**
		 * Position 0 returns the shared topView, and any recycled row that arrives in its place
		 * has its images released first; every other position is shifted down by one. For example,
		 * with a top view, idx 2 binds datas.get(1).
		 */
		public View getView(int idx, View convertView, ViewGroup parent) {
			int realPosition = idx;
			if (topView != null) {
				if (realPosition == 0) {
					if (convertView != null && convertView != topView) {
						ImageWorker.recycleImageViewChilds(convertView);
					}
					return topView;
				}
				realPosition--;
			}
			T t = (T) getItem(realPosition);
			int layoutId = getLayoutItemId(t);

			// A recycled row is reused only if it was tagged under this same layout id; a row that
			// was inflated for another layout, or that is the top view, gets inflated fresh.
			if (convertView == null || convertView == topView || convertView.getTag(layoutId) == null) {
				convertView = activity.getLayoutInflater().inflate(layoutId, null);

				convertView.setTag(genericHolderView(convertView, layoutId));
				// Uses the layout id as both the tag key and its value, which marks the row for
				// the reuse check above.
				convertView.setTag(layoutId, layoutId);
			} else {
				// A reused row has its image views recycled before the callbacks bind new data.
				ImageWorker.recycleImageViewChilds(convertView);
			}
			setViewCallBack.setData(convertView, t, new ViewStamp(realPosition, layoutId));
			if (setViewCallBackWithIdx != null) {
				setViewCallBackWithIdx.setData(convertView, realPosition);
			}
			// Stores the unshifted adapter position, including the top-view offset.
			convertView.setTag(POSITION_TAG, idx);

			return convertView;
		}

	}

	final Activity activity;

	GenericListController<T>.GenericAdapter adapter;

	int layoutItemId;
	final SetViewCallBack setViewCallBack;

	BaseHolderView holderView;

	@Override
	public BaseHolderView genericHolderView(View convertView) {
		return null;
	}

	@Override
	public BaseHolderView genericHolderView(View convertView, int viewType) {
		return genericHolderView(convertView);
	}

	protected int getLayoutItemId(T t) {
		return layoutItemId;
	}

	ListView listView;
	View topView;

	public void notifyDataSetChanged() {
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	public GenericAdapter getAdapter() {
		return adapter;
	}

	SetCount setCount;

	public void setCountCallback(SetCount setCount) {
		this.setCount = setCount;
	}

	SetViewCallBackWithIdx setViewCallBackWithIdx;

	public void setCallBackWithIdx(SetViewCallBackWithIdx setViewCallBack) {
		this.setViewCallBackWithIdx = setViewCallBack;
	}

	public void setHolderView(BaseHolderView holderView) {
		this.holderView = holderView;
	}

	/**
	 * Row offset decided once in the constructor: 1 when a top view was given, otherwise 0.
	 */
	final int addCount;

	public GenericListController(Activity activity, int layoutItemId, View topView, View footerView, ListView listView,
			SetViewCallBack setViewCallBack) {
		this(activity, layoutItemId, topView, setViewCallBack);
		this.listView = listView;
		// The footer is added before setAdapter; on older Android releases, addFooterView fails
		// once an adapter is set.
		if (listView != null) {
			if (footerView != null) {
				this.listView.addFooterView(footerView);
			}
			this.listView.setAdapter(adapter);
		}
	}

	public GenericListController(Activity activity, int layoutItemId, View topView, SetViewCallBack setViewCallBack) {
		this.activity = activity;
		this.layoutItemId = layoutItemId;
		this.setViewCallBack = setViewCallBack;
		this.topView = topView;
		if (topView != null) {
			addCount = 1;
		} else {
			addCount = 0;
		}
		adapter = new GenericAdapter();
	}

	public GenericListController(Activity activity, View topView, SetViewCallBack setViewCallBack) {
		this(activity, 0, topView, setViewCallBack);
	}

	public void clear() {
		adapter.clear();
	}

	public void setData(List<T> datas) {
		adapter.setData(datas);
	}

	public void appendData(List<T> datas) {
		adapter.appendData(datas);
	}

	public int getDataCount() {
		// getDatas never returns null here, so this is simply the item count, not counting the top
		// view.
		return adapter.getDatas() == null ? 0 : adapter.getDatas().size();
	}

	public List<T> getData() {
		return adapter.getDatas();
	}

	public long getPosition() {
		return adapter.position;
	}

	public View getTopView() {
		return topView;
	}

	public void setTopView(View topView) {
		this.topView = topView;
	}

	public void setLayoutItemId(int layoutItemId) {
		this.layoutItemId = layoutItemId;
	}

}
