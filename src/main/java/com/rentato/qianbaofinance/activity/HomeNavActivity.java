/*
 * Opens a home tile's page in a WebView, taking the title and the URL from the ListHomeModel
 * passed as the serializable extra "model".
 */
package com.rentato.qianbaofinance.activity;

import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.rentato.qianbaofinance.R;
import com.rentato.qianbaofinance.base.BaseActivity;
import com.rentato.qianbaofinance.model.ListHomeModel;

/**
 * Home tile page: the tile's url in a WebView, titled with the tile's topic.
 */
public class HomeNavActivity extends BaseActivity {
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_web);
        ListHomeModel model = (ListHomeModel) getIntent().getExtras().getSerializable("model");
        initTitle(model.getTopic());
        setIconBack();
        webView = (WebView) findViewById(R.id.webView);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // The default client keeps followed links in this WebView rather than opening them outside
        // the app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(model.getUrl());
    }
}
