/*
 * Requests the live list for an id from AppContext.API + "portal/live/list/" through the base
 * class's startLoad, and overrides paserJSON to turn a response text into a LiveEntity with Gson.
 */
package com.caldalor.manager;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.caldalor.AppContext;
import com.caldalor.entity.LiveEntity;
import com.veldedor.request.ex.RequestParams;

/**
 * 描述: 直播列表, id "0" 为全部投顾
 *
 */
public class LiveListManager extends AbstractWebLoadManager<LiveEntity> {

    public void load(String id) {
        RequestParams params = new RequestParams();
        String url = AppContext.API + "portal/live/list/" + id;
        startLoad(url, params);
    }


    @Override
    protected LiveEntity paserJSON(String s) {
        LiveEntity info = null;
        // An empty or null response yields null rather than a Gson call.
        if (TextUtils.isEmpty(s)) {
            info = null;
        } else {
            Gson gson = new Gson();
            info = gson.fromJson(s, new TypeToken<LiveEntity>() {
            }.getType());
        }
        return info;
    }
}
