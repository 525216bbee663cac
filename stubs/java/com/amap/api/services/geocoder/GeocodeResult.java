// Stand-in for the AMap services SDK's GeocodeResult: forward geocoding is never run by the
// stand-in, so the list is always empty.
package com.amap.api.services.geocoder;

import java.util.Collections;
import java.util.List;

public class GeocodeResult {
	public List<GeocodeAddress> getGeocodeAddressList() {
		return Collections.emptyList();
	}
}
