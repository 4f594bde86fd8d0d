// Stand-in for the QQ app's accounts and share inbox, which com.tencent.connect.common.AssistActivity answers from.
// No account is signed in: sign-in is refused until a test's own call to acceptSignIn sets one.
package com.tencent.tauth;

import java.util.ArrayList;
import java.util.List;

public final class QQApp {

	public static final class Account {
		public final String openId;
		public final String accessToken;
		public final long expiresInSeconds;

		Account(String openId, String accessToken, long expiresInSeconds) {
			this.openId = openId;
			this.accessToken = accessToken;
			this.expiresInSeconds = expiresInSeconds;
		}
	}

	private static Account account;
	private static final List<String> shared = new ArrayList<String>();

	private QQApp() {
	}

	public static synchronized void acceptSignIn(String openId, String accessToken, long expiresInSeconds) {
		account = new Account(openId, accessToken, expiresInSeconds);
	}

	public static synchronized void refuseSignIn() {
		account = null;
	}

	public static synchronized Account getAccount() {
		return account;
	}

	/** Every share received: "qq|key=value,..." or "qzone|...". */
	public static synchronized List<String> getShared() {
		return new ArrayList<String>(shared);
	}

	public static synchronized void addShared(String report) {
		shared.add(report);
	}
}
