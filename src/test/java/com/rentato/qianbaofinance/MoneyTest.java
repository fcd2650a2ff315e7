/*
 * Drives the app's recharge, withdrawal and investment screens under Robolectric and checks
 * on-screen text, toasts, dialogs and the member's balance on the StubServer. Each test first
 * calls start, which runs a fresh server from the default seed (or from that seed edited as JSON),
 * signs a member in and opens MainActivity. The test then reaches a screen through fromAssets or
 * buy and works it with tap, type, pick and back. All waiting goes through until, which idles the
 * app for at most WAIT ms. Every tap first sleeps 600 ms of real time and then idles. restore runs
 * after every test, so server failures set with AppRun.fail do not carry over.
 */
package com.rentato.qianbaofinance;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.rentato.qianbaofinance.activity.BankBranchActivity;
import com.rentato.qianbaofinance.activity.BidActivity;
import com.rentato.qianbaofinance.activity.CashActivity;
import com.rentato.qianbaofinance.activity.ChooseCityActivity;
import com.rentato.qianbaofinance.activity.ForgetpaypwdActivity;
import com.rentato.qianbaofinance.activity.H5Activity;
import com.rentato.qianbaofinance.activity.NativeCouponActivity;
import com.rentato.qianbaofinance.activity.NewBidActivity;
import com.rentato.qianbaofinance.activity.ProductDetailActivity;
import com.rentato.qianbaofinance.activity.QuickSignActivity;
import com.rentato.qianbaofinance.activity.RechargeActivity;
import com.rentato.qianbaofinance.application.QianbaoApp;
import com.rentato.qianbaofinance.model.ProductDetailModel;
import com.rentato.stubserver.StubServer;

import org.junit.After;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Recharge, withdraw and invest, from the app's start against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MoneyTest {
    /**
     * Used as the upper bound both by until and by every AppRun.follow call in this class.
     */
    private static final int WAIT = 20000; // ms for replies: the machine is shared

    /**
     * couponPickerRefreshes also calls this in the middle of the test, after AppRun.fail, because
     * its second picker expects the coupon list to load again.
     */
    @After
    public void restore() {
        AppRun.restore();
    }

    /** Recharge by the signed card from the asset tab: card and limits shown, amount checked, balance raised. */
    @Test
    public void recharge() throws Exception {
        // Member 100001 starts with 5059.32, and the balance asserts below are derived from that
        // figure.
        Activity main = start(null, "100001");
        Activity recharge = fromAssets(main, R.id.layout_recharge);
        assertTrue(recharge instanceof RechargeActivity);
        // The limit line is filled only once the card details have arrived, so its being non-empty
        // is the signal that the screen has loaded.
        assertTrue(until(() -> text(recharge, R.id.tv_sum_limit).length() > 0));
        assertEquals("中国工商银行 尾号4567", text(recharge, R.id.tv_bank_name));
        assertEquals("单日交易限额200000元 | 单笔交易限额50000元", text(recharge, R.id.tv_sum_limit));

        // The app rejects 0.5 with a toast and starts no payment, so the balance still has its
        // seed value when 200 is sent.
        type(recharge, R.id.et_sum, "0.5");
        tap(recharge, R.id.btn_recharge);
        assertEquals("请输入正确金额", ShadowToast.getTextOfLatestToast());
        type(recharge, R.id.et_sum, "200");
        tap(recharge, R.id.btn_recharge);
        Dialog done = shown(R.id.amount);
        assertEquals("￥200", text(done, R.id.amount));
        // 5059.32 + 200 = 5259.32; the server has credited the amount by the time the done dialog
        // shows.
        assertEquals("5259.32", AppRun.server.balance("100001"));
        tapView(done.findViewById(R.id.button));
        // The done button restarts MainActivity with the "index" extra set to 2, and the test
        // asserts exactly that value.
        Intent next = shadowOf(recharge).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(2, next.getIntExtra("index", 0));

        tap(recharge, R.id.btn_right);
        Activity rules = AppRun.follow(recharge, WAIT);
        assertTrue(rules instanceof H5Activity);
        assertEquals("充值提现规则", text(rules, R.id.base_title));

        // Edits the default seed as JSON and passes it to a fresh server through start, so only
        // the first member's card bank changes.
        JsonObject seed = JsonParser.parseString(StubServer.defaultSeed()).getAsJsonObject();
        seed.getAsJsonArray("members").get(0).getAsJsonObject().getAsJsonObject("quickCard").addProperty("bankCode", "CMB");
        Activity unlimited = fromAssets(start(seed.toString(), "100001"), R.id.layout_recharge); // 招商银行: 无限额
        // 60000 is over the 50000 single-payment limit shown for ICBC above, yet it goes through
        // for this bank.
        type(unlimited, R.id.et_sum, "60000");
        tap(unlimited, R.id.btn_recharge);
        assertEquals("￥60000", text(shown(R.id.amount), R.id.amount));
        // The second server starts again from the seed balance, so 5059.32 + 60000 = 65059.32.
        assertEquals("65059.32", AppRun.server.balance("100001"));
    }

    /** A card payment still processing, and one over the card's limit (server "10000045"), also from the bid screen. */
    @Test
    public void cardPaymentProcessingOrFailed() throws Exception {
        JsonObject seed = JsonParser.parseString(StubServer.defaultSeed()).getAsJsonObject();
        seed.getAsJsonArray("banks").get(0).getAsJsonObject().addProperty("processing", true); // ICBC, 100001's card
        Activity main = start(seed.toString(), "100001");
        Activity recharge = fromAssets(main, R.id.layout_recharge);
        assertTrue(until(() -> text(recharge, R.id.tv_sum_limit).length() > 0));
        type(recharge, R.id.et_sum, "60000");
        tap(recharge, R.id.btn_recharge);
        // 60000 is above the card's single limit, so the payment fails with a toast. The 300 that
        // follows is within the limit and reaches the processing dialog instead.
        assertTrue(until(() -> "充值失败".equals(ShadowToast.getTextOfLatestToast())));
        type(recharge, R.id.et_sum, "300");
        tap(recharge, R.id.btn_recharge);
        assertTrue(processing());
        // A payment that is still processing credits nothing, so the balance keeps its seed value.
        assertEquals("5059.32", AppRun.server.balance("100001"));

        // MainActivity is launched again against the same server, which still has the processing
        // flag set. A 6000 bid exceeds the 5059.32 balance, which brings up the short-of-balance
        // dialog.
        Activity bid = buy(AppRun.launch(MainActivity.class, new Intent()), "金钱包001期");
        type(bid, R.id.editSum, "6000");
        tap(bid, R.id.btn_buy);
        Dialog shortOf = shown(R.id.btnRight);
        assertEquals("余额不足，改用银行卡支付", text(shortOf, R.id.title));
        tapView(shortOf.findViewById(R.id.btnRight));
        assertTrue(processing());
    }

    /** A member without a quick-pay card is led from recharge to quick-pay signing with the amount. */
    @Test
    public void unsignedMemberGoesToQuickSign() throws Exception {
        // Member 100003 has no quick-pay card. Recharge therefore opens the signing screen with
        // the amount and the member's real name filled in, instead of paying.
        Activity main = start(null, "100003");
        Activity recharge = fromAssets(main, R.id.layout_recharge);
        type(recharge, R.id.et_sum, "150");
        tap(recharge, R.id.btn_recharge);
        Activity sign = AppRun.follow(recharge, WAIT);
        assertTrue(sign instanceof QuickSignActivity);
        assertEquals("￥150", text(sign, R.id.payment_amount_value));
        assertEquals("李四", text(sign, R.id.support_realname_name_value));
    }

    /** Withdraw from the asset tab with a card without branch: fee, city and branch pickers, checks, pay password. */
    @Test
    public void withdraw() throws Exception {
        Activity main = start(null, "100001");
        Activity cash = fromAssets(main, R.id.layout_cash);
        assertTrue(cash instanceof CashActivity);
        assertTrue(until(() -> text(cash, R.id.tv_bank_No).length() > 0));
        // The balance is shown with grouping commas, while the server reports it without them.
        assertEquals("5,059.32", text(cash, R.id.tv_balance));
        assertEquals("**** **** **** 4567", text(cash, R.id.tv_bank_No));
        // The city row is visible because this member's card has no branch on record yet.
        assertEquals(View.VISIBLE, cash.findViewById(R.id.layout_city).getVisibility());

        // The minimum check is strict: exactly 1 is rejected.
        type(cash, R.id.et_cash_sum, "1");
        tap(cash, R.id.btn_confirm);
        assertEquals("单笔金额需大于1元", ShadowToast.getTextOfLatestToast());
        type(cash, R.id.et_cash_sum, "12.345");
        // The field keeps at most two decimals by cutting the rest off. 12.345 becomes 12.34, not
        // the rounded 12.35.
        assertEquals("12.34", text(cash, R.id.et_cash_sum));
        tap(cash, R.id.btn_confirm);
        // With a valid amount, the missing province and city is the next check to fail.
        assertEquals("请选择此卡所在省市", ShadowToast.getTextOfLatestToast());
        tap(cash, R.id.all_cash_button);
        // The all-cash button fills in the full balance. The fee and received amount then arrive
        // from the server.
        assertTrue(until(() -> text(cash, R.id.tv_receive).length() > 0));
        assertEquals("  5.06元", text(cash, R.id.tv_service_charge));
        // The amount received is the balance minus the fee: 5059.32 − 5.06 = 5054.26.
        assertEquals("  5,054.26元", text(cash, R.id.tv_receive));

        tap(cash, R.id.layout_city);
        Activity city = AppRun.follow(cash, WAIT);
        assertTrue(city instanceof ChooseCityActivity);
        ListView provinces = city.findViewById(R.id.lv_province), cities = city.findViewById(R.id.lv_city);
        // The city list holds one entry before any province is picked, and again after switching
        // back to 北京.
        assertTrue(until(() -> cities.getAdapter().getCount() == 1));
        assertEquals(3, provinces.getAdapter().getCount());
        pick(provinces, "广东");
        assertTrue(until(() -> cities.getAdapter().getCount() == 2));
        pick(provinces, "北京");
        assertTrue(until(() -> cities.getAdapter().getCount() == 1));
        pick(cities, "北京市");
        // The picker finishes itself with a result, and back delivers that result to CashActivity,
        // which fills in the city name.
        back(cash, city);
        assertEquals("北京市", text(cash, R.id.tv_city_name));

        tap(cash, R.id.layout_branch);
        Activity branch = AppRun.follow(cash, WAIT);
        assertTrue(branch instanceof BankBranchActivity);
        ListView branches = branch.findViewById(R.id.listview);
        assertTrue(until(() -> branches.getAdapter().getCount() == 2));
        // Filtering the branches by the search text happens at once: the count goes from 2 to 1
        // without waiting.
        type(branch, R.id.et_search, "王府井");
        assertEquals(1, branches.getAdapter().getCount());
        pick(branches, "中国工商银行北京王府井支行");
        back(cash, branch);

        type(cash, R.id.et_cash_sum, "6000");
        tap(cash, R.id.btn_confirm);
        // 6000 is over the 5059.32 balance. This check runs only after the city and branch have
        // been set.
        assertEquals("提现金额不可大于账户余额", ShadowToast.getTextOfLatestToast());
        type(cash, R.id.et_cash_sum, "100");
        tap(cash, R.id.btn_confirm);
        Dialog password = shown(R.id.pay_password_edit);
        assertEquals("￥100", text(password, R.id.pay_password_amount));
        // Typing the sixth digit submits the password without any tap. The done dialog follows,
        // and the balance drops by 100 to 4959.32.
        type(password.findViewById(R.id.pay_password_edit), "123456");
        Dialog done = shown(R.id.amount);
        assertEquals("￥100", text(done, R.id.amount));
        assertEquals("4959.32", AppRun.server.balance("100001"));

        // A new MainActivity on the same server. Its cash screen hides the city row, which shows
        // the chosen branch was stored with the card.
        Activity again = fromAssets(AppRun.launch(MainActivity.class, new Intent()), R.id.layout_cash);
        assertTrue(until(() -> text(again, R.id.tv_bank_No).length() > 0));
        assertEquals(View.GONE, again.findViewById(R.id.layout_city).getVisibility()); // the branch was kept
    }

    /** Wrong pay passwords offer retry, the third locks ("支付密码锁定"), and "找回密码" leads to the reset. */
    @Test
    public void wrongPayPasswordsLock() throws Exception {
        // Member 100004's card already has a branch, so the city row is hidden and the amount goes
        // straight to the password dialog.
        Activity main = start(null, "100004");
        Activity cash = fromAssets(main, R.id.layout_cash);
        assertTrue(until(() -> text(cash, R.id.tv_bank_No).length() > 0));
        assertEquals(View.GONE, cash.findViewById(R.id.layout_city).getVisibility());
        type(cash, R.id.et_cash_sum, "100");
        tap(cash, R.id.btn_confirm);
        // Each wrong password brings up a retry dialog. Its left button reopens the password
        // dialog, which the next iteration finds again through shown.
        for (String wrong : new String[] {"000000", "111111"}) {
            type(shown(R.id.pay_password_edit).findViewById(R.id.pay_password_edit), wrong);
            Dialog retry = shown(R.id.btnLeft);
            assertEquals("支付密码错误，请重试", text(retry, R.id.title));
            assertEquals("忘记密码", text(retry, R.id.btnRight));
            tapView(retry.findViewById(R.id.btnLeft));
        }
        type(shown(R.id.pay_password_edit).findViewById(R.id.pay_password_edit), "222222");
        Dialog locked = shown(R.id.title);
        assertEquals("支付密码已被锁定，请3小时后再试", text(locked, R.id.title));
        // The right button of the lock dialog leads to ForgetpaypwdActivity, which receives the
        // "from" extra.
        tapView(locked.findViewById(R.id.btnRight));
        Activity forgot = AppRun.follow(cash, WAIT);
        assertTrue(forgot instanceof ForgetpaypwdActivity);
        assertEquals("提现", forgot.getIntent().getStringExtra("from"));
        // No withdrawal was made, so 100004 keeps the seed balance.
        assertEquals("9000.00", AppRun.server.balance("100004"));
    }

    /** Invest from the balance: "all in", best coupon, the coupon picker, expected interest, contract, nowInvest. */
    @Test
    public void invest() throws Exception {
        Activity bid = buy(start(null, "100001"), "金钱包001期");
        assertTrue(bid instanceof BidActivity);
        assertEquals("5,059.32", text(bid, R.id.my_account_money));
        assertEquals("196,000", text(bid, R.id.canBuyAmount));

        // The checks run in this order: the 100 minimum, then multiples of 100, then the 196,000
        // still available.
        type(bid, R.id.editSum, "50");
        tap(bid, R.id.btn_buy);
        assertEquals("最低投标金额100元", ShadowToast.getTextOfLatestToast());
        type(bid, R.id.editSum, "150");
        tap(bid, R.id.btn_buy);
        assertEquals("购买的金额应为100的倍数", ShadowToast.getTextOfLatestToast());
        type(bid, R.id.editSum, "200000");
        tap(bid, R.id.btn_buy);
        assertEquals("投资金额大于可投金额，请重输", ShadowToast.getTextOfLatestToast());

        tap(bid, R.id.allIn);
        // The largest multiple of 100 that is not above 5059.32 is 5000.
        assertEquals("5000", text(bid, R.id.editSum)); // floored: never over the balance 5059.32
        // The coupon and the expected interest are filled in after the amount, through server
        // replies, so both are waited for.
        assertTrue(until(() -> text(bid, R.id.coupon_amount).equals("返现50元")));
        assertTrue(until(() -> text(bid, R.id.shouyi).equals("34.93")));

        tap(bid, R.id.layout_coupon);
        Activity coupons = AppRun.follow(bid, WAIT);
        assertTrue(coupons instanceof NativeCouponActivity);
        ListView list = coupons.findViewById(R.id.xListView);
        // The coupon list counts header and footer rows too, so they are taken out to leave the
        // three coupons. This is the same sum that coupons computes.
        assertTrue(until(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 3));
        pick(list, "投资满1000元可用");
        tap(coupons, R.id.btn_confirm);
        back(bid, coupons);
        // The coupon chosen by hand replaces the one picked automatically, so the cashback falls
        // from 50 to 10.
        assertEquals("返现10元", text(bid, R.id.coupon_amount));

        tap(bid, R.id.btn_contract);
        Activity contract = AppRun.follow(bid, WAIT);
        // The contract is only opened, and the bid screen is used again afterwards.
        assertEquals("借款合同", text(contract, R.id.base_title));

        tap(bid, R.id.btn_buy);
        Dialog done = shown(R.id.amount);
        assertEquals("￥5000", text(done, R.id.amount));
        assertEquals("69.32", AppRun.server.balance("100001")); // 5059.32 - 5000 + 10 back from coupon C001
    }

    /** A balance short of the amount pays by card (quickPayCard) and then invests. */
    @Test
    public void investPaidByCard() throws Exception {
        Activity bid = buy(start(null, "100001"), "金钱包001期");
        type(bid, R.id.editSum, "6000");
        tap(bid, R.id.btn_buy);
        Dialog shortOf = shown(R.id.btnRight);
        tapView(shortOf.findViewById(R.id.btnRight));
        // In this flow the done dialog is found through button_confirm rather than amount.
        Dialog done = shown(R.id.button_confirm);
        assertEquals("￥6000", text(done, R.id.amount));
        assertEquals("5059.32", AppRun.server.balance("100001")); // 6000 in by card, 6000 out to the product
    }

    /** "All in" is floored to the hundred under the remaining amount (1260 gives 1200, not 1300). */
    @Test
    public void allInStaysUnderTheRemainingAmount() throws Exception {
        JsonObject seed = JsonParser.parseString(StubServer.defaultSeed()).getAsJsonObject();
        for (JsonElement p : seed.getAsJsonArray("products")) {
            if (p.getAsJsonObject().get("id").getAsString().equals("P1101")) {
                // Only product P1101 is changed. Its remaining amount of 1260 becomes the bound,
                // because it is lower than the balance's 5000.
                p.getAsJsonObject().addProperty("canBuyAmount", "1260.00");
            }
        }
        Activity bid = buy(start(seed.toString(), "100001"), "金钱包001期");
        tap(bid, R.id.allIn);
        assertEquals("1200", text(bid, R.id.editSum));
    }

    /** A refused product detail closes the bid screens' loading with its message; without the figures "all in" and buy do nothing. */
    @Test
    public void bidScreensWithoutTheirFigures() throws Exception {
        start(null, "100001");
        // The detail call fails from this point on, and every bid screen below is launched
        // directly with a model that has no figures.
        AppRun.fail("/getProductDetail", AppRun.REFUSED);
        ProductDetailModel model = QianbaoApp.getGson().fromJson("{\"title\":\"新手标-首投专享\",\"borrowExpiredUnit\":\"天\"}", ProductDetailModel.class);
        // Both screens are given the same Intent, and the model is passed as an extra.
        Intent intent = new Intent().putExtra("productId", "P1001").putExtra("canBuyAmount", "5000").putExtra("model", model);
        Activity newBid = AppRun.launch(NewBidActivity.class, intent);
        // The loading dialog must close even when the request is refused, and the refusal is shown
        // as the "系统繁忙" toast.
        assertTrue(until(() -> !ShadowDialog.getLatestDialog().isShowing()));
        assertEquals("系统繁忙", ShadowToast.getTextOfLatestToast());
        // The taps and typing have no assertion of their own. The test only requires that they do
        // not throw and that the balance field stays empty.
        type(newBid, R.id.buy_amount, "500");
        tap(newBid, R.id.btn_buy);
        Activity bid = AppRun.launch(BidActivity.class, intent);
        tap(bid, R.id.allIn);
        type(bid, R.id.editSum, "500");
        tap(bid, R.id.btn_buy);
        assertEquals("", text(bid, R.id.my_account_money));
    }

    /** The coupon picker: a code no longer offered adds no empty row; a refresh goes back to the marked coupon; a refused one empties the list and hides confirm. */
    @Test
    public void couponPickerRefreshes() throws Exception {
        start(null, "100001");
        // C004 is not among the coupons the server offers, and the list still shows only the three
        // real ones.
        NativeCouponActivity gone = AppRun.launch(NativeCouponActivity.class, new Intent().putExtra("resourceCode", "C004"));
        ListView list = gone.findViewById(R.id.xListView);
        assertTrue(until(() -> coupons(list) > 0));
        assertEquals(3, coupons(list));
        AppRun.fail("/getMemberCouponListByStatus", AppRun.REFUSED);
        // Waits the same 600 ms of real time as tapView before calling onRefresh directly.
        Thread.sleep(600);
        // After the refusal the list empties and the confirm button is hidden.
        gone.onRefresh();
        assertTrue(until(() -> coupons(list) == 0));
        assertEquals(list.getAdapter().getCount(), list.getCount()); // the list view was told
        assertEquals(View.GONE, gone.findViewById(R.id.btn_confirm).getVisibility());
        restore();

        NativeCouponActivity picker = AppRun.launch(NativeCouponActivity.class, new Intent().putExtra("resourceCode", "C002"));
        ListView marked = picker.findViewById(R.id.xListView);
        assertTrue(until(() -> coupons(marked) == 3));
        // Picks C002's row by its text, then refreshes, and expects the pick to survive the
        // reload.
        pick(marked, "投资满100元可用");
        Thread.sleep(600);
        picker.onRefresh();
        // Gives the refresh reply time to arrive before confirm is tapped.
        AppRun.idle(1000);
        tap(picker, R.id.btn_confirm);
        assertEquals("C002", shadowOf(picker).getResultIntent().getStringExtra("resourceCode"));
    }

    /** Newbie product (type "0"): NewBidActivity, the amount set by dragging the ruler, then nowInvest. */
    @Test
    public void newbieInvestWithTheRuler() throws Exception {
        Activity bid = buy(start(null, "100001"), "新手标-首投专享");
        assertTrue(bid instanceof NewBidActivity);
        assertTrue(until(() -> text(bid, R.id.availableBalance).equals("5,059.32")));
        type(bid, R.id.buy_amount, "50");
        tap(bid, R.id.btn_buy);
        assertEquals("最低投标金额100元", ShadowToast.getTextOfLatestToast());
        View ruler = bid.findViewById(R.id.ruler_view);
        long t = SystemClock.uptimeMillis();
        // One step is 40 dp converted to pixels, so the same drag length works at any screen
        // density.
        float step = 40 * bid.getResources().getDisplayMetrics().density;
        // Starts at x = 300 and moves left one step every 100 ms, five steps in all.
        ruler.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 10, 0));
        for (int i = 1; i <= 5; i++) {
            ruler.dispatchTouchEvent(MotionEvent.obtain(t, t + 100 * i, MotionEvent.ACTION_MOVE, 300 - i * step, 10, 0));
        }
        ruler.dispatchTouchEvent(MotionEvent.obtain(t, t + 1900, MotionEvent.ACTION_MOVE, 300 - 5 * step, 10, 0)); // held: no fling
        ruler.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, 300 - 5 * step, 10, 0));
        // Lets the ruler settle and write its value into the amount field, which the drag has
        // moved to 500.
        AppRun.idle(500);
        assertEquals("500", text(bid, R.id.buy_amount));
        tap(bid, R.id.btn_buy);
        assertEquals("￥500", text(shown(R.id.button_confirm), R.id.amount));
        // 5059.32 − 500 = 4559.32.
        assertEquals("4559.32", AppRun.server.balance("100001"));
    }

    // ---- helpers

    /** A fresh server (the default seed when null), the member's session, and MainActivity as the splash opens it. */
    private static Activity start(String seed, String memberId) throws Exception {
        // A null seed means the default seed.
        AppRun.startServer(seed == null ? StubServer.defaultSeed() : seed);
        // The phone number is a fixed prefix plus the member id's sixth character, so "100001"
        // contributes the digit 1. Every member signs in with the same password.
        AppRun.signIn(memberId, "1380000000" + memberId.charAt(5), "abc12345");
        return AppRun.launch(MainActivity.class, new Intent());
    }

    /** The asset tab, once its figures have come, then one of its buttons. */
    private static Activity fromAssets(Activity main, int button) throws Exception {
        // Opens the asset tab and waits until the balance is no longer "0.00", so that its buttons
        // act on loaded figures.
        tap(main, R.id.safePage_id);
        assertTrue(until(() -> !text(main, R.id.tv_balance).equals("0.00")));
        tap(main, button);
        return AppRun.follow(main, WAIT);
    }

    /** The product's row on the home tab, its detail page, then "马上投资" to the bid screen. */
    private static Activity buy(Activity main, String title) throws Exception {
        ListView list = main.findViewById(R.id.xListView);
        // Waits until the adapter exists and has more than ten rows before searching for the
        // title.
        assertTrue(until(() -> list.getAdapter() != null && list.getAdapter().getCount() > 10));
        // Builds the row from the adapter rather than taking it from the laid-out list, then
        // clicks its content layout, which runs the listener the adapter attached.
        list.getAdapter().getView(position(list, title), null, list).findViewById(R.id.layout_content).performClick();
        Activity detail = AppRun.follow(main, WAIT);
        assertTrue(detail instanceof ProductDetailActivity);
        assertTrue(until(() -> text(detail, R.id.btnBuy).equals("马上投资")));
        tap(detail, R.id.btnBuy);
        Activity bid = AppRun.follow(detail, WAIT);
        // The bid screen counts as loaded once the remaining amount shows.
        assertTrue(until(() -> text(bid, R.id.canBuyAmount).length() > 0));
        return bid;
    }


    /**
     * The number of data rows: the adapter count minus the list's header and footer views.
     */
    private static int coupons(ListView list) {
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** The position of the list's row (made by the list's own adapter) showing the text. */
    private static int position(ListView list, String shown) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each row is built fresh, and the first one whose view tree has a TextView reading
            // exactly the given text wins.
            if (shows(adapter.getView(i, null, list), shown)) {
                return i;
            }
        }
        // Fails the test with the missing text, rather than returning a position that is not
        // valid.
        throw new AssertionError("no row shows " + shown);
    }

    /**
     * Picks the row showing the text through performItemClick, passing the built view, its
     * position and its item id, as a real tap would. It then idles so the listener's work can run.
     */
    private static void pick(ListView list, String shown) {
        int i = position(list, shown);
        list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
        AppRun.idle(300);
    }

    /**
     * A depth-first search for a TextView whose whole text equals the string. A partial match does
     * not count.
     */
    private static boolean shows(View view, String shown) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(shown)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), shown)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Hands the finished picker's result back to the screen that asked for it. */
    private static void back(Activity caller, Activity picker) {
        // The picker must already be finishing, which means it has set its result.
        assertTrue(picker.isFinishing());
        // Hands the picker's launching Intent, its result code and its result Intent to the
        // caller's result handling, as a real return from the picker would.
        shadowOf(caller).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        AppRun.idle(300);
    }

    /** Whether DialogRechargeProcess comes up. */
    private static boolean processing() {
        // True once the latest dialog is showing and has "支付处理中" anywhere in its window, or false
        // after WAIT.
        return until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "支付处理中"));
    }

    /** The latest dialog once it shows a view with this id. */
    private static Dialog shown(int id) {
        // Waits for a dialog that is showing and contains the given view, then returns it. It
        // fails with the message if none appears within WAIT.
        assertTrue("no dialog with the view", until(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing() && ShadowDialog.getLatestDialog().findViewById(id) != null));
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Returns false instead of failing, so callers wrap it in assertTrue or use it as a result.
     */
    private static boolean until(BooleanSupplier condition) {
        return AppRun.idleUntil(condition, WAIT);
    }

    private static void tap(Activity a, int id) throws InterruptedException {
        tapView(a.findViewById(id));
    }

    /**
     * Idles afterwards so the work posted by the click has run before the next check.
     */
    private static void tapView(View v) throws InterruptedException {
        Thread.sleep(600); // the app's double-tap guard uses real time
        v.performClick();
        AppRun.idle(300);
    }

    /**
     * The view must be a TextView, such as an EditText; any other view makes the cast throw.
     */
    private static void type(Activity a, int id, String s) {
        type(a.findViewById(id), s);
    }

    /**
     * setText runs the field's text watchers, which rewrite input such as 12.345, and the idle
     * lets their posted work finish.
     */
    private static void type(View field, String s) {
        ((TextView) field).setText(s);
        AppRun.idle(100);
    }

    /**
     * Reads what the screen shows at that moment; the view must be a TextView.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }
}
