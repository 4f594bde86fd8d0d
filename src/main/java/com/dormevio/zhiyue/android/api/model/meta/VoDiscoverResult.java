/*
 * Holds discover results as two separate lists, groups and users; either can be null when not set,
 * and nothing links one list to the other.
 */
package com.dormevio.zhiyue.android.api.model.meta;

import java.io.Serializable;
import java.util.List;

public class VoDiscoverResult implements Serializable {

	List<VoDiscoverGroup> groups;
	List<VoUserMe> users;

	public List<VoDiscoverGroup> getGroups() {
		return groups;
	}

	public void setGroups(List<VoDiscoverGroup> groups) {
		this.groups = groups;
	}

	public List<VoUserMe> getUsers() {
		return users;
	}

	public void setUsers(List<VoUserMe> users) {
		this.users = users;
	}
}
