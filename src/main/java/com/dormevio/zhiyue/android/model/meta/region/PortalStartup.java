/*
 * Holds the startup payload for a portal: a BuildParam and the selected PortalRegion. Both stay
 * null until set.
 */
package com.dormevio.zhiyue.android.model.meta.region;

import com.dormevio.zhiyue.android.api.model.meta.BuildParam;

import java.io.Serializable;

public class PortalStartup implements Serializable {

	BuildParam buildParam;
	PortalRegion region;

	public BuildParam getBuildParam() {
		return buildParam;
	}

	public void setBuildParam(BuildParam buildParam) {
		this.buildParam = buildParam;
	}

	public PortalRegion getRegion() {
		return region;
	}

	public void setRegion(PortalRegion region) {
		this.region = region;
	}
}
