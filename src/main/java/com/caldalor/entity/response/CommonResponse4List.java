package com.caldalor.entity.response;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * A list answer of the API (port 8011): {"success":true,"status":"success","msg":"","data":[...]}.
 */
public class CommonResponse4List<T> {
	private boolean success;
	private String status;
	private List<T> data;

	public static <T> CommonResponse4List<T> fromJson(String json, Class<T> clazz) {
		return new Gson().fromJson(json, TypeToken.getParameterized(CommonResponse4List.class, clazz).getType());
	}

	/**
	 * True when "success" is true or "status" is "success".
	 */
	public boolean isSuccess() {
		return success || "success".equals(status);
	}

	public List<T> getData() {
		return data;
	}
}
