// Stand-in for the AMap services SDK's GeocodeSearch: reverse geocoding from stubs/places.csv,
// answered on the main looper.
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.Places;
import com.amap.api.services.core.PoiItem;

import java.util.List;

public class GeocodeSearch {
	public static final String AMAP = "autonavi";

	public interface OnGeocodeSearchListener {
		void onRegeocodeSearched(RegeocodeResult result, int rCode);

		void onGeocodeSearched(GeocodeResult result, int rCode);
	}

	private OnGeocodeSearchListener listener;

	public GeocodeSearch(Context context) {
	}

	public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
		this.listener = listener;
	}

	/** Answers with the nearest place within the query's radius, or a null formatted address. */
	public void getFromLocationAsyn(RegeocodeQuery query) {
		// The query's coordinate type is ignored, so a GPS point is matched as if it were GCJ-02,
		// where the SDK converts it first.
		List<PoiItem> near = Places.near(query.getPoint(), query.getRadius());
		PoiItem p = near.isEmpty() ? null : near.get(0);
		final RegeocodeResult result = new RegeocodeResult(query, p == null ? new RegeocodeAddress(null, null)
				: new RegeocodeAddress(p.getSnippet() + p.getTitle(), p.getCityCode()));
		new Handler(Looper.getMainLooper()).post(() -> {
			if (listener != null) {
				listener.onRegeocodeSearched(result, AMapException.CODE_AMAP_SUCCESS);
			}
		});
	}
}
