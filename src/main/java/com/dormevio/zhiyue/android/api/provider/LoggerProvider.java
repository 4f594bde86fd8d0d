package com.dormevio.zhiyue.android.api.provider;

/**
 * The vocabulary of the usage log: what kind of thing a user acted on, what he did, on which
 * target and with what result.
 */
public class LoggerProvider {

	public enum Type {
		app, column, article
	}

	public enum Action {
		start, enter, exit
	}

	public enum Target {
	}

	public enum Result {
	}

	/**
	 * Only a holder of the enums, so no instance can be made.
	 */
	private LoggerProvider() {
	}
}
