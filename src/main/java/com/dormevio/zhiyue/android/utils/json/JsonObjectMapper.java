/*
 * Holds one Jackson mapper, built once, that JsonParser uses for its typed reads.
 */
package com.dormevio.zhiyue.android.utils.json;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.MapperFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.json.JsonMapper;

/**
 * 全局共用的ObjectMapper：按字段（任意可见性）读写，不使用getter/setter，忽略未知字段
 */
public class JsonObjectMapper {

	/**
	 * Only fields and creators are detected, at any visibility, so getters and setters never take
	 * part. Reading tolerates loose input: an unknown property is skipped, "" for an object
	 * becomes null, a single value fills a one-element list, and an unknown enum name becomes
	 * null. Writing an object with no fields gives {} instead of failing.
	 */
	private static final ObjectMapper objectMapper = JsonMapper.builder()
			.visibility(PropertyAccessor.ALL, JsonAutoDetect.Visibility.NONE)
			.visibility(PropertyAccessor.FIELD, JsonAutoDetect.Visibility.ANY)
			.visibility(PropertyAccessor.CREATOR, JsonAutoDetect.Visibility.ANY)
			.disable(MapperFeature.AUTO_DETECT_GETTERS, MapperFeature.AUTO_DETECT_IS_GETTERS,
					MapperFeature.AUTO_DETECT_SETTERS)
			.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES)
			.enable(DeserializationFeature.ACCEPT_EMPTY_STRING_AS_NULL_OBJECT)
			.enable(DeserializationFeature.ACCEPT_SINGLE_VALUE_AS_ARRAY)
			.enable(DeserializationFeature.READ_UNKNOWN_ENUM_VALUES_AS_NULL)
			.disable(SerializationFeature.FAIL_ON_EMPTY_BEANS)
			.build();

	public static ObjectMapper getObjectMapper() {
		return objectMapper;
	}
}
