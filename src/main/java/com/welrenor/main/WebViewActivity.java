/*
 * Opens a wiki page in a WebView, building its address by appending the intent's url extra to a
 * fixed wiki path. A WebViewClient is set so that links tapped in the page load in the same
 * WebView.
 */
package com.welrenor.main;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class WebViewActivity extends BaseActivity {
    private WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_browser);
        Intent intent = getIntent();
        // The extra is appended unchanged, so it has to be a page name. A missing extra puts the
        // text null into the path.
        String url = "http://imslp.org/wiki/" + intent.getStringExtra("url");

        mWebView = (WebView) findViewById(R.id.web_browser);

        mWebView.setWebChromeClient(new WebChromeClient());
        //sets a WebViewClient, that handles contentLoading when links are clicked
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.contains(".mp3")) {

                }


                // Returning the base result, which is false, keeps each tapped link inside this
                // WebView instead of handing it to another app.
                return super.shouldOverrideUrlLoading(view, url);
            }
        });

        mWebView.loadUrl(url);
    }
}
