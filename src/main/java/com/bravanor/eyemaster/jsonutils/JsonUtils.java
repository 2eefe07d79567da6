/*
 * Shared Gson wrapper: one eagerly created instance parses JSON into a class or a typed list, and
 * any parsing exception becomes a null result.
 */
package com.bravanor.eyemaster.jsonutils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * JSON 解析（Gson，属性名即 JSON 名）
 */
public class JsonUtils {
	private static final JsonUtils instance = new JsonUtils();
	private final Gson gson = new Gson();

	public static JsonUtils shareJsonUtils() {
		return instance;
	}

	/** 解析失败返回 null */
	public <T> T parseJson2Obj(String json, Class<T> cls) {
		try {
			return gson.fromJson(json, cls);
		} catch (Exception e) {
			return null;
		}
	}

	/** 解析 JSON 数组，失败返回 null */
	public <T> List<T> parseJson2List(String json, Class<T> cls) {
		try {
			// getParameterized builds the List<cls> type at runtime, since the generic type
			// parameter alone carries no element type for Gson.
			return gson.fromJson(json, TypeToken.getParameterized(List.class, cls).getType());
		} catch (Exception e) {
			return null;
		}
	}
}
