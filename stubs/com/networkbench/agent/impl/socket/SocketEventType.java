// Stand-in for the network-monitoring agent's socket event kinds (com.networkbench.agent.impl.socket.SocketEventType).
package com.networkbench.agent.impl.socket;

public enum SocketEventType {
	SOCKET_CONNECT_JAVA(1), SOCKET_INPUTSTREAM(2);

	private final int value;

	SocketEventType(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}
