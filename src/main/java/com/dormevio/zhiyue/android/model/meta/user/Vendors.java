/*
 * List of Vender built from VoVendor entries, with the owning User kept alongside; lookups scan
 * the list in order.
 */
package com.dormevio.zhiyue.android.model.meta.user;

import com.dormevio.zhiyue.android.api.model.meta.VoVendor;
import com.dormevio.zhiyue.android.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户的第三方账号列表
 */
public class Vendors extends ArrayList<Vender> {

	User user;

	public Vendors() {
	}

	public Vendors(List<VoVendor> vendors, User user) {
		// Sizes the backing list to the input count. Null input gives an empty list, and null
		// entries are skipped rather than added.
		super(vendors == null ? 0 : vendors.size());
		this.user = user;
		if (vendors != null) {
			for (VoVendor vendor : vendors) {
				if (vendor != null)
					add(new Vender(vendor));
			}
		}
	}

	public Vender getVendor(String venderId) {
		for (Vender vender : this) {
			// The first match wins, so with duplicate ids only the earliest is returned; null
			// means no entry matched.
			if (StringUtils.equals(vender.getId(), venderId))
				return vender;
		}
		return null;
	}

	public boolean hasBinded() {
		for (Vender vender : this) {
			if (vender.isBinded())
				return true;
		}
		return false;
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}
}
