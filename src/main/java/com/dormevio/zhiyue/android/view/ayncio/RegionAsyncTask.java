package com.dormevio.zhiyue.android.view.ayncio;

import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.region.PortalRegion;
import com.dormevio.zhiyue.android.model.meta.region.PortalRegions;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.bitmap.AsyncTask;

/**
 * The region screens' background work: the chosen region, choosing one, the list near the device
 * and the search. Results reach the callbacks on the main thread.
 */
public class RegionAsyncTask {

	/**
	 * Log tag for the debug messages written when reading or setting the region fails.
	 */
	static final String TAG = "RegionAsyncTask";

	final ZhiyueModel zhiyueModel;
	final ZhiyueApplication application;

	public interface PortalRegionCallback {
		void handle(PortalRegion portalRegion);
	}

	public interface PortalRegionListCallback {
		void onBegin();

		/**
		 * num is the number of regions in this page; isServer is passed on from the load call.
		 */
		void handle(Exception e, PortalRegions result, int num, boolean isServer);
	}

	public interface PortalRegionSearchCallback {
		void onBegin();

		void handle(Exception e, PortalRegions portalRegions, int resultItemCount, boolean hasMore);
	}

	public RegionAsyncTask(ZhiyueModel zhiyueModel, ZhiyueApplication application) {
		this.zhiyueModel = zhiyueModel;
		this.application = application;
	}

	/**
	 * Hands over the region chosen before, or null when there is none or it cannot be read.
	 */
	public void getPortalRegion(final PortalRegionCallback callback) {
		new AsyncTask<Void, Void, PortalRegion>() {

			@Override
			protected PortalRegion doInBackground(Void... params) {
				try {
					return zhiyueModel.getPortalRegionListManager().getSelectedRegion();
				} catch (Exception e) {
					// The failure is only logged, so the callback cannot tell a failed read from
					// having no region chosen.
					Log.d(TAG, "read region failed: " + e.getMessage());
					return null;
				}
			}

			@Override
			protected void onPostExecute(PortalRegion region) {
				super.onPostExecute(region);
				if (callback != null) {
					callback.handle(region);
				}
			}
		}.execute();
	}

	/**
	 * Hands over the region the server set, or null when setting it failed.
	 */
	public void portalSetRegion(final String regionId, final PortalRegionCallback callback) {
		new AsyncTask<Void, Void, PortalRegion>() {

			@Override
			protected PortalRegion doInBackground(Void... params) {
				try {
					return zhiyueModel.getPortalRegionListManager().setRegion(regionId);
				} catch (Exception e) {
					// As with the read, a failed set reaches the callback only as a null region.
					Log.d(TAG, "set region failed: " + e.getMessage());
					return null;
				}
			}

			@Override
			protected void onPostExecute(PortalRegion region) {
				super.onPostExecute(region);
				if (callback != null) {
					callback.handle(region);
				}
			}
		}.execute();
	}

	public void loadNewPortalRegions(String appId, String lbs, PortalRegionListCallback callback, boolean isServer) {
		// A null offset asks for the first page.
		new RegionListTask(appId, lbs, null, isServer, callback).execute();
	}

	/**
	 * Continues after the page last shown; with no page before, the first page is loaded.
	 */
	public void loadMorePortalRegions(String appId, String lbs, PortalRegions last, PortalRegionListCallback callback) {
		// Load-more always reports isServer as true; a null last page gives a null offset, which
		// loads the first page again.
		new RegionListTask(appId, lbs, last == null ? null : last.getNext(), true, callback).execute();
	}

	/**
	 * A failed search hands over an empty result with the error, so the list simply shows nothing.
	 */
	public void searchPortalRegions(final String keyword, final String appId, final String deviceId,
			final String lbs, final PortalRegionSearchCallback callback) {
		new AsyncTask<Void, Void, Object[]>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				if (callback != null) {
					callback.onBegin();
				}
			}

			@Override
			protected Object[] doInBackground(Void... params) {
				try {
					return new Object[] { zhiyueModel.getPortalRegionListManager().searchPortalRegions(keyword,
							appId, deviceId, lbs, null), null };
				} catch (Exception e) {
					// Slot 0 holds the result and slot 1 the exception; exactly one of them is
					// non-null.
					return new Object[] { null, e };
				}
			}

			@Override
			protected void onPostExecute(Object[] r) {
				super.onPostExecute(r);
				// Slot 0 is null after a failure; an empty PortalRegions stands in so the callback
				// never gets null regions.
				PortalRegions regions = (PortalRegions) r[0];
				if (regions == null) {
					regions = new PortalRegions();
				}
				// A result without items counts as 0 rather than failing.
				int count = regions.getItems() == null ? 0 : regions.getItems().size();
				if (callback != null) {
					// There are more results only when the next marker is positive.
					callback.handle((Exception) r[1], regions, count, regions.getLongNext() > 0);
				}
			}
		}.execute();
	}

	/**
	 * Runs one page load. The task hands itself over as its result, so onPostExecute reads the
	 * result and e that doInBackground stored on it.
	 */
	class RegionListTask extends AsyncTask<Void, Void, RegionListTask> {
		final String appId;
		final String lbs;
		final String offset;
		final boolean isServer;
		final PortalRegionListCallback callback;
		PortalRegions result;
		Exception e;

		RegionListTask(String appId, String lbs, String offset, boolean isServer, PortalRegionListCallback callback) {
			this.appId = appId;
			this.lbs = lbs;
			this.offset = offset;
			this.isServer = isServer;
			this.callback = callback;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (callback != null) {
				callback.onBegin();
			}
		}

		@Override
		protected RegionListTask doInBackground(Void... params) {
			try {
				// The device id is taken from the application for every page.
				result = zhiyueModel.getPortalRegionListManager().getPortalRegions(appId, application.getDeviceId_2(),
						lbs, offset);
			} catch (Exception ex) {
				// On failure result stays null and the exception is kept for the callback.
				e = ex;
			}
			return this;
		}

		@Override
		protected void onPostExecute(RegionListTask task) {
			super.onPostExecute(task);
			if (callback != null) {
				// A failed load or a page without items reports 0.
				int num = result == null || result.getItems() == null ? 0 : result.getItems().size();
				callback.handle(e, result, num, isServer);
			}
		}
	}
}
