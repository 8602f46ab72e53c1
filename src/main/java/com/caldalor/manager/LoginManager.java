/*
 * Logs in by POST, sending the phone number, the password and three device fields as one JSON
 * body, and parses the reply into a UserEntity that the listener receives through OnEnd.
 */
package com.caldalor.manager;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.caldalor.entity.UserEntity;
import com.veldedor.request.ex.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述: 登录
 *
 */
public class LoginManager extends AbstractWebLoadManager<UserEntity> {

    /**
     * 登录
     */
    public void login(String tel, String password, String deviceType, String deviceId, String deviceToken) {
        // The body has five keys; any null argument drops its key, because put with a null value
        // removes the mapping.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("tel", tel);
            jsonObject.put("password", password);
            jsonObject.put("deviceType", deviceType);
            jsonObject.put("deviceId", deviceId);
            jsonObject.put("deviceToken", deviceToken);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestParams params = new RequestParams();
        // The serialized JSON string is the whole parameter payload that startLoadPost sends.
        params.putParams(jsonObject.toString());
        String url = "http://203.0.113.10/rest/rest/enter/login";

        startLoadPost(url, params);
    }


    @Override
    protected UserEntity paserJSON(String s) {
        UserEntity info = null;
        // An empty reply gives a null user, delivered through OnEnd after OnSucceed has already
        // fired.
        if (TextUtils.isEmpty(s)) {
            info = null;
        } else {
            Gson gson = new Gson();
            info = gson.fromJson(s, new TypeToken<UserEntity>() {
            }.getType());
        }
        return info;
    }
}
