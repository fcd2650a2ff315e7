/*
 * Shows the signed-in member's asset summary screen, with figures, a coupon count, an
 * unread-message badge and links to the account pages. onCreateView first asks the server whether
 * the stored member id is logged in, then builds a pull-to-zoom layout whose header, zoom and
 * content views are inflated separately. On a confirmed login, on becoming visible again and on
 * releasing a pull-zoom, three requests reload the account figures, the coupon count and the
 * message list. Each response writes into shared fields, so the eye toggle can mask the figures
 * and restore them without a new request. Withdraw and recharge taps first go through a real-name
 * check, and withdraw then goes through a quick-sign check, before the target screen opens.
 */
package com.rentato.qianbaofinance.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.minerix.android.sdk.Minerix;
import com.google.gson.reflect.TypeToken;
import com.rentato.qianbaofinance.R;
import com.rentato.qianbaofinance.activity.AccountActivity;
import com.rentato.qianbaofinance.activity.ActivityLing;
import com.rentato.qianbaofinance.activity.CashActivity;
import com.rentato.qianbaofinance.activity.CertifiedSuccessActivity;
import com.rentato.qianbaofinance.activity.CouponActivity;
import com.rentato.qianbaofinance.activity.DealQueryActivity;
import com.rentato.qianbaofinance.activity.LoginActivity;
import com.rentato.qianbaofinance.activity.MessageCenterActivity;
import com.rentato.qianbaofinance.activity.MyInvestRecordActivity;
import com.rentato.qianbaofinance.activity.PersonActivity;
import com.rentato.qianbaofinance.activity.RealNameActivity;
import com.rentato.qianbaofinance.activity.RechargeActivity;
import com.rentato.qianbaofinance.activity.RegisterActivity;
import com.rentato.qianbaofinance.activity.TotalAssetsActivity;
import com.rentato.qianbaofinance.base.BaseFragment;
import com.rentato.qianbaofinance.constant.MinerixEventName;
import com.rentato.qianbaofinance.http.JsonCallback;
import com.rentato.qianbaofinance.http.LoginRequest;
import com.rentato.qianbaofinance.http.MessageRequest;
import com.rentato.qianbaofinance.http.RealAuthRequest;
import com.rentato.qianbaofinance.model.CouponModel;
import com.rentato.qianbaofinance.model.IsAuthModel;
import com.rentato.qianbaofinance.model.IsQuickSignModel;
import com.rentato.qianbaofinance.model.MessageCenterModel;
import com.rentato.qianbaofinance.model.UserAccountInfo;
import com.rentato.qianbaofinance.util.ActivityUtil;
import com.rentato.qianbaofinance.util.DataUtils;
import com.rentato.qianbaofinance.util.DialogUtil;
import com.rentato.qianbaofinance.util.UiUtils;
import com.rentato.qianbaofinance.view.MyDialog;
import com.rentato.qianbaofinance.widget.indicator.XListView;
import com.squareup.okhttp.Request;

import java.io.IOException;
import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import com.ecloud.pulltozoomview.PullToZoomBase;
import com.ecloud.pulltozoomview.PullToZoomScrollViewEx;

/**
 * Three listener interfaces are implemented, but only onRefresh and onPullZoomEnd do work;
 * onLoadMore and onPullZooming are empty, so there is no paging or live zoom handling.
 */
public class AssetFragment extends BaseFragment implements XListView.IXListViewListener, View.OnClickListener, PullToZoomBase.OnPullZoomListener {

    private boolean isAuth, isQuick;
    private ImageView eye, my, notice;
    private LinearLayout ll_eye;
    private RelativeLayout myInvestLayout, dealQueryLayout, ll_account, rl_abou, mLoginView;
    private RelativeLayout g_zichan;
    private Button cashLayout, rechargeLayout;
    private Activity activity;
    /**
     * Display strings formatted with digit grouping. They stay empty until the first successful
     * account response, so unmasking before then shows blank figures. balanceStr keeps the balance
     * exactly as the server sent it, because it is handed to the cash screen.
     */
    private String balance = "", balanceStr = "", frozenAsset = "", collectionMoney = "", totalIncome = "", yesterdayIncome = "", totalAsset = "";
    /**
     * True while the header shows "****" in place of the four figures; the eye click handler flips
     * it.
     */
    private boolean figuresMasked = false;
    /**
     * Raw amounts as the server returned them, kept unformatted so the total-assets breakdown
     * screen receives the original strings rather than the grouped display text.
     */
    private String yuan_frozenAsset = "", yuan_collectionMoney = "", yuan_balance = "", yuan_totalAsset = "";
    private TextView totalIncomeText, balanceText, totalAssetText, yesterdayIncomeText;
    private View view;
    /**
     * Read once when the fragment is constructed and re-read only in onHiddenChanged. An empty
     * string means no stored member, which makes onCreateView show the login panel at once.
     */
    private String memberId = DataUtils.getPreferences("memberId", "");
    /**
     * No grouping separator, two fixed decimals: 1234.5 becomes "1234.50" and 0 becomes "0.00".
     */
    private DecimalFormat formater = new DecimalFormat("##0.00");
    /**
     * Groups thousands with two fixed decimals: 1234567.891 becomes "1,234,567.89".
     */
    private DecimalFormat fm = new DecimalFormat("###,##0.00");
    private RelativeLayout couponLayout;
    /**
     * guide is passed to the login screen as an extra; guide2 is cleared when the g_zichan view is
     * tapped.
     */
    private String guide = "", guide2 = "";
    /**
     * Number of coupons whose status is "0" in the latest coupon response; it is recomputed from
     * zero on each response.
     */
    private int total = 0;
    private TextView totaltext;
    private List<MessageCenterModel> messagelist = new ArrayList<>();
    /**
     * Both are refreshed from the hide/show callback and the "isLogin" preference.
     */
    private boolean isHidden = false;
    private boolean isLogin = false;
    private PullToZoomScrollViewEx scrollView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_scrollview, container, false);
        // The login panel must be looked up before isLogin() runs, because that request's callback
        // shows or hides it.
        mLoginView = (RelativeLayout) view.findViewById(R.id.loginWrap);
        isLogin();
        mLoginView.findViewById(R.id.login).setOnClickListener(this);
        mLoginView.findViewById(R.id.register).setOnClickListener(this);
        initView();

        // With no stored member id, the panel is shown immediately rather than waiting for the
        // server's answer.
        if ("".equals(memberId)) {
            mLoginView.setVisibility(View.VISIBLE);
        }
        return view;
    }

    /**
     * Asks the server whether memberId is logged in. A true flag hides the login panel and starts
     * the account, coupon and message requests. A false flag or an error shows the panel, and an
     * error toasts its message only when that message is non-empty.
     */
    private void isLogin() {
        LoginRequest request = new LoginRequest(getActivity().getApplicationContext());
        request.setCallback(new JsonCallback() {

            @Override
            public void onError(Request request, String e) {
                mLoginView.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(e)) {
                    MyDialog.showToast(getActivity(), e);
                }
            }

            @Override
            public void onResponse(boolean flag, Object o, String message) throws IOException {
                if (flag) {
                    mLoginView.setVisibility(View.GONE);
                    getUserAccountInfo(memberId);
                    getCoupon(memberId);
                    getDatas(memberId, 1, 15);
                } else {
                    mLoginView.setVisibility(View.VISIBLE);
                }
            }
        });

        // The request is sent only after the callback is attached, so the response has somewhere
        // to go.
        request.isLogin(memberId);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The hidden login panel stands in for a logged-in state here, and only the message badge
        // is refreshed on resume; the account figures and the coupon count are not reloaded.
        if (mLoginView.getVisibility() == View.GONE) {
            getDatas(memberId, 1, 15);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The member id and login flag are re-read from preferences, so a login or logout stored
        // while the fragment was hidden is picked up before any request uses memberId.
        memberId = DataUtils.getPreferences("memberId", "");
        isHidden = hidden;
        isLogin = DataUtils.getPreferences("isLogin", false);
        if (isLogin) {
            mLoginView.setVisibility(View.GONE);
            // The data is fetched only when the fragment becomes visible; being hidden while
            // logged in just keeps the panel out of the way.
            if (!hidden) {
                mLoginView.setVisibility(View.GONE);
                getUserAccountInfo(memberId); //获取资产信息
                getCoupon(memberId);
                getDatas(memberId, 1, 15);
            }
        } else {
            mLoginView.setVisibility(View.VISIBLE);
        }

    }

    public void setActivity(Activity activity) {
        this.activity = activity;

    }

    private void initView() {
        // Builds the pull-to-zoom screen from three separately inflated layouts and binds click
        // handlers to the fields used elsewhere in the class. The header holds the figures and the
        // eye toggle, and the content view holds the menu rows and the coupon count.
        scrollView = (PullToZoomScrollViewEx) view.findViewById(R.id.scroll_view);

        // Inflating with a null root means the layout parameters on each layout's root element are
        // not applied; the scroll view places the views itself.
        View headView = LayoutInflater.from(getActivity()).inflate(R.layout.profile_head_view, null, false);
        View zoomView = LayoutInflater.from(getActivity()).inflate(R.layout.profile_zoom_view, null, false);
        View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.profile_content_view, null, false);
        scrollView.setHeaderView(headView);
        scrollView.setZoomView(zoomView);
        scrollView.setScrollContentView(contentView);
        // Releasing a pull-zoom calls onPullZoomEnd, which reloads all three data sets.
        scrollView.setOnPullZoomListener(this);

        myInvestLayout = (RelativeLayout) contentView.findViewById(R.id.layout_invest_record);
        myInvestLayout.setOnClickListener(this);
        ll_account = (RelativeLayout) contentView.findViewById(R.id.ll_account);
        ll_account.setOnClickListener(this);
        dealQueryLayout = (RelativeLayout) contentView.findViewById(R.id.layout_deal_query);
        dealQueryLayout.setOnClickListener(this);
        couponLayout = (RelativeLayout) contentView.findViewById(R.id.coupon_layout);
        couponLayout.setOnClickListener(this);
        rl_abou = (RelativeLayout) contentView.findViewById(R.id.rl_abou);
        rl_abou.setOnClickListener(this);
        totaltext = (TextView) contentView.findViewById(R.id.total);

        my = (ImageView) headView.findViewById(R.id.my);
        my.setOnClickListener(this);
        notice = (ImageView) headView.findViewById(R.id.notice);
        notice.setOnClickListener(this);

        // The click listener sits on the surrounding ll_eye layout, not on the eye image, so the
        // whole area toggles masking and only the icon changes.
        eye = (ImageView) headView.findViewById(R.id.eye);
        ll_eye = (LinearLayout) headView.findViewById(R.id.ll_eye);
        ll_eye.setOnClickListener(this);
        cashLayout = (Button) headView.findViewById(R.id.layout_cash);
        cashLayout.setOnClickListener(this);
        rechargeLayout = (Button) headView.findViewById(R.id.layout_recharge);
        rechargeLayout.setOnClickListener(this);
        totalIncomeText = (TextView) headView.findViewById(R.id.tv_total_income);
        totalAssetText = (TextView) headView.findViewById(R.id.tv_tota_asset);
        // Tapping the total asset figure opens the breakdown screen with the raw amounts.
        totalAssetText.setOnClickListener(this);
        yesterdayIncomeText = (TextView) headView.findViewById(R.id.tv_yesterday_income);
        balanceText = (TextView) headView.findViewById(R.id.tv_balance);
    }

    /**
     * 获取消息中心
     *
     * @param memberId
     * @param pageNo
     * @param pageSize
     */
    public void getDatas(String memberId, int pageNo, int pageSize) {
        // Loads the first page of messages and only updates the notice icon; the list itself is
        // kept in messagelist and shown nowhere on this screen.
        MessageRequest request = new MessageRequest(getActivity());
        // The anonymous TypeToken subclass keeps the generic List<MessageCenterModel> type at
        // runtime, so the response can be turned into a typed list.
        Type type = new TypeToken<List<MessageCenterModel>>() {
        }.getType();
        request.setCallback(new JsonCallback<List<MessageCenterModel>>() {

            @Override
            public void onError(Request request, String e) {
            }

            @Override
            public void onResponse(boolean flag, List<MessageCenterModel> list, String message) throws IOException {
                if (flag) {
                    messagelist = list;
                    // An empty list leaves the icon as it was.
                    if (messagelist.size() > 0) {
                        boolean haveNewMes = false;
                        for (int i = 0; i < messagelist.size(); i++) {
                            // Any message with status "1" is enough for the dotted icon; the loop
                            // keeps scanning, but the result does not change after the first
                            // match.
                            if ("1".equals(messagelist.get(i).getStatus())) {
                                haveNewMes = true;
                            }
                        }
                        if (haveNewMes) {
                            notice.setImageResource(R.drawable.notice_dian);
                        } else {
                            notice.setImageResource(R.drawable.notice);
                        }
                    }
                }
            }
        });
        request.getMessageList(memberId, pageNo, pageSize, type);
    }

    /**
     * 获取用户账户详情信息
     *
     * @param memberId
     */
    public void getUserAccountInfo(String memberId) {
        // Fetches the account summary and updates each figure independently. A field that comes
        // back empty keeps its previous text and cached value instead of being cleared.
        RealAuthRequest request = new RealAuthRequest(getActivity());

        request.setCallback(new JsonCallback<UserAccountInfo>() {

            @Override
            public void onError(Request request, String e) {
            }

            @Override
            public void onResponse(boolean flag, UserAccountInfo model, String message) throws IOException {
                if (flag) {
                    if (!TextUtils.isEmpty(model.getTotalIncome())) {
                        // Example: a total income of "1234.5" is shown as "1,234.50".
                        totalIncome = fm.format(Double.parseDouble(model.getTotalIncome()));
                        totalIncomeText.setText(totalIncome); //累计收益
                    }
                    if (!TextUtils.isEmpty(model.getTotalAsset())) {
                        yuan_totalAsset = model.getTotalAsset(); //元
                        totalAsset = fm.format(Double.parseDouble(model.getTotalAsset()));
                        totalAssetText.setText(totalAsset);  //总资产
                    }
                    if (!TextUtils.isEmpty(model.getYesterdayIncome())) {
                        yesterdayIncome = fm.format(Double.parseDouble(model.getYesterdayIncome()));
                        yesterdayIncomeText.setText(yesterdayIncome); //昨日收益
                    }
                    if (!TextUtils.isEmpty(model.getBalance())) {
                        yuan_balance = model.getBalance(); //元
                        balance = fm.format(Double.parseDouble(model.getBalance()));
                        // The unformatted balance is what the cash screen receives, so its
                        // grouping commas never reach another screen.
                        balanceStr = model.getBalance();
                        balanceText.setText(balance); //账户余额
                    }
                    if (!TextUtils.isEmpty(model.getFrozenAsset())) {
                        yuan_frozenAsset = model.getFrozenAsset(); //元
                        // Frozen assets and money to collect are only cached here; they are
                        // formatted without grouping and are not put on any view in this class.
                        frozenAsset = formater.format(Double.parseDouble(model.getFrozenAsset()));
                    }
                    if (!TextUtils.isEmpty(model.getToCollectionMoney())) {
                        yuan_collectionMoney = model.getToCollectionMoney(); //元
                        collectionMoney = formater.format(Double.parseDouble(model.getToCollectionMoney()));
                    }
                } else {
                    // A false flag shows the server's message as a toast.
                    MyDialog.showToast(getActivity().getApplicationContext(), message);
                }
            }
        });
        request.userAccountInfo(memberId);
    }

    public void getCoupon(String memberId) {
        // Counts the coupons with status "0" and writes that count to the coupon row. Example:
        // statuses "0", "1", "0" give 2.
        RealAuthRequest request = new RealAuthRequest(getActivity());
        Type type = new TypeToken<List<CouponModel>>() {
        }.getType();
        request.setCallback(new JsonCallback<List<CouponModel>>() {
            @Override
            public void onError(Request request, String e) {
            }

            @Override
            public void onResponse(boolean flag, List<CouponModel> models, String message) throws IOException {
                if (flag) {
                    // Resetting the count on each response keeps repeated refreshes from adding to
                    // the previous total.
                    total = 0;
                    for (int i = 0; i < models.size(); i++) {
                        String status = models.get(i).getStatus();
                        if ("0".equals(status)) {
                            total++;
                        }
                    }
                    // Concatenating with "" passes a String; TextView.setText(int) would treat the
                    // number as a resource id.
                    totaltext.setText(total + "");

                    System.out.println("tester99===" + total);
                }
            }
        });
        request.getCoupon(memberId, type);
    }


    @Override
    public void onRefresh() {
        // Only the account figures are reloaded here, not the coupons or messages.
        getUserAccountInfo(memberId);

    }

    @Override
    public void onLoadMore() {

    }

    @Override
    public void onClick(View v) {
        // A click judged to be a fast repeat is dropped entirely, so no screen opens twice.
        if(!UiUtils.isFastDoubleClick()) {
            switch (v.getId()) {
                case R.id.my:
                    ActivityUtil.next(getActivity(),PersonActivity.class);

                    break;
                case R.id.register:
                    ActivityUtil.next(getActivity(),RegisterActivity.class);
                    break;
                case R.id.notice:
                    ActivityUtil.next(getActivity(), MessageCenterActivity.class);
                    break;
                case R.id.tv_tota_asset: {
                    // The braces give this case its own scope for the bundle variable. The four
                    // raw amounts are passed unformatted.
                    Bundle bundle = new Bundle();
                    bundle.putString("frozenAsset", yuan_frozenAsset);
                    bundle.putString("collectionMoney", yuan_collectionMoney);
                    bundle.putString("balance", yuan_balance);
                    bundle.putString("totalAsset", yuan_totalAsset);
                    ActivityUtil.next(getActivity(), TotalAssetsActivity.class, bundle, -1);
                    break;
                }
                case R.id.layout_cash:
                    // The event is recorded before the real-name check, so it is counted even when
                    // the check later fails or redirects.
                    Minerix.sharedInstance().recordEvent(MinerixEventName.WITHDRAWAL);
                    // The label passed here must match one of the strings that checkMemberAuth
                    // compares against; any other label does nothing once the member is verified.
                    checkMemberAuth(memberId, "提现");
                    break;
                case R.id.layout_recharge:
                    Minerix.sharedInstance().recordEvent(MinerixEventName.RECHARGE);
                    checkMemberAuth(memberId, "充值");
                    break;
                case R.id.layout_invest_record:
                    Minerix.sharedInstance().recordEvent(MinerixEventName.MY_INVESTMENT);
                    ActivityUtil.next(getActivity(), MyInvestRecordActivity.class);
                    break;
                case R.id.layout_deal_query:
                    Minerix.sharedInstance().recordEvent(MinerixEventName.TRADING_QUERY);
                    ActivityUtil.next(getActivity(), DealQueryActivity.class);
                    break;
                case R.id.ll_account:
                    Minerix.sharedInstance().recordEvent(MinerixEventName.PAYMENT_DETAILS);
                    ActivityUtil.next(getActivity(), AccountActivity.class);
                    break;
                case R.id.coupon_layout:
                    ActivityUtil.next(getActivity(), CouponActivity.class);
                    break;
                case R.id.rl_abou:
                    ActivityUtil.next(getActivity(), ActivityLing.class);
                    break;
                case R.id.login: {
                    Bundle b = new Bundle();
                    // The login screen receives index 2 and the guide string as extras.
                    b.putInt("index", 2);
                    b.putString("guide", guide);
                    ActivityUtil.next(getActivity(), LoginActivity.class, b, -1);
                }
                break;
                case R.id.g_zichan:
                    g_zichan.setVisibility(View.GONE);
                    guide2 = "";
                    break;
                case R.id.ll_eye:
                    // Masking replaces all four figures with "****". Unmasking restores them from
                    // the cached formatted strings rather than asking the server again.
                    if (!figuresMasked) {
                        eye.setImageResource(R.drawable.eye_as_off);
                        totalIncomeText.setText("****");
                        balanceText.setText("****");
                        yesterdayIncomeText.setText("****");
                        totalAssetText.setText("****");
                        figuresMasked = true;
                    } else {
                        eye.setImageResource(R.drawable.eye_as_on);
                        totalIncomeText.setText(totalIncome);
                        balanceText.setText(balance);
                        yesterdayIncomeText.setText(yesterdayIncome);
                        totalAssetText.setText(totalAsset);
                        figuresMasked = false;
                    }

                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Routes a withdraw, recharge or real-name action based on the server's real-name flag.
     * Unverified members go to the real-name screen, with the original label passed as "from".
     * Verified members get the screen the label names. A withdraw skips the quick-sign request
     * when the preference already says the member is signed.
     */
    public void checkMemberAuth(String memberId, final String whichActivity) {
        RealAuthRequest request = new RealAuthRequest(getActivity());
        request.checkRealAuth(memberId);
        request.setCallback(new JsonCallback<IsAuthModel>() {

            @Override
            public void onError(Request request, String e) {

            }

            @Override
            public void onResponse(boolean flag, IsAuthModel model, String message) throws IOException {
                if (flag) {
                    isAuth = model.isRealAuth();
                    if (isAuth) {
                        if (whichActivity.equals("实名认证")) {
                            ActivityUtil.next(getActivity(), CertifiedSuccessActivity.class);
                        } else if (whichActivity.equals("充值")) {
                            ActivityUtil.next(getActivity(), RechargeActivity.class);
                        } else if (whichActivity.equals("提现")) {
                            // Only a true quick-sign result is ever stored, by isQuickSign, so
                            // once it is cached later withdraw taps skip the request.
                            if(DataUtils.getPreferences("isQuickSign", false)){
                                Bundle bundle = new Bundle();
                                bundle.putString("balance", balanceStr);
                                ActivityUtil.next(getActivity(), CashActivity.class, bundle, -1);
                            }else{
                                isQuickSign(memberId);
                            }
                        }
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putString("from", whichActivity);
                        // The label travels along so the real-name screen knows which action
                        // started the check.
                        ActivityUtil.next(getActivity(), RealNameActivity.class, bundle, -1);
                    }

                } else {
                    // A false flag shows the server's message as a toast and opens nothing.
                    MyDialog.showToast(getActivity().getApplicationContext(), message);
                }
            }

        });
    }

    /**
     * 判断是否已快捷支付
     *
     * @param memberId
     */
    public void isQuickSign(String memberId) {
        // Asks the server whether quick payment is signed. On true it caches the answer in
        // preferences and opens the cash screen with the raw balance. On false it shows a dialog
        // asking the member to recharge before withdrawing; nothing is stored, so the next
        // withdraw asks the server again.
        RealAuthRequest request = new RealAuthRequest(getActivity());
        request.setCallback(new JsonCallback<IsQuickSignModel>() {

            @Override
            public void onError(Request request, String e) {
            }

            @Override
            public void onResponse(boolean flag, IsQuickSignModel model, String message) throws IOException {
                if (flag) {
                    isQuick = model.isQuickSign();
                    if (model.isQuickSign()) {
                        DataUtils.putPreferences("isQuickSign", isQuick);
                        Bundle bundle = new Bundle();
                        bundle.putString("balance", balanceStr);
                        ActivityUtil.next(getActivity(), CashActivity.class, bundle, -1);
                    } else {
                        DialogUtil dialog = new DialogUtil(getActivity(), "您还未充值，请先充值再进行提现", "", "知道了");
                        dialog.showDialog();
                    }
                }
            }
        });
        request.checkQuickSign(memberId);
    }

    @Override
    public void onPullZoomEnd() {
        // Reloads the same three data sets that a confirmed login loads.
        getUserAccountInfo(memberId); //获取资产信息
        getCoupon(memberId);
        getDatas(memberId, 1, 15);
    }

    /**
     * Intentionally empty; nothing tracks the zoom while it is in progress.
     */
    @Override
    public void onPullZooming(int newScrollValue) {

    }
}
