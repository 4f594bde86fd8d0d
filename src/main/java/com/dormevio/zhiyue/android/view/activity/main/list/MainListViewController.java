/*
 * Shows a pull-to-refresh, load-more list of card atoms inside a parent container, and keeps a
 * sliding menu's touch mode in step with the headline carousel at the list top. The constructor
 * inflates the list and installs a scroll listener. setData binds a CardLink through
 * resetListData, attaches the adapter and puts the list into viewParent; the notifyDataSetChanged
 * variants rebind or redraw it in place. resetFooter picks the footer state from the card data,
 * and the refresh and load-more callbacks forward to frameEvent, gated by frameStatus and the
 * list's own busy flags. Item taps open articles and record statistics, and admin long presses
 * offer a delete dialog.
 */
package com.dormevio.zhiyue.android.view.activity.main.list;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.model.meta.card.CardLink;
import com.dormevio.zhiyue.android.model.meta.card.CardMetaAtom;
import com.dormevio.zhiyue.android.model.meta.clip.LastUpdateTime;
import com.dormevio.zhiyue.android.utils.LayoutParams;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.StatisticalUtil;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;
import com.dormevio.zhiyue.android.view.activity.main.IMainFrameEvent;
import com.dormevio.zhiyue.android.view.activity.main.IMainFrameStatus;
import com.dormevio.zhiyue.android.view.activity.main.IReLoadableMainActivity;
import com.dormevio.zhiyue.android.view.activity.main.MainFrameContext;
import com.dormevio.zhiyue.android.view.activity.main.MainMeta;
import com.dormevio.zhiyue.android.view.ayncio.CardLinkDeleter;
import com.dormevio.zhiyue.android.view.ayncio.ViewArticleCommiter;
import com.dormevio.zhiyue.android.view.commen.LoadMoreListView;
import com.dormevio.zhiyue.android.view.widget.CuttDialog;
import com.dormevio.zhiyue.android.view.widget.MainListHeadLine;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.slidingmenu.lib.SlidingMenu;

import java.io.IOException;

/**
 * The click listeners set in resetListData capture the CardLink they were built with, while the
 * adapter holds the same data for drawing and footer checks.
 */
public class MainListViewController {

    static final String TAG = "MainListViewController";
    final ViewGroup viewParent;
    final LoadMoreListView listView;
    final MainListAdapter listAdapter;
    final MainMeta metaData;
    final IMainFrameEvent frameEvent;
    final IMainFrameStatus frameStatus;
    final MainFrameContext context;
    final MainListHeadLineListerner headLineListerner;

    /**
     * Mutable through setDefaultTouchModel, unlike headLineTouchModel, which is fixed at
     * construction.
     */
    int defaultTouchModel;
    final int headLineTouchModel;
    final SlidingMenu slidingMenu;

    /**
     * True when the last requested mode differed from defaultTouchModel; onScroll uses it so the
     * default mode is re-applied once after leaving the top, not on every scroll event.
     */
    private boolean isSlidingMenuTouchModeChanged = false;

    public MainListViewController(MainFrameContext context, MainMeta meta, SlidingMenu sm, IMainFrameEvent _frameEvent, IMainFrameStatus _frameStatus,
            ViewGroup viewParent, int defaultTouchModel, int headLineTouchModel) {
        super();
        this.context = context;
        this.metaData = meta;
        this.frameEvent = _frameEvent;
        this.frameStatus = _frameStatus;
        this.viewParent = viewParent;
        this.slidingMenu = sm;
        this.defaultTouchModel = defaultTouchModel;
        this.headLineTouchModel = headLineTouchModel;
        this.headLineListerner = new MainListHeadLineListerner();

        // Inflated without a parent; it is only placed into viewParent by setData.
        listView = (LoadMoreListView) context.getInflater().inflate(R.layout.main_list, null);
        // The liked-articles data type gets its own empty text, and any other meta gets a generic
        // one only when it has no clip id; otherwise the layout's own empty text stays.
        if (meta.getDataType() == IReLoadableMainActivity.DataType.CUTT_USER_DATA_LIKE)
            listView.setNoDataText("还没有喜欢的文章");
        else if (StringUtils.isBlank(meta.getClipId()))
            listView.setNoDataText("暂无内容");
        listAdapter = new MainListAdapter(context, meta, headLineListerner, _frameEvent);
        // The split boundary is the screen width times MainListHeadLine.ratio, so a 1080-pixel
        // width and a ratio of 0.5 give a 540-pixel boundary.
        sm.setSplitTouchModeHeightBoundry((int) (context.getDisplayMetrics().widthPixels * MainListHeadLine.ratio));
        listView.setOnScrollListener(new LoadMoreListView.ScrollListener() {

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // While item 0 or 1 is the first visible one the headline region is treated as on
                // screen, so the headline mode applies; further down the default mode is restored
                // only if it had been changed.
                if (firstVisibleItem <= 1)
                    setSlidingMenuTouchMode(headLineTouchModel);
                else if (isSlidingMenuTouchModeChanged)
                    setSlidingMenuTouchMode(defaultTouchModel);

                // The carousel is paused once scrolled past the top two items and resumed when
                // they come back into view.
                if (firstVisibleItem > 1)
                    listAdapter.pauseHeadLine();
                else
                    listAdapter.resumeHeadLine();
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

        });
    }

    /**
     * Only affects later mode changes; the menu's current touch mode is not re-applied here.
     */
    public void setDefaultTouchModel(int model) {
        this.defaultTouchModel = model;
    }

    public void pauseHeadLine() {
        if (listAdapter != null)
            listAdapter.pauseHeadLine();
    }

    public void resumeHeadLine() {
        if (listAdapter != null)
            listAdapter.resumeHeadLine();
    }


    public void setRefreshing() {
        Log.d(TAG, "setRefreshing");
        listView.setRefreshing();
    }

    public void setLoadingData() {
        listView.setLoadingData();
    }

    /**
     * The refresh listener is cleared before the list shows its refreshing state, so
     * refreshListener is not reached while this refresh runs; onRefreshComplete attaches it again.
     */
    public void setRefreshingView() {
        listView.setOnRefreshListener((PullToRefreshBase.OnRefreshListener<ListView>) null);
        setRefreshing();
    }

    public boolean isLoadingMore() {
        return listView.isLoadingMore();
    }

    public boolean isRefreshing() {
        return listView.isRefreshing();
    }

    /**
     * Clears the frame's refreshing flag before finishing the list animation and re-attaching
     * refreshListener, undoing what setRefreshingView removed.
     */
    public void onRefreshComplete() {
        Log.d(TAG, "onRefreshComplete");
        frameStatus.setRefreshing(false);
        listView.onRefreshComplete();
        listView.setOnRefreshListener(refreshListener);
    }

    /**
     * Only the footer is re-evaluated against the adapter's data; callers that changed rows also
     * need notifyDataSetChanged.
     */
    public void onLoadMoreComplete() {
        resetFooter(listAdapter.getCardData());
    }

    /**
     * Footer first, then redraw, then touch mode, because a data change can add or remove the
     * headline that decides the mode.
     */
    public void notifyDataSetChanged() {
        resetFooter(listAdapter.getCardData());
        listAdapter.notifyDataSetChanged();
        restHeadlineTouchModeFlags();
    }

    /**
     * A null card or blank id leaves isUserFeed false; the id is compared case-insensitively with
     * a fixed string.
     */
    private MainListPicStyle picStyle(CardLink.ShowType showType, CardLink car) {
        boolean isUserFeed = false;
        if (car != null) {
            String clipId = car.getId();
            if (StringUtils.isNotBlank(clipId)) {
                isUserFeed = clipId.equalsIgnoreCase("user_feeds_clip_id");
            }
        }
        return map(showType, isUserFeed);
    }

    /**
     * Rebinds data and listeners without calling setAdapter or re-adding the view, so setData must
     * have attached the list first; car must be non-null when setSelectionTop is true, since
     * atomSize is called on it.
     */
    public void notifyDataSetChanged(CardLink car, CardLink.ShowType showType, boolean setSelectionTop) {
        Log.d(TAG, "notifyDataSetChanged(, , )");
        MainListPicStyle picStyle = picStyle(showType, car);
        resetListData(car, picStyle);
        listAdapter.notifyDataSetChanged();

        // Jumps to the top only when the card actually has atoms.
        if (setSelectionTop && car.atomSize() > 0) {
            listView.getRefreshableView().setSelection(0);
        }
        restHeadlineTouchModeFlags();
    }

    /**
     * Pending image fetches are cancelled before the list's image views are recycled and the
     * adapter emptied. With cleanTopView the list stays attached and shows the no-data footer;
     * without it the whole parent is emptied.
     */
    public void clear(boolean cleanTopView) {
        context.getImageFetcher().cancelAll();
        restHeadlineTouchModeFlags();
        ImageWorker.recycleImageViewChilds(listView);
        listAdapter.clear();
        if (cleanTopView)
            resetFooter(null);
        else {
            viewParent.destroyDrawingCache();
            viewParent.removeAllViews();
        }
    }

    /**
     * Order matters: data and listeners are bound, adapter flags set, then the adapter attached
     * and the parent's previous children replaced by this list.
     */
    public void setData(CardLink car, CardLink.ShowType showType) {
        Log.d(TAG, "setData()");
        restHeadlineTouchModeFlags();
        MainListPicStyle picStyle = picStyle(showType, car);
        resetListData(car, picStyle);
        // The topic style turns off the extended image list and turns on video support; the left
        // and right styles do the reverse, and the headline is enabled in every case.
        listAdapter.setNeedExtendImgList(picStyle != MainListPicStyle.PIC_TOPIC);
        listAdapter.setNeedHeadline(true);
        listAdapter.setSupportVideo(picStyle == MainListPicStyle.PIC_TOPIC);
        listView.setAdapter(listAdapter);
        viewParent.destroyDrawingCache();
        viewParent.removeAllViews();
        viewParent.addView(listView, LayoutParams.MATCH_PARENT_LAYOUT_PARAMS);
    }

    /**
     * A blank clip id is ignored; otherwise the current time is stored through the application and
     * shown as the pull-to-refresh label.
     */
    public void updateLastUpdateTime(String clipId) {
        if (StringUtils.isNotBlank(clipId)) {
            LastUpdateTime t = new LastUpdateTime(clipId, System.currentTimeMillis());
            context.getApplication().restoreLastUpdateTimes(t);
            listView.getLoadingLayoutProxy().setLastUpdatedLabel(t.toString());
        }
    }

    private void createDialog(String articleTitle, final String itemId, final String clipId) {
        CuttDialog.createDeleteDialog(context.getContext(), context.getInflater(), context.getContext().getString(R.string.ask_article_delete), articleTitle,
                new CuttDialog.ConfirmCallback() {

                    @Override
                    public void onClick(View v) {
                        NBSEventTraceEngine.onClickEventEnter(v, this);
                        new CardLinkDeleter(context.getZhiyueModel(), itemId).delete(new CardLinkDeleter.Callback() {

                            @Override
                            public void handle(Exception e, ActionMessage actionMessage) {
                                // Starts from the failure text. Code 0 counts as success: the atom
                                // is removed from the adapter's data by item id, the stored clip
                                // is dropped, and the list redraws, with any IOException message
                                // appended to the success text. A non-zero code appends the server
                                // message, and a null actionMessage appends the exception message;
                                // the text is shown in each case.
                                String promptStr = context.getContext().getString(R.string.card_link_delete_fail);
                                if (actionMessage != null) {
                                    if (actionMessage.getCode() == 0) {
                                        promptStr = context.getContext().getString(R.string.card_link_delete_success);
                                        if (listAdapter.getCardData() != null)
                                            listAdapter.getCardData().removeAtom(itemId);
                                        try {
                                            context.getZhiyueModel().getClipManager().removeStoredClip(null, clipId, null);
                                        } catch (IOException e1) {
                                            promptStr += ":" + e1.getMessage();
                                        }
                                        listAdapter.notifyDataSetChanged();
                                    } else if (actionMessage.getMessage() != null)
                                        promptStr += ":" + actionMessage.getMessage();
                                } else if (e != null)
                                    promptStr += ":" + e.getMessage();

                                Notice.notice(context.getContext(), promptStr);
                            }
                        });
                        NBSEventTraceEngine.onClickEventExit();
                    }
                });
    }

    /**
     * Each call replaces the item listeners with new ones bound to this car, so taps are always
     * resolved against the most recently bound card.
     */
    private void resetListData(final CardLink car, final MainListPicStyle picStyle) {
        listAdapter.setData(car).setListPicStyle(picStyle);
        listView.setOnRefreshListener(refreshListener);
        listView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                NBSEventTraceEngine.onItemClickEnter(view, position, this);
                // Header views and the headline row are subtracted: with one header and a
                // headline, position 3 maps to atom 1. Positions outside the card, such as the
                // headline or footer, are only logged.
                int _position = position - listView.getRefreshableView().getHeaderViewsCount();
                if (listAdapter.hasHeadLine())
                    --_position;
                if ((_position >= 0) && (_position < car.size())) {
                    CardMetaAtom atom = car.getAtom(_position);
                    frameEvent.gotoArticle(atom);
                    // Records the view with the article id, the list's meta, the pin flag and the
                    // article's category.
                    StatisticalUtil.articleViewCommit(IMainFrameEvent.buildItemStamp(atom.getArticleId(), metaData, atom.isPin(), 0, 0, ViewArticleCommiter.getCatByArticle(atom
                            .getArticle())));
                } else {
                    Log.d(TAG, "unclickable");
                    Log.d(TAG, "listView.getRefreshableView().getHeaderViewsCount() = " + listView.getRefreshableView().getHeaderViewsCount());
                    Log.d(TAG, "position = " + _position);
                    Log.d(TAG, "cardLink.size() = " + car.size());
                }
                NBSEventTraceEngine.onItemClickExit();
            }

        });

        // Long press deletion is offered only for lists whose meta has a clip id.
        if (StringUtils.isNotBlank(metaData.getClipId()))
            listView.getRefreshableView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    // Returning false for users who are absent or not admins leaves the long press
                    // unconsumed.
                    if ((context.getZhiyueModel().getUser() == null) || !context.getZhiyueModel().getUser().isAdmin())
                        return false;

                    int _position = position - listView.getRefreshableView().getHeaderViewsCount();
                    if (listAdapter.hasHeadLine())
                        --_position;
                    // The atom must carry a clip with meta, because its id is passed to the dialog
                    // for removing the stored clip.
                    if ((_position >= 0) && (_position < car.size()) && (car.getAtom(_position).getClip() != null) && (car.getAtom(_position).getClip().getMeta() != null)) {
                        createDialog(car.getAtom(_position).getArticleTitle(), car.getAtom(_position).getArticle().getItemId(), car.getAtom(_position).getClip().getMeta().getId());
                        return true;
                    } else {
                        Log.d(TAG, "unclickable");
                        Log.d(TAG, "listView.getRefreshableView().getHeaderViewsCount() = " + listView.getRefreshableView().getHeaderViewsCount());
                        Log.d(TAG, "position = " + _position);
                        Log.d(TAG, "cardLink.size() = " + car.size());
                    }
                    // Returns false unless the delete dialog was shown, so the long press is then
                    // not consumed.
                    return false;
                }

            });
        // The footer reflects the newly bound card before touch modes are reset.
        resetFooter(car);

        restHeadlineTouchModeFlags();
    }

    /**
     * A null or empty card shows no-data, a card flagged noMore shows no-more, and any other card
     * installs a load-more callback.
     */
    private void resetFooter(final CardLink car) {
        Log.d(TAG, "resetFooter");
        if (car != null) {
            if (car.size() == 0) {
                Log.d(TAG, "resetFooter setNoData() 0");
                listView.setNoData();
            } else if (car.noMore()) {
                Log.d(TAG, "resetFooter setNoMoreData()");
                listView.setNoMoreData();
            } else {
                Log.d(TAG, "resetFooter setMore()");
                listView.setMore(new LoadMoreListView.OnLoadMoreListener() {

                    @Override
                    public boolean onLoadMore() {
                        // Loading more starts only when neither the frame's header refresh, a pull
                        // refresh nor another load-more is running; true tells the list that
                        // loading began.
                        if (!frameStatus.headRefreshing() && !MainListViewController.this.listView.isRefreshing() && !MainListViewController.this.listView.isLoadingMore()) {
                            frameEvent.loadMore();
                            return true;
                        }
                        return false;
                    }
                });
            }
        } else {
            Log.d(TAG, "resetFooter setNoData() 1");
            listView.setNoData();
        }
    }

    /**
     * Left, right and topic show types map to their picture styles and any other type falls back
     * to the left style; showType must be non-null, since switching on a null enum throws
     * NullPointerException.
     */
    private MainListPicStyle map(CardLink.ShowType showType, boolean isUserFeed) {
        MainListPicStyle result = null;
        switch (showType) {
        case LIEFTPIC_LIST:
            Log.d(TAG, "showType = LIEFTPIC_LIST");
            result = MainListPicStyle.PIC_LEFT;
            break;
        case RIGHTPIC_LIST:
            Log.d(TAG, "showType = RIGHTPIC_LIST");
            result = MainListPicStyle.PIC_RIGHT;
            break;
        case SPTOPIC:
            Log.d(TAG, "showType = SPTOPIC");
            result = MainListPicStyle.PIC_TOPIC;
            break;
        default:
            Log.d(TAG, "showType = unkown");
            result = MainListPicStyle.PIC_LEFT;
        }
        return result;
    }

    /**
     * A pull refresh during a load-more is finished at once instead of starting a second load.
     */
    PullToRefreshBase.OnRefreshListener<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {

        @Override
        public void onRefresh(PullToRefreshBase<ListView> refreshView) {
            if (!listView.isLoadingMore())
                frameEvent.refresh(false);
            else
                onRefreshComplete();
        }
    };

    /**
     * The changed flag is set from the requested mode before the menu is updated.
     */
    private void setSlidingMenuTouchMode(int model) {
        isSlidingMenuTouchModeChanged = (model != defaultTouchModel);
        // When the default mode is TOUCHMODE_NONE the menu stays in it whatever is asked, but the
        // changed flag above is still updated from the requested mode.
        if(defaultTouchModel == SlidingMenu.TOUCHMODE_NONE) {
            this.slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
        } else {
            this.slidingMenu.setTouchModeAbove(model);
        }
    }

    /**
     * A list with a headline starts in the headline mode, otherwise in the default mode.
     */
    private void restHeadlineTouchModeFlags() {
        if (listAdapter.hasHeadLine())
            setSlidingMenuTouchMode(headLineTouchModel);
        else
            setSlidingMenuTouchMode(defaultTouchModel);
    }

    /**
     * Any page scroll state change forces the headline mode; a page click opens the article and
     * records it with a 1-based position, so page 0 is logged as 1.
     */
    private class MainListHeadLineListerner implements MainListHeadLine.Listerner {
        @Override
        public void onPageScrollStateChanged(int state, int currentPosition) {
            setSlidingMenuTouchMode(headLineTouchModel);
        }

        @Override
        public void onPageClick(CardMetaAtom atom, int pos) {
            frameEvent.gotoArticle(atom);

            StatisticalUtil.articleViewCommit(ViewArticleCommiter.buildHeadLineArticleStamp(metaData.getClipId(), atom.getArticleId(), pos + 1, ViewArticleCommiter
                    .getCatByArticle(atom.getArticle())));

        }
    }
}
