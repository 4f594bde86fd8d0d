// Stand-in for the network-monitoring agent's HTTP transaction record (com.networkbench.agent.impl.instrumentation.
// NBSTransactionState): one request/response read off a socket; end() hands it to the agent.
package com.networkbench.agent.impl.instrumentation;

import com.networkbench.agent.impl.NBSAgent;
import com.networkbench.agent.impl.instrument.http.model.Scheme;

import java.net.InetAddress;

public class NBSTransactionState {

	private final String source;
	private final long startTime = System.currentTimeMillis();
	private long endTime;
	private InetAddress address;
	private Scheme scheme = Scheme.HTTP;
	private int port = -1;
	private String carrier;
	private String httpMethod;
	private String host;
	private String path;
	private int statusCode;
	private long bytesSent;
	private long bytesReceived;

	public NBSTransactionState(String source) {
		this.source = source;
	}

	public void setAddress(InetAddress address) {
		this.address = address;
	}

	public void setScheme(Scheme scheme) {
		this.scheme = scheme;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public void setCarrier(String carrier) {
		this.carrier = carrier;
	}

	public void setHttpMethod(String httpMethod) {
		this.httpMethod = httpMethod;
	}

	public String getHttpMethod() {
		return httpMethod;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}

	public void addBytesSent(long n) {
		bytesSent += n;
	}

	public void addBytesReceived(long n) {
		bytesReceived += n;
	}

	/** scheme://host[:port]path; the host is the Host header, else the socket's address. A request to a proxy has the whole URL as its path. */
	public String getUrl() {
		if (path != null && path.contains("://"))
			return path;
		String h = host != null ? host : address != null ? address.getHostAddress() : "unknown";
		boolean defaultPort = port <= 0 || (scheme == Scheme.HTTP && port == 80) || (scheme == Scheme.HTTPS && port == 443);
		String hostPart = h.indexOf(':') >= 0 || defaultPort ? h : h + ":" + port;
		return scheme + "://" + hostPart + (path == null ? "/" : path);
	}

	public void end() {
		if (endTime != 0) {
			return;
		}
		endTime = System.currentTimeMillis();
		NBSAgent.record("http " + this);
	}

	@Override
	public String toString() {
		return source + " " + httpMethod + " " + getUrl() + " status=" + statusCode + " sent=" + bytesSent
				+ " received=" + bytesReceived + " carrier=" + carrier
				+ (endTime == 0 ? "" : " " + (endTime - startTime) + "ms");
	}
}
