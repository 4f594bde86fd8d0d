/*
 * Persists per-app local settings in one SharedPreferences file named PREFS_NAME plus the app id.
 * Most accessors go through small typed get and put helpers, and every write commits
 * synchronously; writing a null string removes the key. Keys that belong to a user, phone or
 * device are built by appending that id to a prefix, either through k() or, for two-part keys, as
 * prefix, id, "_" and a second id. Each getter supplies its own default for a missing key.
 */
package com.dormevio.zhiyue.android.utils;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 每个应用的本地设置，保存在SharedPreferences里。与用户相关的值按用户id分开保存
 */
public class UserSettings {

	/**
	 * The file name is this prefix followed by the appId given to the constructor, so each app id
	 * keeps separate settings.
	 */
	static final String PREFS_NAME = "zhiyue_settings_";

	static final String KEY_USER_ID = "user_id";
	static final String KEY_USER_TOKEN = "user_token";
	static final String KEY_USER_SALT = "user_salt";
	static final String KEY_USER_APP_KEY = "user_app_key";
	static final String KEY_USER_AVATAR = "user_avatar";
	/**
	 * Prefixes ending in "_" are completed with an id at each call; the others are used as
	 * complete keys.
	 */
	static final String KEY_USER_DESC = "user_desc_";
	static final String KEY_VIP = "vip";
	static final String KEY_HOST_QUERY_URL = "host_query_url";
	static final String KEY_ARTICLE_FONT_SIZE = "article_font_size";
	static final String KEY_READ_MODE = "read_mode";
	static final String KEY_AUTO_SHARE_LIKE = "auto_share_like";
	static final String KEY_GET_MORE_BY_WIFI = "get_more_by_wifi";
	static final String KEY_NEED_CHECK_UPDATE = "need_check_update";
	static final String KEY_APP_COUNT = "app_count_";
	static final String KEY_MODIFIED_CLIPS = "modified_clips_";
	static final String KEY_USER_LEVEL_UP = "user_level_up_";
	static final String KEY_NOTICE = "notice_";
	static final String KEY_FUNCTION_NOTICE = "function_notice_";
	static final String KEY_PRODUCT_NOTICE = "product_notice_";
	static final String KEY_CLIP_SEARCH_HISTORY = "clip_search_history_";
	static final String KEY_GRAB_ALERT = "grab_alert_";
	static final String KEY_SHARED_GRAB = "shared_grab_";
	static final String KEY_SHARED_TO_GRAB = "shared_to_grab_";
	static final String KEY_LAST_BAIDU_CID = "last_baidu_cid";
	static final String KEY_LAST_BAIDU_CID_TIME = "last_baidu_cid_time";
	static final String KEY_LAST_CID = "last_cid";
	static final String KEY_LAST_CID_TIME = "last_cid_time";
	static final String KEY_LAST_CHATTING_TIME = "last_chatting_time";
	static final String KEY_LAST_BUYER_PHONE = "last_buyer_phone_";
	static final String KEY_ORDER_USER_DATA = "order_user_data_";
	static final String KEY_LAST_PUBLISH_CLIP = "last_publish_clip_";
	static final String KEY_LAST_PUBLISH_CLIP_TAG = "last_publish_clip_tag_";
	static final String KEY_LAST_SHOW_AD = "last_show_ad_";
	static final String KEY_LAST_SHOW_AD_TIME = "last_show_ad_time_";
	static final String KEY_LAST_USER_CANCEL = "last_user_cancel_";
	static final String KEY_LAST_SMS = "last_sms_";
	static final String KEY_LAST_VIP_CENTER_LOAD_USER = "last_vip_center_load_user_";
	static final String KEY_SERVICE_ADDR_ALERT_GPS = "service_addr_alert_gps_";
	static final String KEY_SELECTED_REGION = "selected_region";
	static final String KEY_SUB_APPID = "sub_appid";
	static final String KEY_SHOW_LOCATION_DIALOG = "show_location_dialog_";
	static final String KEY_REGION_LOCATION = "region_location_";
	static final String KEY_SPLASH_NAME = "splash_name";
	static final String KEY_SPLASH_WIDTH = "splash_width";
	static final String KEY_SPLASH_HEIGHT = "splash_height";
	static final String KEY_SPLASH_TIME = "splash_time";

	final SharedPreferences prefs;

	public UserSettings(Context context, String appId) {
		prefs = context.getSharedPreferences(PREFS_NAME + appId, Context.MODE_PRIVATE);
	}

	private String getString(String key, String def) {
		return prefs.getString(key, def);
	}

	private void putString(String key, String value) {
		// Writing null removes the key, so the matching getter returns its default again.
		if (value == null) {
			// commit writes synchronously and reports success; the result is not checked here or
			// in the other helpers.
			prefs.edit().remove(key).commit();
		} else {
			prefs.edit().putString(key, value).commit();
		}
	}

	private boolean getBoolean(String key, boolean def) {
		return prefs.getBoolean(key, def);
	}

	private void putBoolean(String key, boolean value) {
		prefs.edit().putBoolean(key, value).commit();
	}

	private long getLong(String key, long def) {
		return prefs.getLong(key, def);
	}

	private void putLong(String key, long value) {
		prefs.edit().putLong(key, value).commit();
	}

	private int getInt(String key, int def) {
		return prefs.getInt(key, def);
	}

	/**
	 * A null id adds nothing, so the key falls back to the bare prefix shared by all null callers,
	 * e.g. k("user_desc_", "42") gives "user_desc_42" and k("user_desc_", null) gives
	 * "user_desc_".
	 */
	private static String k(String key, String id) {
		return key + (id == null ? "" : id);
	}

	// 用户

	public String getUserId() {
		return getString(KEY_USER_ID, "");
	}

	public void setUserId(String userId) {
		putString(KEY_USER_ID, userId);
	}

	public String getUserToken() {
		return getString(KEY_USER_TOKEN, "");
	}

	public void setUserToken(String token) {
		putString(KEY_USER_TOKEN, token);
	}

	public String getUserSalt() {
		return getString(KEY_USER_SALT, "");
	}

	public void setUserSalt(String salt) {
		putString(KEY_USER_SALT, salt);
	}

	public String getUserAppKey() {
		return getString(KEY_USER_APP_KEY, "");
	}

	public void setUserAppKey(String appKey) {
		putString(KEY_USER_APP_KEY, appKey);
	}

	public void setUserAvatar(String avatar) {
		putString(KEY_USER_AVATAR, avatar);
	}

	public String getUserDesc(String userId) {
		return getString(k(KEY_USER_DESC, userId), "");
	}

	public void setUserDesc(String userId, String desc) {
		putString(k(KEY_USER_DESC, userId), desc);
	}

	public void setVip(boolean vip) {
		putBoolean(KEY_VIP, vip);
	}

	public boolean isVip() {
		return getBoolean(KEY_VIP, false);
	}

	// 应用

	public String getHostQueryUrl() {
		return getString(KEY_HOST_QUERY_URL, "");
	}

	public void setHostQueryUrl(String url) {
		putString(KEY_HOST_QUERY_URL, url);
	}

	/**
	 * 文章字号，取值为 WebSettings.TextSize 的名字
	 */
	public String getArticleFontSize() {
		// Defaults to "NORMAL" when never set.
		return getString(KEY_ARTICLE_FONT_SIZE, "NORMAL");
	}

	public void setArticleFontSize(String fontSize) {
		putString(KEY_ARTICLE_FONT_SIZE, fontSize);
	}

	public String getReadMode() {
		// Stored as a string and defaults to "0".
		return getString(KEY_READ_MODE, "0");
	}

	public void setReadMode(String readMode) {
		putString(KEY_READ_MODE, readMode);
	}

	public boolean isAutoShareLike() {
		return getBoolean(KEY_AUTO_SHARE_LIKE, false);
	}

	public void setAutoShareLike(boolean autoShare) {
		putBoolean(KEY_AUTO_SHARE_LIKE, autoShare);
	}

	public boolean isGetMoreByWifi() {
		return getBoolean(KEY_GET_MORE_BY_WIFI, false);
	}

	public void setGetMoreByWifi(boolean value) {
		putBoolean(KEY_GET_MORE_BY_WIFI, value);
	}

	public boolean isNeedCheckUpdate() {
		// Unlike most flags here, this defaults to true until set.
		return getBoolean(KEY_NEED_CHECK_UPDATE, true);
	}

	public void setNeedCheckUpdate(boolean value) {
		putBoolean(KEY_NEED_CHECK_UPDATE, value);
	}

	public String getAppCount(String userId) {
		return getString(k(KEY_APP_COUNT, userId), "");
	}

	/**
	 * Stored as a raw JSON string per user; parsing is left to the caller.
	 */
	public void setAppCount(String userId, String json) {
		putString(k(KEY_APP_COUNT, userId), json);
	}

	public String getModifiedClips(String userId) {
		return getString(k(KEY_MODIFIED_CLIPS, userId), "");
	}

	public void setModifiedClips(String userId, String json) {
		putString(k(KEY_MODIFIED_CLIPS, userId), json);
	}

	public boolean getUserLevelUp(String userId) {
		return getBoolean(k(KEY_USER_LEVEL_UP, userId), false);
	}

	public void setUserLevelUp(String userId, boolean levelUp) {
		putBoolean(k(KEY_USER_LEVEL_UP, userId), levelUp);
	}

	// 通知设置

	public boolean getBoolNoticeSetting(String userId, String key) {
		// Notice settings default to true when never stored.
		return getBoolNoticeSetting(userId, key, true);
	}

	public boolean getBoolNoticeSetting(String userId, String key, boolean def) {
		// The key is concatenated directly instead of through k(), so a null user id is written as
		// the text "null", e.g. "notice_null_sound".
		return getBoolean(KEY_NOTICE + userId + "_" + key, def);
	}

	public void setNoticeSetting(String userId, String key, boolean value) {
		putBoolean(KEY_NOTICE + userId + "_" + key, value);
	}

	public String getStringNoticeSetting(String userId, String key) {
		// Shares its key space with the boolean notice settings; reading a key stored as a boolean
		// throws ClassCastException, so each key must keep one type.
		return getString(KEY_NOTICE + userId + "_" + key, "");
	}

	public void setNoticeSettingString(String userId, String key, String value) {
		putString(KEY_NOTICE + userId + "_" + key, value);
	}

	/**
	 * 功能提示是否已看过
	 */
	public boolean getFunctionNotice(String userId, String function) {
		// Two-part key per user and function, defaulting to false until marked.
		return getBoolean(KEY_FUNCTION_NOTICE + userId + "_" + function, false);
	}

	public void setFunctionNotice(String userId, String function, boolean value) {
		putBoolean(KEY_FUNCTION_NOTICE + userId + "_" + function, value);
	}

	public boolean getProductNotice(String userId) {
		return getBoolean(k(KEY_PRODUCT_NOTICE, userId), false);
	}

	public void setProductNotice(String userId, boolean closed) {
		putBoolean(k(KEY_PRODUCT_NOTICE, userId), closed);
	}

	// 搜索、抢

	public String getClipSearchHistory(String userId) {
		return getString(k(KEY_CLIP_SEARCH_HISTORY, userId), "");
	}

	public void setClipSearchHistory(String userId, String json) {
		putString(k(KEY_CLIP_SEARCH_HISTORY, userId), json);
	}

	public boolean getGrabAlertState(String userId) {
		return getBoolean(k(KEY_GRAB_ALERT, userId), false);
	}

	public void setGrabAlertState(String userId, boolean read) {
		putBoolean(k(KEY_GRAB_ALERT, userId), read);
	}

	/**
	 * 抢的弹框已关闭的次数
	 */
	public int getSharedGrab(String articleId, String userId) {
		// Counts are kept per article and user and default to 0.
		return getInt(KEY_SHARED_GRAB + articleId + "_" + userId, 0);
	}

	public void setSharedGrab(String articleId, String userId, int closeTimes) {
		// Writes the int through the editor directly rather than a helper, still with a
		// synchronous commit.
		prefs.edit().putInt(KEY_SHARED_GRAB + articleId + "_" + userId, closeTimes).commit();
	}

	/**
	 * 用户是否分享过抢
	 */
	public void setSharedGrab(String userId, boolean shared) {
		// This overload stores a boolean under the prefix plus the user id, while the
		// three-argument form stores an int under prefix, article id, "_" and user id, so the two
		// use different keys.
		putBoolean(k(KEY_SHARED_GRAB, userId), shared);
	}

	public void setSharedToGrab(String articleId, String userId, boolean shared) {
		// Kept per article and user under its own prefix.
		putBoolean(KEY_SHARED_TO_GRAB + articleId + "_" + userId, shared);
	}

	// 推送

	public String getLastBaiduCid() {
		return getString(KEY_LAST_BAIDU_CID, "");
	}

	public void setLastBaiduCid(String cid) {
		putString(KEY_LAST_BAIDU_CID, cid);
	}

	public long getLastBaiduCidCommiteTime() {
		// Zero means no commit time has been stored.
		return getLong(KEY_LAST_BAIDU_CID_TIME, 0);
	}

	public void setLastBaiduCidCommiteTime(long time) {
		putLong(KEY_LAST_BAIDU_CID_TIME, time);
	}

	public String getLastCid() {
		return getString(KEY_LAST_CID, "");
	}

	public void setLastCid(String cid) {
		putString(KEY_LAST_CID, cid);
	}

	public long getLastCidCommiteTime() {
		return getLong(KEY_LAST_CID_TIME, 0);
	}

	public void setLastCidCommiteTime(long time) {
		putLong(KEY_LAST_CID_TIME, time);
	}

	public long getLastChattingTime() {
		// Zero means no chat time has been stored.
		return getLong(KEY_LAST_CHATTING_TIME, 0);
	}

	public void setLastChattingTime(long time) {
		putLong(KEY_LAST_CHATTING_TIME, time);
	}

	// 订单

	public String getLastBuyerPhone(String userId) {
		return getString(k(KEY_LAST_BUYER_PHONE, userId), "");
	}

	public void setLastBuyerPhone(String userId, String phone) {
		putString(k(KEY_LAST_BUYER_PHONE, userId), phone);
	}

	/**
	 * 下单时填写过的联系信息（name、addr等）
	 */
	public Map<String, String> getOrderUserDataMap(String userId) {
		// Always returns a map, empty when nothing is stored or the JSON cannot be parsed; values
		// are read with optString, so non-string JSON values come back as their string form.
		Map<String, String> map = new HashMap<String, String>();
		// The default is null rather than a string so that isNotBlank handles a missing key and a
		// blank value the same way.
		String json = getString(k(KEY_ORDER_USER_DATA, userId), null);
		if (StringUtils.isNotBlank(json)) {
			try {
				JSONObject obj = new JSONObject(json);
				Iterator<String> keys = obj.keys();
				while (keys.hasNext()) {
					String key = keys.next();
					map.put(key, obj.optString(key));
				}
			} catch (JSONException e) {
			}
		}
		return map;
	}

	// 发布

	public String getLastPublishClip(String userId) {
		return getString(k(KEY_LAST_PUBLISH_CLIP, userId), "");
	}

	public void setLastPublishClip(String userId, String clipId) {
		putString(k(KEY_LAST_PUBLISH_CLIP, userId), clipId);
	}

	public String getLastPublishClipTag(String userId) {
		return getString(k(KEY_LAST_PUBLISH_CLIP_TAG, userId), "");
	}

	public void setLastPublishClipTag(String userId, String tagId) {
		putString(k(KEY_LAST_PUBLISH_CLIP_TAG, userId), tagId);
	}

	// 广告

	public String getLastShowAd(String userId) {
		return getString(k(KEY_LAST_SHOW_AD, userId), "");
	}

	/**
	 * Stores an article id per user.
	 */
	public void setLastShowAd(String userId, String articleId) {
		putString(k(KEY_LAST_SHOW_AD, userId), articleId);
	}

	public long getLastShowAdTime(String userId) {
		// Zero when no ad time has been stored for this user.
		return getLong(k(KEY_LAST_SHOW_AD_TIME, userId), 0);
	}

	public void setLastShowAdTime(String userId, long time) {
		putLong(k(KEY_LAST_SHOW_AD_TIME, userId), time);
	}

	public String getLastUserCancel(String userId) {
		return getString(k(KEY_LAST_USER_CANCEL, userId), "");
	}

	public void setLastUserCancel(String userId, String articleId) {
		putString(k(KEY_LAST_USER_CANCEL, userId), articleId);
	}

	// 其他

	/**
	 * 上次给这个手机号发验证短信的时间
	 */
	public long getLastSms(String phone) {
		// Keyed by phone number rather than user id, with 0 when no time is stored.
		return getLong(k(KEY_LAST_SMS, phone), 0);
	}

	public void setLastSms(String phone, long time) {
		putLong(k(KEY_LAST_SMS, phone), time);
	}

	public long getLastVipCenterLoadUserTime(String userId) {
		return getLong(k(KEY_LAST_VIP_CENTER_LOAD_USER, userId), 0);
	}

	public void setLastVipCenterLoadUserTime(String userId, long time) {
		putLong(k(KEY_LAST_VIP_CENTER_LOAD_USER, userId), time);
	}

	/**
	 * 是否还要提示打开GPS
	 */
	public boolean getServiceProductAddrAlertOpenGps(String userId) {
		// Defaults to true; the setter takes no value and only ever writes false, so once set the
		// flag stays off for that user.
		return getBoolean(k(KEY_SERVICE_ADDR_ALERT_GPS, userId), true);
	}

	public void setServiceProductAddrAlertOpenGps(String userId) {
		putBoolean(k(KEY_SERVICE_ADDR_ALERT_GPS, userId), false);
	}

	// 地区

	/**
	 * 选中的地区（JSON，含appId）
	 */
	public String getSelectedRegion() {
		return getString(KEY_SELECTED_REGION, "");
	}

	public void setSelectedRegion(String json) {
		putString(KEY_SELECTED_REGION, json);
	}

	/**
	 * 切换到的地区应用
	 */
	public void setSubAppid(String appId) {
		putString(KEY_SUB_APPID, appId);
	}

	public boolean getShowLocationDialog(String deviceId) {
		// Defaults to true per device id until set.
		return getBoolean(k(KEY_SHOW_LOCATION_DIALOG, deviceId), true);
	}

	public void setShowLocationDialog(String deviceId, boolean show) {
		putBoolean(k(KEY_SHOW_LOCATION_DIALOG, deviceId), show);
	}

	public void setRegionLocation(String deviceId, boolean allowed) {
		// Stored per device id.
		putBoolean(k(KEY_REGION_LOCATION, deviceId), allowed);
	}

	// 闪屏广告

	public void setSplashStoreInfo(String name, int width, int height, int time) {
		// All four splash fields go into one editor and are committed together.
		prefs.edit().putString(KEY_SPLASH_NAME, name).putInt(KEY_SPLASH_WIDTH, width)
				.putInt(KEY_SPLASH_HEIGHT, height).putInt(KEY_SPLASH_TIME, time).commit();
	}

	public String getStoredSplashName() {
		return getString(KEY_SPLASH_NAME, "");
	}

	public int getStoredSplashWidth() {
		// A 640 by 1136 size is used when nothing has been stored.
		return getInt(KEY_SPLASH_WIDTH, 640);
	}

	public int getStoredSplashHeight() {
		return getInt(KEY_SPLASH_HEIGHT, 1136);
	}

	public int getStoredSplashTime() {
		// Defaults to 4 when unset.
		return getInt(KEY_SPLASH_TIME, 4);
	}
}
