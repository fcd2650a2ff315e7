/*
 * Shows a web guide page in a WebView and links it to native screens and to ShareSDK sharing. The
 * page URL is Config.H5_XIN plus qbfrom=app and the stored token. onCreate finds the views through
 * init, then loads the page through initViews only when a network is found; otherwise the
 * no-network layout stays until the refresh button succeeds. The WebViewClient intercepts link
 * loads: needapp= markers open native activities, and share links fill the shared ShareModel. When
 * a share grid item is tapped, initShareParams turns that model into shareParams and
 * share(position) picks the platform. The first URL that finishes loading is kept in list, and it
 * decides whether back closes the activity or steps back in the WebView.
 */
package com.rentato.qianbaofinance.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.rentato.qianbaofinance.MainActivity;
import com.rentato.qianbaofinance.R;
import com.rentato.qianbaofinance.base.BaseActivity;
import com.rentato.qianbaofinance.config.Config;
import com.rentato.qianbaofinance.sharesdk.ShareAdapter;
import com.rentato.qianbaofinance.sharesdk.ShareModel;
import com.rentato.qianbaofinance.util.ActivityUtil;
import com.rentato.qianbaofinance.util.DataUtils;
import com.rentato.qianbaofinance.util.UiUtils;
import com.rentato.qianbaofinance.util.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@SuppressLint("SetJavaScriptEnabled")
public class ActivityXin extends BaseActivity implements PlatformActionListener, Handler.Callback {

    private TextView titleText;
    private RelativeLayout backLayout;
    /**
     * Read once when the activity object is built, so a login made later does not change the page
     * URL built in onCreate.
     */
    private String token = DataUtils.getPreferences("token", "");
    private RelativeLayout noNetLayout;
    private Button refreshBtn;
    private WebView webView;
    private ImageView shareBtn;
    /**
     * Rebuilt from model by initShareParams just before each share; share and qq read it, so
     * neither may run before it has been set once.
     */
    private Platform.ShareParams shareParams;
    /**
     * Filled by shouldOverrideUrlLoading from share links and read at each grid tap; a field that
     * a link does not set keeps its earlier value, as the image URL does for needapp=share links.
     */
    private ShareModel model = new ShareModel();

    private GridView gridView;
    private RelativeLayout rl;
    private Button b_can;

    /**
     * Read once at creation and appended to share URLs of invite links.
     */
    private String memberId = DataUtils.getPreferences("memberId","");
    private boolean isNetWork = false;

    /**
     * Holds at most one entry, the first URL whose load finished, which acts as the home page for
     * back handling.
     */
    private List<String> list = new ArrayList<String>();
    private String url = "";
    /**
     * URL of the most recently finished page, compared against the first entry of list to decide
     * what back does.
     */
    private String nowUrl = "";
    /**
     * Set to this activity in onCreate, so ShareSDK results reach this class's onComplete, onError
     * and onCancel.
     */
    private PlatformActionListener platformActionListener;

    public PlatformActionListener getPlatformActionListener() {
        return platformActionListener;
    }

    public void setPlatformActionListener(PlatformActionListener platformActionListener) {
        this.platformActionListener = platformActionListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_center);
        rl=(RelativeLayout) findViewById(R.id.g_update);
        b_can=(Button) findViewById(R.id.b_can);
        // ShareSDK is initialised here, before share or qq fetches any platform.
        ShareSDK.initSDK(this);
        setPlatformActionListener(this);
        // The token is taken as read at construction; initViews changes an empty token to "0" only
        // later, so that change never reaches this URL.
        url = Config.H5_XIN + "?" + "qbfrom=app&token=" + token;
        // init must run before the network check, because both branches use noNetLayout and
        // webView, which init looks up.
        init();
        isNetWork = Utils.isNetWork(this);
        if (!isNetWork) {
            noNetLayout.setVisibility(View.VISIBLE);
            webView.setVisibility(View.GONE);
        }
        else
        {
            initViews();
        }
    }

    /**
     * 初始化控件
     */
    public void init() {
        titleText = (TextView) findViewById(R.id.base_title);
        titleText.setText("新手引导");
        refreshBtn = (Button) findViewById(R.id.btn_refresh);
        // Retries only when a network is now found, otherwise the tap does nothing; each
        // successful retry runs initViews again, reloading url and installing fresh clients.
        refreshBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.isNetWork(getApplicationContext()))
                {
                    noNetLayout.setVisibility(View.GONE);
                    webView.setVisibility(View.VISIBLE);
                    initViews();
                }
            }
        });
        backLayout = (RelativeLayout) findViewById(R.id.layout);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (list.size() == 0) {
                    ActivityXin.this.finish();
                }
                else {
                    if (nowUrl.equals(list.get(0)) || nowUrl.contains(list.get(0))) {
                        ActivityXin.this.finish();
                    }
                    else {
                        webView.goBack();
                    }
                }
            }
        });

        noNetLayout = (RelativeLayout)findViewById(R.id.no_net_layout);
        webView = (WebView)findViewById(R.id.webView);
        // Copies each page title into the title bar; initViews later installs a client that only
        // passes alerts through, so titles follow the page only until initViews has run.
        WebChromeClient wcc = new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                titleText.setText(title);
            }
        };
        webView.setWebChromeClient(wcc);
        // The user agent is replaced whole by "FromAPP" rather than extended.
        webView.getSettings().setUserAgentString("FromAPP");
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        // The grid lives in the share panel rl, and both showShare and the needapp=share link fill
        // it.
        gridView = (GridView) findViewById(R.id.share_gridview);
    }

    /**
     * 显示分享布局
     */
    public void showShare() {
        // Each call sets a new click listener on the share icon, replacing the last one, so
        // repeated calls after finished pages do not stack listeners.
        shareBtn = (ImageView)findViewById(R.id.right);
        shareBtn.setVisibility(View.VISIBLE);
        shareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The adapter and the listeners of the grid and the cancel button are rebuilt on
                // every tap of the icon.
                rl.setVisibility(View.VISIBLE);
                final ShareAdapter adapter = new ShareAdapter(context);
                gridView.setAdapter(adapter);
                gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // No token stored now (read at the tap, so a login made meanwhile counts)
                        // opens login instead of sharing.
                        if ("".equals(DataUtils.getPreferences("token", ""))) {
                            ActivityUtil.next(ActivityXin.this, LoginActivity.class);
                        } else {
                            // Taps that UiUtils.isFastDoubleClick flags are ignored.
                            if (!UiUtils.isFastDoubleClick()) {
                                // shareParams is rebuilt at each tap, so it carries whatever the
                                // last share link stored in model.
                                initShareParams(model);
                                share(position);
                            }
                        }
                    }
                });
                b_can.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        rl.setVisibility(View.GONE);
                    }
                });
            }
        });
    }

    /**
     *  隐藏分享按钮
     */
    public void hideShareBtn() {
        // Until showShare has run, shareBtn is null and nothing is hidden, and the panel rl is
        // hidden only together with the icon.
        if (shareBtn != null) {
            shareBtn.setVisibility(View.GONE);
            if (rl != null) {
                rl.setVisibility(View.GONE);
            }
        }
    }

    @SuppressLint("JavascriptInterface")
    private void initViews() {

        // A missing token becomes "0". The share grid reads the stored token at each tap.
        if ("".equals(token)) {
            token = "0";
        }
        // The icon is shown up front when the configured guide URL itself has appshareicon=yes;
        // onPageFinished then shows or hides it for each page.
        if (Config.H5_XIN.contains("appshareicon=yes")) {
            showShare();
        }
        webView.loadUrl(url);
        Log.d("QB", Config.H5_XIN + "--");
        // This replaces the title-updating client that init set.
        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }
        });
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                view.getSettings().setJavaScriptEnabled(true);
                super.onPageFinished(view, url);

                //把第一个加载的页面添加进集合
                if(list.size() == 0) {
                    list.add(url);
                    nowUrl = url;
                }else {
                    nowUrl = url;
                }

                // The icon follows each finished page: shown when its URL has appshareicon=yes,
                // hidden otherwise.
                if (url.contains("appshareicon=yes")) {
                    showShare();
                } else {
                    hideShareBtn();
                }
            }


            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // true stops the WebView from loading the URL itself; only the tel: and needapp=
                // branches return true, so appshareicon=yes links still load after their share
                // data is stored.
                boolean flag = false;
                // Phone links go to the system handler for ACTION_VIEW and are never loaded in the
                // page.
                if (url .startsWith("tel:")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                    return true;
                }
                else if (url.contains("needapp=register")) {
                    ActivityUtil.next(ActivityXin.this, RegisterActivity.class);
                    flag = true;
                }
                else if (url.contains("needapp=login")) {
                    ActivityUtil.next(ActivityXin.this, LoginActivity.class);
                    flag=true;
                }
                else if (url.contains("needapp=finance")) {
                    // MainActivity receives index 1, xian 1 and financeIndex 2.
                    Bundle b = new Bundle();
                    b.putInt("index", 1);
                    b.putInt("xian", 1);
                    b.putInt("financeIndex", 2);
                    ActivityUtil.next(ActivityXin.this, MainActivity.class, b, -1);
                    flag = true;
                }
                else if (url.contains("needapp=index")) {
                    // Only xian 1 is passed, with no index or financeIndex.
                    Bundle b = new Bundle();
                    b.putInt("xian", 1);
                    ActivityUtil.next(ActivityXin.this, MainActivity.class, b, -1);
                    flag=true;
                }
                else if(url.contains("needapp=share")){
                    // The panel opens at once; the grid listener keeps this link's url, and each
                    // tap parses its share data from it.
                    rl.setVisibility(View.VISIBLE);
                    b_can.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            rl.setVisibility(View.GONE);
                        }
                    });
                    final ShareAdapter adapter = new ShareAdapter(context);
                    gridView.setAdapter(adapter);
                    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            if ("".equals(DataUtils.getPreferences("token", ""))) {
                                ActivityUtil.next(ActivityXin.this, LoginActivity.class);
                            } else {
                                if (!UiUtils.isFastDoubleClick()) {
                                    String newUrl = "";
                                    try {
                                        newUrl = URLDecoder.decode(url,"utf-8");
                                    } catch (UnsupportedEncodingException e) {
                                        e.printStackTrace();
                                    }
                                    // The decoded link is split on single quotes, so quoted values
                                    // sit at odd indexes: x('T','D','/p') gives [x(, T, ",", D,
                                    // ",", /p, )], so title T is at 1, text D at 3 and path /p at
                                    // 5; a link with fewer than three quoted values makes split[5]
                                    // throw.
                                    String[] split = newUrl.split("'");
                                    model.setText(split[3]);
                                    model.setTitle(split[1]);
                                    // The path from the third quoted value is appended to the guide
                                    // page's host, with qbfrom=app added.
                                    Uri xin = Uri.parse(Config.H5_XIN);
                                    model.setUrl(xin.getScheme() + "://" + xin.getAuthority() + split[5] + "?qbfrom=app");
                                    initShareParams(model);
                                    share(position);
                                }
                            }
                        }
                    });
                    flag = true;
                }
                else if (url.contains("appshareicon=yes")) {
                    String newUrl = "";
                    try {
                        newUrl = URLDecoder.decode(url, "utf-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    System.out.println("share888==="+newUrl);
                    String title="";
                    String desc="";
                    String imgurl="";
                    String shareurl="";
                    // Pieces are split on & after decoding, and each is matched by containing the
                    // name anywhere, tested as title, desc, imgurl, shareurl in that order;
                    // substring drops the name and '=', e.g. "title=Hi" gives "Hi" from index 6.
                    // The part before '?' counts as a piece too.
                    String[] split = newUrl.split("&");
                    for (int i = 0; i <split.length ; i++) {
                        if (split[i].contains("title")) {
                            title = split[i].substring(6);
                        } else if (split[i].contains("desc")) {
                            desc =split[i].substring(5);
                        } else if (split[i].contains("imgurl")) {
                            imgurl = split[i].substring(7);
                        } else if (split[i].contains("shareurl")) {
                            shareurl = split[i].substring(9);
                        }
                    }
                    model.setImageUrl(imgurl);
                    model.setText(desc);
                    model.setTitle(title);
                    // When "invite" appears anywhere in the decoded link, the shared URL gets
                    // qbfrom=app, qbshare=wx_message and the memberId read at creation.
                    if (newUrl.contains("invite")) {
                        model.setUrl(shareurl+"?qbfrom=app&qbshare=wx_message&memberId=" + memberId);
                    }else{
                        model.setUrl(shareurl);
                    }
                }
                return flag;
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // An error of the page itself (not of an image or script in it) swaps the WebView
                // for the no-network layout until refresh succeeds.
                if (request.isForMainFrame()) {
                    noNetLayout.setVisibility(View.VISIBLE);
                    webView.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * 获取分享平台
     */
    private String getPlatform(int position){
        // Position is the tapped grid index: 0 to 5 name six platforms, and any other value gives
        // an empty name.
        String platform = "";
        switch (position){
            case 0:
                platform = Wechat.NAME;
                break;
            case 1:
                platform = WechatMoments.NAME;
                break;
            case 2:
                platform = QQ.NAME;
                break;
            case 3:
                platform = SinaWeibo.NAME;
                break;
            case 4:
                platform = "QZone";
                break;
            case 5:
                platform = "ShortMessage";
                break;
        }
        return platform;
    }

    /**
     * 调起sharesdk进行分享
     */
    private void share(int position){

        // Only position 2 is handled apart, through qq with its own params; every other position,
        // with 4 and out-of-range values going through default, fetches the named platform,
        // attaches the listener when set and shares shareParams.
        switch (position){

            case 0:
                Platform platform = ShareSDK.getPlatform(context,getPlatform(position));
                if (platformActionListener != null) {
                    platform.setPlatformActionListener(platformActionListener);
                }
                platform.share(shareParams);
                break;

            case 1:
                Platform platform1 = ShareSDK.getPlatform(context,getPlatform(position));
                if (platformActionListener != null) {
                    platform1.setPlatformActionListener(platformActionListener);
                }
                platform1.share(shareParams);
                break;

            case 2:
                qq();
                break;

            case 3:
                Platform platform2 = ShareSDK.getPlatform(context,getPlatform(position));
                if (platformActionListener != null) {
                    platform2.setPlatformActionListener(platformActionListener);
                }
                platform2.share(shareParams);
                break;

            case 5:
                Platform platform3 = ShareSDK.getPlatform(context,getPlatform(position));
                if (platformActionListener != null) {
                    platform3.setPlatformActionListener(platformActionListener);
                }
                platform3.share(shareParams);
                break;

            default:
                Platform platform4 = ShareSDK.getPlatform(context,getPlatform(position));
                if (platformActionListener != null) {
                    platform4.setPlatformActionListener(platformActionListener);
                }
                platform4.share(shareParams);
                break;
        }
    }
    
    /**
     * Copies shareParams into new QQ params: the URL serves as both title link and site link, the
     * title doubles as site name, and a fixed comment is added. The listener is attached without
     * the null check that share uses.
     */
    private void qq(){
        Platform.ShareParams qParams = new Platform.ShareParams();
        qParams.setTitle(shareParams.getTitle());
        qParams.setTitleUrl(shareParams.getUrl());
        qParams.setText(shareParams.getText());
        qParams.setImageUrl(shareParams.getImageUrl());
        qParams.setComment("我对此分享内容的评论");
        qParams.setSite(shareParams.getTitle());
        qParams.setSiteUrl(shareParams.getUrl());
        Platform platform = ShareSDK.getPlatform(context, QQ.NAME);
        platform.setPlatformActionListener(platformActionListener);
        platform.share(qParams);
    }

    /**
     * 编辑shareParams
     */
    public void initShareParams(ShareModel shareModel) {
        // A null model leaves the previous shareParams in place.
        if (shareModel != null) {
            Platform.ShareParams sp = new Platform.ShareParams();
            sp.setShareType(4);
            sp.setTitle(shareModel.getTitle());
            sp.setText(shareModel.getText());
            sp.setUrl(shareModel.getUrl());
            sp.setImageUrl(shareModel.getImageUrl());
            shareParams = sp;
        }
    }

    /**
     * Returning false leaves every message to the handler's own handleMessage.
     */
    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }

    /**
     * ShareSDK results arrive in these three callbacks through platformActionListener, and none of
     * them acts on the result.
     */
    @Override
    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
    }

    @Override
    public void onError(Platform platform, int i, Throwable throwable) {
    }

    @Override
    public void onCancel(Platform platform, int i) {
    }
    
    /**
     * For back, the finish paths fall through to super, which runs the default back handling as
     * well; stepping back in the WebView returns true to consume the key. Other keys go straight
     * to super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            if (list.size() == 0) {
                ActivityXin.this.finish();
            } else {
                if (nowUrl.equals(list.get(0)) || nowUrl.contains(list.get(0))) {
                    ActivityXin.this.finish();
                } else {
                    webView.goBack();
                    return true;
                }
            }
        }

        return super.onKeyDown(keyCode, event);
    }
}
