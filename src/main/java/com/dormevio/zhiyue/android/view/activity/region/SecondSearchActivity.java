/*
 * Search screen for second-level keywords. It shows saved search history from a local database and
 * a grid of hot keywords fetched in the background. Picking a history row or pressing Enter in the
 * edit box follows one path: the word is saved with a timestamp, a RESULT_OK intent carrying it
 * under TAB_WORD is set, the goods list opens if a clip id was passed in, and the screen finishes.
 * A network location listener runs while the screen lives and stores each fix in the application.
 * The listener is removed in onDestroy.
 */
package com.dormevio.zhiyue.android.view.activity.region;

import android.app.Activity;
import android.content.Context;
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
import com.dormevio.zhiyue.android.sqlite.manager.DBSearchSecondHistoryManager;
import com.dormevio.zhiyue.android.sqlite.model.DBSearchSecondHistory;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;
import com.dormevio.zhiyue.android.view.activity.SquareSearchResultActivity;
import com.dormevio.zhiyue.android.view.ayncio.GenericAsyncTask;
import com.dormevio.zhiyue.android.view.widget.AllGridView;

import java.util.ArrayList;
import java.util.List;

public class SecondSearchActivity extends FrameActivity implements View.OnClickListener {
	private RelativeLayout searchContainer;
	private TextView tvSearch;
	private EditText etSearch;
	private LinearLayout llHot;
	private AllGridView gvHot;
	private TextView tvClear;
	private TextView tvNoSearch;
	private ListView lvHistory;
	private ImageView btn_back;

	/**
	 * TAB_WORD keys the chosen word in the result intent; CLIP_ID keys the clip id that start()
	 * puts in the launching intent and gotoSearchResultActivity reads back.
	 */
	public static final String TAB_WORD = "tab_word";
	public static final String CLIP_ID = "clip_id";

	private DBSearchSecondHistoryManager dbManager;
	private ZhiyueModel zhiyueModel;
	private LocationManagerProxy locationManagerProxy;
	private AMapLocationListener locationListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_second);
		dbManager = new DBSearchSecondHistoryManager(this);
		zhiyueModel = ZhiyueApplication.getApplication().getZhiyueModel();
		geLoc();
		initViews();
		getHotKeywords();
	}

	protected void onResume() {
		super.onResume();
		// History is reloaded on every resume, not only in onCreate, so the list and the
		// empty-history label match the database each time the screen returns.
		List<DBSearchSecondHistory> historyList = dbManager.getAll();
		tvNoSearch.setVisibility(historyList.size() == 0 ? View.VISIBLE : View.GONE);
		lvAdapter.setData(historyList);
	};

	private void getHotKeywords() {
		new GenericAsyncTask<List<String>>() {

			@Override
			protected void query(GenericAsyncTask<List<String>>.Result result) throws Exception {
				List<String> keywords = zhiyueModel.getHotKeywords(ZhiyueApplication.getApplication().getAppId());
				result.result = keywords;
			}
		}.setCallback(new GenericAsyncTask.Callback<List<String>>() {

			@Override
			public void onBegin() {
			}

			@Override
			public void handle(Exception error, List<String> result, int what) {
				// The hot section becomes visible only for a non-null, non-empty list; the
				// keywords are handed to the grid's adapter, and errors leave the
				// section hidden.
				if (result != null && result != null && result.size() != 0) {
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
		// The hot section stays hidden until the keyword request returns at least one word.
		llHot.setVisibility(View.GONE);
		tvSearch.setOnClickListener(this);
		tvClear.setOnClickListener(this);
		btn_back.setOnClickListener(this);
		// The adapter is created here, during onCreate, so it already exists when onResume first
		// calls setData on it.
		if (lvAdapter == null) {
			lvAdapter = new LvAdapter();
		}
		lvHistory.setAdapter(lvAdapter);
		lvHistory.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The stored word is trimmed before use; a row whose word is empty after trimming
				// is ignored and the screen stays open.
				String word = lvAdapter.getItem(position).trim();
				if (TextUtils.isEmpty(word)) {
					return;
				}
				// The word is saved again with the current time in milliseconds, written as a
				// decimal string.
				dbManager.put(new DBSearchSecondHistory(word, System.currentTimeMillis() + ""));

				Intent intent = new Intent(SecondSearchActivity.this, SecondGoodsListActivity.class);
				intent.putExtra(TAB_WORD, word);
				// Callers that used startForResult get the word back in this intent after
				// finish().
				setResult(RESULT_OK, intent);

				// This opens the goods list only when a clip id came in the launching intent;
				// otherwise only the result is delivered.
				gotoSearchResultActivity(word);

				finish();
			}
		});

		etSearch.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Enter with empty text does nothing; the text is not trimmed here, so a word of
				// spaces is saved and searched. Returning false lets the edit box handle the key
				// as well; only the key's down event searches, once a press.
				if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
					String word = etSearch.getText().toString();
					if (!TextUtils.isEmpty(word)) {
						dbManager.put(new DBSearchSecondHistory(word, System.currentTimeMillis() + ""));

						Intent intent = new Intent(SecondSearchActivity.this, SecondGoodsListActivity.class);
						intent.putExtra(TAB_WORD, word);
						setResult(RESULT_OK, intent);

						gotoSearchResultActivity(word);
						finish();
					}
				}

				return false;
			}
		});
	}

	/**
	 * Saves the word and opens the square search result screen instead of the goods list; no
	 * result intent is set on this path.
	 */
	private void startSearch(String word) {
		dbManager.put(new DBSearchSecondHistory(word, System.currentTimeMillis() + ""));
		SquareSearchResultActivity.start(this, word);
		finish();
		// Called after finish(), so this slide animation replaces the zero animation that the
		// overridden finish() sets.
		overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
	}

	// Requests network location updates and stores the latest location in the application
	private void geLoc() {
		locationManagerProxy = LocationManagerProxy.getInstance(this);
		locationManagerProxy.setGpsEnable(true);
		boolean locationEnable = false;
		// A failed provider check leaves locationEnable false, so no updates are requested and no
		// listener is stored.
		try {
			locationEnable = locationManagerProxy.isProviderEnabled("lbs");
		} catch (Exception e) {
		}

		if (locationEnable) {
			long minTime = 10000L;
			// Updates are asked for at most every 10000 ms and 5000.0 of distance. The listener is
			// kept in a field so onDestroy can remove it.
			locationManagerProxy.requestLocationUpdates("lbs", minTime, 5000.0F,
					locationListener = new AMapLocationListener() {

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

						// Only this callback acts. A null location is skipped, so the application
						// keeps the last non-null fix.
						@Override
						public void onLocationChanged(AMapLocation aMapLocation) {
							if (aMapLocation != null) {
								ZhiyueApplication.setUserLocation(aMapLocation);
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
		switch (v.getId()) {
		// Back and the search label both just close the screen, with no result set.
		case R.id.btn_back:
			finish();
			break;
		case R.id.tv_search:
			finish();
			break;
		case R.id.tv_clear:
			// Clears the database first and then the adapter's list, so the shown list and storage
			// stay in step, and shows the empty-history label.
			dbManager.clear();
			lvAdapter.clearData();
			tvNoSearch.setVisibility(View.VISIBLE);
			break;

		default:
			break;
		}
	}

	class GVAdapter extends BaseAdapter {

		private List<String> list = new ArrayList<String>();

		/**
		 * Replaces the list reference with the caller's list and redraws the grid.
		 */
		public void setData(List<String> list) {
			this.list = list;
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
			// A new view is inflated for every cell; convertView is not reused.
			TextView textView = (TextView) View.inflate(SecondSearchActivity.this, R.layout.search_hot_item, null);
			String text = list.get(position);
			// Words longer than five characters are cut to five plus "...": "abcdefg" shows as
			// "abcde...", while "abcde" shows whole.
			if (text.length() > 5) {
				text = text.substring(0, 5) + "...";
			}
			textView.setText(text);

			return textView;
		}

	}

	private LvAdapter lvAdapter;

	class LvAdapter extends BaseAdapter {

		/**
		 * Starts empty, so getCount returns 0 until onResume calls setData; after that it holds
		 * the list returned by the database manager.
		 */
		private List<DBSearchSecondHistory> list = new ArrayList<DBSearchSecondHistory>(20);

		public void setData(List<DBSearchSecondHistory> list) {
			this.list = list;
			notifyDataSetChanged();
		}

		/**
		 * Empties the current list in place and redraws, leaving the same list object in the
		 * adapter.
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
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are reused; the inflated layout's root must be a TextView for the cast below.
			if (convertView == null) {
				convertView = View.inflate(SecondSearchActivity.this, R.layout.search_history_item, null);
			}
			TextView tv = (TextView) convertView;
			tv.setText(list.get(position).getWord());

			return convertView;
		}

	}

	/**
	 * Launches with a clip id, which later lets a chosen word open the goods list for that clip.
	 */
	public static void start(Context context, String clipId) {
		Intent intent = new Intent(context, SecondSearchActivity.class);
		intent.putExtra(CLIP_ID, clipId);
		context.startActivity(intent);
	}

	/**
	 * Launches without a clip id, so choosing a word only returns it through the result intent.
	 */
	public static void startForResult(Activity activity, int requesCode) {
		Intent intent = new Intent(activity, SecondSearchActivity.class);
		activity.startActivityForResult(intent, requesCode);
	}

	@Override
	public void finish() {
		super.finish();
		// Every close, including the ones inside the click and key handlers, runs with no
		// transition animation unless a later call replaces it.
		overridePendingTransition(0, 0);
	}

	@Override
	protected void onDestroy() {
		// Both checks matter: when the provider check fails or returns false, no listener was ever
		// registered.
		if (locationManagerProxy != null && locationListener != null) {
			locationManagerProxy.removeUpdates(locationListener);
		}
		super.onDestroy();
	}

	private void gotoSearchResultActivity(String keyWord) {
		// A missing or blank clip id opens nothing. Otherwise the goods list gets the clip id, an
		// empty string, the all-services label and the keyword.
		String clipId = getIntent().getStringExtra(CLIP_ID);
		if (StringUtils.isNotBlank(clipId)) {
			SecondGoodsListActivity.start(getActivity(), clipId, "", getString(R.string.service_all), keyWord);
		}
	}

}
