/*
 * Lets the user rename a device. The current name is filled in, and the save action trims the
 * input, rejects an empty result with a toast, and otherwise sends the new name with the device id
 * and type to the server. On success the screen just finishes without giving its caller a result,
 * so DeviceDetailActivity shows the new name through its own refresh in onResume.
 */
package com.elvera.com.orange.device;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.elvera.com.R;
import com.elvera.com.orange.model.DeviceInfo;
import com.elvera.com.orange.network.MncNetworkUtils;
import com.elvera.com.orange.network.model.BaseResponse;
import com.elvera.com.orange.ui.common.BaseActivity;
import com.elvera.com.utils.InputTools;
import com.elvera.com.utils.StringUtil;

public class EditDeviceNickNameActivity extends BaseActivity {
    private static final String TAG = "EditNickNameAcivity";
    public static final String KEY_DEVICE_INFO = "key_device_info";
    private EditText nickNameEdit;
    private DeviceInfo mDeviceInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // The device arrives under KEY_DEVICE_INFO. Its type picks the back icon and the
            // action text colour, and its id and type go into the rename request.
            mDeviceInfo = (DeviceInfo) getIntent().getSerializableExtra(KEY_DEVICE_INFO);
        } catch (Exception e) {
            e.printStackTrace();
        }
        setContentView(R.layout.activity_edit_name);
        setTitle(R.string.device_nickname);
        setBackIcon(DeviceInfo.getBackIconRes(mDeviceInfo.deviceType));
        setActionTextColor(DeviceInfo.getThemeColorRes(mDeviceInfo.deviceType));
        setAction(R.string.save, -1, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the keyboard on every save tap, whether or not the name is valid.
                InputTools.closeKeybord(EditDeviceNickNameActivity.this);
                String nickName = nickNameEdit.getText().toString().trim();
                // The input was trimmed first, so a name of only spaces counts as empty.
                if (StringUtil.isEmpty(nickName)) {
                    Toast.makeText(EditDeviceNickNameActivity.this, getString(R.string.device_nickname_isnull), Toast.LENGTH_SHORT).show();
                } else {
                    saveNickName(nickName);
                }
            }
        });
        nickNameEdit = (EditText) findViewById(R.id.nickname);
        nickNameEdit.setText(mDeviceInfo.deviceName);
        nickNameEdit.setSelection(nickNameEdit.getText().toString().length());//将光标移至字符串末尾
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the keyboard when the screen goes away, however it is left.
        InputTools.closeKeybord(this);
    }

    private void saveNickName(String nickName) {
        MncNetworkUtils.changeDeviceName(String.valueOf(mDeviceInfo.deviceId), String.valueOf(mDeviceInfo.deviceType), nickName, new MncNetworkUtils.ResponseListener() {
            @Override
            public <T> void onResponse(T response) {
                try {
                    BaseResponse res = (BaseResponse) response;
                    if (res.isSuccess()) {
                        // After success only the server holds the new name; mDeviceInfo here is
                        // not updated.
                        finish();
                    } else {
                        // A refusal shows the server's message and keeps the screen open for
                        // another try.
                        Toast.makeText(EditDeviceNickNameActivity.this, res.message, Toast.LENGTH_SHORT).show();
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
