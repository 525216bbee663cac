/*
 * Shows one bear device's details and map position, and links to its defence, fence and track
 * screens. It overrides methods of MyDeviceBaseActivity: getContentLayout names the layout,
 * initView binds the views, getDetail fetches fresh data, and updateView redraws text and map from
 * the inherited mDeviceInfo. getDetail copies the answered fields into mDeviceInfo. It then sets
 * the inherited fence and map-centre state before calling updateView.
 */
package com.elvera.com.orange.device.bear;

import android.os.Bundle;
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

public class MyBearActivity extends MyDeviceBaseActivity implements View.OnClickListener {

    private TextView mLocateMode;
    private TextView mExternalPower;
    private TextView mInternalPower;
    private TextView mDefendStatus;
    private TextView mFenceStatus;
    /**
     * Limits the fallback to centring on the user to the first detail answer that has no position.
     */
    private boolean isFirst = true;

    @Override
    protected int getContentLayout() {
        return R.layout.activity_bear_info;
    }


    @Override
    protected void initView() {
        mLocateMode = findViewById(R.id.locate_mode);
        mInternalPower = findViewById(R.id.internal_power);
        mExternalPower = findViewById(R.id.external_power);
        mDefendStatus = findViewById(R.id.defend_status);
        mFenceStatus = findViewById(R.id.fence_status);
        findViewById(R.id.user_position).setOnClickListener(this);
        findViewById(R.id.device_position).setOnClickListener(this);
        findViewById(R.id.defend_setting).setOnClickListener(this);
        findViewById(R.id.fence_setting).setOnClickListener(this);
        findViewById(R.id.get_track).setOnClickListener(this);
        // Draws once from whatever mDeviceInfo already holds, before any server answer arrives.
        updateView();
    }

    protected void updateView() {
        updateMap();
        // The locate-mode label is a formatted string resource, with the mode text filled in.
        mLocateMode.setText(getString(R.string.device_locate_mode, mDeviceInfo.getLocateMode(this)));
        mInternalPower.setText(mDeviceInfo.getInternalPower());
        mExternalPower.setText(mDeviceInfo.getExternalPower());
        mDefendStatus.setText(mDeviceInfo.getDefenceStatus());
        mFenceStatus.setText(mDeviceInfo.getFenceStatus());
    }

    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }
        Bundle b;
        switch (v.getId()) {
            case R.id.user_position:
                // Centring on the user needs a fresh location, so getLocation is called; centring
                // on the device redraws at once from the stored position.
                mMapCenter = MAP_CENTER_USER;
                getLocation();
                break;
            case R.id.device_position:
                mMapCenter = MAP_CENTER_DEVICE;
                updateMap();
                break;
            case R.id.defend_setting:
                b = new Bundle();
                // All three target screens receive the device under BearProtectActivity's key, so
                // the fence and track screens must read it with that same key.
                b.putSerializable(BearProtectActivity.KEY_DEVICE_INFO, mDeviceInfo);
                UIUtils.startActivity(MyBearActivity.this, BearProtectActivity.class, b);
                break;
            case R.id.fence_setting:
                b = new Bundle();
                b.putSerializable(BearProtectActivity.KEY_DEVICE_INFO, mDeviceInfo);
                UIUtils.startActivity(MyBearActivity.this, RailListActivity.class, b);
                break;
            case R.id.get_track:
                b = new Bundle();
                b.putSerializable(BearProtectActivity.KEY_DEVICE_INFO, mDeviceInfo);
                UIUtils.startActivity(MyBearActivity.this, TraceQueryActivity.class, b);
                break;
        }
    }

    @Override
    protected void getDetail() {
        showLoading();
        MncNetworkUtils.getBearDetail(mDeviceInfo.deviceId, new MncNetworkUtils.ResponseListener() {
            @Override
            public <T> void onResponse(T response) {
                hideLoading();
                try {
                    DeviceInfoResponse res = (DeviceInfoResponse) response;
                    if (res.isSuccess()) {
                        // Only these fields are copied from the answer; other fields of
                        // mDeviceInfo, such as the deviceId used for the request, keep their
                        // values.
                        mDeviceInfo.deviceName = res.data.deviceName;
                        mDeviceInfo.internalPower = res.data.internalPower;
                        mDeviceInfo.externalPower = res.data.externalPower;
                        mDeviceInfo.openDefend = res.data.openDefend;
                        mDeviceInfo.fences = res.data.fences;
                        mDeviceInfo.openFence = res.data.openFence;
                        mDeviceInfo.lat = res.data.lat;
                        mDeviceInfo.lang = res.data.lang;
                        mDeviceInfo.locateMode = res.data.locateMode;
                        mDeviceInfo.fenceLat = res.data.fenceLat;
                        mDeviceInfo.fenceLang = res.data.fenceLang;
                        mDeviceInfo.fenceRadius = res.data.fenceRadius;
                        mDeviceInfo.carrierNo = res.data.carrierNo;
                        mDeviceInfo.carTypeName = res.data.carTypeName;
                        mDeviceInfo.carrierColor = res.data.carrierColor;
                        mDeviceInfo.carBrandFid = res.data.carBrandFid;
                        mDeviceInfo.carBrandId = res.data.carBrandId;
                        mDeviceInfo.carrierOilNum = res.data.carrierOilNum;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The fence overlay follows the server's openFence on each answer (1 is on).
                openFence = mDeviceInfo.openFence == 1;
                // The fence centre and radius are refreshed only while the fence is on; otherwise
                // they keep their previous values.
                if (openFence) {
                    mFenceLaLn = new LatLng(mDeviceInfo.fenceLat, mDeviceInfo.fenceLang);
                    mFenceRadius = mDeviceInfo.fenceRadius;
                }

                // A position of exactly 0,0 counts as no position. For a device reporting lat 0
                // and lang 0, the first answer switches the map to centre on the user, and later
                // answers leave the chosen centre alone.
                if (mDeviceInfo.lat == 0 && mDeviceInfo.lang == 0 && isFirst) {
                    mMapCenter = MAP_CENTER_USER;
                    isFirst = false;
                }

                // This line is also reached after an unsuccessful or unparsable answer, in which
                // case the earlier values are redrawn.
                updateView();
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // After a network error the screen still redraws from the values it already has,
                // and the user is offered a retry.
                updateView();
                showRetry();
            }
        });
    }

}
