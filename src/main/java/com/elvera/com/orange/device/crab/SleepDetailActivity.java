/*
 * Shows a device's last and next wake-up times as the server reports them, reloading them each
 * time the screen resumes.
 */
package com.elvera.com.orange.device.crab;

import android.os.Bundle;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.elvera.com.R;
import com.elvera.com.orange.model.DeviceInfo;
import com.elvera.com.orange.network.MncNetworkUtils;
import com.elvera.com.orange.network.model.WakeupInfoResponse;
import com.elvera.com.orange.ui.common.BaseActivity;

public class SleepDetailActivity extends BaseActivity {

    public static final String KEY_DEVICE_INFO = "key_device_info";

    private TextView mLastTime, mNextTime;

    private DeviceInfo mDeviceInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // The DeviceInfo extra is required, because getWakeTime reads its deviceId on every
            // resume.
            mDeviceInfo = (DeviceInfo) getIntent().getSerializableExtra(KEY_DEVICE_INFO);
        } catch (Exception e) {
            e.printStackTrace();
        }
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetching here rather than in onCreate refreshes the times whenever the user comes back
        // to the screen.
        getWakeTime();
    }

    private void initView() {
        setContentView(R.layout.activity_sleep_detail);
        setTitle(R.string.sleep_detail);
        setBackIcon(R.drawable.back_red);

        mLastTime = (TextView) findViewById(R.id.last_wakeup_time);
        mNextTime = (TextView) findViewById(R.id.next_wakeup_time);
    }

    private void getWakeTime() {
        showLoading();
        MncNetworkUtils.getCrabWakeupInfo(mDeviceInfo.deviceId, new MncNetworkUtils.ResponseListener() {
            @Override
            public <T> void onResponse(T response) {
                hideLoading();
                try {
                    WakeupInfoResponse res = (WakeupInfoResponse) response;
                    // The times are shown as the server's strings. On a non-success answer or an
                    // error, the labels keep whatever they showed before.
                    if (res.isSuccess()) {
                        mLastTime.setText(res.data.lastWakeUpTime);
                        mNextTime.setText(res.data.nextWakeUpTime);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                showRetry();
            }
        });
    }
}
