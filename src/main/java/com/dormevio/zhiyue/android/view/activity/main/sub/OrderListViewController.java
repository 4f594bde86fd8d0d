/*
 * Owns a pull-to-refresh list with a load-more footer that shows order items through an
 * OrderShopAdapter, and places it in a parent view. setData installs data and the adapter and
 * swaps the list into the parent; notifyDataSetChanged and clear update or empty it later. The
 * footer state is derived from the item list and a has-more flag in resetFooter, and the load-more
 * and pull-to-refresh listeners pass requests to IMainFrameEvent only when no other refresh or
 * load is running. The refresh listener is removed for programmatic refreshes and reinstalled when
 * a refresh completes or data is reset.
 */
package com.dormevio.zhiyue.android.view.activity.main.sub;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.model.meta.order.OrderItemMeta;
import com.dormevio.zhiyue.android.model.meta.order.OrderItemMetas;
import com.dormevio.zhiyue.android.utils.LayoutParams;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;
import com.dormevio.zhiyue.android.view.activity.main.IMainFrameEvent;
import com.dormevio.zhiyue.android.view.activity.main.IMainFrameStatus;
import com.dormevio.zhiyue.android.view.activity.main.MainFrameContext;
import com.dormevio.zhiyue.android.view.activity.main.MainMeta;
import com.dormevio.zhiyue.android.view.activity.order.OrderShopAdapter;
import com.dormevio.zhiyue.android.view.commen.LoadMoreListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.ArrayList;
import java.util.List;

public class OrderListViewController {
    static final String TAG = "OrderListViewController";

    final MainFrameContext context;
    final MainMeta metaData;
    final IMainFrameEvent frameEvent;
    final IMainFrameStatus frameStatus;
    final ViewGroup viewParent;
    final LoadMoreListView listView;
    final OrderShopAdapter listAdapter;
    OrderItemMetas itemMetas;
    /**
     * A pull gesture during a load-more is closed immediately instead of starting a second
     * request.
     */
    PullToRefreshBase.OnRefreshListener<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {
        @Override
        public void onRefresh(PullToRefreshBase<ListView> refreshView) {
            if (!listView.isLoadingMore()) {
                frameEvent.refresh(false);
            } else {
                onRefreshComplete();
            }
        }
    };

    public OrderListViewController(MainFrameContext context, MainMeta metaData, IMainFrameEvent frameEvent, IMainFrameStatus frameStatus,
            ViewGroup viewParent) {
        this.context = context;
        this.metaData = metaData;
        this.frameEvent = frameEvent;
        this.frameStatus = frameStatus;
        this.viewParent = viewParent;

        // init listView
        listView =  (LoadMoreListView) context.getInflater().inflate(R.layout.main_list, null);
        // The list is inflated without a parent, so its layout params are supplied when setData
        // adds it. The adapter starts with an empty list until resetListData provides items.
        listAdapter = new OrderShopAdapter(new ArrayList<OrderItemMeta>(0), metaData.getClipId(), false, true, (Activity) context.getContext(), context.getImageFetcher(), null, 0);
        listView.setOnScrollListener(new LoadMoreListView.ScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }

    public void setRefreshing() {
        Log.d(TAG, "setRefreshing");
        listView.setRefreshing();
    }

    public void setRefreshingView() {
        // Detaching the listener first keeps this programmatic refresh from reaching
        // refreshListener; onRefreshComplete reinstalls it.
        listView.setOnRefreshListener((PullToRefreshBase.OnRefreshListener<ListView>) null);
        setRefreshing();
    }

    public boolean isLoadingMore() {
        return listView.isLoadingMore();
    }

    public void setLoadingData() {
        listView.setLoadingData();
    }

    public boolean isRefreshing() {
        return listView.isRefreshing();
    }

    public void onRefreshComplete() {
        Log.d(TAG, "onRefreshComplete");
        // Clears the frame's refreshing flag before finishing the list's own refresh, then
        // restores the pull listener that setRefreshingView may have removed.
        frameStatus.setRefreshing(false);
        listView.onRefreshComplete();
        listView.setOnRefreshListener(refreshListener);
    }

    public void onLoadMoreComplete() {
        resetFooter(listAdapter.getList(), listAdapter.isHasMore());
    }

    public void notifyDataSetChanged() {
        resetFooter(listAdapter.getList(), listAdapter.isHasMore());
        listAdapter.notifyDataSetChanged();
    }

    public void notifyDataSetChanged(OrderItemMetas result, boolean hasMore, boolean goTop) {
        Log.d(TAG, "notifyDataSetChanged(, , )");
        // result must be non-null, since its items are read straight away; a null item list inside
        // it only yields the no-data footer.
        resetListData(result, hasMore);
        listAdapter.notifyDataSetChanged();

        // Scrolling to the top is skipped for an empty result, where there is no row 0 to select.
        if (goTop && result.size() > 0)
            listView.getRefreshableView().setSelection(0);
    }

    /**
     * Cancels pending image loads and recycles image views before emptying the adapter. With the
     * same show type the list stays attached and shows the no-data footer; otherwise the parent is
     * emptied, and setData must run again to reattach the list.
     */
    public void clear(boolean sameShowType) {
        context.getImageFetcher().cancelAll();
        ImageWorker.recycleImageViewChilds(listView);
        listAdapter.clear();
        if (sameShowType) {
            resetFooter(new ArrayList<OrderItemMeta>(), false);
        } else {
            viewParent.destroyDrawingCache();
            viewParent.removeAllViews();
        }
    }

    public void setData(OrderItemMetas result, boolean hasMore) {
        Log.d(TAG, "setData()");
        resetListData(result, hasMore);

        // The adapter is set here and not in the constructor, so the list gets it only once real
        // data arrives.
        listView.setAdapter(listAdapter);

        viewParent.destroyDrawingCache();
        // Replaces whatever the parent held, such as a previous list or placeholder, with this
        // list at full size.
        viewParent.removeAllViews();
        viewParent.addView(listView, LayoutParams.MATCH_PARENT_LAYOUT_PARAMS);
    }

    public OrderItemMetas getData() {
        return itemMetas;
    }

    private void resetListData(OrderItemMetas result, boolean hasMore) {
        this.itemMetas = result;
        listAdapter.setList(result.getItems(), hasMore);
        listView.setOnRefreshListener(refreshListener);
        resetFooter(result.getItems(), hasMore);
    }

    private void resetFooter(List<OrderItemMeta> result, boolean hasMore) {
        Log.d(TAG, "resetFooter");
        // A null or empty list shows the no-data footer, a non-empty list without more pages shows
        // the no-more footer, and only a non-empty list with more pages arms load-more. For
        // example, 20 items with hasMore true arm the footer, while 20 with false show no-more.
        if (result != null) {
            if (result.size() == 0) {
                Log.d(TAG, "resetFooter setNoData() 0");
                listView.setNoData();
            } else if (!hasMore) {
                Log.d(TAG, "resetFooter setNoMoreData()");
                listView.setNoMoreData();
            } else {
                Log.d(TAG, "resetFooter setMore()");
                listView.setMore(new LoadMoreListView.OnLoadMoreListener() {

                    @Override
                    public boolean onLoadMore() {
                        boolean result = false;
                        // A load starts only when neither the frame header, the list refresh nor
                        // another load-more is active; the return value tells the list whether a
                        // load began.
                        if (!frameStatus.headRefreshing() && !listView.isRefreshing() && !listView.isLoadingMore()) {
                            result = true;
                            frameEvent.loadMore();
                        }
                        return result;
                    }
                });
            }
        } else {
            Log.d(TAG, "resetFooter setNoData() 1");
            listView.setNoData();
        }
    }

}
