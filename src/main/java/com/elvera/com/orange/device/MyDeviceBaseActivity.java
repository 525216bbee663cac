/*
 * Base for device screens that show a device on an AMap map. onCreate reads the DeviceInfo from
 * the intent, themes the action and status bars, runs the subclass's initView, sets up the map,
 * then starts a user-location request. updateMap clears the map and redraws the device marker, the
 * user marker once a position is known, and an optional fence circle, centring on the device or
 * the user according to mMapCenter. The camera listener keeps mCurZoom current, so each redraw
 * keeps the user's zoom. Subclasses supply the layout, the views and getDetail, which runs on
 * every resume.
 */
package com.elvera.com.orange.device;

import android.Manifest;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.PermissionChecker;
import android.view.View;
import android.view.ViewTreeObserver;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.elvera.com.R;
import com.elvera.com.orange.model.DeviceInfo;
import com.elvera.com.orange.ui.common.BaseActivity;
import com.elvera.com.utils.CoordinateUtil;
import com.elvera.com.utils.LBSInfoManager;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.elvera.com.utils.UIUtils;

import java.util.List;

public abstract class MyDeviceBaseActivity extends BaseActivity implements AMap.OnCameraChangeListener {

	/**
	 * Request code for the detail screen; when it returns RESULT_OK, onActivityResult finishes
	 * this screen as well.
	 */
	protected static final int RC_DETAIL = 0;
	public static final String KEY_DEVICE_INFO = "key_device_info";
	protected DeviceInfo mDeviceInfo;
	/**
	 * Zoom used for every camera move in updateMap; it starts at 15 and is then overwritten by
	 * onCameraChange.
	 */
	protected float mCurZoom = 15;
	protected static final int MAP_CENTER_USER = 0;
	protected static final int MAP_CENTER_DEVICE = 1;
	/**
	 * Chooses what updateMap centres on, either MAP_CENTER_DEVICE (the default) or
	 * MAP_CENTER_USER.
	 */
	protected int mMapCenter = MAP_CENTER_DEVICE;
	
	protected MapView mMapView;
	protected AMap mAMap;
	protected int mMapH;
	protected int mMapW;
	/**
	 * When true, updateMap draws a circle of radius mFenceRadius around mFenceLaLn, after passing
	 * mFenceLaLn through the same coordinate transform as the device.
	 */
	protected boolean openFence;
	protected int mFenceRadius;
	protected LatLng mFenceLaLn;
	

	protected Marker mMarkerDevice;
	protected LatLng mUserLaLn;
	protected Marker mMarkerUser;
	protected MarkerOptions mMarkerOptionsUser;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {
            mDeviceInfo = (DeviceInfo) getIntent().getSerializableExtra(
                    KEY_DEVICE_INFO);
            // The subclass layout has to contain R.id.map_view, because initAMap looks the MapView
            // up by that id.
            setContentView(getContentLayout());

            setTitle(mDeviceInfo.deviceName);
            setTitleColor(R.color.white_100_percent);

            setActionTextColor(R.color.white_100_percent);
            setActionBarColor(DeviceInfo.getThemeColorRes(mDeviceInfo.deviceType));
            setBackText(-1);
            setBackIcon(R.drawable.back_white);
            setAction(R.string.device_detail, -1, new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Bundle b = new Bundle();
                    b.putSerializable(KEY_DEVICE_INFO, mDeviceInfo);
                    UIUtils.startActivityForResult(RC_DETAIL,
                            MyDeviceBaseActivity.this, DeviceDetailActivity.class, b);
                }
            });

            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(DeviceInfo.getThemeColorRes(mDeviceInfo.deviceType));

        } catch (Exception e) {
            e.printStackTrace();
        }

        // getLocation starts after initAMap, so a location result that calls updateMap finds mAMap
        // already set.
        initView();
        initAMap(savedInstanceState);
		
        getLocation();
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PermissionChecker.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 1001);
        }
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The MapView receives each activity lifecycle call; the null checks cover initAMap
		// returning early, before mMapView was assigned.
		if (mMapView != null) {
			mMapView.onSaveInstanceState(outState);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mMapView != null) {
			mMapView.onResume();
		}
		
		// Subclasses reload the device details on every resume, including the first one after
		// onCreate.
		getDetail();
	}


	@Override
	protected void onPause() {
		super.onPause();
		if (mMapView != null) {
			mMapView.onPause();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mMapView != null) {
			mMapView.onDestroy();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			if (requestCode == RC_DETAIL) {
				finish();
			}
		}
	}

	/**
	 * 初始化AMap对象
	 */
	protected void initAMap(Bundle savedInstanceState) {
		
		try {
            mMapView = (MapView) findViewById(R.id.map_view);
            // The MapView gets the saved state before getMap is called on it below.
            mMapView.onCreate(savedInstanceState);

        } catch (Exception e) {
            e.printStackTrace();
            return;
        } 
		
		ViewTreeObserver vto = mMapView.getViewTreeObserver(); 
		// Width and height are known only after layout, so they are read on the first global
		// layout pass. The listener then removes itself so it runs once, and until then mMapH and
		// mMapW stay 0.
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() { 

		    @Override
		    public void onGlobalLayout() { 
		          mMapView.getViewTreeObserver().removeGlobalOnLayoutListener(this);  
		          mMapH = mMapView.getHeight();
		          mMapW = mMapView.getWidth();
		    } 

		});
		

		if (mAMap == null) {
			mAMap = mMapView.getMap();
		}

		mAMap.setOnCameraChangeListener(this);

		mAMap.setMapType(AMap.MAP_TYPE_NORMAL);
		mAMap.setMyLocationEnabled(true); 
	}
	
	protected void updateMap() {
		if (mAMap != null) {
			UiSettings uiSettings = mAMap.getUiSettings();  
			uiSettings.setZoomControlsEnabled(false);
			// clear removes every marker and circle, so each call redraws all overlays from the
			// current fields.
			mAMap.clear();
			
			// Device coordinates go through CoordinateUtil.transformFromWGSToGCJ before use, the
			// same way the fence centre does below.
			LatLng latLngCurrent = CoordinateUtil.transformFromWGSToGCJ(this, new LatLng(mDeviceInfo.lat, mDeviceInfo.lang));
	    	MarkerOptions markerOptionsDevice = new MarkerOptions().anchor(0.75f, 0.75f).visible(true).position(latLngCurrent)
	    			.icon(BitmapDescriptorFactory.fromResource(DeviceInfo.getCarMarkerRes(mDeviceInfo.deviceType))).draggable(false);
	    	
	    	//设备为中心
	    	if (mMapCenter == MAP_CENTER_DEVICE) {
	    		// The screen position is taken from the projection before the camera moves, so it
	    		// reflects where the device sat in the previous view.
	    		Point point = mAMap.getProjection().toScreenLocation(latLngCurrent);
	    		mAMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLngCurrent, mCurZoom));
	    		
	    		if (point.x < 0 || point.y < 0) {
		    		mAMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLngCurrent, mCurZoom));
	    		}
	    		
	    		// In device-centred mode mUserLaLn may still be null if the location callback has
	    		// not yet succeeded; the user marker waits for it.
	    		if (mUserLaLn != null) {
	    			mMarkerOptionsUser = new MarkerOptions().anchor(0.75f, 0.75f).visible(true).position(mUserLaLn)
	    					.icon(BitmapDescriptorFactory.fromResource(R.drawable.person_position)).draggable(false);
	    			mMarkerUser = mAMap.addMarker(mMarkerOptionsUser);
	    		}
		    	mMarkerDevice = mAMap.addMarker(markerOptionsDevice);
	    	} 
	    	//用户为中心
	    	else if (mMapCenter == MAP_CENTER_USER) {
	    		// In user-centred mode nothing is drawn, not even the device marker, until a user
	    		// location has arrived.
	    		if (mUserLaLn != null) {
	    			mAMap.moveCamera(CameraUpdateFactory.newLatLngZoom(mUserLaLn, mCurZoom));
	    			
	    			mMarkerDevice = mAMap.addMarker(markerOptionsDevice);
	    			mMarkerOptionsUser = new MarkerOptions().anchor(0.75f, 0.75f).visible(true).position(mUserLaLn)
	    					.icon(BitmapDescriptorFactory.fromResource(R.drawable.person_position)).draggable(false);
	    			mMarkerUser = mAMap.addMarker(mMarkerOptionsUser);
	    		}
	    	}
	    	
	    	if (openFence) {
	    		LatLng fenceLaln = CoordinateUtil.transformFromWGSToGCJ(this, mFenceLaLn);
	    		mAMap.addCircle(new CircleOptions().center(fenceLaln)
	    				.radius(mFenceRadius).strokeColor(Color.GREEN)
	    				.strokeWidth(5).fillColor(0xAABBCCDD));
	    	}
	        
		}
	}

	protected abstract void initView();
	protected abstract int getContentLayout();
	protected abstract void getDetail();
	
	/**
	 * A successful result stores the user position and redraws at once. A failed one changes
	 * nothing, so mUserLaLn keeps its last value, or stays null.
	 */
	private LBSInfoManager.LocationCallback mLocationCallback = new LBSInfoManager.LocationCallback() {
		
		@Override
		public void onResult(Boolean isSuccess, double lat, double lng, String province, String city, String district, List<String> addresses) {
			if (isSuccess) {
				mUserLaLn = new LatLng(lat, lng);
				mMarkerOptionsUser = new MarkerOptions().anchor(0.75f, 0.75f).visible(true).position(mUserLaLn)
						.icon(BitmapDescriptorFactory.fromResource(R.drawable.person_position)).draggable(false);
				updateMap();
			}
		}
	};
	protected void getLocation() {
		LBSInfoManager.getInstance().getLocation(false, mLocationCallback);
	}
	

	@Override
	public void onCameraChange(CameraPosition cameraPosition) {
		if (cameraPosition != null) {
			// The zoom is recorded on every camera change; if the user zooms to 17, the next
			// updateMap centres at 17 instead of 15.
			mCurZoom = cameraPosition.zoom;
		}
	}


	@Override
	public void onCameraChangeFinish(CameraPosition cameraPosition) {

	}
}
