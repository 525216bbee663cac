// Stand-in for the AMap 3D map SDK's AMap: keeps the markers, circles, polylines and camera it is
// given (tests read them through the getters) and tells its listeners on the main looper.
package com.amap.api.maps;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class AMap {
	public static final int MAP_TYPE_NORMAL = 1;
	static final float MIN_ZOOM = 3, MAX_ZOOM = 20;

	public interface OnCameraChangeListener {
		void onCameraChange(CameraPosition position);

		void onCameraChangeFinish(CameraPosition position);
	}

	public interface OnMapLoadedListener {
		void onMapLoaded();
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnMapClickListener {
		void onMapClick(LatLng latLng);
	}

	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}

	final View view;
	private final Handler main = new Handler(Looper.getMainLooper());
	private final List<Marker> markers = new ArrayList<>();
	private final List<Circle> circles = new ArrayList<>();
	private final List<Polyline> polylines = new ArrayList<>();
	private final UiSettings uiSettings = new UiSettings();
	// The real SDK starts over Beijing at zoom 10.
	private CameraPosition camera = new CameraPosition(new LatLng(39.90923, 116.397428), 10, 0, 0);
	private OnCameraChangeListener cameraListener;
	private OnMapLoadedListener loadedListener;
	private boolean loadedPosted;
	private MyLocationStyle myLocationStyle;
	private boolean myLocationEnabled;
	private boolean trafficEnabled;
	private int mapType = MAP_TYPE_NORMAL;

	AMap(View view) {
		this.view = view;
	}

	public Marker addMarker(MarkerOptions options) {
		Marker m = new Marker(markers, options);
		markers.add(m);
		return m;
	}

	public Circle addCircle(CircleOptions options) {
		Circle c = new Circle(circles, options);
		circles.add(c);
		return c;
	}

	public Polyline addPolyline(PolylineOptions options) {
		Polyline p = new Polyline(polylines, options);
		polylines.add(p);
		return p;
	}

	public List<Marker> getMapScreenMarkers() {
		// Returns every marker in the list whether or not it lies in the view, unlike AMap's
		// getMapScreenMarkers, which returns only the markers on screen.
		return new ArrayList<>(markers);
	}

	/** Stand-in only: the circles now on the map. */
	public List<Circle> getCircles() {
		return new ArrayList<>(circles);
	}

	/** Stand-in only: the polylines now on the map. */
	public List<Polyline> getPolylines() {
		return new ArrayList<>(polylines);
	}

	public void clear() {
		markers.clear();
		circles.clear();
		polylines.clear();
	}

	/** Moves at once; the listener hears onCameraChange then onCameraChangeFinish, posted. */
	public void moveCamera(CameraUpdate update) {
		LatLng target = camera.target;
		float zoom = camera.zoom;
		if (update.bounds != null) {
			LatLng sw = update.bounds.southwest, ne = update.bounds.northeast;
			target = new LatLng((sw.latitude + ne.latitude) / 2, (sw.longitude + ne.longitude) / 2);
			double dx = Projection.x(ne.longitude) - Projection.x(sw.longitude);
			double dy = Projection.y(sw.latitude) - Projection.y(ne.latitude);
			int w = Math.max(view.getWidth() - 2 * update.padding, 1);
			int h = Math.max(view.getHeight() - 2 * update.padding, 1);
			zoom = (float) (Math.log(Math.min(w / (256 * dx), h / (256 * dy))) / Math.log(2));
		}
		if (update.target != null) {
			target = update.target;
		}
		if (!Float.isNaN(update.zoom)) {
			zoom = update.zoom;
		}
		final CameraPosition p = new CameraPosition(target, Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom)), 0, 0);
		camera = p;
		main.post(() -> {
			if (cameraListener != null) {
				cameraListener.onCameraChange(p);
				cameraListener.onCameraChangeFinish(p);
			}
		});
	}

	public CameraPosition getCameraPosition() {
		return camera;
	}

	public Projection getProjection() {
		return new Projection(this);
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public void setOnCameraChangeListener(OnCameraChangeListener listener) {
		cameraListener = listener;
	}

	/** The listener hears onMapLoaded once, posted after the first call. */
	public void setOnMapLoadedListener(OnMapLoadedListener listener) {
		loadedListener = listener;
		if (!loadedPosted) {
			loadedPosted = true;
			main.post(() -> {
				if (loadedListener != null) {
					loadedListener.onMapLoaded();
				}
			});
		}
	}

	// Nothing is tapped on a stand-in map, so these listeners are never called.
	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
	}

	public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
	}

	public void setMyLocationStyle(MyLocationStyle style) {
		myLocationStyle = style;
	}

	public MyLocationStyle getMyLocationStyle() {
		return myLocationStyle;
	}

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
	}

	public boolean isMyLocationEnabled() {
		return myLocationEnabled;
	}

	public void setMyLocationRotateAngle(float angle) {
	}

	public void setMapType(int type) {
		mapType = type;
	}

	public int getMapType() {
		return mapType;
	}

	public void setTrafficEnabled(boolean enabled) {
		trafficEnabled = enabled;
	}

	public boolean isTrafficEnabled() {
		return trafficEnabled;
	}
}
