package com.caldalor.api;

import android.content.Context;

import com.caldalor.config.AppSetting;
import com.caldalor.dao.UserInfoDao;
import com.caldalor.entity.UserInfo;
import com.caldalor.http.HttpClientHelper;
import com.caldalor.utils.StringUtil;

import java.security.MessageDigest;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * Parameters sent with every request to the user and quote API (port 8011).
 */
public class ApiConfig {

    /**
     * The map to send: the common params, then the caller's params (may be null), then "t" (unix
     * seconds), "userId" when a user is logged in, and "token" signing them all.
     */
    public static Map<String, String> initParam(Context context, Map<String, String> params) {
        Map<String, String> map = getCommonMap(context);
        if (params != null) {
            map.putAll(params);
        }
        map.put("t", System.currentTimeMillis() / 1000 + "");
        UserInfo user = new UserInfoDao(context).queryUserInfo();
        if (user != null) {
            map.put("userId", "" + user.getId());
        }
        map.put("token", getToken(context, map));
        return map;
    }

    /**
     * A new mutable map of the app-wide params: appSource, version, market and deviceId.
     */
    public static Map<String, String> getCommonMap(Context context) {
        AppSetting setting = AppSetting.getInstance(context);
        Map<String, String> map = new LinkedHashMap<String, String>();
        map.put("appSource", setting.getAppSource() + "");
        map.put("version", setting.getAppVersion());
        map.put("market", setting.getAppMarket());
        map.put("deviceId", StringUtil.getDeviceId(context));
        return map;
    }

    /**
     * Request signature: MD5 (lower-case hex) of "k=v&k=v..." over the params sorted by key,
     * without "token" itself.
     */
    public static String getToken(Context context, Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<String, String>(params).entrySet()) {
            if (!"token".equals(e.getKey())) {
                sb.append(e.getKey()).append('=').append(e.getValue() == null ? "" : e.getValue()).append('&');
            }
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(sb.toString().getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Returns url?k=v&... with keys and values URL-encoded in UTF-8.
     */
    public static String setParam4get(String url, Map<String, String> params) {
        String query = HttpClientHelper.encodeParams(params);
        if (query.length() == 0) {
            return url;
        }
        return url + (url.contains("?") ? "&" : "?") + query;
    }
}
