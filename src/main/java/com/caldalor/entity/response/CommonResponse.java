package com.caldalor.entity.response;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

/**
 * A single-object answer of the API (port 8011): {"success":true,"status":"success","msg":"","data":{...}}.
 */
public class CommonResponse<T> {
	private boolean success;
	private String status;
	private String msg;
	private T data;

	public static <T> CommonResponse<T> fromJson(String json, Class<T> clazz) {
		return new Gson().fromJson(json, TypeToken.getParameterized(CommonResponse.class, clazz).getType());
	}

	/**
	 * True when "success" is true or "status" is "success".
	 */
	public boolean isSuccess() {
		return success || "success".equals(status);
	}

	public String getMsg() {
		return msg;
	}

	public T getData() {
		return data;
	}
}
