/*
 * Shared base for Robolectric UI tests: each test gets a freshly started BackendServer, stopped
 * afterwards, and helpers that drive the app as a user would. The navigation helpers chain
 * together: launch builds the launcher activity, next waits for an activity to start another,
 * checks its class and builds it with start, and click, type and text act on views by id. Network
 * replies arrive on the main looper, so waitFor and click idle that looper; tests must go through
 * them rather than read views right after a server call.
 */
package com.elvera.com;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Callable;

import stubs.backend.BackendServer;

/**
 * Base of the job tests: a fresh stand-in backend for each test, and the steps a user takes.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static final String DEMO_PHONE = "13800138000";
    protected static final String DEMO_PWD = "123456";

    @Before
    public void startBackend() throws Exception {
        BackendServer.start(BackendServer.PORT);
    }

    @After
    public void stopBackend() {
        BackendServer.stop();
    }

    /** Idles the main looper until the condition holds (the network answers on it). */
    protected static void waitFor(Callable<Boolean> condition) {
        // The deadline is 15 seconds of wall-clock time. Each pass idles the looper for 10 ms of
        // simulated time and sleeps 10 ms, so background network threads can post their replies.
        long end = System.currentTimeMillis() + 15000;
        try {
            while (!condition.call()) {
                // fail throws an AssertionError, which is an Error rather than an Exception, so
                // the catch below does not wrap it again; only exceptions from the condition are
                // wrapped.
                if (System.currentTimeMillis() > end) {
                    fail("timed out");
                }
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
                Thread.sleep(10);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The app's launcher activity, created as Android starts it. */
    protected static Activity launch() {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return start(intent);
    }

    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T start(Intent intent) {
        try {
            // Loads the class named by the intent's component, so the intent must be explicit;
            // setup runs create, start and resume and makes the activity visible.
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return (T) Robolectric.buildActivity(cls, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Starts the activity that the given one started last, waiting for it first. */
    protected static <T extends Activity> T next(final Activity from, Class<T> expected) {
        // peek leaves the intent queued while waiting; getNextStartedActivity then removes it, so
        // each started intent is consumed only once.
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (!expected.getName().equals(intent.getComponent().getClassName())) {
            fail("started " + intent.getComponent().getClassName() + ", not " + expected.getName());
        }
        return start(intent);
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertNotNull(view);
        view.performClick();
        // Idles the main looper so work posted by the click handler runs before the test checks
        // results.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Logs the demo user in from the launcher, as the log-in test does, and returns the home screen. */
    protected static Activity loginDemo() {
        // With isLogin set to "1" the launcher skips the guide and goes to the welcome screen, as
        // StartJobsTest checks.
        com.elvera.com.utils.StorageCustomerInfoUtil.putInfo(RuntimeEnvironment.getApplication(), "isLogin", "1");
        Activity welcome = next(launch(), com.elvera.com.orange.WelcomeActivity.class);
        click(welcome, R.id.welcome_login_btn);
        Activity login = next(welcome, com.elvera.com.orange.user.LoginActivity.class);
        type(login, R.id.phone, DEMO_PHONE);
        type(login, R.id.password, DEMO_PWD);
        click(login, R.id.login_btn);
        return next(login, com.elvera.com.orange.HomeActivity.class);
    }
}
