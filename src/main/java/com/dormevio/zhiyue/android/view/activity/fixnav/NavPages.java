/*
 * Hosts every fixed-navigation page of one activity inside a single screen, as ActivityControllers
 * held in an array indexed by NavType ordinal. The constructor builds all pages hidden and
 * unfinished; show() then either hands the action types (plugin, search, post, QR scan, share,
 * order) to the main page's MenuAction, or makes one page current, creates or resumes it and hides
 * the rest. A page whose checkin fails is swapped for the login page, and a LoginContext records
 * where to return once login succeeds. Activity lifecycle, key and result callbacks are sent only
 * to the current page, except onDestroy, which reaches every created page.
 */
package com.dormevio.zhiyue.android.view.activity.fixnav;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMetaList;
import com.dormevio.zhiyue.android.utils.DataStatistics.TraceActionCommiterBuilder;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.StatisticalUtil;
import com.dormevio.zhiyue.android.view.activity.chatting.ChattingTaskListActivityController;
import com.dormevio.zhiyue.android.view.activity.community.CommunityActivityController;
import com.dormevio.zhiyue.android.view.activity.fixnav.Navigation.NavType;
import com.dormevio.zhiyue.android.view.activity.fixnav.more.MoreActivityController;
import com.dormevio.zhiyue.android.view.activity.main.MainActivityController;
import com.dormevio.zhiyue.android.view.activity.main.MainMeta;
import com.dormevio.zhiyue.android.view.activity.order.street.StreetController;
import com.dormevio.zhiyue.android.view.activity.sp.SpCatsController;
import com.dormevio.zhiyue.android.view.activity.sp.SpServiceAroundController;
import com.dormevio.zhiyue.android.view.activity.utils.ActivityController;
import com.dormevio.zhiyue.android.view.activity.vip.VipCenterActivityController;
import com.dormevio.zhiyue.android.view.activity.vip.VipLoginActivityController;
import com.dormevio.zhiyue.android.view.navigation.DistrictMenuWithFeedController;
import com.dormevio.zhiyue.android.view.navigation.controller.MenuAction;

import java.util.ArrayList;

public class NavPages {
    /**
     * These bases are static, yet the constructor overwrites them, so the last NavPages built sets
     * them for all instances; e.g. requestCodeBase 1000 gives article 1100 and group 1900.
     */
    static int ARTICLE_REQUEST_CODE_BASE = 100;
    static int COMMUNITY_REQUEST_CODE_BASE = 200;
    static int MYPAGE_REQUEST_CODE_BASE = 300;
    static int CHATTING_REQUEST_CODE_BASE = 400;
    static int MORE_REQUEST_CODE_BASE = 500;
    static int LOGIN_REQUEST_CODE_BASE = 600;
    static int SP_REQUEST_CODE_BASE = 700;
    static int STREET_REQUEST_CODE_BASE = 800;
    static int GROUP_REQUEST_CODE_BASE = 900;

    /**
     * Sized by the MAX sentinel's ordinal, so every real NavType below MAX has a slot; slots left
     * unassigned by the constructor stay null.
     */
    public ActivityController[] pages = new ActivityController[Navigation.NavType.MAX.ordinal()];
    final Activity activity;
    Navigation navigation;
    NavType curShowType;
    MainNavPage mainNavPage;
    /**
     * Time of the last "ready to exit" back press; starting at 0 means the first back press always
     * shows the notice instead of exiting.
     */
    long tmpTime = 0;

    public NavPages(Activity activity, MainMeta mainMeta, final ArrayList<ClipMeta> fixClip, Navigation navigation, int requestCodeBase) {
        this.activity = activity;
        this.navigation = navigation;
        this.ARTICLE_REQUEST_CODE_BASE = requestCodeBase + 100;
        this.COMMUNITY_REQUEST_CODE_BASE = requestCodeBase + 200;
        this.MYPAGE_REQUEST_CODE_BASE = requestCodeBase + 300;
        this.CHATTING_REQUEST_CODE_BASE = requestCodeBase + 400;
        this.MORE_REQUEST_CODE_BASE = requestCodeBase + 500;
        this.LOGIN_REQUEST_CODE_BASE = requestCodeBase + 600;
        this.SP_REQUEST_CODE_BASE = requestCodeBase + 700;
        this.STREET_REQUEST_CODE_BASE = requestCodeBase + 800;
        this.GROUP_REQUEST_CODE_BASE = requestCodeBase + 900;
        // MainNavPage is built before any page exists, and its getters read the pages array, so
        // they can only be used once this constructor has finished.
        mainNavPage = new MainNavPage(mainMeta, fixClip);

        String streetCid = "";
        String groupCid = "";
        String groupName = "";
        // 根据固定的大栏目，获取街道和群组的Cid
        for (ClipMeta clipMeta : fixClip) {
            if (clipMeta.getColumnType() == ClipMeta.ColumnType.street) {
                streetCid = clipMeta.getId();
            } else if (clipMeta.getColumnType() == ClipMeta.ColumnType.group) {
                groupCid = clipMeta.getId();
                groupName = clipMeta.getName();
            }
        }
        //文章
        View managerView = activity.findViewById(R.id.main_frame_manager);
        ZhiyueApplication mainApp = (ZhiyueApplication) activity.getApplication();
        int key = NavType.ARTICLE.ordinal();
        // The article page gets the main meta and shows only the app header, because the shared
        // navigation frame supplies the footer.
        MainActivityController mainPageController = new MainActivityController(activity, managerView, ARTICLE_REQUEST_CODE_BASE);
        mainPageController.setMetaData(mainMeta);
        mainPageController.setNeedFooter(false);
        mainPageController.setNeedHeader(false);
        mainPageController.setNeedAppHeader(true);
        pages[key] = mainPageController;

        //社区
        key = NavType.COMMUNITY.ordinal();
        managerView = activity.findViewById(R.id.community_manager);
        pages[key] = new CommunityActivityController(activity, managerView, COMMUNITY_REQUEST_CODE_BASE);

        //广场
        key = NavType.SQUARE.ordinal();
        managerView = activity.findViewById(R.id.district_manager);
        pages[key] = new DistrictMenuWithFeedController(activity, managerView);
        ((DistrictMenuWithFeedController) pages[key]).setMetaData(mainMeta);

        //街道
        key = NavType.STREET.ordinal();
        managerView = activity.findViewById(R.id.street_manager);
        // Street and group both use StreetController on different frames; the final flag (false
        // here, true for group) is all that sets them apart.
        pages[key] = new StreetController(activity, managerView, STREET_REQUEST_CODE_BASE, streetCid, groupName, false);

        //群组
        key = NavType.GROUP.ordinal();
        managerView = activity.findViewById(R.id.group_manager);
        pages[key] = new StreetController(activity, managerView, GROUP_REQUEST_CODE_BASE, groupCid, groupName, true);


        //vip
        key = NavType.VIPCENTER.ordinal();
        managerView = activity.findViewById(R.id.vip_profile_manager);
        pages[key] = new VipCenterActivityController(activity, managerView, MYPAGE_REQUEST_CODE_BASE);
        //聊天
        key = NavType.CHATTING.ordinal();
        managerView = activity.findViewById(R.id.chatting_manager);
        pages[key] = new ChattingTaskListActivityController(activity, managerView, CHATTING_REQUEST_CODE_BASE);

        key = NavType.SP.ordinal();
        managerView = activity.findViewById(R.id.sp_manager);
        pages[key] = new SpCatsController(activity, managerView, SP_REQUEST_CODE_BASE);

        key = NavType.SERVICEAROUND.ordinal();
        managerView = activity.findViewById(R.id.sa_manager);
        // The service-around page uses the same request code base as the sp page, so results for
        // either share one code range.
        pages[key] = new SpServiceAroundController(activity, managerView, SP_REQUEST_CODE_BASE);

        //更多
        key = NavType.MORE.ordinal();
        managerView = activity.findViewById(R.id.more_manager);
        pages[key] = new MoreActivityController(activity, managerView);

        key = NavType.LOGIN.ordinal();
        managerView = activity.findViewById(R.id.login_manager);
        pages[key] = new VipLoginActivityController(activity, managerView, LOGIN_REQUEST_CODE_BASE);

        // Every built page starts hidden, with finishing and the slide menu turned off; show()
        // later makes exactly one of them visible.
        for (ActivityController page : pages) {
            if (page != null) {
                page.setNeedFinish(false);
                page.setNeedSlideMenu(false);
                page.setVisible(false);
            }
        }
    }

    public NavType getCurShowType() {
        return curShowType;
    }

    public NavType getMainNavType() {
        return this.mainNavPage.getMainNavType();
    }

    public MainMeta getMainMetaData() {
        return mainNavPage.getMainMeta();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (curShowType != null) {
            // Results go only to the current page and only once it has been created; a result
            // meant for a hidden page is dropped.
            ActivityController curPage = pages[curShowType.ordinal()];
            if (curPage.isCreated())
                curPage.onActivityResult(requestCode, resultCode, data);
        }
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean onK_D_ret = false;
        if (curShowType != null) {
            // The current page gets the first chance at the key; its true result ends handling
            // before the back-to-exit logic runs.
            onK_D_ret = pages[curShowType.ordinal()].onKeyDownChild(keyCode, event);
            if (onK_D_ret) {
                return onK_D_ret;
            }
        }
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (!((ZhiyueApplication) activity.getApplication()).finishOnBack()) {
                // Double-back exit: a press more than 2000 ms after the last notice shows the
                // notice again and restarts the timer; e.g. presses at 0 ms and 1500 ms exit,
                // while presses at 0 ms and 2500 ms only show the notice twice.
                if (System.currentTimeMillis() - tmpTime > 2000) {
                    Notice.notifyReadyToExit(activity);
                    tmpTime = System.currentTimeMillis();
                } else {
                    ((ZhiyueApplication) activity.getApplication()).doubleBack();
                    // On exit the collected data statistics are cleared as well.
                    ZhiyueApplication.instance.getDataStatistic().clear();
                }

                return true;
            } else {
                // When the application wants to finish on back, false lets the activity's default
                // back handling run.
                return false;
            }
        } else {
            return false;
        }
    }

    public void onResume() {
        if (curShowType != null) {
            // checkin is checked again on resume because the session may have ended while the
            // activity was away; failing pages are not resumed.
            if (pages[curShowType.ordinal()].checkin()) {
                pages[curShowType.ordinal()].onResume(null, true);
            }else{//登出或登录失效,这个时候重置到广场
                if (NavType.CHATTING == curShowType) {
                    //邻里
                    StatisticalUtil.traceActionUpdata(TraceActionCommiterBuilder
                            .buildRegEntryStamp(TraceActionCommiterBuilder.RegEntryType.NEIGHBOR, "0"));
                } else if (NavType.VIPCENTER == curShowType) {
                    //我
                    StatisticalUtil.traceActionUpdata(TraceActionCommiterBuilder
                            .buildRegEntryStamp(TraceActionCommiterBuilder.RegEntryType.ME, "0"));
                }
                // Shows the square page first, then fixes the nav bar selection; if the bar has no
                // square item, switchToSquare shows the article page in its place.
                show(NavType.SQUARE, null);
                switchToSquare();
            }
        }
    }

    public void onPause() {
        if (curShowType != null) {
            pages[curShowType.ordinal()].onPause();
        }
    }

    public void onDestroy() {
        for (ActivityController page : pages) {
            if (page != null && page.isCreated()) {
                page.onDestroy();
            }
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        if (curShowType != null) {
            pages[curShowType.ordinal()].onSaveInstanceState(outState);
        }
    }

    public void finish() {
        if (curShowType != null) {
            pages[curShowType.ordinal()].finish();
        }
    }

    public ActivityController getCurrentPage() {
        return curShowType != null ? pages[curShowType.ordinal()] : null;
    }

    public ActivityController getPage(NavType type) {
        return type != null ? pages[type.ordinal()] : null;
    }

    public MenuAction getMenuAction() {
        return mainNavPage.getMenuAction();
    }

    public void show(NavType type, Object context) {
        show(type, context, null);
    }

    public void show(NavType type, Object context, Bundle savedInstanceState) {
        MenuAction menuAction = getMenuAction();
        // The action types below run a MenuAction and return without changing curShowType, so the
        // page shown before stays current.
        switch (type) {
            case PLUGIN:
                // PLUGIN and QRSCAN need the context to be the ClipMeta of the tapped column; any
                // other object makes this cast throw.
                ClipMeta clipMeta = (ClipMeta) context;
                menuAction.gotoPlugin(clipMeta.getUrl(), clipMeta.getId(), clipMeta.getName(), clipMeta.getTemplate());
                break;
            case SEACH:
                menuAction.gotoSearch();
                break;
            case POST:
                menuAction.gotoTougao();
                break;
            case QRSCAN:
                clipMeta = (ClipMeta) context;
                menuAction.gotoQrScan(clipMeta.getUrl(), clipMeta.getId(), clipMeta.getName());
                break;
            case SHAREAPP:
                menuAction.gotoShareApp(null);
                break;
            case ORDER:
                menuAction.gotoPublishOrder();
                break;
            default:
                int key = type.ordinal();
                if (pages.length > key) {
                    // curShowType is set before checkin and creation, so it names the requested
                    // page even when creation fails or login is shown next.
                    curShowType = type;
                    ActivityController nextPage = pages[key];
                    // A page that refuses checkin (e.g. not logged in) is not created; control
                    // goes to the else branch, which redirects to login.
                    if (nextPage.checkin()) {
                        if (nextPage != null && createPage(nextPage, context, savedInstanceState)) {
                            setPageVisible(nextPage);
                            // For ARTICLE the context must be a MainMeta and the page reloads with
                            // it; for other types, when the main page is the article page, its
                            // menu is cleared.
                            if (type == NavType.ARTICLE) {
                                ((MainActivityController) nextPage).reload((MainMeta) context);
                            } else if (mainNavPage.mainNavType == NavType.ARTICLE) {
                                ((MainActivityController) pages[mainNavPage.mainNavType.ordinal()]).clearMenu();
                            }
                            if (type == NavType.LOGIN) {
                                // Showing LOGIN needs a LoginContext; on success the page returns
                                // to the type and context that were first requested.
                                final LoginContext loginContext = (LoginContext) context;
                                ((VipLoginActivityController) nextPage).setLoginSuccessCallback(new VipLoginActivityController.LoginSuccessCallback() {
                                    @Override
                                    public void onSuccess() {
                                        NavPages.this.show(loginContext.oldType, loginContext.context);
                                    }
                                });
                            } else if (type == NavType.VIPCENTER) {
                                ((VipCenterActivityController) nextPage).setLogoutSuccessCallback(new VipCenterActivityController.LogoutSuccessCallback() {
                                    @Override
                                    public void onSuccess() {

                                        // After logout the user is sent to login with a context
                                        // pointing back to the vip center, so logging in again
                                        // reopens it.
                                        NavPages.this.show(NavType.LOGIN, new LoginContext(type, context));
                                        StatisticalUtil.traceActionUpdata(TraceActionCommiterBuilder
                                                .buildRegEntryStamp(TraceActionCommiterBuilder.RegEntryType.ME, "0"));
                                    }
                                });
                            }
                        } else {
                            Notice.notice(activity, "加载失败");
                        }
                    } else {
                        if (NavType.CHATTING == type) {
                            //邻里
                            StatisticalUtil.traceActionUpdata(TraceActionCommiterBuilder
                                    .buildRegEntryStamp(TraceActionCommiterBuilder.RegEntryType.NEIGHBOR, "0"));
                        } else if (NavType.VIPCENTER == type) {
                            //我
                            StatisticalUtil.traceActionUpdata(TraceActionCommiterBuilder
                                    .buildRegEntryStamp(TraceActionCommiterBuilder.RegEntryType.ME, "0"));
                        }
                        // The LoginContext keeps the refused type and its context so that the
                        // login success callback can show it again.
                        show(NavType.LOGIN, new LoginContext(type, context));
                        //跳到登录
                    }
                }
                break;
        }
    }


    private void switchToSquare() {
        ZhiyueApplication ma = ZhiyueApplication.getApplication();
        ClipMetaList pageConf = ma.getZhiyueModel().getAppClips();
        // With no app clips loaded, the nav bar selection is left as it is.
        if (pageConf == null || pageConf.size() <= 0) return;
        if (navigation != null) {
            // Clears the highlight of the item that was selected when the session was lost, before
            // marking the new one.
            navigation.setUnselected(navigation.getCurNavData().getType());

            // If the nav bar has no square item, the article item is selected and its page shown,
            // because the square page has no tab to match.
            boolean contain = navigation.contain(NavType.SQUARE);
            if (contain) {
                navigation.setSelected(NavType.SQUARE);
            } else {
                navigation.setSelected(NavType.ARTICLE);
                NavPages.this.show(NavType.ARTICLE, mainNavPage.getMainMeta());
            }
        }
    }

    public void reEntryPage() {
        for (ActivityController page : pages) {
            // Only pages still marked visible get onReEntry; after setPageVisible that is normally
            // just the page shown last.
            if (page != null && page.getVisible()) {
                page.onReEntry();
            }
        }
    }

    private boolean createPage(ActivityController page, Object context, Bundle savedInstanceState) {
        boolean ret = true;
        // A page created earlier is only resumed with the new context (second argument true); a
        // new page is created and then resumed with false.
        if (page.isCreated()) {
            page.onResume(context, true);
        } else {
            if (page.onCreate(savedInstanceState, context)) {
                page.onResume(context, false);
            } else {
                // A false result makes show() report the load failure and skip the visibility
                // switch.
                ret = false;
            }
        }

        return ret;
    }

    private void setPageVisible(ActivityController except) {
        for (ActivityController page : pages) {
            if (page != null) {
                // Every other page that is still visible is paused, then hidden; pages already
                // hidden are not paused a second time.
                if (page != except) {
                    if (page.getVisible()) {
                        page.onPause();
                        page.setVisible(false);
                    }
                } else {
                    except.setVisible(true);
                }
            }
        }
    }


    public void pageHandleLoginIn() {
        // Runs the stored success callback only while the login page is current, which shows the
        // page recorded in its LoginContext.
        if (curShowType == NavType.LOGIN) {
            VipLoginActivityController loginPage = (VipLoginActivityController) pages[NavType.LOGIN
                    .ordinal()];
            VipLoginActivityController.LoginSuccessCallback loginSuccessCallback = loginPage.getLoginSuccessCallback();
            if (loginSuccessCallback != null) {
                loginSuccessCallback.onSuccess();
            }
        }
    }

    /**
     * Carries the refused page type and its show() context through the login page, so success can
     * resume the original request.
     */
    public class LoginContext {
        public final NavType oldType;
        final Object context;

        public LoginContext(NavType oldType, Object context) {
            this.oldType = oldType;
            this.context = context;
        }
    }

    class MainNavPage {
        NavType mainNavType = null;
        MainMeta mainMeta;

        MainNavPage(final MainMeta metaData, final ArrayList<ClipMeta> fixClip) {
            // Takes whichever comes first in fixClip: a null or article column picks ARTICLE, a
            // square column picks SQUARE; if neither appears it defaults to ARTICLE.
            for (ClipMeta clipMeta : fixClip) {
                ClipMeta.ColumnType cust = clipMeta.getColumnType();
                if (cust == null || cust.equals(ClipMeta.ColumnType.article)) {
                    mainNavType = NavType.ARTICLE;
                    break;
                } else if (cust.equals(ClipMeta.ColumnType.square)) {
                    mainNavType = NavType.SQUARE;
                    break;
                }
            }

            if (mainNavType == null) {
                mainNavType = NavType.ARTICLE;
            }

            this.mainMeta = metaData;
        }

        public MainMeta getMainMeta() {
            MainMeta metaData;
            // Reads the meta from the live main page controller, so a meta changed by a reload
            // there is what callers get; the default branch returns the meta given to the
            // constructor.
            switch (mainNavType) {
                case ARTICLE:
                    metaData = ((MainActivityController) pages[mainNavType.ordinal()])
                            .getMetaData();
                    break;
                case SQUARE:
                    metaData = ((DistrictMenuWithFeedController) pages[mainNavType
                            .ordinal()]).getMetaData();
                    break;
                default:
                    metaData = mainMeta;
                    break;
            }

            return metaData;
        }

        public NavType getMainNavType() {
            return mainNavType;
        }

        public MenuAction getMenuAction() {
            MenuAction menuAction;
            // The menu actions used by show() come from the square page when it is the main page,
            // and from the article page otherwise.
            switch (mainNavType) {
                case SQUARE:
                    menuAction = ((DistrictMenuWithFeedController) pages[mainNavType
                            .ordinal()]).getMenuAction();
                    break;
                default:
                    menuAction = ((MainActivityController) pages[mainNavType.ordinal()])
                            .getMenuAction();
                    break;
            }

            return menuAction;
        }
    }

}
