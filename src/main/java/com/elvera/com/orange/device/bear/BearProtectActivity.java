/*
 * Lets the user switch a bear device's defence mode on or off. The device arrives serialized in
 * the launching intent under KEY_DEVICE_INFO. A tap toggles the local object and redraws the
 * switch at once, then sends the new value to the server. A failed or unsuccessful answer toggles
 * it back, so the switch again shows the earlier state.
 */
package com.elvera.com.orange.device.bear;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.elvera.com.R;
import com.elvera.com.orange.model.DeviceInfo;
import com.elvera.com.orange.network.MncNetworkUtils;
import com.elvera.com.orange.network.model.BaseResponse;
import com.elvera.com.orange.ui.common.BaseActivity;

public class BearProtectActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "ProtectSettingActivity";
    public static final String KEY_DEVICE_INFO = "key_device_info";

    private ImageView switch_protect;
    private DeviceInfo mDeviceInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // A failure to read the extra is only logged, and the screen is still built.
            mDeviceInfo = (DeviceInfo) getIntent().getSerializableExtra(KEY_DEVICE_INFO);
        } catch (Exception e) {
            e.printStackTrace();
        }
        initView();
    }

    private void initView() {
        setContentView(R.layout.activity_bear_protect);

        setTitle(R.string.setting_protect);
        setBackIcon(R.drawable.back_blue);

        switch_protect = findViewById(R.id.switch_protect);
        switch_protect.setOnClickListener(this);
        updateView();
    }

    private void updateView() {
        // An openDefend value of 1 means defence is on, and any other value shows the closed
        // switch; the "on" image depends on the device type.
        if (mDeviceInfo.openDefend == 1) {
            switch_protect.setImageResource(DeviceInfo.getSwitchOnRes(mDeviceInfo.deviceType));
        } else {
            switch_protect.setImageResource(R.drawable.switch_close);
        }
    }

    private void updateBearDefendStatus() {
        showLoading();
        // Sends the state as already toggled in onClick, since toggleDefenceStatus runs before this
        // request.
        MncNetworkUtils.updateBearDefendStatus(mDeviceInfo.openDefend, mDeviceInfo.deviceId, new MncNetworkUtils.ResponseListener() {
            @Override
            public <T> void onResponse(T response) {
                hideLoading();
                try {
                    // A response that is not a BaseResponse, or one that reports failure, falls
                    // through to the rollback below; only a success returns with the new state
                    // kept.
                    BaseResponse res = (BaseResponse) response;
                    if (res.isSuccess()) {
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                //修改失败，恢复使用状态
                mDeviceInfo.toggleDefenceStatus();
                updateView();
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network error the local state is flipped back and redrawn, and the user is
                // offered a retry.
                mDeviceInfo.toggleDefenceStatus();
                updateView();
                showRetry();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.switch_protect:
                // Flips the state first so the switch reacts immediately, then sends it; the
                // request reads this flipped value.
                mDeviceInfo.toggleDefenceStatus();
                updateView();
                updateBearDefendStatus();
                break;
        }
    }
}
