/*
 * Shows the bundled terms of use page from the app's assets in a WebView with JavaScript disabled,
 * under a toolbar whose up button goes back.
 */
package com.ralbelix.vid.activities;

import android.os.Bundle;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.ralbelix.vid.R;

public class WebViewActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_view_activity);
        Toolbar toolbar = findViewById(R.id.ywn);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            toolbar.setNavigationOnClickListener(view -> WebViewActivity.this.onBackPressed());
        }
        actionBar.setTitle("Terms of use");
        WebView wv = findViewById(R.id.webview);
        WebSettings settings = wv.getSettings();
        settings.setJavaScriptEnabled(false);
        // With a WebViewClient set, links followed on the page load inside this WebView rather
        // than being handed to another app.
        wv.setWebViewClient(new WebViewClientImpl());
        wv.loadUrl("file:///android_asset/terms.html");
    }

    /**
     * Only defers to the WebViewClient default, which returns false and lets the WebView load the
     * requested URL itself.
     */
    public static class WebViewClientImpl extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return super.shouldOverrideUrlLoading(view, request);
        }
    }
}
