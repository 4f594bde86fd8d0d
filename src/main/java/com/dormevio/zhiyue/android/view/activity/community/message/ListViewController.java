/*
 * Drives the contribution-message list. The constructor binds the adapter and refresh handlers,
 * then starts a first ContribMessageLoader: remote when hasRemoteMessages is true, otherwise local
 * first. Every loader shares the one callback built by create. That callback ends both refresh
 * indicators, reports failures, may clear the contribution badge, and passes data to onGetNewData,
 * which rebuilds the adapter contents and the footer. The footer shows no data, no more data, or a
 * load-more handler that fetches remote-only with the paging flag set to true. Pull to refresh
 * reloads remotely unless a load-more is running, and clear empties the manager's messages and
 * redisplays the result.
 */
package com.dormevio.zhiyue.android.view.activity.community.message;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ListView;

import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.AppCounts;
import com.dormevio.zhiyue.android.api.model.meta.ContribMessageBvo;
import com.dormevio.zhiyue.android.api.model.meta.MyFeedback;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.manager.AppCountsManager;
import com.dormevio.zhiyue.android.model.manager.ContribManagers;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.view.ayncio.ContribMessageLoader;
import com.dormevio.zhiyue.android.view.badge.BadgeBroadcast;
import com.dormevio.zhiyue.android.view.commen.LoadMoreListView;
import com.dormevio.zhiyue.android.view.widget.RefreshView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.networkbench.agent.impl.instrumentation.NBSAsyncTaskInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.List;

public class ListViewController {

    private static final String TAG = "ListViewController";

    private final Context context;
    private final LoadMoreListView listView;
    private final ContribManagers contribManagers;
    private final ContribMessageAdapter adapter;
    private final RefreshView refreshView;
    private final RefreshListener refreshListener = new RefreshListener();
    private ContribMessageLoader.Callback loaderCallback;

    public ListViewController(Activity context, boolean hasRemoteMessages,
                              final LoadMoreListView listView, RefreshView refreshView,
                              ZhiyueModel zhiyueModel, ZhiyueScopedImageFetcher imageFetcher,
                              ContribMessageClickListener itemClickListener) {
        this.context = context;
        this.listView = listView;
        contribManagers = zhiyueModel.getContribManagers();
        this.refreshView = refreshView;
        // A null list counts as empty, so the footer starts in the no-data state until the first
        // load returns.
        resetFooter(null);

        // Tapping the refresh view puts both it and the list into their refreshing states.
        refreshView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                refreshView.setRefreshing();
                listView.setRefreshing();
                NBSEventTraceEngine.onClickEventExit();
            }
        });

        adapter = new ContribMessageAdapter(context, context.getLayoutInflater(), imageFetcher);
        adapter.setItemClickListener(itemClickListener);
        this.listView.setAdapter(adapter);

        this.listView.setOnRefreshListener(refreshListener);

        // Must run before any loader is built, since every loader created here, including later
        // refresh and load-more loaders, uses this one callback.
        loaderCallback = create(zhiyueModel.getAppCountsManager());

        ContribMessageLoader loader = new ContribMessageLoader(hasRemoteMessages ? ContentProviderTemplateMethod.ExcuteType.REMOTE : ContentProviderTemplateMethod.ExcuteType.LOCAL_FIRST, false, contribManagers, loaderCallback);
        Void[] params = new Void[0];
        // An AsyncTask loader is started through the instrumentation wrapper, and any other loader
        // is executed directly. The same choice is repeated for each later loader.
        if (!(loader instanceof AsyncTask)) {
            loader.execute(params);
        } else {
            NBSAsyncTaskInstrumentation.execute((AsyncTask) loader, params);
        }
    }

    public void clear() {
        // The messages are re-read after clearing so the adapter and footer match what the manager
        // now holds. An empty result shows the no-data footer.
        contribManagers.clearContribMessage();
        onGetNewData(contribManagers.getContribMessage());
    }

    private ContribMessageLoader.Callback create(AppCountsManager appCountsManager) {
        ZhiyueApplication application = (ZhiyueApplication) context.getApplicationContext();
        String userId = application.getZhiyueModel().getUserId();

        // The counts are read once, when the callback is built, and that snapshot is reused for
        // every later load.
        final AppCounts appCounts = appCountsManager.getAppCounts(userId);
        final MyFeedback contrib = appCounts == null ? null : appCounts.getContrib();

        return new ContribMessageLoader.Callback() {

            @Override
            public void handle(ContribMessageLoader.Result result) {

                listView.onRefreshComplete();
                refreshView.setNotRefreshing();

                // Either an exception or a null list counts as failure. The adapter is then left
                // unchanged, and only a notice is shown.
                if (result.e != null || result.contribMessageBvos == null) {
                    Log.e(TAG, result.e);
                    Notice.notice(context, "加载失败");
                } else {
                    // The badge is cleared on each successful load only if the snapshot's
                    // contribution count was above 0. For example, a count of 3 at construction
                    // clears it every time, while 0 never clears it.
                    if (contrib != null) {
                        if (contrib.getContribCount() > 0)
                            BadgeBroadcast.clearContribLabel(context);
                    }
                    onGetNewData(result.contribMessageBvos);
                }
            }

            @Override
            public void onBeginLoad() {
                refreshView.setRefreshing();
                listView.setLoadingData();
            }

        };
    }

    private void onGetNewData(List<ContribMessageBvo> data) {
        ContribMessageList contribActivityBvos = ContribMessageList.make(data);
        adapter.resetContribList(contribActivityBvos);
        resetFooter(contribActivityBvos);
    }

    /**
     * Footer state follows the list size and the manager's paging flag. With 0 items the footer
     * shows no data. With 20 items and no further page it shows no more data. Otherwise it
     * installs a load-more handler.
     */
    private void resetFooter(ContribMessageList data) {
        if (data == null || data.size() == 0) {
            listView.setNoData();
        } else {
            if (!contribManagers.hasMoreContribMessage()) {
                listView.setNoMoreData();
            } else {
                listView.setMore(new LoadMoreListView.OnLoadMoreListener() {
                    @Override
                    public boolean onLoadMore() {
                        // Load-more always goes remote-only, with the second argument true, unlike
                        // the full reloads, which pass false.
                        ContribMessageLoader loader = new ContribMessageLoader(ContentProviderTemplateMethod.ExcuteType.REMOTE_ONLY, true, contribManagers, loaderCallback);
                        Void[] params = new Void[0];
                        if (!(loader instanceof AsyncTask)) {
                            loader.execute(params);
                        } else {
                            NBSAsyncTaskInstrumentation.execute((AsyncTask) loader, params);
                        }
                        return true;
                    }
                });
            }
        }
    }

    private class RefreshListener implements PullToRefreshBase.OnRefreshListener<ListView> {
        @Override
        public void onRefresh(PullToRefreshBase<ListView> refreshView) {
            // While a load-more is running, a pull to refresh is ended at once without starting
            // another loader.
            if (!listView.isLoadingMore()) {
                ContribMessageLoader loader = new ContribMessageLoader(ContentProviderTemplateMethod.ExcuteType.REMOTE, false, contribManagers, loaderCallback);
                Void[] params = new Void[0];
                if (!(loader instanceof AsyncTask)) {
                    loader.execute(params);
                } else {
                    NBSAsyncTaskInstrumentation.execute((AsyncTask) loader, params);
                }
            } else {
                listView.onRefreshComplete();
            }
        }
    }

}
