/*
 * A search entry screen that lists past searches from DBSearchServiceHistoryManager and a grid of
 * hot keywords fetched through GenericAsyncTask. It also starts location updates that save each
 * new fix with ZhiyueApplication.setUserLocation. Submitting text from the keyboard, or tapping a
 * history row, stores the word with the current time in milliseconds, opens ServiceAroundActivity
 * with that word and finishes this screen. onCreate starts location first, then builds the views,
 * then fetches keywords. onResume reloads the history each time, and onDestroy removes the
 * location listener.
 */
package com.dormevio.zhiyue.android.view.activity.serviceprovider;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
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
import com.dormevio.zhiyue.android.sqlite.manager.DBSearchServiceHistoryManager;
import com.dormevio.zhiyue.android.sqlite.model.DBSearchSecondHistory;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;
import com.dormevio.zhiyue.android.view.ayncio.GenericAsyncTask;
import com.dormevio.zhiyue.android.view.widget.AllGridView;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.ArrayList;
import java.util.List;

public class ServiceSearchActivity extends FrameActivity implements View.OnClickListener {
	private RelativeLayout searchContainer;

	private ImageView btn_back;

	private AllGridView gvHot = null;

	private LinearLayout llHot;

	private TextView tvClear;
	private TextView tvNoSearch;
	private TextView tvSearch;

	private EditText etSearch;
	/**
	 * Holds the stored search history. onResume reads it, the search actions add to it, and the
	 * clear button empties it.
	 */
	private DBSearchServiceHistoryManager dbManager;

	private ListView lvHistory;

	private ZhiyueModel zhiyueModel;

	public static final String TAB_WORD = "tab_word";
	private LvAdapter lvAdapter;

	private LocationManagerProxy locationManager;
	private AMapLocationListener locationListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_second);
		dbManager = new DBSearchServiceHistoryManager(this);
		zhiyueModel = ZhiyueApplication.getApplication().getZhiyueModel();
		// initViews must run in onCreate because onResume, which follows, uses lvAdapter and
		// tvNoSearch.
		geLoc();
		initViews();

		getHotKeywords();
	}

	/**
	 * Set to false after the first keyboard search. A second editor action that arrives before the
	 * activity closes then does not record the word and launch again.
	 */
	boolean flag = true;// 设置只有一次值有效

	@Override
	protected void onResume() {
		super.onResume();
		// The history is re-read on every resume. An empty list shows the "no search" hint and
		// hides it otherwise.
		List<DBSearchSecondHistory> list = dbManager.getAll();
		tvNoSearch.setVisibility(list.size() == 0 ? View.VISIBLE : View.GONE);
		lvAdapter.setData(list);
	}

	private void getHotKeywords() {

		new GenericAsyncTask<List<String>>() {

			@Override
			protected void query(Result result) throws Exception {
				// Fetches the keywords for the current app id. Whatever is put in result.result is
				// what handle receives.
				List<String> hotKeywords = zhiyueModel.getHotKeywords(ZhiyueApplication.getApplication().getAppId());
				result.result = hotKeywords;
			}
		}.setCallback(new GenericAsyncTask.Callback<List<String>>() {

			@Override
			public void onBegin() {
			}

			@Override
			public void handle(Exception e, List<String> result, int action) {
				// The keywords are bound to the hot grid and the section is shown; errors or empty
				// results leave the section hidden.
				if (result != null && result.size() != 0) {
					llHot.setVisibility(View.VISIBLE);
					GVAdapter gvAdapter = new GVAdapter();
					gvHot.setAdapter(gvAdapter);
					gvAdapter.setData(result);
				}

			}

		}).execute();
	}

	private void initViews() {
		assignViews();
		// The hot section starts hidden and is only shown once a non-empty keyword list arrives.
		llHot.setVisibility(View.GONE);
		tvSearch.setOnClickListener(this);
		tvClear.setOnClickListener(this);
		btn_back.setOnClickListener(this);
		if (lvAdapter == null) {
			lvAdapter = new LvAdapter();
		}
		lvHistory.setAdapter(lvAdapter);
		lvHistory.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				NBSEventTraceEngine.onItemClickEnter(view, position, this);
				// The history word is trimmed, and a blank row is ignored without recording
				// anything or leaving the screen.
				String word = lvAdapter.getItem(position).trim();
				if (TextUtils.isEmpty(word)) {
					NBSEventTraceEngine.onItemClickExit();
					return;
				}
				// The timestamp is stored as a string of milliseconds since the epoch.
				dbManager.put(new DBSearchSecondHistory(word, System.currentTimeMillis() + ""));
				gotoSearchResultActivity(word);

				finish();
				NBSEventTraceEngine.onItemClickExit();
			}
		});
		etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// 点击搜索
				if ((actionId == EditorInfo.IME_ACTION_SEND
						|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) && flag) {
					// Runs for IME send or an ENTER key event, and only while flag is still true.
					// The typed text is not trimmed, unlike history words.
					String word = etSearch.getText().toString();
					if (TextUtils.isEmpty(word)) {
						// Returning false for empty text leaves the event unconsumed, so the
						// screen stays open.
						return false;
					} else {
						dbManager.put(new DBSearchSecondHistory(word, System.currentTimeMillis() + ""));
						gotoSearchResultActivity(word);
						finish();
						flag = false;
						return true;
					}
				}
				return false;
			}
		});
	}

	/**
	 * 开启定位
	 */
	private void geLoc() {
		LocationManagerProxy lm = LocationManagerProxy.getInstance(ServiceSearchActivity.this);
		locationManager = lm;
		// GPS is enabled on the proxy before the "lbs" provider is checked.
		lm.setGpsEnable(true);
		boolean flag = false;
		try {
			// An exception from the provider check is swallowed and treated as disabled, so no
			// updates are requested.
			flag = lm.isProviderEnabled("lbs");
		} catch (Exception e) {
		}
		if (flag) {
			long minTime = 10000;
			// Requests updates at most every 10000 ms, with a minimum distance of 5000. The
			// listener is kept in a field so onDestroy can remove it. Only the AMapLocation
			// callback does anything, and it saves non-null fixes.
			lm.requestLocationUpdates("lbs", minTime, 5000, locationListener = new AMapLocationListener() {
				@Override
				public void onLocationChanged(Location location) {
				}

				@Override
				public void onStatusChanged(String provider, int status, Bundle extras) {
				}

				@Override
				public void onProviderEnabled(String provider) {
				}

				@Override
				public void onProviderDisabled(String provider) {
				}

				@Override
				public void onLocationChanged(AMapLocation aLocation) {
					if (aLocation != null) {
						ZhiyueApplication.setUserLocation(aLocation);// 保存定位信息
					}

				}
			});
		}
	}

	private void assignViews() {
		searchContainer = (RelativeLayout) findViewById(R.id.search_container);
		tvSearch = (TextView) findViewById(R.id.tv_search);
		etSearch = (EditText) findViewById(R.id.et_search);
		llHot = (LinearLayout) findViewById(R.id.ll_hot);
		gvHot = (AllGridView) findViewById(R.id.gv_hot);
		tvClear = (TextView) findViewById(R.id.tv_clear);
		tvNoSearch = (TextView) findViewById(R.id.tv_nosearch);
		lvHistory = (ListView) findViewById(R.id.lv_history);
		btn_back = (ImageView) findViewById(R.id.btn_back);
	}

	@Override
	public void onClick(View v) {
		NBSEventTraceEngine.onClickEventEnter(v, this);
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		// The search text button closes the screen like back. A search is only made through the
		// keyboard action or a history tap.
		case R.id.tv_search:
			finish();
			break;
		case R.id.tv_clear:
			// Both the database and the adapter's list are cleared, and the hint is shown without
			// waiting for the next onResume.
			dbManager.clear();
			lvAdapter.clearData();
			tvNoSearch.setVisibility(View.VISIBLE);
			break;

		}
		NBSEventTraceEngine.onClickEventExit();
	}

	public static void start(Context context) {
		Intent intent = new Intent(context, ServiceSearchActivity.class);
		context.startActivity(intent);
	}

	public static void startForResult(Activity context, int requestCode) {
		Intent intent = new Intent(context, ServiceSearchActivity.class);
		context.startActivityForResult(intent, requestCode);
	}

	class GVAdapter extends BaseAdapter {

		private List<String> list = new ArrayList<String>();

		public void setData(List<String> data) {
			list = data;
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
		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh item view is inflated for every position, and convertView is not reused.
			TextView tv = (TextView) View.inflate(ServiceSearchActivity.this, R.layout.search_hot_item, null);
			String str = list.get(position);
			// Labels longer than 5 characters are cut, for example "abcdefg" becomes "abcde...".
			if (str.length() > 5) {
				str = str.substring(0, 5) + "...";
			}
			tv.setText(str);
			return tv;
		}

	}

	class LvAdapter extends BaseAdapter {

		/**
		 * Replaced by the list passed to setData. clearData then empties that same list object.
		 */
		private List<DBSearchSecondHistory> list = new ArrayList<DBSearchSecondHistory>(20);

		public void setData(List<DBSearchSecondHistory> data) {
			list = data;
			notifyDataSetChanged();
		}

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
			// Returns the stored word, which the history click handler trims before use.
			return list.get(position).getWord();
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView tv = (TextView) (convertView != null ? convertView
					: View.inflate(ServiceSearchActivity.this, R.layout.search_history_item, null));
			tv.setText(list.get(position).getWord());
			return tv;
		}

	}

	@Override
	public void finish() {
		super.finish();
		// Turns off the transition animation on every finish, including the finishes after a
		// search.
		overridePendingTransition(0, 0);
	}

	@Override
	protected void onDestroy() {
		// The listener is set only when geLoc found the provider enabled, so removeUpdates runs
		// only if updates were actually requested.
		if (locationManager != null && locationListener != null) {
			locationManager.removeUpdates(locationListener);
		}
		super.onDestroy();
	}

	private void gotoSearchResultActivity(String searchStr) {
		// Every search from this screen passes null and 2 as the other arguments to
		// ServiceAroundActivity.start.
		ServiceAroundActivity.start(getActivity(), null, searchStr, 2);
	}

}
