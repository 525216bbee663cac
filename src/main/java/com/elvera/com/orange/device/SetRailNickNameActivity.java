/*
 * Asks for a nickname for the new fence and saves it with the location and radius passed on by
 * SelectRadiusActivity. Save closes the keyboard, rejects a blank name, converts the PoiItem's
 * point from GCJ-02 to WGS-84 and sends it with the POI title, radius string and device id through
 * addBearFence. Success returns RESULT_OK and closes, which SelectRadiusActivity passes on.
 */
package com.elvera.com.orange.device;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.amap.api.services.core.PoiItem;
import com.android.volley.VolleyError;
import com.elvera.com.R;
import com.elvera.com.orange.model.DeviceInfo;
import com.elvera.com.orange.network.MncNetworkUtils;
import com.elvera.com.orange.network.model.BaseResponse;
import com.elvera.com.orange.ui.common.BaseActivity;
import com.elvera.com.utils.InputTools;
import com.elvera.com.utils.JZLocationConverter;
import com.elvera.com.utils.StringUtil;

public class SetRailNickNameActivity extends BaseActivity {
    public static final String KEY_DEVICE_INFO = "key_device_info";
    public static final String KEY_ADDRESS_MODEL = "address_model";
    public static final String KEY_RADIUS_INFO = "key_radius_info";

    private PoiItem mPoiItem;
    private String mRadius;
    private EditText nickNameEdit;
    private DeviceInfo mDeviceInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A bad extra is only logged; mDeviceInfo is then used at once for the icon and colors,
        // while mPoiItem and mRadius are read only when saving.
        try {
            Intent intent = getIntent();
            mDeviceInfo = (DeviceInfo) intent
                    .getSerializableExtra(KEY_DEVICE_INFO);
            mPoiItem = intent
                    .getParcelableExtra(KEY_ADDRESS_MODEL);
            mRadius = intent.getStringExtra(KEY_RADIUS_INFO);
        }catch (Exception e){
            e.printStackTrace();
        }
        setContentView(R.layout.activity_set_name);
        setTitle(R.string.rail_nickname_nopoint);

        setBackIcon(DeviceInfo.getBackIconRes(mDeviceInfo.deviceType));
        setBackText(-1);

        setActionTextColor(DeviceInfo.getThemeColorRes(mDeviceInfo.deviceType));
        setAction(R.string.save, -1, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAction();
            }
        });
        setActionTextColor(DeviceInfo.getThemeColorRes(mDeviceInfo.deviceType));
        nickNameEdit = findViewById(R.id.nickname);
    }

    // The layout's delete_icon calls this: it empties the name field.
    public void onClick(View v) {
        nickNameEdit.setText("");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        InputTools.closeKeybord(this);
    }

    public void onAction() {
        InputTools.closeKeybord(this);
        // The name is trimmed first, so one made only of spaces counts as empty and shows the
        // my_nickname_isnull hint.
        String nickName = nickNameEdit.getText().toString().trim();
        if (StringUtil.isEmpty(nickName)) {
            Toast.makeText(SetRailNickNameActivity.this, getString(R.string.my_nickname_isnull), Toast.LENGTH_SHORT).show();
            return;
        }
        saveRailNickName(nickName);
    }

    private void saveRailNickName(String nickName) {
        showLoading();
        // The POI point goes through gcj02ToWgs84 before sending, so the server receives WGS-84
        // latitude and longitude, not the picker's own values.
        JZLocationConverter.LatLng latLng = new JZLocationConverter.LatLng(mPoiItem.getLatLonPoint().getLatitude(), mPoiItem.getLatLonPoint().getLongitude());
        latLng = JZLocationConverter.gcj02ToWgs84(latLng);
        // The radius travels as the string picked on the wheel, and the POI title is sent as the
        // location name.
        MncNetworkUtils.addBearFence(nickName, mPoiItem.getTitle(), latLng.getLatitude(), latLng.getLongitude(), mRadius, mDeviceInfo.deviceId, new MncNetworkUtils.ResponseListener() {
            @Override
            public <T> void onResponse(T response) {
                hideLoading();
                try {
                    BaseResponse res = (BaseResponse) response;
                    // The screen closes only on success; a failed result leaves the screen open
                    // with the server's message.
                    if (res.isSuccess()) {
                        setResult(Activity.RESULT_OK);
                        finish();
                    } else {
                        Toast.makeText(SetRailNickNameActivity.this, res.message, Toast.LENGTH_SHORT).show();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network error keeps the screen open with the typed name and shows the retry
                // message.
                showRetry();
            }
        });
    }
}
