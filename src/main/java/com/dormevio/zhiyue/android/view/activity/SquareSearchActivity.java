/*
 * Search entry screen. On create it starts location updates, wires the views and fetches hot
 * keywords in the background, and on every resume it reloads the saved search history from the
 * local database. A tapped hot keyword, a tapped history row, the search button or an Enter press
 * stores the term with the current time in the history database and opens
 * SquareSearchResultActivity with it. The location listener writes every non-null fix into
 * ZhiyueApplication, where the result screen reads it when it builds its query, and onDestroy
 * unregisters that listener.
 */
package com.dormevio.zhiyue.android.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.sqlite.manager.DBSearchHistoryManager;
import com.dormevio.zhiyue.android.sqlite.model.DBSearchHistory;
import com.dormevio.zhiyue.android.view.ayncio.GenericAsyncTask;
import com.dormevio.zhiyue.android.view.widget.AllGridView;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.ArrayList;
import java.util.List;

public class SquareSearchActivity extends FrameActivity implements View.OnClickListener{

	private RelativeLayout searchContainer;	
	private TextView tvSearch;
	private EditText etSearch;
	private LinearLayout llHot;
	private AllGridView gvHot;
	private TextView tvClear;
	private TextView tvNoSearch;
	private ListView lvHistory;
	private ImageView btn_back;
	
	private GVAdapter gvAdapter;
	private LvAdapter lvAdapter;
	private DBSearchHistoryManager dbManager;
	private ZhiyueModel zhiyueModel;
	private LocationManagerProxy locationManager;
	private AMapLocationListener locationListener;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		dbManager = new DBSearchHistoryManager(this);
		zhiyueModel = ZhiyueApplication.getApplication().getZhiyueModel();

		geLoc();
		initViews();
		// Called after initViews because the result callback touches llHot and gvAdapter, which
		// initViews assigns.
		getHotKeywords();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloaded on each resume, so terms saved by an earlier search appear when the screen is
		// shown again; an empty list shows the no-search hint instead of rows.
		List<DBSearchHistory> list = dbManager.getAll();
		
		tvNoSearch.setVisibility(list.size() == 0 ? View.VISIBLE : View.GONE);
		lvAdapter.setData(list);
	}

	private void getHotKeywords() {
		new GenericAsyncTask<List<String>>(){

			@Override
			protected void query(Result result) throws Exception {
				List<String> list = zhiyueModel.getHotKeywords(ZhiyueApplication.getApplication().getAppId());
				// The fetched list is stored in result.result for the callback below.
				result.result = list;
			}
		}.setCallback(new GenericAsyncTask.Callback<List<String>>() {

			@Override
			public void onBegin() {
				
			}

			@Override
			public void handle(Exception error, List<String> result, int resultType) {
				// The hot-keyword row stays hidden when the request returns null or an empty list;
				// the error argument is not inspected.
				if (result != null && result != null && result.size() != 0) {
					llHot.setVisibility(View.VISIBLE);
					gvAdapter.setData(result);
				}
			}
		}).execute();
	}

	private void initViews() {
		assignViews();
		// Hidden until getHotKeywords delivers a non-empty list.
		llHot.setVisibility(View.GONE);
		tvSearch.setOnClickListener(this);
		tvClear.setOnClickListener(this);
		btn_back.setOnClickListener(this);
		
		if (gvAdapter == null) {
			gvAdapter = new GVAdapter();
		}
		gvHot.setAdapter(gvAdapter);
		gvHot.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				NBSEventTraceEngine.onItemClickEnter(view, position, this);
				// getItem returns the full keyword, not the five-character label that getView
				// shows.
				String word = gvAdapter.getItem(position);
				startSearch(word);
				NBSEventTraceEngine.onItemClickExit();
			}
		});
		if (lvAdapter == null) {
			lvAdapter = new LvAdapter();
		}
		lvHistory.setAdapter(lvAdapter);
		lvHistory.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				NBSEventTraceEngine.onItemClickEnter(view, position, this);
				// LvAdapter.getItem returns the word stored in the DBSearchHistory row at this
				// position.
				String word = lvAdapter.getItem(position);
				startSearch(word);
				NBSEventTraceEngine.onItemClickExit();
			}
		});
		
		etSearch.setOnKeyListener(new View.OnKeyListener() {   
	        @Override     
	        public boolean onKey(View v, int keyCode, KeyEvent event) { 
	        	// Only the Enter key-down reuses the search button's handler; returning false
	        	// leaves the key unconsumed, so the EditText still gets it.
	        	if(keyCode == KeyEvent.KEYCODE_ENTER  
	                    && event.getAction() == KeyEvent.ACTION_DOWN){
	        		tvSearch.performClick();
	        	}
	            return false;    
	        }    
	    }); 
	}

	private void startSearch(String word) {
		// The timestamp is stored as the decimal string of System.currentTimeMillis().
		dbManager.put(new DBSearchHistory(word,System.currentTimeMillis()+""));
		SquareSearchResultActivity.start(SquareSearchActivity.this,word);
		// Unlike the search button, this path closes the search screen, so back from the result
		// screen does not return here. The finish override has already asked for no animation
		// before this slide transition is requested.
		finish();
		overridePendingTransition(R.anim.push_right_in,R.anim.push_left_out);
	}

	private void geLoc() {
		LocationManagerProxy lm = LocationManagerProxy.getInstance(this);
		// Kept in a field so onDestroy can remove the listener from the same proxy.
		locationManager = lm;
		lm.setGpsEnable(true);
		boolean gpsEnable = false;
		try {
			// Any exception leaves gpsEnable false, so no updates are requested and
			// locationListener stays null.
			gpsEnable = lm.isProviderEnabled("lbs");
		} catch (Exception ex) {
		}
		if (gpsEnable) {
			// 10 * 1000 = 10000 ms is the minimum update interval; 5000 is passed as the minimum
			// distance.
			long minTime = 10 * 1000;
			lm.requestLocationUpdates("lbs", minTime, 5000,
					locationListener = new AMapLocationListener() {

						@Override
						public void onStatusChanged(String provider, int status,
								Bundle extras) {
						}

						@Override
						public void onProviderEnabled(String provider) {
						}

						@Override
						public void onProviderDisabled(String provider) {
						}

						@Override
						public void onLocationChanged(Location location) {
						}

						@Override
						public void onLocationChanged(AMapLocation aLocation) {
							if (aLocation != null) {
								// Only the AMapLocation callback stores anything; the plain
								// Location callback and the status callbacks are empty.
								ZhiyueApplication.setUserLocation(aLocation);
							}
						}
					});
			
		}
	}
	
	private void assignViews() {
		searchContainer=(RelativeLayout)findViewById(R.id.search_container);
		tvSearch = (TextView) findViewById(R.id.tv_search);
		etSearch = (EditText) findViewById(R.id.et_search);
		llHot = (LinearLayout) findViewById(R.id.ll_hot);
		gvHot = (AllGridView) findViewById(R.id.gv_hot);
		tvClear = (TextView) findViewById(R.id.tv_clear);
		tvNoSearch = (TextView) findViewById(R.id.tv_nosearch);
		lvHistory = (ListView) findViewById(R.id.lv_history);
		btn_back=(ImageView)findViewById(R.id.btn_back);
	}

	@Override
	public void onClick(View v) {
		NBSEventTraceEngine.onClickEventEnter(v, this);
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
			
		// Saves the term and opens the result screen without finishing this one, unlike
		// startSearch.
		case R.id.tv_search://搜索
			String str = etSearch.getText().toString().trim();
			// Whitespace-only input trims to empty and is ignored; the trace exit is called here
			// because the early return skips the one after the switch.
			if (TextUtils.isEmpty(str)) {
				NBSEventTraceEngine.onClickEventExit();
				return;
			}
			dbManager.put(new DBSearchHistory(str,System.currentTimeMillis()+""));
			SquareSearchResultActivity.start(SquareSearchActivity.this,str);
			break;
		case R.id.tv_clear://清空历史
			// Clears both the database and the adapter's list, and shows the hint directly because
			// onResume does not run again here.
			dbManager.clear();
			lvAdapter.clearData();
			tvNoSearch.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
		NBSEventTraceEngine.onClickEventExit();
	}
	
	public static void start(Activity activity, String word) {
		Intent intent = new Intent(activity, SquareSearchActivity.class);
		// Stores the term under the key "word".
		intent.putExtra("word", word);//传进去word
		activity.startActivity(intent);
	}
	
	
	/**
	 * 热词
	 */
	class GVAdapter extends BaseAdapter{
		/**
		 * setData replaces this list with the caller's list rather than copying it.
		 */
		private List<String> list = new ArrayList<String>();
		
		public void setData(List<String> list2){
			list = list2;
			notifyDataSetChanged();
		}
		@Override
		public int getCount() {
			return list.size();
		}
		
		@Override
		public String getItem(int position) {
			return list.get(position);
		}
		
		@Override
		public long getItemId(int position) {
			return 0;
		}
		
		@Override
		public View getView(int position, View convertView,	ViewGroup parent) {
			// A new item view is inflated on every call; convertView is never reused.
			TextView tv = (TextView)View.inflate(SquareSearchActivity.this, R.layout.search_hot_item, null);
			String str = list.get(position);
			// Labels longer than five characters are cut, e.g. "abcdefg" becomes "abcde...".
			if (str.length() > 5) {
				str = str.substring(0, 5)+"...";//长度 装载五个字 多余的显示为省略号
			}
			tv.setText(str);
			return tv;
		}
		
	}
	
	class LvAdapter extends BaseAdapter{
		/**
		 * After setData this field holds the list returned by dbManager.getAll(), so clearData
		 * empties that same list object.
		 */
		private List<DBSearchHistory> list = new ArrayList<DBSearchHistory>(20);
		
		public void setData(List<DBSearchHistory> list2){
			list = list2;
			notifyDataSetChanged();
		}
		
		/**
		 * 清空历史
		 */
		public void clearData() {
			list.clear();
			notifyDataSetChanged();
		}
		
		@Override
		public int getCount() {
			return list.size();
		}
		
		@Override
		public String getItem(int position) {
			return list.get(position).getWord();
		}
		
		@Override
		public long getItemId(int position) {
			return 0;
		}
		
		@Override
		public View getView(int position, View convertView,	ViewGroup parent) {
			// Recycles convertView when given; the item layout's root must be a TextView for the
			// cast below.
			if (convertView == null) {
				convertView = View.inflate(SquareSearchActivity.this, R.layout.search_history_item, null);
			}
			TextView tv = (TextView) convertView;
			tv.setText(list.get(position).getWord());
			return convertView;
		}
		
	}
	@Override
	protected void onDestroy() {
		// Non-null only when geLoc registered a listener, so removeUpdates runs only after a
		// matching request.
		if (locationListener != null) {
			locationManager.removeUpdates(locationListener);
			locationListener = null;
		}
		super.onDestroy();
	}

	@Override
	public void finish() {
		super.finish();
		// Turns off the exit animation for every finish of this screen, including the back button.
		overridePendingTransition(0, 0);
	}
}
