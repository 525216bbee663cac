// Stand-in for the AMap 3D map SDK's BitmapDescriptor: only remembers the drawable resource.
package com.amap.api.maps.model;

public final class BitmapDescriptor {
	private final int resId;

	BitmapDescriptor(int resId) {
		this.resId = resId;
	}

	/** Stand-in only: the resource given to BitmapDescriptorFactory.fromResource. */
	public int getResId() {
		return resId;
	}
}
