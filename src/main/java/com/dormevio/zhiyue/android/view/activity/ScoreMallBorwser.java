/*
 * Shows the points mall web page in an in-app browser whose header has a history-back button and a
 * close button. onCreate can hide the header, then initView wires the buttons and title. initWeb
 * then applies scaling and cookie settings, installs a page client and loads the start URL.
 * initView must run first because the page client updates the back button that initView looks up.
 * The hardware back key walks the page history before closing, and finishing logs a column exit
 * when the intent carries a column id.
 */
package com.dormevio.zhiyue.android.view.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.provider.LoggerProvider;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.view.activity.factory.InternalBrowserFactory;
import com.dormevio.zhiyue.android.view.activity.factory.ScoreMallBrowserFactory;
import com.dormevio.zhiyue.android.view.widget.JsWebView;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

/**
 * 积分商城浏览器
 */
public class ScoreMallBorwser extends BrowserBase {
	private ImageButton btn_left;
	private TextView header_title;
	private Button btn_right;
	private Intent intent;
	private ZhiyueApplication application;
	private String columnId;

	@Override
	int getLayoutResID() {
		return R.layout.scoremall_browser;
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (jsWv != null)
			jsWv.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		if (jsWv != null)
			jsWv.onPause();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// application and intent are cached here because initView and initWeb both read them.
		application = (ZhiyueApplication) getApplication();
		intent = getIntent();
		// Hiding the header only removes it from view; initView still looks up and configures its
		// buttons.
		if (!ScoreMallBrowserFactory.getNeedTitle(intent)) {
			// 不显示头部标题栏
			findViewById(R.id.header).setVisibility(View.GONE);
		}

		initView();
		initWeb();
	}

	private void initView() {
		btn_left = (ImageButton) findViewById(R.id.btn_header_left);
		header_title = (TextView) findViewById(R.id.header_title);
		btn_right = (Button) findViewById(R.id.btn_header_right_0);
		btn_right.setText(getString(R.string.btn_close));
		btn_right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The tracing engine's enter and exit calls bracket the click handling.
				NBSEventTraceEngine.onClickEventEnter(v, this);
				finish();
				NBSEventTraceEngine.onClickEventExit();
			}
		});
		btn_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				NBSEventTraceEngine.onClickEventEnter(v, this);
				jsWv.goBack();
				NBSEventTraceEngine.onClickEventExit();
			}
		});

		// The history is checked once here, before initWeb has loaded anything; onPageFinished
		// repeats the check after each page.
		if (jsWv.canGoBack())
			btn_left.setVisibility(View.VISIBLE);
		else
			btn_left.setVisibility(View.GONE);

		// Uses the intent's title when it is not blank, otherwise the default points-mall title
		// string.
		header_title
				.setText(intent != null && StringUtils.isNotBlank(ScoreMallBrowserFactory.getInputTitle(intent)) ? ScoreMallBrowserFactory
						.getInputTitle(intent) : getString(R.string.score_mail_title));

		// Read through the internal browser's factory from the same intent.
		columnId = InternalBrowserFactory.getInputIsColumn(intent);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the down action of the back key is handled: it goes back a page if there is one,
		// otherwise finishes, and returns true so the base class does not also act on it. Other
		// keys fall through.
		if (event.getAction() == KeyEvent.ACTION_DOWN)
			switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				if (jsWv.canGoBack()){ 
					// 点击返回按钮的时候判断有没有上一页 
					jsWv.goBack();
				}else{
					finish();// 直接退出
				}
				return true;
			}
		return super.onKeyDown(keyCode, event);
	}

	private void initWeb() {
		if (ScoreMallBrowserFactory.getInputScale(intent)) {
			Log.d("FrameActivity", "WebSettings.LayoutAlgorithm.SINGLE_COLUMN == true");
			jsWv.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		} else {
			jsWv.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
			Log.d("FrameActivity", "WebSettings.LayoutAlgorithm.SINGLE_COLUMN == false");
		}

		CookieSyncManager.createInstance(getActivity());
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(ScoreMallBrowserFactory.getInputEnableCookie(intent));
		jsWv.setWebViewClient(new JsWebView.JsWebViewClient() {
			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				// Refuse pages whose certificate does not validate
				handler.cancel();
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				Log.d("FrameActivity", "onPageFinished " + url);
				progressbar.setVisibility(View.INVISIBLE);

				// Shows the back button only while the WebView has history to return to.
				if (jsWv.canGoBack())
					btn_left.setVisibility(View.VISIBLE);
				else
					btn_left.setVisibility(View.GONE);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				progressbar.setVisibility(View.VISIBLE);
				Log.d("FrameActivity", "onPageStarted " + url);
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				super.shouldOverrideUrlLoading(view, url);
				return true;
			}
		});
		String startUrl = ScoreMallBrowserFactory.getInputUrl(intent);
		if (!startUrl.startsWith("http"))
			startUrl = "http://" + startUrl;
		jsWv.loadUrl(startUrl, application.getWebviewHeader());
	}

	@Override
	public void finish() {
		super.finish();
		if (StringUtils.isNotBlank(columnId)) {
			((ZhiyueApplication) getApplication()).getZhiyueModel().log(LoggerProvider.Type.column,
					LoggerProvider.Action.exit, columnId, null, null);
		}
	}
}
