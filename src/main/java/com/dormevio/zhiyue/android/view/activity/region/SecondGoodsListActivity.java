/*
 * Shows a paged, filterable list of second-hand goods for one clip and category, either as a plain
 * listing or as a keyword search. onCreate reads the launch extras, wires four filter tabs and a
 * filter button to a shared SecondFilterView, and starts the first load. Every filter callback
 * writes its choice into the activity's query fields and calls action(true) again. action picks
 * loadData or searchData depending on whether keyword is empty, and its callback feeds each page
 * into MyAdapter, which keeps the offset-driven load-more footer active until the server returns
 * -1. MyAdapter renders one item per row in buy mode and two items per row in sell mode.
 */
package com.dormevio.zhiyue.android.view.activity.region;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.ArticleBvo;
import com.dormevio.zhiyue.android.api.model.meta.ImageInfo;
import com.dormevio.zhiyue.android.conf.ImageLoaderZhiyue;
import com.dormevio.zhiyue.android.model.meta.article.ArticleMeta;
import com.dormevio.zhiyue.android.model.meta.card.CardMetaAtom;
import com.dormevio.zhiyue.android.model.meta.second_hands.ITABImp;
import com.dormevio.zhiyue.android.model.meta.second_hands.SecondHandPostActionMessage;
import com.dormevio.zhiyue.android.model.meta.second_hands.SecondHandsListItems;
import com.dormevio.zhiyue.android.utils.ArticleJumper;
import com.dormevio.zhiyue.android.utils.DateUtils;
import com.dormevio.zhiyue.android.utils.DensityUtil;
import com.dormevio.zhiyue.android.utils.StatisticalUtil;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;
import com.dormevio.zhiyue.android.view.activity.admin.SecondHandSharePopupWindow;
import com.dormevio.zhiyue.android.view.activity.community.ServiceShareInfo;
import com.dormevio.zhiyue.android.view.activity.community.ShareInfo;
import com.dormevio.zhiyue.android.view.activity.factory.UserInfoActivityFactory;
import com.dormevio.zhiyue.android.view.ayncio.GenericAsyncTask;
import com.dormevio.zhiyue.android.view.ayncio.ViewArticleCommiter;
import com.dormevio.zhiyue.android.view.commen.LoadMoreListView;
import com.dormevio.zhiyue.android.view.navigation.OldPortalItemHolderView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * The query fields below are read by the background query each time a load starts, so every filter
 * takes effect by changing them and then calling action(true).
 */
public class SecondGoodsListActivity extends FrameActivity implements View.OnClickListener {
    private String clipId = "";
    private String typeId = "";
    /**
     * Sort order id sent to the server; it stays "0" until the first tab's callback replaces it
     * with the chosen id.
     */
    private String orderType = "0";
    /**
     * onlyNew and havePrice are flags copied from page 5 of the filter panel; both stay 0 until
     * that panel reports a choice.
     */
    private int onlyNew;
    private int havePrice;
    /**
     * Both bounds stay -1 until the filter panel supplies a range, and they are passed to the
     * query unchanged.
     */
    private int lowestPrice = -1, highestPrice = -1;
    /**
     * Page size requested from the server on every load, whether fresh or load-more.
     */
    private int size = 20;
    /**
     * Area id chosen in the third tab; it is null until a choice is made and is passed to the
     * query as it is.
     */
    private String areaId;
    /**
     * Trade type filter. It is read from TYPE_TRADE (default 0), replaced by the fourth tab, and
     * also picks the fourth tab's initial label.
     */
    private int tradeType;
    /**
     * A non-empty keyword routes loads through searchData instead of loadData.
     */
    private String keyword = "";
    private MyAdapter adapter;
    private SecondFilterView filterView;
    private TextView textViewFirst, textViewSecond, textViewThird, textViewForth;
    private TextView textViewSearch;
    private LoadMoreListView listView;
    /**
     * Server-supplied position of the next page. Load-more requests send it and fresh loads send 0
     * instead; -1 means there are no further pages.
     */
    private int offset;
    private SecondHandSharePopupWindow secondHandSharePopupWindow;

    /**
     * Intent extra keys, read back in onCreate and afterPostShare.
     */
    public static final String CLIP_ID = "CLIP_ID";
    public static final String TYPE_ID = "TYPE_ID";
    public static final String TYPE_NAME = "TYPE_NAME";
    public static final String TYPE_TRADE = "TYPE_TRADE";
    public static final String KEY_WORD = "KEY_WORD";
    public static final String SHARE = "share";

    /**
     * Launches the list for browsing or searching. TYPE_TRADE and SHARE are not set, so onCreate
     * falls back to trade type 0 and afterPostShare finds no share data.
     */
    public static void start(Context context, String clipId, String typeId, String typeName, String keyword) {
        Intent intent = new Intent(context, SecondGoodsListActivity.class);
        intent.putExtra(CLIP_ID, clipId);
        intent.putExtra(TYPE_ID, typeId);
        intent.putExtra(TYPE_NAME, typeName);
        intent.putExtra(KEY_WORD, keyword);
        context.startActivity(intent);
    }

    /**
     * Launches the list after a post, carrying a trade type and a serializable share payload.
     * KEY_WORD is absent, so keyword is null and the first load goes through loadData.
     */
    public static void start(Context context, String clipId, String typeId, String typeName, int tradeType, SecondHandPostActionMessage.Share share) {
        Intent intent = new Intent(context, SecondGoodsListActivity.class);
        intent.putExtra(CLIP_ID, clipId);
        intent.putExtra(TYPE_ID, typeId);
        intent.putExtra(TYPE_NAME, typeName);
        intent.putExtra(TYPE_TRADE, tradeType);
        intent.putExtra(SHARE, share);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_second_goods_list);
        super.initSlidingMenu(true);
        clipId = getIntent().getStringExtra(CLIP_ID);
        typeId = getIntent().getStringExtra(TYPE_ID);
        tradeType = getIntent().getIntExtra(TYPE_TRADE, 0);
        keyword = getIntent().getStringExtra(KEY_WORD);
        String typeName = getIntent().getStringExtra(TYPE_NAME);
        findViewById(R.id.btn_back).setOnClickListener(this);
        textViewSearch = (TextView) findViewById(R.id.tv_lsgl_search);
        textViewSearch.setOnClickListener(this);
        listView = (LoadMoreListView) findViewById(R.id.lmlv_lsgl);
        textViewFirst = (TextView) findViewById(R.id.tv_lsgl_first);
        textViewSecond = (TextView) findViewById(R.id.tv_lsgl_second);
        textViewThird = (TextView) findViewById(R.id.tv_lsgl_third);
        textViewForth = (TextView) findViewById(R.id.tv_lsgl_forth);
        textViewSecond.setText(typeName);
        textViewSearch.setText(keyword);
        // Trade type 0 gets the first label and any other value gets the second; the fourth tab's
        // callback later overwrites both the text and the value.
        if (tradeType == 0) {
            textViewForth.setText("转出");
        } else {
            textViewForth.setText("求购");
        }
        // Each of the four tab cells is a quarter of the screen width and 47dp tall. For example,
        // on a 1080-px-wide screen each cell is 270 px wide.
        int width = getResources().getDisplayMetrics().widthPixels / 4;
        int height = DensityUtil.dp2px(this, 47);
        findViewById(R.id.fl_lsgl_first).setLayoutParams(new LinearLayout.LayoutParams(width, height));
        findViewById(R.id.fl_lsgl_second).setLayoutParams(new LinearLayout.LayoutParams(width, height));
        findViewById(R.id.fl_lsgl_third).setLayoutParams(new LinearLayout.LayoutParams(width, height));
        findViewById(R.id.fl_lsgl_forth).setLayoutParams(new LinearLayout.LayoutParams(width, height));
        filterView = (SecondFilterView) findViewById(R.id.sfv);
        // Touches that reach the filter overlay itself close it and are consumed, so they do not
        // fall through to the list underneath.
        filterView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                filterView.hide();
                return true;
            }
        });
        textViewFirst.setOnClickListener(this);
        textViewSecond.setOnClickListener(this);
        textViewThird.setOnClickListener(this);
        textViewForth.setOnClickListener(this);
        findViewById(R.id.tv_search).setOnClickListener(this);
        adapter = new MyAdapter();
        listView.setAdapter(adapter);
        // Pull-to-refresh starts a fresh first-page load unless a load-more request is still
        // running. In that case the refresh spinner is only dismissed, so two loads never feed the
        // adapter at once.
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                if (!adapter.isDataLoading()) {
                    action(true);
                } else {
                    destoryLoading();
                }
            }
        });
        listView.setOnScrollListener(new LoadMoreListView.ScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        // Requests the first page, then passes the clip and type ids to the second filter tab.
        action(true);
        filterView.getTabSecond().setClipIdAndrequest(clipId, typeId);
    }

    /**
     * Stays true until the share popup has been shown, so later focus changes do not reopen it. If
     * the launch carried no share data it never turns false, but afterPostShare then does nothing.
     */
    private boolean sharePopFirstShow = true;

    /**
     * The popup is anchored to the decor view, so it is shown on the first focus gain, when the
     * window is attached, rather than in onCreate.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus && sharePopFirstShow) {
            afterPostShare();
        }
    }

    /**
     * Builds share info from the SHARE extra and shows the share popup. An image list is built
     * only when an image id is present; otherwise null is passed. The popup object is created once
     * and reused on later calls.
     */
    private void afterPostShare() {
        SecondHandPostActionMessage.Share from = (SecondHandPostActionMessage.Share) getIntent().getSerializableExtra(SHARE);
        if (from != null) {
            List<ImageInfo> candiateImages = null;
            if (StringUtils.isNotBlank(from.getImageId()))
                candiateImages = ShareInfo.buildSingleImageList(from.getImageId());
            ShareInfo shareInfo = new ServiceShareInfo(null, from.getTitle(), from.getId(), "", from.getShareText(),
                    0, from.getCuttURL(), candiateImages, null, ZhiyueApplication.getApplication().getBaseAppParams().appChName());
            if (secondHandSharePopupWindow == null) {
                secondHandSharePopupWindow = new SecondHandSharePopupWindow(getActivity(), shareInfo, tradeType, REQUEST_CODE_SHARE_BIND_SINA);
            }
            secondHandSharePopupWindow.showPop(getWindow().getDecorView());
            sharePopFirstShow = false;
        }
    }

    /**
     * Runs the listing query off the main thread; a fresh load asks for offset 0 and a load-more
     * sends the saved offset. A null response leaves out unset, so the callback receives a null
     * result and changes nothing. Otherwise out.count carries the next-page offset.
     */
    private void loadData(final boolean isNew, GenericAsyncTask.Callback callback) {
        new GenericAsyncTask<SecondHandsListItems>() {
            @Override
            protected void query(Result out) throws Exception {
                SecondHandsListItems data = ZhiyueApplication.getApplication().getZhiyueModel().getSecondHands(clipId, typeId, areaId, tradeType, orderType,
                        onlyNew, havePrice, lowestPrice, highestPrice, size, isNew ? 0 : offset);
                if (data != null) {
                    out.result = data;
                    out.count = data.next;
                }
            }
        }.setCallback(callback).execute();
    }

    /**
     * Follows the same paging rules as loadData, but also sends the keyword to the search query
     * along with all current filters.
     */
    private void searchData(final boolean isNew, GenericAsyncTask.Callback callback) {
        new GenericAsyncTask<SecondHandsListItems>() {
            @Override
            protected void query(Result out) throws Exception {
                SecondHandsListItems data = ZhiyueApplication.getApplication().getZhiyueModel().searchSecondHands(keyword, clipId, typeId, areaId, tradeType, orderType, onlyNew, havePrice, lowestPrice, highestPrice, size, isNew ? 0 : offset);
                if (data != null) {
                    out.result = data;
                    out.count = data.next;
                }
            }
        }.setCallback(callback).execute();
    }

    public boolean isRefreshing() {
        return listView.isRefreshing();
    }

    /**
     * Ends the pull-to-refresh animation only when one is running, so it is safe to call after any
     * load.
     */
    public void destoryLoading() {
        if (isRefreshing()) {
            listView.onRefreshComplete();
        }
    }

    /**
     * Loads one page and merges it into the adapter. isNew true replaces the list with the first
     * page; false appends the page found at the saved offset.
     */
    private void action(final boolean isNew) {
        GenericAsyncTask.Callback callback = new GenericAsyncTask.Callback() {
            @Override
            public void onBegin() {

            }

            @Override
            public void handle(Exception ex, Object result, int count) {
                // The spinner is stopped first, so it ends even when the result is null or of
                // another type and nothing else happens.
                destoryLoading();
                if (result != null && result instanceof SecondHandsListItems) {
                    SecondHandsListItems items = (SecondHandsListItems) result;
                    // This branch handles an adapter that holds no items yet. An empty page shows
                    // the no-data view; otherwise the page becomes the list, or is appended to the
                    // empty list for a load-more.
                    if (adapter.getData().size() == 0) {
                        if (items == null || items.getArticles() == null || items.getArticles().size() == 0) {
                            adapter.setNoData("");
                            return;
                        }
                        // Saved before binding, so the footer check below and the next load-more
                        // both use the new offset.
                        offset = items.getNext();
                        List<ArticleBvo> list = items.getArticles();
                        if (isNew) {
                            adapter.setData(list);
                        } else {
                            adapter.getData().addAll(list);
                        }
                        adapter.setParams(items.getParams());
                        adapter.notifyDataSetChanged();
                        if (adapter.getData().size() == 0 && list.size() == 0) {
                            adapter.setNoData("");
                        } else {
                            // The footer keeps a load-more hook while the offset is not -1. For
                            // example, next = 40 keeps paging, while next = -1 shows the no-more
                            // footer.
                            adapter.resetFooter(offset != -1);
                        }
                        return;
                    }
                    // Here the adapter already has items. An empty fresh load clears them and
                    // shows no data, while an empty load-more only marks the end of the list.
                    if (items == null || items.getArticles() == null || items.getArticles().size() == 0) {
                        if (isNew) {
                            adapter.getData().clear();
                            adapter.notifyDataSetChanged();
                            adapter.setNoData("");
                        } else {
                            adapter.setNoMoreData();
                        }
                        return;
                    }
                    offset = items.getNext();
                    List<ArticleBvo> list = items.getArticles();
                    if (isNew) {
                        adapter.getData().clear();
                        adapter.setData(list);
                    } else {
                        adapter.getData().addAll(list);
                    }
                    // setParams rebuilds the statistics detail string only when the params list
                    // differs from the stored one.
                    adapter.setParams(items.getParams());
                    adapter.notifyDataSetChanged();
                    if (adapter.getData().size() == 0 && list.size() == 0) {
                        adapter.setNoData("");
                    } else {
                        adapter.resetFooter(offset != -1);
                    }
                }
            }
        };

        // TextUtils.isEmpty treats null and "" alike, so a missing KEY_WORD extra also means a
        // plain listing.
        if (TextUtils.isEmpty(keyword)) {
            loadData(isNew, callback);
        } else {
            searchData(isNew, callback);
        }
    }

    /**
     * Each tab click toggles the tab's own selected state, opens the matching page of the filter
     * overlay and installs a callback. When the user picks a value, the callback toggles the tab
     * back, stores the choice, reloads from the first page and shows the chosen name. Every path
     * runs between the trace engine's enter and exit calls.
     */
    @Override
    public void onClick(final View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        if (v == textViewFirst) {    //默认排序
            tabClick(v);
            filterView.show(1);
            filterView.setItab1(new ITABImp() {
                @Override
                public void switch1(String id, String orderName) {
                    super.switch1(id, orderName);
                    // orderType takes the id as given; the reload reads it when its query runs.
                    orderType = id;
                    tabClick(v);
                    action(true);
                    textViewFirst.setText(orderName);
                }
            });
        } else if (v == textViewSecond) {    //二级类别展示
            tabClick(v);
            filterView.show(2);
            filterView.setItab2(new ITABImp() {
                @Override
                public void switch2(String id, String typeName) {
                    super.switch2(id, typeName);
                    typeId = id;
                    tabClick(v);
                    action(true);
                    textViewSecond.setText(typeName);
                }
            });
        } else if (v == textViewThird) {    //地点
            tabClick(v);
            filterView.show(3);
            filterView.setItab3(new ITABImp() {
                @Override
                public void switch3(String id, String areaName) {
                    super.switch3(id, areaName);
                    areaId = id;
                    tabClick(v);
                    action(true);
                    textViewThird.setText(areaName);
                }
            });
        } else if (v == textViewForth) {  //求购，转出选择
            tabClick(v);
            filterView.show(4);
            filterView.setItab4(new ITABImp() {
                @Override
                public void switch4(int id, String tradeTypeName) {
                    super.switch4(id, tradeTypeName);
                    // The tradeType chosen here changes the server filter. The row layout is
                    // decided separately, by the adapter's own tradeType taken from the first
                    // returned item.
                    tradeType = id;
                    tabClick(v);
                    action(true);
                    // The chosen numeric id is also kept as the tab's tag.
                    textViewForth.setTag(id);
                    textViewForth.setText(tradeTypeName);
                }
            });
        } else if (v.getId() == R.id.tv_search) { //筛选过滤器弹出框
            filterView.show(5);
            filterView.setItab5(new ITABImp() {
                @Override
                public void switch5(Filter5Clazz filter5) {
                    super.switch5(filter5);
                    // All four values are copied before reloading, so one reload applies new-only,
                    // has-price and the price range together.
                    onlyNew = filter5.isNew;
                    havePrice = filter5.isPrice;
                    lowestPrice = filter5.lowPrice;
                    highestPrice = filter5.highPrice;
                    if (filter5.isDefaultValue()) {
                        v.setSelected(false);
                        ((TextView) v).setTextColor(getResources().getColor(R.color.iOS7_i__district));
                    } else {
                        v.setSelected(true);
                        ((TextView) v).setTextColor(getResources().getColor(R.color.iOS7_d__district));
                    }
                    action(true);
                }
            });
        } else if (v.getId() == R.id.btn_back) {
            finish();
        } else if (v == textViewSearch) {        //页面的搜索按钮
            // The search screen reports back through onActivityResult with REQUEST_CODE_TO_SEARCH.
            SecondSearchActivity.startForResult(this, REQUEST_CODE_TO_SEARCH);
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    /**
     * Flips the selection. Calling it once when the panel opens and again when a choice is made
     * returns the tab to its earlier state.
     */
    private void tabClick(View v) {
        v.setSelected(!v.isSelected());
    }

    /**
     * Request codes: 100 is matched in onActivityResult for the search result, and 200 is passed
     * to the share popup.
     */
    public static final int REQUEST_CODE_TO_SEARCH = 100;
    public static final int REQUEST_CODE_SHARE_BIND_SINA = 200;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result with data replaces the keyword. The new keyword, even if empty
        // or null, then decides between search and plain listing on the reload.
        if (requestCode == REQUEST_CODE_TO_SEARCH && resultCode == Activity.RESULT_OK && data != null) {
            keyword = data.getStringExtra("tab_word");
            textViewSearch.setText(keyword);
            action(true);
        }
    }

    /**
     * Holds the loaded goods and turns them into rows. It reads and drives the activity's listView
     * footer and calls back into action for load-more and reload.
     */
    class MyAdapter extends BaseAdapter {
        /**
         * Created empty in the constructor and never reassigned, so every caller of getData works
         * on this same list.
         */
        private List<ArticleBvo> list;
        private List<NameValuePair> params;
        /**
         * Detail string derived from params and attached to every article-view statistics stamp.
         */
        private String paramDetail;
        /**
         * Left and right margins in dp, subtracted from half the screen width to size each
         * sell-mode image.
         */
        private float lDistance = 12.5f, rDistance = 2.5f;
        private int needWidth, needHeight, width;
        /**
         * Layout mode for all rows, copied from the first item on each setData; it is separate
         * from the activity's tradeType filter.
         */
        int tradeType;

        /**
         * Replaces the contents with a copy of the given list; a null argument leaves the current
         * data untouched. The trade type of item 0 then picks the buy or sell layout for the whole
         * list.
         */
        public void setData(List<ArticleBvo> list) {
            if (list != null) {
                this.list.clear();
                this.list.addAll(list);
                if (this.list != null && this.list.get(0) != null && this.list.get(0).getSecondHand() != null) {
                    tradeType = this.list.get(0).getSecondHand().getTradeType();
                }
                notifyDataSetChanged();
            }
        }

        public List<NameValuePair> getParams() {
            return params;
        }

        public void setParams(List<NameValuePair> params) {
            // Compares with List.equals, so an equal list arriving with a later page does not
            // rebuild paramDetail.
            if (this.params == null || !this.params.equals(params)) {
                this.params = params;
                paramDetail = ViewArticleCommiter.buildSecondDetail(params);
            }
        }

        /**
         * Passes the text to the list's empty view and switches the list to its no-data state.
         */
        public void setNoData(String noDataText) {
            listView.setNoDataText(noDataText);
            listView.setNoData();
        }

        /**
         * Without a next page, the no-more footer appears only when there are rows. Otherwise it
         * installs a load-more listener that requests the next page unless a load-more or refresh
         * is already running, and returns whether it started one.
         */
        public void resetFooter(boolean next) {
            if (!next) {
                if (adapter != null && adapter.getCount() > 0) {
                    listView.setNoMoreData();
                }
            } else {
                listView.setMore(new LoadMoreListView.OnLoadMoreListener() {
                    @Override
                    public boolean onLoadMore() {
                        if (!isDataLoading() && !isRefreshing()) {
                            action(false);
                            return true;
                        }
                        return false;
                    }
                });
            }
        }

        public void setNoMoreData() {
            listView.setNoMoreData();
        }

        /**
         * Sell-mode images are square, needWidth on a side: half the screen minus both margins.
         * For example, with a 1080-px screen and margins that convert to 38 and 8 px, each image
         * is 540 − 38 − 8 = 494 px.
         */
        public MyAdapter() {
            if (list == null) {
                list = new ArrayList<ArticleBvo>();
            }
            width = getResources().getDisplayMetrics().widthPixels;
            needWidth = width / 2 - DensityUtil.dp2px(SecondGoodsListActivity.this, lDistance) - DensityUtil.dp2px(SecondGoodsListActivity.this, rDistance);
            needHeight = needWidth;
        }

        /**
         * The flag is not read; this always reloads from the first page.
         */
        public void reload(boolean reload) {
            action(true);
        }

        /**
         * Only a running load-more counts as loading here; pull-to-refresh is checked separately
         * through isRefreshing.
         */
        public boolean isDataLoading() {
            return listView.isLoadingMore();
        }

        public List<ArticleBvo> getData() {
            return list;
        }

        /**
         * Buy mode shows one item per row; sell mode shows two per row, rounding up. With 5 items
         * that is 5 rows in buy mode and 5/2 + 1 = 3 rows in sell mode.
         */
        @Override
        public int getCount() {
            return tradeType == ArticleBvo.SecondHand.TRADE_TYPE_BUY ? list.size() : (list.size() % 2 == 0 ? list.size() / 2 : list.size() / 2 + 1);
        }

        /**
         * getView binds rows straight from list by position, so it does not use item lookups or
         * ids.
         */
        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (tradeType == ArticleBvo.SecondHand.TRADE_TYPE_BUY) {
                return getBuyView(position, convertView, parent);
            } else {
                return getSellView(position, convertView, parent);
            }
        }

        /**
         * Builds a single-item row for buy mode. A recycled view is reused only when its tag is
         * this holder type, because sell rows carry a SecondHoldView tag instead.
         */
        private View getBuyView(final int position, View convertView, ViewGroup parent) {
            OldPortalItemHolderView holderItem;
            if (convertView == null || convertView.getTag() == null || !(convertView.getTag() instanceof OldPortalItemHolderView)) {
                convertView = View.inflate(SecondGoodsListActivity.this, R.layout.nav_district_menu_portal_item, null);
                holderItem = new OldPortalItemHolderView();
                holderItem.lay_images = (LinearLayout) convertView
                        .findViewById(R.id.lay_images);
                holderItem.frame = (FrameLayout) convertView
                        .findViewById(R.id.frame_image_1);
                holderItem.img = (ImageView) convertView
                        .findViewById(R.id.image_1);
                holderItem.text_images_count = (TextView) convertView
                        .findViewById(R.id.text_images_count);
                holderItem.lay_user_avatar = (FrameLayout) convertView
                        .findViewById(R.id.lay_user_avatar);
                holderItem.text_user_name = (TextView) convertView
                        .findViewById(R.id.text_user_name);
                holderItem.text_clip_name = (TextView) convertView
                        .findViewById(R.id.text_clip_name);
                holderItem.image_user_avatar = (ImageView) convertView
                        .findViewById(R.id.image_user_avatar);
                holderItem.text_date = (TextView) convertView
                        .findViewById(R.id.text_date);
                holderItem.text_comments_count = (TextView) convertView
                        .findViewById(R.id.text_comments_count);
                holderItem.text_title = (TextView) convertView
                        .findViewById(R.id.text_title);
                holderItem.text_pin = (TextView) convertView.findViewById(R.id.text_pin);//置顶
                holderItem.text_share = (TextView) convertView
                        .findViewById(R.id.text_share);//分享,转发
                convertView.setTag(holderItem);
            } else {
                holderItem = (OldPortalItemHolderView) convertView.getTag();
            }

            final ArticleBvo article = list.get(position);
            if (article != null) {
                // Share-bonus articles show the share badge and pinned articles show the pin
                // badge. Whenever a badge is shown, the title gets leading spaces.
                if (article.getShareExtScore() == ArticleMeta.ARTICLE_SHARE_ADD_SCORE) {
                    holderItem.text_share.setVisibility(View.VISIBLE);
                    holderItem.text_title.setText("　　  " + article.getTitle());
                } else {
                    holderItem.text_share.setVisibility(View.GONE);
                    if (article.getPin() > 0) {
                        holderItem.text_pin.setVisibility(View.VISIBLE);
                        holderItem.text_title.setText("　　  " + article.getTitle());
                    } else {
                        holderItem.text_pin.setVisibility(View.GONE);
                        holderItem.text_title.setText(article.getTitle());
                    }
                }
                // initialize images
                holderItem.lay_images.setVisibility(View.GONE);
                // The image block is shown only when the first image id is non-blank. The count
                // label appears only with two or more images; for example, 3 ids show the first
                // thumbnail and the formatted count 3.
                if (StringUtils.isNotBlank(article.getImageId())) {
                    List<String> imageIds = article.getImageIds();
                    if (imageIds != null && imageIds.size() > 0
                            && StringUtils.isNotBlank(imageIds.get(0))) {
                        holderItem.lay_images.setVisibility(View.VISIBLE);
                        holderItem.frame.setVisibility(View.VISIBLE);
                        ImageLoaderZhiyue.getInstance()
                                .displayImagePortrait60to60(imageIds.get(0),
                                        holderItem.img, ImageLoaderZhiyue
                                                .getThumbnailImageOptions());

                        int imageNum = imageIds.size();
                        holderItem.text_images_count
                                .setText(String
                                        .format(getString(R.string.forum_images_count),
                                                imageNum));
                        if (imageNum > 1) {
                            holderItem.text_images_count
                                    .setVisibility(View.VISIBLE);
                        } else {
                            holderItem.text_images_count
                                    .setVisibility(View.INVISIBLE);
                        }
                    } else {
                        holderItem.frame.setVisibility(View.INVISIBLE);
                    }
                }
                // With a creator, the row shows the name and avatar, and tapping opens the profile
                // only when a user id exists. Without one, it shows the admin name and official
                // icon with no tap action. Listeners are set or cleared each time because row
                // views are recycled.
                if (article.getCreator() != null) {
                    holderItem.lay_user_avatar.setVisibility(View.VISIBLE);
                    holderItem.text_user_name.setVisibility(View.VISIBLE);
                    holderItem.image_user_avatar.setVisibility(View.VISIBLE);
                    holderItem.text_user_name.setText(article.getCreator().getName());
                    ImageLoaderZhiyue.getInstance().displayImagePortrait25to25(article.getCreator().getAvatar(),
                            holderItem.image_user_avatar, ImageLoaderZhiyue.getUserAvatarImageOptions());//设置头像

                    View.OnClickListener listener = new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            NBSEventTraceEngine.onClickEventEnter(v, this);
                            UserInfoActivityFactory.start(getActivity(),
                                    article.getCreator().getUserId(), article
                                            .getCreator().getName(), article.getCreator().getAvatar(), false);
                            NBSEventTraceEngine.onClickEventExit();
                        }
                    };

                    if (StringUtils.isNotBlank(article.getCreator().getUserId())) {
                        holderItem.image_user_avatar.setOnClickListener(listener);
                        holderItem.text_user_name.setOnClickListener(listener);
                    } else {
                        holderItem.image_user_avatar.setOnClickListener(null);
                        holderItem.text_user_name.setOnClickListener(null);
                    }
                } else {
                    holderItem.text_user_name.setVisibility(View.VISIBLE);
                    holderItem.image_user_avatar.setVisibility(View.VISIBLE);
                    holderItem.lay_user_avatar.setVisibility(View.VISIBLE);
                    holderItem.text_user_name
                            .setText(R.string.admin_name);
                    ImageLoaderZhiyue
                            .getInstance()
                            .displayImage(
                                    "drawable://"
                                            + R.drawable.ic_official_account,
                                    holderItem.image_user_avatar,
                                    ImageLoaderZhiyue.getUserAvatarImageOptions());
                    holderItem.image_user_avatar.setOnClickListener(null);
                    holderItem.text_user_name.setOnClickListener(null);
                }
                // The region label shows only when the creator has a non-blank region name;
                // INVISIBLE keeps its space in the layout.
                if (article.getCreator() != null && article.getCreator().getRegion() != null && StringUtils.isNotBlank(article.getCreator().getRegion().getName())) {
                    holderItem.text_clip_name.setVisibility(View.VISIBLE);
                    holderItem.text_clip_name.setText(String.format(getString(R.string.second_seller_region_from), article.getCreator().getRegion().getName()));
                    holderItem.text_clip_name.setOnClickListener(null);
                } else {
                    holderItem.text_clip_name.setVisibility(View.INVISIBLE);
                    holderItem.text_clip_name.setOnClickListener(null);
                }
                // The update time is multiplied by 1000L, so the millisecond value is computed in
                // long arithmetic before formatting.
                holderItem.text_date.setText(DateUtils.friendDate(article.getUpdateTime()
                        * 1000L));
                holderItem.text_date.setVisibility(View.VISIBLE);
                // With zero comments the count text is left empty rather than showing 0.
                if (article.getStat().getComments() == 0) {
                    holderItem.text_comments_count.setText(null);
                } else {
                    holderItem.text_comments_count.setText(Integer
                            .toString(article.getStat().getComments()));
                }

                // Counts pinned entries in the list so that unpinned articles can be numbered
                // after them in the view statistics.
                int pinCount = 0;
                for (Object obj : list) {//计算置顶篇数
                    if (obj instanceof CardMetaAtom) {
                        CardMetaAtom atom = (CardMetaAtom) obj;
                        if (atom != null && atom.getArticle() != null && atom.getArticle().getPin() > 0)
                            pinCount++;
                    }
                }
                final int finalPinCount = pinCount;
                // A row click records a view stamp and opens the article. Pinned articles are
                // numbered position + 1; others subtract the pinned count, so position 4 with 2
                // pinned gives number 3.
                convertView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        NBSEventTraceEngine.onClickEventEnter(v, this);
                        ZhiyueApplication.instance.getDataStatistic().setCurrentArticle("article_link");
                        ViewArticleCommiter.ViewArticleStamp stamp;
                        if (article.getPin() > 0) {//置顶
                            int pin_num = position + 1;
                            stamp = ViewArticleCommiter.buildSecondPinArticleStamp(clipId, article.getId(), pin_num, ViewArticleCommiter.getCatByArticleBvo(article), paramDetail);
                        } else {
                            int norm_num = position + 1 - finalPinCount;
                            stamp = ViewArticleCommiter.buildSecondClipArticleStamp(clipId, article.getId(), norm_num, ViewArticleCommiter.getCatByArticleBvo(article), paramDetail);
                        }
                        StatisticalUtil.articleViewCommit(stamp);

                        new ArticleJumper(getActivity()).gotoArticleAction(article.getId(), false, 1);
                        NBSEventTraceEngine.onClickEventExit();
                    }
                });
            }
            return convertView;
        }

        /**
         * True when the row's right cell has an item. With 5 items, row 1 needs 4 items (true)
         * while row 2 needs 6 (false), so the last row shows only its left cell.
         */
        private boolean haveRightView(int position) {
            return list.size() >= (position + 1) * 2;
        }

        /**
         * Builds a two-cell row for sell mode, where row n shows items 2n and 2n+1. New holders
         * get the square image size computed in the constructor.
         */
        private View getSellView(final int position, View convertView, ViewGroup parent) {
            SecondHoldView holder;
            if (convertView == null || convertView.getTag() == null || !(convertView.getTag() instanceof SecondHoldView)) {
                convertView = View.inflate(SecondGoodsListActivity.this, R.layout.item_second_goods, null);
                holder = new SecondHoldView();
                holder.riv = (ImageView) convertView.findViewById(R.id.riv_isg_portrait);
                holder.riv.setLayoutParams(new LinearLayout.LayoutParams(needWidth, needHeight));
                holder.title = (TextView) convertView.findViewById(R.id.tv_isg_title);
                holder.money = (TextView) convertView.findViewById(R.id.tv_isg_money);
                holder.location = (TextView) convertView.findViewById(R.id.tv_isg_location);
                holder.time = (TextView) convertView.findViewById(R.id.tv_isg_time);
                holder.riv_right = (ImageView) convertView.findViewById(R.id.riv_isg_portrait_right);
                holder.riv_right.setLayoutParams(new LinearLayout.LayoutParams(needWidth, needHeight));
                holder.title_right = (TextView) convertView.findViewById(R.id.tv_isg_title_right);
                holder.money_right = (TextView) convertView.findViewById(R.id.tv_isg_money_right);
                holder.location_right = (TextView) convertView.findViewById(R.id.tv_isg_location_right);
                holder.time_right = (TextView) convertView.findViewById(R.id.tv_isg_time_right);
                holder.viewLeft = convertView.findViewById(R.id.ll_isg_left);
                holder.viewRight = convertView.findViewById(R.id.ll_isg_right);
                convertView.setTag(holder);
            } else {
                holder = (SecondHoldView) convertView.getTag();
            }
            // Both branches bind the left cell the same way. The full-row branch also binds and
            // shows the right cell, while the short branch hides it with INVISIBLE, which keeps
            // its space.
            if (haveRightView(position)) {

                final ArticleBvo left = list.get(position * 2);
                holder.title.setText(left.getTitle());
                // With no second-hand record, the price shows as negotiable.
                if (left.getSecondHand() != null)
                    holder.money.setText(formatSecondHandPrice(left.getSecondHand().getSalePrice()));
                else
                    holder.money.setText(getString(R.string.negotiable));
                if (left.getImageIds() != null && left.getImageIds().size() > 0) {
                    ImageLoaderZhiyue.getInstance().displayImageIdPortrait158to158(left
                            .getImageIds().get(0), holder.riv, ImageLoaderZhiyue.getSquareLoadingImageOptions());
                } else {
                    ImageLoaderZhiyue.getInstance().displayImage(
                            "drawable://" + R.drawable.header_img_middle_default_second, holder.riv);
                }
                if (left.getCreator() != null && left.getCreator().getRegion() != null)
                    holder.location.setText(left.getCreator().getRegion().getName());
                else
                    holder.location.setText(getString(R.string.provider_distance_unkown));
                holder.time.setText(DateUtils.friendDate(left.getUpdateTime() * 1000L));
                holder.viewLeft.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSEventTraceEngine.onClickEventEnter(v, this);
                        new ArticleJumper(getActivity()).gotoArticleAction(left.getId(), false, 1);

                        // Statistics number the click by row (position + 1), so both cells in a
                        // row report the same number.
                        ViewArticleCommiter.ViewArticleStamp stamp = ViewArticleCommiter.buildSecondClipArticleStamp(clipId, left.getId(),
                                position + 1, ViewArticleCommiter.CatType.UNKNOW, paramDetail);
                        StatisticalUtil.articleViewCommit(stamp);
                        NBSEventTraceEngine.onClickEventExit();
                    }
                });

                final ArticleBvo right = list.get(position * 2 + 1);
                // Made visible again because a recycled row may have had its right cell hidden by
                // the short-row branch.
                holder.viewRight.setVisibility(View.VISIBLE);
                holder.title_right.setText(right.getTitle());
                if (right.getSecondHand() != null)
                    holder.money_right.setText(formatSecondHandPrice(right.getSecondHand().getSalePrice()));
                else
                    holder.money_right.setText(getString(R.string.negotiable));
                if (right.getImageIds() != null && right.getImageIds().size() > 0) {
                    ImageLoaderZhiyue.getInstance().displayImageIdPortrait158to158(right
                            .getImageIds().get(0), holder.riv_right, ImageLoaderZhiyue.getSquareLoadingImageOptions());
                } else {
                    ImageLoaderZhiyue.getInstance().displayImage(
                            "drawable://" + R.drawable.header_img_middle_default_second, holder.riv_right);
                }
                if (right.getCreator() != null && right.getCreator().getRegion() != null)
                    holder.location_right.setText(right.getCreator().getRegion().getName());
                else
                    holder.location_right.setText(getString(R.string.provider_distance_unkown));
                holder.time_right.setText(DateUtils.friendDate(right.getUpdateTime() * 1000L));
                holder.viewRight.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSEventTraceEngine.onClickEventEnter(v, this);
                        new ArticleJumper(getActivity()).gotoArticleAction(right.getId(), false, 1);

                        ViewArticleCommiter.ViewArticleStamp stamp = ViewArticleCommiter.buildSecondClipArticleStamp(clipId, right.getId(),
                                position + 1, ViewArticleCommiter.CatType.UNKNOW, paramDetail);
                        StatisticalUtil.articleViewCommit(stamp);
                        NBSEventTraceEngine.onClickEventExit();
                    }
                });
            } else {
                final ArticleBvo left = list.get(position * 2);
                holder.title.setText(left.getTitle());
                if (left.getSecondHand() != null)
                    holder.money.setText(formatSecondHandPrice(left.getSecondHand().getSalePrice()));
                else
                    holder.money.setText(getString(R.string.negotiable));
                if (left.getImageIds() != null && left.getImageIds().size() > 0) {
                    ImageLoaderZhiyue.getInstance().displayImageIdPortrait158to158(left
                            .getImageIds().get(0), holder.riv, ImageLoaderZhiyue.getSquareLoadingImageOptions());
                } else {
                    ImageLoaderZhiyue.getInstance().displayImage(
                            "drawable://" + R.drawable.header_img_middle_default_second, holder.riv);
                }
                if (left.getCreator() != null && left.getCreator().getRegion() != null)
                    holder.location.setText(left.getCreator().getRegion().getName());
                else
                    holder.location.setText(getString(R.string.provider_distance_unkown));
                holder.time.setText(DateUtils.friendDate(left.getUpdateTime() * 1000L));
                holder.viewLeft.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSEventTraceEngine.onClickEventEnter(v, this);
                        new ArticleJumper(getActivity()).gotoArticleAction(left.getId(), false, 1);
                        ViewArticleCommiter.ViewArticleStamp stamp = ViewArticleCommiter.buildSecondClipArticleStamp(clipId, left.getId(),
                                position + 1, ViewArticleCommiter.CatType.UNKNOW, paramDetail);
                        StatisticalUtil.articleViewCommit(stamp);
                        NBSEventTraceEngine.onClickEventExit();
                    }
                });
                holder.viewRight.setVisibility(View.INVISIBLE);
            }
            return convertView;
        }

        /**
         * Positive prices get the currency symbol and a formatted amount, negative ones show
         * negotiable, and exactly 0 shows free. For example, -1 gives negotiable and 0 gives free.
         */
        private String formatSecondHandPrice(double salePrice) {
            return salePrice > 0 ? getString(R.string.char_money)
                    + StringUtils.formatPriceAutoCut(salePrice)
                    : (salePrice < 0 ? getString(R.string.negotiable)
                    : getString(R.string.free));
        }

        /**
         * Holds the views of the left and right cells of one sell-mode row, stored as that row's
         * tag.
         */
        public class SecondHoldView {
            public ImageView riv, riv_right;
            public TextView title, title_right;
            public TextView money, money_right;
            public TextView location, location_right;
            public TextView time, time_right;
            public View viewLeft, viewRight;
        }
    }

}
