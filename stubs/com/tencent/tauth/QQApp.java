// Stand-in for the QQ app and QQ's server: the signed-in account and the share inbox, which
// com.tencent.connect.common.AssistActivity and com.tencent.connect.UserInfo answer from.
// No account is signed in: sign-in is refused until a test's own call to acceptSignIn sets one.
package com.tencent.tauth;

import java.util.ArrayList;
import java.util.List;

public final class QQApp {

	public static final class Account {
		public final String openId;
		public final String accessToken;
		public final long expiresInSeconds;
		public final String nickname;
		public final String gender;
		public final String figureUrl;

		Account(String openId, String accessToken, long expiresInSeconds, String nickname, String gender,
				String figureUrl) {
			this.openId = openId;
			this.accessToken = accessToken;
			this.expiresInSeconds = expiresInSeconds;
			this.nickname = nickname;
			this.gender = gender;
			this.figureUrl = figureUrl;
		}
	}

	private static Account account;
	private static final List<String> shared = new ArrayList<String>();

	private QQApp() {
	}

	/** gender as QQ gives it ("男"/"女"); figureUrl the avatar's address. */
	public static synchronized void acceptSignIn(String openId, String accessToken, long expiresInSeconds,
			String nickname, String gender, String figureUrl) {
		account = new Account(openId, accessToken, expiresInSeconds, nickname, gender, figureUrl);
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
