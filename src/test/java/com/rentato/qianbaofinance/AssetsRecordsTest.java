package com.rentato.qianbaofinance;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.rentato.qianbaofinance.activity.ActivityXin;
import com.rentato.qianbaofinance.application.QianbaoApp;
import com.rentato.qianbaofinance.activity.CashActivity;
import com.rentato.qianbaofinance.activity.LoginActivity;
import com.rentato.qianbaofinance.activity.MessageCenterActivity;
import com.rentato.qianbaofinance.activity.MyInvestRecordActivity;
import com.rentato.qianbaofinance.activity.PersonActivity;
import com.rentato.qianbaofinance.activity.RealNameActivity;
import com.rentato.qianbaofinance.activity.RechargeActivity;
import com.rentato.qianbaofinance.activity.RegisterActivity;
import com.rentato.qianbaofinance.activity.SystemMessageActivity;
import com.rentato.qianbaofinance.application.QianbaoApp;
import com.rentato.qianbaofinance.config.Config;
import com.rentato.qianbaofinance.fragment.AllFragment;
import com.rentato.qianbaofinance.fragment.BackFragment;
import com.rentato.qianbaofinance.fragment.BidFragment;
import com.rentato.qianbaofinance.fragment.CashFragment;
import com.rentato.qianbaofinance.fragment.MoreFragment;
import com.rentato.qianbaofinance.fragment.RechargeFragment;
import com.rentato.qianbaofinance.fragment.ReturnFragment;
import com.rentato.qianbaofinance.http.JsonCallback;
import com.rentato.qianbaofinance.http.MessageRequest;
import com.rentato.stubserver.StubServer;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.Request;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

/**
 * The asset tab and the screens it opens (total assets, income and expense, trade query, my investments,
 * coupons, recommend friends, messages), the More tab with its notices and update, and the analytics log; each from
 * MainActivity as the splash opens it, against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AssetsRecordsTest {
    private static final int DARK = Color.parseColor("#141414"), GREY = Color.parseColor("#969696");

    /** The screens open, the top one last: one that opens another is paused and stopped, and resumed on Back. */
    private final List<ActivityController<? extends Activity>> screens = new ArrayList<>();

    @After
    public void restore() {
        AppRun.restore();
    }

    // ---- 1 asset tab

    @Test
    public void assetTabGuestGetsTheLoginOverlay() throws Exception {
        start(null);
        MainActivity main = assetTab(null);
        assertEquals(View.VISIBLE, main.findViewById(R.id.loginWrap).getVisibility());
        Activity login = open(main.findViewById(R.id.login));
        assertTrue(login instanceof LoginActivity);
        assertEquals(2, login.getIntent().getIntExtra("index", 0));
        back();
        assertTrue(open(main.findViewById(R.id.register)) instanceof RegisterActivity);
    }

    @Test
    public void assetTabTakesAnAccountWithoutFrozenOrToCollectAmounts() throws Exception {
        start(null);
        AppRun.replying("/userAccountInfo", reply -> {
            reply.getAsJsonObject("result").remove("frozenAsset");
            reply.getAsJsonObject("result").addProperty("toCollectionMoney", "");
        }, () -> {
            MainActivity main = assetTab("100001");
            assertEquals(asList("11,259.32", "5,059.32"), texts(main, R.id.tv_tota_asset, R.id.tv_balance));
        });
    }

    @Test
    public void assetTabShowsTheFiguresHidesThemAndReloadsOnPull() throws Exception {
        start(null);
        MainActivity main = assetTab("100001");
        assertEquals(View.GONE, main.findViewById(R.id.loginWrap).getVisibility());
        int[] figures = {R.id.tv_tota_asset, R.id.tv_yesterday_income, R.id.tv_total_income, R.id.tv_balance};
        assertEquals(asList("11,259.32", "1.64", "53.70", "5,059.32"), texts(main, figures));
        assertEquals("3", text(main, R.id.total));  // C005 has run out, C004 is used
        ImageView bell = main.findViewById(R.id.notice);
        assertEquals(R.drawable.notice_dian, resId(bell.getDrawable()));

        click(main.findViewById(R.id.ll_eye));
        assertEquals(asList("****", "****", "****", "****"), texts(main, figures));
        assertEquals(R.drawable.eye_as_off, resId(((ImageView) main.findViewById(R.id.eye)).getDrawable()));
        click(main.findViewById(R.id.ll_eye));
        assertEquals(asList("11,259.32", "1.64", "53.70", "5,059.32"), texts(main, figures));

        // The messages are read elsewhere (another phone); a pull on the header loads the tab again.
        MessageRequest request = new MessageRequest(main);
        request.setCallback(new JsonCallback() {
            @Override
            public void onError(Request request, String e) {
            }

            @Override
            public void onResponse(boolean ok, Object o, String message) {
            }
        });
        request.readAllMessage("100001");
        AppRun.idle(1000);
        assertEquals(R.drawable.notice_dian, resId(bell.getDrawable()));
        pull(main.findViewById(R.id.scroll_view));
        assertEquals(R.drawable.notice, resId(bell.getDrawable()));
        assertTrue(open(main.findViewById(R.id.my)) instanceof PersonActivity);
    }

    @Test
    public void withdrawAndRechargeCheckRealNameAndQuickPayFirst() throws Exception {
        start(null);
        Activity realName = open(assetTab("100002").findViewById(R.id.layout_recharge));  // no real name yet
        assertTrue(realName instanceof RealNameActivity);
        assertEquals("充值", realName.getIntent().getStringExtra("from"));
        MainActivity main = assetTab("100003");  // real name, no quick-pay card
        click(main.findViewById(R.id.layout_cash));
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("您还未充值，请先充值再进行提现"));
        main = assetTab("100001");
        Activity cash = open(main.findViewById(R.id.layout_cash));
        assertTrue(cash instanceof CashActivity);
        assertEquals("5059.32", cash.getIntent().getStringExtra("balance"));
        back();
        assertTrue(open(main.findViewById(R.id.layout_recharge)) instanceof RechargeActivity);
    }

    // ---- 2 total assets

    @Test
    public void totalAssetsShowTheFourFiguresAndTheRing() throws Exception {
        start(null);
        Activity total = open(assetTab("100001").findViewById(R.id.tv_tota_asset));
        assertEquals(asList("11,259.32", "5,059.32", "1,000.00", "5,200.00"),
                texts(total, R.id.totalIncome, R.id.tv_yu, R.id.tv_dong, R.id.tv_dai));
        assertEquals(View.VISIBLE, total.findViewById(R.id.iv_total).getVisibility());
        assertEquals(View.GONE, total.findViewById(R.id.ll_bing).getVisibility());
        total = open(assetTab("100002").findViewById(R.id.tv_tota_asset));  // nothing yet: no ring
        assertEquals("0.00", text(total, R.id.totalIncome));
        assertEquals(View.GONE, total.findViewById(R.id.iv_total).getVisibility());
        assertEquals(View.VISIBLE, total.findViewById(R.id.ll_bing).getVisibility());
    }

    // ---- 3 income and expense

    @Test
    public void incomeAndExpenseMonthByMonthPaged() throws Exception {
        YearMonth now = YearMonth.now();
        JsonObject seed = seed();
        seed.getAsJsonArray("members").get(0).getAsJsonObject().addProperty("registerDate", now.minusMonths(3).atDay(1).toString());
        JsonArray trades = new JsonArray();
        for (int k = 1; k <= 30; k++) {
            trades.add(trade("2", "充值", k + ".00", now.atDay(1) + String.format(" 08:%02d:00", k)));
        }
        trades.add(trade("2", "充值", "200.00", now.minusMonths(1).atDay(2) + " 09:00:00"));
        trades.add(trade("4", "投资金钱包001期", "50.00", now.minusMonths(1).atDay(3) + " 09:00:00"));
        trades.add(trade("3", "提现", "70.00", now.minusMonths(2).atDay(4) + " 09:00:00"));
        seed.add("trades", trades);
        start(seed.toString());
        Activity account = open(assetTab("100001").findViewById(R.id.ll_account));
        ViewPager pager = account.findViewById(R.id.clip_pager);
        ListView list = account.findViewById(R.id.xListView);
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(3, pager.getCurrentItem());
        assertCard(pager, 3, now, "￥0.00", "￥465.00");
        assertEquals(15, rows(list).size());
        assertEquals(asList("充值", "+30.00"), texts(rows(list).get(0), R.id.tv_income_name, R.id.tv_income_amount));
        scrollToEnd(list);
        assertEquals("+1.00", column(list, R.id.tv_income_amount).get(29));
        scrollToEnd(list);  // an empty third page leaves the 30 rows shown
        assertEquals(30, rows(list).size());
        assertEquals(View.VISIBLE, account.findViewById(R.id.xlistview_layout).getVisibility());
        assertEquals(View.GONE, account.findViewById(R.id.nodata_layout).getVisibility());

        for (int position : new int[] {2, 3, 2, 1}) {  // back to a month already seen, then on
            pager.setCurrentItem(position);
            AppRun.idle(1000);
        }
        assertEquals(asList("-70.00"), column(list, R.id.tv_income_amount));
        assertCard(pager, 1, now.minusMonths(2), "￥70.00", "￥0.00");
        assertCard(pager, 2, now.minusMonths(1), "￥50.00", "￥200.00");
        assertCard(pager, 3, now, "￥0.00", "￥465.00");
    }

    @Test
    public void incomeAndExpenseWithoutNetworkThenRetry() throws Exception {
        start(null);
        MainActivity main = assetTab("100001");
        ConnectivityManager connectivity = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Activity account = open(main.findViewById(R.id.ll_account));
        assertEquals(View.VISIBLE, account.findViewById(R.id.no_net_layout).getVisibility());
        assertEquals(View.GONE, account.findViewById(R.id.all_layout).getVisibility());
        click(account.findViewById(R.id.btn_refresh));  // still offline
        assertEquals(View.VISIBLE, account.findViewById(R.id.no_net_layout).getVisibility());
        shadowOf(connectivity).setActiveNetworkInfo(online);
        click(account.findViewById(R.id.btn_refresh));
        assertEquals(View.GONE, account.findViewById(R.id.no_net_layout).getVisibility());
        assertEquals(View.VISIBLE, account.findViewById(R.id.all_layout).getVisibility());
        assertEquals("+100.00", column(account.findViewById(R.id.xListView), R.id.tv_income_amount).get(0));
    }

    // ---- 4 trade query

    @Test
    public void tradeQueryFiveTabsWithMonthHeaders() throws Exception {
        start(null);
        FragmentActivity deal = (FragmentActivity) open(assetTab("100001").findViewById(R.id.layout_deal_query));
        ListView all = tabList(deal, AllFragment.class);
        assertEquals(15, rows(all).size());
        scrollToEnd(all);
        List<View> rows = rows(all);
        assertEquals(18, rows.size());
        assertEquals(asList("充值", "+100.00", "成功"), texts(rows.get(0), R.id.tv_option_name, R.id.tv_amount, R.id.tv_trade_status));
        assertMonthHeaders(rows, R.id.tv_trade_date);
        int[] tabs = {R.id.text_recharge, R.id.text_cash, R.id.text_bid, R.id.text_back};
        List<Class<? extends Fragment>> pages = asList(RechargeFragment.class, CashFragment.class, BidFragment.class, BackFragment.class);
        String[] names = {"充值", "提现", "投资", "回款"};
        int[] counts = {9, 4, 3, 1};
        for (int t = 0; t < tabs.length; t++) {
            click(deal.findViewById(tabs[t]));
            assertEquals(Color.parseColor("#fe4a4a"), ((TextView) deal.findViewById(tabs[t])).getCurrentTextColor());
            List<String> options = column(tabList(deal, pages.get(t)), R.id.tv_option_name);
            assertEquals(counts[t], options.size());
            for (String option : options) {
                assertTrue(option, option.startsWith(names[t]));
            }
        }
    }

    @Test
    public void tradeQueryEachTabPagesOnAfterALostPageARetryAndAReturn() throws Exception {
        JsonObject seed = seed();
        String[] names = {"充值", "提现", "投资", "回款"};
        for (int k = 0; k < 120; k++) {  // 30 more of each type: each tab has two full pages
            seed.getAsJsonArray("trades").add(trade(String.valueOf(2 + k % 4), names[k % 4], k + 1 + ".00", LocalDate.now().minusDays(200 + k) + " 10:00:00"));
        }
        start(seed.toString());
        boolean[] offline = {false};
        Interceptor trades = chain -> {
            if (offline[0] && chain.request().urlString().contains("queryTradeDetails")) {
                throw new IOException("offline");
            }
            return chain.proceed(chain.request());
        };
        QianbaoApp.getOKClient().interceptors().add(trades);
        try {
            FragmentActivity deal = (FragmentActivity) open(assetTab("100001").findViewById(R.id.layout_deal_query));
            int[] tabs = {R.id.text_all, R.id.text_recharge, R.id.text_cash, R.id.text_bid, R.id.text_back};
            List<Class<? extends Fragment>> pages = asList(AllFragment.class, RechargeFragment.class, CashFragment.class, BidFragment.class, BackFragment.class);
            for (int t = 0; t < tabs.length; t++) {
                click(deal.findViewById(tabs[t]));
                ListView list = tabList(deal, pages.get(t));
                scrollToEnd(list);
                List<String> twoPages = column(list, R.id.tv_amount);
                assertEquals(30, twoPages.size());
                offline[0] = true;  // page 3 is lost: the no-network view, whose retry starts again at page 1
                list.setSelection(list.getCount() - 2);  // the last row: the view squeezes the list to the selected row
                AppRun.idle(1500);
                offline[0] = false;
                list.setSelection(0);  // page 1 again, from the top
                click(((View) list.getParent()).findViewById(R.id.btn_refresh));
                assertEquals(15, rows(list).size());
                scrollToEnd(list);
                assertEquals(pages.get(t).getSimpleName(), twoPages, column(list, R.id.tv_amount));
                ViewPager pager = deal.findViewById(R.id.pager);
                pager.setCurrentItem((t + 2) % 5, false);  // far enough away for the tab's view to go, then back
                AppRun.idle(1000);
                pager.setCurrentItem(t, false);
                AppRun.idle(1000);
                list = tabList(deal, pages.get(t));
                scrollToEnd(list);
                assertEquals(pages.get(t).getSimpleName(), twoPages, column(list, R.id.tv_amount));
            }
        } finally {
            QianbaoApp.getOKClient().interceptors().remove(trades);
        }
    }

    @Test
    public void returnRecordsPageOnAfterALostPage() throws Exception {
        JsonObject seed = seed();
        for (int k = 0; k < 15; k++) {  // 16 rows in all, in one or two months (groups)
            seed.getAsJsonArray("trades").add(trade("6", "返现券返现", k + 1 + ".00", LocalDate.now().minusDays(40) + String.format(" 08:%02d:00", k)));
        }
        start(seed.toString());
        AppRun.signIn("100001", "13800000001", "abc12345");
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new ReturnFragment()).commitNow();
        AppRun.idle(1000);
        ListView list = host.findViewById(R.id.xListView);
        assertEquals(15, rows(list).size());
        Interceptor offline = chain -> {
            throw new IOException("offline");
        };
        QianbaoApp.getOKClient().interceptors().add(offline);
        try {
            scrollToEnd(list);  // page 2 is lost
            QianbaoApp.getOKClient().interceptors().remove(offline);
            scrollToEnd(list);  // the footer stopped, and page 2 is asked again
            assertEquals(16, rows(list).size());
        } finally {
            QianbaoApp.getOKClient().interceptors().remove(offline);
        }
        assertEquals(View.GONE, host.findViewById(R.id.frame_layout).getVisibility());  // no loading frame over the list
    }

    // ---- 5 my investments

    @Test
    public void myInvestmentsGroupedPagedWithTheirContracts() throws Exception {
        JsonObject seed = seed();
        JsonArray investments = new JsonArray();
        String[] products = {"P1115", "P1101", "P1117"};  // 还款中 9 months, 筹款中 30 days, 已还清
        for (int k = 0; k < 17; k++) {
            investments.add(row("id", "I" + k, "memberId", "100001", "productId", products[k % 3],
                    "amount", (k + 1) * 100 + ".00", "createDate", LocalDate.now().minusDays(4 * k) + " 10:00:00"));
        }
        seed.add("investments", investments);
        start(seed.toString());
        Activity invest = open(assetTab("100001").findViewById(R.id.layout_invest_record));
        ListView list = invest.findViewById(R.id.xListView_my_invest);
        assertEquals(15, rows(list).size());
        AppRun.fail("/fp/investRecord", null); // the next page lost on the network is asked for again
        scrollToEnd(list);
        restore();
        scrollToEnd(list);
        List<View> rows = rows(list);
        assertEquals(17, rows.size());
        assertEquals("￥1,700", text(rows.get(16), R.id.tv_amount));
        assertMonthHeaders(rows, R.id.tv_date);
        assertEquals(asList("金钱包015期", "￥100", "9个月"), texts(rows.get(0), R.id.tv_title, R.id.tv_amount, R.id.tv_borrow_time));
        assertEquals(R.drawable.icon_invest_huankuan, resId(rows.get(0).findViewById(R.id.tv_status).getBackground()));
        assertEquals(asList("金钱包001期", "30天"), texts(rows.get(1), R.id.tv_title, R.id.tv_borrow_time));
        assertEquals(R.drawable.icon_invest_choukuan, resId(rows.get(1).findViewById(R.id.tv_status).getBackground()));
        assertEquals(View.GONE, rows.get(1).findViewById(R.id.btn_contract).getVisibility());  // no contract while raising
        Activity contract = open(rows.get(0).findViewById(R.id.btn_contract));
        assertEquals("我的投资合同", text(contract, R.id.base_title));
        String url = shadowOf((WebView) contract.findViewById(R.id.webView)).getLastLoadedUrl();
        assertTrue(url, url.startsWith(Config.H5_AGREEMENT_6 + "mid=100001&bid=B6115&key="));
        back();
        AppRun.fail("/fp/investRecord", AppRun.REFUSED);
        Thread.sleep(600);
        ((MyInvestRecordActivity) invest).onRefresh(); // a refresh the server refuses
        AppRun.idle(1000);
        assertEquals("系统繁忙", ShadowToast.getTextOfLatestToast());
        assertEquals(0, rows(list).size());
        assertEquals(list.getAdapter().getCount(), list.getCount()); // the list view was told
    }

    // ---- 6 coupons and recommend friends

    @Test
    public void couponsPageAndRecommendFriendsWithTheShareLinks() throws Exception {
        start(null);
        MainActivity main = assetTab("100001");
        Activity coupons = open(main.findViewById(R.id.coupon_layout));
        WebView web = coupons.findViewById(R.id.webView);
        assertEquals(Config.H5_CASH_COUPN_1 + "memberId=100001&qbfrom=app&token=token-100001", shadowOf(web).getLastLoadedUrl());
        for (int i = 0; i < 2; i++) { // two resources fail to load: one error view
            shadowOf(web).getWebViewClient().onReceivedError(web, null, null);
        }
        assertTrue(texts(coupons.getWindow().getDecorView()).contains("页面加载失败，请检查网络后重试"));
        back();
        Activity ling = open(main.findViewById(R.id.rl_abou));
        assertEquals(asList("2", "40.00"), texts(ling, R.id.recommend_num, R.id.recommend_amount));  // 100002 and 100003
        click(ling.findViewById(R.id.share_btn));
        assertEquals(View.VISIBLE, ling.findViewById(R.id.g_update).getVisibility());
        GridView grid = ling.findViewById(R.id.share_gridview);
        Thread.sleep(600);
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        AppRun.idle(500);
        Platform.Share share = Platform.SHARES.get(Platform.SHARES.size() - 1);
        assertEquals(asList(Wechat.NAME, Config.H5_SHAREWX + "100001"), asList(share.platform, share.params.getUrl()));
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, ling.findViewById(R.id.g_update).getVisibility());
        for (int i : new int[] {2, 5}) { // QQ with its title link; 短信 too shares and closes the panel
            click(ling.findViewById(R.id.share_btn));
            grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
            AppRun.idle(500);
            assertEquals(View.GONE, ling.findViewById(R.id.g_update).getVisibility());
        }
        share = Platform.SHARES.get(Platform.SHARES.size() - 2);
        assertEquals(asList(QQ.NAME, Config.H5_SHAREQQ + "100001"), asList(share.platform, share.params.values.get("titleUrl")));
        assertEquals("ShortMessage", Platform.SHARES.get(Platform.SHARES.size() - 1).platform);
    }

    // ---- 7 messages

    @Test
    public void messagesOpenReadAllAndTheBellFollows() throws Exception {
        start(null);
        MainActivity main = assetTab("100001");
        ImageView bell = main.findViewById(R.id.notice);
        Activity center = open(bell);
        ListView list = center.findViewById(R.id.xListView);
        assertEquals(asList("投资成功", "充值成功", "回款到账"), column(list, R.id.tv_message_topic));
        assertEquals(asList(DARK, DARK, GREY), colors(list));
        Activity message = open(rows(list).get(0));
        assertEquals(asList("投资成功", "您已成功投资金钱包001期1000.00元。"), texts(message, R.id.tv_topic, R.id.tv_content));
        back();  // marked read on the server: the list loaded again on return shows it
        assertEquals(asList(GREY, DARK, GREY), colors(list));
        click(center.findViewById(R.id.tv_right));
        assertEquals(asList(GREY, GREY, GREY), colors(list));
        back();
        assertEquals(R.drawable.notice, resId(bell.getDrawable()));
    }

    @Test
    public void messageCenterPagesToTheEndAndStartsAgainOnReturn() throws Exception {
        startWithMessages(30);
        Activity center = open(assetTab("100001").findViewById(R.id.notice));
        ListView list = center.findViewById(R.id.xListView);
        assertEquals(15, rows(list).size());
        scrollToEnd(list);
        assertEquals(30, rows(list).size());
        scrollToEnd(list);  // nothing after page 2
        assertEquals("已无更多消息", ShadowToast.getTextOfLatestToast());
        assertEquals(30, rows(list).size());
        assertEquals("消息16", text(open(rows(list).get(15)), R.id.tv_topic));
        back();  // page 1 again, and the next pull-up asks for page 2
        assertEquals(15, rows(list).size());
        scrollToEnd(list);
        List<String> topics = column(list, R.id.tv_message_topic);
        assertEquals(asList(30, "消息16", "消息30"), asList(topics.size(), topics.get(15), topics.get(29)));
        assertEquals(GREY, (int) colors(list).get(15));
    }

    @Test
    public void messageCenterRetriesAFailedPageAndEmptiesOnAFailedRefresh() throws Exception {
        startWithMessages(45);
        MessageCenterActivity center = (MessageCenterActivity) open(assetTab("100001").findViewById(R.id.notice));
        ListView list = center.findViewById(R.id.xListView);
        AppRun.fail("", null);
        scrollToEnd(list);
        AppRun.restore();
        click(footer(list));  // the page that failed, asked again
        assertEquals(asList(30, "消息16"), asList(rows(list).size(), column(list, R.id.tv_message_topic).get(15)));
        AppRun.fail("", null);
        click(footer(list));
        AppRun.restore();
        click(center.findViewById(R.id.btn_refresh));
        List<String> topics = column(list, R.id.tv_message_topic);  // page 1 again, not added below the rows shown
        assertEquals(String.format("消息%02d", topics.size()), topics.get(topics.size() - 1));
        AppRun.fail("", AppRun.REFUSED);
        center.onRefresh();
        AppRun.idle(1000);
        AppRun.restore();
        assertEquals(0, list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());  // the list view follows its emptied list
    }

    // ---- 8 notices

    @Test
    public void noticesPagedAndOpened() throws Exception {
        JsonObject seed = seed();
        JsonArray notices = new JsonArray();
        for (int k = 1; k <= 17; k++) {
            notices.add(row("id", "N" + k, "topic", String.format("公告%02d", k), "content", "内容" + k,
                    "operateDate", LocalDate.now().minusDays(k).toString()));
        }
        seed.add("notices", notices);
        start(seed.toString());
        Activity screen = open(moreTab().findViewById(R.id.lv_gonggao));
        ListView list = screen.findViewById(R.id.xListView);
        assertEquals(15, rows(list).size());
        AppRun.fail("", null);
        scrollToEnd(list);
        AppRun.restore();
        click(footer(list));  // the page that failed, asked again
        List<String> topics = column(list, R.id.tv_notice_topic);
        assertEquals(asList(17, "公告16", "公告17"), asList(topics.size(), topics.get(15), topics.get(16)));
        List<String> pages = new ArrayList<>();  // a pull-up asks for the page after the first
        for (JsonObject request : AppRun.server.requests("/api/p/v1/message/getSystemMessageList")) {
            pages.add(request.get("pageNo").getAsString());
        }
        assertEquals(asList("1", "2"), pages);
        Activity notice = open(rows(list).get(16));
        assertEquals(asList("公告17", "内容17", LocalDate.now().minusDays(17).toString()),
                texts(notice, R.id.tv_topic, R.id.tv_content, R.id.tv_date));
        back();
        AppRun.fail("", AppRun.REFUSED);
        ((SystemMessageActivity) screen).onRefresh();
        AppRun.idle(1000);
        AppRun.restore();
        assertEquals(0, list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());  // the list view follows its emptied list
    }

    // ---- 9 more tab

    @Test
    public void moreTabEntriesAndNoNewVersion() throws Exception {
        start(null);
        View more = moreTab();
        assertTrue(open(more.findViewById(R.id.lv_xin)) instanceof ActivityXin);
        back();
        int[] entries = {R.id.rl_about, R.id.rl_chang, R.id.lv_hou, R.id.cus_ser};
        List<String> titles = new ArrayList<>();
        for (int entry : entries) {
            titles.add(text(open(more.findViewById(entry)), R.id.base_title));
            back();
        }
        assertEquals(asList("关于我们", "常见问题", "活动中心", "客服中心"), titles);
        click(more.findViewById(R.id.updata));  // the server has 1.0.0, as the app
        assertEquals("当前是最新版本", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, more.findViewById(R.id.g_update).getVisibility());
    }

    @Test
    public void moreTabFindsANewVersionAndDownloadsIt() throws Exception {
        JsonObject seed = seed();
        seed.getAsJsonObject("version").addProperty("version", "1.10");
        start(seed.toString());
        View more = moreTab();
        click(more.findViewById(R.id.updata));
        assertEquals(View.VISIBLE, more.findViewById(R.id.g_update).getVisibility());
        assertEquals(asList("发现新版本 1.10", "1. 优化投资体验\n2. 修复已知问题"), texts(more, R.id.find_tv, R.id.up_text));
        File apk = new File("/sdcard/update/qianbao.apk");
        apk.delete();
        AppRun.replying("/download/", null, () -> { // the network fails at first
            click(more.findViewById(R.id.b_up));
            assertTrue(AppRun.idleUntil(() -> "访问不了sd卡，请到应用商店去安装！".equals(ShadowToast.getTextOfLatestToast()), 8000));
        });
        assertEquals(View.GONE, more.findViewById(R.id.up_am).getVisibility());
        click(more.findViewById(R.id.updata));
        click(more.findViewById(R.id.b_up));
        Activity main = top();
        Intent[] install = new Intent[1];
        AppRun.idleUntil(() -> (install[0] = shadowOf(main).getNextStartedActivity()) != null, 8000);
        assertEquals(asList(Intent.ACTION_VIEW, "file://" + apk.getPath(), "application/vnd.android.package-archive"),
                asList(install[0].getAction(), install[0].getData().toString(), install[0].getType()));
        assertTrue(new String(Files.readAllBytes(apk.toPath()), "ISO-8859-1").startsWith("PK\u0003\u0004qianbaofinance"));
    }

    // ---- 10 analytics

    @Test
    public void screensAndEventsReachTheAnalyticsLog() throws Exception {
        start(null);
        open(assetTab("100001").findViewById(R.id.layout_invest_record));
        back();
        List<String> expected = asList("page_start MainActivity", "1000", "5000", "4006", "page_stop MainActivity",
                "page_start MyInvestRecordActivity", "page_stop MyInvestRecordActivity");
        AppRun.idleUntil(() -> events().containsAll(expected), 3000);
        assertTrue(events().toString(), events().containsAll(expected));
    }

    // ---- helpers

    /** A fresh server whose member 100001 has the given number of unread messages, newest first. */
    private static void startWithMessages(int count) throws Exception {
        JsonObject seed = seed();
        JsonArray messages = new JsonArray();
        for (int k = 1; k <= count; k++) {
            messages.add(row("id", "M" + k, "memberId", "100001", "topic", String.format("消息%02d", k), "content", "第" + k + "条",
                    "pubDate", LocalDate.now().minusDays(k) + " 10:00:00", "status", "1"));
        }
        seed.add("messages", messages);
        start(seed.toString());
    }

    /**
     * A fresh server stand-in (on the seed file, or the given seed), then the app's start, which reads its address:
     * the application is created lazily, at its first use, so that it starts after the server.
     */
    private static void start(String seed) throws Exception {
        AppRun.startServer(seed == null ? StubServer.defaultSeed() : seed);
        RuntimeEnvironment.getApplication();
    }

    private static JsonObject seed() throws Exception {
        return JsonParser.parseString(StubServer.defaultSeed()).getAsJsonObject();
    }

    private static JsonObject row(String... pairs) {
        JsonObject row = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) {
            row.addProperty(pairs[i], pairs[i + 1]);
        }
        return row;
    }

    private static JsonObject trade(String type, String name, String amount, String date) {
        return row("memberId", "100001", "tradeType", type, "optionName", name, "amount", amount, "tradeDate", date, "tradeStatus", "成功");
    }

    /** MainActivity as the splash opens it, with the member's session stored first (null: a guest), on the asset tab. */
    private MainActivity assetTab(String memberId) throws Exception {
        if (memberId != null) {
            AppRun.signIn(memberId, "1380000000" + memberId.charAt(5), "abc12345");
        }
        MainActivity main = (MainActivity) launch(MainActivity.class, new Intent());
        click(main.findViewById(R.id.safePage_id));
        return main;
    }

    /** The More tab's view, of MainActivity as the splash opens it. */
    private View moreTab() throws Exception {
        MainActivity main = (MainActivity) launch(MainActivity.class, new Intent());
        click(main.findViewById(R.id.myPage_id));
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MoreFragment) {
                return f.getView();
            }
        }
        throw new AssertionError("no More tab");
    }

    private Activity launch(Class<? extends Activity> type, Intent intent) {
        screens.add(Robolectric.buildActivity(type, intent).setup());
        AppRun.idle(800);
        return top();
    }

    private Activity top() {
        return screens.get(screens.size() - 1).get();
    }

    /** Taps the view (past the double-tap guard) and lets the replies arrive. */
    private static void click(View view) throws InterruptedException {
        Thread.sleep(600);
        view.performClick();
        AppRun.idle(1000);
    }

    /** Taps the view; the screen it starts is launched with the intent given, the one below paused and stopped. */
    private Activity open(View view) throws Exception {
        Thread.sleep(600);
        view.performClick();
        Activity from = top();
        Intent[] next = new Intent[1];
        AppRun.idleUntil(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null, 3000);
        assertNotNull("nothing opened", next[0]);
        screens.get(screens.size() - 1).pause().stop();
        return launch(Class.forName(next[0].getComponent().getClassName()).asSubclass(Activity.class), next[0]);
    }

    /** Back: the top screen finishes and the one below comes back (onRestart, onStart, onResume). */
    private Activity back() {
        ActivityController<? extends Activity> closed = screens.remove(screens.size() - 1);
        closed.get().finish();
        closed.pause().stop().destroy();
        screens.get(screens.size() - 1).restart().resume();
        AppRun.idle(1000);
        return top();
    }


    /** A pull down on the view and its release. */
    private static void pull(View view) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        for (int y = 150; y <= 500; y += 50) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + y / 10, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 500, 0));
        AppRun.idle(1500);
    }

    /** Scrolls the list to its end, as a finger does, and lets the next page arrive. */
    private static void scrollToEnd(ListView list) {
        list.setSelection(list.getCount() - 1 - list.getFooterViewsCount());
        AppRun.idle(1500);
    }

    /** The list's load-more footer, which asks for the next page when tapped. */
    private static View footer(ListView list) {
        return list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
    }

    /** Every data row of the list as the list draws it (headers and footer left out). */
    private static List<View> rows(ListView list) {
        HeaderViewListAdapter adapter = (HeaderViewListAdapter) list.getAdapter();
        List<View> rows = new ArrayList<>();
        for (int i = adapter.getHeadersCount(); i < adapter.getCount() - adapter.getFootersCount(); i++) {
            rows.add(adapter.getView(i, null, list));
        }
        return rows;
    }

    private static List<String> column(ListView list, int id) {
        List<String> column = new ArrayList<>();
        for (View row : rows(list)) {
            column.add(text(row, id));
        }
        return column;
    }

    private static List<Integer> colors(ListView list) {
        List<Integer> colors = new ArrayList<>();
        for (View row : rows(list)) {
            colors.add(((TextView) row.findViewById(R.id.tv_message_topic)).getCurrentTextColor());
        }
        return colors;
    }

    private static ListView tabList(FragmentActivity screen, Class<? extends Fragment> type) {
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f.getView().findViewById(R.id.xListView);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** A section header with the month on the first row of each month (by the dates in the column), and only there. */
    private static void assertMonthHeaders(List<View> rows, int dateId) {
        for (int i = 0; i < rows.size(); i++) {
            String month = text(rows.get(i), dateId).substring(0, 7);
            boolean first = i == 0 || !month.equals(text(rows.get(i - 1), dateId).substring(0, 7));
            assertEquals(first, rows.get(i).findViewById(R.id.layout_header).getVisibility() == View.VISIBLE);
            if (first) {
                assertEquals(month.replace("-", "年") + "月", text(rows.get(i), R.id.text_area_title));
            }
        }
    }

    /** The month card at the pager position (pages lie left to right): year, month, spending, income, dates. */
    private static void assertCard(ViewPager pager, int position, YearMonth month, String out, String in) {
        List<View> pages = new ArrayList<>();
        for (int i = 0; i < pager.getChildCount(); i++) {
            pages.add(pager.getChildAt(i));
        }
        pages.sort(Comparator.comparingInt(View::getLeft));
        String mm = String.format("%02d", month.getMonthValue());
        assertEquals(asList(String.valueOf(month.getYear()), mm + ".", out, in, mm + "月01日-" + mm + "月" + month.lengthOfMonth() + "日"),
                texts(pages.get(position), R.id.year, R.id.month, R.id.zhichu, R.id.shouru, R.id.time_interval));
    }

    private static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static List<String> texts(Activity screen, int... ids) {
        return texts(screen.getWindow().getDecorView(), ids);
    }

    private static List<String> texts(View root, int... ids) {
        List<String> texts = new ArrayList<>();
        for (int id : ids) {
            texts.add(text(root, id));
        }
        return texts;
    }

    /** Every text shown in the view, one after another. */
    private static String texts(View view) {
        StringBuilder out = new StringBuilder();
        if (view instanceof TextView && view.isShown()) {
            out.append(((TextView) view).getText()).append('\n');
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            out.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out.toString();
    }

    private static int resId(Drawable drawable) {
        return shadowOf(drawable).getCreatedFromResId();
    }

    /** Each event the analytics log received: its key, and the page for a page's start or stop. */
    private static List<String> events() {
        List<String> events = new ArrayList<>();
        for (JsonObject e : AppRun.server.analyticsEvents()) {
            JsonObject segmentation = e.getAsJsonObject("segmentation");
            events.add(e.get("key").getAsString() + (segmentation == null ? "" : " " + segmentation.get("page").getAsString()));
        }
        return events;
    }
}
