// Stand-in for the AMap 3D map SDK's Circle: its options, on a map that draws nothing.
package com.amap.api.maps.model;

import java.util.List;

public final class Circle {
	private final List<Circle> owner;
	private final CircleOptions options;

	/** Stand-in only: made by AMap.addCircle, which keeps it in owner. */
	public Circle(List<Circle> owner, CircleOptions options) {
		this.owner = owner;
		this.options = options;
	}

	public LatLng getCenter() {
		return options.getCenter();
	}

	public double getRadius() {
		return options.getRadius();
	}

	public void setRadius(double radius) {
		options.radius(radius);
	}

	public int getStrokeColor() {
		return options.getStrokeColor();
	}

	public int getFillColor() {
		return options.getFillColor();
	}

	public void remove() {
		owner.remove(this);
	}
}
