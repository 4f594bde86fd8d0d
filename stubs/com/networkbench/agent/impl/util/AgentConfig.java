// Stand-in for the network-monitoring agent's settings (com.networkbench.agent.impl.util.AgentConfig).
// X5 (Tencent's WebView kernel) counts as enabled when its SDK is on the class path, as the agent
// then has to read HTTP off that kernel's sockets.
package com.networkbench.agent.impl.util;

public class AgentConfig {

	private static final String X5_SDK_CLASS = "com.tencent.smtt.sdk.QbSdk";
	private static final AgentConfig INSTANCE = new AgentConfig();

	private final boolean x5Enabled;

	private AgentConfig() {
		boolean found;
		try {
			Class.forName(X5_SDK_CLASS, false, AgentConfig.class.getClassLoader());
			found = true;
		} catch (ClassNotFoundException e) {
			found = false;
		}
		this.x5Enabled = found;
	}

	public static AgentConfig getInstance() {
		return INSTANCE;
	}

	public boolean isX5Enabled() {
		return x5Enabled;
	}
}
