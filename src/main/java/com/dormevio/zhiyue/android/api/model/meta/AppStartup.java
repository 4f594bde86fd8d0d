/*
 * Reply bean bundling session data (result, auth, token, digest), app configuration (build
 * parameters, version, clip columns, settings, CSS, pay items) and user data (profile, feed,
 * contribution, counts, score rules, a first clip page). Each field is independent and any nested
 * object may be null, so readers must check every part they use.
 */
package com.dormevio.zhiyue.android.api.model.meta;

import com.dormevio.zhiyue.android.model.meta.app.AppPayItem;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;

import java.io.Serializable;
import java.util.List;

/**
 * 启动接口的应答，登录注册等接口也以此返回
 */
public class AppStartup implements Serializable {

	/**
	 * result and auth are plain ints with no meaning fixed in this class; both default to 0 when
	 * absent.
	 */
	int result;
	int auth;
	String message;
	/**
	 * A separate copy from the tokens held in BindUser and ActionMessageWithToken; nothing here
	 * keeps them in step.
	 */
	String token;
	String digest;
	BuildParam buildParam;
	AppVersion version;
	List<ClipMeta> columns;
	VoUserMe user;
	VoUserFeeds feed;
	ContribWithUserBvo contrib;
	/**
	 * Kept as the raw AppResourceBvo; this class does not turn it into an AppResource.
	 */
	AppResourceBvo resources;
	/**
	 * Can be passed to a later AppCounts.clipModified as the old counts to find clips whose time
	 * string changed.
	 */
	AppCounts counts;
	VoSetting setting;
	List<ScoreRuleItem> scoreRules;
	/**
	 * A ClipItemPage that carries its own next string.
	 */
	ClipItemPage items;
	VoCss css;
	List<AppPayItem> pay;

	public int getResult() {
		return result;
	}

	public void setResult(int result) {
		this.result = result;
	}

	public int getAuth() {
		return auth;
	}

	public void setAuth(int auth) {
		this.auth = auth;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getDigest() {
		return digest;
	}

	public void setDigest(String digest) {
		this.digest = digest;
	}

	public BuildParam getBuildParam() {
		return buildParam;
	}

	public void setBuildParam(BuildParam buildParam) {
		this.buildParam = buildParam;
	}

	public AppVersion getVersion() {
		return version;
	}

	public void setVersion(AppVersion version) {
		this.version = version;
	}

	public List<ClipMeta> getColumns() {
		return columns;
	}

	public void setColumns(List<ClipMeta> columns) {
		this.columns = columns;
	}

	public VoUserMe getUser() {
		return user;
	}

	public void setUser(VoUserMe user) {
		this.user = user;
	}

	public VoUserFeeds getFeed() {
		return feed;
	}

	public void setFeed(VoUserFeeds feed) {
		this.feed = feed;
	}

	public ContribWithUserBvo getContrib() {
		return contrib;
	}

	public void setContrib(ContribWithUserBvo contrib) {
		this.contrib = contrib;
	}

	public AppResourceBvo getResources() {
		return resources;
	}

	public void setResources(AppResourceBvo resources) {
		this.resources = resources;
	}

	public AppCounts getCounts() {
		return counts;
	}

	public void setCounts(AppCounts counts) {
		this.counts = counts;
	}

	public VoSetting getSetting() {
		return setting;
	}

	public void setSetting(VoSetting setting) {
		this.setting = setting;
	}

	public List<ScoreRuleItem> getScoreRules() {
		return scoreRules;
	}

	public void setScoreRules(List<ScoreRuleItem> scoreRules) {
		this.scoreRules = scoreRules;
	}

	public ClipItemPage getItems() {
		return items;
	}

	public void setItems(ClipItemPage items) {
		this.items = items;
	}

	public VoCss getCss() {
		return css;
	}

	public void setCss(VoCss css) {
		this.css = css;
	}

	public List<AppPayItem> getPay() {
		return pay;
	}

	public void setPay(List<AppPayItem> pay) {
		this.pay = pay;
	}
}
