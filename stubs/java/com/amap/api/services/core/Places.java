// Stand-in only, not in the AMap SDK: the place table (classpath stubs/places.csv, GCJ-02) that the
// stand-in geocoder and POI search answer from, with haversine distances in metres.
package com.amap.api.services.core;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public final class Places {
	private static List<PoiItem> all;

	/** Every place, in file order: name,cityCode,latitude,longitude,address. */
	public static synchronized List<PoiItem> all() {
		if (all == null) {
			all = new ArrayList<>();
			try (BufferedReader r = new BufferedReader(new InputStreamReader(
					Places.class.getClassLoader().getResourceAsStream("stubs/places.csv"), "UTF-8"))) {
				for (String line; (line = r.readLine()) != null; ) {
					if (line.isEmpty() || line.startsWith("#")) {
						continue;
					}
					String[] f = line.split(",");
					PoiItem p = new PoiItem(String.valueOf(all.size() + 1), new LatLonPoint(
							Double.parseDouble(f[2]), Double.parseDouble(f[3])), f[0], f[4]);
					p.setCityCode(f[1]);
					all.add(p);
				}
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}
		return all;
	}

	/** Copies of the places within radius metres of center, nearest first, with their distance. */
	public static List<PoiItem> near(LatLonPoint center, double radius) {
		List<PoiItem> out = new ArrayList<>();
		for (PoiItem p : all()) {
			int d = distance(center, p.getLatLonPoint());
			if (d <= radius) {
				PoiItem q = new PoiItem(p.getPoiId(), p.getLatLonPoint(), p.getTitle(), p.getSnippet());
				q.setCityCode(p.getCityCode());
				q.setDistance(d);
				out.add(q);
			}
		}
		out.sort((a, b) -> a.getDistance() - b.getDistance());
		return out;
	}

	public static int distance(LatLonPoint a, LatLonPoint b) {
		double dLat = Math.toRadians(b.getLatitude() - a.getLatitude());
		double dLon = Math.toRadians(b.getLongitude() - a.getLongitude());
		double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(a.getLatitude()))
				* Math.cos(Math.toRadians(b.getLatitude())) * Math.pow(Math.sin(dLon / 2), 2);
		return (int) Math.round(2 * 6371000 * Math.asin(Math.sqrt(h)));
	}
}
