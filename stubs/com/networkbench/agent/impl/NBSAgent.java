// Stand-in for the network-monitoring agent (com.networkbench.agent.impl.NBSAgent). The real agent uploads
// what it measured to its server; this one keeps the measurements (action traces, SQL and bitmap timings,
// HTTP transactions) in a bounded in-memory buffer and reports the active network from the device. Started, it
// makes the JVM's sockets its monitoring sockets (DelegatingSocketImpl), as the agent hooks the device's.
package com.networkbench.agent.impl;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.networkbench.agent.impl.socket.DelegatingSocketImpl;

import java.io.IOException;
import java.net.Socket;
import java.net.SocketImpl;
import java.net.SocketImplFactory;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class NBSAgent {

	private static final int MAX_RECORDS = 500;

	private static Context context;
	private static String licenseKey;
	private static boolean locationServiceEnabled;
	private static final LinkedList<String> records = new LinkedList<String>();

	static synchronized void start(Context appContext, String key, boolean locationEnabled) {
		context = appContext;
		licenseKey = key;
		locationServiceEnabled = locationEnabled;
		records.clear();
		try {
			Socket.setSocketImplFactory(new SocketImplFactory() {
				public SocketImpl createSocketImpl() {
					return new DelegatingSocketImpl();
				}
			});
		} catch (IOException e) {
			// the JVM takes one factory: installed by an earlier start
		}
	}

	/** Keeps one measurement while the agent runs; the oldest ones go once the buffer is full. */
	public static synchronized void record(String measurement) {
		if (context == null || licenseKey == null) {
			return;
		}
		records.add(measurement);
		while (records.size() > MAX_RECORDS) {
			records.removeFirst();
		}
	}

	/** What the agent would upload next. */
	public static synchronized List<String> getRecords() {
		return new ArrayList<String>(records);
	}

	/** "wifi", the mobile operator's name, "mobile", "none" (no network) or "unknown" (agent not started). */
	public static String getActiveNetworkCarrier() {
		Context ctx;
		synchronized (NBSAgent.class) {
			ctx = context;
		}
		if (ctx == null) {
			return "unknown";
		}
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return "none";
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return "wifi";
		}
		TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
		String operator = tm == null ? null : tm.getNetworkOperatorName();
		return operator == null || operator.length() == 0 ? "mobile" : operator;
	}
}
