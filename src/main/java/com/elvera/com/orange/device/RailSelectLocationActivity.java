/*
 * Lets the user pick the centre of a new fence on an AMap map. The camera first moves to the
 * device's converted position, and each settled camera centre is reverse-geocoded. A successful
 * reverse-geocode starts a search for up to 20 places within 5000 m of that centre, and the places
 * found fill the list. A tap sends the chosen PoiItem and the DeviceInfo on to
 * SelectRadiusActivity, and its RESULT_OK is passed back to this screen's caller. point, query and
 * poiItems are shared across these callbacks and hold the most recent centre, query and results.
 */
package com.elvera.com.orange.device;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.elvera.com.R;
import com.elvera.com.orange.model.DeviceInfo;
import com.elvera.com.orange.ui.common.BaseActivity;
import com.elvera.com.utils.CoordinateUtil;
import com.elvera.com.utils.ToastUtil;
import com.elvera.com.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * First step of adding a fence: the map starts on the device; each time the camera settles the
 * places around its centre are listed as in RailDetailActivity. A place goes on to the radius
 * step, whose success closes this screen with RESULT_OK for the fence list.
 */
public class RailSelectLocationActivity extends BaseActivity implements AMap.OnCameraChangeListener,
        GeocodeSearch.OnGeocodeSearchListener, PoiSearch.OnPoiSearchListener, AdapterView.OnItemClickListener {
    /**
     * Intent key for the DeviceInfo. onCreate reads it without a null check, so callers must
     * supply it.
     */
    public static final String KEY_DEVICE_INFO = "key_device_info";
    /**
     * Request code of the radius step; only a RESULT_OK under it closes this screen.
     */
    public static final int REQUEST_CODE_RADIUS = 1;

    private MapView mapView;
    private DeviceInfo mDeviceInfo;
    private GeocodeSearch geoCoderSearch;
    private PoiSearch.Query query;
    private LatLonPoint point;
    private List<PoiItem> poiItems;
    private ListView lvPoiList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mDeviceInfo = (DeviceInfo) getIntent().getSerializableExtra(KEY_DEVICE_INFO);
        setContentView(R.layout.activity_rail_select_location);
        setTitle(R.string.rail_select_location);
        setBackText(-1);
        setBackIcon(DeviceInfo.getBackIconRes(mDeviceInfo.deviceType));

        lvPoiList = (ListView) findViewById(R.id.lvPoiList);
        lvPoiList.setOnItemClickListener(this);
        geoCoderSearch = new GeocodeSearch(this);
        geoCoderSearch.setOnGeocodeSearchListener(this);
        mapView = (MapView) findViewById(R.id.map);
        // MapView needs the activity's lifecycle calls forwarded to it, starting here and
        // continuing in onResume, onPause, onSaveInstanceState and onDestroy.
        mapView.onCreate(savedInstanceState);
        AMap aMap = mapView.getMap();
        aMap.getUiSettings().setZoomControlsEnabled(false);
        aMap.setOnCameraChangeListener(this);
        // The device reports WGS-84; the map displays GCJ-02
        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(CoordinateUtil.transformFromWGSToGCJ(this,
                new LatLng(mDeviceInfo.lat, mDeviceInfo.lang)), 15));
    }

    @Override
    protected void onResume() {
        super.onResume();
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
    public void onCameraChange(CameraPosition cameraPosition) {
    }

    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        // point is kept because the place search starts only after this reverse-geocode answers,
        // and it must search around the same centre.
        point = new LatLonPoint(cameraPosition.target.latitude, cameraPosition.target.longitude);
        // Asks for the address within 200 m of the centre in AMap's coordinate system; the answer
        // arrives in onRegeocodeSearched.
        geoCoderSearch.getFromLocationAsyn(new RegeocodeQuery(point, 200, GeocodeSearch.AMAP));
    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
        // The address text itself is not used; a usable address only lets the place search start.
        // A failure shows no_result and leaves the previous list in place.
        if (rCode == AMapException.CODE_AMAP_SUCCESS && result != null && result.getRegeocodeAddress() != null
                && result.getRegeocodeAddress().getFormatAddress() != null) {
            // Empty keyword and city, with a fixed set of categories joined by |. The query is
            // stored so that onPoiSearched can tell this search's answer from older ones still
            // arriving.
            query = new PoiSearch.Query("", "汽车服务|汽车销售|//汽车维修|摩托车服务|餐饮服务|购物服务|生活服务|体育休闲服务|医疗保健服务|//住宿服务|风景名胜|商务住宅|政府机构及社会团体|科教文化服务|交通设施服务|//金融保险服务|公司企业|道路附属设施|地名地址信息|公共设施", "");
            query.setPageSize(20);
            // Only page 0 is requested, so at most 20 places are listed.
            query.setPageNum(0);
            PoiSearch poiSearch = new PoiSearch(this, query);
            poiSearch.setOnPoiSearchListener(this);
            // Searches a 5000 m circle around the camera centre; the true argument asks AMap to
            // sort the results by distance.
            poiSearch.setBound(new PoiSearch.SearchBound(point, 5000, true));
            poiSearch.searchPOIAsyn();
        } else {
            ToastUtil.show(this, R.string.no_result);
        }
    }

    @Override
    public void onGeocodeSearched(GeocodeResult result, int rCode) {
    }

    @Override
    public void onPoiSearched(PoiResult result, int rCode) {
        // Only the answer to the latest query is listed
        if (rCode == AMapException.CODE_AMAP_SUCCESS && result != null && query.equals(result.getQuery())) {
            // poiItems must match the adapter built below position for position, because
            // onItemClick indexes it with the tapped row.
            poiItems = result.getPois();
            List<String> names = new ArrayList<String>();
            for (PoiItem item : poiItems) {
                names.add(item.getTitle());
            }
            // A new adapter replaces the old list on every accepted answer.
            lvPoiList.setAdapter(new ArrayAdapter<String>(this, R.layout.address_list_item, R.id.address_name, names));
        }
    }

    @Override
    public void onPoiItemSearched(PoiItem poiItem, int rCode) {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Bundle b = new Bundle();
        b.putSerializable(SelectRadiusActivity.KEY_DEVICE_INFO, mDeviceInfo);
        // The PoiItem goes as a Parcelable, carrying the chosen place's title and point to the
        // radius step.
        b.putParcelable(SelectRadiusActivity.KEY_ADDRESS_MODEL, poiItems.get(position));
        UIUtils.startActivityForResult(REQUEST_CODE_RADIUS, this, SelectRadiusActivity.class, b);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_RADIUS && resultCode == Activity.RESULT_OK) {
            // Passes the radius step's success on to the caller; any other result leaves this
            // screen open so another place can be picked.
            setResult(Activity.RESULT_OK);
            finish();
        }
    }
}
