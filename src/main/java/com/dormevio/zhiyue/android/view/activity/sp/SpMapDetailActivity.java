/*
 * Shows a service and its category neighbours as red markers on an AMap map. start serializes the
 * items to JSON for the intent, and onCreate parses them back; a missing or unreadable main item
 * closes the page. The card below shows whichever marker was tapped last, tracked in current.
 * Tapping the card either returns to the detail page that opened the map or opens the detail of
 * the shown service. The MapView is passed the activity's create, resume, pause, save and destroy
 * calls.
 */
package com.dormevio.zhiyue.android.view.activity.sp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.model.meta.sp.SpItem;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.json.JsonParser;
import com.dormevio.zhiyue.android.utils.json.JsonWriter;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 在地图上显示服务的位置, 同一分类中有位置的其他服务也一起标出; 点选标记切换下方的服务信息,
 * 点服务信息查看详情。
 */
public class SpMapDetailActivity extends FrameActivity implements AMap.OnMarkerClickListener {

	static final String CAT_ID = "CAT_ID";
	static final String ITEM = "ITEM";
	static final String LIKED = "LIKED";
	static final String LBS = "LBS";
	static final String ITEMS = "ITEMS";
	static final String FROM_LIST = "FROM_LIST";
	/**
	 * Request code for the detail page opened from the card.
	 */
	static final int REQUEST_DETAIL = 1;

	MapView mapView;
	AMap aMap;
	SpItem current;
	/** 打开时选中的服务 */
	String originalId;

	/**
	 * @param items 同一列表中的服务, 有位置的也标在地图上
	 * @param isFromList 从列表打开; 从详情页打开时点服务信息直接回到详情页
	 */
	public static void start(Activity activity, String catId, SpItem item, boolean isLiked, boolean lbs,
			List<SpItem> items, boolean isFromList) {
		Intent intent = new Intent(activity, SpMapDetailActivity.class);
		intent.putExtra(CAT_ID, catId);
		intent.putExtra(LIKED, isLiked);
		intent.putExtra(LBS, lbs);
		intent.putExtra(FROM_LIST, isFromList);
		// A serialization failure is ignored, so ITEM may be absent; onCreate then closes the
		// page.
		try {
			intent.putExtra(ITEM, JsonWriter.writeValue(item));
			if (items != null) {
				intent.putExtra(ITEMS, JsonWriter.writeValue(items));
			}
		} catch (Exception e) {
		}
		activity.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sp_map_detail);
		setHeaderTitle(R.string.sp_map_title);
		findViewById(R.id.btn_ok).setVisibility(View.GONE);

		mapView = (MapView) findViewById(R.id.sp_map);
		// The MapView gets the saved state before getMap is used.
		mapView.onCreate(savedInstanceState);
		aMap = mapView.getMap();
		aMap.getUiSettings().setScaleControlsEnabled(true);
		aMap.setOnMarkerClickListener(this);

		Intent intent = getIntent();
		try {
			current = JsonParser.getValueEx(intent.getStringExtra(ITEM), SpItem.class);
		} catch (Exception e) {
		}
		List<SpItem> items = new ArrayList<SpItem>();
		if (intent.hasExtra(ITEMS)) {
			try {
				// A parse failure keeps the empty list; the null check below covers a null result.
				items = JsonParser.getArrayEx(intent.getStringExtra(ITEMS), SpItem.class);
			} catch (Exception e) {
			}
		}
		if (current == null) {
			finish();
			return;
		}
		originalId = current.getId();
		if (items != null) {
			for (SpItem item : items) {
				// The current service is skipped here and added last, so it gets a single marker.
				if (item != null && !StringUtils.equals(item.getId(), current.getId())) {
					addMarker(item);
				}
			}
		}
		Marker marker = addMarker(current);
		// Null when the service has no usable position, and then the camera is not moved;
		// otherwise the map centers on the marker at zoom 16.
		if (marker != null) {
			marker.showInfoWindow();
			aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(marker.getPosition(), 16));
		}
		showItem(current);

		findViewById(R.id.sp_map_card).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = getIntent();
				// Example: when opened from a detail page (FROM_LIST false) and still showing the
				// original service, the tap just closes the map to go back. After another marker
				// was picked, or when opened from a list, the tap opens that service's detail.
				if (!intent.getBooleanExtra(FROM_LIST, false) && StringUtils.equals(current.getId(), originalId)) {
					finish();
					return;
				}
				SpDetailActivity.startForResult(getActivity(), intent.getStringExtra(CAT_ID), current.getId(),
						intent.getBooleanExtra(LIKED, false), intent.getBooleanExtra(LBS, false), null, false,
						REQUEST_DETAIL);
			}
		});
	}

	private Marker addMarker(SpItem item) {
		if (StringUtils.isBlankLoc(item.getLat(), item.getLng())) {
			return null;
		}
		try {
			MarkerOptions markerOption = new MarkerOptions();
			// Coordinates are strings; a value Double.valueOf cannot parse gives no marker instead
			// of a crash.
			markerOption.position(new LatLng(Double.valueOf(item.getLat()), Double.valueOf(item.getLng())));
			markerOption.title(item.getName());
			markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_ico_red));
			Marker marker = aMap.addMarker(markerOption);
			// Lets onMarkerClick get the service back from the marker.
			marker.setObject(item);
			return marker;
		} catch (NumberFormatException e) {
			return null;
		}
	}

	private void showItem(SpItem item) {
		// Updated here so the card click acts on the service being shown.
		current = item;
		((TextView) findViewById(R.id.sp_map_name)).setText(item.getName());
		((TextView) findViewById(R.id.sp_map_address)).setText(item.getAddress());
		TextView tel = (TextView) findViewById(R.id.sp_map_tel);
		if (StringUtils.isNotBlank(item.getTel())) {
			tel.setText(String.format(getString(R.string.sp_map_tel), item.getTel()));
			tel.setVisibility(View.VISIBLE);
		} else {
			tel.setVisibility(View.GONE);
		}
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		if (marker != null && marker.getObject() instanceof SpItem) {
			showItem((SpItem) marker.getObject());
		}
		// Returning false keeps the map's default marker-click behaviour.
		return false;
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
}
