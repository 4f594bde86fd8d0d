/*
 * Shows a pull-to-refresh, load-more list of group-buy products inside the main frame. The
 * constructor builds one shared header view (a notice view with status tabs and an optional
 * headline pager) and inflates a LoadMoreListView backed by the inner GroupAdapter. Data enters
 * through setData, which also attaches the list to lay_main_list, or through
 * notifyDataSetChanged(result, ...). Both go through resetListData, which stores the result,
 * passes items and headlines to the adapter, re-arms the refresh listener and sets the footer. The
 * footer state decides whether scrolling to the end calls frameEvent.loadMore, and a pull calls
 * frameEvent.refresh(false) unless a load-more is running.
 */
package com.dormevio.zhiyue.android.view.activity.main.sub;

import android.app.Activity;
import android.graphics.Paint;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.HeadLine;
import com.dormevio.zhiyue.android.conf.ImageLoaderZhiyue;
import com.dormevio.zhiyue.android.model.meta.card.CardMetaAtom;
import com.dormevio.zhiyue.android.model.meta.order.OrderItemMeta;
import com.dormevio.zhiyue.android.model.meta.order.OrderProductMeta;
import com.dormevio.zhiyue.android.model.meta.order.ProductClipMetas;
import com.dormevio.zhiyue.android.utils.DateUtils;
import com.dormevio.zhiyue.android.utils.DensityUtil;
import com.dormevio.zhiyue.android.utils.LayoutParams;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.StatisticalUtil;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;
import com.dormevio.zhiyue.android.view.activity.main.IMainFrameEvent;
import com.dormevio.zhiyue.android.view.activity.main.IMainFrameStatus;
import com.dormevio.zhiyue.android.view.activity.main.MainFrameContext;
import com.dormevio.zhiyue.android.view.activity.main.MainMeta;
import com.dormevio.zhiyue.android.view.activity.order.OrderProductDetailInfoActivity;
import com.dormevio.zhiyue.android.view.ayncio.ViewArticleCommiter;
import com.dormevio.zhiyue.android.view.commen.LoadMoreListView;
import com.dormevio.zhiyue.android.view.widget.MainListHeadLine;
import com.dormevio.zhiyue.android.view.widget.NoticeView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class GroupListViewController {

    static final String TAG = "ProductListViewController";

    final MainFrameContext context;
    final MainMeta metaData;
    final IMainFrameEvent frameEvent;
    final IMainFrameStatus frameStatus;
    final ViewGroup viewParent;
    final ViewGroup viewContent;
    /**
     * Header view taken from the notice view; the adapter returns this same instance as row 0, so
     * it is never inflated per row.
     */
    ViewGroup productOrderRoot;

    final ViewGroup mainListRoot;
    final LoadMoreListView listView;
    /**
     * Last result passed to resetListData and returned by getData; it stays null until the first
     * setData or notifyDataSetChanged(result, ...).
     */
    ProductClipMetas itemMetas;

    final GroupAdapter listAdapter;
    NoticeView noticeView;
    ListViewGroupController listViewGroupController;

    ListViewGroupController.StatusChangeHandler handler;
    boolean isGroup;

    /**
     * Seconds per minute, hour and day, used in setView to split the remaining group time into a
     * single largest unit.
     */
    static final long MiniteToSecond = 60;
    static final long HourToSecond = 60 * 60;
    static final long DayToSecond = 60 * 60 * 24;


    public GroupListViewController(MainFrameContext context, MainMeta metaData, IMainFrameEvent frameEvent,
                                   IMainFrameStatus frameStatus, ViewGroup viewParent, ViewGroup viewContent, ListViewGroupController.StatusChangeHandler handler) {
        this.context = context;
        this.metaData = metaData;
        this.frameEvent = frameEvent;
        this.frameStatus = frameStatus;
        this.viewParent = viewParent;
        this.viewContent = viewContent;
        this.handler = handler;
        // getNoticeView creates noticeView lazily, so noticeView is non-null from here on; the
        // adapter's header row reads it through getIdView.
        productOrderRoot = getNoticeView().getView();
        productOrderRoot.findViewById(R.id.lay_status_group).setVisibility(View.VISIBLE);
        // Status tabs live inside the header view; tab changes go to the handler, and
        // getGroupStatus and onDestory delegate to this controller.
        listViewGroupController = new ListViewGroupController(context, (ViewGroup) productOrderRoot.findViewById(R.id.status_tab_group), handler);

        mainListRoot = (ViewGroup) viewContent.findViewById(R.id.lay_main_list);
        // Inflated without a parent, so the list is not on screen until setData adds it to
        // mainListRoot.
        listView = (LoadMoreListView) context.getInflater().inflate(R.layout.main_list, null);

        // The adapter starts empty because its constructor turns the null data and headline lists
        // into empty lists.
        listAdapter = new GroupAdapter((Activity) context.getContext(), null, null, null, false);

        listView.setOnScrollListener(new LoadMoreListView.ScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The headline pager sits in row 0, so it pauses its automatic paging once the
                // first visible position is past 1 and resumes when scrolled back. Both calls do
                // nothing until a headline controller exists.
                if (firstVisibleItem > 1) {
                    listAdapter.pauseHeadLine();
                } else {
                    listAdapter.resumeHeadLine();
                }
            }
        });
    }

    public void setRefreshing() {
        Log.d(TAG, "setRefreshing");

        listView.setRefreshing();
    }

    public void setRefreshingView() {
        // The refresh listener is removed so that a user pull cannot start a second refresh during
        // this programmatic one. onRefreshComplete or resetListData attaches it again.
        listView.setOnRefreshListener((PullToRefreshBase.OnRefreshListener<ListView>) null);
        setRefreshing();
    }

    public boolean isLoadingMore() {
        return listView.isLoadingMore();
    }

    public void setLoadingData() {
        listView.setLoadingData();
    }

    //// 下拉刷新

    public boolean isRefreshing() {
        return listView.isRefreshing();
    }

    public void onRefreshComplete() {
        Log.d(TAG, "onRefreshComplete");
        frameStatus.setRefreshing(false);
        listView.onRefreshComplete();
        // Re-attaching here pairs with the detach in setRefreshingView.
        listView.setOnRefreshListener(refreshListener);
    }

    //// 加载更多

    public void onLoadMoreComplete() {
        // The footer is recomputed from the adapter's current list and hasMore flag, because a
        // load-more result may have changed either.
        resetFooter(listAdapter.getData(), listAdapter.isHasMore());
    }

    //// 刷新列表

    public void notifyDataSetChanged() {
        resetFooter(listAdapter.getData(), listAdapter.isHasMore());
        listAdapter.notifyDataSetChanged();
    }

    public void notifyDataSetChanged(ProductClipMetas result, boolean hasMore, boolean goTop) {
        Log.d(TAG, "notifyDataSetChanged(, , )");
        resetListData(result, hasMore);
        listAdapter.notifyDataSetChanged();
        // result must be non-null, since resetListData reads its items. The list jumps to the top
        // only when a jump is requested and the result is non-empty.
        if (goTop && result.size() > 0) {
            listView.getRefreshableView().setSelection(0);
        }
    }

    /**
     * With sameShowStatus the list view stays in place and shows the empty footer. Otherwise every
     * child of viewParent is removed, and setData must attach the list again.
     */
    public void clear(boolean sameShowStatus) {
        context.getImageFetcher().cancelAll();
        ImageWorker.recycleImageViewChilds(listView);
        listAdapter.clear();
        if (sameShowStatus) {
            // An empty list sends resetFooter into its no-data branch with empty no-data text.
            resetFooter(new ArrayList<OrderProductMeta>(), false);
        } else {
            viewParent.destroyDrawingCache();
            viewParent.removeAllViews();
        }
    }

    /**
     * Loads the data first, then replaces whatever mainListRoot holds with this list view;
     * repeated calls re-attach the same list view.
     */
    public void setData(ProductClipMetas result, boolean hasMore) {
        Log.d(TAG, "setData()");
        resetListData(result, hasMore);
        listView.setAdapter(listAdapter);
        mainListRoot.destroyDrawingCache();
        mainListRoot.removeAllViews();
        mainListRoot.addView(listView, LayoutParams.MATCH_PARENT_LAYOUT_PARAMS);

    }

    public void pauseHeadLine() {
        if (listAdapter != null) {
            listAdapter.pauseHeadLine();
        }
    }

    public void resumeHeadLine() {
        if (listAdapter != null) {
            listAdapter.resumeHeadLine();
        }
    }

    public ProductClipMetas getData() {
        return itemMetas;
    }

    // >>>>> Refresh listerner

    PullToRefreshBase.OnRefreshListener<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {
        @Override
        public void onRefresh(PullToRefreshBase<ListView> refreshView) {
            // A pull during a load-more is ended at once instead of starting a refresh, so only
            // one request runs at a time.
            if (!listView.isLoadingMore()) {
                frameEvent.refresh(false);
            } else {
                onRefreshComplete();
            }
        }
    };

    /**
     * result must be non-null. A null item list becomes an empty list inside the adapter, but
     * resetFooter still gets the raw null and takes its second no-data branch.
     */
    private void resetListData(ProductClipMetas result, boolean hasMore) {
        itemMetas = result;
        listAdapter.setData(result.getItems(), result.getHeadlineBuilded(), hasMore);
        listView.setOnRefreshListener(refreshListener);
        resetFooter(result.getItems(), hasMore);
    }

    /**
     * Footer rules: null list gives no data; an empty list gives no data with blank text; a
     * non-empty list without more gives the end-of-list footer; otherwise load-more is armed.
     * Example: 5 items with hasMore false go to setNoMoreData.
     */
    private void resetFooter(List<OrderProductMeta> result, boolean hasMore) {
        Log.d(TAG, "resetFooter");
        if (result != null) {
            if (result.size() == 0) {
                Log.d(TAG, "resetFooter setNoData() 0");
                listView.setNoDataText("");
                listView.setNoData();
            } else if (!hasMore) {
                Log.d(TAG, "resetFooter setNoMoreData()");
                listView.setNoMoreData();
            } else {
                Log.d(TAG, "resetFooter setMore()");
                listView.setMore(new LoadMoreListView.OnLoadMoreListener() {
                    @Override
                    public boolean onLoadMore() {
                        // A load-more starts only when no header refresh, pull refresh or other
                        // load-more is running. Returning false tells the list that no load was
                        // started.
                        if (!frameStatus.headRefreshing() && !listView.isRefreshing() && !listView.isLoadingMore()) {
                            frameEvent.loadMore();
                            return true;
                        } else {
                            return false;
                        }
                    }
                });
            }
        } else {
            Log.d(TAG, "resetFooter setNoData() 1");
            listView.setNoData();
        }
    }

    /**
     * Row 0 is always the shared header view and rows 1..n map to data indexes 0..n-1; headlines
     * are shown inside the header rather than as rows.
     */
    class GroupAdapter extends BaseAdapter {

        private static final int TYPE_ITEM = 0;
        private static final int TYPE_HEADLINE = 1;
        private static final int TYPE_ORDER = 2;

        int imageSize;
        Activity activity;
        List<OrderProductMeta> data;
        List<HeadLine> headLines;
        boolean hasMore;
        final MainListHeadLine.Listerner headlineListerner;

        /**
         * hasMore is assigned after setHeadLines, which only reads headLines, so the order between
         * them does not matter.
         */
        GroupAdapter(Activity activity, List<OrderProductMeta> data, List<HeadLine> headLines,
                     Map<String, OrderItemMeta> shopMap, boolean hasMore) {
            this.activity = activity;
            this.data = data;
            if (this.data == null) {
                this.data = new ArrayList<OrderProductMeta>();
            }
            this.headLines = headLines;
            setHeadLines();
            this.hasMore = hasMore;
            headlineListerner = new MainListHeadLineListerner();
            // 115 density-independent pixels converted to pixels; at density 2.0 this is 230.
            imageSize = (int) (115 * ((ZhiyueApplication) activity.getApplication()).getDisplayMetrics().density);
        }

        /**
         * New lists replace the old ones, so hasHeadLine becomes false while an existing headline
         * controller is kept for reuse.
         */
        public void clear() {
            this.data = new ArrayList<OrderProductMeta>();
            this.headLines = new ArrayList<>();
            notifyDataSetChanged();
        }

        public List<OrderProductMeta> getData() {
            return data;
        }

        public boolean isHasMore() {
            return hasMore;
        }

        /**
         * Replaces the lists and refreshes the rows; a null data list becomes empty so that
         * getCount and getItem stay valid.
         */
        public void setData(List<OrderProductMeta> data, List<HeadLine> headLines, boolean hasMore) {
            this.data = data;
            if (this.data == null) {
                this.data = new ArrayList<OrderProductMeta>();
            }
            this.headLines = headLines;
            setHeadLines();
            this.hasMore = hasMore;
            notifyDataSetChanged();
        }

        /**
         * Turns null headlines into an empty list, then pushes them to the pager only when there
         * is at least one. The pager is created the first time a non-empty list arrives.
         */
        private void setHeadLines() {
            if (headLines == null) {
                headLines = new ArrayList<HeadLine>();
            }
            if (hasHeadLine()) {
                getHeadLineController().setData(headLines);
            }
        }

        private MainListHeadLine headLineController;

        private MainListHeadLine getHeadLineController() {
            if (headLineController == null) {
                headLineController = new MainListHeadLine(context.getContext(), context.getDisplayMetrics().widthPixels, 4000,
                        headlineListerner);
                // Pager height is 0.3125 of the screen width, cast down to an int; a 1080 px wide
                // screen gives 337 px.
                headLineController.setPagerHeight((int) (context.getDisplayMetrics().widthPixels * 0.3125f));
                // A newly built controller already gets the headlines here, so the setData call in
                // setHeadLines repeats them on first creation.
                headLineController.setData(headLines);
            }
            return headLineController;
        }

        public void pauseHeadLine() {
            if (headLineController != null) {
                headLineController.onPause();
            }
        }

        public void resumeHeadLine() {
            if (headLineController != null) {
                headLineController.onResume();
            }
        }

        public boolean hasHeadLine() {
            return headLines.size() > 0;
        }

        @Override
        public int getCount() {
            // One extra row for the header, so an empty list still reports a count of 1.
            return data.size() + 1;
        }

        @Override
        public Object getItem(int position) {
            // Takes a data index, not a row position; setView passes position minus 1. An index
            // out of range throws rather than returning null.
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return TYPE_HEADLINE;
            }
            return TYPE_ITEM;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The header row always returns the single productOrderRoot. A recycled view that is
            // not that header has its images recycled first.
            if (getItemViewType(position) == TYPE_HEADLINE) {
                if (convertView != null && convertView != productOrderRoot) {
                    ImageWorker.recycleImageViewChilds(convertView);
                }
                convertView = productOrderRoot;
                if (hasHeadLine()) {
                    View headView = getHeadLineController().getView();
                    LinearLayout layHead = (LinearLayout) noticeView.getIdView();
                    // Removing before adding moves the pager view to the end of layHead and keeps
                    // it from being added twice, because adding a view that already has a parent
                    // throws.
                    layHead.removeView(headView);
                    layHead.addView(headView);
                }

                convertView.findViewById(R.id.lay_show_notice).setVisibility(View.GONE);
                ImageWorker.hasRecycledImageViewChilds(convertView);
            } else {

                int itemPosition = position - 1;
                // The shared header cannot serve as a product row, so a recycled header or a
                // missing view leads to inflating a new row layout.
                if (convertView != null && convertView != productOrderRoot) {
                    ImageWorker.recycleImageViewChilds(convertView);
                } else {
                    convertView = activity.getLayoutInflater().inflate(R.layout.group_list_item, null);
                }
                setView(itemPosition, convertView, parent);
            }
            return convertView;
        }

        private void setView(int position, View convertView, ViewGroup root) {

            // The null check covers null elements inside the list; an index out of range would
            // already have thrown in getItem.
            final OrderProductMeta orderProductMeta = (OrderProductMeta) getItem(position);
            if (orderProductMeta == null) {
                return;
            }
            ((TextView) convertView.findViewById(R.id.text_product_name)).setText(orderProductMeta.getName());
            convertView.findViewById(R.id.line_group_item).setVisibility(View.GONE);
            String price = orderProductMeta.getGroupPrice();
            // The group price must be non-null. It is split at the first dot: "19.90" shows "19"
            // at 24sp and ".90" at 17sp.
            if (price.contains(".")) {
                Spannable groupPriceSpan = new SpannableString(price);
                int groupIndex = price.indexOf(".");
                int bigPriceSize = DensityUtil.sp2px(activity, 24);
                int smallbigPriceSize = DensityUtil.sp2px(activity, 17);
                groupPriceSpan.setSpan(new AbsoluteSizeSpan(bigPriceSize), 0, groupIndex,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                groupPriceSpan.setSpan(new AbsoluteSizeSpan(smallbigPriceSize), groupIndex, price.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                ((TextView) convertView.findViewById(R.id.text_product_price)).setText(groupPriceSpan);
            } else {
                ((TextView) convertView.findViewById(R.id.text_product_price)).setText(price);
            }

            // The struck-through original price and the discount badge show only when a regular
            // price is present and differs as a string from the group price.
            if (!StringUtils.isNotBlank(orderProductMeta.getRegularPrice())
                    || StringUtils.equals(orderProductMeta.getGroupPrice(), orderProductMeta.getRegularPrice())) {
                ((TextView) convertView.findViewById(R.id.text_product_original_price)).setVisibility(View.GONE);
                ((TextView) convertView.findViewById(R.id.text_product_discount)).setVisibility(View.GONE);

            } else {
                ((TextView) convertView.findViewById(R.id.text_product_original_price)).setText(String.format(
                        activity.getString(R.string.order_shop_amount), orderProductMeta.getRegularPrice()));
                ((TextView) convertView.findViewById(R.id.text_product_original_price)).getPaint().setFlags(
                        Paint.STRIKE_THRU_TEXT_FLAG);
                ((TextView) convertView.findViewById(R.id.text_product_original_price)).setVisibility(View.VISIBLE);
                ((TextView) convertView.findViewById(R.id.text_product_discount)).setVisibility(View.VISIBLE);
                // Both prices are parsed as doubles here, so non-numeric text throws
                // NumberFormatException.
                double groupPrice = Double.valueOf(orderProductMeta.getGroupPrice());
                double regularPrice = Double.valueOf(orderProductMeta.getRegularPrice());
                // The discount is on a ten-point scale: 45 over 90 gives 5.0, shown as "5.0折".
                double discount = groupPrice / regularPrice * 10;
                DecimalFormat decimalFormat = new DecimalFormat("0.0");
                // Very small ratios round to "0.0" and show "0.1折" as a floor; 0.4 over 100 gives
                // 0.04, which formats as "0.0".
                if (StringUtils.equals("0.0", decimalFormat.format(discount))) {
                    ((TextView) convertView.findViewById(R.id.text_product_discount)).setText("0.1折");
                } else {
                    ((TextView) convertView.findViewById(R.id.text_product_discount)).setText(decimalFormat.format(discount)
                            + "折");
                }

            }
            long clientStartTime = orderProductMeta.getGroupStartDateTime();
            long clientEndTime = orderProductMeta.getClientEndTime();
            long currentTime = System.currentTimeMillis();
            // Stays "0" when no branch below matches, for example when the end time has passed or
            // is less than one second away.
            String time = "0";
            // group status 2: in progress
            if (orderProductMeta.getGroupStatus() == 2) {

                // The in-progress count adds paid sales and unpaid orders; a total of zero hides
                // both count views.
                int countAmount = orderProductMeta.getGroupSellAmount() + orderProductMeta.getGroupUnpayAmount();
                if (countAmount == 0) {
                    ((TextView) convertView.findViewById(R.id.text_product_sell_count)).setVisibility(View.GONE);
                    ((TextView) convertView.findViewById(R.id.text_group_amount)).setVisibility(View.GONE);
                } else {
                    ((TextView) convertView.findViewById(R.id.text_product_sell_count)).setVisibility(View.VISIBLE);
                    ((TextView) convertView.findViewById(R.id.text_group_amount)).setVisibility(View.VISIBLE);
                    ((TextView) convertView.findViewById(R.id.text_product_sell_count)).setText(countAmount + "");
                    ((TextView) convertView.findViewById(R.id.text_group_amount)).setText(activity.getResources().getString(
                            R.string.text_group_sell_amount));
                }
                convertView.findViewById(R.id.text_group_doing).setVisibility(View.VISIBLE);

                // Only the largest unit is shown. 90061 s has one full day and shows "1天"; 7325 s
                // gives "2小时"; 125 s gives "2分钟"; 45 s gives "45秒". Negative values fail every
                // check because Java's % keeps the sign.
                long remainTimeSecond = (clientEndTime - currentTime) / 1000;
                // Taken modulo a day, but only read when fewer than one whole day remains.
                long remainTimeHour = (remainTimeSecond % DayToSecond) / HourToSecond;
                if ((remainTimeSecond / DayToSecond) >= 1) {
                    time = Long.toString(remainTimeSecond / DayToSecond) + "天";

                } else if (remainTimeHour >= 1) {
                    time = Long.toString(remainTimeHour) + "小时";
                } else if (((remainTimeSecond % HourToSecond) / MiniteToSecond) <= 59
                        && 1 <= ((remainTimeSecond % HourToSecond) / MiniteToSecond)) {
                    time = Long.toString((remainTimeSecond % HourToSecond) / MiniteToSecond) + "分钟";
                } else if (remainTimeSecond % MiniteToSecond < 60 && 0 < remainTimeSecond % MiniteToSecond) {
                    time = Long.toString(remainTimeSecond % MiniteToSecond) + "秒";
                }

                ((TextView) convertView.findViewById(R.id.text_time_group)).setText(time);
                ((TextView) convertView.findViewById(R.id.text_time_group)).setVisibility(View.VISIBLE);
            }
            // group status 1: not yet started
            if (orderProductMeta.getGroupStatus() == 1) {
                // Before the group starts, the count shows interested people with a "人" suffix, or
                // is hidden when zero.
                if (orderProductMeta.getGroupWantAmount() == 0) {
                    ((TextView) convertView.findViewById(R.id.text_product_sell_count)).setVisibility(View.GONE);
                    ((TextView) convertView.findViewById(R.id.text_group_amount)).setVisibility(View.GONE);
                } else {
                    ((TextView) convertView.findViewById(R.id.text_product_sell_count)).setVisibility(View.VISIBLE);
                    ((TextView) convertView.findViewById(R.id.text_group_amount)).setVisibility(View.VISIBLE);
                    ((TextView) convertView.findViewById(R.id.text_product_sell_count)).setText(orderProductMeta.getGroupWantAmount()
                            + "人");
                    ((TextView) convertView.findViewById(R.id.text_group_amount)).setText(activity.getResources().getString(
                            R.string.group_list_want_text));
                }

                convertView.findViewById(R.id.text_group_doing).setVisibility(View.GONE);
                // The start time shows "today" when it falls on the current date, "tomorrow" when
                // it falls on the next date, and otherwise N days. These are counted by calendar day
                // in the device's default time zone. A negative remainder also falls in the first branch.
                long remainDays = DateUtils.daysBetween(currentTime, clientStartTime);
                // HH:mm in the default time zone; it appears only in the today and tomorrow texts,
                // while two or more days show "N天后开团" with no time.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");
                Date date = new Date(clientStartTime);
                String showTime = simpleDateFormat.format(date);
                if (remainDays < 1) {
                    time = "今天" + showTime + "开团";
                } else if (remainDays == 1) {
                    time = "明天" + showTime + "开团";
                } else if (remainDays >= 2) {
                    time = Long.toString(remainDays) + "天后开团";
                }

                ((TextView) convertView.findViewById(R.id.text_time_group)).setText(time);
                ((TextView) convertView.findViewById(R.id.text_time_group)).setVisibility(View.VISIBLE);
            }

            // group status 3 (ended) or sold out: grayed out
            if (orderProductMeta.getGroupStatus() == 3 || orderProductMeta.isSellOut()) {
                // This block runs after the status blocks above, so a sold-out item in progress
                // still gets grayed out, and its doing label and timer are hidden again.
                int countAmount = orderProductMeta.getGroupSellAmount() + orderProductMeta.getGroupUnpayAmount();
                if (countAmount == 0) {
                    ((TextView) convertView.findViewById(R.id.text_product_sell_count)).setVisibility(View.GONE);
                    ((TextView) convertView.findViewById(R.id.text_group_amount)).setVisibility(View.GONE);
                } else {
                    ((TextView) convertView.findViewById(R.id.text_product_sell_count)).setVisibility(View.VISIBLE);
                    ((TextView) convertView.findViewById(R.id.text_group_amount)).setVisibility(View.VISIBLE);
                    ((TextView) convertView.findViewById(R.id.text_product_sell_count)).setText(countAmount + "");
                    ((TextView) convertView.findViewById(R.id.text_group_amount)).setText(activity.getResources().getString(
                            R.string.text_group_sell_amount));
                }
                ((TextView) convertView.findViewById(R.id.text_product_discount)).setBackgroundResource(R.drawable.bg_discount_gray);
                ((TextView) convertView.findViewById(R.id.text_product_original_price)).setTextColor(activity.getResources().getColor(
                        R.color.iOS7_c));
                ((TextView) convertView.findViewById(R.id.text_product_sell_count)).setTextColor(activity.getResources().getColor(
                        R.color.iOS7_c));
                ((TextView) convertView.findViewById(R.id.text_group_amount)).setTextColor(activity.getResources().getColor(
                        R.color.iOS7_c));
                // Hides what the in-progress block may have just made visible.
                convertView.findViewById(R.id.text_group_doing).setVisibility(View.GONE);
                convertView.findViewById(R.id.text_time_group).setVisibility(View.GONE);

            } else {
                ((TextView) convertView.findViewById(R.id.text_product_discount))
                        .setBackgroundResource(R.drawable.bg_general_img);
                ((TextView) convertView.findViewById(R.id.text_product_original_price))
                        .setTextColor(activity.getResources().getColor(R.color.iOS7_b));
                ((TextView) convertView.findViewById(R.id.text_product_sell_count))
                        .setTextColor(activity.getResources().getColor(R.color.iOS7_d0));
                ((TextView) convertView.findViewById(R.id.text_group_amount))
                        .setTextColor(activity.getResources().getColor(R.color.iOS7_d0));
            }
            // Rows with images load the first image through ImageLoaderZhiyue; rows without images
            // show the placeholder and hide the product image.
            if (orderProductMeta.getImages() != null && orderProductMeta.getImages().size() > 0) {
                convertView.findViewById(R.id.progress_bar).setVisibility(View.VISIBLE);
                convertView.findViewById(R.id.image_product).setVisibility(View.VISIBLE);
                convertView.findViewById(R.id.image_loading).setVisibility(View.GONE);
                convertView.findViewById(R.id.image_null).setVisibility(View.GONE);
                convertView.findViewById(R.id.progress_bar).setVisibility(View.GONE);
                ImageLoaderZhiyue.getInstance().displayImagePortrait158to158(orderProductMeta.getImageInfo(),
                        (ImageView) convertView.findViewById(R.id.image_product));
            } else {

                convertView.findViewById(R.id.image_null).setVisibility(View.VISIBLE);
                convertView.findViewById(R.id.progress_bar).setVisibility(View.GONE);
                convertView.findViewById(R.id.image_product).setVisibility(View.GONE);

            }

            // A new listener is set on every bind, replacing the one a recycled row had, so each
            // click always uses this row's product.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    OrderProductDetailInfoActivity.start(activity, orderProductMeta.getId(), false, false);
                    // The view statistic is tagged with the clip id and product id under the
                    // group-buy category.
                    StatisticalUtil.articleViewCommit(ViewArticleCommiter.buildClipArticleStamp(metaData.getClipId(),
                            orderProductMeta.getId(), ViewArticleCommiter.CatType.PRODUCT_GROUPBUY));
                    NBSEventTraceEngine.onClickEventExit();
                }
            });
            // The corner tag uses getCurrentGroupStatus, which is a separate value from
            // getGroupStatus used above.
            int currentGroupStatus = orderProductMeta.getCurrentGroupStatus();

            if (orderProductMeta.getProductTypeGroup()) {

                convertView.findViewById(R.id.image_tag).setVisibility(View.VISIBLE);

                if (currentGroupStatus == 1) {
                    ((ImageView) convertView.findViewById(R.id.image_tag)).setImageResource(R.drawable.icon_group_wait);
                }
                if (currentGroupStatus == 3) {
                    ((ImageView) convertView.findViewById(R.id.image_tag)).setImageResource(R.drawable.icon_group_end);
                }
                if (currentGroupStatus == 2) {
                    ((ImageView) convertView.findViewById(R.id.image_tag)).setImageResource(R.drawable.icon_group_selling);
                }
                // Checked last, so sold out overrides any status icon with the ended icon.
                if (orderProductMeta.isSellOut()) {
                    ((ImageView) convertView.findViewById(R.id.image_tag)).setImageResource(R.drawable.icon_group_end);
                }
            } else {
                // Products not marked as group type show no corner tag.
                convertView.findViewById(R.id.image_tag).setVisibility(View.GONE);
            }

        }

    }

    /**
     * Receives page clicks from the headline pager created in getHeadLineController.
     */
    class MainListHeadLineListerner implements MainListHeadLine.Listerner {

        public void onPageScrollStateChanged(int state, int currentPosition) {
        }

        @Override
        public void onPageClick(CardMetaAtom atom, int position) {
            // Opens the article through the frame, then records a headline view with a 1-based
            // position, so the first page counts as 1.
            frameEvent.gotoArticle(atom);
            // 在线头条点击
            StatisticalUtil.articleViewCommit(ViewArticleCommiter.buildHeadLineArticleStamp(
                    ViewArticleCommiter.HeadLineClip.GROUP, atom.getArticleId(), position + 1,
                    ViewArticleCommiter.getCatByArticle(atom.getArticle())));
        }
    }

    /**
     * Created on first use and shown once with the application context; the constructor calls this
     * before anything else reads noticeView.
     */
    private NoticeView getNoticeView() {
        if (noticeView == null) {
            noticeView = new NoticeView((Activity) context.getContext());
            noticeView.showNotice(context.getApplication());
        }
        return noticeView;
    }

    /**
     * Returns whichever status tab the tab controller reports as selected.
     */
    public String getGroupStatus() {
        return listViewGroupController.getGroupStatus();
    }

    /**
     * Only the tab controller is torn down here; the list and adapter are left untouched.
     */
    public void onDestory() {
        listViewGroupController.onDestory();
    }

}
