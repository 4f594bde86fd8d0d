/*
 * Request body pairing an app id with a list of category strings. The setter stores the list by
 * reference, so later changes to it show through getCategories.
 */
package com.dormevio.zhiyue.android.model.meta.serviceAccount;

import java.io.Serializable;
import java.util.List;

public class CreateProviderCategoryMeta implements Serializable {

	String app_id;
	List<String> categories;

	public String getApp_id() {
		return app_id;
	}

	public void setApp_id(String app_id) {
		this.app_id = app_id;
	}

	public List<String> getCategories() {
		return categories;
	}

	public void setCategories(List<String> categories) {
		this.categories = categories;
	}
}
