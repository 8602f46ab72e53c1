/*
 * Loads the child categories of a parent id by GET and parses the reply into a CategoryEntity with
 * Gson.
 */
package com.caldalor.manager;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.caldalor.entity.CategoryEntity;
import com.veldedor.request.ex.RequestParams;

/**
 * 描述: 栏目分类
 *
 */
public class CategoryManager extends AbstractWebLoadManager<CategoryEntity> {

    public void load(String pid) {
        RequestParams params = new RequestParams();
        // pid is placed unencoded as the last segment of the PidCatgoryIdListChildren path.
        String url = "http://203.0.113.10/rest/rest/portal/PidCatgoryIdListChildren/" + pid;
        startLoad(url, params);
    }

    @Override
    protected CategoryEntity paserJSON(String s) {
        CategoryEntity info = null;
        // Null or empty text short-circuits to null before Gson is created.
        if (TextUtils.isEmpty(s)) {
            info = null;
        } else {
            Gson gson = new Gson();
            info = gson.fromJson(s, new TypeToken<CategoryEntity>() {
            }.getType());
        }
        return info;
    }
}
