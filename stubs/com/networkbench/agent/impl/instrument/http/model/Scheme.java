// Stand-in for the network-monitoring agent's URL scheme type (com.networkbench.agent.impl.instrument.http.model.Scheme).
package com.networkbench.agent.impl.instrument.http.model;

public enum Scheme {
	HTTP("http"), HTTPS("https");

	private final String text;

	Scheme(String text) {
		this.text = text;
	}

	@Override
	public String toString() {
		return text;
	}
}
