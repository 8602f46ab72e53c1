/*
 * Loads the content list of one category by GET, with catgoryid as the final path segment, and
 * parses the reply into a CategoryList.
 */
package com.caldalor.manager;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.caldalor.entity.CategoryList;
import com.veldedor.request.ex.RequestParams;

/**
 * 描述: 栏目内容列表
 *
 */
public class CategoryListManager extends AbstractWebLoadManager<CategoryList> {

    public void loadCategoryList(String catgoryid) {
        RequestParams params = new RequestParams();
        // For example, catgoryid "5" gives .../catgorycontentlist/5.
        String url = "http://203.0.113.10/rest/rest/portal/catgorycontentlist/" + catgoryid;
        startLoad(url, params);
    }

    @Override
    protected CategoryList paserJSON(String s) {
        CategoryList list = null;
        // An empty reply gives a null list, which OnEnd receives unchanged.
        if (TextUtils.isEmpty(s)) {
            list = null;
        } else {
            Gson gson = new Gson();
            list = gson.fromJson(s, new TypeToken<CategoryList>() {
            }.getType());
        }
        return list;
    }
}
