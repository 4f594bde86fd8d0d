// Stand-in for the network-monitoring agent's socket event record (com.networkbench.agent.impl.tracing.SocketEvent):
// what a socket call did (kind, host, addresses, port, error) and how long it took (creation to stop()).
package com.networkbench.agent.impl.tracing;

import java.util.Arrays;

public class SocketEvent {

	private final long startTime = System.currentTimeMillis();
	private long endTime;
	private int socketType;
	private String host;
	private String[] addressArray;
	private int port;
	private String connectAddr;
	private int errorNumber;
	private String errormsg;

	public void stop() {
		endTime = System.currentTimeMillis();
	}

	public long getDuration() {
		return (endTime == 0 ? System.currentTimeMillis() : endTime) - startTime;
	}

	public void setSocketType(int socketType) {
		this.socketType = socketType;
	}

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public String[] getAddressArray() {
		return addressArray;
	}

	public void setAddressArray(String[] addressArray) {
		this.addressArray = addressArray;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public void setConnectAddr(String connectAddr) {
		this.connectAddr = connectAddr;
	}

	public void setErrorNumber(int errorNumber) {
		this.errorNumber = errorNumber;
	}

	public void setErrormsg(String errormsg) {
		this.errormsg = errormsg;
	}

	@Override
	public String toString() {
		return "SocketEvent{type=" + socketType + ", host=" + host + ", addresses=" + Arrays.toString(addressArray)
				+ ", port=" + port + ", connectAddr=" + connectAddr + ", error=" + errorNumber
				+ (errormsg == null ? "" : " " + errormsg) + ", " + getDuration() + "ms}";
	}
}
