/*
 * Builds the page URL from the launch extras, then installs the WebViewHandler and loads the page.
 * The handler gets this activity, the start URL, the web view, the progress wheel and this
 * screen's AppUtils.
 */
package com.ixnonor.crafts.activity;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import ads.InterstitialAd;
import com.ixnonor.crafts.AppUtils;
import com.ixnonor.crafts.WebViewHandler;
import com.ixnonor.yogatraining.R;

/**
 * The web screen: the reader page for "readerfragment", else the player page, which reads what to
 * play from the extras given as query parameters. WebViewHandler follows the page's links.
 */
public class SecondMainActivity extends AppCompatActivity {
    WebView webView;
    AppUtils appUtils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_second_main);
        appUtils = new AppUtils(this, null, null);
        webView = findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        Bundle extras = getIntent().getExtras();
        String url;
        if (extras != null && extras.getBoolean("readerfragment")) {
            url = extras.getString("articlereader");
        } else {
            Uri.Builder player = Uri.parse("https://portal.example/player/play.html").buildUpon();
            if (extras != null) {
                // Every extra becomes a query parameter through String.valueOf, booleans included,
                // in the bundle's key order. For example, "category" = "Morning Stretch" adds
                // "category=Morning%20Stretch".
                for (String key : extras.keySet()) {
                    player.appendQueryParameter(key, String.valueOf(extras.get(key)));
                }
            }
            url = player.build().toString();
        }
        // The client is set before loadUrl so it also sees the first page load.
        webView.setWebViewClient(new WebViewHandler(this, url, webView, findViewById(R.id.progressWheel), false, appUtils));
        webView.loadUrl(url);
    }

    public void processWebLink(String url, String title, Context context) {
        // Follows the link inside this same web view.
        webView.loadUrl(url);
    }

    public void showInterstitialAd() {
        InterstitialAd.show(this);
    }
}
