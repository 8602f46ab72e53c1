/*
 * Asks the server to send an SMS code by GET, with the phone number placed in the URL path, and
 * parses the reply into an SmsCodeEntity.
 */
package com.caldalor.manager;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.caldalor.entity.SmsCodeEntity;
import com.veldedor.request.ex.RequestParams;

/**
 * 描述: 发送短信验证码
 *
 */
public class SmsCodeManager extends AbstractWebLoadManager<SmsCodeEntity> {

    /**
     * 发送短信验证码
     */
    public void sendSmsCode(String phone) {
        RequestParams params = new RequestParams();
        // phone is appended unencoded: "12345678901" gives .../enter/sendsms/12345678901.
        String url = "http://203.0.113.10/rest/rest/enter/sendsms/" + phone;
        startLoad(url, params);
    }

    @Override
    protected SmsCodeEntity paserJSON(String s) {
        SmsCodeEntity info = null;
        // A null or empty reply short-circuits to null.
        if (TextUtils.isEmpty(s)) {
            info = null;
        } else {
            Gson gson = new Gson();
            info = gson.fromJson(s, new TypeToken<SmsCodeEntity>() {
            }.getType());
        }
        return info;
    }
}
