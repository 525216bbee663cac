// Stand-in for the AMap services SDK's GeocodeAddress: forward geocoding is never run, so empty.
package com.amap.api.services.geocoder;

public class GeocodeAddress {
}
