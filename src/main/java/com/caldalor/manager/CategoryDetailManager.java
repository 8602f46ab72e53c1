/*
 * Fetches a single category content object by GET, with the content id as the last URL path
 * segment, and maps the reply to a Catgorycontentobject with Gson.
 */
package com.caldalor.manager;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.caldalor.entity.Catgorycontentobject;
import com.veldedor.request.ex.RequestParams;

public class CategoryDetailManager extends AbstractWebLoadManager<Catgorycontentobject> {

    public void loadCategoryObject(String contendId) {
        RequestParams params = new RequestParams();
        // contendId is appended without any encoding.
        String url = "http://203.0.113.10/rest/rest/portal/catgorycontentobject/" + contendId;
        startLoad(url, params);
    }

    @Override
    protected Catgorycontentobject paserJSON(String s) {
        Catgorycontentobject info = null;
        // An empty reply gives null; any Gson exception is caught by the base task and also
        // delivered as null.
        if (TextUtils.isEmpty(s)) {
            info = null;
        } else {
            Gson gson = new Gson();
            info = gson.fromJson(s, new TypeToken<Catgorycontentobject>() {
            }.getType());
        }
        return info;
    }
}
