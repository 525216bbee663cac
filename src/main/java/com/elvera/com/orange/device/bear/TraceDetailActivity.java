/*
 * Shows one recorded device trace on an AMap map and lets the user step through a list of traces
 * passed in with the launching intent. onCreate reads the chosen trace, the whole list as JSON,
 * the device id and the list position, fills the date and time labels, and calls
 * getTraceFromIndex. That method's network callback converts the returned points to GCJ-02,
 * redraws them through initMap and setUpMap, and fits the camera to the track. The position field
 * is shared state: the arrow buttons move it, and the callback compares it with the value it
 * started with so that stale answers are ignored. The start, end and all buttons re-aim the camera
 * over the loaded points, while camera events keep currentZoom in step with the map.
 */
package com.elvera.com.orange.device.bear;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.PolylineOptions;
import com.android.volley.VolleyError;
import com.elvera.com.R;
import com.elvera.com.orange.model.LocationModel;
import com.elvera.com.orange.model.TraceModel;
import com.elvera.com.orange.network.MncNetworkUtils;
import com.elvera.com.orange.network.model.TraceDetailResponse;
import com.elvera.com.orange.ui.CustomProgressDialog;
import com.elvera.com.orange.ui.common.BaseActivity;
import com.elvera.com.utils.CoordinateUtil;
import com.elvera.com.utils.DateTimeUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Acts as its own listener for button clicks, marker clicks and camera changes, so all three are
 * registered with this.
 */
public class TraceDetailActivity extends BaseActivity implements View.OnClickListener, AMap.OnMarkerClickListener, AMap.OnCameraChangeListener {
    private final static String TAG = "TraceDetailActivity";

    private MapView mapView;
    /**
     * offset and limit go out with every detail request as the first point index and the page
     * size; offset starts at 0 and only onCameraChangeFinish advances it.
     */
    int offset = 0;
    int limit = 10000;
    int totalCount = 0;
    int pageSize;
    int currentCount;
    ImageView upZoom, downZoom;
    private MarkerOptions markerOptions;
    private LatLng oldll;
    private LatLng ll;

    private TraceModel traceModel;
    private String deviceId;
    /**
     * Zoom level used by the zoom buttons and by setUpMap; onCameraChangeFinish overwrites it with
     * the map's real zoom after each camera move.
     */
    float currentZoom = 15;
    float allZoom = 8;
    float lastZoom = 15.5f;

    LatLng endLatLng, startLatLng;
    double allKm;
    double thisKm;
    private AMap aMap;
    private ImageView startPointImage;
    private ImageView endPointImage;
    private ImageView allPointImage;
    private TextView date_time;
    private TextView start_time;
    private TextView end_time;
    private ImageView date_left;
    private ImageView date_right;
    /**
     * Index into traceModels of the trace on screen; the arrow handlers keep it between 0 and the
     * list size minus one.
     */
    private int position;
    /**
     * GCJ-02 points of the trace on screen, replaced on each successful response and read by
     * setUpMap and the all button.
     */
    private List<LocationModel> trackPoints = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trace_detail);
        setTitle(R.string.trace_detail);
        setBackIcon(R.drawable.back_blue);
        disableActionDivider();

        // Failures while reading the extras are printed and skipped, leaving the affected fields
        // as they were.
        try {
            traceModel = (TraceModel) getIntent().getSerializableExtra("traceModel");
            // The full list arrives as a JSON string and is parsed into TraceModel objects for the
            // arrow buttons to step through.
            traceModels = new ArrayList<>(JSON.parseArray(getIntent().getStringExtra("traceModels"), TraceModel.class));
            deviceId = getIntent().getStringExtra("deviceId");
            position = getIntent().getIntExtra("position", 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        date_left = (ImageView) findViewById(R.id.date_left);
        date_right = (ImageView) findViewById(R.id.date_right);
        date_time = (TextView) findViewById(R.id.date_time);
        start_time = (TextView) findViewById(R.id.start_time);
        end_time = (TextView) findViewById(R.id.end_time);

        date_left.setOnClickListener(this);
        date_right.setOnClickListener(this);

        mapView = (MapView) findViewById(R.id.map);
        // MapView must get onCreate with the saved state before getMap is used; the lifecycle
        // overrides below forward the remaining calls.
        mapView.onCreate(savedInstanceState);
        aMap = mapView.getMap();
        aMap.setOnCameraChangeListener(this);// 监听地图
        startPointImage = (ImageView) findViewById(R.id.start);
        endPointImage = (ImageView) findViewById(R.id.end);
        allPointImage = (ImageView) findViewById(R.id.all);
        upZoom = (ImageView) findViewById(R.id.upZoom);
        downZoom = (ImageView) findViewById(R.id.downZoom);
        loadingView = CustomProgressDialog.newInstance(this);
        upZoom.setOnClickListener(this);
        downZoom.setOnClickListener(this);
        startPointImage.setOnClickListener(this);
        endPointImage.setOnClickListener(this);
        allPointImage.setOnClickListener(this);

        String startTime = String.valueOf(traceModel.startTime);
        String endTime = String.valueOf(traceModel.endTime);

        // startTime and endTime go through their string form into Date, so they are read as epoch
        // milliseconds; the date label is taken from the start time only.
        String yearTime = DateTimeUtil.getTime(new Date(Long.valueOf(startTime)), "yyyy-MM-dd");
        String hTimeStart = DateTimeUtil.getTime(new Date(Long.valueOf(startTime)), "HH:mm");
        String hTimeEnd = DateTimeUtil.getTime(new Date(Long.valueOf(endTime)), "HH:mm");
        date_time.setText(yearTime);
        start_time.setText(hTimeStart);
        end_time.setText(hTimeEnd);
        trackPoints = new ArrayList<LocationModel>();
        // The track is drawn only after this request returns; the map above already takes the
        // zoom and arrow buttons.
        getTraceFromIndex(traceModel);
    }

    /**
     * Redraws from scratch: clear removes the old polyline and markers, so repeated calls from
     * buttons or responses do not stack copies.
     */
    private void initMap() {
        if (aMap == null) {
            aMap = mapView.getMap();
            aMap.setOnCameraChangeListener(this);// 监听地图
        }
        aMap.clear();
        setUpMap();
    }

    /**
     * Draws trackPoints as one textured polyline with start and end markers and aims the camera
     * according to showType, then applies fixed map settings; with no points it only shows a toast
     * and applies the settings.
     */
    private void setUpMap() {
        int pointCount = trackPoints.size();
        if (pointCount > 0) {
            PolylineOptions polylineOptions = new PolylineOptions();
            for (int i = 0; i < pointCount; i++) {
                LocationModel latLngModel = trackPoints.get(i);
                LatLng latLng = new LatLng(latLngModel.lat, latLngModel.lang);
                polylineOptions.add(latLng);
                int startPoint = latLngModel.startPoint;
                int endPoint = latLngModel.endPoint;
                // Raises currentZoom to at least 18 before any camera move here, e.g. 15 becomes
                // 18 while 21 from the start or end button stays 21.
                if (currentZoom <= 18) currentZoom = 18;
                // The start marker is placed only when the first point carries the start flag, so
                // a flag on a later point is ignored; for every showType the camera goes to the
                // start here, and with showType 2 the end block then moves it again.
                if (startPoint == 1 && i == 0) {// 开始位置
                    startLatLng = latLng;
                    if (showType == 1) {
                        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(startLatLng, currentZoom));
                    } else {
                        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(startLatLng, currentZoom));
                    }
                    // 添加起点标记
                    markerOptions = new MarkerOptions().anchor(0.25f, 0.25f)
                            .visible(true).position(startLatLng)
                            .icon(BitmapDescriptorFactory
                                    .fromResource(R.drawable.blue_start_marker))
                            .draggable(false);
                    aMap.addMarker(markerOptions);
                }
                // Every point with the end flag gets its own end marker and enables the end and
                // all buttons; with showType 2 the camera ends on the last flagged point.
                if (endPoint == 1) {// 结束位置
                    endPointImage.setEnabled(true);
                    allPointImage.setEnabled(true);
                    endLatLng = latLng;
                    if (showType == 2) {
                        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(endLatLng, currentZoom));
                    }
                    // 添加终点标记
                    markerOptions = new MarkerOptions().anchor(0.75f, 0.75f)
                            .visible(true).position(endLatLng)
                            .icon(BitmapDescriptorFactory
                                    .fromResource(R.drawable.end_maker))
                            .draggable(false);
                    aMap.addMarker(markerOptions);
                }

            }
            //定义一个图片数组
            List<BitmapDescriptor> texturesList = new ArrayList<BitmapDescriptor>();
            texturesList.add(BitmapDescriptorFactory.fromResource(R.drawable.map_alr_night));

            //定义一个存储纹理的索引数组，类型必须是整数类型。
            List<Integer> texIndexList = new ArrayList<Integer>();
            texIndexList.add(0);
            polylineOptions.setCustomTexture(BitmapDescriptorFactory.fromResource(R.drawable.map_alr_night));
            // The line is drawn with the texture at width 30 in the trace colour.
            polylineOptions.width(30.0f).color(getResources().getColor(R.color.trace_color));// 线宽度，线颜色
            aMap.addPolyline(polylineOptions);
        } else {
            Toast.makeText(this, "没有移动轨迹", Toast.LENGTH_LONG).show();

        }
        // 初始化定位
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        myLocationStyle.strokeColor(getResources().getColor(R.color.trace_color));
        myLocationStyle.strokeWidth(20.0f);
        aMap.setMyLocationStyle(myLocationStyle);
        aMap.setOnMarkerClickListener(this);
        UiSettings uiSetting = aMap.getUiSettings();
        uiSetting.setMyLocationButtonEnabled(true);
        uiSetting.setScaleControlsEnabled(true);
        // My-location is switched on and then off again, so the location layer ends up disabled
        // while the style set above stays in place.
        aMap.setMyLocationEnabled(true);
        aMap.getUiSettings().setZoomControlsEnabled(false);
        aMap.setMyLocationEnabled(false);
        aMap.setMapType(AMap.MAP_TYPE_NORMAL);
        // false代表不开启实时交通状况
        aMap.setTrafficEnabled(false);
    }

    /**
     * Requests one trace's points by its trackIndex with the current offset, limit and deviceId,
     * and keeps the loading dialog up until an answer arrives.
     */
    private void getTraceFromIndex(TraceModel traceModel) {
        showLoading();
        // Snapshots position so the callback can tell whether the user has since moved to another
        // trace, e.g. a request started at 2 is ignored if the arrows have moved position to 3.
        final int index = position;
        MncNetworkUtils.getTraceDetail(traceModel.trackIndex, offset, limit, deviceId, new MncNetworkUtils.ResponseListener() {
            @Override
            public <T> void onResponse(T response) {
                // An answer for a trace the arrows have already left is dropped.
                if (index != position) {
                    return;
                }
                hideLoading();
                try {
                    TraceDetailResponse res = (TraceDetailResponse) response;
                    if (res.isSuccess()) {
                        // Converts from WGS-84 to GCJ-02, the coordinate system AMap draws in,
                        // before initMap draws the points.
                        trackPoints = CoordinateUtil.transformFromWGSToGCJ(TraceDetailActivity.this, res.data.dataList);
                        initMap();
                        // 要显示完所有轨迹
                        LatLngBounds bounds = new LatLngBounds.Builder()
                                .include(new LatLng(trackPoints.get(trackPoints.size() / 2).lat, trackPoints.get(trackPoints.size() / 2).lang))
                                .include(new LatLng(trackPoints.get(0).lat, trackPoints.get(0).lang))
                                .include(new LatLng(trackPoints.get(trackPoints.size() - 1).lat, trackPoints.get(trackPoints.size() - 1).lang)).build();
                        // The bounds include only the middle, first and last points (for 7 points:
                        // indexes 3, 0 and 6), so only those three are sure to be in view, with 40
                        // pixels of padding. With an empty list these get calls throw into the
                        // catch below after setUpMap has shown its toast.
                        aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 40));// 第二个参数为四周留空宽度。
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed request swaps the loading view for the retry view; trackPoints and the
                // map keep what they had.
                showRetry();
            }
        });
    }

    /**
     * 0 until a button is used, 1 after the start button, 2 after the end button; setUpMap reads
     * it to pick the camera target.
     */
    private int showType = 0;

    public ArrayList<TraceModel> traceModels;

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.end:
                // showType 2 with zoom 21 makes the redraw close in on the end point.
                showType = 2;
                currentZoom = 21;
                initMap();
                break;
            case R.id.date_left:// 上一条轨迹
                // Steps back only when not already at the first trace; the labels change at once,
                // the map is cleared, and the new points arrive later through getTraceFromIndex.
                if (position != 0) {
                    --position;
                    TraceModel traceModel_left = traceModels.get(position);
                    String startTime = String.valueOf(traceModel_left.startTime);
                    String endTime = String.valueOf(traceModel_left.endTime);

                    String yearTime = DateTimeUtil.getTime(new Date(Long.valueOf(startTime)), "yyyy-MM-dd");
                    String hTimeStart = DateTimeUtil.getTime(new Date(Long.valueOf(startTime)), "HH:mm");
                    String hTimeEnd = DateTimeUtil.getTime(new Date(Long.valueOf(endTime)), "HH:mm");
                    date_time.setText(yearTime);
                    start_time.setText(hTimeStart);
                    end_time.setText(hTimeEnd);
                    aMap.clear();
                    getTraceFromIndex(traceModel_left);
                }

                break;
            case R.id.date_right:// 下一条轨迹
                // Steps forward only when not already at the last trace, following the same order
                // as the left arrow.
                if (position != traceModels.size() - 1) {
                    ++position;
                    TraceModel traceModel_right = traceModels.get(position);
                    String startTime = String.valueOf(traceModel_right.startTime);
                    String endTime = String.valueOf(traceModel_right.endTime);

                    String yearTime = DateTimeUtil.getTime(new Date(Long.valueOf(startTime)), "yyyy-MM-dd");
                    String hTimeStart = DateTimeUtil.getTime(new Date(Long.valueOf(startTime)), "HH:mm");
                    String hTimeEnd = DateTimeUtil.getTime(new Date(Long.valueOf(endTime)), "HH:mm");
                    date_time.setText(yearTime);
                    start_time.setText(hTimeStart);
                    end_time.setText(hTimeEnd);
                    aMap.clear();
                    getTraceFromIndex(traceModel_right);
                }

                break;
            case R.id.upZoom:
                // currentZoom has no upper bound here; the next onCameraChangeFinish replaces it
                // with the camera's zoom.
                currentZoom += 1;
                aMap.moveCamera(CameraUpdateFactory.zoomTo(currentZoom));
                break;
            case R.id.downZoom:
                // Lowers the zoom only while it is above 1, e.g. 3 becomes 2 but 1 stays 1.
                if (currentZoom > 1) {
                    currentZoom -= 1;
                }
                aMap.moveCamera(CameraUpdateFactory.zoomTo(currentZoom));
                break;
            case R.id.start:
                // showType 1 with zoom 21 makes the redraw close in on the start point.
                showType = 1;
                currentZoom = 21;
                initMap();
                break;
            case R.id.all:
                // Fits the same three-point bounds as the response handler and does nothing while
                // no points are loaded.
                if (trackPoints != null && trackPoints.size() > 0) {
                    LatLngBounds bounds = new LatLngBounds.Builder()
                            .include(new LatLng(trackPoints.get(trackPoints.size() / 2).lat, trackPoints.get(trackPoints.size() / 2).lang))
                            .include(new LatLng(trackPoints.get(0).lat, trackPoints.get(0).lang))
                            .include(new LatLng(trackPoints.get(trackPoints.size() - 1).lat, trackPoints.get(trackPoints.size() - 1).lang)).build();
                    aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 40));// 第二个参数为四周留空宽度。
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each lifecycle override forwards the same event to mapView, which needs these calls to
        // run and release the map.
        mapView.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Returning false leaves the click to the map's default marker handling.
        return false;
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
    }

    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        // Keeps currentZoom equal to the zoom the map settled on, so the zoom buttons step from
        // the real level.
        if (null != cameraPosition) {
            currentZoom = cameraPosition.zoom;
            Log.i("MNC", "currentZoom==================" + cameraPosition.zoom);
        }
        // Asks for the next page only while offset plus currentCount is below totalCount; offset
        // grows by 10000, the same as limit, so the next request starts where the previous page
        // ended, for the trace at position.
        if ((offset + currentCount) < totalCount) {
            offset += 10000;
            Log.i(TAG, "start point===" + offset + " currentZoom==" + currentZoom);
            getTraceFromIndex(traceModels.get(position));
        }
    }

}
