/*
 * Holds the shop that a coupon belongs to: its id, name, phone, owner id and owner name, plus a
 * map of extra string parameters. The full constructor takes a UserInfo but keeps only that user's
 * name. canMessage reads one flag out of the parameter map.
 */
package com.dormevio.zhiyue.android.model.meta.order;

import com.dormevio.zhiyue.android.api.model.meta.UserInfo;

import java.io.Serializable;
import java.util.Map;

/**
 * 优惠券所属商家
 */
public class ShopInfoMeta implements Serializable {

	String itemId;
	String name;
	String tel;
	String ownerId;
	String ownerName;
	Map<String, String> params;

	public ShopInfoMeta() {
	}

	public ShopInfoMeta(String itemId, String name, String tel, String ownerId, UserInfo ownerUser,
			Map<String, String> params) {
		this.itemId = itemId;
		this.name = name;
		this.tel = tel;
		this.ownerId = ownerId;
		// Only the owner's name is copied from UserInfo. A null ownerUser leaves ownerName null
		// instead of throwing.
		this.ownerName = ownerUser == null ? null : ownerUser.getName();
		this.params = params;
	}

	public boolean canMessage() {
		// Returns true only when params exists and its "message" entry equals the string "1". A
		// missing map, a missing key, or any other value such as "true" or "01" gives false.
		return params != null && "1".equals(params.get("message"));
	}

	public String getItemId() {
		return itemId;
	}

	public void setItemId(String itemId) {
		this.itemId = itemId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getOwnerId() {
		return ownerId;
	}

	public void setOwnerId(String ownerId) {
		this.ownerId = ownerId;
	}

	public String getOwnerName() {
		return ownerName;
	}

	public void setOwnerName(String ownerName) {
		this.ownerName = ownerName;
	}

	public Map<String, String> getParams() {
		return params;
	}

	public void setParams(Map<String, String> params) {
		this.params = params;
	}
}
