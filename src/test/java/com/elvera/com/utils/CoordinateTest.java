/*
 * Checks that CoordinateUtil shifts a Beijing WGS-84 point to the expected GCJ-02 values within
 * 1e-4 degrees and that JZLocationConverter brings it back within a metre, and that a Paris point
 * passes through both unchanged.
 */
package com.elvera.com.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.amap.api.maps.model.LatLng;

import org.junit.Test;

/** The WGS-84 to GCJ-02 conversion the device pages put their markers through. */
public class CoordinateTest {

    private static double metres(JZLocationConverter.LatLng a, LatLng b) {
        // A flat approximation: about 111320 metres per degree of latitude, and per degree of
        // longitude that figure times the cosine of the latitude, which is close enough for
        // sub-metre offsets.
        double dLat = (a.latitude - b.latitude) * 111320;
        double dLng = (a.longitude - b.longitude) * 111320 * Math.cos(Math.toRadians(b.latitude));
        return Math.hypot(dLat, dLng);
    }

    @Test
    public void chinaIsShiftedAndComesBack() {
        LatLng wgs = new LatLng(39.90872, 116.39748);
        LatLng gcj = CoordinateUtil.transformFromWGSToGCJ(null, wgs);
        assertEquals(39.910123, gcj.latitude, 1e-4);
        assertEquals(116.403724, gcj.longitude, 1e-4);
        JZLocationConverter.LatLng back = JZLocationConverter.gcj02ToWgs84(new JZLocationConverter.LatLng(gcj.latitude, gcj.longitude));
        assertTrue(metres(back, wgs) < 1);
    }

    @Test
    public void outsideChinaIsUnchanged() {
        LatLng paris = new LatLng(48.8584, 2.2945);
        assertEquals(paris, CoordinateUtil.transformFromWGSToGCJ(null, paris));
        JZLocationConverter.LatLng back = JZLocationConverter.gcj02ToWgs84(new JZLocationConverter.LatLng(48.8584, 2.2945));
        assertEquals(0, metres(back, paris), 0);
    }
}
