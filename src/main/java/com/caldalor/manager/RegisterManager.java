/*
 * Registers an account by POST. The JSON body holds the code, the phone number, the password and
 * the device fields, plus a nickname and username taken from the phone number and some fixed
 * defaults. The reply is parsed into a BaseEntity.
 */
package com.caldalor.manager;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.caldalor.entity.BaseEntity;
import com.veldedor.request.ex.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述: 注册
 *
 */
public class RegisterManager extends AbstractWebLoadManager<BaseEntity> {

    /**
     * 发起注册，昵称和用户名取手机号后六位
     */
    public void register(String code, String tel, String password, String deviceType, String deviceId, String deviceToken) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("code", code);
            jsonObject.put("tel", tel);
            jsonObject.put("password", password);
            jsonObject.put("deviceType", deviceType);
            // tel needs at least six characters. substring throws StringIndexOutOfBoundsException
            // for shorter input, and a null tel throws NullPointerException at length(). Neither
            // is caught by the JSONException handler, so the exception leaves register and no
            // request is sent.
            int length = tel.length();
            // Example: tel "12345678901" has length 11, so substring(5, 11) gives "678901", which
            // is used for both nickname and username.
            String lastSixDigits = tel.substring(length - 6, length);
            jsonObject.put("nickname", lastSixDigits);
            jsonObject.put("username", lastSixDigits);
            jsonObject.put("deviceId", deviceId);
            jsonObject.put("deviceToken", deviceToken);
            // email and groupname are sent as empty strings, and status as the string "1" rather
            // than a number.
            jsonObject.put("email", "");
            jsonObject.put("status", "1");
            jsonObject.put("groupname", "");
            jsonObject.put("deviceToken", deviceToken);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestParams params = new RequestParams();
        params.putParams(jsonObject.toString());
        String url = "http://203.0.113.10/rest/rest/enter/goodluck";
        startLoadPost(url, params);
    }

    @Override
    protected BaseEntity paserJSON(String s) {
        BaseEntity info = null;
        if (TextUtils.isEmpty(s)) {
            // A null or empty reply yields null without calling Gson.
            info = null;
        } else {
            Gson gson = new Gson();
            info = gson.fromJson(s, new TypeToken<BaseEntity>() {
            }.getType());
        }
        return info;
    }
}
