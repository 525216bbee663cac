/*
 * Robolectric tests of the logged-in home screen, each starting from loginDemo against
 * BackendServer. They cover switching tabs and going back, the user tab's nickname, password
 * change, sound and vibration switches, feedback, the about and car rows, logout through the menu
 * and dialog, the message list, and push broadcasts that set the message tab's dot. The helpers
 * read the fragment in the content container, the action bar's custom view and the resource id a
 * drawable came from; settle waits for the latest dialog to close after a server call.
 */
package com.elvera.com.orange;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elvera.com.AppTest;
import com.elvera.com.MyApp;
import com.elvera.com.R;
import com.elvera.com.orange.device.FragmentDevice;
import com.elvera.com.orange.message.FragmentMessage;
import com.elvera.com.orange.user.AboutMncActivity;
import com.elvera.com.orange.user.AccountUtils;
import com.elvera.com.orange.user.EditNickNameActivity;
import com.elvera.com.orange.user.FeedbackActivity;
import com.elvera.com.orange.user.FragmentUser;
import com.elvera.com.orange.user.LoginActivity;
import com.elvera.com.orange.user.ModifyPasswordActivity;
import com.elvera.com.orange.user.MyCarActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import stubs.backend.BackendServer;

/** Home tabs, nickname, password, switches, feedback, about, logout, messages, push. */
@Config(shadows = HomeJobsTest.RealBack.class)
public class HomeJobsTest extends AppTest {

    /** Lets Activity.onBackPressed run Android's code (pop the fragment back stack), not the shadow's finish(). */
    @Implements(Activity.class)
    public static class RealBack extends ShadowActivity {
        @RealObject
        private Activity activity;

        @Implementation
        protected void onBackPressed() {
            // The @Direct method on Real calls Activity's unshadowed method; calling
            // activity.onBackPressed() here would route back into this shadow and recurse.
            reflector(Real.class, activity).onBackPressed();
        }

        @ForType(Activity.class)
        interface Real {
            @Direct
            void onBackPressed();
        }
    }

    /**
     * Looks up the fragment attached to R.id.contentContainer; tests compare its type to tell
     * which tab is showing.
     */
    private static Fragment shown(Activity home) {
        return home.getFragmentManager().findFragmentById(R.id.contentContainer);
    }

    /**
     * The buttons found in the action bar's custom view (btn_add, btn_menu, base_title) show which
     * tab last set the bar up.
     */
    private static View bar(Activity home) {
        return home.getActionBar().getCustomView();
    }

    /**
     * Idles after the press so fragment transactions from popping the back stack are applied
     * before assertions.
     */
    private static void back(Activity home) {
        home.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void settle() {
        // Polls until the most recently created dialog has closed, which the tests take as the
        // sign that a pending server call finished; some dialog must have been shown earlier in
        // the test.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    private static int resId(Drawable drawable) {
        // Robolectric records the resource id a drawable was loaded from, so icons are compared by
        // id instead of by pixels.
        return shadowOf(drawable).getCreatedFromResId();
    }

    /** The user tab with the user's info loaded from the server. */
    private static Activity userTab(Activity home) {
        // The nickname value is filled only after the user info arrives from the server, so
        // non-empty text means the tab's data has loaded.
        click(home, R.id.tab_user);
        waitFor(() -> text(home, R.id.nicknamevalue).length() > 0);
        return home;
    }

    @Test
    public void tabsSwitchAndBackStepsThroughThem() {
        Activity home = loginDemo();
        assertTrue(shown(home) instanceof FragmentDevice);
        assertNotNull(bar(home).findViewById(R.id.btn_add));
        click(home, R.id.tab_message);
        assertTrue(shown(home) instanceof FragmentMessage);
        assertEquals("消息", ((TextView) bar(home).findViewById(R.id.base_title)).getText().toString());
        click(home, R.id.tab_user);
        assertTrue(shown(home) instanceof FragmentUser);
        assertNotNull(bar(home).findViewById(R.id.btn_menu));
        click(home, R.id.tab_message);

        // Back goes only one step: the first press shows the user tab again, with its tab button
        // selected and its menu button restored, and the second press finishes the activity rather
        // than reaching the earlier message or device tab.
        back(home);
        assertTrue(shown(home) instanceof FragmentUser);
        assertTrue(home.findViewById(R.id.tab_user).isSelected());
        assertFalse(home.findViewById(R.id.tab_message).isSelected());
        assertNotNull(bar(home).findViewById(R.id.btn_menu));
        assertFalse(home.isFinishing());
        back(home);
        assertTrue(home.isFinishing());
    }

    @Test
    public void nicknameShownAndEdited() {
        Activity home = userTab(loginDemo());
        assertEquals("演示用户", text(home, R.id.nicknamevalue));
        click(home, R.id.nick_layout);
        Activity edit = next(home, EditNickNameActivity.class);
        assertEquals("演示用户", text(edit, R.id.nickname));
        // A name of only spaces must be refused with a toast while the editor stays open.
        type(edit, R.id.nickname, "  ");
        click(edit, R.id.base_action);
        assertEquals("名称不能为空", toast());
        assertFalse(edit.isFinishing());
        type(edit, R.id.nickname, "小明");
        click(edit, R.id.base_action);
        waitFor(edit::isFinishing);

        // Switching away and back reloads the user tab, and the new name must come back from the
        // server.
        click(home, R.id.tab_message);
        click(home, R.id.tab_user);
        waitFor(() -> "小明".equals(text(home, R.id.nicknamevalue)));
    }

    @Test
    public void modifyPasswordClosesHomeThenLoginAgain() {
        Activity home = userTab(loginDemo());
        click(home, R.id.modify_pwd_layout);
        Activity modify = next(home, ModifyPasswordActivity.class);
        // An empty old password and a mismatch between new and confirm are each reported by toast
        // straight after the click, with no wait, so these checks come before anything is sent.
        click(modify, R.id.base_action);
        assertEquals("原密码不能为空", toast());
        type(modify, R.id.old_pwd, "bad");
        type(modify, R.id.new_pwd, "abc123");
        type(modify, R.id.confirm_pwd, "abc124");
        click(modify, R.id.base_action);
        assertEquals("两次输入的密码不一致", toast());
        // A wrong old password is refused by the server.
        type(modify, R.id.confirm_pwd, "abc123");
        click(modify, R.id.base_action);
        // Waits for the request's dialog to close before reading the toast produced by the
        // server's refusal; the user stays logged in.
        settle();
        assertEquals("原密码错误", toast());
        assertFalse(modify.isFinishing());
        assertTrue(AccountUtils.isLogin());

        type(modify, R.id.old_pwd, DEMO_PWD);
        click(modify, R.id.base_action);
        // A successful change finishes both the editor and home, logs the user out and opens
        // login, where only the new password then works.
        waitFor(modify::isFinishing);
        assertTrue(home.isFinishing());
        assertFalse(AccountUtils.isLogin());
        Activity login = next(modify, LoginActivity.class);
        type(login, R.id.phone, DEMO_PHONE);
        type(login, R.id.password, "abc123");
        click(login, R.id.login_btn);
        next(login, HomeActivity.class);
    }

    @Test
    public void soundAndVibrationSwitchesSavedOnServer() {
        Activity home = userTab(loginDemo());
        ImageView sound = (ImageView) home.findViewById(R.id.next_sound);
        ImageView shake = (ImageView) home.findViewById(R.id.shake_icon);
        // Both switches start on. Each click flips its icon at once, and settle waits for the save
        // before the next click.
        assertEquals(R.drawable.switch_on_yellow, resId(sound.getDrawable()));
        click(home, R.id.audio_layout);
        assertEquals(R.drawable.switch_close, resId(sound.getDrawable()));
        assertEquals(R.drawable.switch_on_yellow, resId(shake.getDrawable()));
        settle();
        click(home, R.id.shake_layout);
        assertEquals(R.drawable.switch_close, resId(shake.getDrawable()));
        settle();
        click(home, R.id.audio_layout);
        settle();

        // The next launch logs in again and gets the settings from the server.
        next(launch(), HomeActivity.class);
        // The relaunch above fetched the user info again; after sound off, vibration off and sound
        // on, the server must hold audio 1 and vibration 0.
        assertEquals(1, AccountUtils.getUserInfo().msgAudio);
        assertEquals(0, AccountUtils.getUserInfo().msgShake);
    }

    @Test
    public void feedbackSentAndEmptyRefused() {
        Activity home = userTab(loginDemo());
        click(home, R.id.feedback_layout);
        Activity feedback = next(home, FeedbackActivity.class);
        // A single space counts as empty, and the refusal must leave BackendServer's feedback list
        // untouched.
        type(feedback, R.id.feedback, " ");
        click(feedback, R.id.base_action);
        assertEquals("内容不能为空", toast());
        assertTrue(BackendServer.feedbacks().isEmpty());
        type(feedback, R.id.feedback, "地图很清楚");
        click(feedback, R.id.base_action);
        waitFor(feedback::isFinishing);
        assertEquals("[地图很清楚]", BackendServer.feedbacks().toString());
    }

    @Test
    public void aboutShowsVersionAndCarRowOpensCars() {
        Activity home = userTab(loginDemo());
        click(home, R.id.about_mnc_layout);
        Activity about = next(home, AboutMncActivity.class);
        assertEquals("版本 1.0", text(about, R.id.version));
        // The about activity was only built by the test, so home still handles the car row click;
        // the started intent is checked without building MyCarActivity.
        click(home, R.id.my_car_layout);
        assertEquals(MyCarActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void logoutFromMenuAndDialog() {
        Activity home = userTab(loginDemo());
        // The menu is a PopupWindow, found through the application shadow rather than the view
        // tree.
        bar(home).findViewById(R.id.btn_menu).performClick();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        menu.getContentView().findViewById(R.id.cancel_layout).performClick();
        assertFalse(menu.isShowing());

        bar(home).findViewById(R.id.btn_menu).performClick();
        menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        menu.getContentView().findViewById(R.id.login_exit_layout).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.cancel).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(AccountUtils.isLogin());

        // The same popup is used again: its exit row opens a new dialog whose confirm logs out,
        // closes the menu and finishes home.
        menu.getContentView().findViewById(R.id.login_exit_layout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        assertFalse(menu.isShowing());
        assertFalse(AccountUtils.isLogin());
        assertTrue(home.isFinishing());
        next(home, LoginActivity.class);
        next(launch(), WelcomeActivity.class);
    }

    @Test
    public void messageListWithDeviceIcons() {
        Activity home = loginDemo();
        click(home, R.id.tab_message);
        ListView list = (ListView) home.findViewById(R.id.message_list);
        waitFor(() -> list.getCount() > 0);
        assertEquals(5, list.getCount());
        assertEquals(View.GONE, home.findViewById(R.id.message_empty).getVisibility());
        // Expected icon backgrounds for the five demo messages, in list order; each row is built
        // straight from the adapter to check its icon and its non-empty time.
        int[] icons = {R.drawable.corners_red_bg, R.drawable.corners_blue_bg, R.drawable.corners_green_bg,
                R.drawable.corners_blue_bg, R.drawable.corners_bg};
        for (int i = 0; i < icons.length; i++) {
            View row = list.getAdapter().getView(i, null, list);
            assertEquals(icons[i], resId(((ImageView) row.findViewById(R.id.icon)).getDrawable()));
            assertFalse(((TextView) row.findViewById(R.id.time)).getText().toString().isEmpty());
        }
        assertEquals("书包已唤醒，电量80%",
                ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.content)).getText().toString());

        // Another account has no messages.
        Activity login = start(new Intent(home, LoginActivity.class));
        // A second account, logged in on the same app, must see the empty-list view once its load
        // finishes.
        type(login, R.id.phone, "13900139000");
        type(login, R.id.password, "654321");
        click(login, R.id.login_btn);
        Activity other = next(login, HomeActivity.class);
        click(other, R.id.tab_message);
        settle();
        assertEquals(View.VISIBLE, other.findViewById(R.id.message_empty).getVisibility());
    }

    @Test
    public void pushMessageSetsRedDotUntilMessageTabOpens() throws Exception {
        Activity home = loginDemo();
        TextView tab = (TextView) home.findViewById(R.id.tab_message);
        assertEquals(R.drawable.info_notification, resId(tab.getCompoundDrawables()[1].getCurrent()));
        // Another app, without the app's permission, is not taken for a push.
        PackageInfo other = new PackageInfo();
        // The broadcast is sent from another installed package's context, and the persisted
        // notification flag must stay false.
        other.packageName = "com.example.other";
        shadowOf(home.getPackageManager()).installPackage(other);
        home.createPackageContext(other.packageName, 0).sendBroadcast(new Intent(MyApp.MESSAGE_RECEIVED_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(home.getSharedPreferences("config", Context.MODE_PRIVATE).getBoolean("notification", false));
        // A push is a broadcast with the app's package as its category and the message text in the
        // extra; it sets the persisted notification flag and switches the tab icon to the dot.
        Intent push = new Intent("cn.jpush.android.intent.MESSAGE_RECEIVED").addCategory("com.elvera.com")
                .putExtra("cn.jpush.android.MESSAGE", "电动车发生震动");
        home.sendBroadcast(push);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(home.getSharedPreferences("config", Context.MODE_PRIVATE).getBoolean("notification", false));
        assertEquals(R.drawable.notifi_hint2, resId(tab.getCompoundDrawables()[1].getCurrent()));
        // The dot stays on the next launch until the tab is opened.
        Activity again = next(launch(), HomeActivity.class);
        TextView tab2 = (TextView) again.findViewById(R.id.tab_message);
        // Two home activities now exist, yet exactly one receiver for MESSAGE_RECEIVED_ACTION must
        // be registered.
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication())
                .getReceiversForIntent(new Intent(MyApp.MESSAGE_RECEIVED_ACTION)).size());
        assertEquals(R.drawable.notifi_hint2, resId(tab2.getCompoundDrawables()[1].getCurrent()));

        click(home, R.id.tab_message);
        assertFalse(home.getSharedPreferences("config", Context.MODE_PRIVATE).getBoolean("notification", false));
        assertEquals(R.drawable.info_notification_click, resId(tab.getCompoundDrawables()[1].getCurrent()));
    }
}
