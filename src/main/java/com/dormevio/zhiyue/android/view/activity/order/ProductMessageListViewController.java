/*
 * Drives a paged, pull-to-refresh list of comments for one product and keeps a title header
 * showing the total count. The constructor builds the adapter and starts the first load. Each load
 * reports to a LoaderCallback, which either replaces or appends the adapter's list and then
 * rebuilds the footer and header from the result. Paging uses the id of the last shown comment as
 * its cursor. While a page loads, the refresh listener is detached and a pull during paging is
 * ended at once, so only one load at a time changes the adapter.
 */
package com.dormevio.zhiyue.android.view.activity.order;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.article.ArticleComment;
import com.dormevio.zhiyue.android.model.meta.grab.GrabWinnerMeta;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.view.ayncio.ArticleCommentDeleter;
import com.dormevio.zhiyue.android.view.ayncio.ArticleCommentLoader;
import com.dormevio.zhiyue.android.view.commen.LoadMoreListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.ArrayList;
import java.util.List;

public class ProductMessageListViewController {

  /**
   * Called only after a delete succeeded and the comment was already removed from the shown list.
   */
  public interface DeleteCallback {
    void onCommentDeleted();
  }

  Activity activity;
  ProductMessageListAdapter productMessageListAdapter;
  LoadMoreListView messageListView;
  TextView titleHeader;
  ZhiyueModel zhiyueModel;
  RefreshListener refreshListener;
  ArticleCommentLoader loader;
  /**
   * Last total reported by the loader, kept as the raw string that was given to the header.
   */
  String total;
  DeleteCallback deleteCallback;

  public ProductMessageListViewController(Activity activity, LayoutInflater layoutInflater,
      TextView titleHeader, LoadMoreListView messageListView, String productId,
      ProductMessageItemClickDialog.OnReplyClickListener listener, final DeleteCallback deleteCallback) {
    this.activity = activity;
    this.titleHeader = titleHeader;
    this.messageListView = messageListView;
    this.refreshListener = new RefreshListener();
    this.deleteCallback = deleteCallback;
    zhiyueModel = ((ZhiyueApplication) activity.getApplication()).getZhiyueModel();
    this.loader = new ArticleCommentLoader(zhiyueModel, productId);
    ZhiyueScopedImageFetcher imageFetcher =
        ((ZhiyueApplication) activity.getApplication()).createScopedImageFetcher();
    // Starts empty; the first load at the end of the constructor fills it through setData.
    this.productMessageListAdapter = new ProductMessageListAdapter(activity,
        new ArrayList<ArticleComment>(0), imageFetcher, zhiyueModel);
    productMessageListAdapter.setItemClickListener(new ProductMessageListAdapter.ItemClickListener() {
      @Override
      public void onClick(View view, final ArticleComment articleComment, final int posistion) {
        ProductMessageItemClickDialog.create(activity, articleComment, listener, layoutInflater,
            // 自己的评论点击删除执行的动作
            new ArticleCommentDeleter.Callback() {
              @Override
              public void handle(Exception e, ActionMessage result) {
                // Success needs both no exception and result code 0; anything else only shows the
                // failure notice and leaves the list as it is.
                if (e == null && result.getCode() == 0) {
                  Notice.notice(activity, activity.getString(R.string.comment_delete_success));
                  // Removes the same object the dialog was opened for, so the list changes without
                  // a reload; the total in the title is not recomputed here.
                  productMessageListAdapter.getMessages().remove(articleComment);
                  productMessageListAdapter.notifyDataSetChanged();
                  if (deleteCallback != null)
                    deleteCallback.onCommentDeleted();
                } else {
                  Notice.notice(activity, activity.getString(R.string.comment_delete_fail));
                }
              }
            }).show();
      }
    });
    this.messageListView.setAdapter(productMessageListAdapter);
    this.messageListView.setOnRefreshListener(refreshListener);
    this.messageListView.setNoDataText(activity.getString(R.string.product_message_list_no_message));
    // First page: a null cursor and a non-paging callback, so its result replaces the adapter's
    // contents.
    loader.load(null, 0, null, 0, 3, new LoaderCallback(false));
  }

  public void refresh() {
    // Starts a refresh through the list view's refreshing state instead of calling the loader
    // itself.
    messageListView.setRefreshing();
  }

  private void resetFooter(List<ArticleComment> data, boolean noMore) {
    if (data != null && data.size() > 0) {
      ArticleComment last = data.get(data.size() - 1);
      // The cursor is captured now, so the load-more listener below asks for the page after this
      // comment until the footer is reset by the next load.
      final String next = last.getId();
      if (noMore)
        messageListView.setNoMoreData();
      else
        messageListView.setMore(new LoadMoreListView.OnLoadMoreListener() {
          @Override
          public boolean onLoadMore() {
            if (!messageListView.isRefreshing()) {
              // Detaching the refresh listener keeps a pull from starting a replacing load while
              // this page loads; LoaderCallback.handle attaches it again.
              messageListView.setOnRefreshListener((PullToRefreshBase.OnRefreshListener<ListView>) null);
              loader.load(next, 0, null, 0, 3, new LoaderCallback(true));
              return true;
            }
            // Returning false tells the list view that no load started, because a refresh is
            // already running.
            return false;
          }
        });
    } else
      messageListView.setNoData();
  }

  private void resetTitleHeader(String total) {
    setTotal(total);
    // Example: total "12" gives the title followed by "(12)"; a blank total or "0" shows the title
    // alone.
    if (StringUtils.isNotBlank(total) && !"0".equals(total))
      titleHeader
          .setText(activity.getString(R.string.product_message_list_title) + "(" + total + ")");
    else
      titleHeader.setText(activity.getString(R.string.product_message_list_title));
  }

  public String getTotal() {
    return total;
  }

  public void setTotal(String total) {
    this.total = total;
  }

  class LoaderCallback implements ArticleCommentLoader.Callback {

    /**
     * True for a next page, whose items are appended; false for a first load or refresh, whose
     * items replace the list.
     */
    boolean loadMore;

    LoaderCallback(boolean loadMore) {
      this.loadMore = loadMore;
    }

    @Override
    public void beginLoad() {
      // Called for every load, including the first load and refreshes, not only for paging.
      messageListView.setLoadingMore();
    }

    @Override
    public void handle(List<ArticleComment> itemList, String totals, boolean hasMore,
        List<GrabWinnerMeta> winner, int maxNum, List<ArticleComment> hotComment, Exception e) {
      // Runs on both success and failure, so neither the pull indicator nor the detached refresh
      // listener stays stuck.
      messageListView.onRefreshComplete();
      messageListView.setOnRefreshListener(refreshListener);
      if (e == null && itemList != null) {
        if (loadMore)
          productMessageListAdapter.appendData(itemList);
        else
          productMessageListAdapter.setData(itemList);
        // Passes the adapter's whole list, not only the new page, so after an append the cursor is
        // the last comment shown overall.
        resetFooter(productMessageListAdapter.getMessages(), !hasMore);
        resetTitleHeader(totals);
      } else {
        // Any exception or null list keeps the items already shown, resets the footer out of the
        // loading state and shows a notice.
        resetFooter(productMessageListAdapter.getMessages(), false);
        Notice.notice(activity, "操作失败");
      }
    }

  }

  class RefreshListener implements PullToRefreshBase.OnRefreshListener<ListView> {

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
      // A pull while a page is still loading is ended at once, rather than starting a second load
      // that would race on the adapter.
      if (!messageListView.isLoadingMore())
        loader.load(null, 0, null, 0, 3, new LoaderCallback(false));
      else
        messageListView.onRefreshComplete();
    }

  }

}
