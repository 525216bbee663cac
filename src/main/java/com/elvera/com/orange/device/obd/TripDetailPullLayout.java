/*
 * Shows one trip in detail: a square map header draws the trip's track with start and end markers,
 * and a content area shows the trip's statistics. setData stores the activity, trip and device,
 * fills the statistics at once and asks the network for the track points. A successful response
 * converts the points through CoordinateUtil, redraws the map through setUpMap and fits the camera
 * around the first, middle and last point. Drawing a start or end marker also starts a reverse
 * geocode, whose address is stored in startAddress or endAddress and posted to mHandler, which
 * writes both labels. The header buttons change showType and currentZoom and redraw, or step the
 * camera zoom.
 */
package com.elvera.com.orange.device.obd;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.android.volley.VolleyError;
import com.elvera.com.R;
import com.elvera.com.orange.model.DeviceInfo;
import com.elvera.com.orange.model.LocationModel;
import com.elvera.com.orange.model.TraceModel;
import com.elvera.com.orange.network.MncNetworkUtils;
import com.elvera.com.orange.network.model.TraceDetailResponse;
import com.elvera.com.orange.ui.pulltozoom.PullToZoomLayout;
import com.elvera.com.utils.CoordinateUtil;

import java.util.ArrayList;
import java.util.List;

public class TripDetailPullLayout extends PullToZoomLayout implements View.OnClickListener,
		AMap.OnCameraChangeListener {

	private MapView mMapView;
	private AMap mAMap;
	/**
	 * Starts empty and is replaced, not appended to, by each successful response.
	 */
	private List<LocationModel> trackPoints = null;
	/**
	 * Set by setUpMap when it reaches a flagged point; getAddress reads these, so the matching one
	 * must be set before it runs.
	 */
	private LatLng startLatLng;
	private LatLng endLatLng;
	private DeviceInfo mDeviceInfo;
	private TraceModel mTraceModel;
	/**
	 * Reused for both markers; each addMarker call receives the options built just before it.
	 */
	private MarkerOptions markerOptions;
	/**
	 * Zoom used when setUpMap centres on a marker; it follows camera gestures and the zoom
	 * buttons.
	 */
	private float currentZoom = 18f;
	private TripDetailActivityV2 mActivity;
	/**
	 * Paging window for the track request: offset grows by 10000 once the camera settles, if
	 * offset + currentCount is still below totalCount.
	 */
	private int offset = 0;
	private int limit = 10000;
	private int currentCount;
	private int totalCount = 0;
	/**
	 * Empty until a geocode answers; both labels are rewritten on every message, so the side not
	 * yet answered keeps showing its current value.
	 */
	private String startAddress = "";
	private String endAddress = "";
	/**
	 * Geocode callbacks post message 100 here, so the label updates run on this handler's thread
	 * rather than inside the callback.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 100) {
				updateView(startAddress , endAddress);
			}
		}
	};
	private int showType = 0;//0 为两端  1为起点  2为终点

	public TripDetailPullLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public TripDetailPullLayout(Context context) {
		this(context, null);
		init();
	}

	/**
	 * trackPoints starts as an empty list, so setUpMap and the 'all' button see size zero, not
	 * null, before data arrives.
	 */
	private void init() {
		setZoomEnabled(false);
		initHeadView();
		trackPoints = new ArrayList<>();
	}

	private void initHeadView() {
		View header = View.inflate(getContext(), R.layout.header_map, null);
		setHeaderView(header);
		mMapView = (MapView) header.findViewById(R.id.map);
		// The header is square, as tall as it is wide.
		setHeaderViewSize(mScreenWidth, mScreenWidth);
		header.findViewById(R.id.start).setOnClickListener(this);
		header.findViewById(R.id.end).setOnClickListener(this);
		header.findViewById(R.id.all).setOnClickListener(this);
		header.findViewById(R.id.upZoom).setOnClickListener(this);
		header.findViewById(R.id.downZoom).setOnClickListener(this);
	}

	public MapView getMapView() {
		return mMapView;
	}

	/**
	 * Must run before anything that draws the map: request reads mActivity, mTraceModel and
	 * mDeviceInfo, and updateView reads the trip.
	 */
	public void setData(TripDetailActivityV2 activity,TraceModel traceModel, DeviceInfo deviceInfo) {
		mActivity = activity;
		mTraceModel = traceModel;
		mDeviceInfo = deviceInfo;
		request();
		updateView();
	}


	/**
	 * Called through mHandler after each geocode result.
	 */
	public void updateView(String start, String end) {
		((TextView) mContentView.findViewById(R.id.start_pos)).setText(start);
		((TextView) mContentView.findViewById(R.id.end_pos)).setText(end);
	}


	/**
	 * Does nothing while no trip is set. Values get one decimal by scaling, rounding and dividing
	 * as floats.
	 */
	public void updateView() {
		if (mTraceModel != null) {
			// Meters to one decimal of thousands, e.g. 12345 / 100 = 123.45, rounds to 123, then /
			// 10 gives 12.3.
			float value = Math.round(mTraceModel.thisRunMeter / 100.f);
			value = value / 10.0f;
			((TextView) mContentView.findViewById(R.id.run_miles)).setText(String.valueOf(value));

			((TextView) mContentView.findViewById(R.id.run_time)).setText(String.valueOf((mTraceModel.endTime - mTraceModel.startTime) / 60000));

			// The cast to float comes before the division, so 53.46 gives 534.6, then 535, then
			// 53.5 rather than an integer 53.
			value = (float) Math.round(mTraceModel.avgSpeed * 10) / 10;
			((TextView) mContentView.findViewById(R.id.run_speed)).setText(String.valueOf(value));

			value = (float) Math.round(mTraceModel.maxSpeed * 10) / 10;
			((TextView) mContentView.findViewById(R.id.run_top_speed)).setText(String.valueOf(value));

			value = (float) Math.round(mTraceModel.oilUsed * 10) / 10;
			((TextView) mContentView.findViewById(R.id.run_oil_cost)).setText(String.valueOf(value));

			// oilUsed per meter scaled by a million, then divided by 10 below, e.g. 3.2 over 40000
			// m gives 3200000 / 40000 = 80, then 8.0, which is oil per 100 km.
			value = Math.round(mTraceModel.oilUsed * 1000000 / mTraceModel.thisRunMeter);

			// A trip with zero distance shows 0 instead of the quotient.
			if (mTraceModel.thisRunMeter == 0) {
				value = 0;
			} else {
				value = value / 10;
			}

			((TextView) mContentView.findViewById(R.id.run_oil_cost_per)).setText(String.valueOf(value));

			((TextView) mContentView.findViewById(R.id.acc_count)).setText(String.valueOf(mTraceModel.rapidAccTimes));

			((TextView) mContentView.findViewById(R.id.brake_count)).setText(String.valueOf(mTraceModel.rapidDecTimes));

			((TextView) mContentView.findViewById(R.id.warm_time)).setText(String.valueOf(mTraceModel.warmDuration) + "s");
		}
	}

	/**
	 * 设置一些amap的属性
	 */
	private void setUpMap() {
		// The map, its camera listener and its type are set up once; later calls reuse mAMap.
		if (mAMap == null) {
			mAMap = mMapView.getMap();
			mAMap.setOnCameraChangeListener(this);
			mAMap.setMapType(AMap.MAP_TYPE_NORMAL);
		}
		// Clearing first lets the start and end buttons call this again without stacking markers
		// and lines.
		mAMap.clear();
		int pointCount = trackPoints.size();
		if (pointCount > 0) {
			PolylineOptions polylineOptions = new PolylineOptions();
			for (int i = 0; i < pointCount; i++) {
				LocationModel latLngModel = trackPoints.get(i);
				LatLng latLng = new LatLng(latLngModel.lat, latLngModel.lang);
				polylineOptions.add(latLng);
				int startPoint = latLngModel.startPoint;
				int endPoint = latLngModel.endPoint;
				// A start marker is placed only when the first point carries the start flag; the
				// camera always centres on it at currentZoom, whatever showType is.
				if (startPoint == 1 && i==0) {
					startLatLng = latLng;
					getAddress(true);
					mAMap.moveCamera(CameraUpdateFactory.newLatLngZoom(startLatLng, currentZoom));
					// Anchors 0.25 and 0.75 shift the two icons in opposite directions from their
					// points.
					markerOptions = new MarkerOptions().anchor(0.25f, 0.25f).visible(true).position(startLatLng).icon(BitmapDescriptorFactory.fromResource(R.drawable.blue_start_marker)).draggable(false);
					mAMap.addMarker(markerOptions);
				}
				// Every point flagged as an end gets a marker and a geocode; the camera moves to
				// it only when showType is 2.
				if (endPoint == 1) {
					endLatLng = latLng;
					getAddress(false);
					if (showType == 2) {
						mAMap.moveCamera(CameraUpdateFactory.newLatLngZoom(endLatLng, currentZoom));
					}
					markerOptions = new MarkerOptions().anchor(0.75f, 0.75f).visible(true).position(endLatLng).icon(BitmapDescriptorFactory.fromResource(R.drawable.end_maker)).draggable(false);
					mAMap.addMarker(markerOptions);
				}
			}

			List<BitmapDescriptor> texturesList = new ArrayList<>();
			texturesList.add(BitmapDescriptorFactory.fromResource(R.drawable.map_alr_night));
			List<Integer> texIndexList = new ArrayList<>();
			texIndexList.add(0);
			// The line is drawn with a custom texture, width 30 and the trace colour.
			polylineOptions.setCustomTexture(BitmapDescriptorFactory.fromResource(R.drawable.map_alr_night));
			polylineOptions.width(30).color(getResources().getColor(R.color.trace_color));
			mAMap.addPolyline(polylineOptions);
		} else {
			// With no points the map stays cleared and a long toast is shown instead.
			Toast.makeText(getContext() , "没有移动轨迹" , Toast.LENGTH_LONG).show();
		}
		// Location style and map settings are applied on every call, even when there is no track.
		MyLocationStyle myLocationStyle;
		myLocationStyle = new MyLocationStyle();
		myLocationStyle.strokeColor(getResources().getColor(R.color.trace_color));
		myLocationStyle.strokeWidth(20);
		mAMap.setMyLocationStyle(myLocationStyle);
		mAMap.getUiSettings().setZoomControlsEnabled(false);
		mAMap.setMapType(AMap.MAP_TYPE_NORMAL);
		mAMap.setTrafficEnabled(false);
	}

	/**
	 * Shows loading, then asks for this trip's points for the device, within the current offset
	 * and limit.
	 */
	private void request() {
		mActivity.showLoading();

		MncNetworkUtils.getTraceDetail(mTraceModel.trackIndex, offset, limit, String.valueOf(mDeviceInfo
				.deviceId), new MncNetworkUtils.ResponseListener() {
			@Override
			public <T> void onResponse(T response) {
				mActivity.hideLoading();
				// The catch also covers a response of another type, which fails the cast.
				try {
					TraceDetailResponse res = (TraceDetailResponse) response;
					if (res.isSuccess()) {
						trackPoints = CoordinateUtil.transformFromWGSToGCJ(getContext() , res.data.dataList);
						setUpMap();
						// The bounds cover only the first, middle and last point; with one point,
						// size / 2 is 0, so all three are the same. An empty list throws here and
						// the catch logs it, after setUpMap has shown its toast.
						LatLngBounds bounds = new LatLngBounds.Builder().include(new LatLng(trackPoints.get(trackPoints.size() /2).lat, trackPoints.get(trackPoints.size() /2).lang))
								.include(new LatLng(trackPoints.get(0).lat, trackPoints.get(0).lang))
								.include(new LatLng(trackPoints.get(trackPoints.size()-1).lat, trackPoints.get(trackPoints.size()-1).lang)).build();
						// A 40-pixel padding keeps the outer points off the map edge.
						mAMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 40));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				// On a network error the activity shows its retry state.
				mActivity.showRetry();
			}
		});

	}

	/**
	 * Starts an asynchronous reverse geocode of startLatLng or endLatLng; the one chosen must
	 * already be set or this throws a NullPointerException.
	 */
	private void getAddress(final boolean isStart) {
		GeocodeSearch geocoderSearch =new GeocodeSearch(getContext());
		geocoderSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
			@Override
			public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int rCode) {
				// A null result is ignored, so the label keeps its earlier text.
				if (regeocodeResult!=null) {
					if (isStart) {
						startAddress = regeocodeResult.getRegeocodeAddress().getFormatAddress();
					} else {
						endAddress = regeocodeResult.getRegeocodeAddress().getFormatAddress();
					}
					mHandler.sendEmptyMessage(100);
				}
			}
			@Override
			public void onGeocodeSearched(GeocodeResult geocodeResult, int rCode) {
			}
		});
		LatLonPoint latLonPoint;
		if (isStart) {
			latLonPoint = new LatLonPoint(startLatLng.latitude , startLatLng.longitude);
		} else {
			latLonPoint = new LatLonPoint(endLatLng.latitude , endLatLng.longitude);
		}
		// Searches within a radius of 100 meters using the AMap coordinate system.
		RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 100, GeocodeSearch
				.AMAP);
		geocoderSearch.getFromLocationAsyn(query);
	}

	@Override
	public void onCameraChange(CameraPosition cameraPosition) {

	}

	@Override
	public void onCameraChangeFinish(CameraPosition cameraPosition) {
		// Keeps currentZoom in step with gestures, so the zoom buttons step from the real level.
		if (cameraPosition != null) {
			currentZoom = cameraPosition.zoom;
		}
		// Requests the next page only while points remain; offset must grow by the same 10000 that
		// request passes as limit.
		if (offset + currentCount < totalCount) {
			offset += 10000;
			request();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// Both marker buttons redraw at zoom 21. With showType 2 the end point's camera move
			// comes after the start's, so the end wins; showType 1 leaves the camera on the start.
			case R.id.end:
				showType = 2;
				currentZoom = 21f;
				setUpMap();
				break;
			case R.id.upZoom:
				currentZoom = currentZoom + 1;
				mMapView.getMap().moveCamera(CameraUpdateFactory.zoomTo(currentZoom));
				break;
			case R.id.downZoom:
				// Steps down only while the zoom is above 1, so 1.5 becomes 0.5 but 1 stays 1.
				if (currentZoom > 1) {
					currentZoom = currentZoom - 1;
				}
				mMapView.getMap().moveCamera(CameraUpdateFactory.zoomTo(currentZoom));
				break;
			case R.id.start:
				showType = 1;
				currentZoom = 21f;
				setUpMap();
				break;
			case R.id.all:
				// Fits the same three-point bounds used after loading; the size check stops the
				// index lookups from throwing on an empty list.
				if (trackPoints != null && trackPoints.size() > 0) {
					LatLngBounds bounds = new LatLngBounds.Builder().include(new LatLng(trackPoints.get(trackPoints.size() /2).lat, trackPoints.get(trackPoints.size() /2).lang))
							.include(new LatLng(trackPoints.get(0).lat, trackPoints.get(0).lang))
							.include(new LatLng(trackPoints.get(trackPoints.size()-1).lat, trackPoints.get(trackPoints.size()-1).lang)).build();
					mAMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 40));
				}
				break;
		}
	}
}
