// Stand-in for the network-monitoring agent's start-up builder (com.networkbench.agent.impl.NBSAppAgent):
// keeps the licence key and options the app gives and starts the in-process agent (NBSAgent).
package com.networkbench.agent.impl;

import android.content.Context;

public class NBSAppAgent {

	private final String licenseKey;
	private boolean locationServiceEnabled;

	private NBSAppAgent(String licenseKey) {
		this.licenseKey = licenseKey;
	}

	public static NBSAppAgent setLicenseKey(String licenseKey) {
		return new NBSAppAgent(licenseKey);
	}

	public NBSAppAgent withLocationServiceEnabled(boolean enabled) {
		this.locationServiceEnabled = enabled;
		return this;
	}

	/** Starts the agent unless the key is blank; returns whether it runs. */
	public boolean start(Context context) {
		if (licenseKey == null || licenseKey.trim().length() == 0 || context == null) {
			return false;
		}
		NBSAgent.start(context.getApplicationContext() != null ? context.getApplicationContext() : context,
				licenseKey, locationServiceEnabled);
		return true;
	}
}
