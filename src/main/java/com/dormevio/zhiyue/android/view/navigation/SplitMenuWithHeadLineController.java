/*
 * Builds and refreshes a home screen made of a headline carousel, an ad area and a grid menu of
 * clips, all drawn from the application's cached model. The constructor wires pull-to-refresh to
 * update() and starts background loads of vendor data and the clip list. onCreate then builds the
 * menu, headline and ad views from whatever AppResource is cached, and fetches it again when it is
 * missing or app startup did not succeed. update() and reloadAppRes both end in onGotAppResource
 * and onAdGotAppRes, which depend on mainListHeadLine and mainAd that initHeadline and initAd
 * create. scrollY carries the scroll offset from onPause to onResume.
 */
package com.dormevio.zhiyue.android.view.navigation;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.io.exception.NetworkUnusableException;
import com.dormevio.zhiyue.android.api.model.meta.AdBvo;
import com.dormevio.zhiyue.android.api.model.meta.AppResource;
import com.dormevio.zhiyue.android.api.model.meta.AppStartup;
import com.dormevio.zhiyue.android.api.model.meta.HeadLine;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod;
import com.dormevio.zhiyue.android.model.meta.card.CardLink;
import com.dormevio.zhiyue.android.model.meta.card.CardMetaAtom;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMetaList;
import com.dormevio.zhiyue.android.system.SystemManagers;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.StatisticalUtil;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.UserSettings;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.utils.trace.ZhiyueEventTrace;
import com.dormevio.zhiyue.android.view.activity.article.ArticleActivityFrame;
import com.dormevio.zhiyue.android.view.activity.chatting.AttachedVenderCheckCallback;
import com.dormevio.zhiyue.android.view.activity.factory.ArticleActivityFactory;
import com.dormevio.zhiyue.android.view.activity.main.IReLoadableMainActivity;
import com.dormevio.zhiyue.android.view.activity.main.MainAttatchedEventController;
import com.dormevio.zhiyue.android.view.activity.main.MainMeta;
import com.dormevio.zhiyue.android.view.activity.utils.ActivityController;
import com.dormevio.zhiyue.android.view.activity.vip.VipLoginActivityController;
import com.dormevio.zhiyue.android.view.ayncio.AppClipsLoader;
import com.dormevio.zhiyue.android.view.ayncio.AppResLoader;
import com.dormevio.zhiyue.android.view.ayncio.GenericAsyncTask;
import com.dormevio.zhiyue.android.view.ayncio.VendorQueryTask;
import com.dormevio.zhiyue.android.view.ayncio.ViewArticleCommiter;
import com.dormevio.zhiyue.android.view.navigation.controller.MenuAction;
import com.dormevio.zhiyue.android.view.navigation.controller.SplitMenuScrollController;
import com.dormevio.zhiyue.android.view.navigation.model.Reloader;
import com.dormevio.zhiyue.android.view.widget.GridViewForEmbed;
import com.dormevio.zhiyue.android.view.widget.MainAd;
import com.dormevio.zhiyue.android.view.widget.MainListHeadLine;
import com.dormevio.zhiyue.android.view.widget.NLPullRefreshView;

import java.util.List;
import java.util.Map;

import org.apache.http.HttpException;

/**
 * 具备头条,广告,九宫格和底部导航的首页
 */
public class SplitMenuWithHeadLineController extends ActivityController implements IReLoadableMainActivity,ArticleActivityFrame.GotoArticle,ClipNavigator {


    /**
     * Request codes handed to MenuAction and AttachedVenderCheckCallback so that their started
     * activities report back here; they must stay distinct, and onActivityResult below acts only
     * on REQUEST_LOGIN_FOR_CHAT_FLAG and REQUEST_FOR_REGION.
     */
    private static final int REQUEST_LOGIN_FOR_CHATTING = 1;
    private static final int REQUEST_LOGIN_FOR_CHAT_FLAG = 2;
    private static final int REQUEST_LOGIN_FOR_PUBLISH = 3;
    private static final int REQUEST_LOGIN_FOR_TOUGAO = 4;
    private static final int REQUEST_FOR_VIPCENTER_FLAG = 5;
    private static final int REQUEST_LOGIN_FOR_GOTOCLIP_FLAG = 6;
    private static final int REQUEST_VIP_LOGIN_FOR_GOTOCLIP_FLAG = 7;
    private static final int REQUEST_FOR_CONTRIB_FLAG = 8;
    private static final int REQUEST_LOGIN_FOR_ORDER = 9;
    private static final int REQUEST_LOGIN_FOR_SHAREAPP = 11;
    private static final int REQUEST_FOR_REGION = 10;

    /**
     * Becomes true only as the last step of onCreate, and isCreated reports it.
     */
    protected boolean created = false;
    protected ZhiyueApplication application;
    protected ZhiyueScopedImageFetcher scopedImageFetcher;
    protected MenuAction menuAction;
    private NLPullRefreshView mRefreshableView;
    static final String TAG = "SplitMenuWithHeadLineController";
    SplitMenuScrollController paperController;

    MainListHeadLine mainListHeadLine;
    MainAd mainAd;
    UserSettings userSettings;

    /**
     * Runs before onCreate, so the vendor and clip loads started by loadData may finish before any
     * view is built; application must be assigned first because every later line reads it.
     */
    public SplitMenuWithHeadLineController(Activity activity, ViewGroup root) {
        super(activity, root);
        application = (ZhiyueApplication) activity.getApplication();
        scopedImageFetcher = application.createScopedImageFetcher();
        // The primary MenuAction, which reloads through a new Reloader; getMenuAction's lazy
        // branch, which passes this controller instead, runs only if this field is null.
        menuAction = new MenuAction(activity, new Reloader(activity), REQUEST_LOGIN_FOR_CHATTING, REQUEST_LOGIN_FOR_TOUGAO, REQUEST_LOGIN_FOR_PUBLISH, REQUEST_FOR_VIPCENTER_FLAG,
                REQUEST_LOGIN_FOR_GOTOCLIP_FLAG, REQUEST_VIP_LOGIN_FOR_GOTOCLIP_FLAG, REQUEST_LOGIN_FOR_ORDER, REQUEST_LOGIN_FOR_SHAREAPP);
        mRefreshableView = (NLPullRefreshView) findViewById(R.id.refresh_root);
        // A pull gesture re-runs the startup query; the spinner is stopped inside update's
        // callback, whether the query succeeded or failed.
        mRefreshableView.setRefreshListener(new NLPullRefreshView.RefreshListener() {
            @Override
            public void onRefresh(NLPullRefreshView view) {
                update();
            }
        });
        userSettings = application.getUserSettings();
        loadData();
    }
    /**
     * Queries startup data on a background task and then redraws the whole screen. The callback
     * does not check the exception: it always stops the refresh view and re-renders headline, ad
     * and menu from the model's current AppResource and clip list, so a failed call simply redraws
     * the cached state.
     */
    private void update() {
        GenericAsyncTask<AppStartup> appStartupTask = new GenericAsyncTask<AppStartup>() {
            @Override
            protected void query(Result result) throws Exception {
                result.result = application.getZhiyueModel().appStartup("build;user;navi;counts", false, application.isNav(), application.isFixNav());
            }
        };
        appStartupTask.setCallback(new GenericAsyncTask.Callback<AppStartup>() {
            @Override
            public void onBegin() {

            }

            @Override
            public void handle(final Exception e, AppStartup result, int num) {
                mRefreshableView.finishRefresh();
                // The message-count change is announced only when the startup call returned a
                // result.
                if (null != result && null != application.getNewMessageChecker()) {
                    application.getNewMessageChecker().onAppCountChange();
                }
                // Uses the resource held by the model rather than the startup result, so the views
                // show whatever the model holds after the call.
                AppResource appRes = application.getZhiyueModel().getAppResource();
                onGotAppResource(appRes);
                onAdGotAppRes(appRes);
                initMenu();
            }
        });
        appStartupTask.execute();
    }
    /**
     * Starts background loads only for data the model does not yet hold: the vendor query when no
     * user is present, the clip list when no clips are cached.
     */
    private  void loadData(){
        if (application.getZhiyueModel().getUser() == null) {
            VendorQueryTask vendorTask = new VendorQueryTask(getActivity());
            // The success callback is empty; the task's effects stay within VendorQueryTask
            // itself.
            vendorTask.setCallback(new VendorQueryTask.Callback() {
                @Override
                public void success() {
                }
            });
            vendorTask.execute();
        }
        ClipMetaList appClips = application.getZhiyueModel().getAppClips();
        if (appClips == null) {
            // LOCAL_FIRST load of the clip list; the callback does not redraw the menu, so the
            // grid shows the new clips only after a later initMenu, such as the one in update().
            AppClipsLoader getMenuItemsTask = new AppClipsLoader(application.getZhiyueModel(), ContentProviderTemplateMethod.ExcuteType.LOCAL_FIRST, application.isNav(), application.isFixNav(), false);

            getMenuItemsTask.setCallback(new AppClipsLoader.Callback() {

                @Override
                public void handle(Exception e, ClipMetaList result) {

                    // Any exception is sent to the event trace with its message; a null result
                    // without an exception is dropped silently.
                    if (e != null || result == null) {
                        if (e != null) {
                            if (e instanceof NetworkUnusableException || e instanceof HttpException) {
                                ZhiyueEventTrace.startException(getActivity(), "Menu getAppClips - "+e.getMessage());
                            } else {
                                ZhiyueEventTrace.startException(getActivity(), "Menu getAppClips - "+e.getMessage()) ;
                            }
                        }

                    }


                }
            });
            getMenuItemsTask.execute();
        }
    }

    @Override
    public void reload(CardLink.ShowType showType, String clipId, DataType dataType, String clipName, String clipItemId, final int showRow, boolean sortByTime,
                       boolean isLbsClip, boolean isRemoteClip, List<ClipMeta.Tag> tags, boolean isVip, Map<String, String> parma) {
        // Each call builds a new Reloader for the current activity and forwards every argument
        // unchanged.
        new Reloader(activity).reload(showType, clipId, dataType, clipName, clipItemId, showRow, sortByTime, isLbsClip, isRemoteClip, tags, isVip, parma);
    }

    @Override
    public boolean isCreated() {
        return created;
    }

    protected AttachedVenderCheckCallback attachedVenderCheckCallback;

    @Override
    public boolean onCreate(Bundle savedInstanceState, Object args) {
        super.onCreate(savedInstanceState, args);
        initMenu();
        initHeadline();
        initAd();
        AppResource appRes = application.getZhiyueModel().getAppResource();
        if (appRes == null || !application.isAppStartupSuccess()) {
            reloadAppRes();
        }

        // Scrolls to the top after a 200 ms delay, so the reset happens once the content has been
        // laid out rather than at creation time.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ScrollView scrollView = (ScrollView) findViewById(R.id.scroll);
                scrollView.scrollTo(0, 0);
            }
        }, 200);
        // Only a MainMeta argument triggers the jump logic; it logs the clip id from metaData, set
        // through setMetaData and not taken from args. The callback is kept in a field because
        // onActivityResult later resumes it after a chat login.
        if (args != null && args instanceof MainMeta) {
            getMenuAction().logEnterClip(metaData.getClipId());
            attachedVenderCheckCallback = new AttachedVenderCheckCallback(getActivity(),
                    REQUEST_LOGIN_FOR_CHAT_FLAG, REQUEST_FOR_VIPCENTER_FLAG, REQUEST_FOR_CONTRIB_FLAG);
            MainAttatchedEventController controller = new MainAttatchedEventController((MainMeta) args, getActivity(), this, this,
                    attachedVenderCheckCallback);
            controller.tryJump();
            Log.d(TAG, "THREAD ID = " + Thread.currentThread().getId());
        }
        this.created = true;
        return true;
    }

    /**
     * 菜单事件控制
     */
    public MenuAction getMenuAction() {
        // Lazily creates a MenuAction with the same request codes if the field is null; callers
        // outside this class should go through this getter.
        if (null == menuAction) {
            menuAction = new MenuAction(getActivity(), this, REQUEST_LOGIN_FOR_CHATTING, REQUEST_LOGIN_FOR_TOUGAO, REQUEST_LOGIN_FOR_PUBLISH, REQUEST_FOR_VIPCENTER_FLAG, REQUEST_LOGIN_FOR_GOTOCLIP_FLAG, REQUEST_VIP_LOGIN_FOR_GOTOCLIP_FLAG,REQUEST_LOGIN_FOR_ORDER,REQUEST_LOGIN_FOR_SHAREAPP);
        }
        return menuAction;
    }

    private MainMeta metaData;

    public void setMetaData(MainMeta mainMeta) {
        this.metaData = mainMeta;
    }

    public MainMeta getMetaData() {
        return this.metaData;
    }

    long tmpTime = 0;

    /**
     * Consumes the back key unless the application finishes on back. The first press shows an exit
     * notice and records the time; a second press within 2000 ms calls doubleBack. Example: press
     * at 10000 ms shows the notice and sets tmpTime to 10000; a press at 11500 ms is 1500 ms later
     * and calls doubleBack; a press at 12500 ms would show the notice again. tmpTime starts at 0,
     * so the first press always shows the notice.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = false;
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (!((ZhiyueApplication) this.getApplication()).finishOnBack()) {
                ret = true;
                if ((System.currentTimeMillis() - tmpTime) > 2000) {
                    Notice.notifyReadyToExit(getActivity());
                    tmpTime = System.currentTimeMillis();
                } else {
                    ((ZhiyueApplication) this.getApplication()).doubleBack();
                }
            }
        }

        return ret;
    }

    @Override
    public void gotoClip(String clipId, boolean isRemote) {
        ClipMetaList clips = application.getZhiyueModel().getAppClips();
        if (clips != null) {
            ClipMeta clipMeta = clips.getClip(clipId);
            this.menuAction.gotoClip(clipMeta, isRemote);
        }
    }

    @Override
    public void gotoArticle(final CardMetaAtom article) {
        {

            boolean isShowwebLink = article.getArticle().getHref() == 1;
            boolean isShowShare = article.getArticle().getShare() != 0;
            boolean isShowComment = article.getArticle().getCmtAble() == 1;
            boolean isShowFavor = article.getArticle().getLikeAble() == 1;
            int articleType = article.getArticle().getAction();
            String clipId = article.getArticle().getClipId();

            if (StringUtils.isBlank(clipId)) {
                if (article.getClip() != null && article.getClip().getMeta() != null) {
                    clipId = article.getClip().getMeta().getId();
                }
            }
            if (!ArticleActivityFactory.start(getActivity(), application.getAppChName(), article, isShowFavor, isShowShare, isShowwebLink, isShowComment, true, clipId, articleType)) {
                Notice.notice(getActivity(), R.string.error_article_data);
            }
        }
    }

    /**
     * Cases not matched here are ignored; the region branch refreshes only when the picker
     * returned OK and the application flags a region change, then clears the flag so the same
     * change does not trigger a second refresh.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Checks for the login screen's RESULT_CODE_LOGIN, not Activity.RESULT_OK.
        if (requestCode == REQUEST_LOGIN_FOR_CHAT_FLAG && resultCode == VipLoginActivityController.RESULT_CODE_LOGIN) {
            attachedVenderCheckCallback.onNotAnonymous(null);
        } else if (requestCode == REQUEST_FOR_REGION && resultCode == Activity.RESULT_OK && application.isRegionChanged()) {
            update();
            application.setRegionChanged(false);
        }

    }

    /**
     * 一些变量初始化后执行的动作
     */
    @Override
    public void onResume(Object args, boolean fromPause) {
        mainListHeadLine.onResume();
        if (application.isRegionChanged()) {
            update();
            application.setRegionChanged(false);
        } else {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ScrollView scrollView = (ScrollView) findViewById(R.id.scroll);
                    //重进时，不使用动画滑动到上次停留的地方。
                    if (Math.abs(scrollView.getScrollY() - scrollY) > 50) {
                        scrollView.scrollTo(0, scrollY);
                    }
                }
            }, 50);
        }
    }

    /**
     * Offset saved by onPause and read by onResume; it starts at 0, which is the top.
     */
    private int scrollY = 0;

    @Override
    public void onPause() {
        super.onPause();
        mainListHeadLine.onPause();
        ScrollView scrollView = (ScrollView) findViewById(R.id.scroll);
        scrollY = scrollView.getScrollY();
    }

    @Override
    public void finish() {

    }

    @Override
    public void onDestroy() {
        // Releases the bitmaps of image views under the scroll container when the screen is
        // destroyed.
        ImageWorker.recycleImageViewChilds(findViewById(R.id.scroll));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    /**
     * MainAd is created even when no resource is cached, because onAdGotAppRes later calls initAd
     * on it without a null check; ad content is applied only when a resource with an ad exists.
     */
    protected void initAd() {
        AppResource appRes = application.getZhiyueModel().getAppResource();
        mainAd = new MainAd(activity, scopedImageFetcher, application, root, userSettings);
        if (appRes != null) {
            AdBvo ad = appRes.getAd();
            if (ad != null) {
                mainAd.initAd(ad);
            }
        }
    }

    /**
     * Rebuilds the grid controller on each call, including from update(). More than six clips
     * selects the arguments 0.625f and 3, and six or fewer selects 0.59375f and 2; the same
     * six-clip threshold sets the headline height in initHeadline.
     */
    protected void initMenu() {
        GridViewForEmbed paper = (GridViewForEmbed) findViewById(R.id.nav_grid_page_grid);
        ClipMetaList appClips = application.getZhiyueModel().getAppClips();
        if (appClips != null && appClips.size() > 6) {
            paperController = new SplitMenuScrollController(activity, scopedImageFetcher, paper, menuAction, application.getZhiyueModel().getAppCountsManager(),
                    0.625f, 3, true);
        } else {
            paperController = new SplitMenuScrollController(activity, scopedImageFetcher, paper, menuAction, application.getZhiyueModel().getAppCountsManager(),
                    0.59375f, 2, true);
        }

    }

    /**
     * Sizes the headline container from the usable frame height minus the fixed footer's height,
     * measured unconstrained with measure(0, 0), or 0 when there is no footer. Example: frame 1600
     * and footer 100 give 1500; with more than six clips 1500 * 6 / 16 = 562 after integer
     * division, otherwise 1500 * 13 / 32 = 609.
     */
    protected void initHeadline() {
        ViewGroup frameLayout = (ViewGroup) findViewById(R.id.headline_root);
        SystemManagers systemManager = application.getSystemManager();
        int screenHeight = systemManager.getUserFrameHeight();
        int screenWidth = systemManager.getDisplayMetrics().widthPixels;
        int hnavHeight = 0;


        View nav = activity.findViewById(R.id.nav_fix_footer);
        if (null != nav) {
            nav.measure(0, 0);
            hnavHeight = nav.getMeasuredHeight();
        }

        int headContainerHeight = screenHeight - hnavHeight;
        FrameLayout.LayoutParams params = null;
        ClipMetaList appClips = application.getZhiyueModel().getAppClips();
        if (appClips != null && appClips.size() > 6) {
            params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, headContainerHeight * 6 / 16);
        } else {
            params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, headContainerHeight * 13 / 32);
        }
        frameLayout.setLayoutParams(params);
        mainListHeadLine = new MainListHeadLine(getActivity(), application.getDisplayMetrics().widthPixels, 4000, new MainListHeadLine.Listerner() {
            @Override
            public void onPageScrollStateChanged(int state, int currentPageItem) {
            }

            @Override
            public void onPageClick(CardMetaAtom article, int idx) {
                boolean isShowFavor = article.getArticle().getLikeAble() == 1;
                boolean isShowShare = article.getArticle().getShare() == 1;
                int articleType = article.getArticle().getAction();
                String title = article.getArticle().getTitle();
                boolean isShowwebLink = article.getArticle().getHref() == 1;
                boolean isShowComment = article.getArticle().getCmtAble() == 1;
                String clipId = article.getArticle().getClipId();
                if (StringUtils.isBlank(clipId)) {
                    if (article.getClip() != null && article.getClip().getMeta() != null) {
                        clipId = article.getClip().getMeta().getId();
                    }
                }


                ZhiyueApplication.instance.getDataStatistic().setCurrentSq(ZhiyueApplication.instance.getDataStatistic().SQ_PIC, article.getArticle().getItemId());
                ArticleActivityFactory.start(getActivity(), application.getAppChName(), article, isShowFavor, isShowShare, isShowwebLink, isShowComment, true, clipId, articleType);
                StatisticalUtil.articleViewCommit(ViewArticleCommiter.buildHeadLineArticleStamp(ViewArticleCommiter.HeadLineClip.HOME_PAGE, article.getArticleId(), idx + 1, ViewArticleCommiter.getCatByArticle(article.getArticle())));
            }
        });

        // The carousel view must be attached before onGotAppResource toggles its visibility and
        // fills it with cached headlines.
        frameLayout.addView(mainListHeadLine.getView());

        AppResource appRes = application.getZhiyueModel().getAppResource();
        onGotAppResource(appRes);
    }

    /**
     * With no resource or an empty headline list, the carousel is hidden and the background image
     * is shown; the container stays visible only if a title image URL exists, which is then
     * loaded, and otherwise the whole container is hidden. With headlines, the carousel gets the
     * data and the background image is hidden.
     */
    private void onGotAppResource(AppResource appRes) {
        ImageView imgBg = (ImageView) findViewById(R.id.nav_grid_bg);
        ViewGroup frameLayout = (ViewGroup) findViewById(R.id.headline_root);

        if (appRes == null || appRes.getHeadLines() == null || appRes.getHeadLines().size() <= 0) {
            mainListHeadLine.getView().setVisibility(View.GONE);
            imgBg.setVisibility(View.VISIBLE);
            if (appRes != null && StringUtils.isNotBlank(appRes.getNaviTitleImg())) {
                scopedImageFetcher.loadImage(appRes.getNaviTitleImg(), imgBg);
                frameLayout.setVisibility(View.VISIBLE);
            } else {
                frameLayout.setVisibility(View.GONE);
            }
        } else {
            List<HeadLine> headLines = appRes.getHeadLines();
            mainListHeadLine.setData(headLines);
            imgBg.setVisibility(View.GONE);
            mainListHeadLine.getView().setVisibility(View.VISIBLE);
            frameLayout.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Null resources and resources without an ad leave the current ad untouched; mainAd must
     * already exist.
     */
    private void onAdGotAppRes(AppResource appRes) {
        if (appRes != null) {
            AdBvo ad = appRes.getAd();
            if (ad != null) {
                mainAd.initAd(ad);
            }
        }
    }

    /**
     * On failure only the error is logged, so the views keep their earlier state; on success the
     * headline area and the ad are redrawn from the fetched resource, and the menu grid is left
     * unchanged.
     */
    private void reloadAppRes() {
        new AppResLoader(application).setCallback(new AppResLoader.Callback() {


            @Override
            public void handle(Exception ex, AppResource result) {

                if (ex != null) {
                    Log.e(TAG, ex);
                } else {
                    onGotAppResource(result);
                    onAdGotAppRes(result);
                }
            }
        }).execute();
    }
}
