/*
 * A pull-to-refresh ListView with a load-more footer that asks an OnLoadMoreListener for the next
 * page. A page is requested when the footer is clicked or when a scroll-state change finds the end
 * of the list within six positions. The request is sent only while a listener is installed, the
 * footer is not already loading and no refresh is running. If the listener accepts it, the footer
 * switches to its loading state. setNoData and setNoMoreData drop the listener, so paging stays
 * off until setMore installs a new one.
 */
package com.dormevio.zhiyue.android.view.commen;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.dormevio.zhiyue.android.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

public class LoadMoreListView extends com.handmark.pulltorefresh.library.PullToRefreshListView {
    public interface onTouchEventListener {
        boolean onTouchEvent(MotionEvent ev);
    }

	public interface ScrollListener {
		void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);

		void onScrollStateChanged(AbsListView view, int scrollState);
	}

    public interface OnLoadMoreListener {
		/**
         * @return 是否开始了进行加载
		 */
        boolean onLoadMore();
    }

	static final String TAG = "LoadMoreListView";

	public LoadMoreListFooterView footer;

	public LoadMoreListView(Context context, AttributeSet attrs) {
		super(context, attrs);
        onConstructor(context);
    }
	
	public LoadMoreListView(Context context) {
		super(context);
        onConstructor(context);
	}
	public LoadMoreListView(Context context, PullToRefreshBase.Mode mode) {
		super(context,mode);
        onConstructor(context);
	}

	public LoadMoreListView(Context context,PullToRefreshBase.Mode mode,PullToRefreshBase.AnimationStyle animStyle){
		super(context,mode,animStyle);
        onConstructor(context);
	}

    OnLoadMoreListener loadMoreListener;
	onTouchEventListener onTouchEventListener;


	public void setLoadMoreListener(OnLoadMoreListener loadMoreListener) {
		this.loadMoreListener = loadMoreListener;
		// Clears the base library's last-item-visible callback, so this class's own check is what
		// drives paging.
		setOnLastItemVisibleListener(null);
	}

	public void setOnTouchEventListener(onTouchEventListener l){
		onTouchEventListener = l;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The listener only observes events; its return value is ignored and dispatch stays
		// with the base class.
		boolean ret = super.dispatchTouchEvent(ev);
		if(onTouchEventListener!=null){
			onTouchEventListener.onTouchEvent(ev);
		}
		return ret;
	}

	/**
	 * 通知没有更多了
	 */
	public void setNoMoreData() {
		footer.setNoMoreData();
		// Removing the listener stops both scroll and click from asking for more pages.
		loadMoreListener = null;
	}

	public void setLoadingData() {
		footer.setLoadingData();
	}

	public void setLoadingMore() {
		footer.setLoadingMore();
	}

	public void setNoData() {
		footer.setNoData();
		loadMoreListener = null;
	}

	public boolean isLoadingMore() {
		return footer.isLoading();
	}

	public void setSelection(int position) {
		getRefreshableView().setSelection(position);
	}

	public void setMore(OnLoadMoreListener loadMoreListener) {
		footer.setMore();
        setLoadMoreListener(loadMoreListener);
	}

    private void onConstructor(Context context) {
		// The cast picks the ScrollListener overload, which installs the wrapper that does the
		// near-end check even with no user listener.
		setOnScrollListener((ScrollListener)null);
        addFooter(context);
    }

    private void addFooter(Context context) {
        footer = new LoadMoreListFooterView(context, R.layout.comment_load_more, null);
        ListView listView = getRefreshableView();
        // Added to the inner list as a footer that can't be selected, while still taking clicks
        // through its own listener.
        listView.addFooterView(footer.getRouteView(), null, false);
		footer.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				NBSEventTraceEngine.onClickEventEnter(view, this);
				loadMore();
				NBSEventTraceEngine.onClickEventExit();
			}
		});
    }

	protected void hideFooterView(){
		// Hides the load-more footer.
		footer.getRouteView().setVisibility(View.GONE);

	}

	public void setOnScrollListener(ScrollListener listen) {
        setOnScrollListener(new ScrollListenerWrapper(listen));
	}

	public void cleareScrollListener(){
		setOnScrollListener((ScrollListener)null);
	}

	public void setNoDataText(String text) {
		footer.setNoDataText(text);
	}

	public void setLoadMoreText(String text) {
		footer.setLoadMoreText(text);
	}

	public void setNoMoreText(String text) {
		footer.setNoMoreText(text);
	}

	public void setNoDataImageVisible(boolean isVisible) {
		footer.setNoDataImageVisible(isVisible);
	}

    private class ScrollListenerWrapper implements AbsListView.OnScrollListener {
		final ScrollListener listener;

		public ScrollListenerWrapper(ScrollListener listener) {
			super();
			this.listener = listener;
		}

		public void onScroll(AbsListView view, int first, int count, int total) {
            if (listener != null) {
                listener.onScroll(view, first, count, total);
            }
		}
		
		public void onScrollStateChanged(AbsListView view, int state) {

			// The count includes header and footer rows. For example, with 20 rows and the last
			// visible at 15, the gap of 5 is below 6 and triggers a request. The check runs on
			// every state change, including the change back to idle.
			if (view.getCount() - view.getLastVisiblePosition() < 6) {
				loadMore();
			}

			if (listener != null) {
                listener.onScrollStateChanged(view, state);
			}
		}
	}

    private void loadMore() {
        if (loadMoreListener != null) {
            if (!footer.isLoading() && !isRefreshing()) {
                // The footer shows loading only when the listener reports that it really started a
                // load.
                if (loadMoreListener.onLoadMore()) {
					footer.setLoadingMore();
				}
			}
		}
	}
}
