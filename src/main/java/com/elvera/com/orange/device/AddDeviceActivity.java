/*
 * Second step of adding a device. The type picked earlier arrives in the intent as a DeviceInfo
 * and sets the back icon and action colour. The Next action sends the typed device number and
 * security code to device/check. On a successful answer, both values and the type go in a bundle
 * to the SIM or nickname screen, chosen by the answer's inSim flag. When that flow comes back with
 * RESULT_OK under CODE_ADD, this screen closes too.
 */
package com.elvera.com.orange.device;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.elvera.com.R;
import com.elvera.com.orange.model.DeviceInfo;
import com.elvera.com.orange.network.MncNetworkUtils;
import com.elvera.com.orange.network.model.CheckDeviceResponse;
import com.elvera.com.orange.ui.common.BaseActivity;
import com.elvera.com.orange.user.SetNickNameAcivity;
import com.elvera.com.orange.user.SetSIMNumActivity;
import com.elvera.com.utils.InputTools;
import com.elvera.com.utils.StringUtil;
import com.elvera.com.utils.UIUtils;

/**
 * Adds a device of the type chosen in the list: the server checks the device number and the
 * security code printed on it, then the SIM step (no SIM built in) or straight the nickname step,
 * which binds it.
 */
public class AddDeviceActivity extends BaseActivity {
    /**
     * Request code for the SIM or nickname step; onActivityResult reacts only to results under
     * this code.
     */
    private static final int CODE_ADD = 2001;
    private DeviceInfo mDeviceType;
    private EditText mDeviceId;
    private EditText mQsecret;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_device);
        // The caller must put a DeviceInfo under deviceTypeModel; every later use of mDeviceType
        // reads it without a null check.
        mDeviceType = (DeviceInfo) getIntent().getSerializableExtra("deviceTypeModel");
        setTitle(R.string.add_device);
        setBackIcon(DeviceInfo.getBackIconRes(mDeviceType.deviceType));
        setActionTextColor(DeviceInfo.getThemeColorRes(mDeviceType.deviceType));
        setAction(R.string.next_step, -1, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNext();
            }
        });
        ((TextView) findViewById(R.id.device_type_name)).setText(mDeviceType.deviceName);
        mDeviceId = (EditText) findViewById(R.id.device_id);
        mQsecret = (EditText) findViewById(R.id.qsecret);
    }

    private void onNext() {
        InputTools.closeKeybord(this);
        // Both fields are trimmed, so input of only spaces counts as empty.
        final String deviceId = mDeviceId.getText().toString().trim();
        final String qsecret = mQsecret.getText().toString().trim();
        if (StringUtil.isEmpty(deviceId) || StringUtil.isEmpty(qsecret)) {
            // The device number is checked first, so with both fields empty the toast asks for the
            // device number.
            Toast.makeText(this, StringUtil.isEmpty(deviceId) ? R.string.input_device_id : R.string.input_qsecret, Toast.LENGTH_SHORT).show();
            return;
        }
        // The loading view is hidden again on both the answer path and the error path.
        showLoading();
        MncNetworkUtils.checkDevice(deviceId, qsecret, new MncNetworkUtils.ResponseListener() {
            @Override
            public <T> void onResponse(T response) {
                hideLoading();
                // checkDevice parses into CheckDeviceResponse, so this cast matches every answer
                // that reaches onResponse.
                CheckDeviceResponse res = (CheckDeviceResponse) response;
                if (!res.isSuccess()) {
                    Toast.makeText(AddDeviceActivity.this, res.message, Toast.LENGTH_SHORT).show();
                    return;
                }
                Bundle bundle = new Bundle();
                bundle.putString("deviceId", deviceId);
                bundle.putString("qsecret", qsecret);
                bundle.putInt("deviceType", mDeviceType.deviceType);
                // inSim 1 goes straight to the nickname step; any other value, 0 included, goes
                // through the SIM step first. deviceId and qsecret are the trimmed values captured
                // before the request was sent.
                UIUtils.startActivityForResult(CODE_ADD, AddDeviceActivity.this,
                        res.data.inSim == 1 ? SetNickNameAcivity.class : SetSIMNumActivity.class, bundle);
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                hideLoading();
                // A network or parse failure offers a retry instead of a message, and the typed
                // text stays in the fields.
                showRetry();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The nickname step (and the SIM step after it) answers RESULT_OK once the device is bound.
        if (requestCode == CODE_ADD && resultCode == RESULT_OK) {
            finish();
        }
    }
}
