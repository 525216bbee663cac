/*
 * Robolectric tests of the bear's fences: the rail list's switch and edit mode with select and
 * delete, adding a fence through the place list, radius sheet and name step, editing a fence's
 * name, radius and place in its detail, and the radius wheel. openFences logs in, taps the bear's
 * row and opens its fence list. call makes a client request that the screens themselves do not,
 * and waits until it succeeds. tapNextItem moves the radius wheel one item down. Fences are stored
 * in WGS-84 and shown in GCJ-02, which the centre checks confirm by comparing against the place's
 * own coordinates.
 */
package com.elvera.com.orange.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.PoiItem;
import com.android.volley.VolleyError;
import com.elvera.com.AppTest;
import com.elvera.com.R;
import com.elvera.com.orange.device.bear.MyBearActivity;
import com.elvera.com.orange.model.DeviceInfo;
import com.elvera.com.orange.model.RailModel;
import com.elvera.com.orange.network.MncNetworkUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.function.Consumer;

/** Fence list, add a fence, fence detail; the radius wheel. */
public class FenceJobsTest extends AppTest {

    /** From the app's start: the device tab, the bear's row, its fence button. */
    private static RailListActivity openFences() {
        Activity home = loginDemo();
        RecyclerView devices = (RecyclerView) home.findViewById(R.id.main_list);
        // Child index i is used as the model index, which assumes each row is an attached child in
        // model order.
        waitFor(() -> devices.getChildCount() > 0);
        for (int i = 0; i < devices.getChildCount(); i++) {
            if (DeviceModelManager.getInstance().getDeviceModels().get(i).deviceType == DeviceInfo.TYPE_BEAR) {
                devices.getChildAt(i).performClick();
            }
        }
        MyBearActivity bear = next(home, MyBearActivity.class);
        click(bear, R.id.fence_setting);
        RailListActivity rails = next(bear, RailListActivity.class);
        // The bear starts with one fence, so this waits until the list is filled.
        waitFor(() -> count(rails) > 0);
        return rails;
    }

    private static int count(RailListActivity rails) {
        return ((ListView) rails.findViewById(R.id.rail_list)).getCount();
    }

    private static View row(RailListActivity rails, int i) {
        ListView list = (ListView) rails.findViewById(R.id.rail_list);
        // A fresh row view is built from the adapter each time, so reads reflect the adapter's
        // current data rather than views on screen.
        return list.getAdapter().getView(i, null, list);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static boolean on(View row) {
        ImageView switchIcon = (ImageView) row.findViewById(R.id.rail_switch);
        // Any icon other than switch_close counts as on, since the on icon's colour differs by
        // device.
        return shadowOf(switchIcon.getDrawable()).getCreatedFromResId() != R.drawable.switch_close;
    }

    /** The list reloads on resume, as when the user comes back to it. */
    private static void resume(Activity activity) {
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(activity);
    }

    private static ListView places(Activity activity) {
        ListView list = (ListView) activity.findViewById(R.id.lvPoiList);
        // The adapter is set only once places have loaded.
        waitFor(() -> list.getAdapter() != null);
        return list;
    }

    /** Taps the item below the wheel's current one and lets it settle there. */
    private static void tapNextItem(View wheel) {
        waitFor(() -> wheel.getHeight() > 0);
        // A point at five-sixths of the height lies below the centred item; a down and an up 50 ms
        // apart make a tap, and 600 ms of idle lets the wheel settle.
        float y = wheel.getHeight() * 5 / 6f;
        long t = SystemClock.uptimeMillis();
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    @Test
    public void fenceListSwitchEditSelectAllDelete() {
        RailListActivity rails = openFences();
        // A second fence through the client call (addFenceOnMapRadiusAndName adds one through the screens).
        call(answer -> MncNetworkUtils.addBearFence("学校", "深圳大学", 22.536, 113.931, "200", 20020001L, answer));
        resume(rails);
        waitFor(() -> count(rails) == 2);
        assertEquals("家", text(row(rails, 0), R.id.rail_nickname));
        assertEquals("500", text(row(rails, 0), R.id.rail_radius));
        assertTrue(on(row(rails, 0)));

        row(rails, 0).findViewById(R.id.rail_switch).performClick();
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        // Both rows remain after the switch and only the first is now off.
        waitFor(() -> count(rails) == 2 && !on(row(rails, 0)));

        click(rails, R.id.base_action);
        // Edit mode hides the add button and shows select-all.
        assertEquals(View.GONE, rails.findViewById(R.id.btn_add).getVisibility());
        assertEquals(View.VISIBLE, rails.findViewById(R.id.select_all).getVisibility());
        // Nothing checked: refused, nothing deleted.
        click(rails, R.id.delete);
        assertEquals("请先选择围栏", toast());
        assertEquals(2, count(rails));

        // In edit mode the row's tap checks it instead of opening the detail.
        row(rails, 1).findViewById(R.id.next_layout).performClick();
        click(rails, R.id.delete);
        waitFor(() -> count(rails) == 1);
        assertEquals("家", text(row(rails, 0), R.id.rail_nickname));
        // After a delete, the list leaves edit mode and the add button returns.
        assertEquals(View.VISIBLE, rails.findViewById(R.id.btn_add).getVisibility());

        click(rails, R.id.base_action);
        click(rails, R.id.select_all);
        click(rails, R.id.delete);
        // Once every fence is deleted, the empty view shows.
        waitFor(() -> rails.findViewById(R.id.no_data).getVisibility() == View.VISIBLE);
        assertEquals(0, count(rails));
    }

    @Test
    public void addFenceOnMapRadiusAndName() {
        RailListActivity rails = openFences();
        click(rails, R.id.btn_add);
        RailSelectLocationActivity select = next(rails, RailSelectLocationActivity.class);
        // Places around the bear, nearest first.
        ListView places = places(select);
        assertEquals("南山科技园", places.getAdapter().getItem(0));
        places.performItemClick(null, 0, 0);
        // Peeking leaves the intent queued for next, and keeps it to hand back with the result
        // later.
        Intent toRadius = shadowOf(select).peekNextStartedActivity();
        SelectRadiusActivity radius = next(select, SelectRadiusActivity.class);
        // A sheet over the map, without the app's action bar.
        assertTrue(radius.getWindow().isFloating());
        assertNull(radius.getActionBar());
        // Confirming without moving the wheel keeps its default of 500, as the new row shows.
        click(radius, R.id.btn_confirm);
        Intent toName = shadowOf(radius).peekNextStartedActivity();
        SetRailNickNameActivity name = next(radius, SetRailNickNameActivity.class);

        type(name, R.id.nickname, "x");
        // The delete icon clears the field.
        click(name, R.id.delete_icon);
        assertEquals("", text(name, R.id.nickname));
        type(name, R.id.nickname, "  ");
        click(name, R.id.base_action);
        assertEquals(name.getString(R.string.my_nickname_isnull), toast());
        assertFalse(name.isFinishing());

        type(name, R.id.nickname, "学校");
        click(name, R.id.base_action);
        waitFor(name::isFinishing);
        // Results are passed back one step at a time: name to radius, then radius to place select,
        // each closing on RESULT_OK.
        shadowOf(radius).receiveResult(toName, shadowOf(name).getResultCode(), null);
        assertTrue(radius.isFinishing());
        shadowOf(select).receiveResult(toRadius, shadowOf(radius).getResultCode(), null);
        assertTrue(select.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());

        resume(rails);
        waitFor(() -> count(rails) == 2);
        View row = row(rails, 1);
        assertEquals("学校", text(row, R.id.rail_nickname));
        assertEquals("南山科技园", text(row, R.id.default_address));
        assertEquals("500", text(row, R.id.rail_radius));
        assertTrue(on(row));
        // Stored in WGS-84: the detail's map (GCJ-02) puts it back on the place.
        row.findViewById(R.id.next_layout).performClick();
        LatLng c = centre(next(rails, RailDetailActivity.class));
        // Within 1e-5 of the chosen place's coordinates.
        assertEquals(22.5306, c.latitude, 1e-5);
        assertEquals(113.9352, c.longitude, 1e-5);

        // The bear unbound meanwhile: the name step shows the server's refusal and stays.
        click(rails, R.id.btn_add);
        select = next(rails, RailSelectLocationActivity.class);
        places(select).performItemClick(null, 0, 0);
        radius = next(select, SelectRadiusActivity.class);
        click(radius, R.id.btn_confirm);
        SetRailNickNameActivity refused = next(radius, SetRailNickNameActivity.class);
        // Unbinding the bear after the name step has opened makes the server refuse the save.
        call(answer -> MncNetworkUtils.unBindDevice("20020001", "2", answer));
        type(refused, R.id.nickname, "公司");
        click(refused, R.id.base_action);
        waitFor(() -> "设备不存在或未绑定".equals(toast()));
        assertFalse(refused.isFinishing());
    }

    /** Makes a client call that these screens don't make, and waits for its answer. */
    private static void call(Consumer<MncNetworkUtils.ResponseListener> request) {
        // onErrorResponse leaves the flag unset, so a failing call never ends the wait.
        boolean[] answered = {false};
        request.accept(new MncNetworkUtils.ResponseListener() {
            @Override
            public <T> void onResponse(T response) {
                answered[0] = true;
            }

            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        waitFor(() -> answered[0]);
    }

    private static LatLng centre(Activity detail) {
        // The detail draws one circle, centred on the fence.
        return ((MapView) detail.findViewById(R.id.map)).getMap().getCircles().get(0).getCenter();
    }

    @Test
    public void fenceDetailNameRadiusPlaceSave() {
        RailListActivity rails = openFences();
        row(rails, 0).findViewById(R.id.next_layout).performClick();
        RailDetailActivity detail = next(rails, RailDetailActivity.class);
        assertEquals("家", text(detail, R.id.rail_nickname));

        click(detail, R.id.next_nickname_layout);
        Intent toName = shadowOf(detail).peekNextStartedActivity();
        EditRailNickNameActivity edit = next(detail, EditRailNickNameActivity.class);
        assertEquals("家", text(edit, R.id.nickname));
        type(edit, R.id.nickname, " ");
        click(edit, R.id.base_action);
        assertEquals(edit.getString(R.string.my_nickname_isnull), toast());
        assertFalse(edit.isFinishing());
        type(edit, R.id.nickname, "新家");
        click(edit, R.id.base_action);
        // The result intent carries the new name, which the detail shows at once.
        shadowOf(detail).receiveResult(toName, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        assertEquals("新家", text(detail, R.id.rail_nickname));

        click(detail, R.id.next_radius_layout);
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // One step down the wheel takes the radius from 500 to 1000.
        tapNextItem(popup.findViewById(R.id.id_title_one_level));
        popup.findViewById(R.id.btn_confirm).performClick();
        assertEquals("1000", text(detail, R.id.rail_radius));

        click(detail, R.id.next_position_layout);
        ListView places = places(detail);
        assertEquals("深圳大学", ((PoiItem) places.getAdapter().getItem(1)).getTitle());
        // Choosing the second place, 深圳大学, moves the fence there.
        places.performItemClick(null, 1, 1);
        assertEquals("深圳大学", text(detail, R.id.rail_position));
        // The circle is drawn again there with the radius just picked.
        assertEquals(1000, ((MapView) detail.findViewById(R.id.map)).getMap().getCircles().get(0).getRadius(), 0);
        // Saving sends all three changes, closes the detail, and toasts success.
        click(detail, R.id.base_action);
        waitFor(detail::isFinishing);
        assertEquals(detail.getString(R.string.update_success), toast());

        resume(rails);
        waitFor(() -> count(rails) == 1 && "新家".equals(text(row(rails, 0), R.id.rail_nickname)));
        assertEquals("深圳大学", text(row(rails, 0), R.id.default_address));
        assertEquals("1000", text(row(rails, 0), R.id.rail_radius));
        row(rails, 0).findViewById(R.id.next_layout).performClick();
        LatLng c = centre(next(rails, RailDetailActivity.class));
        // The saved centre is the new place's.
        assertEquals(22.5335, c.latitude, 1e-5);
        assertEquals(113.9361, c.longitude, 1e-5);
    }

    @Test
    public void radiusWheelConfirmsWhatItShows() {
        // The wheel needs only the device type and a fence; the fence's radius is 200, yet the
        // wheel does not open on it.
        DeviceInfo bear = new DeviceInfo();
        bear.deviceType = DeviceInfo.TYPE_BEAR;
        RailModel fence = new RailModel();
        fence.radius = 200;
        RailDetailActivity detail = start(new Intent(RuntimeEnvironment.getApplication(), RailDetailActivity.class)
                .putExtra(RailDetailActivity.KEY_RAIL_MODEL, fence).putExtra(RailDetailActivity.KEY_DEVICE_INFO, bear));
        // Opens on "500": confirmed unmoved, moved one down, then unmoved again.
        String[] expected = {"500", "1000", "500"};
        for (int i = 0; i < expected.length; i++) {
            click(detail, R.id.next_radius_layout);
            PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            // Only the second round moves the wheel.
            if (i == 1) {
                tapNextItem(popup.getContentView().findViewById(R.id.id_title_one_level));
            }
            popup.getContentView().findViewById(R.id.btn_confirm).performClick();
            assertEquals(expected[i], text(detail, R.id.rail_radius));
        }

        SelectRadiusActivity radius = start(new Intent(RuntimeEnvironment.getApplication(), SelectRadiusActivity.class)
                .putExtra(SelectRadiusActivity.KEY_DEVICE_INFO, bear));
        // Confirming passes the shown radius as a string extra to the name step; each
        // getNextStartedActivity call consumes the intent it reads.
        click(radius, R.id.btn_confirm);
        assertEquals("500", shadowOf(radius).getNextStartedActivity().getStringExtra(SetRailNickNameActivity.KEY_RADIUS_INFO));
        tapNextItem(radius.findViewById(R.id.id_title_one_level));
        click(radius, R.id.btn_confirm);
        assertEquals("1000", shadowOf(radius).getNextStartedActivity().getStringExtra(SetRailNickNameActivity.KEY_RADIUS_INFO));
    }
}
