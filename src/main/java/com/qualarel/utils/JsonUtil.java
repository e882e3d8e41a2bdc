/*
 * Converts between objects and JSON using one shared Gson instance, which is reused across calls.
 */
package com.qualarel.utils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

/**
 * json与对象互相转换(Gson)
 * 
 */
public class JsonUtil {
	private static final Gson gson = new Gson();

	/**
	 * 对象转json，空列表为"[]"
	 */
	public static String bean2Json(Object obj) {
		return gson.toJson(obj);
	}

	/**
	 * json转对象，json为null或格式不对时返回null
	 */
	public static <T> T json2Bean(String json, Class<T> cls) {
		try {
			// Any parse error becomes null, so callers cannot tell bad JSON from an absent value
			// and must check for null.
			return gson.fromJson(json, cls);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * json转列表，如 json2List(json, new TypeToken<List<X>>(){})，失败时返回null
	 */
	public static <T> T json2List(String json, TypeToken<T> token) {
		try {
			return gson.fromJson(json, token.getType());
		} catch (Exception e) {
			return null;
		}
	}
}
