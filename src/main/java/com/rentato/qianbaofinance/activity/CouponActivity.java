/*
 * Shows the member's coupon page in a WebView. onCreate sets the title and back icon, and
 * initViews enables JavaScript and DOM storage and loads the coupon URL built from the stored
 * member id and token. When the WebView reports a load error, an inflated error layout is inserted
 * into the WebView's parent at index 1, at most once.
 */
package com.rentato.qianbaofinance.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.rentato.qianbaofinance.R;
import com.rentato.qianbaofinance.base.BaseActivity;
import com.rentato.qianbaofinance.config.Config;
import com.rentato.qianbaofinance.util.DataUtils;

/**
 * Coupon list shown as an H5 page in a WebView.
 */
public class CouponActivity extends BaseActivity {
    private WebView webView;
    /**
     * Inflated once in initViews with no parent; whether it has a parent shows whether it has
     * already been inserted.
     */
    private View mErrorView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupon);
        initTitle("优惠券");
        setIconBack();
        initViews();
    }

    private void initViews() {
        mErrorView = LayoutInflater.from(this).inflate(R.layout.error_http, null);

        String memberId = DataUtils.getPreferences("memberId", "");
        String token = DataUtils.getPreferences("token", "");
        webView = (WebView) findViewById(R.id.webView);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        // "memberId=" is appended directly, so Config.H5_CASH_COUPN_1 must end with "?" or "&".
        // The values are inserted as they are, without encoding.
        webView.loadUrl(Config.H5_CASH_COUPN_1 + "memberId="+memberId + "&qbfrom=app&token="+token);
        // Set right after loadUrl on the same thread. WebView callbacks arrive later on that
        // thread, so this client still receives errors from the first load.
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // The cast requires the WebView's direct parent to be a LinearLayout. Index 1 puts
                // the error view second among its children, and the WebView itself stays visible.
                LinearLayout webParentView = (LinearLayout) webView.getParent();
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                // Each failing load reports here; the error view is added only once.
                if (mErrorView.getParent() == null) {
                    webParentView.addView(mErrorView, 1, lp);
                }
            }

        });
    }

}
