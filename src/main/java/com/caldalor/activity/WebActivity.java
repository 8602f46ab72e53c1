/*
 * Shows a web page inside the app. start puts a title and a URL into the intent extras. onCreate
 * shows the title in ComTitleView, enables JavaScript and loads the URL. Back presses step through
 * the WebView history before closing the screen, and the title bar's left button runs the same
 * back logic.
 */
package com.caldalor.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.caldalor.R;
import com.caldalor.views.ComTitleView;

/**
 * In-app browser: a title and a web page; back goes back in the page history first.
 */
public class WebActivity extends BaseActivity {
    private WebView webView;

    /**
     * onCreate reads both extras back by these keys, so the keys in the two places must match.
     */
    public static void start(Context ctx, String title, String url) {
        Intent intent = new Intent(ctx, WebActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        ctx.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        ComTitleView titleView = (ComTitleView) findViewById(R.id.main_title);
        titleView.setComTitle(getIntent().getStringExtra("title"));
        titleView.setOnLeftListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        webView = (WebView) findViewById(R.id.web_content);
        webView.getSettings().setJavaScriptEnabled(true);
        // A WebViewClient keeps the links in this WebView instead of handing them to a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("url"));
    }

    @Override
    public void onBackPressed() {
        // Example: after following two links, two presses go back two pages and a third press
        // closes the activity.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
