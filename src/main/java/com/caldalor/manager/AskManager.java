/*
 * Submits a question by POST with a JSON body holding contact, question and towhomid, and parses
 * the reply into a BaseEntity.
 */
package com.caldalor.manager;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.caldalor.entity.BaseEntity;
import com.veldedor.request.ex.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述: 提交提问
 *
 */
public class AskManager extends AbstractWebLoadManager<BaseEntity> {

    public void addAsk(String contact, String question, String towhomid) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("contact", contact);
            jsonObject.put("question", question);
            // A null argument leaves its key out of the body, because org.json's put with a null
            // value removes that mapping.
            jsonObject.put("towhomid", towhomid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestParams params = new RequestParams();
        // The whole object is passed as one serialized string, such as
        // {"contact":"a","question":"b","towhomid":"7"}.
        params.putParams(jsonObject.toString());
        String url = "http://203.0.113.10/rest/rest/portal/quest/add";
        startLoadPost(url, params);
    }




    @Override
    protected BaseEntity paserJSON(String s) {
        BaseEntity info = null;
        if (TextUtils.isEmpty(s)) {
            info = null;
        } else {
            Gson gson = new Gson();
            // Gson is given the class literal directly; a null or empty reply never reaches it.
            info = gson.fromJson(s, BaseEntity.class);
        }
        return info;
    }
}
