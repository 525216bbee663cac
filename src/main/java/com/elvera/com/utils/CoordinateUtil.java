/*
 * Converts device-reported WGS-84 coordinates to GCJ-02 through JZLocationConverter, for either
 * one LatLng or a list of LocationModel points. Points outside the converter's China rectangle
 * come back unchanged.
 */
package com.elvera.com.utils;

import android.content.Context;

import com.amap.api.maps.model.LatLng;
import com.elvera.com.orange.model.LocationModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 设备上报 WGS-84 坐标，高德地图用 GCJ-02。
 */
public class CoordinateUtil {

	public static LatLng transformFromWGSToGCJ(Context context, LatLng latLng) {
		JZLocationConverter.LatLng p = JZLocationConverter.wgs84ToGcj02(new JZLocationConverter.LatLng(latLng.latitude, latLng.longitude));
		return new LatLng(p.latitude, p.longitude);
	}

	/** 返回转换后的新列表，原列表不变；null 得到空列表 */
	public static List<LocationModel> transformFromWGSToGCJ(Context context, List<LocationModel> list) {
		List<LocationModel> result = new ArrayList<LocationModel>();
		if (list == null) {
			return result;
		}
		for (LocationModel m : list) {
			JZLocationConverter.LatLng p = JZLocationConverter.wgs84ToGcj02(new JZLocationConverter.LatLng(m.lat, m.lang));
			// A new model is built for each point, and only lat, lang, startPoint and endPoint are
			// set on it.
			LocationModel n = new LocationModel();
			n.lat = p.latitude;
			n.lang = p.longitude;
			n.startPoint = m.startPoint;
			n.endPoint = m.endPoint;
			result.add(n);
		}
		return result;
	}
}
