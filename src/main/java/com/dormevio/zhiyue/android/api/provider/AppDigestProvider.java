package com.dormevio.zhiyue.android.api.provider;

import com.dormevio.zhiyue.android.system.SystemManagers;

import java.io.IOException;

/**
 * Keeps the digest map that startup returns, as JSON, beside the other startup data. It is never
 * fetched on its own: the server sends it with startup.
 */
public class AppDigestProvider {

	static final String APP_DIGEST = "app_digest";

	private final ContentStorage storage;

	public AppDigestProvider(SystemManagers systemManagers) {
		// Built with true, like the other startup stores.
		this.storage = new ContentStorage(systemManagers, "appdigest", true);
	}

	public void storeAppDigest(String appDigest) throws IOException {
		// The string is stored as given. It is neither parsed nor checked here.
		storage.store(APP_DIGEST, appDigest);
	}

	/**
	 * Returns null when no digest was saved yet.
	 */
	public String getAppDigest() throws IOException {
		return storage.read(APP_DIGEST);
	}
}
