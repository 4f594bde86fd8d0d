/*
 * Runs PortalAppsManager queries on GenericAsyncTask and turns each outcome into a Result for the
 * callback, calling beforeLoad when a task begins. loadLocalFirst and refresh fetch the first page
 * with LOCAL_FIRST or REMOTE. loadMore fetches the next page and returns the manager's whole list
 * together with the count just added.
 */
package com.dormevio.zhiyue.android.view.activity.square;

import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod;
import com.dormevio.zhiyue.android.model.manager.PortalAppsManager;
import com.dormevio.zhiyue.android.model.meta.app.AppInfos;
import com.dormevio.zhiyue.android.view.ayncio.GenericAsyncTask;

/**
 * Loads the portal's app list through the portal apps manager, off the main thread: the first
 * page (stored copy first, or fresh) and the following pages.
 */
public class PortalAppInfoLoader {

	public static class Result {
		public Exception e;
		// 当前已加载的应用列表
		public AppInfos apps;
		// 本次新加载的个数
		public int newCount;
	}

	public interface Callback {
		void beforeLoad();

		void handle(Result result);
	}

	final PortalAppsManager portalAppsManager;

	public PortalAppInfoLoader(PortalAppsManager portalAppsManager) {
		this.portalAppsManager = portalAppsManager;
	}

	public void loadLocalFirst(Callback callback) {
		loadNew(ContentProviderTemplateMethod.ExcuteType.LOCAL_FIRST, callback);
	}

	public void refresh(Callback callback) {
		loadNew(ContentProviderTemplateMethod.ExcuteType.REMOTE, callback);
	}

	private void loadNew(final ContentProviderTemplateMethod.ExcuteType type, final Callback callback) {
		new GenericAsyncTask<AppInfos>() {
			@Override
			protected void query(GenericAsyncTask<AppInfos>.Result result) throws Exception {
				result.result = portalAppsManager.queryPortalApps(type);
			}
		}.setCallback(new GenericAsyncTask.Callback<AppInfos>() {
			@Override
			public void onBegin() {
				callback.beforeLoad();
			}

			@Override
			public void handle(Exception e, AppInfos apps, int count) {
				Result result = new Result();
				result.e = e;
				result.apps = apps;
				// On a first page the whole list counts as new: 20 apps give newCount 20, and a
				// null list gives 0.
				result.newCount = apps == null ? 0 : apps.items().size();
				callback.handle(result);
			}
		}).execute();
	}

	public void loadMore(final Callback callback) {
		new GenericAsyncTask<Integer>() {
			@Override
			protected void query(GenericAsyncTask<Integer>.Result result) throws Exception {
				// The query returns only how many apps it added, not the list.
				result.result = portalAppsManager.queryMorePortalApps();
			}
		}.setCallback(new GenericAsyncTask.Callback<Integer>() {
			@Override
			public void onBegin() {
				callback.beforeLoad();
			}

			@Override
			public void handle(Exception e, Integer newCount, int count) {
				Result result = new Result();
				result.e = e;
				// Read from the manager after the query, so it spans every page loaded so far,
				// e.g. 20 earlier apps plus 10 new ones with newCount 10.
				result.apps = portalAppsManager.getPortalApps();
				// A null count, as after a failure, gives 0.
				result.newCount = newCount == null ? 0 : newCount;
				callback.handle(result);
			}
		}).execute();
	}
}
