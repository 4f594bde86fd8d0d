/*
 * Serializes any object to a JSON string with the shared Jackson mapper. A Jackson processing
 * failure is rethrown as JsonFormaterException with the same message and cause.
 */
package com.dormevio.zhiyue.android.utils.json;

import com.dormevio.zhiyue.android.api.io.exception.JsonFormaterException;
import com.fasterxml.jackson.core.JsonProcessingException;

/**
 * 把对象按字段写成JSON文本
 */
public class JsonWriter {

	public static String writeValue(Object value) throws JsonFormaterException {
		try {
			return JsonObjectMapper.getObjectMapper().writeValueAsString(value);
		} catch (JsonProcessingException e) {
			throw new JsonFormaterException(e.getMessage(), e);
		}
	}
}
