/*
 * Turns JSON text into model objects, lists, maps, sets or org.json trees. Every entry point
 * returns null for null or blank text and wraps any parse failure, together with the offending
 * text, in DataParserException. The typed readers use the shared JsonObjectMapper unless a mapper
 * is passed in.
 */
package com.dormevio.zhiyue.android.utils.json;

import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 把JSON文本转成模型对象。空文本得到null，格式错误抛出DataParserException
 */
public class JsonParser {

	public static <T> T getValue(String json, Class<T> clazz) throws DataParserException {
		return getValue(JsonObjectMapper.getObjectMapper(), json, clazz);
	}

	public static <T> T getValue(ObjectMapper mapper, String json, Class<T> clazz) throws DataParserException {
		if (StringUtils.isBlank(json)) {
			return null;
		}
		try {
			return mapper.readValue(json, clazz);
		} catch (IOException e) {
			throw new DataParserException(json, e);
		} catch (IllegalArgumentException e) {
			// IllegalArgumentException is wrapped as well, so callers see a single exception type
			// for bad input.
			throw new DataParserException(json, e);
		}
	}

	/**
	 * 读取本地保存的JSON（JsonWriter写出的）
	 */
	public static <T> T getValueEx(String json, Class<T> clazz) throws DataParserException {
		// Reads with the same shared mapper and rules as getValue.
		return getValue(JsonObjectMapper.getObjectMapper(), json, clazz);
	}

	public static <T> ArrayList<T> getArray(String json, Class<T> clazz) throws DataParserException {
		ObjectMapper mapper = JsonObjectMapper.getObjectMapper();
		// Builds the ArrayList<T> type at runtime, since the element class is not available
		// through generics. With the shared mapper, a lone value such as "a" gives a one-element
		// list.
		return read(mapper, json, mapper.getTypeFactory().constructCollectionType(ArrayList.class, clazz));
	}

	public static <T> ArrayList<T> getArrayEx(String json, Class<T> clazz) throws DataParserException {
		// Same as getArray.
		return getArray(json, clazz);
	}

	public static <K, V> HashMap<K, V> getMap(String json, Class<K> keyClass, Class<V> valueClass)
			throws DataParserException {
		ObjectMapper mapper = JsonObjectMapper.getObjectMapper();
		// Keys are converted from the JSON property names to keyClass.
		return read(mapper, json, mapper.getTypeFactory().constructMapType(HashMap.class, keyClass, valueClass));
	}

	public static <T> HashSet<T> getHashSet(String json, Class<T> clazz) throws DataParserException {
		ObjectMapper mapper = JsonObjectMapper.getObjectMapper();
		return read(mapper, json, mapper.getTypeFactory().constructCollectionType(HashSet.class, clazz));
	}

	private static <T> T read(ObjectMapper mapper, String json, JavaType type) throws DataParserException {
		if (StringUtils.isBlank(json)) {
			return null;
		}
		try {
			return mapper.readValue(json, type);
		} catch (IOException e) {
			throw new DataParserException(json, e);
		} catch (IllegalArgumentException e) {
			throw new DataParserException(json, e);
		}
	}

	public static JSONObject toJsonObject(String json) throws DataParserException {
		if (StringUtils.isBlank(json)) {
			return null;
		}
		try {
			// Uses org.json rather than Jackson, so the shared mapper's settings do not apply
			// here.
			return new JSONObject(json);
		} catch (JSONException e) {
			throw new DataParserException(json, e);
		}
	}

	public static JSONArray toJsonArray(String json) throws DataParserException {
		if (StringUtils.isBlank(json)) {
			return null;
		}
		try {
			return new JSONArray(json);
		} catch (JSONException e) {
			throw new DataParserException(json, e);
		}
	}
}
