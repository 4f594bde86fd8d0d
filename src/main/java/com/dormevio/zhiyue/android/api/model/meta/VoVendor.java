/*
 * Describes an external vendor account by id, name and url, with two int markers, binded and
 * spaceForbade, and an optional key pair. The ints are kept as raw numbers, and no method here
 * turns them into booleans, so callers decide what each value means.
 */
package com.dormevio.zhiyue.android.api.model.meta;

import java.io.Serializable;

public class VoVendor implements Serializable {

	String id;
	String name;
	String url;
	int binded;
	int spaceForbade;
	VendorKey key;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getBinded() {
		return binded;
	}

	public void setBinded(int binded) {
		this.binded = binded;
	}

	public int getSpaceForbade() {
		return spaceForbade;
	}

	public void setSpaceForbade(int spaceForbade) {
		this.spaceForbade = spaceForbade;
	}

	public VendorKey getKey() {
		return key;
	}

	public void setKey(VendorKey key) {
		this.key = key;
	}

	/**
	 * The token and secret are held as plain strings and are serialized together with the vendor.
	 */
	public static class VendorKey implements Serializable {

		String token;
		String secret;

		public String getToken() {
			return token;
		}

		public void setToken(String token) {
			this.token = token;
		}

		public String getSecret() {
			return secret;
		}

		public void setSecret(String secret) {
			this.secret = secret;
		}
	}
}
