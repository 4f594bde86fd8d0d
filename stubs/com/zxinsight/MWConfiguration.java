// Stand-in for the zxinsight (magic window) SDK's settings (com.zxinsight.MWConfiguration).
package com.zxinsight;

import android.content.Context;

public class MWConfiguration {

	private final Context context;
	private String channel = "";
	private boolean debugModel;
	private boolean pageTrackWithFragment;
	private int sharePlatform;

	public MWConfiguration(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public MWConfiguration setChannel(String channel) {
		this.channel = channel;
		return this;
	}

	public MWConfiguration setDebugModel(boolean debugModel) {
		this.debugModel = debugModel;
		return this;
	}

	public MWConfiguration setPageTrackWithFragment(boolean pageTrackWithFragment) {
		this.pageTrackWithFragment = pageTrackWithFragment;
		return this;
	}

	public MWConfiguration setSharePlatform(int sharePlatform) {
		this.sharePlatform = sharePlatform;
		return this;
	}

	Context getContext() {
		return context;
	}

	boolean isDebugModel() {
		return debugModel;
	}

	@Override
	public String toString() {
		return "channel=" + channel + " debug=" + debugModel + " fragments=" + pageTrackWithFragment
				+ " share=" + sharePlatform;
	}
}
