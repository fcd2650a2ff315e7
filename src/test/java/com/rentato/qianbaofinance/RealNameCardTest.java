/*
 * Takes a member through real-name verification, setting, changing and resetting the pay password,
 * the certified-info and bank-card screens, and quick-pay signing, using the app's own screens
 * under Robolectric. Each test either starts MainActivity and navigates, or launches one screen
 * directly after signing in through AppRun. It then checks the views and the state the server
 * stored through AppRun.server. The helpers at the end drive the UI: tap, touch and tapFor act on
 * views and wait; shown finds a view in the newest dialog; next follows to the activity just
 * started and asserts its class. The server is started before every test, and one test starts it
 * again with an edited seed.
 */
package com.rentato.qianbaofinance;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.rentato.qianbaofinance.activity.BankCardActivity;
import com.rentato.qianbaofinance.activity.CertifiedSuccessActivity;
import com.rentato.qianbaofinance.activity.ForgetpaypwdActivity;
import com.rentato.qianbaofinance.activity.NewpaypwdActivity;
import com.rentato.qianbaofinance.activity.PaypwdActivity;
import com.rentato.qianbaofinance.activity.PersonActivity;
import com.rentato.qianbaofinance.activity.PwdManagerActivity;
import com.rentato.qianbaofinance.activity.QuickSignActivity;
import com.rentato.qianbaofinance.activity.RealNameActivity;
import com.rentato.qianbaofinance.activity.RealNameCompleteActivity;
import com.rentato.qianbaofinance.activity.RechargeActivity;
import com.rentato.qianbaofinance.activity.SetPayPasswordActivity;
import com.rentato.qianbaofinance.third.spinnerwheel.AbstractWheel;
import com.rentato.stubserver.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Real-name verification with the pay password, certified info, bank card, quick-pay signing, change and
 * forgotten pay password; each from the app's start against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class RealNameCardTest {

    /**
     * Runs before every test, not once per class. quickSignOtherCard calls startServer again with
     * its own seed.
     */
    @Before
    public void server() throws Exception {
        AppRun.startServer();
    }

    // ---- the jobs

    /** After registering, MainActivity offers verification; bank on the wheel, code and pay password. */
    @Test
    public void realNameVerificationAfterRegister() throws Exception {
        AppRun.signIn("100002", "13800000002", "abc12345");
        // These extras make MainActivity show a dialog; its confirm button, tapped next, opens
        // RealNameActivity.
        Activity main = AppRun.launch(MainActivity.class, new Intent().putExtra("register", "注册").putExtra("xian", 1));
        tap(shown(R.id.button_confirm));
        Activity realName = next(main, RealNameActivity.class);
        // One row down the wheel; the assertion below checks which bank that lands on. The card
        // number is typed bare and read back in groups of four.
        fillRealName(realName, 1, "赵六", "120101199202023456", "6217000010009876543", "13900000009");
        assertEquals("中国建设银行", text(realName, R.id.choose_bank_value));
        assertEquals("6217 0000 1000 9876 543", text(realName, R.id.real_name_bank_num));
        tap(realName.findViewById(R.id.go_set_pay));
        Activity setPay = next(realName, SetPayPasswordActivity.class);
        // Opening SetPayPasswordActivity finishes RealNameActivity.
        assertTrue(realName.isFinishing());
        assertEquals("短信验证码将发送至“139*****0009”", text(setPay, R.id.text_phone));
        // The code is taken from the server's record of the last SMS sent to this phone, so it
        // must have been sent by the time this screen opens.
        type(setPay, R.id.edit_code, AppRun.server.lastSmsCode("13900000009"));
        type(setPay, R.id.password, "12345");
        // Five digits are refused with a toast. The next line types six.
        tapFor(setPay.findViewById(R.id.next), "请输入6位支付密码!");
        type(setPay, R.id.password, "135790");
        tap(setPay.findViewById(R.id.next));
        tap(shown(R.id.next)); // DialogAuthSuccess: go and recharge
        next(setPay, RechargeActivity.class);
        // Verification and the pay password both reach the server's stored member record.
        assertEquals("赵六", AppRun.server.realName("100002"));
        assertEquals("135790", AppRun.server.tradePwd("100002"));
    }

    /** The personal centre's real-name row shows the verified name and the masked ID number. */
    @Test
    public void certifiedInfo() throws Exception {
        Activity person = person("100003", "13800000003");
        tap(person.findViewById(R.id.real_name));
        Activity certified = next(person, CertifiedSuccessActivity.class);
        // The result of this wait is not asserted. A timeout therefore shows up as a value
        // mismatch on the next line.
        AppRun.idleUntil(() -> text(certified, R.id.certified_name_text).equals("李四"), 10000);
        assertEquals("李四", text(certified, R.id.certified_name_text));
        // Only the first three and last two characters of the ID number stay visible.
        assertEquals("310************45", text(certified, R.id.certified_card_id_text));
    }

    /** The bank card screen shows the signed quick-pay card by its last four digits. */
    @Test
    public void bankCard() throws Exception {
        Activity person = person("100004", "13800000004");
        tap(person.findViewById(R.id.bank));
        Activity card = next(person, BankCardActivity.class);
        // The card layout appears only after the server replies, so the wait precedes the reads.
        AppRun.idleUntil(() -> card.findViewById(R.id.cardLayout).isShown(), 10000);
        assertEquals("中国建设银行", text(card, R.id.tv_bank_name));
        assertEquals("**** **** **** 6789", text(card, R.id.tv_bank_number));
        assertFalse(card.findViewById(R.id.nocardLayout).isShown());
        ImageView icon = card.findViewById(R.id.iv_bank_icon); // the bank's icon from the server
        // Unlike most waits here, this one is asserted, because the icon loads separately from the
        // card data.
        assertTrue(AppRun.idleUntil(() -> icon.getDrawable() instanceof BitmapDrawable, 10000));
    }

    /** Recharge with no signed card leads to quick-pay signing of the verified card, which recharges. */
    @Test
    public void quickSignVerifiedCard() throws Exception {
        Activity quick = quickSign("100003", "13800000003", "200");
        assertEquals("￥200", text(quick, R.id.payment_amount_value));
        assertEquals("李四", text(quick, R.id.support_realname_name_value));
        // Twelve asterisks and the card's last four digits.
        assertEquals("************5678", text(quick, R.id.support_realname_num_value));
        assertEquals("138****0003", text(quick, R.id.support_realname_phone_value));
        tap(quick.findViewById(R.id.layout_sms));
        // Waits until the countdown label shows, which happens only after the SMS request has gone
        // out.
        AppRun.idleUntil(() -> text(quick, R.id.text_second_1).equals("后可重发"), 10000);
        String code = AppRun.server.lastSmsCode("13800000003");
        // Picks a code sure to differ from the real one: "111111" if the real code is "000000",
        // otherwise "000000".
        type(quick, R.id.sms_edit, code.equals("000000") ? "111111" : "000000");
        tapFor(quick.findViewById(R.id.confirm_btn), "短信验证码错误");
        type(quick, R.id.sms_edit, code);
        tap(quick.findViewById(R.id.confirm_btn));
        assertEquals("￥200", ((TextView) shown(R.id.amount)).getText().toString());
        // The balance and the signed card number come from the server's state, showing the payment
        // and the signing both took effect.
        assertEquals("500.00", AppRun.server.balance("100003"));
        assertEquals("6217000010002345678", AppRun.server.quickCardNo("100003"));
        tap(shown(R.id.button));
        // Reads the intent from the shadow without launching it. Index 2 is the tab MainActivity
        // is asked to show.
        Intent main = Shadows.shadowOf(quick).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(2, main.getIntExtra("index", 0));
    }

    /** A quick-pay signing whose payment passes the card's limit fails and signs no card. */
    @Test
    public void quickSignOverTheLimitSignsNoCard() throws Exception {
        Activity quick = quickSign("100003", "13800000003", "30000"); // 中国建设银行: 20000 a payment
        tap(quick.findViewById(R.id.layout_sms));
        AppRun.idleUntil(() -> text(quick, R.id.text_second_1).equals("后可重发"), 10000);
        type(quick, R.id.sms_edit, AppRun.server.lastSmsCode("13800000003"));
        tapFor(quick.findViewById(R.id.confirm_btn), "充值失败");
        // A failed payment leaves no quick-pay card on the member.
        assertNull(AppRun.server.quickCardNo("100003"));
    }

    /** A verified member changes the pay password from the password manager. */
    @Test
    public void changePayPassword() throws Exception {
        Activity person = person("100001", "13800000001");
        tap(person.findViewById(R.id.pwd_manager));
        Activity manager = next(person, PwdManagerActivity.class);
        tap(manager.findViewById(R.id.rl_about));
        Activity change = next(manager, NewpaypwdActivity.class);
        // Must equal the pay password stored for this member; changePayPasswordRefusals shows the
        // server refusing any other.
        type(change, R.id.old_password, "123456");
        type(change, R.id.password, "246810");
        type(change, R.id.password_again, "246801");
        // The two new entries differ in their last two digits, so the mismatch toast comes first.
        tapFor(change.findViewById(R.id.next), "两次输入的支付密码不一致");
        type(change, R.id.password_again, "246810");
        tapFor(change.findViewById(R.id.next), "支付密码修改成功");
        // Success finishes the screen, and the server holds the new password.
        assertTrue(change.isFinishing());
        assertEquals("246810", AppRun.server.tradePwd("100001"));
    }

    /** A forgotten pay password: identity from the real-name record, card and phone by SMS, then a new one. */
    @Test
    public void forgottenPayPassword() throws Exception {
        Activity person = person("100001", "13800000001");
        tap(person.findViewById(R.id.pwd_manager));
        Activity manager = next(person, PwdManagerActivity.class);
        tap(manager.findViewById(R.id.cus_ser));
        Activity forget = next(manager, ForgetpaypwdActivity.class);
        // The fields are filled from the server's real-name record, so the wait precedes the
        // reads.
        AppRun.idleUntil(() -> text(forget, R.id.real_name_value).length() > 0, 10000);
        assertEquals("张三", text(forget, R.id.real_name_value));
        // Same masking as on the certified-info screen: first three and last two characters.
        assertEquals("110************34", text(forget, R.id.real_name_IDCard));
        assertEquals("中国工商银行", text(forget, R.id.et_bank));
        // The hint carries the last four digits of the card on record.
        assertEquals("请输入您尾号为4567的银行卡号", ((EditText) forget.findViewById(R.id.real_name_bank_num)).getHint().toString());
        // The prefilled name cannot be edited.
        assertFalse(forget.findViewById(R.id.real_name_value).isEnabled());
        // The number differs from the card on record only in its last digit, and requesting the
        // SMS is refused with that toast.
        type(forget, R.id.real_name_bank_num, "6222020200001234568");
        type(forget, R.id.real_name_phone_text, "13800000001");
        tapFor(forget.findViewById(R.id.layout_sms), "银行卡号与实名认证信息不符");
        type(forget, R.id.real_name_bank_num, "6222020200001234567");
        // Typing triggers the field's formatting into groups of four.
        assertEquals("6222 0202 0000 1234 567", text(forget, R.id.real_name_bank_num));
        tap(forget.findViewById(R.id.layout_sms));
        AppRun.idleUntil(() -> text(forget, R.id.text_second_1).equals("后可重发"), 10000);
        type(forget, R.id.edit, AppRun.server.lastSmsCode("13800000001"));
        // The code typed is the real one, so this opens the screen for the new password.
        tap(forget.findViewById(R.id.go_set_pay));
        Activity paypwd = next(forget, PaypwdActivity.class);
        type(paypwd, R.id.password, "975310");
        type(paypwd, R.id.password_again, "975310");
        tapFor(paypwd.findViewById(R.id.next), "支付密码设置成功");
        assertTrue(paypwd.isFinishing());
        assertEquals("975310", AppRun.server.tradePwd("100001"));
    }

    // ---- rules, branches and error paths the jobs rest on

    /** The mended slip: the submit button ignores taps until all five fields are filled. */
    @Test
    public void realNameSubmitWaitsForAllFiveFields() throws Exception {
        AppRun.signIn("100002", "13800000002", "abc12345");
        Activity realName = AppRun.launch(RealNameActivity.class, new Intent().putExtra("from", "资产"));
        View submit = realName.findViewById(R.id.go_set_pay);
        // touch, not tap: performClick calls the click listener even on a view that is not
        // clickable, while a dispatched touch is ignored by one. No toast shows that the button is
        // still off.
        touch(submit);
        assertEquals(0, ShadowToast.shownToastCount());
        // Four fields filled and the phone left empty: still no reaction.
        fillRealName(realName, 0, "赵六", "120101199202023456", "6217000010009876543", "");
        touch(submit);
        assertEquals(0, ShadowToast.shownToastCount());
        // A nine-digit phone fills the fifth field, so the button reacts, and the length check
        // produces the toast.
        type(realName, R.id.real_name_phone_text, "139000000");
        touch(submit);
        assertEquals("请输入11位手机号!", ShadowToast.getTextOfLatestToast());
    }

    /** RealNameActivity checks each trimmed field in turn, showing only the first failure. */
    @Test
    public void realNameInputChecks() throws Exception {
        Activity person = person("100002", "13800000002");
        tap(person.findViewById(R.id.real_name)); // not verified: the real-name row leads to verification
        Activity realName = next(person, RealNameActivity.class);
        assertEquals("资产", realName.getIntent().getStringExtra("from"));
        // Four rows down the wheel and a name of one space, so the trimmed name is empty and fails
        // first.
        fillRealName(realName, 4, " ", "120101199202023456", "6217000010009876543", "13900000009");
        assertEquals("招商银行", text(realName, R.id.choose_bank_value));
        View submit = realName.findViewById(R.id.go_set_pay);
        tapFor(submit, "姓名不能为空!");
        type(realName, R.id.real_name_value, "赵六");
        type(realName, R.id.real_name_IDCard, " ");
        tapFor(submit, "身份证号码不能为空!");
        type(realName, R.id.real_name_IDCard, "120101199202023456");
        type(realName, R.id.real_name_bank_num, " ");
        tapFor(submit, "银行卡号不能为空!");
        type(realName, R.id.real_name_bank_num, "6217000010009876543");
        type(realName, R.id.real_name_phone_text, " ");
        tapFor(submit, "手机号不能为空!");
        // Eleven digits, so the length check passes, but the first digit fails the format check.
        type(realName, R.id.real_name_phone_text, "23900000009");
        tapFor(submit, "请输入合法手机号!");
        // No SMS went out for that phone, and the screen stayed open.
        assertTrue(AppRun.server.lastSmsCode("23900000009") == null && !realName.isFinishing());
    }

    /**
     * SetPayPasswordActivity's checks, a code the server refuses, a network failure, and the 资产 branch to
     * RealNameCompleteActivity.
     */
    @Test
    public void payPasswordChecksAndCompleteScreen() throws Exception {
        AppRun.signIn("100002", "13800000002", "abc12345");
        Activity realName = AppRun.launch(RealNameActivity.class, new Intent().putExtra("from", "资产"));
        // Two rows down the wheel.
        fillRealName(realName, 2, "赵六", "120101199202023456", "6228480000009876543", "13900000009");
        tap(realName.findViewById(R.id.go_set_pay));
        Activity setPay = next(realName, SetPayPasswordActivity.class);
        View nextBtn = setPay.findViewById(R.id.next);
        type(setPay, R.id.password, "135790");
        // A blank code is trimmed to empty.
        type(setPay, R.id.edit_code, " ");
        tapFor(nextBtn, "请输入验证码!");
        // Five digits are refused before any server call.
        type(setPay, R.id.edit_code, "12345");
        tapFor(nextBtn, "请输入正确验证码!");
        String code = AppRun.server.lastSmsCode("13900000009");
        // Same trick as in quickSignVerifiedCard: six digits sure to differ from the real code.
        type(setPay, R.id.edit_code, code.equals("000000") ? "111111" : "000000");
        tapFor(nextBtn, "短信验证码错误");
        type(setPay, R.id.edit_code, code);
        // The protocol box starts checked. This tap unchecks it, and the tap after the toast
        // checks it again.
        tap(setPay.findViewById(R.id.checkbox_protocol));
        tapFor(nextBtn, "请同意实名认证服务协议!");
        tap(setPay.findViewById(R.id.checkbox_protocol));
        // Between fail and restore, the next request ends in the network-failure toast.
        AppRun.fail("", null);
        tapFor(nextBtn, "网络异常，请稍后重试");
        AppRun.restore();
        assertFalse(ShadowDialog.getLatestDialog().isShowing()); // the loading dialog goes with the failure
        // The same filled form goes through once requests work again.
        tap(nextBtn);
        Activity complete = next(setPay, RealNameCompleteActivity.class);
        assertEquals("赵六", AppRun.server.realName("100002"));
        // From RealNameCompleteActivity the bind-card button opens recharge, and both verification
        // screens are finishing.
        tap(complete.findViewById(R.id.bind_card_btn));
        next(complete, RechargeActivity.class);
        assertTrue(complete.isFinishing() && setPay.isFinishing());
    }

    /** With no quick-pay card: a verified member goes on to recharge, another to verification from 银行卡. */
    @Test
    public void bankCardWithoutCard() throws Exception {
        // This member is verified but has no quick-pay card, so the no-card layout shows.
        Activity person = person("100003", "13800000003");
        tap(person.findViewById(R.id.bank));
        Activity card = next(person, BankCardActivity.class);
        AppRun.idleUntil(() -> card.findViewById(R.id.nocardLayout).isShown(), 10000);
        assertFalse(card.findViewById(R.id.cardLayout).isShown());
        // For a verified member the no-card layout leads to recharge.
        tap(card.findViewById(R.id.nocardLayout));
        next(card, RechargeActivity.class);

        // The second half uses an unverified member and launches BankCardActivity directly.
        AppRun.signIn("100002", "13800000002", "abc12345");
        Activity other = AppRun.launch(BankCardActivity.class, new Intent());
        AppRun.idleUntil(() -> other.findViewById(R.id.nocardLayout).isShown(), 10000);
        tap(other.findViewById(R.id.nocardLayout));
        // The extra tells RealNameActivity where it was opened from.
        assertEquals("银行卡", next(other, RealNameActivity.class).getIntent().getStringExtra("from"));
    }

    /**
     * A verified card whose bank has no quick pay opens the other-card tab only; the bank comes from the searchable
     * picker, the card is checked, and a payment the bank leaves processing shows the processing dialog.
     */
    @Test
    public void quickSignOtherCard() throws Exception {
        // Takes the default seed and edits only the third member's real-name bank code, then
        // restarts the server with the edited seed.
        JsonObject seed = JsonParser.parseString(StubServer.defaultSeed()).getAsJsonObject();
        seed.getAsJsonArray("members").get(2).getAsJsonObject().getAsJsonObject("realName").addProperty("bankCode", "BOC");
        AppRun.startServer(seed.toString());
        Activity quick = quickSign("100003", "13800000003", "150");
        // The member's card bank has no quick pay, so the real-name option is labelled, cannot be
        // clicked, and its layout stays hidden.
        assertEquals("使用实名银行卡(不支持)", text(quick, R.id.button_real_name));
        assertFalse(quick.findViewById(R.id.button_real_name).isClickable());
        assertFalse(quick.findViewById(R.id.layout_real_name).isShown());
        View sms = quick.findViewById(R.id.other_layout_sms);
        // Requesting the SMS before a bank is chosen gives only a toast.
        tapFor(sms, "请选择银行");
        tap(quick.findViewById(R.id.select_bank_layout));
        ListView banks = (ListView) shown(R.id.listview);
        assertEquals(4, banks.getAdapter().getCount()); // ICBC, CCB, ABC, CMB: BOC has no quick pay
        ((EditText) shown(R.id.edit_search)).setText("农业");
        // Gives the search text time to filter the adapter before the count is read.
        AppRun.idle(300);
        assertEquals(1, banks.getAdapter().getCount());
        // The adapter count changes before the ListView lays out its rows, so the tap waits for
        // the one child to exist.
        AppRun.idleUntil(() -> banks.getChildCount() == 1, 5000);
        tap(banks.getChildAt(0)); // the row of QuickBankAdapter

        assertEquals("中国农业银行", text(quick, R.id.text_bank_name));
        type(quick, R.id.edit_bank_number, "6228480000001111");
        // Ten digits: refused on the next tap.
        type(quick, R.id.edit_phone_number, "1390000001");
        tapFor(sms, "请输入11位手机号!");
        type(quick, R.id.edit_phone_number, "13900000011");
        tap(sms);
        AppRun.idleUntil(() -> text(quick, R.id.other_text_second_1).equals("后可重发"), 10000);
        type(quick, R.id.other_sms_edit, AppRun.server.lastSmsCode("13900000011"));
        tap(quick.findViewById(R.id.confirm_btn));
        assertNotNull(shown(R.id.button)); // DialogRechargeProcess
        // The typed card, not the member's verified one, becomes the signed card.
        assertEquals("6228480000001111", AppRun.server.quickCardNo("100003"));
        assertEquals("300.00", AppRun.server.balance("100003"));
    }

    /** Changing the pay password: a wrong old one is refused by the server; an unverified member is sent to verify. */
    @Test
    public void changePayPasswordRefusals() throws Exception {
        AppRun.signIn("100001", "13800000001", "abc12345");
        Activity change = AppRun.launch(NewpaypwdActivity.class, new Intent());
        type(change, R.id.old_password, "654321");
        type(change, R.id.password, "246810");
        type(change, R.id.password_again, "246810");
        // The server refuses the wrong old password and reports how many tries remain.
        tapFor(change.findViewById(R.id.next), "支付密码错误，还可输入2次");
        // The stored pay password is unchanged after the refusal.
        assertEquals("123456", AppRun.server.tradePwd("100001"));

        AppRun.signIn("100002", "13800000002", "abc12345");
        Activity manager = AppRun.launch(PwdManagerActivity.class, new Intent());
        // For an unverified member this row opens a dialog instead of the change screen; its right
        // button leads to verification.
        tap(manager.findViewById(R.id.rl_about));
        tap(shown(R.id.btnRight));
        // The extra marks verification as started from changing the pay password.
        assertEquals("修改支付", next(manager, RealNameActivity.class).getIntent().getStringExtra("from"));
    }

    // ---- helpers

    /** Signs the member in, starts MainActivity as the splash does, opens the assets tab and then 我的 (PersonActivity). */
    private static Activity person(String memberId, String phone) throws Exception {
        AppRun.signIn(memberId, phone, "abc12345");
        Activity main = AppRun.launch(MainActivity.class, new Intent());
        tap(main.findViewById(R.id.safePage_id));
        // Lets the assets tab settle before the 我的 button is tapped.
        AppRun.idle(500);
        tap(main.findViewById(R.id.my));
        return next(main, PersonActivity.class);
    }

    /** From the assets tab: 充值, the amount, then the recharge button, which opens QuickSignActivity with no signed card. */
    private static Activity quickSign(String memberId, String phone, String amount) throws Exception {
        AppRun.signIn(memberId, phone, "abc12345");
        Activity main = AppRun.launch(MainActivity.class, new Intent());
        tap(main.findViewById(R.id.safePage_id));
        AppRun.idle(500);
        tap(main.findViewById(R.id.layout_recharge));
        Activity recharge = next(main, RechargeActivity.class);
        type(recharge, R.id.et_sum, amount);
        // Opens QuickSignActivity only while the member has no signed card; with a card the
        // recharge goes elsewhere.
        tap(recharge.findViewById(R.id.btn_recharge));
        return next(recharge, QuickSignActivity.class);
    }

    /** Picks the bank a number of rows down the wheel (dragged up by touch), then fills the four fields. */
    private static void fillRealName(Activity realName, int rows, String name, String id, String card, String phone)
            throws Exception {
        tap(realName.findViewById(R.id.choose_bank_layout));
        // The wheel view exists only once the picker has opened, so its id is the sign to go on.
        // The idle that follows lets it lay out, so row and wheel sizes are non-zero.
        assertTrue("the bank wheel did not open", AppRun.idleUntil(() -> realName.findViewById(R.id.value) != null, 10000));
        AppRun.idle(300);
        AbstractWheel wheel = realName.findViewById(R.id.value);
        // One row's height in pixels, taken from the first child.
        int row = wheel.getChildAt(0).getHeight();
        float x = wheel.getWidth() / 2f, y = wheel.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Four moves, 400 ms apart, each a quarter further up. With rows 2 and a 40-pixel row,
        // they reach y-20, y-40, y-60 and y-80.
        for (int i = 1; i <= 4; i++) {
            wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 400 * i, MotionEvent.ACTION_MOVE, x, y - row * rows * i / 4f, 0));
        }
        // The finger lifts 400 ms after the last move, at the full distance of rows times row
        // height.
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, x, y - row * rows, 0));
        // Closes the picker with the selected bank before the fields are filled.
        tap(realName.findViewById(R.id.complete));
        type(realName, R.id.real_name_value, name);
        type(realName, R.id.real_name_IDCard, id);
        type(realName, R.id.real_name_bank_num, card);
        type(realName, R.id.real_name_phone_text, phone);
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** A tap on a guarded control: waits out the double-click guard first. */
    private static void tap(View v) throws InterruptedException {
        // Thread.sleep passes real time, which Robolectric's idling does not.
        Thread.sleep(600);
        v.performClick();
        // Lets the handlers and requests the click started run before the caller checks anything.
        AppRun.idle(300);
    }

    /** A finger's tap (down and up), which a view that is not clickable ignores. */
    private static void touch(View v) throws InterruptedException {
        Thread.sleep(600);
        long t = SystemClock.uptimeMillis();
        // Down and up at the same point, 50 ms apart, inside the view's corner.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        AppRun.idle(300);
    }

    /** Taps and waits for the toast the tap should bring. */
    private static void tapFor(View v, String toast) throws InterruptedException {
        // Counted before the tap, so a toast left over from an earlier step cannot satisfy the
        // wait.
        int before = ShadowToast.shownToastCount();
        tap(v);
        // Not asserted: on a timeout, the next line compares the older latest toast and fails
        // there.
        AppRun.idleUntil(() -> ShadowToast.shownToastCount() > before, 10000);
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    /** The view with this id in the newest showing dialog that has one, waiting for it to appear. */
    private static View shown(int id) {
        // A one-element array, because the lambda can only capture effectively final locals.
        View[] found = new View[1];
        AppRun.idleUntil(() -> {
            List<Dialog> dialogs = ShadowDialog.getShownDialogs();
            // Newest dialog first, so an older dialog with the same id does not hide the one just
            // opened.
            for (int i = dialogs.size() - 1; i >= 0; i--) {
                // Dismissed dialogs stay in the shown list, so each dialog is checked for
                // isShowing before its view is looked up.
                if (dialogs.get(i).isShowing() && (found[0] = dialogs.get(i).findViewById(id)) != null) {
                    return true;
                }
            }
            return false;
        }, 10000);
        assertNotNull("no dialog shows " + id, found[0]);
        return found[0];
    }

    private static Activity next(Activity from, Class<? extends Activity> expected) throws Exception {
        // Waits up to 10 seconds for an activity started from this one; the class must match
        // exactly, not a subclass.
        Activity a = AppRun.follow(from, 10000);
        assertNotNull("no screen opened from " + from.getClass().getSimpleName(), a);
        assertEquals(expected, a.getClass());
        return a;
    }
}
