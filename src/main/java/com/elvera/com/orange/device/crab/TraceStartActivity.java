/*
 * Lets the user switch a device's tracing on or off with one image toggle. A tap flips the image
 * at once and then sends the requested state to the server. mDeviceInfo's tracing flag changes
 * only after a successful answer, and any other outcome redraws the image from that flag, undoing
 * the flip.
 */
package com.elvera.com.orange.device.crab;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.elvera.com.R;
import com.elvera.com.orange.model.DeviceInfo;
import com.elvera.com.orange.network.MncNetworkUtils;
import com.elvera.com.orange.network.model.BaseResponse;
import com.elvera.com.orange.ui.common.BaseActivity;

public class TraceStartActivity extends BaseActivity implements View.OnClickListener {
    private final static String TAG = TraceStartActivity.class.getSimpleName();
    public static final String KEY_DEVICE_INFO = "key_device_info";

    private DeviceInfo mDeviceInfo;

    private ImageView mSwitchTrace;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            mDeviceInfo = (DeviceInfo) getIntent().getSerializableExtra(KEY_DEVICE_INFO);
        } catch (Exception e) {
            e.printStackTrace();
        }
        initView();
    }

    private void initView() {
        setContentView(R.layout.activity_start_trace);
        setTitle(R.string.started_trace);
        setBackIcon(R.drawable.back_red);

        mSwitchTrace = (ImageView) findViewById(R.id.open_trace);
        mSwitchTrace.setOnClickListener(this);
        // Requires the DeviceInfo extra; the image starts from its tracing flag.
        updateView(mDeviceInfo.isTracing());
    }

    private void updateView(boolean isTrace) {
        if (isTrace) {
            mSwitchTrace.setImageResource(R.drawable.switch_on_red);
        } else {
            mSwitchTrace.setImageResource(R.drawable.switch_close);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.open_trace:
                updateView(!mDeviceInfo.isTracing());
                updateTraceStatus();
                break;
        }
    }

    private void updateTraceStatus() {
        showLoading();
        // Sends the opposite of the current flag, 0 while tracing and 1 otherwise, so the value is
        // the state the user asked for; the flag itself changes only on success.
        MncNetworkUtils.updateCrabTraceStatus(mDeviceInfo.isTracing() ? 0 : 1, mDeviceInfo.deviceId, new MncNetworkUtils.ResponseListener() {
            @Override
            public <T> void onResponse(T response) {
                hideLoading();
                try {
                    BaseResponse res = (BaseResponse) response;
                    if (res.isSuccess()) {
                        // The image already shows the new state from onClick, so returning here
                        // skips the redraw below.
                        mDeviceInfo.toggleTracing();
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                updateView(mDeviceInfo.isTracing());
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                showRetry();
                // Redrawing from the unchanged flag puts the image back to the state the server
                // still has.
                updateView(mDeviceInfo.isTracing());
            }
        });
    }
}
