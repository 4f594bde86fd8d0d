/*
 * Gives one object for reaching system services, screen sizes, network state and the app's storage
 * folders from a held Context. The image and audio folders sit under getAppCacheDir, and each
 * folder is created when it is first asked for. The download folder lives outside the cache, so
 * emptying the cache dir leaves it alone. sizeOf walks the cache dir to report its usage.
 */
package com.dormevio.zhiyue.android.system;

import android.app.NotificationManager;
import android.content.Context;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.util.DisplayMetrics;

import com.dormevio.zhiyue.android.utils.UserSettings;

import java.io.File;

/**
 * 系统服务、屏幕信息和应用目录的统一入口
 */
public class SystemManagers {

	final Context context;
	final UserSettings userSettings;

	public SystemManagers(Context context, UserSettings userSettings) {
		this.context = context;
		this.userSettings = userSettings;
	}

	public static int sdkVersion() {
		return Build.VERSION.SDK_INT;
	}

	/**
	 * Static twin of the instance method, for callers that hold a Context but no SystemManagers.
	 */
	public static int getDimensionPixelSize(Context context, int dimenId) {
		return context.getResources().getDimensionPixelSize(dimenId);
	}

	public int getDimensionPixelSize(int dimenId) {
		return context.getResources().getDimensionPixelSize(dimenId);
	}

	public Context getContext() {
		return context;
	}

	public UserSettings getUserSettings() {
		return userSettings;
	}

	public Object getManager(String name) {
		return context.getSystemService(name);
	}

	public LocationManager getLocationManager() {
		return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public NotificationManager getNotificationManager() {
		return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	public DisplayMetrics getDisplayMetrics() {
		return context.getResources().getDisplayMetrics();
	}

	/**
	 * 状态栏高度
	 */
	public int getStatBarHeight() {
		// getIdentifier returns 0 when the platform has no such dimen, and that case maps to a
		// height of 0.
		int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
	}

	/**
	 * 去掉状态栏后的可用高度
	 */
	public int getUserFrameHeight() {
		// Example: a 1920-pixel-high display with a 72-pixel status bar leaves 1848.
		return getDisplayMetrics().heightPixels - getStatBarHeight();
	}

	public boolean netWorkable() {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public boolean isWifiConnected() {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		// Unlike netWorkable, a connected mobile network gives false here; only the active network
		// is checked.
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	/**
	 * 缓存目录：有外部存储时用外部缓存目录
	 */
	public File getAppCacheDir() {
		File dir = null;
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			// getExternalCacheDir can return null even when storage reports mounted, so the null
			// check below covers that case too and falls back to the internal cache.
			dir = context.getExternalCacheDir();
		}
		if (dir == null) {
			dir = context.getCacheDir();
		}
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}

	private File subDir(File parent, String name) {
		File dir = new File(parent, name);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}

	public File getAppImageDir() {
		return subDir(getAppCacheDir(), "images");
	}

	public File getAppAudioDir() {
		return subDir(getAppCacheDir(), "audio");
	}

	/**
	 * 下载目录，清除缓存时不删除
	 */
	public File getDownloadDir() {
		File dir = null;
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
		}
		if (dir == null) {
			dir = new File(context.getFilesDir(), "download");
		}
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}

	/**
	 * 缓存目录占用的字节数
	 */
	public long getAppCacheUsageSize() {
		return sizeOf(getAppCacheDir());
	}

	/**
	 * A file counts its length and a folder the sum of everything beneath it. A missing path or an
	 * unlistable folder counts 0. Example: a folder with files of 100 and 300 bytes and a
	 * subfolder holding 50 bytes gives 450.
	 */
	static long sizeOf(File file) {
		if (file == null || !file.exists()) {
			return 0;
		}
		if (file.isFile()) {
			return file.length();
		}
		long size = 0;
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				size += sizeOf(child);
			}
		}
		return size;
	}
}
