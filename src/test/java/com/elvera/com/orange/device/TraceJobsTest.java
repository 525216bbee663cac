/*
 * Drives the tracing screens of two demo devices from the home list: the bear's trace query and
 * trace map, and the OBD device's trip log and trip detail. The helpers log in and open a device
 * page, find views by their text, turn a calendar back to a month, and hand the calendar's answer
 * to a paused screen through its ActivityController. Handing that answer back is why open() keeps
 * the controller. Expected days are counted back from TODAY. Each case then stops BackendServer to
 * check how a failed request is shown.
 */
package com.elvera.com.orange.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.elvera.com.AppTest;
import com.elvera.com.R;
import com.elvera.com.orange.device.bear.MyBearActivity;
import com.elvera.com.orange.device.bear.TraceDetailActivity;
import com.elvera.com.orange.device.bear.TraceQueryActivity;
import com.elvera.com.orange.device.obd.MyOBDActivity;
import com.elvera.com.orange.device.obd.TripDetailActivityV2;
import com.elvera.com.orange.device.obd.TripLogActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import stubs.backend.BackendServer;

/** Trip log, trip detail, traces of a day, trace on the map. */
public class TraceJobsTest extends AppTest {
    /**
     * Read once when the class loads; every expected date, label and calendar day below is counted
     * from it.
     */
    private static final LocalDate TODAY = LocalDate.now();

    /** Logs in and opens the device row of the home list (0 crab, 1 bear, 2 OBD), then its button. */
    public static Activity devicePage(int row, Class<? extends Activity> page, int button) {
        Activity home = loginDemo();
        RecyclerView list = (RecyclerView) home.findViewById(R.id.main_list);
        // The home list fills after login, so the wanted row must exist before scrolling to it.
        waitFor(() -> list.getAdapter().getItemCount() > row);
        // RecyclerView only creates holders for rows that are laid out, so the row is scrolled
        // into view and its holder waited for before clicking.
        list.scrollToPosition(row);
        waitFor(() -> list.findViewHolderForAdapterPosition(row) != null);
        list.findViewHolderForAdapterPosition(row).itemView.performClick();
        Activity device = next(home, page);
        // The returned page is the one that started the button's activity, so callers pass it to
        // next() or open() to pick that activity up.
        click(device, button);
        return device;
    }

    /** Like next(), but keeps the controller, to pause and resume the screen. */
    private static <T extends Activity> ActivityController<T> open(Activity from, Class<T> cls) {
        // Waits for the started intent, then consumes it with getNextStartedActivity and checks
        // its class. setup() takes the new activity through create, start and resume.
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup();
    }

    private static String label(LocalDate day) {
        // Matches the cur_date header: a four-digit year, then a zero-padded month and day, each
        // followed by its character.
        return day.format(DateTimeFormatter.ofPattern("yyyy年MM月dd日"));
    }

    /**
     * Each row is inflated fresh with getView(i, null, list), so rows not laid out on screen are
     * read too. The list's toString gives the "[a, b]" form the assertions compare against.
     */
    private static List<String> rows(ListView list, int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            texts.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(id)).getText().toString());
        }
        return texts;
    }

    /**
     * Depth-first search that returns the first view whose whole text equals text, or null if none
     * does. A view that is not a ViewGroup ends the loop at once.
     */
    private static TextView find(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return (TextView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The calendar the screen opened, turned to the month of day. */
    private static Activity calendar(Activity from, LocalDate day) {
        Activity cal = next(from, CalendarActivity.class);
        View grid = cal.findViewById(R.id.calendar);
        // The header uses the unpadded month number, unlike label(). The loop only taps back a
        // month at a time, so day must be in the shown month or an earlier one.
        while (find(grid, day.getYear() + "年" + day.getMonthValue() + "月") == null) {
            find(grid, "上月").performClick();
        }
        return cal;
    }

    private static boolean marked(Activity cal, LocalDate day) {
        TextView cell = find(cal.findViewById(R.id.calendar), String.valueOf(day.getDayOfMonth()));
        // The mark is the cell's bottom compound drawable (index 3), and a day counts as marked
        // when its colour isn't transparent. The cell checked is the first view showing that day
        // number.
        return ((GradientDrawable) cell.getCompoundDrawables()[3]).getColor().getDefaultColor() != Color.TRANSPARENT;
    }

    /** Taps the day in the calendar and hands its answer back to the paused screen. */
    private static void pick(Activity cal, LocalDate day, ActivityController<? extends Activity> to) {
        find(cal.findViewById(R.id.calendar), String.valueOf(day.getDayOfMonth())).performClick();
        assertTrue(cal.isFinishing());
        // Pausing first and resuming after follows the order in which Android delivers a result to
        // a screen that the calendar covered.
        to.pause();
        // The request intent names CalendarActivity so the shadow can match the result to the
        // request the screen made. Code and data are the ones the calendar set before finishing.
        shadowOf(to.get()).receiveResult(new Intent(to.get(), CalendarActivity.class),
                shadowOf(cal).getResultCode(), shadowOf(cal).getResultIntent());
        to.resume();
    }

    /** The day's total oil (the rows have an oil_cost too). */
    private static String oil(Activity log) {
        return ((TextView) log.findViewById(R.id.bottom_layout).findViewById(R.id.oil_cost)).getText().toString();
    }

    private static AMap map(Activity activity) {
        return ((MapView) activity.findViewById(R.id.map)).getMap();
    }

    @Test
    public void tracesOfADayStepCalendarMarksAndDelete() {
        // open() rather than next(), because pick() later needs this controller to pause and
        // resume the query screen.
        ActivityController<TraceQueryActivity> controller = open(devicePage(1, MyBearActivity.class, R.id.get_track), TraceQueryActivity.class);
        TraceQueryActivity query = controller.get();
        ListView list = (ListView) query.findViewById(R.id.trace_list);
        // Today has no trace, and there is no stepping past today.
        waitFor(() -> query.findViewById(R.id.no_data_layout).getVisibility() == View.VISIBLE);
        click(query, R.id.date_right);
        assertEquals(label(TODAY), text(query, R.id.cur_date));
        click(query, R.id.date_left);
        assertEquals(label(TODAY.minusDays(1)), text(query, R.id.cur_date));
        // Yesterday's two traces start at 08:00 and 18:30.
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals("[08:00, 18:30]", rows(list, R.id.from_time).toString());
        assertEquals("[08:12, 18:48]", rows(list, R.id.end_time).toString());
        assertEquals(View.GONE, query.findViewById(R.id.no_data_layout).getVisibility());

        // The calendar marks exactly the days with traces: yesterday and the day before.
        click(query, R.id.base_action);
        LocalDate before = TODAY.minusDays(2);
        Activity cal = calendar(query, before);
        waitFor(() -> marked(cal, before));
        // Yesterday's cell is only on the page when it shares before's month. If today is the 2nd,
        // before is the previous month's last day, and the cell "1" found is that month's first
        // day, so false is expected.
        assertEquals(before.getMonth() == TODAY.minusDays(1).getMonth(), marked(cal, TODAY.minusDays(1)));
        // Today can only be checked when it is on the page that shows before's month.
        if (before.getMonth() == TODAY.getMonth()) {
            assertFalse(marked(cal, TODAY));
        }
        pick(cal, before, controller);
        // The day before yesterday has a single trace, ending at 08:20.
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals(label(before), text(query, R.id.cur_date));
        assertEquals("[08:20]", rows(list, R.id.end_time).toString());

        // Select all and delete: the day is empty, yesterday keeps its traces.
        click(query, R.id.select_all);
        click(query, R.id.delete);
        waitFor(() -> list.getAdapter().getCount() == 0);
        assertEquals(View.VISIBLE, query.findViewById(R.id.no_data_layout).getVisibility());
        // Back to yesterday, whose two traces were untouched by the delete.
        click(query, R.id.date_right);
        waitFor(() -> list.getAdapter().getCount() == 2);
        // Nothing chosen on this day: delete keeps its traces. Then one ticked row goes alone.
        click(query, R.id.delete);
        // Row 1 is the 18:30 trace; ticking its box and deleting leaves only the 08:00 one.
        View box = list.getAdapter().getView(1, null, list).findViewById(R.id.trace_query_select);
        assertEquals(View.VISIBLE, box.getVisibility());
        box.performClick();
        click(query, R.id.delete);
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("[08:00]", rows(list, R.id.from_time).toString());
        // A day the server can't give shows no traces, and select all then selects nothing.
        BackendServer.stop();
        click(query, R.id.date_left);
        waitFor(() -> "网络连接失败，请重试".equals(toast()));
        assertEquals(0, list.getAdapter().getCount());
        click(query, R.id.select_all);
    }

    @Test
    public void traceOnTheMapZoomsAndStepsToNeighbours() {
        // next() is enough here, since no calendar result is handed back.
        Activity query = next(devicePage(1, MyBearActivity.class, R.id.get_track), TraceQueryActivity.class);
        waitFor(() -> query.findViewById(R.id.no_data_layout).getVisibility() == View.VISIBLE);
        click(query, R.id.date_left);
        ListView list = (ListView) query.findViewById(R.id.trace_list);
        waitFor(() -> list.getAdapter().getCount() == 2);
        // Position 1 opens yesterday's 18:30 trace.
        list.performItemClick(null, 1, 1);
        Activity detail = next(query, TraceDetailActivity.class);
        AMap map = map(detail);
        // The polyline only appears once the track has arrived, so it is waited for before its
        // points are read.
        waitFor(() -> map.getPolylines().size() == 1);
        List<LatLng> track = map.getPolylines().get(0).getPoints();
        assertEquals(4, track.size());
        // The two markers sit on the first and last track points.
        assertEquals(2, map.getMapScreenMarkers().size());
        assertEquals(track.get(0), map.getMapScreenMarkers().get(0).getPosition());
        assertEquals(track.get(3), map.getMapScreenMarkers().get(1).getPosition());
        // date_time shows the day in the ISO yyyy-MM-dd form that LocalDate.toString gives.
        assertEquals(TODAY.minusDays(1).toString(), text(detail, R.id.date_time));
        assertEquals("18:30", text(detail, R.id.start_time));

        click(detail, R.id.end);
        assertEquals(track.get(3), map.getCameraPosition().target);
        click(detail, R.id.start);
        assertEquals(track.get(0), map.getCameraPosition().target);
        // In this track the first point lies north of the last. Framing the whole track therefore
        // puts the centre latitude below the first point's and above the last point's.
        click(detail, R.id.all);
        double lat = map.getCameraPosition().target.latitude;
        assertTrue(lat < track.get(0).latitude && lat > track.get(3).latitude);
        float zoom = map.getCameraPosition().zoom;
        click(detail, R.id.upZoom);
        // Each zoom button steps one level; the 0.01 delta absorbs float rounding.
        assertEquals(zoom + 1, map.getCameraPosition().zoom, 0.01);
        click(detail, R.id.downZoom);
        assertEquals(zoom, map.getCameraPosition().zoom, 0.01);

        // The last trace has no next one; the previous one is the morning's, the first.
        click(detail, R.id.date_right);
        assertEquals("18:30", text(detail, R.id.start_time));
        click(detail, R.id.date_left);
        assertEquals("08:00", text(detail, R.id.start_time));
        assertEquals("08:12", text(detail, R.id.end_time));
        // The 08:00 trace has a three-point track. The single polyline shows it in place of the
        // four-point one.
        waitFor(() -> map.getPolylines().size() == 1 && map.getPolylines().get(0).getPoints().size() == 3);
        click(detail, R.id.date_left);
        assertEquals("08:00", text(detail, R.id.start_time));
        // With no track from the server the zoom buttons still work.
        BackendServer.stop();
        // The query screen is still alive, so its list can open another detail after the backend
        // stops.
        list.performItemClick(null, 0, 0);
        Activity none = next(query, TraceDetailActivity.class);
        waitFor(() -> "网络连接失败，请重试".equals(toast()));
        click(none, R.id.upZoom);
    }

    @Test
    public void tripLogTotalsDayStepsAndCalendar() {
        ActivityController<TripLogActivity> controller = open(devicePage(2, MyOBDActivity.class, R.id.trip_record), TripLogActivity.class);
        TripLogActivity log = controller.get();
        ListView list = (ListView) log.findViewById(R.id.log_list);
        // Today's single trip is the one TRIPS in StatJobsTest lists for today: 9.3 km and 1.0
        // litre.
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("[00:08 - 00:20]", rows(list, R.id.trip_time).toString());
        // 00:08 to 00:20 is 12 minutes.
        assertEquals("[12]", rows(list, R.id.trip_time_total_min).toString());
        assertEquals("9.3", text(log, R.id.mileage));
        assertEquals("1.0", oil(log));
        // As on the trace screen, date_right on today stays on today.
        click(log, R.id.date_right);
        assertEquals(label(TODAY), text(log, R.id.cur_date));

        click(log, R.id.date_left);
        // The mileage changing to yesterday's 49.7 shows the new day has loaded.
        waitFor(() -> "49.7".equals(text(log, R.id.mileage)));
        assertEquals("[10:00 - 10:40]", rows(list, R.id.trip_time).toString());
        assertEquals("4.0", oil(log));
        // A day without trips.
        click(log, R.id.date_left);
        waitFor(() -> list.getAdapter().getCount() == 0);
        assertEquals("0.0", text(log, R.id.mileage));
        assertEquals(View.VISIBLE, log.findViewById(R.id.no_data_layout).getVisibility());

        LocalDate day = TODAY.minusDays(3);
        click(log, R.id.base_action);
        Activity cal = calendar(log, day);
        waitFor(() -> marked(cal, day));
        // Two days back has no trips, so its cell is unmarked. If that day falls in the next
        // month, the cell found is an unmarked earlier day of day's month.
        assertFalse(marked(cal, TODAY.minusDays(2)));
        pick(cal, day, controller);
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals(label(day), text(log, R.id.cur_date));
        // The day's two trips, 22.4 + 22.6, make the 45.0 km total.
        assertEquals("[22.4, 22.6]", rows(list, R.id.trip_mile).toString());
        assertEquals("45.0", text(log, R.id.mileage));
        assertEquals("4.6", oil(log));
        // A day the server can't give shows no trips and zero totals, not the day before's.
        BackendServer.stop();
        click(log, R.id.date_left);
        waitFor(() -> "网络连接失败，请重试".equals(toast()));
        assertEquals(0, list.getAdapter().getCount());
        assertEquals("0.0", text(log, R.id.mileage));
    }

    @Test
    public void tripDetailFiguresTrackAndAddresses() {
        Activity log = next(devicePage(2, MyOBDActivity.class, R.id.trip_record), TripLogActivity.class);
        ListView list = (ListView) log.findViewById(R.id.log_list);
        waitFor(() -> "9.3".equals(text(log, R.id.mileage)));
        click(log, R.id.date_left);
        waitFor(() -> "49.7".equals(text(log, R.id.mileage)));
        // Position 0 is yesterday's only trip.
        list.performItemClick(null, 0, 0);
        Activity detail = next(log, TripDetailActivityV2.class);
        assertTrue(text(detail, R.id.date_time).endsWith("10:00-10:40"));
        assertEquals("49.7", text(detail, R.id.run_miles));
        assertEquals("40", text(detail, R.id.run_time));
        // The figures agree with each other. 49.7 km in 40 minutes is 74.55 km/h, shown as 74.6,
        // and 4.0 litres over 49.7 km is about 8.0 per 100 km.
        assertEquals("74.6", text(detail, R.id.run_speed));
        assertEquals("85.0", text(detail, R.id.run_top_speed));
        assertEquals("4.0", text(detail, R.id.run_oil_cost));
        assertEquals("8.0", text(detail, R.id.run_oil_cost_per));
        assertEquals("2", text(detail, R.id.acc_count));
        assertEquals("2", text(detail, R.id.brake_count));
        assertEquals("180s", text(detail, R.id.warm_time));

        AMap map = map(detail);
        // The start and end addresses fill in after the screen opens, so both are waited for
        // before they and the track are checked.
        waitFor(() -> !text(detail, R.id.end_pos).isEmpty() && !text(detail, R.id.start_pos).isEmpty());
        assertEquals("广东省深圳市南山区科技南路南山科技园", text(detail, R.id.start_pos));
        assertEquals("广东省深圳市宝安区T3航站楼", text(detail, R.id.end_pos));
        List<LatLng> track = map.getPolylines().get(0).getPoints();
        assertEquals(4, track.size());
        assertEquals(2, map.getMapScreenMarkers().size());
        click(detail, R.id.end);
        assertEquals(track.get(3), map.getCameraPosition().target);
        // With no track from the server the zoom buttons still work.
        BackendServer.stop();
        // The log screen is still open, so the same row opens a second detail, this time with the
        // backend down.
        list.performItemClick(null, 0, 0);
        Activity none = next(log, TripDetailActivityV2.class);
        waitFor(() -> "网络连接失败，请重试".equals(toast()));
        click(none, R.id.upZoom);
    }
}
