/*
 * Launch screen that records a tapped push notification, starts host loading, may request a shop
 * token and sets up the Tingyun and MagicWindow SDKs while it is created. When tryEnter runs, it
 * schedules a timeout finish based on locally cached clips and starts SplashInitTask. On startup
 * success the handler triggers asyncResDownload. The task's result either finishes the splash with
 * the finished mask or, for an illegal nickname status, opens the rename screen, and
 * onActivityResult finishes once that screen returns OK. init sends region apps to a city screen
 * or the city list instead of calling checkVipLogic.
 */
package com.dormevio.zhiyue.android.view.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;

import com.dormevio.zhiyue.android.AppParams;
import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMetaList;
import com.dormevio.zhiyue.android.model.meta.region.PortalRegion;
import com.dormevio.zhiyue.android.model.meta.serviceAccount.TokenMeta;
import com.dormevio.zhiyue.android.model.meta.user.User;
import com.dormevio.zhiyue.android.utils.ArticleJumper;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.StatisticalUtil;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.http.SnsAuthHandler;
import com.dormevio.zhiyue.android.utils.trace.ZhiyueEventTrace;
import com.dormevio.zhiyue.android.view.activity.factory.InternalBrowserFactory;
import com.dormevio.zhiyue.android.view.activity.factory.SquareSplashActivityFactory;
import com.dormevio.zhiyue.android.view.activity.fixnav.FixNavActivity;
import com.dormevio.zhiyue.android.view.activity.fixnav.Navigation;
import com.dormevio.zhiyue.android.view.activity.region.PortalRegionListActivity;
import com.dormevio.zhiyue.android.view.activity.serviceprovider.ServiceDetailInfoActivity;
import com.dormevio.zhiyue.android.view.activity.vip.VipInfoRenameActivity;
import com.dormevio.zhiyue.android.view.ayncio.GenericAsyncTask;
import com.dormevio.zhiyue.android.view.ayncio.HostLoaderTask;
import com.dormevio.zhiyue.android.view.ayncio.LocalAppClipLoader;
import com.dormevio.zhiyue.android.view.ayncio.RegionAsyncTask;
import com.dormevio.zhiyue.android.view.ayncio.ServiceProviderAsync;
import com.dormevio.zhiyue.android.view.ayncio.SplashInitTask;
import com.networkbench.agent.impl.NBSAppAgent;
import com.zxinsight.MLink;
import com.zxinsight.MWConfiguration;
import com.zxinsight.MagicWindowSDK;
import com.zxinsight.mlink.MLinkCallback;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Map;

/**
 * 启动Activity
 */
public class SplashActivity extends SplashActivityBase {

    private static final String TAG = "SplashActivity";
    /**
     * Kept so onDestroy can cancel it; null until tryEnter has run.
     */
    protected SplashInitTask splashInitTask;
    /**
     * Passed to the rename screen so onActivityResult can tell its result apart from others.
     */
    public static final int REQUESTCODE_SPLASH = 10;

    /**
     * 异步下载应用所需资源
     */
    Handler handler = new Handler() {
        // The message's what value is ignored; any message runs asyncResDownload on the Looper of
        // the thread that created this activity.
        public void handleMessage(Message msg) {
            asyncResDownload();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // A push tap carries click_push=true and the article id in click_push_aid; a missing id
        // becomes 0, so strId is "0".
        Intent intent = getIntent();
        if (intent != null) {
            boolean isClick = intent.getBooleanExtra("click_push", false);
            if (isClick) {
                String collect_cat = "0";
                String strId = "";
                long aid = intent.getLongExtra("click_push_aid", 0);

                strId = "" + aid;
                StatisticalUtil.collectPushArticle(collect_cat, "2", strId);
                //记录trace到当前push
                ZhiyueApplication.getApplication().getDataStatistic().setCurrentPush("push_", strId);
            }
        }

        // Started before super.onCreate, so host loading is already under way when the base class
        // sets up the screen.
        new HostLoaderTask(((ZhiyueApplication) getApplication()).getZhiyueModel()).load(getApplication());

        // Runs after the push trace is set and host loading has begun, and before the token,
        // Tingyun and MagicWindow steps below.
        super.onCreate(savedInstanceState);

        //拉取Token
        getToken();

        // tingyun
        String tingYun = ((ZhiyueApplication) getApplication()).getAppContext().getTingyunAndroid();
        // The Tingyun agent is only started when the app context supplies a non-blank key.
        if (StringUtils.isNotBlank(tingYun)) {
            NBSAppAgent.setLicenseKey(tingYun).withLocationServiceEnabled(true).start(getApplicationContext());
        }
        //魔窗
        if (StringUtils.isNotBlank(((ZhiyueApplication) getApplication()).getMochuangAndroidKey())) {
            // The SDK is initialised before the MLink routes are registered, and both are skipped
            // when no MagicWindow key is configured.
            initMw();
            mwLinkRegister();
        }
    }

    /**
     * 获取商店Token
     */
    private void getToken() {
        // A token is requested only for a non-anonymous user whose auth handler is an
        // SnsAuthHandler missing its app key or salt.
        ZhiyueModel zhiyueModel = ZhiyueApplication.getApplication().getZhiyueModel();
        if (zhiyueModel != null && zhiyueModel.getUser() != null
                && zhiyueModel.getAuthHandler() != null && zhiyueModel.getAuthHandler() instanceof SnsAuthHandler) {
            SnsAuthHandler snsAuthHandler = (SnsAuthHandler) zhiyueModel.getAuthHandler();
            if (!zhiyueModel.getUser().isAnonymous()) {
                if (StringUtils.isBlank(snsAuthHandler.getApp_key()) || StringUtils.isBlank(snsAuthHandler.getSalt())) {
                    // The request runs asynchronously, so onCreate carries on without waiting for
                    // the token.
                    new ServiceProviderAsync(ZhiyueApplication.getApplication()).getTokenInShop(new GenericAsyncTask.Callback<TokenMeta>() {
                        @Override
                        public void onBegin() {

                        }

                        @Override
                        public void handle(Exception ex, TokenMeta tokenMeta, int cnt) {
                            if (SplashActivity.this.isFinishing()) {
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * When an existing instance receives a new intent, the push click is counted again, but unlike
     * onCreate the current push trace is not set.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            boolean isClick = intent.getBooleanExtra("click_push", false);
            if (isClick) {
                String collect_cat = "0";
                String strId = "";
                long aid = intent.getLongExtra("click_push_aid", 0);
                strId = "" + aid;
                StatisticalUtil.collectPushArticle(collect_cat, "2", strId);
            }

            if (intent.getData() != null) {
                // A data URI is dispatched to the callbacks registered in mwLinkRegister; without
                // one, MLink's checkYYB is called.
                MLink.getInstance(this).router(intent.getData());
            } else {
                MLink.getInstance(this).checkYYB();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // cancel(true) also interrupts the task's background thread if it is still running.
        if (splashInitTask != null && !splashInitTask.isCancelled())
            splashInitTask.cancel(true);
    }

    @Override
    protected void tryEnter() {
        // The hint and login button are hidden and loading is shown, then the timeout is scheduled
        // before the init task is built.
        Log.d(TAG, "tryEnter");
        // 隐藏提示
        findViewById(R.id.hint).setVisibility(View.GONE);
        initWatermark();
        showLoading();
        // 登录按钮消失
        loginButton.setVisibility(View.GONE);
        // 设置启动页超时时间
        setDelayFinishSplash();

        // The timeout runnable from setDelayFinishSplash is scheduled separately from this task,
        // so its delay does not depend on how this task ends.
        splashInitTask = new SplashInitTask(getActivity(), application).setCallback(new SplashInitTask.Callback() {

            @Override
            public void doInBackgroundBeforeAppStartup() {

            }
            @Override
            public void doInBackgroundOnStartupSuccess() {
                // Posting through the handler moves asyncResDownload off the calling thread and
                // onto the handler's Looper.
                handler.sendEmptyMessage(0);
            }

            @Override
            public void doInBackgroundOnStartupFailed() {
                Log.d(TAG, "SplashInitTask-doInBackgroundOnStartupFailed syncLoad");
                // Loads the locally stored clips synchronously as a fallback when startup fails.
                new LocalAppClipLoader(application).syncLoad();
            }

            @Override
            public void handle(SplashInitTask.Result o) {

                // The user from the fresh startup result takes precedence, then the user cached in
                // the model; with neither, the splash simply finishes.
                if (o != null && o.appStartup != null && o.appStartup.getUser() != null) {
                    switch (o.appStartup.getUser().getNickStatus()) {
                        case User.VALUE_NICKSTATUS_NORMAL:
                        case User.VALUE_NICKSTATUS_SPECIAL:
                            Log.d(TAG, "SplashInitTask-handle finish");
                            finish(FINISH_MASK_APPSTARTUP_FINISHED);
                            break;
                        case User.VALUE_NICKSTATUS_ILLEGAL:
                            // The splash stays open while the rename screen is shown and only
                            // finishes when onActivityResult gets OK_RESULT for
                            // REQUESTCODE_SPLASH.
                            VipInfoRenameActivity.start(getActivity(), o.appStartup.getUser().getName(), 1, REQUESTCODE_SPLASH);
                            break;
                        default:
                            Log.d(TAG, "SplashInitTask-handle finish");
                            finish(FINISH_MASK_APPSTARTUP_FINISHED);
                    }
                } else {
                    // Same nickname decision as above, applied to the model's cached user when the
                    // startup result has no user.
                    if (application.getZhiyueModel().getUser() != null) {
                        switch (application.getZhiyueModel().getUser().getNickStatus()) {
                            case User.VALUE_NICKSTATUS_NORMAL:
                            case User.VALUE_NICKSTATUS_SPECIAL:
                                Log.d(TAG, "SplashInitTask-handle finish");
                                finish(FINISH_MASK_APPSTARTUP_FINISHED);
                                break;
                            case User.VALUE_NICKSTATUS_ILLEGAL:
                                VipInfoRenameActivity.start(getActivity(), application.getZhiyueModel().getUser().getName(), 1, REQUESTCODE_SPLASH);
                                break;
                            default:
                                Log.d(TAG, "SplashInitTask-handle finish");
                                finish(FINISH_MASK_APPSTARTUP_FINISHED);
                        }
                    } else {
                        Log.d(TAG, "SplashInitTask-handle finish");
                        finish(FINISH_MASK_APPSTARTUP_FINISHED);
                    }
                }
            }
        });
        splashInitTask.execute();
    }


    @Override
    protected boolean isSubMain() {
        return false;
    }


    @Override
    protected void setDelayFinishSplash() {

        // The clip loading and the timeout scheduling run in a background task, so the main thread
        // is not blocked while local data is read.
        new GenericAsyncTask<ClipMetaList>() {

            @Override
            protected void query(GenericAsyncTask<ClipMetaList>.Result result) throws Exception {
                // result.result takes the loaded clips, so handle receives them as appClips; local
                // app resources are also loaded before the callback runs.
                LocalAppClipLoader.Result objResult = new LocalAppClipLoader(application).syncLoad();
                result.result = objResult.appClips;
                application.getZhiyueModel().loadAppResource(ContentProviderTemplateMethod.ExcuteType.LOCAL,
                        application.getAppId());
            }
        }.setCallback(new GenericAsyncTask.Callback<ClipMetaList>() {
            @Override
            public void onBegin() {

            }

            @Override
            public void handle(Exception ex, ClipMetaList appClips, int taskId) {
                // The delay is chosen only after the local load finishes, so it is counted from
                // that moment and not from tryEnter.
                onTimeoutEnterMain(timeOutTime(appClips));
            }
        }).execute();
    }

    /**
     * Returns a delay in milliseconds. For example, a non-MEDIA/VIP app with clips gets 1000 and
     * without clips 60000. A MEDIA app with FIX navigation whose clips have no fix clip gets
     * 70000.
     */
    private long timeOutTime(ClipMetaList appClips) {
        long timeoutVal = 0;
        switch (application.getAppType()) {
            // Placing default first does not change matching: MEDIA and VIP still reach their own
            // case.
            default:
                timeoutVal = appClips != null ? 1000 : 60000;
                break;
            case MEDIA:
            case VIP:
                AppParams.NavType navType = application.getNavType();
                switch (navType) {
                    case FIX:
                        if (appClips != null) {
                            ArrayList<ClipMeta> fixClip = appClips.getFixClip();
                            // The break leaves only the inner switch, so 70000 is kept and the
                            // assignment below is skipped; with fix clips present, the usual 1000
                            // applies.
                            if (fixClip == null || fixClip.size() == 0) {
                                timeoutVal = 70000;
                                break;
                            }
                        }
                        timeoutVal = appClips != null ? 1000 : 60000;
                        break;
                    default:
                        timeoutVal = appClips != null ? 1000 : 60000;
                        break;
                }
                break;
        }
        return timeoutVal;
    }

    /**
     * After mseconds on the current thread's Looper, startup is marked unsuccessful, a
     * splash-timeout exception is traced and the splash finishes with the timeout mask.
     */
    protected void onTimeoutEnterMain(long mseconds) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                application.setAppStartupSuccess(false);
                ZhiyueEventTrace.startException(getActivity(), "splash time out");
                finish(FINISH_MASK_APPSTARTUP_TIMEOUT);
            }
        }, mseconds);
    }

    @Override
    protected void init() {
        // The base initialisation runs first, then the background and watermark are set before the
        // app-type branch.
        super.init();
        setBackGround();
        initWatermark();

        // 区域号直接使用快速选择城市的界面进行展示
        if (application.getAppType().equals(AppParams.AppType.REGION)) {
            RegionAsyncTask regionAsyncTask = new RegionAsyncTask(application.getZhiyueModel(), application);
            regionAsyncTask.getPortalRegion(new RegionAsyncTask.PortalRegionCallback() {
                @Override
                public void handle(PortalRegion portalRegion) {
                    //有城市则直接进入，否则进入城市列表
                    if (portalRegion != null && !StringUtils.isBlank(portalRegion.getAppId())) {
                        SquareSplashActivityFactory.start(getActivity(), portalRegion.getAppId());
                        finish();
                    } else {
                        PortalRegionListActivity.start(getActivity(), null);
                        finish();
                    }
                }
            });
        } else {
            checkVipLogic();
        }
    }

    @Override
    public boolean onKeyDownImpl(int keyCode, KeyEvent event) {

        // Only the back key's down event is consumed and handed to doubleBack; the up event and
        // other keys return false.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                application.doubleBack();
                return true;
            }
        }

        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the rename screen's OK result ends the splash; any other result leaves it open.
        if (requestCode == REQUESTCODE_SPLASH && resultCode == VipInfoRenameActivity.OK_RESULT) {
            Log.d(TAG, "SplashInitTask-handle finish");
            finish(FINISH_MASK_APPSTARTUP_FINISHED);
        }
    }

    /**
     * 魔窗初始化
     */
    private void initMw() {
        // Builds the MagicWindow configuration from this activity before initialising the SDK.
        MWConfiguration configuration = new MWConfiguration(this);
        configuration.setChannel("")
                .setDebugModel(true)
                .setPageTrackWithFragment(true)
                .setSharePlatform(0);
        //魔窗Android SDK初始化
        MagicWindowSDK.initSDK(configuration);
    }

    /**
     * 魔窗链接跳转
     */
    private void mwLinkRegister() {
        //设置默认跳转回调，当收到的链接未注册时，会调用到此回调
        MLink.getInstance(this).registerDefault(new MLinkCallback() {
            @Override
            public void execute(Map paramMap, Uri uri, Context context) {
                //没有其他需求，这里可以什么都不写。
            }
        });
        // Each route key is matched by MLink; the target id arrives in paramMap under "id" and is
        // cast to String.
        MLink.getInstance(this).register("localeservice", new MLinkCallback() {
            @Override
            public void execute(Map paramMap, Uri uri, Context context) {
                ServiceDetailInfoActivity.start(getActivity(), null, (String) paramMap.get("id"));
            }
        });
        // Opens FixNavActivity on the tab given by the VIPCENTER ordinal; the link's parameters
        // are not used.
        MLink.getInstance(this).register("profier", new MLinkCallback() {
            @Override
            public void execute(Map paramMap, Uri uri, Context context) {
                //个人中心
                FixNavActivity.start(getActivity(), Navigation.NavType.VIPCENTER.ordinal());
            }
        });
        // "ql" and "article" lead to the same article action with the id taken from the link.
        MLink.getInstance(this).register("ql", new MLinkCallback() {
            @Override
            public void execute(Map paramMap, Uri uri, Context context) {
                //文章
                new ArticleJumper(getActivity()).gotoArticleAction((String) paramMap.get("id"), false, 1);
            }
        });
        MLink.getInstance(this).register("article", new MLinkCallback() {
            @Override
            public void execute(Map paramMap, Uri uri, Context context) {
                //文章
                new ArticleJumper(getActivity()).gotoArticleAction((String) paramMap.get("id"), false, 1);
            }
        });
        MLink.getInstance(this).register("vote", new MLinkCallback() {
            @Override
            public void execute(Map paramMap, Uri uri, Context context) {
                // For this route, "id" holds a URL-encoded address; a blank value opens nothing.
                String urlCoded = (String) paramMap.get("id");
                if (StringUtils.isNotBlank(urlCoded)) {
                    // Uses the single-argument URLDecoder.decode, which decodes with the
                    // platform's default charset.
                    String url = URLDecoder.decode(urlCoded);
                    InternalBrowserFactory.start(getActivity(), url, "");
                }
            }
        });
    }
}
