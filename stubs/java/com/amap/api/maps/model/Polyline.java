// Stand-in for the AMap 3D map SDK's Polyline: its options, on a map that draws nothing.
package com.amap.api.maps.model;

import java.util.List;

public final class Polyline {
	private final List<Polyline> owner;
	private final PolylineOptions options;

	/** Stand-in only: made by AMap.addPolyline, which keeps it in owner. */
	public Polyline(List<Polyline> owner, PolylineOptions options) {
		this.owner = owner;
		this.options = options;
	}

	public List<LatLng> getPoints() {
		return options.getPoints();
	}

	public float getWidth() {
		return options.getWidth();
	}

	public int getColor() {
		return options.getColor();
	}

	public void remove() {
		owner.remove(this);
	}
}
