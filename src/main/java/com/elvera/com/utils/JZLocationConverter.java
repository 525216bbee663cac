/*
 * Applies the GCJ-02 offset to WGS-84 points and undoes it by iteration. The forward step builds
 * latitude and longitude offsets from polynomial and sine terms around a reference point. It then
 * turns them into degrees using curvature terms at that latitude. The reverse step calls the
 * forward one repeatedly to refine a guess.
 */
package com.elvera.com.utils;

/**
 * WGS-84 与 GCJ-02(火星坐标) 互转；中国境外的点不变。
 */
public class JZLocationConverter {
	private static final double A = 6378245.0;
	private static final double EE = 0.00669342162296594323;

	public static class LatLng {
		public final double latitude;
		public final double longitude;

		public LatLng(double latitude, double longitude) {
			this.latitude = latitude;
			this.longitude = longitude;
		}

		public double getLatitude() {
			return latitude;
		}

		public double getLongitude() {
			return longitude;
		}
	}

	public static LatLng wgs84ToGcj02(LatLng p) {
		// The test is a latitude/longitude rectangle, so every point inside it is shifted, and
		// points outside come back as the same object.
		if (outOfChina(p.latitude, p.longitude)) {
			return p;
		}
		// x and y are offsets in degrees from 105°E, 35°N, the point the transform terms are built
		// around.
		double x = p.longitude - 105.0, y = p.latitude - 35.0;
		double radLat = p.latitude / 180.0 * Math.PI;
		double magic = 1 - EE * Math.sin(radLat) * Math.sin(radLat);
		double sqrtMagic = Math.sqrt(magic);
		// The raw offsets become degrees by dividing by latitude-dependent radius terms built from
		// A, EE, magic and sqrtMagic. The longitude term also carries cos(latitude).
		double dLat = transformLat(x, y) * 180.0 / ((A * (1 - EE)) / (magic * sqrtMagic) * Math.PI);
		double dLon = transformLon(x, y) * 180.0 / (A / sqrtMagic * Math.cos(radLat) * Math.PI);
		return new LatLng(p.latitude + dLat, p.longitude + dLon);
	}

	/** 迭代求逆，误差远小于 1 米 */
	public static LatLng gcj02ToWgs84(LatLng p) {
		double lat = p.latitude, lng = p.longitude;
		// The GCJ point itself is the first guess. Each round shifts the guess by the error of its
		// forward transform, stopping after ten rounds or once both errors fall under 1e-9
		// degrees. Outside the rectangle the forward step changes nothing, so the input comes back
		// after one round.
		for (int i = 0; i < 10; i++) {
			LatLng g = wgs84ToGcj02(new LatLng(lat, lng));
			double dLat = g.latitude - p.latitude, dLng = g.longitude - p.longitude;
			lat -= dLat;
			lng -= dLng;
			if (Math.abs(dLat) < 1e-9 && Math.abs(dLng) < 1e-9) {
				break;
			}
		}
		return new LatLng(lat, lng);
	}

	private static boolean outOfChina(double lat, double lng) {
		return lng < 72.004 || lng > 137.8347 || lat < 0.8293 || lat > 55.8271;
	}

	private static double transformLat(double x, double y) {
		double ret = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x));
		ret += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
		ret += (20.0 * Math.sin(y * Math.PI) + 40.0 * Math.sin(y / 3.0 * Math.PI)) * 2.0 / 3.0;
		ret += (160.0 * Math.sin(y / 12.0 * Math.PI) + 320 * Math.sin(y * Math.PI / 30.0)) * 2.0 / 3.0;
		return ret;
	}

	private static double transformLon(double x, double y) {
		double ret = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x));
		ret += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
		ret += (20.0 * Math.sin(x * Math.PI) + 40.0 * Math.sin(x / 3.0 * Math.PI)) * 2.0 / 3.0;
		ret += (150.0 * Math.sin(x / 12.0 * Math.PI) + 300.0 * Math.sin(x / 30.0 * Math.PI)) * 2.0 / 3.0;
		return ret;
	}
}
