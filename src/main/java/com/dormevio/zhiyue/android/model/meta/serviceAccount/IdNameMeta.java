/*
 * Plain id and name pair: the two-argument constructor fills both at once, while the no-arg one
 * leaves both null until the setters run.
 */
package com.dormevio.zhiyue.android.model.meta.serviceAccount;

import java.io.Serializable;

public class IdNameMeta implements Serializable {

	String id;
	String name;

	public IdNameMeta() {
	}

	public IdNameMeta(String id, String name) {
		this.id = id;
		this.name = name;
	}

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
}
