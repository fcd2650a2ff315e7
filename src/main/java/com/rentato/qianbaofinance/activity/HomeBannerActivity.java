/*
 * Records an analytics event and opens a banner's detail URL in a WebView with JavaScript and DOM
 * storage enabled. The BannerModel arrives as the serializable intent extra "BannerModel", and the
 * title bar shows whatever title the loaded page reports through the chrome client, updating as
 * pages change.
 */
package com.rentato.qianbaofinance.activity;

import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.minerix.android.sdk.Minerix;
import com.rentato.qianbaofinance.R;
import com.rentato.qianbaofinance.base.BaseActivity;
import com.rentato.qianbaofinance.constant.MinerixEventName;
import com.rentato.qianbaofinance.model.BannerModel;

/**
 * Banner detail: the banner's detail page in a WebView, titled with the page's own title.
 */
public class HomeBannerActivity extends BaseActivity {
    private WebView webView;
    private TextView titleText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_web);
        Minerix.sharedInstance().recordEvent(MinerixEventName.BANNER);
        setIconBack();
        // Both the extras bundle and this extra must be present; otherwise this line or the
        // loadUrl below throws a NullPointerException.
        BannerModel model = (BannerModel) getIntent().getExtras().getSerializable("BannerModel");
        titleText = (TextView) findViewById(R.id.base_title);
        webView = (WebView) findViewById(R.id.webView);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                titleText.setText(title);
            }
        });
        // A plain WebViewClient keeps followed links inside this WebView instead of handing them
        // to another app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(model.getDetailUrl());
    }
}
