/*
 * Shows a shop's position on an AMap 2D map and, unless the screen is read-only, lets the user
 * choose a new position by panning. A marker follows the camera target, and the confirm button
 * returns that target's longitude and latitude as strings in the result intent. Launch parameters
 * travel as intent extras, read back through the static getters. If either coordinate is blank,
 * the user is asked to allow location; the first fix centres the map and then stops updates. The
 * activity forwards its lifecycle calls to the MapView and releases location updates in onPause.
 */
package com.dormevio.zhiyue.android.view.activity.order;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.view.activity.ZhiyueActivity;
import com.dormevio.zhiyue.android.view.activity.utils.MenuSetter;
import com.dormevio.zhiyue.android.view.widget.CuttDialog;

public class ShopMapLocationActivity extends ZhiyueActivity implements
		AMap.InfoWindowAdapter, AMapLocationListener {

	private static final String SHOP_NAME = "SHOP_NAME";
	private static final String SHOP_LNG = "SHOP_LNG";
	private static final String SHOP_LAT = "SHOP_LAT";
	private static final String READ_ONLY = "READ_ONLY";

	private AMap aMap;
	private MapView mapView;
	private CameraPosition currentCameraPosition;
	private Marker currentMarker;

	public static void startForResult(Activity activity, String shopLng,
			String shopLat, int requestCode) {
		Intent intent = new Intent(activity, ShopMapLocationActivity.class);
		// The picker always starts editable with an empty name; callers read the returned position
		// through getShopLng and getShopLat because the extra keys are private.
		intent.putExtra(SHOP_NAME, "");
		intent.putExtra(SHOP_LNG, shopLng);
		intent.putExtra(SHOP_LAT, shopLat);
		intent.putExtra(READ_ONLY, false);
		activity.startActivityForResult(intent, requestCode);
	}

	public static void start(Activity activity, String shopName,
			String shopLng, String shopLat, boolean readOnly) {
		Intent intent = new Intent(activity, ShopMapLocationActivity.class);
		intent.putExtra(SHOP_NAME, shopName);
		intent.putExtra(SHOP_LNG, shopLng);
		intent.putExtra(SHOP_LAT, shopLat);
		intent.putExtra(READ_ONLY, readOnly);
		activity.startActivity(intent);
	}

	public static String getShopName(Intent intent) {
		return intent.getStringExtra(SHOP_NAME);
	}

	public static String getShopLng(Intent intent) {
		return intent.getStringExtra(SHOP_LNG);
	}

	public static String getShopLat(Intent intent) {
		return intent.getStringExtra(SHOP_LAT);
	}

	public static boolean isReadOnly(Intent intent) {
		// Defaults to true, so an intent without this extra opens the map read-only, with no
		// confirm button.
		return intent.getBooleanExtra(READ_ONLY, true);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shop_map_location);
		new MenuSetter(getActivity()).initSlidingMenu(0);

		mapView = (MapView) findViewById(R.id.map);
		// setUpMap and initMapView below both use the map, so the MapView gets its onCreate first.
		mapView.onCreate(savedInstanceState);

		setUpMap();
		initMapView();

		if (isReadOnly(getIntent())) {
			((TextView) findViewById(R.id.text_header_title))
					.setText(R.string.shop_map_detail);
			findViewById(R.id.text_confirm).setVisibility(View.GONE);
		} else {
			((TextView) findViewById(R.id.text_header_title))
					.setText(R.string.shop_map_location);
			findViewById(R.id.text_confirm).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Stays null until either the passed coordinates parse or the camera
							// reports a change, so confirming before then only shows a notice.
							if (currentCameraPosition != null) {
								Intent intent = new Intent();
								intent.putExtra(
										SHOP_LNG,
										Double.toString(currentCameraPosition.target.longitude));
								intent.putExtra(
										SHOP_LAT,
										Double.toString(currentCameraPosition.target.latitude));
								setResult(RESULT_OK, intent);
								ShopMapLocationActivity.this.finish();
							} else {
								notice(R.string.shop_get_location_fail);
							}
						}
					});
		}

	}

	private void setUpMap() {
		if (aMap == null) {
			aMap = mapView.getMap();
		}
		aMap.getUiSettings().setMyLocationButtonEnabled(false); // 设置默认定位按钮是否显示
		aMap.getUiSettings().setScaleControlsEnabled(true);
		aMap.setInfoWindowAdapter(this);
		aMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
			@Override
			public void onCameraChange(CameraPosition cameraPosition) {
				// Called continuously while the map is dragged, so the marker tracks the centre
				// during the gesture, not only at its end.
				getShopLocation(cameraPosition);
			}

			@Override
			public void onCameraChangeFinish(CameraPosition cameraPosition) {
				getShopLocation(cameraPosition);
				// getShopLocation has just ensured currentMarker exists, so this call always has a
				// marker to act on.
				currentMarker.hideInfoWindow();
			}
		});
	}

	private void getShopLocation(CameraPosition cameraPosition) {
		// The first camera change creates the marker at the camera target. Later changes move it
		// only when editable, so in read-only mode the marker stays put while
		// currentCameraPosition still follows the camera.
		if (currentMarker == null) {
			MarkerOptions markerOption = new MarkerOptions();
			markerOption.position(new LatLng(cameraPosition.target.latitude,
					cameraPosition.target.longitude));
			markerOption.title(getString(R.string.shop_location_help));
			currentMarker = aMap.addMarker(markerOption);
			currentMarker.showInfoWindow();
		} else if (!isReadOnly(getIntent())) {
			currentMarker.setPosition(new LatLng(cameraPosition.target.latitude,
					cameraPosition.target.longitude));
		}
		currentCameraPosition = cameraPosition;
	}

	private void initMapView() {
		// 获取传递过来的店铺名称、经度、纬度
		String shopName = getShopName(getIntent());
		String lngStr = getShopLng(getIntent());
		String latStr = getShopLat(getIntent());

		// Both coordinates must be present. A value that Double.valueOf cannot parse lands in the
		// catch, leaving no marker and currentCameraPosition null.
		if (StringUtils.isNotBlank(lngStr) && StringUtils.isNotBlank(latStr)) {
			try {
				double lng = Double.valueOf(lngStr);
				double lat = Double.valueOf(latStr);

				MarkerOptions markerOption = new MarkerOptions();
				markerOption.position(new LatLng(lat, lng));
				// A read-only view with a name zooms to 18 and titles the marker with the shop
				// name; every other case zooms to 16 with the help text.
				if (isReadOnly(getIntent()) && shopName != null) {
					markerOption.title(shopName);
					aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
							markerOption.getPosition(), 18));
				} else {
					markerOption.title(getString(R.string.shop_location_help));
					aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
							markerOption.getPosition(), 16));
				}
				currentMarker = aMap.addMarker(markerOption);
				currentMarker.showInfoWindow();
				// Captured here so confirm can return the passed position even if the user never
				// moves the map.
				currentCameraPosition = aMap.getCameraPosition();
			} catch (Exception e) {
			}
		} else {
			CuttDialog.createConfirmDialog(ShopMapLocationActivity.this,
					getLayoutInflater(),
					getString(R.string.dialog_use_location), "",
					getString(R.string.dialog_continue),
					new CuttDialog.ConfirmCallback() {
						@Override
						public void onClick(View v) {
							// The proxy is kept in a field so onLocationChanged or onPause can
							// remove updates and destroy it.
							mLocationManagerProxy = LocationManagerProxy
									.getInstance(getActivity());

							// Requests "lbs" updates at most every 2000 ms or 10 m, delivered to
							// onLocationChanged(AMapLocation).
							mLocationManagerProxy
									.requestLocationUpdates(
											"lbs",
											2000, 10, ShopMapLocationActivity.this);
						}
					}, new CuttDialog.ConfirmCallback() {
						@Override
						public void onClick(View v) {
							finish();
						}
					});
		}
	}

	private LocationManagerProxy mLocationManagerProxy;
	
	@Override
	public void onLocationChanged(AMapLocation aLocation) {
		// Only the camera moves here; the marker is created or moved by the camera-change listener
		// that this move triggers.
		if (aLocation != null) {
			double lng = aLocation.getLongitude();
			double lat = aLocation.getLatitude();
			MarkerOptions markerOption = new MarkerOptions();
			markerOption.position(new LatLng(lat, lng));
			aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
					markerOption.getPosition(), 16));
			// Stops after the first non-null fix; nulling the field keeps onPause from removing
			// updates twice.
			if (mLocationManagerProxy != null){
				mLocationManagerProxy.removeUpdates(this);
				mLocationManagerProxy.destory();
			}
			mLocationManagerProxy = null;
		}
	}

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
	public View getInfoWindow(Marker marker) {
		// Returning null from both adapter methods leaves the info window content to the map's
		// default rendering.
		return null;
	}

	@Override
	public View getInfoContents(Marker marker) {
		return null;
	}

	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
	}

	@Override
	protected void onPause() {
		// Releases location updates when the screen leaves the foreground; a later resume does not
		// request them again.
		if (mLocationManagerProxy != null){
			mLocationManagerProxy.removeUpdates(this);
			mLocationManagerProxy.destory();
		}
		mLocationManagerProxy = null;
		super.onPause();
		mapView.onPause();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The MapView keeps its own state inside the activity's bundle, which mapView.onCreate
		// receives on re-creation.
		mapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
	}

}
