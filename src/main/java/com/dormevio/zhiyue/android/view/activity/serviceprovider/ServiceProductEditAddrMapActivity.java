/*
 * Shows a map where the user picks a point and then one of the places found near it. The activity
 * acts as the map's location source: activate starts network location updates, and the first fix
 * centres the camera and drops the marker. Tapping the map moves the marker. Each marker placement
 * starts a paged category search within 500 m of the marker. Results pile up in poiItems, which
 * backs a load-more list. Tapping an item returns that place as JSON under LOCATION_ADDRESS_INFO.
 * The search button opens a search activity, and its result is passed back unchanged. MapView
 * lifecycle calls are forwarded from the matching activity callbacks.
 */
package com.dormevio.zhiyue.android.view.activity.serviceprovider;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.location.LocationProviderProxy;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptor;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.LatLngBounds;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiItemDetail;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.meta.serviceProvider.LocationAddressInfoMeta;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.json.JsonWriter;
import com.dormevio.zhiyue.android.view.activity.ZhiyueActivity;
import com.dormevio.zhiyue.android.view.commen.GenericLoadMoreListController;
import com.dormevio.zhiyue.android.view.commen.LoadMoreListView;
import com.dormevio.zhiyue.android.view.commen.SimpleSetViewCallBack;
import com.dormevio.zhiyue.android.view.widget.CuttDialogWithOnOff;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.ArrayList;
import java.util.List;

/**
 * 服务地址高德地图页
 */
public class ServiceProductEditAddrMapActivity extends ZhiyueActivity implements LocationSource, AMapLocationListener,
		AMap.OnMapClickListener, PoiSearch.OnPoiSearchListener {

	/**
	 * Request code for the search activity, matched in onActivityResult.
	 */
	final static int REQUEST_GO_SEARCH = 1;
	/**
	 * Page numbers start at 0; requesting this page also discards earlier results.
	 */
	static final int FIRS_PAGE_INDEX = 0;

	/**
	 * Key shared with the edit activity and read from the search activity's result.
	 */
	public static final String LOCATION_ADDRESS_INFO = "LOCATION_ADDRESS_INFO";

	private AMap aMap;
	private Marker currentMarker;
	private View markerView;
	private MapView mapView;
	/**
	 * Built once from the inflated marker layout and reused for every marker.
	 */
	BitmapDescriptor bitmapDescriptor;
	/**
	 * Collects the first fix and every marker position; the first-fix camera bounds are built from
	 * it.
	 */
	private LatLngBounds.Builder boundsBuilder;
	/**
	 * Makes only the first fix move the camera and place a marker; later fixes only update the
	 * location dot.
	 */
	private boolean isFirstLocat = true;

	private TextView tv_laspam_search;
	private LinearLayout ll_laspam_result;

	private LoadMoreListView lmlv_laspam_result;
	GenericLoadMoreListController loadMoreListController;
	/**
	 * Results from all pages loaded so far; set to null when page 0 is requested.
	 */
	ArrayList<PoiItem> poiItems;
	/**
	 * Last page requested: loadMore asks for currentPage + 1, and onPoiSearched compares it with
	 * the page count.
	 */
	int currentPage;

	/**
	 * Set in activate and cleared in deactivate; fixes arriving while it is null are ignored.
	 */
	private OnLocationChangedListener mListener;
	private LocationManagerProxy mAMapLocationManager;

	public static void startForResult(Activity activity, int request_code) {
		Intent intent = new Intent(activity, ServiceProductEditAddrMapActivity.class);
		activity.startActivityForResult(intent, request_code);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_activity_service_product_addr_map);
		initView(savedInstanceState);
	}

	private void initView(Bundle savedInstanceState) {
		tv_laspam_search = ((TextView) findViewById(R.id.tv_laspam_search));
		tv_laspam_search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				NBSEventTraceEngine.onClickEventEnter(view, this);
				// Its result is forwarded to this activity's caller in onActivityResult.
				ServiceProductEditAddrSearchActivity.startForResult(ServiceProductEditAddrMapActivity.this.getActivity(), REQUEST_GO_SEARCH);
				NBSEventTraceEngine.onClickEventExit();
			}
		});

		mapView = (MapView) findViewById(R.id.mv_laspam_map);
		markerView = getLayoutInflater().inflate(R.layout.layout_service_addr_map_marker, null);
		// fromView renders the view as it is now; later changes to markerView do not change the
		// icon.
		bitmapDescriptor = BitmapDescriptorFactory.fromView(markerView);
		ll_laspam_result = (LinearLayout) findViewById(R.id.ll_laspam_result);
		lmlv_laspam_result = (LoadMoreListView) findViewById(R.id.lmlv_laspam_result);
		// Pull-to-refresh is disabled; new searches are started only by marker changes.
		lmlv_laspam_result.setPullToRefreshEnabled(false);

		// MapView needs its onCreate before setUpMap calls getMap.
		mapView.onCreate(savedInstanceState);
		boundsBuilder = new LatLngBounds.Builder();
		setUpMap();
	}

	private void queryPoi(int page) {
		// The marker's object holds the LatLng stored in updataCurrentMarker; without a marker
		// there is no search centre.
		if (currentMarker == null || currentMarker.getObject() == null) {
			return;
		}
		// A fresh search from page 0 drops old results, so onPoiSearched starts a new list.
		if (page == FIRS_PAGE_INDEX) {
			this.poiItems = null;
		}
		this.currentPage = page;

		LatLng latLng = (LatLng) currentMarker.getObject();

		// The keyword is empty, so places are matched only by these category types.
		final String poiTypes = "汽车服务|汽车销售|汽车维修|摩托车服务|餐饮服务|购物服务|生活服务|体育休闲服务|医疗保健服务|住宿服务|风景名胜|商务住宅|政府机构及社会团体|科教文化服务|交通设施服务|金融保险服务|公司企业|道路附属设施|地名地址信息|公共设施";
		// The third argument is an empty string.
		PoiSearch.Query query = new PoiSearch.Query("", poiTypes, "");
		// Ten places per page; the page number is the argument given to this method.
		query.setPageSize(10);
		query.setPageNum(page);
		PoiSearch poiSearch = new PoiSearch(this, query);
		// Limits results to a circle of radius 500 m around the marker.
		poiSearch.setBound(new PoiSearch.SearchBound(new LatLonPoint(latLng.latitude, latLng.longitude), 500));
		poiSearch.setOnPoiSearchListener(ServiceProductEditAddrMapActivity.this);
		// Asynchronous; results arrive in onPoiSearched on this activity.
		poiSearch.searchPOIAsyn();
	}

	/**
	 * 设置一些amap的属性
	 */
	private void setUpMap() {
		if (aMap == null) {
			aMap = mapView.getMap();
		}

		// Registering this activity as the source makes the map call activate and deactivate.
		aMap.setLocationSource(this);
		aMap.getUiSettings().setMyLocationButtonEnabled(true);// 设置默认定位按钮是否显示
		aMap.setMyLocationEnabled(true);

		aMap.setOnMapClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
		// Stops and destroys the location manager, so no fixes are delivered while paused.
		deactivate();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (REQUEST_GO_SEARCH == requestCode && Activity.RESULT_OK == resultCode) {
			Intent result = new Intent();
			// Passes the search result's JSON straight through and finishes, so the edit activity
			// receives it directly.
			result.putExtra(LOCATION_ADDRESS_INFO, data.getStringExtra(LOCATION_ADDRESS_INFO));
			setResult(Activity.RESULT_OK, result);
			finish();
		}
	}

	/**
	 * The plain Location overload does nothing; fixes are handled in the AMapLocation overload.
	 */
	@Override
	public void onLocationChanged(Location location) {}

	@Override
	public void onProviderDisabled(String provider) {}

	@Override
	public void onProviderEnabled(String provider) {}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {}

	@Override
	public void onLocationChanged(AMapLocation aLocation) {
		// Drops fixes that arrive after deactivate cleared the listener.
		if (mListener != null && aLocation != null) {
			mListener.onLocationChanged(aLocation);// 显示系统小蓝点

			if (isFirstLocat) {
				isFirstLocat = false;
				// Adds the first fix to the bounds and fits the camera to them with 16 px padding.
				boundsBuilder.include(new LatLng(aLocation.getLatitude(), aLocation.getLongitude()));
				aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(boundsBuilder.build(), 16));
				// The first fix also places the marker, which starts the nearby search.
				updataCurrentMarker(new LatLng(aLocation.getLatitude(), aLocation.getLongitude()));
			}
		}
	}

	@Override
	public void activate(OnLocationChangedListener listener) {
		mListener = listener;
		// The manager is created once per activation; deactivate sets it to null, so the next
		// activate builds a new one.
		if (mAMapLocationManager == null) {
			mAMapLocationManager = LocationManagerProxy.getInstance(this);
			mAMapLocationManager.setGpsEnable(true);
			boolean gpsEnable = false;
			try {
				// The flag holds the network provider's state; if the check throws, it stays false
				// and the prompt path is taken.
				gpsEnable = mAMapLocationManager.isProviderEnabled(LocationProviderProxy.AMapNetwork);
			} catch (Exception e) {}
			final String userId = ZhiyueApplication.getApplication().getZhiyueModel().getUserId();
			// Prompts only a user with a non-blank id whose provider is off, and only when the
			// per-user setting returns true.
			if (StringUtils.isNotBlank(userId) && !gpsEnable) {
				boolean isShow = ZhiyueApplication.getApplication().getUserSettings().getServiceProductAddrAlertOpenGps(userId);
				if (isShow) {
					// The confirm button opens the system settings screen; with the box checked,
					// either button calls the per-user setter.
					CuttDialogWithOnOff.createDialog(getActivity(), getLayoutInflater(), getString(R.string.gps_closed), getString(R.string.open_gps_help),
							getString(R.string.open), getString(R.string.btn_cancel), false, new CuttDialogWithOnOff.ConfirmCallback() {
								@Override
								public void onClick(View view, boolean isChecked) {
									if (isChecked) {
										ZhiyueApplication.getApplication().getUserSettings().setServiceProductAddrAlertOpenGps(userId);
									}
									Intent settingsIntent = new Intent(Settings.ACTION_SETTINGS);
									startActivity(settingsIntent);
								}
							}, new CuttDialogWithOnOff.ConfirmCallback() {
								@Override
								public void onClick(View view, boolean isChecked) {
									if (isChecked)
										ZhiyueApplication.getApplication().getUserSettings().setServiceProductAddrAlertOpenGps(userId);
								}
							}, true);
				}
			}
			// Requests network fixes every 2000 ms or 10 m, delivered to
			// onLocationChanged(AMapLocation).
			mAMapLocationManager.requestLocationUpdates(LocationProviderProxy.AMapNetwork, 2000, 10, ServiceProductEditAddrMapActivity.this);
		}
	}

	@Override
	public void deactivate() {
		mListener = null;
		if (mAMapLocationManager != null) {
			mAMapLocationManager.removeUpdates(this);
			mAMapLocationManager.destory();
		}
		// Set to null so the next activate creates a new manager.
		mAMapLocationManager = null;
	}

	@Override
	public void onMapClick(LatLng latLng) {
		updataCurrentMarker(latLng);
	}

	/**
	 * Only one marker exists at a time: the old one is removed before the new one is added.
	 */
	private void updataCurrentMarker(LatLng latLng) {
		MarkerOptions markerOption = new MarkerOptions();
		markerOption.position(latLng);
		markerOption.icon(bitmapDescriptor);
		// Anchor (0, 1) puts the icon's bottom-left corner on the point.
		markerOption.anchor(0, 1);
		if (currentMarker != null) {
			currentMarker.remove();
		}
		currentMarker = aMap.addMarker(markerOption);
		// Stores the position on the marker; queryPoi reads it back as the search centre.
		currentMarker.setObject(latLng);
		boundsBuilder.include(latLng);
		// The first call builds the list controller; later calls ask that controller to refresh.
		starQueryPoi();
		aMap.invalidate();
	}

	private void starQueryPoi() {

		if (loadMoreListController == null) {

			SimpleSetViewCallBack<PoiItem> setViewCallBack = new SimpleSetViewCallBack<PoiItem>() {
				@Override
				public void setData(View view, final PoiItem poiItem) {
					if (view != null && poiItem != null) {
						// For example, province "A", city "B", district "C" and title "D" give
						// area "ABC" here and where "ABCD" below.
						final String area = poiItem.getProvinceName() + poiItem.getCityName() + poiItem.getAdName();
						((TextView) view.findViewById(R.id.tv_pli_poi_where)).setText(poiItem.getTitle());
						((TextView) view.findViewById(R.id.tv_pli_poi_city)).setText(area);
						view.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								NBSEventTraceEngine.onClickEventEnter(view, this);
								Intent result = new Intent();
								LocationAddressInfoMeta locationAddressInfoMeta = new LocationAddressInfoMeta();
								locationAddressInfoMeta.setName(poiItem.getTitle());
								locationAddressInfoMeta.setWhere(area + poiItem.getTitle());
								locationAddressInfoMeta.setLat(poiItem.getLatLonPoint().getLatitude());
								locationAddressInfoMeta.setLng(poiItem.getLatLonPoint().getLongitude());
								try {
									result.putExtra(LOCATION_ADDRESS_INFO, JsonWriter.writeValue(locationAddressInfoMeta));
								} catch (Exception e) {}
								setResult(Activity.RESULT_OK, result);
								finish();
								NBSEventTraceEngine.onClickEventExit();
							}
						});
					}
				}
			};

			GenericLoadMoreListController.LoadCallBack loadCallBack = new GenericLoadMoreListController.LoadCallBack() {
				@Override
				public void loadNew(boolean forceRemote) {
					// A new load restarts the search from page 0.
					ServiceProductEditAddrMapActivity.this.queryPoi(FIRS_PAGE_INDEX);
				}

				@Override
				public void loadMore(List olds) {
					// Asks for the page after the last one requested.
					ServiceProductEditAddrMapActivity.this.queryPoi(currentPage + 1);
				}
			};

			loadMoreListController = new GenericLoadMoreListController<PoiItem>(getActivity(), R.layout.poi_list_item, lmlv_laspam_result, null, setViewCallBack,
					loadCallBack);
			// The footer stays hidden until a result reports more pages.
			loadMoreListController.resetFooter(false);
		} else {
			loadMoreListController.setRefreshing();
		}
	}

	@Override
	public void onPoiSearched(PoiResult result, int rcode) {
		// Clears the loading indicator for every callback, including empty or failed ones.
		loadMoreListController.destoryLoading();
		boolean hasMore = false;
		// A null or empty result leaves the list and its visibility unchanged.
		if (result != null && result.getPois() != null && result.getPois().size() > 0) {
			ll_laspam_result.setVisibility(View.VISIBLE);
			if (poiItems == null){
				poiItems = new ArrayList<PoiItem>();
			}
			poiItems.addAll(result.getPois());
			loadMoreListController.setData(poiItems);
			// currentPage + 1 is the number of pages loaded so far. With pageCount 3, currentPage
			// 1 gives 3 > 2, so there are more pages; currentPage 2 gives none.
			if (result.getPageCount() > currentPage + 1) {
				hasMore = true;
			}
			loadMoreListController.resetFooter(hasMore);
		}
	}

	@Override
	public void onPoiItemDetailSearched(PoiItemDetail poiItemDetail, int rcode) {}

}
