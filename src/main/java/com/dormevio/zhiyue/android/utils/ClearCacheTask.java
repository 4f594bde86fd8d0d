/*
 * Empties the app cache dir on a worker thread behind a non-cancelable progress dialog. It then
 * clears the in-memory image cache and reports the size that the caller measured before the task
 * started.
 */
package com.dormevio.zhiyue.android.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;

import java.io.File;

/**
 * 清除缓存目录（图片、文章等本地缓存），完成后提示清除了多少
 */
public class ClearCacheTask extends AsyncTask<Void, Void, Boolean> {

	final Activity activity;
	final long cacheDirUsage;
	ProgressDialog progressDialog;

	public ClearCacheTask(Activity activity, long cacheDirUsage) {
		this.activity = activity;
		this.cacheDirUsage = cacheDirUsage;
	}

	@Override
	protected void onPreExecute() {
		progressDialog = new ProgressDialog(activity);
		progressDialog.setMessage("正在清除缓存...");
		progressDialog.setCancelable(false);
		progressDialog.show();
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		File cacheDir = ((ZhiyueApplication) activity.getApplication()).getSystemManager().getAppCacheDir();
		return deleteChildren(cacheDir);
	}

	/**
	 * Only files are deleted; folders are kept and emptied. The &= still tries every child after a
	 * failure, so the result is false if any file stayed.
	 */
	static boolean deleteChildren(File dir) {
		boolean ok = true;
		File[] children = dir.listFiles();
		if (children != null) {
			for (File child : children) {
				if (child.isDirectory()) {
					ok &= deleteChildren(child);
				} else {
					ok &= child.delete();
				}
			}
		}
		return ok;
	}

	@Override
	protected void onPostExecute(Boolean success) {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		ImageWorker.clearMemoryCache();
		// Example: 3,145,728 bytes gives 3.0 and is shown in M; 512,000 bytes gives about 0.49, so
		// the K branch is used with 500.
		double sizeOfM = cacheDirUsage / 1024.0 / 1024.0;
		String size = sizeOfM > 1 ? StringUtils.parseFloat(sizeOfM) + "M"
				: StringUtils.parseFloat(cacheDirUsage / 1024.0) + "K";
		Notice.notice(activity, success ? "已清除缓存" + size : "部分缓存未能清除");
	}
}
