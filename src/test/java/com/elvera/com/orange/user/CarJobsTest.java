/*
 * Drives the app's car screens under Robolectric against the demo login's data: the car list,
 * adding a brand car and an other-kind car, editing, unbinding a car from an OBD tracker,
 * deleting, and binding a car to a crab or bear tracker. Each test begins at the home screen or at
 * an activity started by intent. The helpers then step from each screen to the one it opened with
 * next(), feed a finished child's result back to its caller with back(), and poll with waitFor()
 * until asynchronous loads show. The assertions rely on the demo data's row order and counts,
 * starting from two cars.
 */
package com.elvera.com.orange.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.elvera.com.AppTest;
import com.elvera.com.R;
import com.elvera.com.orange.device.DeviceDetailActivity;
import com.elvera.com.orange.model.DeviceInfo;
import com.elvera.com.orange.ui.widget.ItemView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** My cars, add a car, edit, delete, unbind, bind a car to a device. */
public class CarJobsTest extends AppTest {

    /** Home, user tab, "my car" row: the list once it has loaded `count` cars. */
    private static Activity myCars(int count) {
        // The test logs in again before each list, so the count it waits for is the list as the
        // demo data serves it at that moment.
        Activity home = loginDemo();
        click(home, R.id.tab_user);
        click(home, R.id.my_car_layout);
        Activity cars = next(home, MyCarActivity.class);
        // rows() gives -1 until an adapter is attached, so waiting for 0 means an empty loaded
        // list and never passes before the load.
        waitFor(() -> rows(cars) == count);
        return cars;
    }

    /** The rows of the car list (MyCarActivity's or BoundCarActivity's), -1 before it loaded. */
    private static int rows(Activity activity) {
        RecyclerView.Adapter<?> adapter = list(activity).getAdapter();
        return adapter == null ? -1 : adapter.getItemCount();
    }

    private static RecyclerView list(Activity activity) {
        // The same helper serves both list screens: mycar_list is tried first and car_list is the
        // fallback.
        View list = activity.findViewById(R.id.mycar_list);
        return (RecyclerView) (list != null ? list : activity.findViewById(R.id.car_list));
    }

    private static View row(Activity activity, int position) {
        RecyclerView list = list(activity);
        // Measuring and laying out at a fixed 720 by 1280 makes the layout manager bind rows now,
        // so findViewByPosition finds them; a row beyond that height would come back null.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        return list.getLayoutManager().findViewByPosition(position);
    }

    private static String rowText(Activity activity, int position, int id) {
        return ((TextView) row(activity, position).findViewById(id)).getText().toString();
    }

    /** The i-th row of SetCarInfoActivity or CarModelListActivity (a line follows each). */
    private static ItemView item(Activity activity, int i) {
        // Each item in content_group is followed by a divider line, so item i is child 2i: the
        // colour item, i = 3, is child 6.
        return (ItemView) ((ViewGroup) activity.findViewById(R.id.content_group)).getChildAt(2 * i);
    }

    /** Hands the finished child's result to its caller. */
    private static void back(Activity caller, Activity child) {
        // The child must have finished, so the result code and intent read below are its final
        // ones.
        assertTrue(child.isFinishing());
        // Robolectric does not deliver results by itself; receiveResult passes the child's start
        // intent, so the caller matches the result to the request it made.
        shadowOf(caller).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    /** A tracker's detail screen, as its device page opens it, once its info is fetched. */
    private static Activity detail(long deviceId, int deviceType) {
        DeviceInfo device = new DeviceInfo();
        device.deviceId = deviceId;
        device.deviceType = deviceType;
        // The device passed in carries only an id and a type; the detail screen fetches the rest.
        Activity detail = start(new Intent(RuntimeEnvironment.getApplication(), DeviceDetailActivity.class)
                .putExtra(DeviceDetailActivity.KEY_DEVICE_INFO, device));
        // A non-empty nickname marks that fetch as done, so later reads see the fetched car.
        waitFor(() -> !text(detail, R.id.device_nickname).isEmpty());
        return detail;
    }

    /** AddCarActivity, started by `from`, picks the kind of car: SetCarInfoActivity for it. */
    private static Activity newCar(Activity from, int kind) {
        Activity kinds = next(from, AddCarActivity.class);
        ((ListView) kinds.findViewById(R.id.car_type_list)).performItemClick(null, kind, kind);
        // AddCarActivity finishes itself on the pick, so the info screen is read from it and not
        // from `from`.
        assertTrue(kinds.isFinishing());
        return next(kinds, SetCarInfoActivity.class);
    }

    /** Types a car's name on SetCarNameActivity and hands it back to the car's info. */
    private static void name(Activity info, String name) {
        item(info, 0).performClick();
        Activity edit = next(info, SetCarNameActivity.class);
        type(edit, R.id.carname, name);
        click(edit, R.id.base_action);
        back(info, edit);
    }

    /** Picks the value in the latest popup menu. */
    private static void pick(String value) {
        // Each child of the latest popup's content view is one TextView option, matched by its
        // exact text.
        ViewGroup menu = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        for (int i = 0; i < menu.getChildCount(); i++) {
            if (value.equals(((TextView) menu.getChildAt(i)).getText().toString())) {
                menu.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("no " + value);
    }

    @Test
    public void listOpensCarInfo() {
        Activity cars = myCars(2);
        // Row 0 of the demo list is a brand car and row 1 is an other-kind car, each showing its
        // type label and its number or name.
        assertEquals("品牌车型", rowText(cars, 0, R.id.mycar_type));
        assertEquals("粤B12345", rowText(cars, 0, R.id.mycar_name));
        assertEquals("其他车型", rowText(cars, 1, R.id.mycar_type));
        assertEquals("小电驴", rowText(cars, 1, R.id.mycar_name));
        row(cars, 0).performClick();
        Activity info = next(cars, SetCarInfoActivity.class);
        assertEquals("粤B12345", item(info, 0).getValueText());
        assertEquals("本田 雅阁", item(info, 1).getValueText());
        assertEquals("92", item(info, 2).getValueText());
        assertEquals("白色", item(info, 3).getValueText());
        row(cars, 1).performClick();
        Activity other = next(cars, SetCarInfoActivity.class);
        // Half the child count is the number of items: an other-kind car shows a single item, its
        // name.
        assertEquals(1, ((ViewGroup) other.findViewById(R.id.content_group)).getChildCount() / 2);
        assertEquals("小电驴", item(other, 0).getValueText());
    }

    @Test
    public void addBrandCarAndAnotherCar() {
        Activity cars = myCars(2);
        click(cars, R.id.base_action);
        Activity info = newCar(cars, 0);
        item(info, 0).performClick();
        Activity number = next(info, SetCarNumberActivity.class);
        type(number, R.id.car_number, "粤B54321");
        click(number, R.id.base_action);
        back(info, number);
        item(info, 1).performClick();
        Activity brands = next(info, CarBrandListActivity.class);
        ListView brandList = (ListView) brands.findViewById(R.id.name_list);
        // The brand list loads asynchronously; position 2 of its six entries is the brand asserted
        // as 本田 below.
        waitFor(() -> brandList.getAdapter().getCount() == 6);
        assertEquals("奥迪", brandList.getAdapter().getItem(0));
        brandList.performItemClick(null, 2, 2);
        Activity models = next(brands, CarModelListActivity.class);
        // Six children are three items plus their lines; item 1 is the model asserted as 思域.
        waitFor(() -> ((ViewGroup) models.findViewById(R.id.content_group)).getChildCount() == 6);
        item(models, 1).performClick();
        // Results go back one step at a time, first models to brands and then brands to info, so
        // the info screen receives the pick only after brands has relayed it.
        back(brands, models);
        back(info, brands);
        // Before saving, the value shows brand and model on two lines; the saved car shows them
        // joined by a space.
        assertEquals("本田\n思域", item(info, 1).getValueText());
        item(info, 2).performClick();
        pick("95");
        // No colour yet: refused.
        click(info, R.id.btn_save);
        assertEquals(info.getString(R.string.finish_car_name), toast());
        assertFalse(info.isFinishing());
        item(info, 3).performClick();
        pick("黑色");
        click(info, R.id.btn_save);
        waitFor(info::isFinishing);
        assertEquals(info.getString(R.string.add_car_success), toast());
        // The new car is appended, so it becomes row 2 after the demo's two cars.
        waitFor(() -> rows(cars) == 3);
        row(cars, 2).performClick();
        Activity saved = next(cars, SetCarInfoActivity.class);
        assertEquals("粤B54321", item(saved, 0).getValueText());
        assertEquals("本田 思域", item(saved, 1).getValueText());
        assertEquals("95", item(saved, 2).getValueText());
        assertEquals("黑色", item(saved, 3).getValueText());

        click(cars, R.id.base_action);
        Activity info2 = newCar(cars, 1);
        // An other-kind car with no name is refused with the same message as the missing colour.
        click(info2, R.id.btn_save);
        assertEquals(info.getString(R.string.finish_car_name), toast());
        name(info2, "老头乐");
        click(info2, R.id.btn_save);
        waitFor(() -> rows(cars) == 4);
        assertEquals("其他车型", rowText(cars, 3, R.id.mycar_type));
        assertEquals("老头乐", rowText(cars, 3, R.id.mycar_name));
    }

    @Test
    public void editUnbindAndDelete() {
        Activity cars = myCars(2);
        row(cars, 0).performClick();
        Activity info = next(cars, SetCarInfoActivity.class);
        // An existing car shows save_update on the button instead of the add label.
        assertEquals(info.getString(R.string.save_update), text(info, R.id.btn_save));
        item(info, 0).performClick();
        Activity number = next(info, SetCarNumberActivity.class);
        assertEquals("粤B12345", text(number, R.id.car_number));
        type(number, R.id.car_number, "粤B99999");
        click(number, R.id.base_action);
        back(info, number);
        item(info, 3).performClick();
        pick("红色");
        click(info, R.id.btn_save);
        // An update keeps the screen open, so the test waits for the toast rather than for
        // finishing.
        waitFor(() -> info.getString(R.string.update_success).equals(toast()));
        assertFalse(info.isFinishing());
        // The list refreshes on its own and shows the new number in row 0.
        waitFor(() -> "粤B99999".equals(rowText(cars, 0, R.id.mycar_name)));

        // The OBD's detail carries its car; the more menu there unbinds it.
        Activity obd = detail(30030001L, DeviceInfo.TYPE_OBD);
        assertEquals("粤B99999", text(obd, R.id.car_setting));
        click(obd, R.id.car_setting_group);
        Activity bound = next(obd, SetCarInfoActivity.class);
        assertEquals("红色", item(bound, 3).getValueText());
        click(bound, R.id.base_action);
        // Opened from a tracker, the more menu offers unbinding.
        pick("解除绑定");
        waitFor(bound::isFinishing);
        assertEquals(info.getString(R.string.unBound_success), toast());
        // A fresh detail screen fetches again: car_setting is now empty, and tapping it opens the
        // car picker instead of the car's info.
        Activity unbound = detail(30030001L, DeviceInfo.TYPE_OBD);
        assertEquals("", text(unbound, R.id.car_setting));
        click(unbound, R.id.car_setting_group);
        next(unbound, BoundCarActivity.class);

        // From the list the more menu only deletes.
        row(cars, 0).performClick();
        Activity again = next(cars, SetCarInfoActivity.class);
        click(again, R.id.base_action);
        // Opened from the list, the menu holds a single option, delete.
        assertEquals(1, ((ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()).getChildCount());
        pick("删除车辆");
        waitFor(again::isFinishing);
        assertEquals(info.getString(R.string.del_success), toast());
        // Two demo cars minus the deleted one leave one row, the other-kind car.
        waitFor(() -> rows(cars) == 1);
        assertEquals("小电驴", rowText(cars, 0, R.id.mycar_name));
    }

    @Test
    public void bindPickedCarAddOneOrSkip() {
        Activity home = loginDemo();
        // As SetNickNameAcivity opens it once a crab is added.
        Intent added = new Intent(RuntimeEnvironment.getApplication(), BoundCarActivity.class)
                .putExtra("deviceId", "10010001").putExtra("deviceType", DeviceInfo.TYPE_CRAB);
        Activity bound = start(added);
        // Three rows: the demo's two cars and, at position 2, the row holding the bind, skip and
        // add buttons.
        waitFor(() -> rows(bound) == 3);
        // Binding with no car selected is refused with select_car and the screen stays open.
        row(bound, 2).findViewById(R.id.btn_bound).performClick();
        assertEquals(bound.getString(R.string.select_car), toast());
        assertFalse(bound.isFinishing());
        // Tapping row 1 selects the other-kind car, which the crab's detail then shows.
        row(bound, 1).performClick();
        row(bound, 2).findViewById(R.id.btn_bound).performClick();
        waitFor(bound::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(bound).getResultCode());
        assertEquals("小电驴", text(detail(10010001L, DeviceInfo.TYPE_CRAB), R.id.car_setting));

        // The same intent is started again, giving a second picker with the same three rows.
        Activity skipped = start(added);
        waitFor(() -> rows(skipped) == 3);
        row(skipped, 2).findViewById(R.id.skip).performClick();
        // Skip finishes at once with RESULT_CANCELED and binds nothing.
        assertTrue(skipped.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(skipped).getResultCode());

        // From a bear's detail (no car): no skip; a new car is added and bound.
        Activity bear = detail(20020001L, DeviceInfo.TYPE_BEAR);
        click(bear, R.id.car_setting_group);
        Activity bound2 = next(bear, BoundCarActivity.class);
        waitFor(() -> rows(bound2) == 3);
        // Opened from a tracker's detail, the picker hides skip.
        assertEquals(View.GONE, row(bound2, 2).findViewById(R.id.skip).getVisibility());
        row(bound2, 2).findViewById(R.id.add_othercar).performClick();
        Activity info = newCar(bound2, 1);
        name(info, "老头乐");
        click(info, R.id.btn_save);
        waitFor(info::isFinishing);
        assertEquals(info.getString(R.string.bound_success), toast());
        // Saving the new car binds it and finishes the picker as well, while the bear's detail and
        // home stay open.
        assertTrue(bound2.isFinishing());
        assertFalse(bear.isFinishing());
        assertFalse(home.isFinishing());
        assertEquals("老头乐", text(detail(20020001L, DeviceInfo.TYPE_BEAR), R.id.car_setting));
    }
}
