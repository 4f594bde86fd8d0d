/*
 * Hosts the app square screen: a list of portal apps run by AppListViewController, a search box
 * with suggestions, a bookmarks view and a double-back exit. Every lookup ends in setApps, which
 * replaces the controller's list, marks it as having no more data and rebuilds the suggestions
 * from PortalAppsManager. Searches check local apps first and only go remote when nothing matches.
 * Remote lookups run in AsyncTasks and report back in onPostExecute. resetSearchFilter uses the
 * inputer field, which only setSearch assigns.
 */
package com.dormevio.zhiyue.android.view.activity.square;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.BuildParam;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.manager.PortalAppsManager;
import com.dormevio.zhiyue.android.model.meta.app.AppInfo;
import com.dormevio.zhiyue.android.model.meta.app.BookmarkApps;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.bitmap.AsyncTask;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;
import com.dormevio.zhiyue.android.view.activity.factory.SquareSplashActivityFactory;
import com.dormevio.zhiyue.android.view.activity.qrscan.QrScanActivity;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.ArrayList;
import java.util.List;

public class AppSquareActivity extends FrameActivity implements FrameActivity.FrameHeader2btn {

    /**
     * Which header element is highlighted: SEARCH leaves both white, TITLE turns the title red,
     * and MARK turns the bookmarks button red.
     */
    static enum Foucs {SEARCH, TITLE, MARK}

    //标题和收藏按钮颜色
    static final int red = Color.parseColor("#ffFF0000");
    static final int white = Color.parseColor("#ffffffff");

    /**
     * Search field; assigned in setSearch, and resetSearchFilter swaps its suggestion adapter
     * after each list change.
     */
    AutoCompleteTextView inputer;
    PortalAppsManager portalAppsManager;
    ZhiyueModel zhiyueModel;

    /**
     * Owns the app list view; every list change in this activity goes through reset or
     * notifyDataSetChanged on it.
     */
    AppListViewController appListViewController;


    //2s之内再次按返回键退出应用
    long tmpTime = 0;

    @Override
    protected void onDestroy() {
        // Lets the list controller release its resources before the activity itself is torn down.
        appListViewController.onDestroy();
        super.onDestroy();
    }

    /**
     * Resets the application's app id to the default on every return to the foreground, not only
     * at creation.
     */
    @Override
    protected void onResume() {
        super.onResume();
        ((ZhiyueApplication) getApplication()).reset2DefaultAppId();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Flushes pending bookmark changes each time the activity stops, so stars toggled while
        // the screen was visible are written out.
        portalAppsManager.flushBookmarks();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((ZhiyueApplication) getApplication()).reset2DefaultAppId();

        setContentView(R.layout.app_square);
        // The QR button opens the scanner screen; the event-trace enter and exit calls bracket
        // each anonymous click listener in this class.
        findViewById(R.id.qrscan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                Intent intent = new Intent(getActivity(), QrScanActivity.class);
                startActivity(intent);
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        TextView title = (TextView) findViewById(R.id.header_title);
        title.setText("一个");
        // Tapping the title highlights it and asks the controller to reload the full app list.
        title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                setFoucs(Foucs.TITLE);
                appListViewController.refreshAppInfos();
                NBSEventTraceEngine.onClickEventExit();
            }
        });

        // On a load without an error, rebuilds the search suggestions so they match the apps just
        // loaded.
        AppListViewController.LoadCallback loadCallback = new AppListViewController.LoadCallback() {
            @Override
            public void handle(PortalAppInfoLoader.Result result) {
                if (result.e == null)
                    resetSearchFilter();
            }
        };

        zhiyueModel = ((ZhiyueApplication) getApplication()).getZhiyueModel();
        portalAppsManager = zhiyueModel.getPortalAppsManager();
        // The same loadCallback fills two parameters; pull-to-refresh is disabled next, so tapping
        // the title is this screen's way to reload the list.
        appListViewController = new AppListViewController(this, portalAppsManager, new PortalAppInfoLoader(portalAppsManager), null, loadCallback, loadCallback);
        appListViewController.setPullToRefreshEnabled(false);

        // Runs after portalAppsManager and zhiyueModel are set, because the handlers it installs
        // read both.
        setSearch();

    }

    /**
     * 设置标题和收藏按钮的颜色
     *
     * @param foucs
     */
    private void setFoucs(Foucs foucs) {
        switch (foucs) {
            case SEARCH:
                ((TextView) findViewById(R.id.header_title)).setTextColor(white);
                ((Button) findViewById(R.id.btn_header_right_0)).setTextColor(white);
                break;
            case TITLE:
                ((TextView) findViewById(R.id.header_title)).setTextColor(red);
                ((Button) findViewById(R.id.btn_header_right_0)).setTextColor(white);
                break;
            case MARK:
                ((TextView) findViewById(R.id.header_title)).setTextColor(white);
                ((Button) findViewById(R.id.btn_header_right_0)).setTextColor(red);
                break;
        }
    }

    /**
     * reset搜索提示框列表
     */
    private void resetSearchFilter() {
        // Suggestions come from the manager's current filter array. The adapter is rebuilt on each
        // call rather than updated in place.
        String[] searchFilter = portalAppsManager.getSearchFilter();

        ArrayAdapter<String> searchFilterAdapter = new ArrayAdapter<>(this, android.R.layout.simple_dropdown_item_1line, searchFilter);
        inputer.setAdapter(searchFilterAdapter);
    }


    /**
     * 设置搜索框初始化等属性，以及搜索框的回车键动作、搜索确认键的动作
     */
    private void setSearch() {
        inputer = (AutoCompleteTextView) findViewById(R.id.app_id_input);
        inputer.setInputType(EditorInfo.TYPE_CLASS_TEXT);
        inputer.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView arg0, int actionId, KeyEvent arg2) {
                // Only the keyboard's search action triggers a lookup; returning false for any
                // other action leaves the event to default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    searchAppEnterance(inputer.getText().toString());
                    return true;
                } else {
                    return false;
                }
            }
        });
        // The enter button behaves differently from the search action. A local hit, or a remote
        // hit for an all-digit input, is opened in the splash screen and also shown in the list. A
        // non-numeric input with no local match only shows a failure notice; no remote keyword
        // search is made.
        ImageButton enter = (ImageButton) findViewById(R.id.enter);
        enter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                String input = inputer.getText().toString();
                if (StringUtils.isBlank(input)) {
                    notice("搜索关键字不能为空");
                } else {
                    AppInfo appInfo = portalAppsManager.searchLocalApp(input);
                    if (appInfo != null) {
                        setFoucs(Foucs.SEARCH);
                        // The splash screen is started before the list is narrowed to this one
                        // app, so coming back from it shows just that app.
                        SquareSplashActivityFactory.start(getActivity(), appInfo.getId());
                        setAppInfo(appInfo);
                    } else {
                        // Example: input "12345" with no local match is treated as an app id and
                        // fetched remotely, while "news" with no local match stops here with a
                        // notice.
                        if (StringUtils.isAllNumber(input)) {
                            searchByAppId(input);
                        } else {
                            notice("查找失败");
                        }
                    }
                }
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        // This button takes the keyword path: a local match is only shown, not opened, and a miss
        // falls back to a remote keyword search rather than an id lookup.
        ImageButton getInfo = (ImageButton) findViewById(R.id.get_info);
        getInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                searchAppEnterance(inputer.getText().toString());
                NBSEventTraceEngine.onClickEventExit();
            }
        });
    }


    /**
     * 搜索前
     * 先根据关键字key搜索本地列表，找到则调用setAppInfo(appInfo)显示应用
     * 如果本地列表没找到，则根据key从服务器获取（调用searchApp(key)）
     *
     * @param key
     */
    private void searchAppEnterance(String key) {
        if (StringUtils.isBlank(key)) {
            notice("搜索关键字不能为空");
        } else {
            AppInfo appInfo = portalAppsManager.searchLocalApp(key);
            if (appInfo != null) {
                setAppInfo(appInfo);
            } else {
                searchApp(key);
            }
        }
    }

    /**
     * 根据关键字key搜索，由服务器搜索，更新当前显示列表
     *
     * @param key
     */
    private void searchApp(final String key) {
        // The network search runs in doInBackground. Any exception is printed and becomes a null
        // result, which onPostExecute reports as a failed fetch and leaves the list unchanged.
        new AsyncTask<Void, Void, List<AppInfo>>() {

            @Override
            protected void onPostExecute(List<AppInfo> result) {
                super.onPostExecute(result);
                if (result != null) {
                    setApps(result);
                } else {
                    notice("获取数据失败");
                }
            }

            @Override
            protected List<AppInfo> doInBackground(Void... params) {
                List<AppInfo> result = null;
                try {
                    result = zhiyueModel.getPortalAppsManager().searchApp(key, "");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return result;
            }
        }.execute();
    }

    /**
     * 根据 appId，到服务器上获取应用，打开该应用并调用setAppInfo(appInfo)显示
     *
     * @param appId
     */
    private void searchByAppId(final String appId) {
        // Loads the app's build parameters, preferring the remote source. An exception is dropped
        // and yields null, which shows the failure notice.
        new AsyncTask<Void, Void, BuildParam>() {
            @Override
            protected BuildParam doInBackground(Void... params) {
                BuildParam buildParam = null;
                try {
                    buildParam = zhiyueModel.loadBuildParam(ContentProviderTemplateMethod.ExcuteType.REMOTE_FIRST, appId);
                } catch (Exception e) {
                }
                return buildParam;
            }

            @Override
            protected void onPostExecute(BuildParam result) {
                super.onPostExecute(result);
                if (result != null) {
                    // A single AppInfo is built from the build parameters, opened in the splash
                    // screen and then shown as the only list entry.
                    AppInfo appInfo = new AppInfo(result);
                    setFoucs(Foucs.SEARCH);
                    SquareSplashActivityFactory.start(getActivity(), appInfo.getId());
                    setAppInfo(appInfo);
                } else {
                    notice("获取数据失败");
                }
            }
        }.execute();
    }

    /**
     * 更新当前显示列表，并显示
     *
     * @param appInfo
     */
    private void setAppInfo(AppInfo appInfo) {
        // Wraps one app in a list of capacity one so it goes through the same setApps path as
        // searches that return several apps.
        ArrayList<AppInfo> appInfos = new ArrayList<>(1);
        appInfos.add(appInfo);
        setApps(appInfos);
    }

    /**
     * 显示收藏应用列表
     * 收藏列表从本地获取，更新当前列表
     */
    private void showBookmarks() {
        // A null bookmark set leaves the current list as it was; the caller has already applied
        // the MARK colouring.
        BookmarkApps bookmarkApps = portalAppsManager.grabBookMarks();
        if (bookmarkApps != null) {
            setApps(bookmarkApps.getItems());
        }
    }


    /****************************************************************************/
    //跳转到AppSquareSettingActivity

    public static final int REQUEST_CODE_MARKED_UPDATED_CODE = 1;
    /**
     * The request and result codes are both 1; onActivityResult requires both to match before
     * refreshing the list.
     */
    public static final int RESULT_CODE_MARKED_UPDATED_CODE = 1;

    //跳转到AppSquareSettingActivity
    public void btnActionHeaderLeft(View button) {
        Intent intent = new Intent(this, AppSquareSettingActivity.class);
        startActivityForResult(intent, REQUEST_CODE_MARKED_UPDATED_CODE);
    }

    //显示收藏列表
    public void btnActionHeaderRight0(View button) {
        setFoucs(Foucs.MARK);
        showBookmarks();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a result coded 1 for the settings request refreshes the list; any other result
        // leaves it as it is.
        if (requestCode == REQUEST_CODE_MARKED_UPDATED_CODE && RESULT_CODE_MARKED_UPDATED_CODE == resultCode) {
            appListViewController.notifyDataSetChanged();
        }
    }


    /****************************************************************************/

    /**
     * 刷新appListViewController中的列表，此列表根据AppListAdapter中的内容执行Adapter
     *
     * @param appInfos
     */
    private void setApps(List<AppInfo> appInfos) {
        // The list is replaced first and then marked as having no more data, because these results
        // arrive as one complete set. Suggestions are rebuilt last so they match the new contents.
        appListViewController.reset(appInfos);
        appListViewController.setNoMoreData();
        resetSearchFilter();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the key-down of Back is consumed, and other keys go to the superclass. Example: a
        // press at 10000 ms shows the notice and stores 10000. A press at 11500 ms comes 1500 ms
        // later, which is not over 2000, so doubleBack is called. A press at 12500 ms would show
        // the notice again instead. Because tmpTime starts at 0, the first press always shows the
        // notice.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (System.currentTimeMillis() - tmpTime > 2000) {
                Notice.notifyReadyToExit(this);
                tmpTime = System.currentTimeMillis();
            } else {
                ((ZhiyueApplication) getApplication()).doubleBack();
            }
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

}
