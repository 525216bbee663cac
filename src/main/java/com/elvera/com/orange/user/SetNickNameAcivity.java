/*
 * Names a device and binds it to the account, the last step of an add-device flow. onCreate reads
 * the device id, qsecret, SIM number and device type from extras and themes the action bar. Save
 * calls onSave, which checks the nickname and sends bindDevice with the collected values. On
 * success it broadcasts an update, opens BoundCarActivity and finishes with RESULT_OK.
 * onActivityResult also finishes with RESULT_OK when that screen returns OK. The isClick flag
 * blocks repeated saves while a request is outstanding.
 */
package com.elvera.com.orange.user;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.elvera.com.R;
import com.elvera.com.orange.model.DeviceInfo;
import com.elvera.com.orange.network.MncNetworkUtils;
import com.elvera.com.orange.network.model.BaseResponse;
import com.elvera.com.orange.ui.ClearEditText;
import com.elvera.com.orange.ui.common.BaseActivity;
import com.elvera.com.utils.InputTools;
import com.elvera.com.utils.StringUtil;
import com.elvera.com.utils.UIUtils;

public class SetNickNameAcivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "SetNickNameAcivity";
    private static final int CODE_SAVE = 2001;
    private String qSecret;
    private ClearEditText nickName;
    private String simNum;
    private String deviceId;
    private boolean isClick;
    private int deviceType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_name);
        try {
            deviceId = getIntent().getStringExtra("deviceId");
            qSecret = getIntent().getStringExtra("qsecret");
            simNum = getIntent().getStringExtra("simnum");
            // deviceType defaults to -1 when the extra is missing. That value is then used for
            // theming and sent as the string "-1" in the bind request.
            deviceType = getIntent().getIntExtra("deviceType", -1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        setTitle(R.string.setnickname);
        setBackText(-1);
        setBackIcon(DeviceInfo.getBackIconRes(deviceType));
        setActionTextColor(DeviceInfo.getThemeColorRes(deviceType));
        setAction(R.string.save, -1, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSave();
            }
        });
        nickName = (ClearEditText) findViewById(R.id.nickname);
    }

    /**
     * Message code 0 clears the nickname field; any other code is ignored.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    nickName.setText("");
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.delete_icon:
                handler.sendMessage(handler.obtainMessage(0));
                break;

            default:
                break;
        }
    }

    /**
     * 设置完成，保存
     */
    private void onSave() {
        // isClick is set before validation and reset on each path that ends the attempt: a failed
        // check, any response, or a network error. Taps made while a request is in flight are
        // therefore ignored.
        if (!isClick) {
            isClick = true;
            InputTools.closeKeybord(this);
            String nickNameVal = nickName.getText().toString().trim();
            // A blank or one-character nickname such as "A" is rejected with a toast, and the flag
            // is released so the user can try again.
            if (StringUtil.isEmpty(nickNameVal) || nickNameVal.length() < 2) {
                Toast.makeText(this, getString(R.string.device_nickname_isnull), Toast.LENGTH_SHORT).show();
                isClick = false;
                return;
            } else {
                showLoading();
                MncNetworkUtils.bindDevice(qSecret, deviceId, String.valueOf(deviceType), nickNameVal, simNum, "", -1, "", "", "", new MncNetworkUtils.ResponseListener() {
                    @Override
                    public <T> void onResponse(T response) {
                        hideLoading();
                        try {
                            isClick = false;
                            BaseResponse res = (BaseResponse) response;
                            // When isSuccess is false nothing is shown; the loading view is
                            // already hidden and isClick cleared, so Save can be pressed again.
                            if (res.isSuccess()) {
                                sendReceiver();
                                Toast.makeText(SetNickNameAcivity.this, getString(R.string.add_device_success), Toast.LENGTH_SHORT).show();
                                Bundle bundle = new Bundle();
                                bundle.putString("deviceId", deviceId);
                                bundle.putInt("deviceType", deviceType);
                                // BoundCarActivity receives only the device id and type. This
                                // activity sets RESULT_OK and finishes right after starting it.
                                UIUtils.startActivityForResult(CODE_SAVE, SetNickNameAcivity.this, BoundCarActivity.class, bundle);
                                setResult(RESULT_OK);
                                finish();
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        isClick = false;
                        showRetry();
                    }
                });
            }

        }
    }

    /**
     * Sends a broadcast with a fixed action and the extra "message" set to "0", so any receiver
     * registered for that action can react to the new binding.
     */
    private void sendReceiver() {
        Intent broadcast = new Intent();
        broadcast.setAction("com.elvera.com.orange.device.DeviceTypeListActivity.MyReceiver");
        Bundle bundle = new Bundle();
        bundle.putString("message", "0");
        broadcast.putExtras(bundle);
        sendBroadcast(broadcast);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only CODE_SAVE with RESULT_OK is acted on; any other request code or result is ignored.
        switch (requestCode) {
            case CODE_SAVE:
                if (resultCode == RESULT_OK) {
                    SetNickNameAcivity.this.setResult(RESULT_OK);
                    finish();
                }
                break;
        }
    }
}
