/*
 * Shows the services of a service column in a LoadMoreListView through a SpItemListAdapter. For
 * the liked feed, no category id is used. The first load creates a SpItemListLoader that fetches
 * pages and fills the adapter, and later loads and refreshes just ask that loader to reload.
 * destroy empties the adapter but keeps the loader, so the next load reuses it.
 */
package com.dormevio.zhiyue.android.view.activity.main.sub;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.model.meta.card.CardMetaAtom;
import com.dormevio.zhiyue.android.model.meta.sp.SpCatItem;
import com.dormevio.zhiyue.android.model.meta.sp.SpItem;
import com.dormevio.zhiyue.android.model.meta.sp.SpItemList;
import com.dormevio.zhiyue.android.utils.LayoutParams;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.view.activity.main.IMainFrameEvent;
import com.dormevio.zhiyue.android.view.activity.main.IMainFrameStatus;
import com.dormevio.zhiyue.android.view.activity.main.IReLoadableMainActivity;
import com.dormevio.zhiyue.android.view.activity.main.MainFrameContext;
import com.dormevio.zhiyue.android.view.activity.main.MainMeta;
import com.dormevio.zhiyue.android.view.activity.sp.SpItemListAdapter;
import com.dormevio.zhiyue.android.view.activity.sp.SpItemListLoader;
import com.dormevio.zhiyue.android.view.commen.LoadMoreListView;
import com.slidingmenu.lib.SlidingMenu;

import java.util.ArrayList;

/**
 * Feed event for a service (sp) column: the column's services, or the liked ones for the liked
 * feed, with the map header when the column is located. The map view follows the frame's
 * lifecycle through onResume, onPause, onSaveInstanceState and onDestroy.
 */
public class SpEvent extends IMainFrameEvent {

	private final MainMeta metaData;
	private final MainFrameContext context;
	private final ViewGroup viewParent;
	private final IMainFrameStatus frameStatus;
	private final LoadMoreListView listView;
	private final SpItemListAdapter adapter;
	/**
	 * Null until the first load. After that it is reused, so the category, title and lbs flag are
	 * fixed at that first load.
	 */
	private SpItemListLoader loader;

	public SpEvent(SlidingMenu menu, MainMeta metaData, MainFrameContext context, ViewGroup viewParent,
			IMainFrameStatus frameStatus, Bundle savedInstanceState, int ARTICLE_STATUS_CHANGE) {
		this.metaData = metaData;
		this.context = context;
		this.viewParent = viewParent;
		this.frameStatus = frameStatus;
		Activity activity = (Activity) context.getContext();
		// 收藏的服务没有分类 id
		String catId = metaData.getDataType() == IReLoadableMainActivity.DataType.MYLIKE_FEED ? null
				: metaData.getClipId();
		this.listView = (LoadMoreListView) context.getInflater().inflate(R.layout.main_list, null);
		// The adapter starts empty and is filled by the loader's onNewData.
		this.adapter = new SpItemListAdapter(activity, catId, new ArrayList<SpItem>(), metaData.isLbs(),
				context.getInflater(), menu, savedInstanceState, null, ARTICLE_STATUS_CHANGE);
		this.listView.setAdapter(adapter);
	}

	@Override
	public void load(boolean sameShowType, boolean remote) {
		// The list is attached again when the show type changes or it has been detached, as after
		// destroy(false) empties the parent.
		if (!sameShowType || listView.getParent() == null) {
			viewParent.removeAllViews();
			viewParent.addView(listView, LayoutParams.MATCH_PARENT_LAYOUT_PARAMS);
		}
		// The loader is wired to the activity's header refresh button and progress view. The
		// remote flag is used only on later calls, through reload.
		if (loader == null) {
			Activity activity = (Activity) context.getContext();
			String catId = metaData.getDataType() == IReLoadableMainActivity.DataType.MYLIKE_FEED ? null
					: metaData.getClipId();
			loader = new SpItemListLoader(context.getZhiyueModel(), listView,
					activity.findViewById(R.id.btn_header_refresh), activity.findViewById(R.id.header_progress),
					new SpCatItem(catId, metaData.getTitle(), metaData.isLbs()), new SpItemListLoader.Callback() {
						@Override
						public void onNewData(SpItemList result, boolean more) {
							// Both outcomes clear the frame's refreshing flag, so the header does
							// not stay busy after a failure.
							frameStatus.setRefreshing(false);
							adapter.setList(result.getItems());
						}

						@Override
						public void onFail(String message) {
							frameStatus.setRefreshing(false);
							// The failure text is shown after the generic action-failed string and
							// a colon.
							Notice.notice(context.getContext(),
									context.getContext().getString(R.string.action_fail) + ":" + message);
						}
					});
		} else {
			loader.reload(remote);
		}
	}

	@Override
	public void refresh(boolean menualRefresh) {
		// Manual and automatic refreshes both reload from the server. Before the first load, a
		// full load builds the loader.
		if (loader != null)
			loader.reload(true);
		else
			load(true, true);
	}

	@Override
	public void loadMore() {
		// 列表底部的加载更多由 SpItemListLoader 处理
	}

	@Override
	public void destroy(boolean sameShowType) {
		// Only the adapter's items are cleared. The loader stays, so a later load calls reload.
		adapter.clear();
		if (!sameShowType) {
			viewParent.destroyDrawingCache();
			viewParent.removeAllViews();
		}
	}

	@Override
	public void onArticleStatChanged() {
		// Rows are redrawn from the current items without a fetch.
		adapter.notifyDataSetChanged();
	}

	@Override
	public void pauseHeadLine() {
		// 服务列表没有头条轮播
	}

	@Override
	public void resumeHeadLine() {
		// 服务列表没有头条轮播
	}

	@Override
	public void gotoArticle(CardMetaAtom atom) {
		context.gotoArticle(atom, metaData);
	}

	/**
	 * onResume, onPause, onSaveInstanceState and onDestroy are passed to the adapter as they come.
	 */
	public void onResume() {
		adapter.onResume();
	}

	public void onPause() {
		adapter.onPause();
	}

	public void onSaveInstanceState(Bundle outState) {
		adapter.onSaveInstanceState(outState);
	}

	@Override
	public void onDestroy() {
		adapter.onDestroy();
	}
}
