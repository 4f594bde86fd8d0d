/*
 * Carries the host names from a host query, one String per service: the main host, a log host, an
 * image host, score mall API and page hosts, a shop API host, and hostVerify.
 */
package com.dormevio.zhiyue.android.api.model.meta;

import java.io.Serializable;

/**
 * 主机查询结果：各服务的主机名，hostVerify 用于检查主机可用
 */
public class HostQueryResult implements Serializable {

	String host;
	String hostLog;
	String imageHost;
	String scoreMallApiHost;
	String scoreMallHost;
	String shopApiHost;
	/**
	 * Each field is an independent String with no default, so any host never set stays null, and
	 * nothing here falls back to the main host.
	 */
	String hostVerify;

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public String getHostLog() {
		return hostLog;
	}

	public void setHostLog(String hostLog) {
		this.hostLog = hostLog;
	}

	public String getImageHost() {
		return imageHost;
	}

	public void setImageHost(String imageHost) {
		this.imageHost = imageHost;
	}

	public String getScoreMallApiHost() {
		return scoreMallApiHost;
	}

	public void setScoreMallApiHost(String scoreMallApiHost) {
		this.scoreMallApiHost = scoreMallApiHost;
	}

	public String getScoreMallHost() {
		return scoreMallHost;
	}

	public void setScoreMallHost(String scoreMallHost) {
		this.scoreMallHost = scoreMallHost;
	}

	public String getShopApiHost() {
		return shopApiHost;
	}

	public void setShopApiHost(String shopApiHost) {
		this.shopApiHost = shopApiHost;
	}

	public String getHostVerify() {
		return hostVerify;
	}

	public void setHostVerify(String hostVerify) {
		this.hostVerify = hostVerify;
	}
}
