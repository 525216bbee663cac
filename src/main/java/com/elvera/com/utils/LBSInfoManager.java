/*
 * Gets one location fix from the platform LocationManager and hands it to a single callback on the
 * main thread, converted to GCJ-02 and optionally reverse-geocoded. getLocation first cancels any
 * earlier request. It then either answers at once from the freshest last-known fix, or asks one
 * provider for an update guarded by a 30-second timeout. deliver is the one exit: it detaches the
 * callback through destroy before calling it, so each request reports at most once. The shared
 * instance holds one request at a time.
 */
package com.elvera.com.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import com.elvera.com.MyApp;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 用系统 LocationManager 取用户位置，回调在主线程；坐标转为 GCJ-02 以便直接画在高德地图上。
 */
public class LBSInfoManager {
	private static final long TIMEOUT = 30000;
	private static LBSInfoManager sInstance;

	private Handler mHandler;
	private LocationManager mLocationManager;
	private LocationListener mListener;
	private LocationCallback mCallback;
	private boolean mNeedAddress;

	public interface LocationCallback {
		/**
		 * On failure isSuccess is false, both coordinates are 0, the place names are null and
		 * addresses is an empty list.
		 */
		void onResult(Boolean isSuccess, double latitude, double longitude, String province, String city, String district, List<String> addresses);
	}

	public static synchronized LBSInfoManager getInstance() {
		if (sInstance == null) {
			sInstance = new LBSInfoManager();
		}
		return sInstance;
	}

	private final Runnable mTimeout = new Runnable() {
		@Override
		public void run() {
			deliver(null);
		}
	};

	/**
	 * @param needAddress true 时再用 Geocoder 查省市区和地址行；false 只要坐标
	 */
	public void getLocation(boolean needAddress, LocationCallback callback) {
		// Clearing the previous request first drops its callback, its listener and its pending
		// timeout, so only the newest caller is answered.
		destroy();
		mNeedAddress = needAddress;
		mCallback = callback;
		mHandler = new Handler(Looper.getMainLooper());
		Context ctx = MyApp.getInstance();
		LocationManager lm = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
		// Either location permission is enough. Without one, or without a LocationManager, the
		// callback gets the failure result at once.
		if (lm == null || !(granted(ctx, android.Manifest.permission.ACCESS_FINE_LOCATION)
				|| granted(ctx, android.Manifest.permission.ACCESS_COARSE_LOCATION))) {
			deliver(null);
			return;
		}
		// 先取各定位源最新的已知位置
		Location best = null;
		String provider = null;
		for (String p : new String[]{LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER, LocationManager.PASSIVE_PROVIDER}) {
			try {
				if (!lm.isProviderEnabled(p)) {
					continue;
				}
				Location l = lm.getLastKnownLocation(p);
				// Of all enabled providers, the last-known fix with the latest timestamp wins,
				// whichever provider it came from.
				if (l != null && (best == null || l.getTime() > best.getTime())) {
					best = l;
				}
				// The first enabled provider other than passive, checked in the order network then
				// GPS, is kept for a live request.
				if (provider == null && !LocationManager.PASSIVE_PROVIDER.equals(p)) {
					provider = p;
				}
			} catch (SecurityException e) {
				e.printStackTrace();
			}
		}
		// A known fix is answered immediately. With no fix and only the passive provider enabled,
		// null is delivered as a failure.
		if (best != null || provider == null) {
			deliver(best);
			return;
		}
		// 没有已知位置：请求一次定位
		mListener = new LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				deliver(location);
			}

			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) {}

			@Override
			public void onProviderEnabled(String provider) {}

			@Override
			public void onProviderDisabled(String provider) {}
		};
		try {
			mLocationManager = lm;
			// Zero interval and distance ask for the next fix as soon as possible. The timeout
			// delivers null if none arrives within 30 seconds.
			lm.requestLocationUpdates(provider, 0, 0, mListener, Looper.getMainLooper());
			mHandler.postDelayed(mTimeout, TIMEOUT);
		} catch (SecurityException e) {
			e.printStackTrace();
			deliver(null);
		}
	}

	/** 取消未完成的定位，不再回调 */
	public void destroy() {
		if (mLocationManager != null && mListener != null) {
			mLocationManager.removeUpdates(mListener);
		}
		mLocationManager = null;
		mListener = null;
		if (mHandler != null) {
			mHandler.removeCallbacks(mTimeout);
		}
		mCallback = null;
	}

	private static boolean granted(Context ctx, String permission) {
		return ctx.checkPermission(permission, Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED;
	}

	private void deliver(final Location location) {
		// Callback and flag are read before destroy, which clears mCallback. A later fix or
		// timeout then finds no callback and returns.
		final LocationCallback cb = mCallback;
		final boolean needAddress = mNeedAddress;
		destroy();
		if (cb == null) {
			return;
		}
		Runnable r = new Runnable() {
			@Override
			public void run() {
				if (location == null) {
					cb.onResult(false, 0, 0, null, null, null, new ArrayList<String>());
					return;
				}
				String province = null, city = null, district = null;
				List<String> addresses = new ArrayList<String>();
				if (needAddress && Geocoder.isPresent()) {
					try {
						List<Address> list = new Geocoder(MyApp.getInstance(), Locale.getDefault()).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
						if (list != null && !list.isEmpty()) {
							Address a = list.get(0);
							province = a.getAdminArea();
							city = a.getLocality();
							district = a.getSubLocality();
							for (int i = 0; i <= a.getMaxAddressLineIndex(); i++) {
								addresses.add(a.getAddressLine(i));
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// The Geocoder above receives the raw WGS-84 coordinates. Only the coordinates
				// reported to the callback are converted.
				JZLocationConverter.LatLng p = JZLocationConverter.wgs84ToGcj02(new JZLocationConverter.LatLng(location.getLatitude(), location.getLongitude()));
				cb.onResult(true, p.latitude, p.longitude, province, city, district, addresses);
			}
		};
		// On the main thread the result is reported synchronously; otherwise it is posted there.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			r.run();
		} else {
			new Handler(Looper.getMainLooper()).post(r);
		}
	}
}
