/*
 * Drives a list view of bookmarked apps. Rows come from the manager's bookmark items through
 * AppListAdapter, tapping a row opens that app's splash screen, and the star button toggles the
 * bookmark through SquareItemStarClickListener. Star changes refresh the rows and set a flag that
 * the owner can read through isBookmarkChanged. The activity's layout must already contain the
 * applist view when the controller is built.
 */
package com.dormevio.zhiyue.android.view.activity.square;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.manager.PortalAppsManager;
import com.dormevio.zhiyue.android.model.meta.app.AppInfo;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.view.activity.factory.SquareSplashActivityFactory;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

public class BookmarkListViewController {

    final Activity context;
    final ListView appListView;
    final AppListAdapter appListAdapater;
    final ZhiyueScopedImageFetcher imageFetcher;
    final PortalAppsManager portalAppsManager;
    /**
     * Set on any star or unstar and never cleared in this class, so it records whether any change
     * happened during the controller's life.
     */
    boolean bookmarkChanged = false;

    /**
     * 将Activity和AppListAdapater绑定
     * 并将appListAdapater与ListView绑定
     * 设置对listview，以及收藏按钮的点击监听
     * @param context
     * @param portalAppsManager
     */
    public BookmarkListViewController(Activity context, PortalAppsManager portalAppsManager) {
        ZhiyueApplication application = (ZhiyueApplication) context.getApplication();
        this.context = context;
        this.imageFetcher = application.createScopedImageFetcher();
        this.portalAppsManager = portalAppsManager;

        // The bookmarks are grabbed before the adapter is built from getBookmarkApps().items(),
        // and the return value is not used here.
        portalAppsManager.grabBookMarks();
        appListAdapater = new AppListAdapter(context, context.getLayoutInflater(), imageFetcher, portalAppsManager.getBookmarkApps().items(), portalAppsManager);
        appListView = (ListView) context.findViewById(R.id.applist);

        init();
    }

    /**
     * 设置ListView和AppListAdapter的关联
     * 以及监听 设置对listview，以及收藏按钮的点击监听
     */
    private void init() {
        appListView.setAdapter(appListAdapater);
        appListAdapater.setItemOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                // Each row view carries its ViewHolder as its tag, and that holder supplies the
                // app to open.
                AppListAdapter.ViewHolder viewHolder = (AppListAdapter.ViewHolder) v.getTag();
                AppInfo appInfo = viewHolder.getAppInfo();
                SquareSplashActivityFactory.start(context, appInfo.getId());
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        // The star listener also receives the context and manager; both callbacks here only redraw
        // the rows and record that bookmarks changed.
        appListAdapater.setStarOnClickListener(new SquareItemStarClickListener(new SquareItemStarClickListener.OnStarClickListener() {
            @Override
            public void onStaredListener(AppInfo appInfo) {
                appListAdapater.notifyDataSetChanged();
                bookmarkChanged = true;
            }

            @Override
            public void onUnStaredListener(AppInfo appInfo) {
                appListAdapater.notifyDataSetChanged();
                bookmarkChanged = true;
            }
        }, context, portalAppsManager));
    }

    public boolean isBookmarkChanged() {
        return bookmarkChanged;
    }


    public void onDestroy() {
        // Recycles the images held by the list's child image views when the owning screen is
        // destroyed.
        ImageWorker.recycleImageViewChilds(appListView);
    }
}
