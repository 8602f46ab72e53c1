/*
 * Fetches the adviser list with a GET to a fixed portal endpoint and parses the reply with Gson
 * into an AdviserEntity for the base class listener.
 */
package com.caldalor.manager;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.caldalor.entity.AdviserEntity;
import com.veldedor.request.ex.RequestParams;

/**
 * 描述: 投顾列表
 *
 */
public class AdviserManager extends AbstractWebLoadManager<AdviserEntity> {

    public void loadAdviser() {
        // No parameters are added, so the GET carries only the URL.
        RequestParams params = new RequestParams();
        String url = "http://203.0.113.10/rest/rest/portal/adviser/list";
        startLoad(url, params);
    }

    @Override
    protected AdviserEntity paserJSON(String s) {
        AdviserEntity info = null;
        // A null or empty reply yields null without calling Gson.
        if (TextUtils.isEmpty(s)) {
            info = null;
        } else {
            Gson gson = new Gson();
            info = gson.fromJson(s, new TypeToken<AdviserEntity>() {
            }.getType());
        }
        return info;
    }
}
