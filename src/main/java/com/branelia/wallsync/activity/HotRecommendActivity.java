/*
 * Shows a recommendation page in a WebView. onCreate sets the title, enables JavaScript, overlays
 * the scrollbars on the content and loads the URL held in the hot_recommend_url string resource.
 * The other lifecycle overrides only call the superclass.
 */
package com.branelia.wallsync.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.branelia.wallsync.R;

public class HotRecommendActivity extends BaseActivity {
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recommend);
        this.setTitleRes(R.string.hot_recommend);
        webView = (WebView) findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        // Giving the WebView focus lets the page receive key input without a tap first.
        webView.requestFocus();
        webView.loadUrl(getString(R.string.hot_recommend_url));
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
