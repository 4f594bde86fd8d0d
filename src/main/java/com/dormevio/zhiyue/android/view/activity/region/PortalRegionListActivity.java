/*
 * Shows the list of regions to choose from. Other screens open it through start or startForResult,
 * which put MainMeta as JSON and the current region id into the intent; the static getters read
 * these back and return null when parsing fails. onCreate binds a PortalRegionListAdapter to the
 * list and chooses the model and app id to query. It then asks once per device whether location
 * may be used, or goes straight to load(true). load may obtain a fix through
 * RegionLocationController and store it in lbs as "longitude,latitude". loading passes lbs to a
 * PortalRegionListLoader, whose callback feeds the results into the adapter.
 */
package com.dormevio.zhiyue.android.view.activity.region;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.dormevio.zhiyue.android.AppParams;
import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.io.exception.JsonFormaterException;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.region.PortalRegion;
import com.dormevio.zhiyue.android.model.meta.region.PortalRegions;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.UserSettings;
import com.dormevio.zhiyue.android.utils.json.JsonParser;
import com.dormevio.zhiyue.android.utils.json.JsonWriter;
import com.dormevio.zhiyue.android.view.activity.ZhiyueActivity;
import com.dormevio.zhiyue.android.view.activity.main.MainMeta;
import com.dormevio.zhiyue.android.view.commen.LoadMoreListView;
import com.dormevio.zhiyue.android.view.widget.CuttDialog;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.ArrayList;

/**
 * 推荐地区列表页
 */
public class PortalRegionListActivity extends ZhiyueActivity {

	public static final int RESULT_APP_CHANGED = 10;

	public static final String MAIN_META = "MAIN_META";
	public static final String PORTAL_REGION = "PORTAL_REGION";
	public static final String CURR_REGION_ID = "CURR_REGION_ID";

	/**
	 * Key under which lbs survives recreation of the screen.
	 */
	public static final String VIP_REGION_LBS = "VIP_REGION_LBS";

	ZhiyueModel zhiyueModel;
	String appId;
	PortalRegionListLoader loader;
	PortalRegionListAdapter adapter;

	RegionLocationController regionLocationController;

	/**
	 * Location text in "longitude,latitude" form; null until a fix arrives or a saved value is
	 * restored, and passed to the loader as it is.
	 */
	String lbs;

	/**
	 * Parsing exceptions are swallowed, so a missing or malformed extra yields null.
	 */
	public static MainMeta getMainMeta(Intent intent) {
		String mainMetaData = intent.getStringExtra(MAIN_META);
		MainMeta mainMeta = null;
		try {
			mainMeta = JsonParser.getValueEx(mainMetaData, MainMeta.class);
		} catch (Exception e) {
		}
		return mainMeta;
	}

	public static String getCurrRegionId(Intent intent) {
		return intent.getStringExtra(CURR_REGION_ID);
	}

	public static PortalRegion getPortalRegionForResult(Intent intent) {
		String portalRegionJson = intent.getStringExtra(PORTAL_REGION);
		PortalRegion region = null;
		try {
			region = JsonParser.getValueEx(portalRegionJson, PortalRegion.class);
		} catch (Exception e) {
		}

		return region;
	}

	public static void start(Context context, MainMeta meta) {
		// Opening without a result passes an empty current region id.
		Intent intent = buildIntent(context, meta, "");
		context.startActivity(intent);
	}

	private static Intent buildIntent(Context context, MainMeta meta,
			String currRegionId) {
		Intent intent = new Intent(context, PortalRegionListActivity.class);
		// With a null meta no MAIN_META extra is added; if serialization fails, an empty string is
		// stored.
		if (meta != null) {
			String metaJson = "";
			try {
				metaJson = JsonWriter.writeValue(meta);
			} catch (JsonFormaterException e) {
				e.printStackTrace();
			}
			intent.putExtra(MAIN_META, metaJson);
		}
		intent.putExtra(CURR_REGION_ID, currRegionId);
		return intent;
	}

	public static void startForResult(Activity activity, int requestCode,
			MainMeta meta, String currRegionId) {
		Intent intent = buildIntent(activity, meta, currRegionId);
		activity.startActivityForResult(intent, requestCode);
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.region_item_list);

		String title = getString(R.string.region_list_title);
		((TextView) findViewById(R.id.header_title)).setText(title);

		// The adapter starts with an empty list and is filled later by the loader callback.
		adapter = new PortalRegionListAdapter(new ArrayList<PortalRegion>(),
				getLayoutInflater(), (ZhiyueApplication) getApplication(),
				getActivity(), getMainMeta(getIntent()), true,
				getCurrRegionId(getIntent()));
		((LoadMoreListView) findViewById(R.id.region_item_list))
				.setAdapter(adapter);

		ZhiyueApplication mApplication = (ZhiyueApplication) getApplication();
		final UserSettings userSettings = ((ZhiyueApplication) getApplication())
				.getUserSettings();
		zhiyueModel = mApplication.getZhiyueModel();
		appId = mApplication.getAppId();

		// In a region sub-app the list is queried with the parent context's model, when there is
		// one, and with the default app id.
		if (mApplication.getBaseAppParams().appType()
				.equals(AppParams.AppType.REGION) && mApplication.isSubApp()) {
			zhiyueModel = mApplication.getAppContext().getParentContext() == null ? mApplication
					.getZhiyueModel() : mApplication.getAppContext()
					.getParentContext().getZhiyueModel();
			appId = mApplication.getDefaultAppId();
		}

		// lbs is restored before any load, so paths that load without a fresh fix reuse the saved
		// location.
		if (savedInstanceState != null) {
			lbs = savedInstanceState.getString(VIP_REGION_LBS);
		}
		// The prompt appears only while the per-device flag is set, and both answers clear it, so
		// it is asked once. "Yes" loads with location and turns region location on; "No" loads
		// without it and turns it off.
		if (userSettings
				.getShowLocationDialog(((ZhiyueApplication) getApplication())
						.getDeviceId_2())) {
			CuttDialog.createConfirmDialog(this,
					PortalRegionListActivity.this.getLayoutInflater(), "",
					"是否允许应用获取您当前的地理位置？", "是", "否", false,
					new CuttDialog.ConfirmCallback() {

						public void onClick(View view) {
							NBSEventTraceEngine.onClickEventEnter(view, this);
							load(true);
							userSettings.setShowLocationDialog(
									((ZhiyueApplication) getApplication())
											.getDeviceId_2(), false);
							userSettings.setRegionLocation(
									((ZhiyueApplication) getApplication())
											.getDeviceId_2(), true);
							NBSEventTraceEngine.onClickEventExit();
						}
					}, new CuttDialog.ConfirmCallback() {
						public void onClick(View view) {
							NBSEventTraceEngine.onClickEventEnter(view, this);
							load(false);
							userSettings.setShowLocationDialog(
									((ZhiyueApplication) getApplication())
											.getDeviceId_2(), false);
							userSettings.setRegionLocation(
									((ZhiyueApplication) getApplication())
											.getDeviceId_2(), false);
							NBSEventTraceEngine.onClickEventExit();
						}
					});
		} else {
			// After the prompt has been answered, this path loads with location without reading
			// the saved region-location setting.
			load(true);
		}

		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
					public void onClick(View view) {
						NBSEventTraceEngine.onClickEventEnter(view, this);
						finish();
						NBSEventTraceEngine.onClickEventExit();
					}
				});
		findViewById(R.id.btn_header_refresh).setOnClickListener(new View.OnClickListener() {
					public void onClick(View view) {
						NBSEventTraceEngine.onClickEventEnter(view, this);
						((LoadMoreListView) findViewById(R.id.region_item_list)).setRefreshing();
						NBSEventTraceEngine.onClickEventExit();
					}
				});
	}

	/**
	 * gps chooses between obtaining a location fix first and loading at once with the current lbs.
	 */
	private void load(boolean gps) {
		if (gps) {
			final Handler handler = new Handler();
			// The controller is created once and reused by retries from the failure panel.
			if (regionLocationController == null) {
				regionLocationController = new RegionLocationController(
						PortalRegionListActivity.this);
			}
			regionLocationController.startLocation();
			// Shown only when beginLocationUpdate fires, and dismissed by its timeout or by
			// onGetLocation.
			final Dialog dialog = CuttDialog.createLoadingDialog(
					PortalRegionListActivity.this, getLayoutInflater(),
					R.string.region_loading);
			regionLocationController
					.getLocation(new RegionLocationController.Callback() {
						// Shows a failure notice for 2 seconds, then reveals the retry panel.
						public void onNotEnable() {
							final Dialog dialog = CuttDialog.createLoadingDialog(
									PortalRegionListActivity.this,
									getLayoutInflater(), R.string.region_failed);
							dialog.show();
							handler.postDelayed(new Runnable() {
								public void run() {
									dialog.dismiss();
									showFailLoad();
								}
							}, 2000);
						}

						public void beginLocationUpdate() {
							dialog.show();
							findViewById(R.id.lay_region_failed).setVisibility(View.GONE);
							// If no fix has arrived within 5 seconds, the list loads with whatever
							// lbs holds. onGetLocation can also call loading, and each call builds
							// a new loader.
							handler.postDelayed(new Runnable() {
								public void run() {
									dialog.dismiss();
									loading(lbs);
								}
							}, 5000);
						}

						public void onGetLocation(AMapLocation location) {
							findViewById(R.id.lay_region_failed).setVisibility(View.GONE);
							if (StringUtils
									.isNotBlank(Double.toString(location
											.getLatitude()))
									&& StringUtils.isNotBlank(Double
											.toString(location.getLongitude()))) {
								// Longitude comes first: longitude 116.4 and latitude 39.9 give
								// "116.4,39.9".
								lbs = Double.toString(location.getLongitude())
										+ "," + Double.toString(location.getLatitude());
								loading(lbs);
							} else {
								loading(lbs);
							}
							dialog.dismiss();
						}
					});
		} else {
			// Without location, the restored lbs or null is used.
			loading(lbs);
			findViewById(R.id.lay_region_failed).setVisibility(View.GONE);
		}
	}

	public void loading(String lbs) {
		// Each call replaces the loader field with a new loader bound to the list, the refresh
		// button and the header progress view. New data replaces the adapter's items through
		// setList(..., true), and failures show a notice.
		loader = new PortalRegionListLoader(zhiyueModel,
				(ZhiyueApplication) getApplication(),
				(LoadMoreListView) findViewById(R.id.region_item_list),
				findViewById(R.id.btn_header_refresh),
				findViewById(R.id.header_progress), appId, lbs,
				new PortalRegionListLoader.Callback() {
					public void loading() {
					}

					public void onNewData(PortalRegions list,
							boolean remaining) {
						adapter.setList(list.getItems(), true);
					}

					public void onFail(String error) {
						notice(getString(R.string.action_fail) + ":" + error);
					}
				});
	}

	/**
	 * Tapping the failure panel restarts the location path.
	 */
	private void showFailLoad() {
		findViewById(R.id.lay_region_failed).setVisibility(View.VISIBLE);
		findViewById(R.id.lay_region_failed).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						NBSEventTraceEngine.onClickEventEnter(v, this);
						load(true);
						NBSEventTraceEngine.onClickEventExit();
					}
				});
	}

	/**
	 * Saving lbs lets a recreated screen reuse the last location.
	 */
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(VIP_REGION_LBS, lbs);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * The location controller is released here, in finish, rather than in onDestroy.
	 */
	public void finish() {
		if (regionLocationController != null) {
			regionLocationController.destory();
		}
		super.finish();
	}
}
