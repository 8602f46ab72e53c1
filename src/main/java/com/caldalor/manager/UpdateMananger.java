/*
 * Sets a new password by POST with code, password and userId in a JSON body, and parses the reply
 * into a BaseEntity.
 */
package com.caldalor.manager;

import com.google.gson.Gson;
import com.caldalor.entity.BaseEntity;
import com.veldedor.request.ex.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述: 修改密码
 *
 */
public class UpdateMananger extends AbstractWebLoadManager<BaseEntity> {

    /**
     * 发起修改密码
     */
    public void update(String code, String newpwd, String userId) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("code", code);
            // The new password goes out under the key password, not newpwd.
            jsonObject.put("password", newpwd);
            jsonObject.put("userId", userId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestParams params = new RequestParams();
        params.putParams(jsonObject.toString());
        String url = "http://203.0.113.10/rest/rest/findpass/check/update";
        startLoadPost(url, params);
    }

    @Override
    protected BaseEntity paserJSON(String s) {
        BaseEntity info = null;
        // Unlike the other managers there is no empty check here; any exception Gson throws is
        // caught in JSONPaserTask, and OnEnd then receives null.
        Gson gson = new Gson();
        info = gson.fromJson(s, BaseEntity.class);
        return info;
    }
}
