/*
 * Hosts the app's fixed bottom navigation bar and the pages shown above it, after the
 * essential-data loading dialog reports success. realCreate builds a Navigation bar and a NavPages
 * container from the app's fixed clip list. It then picks the first tab from a push notice in
 * MainMeta, or else from the first fixed clip and any saved state. switchNav turns each tab switch
 * into page metadata for NavPages.show. The chat and VIP tabs, and publishing to a clip, first
 * send anonymous users to VipLoginActivity for a result, and onActivityResult finishes the switch.
 * Lifecycle and key events are forwarded to NavPages, and the current tab and clip are saved to
 * the Bundle as JSON.
 */
package com.dormevio.zhiyue.android.view.activity.fixnav;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.dormevio.zhiyue.android.AppParams.FixNavType;
import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.io.exception.JsonFormaterException;
import com.dormevio.zhiyue.android.api.model.meta.AppCounts;
import com.dormevio.zhiyue.android.api.model.meta.MyFeedback;
import com.dormevio.zhiyue.android.api.provider.ContribProvider.ContribType;
import com.dormevio.zhiyue.android.model.DataStatistic;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.card.CardLink;
import com.dormevio.zhiyue.android.model.meta.card.CardLink.ShowType;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta.ColumnType;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMetaList;
import com.dormevio.zhiyue.android.model.meta.draft.TougaoDraft;
import com.dormevio.zhiyue.android.model.meta.draft.UploadStat;
import com.dormevio.zhiyue.android.model.meta.push.PushVO;
import com.dormevio.zhiyue.android.model.meta.region.PortalRegion;
import com.dormevio.zhiyue.android.model.meta.user.User;
import com.dormevio.zhiyue.android.service.NoticeType;
import com.dormevio.zhiyue.android.utils.DataStatistics.TraceActionCommiterBuilder;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.StatisticalUtil;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.UserSettings;
import com.dormevio.zhiyue.android.utils.json.JsonParser;
import com.dormevio.zhiyue.android.utils.json.JsonWriter;
import com.dormevio.zhiyue.android.view.activity.FrameBaseActivity;
import com.dormevio.zhiyue.android.view.activity.admin.PublishActivityFactory;
import com.dormevio.zhiyue.android.view.activity.admin.TougaoAutoSaveActivity;
import com.dormevio.zhiyue.android.view.activity.chatting.ChattingListRongCloudActivity;
import com.dormevio.zhiyue.android.view.activity.community.CommunityActivity;
import com.dormevio.zhiyue.android.view.activity.factory.MainActivityFactory;
import com.dormevio.zhiyue.android.view.activity.fixnav.Navigation.CollectionClipListener;
import com.dormevio.zhiyue.android.view.activity.fixnav.Navigation.DataCallBack;
import com.dormevio.zhiyue.android.view.activity.fixnav.Navigation.NavData;
import com.dormevio.zhiyue.android.view.activity.fixnav.Navigation.NavDataController;
import com.dormevio.zhiyue.android.view.activity.fixnav.Navigation.NavType;
import com.dormevio.zhiyue.android.view.activity.fixnav.Navigation.SwitchListener;
import com.dormevio.zhiyue.android.view.activity.main.IReLoadableMainActivity;
import com.dormevio.zhiyue.android.view.activity.main.IReLoadableMainActivity.DataType;
import com.dormevio.zhiyue.android.view.activity.main.MainAttatchedEventController;
import com.dormevio.zhiyue.android.view.activity.main.MainMeta;
import com.dormevio.zhiyue.android.view.activity.sp.SpCatsActivity;
import com.dormevio.zhiyue.android.view.activity.utils.ActivityController;
import com.dormevio.zhiyue.android.view.activity.vip.GuideDialog;
import com.dormevio.zhiyue.android.view.activity.vip.VipCenterActivity;
import com.dormevio.zhiyue.android.view.activity.vip.VipLoginActivity;
import com.dormevio.zhiyue.android.view.activity.vip.VipLoginActivityController;
import com.dormevio.zhiyue.android.view.ayncio.ViewClipCommiter;
import com.dormevio.zhiyue.android.view.fragment.FragmentGuidePortrait;
import com.dormevio.zhiyue.android.view.navigation.model.Reloader;
import com.dormevio.zhiyue.android.view.widget.LoadingEssentialDialog;
import com.tencent.tauth.Tencent;
import com.zxinsight.MLink;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

/**
 * 固定导航栏类 1.显示导航栏 2.devide后调用模块controller 3.将模块view与导航栏合并显示
 */

public class FixNavActivity extends FrameBaseActivity {
    private static final String TAG = "FixNavActivity";
    /**
     * Bundle keys under which saveState writes, and restoreState reads, the JSON of curNavData and
     * curClipMeta.
     */
    private static final String TAG_NAV_DATA = "TAG_NAV_DATA";
    private static final String TAG_CLIP_META = "TAG_CLIP_META";

    /**
     * Request code for the login started before publishing; onActivityResult pairs it with
     * VipLoginActivityController.RESULT_CODE_LOGIN rather than RESULT_OK.
     */
    private int REQUEST_LOGIN_FOR_TOUGAO = 1;
    /**
     * Passed to the NavPages constructor as its request-code base.
     */
    private int NAV_PAGES_REQUEST_CODE_BASE = 100;

    /**
     * Request codes told apart in onActivityResult; for REQUEST_GO_VIP_MESSAGE_CENTER a result
     * code of 1 counts as success.
     */
    public static int REQUEST_GO_VIP_MESSAGE_CENTER = 2;
    public static int REQUEST_LOGIN_FOR_SERVICE = 3;
    public static int REQUEST_LOGIN_FOR_CHATTING = 4;
    public static int REQUEST_LOGIN_FOR_VIP_CENTER = 5;
    /**
     * Intent extra holding a NavType ordinal; start writes it and onNewIntent reads it.
     */
    public static final String NAVI_TYPE="NAVI_TYPE";

    /**
     * Stays null until realCreate succeeds, which is why every lifecycle forwarder checks it for
     * null first.
     */
    NavPages navPages;

    Navigation.NavDataController navDataController;
    Navigation navigation;
    MainMeta mainMeta;
    Navigation.DataCallBack dataCallBack;

    /**
     * Last tab and clip passed to switchNav, or recovered by restoreState; saveState persists
     * both.
     */
    ClipMeta curClipMeta;
    Navigation.NavData curNavData;

    /**
     * Set when an anonymous user picks a collection clip to publish to; after login
     * onActivityResult opens the draft editor for this clip id. A blank value sends the login
     * result to TougaoAutoSaveActivity instead.
     */
    String currentCollectionClipId = "";
    /**
     * Copy of the main page's MainMeta, taken when the user leaves the main tab or lazily on first
     * need, so ARTICLE and SQUARE can come back to the same feed.
     */
    MainMeta savedMainMeta = null;

    public NavPages getNavPages() {
        return navPages;
    }

    /**
     * Starts this activity with a NavType ordinal under NAVI_TYPE; when an existing instance
     * receives the intent, onNewIntent uses it to switch tabs.
     */
    public static void start(Activity activity, int type) {
        Intent intent = new Intent(activity, FixNavActivity.class);
        intent.putExtra("NAVI_TYPE", type);
        activity.startActivity(intent);
    }


    /**
     * The profile-guide dialog; hasJudgeGuideDialog makes the profile check run at most once per
     * activity instance.
     */
    private GuideDialog guideDialog;
    private boolean hasJudgeGuideDialog;

    public GuideDialog getGuideDialog() {
        return guideDialog;
    }

    /**
     * The layout is set at once, but the real setup waits for LoadingEssentialDialog. On success
     * realCreate runs first, so the navigation exists before MLink routes a URI passed from the
     * splash screen or runs its checkYYB. On failure the activity closes.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nav_fix);

        setEnableLocation(true);
        LoadingEssentialDialog.checkAndLoad(getActivity(), new LoadingEssentialDialog.Callback() {

            @Override
            public void onLoadingFinished(boolean success) {
                if (success) {
                    realCreate(savedInstanceState);
                    // MLink is used only when the application has a non-blank Mochuang Android
                    // key.
                    if (StringUtils.isNotBlank(((ZhiyueApplication)getApplication()).getMochuangAndroidKey())) {
                        // 监听 splash 是否带URI
                        Parcelable parcelableExtra = getIntent().getParcelableExtra("SPLASH_INTENT_DATA");
                        if (parcelableExtra != null && parcelableExtra instanceof Uri) {
                            MLink.getInstance(getActivity()).router(getActivity(), (Uri) parcelableExtra);

                        } else {
                            MLink.getInstance(getActivity()).checkYYB();
                        }
                    }
                } else
                    failCreate();
            }

        });

    }

    /**
     * Shows the fatal-error notice, then asks the application to finish this activity 2000 ms
     * later, so the notice has time to appear.
     */
    private void failCreate() {
        notice(R.string.fatal_fail);
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                ((ZhiyueApplication) getApplication()).finish(getActivity());
            }

        }, 2000);
    }

    /**
     * Reads MainMeta from the saved state or the launch data, starts the version and message
     * checks, then builds the navigation. A missing clip list or an empty fixed list shows a
     * notice and returns early, leaving navigation and navPages null.
     */
    private void realCreate(final Bundle savedInstanceState) {
        final ZhiyueApplication application = (ZhiyueApplication) getApplication();
        mainMeta = MainActivityFactory.readMeta(getActivity(), savedInstanceState, application);

        application.checkNewVersion(getActivity());
        application.startNewMessageChecker();

        ClipMetaList fixNavigation = application.getZhiyueModel().getAppClips();

        if (fixNavigation == null) {
            Notice.notice(getActivity(), "无法获取栏目数据");
            return;
        }

        ArrayList<ClipMeta> fixClipMetaList = fixNavigation.getFixClip();
        if (fixClipMetaList == null || fixClipMetaList.size() <= 0) {
            Notice.notice(getActivity(), "无法获取固定导航栏目数据");
            return;
        }

        // The DISTRICT nav type uses NavDataDistrict to map column types to tabs; every other type
        // uses NavDataNormal.
        if (application.getFixNavType() == FixNavType.DISTRICT.ordinal()) {
            navDataController = new NavDataDistrict();
        } else {
            navDataController = new NavDataNormal();
        }
        // Tab-switch handler. Tapping clip 1005 or 1013 while anonymous starts a login for result
        // instead of switching; onActivityResult then finishes the switch. The callback is kept in
        // dataCallBack so that path can run onBackDataDo after login.
        navigation = new Navigation(getActivity(), navDataController, new SwitchListener() {
            @Override
            public void swithTo(Navigation.NavType oldNavType, NavData navData, ClipMeta clipMeta,DataCallBack callBack) {
                dataCallBack = callBack;
                if (clipMeta != null && StringUtils.equals(clipMeta.getItemId(),"1005")&&application.getZhiyueModel().getUser().isAnonymous()) {//1005 聊天
                    VipLoginActivity.startForResult(getActivity(), REQUEST_LOGIN_FOR_CHATTING, TraceActionCommiterBuilder.RegEntryType.NEIGHBOR, "0");
                }
                else if (clipMeta != null && StringUtils.equals(clipMeta.getItemId(),"1013")&&application.getZhiyueModel().getUser().isAnonymous()) {//1013  VIP
                    VipLoginActivity.startForResult(getActivity(), REQUEST_LOGIN_FOR_VIP_CENTER, TraceActionCommiterBuilder.RegEntryType.ME, "0");
                } else {
                    switchNav(oldNavType, navData, clipMeta);
                    if (dataCallBack != null) {
                        dataCallBack.onBackDataDo();
                    }

                    // Profile guide: on the first VIP-center switch by a signed-in user, the
                    // dialog is shown if the region id, birth or avatar is empty, or the avatar is
                    // "defaultavatar". It is skipped if the per-user guide_switch setting is
                    // already true; setting it to true after showing keeps it from coming back for
                    // that user.
                    if (!hasJudgeGuideDialog && NavType.VIPCENTER.ordinal() == navData.getType().ordinal()
                            && !application.getZhiyueModel().getUser().isAnonymous()) {
                        UserSettings userSettings = application.getUserSettings();
                        ZhiyueModel zhiyueModel = application.getZhiyueModel();
                        if (zhiyueModel != null) {
                            User activeUser = zhiyueModel.getUser();
                            if (activeUser != null) {
                                hasJudgeGuideDialog = true;
                                String birth = activeUser.getBirth(), avatar = activeUser.getAvatar();
                                PortalRegion userRegion = activeUser.getRegion();
                                if (userRegion == null || userRegion != null && TextUtils.isEmpty(userRegion.getId())
                                        || TextUtils.isEmpty(birth) || TextUtils.isEmpty(avatar)
                                        || TextUtils.equals("defaultavatar", avatar)) {
                                    if (userSettings != null && !userSettings.getBoolNoticeSetting(
                                            activeUser.getId(), "guide_switch", false)) {
                                        if (guideDialog == null) {
                                            guideDialog = new GuideDialog();
                                            guideDialog.show(getSupportFragmentManager(), "guide");
                                            userSettings.setNoticeSetting(activeUser.getId(), "guide_switch", true);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // The clip-view statistic is sent for every switch request, including ones
                // redirected to login.
                StatisticalUtil.clipViewCommit(new ViewClipCommiter.ViewClipStamp(ViewClipCommiter.ClipLoc.FIX_NAV, clipMeta));
            }

            @Override
            public void reEntry() {
                reEntryPage();
            }
        }, new CollectionClipListener() {
            // Handles picking a collection clip. A SECOND_HAND template opens the clip feed in
            // publish mode, or a plain login if anonymous. Any other template opens a new draft
            // for the clip, or a login for result that remembers the clip id. A
            // JsonFormaterException is swallowed, so the tap then does nothing.
            @Override
            public void gotoClip(ClipMeta clipMeta) {

                try {
                    CardLink.ShowType templateType = CardLink.ShowType.getType(clipMeta.getTemplate(), application.getDefaultShowType());
                    if (templateType == CardLink.ShowType.SECOND_HAND) {
                        if (application.getZhiyueModel().getUser().isAnonymous()) {
                            VipLoginActivity.start(getActivity(), TraceActionCommiterBuilder.RegEntryType.POST, clipMeta.getId());
                        }else {
                            Map<String, String> clipParams = clipMeta.getParams();
                            // Copies the clip's params into a new sorted map before adding
                            // "+"="1", so the clip's own map is left unchanged.
                            Map<String, String> params = new TreeMap<String, String>();
                            params.putAll(clipParams);
                            params.put("+", "1");
                            new Reloader(getActivity()).reload(CardLink.ShowType.getType(clipMeta.getTemplate(), application.getDefaultShowType()), clipMeta.getName(),
                                    IReLoadableMainActivity.DataType.CLIP_FEED, clipMeta.getId(), clipMeta.getFirstTag(), clipMeta.getSub(), clipMeta.isLbs(),
                                    clipMeta.getColumnType() != ColumnType.privated ? false : true, true, clipMeta.getTags(), false, params);
                        }
                    } else {
                        if (application.getZhiyueModel().getUser().isAnonymous()) {
                            currentCollectionClipId = clipMeta.getId();
                            VipLoginActivity.startForResult(getActivity(), REQUEST_LOGIN_FOR_TOUGAO, TraceActionCommiterBuilder.RegEntryType.POST
                                    , clipMeta.getId());

                        } else {
                            PublishActivityFactory.startTougaoAutoSaveToClip(getActivity(), new TougaoDraft(System.currentTimeMillis(), "",
                                            UploadStat.UN_PROCESS, "", "20000", null), clipMeta.getId(),
                                    "");
                        }
                    }
                } catch (JsonFormaterException e) {
                }

            }
        });

        // NavPages must exist before the notice handling and switchNav below, since both call
        // navPages.show.
        navPages = new NavPages(getActivity(), mainMeta, fixClipMetaList, navigation, NAV_PAGES_REQUEST_CODE_BASE);

        // A non-blank notice JSON means the launch came from a push. The notice type picks the
        // starting tab; otherwise the first fixed clip or the saved tab is shown.
        String noticeJson = mainMeta.getNoticeJson();
        if (StringUtils.isNotBlank(noticeJson)) {
            String noticeTypeStr = mainMeta.getNoticeType();

            if (StringUtils.isNotBlank(noticeTypeStr)) {

                NoticeType noticeType = NoticeType.valueOf(noticeTypeStr);

                if (noticeType != null) {
                    boolean hasSpecialTabClip = false;
                    // Each login-style case follows one pattern. If the bar has a dedicated tab,
                    // select it and show it with page meta. Otherwise select MORE when the clip id
                    // is in the more list, or else ARTICLE, and open the target through the menu
                    // action.
                    switch (noticeType) {

                        case CHATTING:
                            Log.d(TAG, "NoticeType.CHATTING.toString()");
                            hasSpecialTabClip = navigation.contain(Navigation.NavType.CHATTING);
                            PushVO pushVO = parsePushVo(noticeJson);
                            // Chat meta gets the push task id, and the group flag is set when the
                            // article content equals "group".
                            boolean isgroup = false;
                            if (hasSpecialTabClip) {
                                navigation.setSelected(Navigation.NavType.CHATTING);
                                if (StringUtils.equals(pushVO.getArticleContent(), "group"))
                                    isgroup = true;
                                navPages.show(
                                        Navigation.NavType.CHATTING,
                                        new ChattingListRongCloudActivity.Meta(pushVO.getTaskid(), "消息",
                                                isgroup));
                            } else {
                                if (fixNavigation.inMore("1005")) {
                                    navigation.setSelected(Navigation.NavType.MORE);
                                    navPages.show(NavType.MORE, null);
                                } else {
                                    navigation.setSelected(Navigation.NavType.ARTICLE);
                                    navPages.show(
                                            NavType.ARTICLE,
                                            mainMeta);
                                }
                                navPages.getMenuAction().gotoChatting(pushVO.getTaskid());
                            }
                            MainAttatchedEventController.removeJumpData(getActivity(), mainMeta);
                            break;

                        case SYSTEM_MESSAGE:
                        case SYSTEM_COMMENT_REPLY:
                        case COUPON:
                        case SIGN_IN_NOTICE:
                            Log.d(TAG, "NoticeType.VIPCENTER.toString()");
                            hasSpecialTabClip = navigation.contain(Navigation.NavType.VIPCENTER);
                            // The VIP page receives the notice type's ordinal, so it can tell
                            // which of the four notice kinds opened it.
                            VipCenterActivity.Meta vipCenterMeta = new VipCenterActivity.Meta(noticeType.ordinal());
                            if (hasSpecialTabClip) {
                                navigation.setSelected(NavType.VIPCENTER);
                                navPages.show(NavType.VIPCENTER, vipCenterMeta);
                            } else {
                                if (fixNavigation.inMore("1013")) {
                                    navigation.setSelected(Navigation.NavType.MORE);
                                    navPages.show(NavType.MORE, null);
                                } else {
                                    navigation.setSelected(Navigation.NavType.ARTICLE);
                                    navPages.show(
                                            NavType.ARTICLE,
                                            mainMeta);
                                }
                                navPages.getMenuAction().gotoShowVipInfo(vipCenterMeta);
                            }
                            MainAttatchedEventController.removeJumpData(getActivity(), mainMeta);
                            break;

                        case CONTRIB:
                            Log.d(TAG, "NoticeType.COMMUNITY.toString()");
                            if (navigation.contain(Navigation.NavType.COMMUNITY)) {
                                navigation.setSelected(Navigation.NavType.COMMUNITY);
                                CommunityActivity.Meta meta = new CommunityActivity.Meta("讨论区", true, true, false,
                                        application.getZhiyueModel().getUserId(), ContribType.ALL, true);
                                navPages.show(NavType.COMMUNITY, meta);
                            } else {
                                if (fixNavigation.inMore("1003")) {
                                    navigation.setSelected(Navigation.NavType.MORE);
                                    navPages.show(NavType.MORE, null);
                                } else {
                                    navigation.setSelected(Navigation.NavType.ARTICLE);
                                    navPages.show(
                                            NavType.ARTICLE,
                                            mainMeta);
                                }
                                ClipMeta clipMeta = fixNavigation.getClip("1003");
                                navPages.getMenuAction().gotoContriblist(clipMeta, true);
                            }
                            MainAttatchedEventController.removeJumpData(getActivity(), mainMeta);
                            break;

                        // Content notices open the main feed: SQUARE under the DISTRICT nav type,
                        // ARTICLE otherwise. Unlike the cases above, removeJumpData is not called
                        // here.
                        case ARTICLE:
                        case ORDER:
                        case SHOPER:
                        case GROUP_PRODUCT_NOTICE:
                            Log.d(TAG, "NoticeType.ARTICLE.toString()");
                            if (application.getFixNavType() == FixNavType.DISTRICT.ordinal()) {
                                navigation.setSelected(NavType.SQUARE);
                                navPages.show(NavType.SQUARE, mainMeta);
                            } else {
                                navigation.setSelected(NavType.ARTICLE);
                                navPages.show(NavType.ARTICLE, mainMeta);
                            }
                            break;
                    }
                }
            }
        } else {
            // Without a notice, the first fixed clip's tab is shown and passed the Bundle. For
            // example, if the user was on CHATTING when the activity was recreated, the first
            // clip's tab (say ARTICLE) is shown, restoreState returns true with CHATTING, and the
            // tabs are swapped.
            ClipMeta clipMeta = fixNavigation.getFirstFixClip();

            Log.d(TAG, clipMeta.getName());
            NavData navData = navDataController.getNavData(clipMeta.getColumnType());
            navigation.setSelected(navData.type);
            switchNav(null, navData, clipMeta, savedInstanceState);

            if (restoreState(savedInstanceState)) {
                // When the restored type equals the first clip's type, the page shown above is
                // kept.
                if (!curNavData.getType().equals(navData.getType())) {// 判断是否相等
                    navigation.setUnselected(navData.type);
                    navigation.setSelected(curNavData.type);
                    switchNav(navData.type, curNavData, curClipMeta, savedInstanceState);
                }
            }
        }

    }

    /**
     * 切换到默认的入口
     */
    public void switchToDefault() {
        final ZhiyueApplication application = (ZhiyueApplication) getApplication();
        ClipMetaList fixNavigation = application.getZhiyueModel().getAppClips();

        if (fixNavigation == null) {
            return;
        } else {
            ClipMeta clipMeta = fixNavigation.getFirstFixClip();
            NavDataController navDataController = null;
            if (application.getFixNavType() == FixNavType.DISTRICT.ordinal()) {
                navDataController = new NavDataDistrict();
            } else {
                navDataController = new NavDataNormal();
            }
            NavData navData = navDataController.getNavData(clipMeta.getColumnType());
            NavType navType = navigation.getCurNavData().getType();
            navigation.setUnselected(navType);
            navigation.setSelected(navData.type);
            switchNav(null, navData, clipMeta);
        }

    }

    /**
     * Clones NavPages' main meta on first use, so ARTICLE and SQUARE have a feed even before any
     * switch away from the main tab.
     */
    private MainMeta getSavedMainMeta() {
        if (savedMainMeta == null) {
            savedMainMeta = navPages.getMainMetaData().clone();
        }
        return savedMainMeta;
    }

    /**
     * Run-time switch with no Bundle to restore from.
     */
    public void switchNav(NavType oldNavType, NavData navData, ClipMeta clipMeta) {
        switchNav(oldNavType, navData, clipMeta, null);
    }


    /**
     * 当activity接收一个新的Intent,在onResume()之前（即onPause()之后）调用。
     * @param intent
     */
    @Override
    protected void onNewIntent(Intent intent) {
        // The default -10 matches no ordinal, so intents without NAVI_TYPE do nothing. Only
        // SERVICEAROUND and VIPCENTER are handled, and VIPCENTER goes through the post-login path.
        super.onNewIntent(intent);
        if (intent != null) {
            int navType = intent.getIntExtra(NAVI_TYPE, -10);
            if (navType == NavType.SERVICEAROUND.ordinal()) {
                switchToServiceAround();
            } else if (navType == NavType.VIPCENTER.ordinal()) {
                switchToVipCenter(true);
            }
        }
    }

    /**
     * Records the requested tab and clip, builds that page's meta from the nav data and clip, and
     * asks NavPages to show it. MYLIKE and PRIVATED are shown in the ARTICLE page. Types without a
     * case, and STREET, get null meta.
     */
    public void switchNav(NavType oldNavType, NavData navData, ClipMeta clipMeta, Bundle savedInstanceState) {
        this.curNavData = navData;
        this.curClipMeta = clipMeta;

        Object pageMeta = null;
        NavType navType = navData.type;

        // 如果在Main主區間直接切換，則保存主区间数据以便切回，否則不保存
        if (oldNavType == navPages.getMainNavType() && navType != navPages.getMainNavType()) {
            savedMainMeta = navPages.getMainMetaData().clone();
        }

        ZhiyueApplication application = ((ZhiyueApplication) getApplication());
        ZhiyueModel zhiyueModel = application.getZhiyueModel();
        switch (navType) {
            case COMMUNITY:
                // The community page's last flag is true when the user's app counts hold a contrib
                // feedback whose noMessage is false.
                AppCounts appCount = ((ZhiyueApplication) getApplication()).getZhiyueModel().getAppCountsManager()
                        .getAppCounts(zhiyueModel.getUserId());

                MyFeedback myFeedback = null;
                if (appCount != null) {
                    myFeedback = appCount.getContrib();
                }
                String title = "讨论区";
                if (StringUtils.isNotBlank(navData.getTitle()))
                    title = navData.getTitle();

                pageMeta = new CommunityActivity.Meta(title, true, true, false,
                        ((ZhiyueApplication) getApplication()).getZhiyueModel().getUserId(), ContribType.ALL,
                        myFeedback != null && !myFeedback.noMessage());

                break;

            case CHATTING:
                String chattingTitle = "消息";
                if (StringUtils.isNotBlank(navData.getTitle()))
                    chattingTitle = navData.getTitle();
                pageMeta = new ChattingListRongCloudActivity.Meta(null, chattingTitle, false);
                break;

            // These tabs receive the ClipMeta itself as their page meta.
            case PLUGIN:
            case SEACH:
            case POST:
            case QRSCAN:
            case SHAREAPP:
                pageMeta = clipMeta;
                break;
            case SP:
                pageMeta = new SpCatsActivity.Meta(navData.getTitle());
                break;
            case ARTICLE:
            case SQUARE:

                // Each show gets its own clone, so changes made by the page do not reach the saved
                // copy.
                pageMeta = getSavedMainMeta().clone();
                break;
            // With no clip the page gets a plain clone of mainMeta. Otherwise the clone is reset
            // to the clip as a MYLIKE_FEED with its menu button hidden. The type is then changed
            // to ARTICLE, so the feed is shown in the article page.
            case MYLIKE:
                if (clipMeta == null) {
                    pageMeta = mainMeta.clone();
                } else {
                    ShowType showType;

                    showType = CardLink.ShowType.getType(clipMeta.getShowType(), application.getDefaultShowType());

                    pageMeta = mainMeta
                            .clone()
                            .reset(clipMeta.getId(), clipMeta.getFirstTag(), clipMeta.getName(),
                                    DataType.MYLIKE_FEED, showType, false, clipMeta.getTags(), clipMeta.getSub(),
                                    clipMeta.isLbs(), clipMeta.getParams()).setHideOpenMenu(true);
                }
                navType = NavType.ARTICLE;
                break;
            // Same as MYLIKE, but uses CLIP_FEED with the private flag set to true.
            case PRIVATED:
                if (clipMeta == null) {
                    pageMeta = mainMeta.clone();
                } else {
                    ShowType showType;

                    showType = CardLink.ShowType.getType(clipMeta.getShowType(), application.getDefaultShowType());

                    pageMeta = mainMeta
                            .clone()
                            .reset(clipMeta.getId(), clipMeta.getFirstTag(), clipMeta.getName(),
                                    DataType.CLIP_FEED, showType, true, clipMeta.getTags(), clipMeta.getSub(),
                                    clipMeta.isLbs(), clipMeta.getParams()).setHideOpenMenu(true);
                }
                navType = NavType.ARTICLE;
                break;
            case ORDER:
                pageMeta = clipMeta;
                break;
            // STREET only sets the "st_choose" statistic; its page is shown with null meta.
            case STREET:
                DataStatistic dataStatistic = ZhiyueApplication.instance.getDataStatistic();
                dataStatistic.setCurruntSt("st_choose", null);
                break;
            default:
                break;

        }

        // Uses navType after any change to ARTICLE above, and hands the Bundle on so the page can
        // restore itself.
        navPages.show(navType, pageMeta, savedInstanceState);
    }

    public void reEntryPage() {
        navPages.reEntryPage();
    }

    public ActivityController getController(NavType navType) {
        return navPages.getPage(navType);
    }

    /**
     * The QQ branch does not return, so that request code is also checked by the chain below.
     * Every request that reaches the final else, including the VIP-center login and the picture
     * codes, is also passed to navPages.onActivityResult.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // QQ 登录回调
        if (requestCode == 11101) {
            Tencent.onActivityResultData(requestCode, resultCode, data, null);
        }
        // The publish login reports success as RESULT_CODE_LOGIN rather than RESULT_OK. Other codes
        // fall to the branches below.
        if (REQUEST_LOGIN_FOR_TOUGAO == requestCode && resultCode == VipLoginActivityController.RESULT_CODE_LOGIN) {
            if (navPages != null) {
                navPages.pageHandleLoginIn();
            }
            // 判断是否为发布到栏目
            if (StringUtils.isNotBlank(currentCollectionClipId)) {
                try {
                    PublishActivityFactory.startTougaoAutoSaveToClip(getActivity(), new TougaoDraft(System.currentTimeMillis(), "",
                                    UploadStat.UN_PROCESS, "", "20000", null), currentCollectionClipId,
                            "");
                } catch (Exception e) {
                }
            } else {
                TougaoAutoSaveActivity.onBindSnsActivityResult(getActivity(), resultCode, navPages.getMenuAction());
            }
        } else if (requestCode == REQUEST_GO_VIP_MESSAGE_CENTER) {
            // Result code 1 finishes the switch to the VIP center and runs the stored tab
            // callback; any other code goes back to the previous tab.
            if (resultCode == 1) {
                switchToVipCenter(true);
                if (dataCallBack != null) {
                    dataCallBack.onBackDataDo();
                }
            } else {
                switchToVipCenter(false);
            }
        } else if (requestCode == REQUEST_LOGIN_FOR_SERVICE && resultCode == RESULT_OK) {
            if (navPages != null) {
                navPages.pageHandleLoginIn();
            }
        } else if (requestCode == REQUEST_LOGIN_FOR_CHATTING) {
            if (resultCode == VipLoginActivityController.RESULT_CODE_LOGIN) {
                switchToChatting(true);
                if (dataCallBack != null) {
                    dataCallBack.onBackDataDo();
                }
            } else {
                switchToChatting(false);
            }
        } else {
            if (requestCode == REQUEST_LOGIN_FOR_VIP_CENTER) {
                if (resultCode == VipLoginActivityController.RESULT_CODE_LOGIN) {
                    switchToVipCenter(true);
                    if (dataCallBack != null) {
                        dataCallBack.onBackDataDo();
                    }
                } else {
                    switchToVipCenter(false);
                }
            } else if ((requestCode == FragmentGuidePortrait.PEEK_PICTURE_FLAG && resultCode == RESULT_OK)
                    || (requestCode == FragmentGuidePortrait.TAKE_PICTURE_FLAG && resultCode == RESULT_OK)
                    || (requestCode == FragmentGuidePortrait.REQUEST_CODE_CHANGE_AVATAR)) {
                if (guideDialog != null && guideDialog.isVisible()) {
                    guideDialog.onActivityResult(requestCode, resultCode, data);
                }

            }
            if (navPages != null) {
                navPages.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * After a login, success deselects the current tab and shows the VIP center: on its own tab if
     * there is one, otherwise under MORE or ARTICLE, with the VIP info opened through the menu
     * action. Failure reselects the tab that was current and shows a fallback page. Returns early
     * when there are no clips.
     */
    private void switchToVipCenter(boolean isLoginSuccess) {
        ZhiyueApplication application = (ZhiyueApplication) getApplication();
        ClipMetaList fixNavigation = application.getZhiyueModel().getAppClips();

        if (fixNavigation == null || fixNavigation.size() <= 0) {
            return;
        }
        NavType curType = navigation.getCurNavData().getType();
        if (isLoginSuccess) {
            navigation.setUnselected(curType);
            boolean hasSpecialTabClip = navigation.contain(Navigation.NavType.VIPCENTER);

            if (hasSpecialTabClip) {
                navigation.setSelected(Navigation.NavType.VIPCENTER);
                navPages.show(NavType.VIPCENTER, null);
            } else { // 1013 VIP 中心
                if (fixNavigation.inMore("1013")) {
                    navigation.setSelected(Navigation.NavType.MORE);
                    navPages.show(NavType.MORE, null);
                } else {
                    navigation.setSelected(Navigation.NavType.ARTICLE);
                    navPages.show(NavType.ARTICLE, mainMeta);
                }
                navPages.getMenuAction().gotoShowVipInfo(null);
            }
        } else {
            navigation.setSelected(curType);
            boolean hasSpecialTabClip = navigation.contain(Navigation.NavType.VIPCENTER);
            if (hasSpecialTabClip) {
                navigation.setUnselected(Navigation.NavType.VIPCENTER);
                navPages.show(NavType.SQUARE, null);
            } else { // 1013 VIP 中心
                if (fixNavigation.inMore("1013")) {
                    navigation.setUnselected(Navigation.NavType.MORE);
                    navPages.show(NavType.ARTICLE, null);
                } else {
                    navigation.setSelected(Navigation.NavType.ARTICLE);
                    navPages.show(NavType.ARTICLE, mainMeta);
                }
            }
        }
    }

    /**
     * Same flow as switchToVipCenter for chat. On success the chat title comes from the
     * controller's chatting NavData, and falls back to "消息" when blank.
     */
    private void switchToChatting(boolean isLoginSuccess) {
        ZhiyueApplication application = (ZhiyueApplication) getApplication();
        ClipMetaList fixNavigation = application.getZhiyueModel().getAppClips();

        if (fixNavigation == null || fixNavigation.size() <= 0) {
            return;
        }
        NavType curType = navigation.getCurNavData().getType();
        if (isLoginSuccess) {
            navigation.setUnselected(curType);
            boolean hasSpecialTabClip = navigation.contain(Navigation.NavType.CHATTING);
            if (hasSpecialTabClip) {
                NavData data = navDataController.getNavData(ColumnType.chatting);
                String chattingTitle = "消息";
                if (StringUtils.isNotBlank(data.getTitle()))
                    chattingTitle = data.getTitle();

                ChattingListRongCloudActivity.Meta chattingMeta = new ChattingListRongCloudActivity.Meta(null, chattingTitle, false);
                navigation.setSelected(Navigation.NavType.CHATTING);
                navPages.show(NavType.CHATTING, chattingMeta);
            } else {
                if (fixNavigation.inMore("1005")) {
                    navigation.setSelected(Navigation.NavType.MORE);
                    navPages.show(NavType.MORE, null);
                } else {
                    navigation.setSelected(Navigation.NavType.ARTICLE);
                    navPages.show(NavType.ARTICLE, mainMeta);
                }
                navPages.getMenuAction().gotoChatting(null);
            }
        } else {
            navigation.setSelected(curType);
            boolean hasSpecialTabClip = navigation.contain(Navigation.NavType.CHATTING);
            if (hasSpecialTabClip) {
                navigation.setUnselected(Navigation.NavType.CHATTING);
                navPages.show(NavType.SQUARE, null);
            } else {
                if (fixNavigation.inMore("1005")) {
                    navigation.setUnselected(Navigation.NavType.MORE);
                    navPages.show(NavType.ARTICLE, null);
                } else {
                    navigation.setSelected(Navigation.NavType.ARTICLE);
                    navPages.show(NavType.ARTICLE, mainMeta);
                }
            }
        }
    }

    /**
     * Deselects the current tab, then selects and shows SERVICEAROUND when the bar contains that
     * tab. Returns early when there are no clips.
     */
    private void switchToServiceAround() {
        ZhiyueApplication application = (ZhiyueApplication) getApplication();
        ClipMetaList fixNavigation = application.getZhiyueModel().getAppClips();

        if (fixNavigation == null || fixNavigation.size() <= 0) {
            return;
        }
        NavType curType = navigation.getCurNavData().getType();
        navigation.setUnselected(curType);
        boolean hasSpecialTabClip = navigation.contain(Navigation.NavType.SERVICEAROUND);

        if (hasSpecialTabClip) {
            navigation.setSelected(Navigation.NavType.SERVICEAROUND);
            navPages.show(NavType.SERVICEAROUND, null);
        }
    }

    /**
     * NavPages writes its state into the Bundle first, then the current tab and clip are added as
     * JSON.
     */
    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        if (navPages != null) {
            navPages.onSaveInstanceState(savedInstanceState);
        }
        saveState(savedInstanceState);
    }

    /**
     * NavPages gets the key first; a true result consumes it before the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (navPages != null && navPages.onKeyDown(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (navPages != null) {
            navPages.onResume();
        }
    }

    @Override
    protected void onDestroy() {
        // Pages are torn down before the activity's own onDestroy.
        if (navPages != null) {
            navPages.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    public void finish() {
        // Pages finish before the activity itself finishes.
        if (navPages != null) {
            navPages.finish();
        }
        super.finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (navPages != null) {
            navPages.onPause();
        }
    }

    /**
     * Returns null when the notice JSON cannot be parsed, since any exception is swallowed.
     */
    private PushVO parsePushVo(String noticeMsg) {
        PushVO pushVO = null;
        try {
            pushVO = JsonParser.getValueEx(noticeMsg, PushVO.class);
        } catch (Exception e) {

        }
        return pushVO;
    }

    /**
     * A null tab or clip leaves its key out of the Bundle; serialization errors are swallowed, so
     * saving state itself never throws from here.
     */
    private void saveState(Bundle savedInstanceState) {
        try {
            if (curNavData != null) {
                String curNavDataStr = JsonWriter.writeValue(curNavData);
                savedInstanceState.putString(TAG_NAV_DATA, curNavDataStr);
            }
            if (curClipMeta != null) {
                String curClipMetaStr = JsonWriter.writeValue(curClipMeta);
                savedInstanceState.putString(TAG_CLIP_META, curClipMetaStr);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Returns true for a MORE tab saved without a clip, or for any tab saved with a clip. For
     * POST, SEACH, PLUGIN and QRSCAN it returns true but keeps the fields that realCreate's first
     * switch set. The type check in realCreate then finds them equal, so no second switch runs. A
     * blank or unparsable tab string gives false.
     */
    private boolean restoreState(Bundle savedInstanceState) {
        boolean isRestored = false;
        if (savedInstanceState != null) {
            try {
                String curNavDataStr = savedInstanceState.getString(TAG_NAV_DATA);
                if (!StringUtils.isBlank(curNavDataStr)) {
                    NavData curNavData = JsonParser.getValueEx(curNavDataStr, NavData.class);
                    if (curNavData != null) {
                        String curClipMetaStr = savedInstanceState.getString(TAG_CLIP_META);
                        if (StringUtils.isBlank(curClipMetaStr)) {
                            if (curNavData.getType().equals(NavType.MORE)) {
                                this.curNavData = curNavData;
                                this.curClipMeta = null;
                                isRestored = true;
                            }
                        } else {
                            ClipMeta curClipMeta = JsonParser.getValueEx(curClipMetaStr, ClipMeta.class);
                            switch (curNavData.type) {
                                case POST:
                                case SEACH:
                                case PLUGIN:
                                case QRSCAN:
                                    break;
                                default:
                                    this.curClipMeta = curClipMeta;
                                    this.curNavData = curNavData;
                                    break;
                            }

                            isRestored = true;
                        }
                    }
                }
            } catch (Exception e) {
            }
        }
        return isRestored;
    }

}
