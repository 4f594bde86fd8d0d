/*
 * Binds a list of SpItem records to list rows and, when the lbs flag is set, adds a map header row
 * at position 0 whose markers are rebuilt from the current list. In lbs mode every later position
 * is shifted down by one into typeList, and getView hands each row to an optional GetViewCallBack.
 * The adapter is also the map's location source: it takes AMap location fixes to place and move a
 * self-position marker, and it refits the camera on the first fix. It also listens to the
 * orientation sensor to rotate that marker. The host must forward onResume, onPause,
 * onSaveInstanceState and onDestroy so the MapView and the location and sensor listeners follow
 * the screen.
 */
package com.dormevio.zhiyue.android.view.activity.sp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdate;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.LatLngBounds;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.MyLocationStyle;
import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.model.meta.sp.SpItem;
import com.dormevio.zhiyue.android.utils.StatisticalUtil;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.ViewUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;
import com.dormevio.zhiyue.android.view.ayncio.UserClickCommiter;
import com.dormevio.zhiyue.android.view.ayncio.ViewArticleCommiter;
import com.dormevio.zhiyue.android.view.widget.CuttDialog;
import com.slidingmenu.lib.SlidingMenu;

import java.util.ArrayList;
import java.util.List;

public class SpItemListAdapter extends BaseAdapter implements LocationSource,
		AMapLocationListener, AMap.OnMarkerClickListener, SensorEventListener {

	/**
	 * The single map header view, reused across getView calls while its tag is a MapInfo; while it
	 * is the header it is registered with the sliding menu as an ignored view.
	 */
	private View headView;
	private Activity activity;
	private String catId;
	private List<SpItem> typeList;
	private boolean lbs;
	/**
	 * True exactly when the constructor got a null catId; passed on to the detail screens.
	 */
	private boolean fromLike;
	/**
	 * Index into typeList, after the header shift, of the row last tapped.
	 */
	private int clickedId = -1;
	private LayoutInflater layoutInflater;
	public static final int TYPE_ITEM = 0;
	public static final int TYPE_HEADLINE = 1;
	private GetViewCallBack callBack;
	/**
	 * Request code passed to SpDetailActivity.startForResult when a row is opened outside lbs
	 * mode.
	 */
	private int ARTICLE_STATUS_CHANGE;

	private SlidingMenu menu;
	private LocationSource.OnLocationChangedListener mListener;
	private LocationManagerProxy mAMapLocationManager;

	private Marker mGPSMarker;
	/**
	 * Collects marker positions for fitting the camera; recreated on each setMapData and extended
	 * once by the first location fix.
	 */
	private LatLngBounds.Builder boundsBuilder;
	/**
	 * Stays true until the first AMap fix, which is then added to the bounds and triggers a single
	 * camera refit.
	 */
	private boolean isFirstLocat = true;
	/**
	 * 指南针变更数值
	 */
	private Sensor mSensor;
	private SensorManager mSensorManager;
	/**
	 * Last applied heading in degrees; used by the 3-degree jitter filter and to rotate the GPS
	 * marker.
	 */
	private float mAngle;
	private MapView mapView = null;
	private AMap aMap = null;
	private Marker currentMarker = null;
	/**
	 * Markers for the list items, all removed and rebuilt on every setMapData.
	 */
	private List<Marker> itemMarkers = new ArrayList<Marker>();
	/**
	 * Together with TIME_SENSOR (100 ms), this limits sensor handling to one update per interval;
	 * it only advances when a rotation is applied.
	 */
	private long lastTime = 0;
	private final int TIME_SENSOR = 100;

	public SpItemListAdapter(Activity activity, String catId,
			List<SpItem> typeList, boolean lbs, LayoutInflater layoutInflater,
			SlidingMenu menu, Bundle savedInstanceState,
			GetViewCallBack callBack, int ARTICLE_STATUS_CHANGE) {
		this.activity = activity;
		this.catId = catId;
		// A null category id is recorded as fromLike for the detail screens.
		this.fromLike = (catId == null);
		this.typeList = typeList;
		// A null list becomes an empty one so getCount and getView never dereference null.
		if (typeList == null)
			this.typeList = new ArrayList<SpItem>();
		this.lbs = lbs;
		this.layoutInflater = layoutInflater;
		this.menu = menu;
		this.callBack = callBack;
		this.ARTICLE_STATUS_CHANGE = ARTICLE_STATUS_CHANGE;

		// In lbs mode the header is built here so the saved state reaches MapView.onCreate; later
		// getView calls pass null and get this same view back.
		if (lbs)
			createMapView(savedInstanceState);
	}

	public void setList(List<SpItem> list) {
		this.typeList = list;
		if (list == null)
			this.typeList = new ArrayList<SpItem>();
		this.notifyDataSetChanged();
	}

	/**
	 * Only swaps in a new empty list and notifies when there are rows; the old list object is left
	 * untouched.
	 */
	public void clear() {
		if (typeList != null && typeList.size() > 0) {
			this.typeList = new ArrayList<SpItem>();
			this.notifyDataSetChanged();
		}
	}

	public List<SpItem> getList() {
		return this.typeList;
	}

	@Override
	public int getCount() {
		// One extra row for the map header, e.g. 5 items with lbs give 6 rows.
		return this.lbs ? typeList.size() + 1 : typeList.size();
	}

	@Override
	public int getItemViewType(int position) {
		return (position == 0) && lbs ? TYPE_HEADLINE : TYPE_ITEM;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public Object getItem(int position) {
		// Always null; rows are bound straight from typeList inside getView.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		// For the header row, an empty list shows a plain text_item instead of the map; otherwise
		// the cached map header is returned and its markers refreshed, and the callback gets
		// action type 1.
		if (getItemViewType(position) == TYPE_HEADLINE) {
			if (typeList == null || typeList.size() == 0)
				view = layoutInflater.inflate(R.layout.text_item, null);
			else {
				view = createMapView(null);
				if (setMapData(view) && callBack != null)
					callBack.onGetView(1, position, view, parent);
			}
		} else {
			if (lbs)
				position--;
			SpItem item = typeList.get(position);
			ImageWorker.recycleImageViewChilds(view);
			// A null convertView or a recycled map header (tag MapInfo, no ViewHolder) forces a
			// fresh item view.
			if (view == null || view.getTag() instanceof MapInfo)
				view = createView();

			ViewHolder holder = (ViewHolder) view.getTag();
			holder.setData(item, position);
			if (callBack != null)
				callBack.onGetView(0, position, view, parent);
		}

		return view;
	}

	private View createMapView(Bundle savedInstanceState) {
		// Reuse the existing header while it still carries MapInfo; otherwise release its images
		// and unregister it from the menu before inflating a new one.
		if (headView != null) {
			if (headView.getTag() instanceof MapInfo)
				return headView;
			else {
				ImageWorker.recycleImageViewChilds(headView);
				menu.removeIgnoredView(headView);
			}
		}
		headView = layoutInflater.inflate(R.layout.list_item_map, null);
		MapInfo mapInfo = new MapInfo(typeList);
		headView.setTag(mapInfo);

		mapView = (MapView) headView.findViewById(R.id.map);
		DisplayMetrics dm = ((ZhiyueApplication) activity.getApplication())
				.getDisplayMetrics();
		int width = dm.widthPixels;
		// Height is 16:9 of the screen width, with integer division, e.g. 1080 wide gives 9720 /
		// 16 = 607 pixels.
		int height = width * 9 / 16;
		mapView.getLayoutParams().height = height;
		// MapView.onCreate always gets a bundle, an empty one when there is no saved state.
		if (savedInstanceState == null)
			mapView.onCreate(new Bundle());
		else
			mapView.onCreate(savedInstanceState);
		aMap = mapView.getMap();
		mSensorManager = (SensorManager) activity
				.getSystemService(Context.SENSOR_SERVICE);
		// The orientation sensor is registered at once, unregistered in deactivate and registered
		// again in onResume.
		mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
		registerSensorListener();
		aMap.getUiSettings().setZoomGesturesEnabled(true);
		menu.addIgnoredView(headView);
		return headView;
	}

	/**
	 * Returns false unless the view is the map header. sameData holds when the tag still wraps the
	 * same list object with the same size and markers already exist; markers are rebuilt either
	 * way, but the camera is refitted only when the data differs.
	 */
	private boolean setMapData(View view) {
		if (view != null && view.getTag() instanceof MapInfo) {
			MapInfo oldMapInfo = (MapInfo) view.getTag();
			boolean sameData = oldMapInfo.list == typeList
					&& oldMapInfo.getCount() == typeList.size()
					&& !itemMarkers.isEmpty();
			MapInfo newMapInfo = new MapInfo(typeList);
			view.setTag(newMapInfo);
			boundsBuilder = new LatLngBounds.Builder();
			for (Marker m : itemMarkers)
				m.remove();
			itemMarkers.clear();
			// Counts the items that produced a marker, i.e. those with parseable coordinates.
			int init = 0;
			for (SpItem data : newMapInfo.list) {
				init += initLbsItem(data);
			}
			aMap.setLocationSource(this);// 设置定位监听
			aMap.getUiSettings().setMyLocationButtonEnabled(true);// 设置默认定位按钮是否显示
			aMap.setMyLocationEnabled(true);// 显示定位层并可触发定位
			aMap.setOnMarkerClickListener(this);
			MyLocationStyle myLocationStyle = new MyLocationStyle();
			myLocationStyle.myLocationIcon(BitmapDescriptorFactory
					.fromResource(R.drawable.my_location_ico));
			aMap.setMyLocationStyle(myLocationStyle);
			// The camera moves only when at least one marker was placed, since building empty
			// bounds would fail, and only when the list changed. The 16 is the padding in pixels.
			if (init > 0 && !sameData) {
				try {
					aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(
							boundsBuilder.build(), 16));
				} catch (Exception e) {
				}
			}
			return true;
		}
		return false;
	}

	/**
	 * Returns 1 when a marker was added and 0 for a blank location or coordinates that fail to
	 * parse (e.g. lat "abc" throws and yields 0). The marker carries its SpItem so onMarkerClick
	 * can recover it.
	 */
	private int initLbsItem(SpItem data) {
		int init = 0;
		if (!StringUtils.isBlankLoc(data.getLat(), data.getLng())) {
			MarkerOptions markerOption = new MarkerOptions();
			double lat, lng;
			try {
				lat = Double.valueOf(data.getLat());
				lng = Double.valueOf(data.getLng());
			} catch (Exception e) {
				return init;
			}
			markerOption.position(new LatLng(lat, lng));
			markerOption.title(data.getName());
			markerOption.icon(BitmapDescriptorFactory.fromResource
					(R.drawable.marker_ico_red));
			Marker marker = aMap.addMarker(markerOption);
			marker.setObject(data);
			itemMarkers.add(marker);
			boundsBuilder.include(markerOption.getPosition());
			init++;
		}
		return init;
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		if (marker != null && marker.getObject() instanceof SpItem) {
			SpItem item = (SpItem) marker.getObject();
			SpMapDetailActivity.start(activity, catId, item, fromLike, lbs,
					typeList, true);
			StatisticalUtil.articleViewCommit(ViewArticleCommiter
					.buildClipArticleStamp(catId, item.getId(),
							ViewArticleCommiter.CatType.UNKNOW));
		}
		return false;
	}

	@Override
	public void activate(LocationSource.OnLocationChangedListener listener) {
		mListener = listener;
		if (mAMapLocationManager == null) {
			mAMapLocationManager = LocationManagerProxy.getInstance(activity);
			mAMapLocationManager.requestLocationUpdates(
					"lbs", 2000, 10, this);
		}
		if (mGPSMarker != null && aMap != null) {
			CameraUpdate cu = CameraUpdateFactory.changeLatLng(mGPSMarker
					.getPosition());
			aMap.moveCamera(cu);
		}
	}

	@Override
	public void deactivate() {
		mListener = null;
		if (mAMapLocationManager != null) {
			mAMapLocationManager.removeUpdates(this);
			mAMapLocationManager.destory();
		}
		mAMapLocationManager = null;

		if (mSensorManager != null && mSensor != null) {
			unRegisterSensorListener();
		}
	}

	@Override
	public void onLocationChanged(AMapLocation aLocation) {
		// Fixes are ignored while deactivated (mListener null).
		if (mListener != null && aLocation != null) {
			if (mGPSMarker != null) {
				mGPSMarker.setPosition(new LatLng(aLocation.getLatitude(),
						aLocation.getLongitude()));
			} else {
				MarkerOptions markerOption = new MarkerOptions();
				markerOption.position(new LatLng(aLocation.getLatitude(),
						aLocation.getLongitude()));
				markerOption.icon(BitmapDescriptorFactory
						.fromResource(R.drawable.my_location_ico));
				// The self-position marker is created on the first fix with a centred anchor and
				// only moved afterwards.
				markerOption.anchor(0.5f, 0.5f);
				mGPSMarker = aMap.addMarker(markerOption);
			}
			// On the first fix the user's position joins the item bounds, so the camera refit with
			// 16 px padding covers both.
			if (isFirstLocat) {
				isFirstLocat = false;
				boundsBuilder.include(new LatLng(aLocation.getLatitude(),
						aLocation.getLongitude()));
				aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(
						boundsBuilder.build(), 16));
			}
		}
	}

	/**
	 * The Android Location overload is left empty; fixes arrive through the AMapLocation overload.
	 */
	@Override
	public void onLocationChanged(Location location) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	public void onResume() {
		if (mapView != null) {
			mapView.onResume();
		}
		// Re-registers the sensor that deactivate unregistered during onPause.
		if (mSensorManager != null && mSensor != null) {
			registerSensorListener();
		}
	}

	public void onDestroy() {
		if (mapView != null)
			mapView.onDestroy();
	}

	public void onSaveInstanceState(Bundle outState) {
		if (mapView != null)
			mapView.onSaveInstanceState(outState);
	}

	public void onPause() {
		if (mapView != null)
			mapView.onPause();
		// Pausing also stops location updates and the sensor through deactivate.
		deactivate();
	}

	/**
	 * actionType is 1 for the map header and 0 for item rows; items pass their typeList index as
	 * position, the header its raw row position.
	 */
	public interface GetViewCallBack {
		public void onGetView(int actionType, int position, View view,
				ViewGroup parent);
	}

	private View createView() {
		View view = layoutInflater.inflate(R.layout.sp_list_item, null);
		ViewHolder holder = new ViewHolder(view);
		view.setTag(holder);
		return view;
	}

	/**
	 * Child views of one sp_list_item row, stored as that row's tag so recycled rows skip
	 * findViewById.
	 */
	class ViewHolder {
		View view;
		TextView name;
		TextView address;
		TextView phone;
		ImageView pic;
		ImageView loc;
		TextView callCount;
		View buttonCall;
		View layItem;

		public ViewHolder(View view) {
			this.view = view;
			name = (TextView) view.findViewById(R.id.text_name);
			address = (TextView) view.findViewById(R.id.text_address);
			phone = (TextView) view.findViewById(R.id.text_phone);
			pic = (ImageView) view.findViewById(R.id.ico_image);
			loc = (ImageView) view.findViewById(R.id.ico_loc);
			callCount = (TextView) view.findViewById(R.id.text_callcount);
			buttonCall = view.findViewById(R.id.btn_call);
			layItem = view.findViewById(R.id.move_area);
		}

		/**
		 * Rebinds every field and listener on each call because rows are recycled; position is the
		 * typeList index.
		 */
		public void setData(final SpItem item, final int position) {

			name.setText(item.getName());

			if (!StringUtils.isBlankLoc(item.getLat(), item.getLng())) {
				address.setText(item.getAddress());
			} else {
				address.setText(item.getAddress());
			}

			// The call button appears only when there is a phone number. Tapping it asks for
			// confirmation, then dials the first number, commits a tel click, and on a successful
			// result shows the call count.
			if (StringUtils.isNotBlank(item.getTel())) {
				phone.setText(item.getTel());
				buttonCall.setVisibility(View.VISIBLE);
				buttonCall.setClickable(true);
				buttonCall.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						CuttDialog
								.createConfirmDialog(
										activity,
										activity.getLayoutInflater(),
										activity.getString(R.string.called_action_title),
										String.format(
												activity.getString(R.string.called_action_content),
												item.getFirstTel()),
										activity.getString(R.string.called_action),
										true, new CuttDialog.ConfirmCallback() {
											@Override
											public void onClick(View view) {
												ViewUtils.callTelephone(activity, "tel:" + item.getFirstTel());
												UserClickCommiter uc = new UserClickCommiter(
														(ZhiyueApplication) activity
																.getApplication());
												uc.commitSpTel(
														item.getTel(),
														item.getId(),
														catId,
														item,
														new UserClickCommiter.UserClickCommiterCallback() {
															@Override
															public void handle(
																	Exception e,
																	ActionMessage result) {
																if (e == null
																		&& result != null) {
																	callCount.setText(String
																			.format(activity
																					.getString(R.string.called_count),
																					item.getTimes()));
																	callCount
																			.setVisibility(View.VISIBLE);
																}
																return;
															}
														});
											}
										});
					}
				});
			} else {
				phone.setText(activity.getString(R.string.no_comments));
				// INVISIBLE rather than GONE keeps the button's space in the row layout.
				buttonCall.setVisibility(View.INVISIBLE);
			}
			callCount.setText(String.format(activity.getString(R.string.called_count), item.getTimes()));

			if (item.getImage() != null
					&& StringUtils.isNotBlank(item.getImage().getImageId())) {
				pic.setVisibility(View.VISIBLE);
			} else {
				pic.setVisibility(View.GONE);
			}

			// The location icon depends only on a non-blank latitude.
			if (StringUtils.isNotBlank(item.getLat())) {
				loc.setVisibility(View.VISIBLE);
			} else {
				loc.setVisibility(View.GONE);
			}

			// In lbs mode a tap opens the map detail with the whole list; otherwise it opens the
			// detail screen for a result with ARTICLE_STATUS_CHANGE. A view statistic is recorded
			// either way.
			layItem.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					clickedId = position;
					if (lbs)
						SpMapDetailActivity.start(activity, catId, item,
								fromLike, lbs, typeList, true);
					else
						SpDetailActivity.startForResult(activity, catId,
								item.getId(), fromLike, lbs, null, true,
								ARTICLE_STATUS_CHANGE);
					StatisticalUtil.articleViewCommit(ViewArticleCommiter
							.buildClipArticleStamp(catId, item.getId(),
									ViewArticleCommiter.CatType.UNKNOW));
				}
			});
		}
	}

	/**
	 * Tag of the map header; keeps the list reference so setMapData can compare both identity and
	 * size against typeList.
	 */
	class MapInfo {
		List<SpItem> list;

		MapInfo(List<SpItem> list) {
			this.list = list;
		}

		public boolean isValid() {
			return list.size() == 0 ? false : true;
		}

		public int getCount() {
			return list.size();
		}
	}

	public void registerSensorListener() {
		// Needs mSensorManager and mSensor, which createMapView sets, so it must only run after
		// the header was built.
		mSensorManager.registerListener(this, mSensor,
				SensorManager.SENSOR_DELAY_NORMAL);
	}

	public void unRegisterSensorListener() {
		mSensorManager.unregisterListener(this, mSensor);
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

	@Override
	public void onSensorChanged(SensorEvent event) {

		// Throttled to once per TIME_SENSOR ms. Heading is the azimuth plus the screen rotation,
		// wrapped into -180..180, e.g. azimuth 350 with rotation 90 gives 440 % 360 = 80, and
		// azimuth 300 with rotation 0 gives 300 - 360 = -60.
		if (System.currentTimeMillis() - lastTime >= TIME_SENSOR) {
			switch (event.sensor.getType()) {
			case Sensor.TYPE_ORIENTATION:
				float degree = event.values[0];
				degree = degree + getScreenRotationOnPhone(activity);
				degree = degree % 360;
				if (degree > 180) {
					degree -= 360;
				} else if (degree < -180) {
					degree += 360;
				}
				float angle = 90 - degree;

				// Changes under 3 degrees return early without touching lastTime.
				if (Math.abs(mAngle - angle) < 3) { // 防抖动
					return;
				}
				mAngle = degree;

				// 定位图标按传感器角度反向旋转
				if (mGPSMarker != null) {
					// The marker is rotated by the negated heading, and the map is redrawn to show
					// it.
					mGPSMarker.setRotateAngle(-mAngle);
					aMap.invalidate();
				}
				lastTime = System.currentTimeMillis();
				break;
			default:
				break;
			}
		}

	}

	/** 
	 * 获取手机当前窗口的旋转角度，用于修正方向偏差
	 */
	public static int getScreenRotationOnPhone(Context context) {
		final Display display = ((WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		// Rotation constants map to degrees, with 270 reported as -90; any other value gives 0.
		switch (display.getRotation()) {
		case Surface.ROTATION_0:
			return 0;
		case Surface.ROTATION_90:
			return 90;
		case Surface.ROTATION_180:
			return 180;
		case Surface.ROTATION_270:
			return -90;
		}
		return 0;
	}
}
