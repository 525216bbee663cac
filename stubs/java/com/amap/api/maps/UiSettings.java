// Stand-in for the AMap 3D map SDK's UiSettings: keeps the switches; no controls are drawn.
package com.amap.api.maps;

public class UiSettings {
	private boolean zoomControls = true, scaleControls, myLocationButton;

	public void setZoomControlsEnabled(boolean enabled) {
		zoomControls = enabled;
	}

	public boolean isZoomControlsEnabled() {
		return zoomControls;
	}

	public void setScaleControlsEnabled(boolean enabled) {
		scaleControls = enabled;
	}

	public boolean isScaleControlsEnabled() {
		return scaleControls;
	}

	public void setMyLocationButtonEnabled(boolean enabled) {
		myLocationButton = enabled;
	}

	public boolean isMyLocationButtonEnabled() {
		return myLocationButton;
	}
}
