/*
 * Lets the user turn an OBD device's defence mode on or off with one switch image. The DeviceInfo
 * comes from the key_device_info extra. A tap flips openDefend at once, redraws the switch and
 * sends the new value to the server. The response callbacks flip it back and redraw unless the
 * server reports success.
 */
package com.elvera.com.orange.device.obd;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.elvera.com.R;
import com.elvera.com.orange.model.DeviceInfo;
import com.elvera.com.orange.network.MncNetworkUtils;
import com.elvera.com.orange.network.model.BaseResponse;
import com.elvera.com.orange.ui.common.BaseActivity;

public class OBDProtectActivity extends BaseActivity implements View.OnClickListener {
	public final static String KEY_DEVICE_INFO = "key_device_info";

	private DeviceInfo mDeviceInfo;

	private ImageView switch_protect;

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
		setContentView(R.layout.activity_obd_protect);
		setTitle(R.string.setting_protect);
		setBackIcon(DeviceInfo.getBackIconRes(mDeviceInfo.deviceType));
		switch_protect = (ImageView) findViewById(R.id.switch_protect);
		switch_protect.setOnClickListener(this);
		updateView();
	}

	private void updateView() {
		// openDefend equal to 1 shows the device type's on image, and any other value shows the
		// closed switch.
		if (mDeviceInfo.openDefend == 1) {
			switch_protect.setImageResource(DeviceInfo.getSwitchOnRes(mDeviceInfo.deviceType));
		} else {
			switch_protect.setImageResource(R.drawable.switch_close);
		}
	}

	private void updateOBDDefendStatus() {
		showLoading();
		// The value sent is openDefend after the tap has toggled it, which is the state being
		// requested.
		MncNetworkUtils.updateBearDefendStatus(mDeviceInfo.openDefend, mDeviceInfo.deviceId, new MncNetworkUtils.ResponseListener() {
			@Override
			public <T> void onResponse (T response) {
				hideLoading();
				try {
					BaseResponse res = (BaseResponse)response;
					if (res.isSuccess()) {
						// On success the optimistic state is kept, and returning here skips the
						// rollback below.
						return;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				//失败还原
				mDeviceInfo.toggleDefenceStatus();
				updateView();
			}

			@Override
			public void onErrorResponse (VolleyError error) {
				//失败还原
				mDeviceInfo.toggleDefenceStatus();
				updateView();
				showRetry();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.switch_protect:
				//发送防护
				mDeviceInfo.toggleDefenceStatus();
				updateView();
				updateOBDDefendStatus(); // 更新状态
				break;
		}
	}
}
