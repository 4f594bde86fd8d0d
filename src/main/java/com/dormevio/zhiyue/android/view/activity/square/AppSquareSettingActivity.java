/*
 * Shows the square's settings as a preference screen: article font size, screen brightness, cache
 * size and clearing, social account binding, feedback and sharing the app. bind looks up each
 * preference by key from global_preferences and connects it to UserSettings, the cache task or
 * another activity, so onCreate loads that resource before calling it. Sharing uses a QR image URL
 * read from the app share maker at creation. When the chosen account is not bound, the user is
 * sent to bind it with one of three request codes. onActivityResult then rebuilds the share info
 * and passes the result to ShareAction.
 */
package com.dormevio.zhiyue.android.view.activity.square;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.view.View;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.utils.ClearCacheTask;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.UserSettings;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.view.activity.AboutActivity;
import com.dormevio.zhiyue.android.view.activity.CustomSeekbarPreference;
import com.dormevio.zhiyue.android.view.activity.FeedbackActivity;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;
import com.dormevio.zhiyue.android.view.activity.ZhiyuePreferenceActivity;
import com.dormevio.zhiyue.android.view.activity.community.AppShareInfo;
import com.dormevio.zhiyue.android.view.activity.community.AppShareMaker;
import com.dormevio.zhiyue.android.view.activity.community.ShareAction;
import com.dormevio.zhiyue.android.view.activity.community.ShareInfo;
import com.dormevio.zhiyue.android.view.activity.setting.SettingSNSConnectionActivity;
import com.networkbench.agent.impl.instrumentation.NBSAsyncTaskInstrumentation;

import java.io.File;

public class AppSquareSettingActivity extends ZhiyuePreferenceActivity implements FrameActivity.FrameHeader2btn {
    ZhiyueApplication application;
    private final static String LOG_TAG = AppSquareSettingActivity.class.getName();
    AppShareMaker appShareMaker;
    /**
     * QR image URL of the current app, read once in onCreate; it is used to find the cached image
     * file and to build the share info after binding.
     */
    String imageUrl;

    /**
     * Request codes for the three account-binding flows; onActivityResult handles all three the
     * same way.
     */
    static final int BIND_SINA_FOR_SHARE_FLAG = 1;
    static final int BIND_QQ_WEIBO_FOR_SHARE_FLAG = 2;
    static final int BIND_RENREN_FOR_SHARE_FLAG = 3;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_square_setting);
        application = (ZhiyueApplication) getApplication();
        appShareMaker = application.getAppShareMaker();
        imageUrl = appShareMaker.appInfo.appQrImage;
        addPreferencesFromResource(R.xml.global_preferences);
        // Lets focusable widgets inside preference rows receive focus instead of the row taking
        // it.
        getListView().setItemsCanFocus(true);
        bind();

    }

    public void btnActionHeaderRight0(View button) {
        Intent intent = new Intent(this, AboutActivity.class);
        startActivity(intent);
    }

    public void btnActionHeaderLeft(View button) {
        finish();

    }

    private void bind() {

        ListPreference fontSize = (ListPreference) findPreference("font_size");
        CustomSeekbarPreference screenBrightness = (CustomSeekbarPreference) findPreference("screen_brightness");
        PreferenceScreen bindSNS = (PreferenceScreen) findPreference("sns_connection");
        PreferenceScreen feedback = (PreferenceScreen) findPreference("feedback");
        PreferenceScreen shareApp = (PreferenceScreen) findPreference("share_app");

        screenBrightness.setActivity(this);

        final PreferenceScreen clearCache = (PreferenceScreen) findPreference("clear_cache");

        final UserSettings userSettings = application.getAppContext().getUserSettings();
        // Font size starts from the stored article setting, and each change is written straight
        // back. Returning true lets the ListPreference keep the new value as well.
        fontSize.setValue(userSettings.getArticleFontSize());
        fontSize.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                Log.i(LOG_TAG, "font size = " + newValue);
                String newFontSize = newValue.toString();
                userSettings.setArticleFontSize(newFontSize);

                Log.i(LOG_TAG, "font size = " + userSettings.getArticleFontSize());
                return true;
            }
        });


        // Example: 3,145,728 bytes is 3072K and 3M, so the M figure is shown. 512,000 bytes is
        // 500K and about 0.49M, so the K figure is shown. Exactly 1,048,576 bytes gives 1M, which
        // is not over 1, so it appears as 1024K.
        final long cacheDirUsage = application.getSystemManager().getAppCacheUsageSize();
        double sizeOfK = cacheDirUsage / 1024.0;
        double sizeOfM = sizeOfK / 1024.0;
        String cache_msg = getString(R.string.current_cache) +
                (sizeOfM > 1 ? StringUtils.parseFloat(sizeOfM) + "M" : StringUtils.parseFloat(sizeOfK) + "K");
        clearCache.setSummary(cache_msg);
        clearCache.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // The task gets the size measured when the screen was built, not a fresh
                // measurement. An Android AsyncTask is started through the instrumentation
                // wrapper, and anything else through its own execute, with an empty parameter
                // array either way.
                ClearCacheTask task = new ClearCacheTask(AppSquareSettingActivity.this, cacheDirUsage);
                Void[] params = new Void[0];
                if (!(task instanceof AsyncTask)) {
                    task.execute(params);
                } else {
                    NBSAsyncTaskInstrumentation.execute((AsyncTask) task, params);
                }
                return true;
            }
        });

        bindSNS.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                SettingSNSConnectionActivity.start(AppSquareSettingActivity.this);
                return true;
            }
        });
        feedback.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                startActivity(new Intent(AppSquareSettingActivity.this, FeedbackActivity.class));
                return true;
            }
        });
        shareApp.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                shareAppInfo();
                return true;
            }
        });
    }

    /**
     * Checks for the QR image at its mapped local file path and fetches it when the file is
     * missing, then opens the share action. It is synchronized on the activity instance, so calls
     * on the same activity do not overlap.
     */
    private synchronized void shareAppInfo() {
        String filePath = application.getArticleContentTransform().getLocalImageFileName(imageUrl);
        ShareInfo info = null;
        ZhiyueScopedImageFetcher imageFetcher = application.createScopedImageFetcher();
        if (!new File(filePath).exists())
            imageFetcher.loadImageToLocal(imageUrl);

        new ShareAction(this, info, imageFetcher, application.getZhiyueModel(),
                application.getArticleContentTransform(), getLayoutInflater(),
                new ShareAction.WeiboNotBindOnShareCallback() {
                    @Override
                    public void onNotBind(ShareInfo info, String sns) {
                        ShareAction.gotoBindSns(getActivty(), sns, BIND_SINA_FOR_SHARE_FLAG, BIND_QQ_WEIBO_FOR_SHARE_FLAG, BIND_RENREN_FOR_SHARE_FLAG);
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes other than the three bind flags get only the superclass handling.
        switch (requestCode) {
            case BIND_SINA_FOR_SHARE_FLAG:
            case BIND_QQ_WEIBO_FOR_SHARE_FLAG:
            case BIND_RENREN_FOR_SHARE_FLAG:
                // After any bind attempt the share info is rebuilt from the weibo share text, the
                // QR image URL and the name from appChName, with empty strings in the other
                // fields. It is then passed on along with the same three flags.
                String weiboShareInfoText = appShareMaker.getWeiboAppShareInfoText(null);
                ShareInfo info = new AppShareInfo("", weiboShareInfoText, imageUrl, "", "", "", application.getBaseAppParams().appChName());
                ShareAction.onActivityResult(requestCode, resultCode, data, this.getActivty(), info, BIND_SINA_FOR_SHARE_FLAG, BIND_QQ_WEIBO_FOR_SHARE_FLAG, BIND_RENREN_FOR_SHARE_FLAG);
                break;
        }
    }
}
