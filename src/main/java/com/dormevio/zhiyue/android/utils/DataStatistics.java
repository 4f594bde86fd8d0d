/*
 * Models steps of the registration and login flow as TraceActionStamp records. The builder's
 * static methods fix each stamp's kind (entry, process or action) from the overload chosen and
 * take the step's name from the enum constant. toJson turns a stamp into a JSON object and leaves
 * out fields that are null.
 */
package com.dormevio.zhiyue.android.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * 用户行为统计的数据
 */
public class DataStatistics {

	/**
	 * 注册/登录流程中的一步：从哪里进入（entry），做了什么（action），结果如何（errorCode）
	 */
	public static class TraceActionStamp {
		final String kind;
		final String name;
		final String value;
		final List<String> extraItems;
		final String errorCode;

		TraceActionStamp(String kind, String name, String value, List<String> extraItems, String errorCode) {
			this.kind = kind;
			this.name = name;
			this.value = value;
			this.extraItems = extraItems;
			this.errorCode = errorCode;
		}

		/**
		 * Entry and process stamps both count as entries; only action stamps return false.
		 */
		boolean isEntry() {
			return TraceActionCommiterBuilder.KIND_ENTRY.equals(kind)
					|| TraceActionCommiterBuilder.KIND_PROCESS.equals(kind);
		}

		/**
		 * e.g. buildRegActionStamp(SETPASSWD, "x", ERROR_CODE_OK) gives
		 * {"kind":"action","name":"SETPASSWD","value":"x","code":"0"}, with no "extra" key since
		 * extraItems is null.
		 */
		JSONObject toJson() throws JSONException {
			JSONObject json = new JSONObject();
			json.put("kind", kind);
			json.put("name", name);
			if (value != null) {
				json.put("value", value);
			}
			if (extraItems != null) {
				json.put("extra", new JSONArray(extraItems));
			}
			if (errorCode != null) {
				json.put("code", errorCode);
			}
			return json;
		}
	}

	public static class TraceActionCommiterBuilder {

		/**
		 * Result codes passed as errorCode to the action builders.
		 */
		public static final String ERROR_CODE_OK = "0";
		public static final String ERROR_CODE_UNKNOWN = "-1";
		public static final String ERROR_CODE_USER_OPERATION = "-2";

		static final String KIND_ENTRY = "entry";
		static final String KIND_PROCESS = "process";
		static final String KIND_ACTION = "action";

		/**
		 * 注册的入口
		 */
		public enum RegEntryType {
			ME, OTHER, NEIGHBOR, MESSAGE, MESSAGELIST, POST, COMMENT, BLACKLIST, CALLSERVICEPOST, CALLSERVICEORDER
		}

		/**
		 * 注册的方式
		 */
		public enum RegProcessType {
			CONNREG
		}

		/**
		 * 注册过程中的动作
		 */
		public enum RegActionType {
			GETIDENTIFY, CHECKIDENTIFY, SETPASSWD, AUTHRES, SETUSERPROFILE, QQ, WECHAT, WEIBO, TWEIBO, RENREN
		}

		public static TraceActionStamp buildRegEntryStamp(RegEntryType type, String itemId) {
			return new TraceActionStamp(KIND_ENTRY, type.name(), itemId, null, null);
		}

		/**
		 * Shares its name with the entry builder, but the RegProcessType overload makes a process
		 * stamp with no value.
		 */
		public static TraceActionStamp buildRegEntryStamp(RegProcessType type) {
			return new TraceActionStamp(KIND_PROCESS, type.name(), null, null, null);
		}

		public static TraceActionStamp buildRegActionStamp(RegActionType type, String value, String errorCode) {
			return new TraceActionStamp(KIND_ACTION, type.name(), value, null, errorCode);
		}

		/**
		 * Carries a list instead of a single value; toJson puts it under "extra" as a JSON array.
		 */
		public static TraceActionStamp buildRegActionStamp(RegActionType type, List<String> extraItems,
				String errorCode) {
			return new TraceActionStamp(KIND_ACTION, type.name(), null, extraItems, errorCode);
		}
	}
}
