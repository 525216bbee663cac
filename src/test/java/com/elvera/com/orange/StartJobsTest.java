/*
 * Robolectric tests for the first-run guide and the welcome screen. swipe feeds a down, move and
 * up touch sequence at y 300 to the activity, and selectedDot reports which of the three page dots
 * shows the selected drawable. The guide test moves the flipper back and forth, leaves through
 * skip and checks the isLogin flag that later launches depend on.
 */
package com.elvera.com.orange;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import com.elvera.com.AppTest;
import com.elvera.com.R;
import com.elvera.com.orange.user.LoginActivity;
import com.elvera.com.orange.user.RegisterActivity;
import com.elvera.com.utils.StorageCustomerInfoUtil;

import org.junit.Test;

/** First launch and guide, welcome. */
public class StartJobsTest extends AppTest {

    private static void swipe(Activity activity, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        // All three events share one downTime and are 20 ms apart; going from x 400 to 100 moves
        // 300 pixels left, a forward swipe, while 100 to 400 goes back.
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 300, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 300, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, toX, 300, 0));
    }

    private static int selectedDot(Activity activity) {
        int[] dots = {R.id.point_one, R.id.point_two, R.id.point_three};
        for (int i = 0; i < dots.length; i++) {
            ImageView dot = (ImageView) activity.findViewById(dots[i]);
            if (shadowOf(dot.getDrawable()).getCreatedFromResId() == R.drawable.point_select) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void firstLaunchShowsGuideAndEnterGoesToWelcome() {
        Activity main = launch();
        ViewFlipper flipper = (ViewFlipper) main.findViewById(R.id.view_flipper);
        assertEquals(3, flipper.getChildCount());
        assertEquals(0, flipper.getDisplayedChild());
        // The guide opens on page 0. Two left swipes reach page 2, where enter replaces skip, and
        // a right swipe returns to page 1 and brings skip back.
        swipe(main, 400, 100);
        assertEquals(1, flipper.getDisplayedChild());
        assertEquals(1, selectedDot(main));
        swipe(main, 400, 100);
        assertEquals(2, selectedDot(main));
        assertEquals(View.VISIBLE, main.findViewById(R.id.btn_enter).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.btn_skip).getVisibility());
        swipe(main, 100, 400);
        assertEquals(1, flipper.getDisplayedChild());
        assertEquals(View.VISIBLE, main.findViewById(R.id.btn_skip).getVisibility());
        click(main, R.id.btn_skip);
        next(main, WelcomeActivity.class);
        assertTrue(main.isFinishing());
        // Leaving by skip finishes the guide activity and stores isLogin as "1" in customer_info.
        assertEquals("1", StorageCustomerInfoUtil.getInfo("isLogin", main));

        // The guide was seen: the next launch goes straight to the welcome screen.
        Activity again = launch();
        next(again, WelcomeActivity.class);
    }

    @Test
    public void welcomeOpensLoginOrRegister() {
        // launch() here only supplies a Context for the write; setting isLogin first makes the
        // next launch skip the guide.
        StorageCustomerInfoUtil.putInfo(launch(), "isLogin", "1");
        Activity welcome = next(launch(), WelcomeActivity.class);
        click(welcome, R.id.welcome_login_btn);
        next(welcome, LoginActivity.class);
        // The welcome activity finishes once login opens, so each branch needs a fresh launch.
        assertTrue(welcome.isFinishing());

        Activity welcome2 = next(launch(), WelcomeActivity.class);
        click(welcome2, R.id.welcome_reg_btn);
        next(welcome2, RegisterActivity.class);
    }
}
