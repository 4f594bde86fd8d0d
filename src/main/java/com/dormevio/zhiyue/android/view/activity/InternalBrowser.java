/*
 * Shows one web page inside the app, set up entirely from the launching intent: footer visibility,
 * header title, layout scaling, cookie acceptance and the start URL. onCreate reads those inputs
 * and installs a page client that toggles the progress bar and records the URL of each page as it
 * starts. It then loads the start URL with the application's extra request headers. The footer
 * buttons drive the WebView's reload and history, and the fourth hands the last recorded URL to an
 * outside viewer. On finish, an exit event is logged when the intent named a column.
 */
package com.dormevio.zhiyue.android.view.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.provider.LoggerProvider;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.view.activity.factory.InternalBrowserFactory;
import com.dormevio.zhiyue.android.view.widget.JsWebView;

public class InternalBrowser extends BrowserBase implements FrameActivity.FrameHeader1btn, FrameActivity.FrameFooter {
    private static final String TAG = "InternalBrowser";
    /**
     * Longer titles are cut: a 15-character title shows its first 12 characters plus "...", while
     * a 12-character title is shown unchanged.
     */
    private static final int MAX_TITLE_LENGTH = 12;
    /**
     * Written in onPageStarted and read by the open-externally button; null until the first page
     * starts loading.
     */
    private String currentUrl;
    /**
     * Taken from the intent in onCreate; when it is not blank, finish logs a column exit with it.
     */
    private String columnId;

    @Override
    int getLayoutResID() {
        return R.layout.internal_browser;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        columnId = InternalBrowserFactory.getInputIsColumn(intent);
        Boolean enableFooter = InternalBrowserFactory.getInputEnableFooter(intent);
        // The footer icons are set up only when the footer is enabled; otherwise the footer is
        // hidden with GONE, so it takes no space.
        if (enableFooter) {
            super.initFooter(R.drawable.ico_browser_refresh, R.drawable.ico_browser_back,
                             R.drawable.ico_browser_forward, R.drawable.ico_browser_openurl);
            findViewById(R.id.footer).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.footer).setVisibility(View.GONE);
        }

        String title = InternalBrowserFactory.getInputTitle(intent);
        TextView headTitle = (TextView) findViewById(R.id.header_title);
        if (title != null && title.length() > 0) {
            if (title.length() > MAX_TITLE_LENGTH) {
                title = title.substring(0, MAX_TITLE_LENGTH);
                title += "...";
            }
            headTitle.setText(title);
        } else {
            // With no title the header keeps its space but shows nothing, since INVISIBLE does not
            // collapse the layout.
            headTitle.setVisibility(View.INVISIBLE);
        }

        String startUrl = InternalBrowserFactory.getInputUrl(intent);

        Log.d(TAG, "load startUrl = " + startUrl);

        if (InternalBrowserFactory.getInputScale(intent)) {
            Log.d(TAG, "WebSettings.LayoutAlgorithm.SINGLE_COLUMN == true");
            jsWv.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        } else {
            jsWv.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
            Log.d(TAG, "WebSettings.LayoutAlgorithm.SINGLE_COLUMN == false");
        }

        // The sync manager instance is created before the cookie manager is used, as older
        // platform versions expect.
        CookieSyncManager.createInstance(getActivity());
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(InternalBrowserFactory.getInputEnableCookie(intent));
        jsWv.setWebViewClient(new JsWebView.JsWebViewClient() {
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                super.onReceivedSslError(view, handler, error);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressbar.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                progressbar.setVisibility(View.VISIBLE);

                // Remembers the page now loading, so the external-open action uses the current
                // page rather than the start URL.
                currentUrl = url;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
        // The application's header map is sent with this first request.
        jsWv.loadUrl(startUrl, ZhiyueApplication.getApplication().getWebviewHeader());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // jsWv comes from the base class; the null check keeps lifecycle forwarding from failing
        // if the view was never set.
        if (jsWv != null) {
            jsWv.onResume();
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        if (jsWv != null) {
            jsWv.onPause();
        }
    }

    @Override
    public void btnActionFooter0(View v) {
        jsWv.reload();
    }

    @Override
    public void btnActionFooter1(View v) {
        jsWv.goBack();
    }

    @Override
    public void btnActionFooter2(View v) {
        jsWv.goForward();
    }

    /**
     * Opens currentUrl in whatever activity handles ACTION_VIEW; any exception, such as no handler
     * being installed, ends in an error notice instead of a crash.
     */
    @Override
    public void btnActionFooter3(View v) {
        try {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(currentUrl));
            startActivity(browserIntent);
        } catch (Exception e) {
            notice(R.string.errmsg_internal_browser_activity_uri_unavailable);
        }
    }

    @Override
    public void finish() {
        // The log call comes after super.finish, so it still runs while the activity is closing.
        super.finish();
        if (StringUtils.isNotBlank(columnId)) {
            ((ZhiyueApplication) getApplication()).getZhiyueModel().log(LoggerProvider.Type.column, LoggerProvider.Action.exit, columnId, null, null);
        }
    }

}
