/*
 * Shows one article. onCreate binds the title, author and date views and the WebView, then passes
 * the intent's "id" extra to a CategoryDetailManager. Only the OnEnd callback acts: it renders the
 * first detail of the result and shows nothing when the result or its list is null or empty. The
 * start, error and success callbacks do nothing.
 */
package com.caldalor.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.webkit.WebView;
import android.widget.TextView;

import com.caldalor.R;
import com.caldalor.entity.Catgorycontentobject;
import com.caldalor.manager.AbstractWebLoadManager;
import com.caldalor.manager.CategoryDetailManager;
import com.caldalor.utils.ConvertUtil;
import com.caldalor.utils.DateUtil;

/**
 * 文章详情: the article of the "id" extra with its title, author, date and HTML content.
 */
public class MessageDetailActivity extends BaseActivity {
    private TextView tv_title;
    private TextView tv_author;
    private TextView tv_date;
    private WebView webContent;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_detail);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_author = (TextView) findViewById(R.id.tv_author);
        tv_date = (TextView) findViewById(R.id.tv_date);
        webContent = (WebView) findViewById(R.id.web_content);
        loadDetail(getIntent().getStringExtra("id"));
    }

    private void loadDetail(String id) {
        CategoryDetailManager manager = new CategoryDetailManager();
        manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<Catgorycontentobject>() {
            @Override
            public void OnStart() {
            }

            @Override
            public void OnError(String msg, int code) {
            }

            @Override
            public void OnSucceed() {
            }

            @Override
            public void OnEnd(Catgorycontentobject result) {
                // Checks for a null result, a null list and an empty list before reading index 0;
                // details after the first are ignored.
                if (result != null && result.CatgoryContentObject != null && !result.CatgoryContentObject.isEmpty()) {
                    setView(result.CatgoryContentObject.get(0));
                }
            }
        });
        manager.loadCategoryObject(id);
    }

    private void setView(Catgorycontentobject.CategoryDetail detail) {
        // The title goes through Html.fromHtml, so markup in it is rendered rather than shown
        // literally.
        tv_title.setText(Html.fromHtml(ConvertUtil.NVL(detail.title, "")));
        tv_author.setText(ConvertUtil.NVL(detail.author, ""));
        // The date text is passed with a pattern laid out like java.util.Date.toString output:
        // weekday, month, day, time, zone, year.
        tv_date.setText(DateUtil.formatDate4Video(ConvertUtil.NVL(detail.create_date, ""), "EEE MMM dd HH:mm:ss zzz yyyy"));
        // Loads the content string as an HTML document in UTF-8, with no base URL and no history
        // URL.
        webContent.loadDataWithBaseURL(null, ConvertUtil.NVL(detail.content, ""), "text/html", "utf-8", null);
    }
}
