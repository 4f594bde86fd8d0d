/*
 * Loads the bundled JSON parameters once into a static cache, then builds a flat parameter object
 * for each app. Keys come from "defaults" and are overwritten by that app's entry under "apps". A
 * sub-app without its own entry takes its "type" from "subAppType", or VIP when that is absent.
 * The accessors read this merged object with fixed fallbacks: "" for strings, false for booleans
 * and a named default for each enum. ofOrdinal maps the server's numeric build parameters onto the
 * same enums.
 */
package com.dormevio.zhiyue.android;

import android.content.Context;

import com.dormevio.zhiyue.android.api.model.meta.BuildParam;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.Locale;

/**
 * 应用的编译参数：读取随应用发布的 res/raw/app_params.json。
 * defaults 是默认值，apps 中可以按应用号覆盖；没有单独配置的子应用使用 subAppType 作为类型。
 */
public class AppParams {

	private static final String TAG = "AppParams";

	public enum AppType {
		MEDIA, VIP, PORTAL, REGION, MOMMY, MAX
	}

	/**
	 * 导航方式：侧边菜单、九宫格、底部固定导航
	 */
	public enum NavType {
		MENU, CUBE, FIX
	}

	/**
	 * 九宫格导航的排列
	 */
	public enum NavBlockType {
		NORMAL, VERTICAL, HORIZONTAL
	}

	/**
	 * 固定导航的样式
	 */
	public enum FixNavType {
		NORMAL, DISTRICT
	}

	public enum PushType {
		NONE, BAIDU, GETUI
	}

	public enum AdType {
		NONE, BAIDU
	}

	/**
	 * 文章分享开关
	 */
	public enum ArticleShareStat {
		ALL_OPEN, ALL_CLOSE
	}

	/**
	 * Parsed once under the class lock and shared by every instance.
	 */
	static JSONObject settings;

	final String appId;
	final JSONObject params;

	public AppParams(Context context, String appId, boolean isSubApp) {
		this.appId = appId;
		this.params = load(context, appId, isSubApp);
	}

	static synchronized JSONObject readSettings(Context context) {
		if (settings == null) {
			// A read or parse failure throws IllegalStateException and leaves settings null, so
			// the next call tries again instead of running with empty parameters.
			InputStream in = context.getResources().openRawResource(R.raw.app_params);
			try {
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				int count;
				while ((count = in.read(buffer)) != -1) {
					bos.write(buffer, 0, count);
				}
				settings = new JSONObject(new String(bos.toByteArray(), "UTF-8"));
			} catch (IOException e) {
				throw new IllegalStateException("app_params unreadable", e);
			} catch (JSONException e) {
				throw new IllegalStateException("app_params malformed", e);
			} finally {
				try {
					in.close();
				} catch (IOException ignored) {
				}
			}
		}
		return settings;
	}

	private static JSONObject load(Context context, String appId, boolean isSubApp) {
		JSONObject all = readSettings(context);
		JSONObject merged = new JSONObject();
		try {
			// Defaults go in first, then the app's own keys overwrite them one by one; a nested
			// object is replaced whole, not merged. Example: defaults {"nav":"MENU","theme":"Red"}
			// with app {"nav":"FIX"} gives {"nav":"FIX","theme":"Red"}.
			copy(all.optJSONObject("defaults"), merged);
			JSONObject apps = all.optJSONObject("apps");
			JSONObject own = apps != null ? apps.optJSONObject(appId) : null;
			// Only a sub-app with no entry of its own gets this. A top-level app with no entry
			// keeps the defaults' "type", or MEDIA if there is none.
			if (own == null && isSubApp) {
				merged.put("type", merged.optString("subAppType", AppType.VIP.name()));
			}
			copy(own, merged);
		} catch (JSONException e) {
			// Keys copied before the exception stay in the returned object.
			Log.e(TAG, e);
		}
		return merged;
	}

	private static void copy(JSONObject from, JSONObject to) throws JSONException {
		if (from == null) {
			return;
		}
		Iterator<String> keys = from.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			to.put(key, from.get(key));
		}
	}

	static <E extends Enum<E>> E toEnum(Class<E> type, String name, E def) {
		if (StringUtils.isBlank(name)) {
			return def;
		}
		try {
			// Trims the text and upper-cases it in Locale.US, so " cube " becomes CUBE under any
			// device locale; unknown names return def.
			return Enum.valueOf(type, name.trim().toUpperCase(Locale.US));
		} catch (IllegalArgumentException e) {
			return def;
		}
	}

	String getString(String key) {
		// A missing key gives ""; a non-string value is returned in its string form.
		return params.optString(key, "");
	}

	boolean getBoolean(String key) {
		return params.optBoolean(key, false);
	}

	<E extends Enum<E>> E getEnum(Class<E> type, String key, E def) {
		// A null fallback sends a missing key to toEnum's blank case, which returns def.
		return toEnum(type, params.optString(key, null), def);
	}

	/**
	 * 服务器编译参数里的枚举值（序号），超出范围时为null
	 */
	static <E extends Enum<E>> E ofOrdinal(Class<E> type, int ordinal) {
		E[] values = type.getEnumConstants();
		// Example: NavType has 3 constants, so 1 gives CUBE while 3 or -1 gives null.
		return ordinal >= 0 && ordinal < values.length ? values[ordinal] : null;
	}

	/**
	 * 服务器的编译参数是否为九宫格导航
	 */
	public static boolean isNav(BuildParam buildParam) {
		// An out-of-range ordinal gives null, so the answer is false rather than an exception.
		return ofOrdinal(NavType.class, buildParam.getNavType()) == NavType.CUBE;
	}

	/**
	 * 服务器的编译参数是否为固定导航
	 */
	public static boolean isFixNav(BuildParam buildParam) {
		return ofOrdinal(NavType.class, buildParam.getNavType()) == NavType.FIX;
	}

	public String getAppId() {
		return appId;
	}

	public String appChName() {
		return getString("chName");
	}

	public AppType appType() {
		return getEnum(AppType.class, "type", AppType.MEDIA);
	}

	public NavType navType() {
		return getEnum(NavType.class, "nav", NavType.MENU);
	}

	public NavBlockType navBlockType() {
		return getEnum(NavBlockType.class, "navBlock", NavBlockType.NORMAL);
	}

	public FixNavType fixNavType() {
		return getEnum(FixNavType.class, "fixNav", FixNavType.NORMAL);
	}

	public String theme() {
		return getString("theme");
	}

	public String cuttVersion() {
		return getString("cuttVersion");
	}

	public String secret() {
		return getString("secret");
	}

	public PushType getPushType() {
		return getEnum(PushType.class, "push", PushType.NONE);
	}

	public String getPushKey() {
		return getString("pushKey");
	}

	public String qqKey() {
		return getString("qqKey");
	}

	public String wxKey() {
		return getString("wxKey");
	}

	public String getMochuangAndroidKey() {
		return getString("mochuangKey");
	}

	public String getTingyunAndroid() {
		return getString("tingyunKey");
	}

	public boolean isPayEnabled() {
		return getBoolean("payEnabled");
	}

	public boolean isRegionEnabled() {
		return getBoolean("regionEnabled");
	}

	public boolean isOrderEnabled() {
		return getBoolean("orderEnabled");
	}

	public boolean isVipSystem() {
		return getBoolean("vipSystem");
	}

	public boolean showSearch() {
		return getBoolean("showSearch");
	}

	public boolean showPublish() {
		return getBoolean("showPublish");
	}

	public boolean showAd() {
		return getBoolean("showAd");
	}

	public AdType adType() {
		return getEnum(AdType.class, "adType", AdType.NONE);
	}

	public String slotId() {
		return getString("slotId");
	}

	public String welcomeSlotId() {
		return getString("welcomeSlotId");
	}

	public ArticleShareStat articleShareStat() {
		return getEnum(ArticleShareStat.class, "articleShareStat", ArticleShareStat.ALL_OPEN);
	}

	public boolean needWaterMark() {
		return getBoolean("needWaterMark");
	}

	public boolean needCover() {
		return getBoolean("needCover");
	}

	public boolean articleNeedImage() {
		return getBoolean("articleNeedImage");
	}

	public boolean showNoteUser() {
		return getBoolean("showNoteUser");
	}

	public boolean showLogo() {
		return getBoolean("showLogo");
	}

	public boolean communityShowLoc() {
		return getBoolean("communityShowLoc");
	}

	public boolean isMpList() {
		return getBoolean("mpList");
	}

	public boolean autoShare() {
		return getBoolean("autoShare");
	}

	public boolean isDebugPush() {
		return getBoolean("debugPush");
	}

	public boolean enableSMS() {
		return getBoolean("enableSMS");
	}

	public boolean needPushService() {
		return getBoolean("needPushService");
	}

	public boolean needSummary() {
		return getBoolean("needSummary");
	}

	public String defaultShowType() {
		return getString("defaultShowType");
	}

	public String feedShowType() {
		return getString("feedShowType");
	}

	public String mainDataType() {
		return getString("mainDataType");
	}

	public String aboutText() {
		return getString("aboutText");
	}

	public String kf() {
		return getString("kf");
	}

	public String verifyHot() {
		return getString("verifyHot");
	}

	public String voiceCode() {
		return getString("voiceCode");
	}

	public String voiceMsg() {
		return getString("voiceMsg");
	}

	public String addrText() {
		return getString("addrText");
	}

	public String trace() {
		return getString("trace");
	}

	public String barUrl() {
		return getString("barUrl");
	}

	/**
	 * 应用二维码图片的id（分享应用时用）
	 */
	public String appQrImage() {
		return getString("appQrImage");
	}

	public String feedTitle() {
		return getString("feedTitle");
	}
}
