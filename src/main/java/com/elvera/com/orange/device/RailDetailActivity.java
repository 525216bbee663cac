/*
 * Shows one stored rail (a RailModel with name, centre, radius and location name) on an AMap map
 * and lets the user edit the name, radius and position before sending the update to the server.
 * Name edits go to a separate activity and come back through onActivityResult. Radius edits go
 * through a wheel popup that updates the label and the drawn circle. Position edits run as a
 * chain: when the camera stops, its target is reverse-geocoded, that result starts a nearby POI
 * search, and the POIs fill a list whose picked item moves the circle and marker. The three text
 * labels and the mLatNew/mLngNew pair are the shared state that onSave reads.
 */
package com.elvera.com.orange.device;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeAddress;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.android.volley.VolleyError;
import com.elvera.com.R;
import com.elvera.com.orange.model.DeviceInfo;
import com.elvera.com.orange.model.RailModel;
import com.elvera.com.orange.network.MncNetworkUtils;
import com.elvera.com.orange.network.model.BaseResponse;
import com.elvera.com.orange.ui.common.BaseActivity;
import com.elvera.com.orange.ui.wheelPicker.core.AbstractWheelPicker;
import com.elvera.com.orange.ui.wheelPicker.view.WheelCrossPicker;
import com.elvera.com.orange.ui.wheelPicker.view.WheelStraightPicker;
import com.elvera.com.utils.CoordinateUtil;
import com.elvera.com.utils.JZLocationConverter;
import com.elvera.com.utils.ToastUtil;
import com.elvera.com.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity is its own listener for map, search, list and click events, so every callback below
 * runs on it and reads its fields directly.
 */
public class RailDetailActivity extends BaseActivity implements
        AMap.OnMarkerClickListener, AMap.InfoWindowAdapter, AMap.OnMapLoadedListener,
        AMap.OnCameraChangeListener, AMap.OnMapClickListener, PoiSearch.OnPoiSearchListener, GeocodeSearch.OnGeocodeSearchListener, AdapterView.OnItemClickListener,
        View.OnClickListener {
    /**
     * Intent extra keys. onCreate reads both as Serializable, and the code after it reads fields
     * of both models, so callers must supply both.
     */
    public static final String KEY_RAIL_MODEL = "rail_model";
    public static final String KEY_DEVICE_INFO = "key_device_info";
    private static final String TAG = "RailDetailNewActivity";
    /**
     * Request code for the nickname editor. onActivityResult only accepts results that carry it
     * together with RESULT_OK.
     */
    public static final int REQUEST_CODE_NAME = 1;
    private MapView mapView;
    private AMap aMap;
    private UiSettings mUiSettings;
    private RailModel mRailModel;
    private DeviceInfo mDeviceInfo;
    private RelativeLayout next_nickname_layout;
    private RelativeLayout next_position_layout;
    private RelativeLayout next_radius_layout;
    private TextView rail_nickname;
    private TextView rail_position;
    private TextView rail_radius;
    private MarkerOptions markerOptions;
    private TextView listClose;
    private LinearLayout centerView;
    private LinearLayout bottom_layout;


    private PopupWindow mRadiusPopWindow;

    /**
     * Zoom level chosen in onCreate from the stored radius, and reused when a POI is picked.
     */
    private int zoom;
    private ImageView centerImageView;
    private Animation centerMarkerAnimation;
    /**
     * Last clicked marker, kept so that a map tap can hide its info window.
     */
    private Marker currentMarker;


    /**
     * Radius choices shown in the wheel, as decimal strings. Confirm parses the chosen one into
     * the circle radius.
     */
    private List<String> radiusList;
    /**
     * Index into radiusList of the wheel's current item. It is reset to 2 each time the popup
     * opens.
     */
    private int mRangePosition;
    private WheelCrossPicker mTitleOneLevel;

    private GeocodeSearch geoCoderSearch;
    private ListView lvPoiList;
    private PoiSearch poiSearch;
    private PoiResult poiResult;
    /**
     * Query of the latest POI search. onPoiSearched drops results whose query differs from it.
     */
    private PoiSearch.Query query;


    /**
     * Position that onSave sends, kept in WGS-84. Only picking a POI changes it.
     */
    private double mLatNew;
    private double mLngNew;

    private int currentPage = 0;
    private AddressAdapter adapter;
    /**
     * Last camera target, set when the camera stops. doSearchQuery does nothing until it is set.
     */
    private LatLonPoint point;
    private List<PoiItem> poiItems;
    /**
     * Selection flags matched to poiItems by index. After a list click at most one of them is
     * true.
     */
    List<Boolean> selectedFlags;
    /**
     * Starting rail position in map coordinates, used to draw the first circle and marker.
     */
    private LatLng mLatLng;
    /**
     * Circle currently drawn for the rail. A radius confirm resizes it, and a POI pick replaces
     * it.
     */
    private Circle mCircle;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A failed read here is only logged. The lines below dereference both models, so they must
        // be present.
        try {
            mRailModel = (RailModel) getIntent().getSerializableExtra(KEY_RAIL_MODEL);
            mDeviceInfo = (DeviceInfo) getIntent().getSerializableExtra(KEY_DEVICE_INFO);
        } catch (Exception e) {
            e.printStackTrace();
        }

        setContentView(R.layout.activity_rail_detail_new);
        setTitle(R.string.rail_detail);
        setBackText(-1);
        // The back icon and the action text colour follow the device type's theme.
        setBackIcon(DeviceInfo.getBackIconRes(mDeviceInfo.deviceType));
        setActionTextColor(DeviceInfo.getThemeColorRes(mDeviceInfo.deviceType));

        setAction(R.string.save, -1, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onSave();

            }
        });


        mapView = (MapView) findViewById(R.id.map);
        centerMarkerAnimation = AnimationUtils.loadAnimation(this, R.anim.bounce_interpolator);
        next_radius_layout = (RelativeLayout) findViewById(R.id.next_radius_layout);
        next_nickname_layout = (RelativeLayout) findViewById(R.id.next_nickname_layout);
        next_position_layout = (RelativeLayout) findViewById(R.id.next_position_layout);

        rail_radius = (TextView) findViewById(R.id.rail_radius);
        rail_nickname = (TextView) findViewById(R.id.rail_nickname);
        rail_position = (TextView) findViewById(R.id.rail_position);
        bottom_layout = (LinearLayout) findViewById(R.id.address_layout);
        listClose = (TextView) findViewById(R.id.btn_list_close);
        listClose.setTextColor(getResources().getColor(DeviceInfo.getThemeColorRes(mDeviceInfo.deviceType)));

        listClose.setOnClickListener(this);
        next_position_layout.setOnClickListener(this);
        next_nickname_layout.setOnClickListener(this);
        next_radius_layout.setOnClickListener(this);
        centerImageView = (ImageView) findViewById(R.id.centerMarkerImg);
        centerImageView.setVisibility(View.INVISIBLE);
        centerView = (LinearLayout) findViewById(R.id.centerView);
        lvPoiList = (ListView) findViewById(R.id.lvPoiList);
        lvPoiList.setOnItemClickListener(this);


        // The three labels are filled from the stored rail. These labels, not the model, are what
        // onSave sends.
        rail_nickname.setText(mRailModel.defendName);
        rail_radius.setText(String.valueOf(mRailModel.radius));
        rail_position.setText(mRailModel.locationName);
        // A radius of exactly 1500 gets zoom 14 and every other radius gets 15, so 500 gives 15.
        if (mRailModel.radius == 1500) {
            zoom = 14;
        } else {
            zoom = 15;
        }

        // The stored rail position is WGS-84; the map displays GCJ-02
        mLatLng = CoordinateUtil.transformFromWGSToGCJ(this, new LatLng(mRailModel.lat, mRailModel.lang));
        // The saved coordinates start as the unconverted stored values, so saving without picking
        // a POI sends the same position back.
        mLatNew = mRailModel.lat;
        mLngNew = mRailModel.lang;

        radiusList = new ArrayList<>();
        radiusList.add("100");
        radiusList.add("200");
        radiusList.add("500");
        radiusList.add("1000");
        radiusList.add("1500");

        // The MapView must receive onCreate before initMap calls getMap. The lifecycle methods
        // below forward the remaining calls.
        mapView.onCreate(savedInstanceState);
        initMap();
    }


    /**
     * Registers the map listeners, draws the starting circle and centre marker, sets the camera
     * and prepares reverse geocoding.
     */
    private void initMap() {
        // The null check limits listener registration to one pass if initMap runs again. The
        // circle and marker below are still added on every call.
        if (aMap == null) {
            aMap = mapView.getMap();
            mUiSettings = aMap.getUiSettings();
            aMap.setOnMapLoadedListener(this);
            aMap.setOnCameraChangeListener(this);
            aMap.setOnMarkerClickListener(this);
            aMap.setInfoWindowAdapter(this);
            aMap.setOnMapClickListener(this);
            centerMarkerAnimation.setAnimationListener(mMarkerAnimationListener);
        }

        mCircle = aMap.addCircle(new CircleOptions().
                center(mLatLng).radius(mRailModel.radius)
                .strokeColor(Color.GREEN)
                .strokeWidth(5).fillColor(0xAABBCCDD));


        // This first move centres on the rail. The zoomTo below then replaces the zoom with the
        // level chosen in onCreate.
        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(mLatLng, 100));
        markerOptions = new MarkerOptions().anchor(0.5f, 0.5f).visible(true).position(mLatLng).icon(BitmapDescriptorFactory.fromResource(R.drawable.rail_icon_blue)).draggable(false);
        aMap.addMarker(markerOptions);


        MyLocationStyle myLocationStyle = new MyLocationStyle();
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.person_position));
        // A transparent stroke and fill leave only the person icon to mark the user's own
        // location.
        myLocationStyle.strokeColor(Color.argb(0, 0, 0, 0));
        myLocationStyle.radiusFillColor(Color.argb(0, 0, 0, 0));
        myLocationStyle.strokeWidth(0);
        aMap.moveCamera(CameraUpdateFactory.zoomTo(zoom));
        aMap.setMyLocationStyle(myLocationStyle);
        aMap.setMyLocationRotateAngle(180);
        mUiSettings.setScaleControlsEnabled(false);
        mUiSettings.setZoomControlsEnabled(false);



        // Reverse-geocoding answers arrive in onRegeocodeSearched, which starts the POI search.
        geoCoderSearch = new GeocodeSearch(this);
        geoCoderSearch.setOnGeocodeSearchListener(this);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // MapView needs every activity lifecycle call to manage its map. onPause,
        // onSaveInstanceState and onDestroy below forward the others.
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_NAME && resultCode == RESULT_OK) {
            // The nickname editor returns the new name as the result Intent's action string, not
            // as an extra.
            rail_nickname.setText(data.getAction());
        }
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    /**
     * Sets the same pin image at the start and at the end of the bounce played on the centre view.
     */
    private Animation.AnimationListener mMarkerAnimationListener = new Animation.AnimationListener() {

        @Override
        public void onAnimationStart(Animation animation) {
            centerImageView.setImageResource(R.drawable.pin);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            centerImageView.setImageResource(R.drawable.pin);
        }
    };

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Returning false keeps the map's default marker-click handling. The marker is stored only
        // so that onMapClick can hide its info window.
        currentMarker = marker;
        return false;
    }

    @Override
    public View getInfoContents(Marker marker) {
        // Returns null because getInfoWindow always supplies the whole window view.
        return null;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        // A fresh window view is inflated for each marker, and render leaves it as inflated.
        View infoWindow = getLayoutInflater().inflate(
                R.layout.custom_info_window, null);

        render(marker, infoWindow);
        return infoWindow;
    }

    @Override
    public void onMapLoaded() {
        // Plays the bounce on the centre view once the map is ready.
        centerView.startAnimation(centerMarkerAnimation);
        CameraUpdateFactory.zoomTo(16);
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {

    }

    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {

        // This starts the address chain. The stopped camera's target becomes point, which is
        // reverse-geocoded here and later used as the centre of the POI search. The centre view
        // then bounces again.
        point = new LatLonPoint(cameraPosition.target.latitude, cameraPosition.target.longitude);
        getAddress(point);
        centerView.startAnimation(centerMarkerAnimation);
    }

    @Override
    public void onClick(View v) {

        // While the address list is visible, the nickname and radius rows are ignored. The
        // position row opens the list only when the list is GONE, and closing the list hides the
        // centre pin again.
        int id = v.getId();
        switch (id) {
            case R.id.next_nickname_layout:
                if (bottom_layout.getVisibility() == View.VISIBLE) {
                    return;
                }
                String railName = rail_nickname.getText().toString().trim();
                Bundle b = new Bundle();
                // The editor receives the current label text under "rail_name", plus the device
                // info for theming.
                b.putString("rail_name", railName);
                b.putSerializable(KEY_DEVICE_INFO, mDeviceInfo);
                UIUtils.startActivityForResult(REQUEST_CODE_NAME, this, EditRailNickNameActivity.class, b);
                break;
            case R.id.next_radius_layout:
                if (bottom_layout.getVisibility() == View.VISIBLE) {
                    return;
                }
                showRadiusPopWindow(bottom_layout);
                break;
            case R.id.next_position_layout:
                if (bottom_layout.getVisibility() != View.GONE) {
                    return;
                }
                // Opening the list also shows the centre pin, which stays visible until the close
                // button is tapped.
                bottom_layout.setVisibility(View.VISIBLE);
                centerImageView.setVisibility(View.VISIBLE);
                break;
            case R.id.btn_list_close:
                centerImageView.setVisibility(View.INVISIBLE);
                bottom_layout.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * The request sends mLatNew and mLngNew. These are either the values first read from the rail
     * or the coordinates of the last POI picked in the list, converted back to WGS-84.
     */
    public void onSave() {
        // Saving is ignored while the address list is open.
        if (bottom_layout.getVisibility() == View.VISIBLE) {
            return;
        }
        showLoading();
        String defendName = rail_nickname.getText().toString().trim();
        String locationName = rail_position.getText().toString().trim();
        // The radius is sent as the label text, for example "500" after that wheel item is
        // confirmed.
        String radiusVal = rail_radius.getText().toString().trim();

        JZLocationConverter.LatLng latLng = new JZLocationConverter.LatLng(mLatNew, mLngNew);
        // On success a toast shows and the activity finishes. A response that is not a success
        // only hides the loading view, and a network error shows the retry view.
        MncNetworkUtils.updateBearFence(mRailModel.id, defendName, locationName, latLng.latitude, latLng.longitude, radiusVal, mDeviceInfo.deviceId, new MncNetworkUtils.ResponseListener() {
            @Override
            public <T> void onResponse(T data) {
                hideLoading();
                try {
                    BaseResponse res = (BaseResponse) data;
                    if (res.isSuccess()) {
                        Toast.makeText(RailDetailActivity.this, getString(R.string.update_success), Toast.LENGTH_SHORT).show();
                        RailDetailActivity.this.finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                RailDetailActivity.this.showRetry();
            }
        });
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any touch that reaches the activity closes the radius popup, if one has been created.
        if (mRadiusPopWindow != null) {
            mRadiusPopWindow.dismiss();
        }
        return super.onTouchEvent(event);
    }


    /**
     * Builds a new wheel and a new PopupWindow on each call, replacing the one in the field, and
     * shows it at the bottom of the window that holds v.
     */
    private void showRadiusPopWindow(View v) {
        View view = LayoutInflater.from(this).inflate(R.layout.activity_select_radius, null);
        mTitleOneLevel = (WheelStraightPicker) view.findViewById(R.id.id_title_one_level);
        TextView btnConfirm = (TextView) view.findViewById(R.id.btn_confirm);
        btnConfirm.setTextColor(getResources().getColor(DeviceInfo.getThemeColorRes(mDeviceInfo.deviceType)));
        TextView btnCancel = (TextView) view.findViewById(R.id.btn_cancel);
        btnCancel.setTextColor(getResources().getColor(DeviceInfo.getThemeColorRes(mDeviceInfo.deviceType)));
        mTitleOneLevel.setData(radiusList);
        // The wheel always opens on index 2 ("500"), whatever the current radius is, and
        // mRangePosition is reset to match.
        mTitleOneLevel.setItemIndex(mRangePosition = 2);
        mTitleOneLevel.setBackgroundColor(Color.WHITE);
        mTitleOneLevel.setTextColor(0xFF999999);
        mTitleOneLevel.setCurrentTextColor(Color.BLACK);
        mTitleOneLevel.setItemSpace(100);
        mTitleOneLevel.setOnWheelChangeListener(new AbstractWheelPicker.SimpleWheelChangeListener() {

            @Override
            public void onWheelScrollStateChanged(int state) {

            }

            @Override
            public void onWheelSelected(int position, String data) {
                // mRangePosition starts on the opening index and follows each selection the
                // wheel reports, so confirm takes the item the wheel shows.
                mRangePosition = position;
            }
        });
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The isShowing check makes a tap after the popup has closed do nothing.
                if (mRadiusPopWindow != null && mRadiusPopWindow.isShowing()) {
                    // The radius label and the drawn circle both change here; onItemClick redraws
                    // the circle with the label's radius.
                    String range = radiusList.get(mRangePosition);
                    rail_radius.setText(range);
                    try {
                        // Every radiusList entry is numeric, so "1000" becomes a circle radius of
                        // 1000.
                        mCircle.setRadius(Integer.parseInt(range));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    mRadiusPopWindow.dismiss();
                }
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mRadiusPopWindow.dismiss();
            }
        });
        mRadiusPopWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focus, a non-null background and outside touch together let a tap outside the popup
        // dismiss it.
        mRadiusPopWindow.setFocusable(true);
        mRadiusPopWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mRadiusPopWindow.setOutsideTouchable(true);
        mRadiusPopWindow.update();
        mRadiusPopWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
    }




    @Override
    public void onMapClick(LatLng latLng) {
        // Only the marker from the last marker click is affected. Before any marker is clicked, a
        // map tap does nothing.
        if (currentMarker != null) {
            currentMarker.hideInfoWindow();
        }
    }


    /**
     * Left empty, so the info window shows custom_info_window exactly as inflated.
     */
    public void render(Marker marker, View view) {
    }


    public void getAddress(LatLonPoint latLonPoint) {
        // Asks for the address within a radius of 200 around the point, in the AMAP coordinate
        // system. The answer comes back in onRegeocodeSearched.
        geoCoderSearch.getFromLocationAsyn(new RegeocodeQuery(latLonPoint, 200,
                GeocodeSearch.AMAP));
    }

    @Override
    public void onGeocodeSearched(GeocodeResult result, int rCode) {
        // On success with at least one address, the first address is taken, and an empty result
        // shows no_result. Codes 27 and 32 show the network and key messages, and any other
        // failure code shows nothing.
        if (rCode == AMapException.CODE_AMAP_SUCCESS) {
            if (result != null && result.getGeocodeAddressList() != null
                    && result.getGeocodeAddressList().size() > 0) {
                GeocodeAddress address = result.getGeocodeAddressList().get(0);

            } else {
                ToastUtil.show(this, R.string.no_result);
            }
        } else if (rCode == 27) {
            ToastUtil.show(this, R.string.error_network);
        } else if (rCode == 32) {
            ToastUtil.show(this, R.string.error_key);
        }
    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
        // A formatted address must exist before the POI search starts, and the city code is passed
        // on. Failures are reported the same way as in onGeocodeSearched.
        if (rCode == AMapException.CODE_AMAP_SUCCESS) {
            if (result != null && result.getRegeocodeAddress() != null
                    && result.getRegeocodeAddress().getFormatAddress() != null) {
                doSearchQuery(result.getRegeocodeAddress().getCityCode());

            } else {
                ToastUtil.show(this, R.string.no_result);
            }
        } else if (rCode == 27) {
            ToastUtil.show(this, R.string.error_network);
        } else if (rCode == 32) {
            ToastUtil.show(this, R.string.error_key);
        }
    }

    /**
     * Starts a fresh first-page POI search of up to 20 items within 5000 of point, filtered by the
     * category string. It does nothing while point is null.
     */
    protected void doSearchQuery(String cityCode) {
        // Once the listener is removed, later map taps no longer hide the clicked marker's info
        // window.
        aMap.setOnMapClickListener(null);
        currentPage = 0;
        query = new PoiSearch.Query("", "汽车服务|汽车销售|//汽车维修|摩托车服务|餐饮服务|购物服务|生活服务|体育休闲服务|医疗保健服务|//住宿服务|风景名胜|商务住宅|政府机构及社会团体|科教文化服务|交通设施服务|//金融保险服务|公司企业|道路附属设施|地名地址信息|公共设施", "");
        query.setPageSize(20);
        query.setPageNum(currentPage);
        if (point != null) {
            poiSearch = new PoiSearch(this, query);
            poiSearch.setOnPoiSearchListener(this);
            poiSearch.setBound(new PoiSearch.SearchBound(point, 5000, true));
            poiSearch.searchPOIAsyn();

        }
    }

    @Override
    public void onPoiSearched(PoiResult result, int rCode) {
        if (rCode == AMapException.CODE_AMAP_SUCCESS) {
            if (result != null && result.getQuery() != null) {
                // A result for any query other than the latest one counts as no result, so an
                // older search that finishes late cannot replace the list.
                if (result.getQuery().equals(query)) {
                    poiResult = result;
                    // The old items are cleared and the old adapter is notified before the lists
                    // are replaced.
                    if (poiItems != null) {
                        poiItems.clear();
                        adapter.notifyDataSetChanged();
                    }
                    // A new flag list with one false per POI goes to a new adapter, so no row
                    // starts selected. For example, 20 POIs give 20 false flags.
                    selectedFlags = new ArrayList<Boolean>();
                    poiItems = poiResult.getPois();

                    adapter = new AddressAdapter(selectedFlags);
                    for (int i = 0; i < poiItems.size(); i++) {
                        selectedFlags.add(false);
                    }

                    lvPoiList.setAdapter(adapter);


                } else {
                    ToastUtil.show(this, R.string.no_result);
                }
            } else {
                ToastUtil.show(this, R.string.no_result);
            }
        } else if (rCode == 27) {
            ToastUtil.show(this, R.string.error_network);
        } else if (rCode == 32) {
            ToastUtil.show(this, R.string.error_key);
        }

    }

    @Override
    public void onPoiItemSearched(PoiItem poiItem, int rCode) {

    }

    /**
     * Rows built over the activity's poiItems. The flag list must line up with poiItems by index,
     * because getView reads both at the same position.
     */
    public class AddressAdapter extends BaseAdapter {
        private List<Boolean> mFlag;

        public AddressAdapter(List<Boolean> flag) {
            mFlag = flag;
        }

        /**
         * Replaces the flag list. Call notifyDataSetChanged afterwards to redraw the rows.
         */
        public void setData(List<Boolean> flag) {
            mFlag = flag;
        }

        @Override
        public int getCount() {
            return poiItems.size();
        }

        @Override
        public Object getItem(int position) {
            return poiItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            ViewHolder holder;
            // Rows are recycled through a ViewHolder. The check icon is set only when a row is
            // first inflated.
            if (view == null) {
                view = View.inflate(RailDetailActivity.this, R.layout.address_list_item, null);

                holder = new ViewHolder();
                holder.nameText = (TextView) view.findViewById(R.id.address_name);
                holder.checkBox = (ImageView) view.findViewById(R.id.select_address);
                holder.checkBox.setImageResource(DeviceInfo.getCheckRes(mDeviceInfo.deviceType));
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            holder.nameText.setText(poiItems.get(position).getTitle());

            // The selected row gets the theme colour and a visible check. The other rows are grey,
            // and their check is INVISIBLE so the row keeps its layout.
            if (mFlag.get(position)) {
                holder.nameText.setTextColor(getResources().getColor(DeviceInfo.getThemeColorRes(mDeviceInfo.deviceType)));
                holder.checkBox.setVisibility(View.VISIBLE);
            } else {
                holder.nameText.setTextColor(Color.parseColor("#444444"));
                holder.checkBox.setVisibility(View.INVISIBLE);
            }
            return view;
        }


    }

    /**
     * Holds a row's views so that recycled rows skip findViewById.
     */
    public class ViewHolder {
        TextView nameText;
        ImageView checkBox;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Single selection: the clicked index becomes true and all others false. For example,
        // clicking item 2 of 4 gives false, false, true, false.
        for (int i = 0; i < selectedFlags.size(); i++) {
            if (i == position) {
                selectedFlags.set(position, true);
            } else {
                selectedFlags.set(i, false);
            }
        }

        // The adapter already holds this list, so notifying is what redraws the rows with the new
        // flags.
        adapter.setData(selectedFlags);
        adapter.notifyDataSetChanged();
        PoiItem item = poiItems.get(position);
        String locationName = item.getTitle();
        double selectedLat = item.getLatLonPoint().getLatitude();
        double selectedLang = item.getLatLonPoint().getLongitude();
        // The chosen POI title becomes the position label that onSave sends.
        rail_position.setText(locationName);

        // These POI coordinates come from the search service in the map's coordinate system. They
        // are saved converted back to WGS-84, like the stored rail position.
        JZLocationConverter.LatLng wgs = JZLocationConverter.gcj02ToWgs84(new JZLocationConverter.LatLng(selectedLat, selectedLang));
        mLatNew = wgs.latitude;
        mLngNew = wgs.longitude;
        // Closing the list here lets the nickname, radius and save actions work again.
        bottom_layout.setVisibility(View.GONE);
        // The mLatLng field keeps the original rail position.
        LatLng selectedLatLng = new LatLng(selectedLat, selectedLang);
        // clear removes every overlay, including the old circle and marker, before both are
        // redrawn at the POI.
        aMap.clear();
        // The new circle takes its radius from the label, so a confirmed wheel radius carries
        // over. The label must hold an integer.
        mCircle = aMap.addCircle(new CircleOptions().
                center(selectedLatLng).radius(Integer.parseInt(rail_radius.getText().toString().trim()))
                .strokeColor(Color.GREEN)
                .strokeWidth(5).fillColor(0xAABBCCDD));


        // The camera moves to the POI at the zoom level chosen in onCreate.
        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(selectedLatLng, zoom));
        markerOptions = new MarkerOptions().anchor(0.5f, 0.5f).visible(true).position(selectedLatLng).icon(BitmapDescriptorFactory.fromResource(R.drawable.rail_icon_blue)).draggable(false);
        aMap.addMarker(markerOptions);

    }
}
