// Stand-in for the network-monitoring agent's debug trace (com.networkbench.agent.impl.util.DebugLog).
package com.networkbench.agent.impl.util;

import com.networkbench.agent.impl.logging.AgentLogManager;

public class DebugLog {

	public static void log(String message) {
		AgentLogManager.getAgentLog().debug(message);
	}
}
