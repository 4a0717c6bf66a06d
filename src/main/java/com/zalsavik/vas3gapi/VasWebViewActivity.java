/*
 * Shows a single web page inside the app. onCreate reads a JSON string from the intent extra
 * WebViewObject, parses it into a DeepLinkObject and loads its link into the WebView set up by
 * initWebView. Because webView is assigned there, initWebView must run before loadUrl. Without the
 * extra the activity closes at once.
 */
package com.zalsavik.vas3gapi;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.gson.Gson;
import com.zalsavik.vas3gapi.util.Logger;
import com.zalsavik.vas3gapi.entity.DeepLinkObject;

public class VasWebViewActivity extends AppCompatActivity {

    private Logger logger = new Logger(VasWebViewActivity.class.getSimpleName());

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResource.Layout.activity_vas_web_view);

        initActionBar();

        initWebView();

        String webViewJsonData = getIntent().getStringExtra("WebViewObject");

        if (webViewJsonData == null) {
            finish();

        } else {
            try {
                // A malformed string, or a null result from parsing, throws here and is only
                // logged, which leaves the activity open with an empty WebView.
                DeepLinkObject deepLinkObject = new Gson().fromJson(webViewJsonData, DeepLinkObject.class);
                String link = deepLinkObject.getLink();
                logger.log("onCreate", "link<"+link+">");

                webView.loadUrl(link);

            } catch (Exception e) {
                logger.log("onCreate", "error<"+e+">");
                e.printStackTrace();
            }
        }
    }

    private void initActionBar() {
        try {

            // getSupportActionBar returns null when the theme has no action bar; the catch keeps
            // that from stopping onCreate.
            getSupportActionBar().setTitle("Web View");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initWebView(){
        webView = findViewById(AppResource.ViewId.webView);

        WebSettings webSettings = webView.getSettings();

        configureZoom(webSettings);

        configureViewport(webSettings);

        webSettings.setJavaScriptEnabled(true);

        webView.setWebViewClient(createWebViewClient());
    }

    private WebViewClient createWebViewClient() {
        return new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every link loads in this same WebView, and returning true marks the navigation
                // as handled, so it never opens an external browser.
                view.loadUrl(url);
                return true;
            }
        };
    }

    private void configureZoom(WebSettings webSettings) {
        webSettings.setBuiltInZoomControls(true);
        // Pinch zoom works while the on-screen zoom buttons stay hidden.
        webSettings.setDisplayZoomControls(false);
    }

    private void configureViewport(WebSettings webSettings){
        // Together these apply the page's viewport width and start zoomed out so the page fits the
        // screen width.
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
    }
}
