/*
 * Robolectric tests that drive the app's member flows through its real screens: registering,
 * logging in, resetting and changing the login password, setting, changing, verifying and
 * switching off the gesture lock, the person center, feedback and customer service. Each test taps
 * views by id or shown text, fills fields, draws gestures on the GestureContentView pad and
 * follows the next started activity, then checks toasts, dialog titles, DataUtils preferences and
 * what AppRun.server recorded. The @Before method starts the server and resets static flags of
 * LockService and QianbaoApp before every test. The click helper clears ShadowToast before each
 * tap, so toast() only ever sees toasts raised after the last tap.
 */
package com.rentato.qianbaofinance;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.rentato.qianbaofinance.activity.BankCardActivity;
import com.rentato.qianbaofinance.activity.CertifiedSuccessActivity;
import com.rentato.qianbaofinance.activity.ChangeGestureActivity;
import com.rentato.qianbaofinance.activity.ChangePwdActivity;
import com.rentato.qianbaofinance.activity.CusSerActivity;
import com.rentato.qianbaofinance.activity.ForgetActivity;
import com.rentato.qianbaofinance.activity.GestureEditActivity;
import com.rentato.qianbaofinance.activity.GestureVerifyActivity;
import com.rentato.qianbaofinance.activity.IdeaActivity;
import com.rentato.qianbaofinance.activity.LoginActivity;
import com.rentato.qianbaofinance.activity.PersonActivity;
import com.rentato.qianbaofinance.activity.ProductDetailActivity;
import com.rentato.qianbaofinance.activity.PwdManagerActivity;
import com.rentato.qianbaofinance.activity.RealNameActivity;
import com.rentato.qianbaofinance.activity.Reg_verifyActivity;
import com.rentato.qianbaofinance.activity.RegisterActivity;
import com.rentato.qianbaofinance.activity.VerifyActivity;
import com.rentato.qianbaofinance.application.QianbaoApp;
import com.rentato.qianbaofinance.service.LockService;
import com.rentato.qianbaofinance.util.DataUtils;
import com.rentato.qianbaofinance.widget.indicator.GestureContentView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.function.Predicate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Register, login, login passwords, gesture lock, person center, feedback and customer service. */
@RunWith(RobolectricTestRunner.class)
public class MemberTest {

    /**
     * Runs before every test. The three flags are static fields, so they are reset here to give
     * each test the same starting values whatever earlier app code set them to.
     */
    @Before
    public void server() throws Exception {
        // Tests read SMS codes, tokens and stored suggestions back from AppRun.server, so it has
        // to be running before any screen sends a request.
        AppRun.startServer();
        LockService.isOnResumeLock = false;
        QianbaoApp.istoken = false;
        QianbaoApp.istiao = false;
    }

    // ---- jobs

    @Test
    public void registerChecksNumberCodePasswordAgreementThenSetsTheGesture() throws Exception {
        Activity main = start();
        // The service is created before the screen-off broadcast is sent. The last assertion
        // checks that this early screen-off, sent while no gesture is stored yet, does not bring
        // up a lock screen once the gesture has been set.
        Robolectric.buildService(LockService.class).create();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF)); // before any gesture
        tap(main, R.id.safePage_id);
        tap(main, R.id.register);
        Activity register = next(main, RegisterActivity.class);
        tap(register, R.id.next);
        // The empty phone number is checked first.
        toast("手机号不能为空！");
        set(register, R.id.phone, "1391234567");
        // A 10-digit number, 1391234567, is refused as invalid. The 11-digit number below is
        // accepted.
        tap(register, R.id.next);
        toast("请输入合法手机号！");
        set(register, R.id.phone, "13912345678");
        tap(register, R.id.next);
        Activity verify = next(register, Reg_verifyActivity.class);
        // A non-null code proves the verify screen requested an SMS for this number when it
        // opened.
        String code = AppRun.server.lastSmsCode("13912345678");
        assertTrue(code != null);
        // The mask keeps the first three and the last four digits: 13912345678 becomes
        // 139****5678, shown inside curly quotes.
        assertEquals("“139****5678”", text(verify, R.id.phone_text));
        set(verify, R.id.password, "abc12345");
        tap(verify, R.id.next);
        // A valid password but an empty code gives the code error, so the code is checked before
        // the password.
        toast("验证码不能为空！");
        set(verify, R.id.edit, code);
        set(verify, R.id.password, "12345678");
        // 12345678 is digits only, so it breaks the rule that at least two kinds of character
        // (letters, digits, underscore) must appear.
        tap(verify, R.id.next);
        toast("密码为字母、数字、下划线至少2种元素组成");
        set(verify, R.id.password, "abc-12345");
        // The hyphen in abc-12345 breaks the allowed-characters rule even though letters and
        // digits are both present.
        tap(verify, R.id.next);
        toast("密码为字母、数字、下划线");
        set(verify, R.id.password, "abc12345");
        // The agreement box starts checked. This tap unchecks it to get the not-agreed toast, and
        // the tap below checks it again.
        tap(verify, R.id.iv);
        tap(verify, R.id.next);
        toast("没有同意《钱包用户协议》！");
        tap(verify, R.id.iv);
        tap(verify, R.id.next);
        toast("注册成功！");
        Activity gesture = next(verify, GestureEditActivity.class);
        // Member id 100005 and its token are what the test server hands to a newly registered
        // number.
        assertEquals("100005", DataUtils.getPreferences("memberId", ""));
        assertEquals(AppRun.server.token("100005"), DataUtils.getPreferences("token", ""));
        assertEquals("13912345678", DataUtils.getIphonePreferences("iphone", ""));
        // The pattern is drawn twice: first entry, then confirmation. Only a matching second draw
        // stores gesturePwd.
        draw(gesture, "12369");
        draw(gesture, "12369");
        assertEquals("12369", DataUtils.getPreferences("gesturePwd", ""));
        Activity home = next(gesture, MainActivity.class);
        assertEquals("注册", home.getIntent().getStringExtra("register"));
        // Right after registering, the home screen shows a dialog offering real-name certification
        // with a button labelled 去认证.
        View realNameOffer = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(find(realNameOffer, showing("去认证")) != null);
        assertNull(shadowOf(home).getNextStartedActivity()); // no gesture lock right after setting the gesture
    }

    @Test
    public void loginNeedsTheSmsCodeAfterRepeatedWrongPasswordsThenSetsTheGesture() throws Exception {
        Activity main = start();
        tap(main, R.id.safePage_id);
        tap(main, R.id.login);
        Activity login = next(main, LoginActivity.class);
        // type appends one character at a time, so the field's listeners see each change. The
        // 10-digit 1380000000 is rejected.
        type(login, R.id.username, "1380000000");
        set(login, R.id.password, "abc99999");
        tap(login, R.id.login_button);
        toast("请输入合法手机号！");
        // Appending 1 turns the field into 13800000001. The 5-character password then trips the 6
        // to 20 length rule.
        type(login, R.id.username, "1");
        set(login, R.id.password, "abc99");
        tap(login, R.id.login_button);
        toast("请输入6~20位的登录密码");
        set(login, R.id.password, "abc99999");
        // Each wrong password is rejected by the server. The third reply says a code is now
        // required, and the SMS row stays hidden until that reply arrives.
        for (String reply : new String[] {"登录密码错误", "登录密码错误", "密码输错三次以上需要验证码"}) {
            assertEquals(View.GONE, login.findViewById(R.id.lv_ver).getVisibility());
            tap(login, R.id.login_button);
            toast(reply);
        }
        assertEquals(View.VISIBLE, login.findViewById(R.id.lv_ver).getVisibility());
        set(login, R.id.password, "abc12345");
        tap(login, R.id.login_button);
        // Once the code row is shown, even the correct password is refused until a code is
        // entered.
        toast("请填写短信验证码");
        tap(login, R.id.layout_sms);
        // Tapping the SMS row requests a code and starts the resend countdown. The label text
        // switches once the countdown is running.
        AppRun.idleUntil(() -> "后可重发".equals(text(login, R.id.text_second_1)), 3000);
        assertEquals("后可重发", text(login, R.id.text_second_1));
        set(login, R.id.verify, AppRun.server.lastSmsCode("13800000001"));
        tap(login, R.id.login_button);
        Activity gesture = next(login, GestureEditActivity.class);
        assertEquals("100001", DataUtils.getPreferences("memberId", ""));
        assertEquals(AppRun.server.token("100001"), DataUtils.getPreferences("token", ""));
        // A successful login stores the plain password through getPassWordPreferences.
        assertEquals("abc12345", DataUtils.getPassWordPreferences("password", ""));
        draw(gesture, "7415");
        draw(gesture, "7415");
        Activity asset = next(gesture, MainActivity.class);
        // After the gesture is set, the main screen opens with index 2, the tab these tests call
        // the asset tab.
        assertEquals(2, asset.getIntent().getIntExtra("index", 0));
        // Gives the asset tab time to refresh, after which its login prompt is hidden.
        AppRun.idle(1000);
        assertEquals(View.GONE, asset.findViewById(R.id.loginWrap).getVisibility());
    }

    @Test
    public void forgottenPasswordIsResetWithTheSmsCodeForARegisteredNumberOnly() throws Exception {
        Activity main = start();
        tap(main, R.id.safePage_id);
        tap(main, R.id.login);
        Activity login = next(main, LoginActivity.class);
        tap(login, R.id.forget);
        Activity forget = next(login, ForgetActivity.class);
        set(forget, R.id.phone, "13912345678");
        tap(forget, R.id.next);
        // The server refuses a reset for a number it has no member for.
        toast("手机号未注册");
        set(forget, R.id.phone, "13800000002");
        tap(forget, R.id.next);
        Activity verify = next(forget, VerifyActivity.class);
        String code = AppRun.server.lastSmsCode("13800000002");
        assertEquals("“138****0002”", text(verify, R.id.phone_text));
        set(verify, R.id.password, "new_pass1");
        tap(verify, R.id.next);
        toast("短信验证码不能为空！");
        set(verify, R.id.edit, code.equals("000000") ? "111111" : "000000");
        tap(verify, R.id.next);
        toast("短信验证码错误");
        set(verify, R.id.edit, code);
        tap(verify, R.id.next);
        toast("成功");
        // The reset also logs the member in: member id, token and the new password are all stored
        // before the gesture screen.
        next(verify, GestureEditActivity.class);
        assertEquals("100002", DataUtils.getPreferences("memberId", ""));
        assertEquals(AppRun.server.token("100002"), DataUtils.getPreferences("token", ""));
        assertEquals("new_pass1", DataUtils.getPassWordPreferences("password", ""));
    }

    @Test
    public void changedLoginPasswordIsCheckedByTheServerThenUsedToLogInAgain() throws Exception {
        // signIn seeds preferences for member 100001 without going through the login screen.
        AppRun.signIn("100001", "13800000001", "abc12345");
        Activity change = openFromPersonCenter(R.id.pwd_manager, PwdManagerActivity.class);
        // In password management, the lv_idea row opens the change-password screen.
        tap(change, R.id.lv_idea);
        change = next(change, ChangePwdActivity.class);
        set(change, R.id.edit, "abc99999");
        set(change, R.id.password, "xyz_9876");
        // The wrong old password is rejected by the server, not checked locally.
        tap(change, R.id.next);
        toast("原密码错误，请输入正确的密码。");
        set(change, R.id.edit, "abc12345");
        set(change, R.id.password, "abc12345");
        // Reusing the old password as the new one is refused.
        tap(change, R.id.next);
        toast("新密码与旧密码不可相同。");
        set(change, R.id.password, "xyz_9876");
        tap(change, R.id.next);
        // Success shows a dialog. Its right button logs the member out and opens login with the
        // number prefilled in masked form.
        Activity login = confirm(change, "修改密码成功，请重新登录", LoginActivity.class);
        assertEquals("", DataUtils.getPreferences("memberId", ""));
        assertEquals("138****0001", text(login, R.id.username));
        set(login, R.id.password, "abc12345");
        tap(login, R.id.login_button);
        // The old password no longer works, which proves the server really changed it.
        toast("登录密码错误");
        set(login, R.id.password, "xyz_9876");
        tap(login, R.id.login_button);
        next(login, GestureEditActivity.class);
        assertEquals(AppRun.server.token("100001"), DataUtils.getPreferences("token", ""));
    }

    @Test
    public void gestureIsSetChangedAndSwitchedOffFromPasswordManagement() throws Exception {
        AppRun.signIn("100001", "13800000001", "abc12345");
        Activity manager = openFromPersonCenter(R.id.pwd_manager, PwdManagerActivity.class);
        // The change-gesture row is hidden while no gesture is stored.
        assertEquals(View.GONE, manager.findViewById(R.id.change_gusture_pwd).getVisibility());
        tap(manager, R.id.iv_gusture);
        Activity edit = next(manager, GestureEditActivity.class);
        // Three points are too few: the minimum is four.
        draw(edit, "123");
        assertEquals("至少输入4个点", text(edit, R.id.text_tip2));
        draw(edit, "1235");
        assertEquals("请再次输入手势密码", text(edit, R.id.text_tip));
        // A second draw that differs from the first is rejected, and the first entry has to be
        // drawn again.
        draw(edit, "1236");
        assertEquals("手势密码绘制不一致，请重新输入", text(edit, R.id.text_tip2));
        // Re-entering the first pattern, 1235, matches it, so the screen finishes and stores the
        // gesture.
        draw(edit, "1235");
        assertTrue(edit.isFinishing());
        assertEquals("1235", DataUtils.getPreferences("gesturePwd", ""));

        // openFromPersonCenter now meets the lock screen at start and draws the stored 1235 on it
        // first.
        manager = openFromPersonCenter(R.id.pwd_manager, PwdManagerActivity.class);
        tap(manager, R.id.change_gusture_pwd);
        Activity check = next(manager, ChangeGestureActivity.class);
        assertEquals("138****0001", text(check, R.id.text_phone_number));
        // Changing the gesture first verifies the current one. A wrong draw leaves 4 tries.
        draw(check, "1478");
        assertEquals("密码错误，还可以再输入4次", text(check, R.id.text_tip));
        draw(check, "1235");
        edit = next(check, GestureEditActivity.class);
        // The new gesture must differ from the current one.
        draw(edit, "1235");
        assertEquals("新旧手势密码需不同，请重新输入", text(edit, R.id.text_tip2));
        draw(edit, "14789");
        draw(edit, "14789");
        assertEquals("14789", DataUtils.getPreferences("gesturePwd", ""));

        manager = openFromPersonCenter(R.id.pwd_manager, PwdManagerActivity.class);
        // Switching the lock off also requires the current gesture. Drawing it correctly closes
        // the check and clears gesturePwd.
        tap(manager, R.id.iv_gusture);
        check = next(manager, ChangeGestureActivity.class);
        draw(check, "14789");
        assertTrue(check.isFinishing());
        assertEquals("", DataUtils.getPreferences("gesturePwd", ""));
    }

    @Test
    public void gestureIsAskedOnStartAndOnReturnToTheApp() throws Exception {
        AppRun.signIn("100001", "13800000001", "abc12345");
        DataUtils.putPreferences("gesturePwd", "14789");
        String before = DataUtils.getPreferences("token", "");
        // A controller is kept so the test can drive pause, stop, restart and resume on the same
        // main screen.
        ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup();
        Activity lock = next(app.get(), GestureVerifyActivity.class);
        assertEquals("138****0001", text(lock, R.id.text_phone_number));
        draw(lock, "1478");
        assertEquals("密码错误，还可以再输入4次", text(lock, R.id.text_tip));
        draw(lock, "14789");
        assertTrue(lock.isFinishing());
        // Unlocking refreshes the login in the background. The loop waits up to 3000 ms for a
        // token different from the one signIn stored.
        AppRun.idleUntil(() -> !before.equals(DataUtils.getPreferences("token", "")), 3000);
        assertEquals(AppRun.server.token("100001"), DataUtils.getPreferences("token", ""));
        assertFalse(before.equals(DataUtils.getPreferences("token", "")));

        // The service is created before the app is stopped and the screen goes off, so the return
        // to the app asks for the gesture again.
        Robolectric.buildService(LockService.class).create();
        app.pause().stop();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        AppRun.idle(300);
        app.restart().start().resume();
        draw(next(app.get(), GestureVerifyActivity.class), "14789");
        app.pause().stop();
        // A close-system-dialogs broadcast with reason homekey stands for the home button.
        // Returning after it must also start the lock screen.
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        AppRun.idle(300);
        app.restart().start().resume();
        Intent again = shadowOf(app.get()).getNextStartedActivity();
        assertEquals(GestureVerifyActivity.class.getName(), again.getComponent().getClassName());
        // The lock is built from the started intent so its own lifecycle can be driven while it
        // shows.
        ActivityController<GestureVerifyActivity> shown = Robolectric.buildActivity(GestureVerifyActivity.class, again).setup();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF)); // while it shows
        AppRun.idle(300);
        // The lock screen goes through a full stop and resume after the screen-off, and is then
        // unlocked.
        shown.pause().stop().restart().start().resume();
        draw(shown.get(), "14789");
        app.pause().resume();
        assertNull(shadowOf(app.get()).getNextStartedActivity()); // one lock, not a second after unlocking
    }

    @Test
    public void gestureVerifyAllowsFiveTriesThenAsksForANewLogin() throws Exception {
        AppRun.signIn("100001", "13800000001", "abc12345");
        DataUtils.putPreferences("gesturePwd", "14789");
        Activity lock = next(start(), GestureVerifyActivity.class);
        // Counts down from 4 to 0 remaining tries, five wrong draws in all, before the
        // too-many-tries dialog appears.
        for (int i = 4; i >= 0; i--) {
            draw(lock, "1478");
            assertEquals("密码错误，还可以再输入" + i + "次", text(lock, R.id.text_tip));
        }
        Activity login = confirm(lock, "手势密码输入错误超过5次，请重新登录", LoginActivity.class);
        // The login screen opened after the limit carries the extra chao with the value chao.
        // Gesture and token are both cleared.
        assertEquals("chao", login.getIntent().getStringExtra("chao"));
        assertEquals("", DataUtils.getPreferences("gesturePwd", ""));
        assertEquals("", DataUtils.getPreferences("token", ""));
        set(login, R.id.password, "abc12345");
        // Only the password is entered, so login uses the number already kept from the signIn.
        tap(login, R.id.login_button);
        next(login, GestureEditActivity.class);
    }

    @Test
    public void forgetGestureAndOtherAccountLogOutToLogin() throws Exception {
        AppRun.signIn("100001", "13800000001", "abc12345");
        DataUtils.putPreferences("gesturePwd", "14789");
        Activity lock = next(start(), GestureVerifyActivity.class);
        tap(lock, R.id.text_forget_gesture);
        // Forgetting the gesture logs the member out after a confirm dialog.
        confirm(lock, "是否重新登录，设置手势密码", LoginActivity.class);
        assertEquals("", DataUtils.getPreferences("memberId", ""));

        AppRun.signIn("100001", "13800000001", "abc12345");
        DataUtils.putPreferences("gesturePwd", "14789");
        lock = next(start(), GestureVerifyActivity.class);
        // Switching to another account opens login without a dialog and clears both the gesture
        // and the login flag.
        tap(lock, R.id.text_other_account);
        next(lock, LoginActivity.class);
        assertEquals("", DataUtils.getPreferences("gesturePwd", ""));
        assertFalse(DataUtils.getPreferences("isLogin", false));
    }

    @Test
    public void personCenterShowsTheMaskedPhoneAndLeadsToItsRowsAndLogout() throws Exception {
        AppRun.signIn("100002", "13800000002", "abc12345");
        // Row 0 stops at the person center itself.
        Activity person = openFromPersonCenter(0, PersonActivity.class);
        assertEquals("138****0002", text(person, R.id.my));
        tap(person, R.id.real_name);
        // The real-name row tells the next screen it was opened from 资产.
        assertEquals("资产", next(person, RealNameActivity.class).getIntent().getStringExtra("from"));
        // next only reads the started intent, so the person screen stays the current activity for
        // the next taps.
        tap(person, R.id.bank);
        next(person, BankCardActivity.class);
        tap(person, R.id.hotline);
        // The hotline row asks the dialer to call the number rather than placing the call itself.
        Intent dial = shadowOf(person).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:400-000-0000", dial.getDataString());
        tap(person, R.id.out);
        // Confirming logout returns to the main screen on index 2, where the login prompt is shown
        // again.
        Activity main = confirm(person, "是否确定退出登录？", MainActivity.class);
        assertFalse(DataUtils.getPreferences("isLogin", false));
        assertEquals(2, main.getIntent().getIntExtra("index", 0));
        assertEquals(View.VISIBLE, main.findViewById(R.id.loginWrap).getVisibility());
    }

    @Test
    public void feedbackReachesTheServerAndCustomerServiceDialsTheHotline() throws Exception {
        AppRun.signIn("100001", "13800000001", "abc12345");
        Activity idea = openFromPersonCenter(R.id.lv_idea, IdeaActivity.class);
        // An empty suggestion is refused locally with a toast.
        tap(idea, R.id.submit);
        toast("请输入您的意见或建议");
        set(idea, R.id.edit, "希望增加更多产品");
        tap(idea, R.id.submit);
        toast("提交成功，感谢您的反馈");
        assertTrue(idea.isFinishing());
        // The server records each suggestion as the member id, a colon and the text.
        assertEquals(Collections.singletonList("100001: 希望增加更多产品"), AppRun.server.suggestions());

        Activity main = start();
        tap(main, R.id.myPage_id);
        // Customer service is reached from the main screen's my tab, not from the person center.
        tap(main, R.id.cus_ser);
        Activity service = next(main, CusSerActivity.class);
        tap(service, R.id.hotline);
        assertEquals("tel:400-000-0000", shadowOf(service).getNextStartedActivity().getDataString());
    }

    // ---- rules and branches the jobs rest on

    @Test
    public void aTakenNumberOffersLogin() throws Exception {
        Activity main = start();
        tap(main, R.id.safePage_id);
        tap(main, R.id.register);
        Activity register = next(main, RegisterActivity.class);
        set(register, R.id.phone, "13800000002");
        // A number that is already registered gets a dialog whose right button opens login.
        tap(register, R.id.next);
        confirm(register, "该手机号已经注册，可直接登录", LoginActivity.class);
    }

    @Test
    public void realNameRowShowsTheCertificateForAVerifiedMember() throws Exception {
        // Member 100001 is a verified member in the test server's data, so the row opens the
        // certificate screen and sets isRealName.
        AppRun.signIn("100001", "13800000001", "abc12345");
        Activity person = openFromPersonCenter(0, PersonActivity.class);
        tap(person, R.id.real_name);
        next(person, CertifiedSuccessActivity.class);
        assertTrue(DataUtils.getPreferences("isRealName", false));
    }

    @Test
    public void loginClosedReturnsToTheAssetTabAndBackReturnsToTheProduct() throws Exception {
        Activity main = start();
        tap(main, R.id.safePage_id);
        tap(main, R.id.login);
        Activity login = next(main, LoginActivity.class);
        // Closing login finishes it and starts nothing else.
        tap(login, R.id.shutdown);
        assertTrue(login.isFinishing());
        assertNull(shadowOf(login).getNextStartedActivity());

        tap(main, R.id.homePage_id);
        // The product is found by its shown title on the home tab.
        tapText(main, "新手标-首投专享");
        Activity product = next(main, ProductDetailActivity.class);
        tap(product, R.id.btnBuy);
        login = next(product, LoginActivity.class);
        // Back on a login opened from a product returns to that product, carrying its productId
        // along.
        login.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        product = next(login, ProductDetailActivity.class);
        assertEquals("P1001", product.getIntent().getStringExtra("productId"));
    }

    @Test
    public void loginWithAGestureBegunOnAProductReturnsToTheProduct() throws Exception {
        AppRun.signIn("100001", "13800000001", "abc12345");
        DataUtils.putPreferences("gesturePwd", "14789");
        // LoginActivity as BaseRequest opens it from a product page, here with a gesture still stored.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)
                .putExtra("productId", "P1001").putExtra("goback", "详情页");
        // A stored gesture means a successful login here leads to the lock screen rather than the
        // gesture-setting screen.
        Activity login = AppRun.launch(LoginActivity.class, intent);
        set(login, R.id.password, "abc12345");
        tap(login, R.id.login_button);
        Activity lock = next(login, GestureVerifyActivity.class);
        draw(lock, "14789");
        // After the gesture, the flow returns to the product that began it.
        Activity product = next(lock, ProductDetailActivity.class);
        assertEquals("P1001", product.getIntent().getStringExtra("productId"));
    }

    @Test
    public void authCallsWithAWrongOrMissingTokenLogOutToLogin() throws Exception {
        AppRun.signIn("100001", "13800000001", "abc12345");
        // A token the server does not accept, for a product action that needs login.
        DataUtils.putPreferences("token", "stale-token");
        Activity main = start();
        tapText(main, "金钱包001期");
        Activity product = next(main, ProductDetailActivity.class);
        tap(product, R.id.btnBuy);
        toast("登录信息无效，请重新登录");
        // The server rejects the token, the member is logged out, and the login screen keeps the
        // product id P1101.
        assertEquals("P1101", next(product, LoginActivity.class).getIntent().getStringExtra("productId"));
        assertEquals("", DataUtils.getPreferences("memberId", ""));

        AppRun.signIn("100001", "13800000001", "abc12345");
        Activity idea = openFromPersonCenter(R.id.lv_idea, IdeaActivity.class);
        // The token is cleared after the feedback screen has opened, so the check happens on
        // submit.
        DataUtils.putPreferences("token", "");
        set(idea, R.id.edit, "反馈");
        tap(idea, R.id.submit);
        toast("请先登录");
        next(idea, LoginActivity.class);
        assertFalse(DataUtils.getPreferences("isLogin", false));
        // Nothing is stored on the server when the token is missing.
        assertTrue(AppRun.server.suggestions().isEmpty());
    }

    @Test
    public void gestureLockHasNoBuiltInPatternAndAFailedLoginBehindItLogsOut() throws Exception {
        AppRun.signIn("100001", "13800000001", "abc12345");
        // With no gesture stored, any pattern counts as wrong and the screen stays open.
        Activity lock = AppRun.launch(GestureVerifyActivity.class, new Intent().putExtra("type", 1)); // no gesture stored
        draw(lock, "1235789");
        assertEquals("密码错误，还可以再输入4次", text(lock, R.id.text_tip));
        assertFalse(lock.isFinishing());

        // The stored password no longer matches the server's, so the login made after the correct
        // gesture fails.
        AppRun.signIn("100001", "13800000001", "abc99999"); // the password was changed elsewhere
        DataUtils.putPreferences("gesturePwd", "14789");
        draw(next(start(), GestureVerifyActivity.class), "14789");
        toast("登录密码错误");
        // The default here is true, so the assertion only passes if false is actually stored.
        assertFalse(DataUtils.getPreferences("isLogin", true));
    }

    @Test
    public void backOnAGestureChangeKeepsTheOldGesture() throws Exception {
        DataUtils.putPreferences("gesturePwd", "14789");
        // The change extra marks this edit as a change of an existing gesture.
        Activity edit = AppRun.launch(GestureEditActivity.class, new Intent().putExtra("change", "change"));
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(edit.isFinishing());
        assertEquals("14789", DataUtils.getPreferences("gesturePwd", ""));
    }

    @Test
    public void loginUsesANumberPastedOverTheStoredOne() throws Exception {
        AppRun.signIn("100001", "13800000001", "abc12345");
        Activity login = AppRun.launch(LoginActivity.class, new Intent());
        // The stored number is shown masked. set below replaces the whole field at once, as a
        // paste would.
        assertEquals("138****0001", text(login, R.id.username));
        set(login, R.id.username, "13800000002");
        set(login, R.id.password, "abc12345");
        tap(login, R.id.login_button);
        next(login, GestureEditActivity.class);
        assertEquals("100002", DataUtils.getPreferences("memberId", ""));
    }

    @Test
    public void smsCountdownEndsWithItsScreen() throws Exception {
        // Counts live timer threads before the verify screen starts its countdown.
        long before = timers();
        Activity verify = AppRun.launch(VerifyActivity.class, new Intent().putExtra("phone", "13800000002"));
        // idleUntil returns whether the condition became true in time, so this asserts that a new
        // timer thread appeared.
        assertTrue(AppRun.idleUntil(() -> timers() > before, 3000));
        verify.finish();
        // Finishing the screen has to stop its timer, bringing the count back to where it started.
        AppRun.idleUntil(() -> timers() == before, 3000);
        assertEquals(before, timers());
    }

    // ---- helpers

    /** The countdown timers' threads alive now. */
    private static long timers() {
        // java.util.Timer names its thread Timer- followed by a number, so any other timer alive
        // in the JVM is counted as well.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).count();
    }

    /** MainActivity as the splash screen opens it. */
    private static Activity start() {
        // Launches the main screen with an explicit intent, the way the splash screen opens it.
        return AppRun.launch(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
    }

    /**
     * The app's start (drawing the gesture when one is set), the asset tab, the person icon, then the row with
     * the id (0: the person center itself).
     */
    private static Activity openFromPersonCenter(int row, Class<? extends Activity> screen) throws Exception {
        Activity main = start();
        // With a gesture stored, the main screen starts the lock first, and drawing the stored
        // pattern unlocks it.
        String gesture = DataUtils.getPreferences("gesturePwd", "");
        if (!gesture.isEmpty()) {
            draw(next(main, GestureVerifyActivity.class), gesture);
        }
        tap(main, R.id.safePage_id);
        // The my view on the asset tab opens the person center.
        tap(main, R.id.my);
        Activity person = next(main, PersonActivity.class);
        if (row == 0) {
            return person;
        }
        tap(person, row);
        return next(person, screen);
    }

    private static Activity next(Activity from, Class<? extends Activity> screen) throws Exception {
        // follow waits up to 3000 ms for a started activity. With none, the class comparison fails
        // against null.
        Activity next = AppRun.follow(from, 3000);
        assertEquals(screen, next == null ? null : next.getClass());
        return next;
    }

    /** Taps the shown view with the id, after the app's 500 ms double-tap guard has passed. */
    private static void tap(Activity activity, int id) throws InterruptedException {
        click(activity, v -> v.getId() == id);
    }

    /** Taps the shown text, or the nearest clickable view holding it. */
    private static void tapText(Activity activity, String text) throws InterruptedException {
        click(activity, showing(text));
    }

    private static Predicate<View> showing(String text) {
        return v -> v instanceof TextView && text.equals(((TextView) v).getText().toString());
    }

    private static void click(Activity activity, Predicate<View> which) throws InterruptedException {
        // The 600 ms pause clears the app's 500 ms double-tap guard, so back-to-back taps are not
        // dropped.
        Thread.sleep(600);
        // Resetting here means toast() only sees toasts raised by this tap.
        ShadowToast.reset();
        // Waits up to 3000 ms for the view to appear, since screens may fill in after requests.
        AppRun.idleUntil(() -> find(activity.getWindow().getDecorView(), which) != null, 3000);
        View view = find(activity.getWindow().getDecorView(), which);
        assertTrue("not shown on " + AppRun.describe(activity), view != null);
        // Climbs to the nearest ancestor with a click listener, for example from a title text to
        // its list row.
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        AppRun.idle(300);
    }

    private static View find(View view, Predicate<View> which) {
        // Hidden views and everything under them are skipped, so views on tabs that are not shown
        // are never matched.
        if (!view.isShown()) {
            return null;
        }
        // A node is tested before its children, depth first in child order, so the first match
        // found is returned.
        if (which.test(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), which);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Types the characters one by one at the end of the field, as a keyboard does. */
    private static void type(Activity activity, int id, String text) {
        EditText field = (EditText) activity.findViewById(id);
        for (char c : text.toCharArray()) {
            field.append(String.valueOf(c));
        }
    }

    /**
     * Replaces the whole text in one change, unlike type.
     */
    private static void set(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void toast(String expected) {
        // Waits for any toast after the last reset, then compares the latest one. If none comes,
        // the comparison fails against null.
        AppRun.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null, 3000);
        assertEquals(expected, ShadowToast.getTextOfLatestToast());
    }

    /** Checks the shown confirm dialog's text, presses its right button and follows to the screen it opens. */
    private static Activity confirm(Activity from, String title, Class<? extends Activity> screen) throws Exception {
        // Waits for the newest dialog to be showing, because it may open only after a server
        // reply.
        AppRun.idleUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing(), 3000);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(title, ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        // The right button is the confirming choice in every dialog these tests check.
        dialog.findViewById(R.id.btnRight).performClick();
        return next(from, screen);
    }

    /** Draws the gesture (digits 1-9) over the centres of the pad's points: down, moves, up. */
    private static void draw(Activity activity, String code) {
        // The pad's children are the nine points in order, and their left and top are relative to
        // the pad, which is the coordinate space its touch events use.
        ViewGroup pad = (ViewGroup) find(activity.getWindow().getDecorView(), v -> v instanceof GestureContentView);
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < code.length(); i++) {
            // A digit picks a child by its offset from 1. For example 1235 touches children 0, 1,
            // 2 and 4.
            View point = pad.getChildAt(code.charAt(i) - '1');
            float x = point.getLeft() + point.getWidth() / 2f;
            float y = point.getTop() + point.getHeight() / 2f;
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            // Event times step by 1 ms from the same down time, so the moves read as one
            // continuous stroke.
            pad.dispatchTouchEvent(MotionEvent.obtain(t, t + i, action, x, y, 0));
            if (i == code.length() - 1) {
                // Lifting at the last point ends the stroke, which is what makes the pad judge the
                // pattern.
                pad.dispatchTouchEvent(MotionEvent.obtain(t, t + i + 1, MotionEvent.ACTION_UP, x, y, 0));
            }
        }
        // Lets the screen handle the result, such as tips, finishing or opening the next screen.
        AppRun.idle(300);
    }
}
