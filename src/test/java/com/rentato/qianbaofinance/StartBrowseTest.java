package com.rentato.qianbaofinance;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.rentato.qianbaofinance.activity.ActivityCenter;
import com.rentato.qianbaofinance.activity.ActivityXin;
import com.rentato.qianbaofinance.activity.BidActivity;
import com.rentato.qianbaofinance.activity.BidRecordActivity;
import com.rentato.qianbaofinance.activity.ExpectedEarnActivity;
import com.rentato.qianbaofinance.activity.GestureEditActivity;
import com.rentato.qianbaofinance.activity.GuideActivity;
import com.rentato.qianbaofinance.activity.H5Activity;
import com.rentato.qianbaofinance.activity.HomeBannerActivity;
import com.rentato.qianbaofinance.activity.HomeNavActivity;
import com.rentato.qianbaofinance.activity.LoginActivity;
import com.rentato.qianbaofinance.activity.ProductDetailActivity;
import com.rentato.qianbaofinance.activity.RegisterActivity;
import com.rentato.qianbaofinance.activity.SysMessageContentActivity;
import com.rentato.qianbaofinance.application.QianbaoApp;
import com.rentato.qianbaofinance.config.Config;
import com.rentato.qianbaofinance.fragment.AssetFragment;
import com.rentato.qianbaofinance.fragment.FinanceFragment;
import com.rentato.qianbaofinance.fragment.FinanceFragment1;
import com.rentato.qianbaofinance.fragment.FinanceFragment2;
import com.rentato.qianbaofinance.fragment.FinanceFragment3;
import com.rentato.qianbaofinance.fragment.HomeFragment;
import com.rentato.qianbaofinance.fragment.MoreFragment;
import com.rentato.qianbaofinance.util.DataUtils;
import com.rentato.qianbaofinance.util.DataUtils2;
import com.rentato.stubserver.StubServer;
import com.squareup.okhttp.Interceptor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import cn.sharesdk.framework.Platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Start, tabs, update, home, finance lists, product detail, invest records, expected earnings, H5 pages,
 * newbie guide and share, from the app's start against the server stand-in. The application is made lazily, once
 * each test has started its server, so QianbaoApp reads that server's address itself.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class StartBrowseTest {
    private static final String APK = "/sdcard/update/qianbao.apk";
    private static final String FAILED = "访问不了sd卡，请到应用商店去安装！";


    @Before
    public void reset() {
        QianbaoApp.isUpdate = true;
        Platform.SHARES.clear();
        new File(APK).delete();
    }

    @After
    public void restore() {
        AppRun.restore();
    }

    /** First launch: the server's splash image, the four guide pages, the start button to the tabs; later launches skip the guide. */
    @Test
    public void start() throws Exception {
        server(null);
        Activity splash = AppRun.launch(SplashActivity.class, launcher());
        ImageView image = splash.findViewById(R.id.splash_bg);
        assertTrue(until(() -> image.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 16));
        Activity guide = next(splash, GuideActivity.class);
        Activity main = throughGuide(guide);
        assertEquals(3, ((ViewPager) guide.findViewById(R.id.guide)).getCurrentItem());
        assertEquals(1, main.getIntent().getIntExtra("xian", 0));
        assertTrue(guide.isFinishing());
        for (int i = 1; i <= 4; i++) {
            assertEquals("guide" + i, main.getSharedPreferences("gesture", 0).getString("guide" + i, ""));
        }
        next(AppRun.launch(SplashActivity.class, launcher()), MainActivity.class);
    }

    /** The four tabs through their bound buttons, each first-use overlay shown once and dismissed. */
    @Test
    public void tabs() throws Exception {
        server(null);
        member();
        MainActivity main = throughGuide(next(AppRun.launch(SplashActivity.class, launcher()), GuideActivity.class));
        assertTrue(until(() -> main.meng1.isShown()));
        tap(main.meng1);
        assertFalse(main.meng1.isShown());
        int[] buttons = {R.id.financePage_id, R.id.safePage_id, R.id.myPage_id};
        Class<?>[] tabs = {FinanceFragment.class, AssetFragment.class, MoreFragment.class};
        ImageView[] overlays = {main.meng2, main.meng3, main.meng4};
        for (int i = 0; i < 3; i++) {
            tap(main.findViewById(buttons[i]));
            assertTrue(tab(main, tabs[i]).isShown() && overlays[i].isShown());
            tap(overlays[i]);
            assertFalse(overlays[i].isShown());
        }
        tap(main.findViewById(R.id.financePage_id));
        assertTrue(tab(main, FinanceFragment.class).isShown());
        assertFalse(main.meng2.isShown());
        tap(main.findViewById(R.id.homePage_id));
        assertTrue(tab(main, HomeFragment.class).isShown());
        assertFalse(tab(main, FinanceFragment.class).isShown());
    }

    /** A newer version on the server: the update panel, then the package downloaded from the server's URL with a percentage and handed to the installer. */
    @Test
    public void update() throws Exception {
        server(version("version", "1.0.1"));
        MainActivity main = main();
        assertTrue(until(() -> main.rl.isShown()));
        assertEquals("发现新版本 1.0.1", text(main, R.id.find_tv));
        assertEquals("1. 优化投资体验\n2. 修复已知问题", text(main, R.id.up_text));
        assertTrue(main.findViewById(R.id.b_can).isShown());
        tap(main.findViewById(R.id.b_up));
        assertTrue(main.up_am.isShown());
        installs(main);
        assertTrue(until(() -> !main.up_am.isShown()));
        assertEquals("100%", text(main, R.id.gra));
    }

    /** Without a reminder on start the More tab's check still finds the new version and downloads it from the server. */
    @Test
    public void updateFromMoreTab() throws Exception {
        server(version("version", "1.0.1", "remind", "0"));
        MainActivity main = main();
        tap(main.findViewById(R.id.myPage_id));
        assertFalse(main.rl.isShown());
        View more = tab(main, MoreFragment.class);
        tap(more.findViewById(R.id.updata));
        assertTrue(until(() -> more.findViewById(R.id.g_update).isShown()));
        assertEquals("发现新版本 1.0.1", text(more, R.id.find_tv));
        tap(more.findViewById(R.id.b_up));
        installs(main);
        assertTrue(until(() -> !more.findViewById(R.id.up_am).isShown()));
    }

    /** A forced update has no close button; a dismissed one is remembered and not offered again on the next start. */
    @Test
    public void updatePanelForcedOrDismissed() throws Exception {
        server(version("version", "1.0.1", "forceUpdate", "1"));
        MainActivity forced = main();
        assertTrue(until(() -> forced.rl.isShown()));
        assertFalse(forced.findViewById(R.id.b_can).isShown());

        server(version("version", "1.0.1"));
        Config.BASE_URL = AppRun.server.baseUrl(); // the app, made for the first server, reads the address only at start
        MainActivity main = main();
        assertTrue(until(() -> main.rl.isShown()));
        tap(main.findViewById(R.id.b_can));
        assertFalse(main.rl.isShown());
        assertEquals("1.0.1", DataUtils.getUpdatePreferences("updateColse", ""));
        QianbaoApp.isUpdate = true; // as on the app's next start
        MainActivity next = main();
        AppRun.idle(1500);
        assertFalse(next.rl.isShown());
    }

    /** A download that cannot start hides the animation and tells the user, on the start panel and on the More tab's check. */
    @Test
    public void failedDownloadTellsTheUser() throws Exception {
        server(version("version", "1.0.1", "appPackageUrl", ""));
        MainActivity main = main();
        assertTrue(until(() -> main.rl.isShown()));
        tap(main.findViewById(R.id.b_up));
        assertTrue(until(() -> FAILED.equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(main.up_am.isShown());

        ShadowToast.reset();
        tap(main.findViewById(R.id.myPage_id));
        View more = tab(main, MoreFragment.class);
        tap(more.findViewById(R.id.updata));
        assertTrue(until(() -> more.findViewById(R.id.g_update).isShown()));
        tap(more.findViewById(R.id.b_up));
        assertTrue(more.findViewById(R.id.up_am).isShown());
        assertTrue(until(() -> FAILED.equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(more.findViewById(R.id.up_am).isShown());
    }

    /** A server version in another form than x.y.z (here with a two-digit part) is still compared, and a newer one offered. */
    @Test
    public void updateOfAnotherVersionForm() throws Exception {
        server(version("version", "1.10"));
        MainActivity main = main();
        assertTrue(until(() -> main.rl.isShown()));
        assertEquals("发现新版本 1.10", text(main, R.id.find_tv));
    }

    /** A download cut off by the network, or refused by the server, hides the animation and tells the user. */
    @Test
    public void downloadCutOffOrRefusedTellsTheUser() throws Exception {
        server(version("version", "1.0.1"));
        String[] fault = {"cut"};
        Interceptor download = chain -> {
            if (!chain.request().urlString().contains("/download/")) {
                return chain.proceed(chain.request());
            }
            if (fault[0].equals("cut")) {
                throw new IOException("network down");
            }
            return chain.proceed(chain.request()).newBuilder().code(404).build();
        };
        QianbaoApp.getOKClient().interceptors().add(download);
        try {
            for (String f : new String[] {"cut", "refused"}) {
                fault[0] = f;
                ShadowToast.reset();
                QianbaoApp.isUpdate = true;
                MainActivity main = main();
                assertTrue(until(() -> main.rl.isShown()));
                tap(main.findViewById(R.id.b_up));
                assertTrue(f, until(() -> FAILED.equals(ShadowToast.getTextOfLatestToast())));
                assertFalse(main.up_am.isShown());
                assertEquals(null, shadowOf(main).getNextStartedActivity());
            }
        } finally {
            QianbaoApp.getOKClient().interceptors().remove(download);
        }
    }

    /** In landscape the home list scrolls to its end, where its last product is the first row shown. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "+land")
    public void homeListScrollsToItsEnd() throws Exception {
        server(null);
        ListView list = tab(main(), HomeFragment.class).findViewById(R.id.xListView);
        assertTrue(until(() -> rows(list) == 22));
        for (int i = 0; i < 40; i++) {
            list.scrollListBy(300);
            AppRun.idle(20);
        }
        assertEquals(2 + 21, list.getFirstVisiblePosition());
    }

    /** Home: products grouped by area, the banners, the four tiles and the notice; each opens its screen; pull to refresh. */
    @Test
    public void home() throws Exception {
        server(null);
        MainActivity main = main();
        View home = tab(main, HomeFragment.class);
        ListView list = home.findViewById(R.id.xListView);
        assertTrue(until(() -> rows(list) == 22));
        assertEquals("新手专享 新手标-首投专享|金钱包 金钱包001期|银钱包 银钱包-债权转让1号",
                row(list, 0) + "|" + row(list, 2) + "|" + row(list, 19));
        ViewPager banners = home.findViewById(R.id.viewPager);
        assertTrue(until(() -> banners.getAdapter() != null && text(home, R.id.text_fourth).equals("平台数据")));
        assertEquals(5, banners.getAdapter().getCount());
        assertEquals(3, ((ViewGroup) home.findViewById(R.id.point_indicator)).getChildCount());
        assertEquals("新手福利 安全保障 邀请好友", text(home, R.id.text_first) + " " + text(home, R.id.text_second)
                + " " + text(home, R.id.text_third));
        assertTrue(until(() -> home.findViewById(R.id.notice_layout).isShown()));
        assertEquals("春节期间充值提现安排", text(home, R.id.notice_content));

        tap(home.findViewById(R.id.layout_2));
        assertEquals(AppRun.server.baseUrl() + "/h5/nav/safety", page(next(main, HomeNavActivity.class)));
        banners.setCurrentItem(1, false); // the first banner, wherever the carousel has moved on to
        tap(current(banners));
        assertEquals(AppRun.server.baseUrl() + "/h5/banner/home1", page(next(main, HomeBannerActivity.class)));
        tap(rowView(list, 2).findViewById(R.id.layout_content));
        assertEquals("P1101", next(main, ProductDetailActivity.class).getIntent().getStringExtra("productId"));
        tap(home.findViewById(R.id.checkNotice));
        assertEquals("N1", next(main, SysMessageContentActivity.class).getIntent().getStringExtra("messageId"));
        assertFalse(home.findViewById(R.id.notice_layout).isShown());
        assertEquals("N1", DataUtils2.getPreferences("noticeId", ""));

        pull(list);
        AppRun.idle(1000);
        assertEquals(22, rows(list));
        assertEquals(3, ((ViewGroup) home.findViewById(R.id.point_indicator)).getChildCount());
        assertFalse(home.findViewById(R.id.notice_layout).isShown());
    }

    /** A refresh whose banner reply, then a slower product reply, say failure: the banner placeholder and no product rows. */
    @Test
    public void homeRefreshThatFails() throws Exception {
        server(null);
        View home = tab(main(), HomeFragment.class);
        ListView list = home.findViewById(R.id.xListView);
        ViewPager banners = home.findViewById(R.id.viewPager);
        assertTrue(until(() -> rows(list) == 22 && banners.getAdapter() != null));
        AppRun.replying("/getIndexProduct", reply -> {
            LockSupport.parkNanos(800_000_000L);
            AppRun.failure("系统繁忙").accept(reply);
        }, () -> AppRun.replying("/getBanner", AppRun.failure("系统繁忙"), () -> {
            pull(list);
            AppRun.idle(1500);
        }));
        assertEquals(0, rows(list));
        for (int i = 0; i < list.getChildCount(); i++) {
            assertNull(list.getChildAt(i).findViewById(R.id.layout_content));
        }
        assertFalse(banners.isShown());
        assertTrue(home.findViewById(R.id.viewPager_no_net).isShown());
    }

    /** A member who has invested sees the newbie products last; a closed notice stays closed after logging out. */
    @Test
    public void homeOrderAndClosedNotice() throws Exception {
        server(null);
        member();
        View home = tab(main(), HomeFragment.class);
        ListView list = home.findViewById(R.id.xListView);
        assertTrue(until(() -> rows(list) == 22));
        assertEquals("金钱包 金钱包001期|新手专享 新手标-首投专享", row(list, 0) + "|" + row(list, 20));
        assertTrue(until(() -> home.findViewById(R.id.notice_layout).isShown()));
        tap(home.findViewById(R.id.imageX));
        assertFalse(home.findViewById(R.id.notice_layout).isShown());
        DataUtils.clearPreferences();
        View again = tab(main(), HomeFragment.class);
        assertTrue(until(() -> rows(again.findViewById(R.id.xListView)) == 22));
        AppRun.idle(1000);
        assertFalse(again.findViewById(R.id.notice_layout).isShown());
    }

    /** Finance tab: the first list as the splash's start leaves it, with banners, load-more and refresh; the other two lists; a row opens its detail. */
    @Test
    public void finance() throws Exception {
        server(null);
        MainActivity main = main();
        tap(main.findViewById(R.id.financePage_id));
        View tab = tab(main, FinanceFragment.class);
        ListView jin = list(main, FinanceFragment1.class);
        assertTrue(until(() -> rows(jin) == 15));
        assertEquals(0, ((ViewPager) tab.findViewById(R.id.viewPager)).getCurrentItem());
        assertEquals("加载更多", footer(jin));
        assertEquals(4, ((ViewPager) tab(main, FinanceFragment1.class).findViewById(R.id.viewPager)).getAdapter().getCount());
        more(jin);
        assertTrue(until(() -> rows(jin) == 17));
        assertEquals(" 金钱包017期", row(jin, 16));
        assertEquals("没有更多数据", footer(jin));
        pull(jin);
        assertTrue(until(() -> rows(jin) == 15));

        tap(tab.findViewById(R.id.xinshoubiao));
        ListView xin = list(main, FinanceFragment3.class);
        assertTrue(until(() -> rows(xin) == 2));
        assertEquals(" 新手标-体验计划", row(xin, 1));
        tap(tab.findViewById(R.id.yinqianbao));
        ListView yin = list(main, FinanceFragment2.class);
        assertTrue(until(() -> rows(yin) == 3));
        assertEquals(" 银钱包-债权转让3号", row(yin, 2));
        tap(rowView(yin, 0).findViewById(R.id.layout_content));
        assertEquals("P1201", next(main, ProductDetailActivity.class).getIntent().getStringExtra("productId"));
    }

    /**
     * Coming back to a list reloads its first page and restarts its paging, on the first and the newbie list; a
     * load-more that fails on the network stops its footer, and the next one asks for the same page.
     */
    @Test
    public void returningToAListRestartsItsPaging() throws Exception {
        server(seed -> {
            JsonArray products = seed.getAsJsonArray("products");
            for (int i = 1; i <= 15; i++) {
                JsonObject p = products.get(1).deepCopy().getAsJsonObject();
                p.addProperty("id", "P10" + (50 + i));
                p.addProperty("title", "新手标-" + i + "号");
                products.add(p);
            }
        });
        MainActivity main = main();
        tap(main.findViewById(R.id.financePage_id));
        View tab = tab(main, FinanceFragment.class);
        int[] labels = {R.id.xinshoubiao, R.id.jinqianbao};
        Class<?>[] lists = {FinanceFragment3.class, FinanceFragment1.class};
        for (int i = 0; i < 2; i++) {
            tap(tab.findViewById(labels[i]));
            ListView list = list(main, lists[i]);
            assertTrue(until(() -> rows(list) == 15));
            AppRun.replying("/getListProduct", null, () -> {
                more(list);
                assertTrue(until(() -> footer(list).equals("加载更多")));
            });
            more(list);
            assertTrue(until(() -> rows(list) == 17));
            tap(tab.findViewById(R.id.yinqianbao));
            tap(tab.findViewById(labels[i]));
            assertTrue(until(() -> rows(list) == 15));
            more(list);
            assertTrue(until(() -> rows(list) == 17));
        }
    }

    /** On each finance list a refresh with fewer banners, while a later one is shown, then one whose replies say failure. */
    @Test
    public void financeListRefreshWithFewerBannersOrAFailure() throws Exception {
        server(seed -> {
            JsonArray banners = seed.getAsJsonArray("banners");
            for (int i : new int[] {7, 7, 3}) { // the newbie list's banner twice more, the first list's once
                banners.add(banners.get(i).deepCopy());
            }
        });
        MainActivity main = main();
        tap(main.findViewById(R.id.financePage_id));
        View tab = tab(main, FinanceFragment.class);
        int[] labels = {R.id.xinshoubiao, R.id.jinqianbao};
        Class<?>[] lists = {FinanceFragment3.class, FinanceFragment1.class};
        for (int i = 0; i < 2; i++) {
            tap(tab.findViewById(labels[i]));
            ListView list = list(main, lists[i]);
            ViewPager banners = tab(main, lists[i]).findViewById(R.id.viewPager);
            assertTrue(until(() -> rows(list) > 0 && banners.getAdapter() != null && banners.getAdapter().getCount() == 5));
            banners.setCurrentItem(3, false); // the third banner's dot lit, held there by a finger on the banner
            banners.beginFakeDrag();
            AppRun.replying("/getBanner", reply -> reply.getAsJsonArray("result").remove(2), () -> pull(list));
            assertTrue(until(() -> banners.getAdapter().getCount() == 4));
            AppRun.replying("/fp/get", AppRun.failure("系统繁忙"), () -> {
                pull(list);
                AppRun.idle(1000);
            });
            assertEquals(0, rows(list));
            assertFalse(banners.isShown());
        }
    }

    /** A product from the home list: its figures and buy button, "more details" in H5, and its invest records. */
    @Test
    public void productDetail() throws Exception {
        server(null);
        Activity detail = fromHome(main(), "金钱包001期");
        assertEquals("8.5 按月付息到期还本 30天 100元起投", text(detail, R.id.text_rate) + " " + text(detail, R.id.text_repay_way)
                + " " + text(detail, R.id.text_borrow_time) + " " + text(detail, R.id.text_lowest_amount));
        assertEquals("200,000 196,000 已加入20人次 1万元预计收益69.86元", text(detail, R.id.text_amount) + " "
                + text(detail, R.id.text_remain) + " " + text(detail, R.id.tv_invest) + " " + text(detail, R.id.tv_anticipatedIncome));
        assertTrue(detail.findViewById(R.id.btnBuy).isShown());

        tap(detail.findViewById(R.id.checkMoreLayout));
        Activity h5 = next(detail, H5Activity.class);
        assertEquals("查看更多详情", text(h5, R.id.base_title));
        assertEquals(Config.H5_MORE_DETAIL + "B6101?qbfrom=app", page(h5));
        tap(detail.findViewById(R.id.investLayout));
        ListView list = next(detail, BidRecordActivity.class).findViewById(R.id.xListView);
        assertTrue(until(() -> rows(list) == 2));
        assertEquals("138****0001 1000.00元|138****0004 3000.00元", record(list, 0) + "|" + record(list, 1));
    }

    /** The buy button and its label follow the product's status. */
    @Test
    public void buyStateFollowsStatus() throws Exception {
        server(null);
        String[][] cases = {{"P1113", "已满标"}, {"P1115", "还款中"}, {"P1117", "已还清"}};
        for (String[] c : cases) {
            Activity detail = AppRun.launch(ProductDetailActivity.class, new Intent().putExtra("productId", c[0]));
            assertTrue(until(() -> detail.findViewById(R.id.btnBuy_no).isShown()));
            assertEquals(c[1], text(detail, R.id.btnBuy_no));
            assertFalse(detail.findViewById(R.id.btnBuy).isShown());
        }
    }

    /** Invest records come 15 a page and the next page is added below; a product nobody invested in shows the empty view. */
    @Test
    public void investRecordsArePaged() throws Exception {
        server(seed -> {
            JsonArray investments = seed.getAsJsonArray("investments");
            for (int i = 10; i < 27; i++) {
                JsonObject x = investments.get(0).deepCopy().getAsJsonObject();
                x.addProperty("id", "X" + i);
                x.addProperty("productId", "P1002");
                x.addProperty("amount", i + "00.00");
                x.addProperty("createDate", "${today-1} 10:00:" + i);
                investments.add(x);
            }
        });
        Activity records = AppRun.launch(BidRecordActivity.class, new Intent().putExtra("productId", "P1002"));
        ListView list = records.findViewById(R.id.xListView);
        assertTrue(until(() -> rows(list) == 15));
        assertEquals("138****0004 2600.00元", record(list, 0));
        more(list);
        assertTrue(until(() -> rows(list) == 17));
        assertEquals("138****0004 1000.00元", record(list, 16));
        assertEquals("没有更多数据", footer(list));

        Activity none = AppRun.launch(BidRecordActivity.class, new Intent().putExtra("productId", "P1102"));
        assertTrue(until(() -> withText(none.getWindow().getDecorView(), "暂无数据") != null));
        assertEquals(0, rows(none.findViewById(R.id.xListView)));
    }

    /**
     * A next page lost on the network stops the footer and is asked for again, also after the retry, which starts
     * from page 1; a refused refresh empties the list.
     */
    @Test
    public void investRecordsAfterFailures() throws Exception {
        server(seed -> {
            JsonArray investments = seed.getAsJsonArray("investments");
            for (int i = 10; i < 41; i++) {
                JsonObject x = investments.get(0).deepCopy().getAsJsonObject();
                x.addProperty("id", "X" + i);
                x.addProperty("productId", "P1002");
                investments.add(x);
            }
        });
        Activity records = AppRun.launch(BidRecordActivity.class, new Intent().putExtra("productId", "P1002"));
        ListView list = records.findViewById(R.id.xListView);
        assertTrue(until(() -> rows(list) == 15));
        for (int i = 0; i < 2; i++) {
            more(list);
            assertTrue(until(() -> rows(list) == 30));
            AppRun.fail("/getProductInvestRecord", null);
            more(list);
            assertTrue(until(() -> "加载更多".equals(footer(list))));
            restore();
            if (i == 0) {
                tap(records.findViewById(R.id.btn_refresh));
                assertTrue(until(() -> rows(list) == 15));
            }
        }
        more(list);
        assertTrue(until(() -> rows(list) == 31));
        AppRun.fail("/getProductInvestRecord", AppRun.REFUSED);
        pull(list);
        assertEquals(0, rows(list));
        assertEquals(list.getAdapter().getCount(), list.getCount()); // the list view was told
        assertTrue(withText(records.getWindow().getDecorView(), "暂无数据") != null);
    }

    /** Expected earnings: the server's figures for 10000 and for an amount typed in, the amount checks, and the bid screen gets the amount checked. */
    @Test
    public void expectedEarnings() throws Exception {
        server(null);
        member();
        Activity detail = fromHome(main(), "金钱包001期");
        tap(detail.findViewById(R.id.expectedLayout));
        Activity earn = next(detail, ExpectedEarnActivity.class);
        assertTrue(until(() -> text(earn, R.id.text_interest).equals("69.86元")));
        assertEquals("10069.86元 70.83元 每月回收利息", text(earn, R.id.text_capitalInterest) + " "
                + text(earn, R.id.text_recoverInterest) + " " + text(earn, R.id.interest_name));
        assertEquals("金钱包001期 196,000元 8.5% 30天", text(earn, R.id.title) + " " + text(earn, R.id.text_amount)
                + " " + text(earn, R.id.text_rate) + " " + text(earn, R.id.text_time));

        EditText amount = earn.findViewById(R.id.edit);
        amount.setText("2000");
        tap(earn.findViewById(R.id.button));
        assertTrue(until(() -> text(earn, R.id.text_interest).equals("13.97元")));
        assertEquals("2013.97元", text(earn, R.id.text_capitalInterest));
        amount.setText("1050");
        tap(earn.findViewById(R.id.btnBuy));
        assertEquals("购买的金额应为100的倍数", ShadowToast.getTextOfLatestToast());
        amount.setText("200000");
        tap(earn.findViewById(R.id.btnBuy));
        assertEquals("购买金额大于可投金额", ShadowToast.getTextOfLatestToast());
        amount.setText("3000");
        Thread.sleep(600);
        earn.findViewById(R.id.btnBuy).performClick();
        amount.setText("1050"); // calculated while the checks of the buy run: the bid screen still gets 3000
        earn.findViewById(R.id.button).performClick();
        Intent[] bid = new Intent[1];
        assertTrue(AppRun.idleUntil(() -> (bid[0] = shadowOf(earn).getNextStartedActivity()) != null, 5000));
        assertEquals(BidActivity.class.getName(), bid[0].getComponent().getClassName());
        assertEquals("3000 P1101", bid[0].getStringExtra("amount") + " " + bid[0].getStringExtra("productId"));
    }

    /** Calculating or buying before the product's figures have come does nothing; a refused login check closes the loading dialog with the reply's message. */
    @Test
    public void expectedEarningsEarlyOrRefused() throws Exception {
        server(null);
        member();
        Intent intent = new Intent().putExtra("productId", "P1101");
        AppRun.fail("/getProductDetail", null);
        Activity early = AppRun.launch(ExpectedEarnActivity.class, intent);
        ((EditText) early.findViewById(R.id.edit)).setText("2000");
        tap(early.findViewById(R.id.button));
        tap(early.findViewById(R.id.btnBuy));
        assertEquals(null, ShadowDialog.getLatestDialog()); // no login check started
        AppRun.fail("/member/isLogin", AppRun.REFUSED);
        Activity earn = AppRun.launch(ExpectedEarnActivity.class, intent);
        assertTrue(until(() -> text(earn, R.id.text_interest).equals("69.86元")));
        tap(earn.findViewById(R.id.btnBuy));
        assertTrue(until(() -> "系统繁忙".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** Buying when not logged in goes to the login screen and, after logging in, back to the product. */
    @Test
    public void buyAsksForLoginAndComesBack() throws Exception {
        server(null);
        Activity detail = fromHome(main(), "金钱包002期");
        tap(detail.findViewById(R.id.btnBuy));
        Activity login = next(detail, LoginActivity.class);
        assertTrue(detail.isFinishing());
        for (char c : "13800000001".toCharArray()) {
            ((EditText) login.findViewById(R.id.username)).append(String.valueOf(c));
        }
        ((EditText) login.findViewById(R.id.password)).setText("abc12345");
        tap(login.findViewById(R.id.login_button));
        Activity gesture = next(login, GestureEditActivity.class);
        assertEquals(AppRun.server.token("100001"), DataUtils.getPreferences("token", ""));
        tap(gesture.findViewById(R.id.top_layout));
        Activity back = next(gesture, ProductDetailActivity.class);
        assertTrue(until(() -> text(back, R.id.base_title).equals("金钱包002期")));
        assertTrue(back.findViewById(R.id.btnBuy).isShown());
    }

    /** The More tab's H5 pages and the activity centre, then each page H5Activity is opened for by the text its callers pass. */
    @Test
    public void h5Pages() throws Exception {
        server(null);
        member();
        String token = AppRun.server.token("100001");
        MainActivity main = main();
        tap(main.findViewById(R.id.myPage_id));
        View more = tab(main, MoreFragment.class);
        int[] rows = {R.id.rl_about, R.id.rl_chang, R.id.lv_hou};
        Class<?>[] screens = {H5Activity.class, H5Activity.class, ActivityCenter.class};
        String[] urls = {Config.H5_ABOUT + "1.0.0", Config.H5_QUESTION, Config.H5_ACTIVITY + "?qbfrom=app&token=" + token};
        for (int i = 0; i < 3; i++) {
            tap(more.findViewById(rows[i]));
            assertEquals(urls[i], page(next(main, screens[i])));
        }

        StringBuilder key = new StringBuilder(); // the contract's SHA-256 key of member, product and salt
        for (byte b : MessageDigest.getInstance("SHA-256").digest("100001B6001SALT_PLACEHOLDER".getBytes("UTF-8"))) {
            key.append(String.format("%02x", b));
        }
        String[][] cases = {
                {"借款合同", "H5ID", "4", Config.H5_AGREEMENT_2 + "4?qbfrom=app"},
                {"充值提现规则", "", "", Config.H5_RECHARGE + "?memberId=100001&qbfrom=app&token=" + token},
                {"钱包理财用户协议", "", "", Config.H5_AGREEMENT_5},
                {"钱包理财出借咨询与服务协议", "", "", Config.H5_AGREEMENT_1},
                {"我的投资合同", "hdbProductId", "B6001", Config.H5_AGREEMENT_6 + "mid=100001&bid=B6001&key=" + key + "&qbfrom=app"},
                {"实名认证服务协议", "", "", Config.H5_AGREEMENT_4},
                {"快捷支付协议", "", "", Config.H5_AGREEMENT_3}};
        for (String[] c : cases) {
            Activity h5 = AppRun.launch(H5Activity.class, new Intent().putExtra("from", c[0]).putExtra(c[1], c[2]));
            assertEquals(c[0] + " " + c[3], text(h5, R.id.base_title) + " " + page(h5));
        }
    }

    /** The newbie guide from the More tab: its page, its links to register, login, finance and home, and sharing to each platform. */
    @Test
    public void newbieGuideAndShare() throws Exception {
        server(null);
        member();
        MainActivity main = main();
        tap(main.findViewById(R.id.myPage_id));
        tap(tab(main, MoreFragment.class).findViewById(R.id.lv_xin));
        Activity xin = next(main, ActivityXin.class);
        WebView web = xin.findViewById(R.id.webView);
        assertEquals(Config.H5_XIN + "?qbfrom=app&token=" + AppRun.server.token("100001"), page(xin));
        String[] links = {"register", "login", "finance", "index"};
        Class<?>[] screens = {RegisterActivity.class, LoginActivity.class, MainActivity.class, MainActivity.class};
        for (int i = 0; i < 4; i++) {
            assertTrue(link(web, Config.H5_XIN + "?needapp=" + links[i]));
            Activity opened = next(xin, screens[i]);
            if (i == 2) {
                ListView newbie = list(opened, FinanceFragment3.class);
                assertTrue(until(() -> rows(newbie) == 2));
                assertTrue(tab(opened, FinanceFragment.class).isShown());
                assertEquals(2, ((ViewPager) tab(opened, FinanceFragment.class).findViewById(R.id.viewPager)).getCurrentItem());
            } else if (i == 3) {
                assertTrue(tab(opened, HomeFragment.class).isShown());
            }
        }

        assertTrue(link(web, Config.H5_XIN + "?needapp=share&js=share('邀请好友','注册领返现券','/app/invite')"));
        assertTrue(xin.findViewById(R.id.g_update).isShown());
        GridView grid = xin.findViewById(R.id.share_gridview);
        for (int i = 0; i < 6; i++) {
            Thread.sleep(600);
            grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
        }
        List<String> platforms = new ArrayList<>();
        for (Platform.Share s : Platform.SHARES) {
            platforms.add(s.platform + " " + s.params.getTitle() + " " + s.params.getText());
        }
        assertEquals("[Wechat 邀请好友 注册领返现券, WechatMoments 邀请好友 注册领返现券, QQ 邀请好友 注册领返现券, "
                + "SinaWeibo 邀请好友 注册领返现券, QZone 邀请好友 注册领返现券, ShortMessage 邀请好友 注册领返现券]", platforms.toString());
        assertEquals("http://m.portal.example/app/invite?qbfrom=app", Platform.SHARES.get(0).params.getUrl()); // the guide's host
        tap(xin.findViewById(R.id.b_can));
        assertFalse(xin.findViewById(R.id.g_update).isShown());
    }

    /** Without a login the share grid leads to the login screen and shares nothing. */
    @Test
    public void shareNeedsLogin() throws Exception {
        server(null);
        Activity xin = AppRun.launch(ActivityXin.class, new Intent());
        assertEquals(Config.H5_XIN + "?qbfrom=app&token=", page(xin));
        link(xin.findViewById(R.id.webView), Config.H5_XIN + "?needapp=share&js=share('邀请好友','注册领返现券','/app/invite')");
        GridView grid = xin.findViewById(R.id.share_gridview);
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        next(xin, LoginActivity.class);
        assertTrue(Platform.SHARES.isEmpty());
        member(); // logged in there, back on the guide
        Thread.sleep(600);
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        assertEquals(1, Platform.SHARES.size());
    }

    /** A failed image or script keeps the web page shown; only a failed page shows the no-network layout. */
    @Test
    public void aFailedPartOfAWebPageKeepsThePage() throws Exception {
        server(null);
        for (Activity a : new Activity[] {AppRun.launch(ActivityXin.class, new Intent()),
                AppRun.launch(H5Activity.class, new Intent().putExtra("from", "钱包理财用户协议"))}) {
            WebView web = a.findViewById(R.id.webView);
            for (boolean page : new boolean[] {false, true}) {
                WebResourceRequest request = (WebResourceRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                        new Class<?>[] {WebResourceRequest.class}, (p, m, args) -> page); // isForMainFrame
                shadowOf(web).getWebViewClient().onReceivedError(web, request, null);
                assertEquals(page, a.findViewById(R.id.no_net_layout).isShown());
                assertEquals(!page, web.isShown());
            }
        }
    }

    // ---- helpers

    /** A fresh server stand-in on the seed file, changed by the edit when one is given; the app is made now. */
    private static void server(Consumer<JsonObject> edit) throws Exception {
        JsonObject seed = JsonParser.parseString(StubServer.defaultSeed()).getAsJsonObject();
        if (edit != null) {
            edit.accept(seed);
        }
        AppRun.startServer(seed.toString());
        RuntimeEnvironment.getApplication();
    }


    /** A seed edit setting fields of the server's app version (key, value, ...). */
    private static Consumer<JsonObject> version(String... keyValues) {
        return seed -> {
            for (int i = 0; i < keyValues.length; i += 2) {
                seed.getAsJsonObject("version").addProperty(keyValues[i], keyValues[i + 1]);
            }
        };
    }

    private static void member() {
        AppRun.signIn("100001", "13800000001", "abc12345");
    }

    private static Intent launcher() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.rentato.qianbaofinance", SplashActivity.class.getName());
    }

    /** The main screen as the splash opens it on a later launch (no extras). */
    private static MainActivity main() {
        return AppRun.launch(MainActivity.class, new Intent());
    }

    /** The screen the activity opened next, which must be of the type. */
    private static Activity next(Activity from, Class<?> type) throws Exception {
        Activity next = AppRun.follow(from, 3000);
        assertTrue("expected " + type.getSimpleName() + ", got " + next, type.isInstance(next));
        return next;
    }

    /** Through the guide's pages by tapping each, then its start button. */
    private static MainActivity throughGuide(Activity guide) throws Exception {
        ViewPager pages = guide.findViewById(R.id.guide);
        for (int page = 1; page <= 3; page++) {
            tap(pages.getChildAt(0)); // a tap on a page turns to the next
            assertEquals(page, pages.getCurrentItem());
        }
        tap(withText(pages, "立即体验"));
        return (MainActivity) next(guide, MainActivity.class);
    }

    /** The home list's row with the title, tapped, and the detail it opens once its figures have come. */
    private static Activity fromHome(MainActivity main, String title) throws Exception {
        ListView list = tab(main, HomeFragment.class).findViewById(R.id.xListView);
        assertTrue(until(() -> rows(list) == 22));
        int i = 0;
        while (!row(list, i).endsWith(title)) {
            i++;
        }
        tap(rowView(list, i).findViewById(R.id.layout_content));
        Activity detail = next(main, ProductDetailActivity.class);
        assertTrue(until(() -> text(detail, R.id.text_remain).length() > 0));
        return detail;
    }

    /** The view of the main screen's tab, or of a finance list page, of that class. */
    private static View tab(Activity main, Class<?> type) {
        List<Fragment> all = new ArrayList<>(((FragmentActivity) main).getSupportFragmentManager().getFragments());
        for (int i = 0; i < all.size(); i++) {
            if (all.get(i).getClass() == type) {
                return all.get(i).getView();
            }
            all.addAll(all.get(i).getChildFragmentManager().getFragments());
        }
        return null;
    }

    private static ListView list(Activity main, Class<?> type) {
        return tab(main, type).findViewById(R.id.xListView);
    }

    private static boolean until(BooleanSupplier condition) {
        return AppRun.idleUntil(condition, 6000);
    }

    /** Taps the view after the app's 500 ms double-tap guard has passed. */
    private static void tap(View view) throws InterruptedException {
        Thread.sleep(600);
        assertTrue(view.performClick());
        AppRun.idle(300);
    }

    /** The package the server holds, downloaded to the SD card and handed to the installer. */
    private static void installs(Activity main) throws Exception {
        Intent[] install = new Intent[1];
        assertTrue(AppRun.idleUntil(() -> (install[0] = shadowOf(main).getNextStartedActivity()) != null, 8000));
        assertEquals(Intent.ACTION_VIEW + " application/vnd.android.package-archive file://" + APK,
                install[0].getAction() + " " + install[0].getType() + " " + install[0].getDataString());
        assertTrue(new String(Files.readAllBytes(new File(APK).toPath()), "ISO-8859-1").endsWith("qianbaofinance stand-in package"));
    }

    /** Lets the page's link load as a tap in the WebView does: true when the screen handled it itself. */
    private static boolean link(WebView web, String url) {
        boolean handled = shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
        AppRun.idle(300);
        return handled;
    }

    private static String page(Activity a) {
        return shadowOf((WebView) a.findViewById(R.id.webView)).getLastLoadedUrl();
    }

    /** From the list's top, drags it down below the banner, as a finger does, and lets go: the header says it is loading until the reply closes it. */
    private static void pull(ListView list) throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            list.scrollListBy(-300);
        }
        Thread.sleep(600);
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i <= 16; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 16 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, action, 50, list.getHeight() / 2 + Math.min(i, 15) * 40, 0));
            AppRun.idle(20);
        }
        TextView header = list.getAdapter().getView(0, null, list).findViewById(R.id.xlistview_header_text);
        assertEquals("正在加载...", header.getText().toString());
        assertTrue(until(() -> header.getText().toString().equals("下拉刷新")));
    }

    private static int rows(ListView list) {
        return list.getAdapter() == null ? -1 : ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
    }

    private static View rowView(ListView list, int i) {
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getView(i, null, list);
    }

    /** A product row as "area title" (the area is empty on the finance lists). */
    private static String row(ListView list, int i) {
        View row = rowView(list, i);
        TextView area = row.findViewById(R.id.areaName);
        return (area == null ? "" : area.getText()) + " " + text(row, R.id.title);
    }

    private static String record(ListView list, int i) {
        View row = rowView(list, i);
        return text(row, R.id.tv_investor) + " " + text(row, R.id.tv_invest_amount);
    }

    private static View footerView(ListView list) {
        return list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
    }

    private static String footer(ListView list) {
        return text(footerView(list), R.id.xlistview_footer_text);
    }

    private static void more(ListView list) throws InterruptedException {
        tap(footerView(list));
    }

    /** The banner page shown now. */
    private static View current(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                return pager.getChildAt(i);
            }
        }
        return null;
    }

    private static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static View withText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = withText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
