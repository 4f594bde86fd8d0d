/*
 * The current user's own provider page: loadProvider fetches the provider from the server in the
 * background, and isMine always answers true.
 */
package com.dormevio.zhiyue.android.view.activity.serviceprovider;

import android.app.Activity;
import android.content.Intent;

import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.meta.serviceProvider.ProviderRespMeta;
import com.dormevio.zhiyue.android.view.ayncio.GenericAsyncTask;
import com.dormevio.zhiyue.android.view.ayncio.ServiceAccountAsync;

/**
 * 当前用户自己的服务者主页。
 */
public class ServicePersonProviderInfoActivity extends BaseServicePersonProviderInfoActivity {

	public static void start(Activity activity) {
		Intent intent = new Intent(activity, ServicePersonProviderInfoActivity.class);
		activity.startActivity(intent);
	}

	@Override
	public void loadProvider(final LoadProviderHandle handle) {
		new ServiceAccountAsync(ZhiyueApplication.getApplication())
				.getProvider(new GenericAsyncTask.Callback<ProviderRespMeta>() {
					@Override
					public void onBegin() {
						handle.onBegin();
					}

					@Override
					public void handle(Exception exception, ProviderRespMeta result, int tag) {
						if (exception != null) {
							// The error text is shown to the user, but handle is still called
							// below so the page can stop loading.
							notice(exception.getMessage());
						}
						// Data is passed only when there is no exception, a result exists and its
						// code is 0; any failure reaches the handle as null.
						handle.handle(exception, exception == null && result != null && result.getCode() == 0
								? result.getData() : null);
					}
				});
	}

	@Override
	public boolean isMine() {
		return true;
	}
}
