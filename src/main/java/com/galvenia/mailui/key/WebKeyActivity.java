package com.galvenia.mailui.key;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.Nullable;

import com.galvenia.mailui.R;
import com.galvenia.mailui.base.BaseTopbarActivity;

/**
 * Shows a key-server web page (forgotten PIN, or the activation link of the activation mail) in
 * a web view.
 */
public class WebKeyActivity extends BaseTopbarActivity {
    private static final String KEY_URL = "url";
    private WebView webView;

    public static Intent getForgotPassIntent(Context context, String url) {
        Intent intent = new Intent(context, WebKeyActivity.class);
        intent.putExtra(KEY_URL, url);
        return intent;
    }

    public static Intent getActivateIntent(Context context, String url) {
        return getForgotPassIntent(context, url);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mailui_activity_webkey);
        webView = findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        // links open in this view, not in a browser
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra(KEY_URL));
    }

    @Override
    protected void onDestroy() {
        webView.destroy();
        super.onDestroy();
    }
}
