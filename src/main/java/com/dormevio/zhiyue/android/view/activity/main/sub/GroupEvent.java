/*
 * Drives a grouped product-clip list: it inflates a content layout, creates a
 * GroupListViewController, and answers the frame's load, loadMore and refresh events by calling
 * OrderAsyncTask.loadClipGroups. Each request records the controller's group status when it
 * starts, and the callback compares it with the status on completion. Results are stored in
 * clipMetas and passed to the controller. A network failure during load or refresh swaps the list
 * for a retry panel that calls refresh(true). A status change reported by the controller, or a
 * change in article state, triggers a full reload.
 */
package com.dormevio.zhiyue.android.view.activity.main.sub;

import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.api.io.exception.NetworkUnusableException;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.card.CardMetaAtom;
import com.dormevio.zhiyue.android.model.meta.order.ProductClipMetas;
import com.dormevio.zhiyue.android.utils.LayoutParams;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.trace.ZhiyueEventTrace;
import com.dormevio.zhiyue.android.view.activity.main.IMainFrameEvent;
import com.dormevio.zhiyue.android.view.activity.main.IMainFrameStatus;
import com.dormevio.zhiyue.android.view.activity.main.MainFrameContext;
import com.dormevio.zhiyue.android.view.activity.main.MainMeta;
import com.dormevio.zhiyue.android.view.ayncio.GenericAsyncTask;
import com.dormevio.zhiyue.android.view.ayncio.OrderAsyncTask;
import com.dormevio.zhiyue.android.view.badge.BadgeBroadcast;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.slidingmenu.lib.SlidingMenu;

public class GroupEvent extends IMainFrameEvent {

    private static final String TAG = "GroupEvent";

    private final ZhiyueModel zhiyueModel;
    private final MainMeta metaData;
    private final MainFrameContext context;
    /**
     * viewParent hosts the screen; viewContent is the inflated layout holding the list panel, the
     * network-unusable panel and its refresh text.
     */
    ViewGroup viewParent;
    ViewGroup viewContent;
    GroupListViewController viewController;


    public GroupEvent(SlidingMenu sm, MainMeta metaData,
                      MainFrameContext context, ViewGroup viewParent,
                      IMainFrameStatus frameStatus) {
        this.zhiyueModel = context.getZhiyueModel();
        this.metaData = metaData;
        this.context = context;
        this.viewParent = viewParent;

        this.viewContent = (ViewGroup) (context.getInflater().inflate(R.layout.product_main_list, null));
        sm.setMode(SlidingMenu.LEFT);
        this.viewController = new GroupListViewController(context, metaData,
                this, frameStatus, viewParent, viewContent,
                new ListViewGroupController.StatusChangeHandler() {
                    @Override
                    public void handle() {
                        // Reloads with sameShowType true, so the already attached content view is
                        // not added again, and with remote true.
                        load(true, true);
                    }
                });
    }

    @Override
    public void onArticleStatChanged() {
        // Any change in article state reloads the whole list in the same way as a group status
        // change.
        load(true, true);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void pauseHeadLine() {
        if (viewController != null) {
            viewController.pauseHeadLine();
        }
    }

    @Override
    public void resumeHeadLine() {
        if (viewController != null) {
            viewController.resumeHeadLine();
        }
    }

    private static String Product_Normal = "1";
    private static String Product_Group = "2";

    /**
     * Holds the result passed to the most recent callback that assigned it, which can be null
     * after a failed request.
     */
    ProductClipMetas clipMetas;
    boolean isGroup = true;

    @Override
    public void loadMore() {
        context.onBeginLoading();
        OrderAsyncTask clipMetasAsyncTask = new OrderAsyncTask(
                zhiyueModel);

        // Captured so the callback can tell whether the group status changed while the request was
        // in flight.
        final String groupStatus = viewController.getGroupStatus();
        viewContent.findViewById(R.id.lay_main_list).setVisibility(View.VISIBLE);
        // Compared with load and refresh, only the third argument differs here (false instead of
        // true).
        clipMetasAsyncTask.loadClipGroups(metaData.getClipId(), viewController.getGroupStatus(), false, true, new GenericAsyncTask.Callback<ProductClipMetas>() {
            @Override
            public void onBegin() {
                viewController.setLoadingData();
            }

            @Override
            public void handle(Exception e, ProductClipMetas result, int newCount) {
                // Defaults to false, so a null result reports no further pages.
                boolean more = false;
                if (result != null) {
                    more = result.hasMore();
                }
                clipMetas = result;
                Log.d(TAG, "loadMore:handle()");
                // Ending load-more and loading state happens before the status check, so the
                // indicators stop even when the result is then ignored.
                viewController.onLoadMoreComplete();
                context.onEndLoading();

                if (StringUtils.equals(groupStatus,
                        viewController.getGroupStatus())) {
                    if (e == null) {
                        Log.d(TAG, "loadMore:handle() no exception");
                        // Appends only when new items arrived; a newCount of 0 or a null result is
                        // recorded as an error stat and the list is left unchanged.
                        if (newCount > 0 && result!=null) {
                            Log.d(TAG, "loadMore:handle() cardlink is not null, newCount = " + newCount);
                            viewController.notifyDataSetChanged(result, more, false);
                            ZhiyueEventTrace.feedLoadStat(context.getContext(), "load more success");
                        } else {
                            Log.d(TAG, "loadMore:handle() cardlink is null");
                            ZhiyueEventTrace.feedLoadStat(context.getContext(), "load more unkwon error");
                        }
                    } else {
                        Log.d(TAG, "loadMore:handle() has exception, e = " + e.getMessage());
                        // A blank exception message produces no user notice, only a stat entry.
                        if (StringUtils.isNotBlank(e.getMessage())) {
                            Notice.noticeException(context.getContext(), e);
                            ZhiyueEventTrace.feedLoadStat(context.getContext(), "load more failed " + e.getMessage());
                        } else {
                            ZhiyueEventTrace.feedLoadStat(context.getContext(), "load more failed, no exception msg");
                        }
                    }
                }
            }


        });
    }

    @Override
    public void load(final boolean sameShowType, boolean remote) {
        // A different show type means the content view is not attached yet, so it is added; with
        // the same show type it is assumed to be attached already.
        if (!sameShowType) {
            viewParent.addView(viewContent, LayoutParams.MATCH_PARENT_LAYOUT_PARAMS);
        }

        // Puts the list into its refreshing state before the request is issued.
        viewController.setRefreshingView();
        context.onBeginLoading();
        OrderAsyncTask clipMetasAsyncTask = new OrderAsyncTask(
                zhiyueModel);

        final String groupStatus = viewController.getGroupStatus();
        clipMetasAsyncTask.loadClipGroups(metaData.getClipId(), viewController.getGroupStatus(), true, remote, new GenericAsyncTask.Callback<ProductClipMetas>() {
            @Override
            public void onBegin() {
                viewController.setLoadingData();
            }

            @Override
            public void handle(Exception e, ProductClipMetas result, int newCount) {
                // If the group status changed meanwhile, the whole callback is skipped, including
                // ending the refresh and loading state.
                if (StringUtils.equals(groupStatus,
                        viewController.getGroupStatus())) {
                    boolean more = false;
                    if (result != null) {
                        more = result.hasMore();
                    }
                    clipMetas = result;
                    Log.d(TAG, "list get new, " + metaData.dataType);
                    Log.d(TAG, "sameShowType = " + sameShowType);

                    viewController.onRefreshComplete();
                    context.onEndLoading();

                    // Restores the list panel and hides the error panel before branching, so a
                    // retry panel left from an earlier failure is cleared.
                    viewContent.findViewById(R.id.lay_main_list).setVisibility(View.VISIBLE);
                    viewContent.findViewById(R.id.lay_network_unusable).setVisibility(View.GONE);

                    if (e == null) {
                        Log.d(TAG, "list get new, no exception");
                        if (result != null) {
                            Log.d(TAG, "list get new, cardLink size = "
                                    + newCount);
                            Log.d(TAG, "sameShowType = " + sameShowType);

                            // The badge for this clip is cleared after a 10 ms delay through a
                            // Handler, not inline.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    BadgeBroadcast.clearAppClip(context.context, metaData.clipId);
                                }
                            }, 10L);

                            viewController.setData(result, more);
                            ZhiyueEventTrace.feedLoadStat(context.getContext(), "load success");
                            // Returning here skips the fallback below, which would replace the
                            // list with empty data.
                            return;
                        } else {
                            ZhiyueEventTrace.feedLoadStat(context.getContext(), "load unkwon error");
                            Log.d(TAG, "list get new, cardLink null");
                        }
                    } else {
                        Log.d(TAG, "list get new, got exception");
                        // An offline device or a NetworkUnusableException hides the list
                        // (INVISIBLE keeps its layout space) and shows a retry panel whose refresh
                        // text calls refresh(true).
                        if (!context.getApplication().getSystemManager().netWorkable() || e instanceof NetworkUnusableException) {
                            viewContent.findViewById(R.id.lay_main_list).setVisibility(View.INVISIBLE);
                            viewContent.findViewById(R.id.lay_network_unusable).setVisibility(View.VISIBLE);
                            viewContent.findViewById(R.id.text_refresh).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    NBSEventTraceEngine.onClickEventEnter(v, this);
                                    refresh(true);
                                    NBSEventTraceEngine.onClickEventExit();
                                }
                            });
                        } else {
                            if (StringUtils.isNotBlank(e.getMessage())) {
                                Notice.noticeException(context.getContext(), e);
                                ZhiyueEventTrace.feedLoadStat(context.getContext(), "load failed " + e.getMessage());
                            } else {
                                ZhiyueEventTrace.feedLoadStat(context.getContext(), "load failed, no exception msg");
                            }
                        }
                    }
                    // Each non-success path that reaches this line (null result, network failure
                    // or other exception) shows an empty ProductClipMetas with more set to false.
                    viewController.setData(new ProductClipMetas(), false);
                }
            }
        });
    }

    @Override
    public void refresh(boolean menualRefresh) {

        viewContent.findViewById(R.id.lay_main_list).setVisibility(View.VISIBLE);
        viewContent.findViewById(R.id.lay_network_unusable).setVisibility(View.GONE);
        context.onBeginLoading();

        if (menualRefresh) {
            Log.d(TAG, "list refresh : menualRefresh");
            viewController.setRefreshing();
        } else {
            Log.d(TAG, "list refresh : not menualRefresh");
            OrderAsyncTask clipMetasAsyncTask = new OrderAsyncTask(
                    zhiyueModel);
            final String groupStatus = viewController.getGroupStatus();
            clipMetasAsyncTask.loadClipGroups(metaData.getClipId(), viewController.getGroupStatus(), true, true, new GenericAsyncTask.Callback<ProductClipMetas>() {
                @Override
                public void onBegin() {
                    viewController.setLoadingData();
                }

                @Override
                public void handle(Exception e, ProductClipMetas result, int newCount) {
                    if (StringUtils.equals(groupStatus,
                            viewController.getGroupStatus())) {
                        boolean more = false;
                        if (result != null) {
                            more = result.hasMore();
                        }
                        clipMetas = result;
                        viewController.onRefreshComplete();
                        context.onEndLoading();

                        viewContent.findViewById(R.id.lay_main_list).setVisibility(View.VISIBLE);
                        viewContent.findViewById(R.id.lay_network_unusable).setVisibility(View.GONE);


                        if (e == null) {
                            if (result != null) {
                                // Unlike load, a successful refresh updates the existing data with
                                // goTop true and clears the badge at once, without a delay.
                                viewController.notifyDataSetChanged(result, more, true);
                                BadgeBroadcast.clearAppClip(context.context, metaData.clipId);
                                ZhiyueEventTrace.feedLoadStat(context.getContext(), "refresh success");
                            } else {
                                ZhiyueEventTrace.feedLoadStat(context.getContext(), "refresh unkown error");
                            }
                        } else {
                            // Unlike load, a failed refresh leaves the current list data in place
                            // and only changes which panel is visible.
                            if (!context.getApplication().getSystemManager().netWorkable() || e instanceof NetworkUnusableException) {
                                viewContent.findViewById(R.id.lay_main_list).setVisibility(View.INVISIBLE);
                                viewContent.findViewById(R.id.lay_network_unusable).setVisibility(View.VISIBLE);
                                viewContent.findViewById(R.id.text_refresh).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        NBSEventTraceEngine.onClickEventEnter(v, this);
                                        refresh(true);
                                        NBSEventTraceEngine.onClickEventExit();
                                    }
                                });
                            } else {
                                if (StringUtils.isNotBlank(e.getMessage())) {
                                    Notice.noticeException(context.getContext(), e);
                                    ZhiyueEventTrace.feedLoadStat(context.getContext(), "refresh failed " + e.getMessage());
                                } else {
                                    ZhiyueEventTrace.feedLoadStat(context.getContext(), "refresh failed, no exception msg");
                                }

                            }
                        }
                    }
                }
            });
        }
    }

    @Override
    public void destroy(boolean sameShowType) {
        // Ends any refresh or load-more that is still running before the controller clears images,
        // the adapter and the views.
        if (viewController.isRefreshing()) {
            viewController.onRefreshComplete();
        }
        if (viewController.isLoadingMore()) {
            viewController.onLoadMoreComplete();
        }
        viewController.clear(sameShowType);
    }

    @Override
    public void gotoArticle(CardMetaAtom atom) {
        context.gotoArticle(atom, metaData);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Tears down the controller after the base class teardown.
        viewController.onDestory();
    }

}
