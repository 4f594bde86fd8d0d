// Stand-in for the network-monitoring agent's call-stack helper (com.networkbench.agent.impl.socket.CallStackMatcher).
package com.networkbench.agent.impl.socket;

import java.util.regex.Pattern;

public class CallStackMatcher {

	/** A regex matching any class name inside one of the given packages, e.g. {"java"} -> ^(java)\..* */
	public static String toRegex(String[] packages) {
		StringBuilder sb = new StringBuilder("^(");
		for (int i = 0; i < packages.length; i++) {
			if (i > 0) {
				sb.append('|');
			}
			sb.append(Pattern.quote(packages[i]));
		}
		return sb.append(")\\..*").toString();
	}

	/** Whether a class with one of the given simple names is on the current thread's call stack. */
	public static boolean matchesCaller(String[] simpleClassNames) {
		for (StackTraceElement frame : Thread.currentThread().getStackTrace()) {
			String className = frame.getClassName();
			String simple = className.substring(className.lastIndexOf('.') + 1);
			int inner = simple.indexOf('$');
			if (inner >= 0) {
				simple = simple.substring(0, inner);
			}
			for (String name : simpleClassNames) {
				if (simple.equals(name)) {
					return true;
				}
			}
		}
		return false;
	}
}
