// Stand-in for the network-monitoring agent's log interface (com.networkbench.agent.impl.logging.AgentLog).
package com.networkbench.agent.impl.logging;

public interface AgentLog {

	void debug(String message);
}
