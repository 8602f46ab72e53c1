/*
 * Checks a phone number by POST to the enter/check/mobile endpoint, sending it under the key tel
 * in a JSON body, and parses the reply into a BaseEntity.
 */
package com.caldalor.manager;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.caldalor.entity.BaseEntity;
import com.veldedor.request.ex.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述: 校验手机
 *
 */
public class CheckPhoneManager extends AbstractWebLoadManager<BaseEntity> {

    /**
     * 发起校验手机
     */
    public void checkPhone(String phone) {
        RequestParams params = new RequestParams();
        JSONObject jsonObject = new JSONObject();
        try {
            // If phone is null the tel key is omitted, because put with a null value removes the
            // mapping, and the body becomes {}.
            jsonObject.put("tel", phone);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        params.putParams(jsonObject.toString());

        String url = "http://203.0.113.10/rest/rest/enter/check/mobile";

        startLoadPost(url, params);
    }

    @Override
    protected BaseEntity paserJSON(String s) {
        BaseEntity info = null;
        if (TextUtils.isEmpty(s)) {
            info = null;
        } else {
            Gson gson = new Gson();
            // Parsed through the class literal; any Gson exception is caught in the base task and
            // delivered as null.
            info = gson.fromJson(s, BaseEntity.class);
        }
        return info;
    }
}
