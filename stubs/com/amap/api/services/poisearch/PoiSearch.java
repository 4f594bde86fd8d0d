// Stand-in for the AMap search SDK's place search (com.amap.api.services.poisearch.PoiSearch), a server: it asks
// AMap's web service (http://restapi.amap.com/v3/place/text, or /v3/place/around with a SearchBound) over HTTP, so
// it reaches whatever answers for that host (the API stand-in, through http.proxyHost), and reads its JSON answer
// ({"status":"1","count":"N","pois":[{"id","name","type","address","location":"lng,lat","pname","cityname",
// "adname","distance"}]}). The listener gets the page on the main thread: rCode 0, or an error code and no result.
package com.amap.api.services.poisearch;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

public class PoiSearch {

	public static final int CODE_SUCCESS = 0;
	public static final int CODE_NETWORK_ERROR = 27;
	public static final int CODE_PARSE_ERROR = 30;
	public static final int CODE_SERVICE_ERROR = 32;

	private static final String SERVICE = "http://restapi.amap.com/v3/place/";

	public interface OnPoiSearchListener {
		void onPoiSearched(PoiResult result, int rCode);

		/**
		 * Never called by this stub, which has no detail search; in the AMap SDK this callback
		 * answers searchPOIDetailAsyn.
		 */
		void onPoiItemDetailSearched(PoiItemDetail detail, int rCode);
	}

	public static class Query {
		private final String query;
		private final String category;
		private final String city;
		private int pageSize = 20;
		private int pageNum;

		/** query: keywords; category: types joined by '|' (empty for all); city: a city name or code (empty for all). */
		public Query(String query, String category, String city) {
			this.query = query;
			this.category = category;
			this.city = city;
		}

		public void setPageSize(int pageSize) {
			this.pageSize = pageSize;
		}

		/** 0 for the first page. */
		public void setPageNum(int pageNum) {
			this.pageNum = pageNum;
		}

		public int getPageSize() {
			return pageSize;
		}
	}

	public static class SearchBound {
		private final LatLonPoint center;
		private final int radiusInMeters;

		public SearchBound(LatLonPoint center, int radiusInMeters) {
			this.center = center;
			this.radiusInMeters = radiusInMeters;
		}
	}

	private final Context context;
	private final Query query;
	private SearchBound bound;
	private OnPoiSearchListener listener;

	public PoiSearch(Context context, Query query) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		this.query = query;
	}

	public void setBound(SearchBound bound) {
		this.bound = bound;
	}

	public void setOnPoiSearchListener(OnPoiSearchListener listener) {
		this.listener = listener;
	}

	public void searchPOIAsyn() {
		final String url = buildUrl();
		new Thread("PoiSearch") {
			@Override
			public void run() {
				PoiResult result = null;
				int code;
				try {
					result = parse(fetch(url));
					code = CODE_SUCCESS;
				} catch (IOException e) {
					code = CODE_NETWORK_ERROR;
				} catch (JSONException | NumberFormatException e) {
					code = CODE_PARSE_ERROR;
				} catch (ServiceException e) {
					code = CODE_SERVICE_ERROR;
				}
				final PoiResult r = result;
				final int c = code;
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						if (listener != null) {
							listener.onPoiSearched(r, c);
						}
					}
				});
			}
		}.start();
	}

	private static final class ServiceException extends Exception {
		ServiceException(String info) {
			super(info);
		}
	}

	private String buildUrl() {
		StringBuilder sb = new StringBuilder(SERVICE);
		sb.append(bound != null ? "around" : "text");
		sb.append("?output=json&extensions=base&key=").append(enc(apiKey()));
		sb.append("&keywords=").append(enc(query.query));
		sb.append("&types=").append(enc(query.category));
		if (bound != null) {
			sb.append("&location=").append(bound.center.getLongitude()).append(',').append(bound.center.getLatitude());
			sb.append("&radius=").append(bound.radiusInMeters);
		} else {
			sb.append("&city=").append(enc(query.city));
		}
		sb.append("&offset=").append(query.pageSize);
		sb.append("&page=").append(query.pageNum + 1);
		return sb.toString();
	}

	private String apiKey() {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			if (info.metaData != null && info.metaData.get("com.amap.api.v2.apikey") != null) {
				return String.valueOf(info.metaData.get("com.amap.api.v2.apikey"));
			}
		} catch (PackageManager.NameNotFoundException e) {
			// no key
		}
		return "";
	}

	private static String enc(String s) {
		try {
			return URLEncoder.encode(s == null ? "" : s, "UTF-8");
		} catch (IOException e) {
			return "";
		}
	}

	private static String fetch(String address) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
		connection.setConnectTimeout(10000);
		connection.setReadTimeout(10000);
		try {
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + connection.getResponseCode());
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			in.close();
			return out.toString("UTF-8");
		} finally {
			connection.disconnect();
		}
	}

	private PoiResult parse(String body) throws JSONException, ServiceException {
		JSONObject json = new JSONObject(body);
		if (!"1".equals(json.optString("status"))) {
			throw new ServiceException(json.optString("info"));
		}
		int count = Integer.parseInt(json.optString("count", "0"));
		ArrayList<PoiItem> items = new ArrayList<PoiItem>();
		JSONArray pois = json.optJSONArray("pois");
		for (int i = 0; pois != null && i < pois.length(); i++) {
			JSONObject p = pois.getJSONObject(i);
			String[] lngLat = p.optString("location", "0,0").split(",");
			LatLonPoint point = new LatLonPoint(Double.parseDouble(lngLat[1]), Double.parseDouble(lngLat[0]));
			PoiItem item = new PoiItem(p.optString("id"), point, p.optString("name"), text(p, "address"));
			item.setTypeDes(text(p, "type"));
			item.setProvinceName(text(p, "pname"));
			item.setCityName(text(p, "cityname"));
			item.setAdName(text(p, "adname"));
			String distance = text(p, "distance");
			if (distance.length() > 0) {
				item.setDistance((int) Double.parseDouble(distance));
			}
			items.add(item);
		}
		int pageCount = query.pageSize <= 0 ? 1 : (count + query.pageSize - 1) / query.pageSize;
		return new PoiResult(query, items, pageCount);
	}

	/** The web service writes an empty field as []. */
	private static String text(JSONObject p, String name) {
		Object v = p.opt(name);
		return v instanceof String ? (String) v : "";
	}
}
