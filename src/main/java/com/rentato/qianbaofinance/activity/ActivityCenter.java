/*
 * Records an analytics event and shows the activity-center web page in a WebView with JavaScript
 * and DOM storage enabled. The page URL carries the stored token, which is read when the activity
 * object is constructed. If there is no network at start, or the WebView reports a load error, the
 * WebView is hidden and the no-network layout is shown; the refresh button reverses this and
 * reloads, but only when the network check passes.
 */
package com.rentato.qianbaofinance.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.minerix.android.sdk.Minerix;
import com.rentato.qianbaofinance.R;
import com.rentato.qianbaofinance.base.BaseActivity;
import com.rentato.qianbaofinance.config.Config;
import com.rentato.qianbaofinance.constant.MinerixEventName;
import com.rentato.qianbaofinance.util.DataUtils;
import com.rentato.qianbaofinance.util.Utils;

/**
 * 活动中心: the H5 activity page (Config.H5_ACTIVITY) in a WebView, with the no-network view and
 * its refresh button.
 */
public class ActivityCenter extends BaseActivity {
    private WebView webView;
    private RelativeLayout noNetLayout;
    /**
     * Built when the instance is constructed, so a token saved later while this screen exists is
     * not picked up; with no saved token the value after "token=" is empty.
     */
    private String url = Config.H5_ACTIVITY + "?qbfrom=app&token=" + DataUtils.getPreferences("token", "");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_center);
        Minerix.sharedInstance().recordEvent(MinerixEventName.ACTIVE_CENTER);
        initTitle("活动中心");
        setIconBack();
        noNetLayout = (RelativeLayout) findViewById(R.id.no_net_layout);
        webView = (WebView) findViewById(R.id.webView);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                noNetLayout.setVisibility(View.VISIBLE);
                webView.setVisibility(View.GONE);
            }
        });
        Button refreshBtn = (Button) findViewById(R.id.btn_refresh);
        refreshBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no network, a tap does nothing and the no-network layout stays visible.
                if (Utils.isNetWork(getApplicationContext())) {
                    noNetLayout.setVisibility(View.GONE);
                    webView.setVisibility(View.VISIBLE);
                    webView.loadUrl(url);
                }
            }
        });
        if (!Utils.isNetWork(this)) {
            noNetLayout.setVisibility(View.VISIBLE);
            webView.setVisibility(View.GONE);
        } else {
            // The load runs only on this branch; without network the page is first fetched from
            // the refresh button.
            webView.loadUrl(url);
        }
    }
}
