package com.dormevio.zhiyue.android.service;

import java.io.Serializable;

/**
 * An app this package serves: its id, the name shown in notifications, and the Android package.
 */
public class AppPackage implements Serializable {
	/**
	 * Keep this value fixed so that serialized instances stay readable.
	 */
	private static final long serialVersionUID = 1L;

	String appId;
	String appName;
	String packageName;

	/**
	 * Leaves all three fields null.
	 */
	public AppPackage() {
	}

	public AppPackage(String appId, String appName, String packageName) {
		this.appId = appId;
		this.appName = appName;
		this.packageName = packageName;
	}

	public String getAppId() {
		return appId;
	}

	public String getAppName() {
		return appName;
	}

	public String getPackageName() {
		return packageName;
	}
}
