// Stand-in for the network-monitoring agent's log source (com.networkbench.agent.impl.logging.AgentLogManager):
// one shared AgentLog writing to java.util.logging (logger "networkbench", level FINE).
package com.networkbench.agent.impl.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

public class AgentLogManager {

	private static final AgentLog LOG = new AgentLog() {
		private final Logger logger = Logger.getLogger("networkbench");

		@Override
		public void debug(String message) {
			logger.log(Level.FINE, message);
		}
	};

	public static AgentLog getAgentLog() {
		return LOG;
	}
}
