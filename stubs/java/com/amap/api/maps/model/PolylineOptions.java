// Stand-in for the AMap 3D map SDK's PolylineOptions: keeps the points, width, colour and texture.
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class PolylineOptions {
	private final List<LatLng> points = new ArrayList<>();
	private float width = 10;
	private int color = 0xFF000000;
	private BitmapDescriptor customTexture;

	/**
	 * Takes one point per call; AMap's add also takes several, and addAll an iterable.
	 */
	public PolylineOptions add(LatLng point) {
		points.add(point);
		return this;
	}

	public PolylineOptions width(float width) {
		this.width = width;
		return this;
	}

	public PolylineOptions color(int color) {
		this.color = color;
		return this;
	}

	public PolylineOptions setCustomTexture(BitmapDescriptor texture) {
		customTexture = texture;
		return this;
	}

	public List<LatLng> getPoints() {
		return points;
	}

	public float getWidth() {
		return width;
	}

	public int getColor() {
		return color;
	}

	public BitmapDescriptor getCustomTexture() {
		return customTexture;
	}
}
