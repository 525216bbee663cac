/*
 * Robolectric tests that drive the home screen's device tab from a demo login: the list rows for
 * each device type, the add flow (type list, add screen, optional SIM step, nickname step, car
 * binding), the device detail's edits and delete, and the add flow's refusals. The row, text,
 * addScreen, check, started and waitToast helpers are shared by every test, and each waits for
 * asynchronous list loads or server answers before it asserts. Robolectric does not pass results
 * between activities, so the tests hand each step's result code back to the screen before it with
 * receiveResult, in the order the app would.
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
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elvera.com.AppTest;
import com.elvera.com.R;
import com.elvera.com.orange.HomeActivity;
import com.elvera.com.orange.device.bear.MyBearActivity;
import com.elvera.com.orange.device.crab.MyCrabActivity;
import com.elvera.com.orange.device.obd.MyOBDActivity;
import com.elvera.com.orange.model.DeviceInfo;
import com.elvera.com.orange.user.BoundCarActivity;
import com.elvera.com.orange.user.SetCarInfoActivity;
import com.elvera.com.orange.user.SetNickNameAcivity;
import com.elvera.com.orange.user.SetSIMNumActivity;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** Device list, adding a device, device detail. */
public class DeviceJobsTest extends AppTest {

    /** Row i of the activity's main_list once the list holds n rows. */
    private static View row(Activity activity, int n, int i) {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.main_list);
        // Rows load asynchronously, so this waits for exactly n rows rather than any row; a stale
        // count such as 3 is not accepted when 5 are expected after two adds.
        waitFor(() -> list.getAdapter().getItemCount() == n);
        // Scrolling and then idling the main looper makes the RecyclerView lay out position i.
        // Without it, findViewHolderForAdapterPosition returns null for a row that has not been
        // laid out.
        list.scrollToPosition(i);
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(i).itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The add screen of type row i, from the device tab's add button. */
    private static Activity addScreen(Activity home, int i) {
        // The add button sits on the device tab, and the type list it opens always holds four rows
        // here.
        click(home, R.id.btn_add);
        Activity types = next(home, DeviceTypeListActivity.class);
        row(types, 4, i).performClick();
        return next(types, AddDeviceActivity.class);
    }

    /**
     * Fills both fields and submits; callers then read the toast or the next screen to see how the
     * add screen judged the pair.
     */
    private static void check(Activity add, String deviceId, String qsecret) {
        type(add, R.id.device_id, deviceId);
        type(add, R.id.qsecret, qsecret);
        click(add, R.id.base_action);
    }

    private static Intent started(Activity from, Class<?> cls) {
        // The start may come after a server answer, so this polls with peek, which leaves the
        // intent queued.
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        // getNextStartedActivity removes the intent from the queue, so a later call sees only
        // starts made after this one.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static void waitToast(String text) {
        // Server refusals arrive as toasts after the reply, so this polls instead of reading the
        // toast once.
        waitFor(() -> text.equals(toast()));
    }

    @Test
    public void deviceTabListsEachTypeInItsRowAndOpensItsPage() {
        Activity home = loginDemo();
        // The demo account's rows come in the order crab, bear, OBD, and each type uses its own
        // row layout.
        View crab = row(home, 3, 0);
        assertEquals("书包", text(crab, R.id.device_name));
        assertEquals(home.getString(R.string.wake), text(crab, R.id.device_status));
        View bear = row(home, 3, 1);
        assertEquals("电动车", text(bear, R.id.device_name));
        assertEquals(home.getString(R.string.open), text(bear, R.id.defence_status));
        assertTrue(text(bear, R.id.external_power).length() > 0);
        View obd = row(home, 3, 2);
        assertTrue(text(obd, R.id.car_noandtype).startsWith("粤B12345 "));
        assertTrue(text(obd, R.id.remain_fuel).endsWith("%"));
        // Only the OBD layout has a fuel field, so the crab row has no such view at all.
        assertNull(crab.findViewById(R.id.remain_fuel));

        Class<?>[] pages = {MyCrabActivity.class, MyBearActivity.class, MyOBDActivity.class};
        long[] ids = {10010001, 20020001, 30030001};
        // started consumes each intent, so every pass checks only the page its own row started,
        // e.g. row 1 gives the bear page with device 20020001.
        for (int i = 0; i < 3; i++) {
            row(home, 3, i).performClick();
            Intent page = started(home, pages[i]);
            assertEquals(ids[i], ((DeviceInfo) page.getSerializableExtra("key_device_info")).deviceId);
        }
        click(home, R.id.btn_add);
        next(home, DeviceTypeListActivity.class);
    }

    @Test
    public void addDeviceWithAndWithoutSimBindsItAndOpensCarBinding() {
        Activity home = loginDemo();
        click(home, R.id.btn_add);
        Activity types = next(home, DeviceTypeListActivity.class);
        View bee = row(types, 4, 3);
        // The fourth type, row index 3, carries a "developing" suffix and is not selectable.
        assertEquals("小蜜蜂" + home.getString(R.string.developing), text(bee, R.id.device_type_name));
        bee.performClick();
        // Tapping the developing type starts no screen.
        assertNull(shadowOf(types).getNextStartedActivity());
        row(types, 4, 1).performClick();
        Activity add = next(types, AddDeviceActivity.class);
        assertEquals("大棕熊", text(add, R.id.device_type_name));

        // No SIM built in: the SIM step, then the nickname step binds and opens the car binding.
        check(add, "20020002", "628002");
        Activity sim = next(add, SetSIMNumActivity.class);
        type(sim, R.id.setsim, "14500020002");
        click(sim, R.id.base_action);
        Activity nick = next(sim, SetNickNameAcivity.class);
        type(nick, R.id.nickname, "新电动车");
        click(nick, R.id.base_action);
        // Binding succeeds before the car step opens: the intent carries the new id and the bear's
        // type constant.
        Intent car = started(nick, BoundCarActivity.class);
        assertEquals("20020002", car.getStringExtra("deviceId"));
        assertEquals(DeviceInfo.TYPE_BEAR, car.getIntExtra("deviceType", 0));
        assertEquals(home.getString(R.string.add_device_success), toast());
        // The type list closes itself once the device is bound.
        waitFor(types::isFinishing);
        // The steps close back to the device tab.
        assertEquals(Activity.RESULT_OK, shadowOf(nick).getResultCode());
        // The SIM step finishes only when it receives RESULT_OK from the nickname step.
        shadowOf(sim).receiveResult(new Intent(sim, SetNickNameAcivity.class), Activity.RESULT_OK, null);
        assertTrue(sim.isFinishing());
        // This passes on the SIM step's own result code, so the add screen closes only if the SIM
        // step set RESULT_OK.
        shadowOf(add).receiveResult(new Intent(add, SetSIMNumActivity.class), shadowOf(sim).getResultCode(), null);
        assertTrue(add.isFinishing());
        // Home stays behind the car step.
        assertFalse(home.isFinishing());

        // SIM built in: straight to the nickname step.
        Activity add2 = addScreen(home, 0);
        check(add2, "10010002", "628001");
        Activity nick2 = next(add2, SetNickNameAcivity.class);
        // Skipping the SIM step, the add screen gives the nickname step the secret and type
        // directly as extras.
        assertEquals("628001", nick2.getIntent().getStringExtra("qsecret"));
        assertEquals(DeviceInfo.TYPE_CRAB, nick2.getIntent().getIntExtra("deviceType", 0));
        type(nick2, R.id.nickname, "钥匙");
        click(nick2, R.id.base_action);
        assertEquals("10010002", started(nick2, BoundCarActivity.class).getStringExtra("deviceId"));
        shadowOf(add2).receiveResult(new Intent(add2, SetNickNameAcivity.class), shadowOf(nick2).getResultCode(), null);
        assertTrue(add2.isFinishing());

        assertFalse(home.isFinishing());
        // Back on home: it resumes, and with it the device tab, which reloads the list.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(home);
        ReflectionHelpers.callInstanceMethod(Activity.class, home, "performResume",
                ClassParameter.from(boolean.class, false), ClassParameter.from(String.class, "back"));
        // Five rows now: the three demo devices, then the crab added second at 3 and the bear
        // added first at 4.
        assertEquals("钥匙", text(row(home, 5, 3), R.id.device_name));
        assertEquals("新电动车", text(row(home, 5, 4), R.id.device_name));
    }

    /** The device page of row i of the device tab (pageOut[0]) and its detail screen. */
    private static ActivityController<DeviceDetailActivity> detail(Activity home, int i, Activity[] pageOut) {
        // The page is started by hand from the queued intent, and its action button opens the
        // detail.
        row(home, 3, i).performClick();
        Activity page = start(shadowOf(home).getNextStartedActivity());
        click(page, R.id.base_action);
        pageOut[0] = page;
        // setup runs the detail through create, start and resume, so its data request has already
        // gone out when this returns.
        return Robolectric.buildActivity(DeviceDetailActivity.class, started(page, DeviceDetailActivity.class)).setup();
    }

    @Test
    public void detailRenamesChangesSimSetsCarAndDeletes() {
        Activity home = loginDemo();
        Activity[] page = new Activity[1];
        ActivityController<DeviceDetailActivity> obdDetail = detail(home, 2, page);
        Activity obd = obdDetail.get();
        // The OBD detail shows the bound car's plate once its answer arrives.
        waitFor(() -> "粤B12345".equals(text(obd, R.id.car_setting)));
        click(obd, R.id.car_setting_group);
        Intent setCar = started(obd, SetCarInfoActivity.class);
        assertEquals(30030001, ((DeviceInfo) setCar.getSerializableExtra("device_info")).deviceId);
        // Unbinding the car there refreshes the detail at once.
        Activity carInfo = start(setCar);
        click(carInfo, R.id.base_action);
        ((ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()).getChildAt(0).performClick();
        waitFor(carInfo::isFinishing);
        // The detail clears the plate without being resumed again.
        waitFor(() -> text(obd, R.id.car_setting).isEmpty());

        ActivityController<DeviceDetailActivity> controller = detail(home, 0, page);
        Activity detail = controller.get();
        waitFor(() -> "861230010010001".equals(text(detail, R.id.imei_num)));
        assertEquals("书包", text(detail, R.id.device_nickname));
        click(detail, R.id.car_setting_group);
        Intent car = started(detail, BoundCarActivity.class);
        assertEquals("10010001", car.getStringExtra("deviceId"));
        // For a crab, the car setting opens car binding with isGone set rather than the car info
        // screen.
        assertTrue(car.getBooleanExtra("isGone", false));

        click(detail, R.id.devicenick_layout);
        Activity edit = next(detail, EditDeviceNickNameActivity.class);
        assertEquals("书包", text(edit, R.id.nickname));
        // A name made only of spaces is refused with the empty-name message.
        type(edit, R.id.nickname, "  ");
        click(edit, R.id.base_action);
        assertEquals(edit.getString(R.string.device_nickname_isnull), toast());
        type(edit, R.id.nickname, "新书包");
        click(edit, R.id.base_action);
        waitFor(edit::isFinishing);
        // The detail reloads on resume, so the new name shows only after this pause and resume.
        controller.pause().resume();
        waitFor(() -> "新书包".equals(text(detail, R.id.device_nickname)));

        click(detail, R.id.devicesim_layout);
        Activity simEdit = next(detail, EditSIMNumActivity.class);
        assertEquals(detail.getString(R.string.simnum), text(simEdit, R.id.base_title));
        assertEquals("14500010001", text(simEdit, R.id.sim_num));
        type(simEdit, R.id.sim_num, "14799990001");
        click(simEdit, R.id.base_action);
        waitFor(simEdit::isFinishing);
        controller.pause().resume();
        waitFor(() -> "14799990001".equals(text(detail, R.id.sim_num)));

        // More: the popup's delete, then the dialog's confirm, unbinds and closes the device page too.
        click(detail, R.id.base_action);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.delete_current_device_layout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        waitFor(detail::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
        // The device page closes when the detail returns RESULT_OK after the delete.
        shadowOf(page[0]).receiveResult(new Intent(page[0], DeviceDetailActivity.class), Activity.RESULT_OK, null);
        assertTrue(page[0].isFinishing());
        // A freshly started home lists two devices with the bear first, since the crab was deleted
        // and the OBD only lost its car.
        assertEquals("电动车", text(row(start(new Intent(home, HomeActivity.class)), 2, 0), R.id.device_name));
    }

    @Test
    public void addingRefusesEmptyFieldsWrongCodeUnknownOrBoundDevicesAndShortNames() {
        Activity home = loginDemo();
        Activity add = addScreen(home, 1);
        // Empty fields are caught locally and toasted at once; the later cases need the server's
        // answer, hence waitToast.
        check(add, "", "628002");
        assertEquals(add.getString(R.string.input_device_id), toast());
        check(add, "20020002", " ");
        assertEquals(add.getString(R.string.input_qsecret), toast());
        check(add, "20020002", "111111");
        waitToast("安全码错误");
        check(add, "20029999", "628002");
        waitToast("设备不存在，请检查设备号");
        check(add, "20020003", "738002");
        waitToast("该设备已被其他账号绑定");
        check(add, "20020001", "518002");
        waitToast("该设备已在您的设备列表中");
        // None of the refused pairs opened the next step.
        assertNull(shadowOf(add).getNextStartedActivity());

        check(add, "20020002", "628002");
        Activity sim = next(add, SetSIMNumActivity.class);
        // Submitting with no SIM number is refused.
        click(sim, R.id.base_action);
        assertEquals(sim.getString(R.string.sim_isnum), toast());
        type(sim, R.id.setsim, "14500020002");
        click(sim, R.id.base_action);
        Activity nick = next(sim, SetNickNameAcivity.class);
        // Both an empty name and " a ", which has a single non-space character, get the same
        // message.
        for (String name : new String[]{"", " a "}) {
            type(nick, R.id.nickname, name);
            click(nick, R.id.base_action);
            assertEquals(nick.getString(R.string.device_nickname_isnull), toast());
        }
        // Refused names neither bind nor leave the nickname step.
        assertNull(shadowOf(nick).getNextStartedActivity());
        assertFalse(nick.isFinishing());
    }
}
