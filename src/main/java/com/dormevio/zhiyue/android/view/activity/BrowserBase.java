/*
 * Abstract activity that hosts a JsWebView inside the sliding-menu frame and shows a header
 * progress bar while pages load. A subclass supplies the layout through getLayoutResID; that
 * layout must contain the inter_web JsWebView and the header_progress ProgressBar, because
 * onCreate looks both up and casts them. onActivityResult forwards request codes in a fixed range
 * to the web view's JS API controller. onPause and onDestroy pause and tear down the web view.
 */
package com.dormevio.zhiyue.android.view.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.widget.ProgressBar;

import cn.pedant.SafeWebViewBridge.InjectedChromeClient;
import cn.pedant.SafeWebViewBridge.JsHotClazz;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.view.widget.JsWebView;
import com.slidingmenu.lib.SlidingMenu;

public abstract class BrowserBase extends FrameActivity {
    public static final String TARGET_ID = "TARGET_ID";
    public static final int RESULT_AUTH_DUPLICATE = 10;
    public static final int RESULT_NEED_BIND_PHONE = 11;

    /**
     * Inclusive bounds: request codes 100 through 500 belong to the JS API controller.
     */
    public static final int JS_API_REQUEST_CODE_BEGIN = 100;
    public static final int JS_API_REQUEST_CODE_END = 500;

    private JsApiController jsApiController;

    protected JsWebView jsWv;
    protected ProgressBar progressbar;

    public BrowserBase() {
        super();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Codes outside the range are not handled here, and super.onActivityResult is not called
        // for any code. The controller can be null if onCreate has not assigned it yet.
        if (requestCode >= JS_API_REQUEST_CODE_BEGIN && requestCode <= JS_API_REQUEST_CODE_END) {
            if (jsApiController != null)
                jsApiController.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutResID());

        initSlidingMenu();
        // The sliding menu's touch mode is set right after it is created, so it must come after
        // initSlidingMenu().
        menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);

        ZhiyueApplication application = (ZhiyueApplication) getApplication();

        jsWv = (JsWebView) findViewById(R.id.inter_web);
        // Taken from the web view itself, so results reach whatever controller the JsWebView
        // created.
        jsApiController = jsWv.getJsApiController();

        progressbar = (ProgressBar) findViewById(R.id.header_progress);
        // Shown from the start. The chrome client hides it when progress reaches 100, and the web
        // view client hides it again on onPageFinished and shows it on onPageStarted.
        progressbar.setVisibility(View.VISIBLE);

        // The chrome client is built with the name "adu" and JsHotClazz as its class. Progress is
        // passed on to super after the bar is updated.
        jsWv.setWebChromeClient(new InjectedChromeClient("adu", JsHotClazz.class) {

            @Override
            public void onProgressChanged(WebView view, int progress) {
                Log.d("FrameActivity", "load startUrl progress = " + progress);
                if (progress >= 100) {
                    progressbar.setVisibility(View.INVISIBLE);
                }

                super.onProgressChanged(view, progress);
            }
        });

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
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return super.shouldOverrideUrlLoading(view, url);
            }
        });

    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses the web view after the activity's own pause.
        jsWv.pauseWv();
    }

    @Override
    public void onDestroy() {
        // The web view is destroyed before super.onDestroy runs.
        jsWv.destroyWv();
        super.onDestroy();
    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * Package-private, so only subclasses in this package can provide the layout id.
     */
    abstract int getLayoutResID();
}
