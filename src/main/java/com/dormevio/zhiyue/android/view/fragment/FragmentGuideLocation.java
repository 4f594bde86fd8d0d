/*
 * Shows a list of regions for the user to pick from, based on the device location. inflateContent
 * builds the list and its adapter, chooses which model and app id to query, then reads the
 * location held by a hosting FixNavActivity. A known location becomes an lbs string passed to
 * loading, which builds a PortalRegionListLoader whose callbacks toggle the progress bar and fill
 * the adapter. With no location, a failure panel appears after two seconds; tapping it calls
 * load(true), which asks RegionLocationController for a fresh fix and loads again. The controller
 * is shared between load and onDestroy, and getRegionId reads the adapter's selection.
 */
package com.dormevio.zhiyue.android.view.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.dormevio.zhiyue.android.AppContext;
import com.dormevio.zhiyue.android.AppParams;
import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.region.PortalRegions;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.view.activity.fixnav.FixNavActivity;
import com.dormevio.zhiyue.android.view.activity.region.PortalRegionGuideListAdapter;
import com.dormevio.zhiyue.android.view.activity.region.PortalRegionListLoader;
import com.dormevio.zhiyue.android.view.activity.region.RegionLocationController;
import com.dormevio.zhiyue.android.view.commen.LoadMoreListView;
import com.dormevio.zhiyue.android.view.widget.CuttDialog;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.ArrayList;

public class FragmentGuideLocation extends FragmentGuideBase {
    PortalRegionGuideListAdapter adapter;
    String appId;
    /**
     * Coordinates as "longitude,latitude"; for example, longitude 116.4 and latitude 39.9 give
     * "116.4,39.9". Stays null until a location is read, and retries in load reuse whatever value
     * it holds.
     */
    String lbs;
    PortalRegionListLoader loader;
    /**
     * Created on the first retry in load, reused by later retries, and released in onDestroy.
     */
    RegionLocationController regionLocationController;
    private View view;
    ZhiyueModel zhiyueModel;

    public FragmentGuideLocation() {
    }

    @Override
    protected void inflateContent(FrameLayout flContainer, TextView title) {
        title.setText("选择您的地区");
        view = View.inflate(getActivity(), R.layout.content_fragment_location, null);
        // The adapter starts with an empty list and is filled only by the loader's onNewData
        // callback.
        adapter = new PortalRegionGuideListAdapter(new ArrayList<>(), getActivity().getLayoutInflater(), ZhiyueApplication.getApplication(), getActivity(), null, true);
        LoadMoreListView list = (LoadMoreListView) view.findViewById(R.id.region_item_list);
        list.setAdapter(adapter);
        list.getRefreshableView().setVerticalScrollBarEnabled(false);

        ZhiyueApplication application = ZhiyueApplication.getApplication();
        ZhiyueApplication.getApplication().getUserSettings();

        zhiyueModel = application.getZhiyueModel();
        appId = application.getAppId();

        // A region-type sub-app queries through its parent context's model when one exists, and
        // uses the default app id rather than its own.
        if (application.getBaseAppParams().appType().equals(AppParams.AppType.REGION)
                && application.isSubApp()) {
            AppContext parentContext = application.getAppContext().getParentContext();
            zhiyueModel = parentContext == null ? application.getZhiyueModel() : parentContext.getZhiyueModel();
            appId = application.getDefaultAppId();
        }
        Activity act = getActivity();
        // Region loading starts only when the host is a live FixNavActivity; any other host gets
        // the empty list added below with no request made.
        if (act != null && !act.isFinishing() && (act instanceof FixNavActivity)) {
            FixNavActivity currentAct = (FixNavActivity) act;
            AMapLocation location;

            // 拿出定位信息
            location = currentAct.getLocation();

            if (location != null
                    && StringUtils.isNotBlank(Double.toString(location.getLatitude()))
                    && StringUtils.isNotBlank(Double.toString(location.getLongitude()))) {

                // Longitude comes first in the string sent to the loader.
                lbs = Double.toString(location.getLongitude()) + ","
                        + Double.toString(location.getLatitude());

                loading(lbs);
            } else {
                // Returning here also skips adding the view to flContainer further down.
                if (getActivity() == null || getActivity().isFinishing() || !isAdded()) {
                    return;
                }
                final Dialog netDialog = CuttDialog.createLoadingDialog(getActivity(), getActivity().getLayoutInflater(),
                        R.string.region_failed);
                netDialog.show();

                // The loading dialog stays up for 2000 ms, then gives way to the tappable failure
                // panel that leads to load(true).
                view.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        netDialog.dismiss();
                        showFailLoad();
                    }
                }, 2000);
            }
        }

        flContainer.addView(view, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
        ));
    }

    /**
     * Returns whatever region the adapter currently marks as selected, so callers should read it
     * only after the user has picked one.
     */
    public String getRegionId() {
        return adapter.getSelectRegionId();
    }

    public void loading(String lbs) {

        // The loader is bound to the same list the adapter is attached to, and each call replaces
        // the previous loader instance.
        loader = new PortalRegionListLoader(
                zhiyueModel,
                ZhiyueApplication.getApplication(),
                (LoadMoreListView) view.findViewById(R.id.region_item_list),
                null, null, appId, lbs,
                new PortalRegionListLoader.Callback() {
                    @Override
                    public void onNewData(PortalRegions items,
                                          boolean more) {
                        // Callbacks can arrive after the fragment is detached; the guard keeps
                        // them from touching views or resources then, since getString would need
                        // an attached fragment.
                        if (getActivity() != null
                                && !getActivity().isFinishing()
                                && isAdded()) {
                            showLoading(View.GONE);
                            adapter.setList(items.getItems(), true);
                        }
                    }

                    @Override
                    public void onFail(String msg) {
                        if (getActivity() != null
                                && !getActivity().isFinishing()
                                && isAdded())
                            Notice.notice(getActivity(),
                                    getString(R.string.action_fail)
                                            + ":" + msg);
                    }

                    @Override
                    public void loading() {
                        if (getActivity() != null
                                && !getActivity().isFinishing()
                                && isAdded()) {
                            showLoading(View.VISIBLE);
                        }
                    }
                });
    }

    /**
     * Shows or hides the progress bar; the argument is a View visibility constant such as
     * View.VISIBLE or View.GONE.
     */
    private void showLoading(int visable) {
        view.findViewById(
                R.id.pb_cfl_ing).setVisibility(visable);
    }

    private void showFailLoad() {
        view.findViewById(R.id.lay_region_failed).setVisibility(View.VISIBLE);
        // Tapping the failure panel starts a new location attempt through load(true); the trace
        // engine calls wrap the click.
        view.findViewById(R.id.lay_region_failed).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                load(true);
                NBSEventTraceEngine.onClickEventExit();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The controller exists only if a retry was made, so it is released only in that case.
        if (regionLocationController != null) {
            regionLocationController.destory();
        }
    }

    /**
     * With true, requests a new location fix and loads regions when it arrives; with false,
     * reloads at once using the stored lbs and hides the failure panel.
     */
    private void load(boolean startAnima) {
        if (startAnima) {
            // The Handler posts to the looper of the calling thread, which here is the click on
            // the failure panel.
            final Handler handler = new Handler();
            // 获取地址信息
            if (regionLocationController == null)
                regionLocationController = new RegionLocationController(
                        getActivity());
            // startLocation runs before getLocation registers the callback that handles the
            // result.
            regionLocationController.startLocation();
            regionLocationController
                    .getLocation(new RegionLocationController.Callback() {

                        @Override
                        public void onNotEnable() {
                            if (getActivity() != null
                                    && !getActivity().isFinishing()
                                    && isAdded()) {
                                final Dialog netDialog = CuttDialog.createLoadingDialog(getActivity(), getActivity().getLayoutInflater(),
                                        R.string.region_failed);
                                netDialog.show();
                                // Repeats the two-second dialog followed by the failure panel, so
                                // the user can keep retrying.
                                handler.postDelayed(new Runnable() {

                                    @Override
                                    public void run() {
                                        netDialog.dismiss();
                                        showFailLoad();
                                    }
                                }, 2000);
                            }
                        }

                        @Override
                        public void onGetLocation(AMapLocation location) {
                            if (getActivity() != null
                                    && !getActivity().isFinishing()
                                    && isAdded()) {
                                // A fix arrived, so the failure panel is hidden before loading.
                                view.findViewById(R.id.lay_region_failed).setVisibility(View.GONE);
                                // 自动定位获得经纬度
                                if (StringUtils
                                        .isNotBlank(Double.toString(location.getLatitude())) &&
                                        StringUtils
                                                .isNotBlank(Double.toString(location.getLongitude()))) {
                                    lbs = Double.toString(location.getLongitude()) + "," +
                                            Double.toString(location.getLatitude());
                                    // 输入经纬度搜索
                                    loading(lbs);
                                } else {
                                    // Falls back to the previous lbs, which is still null if no
                                    // location was ever read.
                                    loading(lbs);
                                }
                            }
                        }

                        @Override
                        public void beginLocationUpdate() {
                            if (getActivity() != null
                                    && !getActivity().isFinishing()
                                    && isAdded()) {
                                showLoading(View.VISIBLE);
                                view.findViewById(R.id.lay_region_failed).setVisibility(View.GONE);

                                // Five seconds after updates begin, loading runs with whatever lbs
                                // holds at that moment, whether or not onGetLocation has stored a
                                // new value.
                                handler.postDelayed(new Runnable() {

                                    @Override
                                    public void run() {
                                        loading(lbs);
                                    }
                                }, 5000);
                            }
                        }
                    });
        } else {
            // Reloads with the stored coordinates, then hides the failure panel.
            loading(lbs);
            view.findViewById(R.id.lay_region_failed).setVisibility(View.GONE);
        }
    }
}
