// Stand-in for the AMap services SDK's PoiItem: a place from stubs/places.csv that travels in
// Intents.
package com.amap.api.services.core;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Carries and parcels only id, point, title, address, city code and distance; AMap's PoiItem holds
 * more, such as telephone and type.
 */
public class PoiItem implements Parcelable {
	private final String poiId;
	private final LatLonPoint point;
	private final String title;
	private final String snippet;
	private String cityCode;
	private int distance = -1;

	public PoiItem(String poiId, LatLonPoint point, String title, String snippet) {
		this.poiId = poiId;
		this.point = point;
		this.title = title;
		this.snippet = snippet;
	}

	public String getPoiId() {
		return poiId;
	}

	public LatLonPoint getLatLonPoint() {
		return point;
	}

	public String getTitle() {
		return title;
	}

	/** The street address. */
	public String getSnippet() {
		return snippet;
	}

	public String getCityCode() {
		return cityCode;
	}

	public void setCityCode(String cityCode) {
		this.cityCode = cityCode;
	}

	/** Metres from the search centre, -1 when not from a search. */
	public int getDistance() {
		return distance;
	}

	public void setDistance(int distance) {
		this.distance = distance;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(poiId);
		dest.writeParcelable(point, flags);
		dest.writeString(title);
		dest.writeString(snippet);
		dest.writeString(cityCode);
		dest.writeInt(distance);
	}

	public static final Creator<PoiItem> CREATOR = new Creator<PoiItem>() {
		@Override
		public PoiItem createFromParcel(Parcel in) {
			PoiItem p = new PoiItem(in.readString(),
					in.<LatLonPoint>readParcelable(LatLonPoint.class.getClassLoader()),
					in.readString(), in.readString());
			p.cityCode = in.readString();
			p.distance = in.readInt();
			return p;
		}

		@Override
		public PoiItem[] newArray(int size) {
			return new PoiItem[size];
		}
	};
}
