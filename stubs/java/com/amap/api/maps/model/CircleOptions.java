// Stand-in for the AMap 3D map SDK's CircleOptions: keeps what a circle is given.
package com.amap.api.maps.model;

/**
 * Holds only centre, radius, colours and stroke width; AMap's CircleOptions also has visibility
 * and z-index.
 */
public final class CircleOptions {
	private LatLng center;
	private double radius;
	private int strokeColor = 0xFF000000, fillColor;
	private float strokeWidth = 10;

	public CircleOptions center(LatLng center) {
		this.center = center;
		return this;
	}

	/** In metres. */
	public CircleOptions radius(double radius) {
		this.radius = radius;
		return this;
	}

	public CircleOptions strokeColor(int color) {
		strokeColor = color;
		return this;
	}

	public CircleOptions strokeWidth(float width) {
		strokeWidth = width;
		return this;
	}

	public CircleOptions fillColor(int color) {
		fillColor = color;
		return this;
	}

	public LatLng getCenter() {
		return center;
	}

	public double getRadius() {
		return radius;
	}

	public int getStrokeColor() {
		return strokeColor;
	}

	public float getStrokeWidth() {
		return strokeWidth;
	}

	public int getFillColor() {
		return fillColor;
	}
}
