/*
 * Opens the OBD device's statistics screen from the home list and reads the private fields of the
 * mileage and fuel charts through reflection. It checks the seven-day range first, then the month
 * tab. Every expected array, total and average is worked out from the three trips in TRIPS. A
 * second case starts the screen directly for a device with no trips and expects zeros for both
 * ranges.
 */
package com.elvera.com.orange.device;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.elvera.com.AppTest;
import com.elvera.com.R;
import com.elvera.com.orange.device.obd.DataStatActivity;
import com.elvera.com.orange.device.obd.MyOBDActivity;
import com.elvera.com.orange.device.obd.StatView;
import com.elvera.com.orange.model.DeviceInfo;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

/** OBD statistics: mileage and fuel charts for seven days and for the month. */
public class StatJobsTest extends AppTest {
    /** The demo car's trips per day from today back (0, -1, -3): km and litres. */
    private static final double[][] TRIPS = {{0, 9.3, 1.0}, {1, 49.7, 4.0}, {3, 45.0, 4.6}};

    /**
     * Reads a private StatView field by name. T is taken from the call site, so a wrong expected
     * type fails with a ClassCastException where the value is used.
     */
    private static <T> T get(StatView view, String field) {
        return ReflectionHelpers.getField(view, field);
    }

    @Test
    public void sevenDaysAndMonthArePaddedWithEmptyDays() {
        Activity stat = next(TraceJobsTest.devicePage(2, MyOBDActivity.class, R.id.data_stat), DataStatActivity.class);
        StatView mile = (StatView) stat.findViewById(R.id.stat_mileage), oil = (StatView) stat.findViewById(R.id.stat_oil);
        // mLabels stays null until the chart has been filled, so it serves as the signal that the
        // first range has loaded.
        waitFor(() -> get(mile, "mLabels") != null);
        // Six days back to today; days without trips are zeros.
        assertArrayEquals(new int[]{0, 0, 0, 45, 0, 50, 9}, get(mile, "mValues"));
        // Litres round the same way: 1.0, 4.0 and 4.6 become 1, 4 and 5.
        assertArrayEquals(new int[]{0, 0, 0, 5, 0, 4, 1}, get(oil, "mValues"));
        assertEquals(Integer.valueOf(50), get(mile, "mMax"));
        String[] labels = get(mile, "mLabels");
        for (int i = 0; i < 7; i++) {
            // i = 0 is six days back and i = 6 is today, so the labels run oldest first.
            assertTrue(labels[i].endsWith(String.valueOf(LocalDate.now().minusDays(6 - i).getDayOfMonth())));
        }
        // Totals keep one decimal: 9.3 + 49.7 + 45.0 = 104.0 km and 1.0 + 4.0 + 4.6 = 9.6 litres.
        // The daily averages divide by all seven days: 104.0 / 7 ≈ 14.9 and 9.6 / 7 ≈ 1.4.
        assertEquals("104.0", get(mile, "mTotal"));
        assertEquals("日均 14.9 公里", get(mile, "mAverage"));
        assertEquals("9.6", get(oil, "mTotal"));
        assertEquals("日均 1.4 升", get(oil, "mAverage"));

        click(stat, R.id.tab_month);
        LocalDate today = LocalDate.now();
        // Once the label count equals the month's length (30 in a 30-day month), the month data
        // has replaced the seven-day data.
        waitFor(() -> ((String[]) get(mile, "mLabels")).length == today.lengthOfMonth());
        int[] km = new int[today.lengthOfMonth()];
        double total = 0;
        for (double[] trip : TRIPS) {
            LocalDate day = today.minusDays((long) trip[0]);
            // Trips from an earlier month are left out. If today is the 2nd, the trip three days
            // back falls in the previous month, so only today's and yesterday's trips land, at
            // indexes 1 and 0.
            if (day.getMonth() == today.getMonth()) {
                km[day.getDayOfMonth() - 1] = (int) Math.round(trip[1]);
                total += trip[1];
            }
        }
        assertArrayEquals(km, get(mile, "mValues"));
        // Math.round(total * 10) / 10f keeps one decimal as a float, so a 104.0 km total prints as
        // "104.0".
        assertEquals(String.valueOf(Math.round(total * 10) / 10f), get(mile, "mTotal"));
    }

    @Test
    public void rangeWithoutTripsShowsEmptyDays() {
        loginDemo();
        // The demo crab has made no trips: both ranges come back empty and are padded with zeros.
        DeviceInfo crab = new DeviceInfo();
        crab.deviceId = 10010001L;
        crab.deviceType = DeviceInfo.TYPE_OBD;
        Activity stat = start(new Intent(RuntimeEnvironment.getApplication(), DataStatActivity.class)
                .putExtra(DataStatActivity.KEY_DEVICE_INFO, crab));
        StatView mile = (StatView) stat.findViewById(R.id.stat_mileage);
        waitFor(() -> get(mile, "mLabels") != null);
        // new int[7] is seven zeros, one per padded day, and the empty total prints as "0.0".
        assertArrayEquals(new int[7], get(mile, "mValues"));
        assertEquals("0.0", get(mile, "mTotal"));
        click(stat, R.id.tab_month);
        int days = LocalDate.now().lengthOfMonth();
        waitFor(() -> ((String[]) get(mile, "mLabels")).length == days);
        assertArrayEquals(new int[days], get(mile, "mValues"));
    }
}
