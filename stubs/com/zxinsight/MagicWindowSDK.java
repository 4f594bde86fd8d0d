// Stand-in for the zxinsight (magic window) SDK entry (com.zxinsight.MagicWindowSDK): keeps the configuration
// the app starts it with; MLink logs its routing when the configuration asks for debug output.
package com.zxinsight;

import android.util.Log;

public final class MagicWindowSDK {

	private static MWConfiguration configuration;

	private MagicWindowSDK() {
	}

	public static synchronized void initSDK(MWConfiguration config) {
		configuration = config;
		if (config.isDebugModel()) {
			Log.d("MagicWindow", "initSDK " + config);
		}
	}

	static synchronized boolean isDebug() {
		return configuration != null && configuration.isDebugModel();
	}
}
