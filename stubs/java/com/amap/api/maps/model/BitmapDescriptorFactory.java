// Stand-in for the AMap 3D map SDK's BitmapDescriptorFactory: wraps a resource id, loads nothing.
package com.amap.api.maps.model;

public final class BitmapDescriptorFactory {
	/**
	 * Any id is accepted, even one with no drawable behind it, while the SDK decodes the resource
	 * here.
	 */
	public static BitmapDescriptor fromResource(int resId) {
		return new BitmapDescriptor(resId);
	}
}
