// Stand-in for the AMap 3D map SDK's Projection: Web Mercator pixels around the camera target,
// with the centre of the MapView as the target.
package com.amap.api.maps;

import android.graphics.Point;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;

public class Projection {
	private final AMap map;

	Projection(AMap map) {
		this.map = map;
	}

	public Point toScreenLocation(LatLng latLng) {
		CameraPosition c = map.getCameraPosition();
		double scale = 256 * Math.pow(2, c.zoom);
		return new Point(
				(int) Math.round(map.view.getWidth() / 2.0 + (x(latLng.longitude) - x(c.target.longitude)) * scale),
				(int) Math.round(map.view.getHeight() / 2.0 + (y(latLng.latitude) - y(c.target.latitude)) * scale));
	}

	static double x(double longitude) {
		return (longitude + 180) / 360;
	}

	static double y(double latitude) {
		double r = Math.toRadians(latitude);
		return 0.5 - Math.log(Math.tan(Math.PI / 4 + r / 2)) / (2 * Math.PI);
	}
}
