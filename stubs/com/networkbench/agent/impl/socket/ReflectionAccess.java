// Stand-in for the network-monitoring agent's reflection helper (com.networkbench.agent.impl.socket.ReflectionAccess).
// On Java 9+ opening java.net members needs --add-opens java.base/java.net=ALL-UNNAMED; without it a member stays
// closed and its later use reports IllegalAccessException to the caller.
package com.networkbench.agent.impl.socket;

import com.networkbench.agent.impl.logging.AgentLogManager;

import java.lang.reflect.AccessibleObject;

public class ReflectionAccess {

	public static void makeAccessible(AccessibleObject first, AccessibleObject[] others) {
		open(first);
		for (AccessibleObject member : others) {
			open(member);
		}
	}

	static boolean open(AccessibleObject member) {
		if (member == null) {
			return false;
		}
		try {
			member.setAccessible(true);
			return true;
		} catch (RuntimeException e) {
			// InaccessibleObjectException (module not opened) or SecurityException
			AgentLogManager.getAgentLog().debug("cannot open " + member + ": " + e);
			return false;
		}
	}
}
