/*
 * Holds the grab settings reply: a code and message envelope around GrabData, which pairs a list
 * of GrabType entries (id and name) with a list of GrabFee rules. Any level may be null when
 * unset, so data and then each list must be checked before use.
 */
package com.dormevio.zhiyue.android.model.meta.grab;

import java.io.Serializable;
import java.util.List;

/**
 * 抢单的设置：类型与费用
 */
public class GrabSettingsMeta implements Serializable {

	int code;
	String message;
	GrabData data;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public GrabData getData() {
		return data;
	}

	public void setData(GrabData data) {
		this.data = data;
	}

	public static class GrabData implements Serializable {

		List<GrabType> types;
		List<GrabFee> fees;

		public List<GrabType> getTypes() {
			return types;
		}

		public void setTypes(List<GrabType> types) {
			this.types = types;
		}

		public List<GrabFee> getFees() {
			return fees;
		}

		public void setFees(List<GrabFee> fees) {
			this.fees = fees;
		}
	}

	public static class GrabType implements Serializable {

		String id;
		String name;

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}
	}

	/**
	 * 费用：type 1 为收取；style 0 按固定值，1 按比例
	 */
	public static class GrabFee implements Serializable {

		String grabType;
		int type;
		/**
		 * An unset int reads as 0, so a missing style falls under the 0 case in the comment above,
		 * and a missing type is not 1.
		 */
		int style;
		/**
		 * Kept as an unparsed String; it has to be read according to style before any arithmetic.
		 */
		String value;

		public String getGrabType() {
			return grabType;
		}

		public void setGrabType(String grabType) {
			this.grabType = grabType;
		}

		public int getType() {
			return type;
		}

		public void setType(int type) {
			this.type = type;
		}

		public int getStyle() {
			return style;
		}

		public void setStyle(int style) {
			this.style = style;
		}

		public String getValue() {
			return value;
		}

		public void setValue(String value) {
			this.value = value;
		}
	}
}
