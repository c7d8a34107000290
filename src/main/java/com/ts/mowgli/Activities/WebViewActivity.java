/*
 * Displays one web page full-screen. onCreate fills the header from the intent's title extra,
 * loads the page into the WebView and makes the back arrow finish the activity, which returns to
 * whichever screen started it.
 */
package com.ts.mowgli.Activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.ts.mowgli.R;

/**
 * Shows the page of the "webview url" extra under a header with the "title" extra and a back arrow.
 */
public class WebViewActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below, which would otherwise return
        // null.
        setContentView(R.layout.activity_web_view);
        ((TextView) findViewById(R.id.heading)).setText(getIntent().getStringExtra("title"));
        WebView webView = (WebView) findViewById(R.id.webview);
        // Links open inside this view rather than in a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("webview url"));
        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
