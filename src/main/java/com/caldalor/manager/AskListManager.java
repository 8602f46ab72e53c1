/*
 * Loads the question list for one user by GET, with the id appended to the URL path, and parses
 * the reply into an AskEntity with Gson.
 */
package com.caldalor.manager;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.caldalor.entity.AskEntity;
import com.veldedor.request.ex.RequestParams;

/**
 * 描述: 提问列表
 *
 */
public class AskListManager extends AbstractWebLoadManager<AskEntity> {

    public void load(String id) {
        RequestParams params = new RequestParams();
        // The id is concatenated as is: id "42" gives .../quest/userlist/42, and a null id becomes
        // the text "null".
        String url = "http://203.0.113.10/rest/rest/portal/quest/userlist/" + id;
        startLoad(url, params);
    }


    @Override
    protected AskEntity paserJSON(String s) {
        AskEntity info = null;
        // A null or empty reply short-circuits to null.
        if (TextUtils.isEmpty(s)) {
            info = null;
        } else {
            Gson gson = new Gson();
            info = gson.fromJson(s, new TypeToken<AskEntity>() {
            }.getType());
        }
        return info;
    }
}
