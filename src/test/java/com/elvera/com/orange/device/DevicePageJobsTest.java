/*
 * Robolectric tests of the crab, bear and OBD device pages: what each shows, the device and user
 * markers and fence circles on the AMap view, the camera, the user's location lookup, the crab's
 * trace countdown and sleep times, and the defence, guard and fence switches. open finds a
 * device's row by its index in DeviceModelManager's list, clicks it, and waits for the page's
 * loading dialog to close. gcj converts WGS-84 points into the GCJ-02 coordinates the map uses, so
 * expected positions match marker positions exactly. flip checks that a switch changes at once and
 * then waits for the server's outcome. switchFence toggles a fence in the rail list and resumes
 * the page so that it reloads.
 */
package com.elvera.com.orange.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.elvera.com.AppTest;
import com.elvera.com.R;
import com.elvera.com.orange.device.bear.BearProtectActivity;
import com.elvera.com.orange.device.bear.MyBearActivity;
import com.elvera.com.orange.device.bear.TraceQueryActivity;
import com.elvera.com.orange.device.crab.MyCrabActivity;
import com.elvera.com.orange.device.crab.SleepDetailActivity;
import com.elvera.com.orange.device.crab.TraceStartActivity;
import com.elvera.com.orange.device.obd.DataStatActivity;
import com.elvera.com.orange.device.obd.MyOBDActivity;
import com.elvera.com.orange.device.obd.OBDProtectActivity;
import com.elvera.com.orange.device.obd.TripLogActivity;
import com.elvera.com.orange.model.DeviceInfo;
import com.elvera.com.utils.CoordinateUtil;
import com.elvera.com.utils.DateTimeUtil;
import com.elvera.com.utils.LBSInfoManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;

import stubs.backend.BackendServer;

/** The crab, bear and OBD pages on the map and their switches. */
public class DevicePageJobsTest extends AppTest {
    /**
     * Device ids of the demo account's crab, bear and OBD, used to find each row.
     */
    private static final long CRAB = 10010001, BEAR = 20020001, OBD = 30030001;

    /** The user's own fix (WGS-84), as Android's location service gives it. */
    private static void userAt(double lat, double lng) {
        Application app = RuntimeEnvironment.getApplication();
        // The location lookup needs both the fine-location permission and an enabled GPS provider
        // before the planted fix can be read.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setTime(System.currentTimeMillis());
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    /** Taps the device's row on the home screen's device tab and waits for its page's detail. */
    private static <T extends Activity> T open(Activity home, long deviceId, Class<T> page) {
        RecyclerView list = home.findViewById(R.id.main_list);
        waitFor(() -> list.getAdapter().getItemCount() > 0);
        // The list's rows follow the order of DeviceModelManager's models. An id not in the list
        // runs the loop off the end and get throws.
        List<DeviceInfo> devices = DeviceModelManager.getInstance().getDeviceModels();
        int i = 0;
        while (devices.get(i).deviceId != deviceId) {
            i++;
        }
        // An explicit measure and a 4000-pixel-tall layout give every row a view holder without
        // scrolling.
        list.measure(0, 0);
        list.layout(0, 0, 480, 4000);
        list.findViewHolderForAdapterPosition(i).itemView.performClick();
        T t = next(home, page);
        // The page shows a loading dialog while it fetches the detail; its values are read only
        // after the dialog closes.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        return t;
    }

    private static AMap map(Activity page) {
        return ((MapView) page.findViewById(R.id.map_view)).getMap();
    }

    private static LatLng gcj(double lat, double lng) {
        return CoordinateUtil.transformFromWGSToGCJ(null, new LatLng(lat, lng));
    }

    /** The map's marker with the icon, which must sit at the point. */
    private static void assertMarker(AMap map, int icon, LatLng at) {
        // The marker is matched by its icon's resource id, and the first match must be at the
        // point; no match fails with an AssertionError.
        for (Marker m : map.getMapScreenMarkers()) {
            if (m.getOptions().getIcon().getResId() == icon) {
                assertEquals(at, m.getPosition());
                return;
            }
        }
        throw new AssertionError("no marker " + icon);
    }

    private static int image(Activity activity, int id) {
        // getCreatedFromResId tells which drawable resource the image came from, which is how
        // switch states are compared.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static void assertOpens(Activity activity, int button, Class<?> screen) {
        click(activity, button);
        // This consumes the started intent, so successive calls each check their own button.
        assertEquals(screen.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /** Taps the switch: it flips at once, then shows `after` once the server has answered. */
    private static void flip(Activity activity, int id, int flipped, int after) {
        activity.findViewById(id).performClick();
        assertEquals(flipped, image(activity, id));
        // When the outcome looks the same as the flip, the icon cannot show that the server
        // answered, so this waits for the dialog to close instead. Otherwise it waits for the icon
        // to change, e.g. switch_on_blue turning back to switch_close on a refusal.
        waitFor(() -> after == flipped ? !ShadowDialog.getLatestDialog().isShowing() : image(activity, id) == after);
    }

    /** Flips the device's first fence in the list that `button` opens, then back on the page. */
    private static void switchFence(Activity page, int button) {
        click(page, button);
        ListView list = next(page, RailListActivity.class).findViewById(R.id.rail_list);
        // The device under test has exactly one fence here.
        waitFor(() -> list.getCount() == 1);
        // getView builds a fresh row bound to item 0, and its switch is tapped directly.
        list.getAdapter().getView(0, null, list).findViewById(R.id.rail_switch).performClick();
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(page);
    }

    @Test
    public void crabPageShowsDeviceAndUserOnTheMap() {
        // The fix is planted before the page opens, so the page has it when it places the user's
        // marker.
        userAt(22.5400, 113.9300);
        MyCrabActivity crab = open(loginDemo(), CRAB, MyCrabActivity.class);
        assertEquals("定位方式：基站", text(crab, R.id.locate_mode));
        assertEquals("80%", text(crab, R.id.internal_power));
        assertEquals("已唤醒", text(crab, R.id.trace_status));
        assertEquals("无", text(crab, R.id.trace_timer));
        AMap map = map(crab);
        // The camera first centres on the device, not on the user.
        LatLng device = gcj(22.54330, 113.93650), user = gcj(22.5400, 113.9300);
        assertMarker(map, R.drawable.car_marker_red, device);
        assertMarker(map, R.drawable.person_position, user);
        assertEquals(device, map.getCameraPosition().target);

        // The zoom the user picks is kept when the map centres on the user, then on the device.
        map.moveCamera(CameraUpdateFactory.zoomTo(12));
        // Idling applies the zoom before the position buttons move the camera.
        shadowOf(Looper.getMainLooper()).idle();
        click(crab, R.id.user_position);
        assertEquals(user, map.getCameraPosition().target);
        click(crab, R.id.device_position);
        assertEquals(device, map.getCameraPosition().target);
        assertEquals(12, map.getCameraPosition().zoom, 0);
    }

    @Test
    public void userPositionFailsWithoutPermissionOrFix() {
        // null means the callback has not run yet, distinct from a false result.
        Boolean[] ok = {null};
        // Without the permission, the callback reports failure before getLocation returns.
        LBSInfoManager.getInstance().getLocation(false, (success, la, ln, p, c, d, a) -> ok[0] = success);
        assertEquals(false, ok[0]);
        ok[0] = null;
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        LBSInfoManager.getInstance().getLocation(false, (success, la, ln, p, c, d, a) -> ok[0] = success);
        // With permission and a provider but no fix, nothing arrives after 29 seconds, and failure
        // comes at the 30-second mark.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(29));
        assertEquals(null, ok[0]);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(false, ok[0]);
    }

    @Test
    public void traceSwitchMakesTheCrabWaitAndCountDown() throws Exception {
        Activity home = loginDemo();
        MyCrabActivity crab = open(home, CRAB, MyCrabActivity.class);
        click(crab, R.id.start_trace);
        Activity trace = next(crab, TraceStartActivity.class);
        assertEquals(R.drawable.switch_close, image(trace, R.id.open_trace));
        // Turning tracing on shows red at once and stays red.
        flip(trace, R.id.open_trace, R.drawable.switch_on_red, R.drawable.switch_on_red);

        crab = open(home, CRAB, MyCrabActivity.class);
        // The page asks twice on resume (its base and itself): let both answers set the countdown.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("休眠中", text(crab, R.id.trace_status));
        // For example, "05:59:58" gives 5*3600 + 59*60 + 58 = 21598 seconds, which must lie within
        // six hours.
        String[] hms = text(crab, R.id.trace_timer).split(":");
        long left = Long.parseLong(hms[0]) * 3600 + Long.parseLong(hms[1]) * 60 + Long.parseLong(hms[2]);
        assertTrue(left > 0 && left <= 6 * 3600);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // One second of idle takes one second off the display.
        assertEquals(DateTimeUtil.secToTime(left - 1), text(crab, R.id.trace_timer));
        // A tick takes a frame more than a second here: step until the last second shows.
        for (long i = 0; i < 2 * left && !text(crab, R.id.trace_timer).equals("00:00:01"); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        assertEquals("00:00:01", text(crab, R.id.trace_timer));
        // At 0 the page asks for the detail again and counts down from the fresh figure.
        MyCrabActivity page = crab;
        // The padded HH:MM:SS strings compare as text in the same order as their seconds, so any
        // fresh figure such as "05:59:59" sorts after "00:00:01".
        waitFor(() -> text(page, R.id.trace_timer).compareTo("00:00:01") > 0);
        // Paused before its answers come, the page counts no further.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(page);
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(page);
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        String shown = text(page, R.id.trace_timer);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(shown, text(page, R.id.trace_timer));

        click(crab, R.id.start_trace);
        trace = next(crab, TraceStartActivity.class);
        // Turning tracing off brings the page back to awake with no countdown.
        flip(trace, R.id.open_trace, R.drawable.switch_close, R.drawable.switch_close);
        crab = open(home, CRAB, MyCrabActivity.class);
        assertEquals("已唤醒", text(crab, R.id.trace_status));
        assertEquals("无", text(crab, R.id.trace_timer));

        // The first page back, its last answer waiting with zero seconds left, and no server: it
        // asks again a second later, not at once after each failure.
        page.mDeviceInfo.deviceSysMode = 2;
        page.mDeviceInfo.nextWakeUpSeconds = 0;
        // With the server stopped, each request fails and shows a toast, so the toast count counts
        // the requests.
        BackendServer.stop();
        int toasts = ShadowToast.shownToastCount();
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(page);
        // Idled without the clock moving: only the resume's two answers come, however slow.
        for (int i = 0; i < 500 && (i < 100 || ShadowToast.shownToastCount() < toasts + 2); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(toasts + 2, ShadowToast.shownToastCount());
    }

    @Test
    public void sleepDetailShowsLastAndNextWakeUp() {
        MyCrabActivity crab = open(loginDemo(), CRAB, MyCrabActivity.class);
        click(crab, R.id.hide_detail);
        Activity sleep = next(crab, SleepDetailActivity.class);
        waitFor(() -> !text(sleep, R.id.next_wakeup_time).isEmpty());
        // Wake-ups come at 00:10 today and every six hours after; next is the first one after now.
        // For example, at 13:00 the next is 18:10.
        LocalDateTime last = LocalDate.now().atTime(0, 10), next = last;
        while (!next.isAfter(LocalDateTime.now())) {
            next = next.plusHours(6);
        }
        DateTimeFormatter f = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
        assertEquals(last.format(f), text(sleep, R.id.last_wakeup_time));
        assertEquals(next.format(f), text(sleep, R.id.next_wakeup_time));
    }

    @Test
    public void bearPageShowsPowerDefenceAndFence() {
        MyBearActivity bear = open(loginDemo(), BEAR, MyBearActivity.class);
        assertEquals("100%", text(bear, R.id.internal_power));
        assertEquals("85%", text(bear, R.id.external_power));
        assertEquals("已开启", text(bear, R.id.defend_status));
        assertEquals("已开启", text(bear, R.id.fence_status));
        AMap map = map(bear);
        // The bear's marker, its fence centre and the 500 m radius all come from the demo data.
        assertMarker(map, R.drawable.car_marker_blue, gcj(22.53320, 113.93030));
        Circle fence = map.getCircles().get(0);
        assertEquals(gcj(22.53350, 113.93050), fence.getCenter());
        assertEquals(500, fence.getRadius(), 0);
        assertOpens(bear, R.id.defend_setting, BearProtectActivity.class);
        assertOpens(bear, R.id.fence_setting, RailListActivity.class);
        assertOpens(bear, R.id.get_track, TraceQueryActivity.class);
        // Turning the only fence off sets the status to off and removes the circle.
        switchFence(bear, R.id.fence_setting);
        waitFor(() -> "已关闭".equals(text(bear, R.id.fence_status)));
        assertTrue(map.getCircles().isEmpty());
    }

    @Test
    public void bearDefenceSwitchFlipsBackWhenRefusedOrUnreachable() throws Exception {
        Activity home = loginDemo();
        MyBearActivity bear = open(home, BEAR, MyBearActivity.class);
        click(bear, R.id.defend_setting);
        Activity protect = next(bear, BearProtectActivity.class);
        assertEquals(R.drawable.switch_on_blue, image(protect, R.id.switch_protect));
        // Turning defence off succeeds and the reopened page shows it off.
        flip(protect, R.id.switch_protect, R.drawable.switch_close, R.drawable.switch_close);
        assertEquals("已关闭", text(open(home, BEAR, MyBearActivity.class), R.id.defend_status));

        // A restarted server knows no session: it refuses, and the switch goes back.
        BackendServer.start(BackendServer.PORT);
        flip(protect, R.id.switch_protect, R.drawable.switch_on_blue, R.drawable.switch_close);
        // Unreachable: the same flip back, with a network error toast.
        BackendServer.stop();
        flip(protect, R.id.switch_protect, R.drawable.switch_on_blue, R.drawable.switch_close);
        assertEquals("网络连接失败，请重试", toast());
    }

    @Test
    public void obdPageShowsCarFuelFaultsDefenceAndFence() {
        MyOBDActivity obd = open(loginDemo(), OBD, MyOBDActivity.class);
        // Plate, brand and model are joined with spaces.
        assertEquals("粤B12345 本田 雅阁", text(obd, R.id.car_info));
        assertEquals("58%", text(obd, R.id.remain_fuel));
        assertEquals("1", text(obd, R.id.fault_code));
        assertEquals("已关闭", text(obd, R.id.defend_status));
        assertEquals("已关闭", text(obd, R.id.fence_status));
        AMap map = map(obd);
        assertMarker(map, R.drawable.car_marker_green, gcj(22.60800, 113.86100));
        assertTrue(map.getCircles().isEmpty());
        assertOpens(obd, R.id.trip_record, TripLogActivity.class);
        assertOpens(obd, R.id.data_stat, DataStatActivity.class);
        assertOpens(obd, R.id.set_rail, RailListActivity.class);
        assertOpens(obd, R.id.car_guard, OBDProtectActivity.class);
        // The OBD's fence starts off; turning it on draws a 1000 m circle, and turning it off
        // removes it.
        switchFence(obd, R.id.set_rail);
        waitFor(() -> "已开启".equals(text(obd, R.id.fence_status)));
        assertEquals(1000, map.getCircles().get(0).getRadius(), 0);
        switchFence(obd, R.id.set_rail);
        waitFor(() -> "已关闭".equals(text(obd, R.id.fence_status)));
        assertTrue(map.getCircles().isEmpty());
    }

    @Test
    public void obdGuardSwitch() {
        Activity home = loginDemo();
        MyOBDActivity obd = open(home, OBD, MyOBDActivity.class);
        click(obd, R.id.car_guard);
        Activity protect = next(obd, OBDProtectActivity.class);
        assertEquals(R.drawable.switch_close, image(protect, R.id.switch_protect));
        // The guard starts off, and turning it on sticks once the server answers.
        flip(protect, R.id.switch_protect, R.drawable.switch_on_green, R.drawable.switch_on_green);
        assertEquals("已开启", text(open(home, OBD, MyOBDActivity.class), R.id.defend_status));
    }
}
