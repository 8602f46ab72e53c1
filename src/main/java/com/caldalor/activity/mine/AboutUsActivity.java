/*
 * Shows the about screen: onCreate inflates the layout, then initViews sets the title bar text and
 * fills a TextView with two string resources. getData runs an AsyncTask that builds a JSON object
 * from a string in the background, reads its "content" value, and hands it to onPostExecute, which
 * loads it as HTML into webContent on the UI thread when it is non-empty.
 */
package com.caldalor.activity.mine;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.widget.TextView;

import com.caldalor.R;
import com.caldalor.activity.BaseActivity;
import com.caldalor.utils.JSONObjectUtil;
import com.caldalor.views.ComTitleView;

import org.json.JSONObject;

/**
 * 关于我们
 */

public class AboutUsActivity extends BaseActivity {

    AboutUsActivity context = this;
    /**
     * Target of the HTML that getData's onPostExecute loads.
     */
    WebView webContent;

    private ComTitleView mComTitleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aboutus);

        initViews();

    }

    public void initViews() {
        mComTitleView = findViewById(R.id.main_title);
        mComTitleView.setComTitle("关于我们");
        TextView tvcontent = (TextView) findViewById(R.id.tvcontent);
        // The two strings are joined with no separator, so an app name "A" and about text "B"
        // display as "AB".
        String aboutText = getResources().getString(R.string.app_name) + getResources().getString(R.string.str_aboutus);
        tvcontent.setText(aboutText);
    }

    void getData() {
        new AsyncTask<Void, Void, String>() {

            /**
             * 任务执行之前调用
             *
             * @see android.os.AsyncTask#onPreExecute()
             */
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            /*
             * (non-Javadoc)
             *
             * @see android.os.AsyncTask#doInBackground(Params[])
             */
            @Override
            protected String doInBackground(Void... params) {
                // Starts as null so any exception below returns null, which onPostExecute's empty
                // check treats as nothing to show.
                String content = null;

                try {
                    String res = "http://203.0.113.10:8011/api/wap/singlepage.php?articleId=3996";

                    if (res != null) {
                        JSONObject obj = new JSONObject(res);
                        // Asks for the "content" key with "" as the fallback value.
                        content = JSONObjectUtil.getString(obj, "content", "");
                    }

                } catch (Exception e) {
                    // The exception is only printed, so the task still completes and returns
                    // whatever content holds.
                    e.printStackTrace();

                }
                return content;
            }

            /**
             * 更新UI
             *
             * @see android.os.AsyncTask#onProgressUpdate(Object[])
             */
            @Override
            protected void onProgressUpdate(Void... values) {
                super.onProgressUpdate(values);

            }

            /**
             * 任务执行之后调用，用于刷新UI
             *
             * @see android.os.AsyncTask#onPostExecute(Object)
             */
            @Override
            protected void onPostExecute(String content) {
                super.onPostExecute(content);
                // TextUtils.isEmpty is true for both null and "", so a failed or empty result
                // leaves the WebView untouched.
                if (!TextUtils.isEmpty(content)) {
                    // Loaded with no base URL and no history URL, with the content treated as
                    // UTF-8 HTML.
                    AboutUsActivity.this.webContent.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
                }
            }
        }.execute();
    }
}
