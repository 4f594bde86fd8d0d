/*
 * Shows search results in a JsWebView, and the term passed under "word" fills the input and runs
 * one search on create. Each search rebuilds the query URL from the app id, user id, the last
 * location stored in ZhiyueApplication and the URI-encoded term, then loads it and saves the term
 * to the search history database. A loading view covers the WebView until page progress passes 20.
 * Back, from the header button or the hardware key, first steps through the WebView history and
 * closes the screen only when there is none.
 */
package com.dormevio.zhiyue.android.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.sqlite.manager.DBSearchHistoryManager;
import com.dormevio.zhiyue.android.sqlite.model.DBSearchHistory;
import com.dormevio.zhiyue.android.utils.ViewUtils;
import com.dormevio.zhiyue.android.view.widget.JsWebView;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

public class SquareSearchResultActivity extends ZhiyueActivity {

	private JsWebView wv;//webview
	private String searchWord;
    private DBSearchHistoryManager dbManager;//数据库
    
	static private ZhiyueApplication application = ZhiyueApplication.getApplication();
	/**
	 * First built when the class loads, then rebuilt before each search so the current app id and
	 * user id are used.
	 */
	static private String url =new String("https://www.search-portal.example/plugins/search/searchIndex?partnerId="
    		+ application.getAppId())+"&userId="+application.getZhiyueModel().getUserId();

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.square_search_result);
		// Null when the activity is started without the extra; no initial search runs then.
		searchWord = getIntent().getStringExtra("word");
		dbManager = new DBSearchHistoryManager(this);
		initViews();
	}

	private void initViews() {
		final TextView tvSearch = (TextView) findViewById(R.id.tv_search);
    	final EditText etSearch = (EditText)findViewById(R.id.et_search);
    	findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				NBSEventTraceEngine.onClickEventEnter(v, this);
				// Same logic as onKeyDown, so the header button and the hardware back key act
				// alike.
				if (wv!= null && wv.canGoBack()) {
					wv.goBack();
				} else {
					finish();
				}
				NBSEventTraceEngine.onClickEventExit();
			}
		});
		final View gif = findViewById(R.id.gif);
		wv = (JsWebView) findViewById(R.id.wv);
		wv.setWebChromeClient(new WebChromeClient(){

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// Progress above 20 shows the page; at 20 or below the loading view is brought
				// back only if it is hidden, such as when a new page starts loading.
				if (newProgress > 20) {
					gif.setVisibility(View.GONE);
					wv.setVisibility(View.VISIBLE);
				} else {
					if (gif.getVisibility() == View.GONE) {
						gif.setVisibility(View.VISIBLE);
						wv.setVisibility(View.GONE);
					} 
					
				}
				super.onProgressChanged(view, newProgress);
			}
			
		});
		
    	tvSearch.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				NBSEventTraceEngine.onClickEventEnter(v, this);
				ViewUtils.hideSoftInputMode(etSearch,SquareSearchResultActivity.this, true);
				String str = etSearch.getText().toString().trim();
				if (TextUtils.isEmpty(str)) {
					NBSEventTraceEngine.onClickEventExit();
					return;
				}
				// Without a stored location both coordinates are sent as "0".
				String lng="0";
				String lat="0";
				AMapLocation loc = ZhiyueApplication.getUserLocation();
				if(loc != null){
					lat = loc.getLatitude()+"";
					lng = loc.getLongitude()+"";
				}
				gif.setVisibility(View.VISIBLE);
				wv.setVisibility(View.GONE);
				SquareSearchResultActivity.url = "https://www.search-portal.example/plugins/search/searchIndex?partnerId="
						+ application.getAppId() + "&userId=" + application.getZhiyueModel().getUserId();
				String temp = SquareSearchResultActivity.url;
				// For term "a b" with no location this appends "&lng=0&lat=0&keyword=a%20b".
				temp+= "&lng=" +lng+"&lat="+lat+"&keyword="+Uri.encode(str);
				wv.loadUrl(temp);
				// The term is saved as soon as the load is started, regardless of how the page
				// load ends.
				dbManager.put(new DBSearchHistory(str,System.currentTimeMillis()+""));
				NBSEventTraceEngine.onClickEventExit();
			}
		});
     
    	if (!TextUtils.isEmpty(searchWord)) {
			etSearch.setText(searchWord);
			// performClick runs the click handler at once, so the first search starts here during
			// onCreate.
			tvSearch.performClick();  //默认第一次添加数据 先执行一遍
		}
    	
		etSearch.setOnKeyListener(new View.OnKeyListener() {   
	        @Override     
	        public boolean onKey(View v, int keyCode, KeyEvent event) { 
	        	// Only the key-down starts a search, so one press runs it once.
	        	if(keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN){
	        		tvSearch.performClick();
	        		ViewUtils.hideSoftInputMode(etSearch,SquareSearchResultActivity.this, true);
	        	}
	            return false;    
	        }    
	    }); 
	}

	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed by returning true, so super.onKeyDown is not called for it.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
             switch (keyCode) {
             case KeyEvent.KEYCODE_BACK:
            	 if (wv!= null && wv.canGoBack()) {
					wv.goBack();
            	 } else {
            		 finish();
            	 }
                 return true;
             }

        }
        return super.onKeyDown(keyCode, event);
    }

	public static void start(Activity activity, String word) {
		Intent intent = new Intent(activity, SquareSearchResultActivity.class);
		intent.putExtra("word", word);
		activity.startActivity(intent);
	}
	 
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// wv is assigned in initViews during onCreate, so it is set by the time the activity is
		// destroyed.
		wv.destroy();
	}
}
