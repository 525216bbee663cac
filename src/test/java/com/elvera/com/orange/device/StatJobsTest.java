package com.elvera.com.orange.device;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.android.volley.VolleyError;
import com.elvera.com.AppTest;
import com.elvera.com.R;
import com.elvera.com.orange.device.obd.DataStatActivity;
import com.elvera.com.orange.device.obd.MyOBDActivity;
import com.elvera.com.orange.device.obd.StatView;
import com.elvera.com.orange.network.MncNetworkUtils;
import com.elvera.com.orange.network.model.OBDDatasResponse;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

/** J26 OBD statistics: mileage and fuel charts for seven days and for the month. */
public class StatJobsTest extends AppTest {
    /** The demo car's trips per day from today back (0, -1, -3): km and litres. */
    private static final double[][] TRIPS = {{0, 9.3, 1.0}, {1, 49.7, 4.0}, {3, 45.0, 4.6}};

    private static <T> T get(StatView view, String field) {
        return ReflectionHelpers.getField(view, field);
    }

    @Test
    public void sevenDaysAndMonthArePaddedWithEmptyDays() {
        Activity s = next(TraceJobsTest.devicePage(2, MyOBDActivity.class, R.id.data_stat), DataStatActivity.class);
        StatView mile = (StatView) s.findViewById(R.id.stat_mileage), oil = (StatView) s.findViewById(R.id.stat_oil);
        waitFor(() -> get(mile, "mLabels") != null);
        // Six days back to today; days without trips are zeros.
        assertArrayEquals(new int[]{0, 0, 0, 45, 0, 50, 9}, get(mile, "mValues"));
        assertArrayEquals(new int[]{0, 0, 0, 5, 0, 4, 1}, get(oil, "mValues"));
        assertEquals(Integer.valueOf(50), get(mile, "mMax"));
        String[] labels = get(mile, "mLabels");
        for (int i = 0; i < 7; i++) {
            assertTrue(labels[i].endsWith(String.valueOf(LocalDate.now().minusDays(6 - i).getDayOfMonth())));
        }
        assertEquals("104.0", get(mile, "mTotal"));
        assertEquals("日均 14.9 公里", get(mile, "mAverage"));
        assertEquals("9.6", get(oil, "mTotal"));
        assertEquals("日均 1.4 升", get(oil, "mAverage"));

        click(s, R.id.tab_month);
        LocalDate today = LocalDate.now();
        waitFor(() -> ((String[]) get(mile, "mLabels")).length == today.lengthOfMonth());
        int[] km = new int[today.lengthOfMonth()];
        double total = 0;
        for (double[] trip : TRIPS) {
            LocalDate day = today.minusDays((long) trip[0]);
            if (day.getMonth() == today.getMonth()) {
                km[day.getDayOfMonth() - 1] = (int) Math.round(trip[1]);
                total += trip[1];
            }
        }
        assertArrayEquals(km, get(mile, "mValues"));
        assertEquals(String.valueOf(Math.round(total * 10) / 10f), get(mile, "mTotal"));
    }

    @Test
    public void rangeWithoutTripsAndAnotherUsersTracker() {
        loginDemo();
        OBDDatasResponse[] got = new OBDDatasResponse[2];
        DateTimeFormatter f = DateTimeFormatter.ofPattern("yyyyMMdd");
        LocalDate today = LocalDate.now();
        // The day between two days with trips: both ends of the range count.
        String day = today.minusDays(2).format(f);
        MncNetworkUtils.getOBDDatas(30030001L, day, day, listener(got, 0));
        // Someone else's tracker is refused.
        MncNetworkUtils.getOBDDatasMonth(20020003L, today.format(DateTimeFormatter.ofPattern("yyyyMM")), listener(got, 1));
        waitFor(() -> got[0] != null && got[1] != null);
        assertTrue(got[0].isSuccess());
        assertEquals(0, got[0].data.obdDatas.size());
        assertEquals(0, got[0].data.totalRunKm + got[0].data.avgRunKm + got[0].data.avgOilUsed, 0);
        assertFalse(got[1].isSuccess());
        assertEquals("设备不存在或未绑定", got[1].message);
    }

    private static MncNetworkUtils.ResponseListener listener(OBDDatasResponse[] got, int i) {
        return new MncNetworkUtils.ResponseListener() {
            @Override
            public <T> void onResponse(T response) {
                got[i] = (OBDDatasResponse) response;
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                throw new AssertionError(error);
            }
        };
    }
}
