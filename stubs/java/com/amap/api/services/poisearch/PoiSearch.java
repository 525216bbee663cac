// Stand-in for the AMap services SDK's PoiSearch: searches stubs/places.csv by name keyword within
// the bound circle (nearest first; without a bound, in the query's city) and answers on the main
// looper. The category filter is ignored.
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.Places;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.List;

public class PoiSearch {
	public interface OnPoiSearchListener {
		void onPoiSearched(PoiResult result, int rCode);

		void onPoiItemSearched(PoiItem item, int rCode);
	}

	public static class Query {
		private final String keyword;
		private final String city;
		private int pageSize = 20;
		private int pageNum;

		public Query(String keyword, String category, String city) {
			this.keyword = keyword;
			this.city = city;
		}

		public String getQueryString() {
			return keyword;
		}

		public String getCity() {
			return city;
		}

		public void setPageSize(int pageSize) {
			this.pageSize = pageSize;
		}

		public int getPageSize() {
			return pageSize;
		}

		/** Pages 0 and 1 are both the first page. */
		public void setPageNum(int pageNum) {
			this.pageNum = pageNum;
		}

		public int getPageNum() {
			return pageNum;
		}
	}

	public static class SearchBound {
		private final LatLonPoint center;
		private final int range;

		public SearchBound(LatLonPoint center, int radiusInMeters) {
			this.center = center;
			this.range = radiusInMeters;
		}

		/**
		 * isDistanceSort is ignored; bounded results are always nearest first.
		 */
		public SearchBound(LatLonPoint center, int radiusInMeters, boolean isDistanceSort) {
			this(center, radiusInMeters);
		}

		public LatLonPoint getCenter() {
			return center;
		}

		public int getRange() {
			return range;
		}
	}

	private final Query query;
	private SearchBound bound;
	private OnPoiSearchListener listener;

	public PoiSearch(Context context, Query query) {
		this.query = query;
	}

	public void setBound(SearchBound bound) {
		this.bound = bound;
	}

	public void setOnPoiSearchListener(OnPoiSearchListener listener) {
		this.listener = listener;
	}

	/**
	 * The search runs at once on the calling thread; only the listener call is posted.
	 */
	public void searchPOIAsyn() {
		String city = query.getCity() == null ? "" : query.getCity();
		List<PoiItem> found = new ArrayList<>();
		for (PoiItem p : bound == null ? Places.all() : Places.near(bound.getCenter(), bound.getRange())) {
			// Matching is a case-sensitive substring test on the title alone, not AMap's server
			// search; an empty keyword matches all.
			if (p.getTitle().contains(query.getQueryString())
					&& (bound != null || city.isEmpty() || city.equals(p.getCityCode()))) {
				found.add(p);
			}
		}
		int from = Math.min(found.size(), Math.max(query.getPageNum() - 1, 0) * query.getPageSize());
		final PoiResult result = new PoiResult(query, new ArrayList<>(
				found.subList(from, Math.min(found.size(), from + query.getPageSize()))));
		new Handler(Looper.getMainLooper()).post(() -> {
			if (listener != null) {
				listener.onPoiSearched(result, AMapException.CODE_AMAP_SUCCESS);
			}
		});
	}
}
