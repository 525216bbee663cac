/*
 * Shows a tracker's status: locate mode, internal power, device mode and a countdown to its next
 * wake-up, plus buttons that recentre the map or open the trace and sleep screens. getDetail
 * fetches fresh values into the shared mDeviceInfo and ends in updateView on both success and
 * error. In mode 2, updateView starts the countdown from nextWakeUpSeconds. The countdown runs on
 * mHandler at one message per second, and when it reaches zero it calls getDetail again, so the
 * screen keeps polling while the device sleeps. onPause sets mPaused and clears the handler, and
 * onResume clears the flag before fetching.
 */
package com.elvera.com.orange.device.crab;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.elvera.com.R;
import com.elvera.com.orange.device.MyDeviceBaseActivity;
import com.elvera.com.orange.network.MncNetworkUtils;
import com.elvera.com.orange.network.model.DeviceInfoResponse;
import com.elvera.com.utils.DateTimeUtil;
import com.elvera.com.utils.UIUtils;

public class MyCrabActivity extends MyDeviceBaseActivity implements View.OnClickListener {

    /**
     * Distinct message codes for mHandler: one counts down a second, the other refetches details.
     */
    private static final int MSG_TIMER = 0x2329;
    private static final int MSG_DETAIL = 0x232a;

    private TextView mLocateMode, mInternalPower, mTraceStatus, mTraceTimer;
    /**
     * Seconds left to the next wake-up. It is reloaded from mDeviceInfo whenever updateView sees
     * mode 2 and lowered by one on each tick.
     */
    private int timer;
    /**
     * Read only by onTimer, which schedules nothing while it is set.
     */
    private boolean mPaused;
    /**
     * Created on the thread that builds the activity, so its messages run there and onTimer and
     * getDetail may touch views.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == MSG_TIMER) {
                onTimer();
            } else if (msg.what == MSG_DETAIL) {
                getDetail();
            }
        }
    };

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the countdown while paused, also for answers that come after; onResume refetches
        // details, which restarts it with fresh server seconds.
        mPaused = true;
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mPaused = false;
        getDetail();
    }

    @Override
    protected int getContentLayout() {
        return R.layout.activity_crab_info;
    }

    @Override
    protected void initView() {
        mLocateMode = (TextView) findViewById(R.id.locate_mode);
        mInternalPower = (TextView) findViewById(R.id.internal_power);
        mTraceStatus = (TextView) findViewById(R.id.trace_status);
        mTraceTimer = (TextView) findViewById(R.id.trace_timer);

        findViewById(R.id.user_position).setOnClickListener(this);
        findViewById(R.id.device_position).setOnClickListener(this);
        findViewById(R.id.start_trace).setOnClickListener(this);
        findViewById(R.id.hide_detail).setOnClickListener(this);
    }

    protected void updateView() {
        updateMap();
        mLocateMode.setText(getString(R.string.device_locate_mode, mDeviceInfo.getLocateMode(this)));
        mInternalPower.setText(mDeviceInfo.getInternalPower());
        mTraceStatus.setText(mDeviceInfo.getDeviceMode());

        //0--未定义状态；1--运行模式；2--空闲模式
        switch (mDeviceInfo.deviceSysMode) {
            case 0:
                mTraceTimer.setText(R.string.nothing);
                break;
            case 1:
                mTraceTimer.setText("00:00:00");
                break;
            case 2:
                // With nextWakeUpSeconds 3, onTimer shows the times for 3, 2, 1 and 0 seconds, one
                // second apart, and a second after 0 it fetches details again.
                timer = mDeviceInfo.nextWakeUpSeconds;
                onTimer();
                break;
        }
    }

    /**
     * Shows the remaining time, then schedules the next tick; when it reaches 0 the device should
     * be awake, so details are refetched a tick later and the displayed mode refreshes. Nothing is
     * scheduled while the screen is paused.
     */
    private void onTimer() {
        mTraceTimer.setText(DateTimeUtil.secToTime(timer));
        // Removing any pending tick or refetch first keeps repeated updateView calls from running
        // several countdowns at once.
        mHandler.removeCallbacksAndMessages(null);
        if (mPaused) {
            return;
        }
        if (timer > 0) {
            timer--;
            mHandler.sendEmptyMessageDelayed(MSG_TIMER, 1000);
        } else {
            mHandler.sendEmptyMessageDelayed(MSG_DETAIL, 1000);
        }
    }

    @Override
    public void onClick(View v) {
        if (v != null)
            switch (v.getId()) {
                case R.id.user_position:
                    mMapCenter = MAP_CENTER_USER;
                    getLocation();
                    break;
                case R.id.device_position:
                    mMapCenter = MAP_CENTER_DEVICE;
                    updateMap();
                    break;
                case R.id.start_trace:
                    Bundle b1 = new Bundle();
                    // Returning from either screen passes through onResume, which refetches the
                    // details.
                    b1.putSerializable(TraceStartActivity.KEY_DEVICE_INFO, mDeviceInfo);
                    UIUtils.startActivity(this, TraceStartActivity.class, b1);
                    break;
                case R.id.hide_detail:
                    Bundle b2 = new Bundle();
                    b2.putSerializable(SleepDetailActivity.KEY_DEVICE_INFO, mDeviceInfo);
                    UIUtils.startActivity(this, SleepDetailActivity.class, b2);
                    break;
                default:
                    break;
            }
    }

    @Override
    protected void getDetail() {
        showLoading();
        // Copies the listed fields one by one into the existing mDeviceInfo, so fields not listed
        // keep their values. A non-success answer copies nothing, but the view still redraws.
        MncNetworkUtils.getCrabDetail(mDeviceInfo.deviceId, new MncNetworkUtils.ResponseListener() {
            @Override
            public <T> void onResponse(T response) {
                hideLoading();
                try {
                    DeviceInfoResponse res = (DeviceInfoResponse) response;
                    if (res.isSuccess()) {
                        mDeviceInfo.deviceName = res.data.deviceName;
                        mDeviceInfo.internalPower = res.data.internalPower;
                        mDeviceInfo.gsmCsq = res.data.gsmCsq;
                        mDeviceInfo.locateMode = res.data.locateMode;
                        mDeviceInfo.lat = res.data.lat;
                        mDeviceInfo.lang = res.data.lang;
                        mDeviceInfo.deviceSysMode = res.data.deviceSysMode;
                        mDeviceInfo.nextWakeUpSeconds = res.data.nextWakeUpSeconds;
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
                updateView();
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network error the screen redraws from the DeviceInfo already held, so in
                // mode 2 the countdown restarts from its stored seconds.
                showRetry();
                updateView();
            }
        });
    }
}
