package com.dormevio.zhiyue.android.view.ayncio;

import com.dormevio.zhiyue.android.utils.bitmap.AsyncTask;

import java.util.Map;

/**
 * Runs a query that yields an id-to-value map, such as like or order status by id, and hands the
 * map or the error to the callback on the main thread.
 */
public abstract class MapTask extends AsyncTask<Void, Void, MapTask.MapResult> {

	MapCallback callback;

	public interface MapCallback {
		void onBegin();

		void handle(Exception ex, Map<String, String> result);
	}

	static class MapResult {
		Map<String, String> map;
		Exception e;
	}

	public MapTask setCallback(MapCallback callback) {
		// Set it before execute, since onPreExecute already reads it.
		this.callback = callback;
		return this;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (callback != null) {
			callback.onBegin();
		}
	}

	@Override
	protected MapResult doInBackground(Void... params) {
		MapResult result = new MapResult();
		try {
			result.map = query();
		} catch (Exception e) {
			result.e = e;
		}
		return result;
	}

	@Override
	protected void onPostExecute(MapResult result) {
		super.onPostExecute(result);
		if (callback != null) {
			callback.handle(result.e, result.map);
		}
	}

	protected abstract Map<String, String> query() throws Exception;
}
