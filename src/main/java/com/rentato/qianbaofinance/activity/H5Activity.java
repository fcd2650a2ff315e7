/*
 * Hosts one WebView that shows a page picked by the "from" extra, which is also shown as the
 * title. onCreate matches that string against a fixed set of titles and builds the url from Config
 * constants, adding ids from the extras, the stored memberId and token, or a hash. A title that
 * matches none of them leaves url empty. With no network, the no-network layout replaces the
 * WebView, and the refresh button reloads the same url once a connection is back. A main-frame
 * load error also switches to the no-network layout.
 */
package com.rentato.qianbaofinance.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rentato.qianbaofinance.MainActivity;
import com.rentato.qianbaofinance.R;
import com.rentato.qianbaofinance.base.BaseActivity;
import com.rentato.qianbaofinance.config.Config;
import com.rentato.qianbaofinance.util.DataUtils;
import com.rentato.qianbaofinance.util.SHA_256;
import com.rentato.qianbaofinance.util.Utils;

/**
 * 网页公用页面
 * <p>
 * 1.所有的url都在Config里面；<br/>
 * 2.所有的标题都以TextView的形式放在头部；<br/>
 */

public class H5Activity extends BaseActivity {
    private String from = "";

    // 标题
    private TextView titleText;
    // 后退按钮
    private RelativeLayout backLayout;
    // 网页加载器
    private WebView webView;
    // 传过来的id
    private String productSourceId = "", url = "";
    private Button refreshBtn;
    private RelativeLayout noNetLayout;
    private String H5ID = "";

    // 判断网络的状态，false-没有网络，true-有网络
    private boolean isNetWork = false;
    // 获取用户信息
    private String memberId = DataUtils.getPreferences("memberId", "");
    private String token = DataUtils.getPreferences("token", "");
    // 合同页面需要传进来的hdbProductId
    private String hdbProductId = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_h5);

        Bundle b = getIntent().getExtras();
        // from drives both the title and the url choice below, and it must equal one of the exact
        // strings compared there.
        from = b.getString("from");

        // The views must be found before titleText is set and before the network branch below uses
        // noNetLayout and webView.
        initViews();

        titleText.setText(from);
        isNetWork = Utils.isNetWork(this);


        if (b != null) {
            //产品详情
            if (from.equals("查看更多详情")) {
                productSourceId = b.getString("productSourceId");
                // For a productSourceId of 42 this yields H5_MORE_DETAIL + "42?qbfrom=app".
                url = Config.H5_MORE_DETAIL + productSourceId + "?qbfrom=app";
            }
            //借款合同（2）
            else if (from.equals("借款合同")) {
                H5ID = b.getString("H5ID");
                url = Config.H5_AGREEMENT_2 + H5ID + "?qbfrom=app";
            }
            //充值提现规则
            else if (from.equals("充值提现规则")) {
                // Only the recharge rules page carries the token, in its query string next to
                // memberId.
                url = Config.H5_RECHARGE + "?memberId=" + memberId + "&qbfrom=app&token=" + token;
            }
            //关于我们
            else if (from.equals("关于我们")) {
                // MainActivity.versiontext is appended directly, with no separator or parameter
                // name.
                url = Config.H5_ABOUT + MainActivity.versiontext;
            }
            //常见问题
            else if (from.equals("常见问题")) {
                url = Config.H5_QUESTION;
            }
            //钱包理财用户协议（5）
            else if (from.equals("钱包理财用户协议")) {
                url = Config.H5_AGREEMENT_5;
            }
            //钱包理财出借咨询与服务协议（1）
            else if (from.equals("钱包理财出借咨询与服务协议")) {
                url = Config.H5_AGREEMENT_1;
            }
            //我的投资合同（6）
            else if (from.equals("我的投资合同")) {
                hdbProductId = b.getString("hdbProductId");
                // 用盐拼接后做SHA-256签名
                String s = memberId + hdbProductId + "SALT_PLACEHOLDER";
                // The hash covers memberId, hdbProductId and the fixed suffix in that order, so
                // the key changes if any one of them does.
                String key = SHA_256.SHA256Encrypt(s);
                StringBuffer stringBuffer = new StringBuffer();
                stringBuffer.append(Config.H5_AGREEMENT_6);
                stringBuffer.append("mid=" + memberId);
                stringBuffer.append("&bid=" + hdbProductId);
                // Config.H5_AGREEMENT_6 is followed directly by "mid=", so that constant must end
                // where a query starts, for example with "?".
                stringBuffer.append("&key=" + key + "&qbfrom=app");

                url = stringBuffer.toString();
            }
            //实名认证服务协议(4)
            else if (from.equals("实名认证服务协议")) {
                url = Config.H5_AGREEMENT_4;
            }
            //快捷支付协议(3)
            else if (from.equals("快捷支付协议")) {
                url = Config.H5_AGREEMENT_3;
            }

        }
        // 如果没有网络,则隐藏webView,否则加载网络，并相应显示webView
        if (!isNetWork) {
            noNetLayout.setVisibility(View.VISIBLE);
            webView.setVisibility(View.GONE);
        } else {
            webView.loadUrl(url);
        }
    }

    /**
     * 初始化布局
     */
    public void initViews() {
        // 刷新按钮
        refreshBtn = (Button) findViewById(R.id.btn_refresh);
        // Refresh checks connectivity again and reloads the url built in onCreate; if still
        // offline, the tap does nothing. It reads noNetLayout and webView, which are assigned
        // further down, and that works because the listener only runs on a later click.
        refreshBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (Utils.isNetWork(getApplicationContext())) {
                    noNetLayout.setVisibility(View.GONE);
                    webView.setVisibility(View.VISIBLE);
                    webView.loadUrl(url);
                }
            }
        });

        // 没有网络布局
        noNetLayout = (RelativeLayout) findViewById(R.id.no_net_layout);

        // 标题
        titleText = (TextView) findViewById(R.id.base_title);

        // 网页加载器
        webView = (WebView) findViewById(R.id.webView);

        // 后退按钮
        backLayout = (RelativeLayout) findViewById(R.id.layout_back);
        backLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The back arrow only finishes the activity; it does not step back through the
                // WebView history.
                finish();
            }
        });

        // JavaScript and DOM storage are enabled for the loaded pages, and LOAD_DEFAULT uses the
        // cache under the normal HTTP rules.
        WebSettings webSettings = webView.getSettings();
        // 支持javaScript
        webSettings.setJavaScriptEnabled(true);
        // 允许WebView使用DOM存储
        webSettings.setDomStorageEnabled(true);

        // webView缓存机制
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        // This overload is called from API 23 on, for subresources as well as the main page, so
        // only an error of the page itself hides it.
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                if (request.isForMainFrame()) {
                    noNetLayout.setVisibility(View.VISIBLE);
                    webView.setVisibility(View.GONE);
                }
            }
        });

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key also finishes the activity rather than stepping back in the
        // WebView history, and the event is still passed to super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }
}
