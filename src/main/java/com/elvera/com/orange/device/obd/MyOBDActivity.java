/*
 * Shows an OBD device's map position and status panel, and opens the device's other screens. It
 * builds on MyDeviceBaseActivity, which supplies mDeviceInfo, the map fields and updateMap.
 * getDetail fetches the device detail, copies it into mDeviceInfo, sets the fence overlay and the
 * map centre, and then calls updateView. updateView redraws the map and fills the five text views
 * from mDeviceInfo. Each navigation button passes the same mDeviceInfo under key_device_info, the
 * key that DataStatActivity and OBDProtectActivity read.
 */
package com.elvera.com.orange.device.obd;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps.model.LatLng;
import com.android.volley.VolleyError;
import com.elvera.com.R;
import com.elvera.com.orange.device.MyDeviceBaseActivity;
import com.elvera.com.orange.device.RailListActivity;
import com.elvera.com.orange.network.MncNetworkUtils;
import com.elvera.com.orange.network.model.DeviceInfoResponse;
import com.elvera.com.utils.UIUtils;

public class MyOBDActivity extends MyDeviceBaseActivity implements View.OnClickListener {

	private ViewPager mBtnPager;
	private TextView mCarInfo;
	private TextView mRemainFuel;
	private TextView mFaultCode;
	private TextView mDefendStatus;
	private TextView mFenceStatus;
	/**
	 * Stays true until the first answer without coordinates or the first failed request. Only that
	 * first case moves the map centre to the user.
	 */
	private boolean isFirst = true;

	@Override
	protected int getContentLayout() {
		return R.layout.activity_obd_info;
	}

	@Override
	protected void initView() {
		mRemainFuel = (TextView) findViewById(R.id.remain_fuel);
		mFaultCode = (TextView) findViewById(R.id.fault_code);
		mDefendStatus = (TextView) findViewById(R.id.defend_status);
		mFenceStatus = (TextView) findViewById(R.id.fence_status);
		mCarInfo = (TextView) findViewById(R.id.car_info);
		findViewById(R.id.user_position).setOnClickListener(this);
		findViewById(R.id.device_position).setOnClickListener(this);
		findViewById(R.id.trip_record).setOnClickListener(this);
		findViewById(R.id.data_stat).setOnClickListener(this);
		findViewById(R.id.car_guard).setOnClickListener(this);
		findViewById(R.id.set_rail).setOnClickListener(this);
	}

	/**
	 * Reads only mDeviceInfo, so after a failed request it shows the last values it holds.
	 */
	protected void updateView() {
		updateMap();
		mCarInfo.setText(mDeviceInfo.carrierNo + " " + mDeviceInfo.carTypeName);
		mRemainFuel.setText(mDeviceInfo.getRemainFuel());
		mFaultCode.setText(mDeviceInfo.errorCodeNums + "");
		mDefendStatus.setText(mDeviceInfo.getDefenceStatus());
		mFenceStatus.setText(mDeviceInfo.getFenceStatus());
	}

	@Override
	public void onClick(View v) {
		if (v != null) {
			switch (v.getId()) {
				// Only the six ids wired in initView are handled, and any other view is ignored.
				case R.id.user_position:
					mMapCenter = MAP_CENTER_USER;
					getLocation();
					break;
				case R.id.device_position:
					mMapCenter = MAP_CENTER_DEVICE;
					updateMap();
					break;
				case R.id.trip_record:
					Bundle b = new Bundle();
					b.putSerializable("key_device_info", mDeviceInfo);
					UIUtils.startActivity(this, TripLogActivity.class, b);
					break;
				case R.id.data_stat:
					Bundle b1 = new Bundle();
					b1.putSerializable("key_device_info", mDeviceInfo);
					UIUtils.startActivity(this, DataStatActivity.class, b1);
					break;
				case R.id.car_guard:
					Bundle b2 = new Bundle();
					b2.putSerializable("key_device_info", mDeviceInfo);
					UIUtils.startActivity(this, OBDProtectActivity.class, b2);
					break;
				case R.id.set_rail:
					Bundle b3 = new Bundle();
					b3.putSerializable("key_device_info", mDeviceInfo);
					UIUtils.startActivity(this, RailListActivity.class, b3);
					break;
			}
		}
	}

	@Override
	protected void getDetail() {
		showLoading();
		MncNetworkUtils.getOBDDetail(mDeviceInfo.deviceId, new MncNetworkUtils.ResponseListener() {
			@Override
			public <T> void onResponse (T response) {
				hideLoading();
				try {
					DeviceInfoResponse res = (DeviceInfoResponse)response;
					if (res.isSuccess()) {
						// Fields are copied one by one instead of replacing mDeviceInfo. Fields
						// not copied here, such as deviceId, keep the values they had.
						mDeviceInfo.lat = res.data.lat;
						mDeviceInfo.lang = res.data.lang;
						mDeviceInfo.deviceName = res.data.deviceName;
						mDeviceInfo.internalPower = res.data.internalPower;
						mDeviceInfo.externalPower = res.data.externalPower;
						mDeviceInfo.locateMode = res.data.locateMode;
						mDeviceInfo.openDefend = res.data.openDefend;
						mDeviceInfo.fences = res.data.fences;
						mDeviceInfo.gsmCsq = res.data.gsmCsq;
						mDeviceInfo.openFence = res.data.openFence;
						mDeviceInfo.fenceLat = res.data.fenceLat;
						mDeviceInfo.fenceLang = res.data.fenceLang;
						mDeviceInfo.fenceRadius = res.data.fenceRadius;
						mDeviceInfo.carrierNo = res.data.carrierNo;
						mDeviceInfo.carTypeName = res.data.carTypeName;
						mDeviceInfo.errorCodeNums = res.data.errorCodeNums;
						mDeviceInfo.oilLeft = res.data.oilLeft;
					}
				} catch (Exception e) {
					// A failed cast or missing data is only logged. The fence and centre steps
					// below still run on the current mDeviceInfo.
					e.printStackTrace();
				}
				// The fence overlay follows the server's openFence on each answer (1 is on).
				openFence = mDeviceInfo.openFence == 1;
				// When the fence is off, the previous fence centre and radius are left in place.
				if (openFence) {
					mFenceLaLn = new LatLng(mDeviceInfo.fenceLat, mDeviceInfo.fenceLang);
					mFenceRadius = mDeviceInfo.fenceRadius;
				}
				// A position of exactly 0,0 counts as no location.
				if (mDeviceInfo.lat == 0 && mDeviceInfo.lang == 0 && isFirst) {
					mMapCenter = MAP_CENTER_USER;
					isFirst = false;
				}
				updateView();
			}

			@Override
			public void onErrorResponse (VolleyError error) {
				// The first failure also falls back to centring on the user. The retry prompt is
				// then shown and the stored info is redrawn.
				if (isFirst) {
					mMapCenter = MAP_CENTER_USER;
					isFirst = false;
				}
				showRetry();
				updateView();
			}
		});
	}
}
