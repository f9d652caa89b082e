/*
 * Shows the privacy policy HTML bundled in the app's assets in a WebView with zoom controls and
 * JavaScript enabled, and goes back to CFC_FirstActivity on back.
 */
package com.bralevo.natureeffectvideomaker;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

public class CFC_Privacy extends AppCompatActivity {

    private WebView webView;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.cfc_activity_privacy);
        
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        webView = findViewById(R.id.webview);

        WebSettings webSettings = webView.getSettings();
        webSettings.setBuiltInZoomControls(true);
        webSettings.setJavaScriptEnabled(true);
        // With a client set, clicked links load inside this WebView, because the override returns
        // the base result of false instead of handing the link to a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl("file:///android_asset/policy/privacy_policy.html");
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        startActivity(new Intent(CFC_Privacy.this, CFC_FirstActivity.class));
        finish();
    }

    private class WebViewClient extends android.webkit.WebViewClient
    {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return super.shouldOverrideUrlLoading(view, url);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
