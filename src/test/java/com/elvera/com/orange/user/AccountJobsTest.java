/*
 * Walks the account screens against BackendServer. It covers login with its input checks and the
 * automatic login a launch does from stored details. It also covers registration through region
 * picker, SMS code and password, and the password reset. Each step follows the app from screen to
 * screen with next() and judges the outcome by the toast shown or the activity started. Results
 * between screens are handed back by hand with receiveResult, in the order the screens stack.
 * BackendServer.lastSms supplies the code it sent.
 */
package com.elvera.com.orange.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.ListView;

import com.elvera.com.AppTest;
import com.elvera.com.R;
import com.elvera.com.orange.HomeActivity;
import com.elvera.com.orange.WelcomeActivity;
import com.elvera.com.utils.StorageCustomerInfoUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import stubs.backend.BackendServer;

/** Log in, automatic log in, register, find password. */
public class AccountJobsTest extends AppTest {
    private static final String NEW_PHONE = "13700137000";

    private static Activity loginScreen() {
        // With the stored isLogin value "1", a launch opens WelcomeActivity, whose login button
        // leads to LoginActivity.
        StorageCustomerInfoUtil.putInfo(RuntimeEnvironment.getApplication(), "isLogin", "1");
        Activity welcome = next(launch(), WelcomeActivity.class);
        click(welcome, R.id.welcome_login_btn);
        return next(welcome, LoginActivity.class);
    }

    /** Logs in on the login screen; true when the home screen opens. */
    private static boolean logIn(Activity login, String phone, String pwd) {
        // Counting toasts first means only a toast from this attempt ends the wait.
        int toasts = ShadowToast.shownToastCount();
        type(login, R.id.phone, phone);
        type(login, R.id.password, pwd);
        click(login, R.id.login_btn);
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null || ShadowToast.shownToastCount() > toasts);
        // getNextStartedActivity also takes the intent off Robolectric's queue, so the started
        // screen can't be picked up again with next().
        return shadowOf(login).getNextStartedActivity() != null;
    }

    /** Waits for the answer that the loading dialog stands for. */
    private static void settle() {
        // Needs a dialog to have been shown already; the wait ends when the latest one is
        // dismissed.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    /** Taps the page's region row, picks 中国香港 (852) in the picker and hands it back. */
    private static void pickHongKong(Activity page, int regionRow) {
        click(page, regionRow);
        Activity regions = next(page, SortListViewActivity.class);
        ListView list = (ListView) regions.findViewById(R.id.country_list);
        waitFor(() -> list.getCount() > 0);
        // Keeps the last position whose item is the name, or -1 if no row matches.
        int hk = -1;
        for (int i = 0; i < list.getCount(); i++) {
            hk = "中国香港".equals(list.getItemAtPosition(i)) ? i : hk;
        }
        list.performItemClick(null, hk, hk);
        assertTrue(regions.isFinishing());
        Intent picked = shadowOf(regions).getResultIntent();
        assertEquals(852, picked.getIntExtra("code", 0));
        // Delivered by hand, since Robolectric does not return the picker's result to the page on
        // its own.
        shadowOf(page).receiveResult(regions.getIntent(), Activity.RESULT_OK, picked);
    }

    @Test
    public void loginOpensHomeAndRefusesBadInput() {
        Activity login = loginScreen();
        // The empty phone is refused before the password is looked at.
        click(login, R.id.login_btn);
        assertEquals("手机号不能为空", toast());
        type(login, R.id.phone, DEMO_PHONE);
        click(login, R.id.login_btn);
        assertEquals("密码不能为空", toast());

        // The backend tells a wrong password apart from an unregistered number.
        assertFalse(logIn(login, DEMO_PHONE, "bad"));
        assertEquals("密码错误", toast());
        assertFalse(logIn(login, "13000000000", DEMO_PWD));
        assertEquals("该手机号未注册", toast());
        // Neither failure leaves a user stored as logged in.
        assertFalse(AccountUtils.isLogin());

        Activity home = loginDemo();
        assertTrue(home instanceof HomeActivity);
        assertEquals(DEMO_PHONE, AccountUtils.getPhone());
        assertEquals("演示用户", AccountUtils.getUserName());

        // With the backend down, a correct login shows the network toast instead of opening home.
        BackendServer.stop();
        assertFalse(logIn(loginScreen(), DEMO_PHONE, DEMO_PWD));
        assertEquals("网络连接失败，请重试", toast());
    }

    @Test
    public void laterLaunchLogsInByItselfOrGoesToWelcome() {
        loginDemo();
        // A new process reads the kept user back; a touch while it logs in changes nothing.
        AccountUtils.init(RuntimeEnvironment.getApplication());
        Activity main = launch();
        // A single down event at (100, 500) while the automatic login runs; next() still finds
        // HomeActivity afterwards.
        main.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 500, 0));
        next(main, HomeActivity.class);

        // A stored password the backend rejects sends the launch to WelcomeActivity, and so does a
        // launch with the backend stopped.
        StorageCustomerInfoUtil.putInfo(RuntimeEnvironment.getApplication(), "pwd", "changed");
        next(launch(), WelcomeActivity.class);
        BackendServer.stop();
        next(launch(), WelcomeActivity.class);
    }

    @Test
    public void registerWithSmsCodeThenLogin() {
        StorageCustomerInfoUtil.putInfo(RuntimeEnvironment.getApplication(), "isLogin", "1");
        Activity welcome = next(launch(), WelcomeActivity.class);
        click(welcome, R.id.welcome_reg_btn);
        Activity register = next(welcome, RegisterActivity.class);

        // ll_jiacheng opens the user agreement. It is a WebView page with no action bar, and its
        // back layout finishes it.
        click(register, R.id.ll_jiacheng);
        Activity agreement = next(register, UserAgreementActivity.class);
        assertEquals("http://file.vendor.example/agreement.html",
                shadowOf((WebView) agreement.findViewById(R.id.wb)).getLastLoadedUrl());
        assertNull(agreement.getActionBar());
        click(agreement, R.id.back_layout_wb);
        assertTrue(agreement.isFinishing());

        // The region, from the arrow or the row.
        click(register, R.id.select);
        next(register, SortListViewActivity.class);
        pickHongKong(register, R.id.city_id_layout);
        assertEquals("中国香港", text(register, R.id.city));
        type(register, R.id.phone, NEW_PHONE);
        click(register, R.id.register_btn);
        Activity validate = next(register, ValidateCodeActivity.class);
        // The picker returned the code as an int; it reaches the validation page as the string
        // "852".
        assertEquals("852", validate.getIntent().getStringExtra("cityCode"));
        // settle() waits for the code request. After it the send button is disabled and counts
        // down from 60 seconds.
        settle();
        assertFalse(validate.findViewById(R.id.send_code_btn).isEnabled());
        assertEquals("60秒后重新获取", text(validate, R.id.send_code_btn));
        // Idling the main looper for 61 seconds runs the whole countdown, after which the button
        // shows its first text again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals("获取验证码", text(validate, R.id.send_code_btn));

        // A wrong code is refused by the server: no account, the page stays.
        type(validate, R.id.validate_code, "0");
        click(validate, R.id.next_btn);
        // The validation page passes "0" on unchecked; the code is only judged when
        // SetPasswordActivity registers.
        Activity setWrong = next(validate, SetPasswordActivity.class);
        type(setWrong, R.id.password, "abc123");
        type(setWrong, R.id.confirm_password, "abc124");
        // Mismatched passwords are refused at once with a toast. Only the matching pair goes to
        // the backend, hence settle() after it.
        click(setWrong, R.id.register_btn);
        assertEquals("两次密码输入不一致", toast());
        type(setWrong, R.id.confirm_password, "abc123");
        click(setWrong, R.id.register_btn);
        settle();
        assertEquals("验证码错误", toast());
        assertFalse(setWrong.isFinishing());
        assertFalse(AccountUtils.isLogin());

        // lastSms gives the code BackendServer sent to this number.
        type(validate, R.id.validate_code, BackendServer.lastSms(NEW_PHONE));
        click(validate, R.id.next_btn);
        Activity setPwd = next(validate, SetPasswordActivity.class);
        type(setPwd, R.id.password, "abc123");
        type(setPwd, R.id.confirm_password, "abc123");
        click(setPwd, R.id.register_btn);
        // Registering finishes SetPasswordActivity with RESULT_OK and leaves the new phone as the
        // stored user.
        waitFor(setPwd::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(setPwd).getResultCode());
        assertEquals(NEW_PHONE, AccountUtils.getPhone());

        // Results are passed down the stack by hand. The validation page finishes with RESULT_OK
        // on the set-password result. Then the register page finishes and opens LoginActivity.
        shadowOf(validate).receiveResult(setPwd.getIntent(), Activity.RESULT_OK, null);
        assertTrue(validate.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(validate).getResultCode());
        shadowOf(register).receiveResult(validate.getIntent(), Activity.RESULT_OK, null);
        assertTrue(register.isFinishing());
        Activity login = next(register, LoginActivity.class);
        assertTrue(logIn(login, NEW_PHONE, "abc123"));

        // The same phone again: the server says it is registered.
        type(register, R.id.phone, NEW_PHONE);
        click(register, R.id.register_btn);
        Activity again = next(register, ValidateCodeActivity.class);
        waitFor(() -> "该手机号已注册".equals(toast()));
        assertTrue(again.findViewById(R.id.send_code_btn).isEnabled());
        // Next with no code typed is refused on the page.
        click(again, R.id.next_btn);
        assertEquals("请输入验证码", toast());
    }

    @Test
    public void findPasswordWithRegionPicker() {
        Activity login = loginScreen();
        click(login, R.id.forget_password);
        Activity find = next(login, FindPasswordActivity.class);
        // The region starts as 中国 before the picker changes it.
        assertEquals("中国", text(find, R.id.cityname));
        pickHongKong(find, R.id.cityid_layout);
        assertEquals("中国香港", text(find, R.id.cityname));

        type(find, R.id.phone, DEMO_PHONE);
        click(find, R.id.getvalidatecode_btn);
        Activity validate = next(find, ValidateCodeActivity.class);
        assertEquals("852", validate.getIntent().getStringExtra("cityCode"));
        settle();
        type(validate, R.id.validate_code, BackendServer.lastSms(DEMO_PHONE));
        // A right code finishes the validation page and opens SetNewPasswordActivity directly.
        click(validate, R.id.next_btn);
        assertTrue(validate.isFinishing());
        Activity setNew = next(validate, SetNewPasswordActivity.class);
        type(setNew, R.id.newpassword, "newpwd1");
        type(setNew, R.id.confirm_newpassword, "newpwd1");
        click(setNew, R.id.submit_btn);
        waitFor(setNew::isFinishing);
        Activity login2 = next(setNew, LoginActivity.class);
        // After the reset the old password no longer logs in.
        assertFalse(logIn(login2, DEMO_PHONE, DEMO_PWD));

        // A used code is wrong the second time: the password stays.
        Activity reuse = start(setNew.getIntent());
        type(reuse, R.id.newpassword, "other1");
        type(reuse, R.id.confirm_newpassword, "other1");
        click(reuse, R.id.submit_btn);
        waitFor(() -> "验证码错误".equals(toast()));
        assertFalse(reuse.isFinishing());
        // No login screen is started when the reset is refused.
        assertNull(shadowOf(reuse).peekNextStartedActivity());
        assertTrue(logIn(loginScreen(), DEMO_PHONE, "newpwd1"));

        // An unknown phone gets no code.
        type(find, R.id.phone, "13000000000");
        click(find, R.id.getvalidatecode_btn);
        next(find, ValidateCodeActivity.class);
        waitFor(() -> "该手机号未注册".equals(toast()));
        // lastSms is null, so nothing was sent to that number.
        assertNull(BackendServer.lastSms("13000000000"));
    }
}
