/*
 * Request body holding an app id and a new description string for a provider; both are null until
 * set and are passed along unchecked.
 */
package com.dormevio.zhiyue.android.model.meta.serviceProvider;

import java.io.Serializable;

public class ProviderDescriptionPatchMeta implements Serializable {

	String app_id;
	String description;

	public String getApp_id() {
		return app_id;
	}

	public void setApp_id(String app_id) {
		this.app_id = app_id;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
