/*
 * Drives the second-hand listing feed inside the main frame. It asks a CardLinkFetcher for a first
 * page, a remote refresh or the next page, and passes each result to a SecondHandViewController
 * that it builds itself and that owns the list view. Every fetch starts with
 * context.onBeginLoading, and each cancel or completion callback calls onEndLoading and reports
 * the outcome through ZhiyueEventTrace; a notice is shown only when an exception has a non-blank
 * message. When a first load or a remote refresh completes, portal data is fetched in a separate
 * background task. When a post activity returns RESULT_OK, a share popup for the new post is shown
 * and the feed is refreshed from remote.
 */
package com.dormevio.zhiyue.android.view.activity.main.sub;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.view.ViewGroup;

import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.ImageInfo;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod;
import com.dormevio.zhiyue.android.model.meta.card.CardLink;
import com.dormevio.zhiyue.android.model.meta.card.CardMetaAtom;
import com.dormevio.zhiyue.android.model.meta.second_hand.SecondHandPortalData;
import com.dormevio.zhiyue.android.model.meta.second_hands.SecondHandPostActionMessage;
import com.dormevio.zhiyue.android.utils.ArticleJumper;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.trace.ZhiyueEventTrace;
import com.dormevio.zhiyue.android.view.activity.admin.SecondHandSharePopupWindow;
import com.dormevio.zhiyue.android.view.activity.community.ServiceShareInfo;
import com.dormevio.zhiyue.android.view.activity.community.ShareInfo;
import com.dormevio.zhiyue.android.view.activity.main.IMainFrameEvent;
import com.dormevio.zhiyue.android.view.activity.main.IMainFrameStatus;
import com.dormevio.zhiyue.android.view.activity.main.MainFrameContext;
import com.dormevio.zhiyue.android.view.activity.main.MainMeta;
import com.dormevio.zhiyue.android.view.ayncio.CardLinkFetcher;
import com.dormevio.zhiyue.android.view.ayncio.GenericAsyncTask;
import com.dormevio.zhiyue.android.view.badge.BadgeBroadcast;

import java.util.List;

public class SecondHandEvent extends IMainFrameEvent {

    private static final String TAG = "SecondHandEvent";
    /**
     * Owns the list UI and is built in the constructor with this event passed in, so every fetch
     * callback below updates the screen through it.
     */
    private final SecondHandViewController viewController;
    private final CardLinkFetcher dataFetcher;
    private final MainFrameContext context;
    private final MainMeta metaData;
    /**
     * Built once in the constructor from the frame's context, cast to Activity.
     */
    ArticleJumper articleJumper;
    /**
     * Holds the latest share popup; a new one replaces it each time a post returns with share
     * data.
     */
    SecondHandSharePopupWindow secondHandSharePopupWindow;

    public SecondHandEvent(CardLinkFetcher dataFetcher, MainMeta metaData, MainFrameContext context, ViewGroup contentRoot,
                           IMainFrameStatus postionStorager) {
        this.dataFetcher = dataFetcher;
        this.metaData = metaData;
        this.context = context;
        // The cast throws ClassCastException if context.context is not an Activity, so this event
        // can only be built for an Activity-backed frame.
        articleJumper = new ArticleJumper((Activity) context.context);
        viewController = new SecondHandViewController(context, metaData, this, postionStorager, contentRoot);
    }

    /**
     * Stops any refresh or load-more indicator still running before clearing, so a fetch cut short
     * does not leave the indicator showing; switchForum is passed straight to clear.
     */
    @Override
    public void destroy(boolean switchForum) {
        if (viewController.isRefreshing()) {
            viewController.onRefreshComplete();
        }
        if (viewController.isLoadingMore()) {
            viewController.onLoadMoreComplete();
        }
        viewController.clear(switchForum);
    }

    @Override
    public void gotoArticle(CardMetaAtom cardMetaAtom) {
        context.gotoArticle(cardMetaAtom, metaData);
    }

    @Override
    public void pauseHeadLine() {
        if (viewController != null)
            viewController.pauseHeadLine();
    }


    @Override
    public void resumeHeadLine() {
        if (viewController != null)
            viewController.resumeHeadLine();
    }

    @Override
    public void onArticleStatChanged() {
        // Redraws the rows already held without fetching, for use after an article's stats change
        // elsewhere.
        viewController.notifyDataSetChanged();
    }

    @Override
    public void loadMore() {
        context.onBeginLoading();
        // Uses the same filters as load and refresh (privated, showType, dataType, clipId, tag and
        // the user id passed last), so the next page continues the same query.
        dataFetcher.loadMore(metaData.privated, metaData.showType, metaData.dataType, metaData.clipId, metaData.getTag(),
                new CardLinkFetcher.Callback() {

                    @Override
                    public void beforeLoad(CardLinkFetcher.Query currentQuery) {
                        viewController.setLoadingData();
                    }

                    @Override
                    public void onCancelled() {
                        Log.d(TAG, "list:loadMore:onCancelled()");
                        viewController.onLoadMoreComplete();
                        context.onEndLoading();
                        ZhiyueEventTrace.feedLoadStat(context.getContext(), "load more cancelled");
                    }

                    @Override
                    public void handle(CardLink result, int startIndex, ContentProviderTemplateMethod.ExcuteTrace trace, Exception ex) {
                        // Both steps run first on every outcome (data, null or exception), so the
                        // load-more indicator and the frame's loading state are never left on.
                        viewController.onLoadMoreComplete();
                        context.onEndLoading();
                        if (ex == null) {
                            if (result != null) {
                                // Only a positive start index merges the page, with false as the
                                // last argument where load and refresh pass true. With startIndex
                                // 0 the indicator stops but the rows stay as they were.
                                if (startIndex > 0) {
                                    viewController.notifyDataSetChanged(result, metaData.showType, false);
                                }
                                ZhiyueEventTrace.feedLoadStat(context.getContext(), "load more success");
                                ZhiyueEventTrace.feedLoadDetailStat(context.getContext(), "success", trace);
                            } else {
                                // A null result without an exception is traced as an unknown error
                                // and shows no notice.
                                ZhiyueEventTrace.feedLoadStat(context.getContext(), "load more unkwon error");
                                ZhiyueEventTrace.feedLoadDetailStat(context.getContext(), "unkown error", trace);
                            }
                        } else {
                            ZhiyueEventTrace.feedLoadDetailStat(context.getContext(), "exception", trace);
                            // Only exceptions with a non-blank message are shown to the user; the
                            // others are only traced.
                            if (StringUtils.isNotBlank(ex.getMessage())) {
                                Notice.noticeException(context.getContext(), ex);
                                ZhiyueEventTrace.feedLoadStat(context.getContext(), "load more failed " + ex.getMessage());
                            } else {
                                ZhiyueEventTrace.feedLoadStat(context.getContext(), "load more failed, no exception msg");
                            }
                        }
                    }
                }, metaData.getUserId());
    }

    @Override
    public void load(final boolean switchForum, boolean localFirst) {
        // The refreshing view is set before the fetch starts, so the indicator shows even if the
        // fetcher answers from local data right away.
        viewController.setRefreshingView();
        context.onBeginLoading();
        // localFirst is passed to the fetcher to choose between local data first and remote only.
        dataFetcher.loadNew(localFirst, metaData.privated, metaData.showType, metaData.dataType, metaData.clipId, metaData.getTag(),
                new CardLinkFetcher.Callback() {

                    @Override
                    public void beforeLoad(CardLinkFetcher.Query currentQuery) {
                        viewController.setLoadingData();
                    }

                    @Override
                    public void onCancelled() {
                        Log.d(TAG, "list:load:onCancelled()");
                        viewController.onRefreshComplete();
                        context.onEndLoading();
                        ZhiyueEventTrace.feedLoadStat(context.getContext(), "load cancelled");
                    }

                    @Override
                    public void handle(CardLink result, int total, ContentProviderTemplateMethod.ExcuteTrace trace, Exception ex) {
                        // Portal data is requested on every completion, success or failure,
                        // independently of the list result.
                        getPortalData();

                        viewController.onRefreshComplete();
                        context.onEndLoading();
                        if (ex == null) {
                            if (result != null) {
                                // 延迟清除消息提醒的小角标
                                Handler handler = new Handler();
                                // Clears the unread badge for this clip 10 ms later, through a
                                // Handler bound to the Looper of the thread running this callback.
                                handler.postDelayed(new Runnable() {

                                    @Override
                                    public void run() {
                                        BadgeBroadcast.clearAppClip(context.context, metaData.clipId);
                                    }
                                }, 10);
                                // switchForum picks between merging the result through
                                // notifyDataSetChanged with true and replacing the rows through
                                // setData; both paths then update the last-update label.
                                if (switchForum) {
                                    viewController.notifyDataSetChanged(result, metaData.showType, true);
                                    viewController.updateLastUpdateTime(metaData.getCurLastUpdateName());
                                } else {
                                    viewController.setData(result, metaData.showType);
                                    viewController.updateLastUpdateTime(metaData.getCurLastUpdateName());
                                }
                                ZhiyueEventTrace.feedLoadStat(context.getContext(), "load success");
                                ZhiyueEventTrace.feedLoadDetailStat(context.getContext(), "success", trace);
                                // Returning here skips the empty-list fallback below, which only a
                                // null result or an exception reaches.
                                return;
                            } else {
                                ZhiyueEventTrace.feedLoadStat(context.getContext(), "load unkwon error");
                                ZhiyueEventTrace.feedLoadDetailStat(context.getContext(), "unkown error", trace);
                            }
                        } else {
                            ZhiyueEventTrace.feedLoadDetailStat(context.getContext(), "exception", trace);
                            if (StringUtils.isNotBlank(ex.getMessage())) {
                                Notice.noticeException(context.getContext(), ex);
                                ZhiyueEventTrace.feedLoadStat(context.getContext(), "load failed " + ex.getMessage());
                            } else {
                                ZhiyueEventTrace.feedLoadStat(context.getContext(), "load failed, no exception msg");
                            }
                        }
                        // After a null result or an exception, the list is given an empty CardLink
                        // built from clipId instead of the rows that were shown.
                        viewController.setData(new CardLink(metaData.clipId), metaData.showType);
                    }
                }, metaData.getUserId());
    }

    /**
     * An explicit refresh only puts the controller into its refreshing state and starts no fetch
     * here. A non-explicit one goes straight to loadNewRemote and skips any local data.
     */
    @Override
    public void refresh(boolean explicit) {
        if (explicit) {
            viewController.setRefreshing();
        } else {
            context.onBeginLoading();
            dataFetcher.loadNewRemote(metaData.privated, metaData.showType, metaData.dataType, metaData.clipId, metaData.getTag(),
                    new CardLinkFetcher.Callback() {

                        @Override
                        public void beforeLoad(CardLinkFetcher.Query currentQuery) {
                            viewController.setLoadingData();
                        }

                        @Override
                        public void onCancelled() {
                            viewController.onRefreshComplete();
                            context.onEndLoading();
                            ZhiyueEventTrace.feedLoadStat(context.getContext(), "refresh cancelled");
                        }

                        @Override
                        public void handle(CardLink result, int total, ContentProviderTemplateMethod.ExcuteTrace trace, Exception ex) {
                            getPortalData();

                            context.onEndLoading();
                            viewController.onRefreshComplete();
                            // Unlike load, a failed refresh sets no empty CardLink, so the rows
                            // already shown stay.
                            if (ex == null) {
                                if (result != null) {

                                    viewController.notifyDataSetChanged(result, metaData.showType, true);
                                    viewController.updateLastUpdateTime(metaData.getCurLastUpdateName());
                                    // 清除消息提醒的小角标
                                    BadgeBroadcast.clearAppClip(context.context, metaData.clipId);
                                    ZhiyueEventTrace.feedLoadStat(context.getContext(), "refresh success");
                                    ZhiyueEventTrace.feedLoadDetailStat(context.getContext(), "success", trace);
                                } else {
                                    ZhiyueEventTrace.feedLoadDetailStat(context.getContext(), "unkown error", trace);
                                    ZhiyueEventTrace.feedLoadStat(context.getContext(), "refresh unkown error");
                                }
                            } else {
                                ZhiyueEventTrace.feedLoadDetailStat(context.getContext(), "exception", trace);
                                if (StringUtils.isNotBlank(ex.getMessage())) {
                                    Notice.noticeException(context.getContext(), ex);
                                    ZhiyueEventTrace.feedLoadStat(context.getContext(), "refresh failed " + ex.getMessage());
                                } else {
                                    ZhiyueEventTrace.feedLoadStat(context.getContext(), "refresh failed, no exception msg");
                                }
                            }
                        }
                    }, metaData.getUserId());
        }
    }

    /**
     * Runs getSecondHandPortal for the current clip in a GenericAsyncTask and hands the result to
     * the controller. A failure only prints the stack trace and does not touch the controller.
     */
    private void getPortalData() {
        new GenericAsyncTask<SecondHandPortalData>() {

            @Override
            protected void query(GenericAsyncTask<SecondHandPortalData>.Result result) throws Exception {
                result.result = context.getZhiyueModel().getSecondHandPortal(metaData.getClipId());
            }
        }.setCallback(new GenericAsyncTask.Callback<SecondHandPortalData>() {

            @Override
            public void onBegin() {
            }

            @Override
            public void handle(Exception ex, SecondHandPortalData result, int unreadCount) {
                if (ex == null) {
                    viewController.setPortalData(result);
                } else {
                    ex.printStackTrace();
                }
            }
        }).execute();
    }

    /**
     * Intent extra keys; onActivityResult reads TRADETYPE and SHARE from the returned data.
     */
    public static final String TRADETYPE = "tradeType";
    public static final String TYPEID = "typeId";
    public static final String TYPENAME = "typeName";
    public static final String SHARE = "share";


    /**
     * Accepts any requestCode and acts only on RESULT_OK. The trade type defaults to 0 when the
     * extra is absent. The share popup is shown before the remote refresh starts.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Activity context1 = (Activity) context.getContext();
        if (resultCode == Activity.RESULT_OK) {
            final int pageType = data.getIntExtra(TRADETYPE, 0);
            SecondHandPostActionMessage.Share share = (SecondHandPostActionMessage.Share) data.getSerializableExtra(SHARE);
            afterPostShare(share, pageType);
            refresh(false);
        }
    }

    private void afterPostShare(SecondHandPostActionMessage.Share share, int type) {
        // A null share shows no popup; the refresh in onActivityResult still runs.
        if (share != null) {
            List<ImageInfo> images = null;
            // A non-blank image id becomes a one-image list; otherwise images stays null.
            if (StringUtils.isNotBlank(share.getImageId()))
                images = ShareInfo.buildSingleImageList(share.getImageId());
            // Built from the share's title, id, text and getCuttURL link, with appChName from the
            // base app params as the last argument.
            ShareInfo shareInfo = new ServiceShareInfo(null, share.getTitle(), share.getId(), "", share.getShareText(), 0,
                    share.getCuttURL(), images, null, ZhiyueApplication.getApplication().getBaseAppParams().appChName());

            // The popup is anchored to an Activity window's decor view; with any other kind of
            // context nothing is shown.
            if (context.getContext() instanceof Activity) {
                Activity activity = (Activity) context.getContext();
                // The popup is built for each post, so it shows this post's ShareInfo and type.
                secondHandSharePopupWindow = new SecondHandSharePopupWindow(activity, shareInfo, type, 0);
                secondHandSharePopupWindow.showPop(activity.getWindow().getDecorView());

            }
        }
    }
}
