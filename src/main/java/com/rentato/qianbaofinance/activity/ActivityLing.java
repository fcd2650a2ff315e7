/*
 * Shows the member's referral count and reward and lets the member share an invite link. onCreate
 * records an analytics event, initializes ShareSDK, fills the share grid and requests the referral
 * info for the stored member id. The share button shows the panel rl and the cancel button hides
 * it. A tap on a grid item picks a platform and link and calls ShareSDK; this activity is the
 * platform listener, and each outcome hides the panel and shows a toast on the UI thread.
 */
package com.rentato.qianbaofinance.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.minerix.android.sdk.Minerix;
import com.rentato.qianbaofinance.R;
import com.rentato.qianbaofinance.base.BaseActivity;
import com.rentato.qianbaofinance.config.Config;
import com.rentato.qianbaofinance.constant.MinerixEventName;
import com.rentato.qianbaofinance.http.JsonCallback;
import com.rentato.qianbaofinance.http.LoginRequest;
import com.rentato.qianbaofinance.model.RecommendInfoModel;
import com.rentato.qianbaofinance.sharesdk.ShareAdapter;
import com.rentato.qianbaofinance.util.DataUtils;
import com.rentato.qianbaofinance.util.UiUtils;
import com.rentato.qianbaofinance.view.MyDialog;
import com.squareup.okhttp.Request;

import java.io.IOException;
import java.util.HashMap;

/**
 * 推荐有礼: the member's invite count and reward (LoginRequest.present), and sharing of the
 * member's invite link (Config.H5_SHARE*) through ShareSDK.
 */
public class ActivityLing extends BaseActivity implements View.OnClickListener, PlatformActionListener {
    private TextView recommendNum, recommendAmount;
    private RelativeLayout rl;
    private GridView gridView;
    /**
     * Read once at construction; an empty id still goes into the request and is appended to the
     * share links.
     */
    private String memberId = DataUtils.getPreferences("memberId", "");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ling);
        Minerix.sharedInstance().recordEvent(MinerixEventName.RECOMMEND_COURTEOUS);
        ShareSDK.initSDK(this);
        initTitle("推荐有礼");
        setIconBack();
        recommendNum = (TextView) findViewById(R.id.recommend_num);
        recommendAmount = (TextView) findViewById(R.id.recommend_amount);
        rl = (RelativeLayout) findViewById(R.id.g_update);
        gridView = (GridView) findViewById(R.id.share_gridview);
        gridView.setAdapter(new ShareAdapter(context));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (!UiUtils.isFastDoubleClick()) {
                    share(position);
                }
            }
        });
        findViewById(R.id.share_btn).setOnClickListener(this);
        findViewById(R.id.b_can).setOnClickListener(this);
        getRecommendInfo();
    }

    @Override
    public void onClick(View v) {
        // Both buttons only toggle the share panel; sharing itself starts from the grid.
        switch (v.getId()) {
            case R.id.share_btn:
                rl.setVisibility(View.VISIBLE);
                break;
            case R.id.b_can:
                rl.setVisibility(View.GONE);
                break;
        }
    }

    private void getRecommendInfo() {
        LoginRequest request = new LoginRequest(this);
        // onError is empty, so a failed request leaves both text views as the layout set them.
        request.setCallback(new JsonCallback<RecommendInfoModel>() {
            @Override
            public void onError(Request request, String e) {
            }

            @Override
            public void onResponse(boolean ok, RecommendInfoModel model, String msg) throws IOException {
                if (ok) {
                    recommendNum.setText(model.getRecommendNum());
                    recommendAmount.setText(model.getRecommendAmount());
                } else {
                    // When the server answers not ok, its message is shown as a toast.
                    MyDialog.showToast(ActivityLing.this, msg);
                }
            }
        });
        request.present(memberId);
    }

    /**
     * Grid positions as in ActivityXin: 0 WeChat, 1 WeChat moments, 2 QQ, 3 Weibo, 4 QZone, 5 SMS.
     * Config has an invite link for each of the first four; QZone shares QQ's, a text message
     * WeChat's.
     */
    private void share(int position) {
        String name;
        String url;
        // Position 5 and any other value fall to default, so an unlisted position shares by text
        // message with the WeChat link.
        switch (position) {
            case 0:
                name = Wechat.NAME;
                url = Config.H5_SHAREWX;
                break;
            case 1:
                name = WechatMoments.NAME;
                url = Config.H5_SHAREPY;
                break;
            case 2:
                name = QQ.NAME;
                url = Config.H5_SHAREQQ;
                break;
            case 3:
                name = SinaWeibo.NAME;
                url = Config.H5_SHAREWB;
                break;
            case 4:
                name = "QZone";
                url = Config.H5_SHAREQQ;
                break;
            default:
                name = "ShortMessage";
                url = Config.H5_SHAREWX;
                break;
        }
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setShareType(4);
        sp.setTitle("钱包理财");
        sp.setText("我在钱包理财赚收益，邀请你一起来！");
        // The member id is joined straight onto the configured link with nothing in between: with
        // id "123", the URL is the link followed by 123. url and titleUrl get the same value.
        sp.setUrl(url + memberId);
        sp.setTitleUrl(url + memberId);
        // The platform is looked up by name, so the "QZone" and "ShortMessage" strings must match
        // the names ShareSDK registers.
        Platform platform = ShareSDK.getPlatform(context, name);
        // Results arrive in onComplete, onError and onCancel below.
        platform.setPlatformActionListener(this);
        platform.share(sp);
    }

    /**
     * All three listener callbacks end up here, so a success, an error and a cancel each hide the
     * share panel as well as showing a toast.
     */
    private void showResult(final String text) {
        // ShareSDK may report on its own thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                rl.setVisibility(View.GONE);
                MyDialog.showToast(ActivityLing.this, text);
            }
        });
    }

    @Override
    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
        showResult("分享成功");
    }

    @Override
    public void onError(Platform platform, int i, Throwable throwable) {
        showResult("分享失败");
    }

    @Override
    public void onCancel(Platform platform, int i) {
        showResult("取消分享");
    }
}
