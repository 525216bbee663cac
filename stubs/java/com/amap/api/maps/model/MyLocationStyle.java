// Stand-in for the AMap 3D map SDK's MyLocationStyle: accepts the style calls; nothing is drawn.
package com.amap.api.maps.model;

public class MyLocationStyle {
	/**
	 * Each style setter drops its argument, where the SDK's style keeps the value for its getters.
	 */
	public MyLocationStyle myLocationIcon(BitmapDescriptor icon) {
		return this;
	}

	public MyLocationStyle strokeColor(int color) {
		return this;
	}

	public MyLocationStyle radiusFillColor(int color) {
		return this;
	}

	public MyLocationStyle strokeWidth(float width) {
		return this;
	}
}
