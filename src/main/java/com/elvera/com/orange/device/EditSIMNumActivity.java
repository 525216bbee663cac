/*
 * Lets the user change a device's SIM number. onCreate reads the DeviceInfo passed in the intent,
 * themes the action bar by its device type and fills the field with the current SIM. The Save
 * action sends the trimmed input through save(), which posts the change and closes the screen when
 * the reply reports success.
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

public class EditSIMNumActivity extends BaseActivity {

	private EditText simNumEdit;

	public static final String KEY_DEVICE_INFO = "key_device_info";
	private DeviceInfo mDeviceInfo;

	private static final String TAG = "EditSIMNumAcivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {
            // The lines below read deviceType and sim from this object directly, so callers have
            // to put a DeviceInfo under KEY_DEVICE_INFO.
            mDeviceInfo = (DeviceInfo) getIntent().getSerializableExtra(
                    KEY_DEVICE_INFO);
        } catch (Exception e) {
            e.printStackTrace();
        }

        setContentView(R.layout.activity_edit_sim);

		setTitle(R.string.simnum);
		setBackIcon(DeviceInfo.getBackIconRes(mDeviceInfo.deviceType));
        setActionTextColor(DeviceInfo.getThemeColorRes(mDeviceInfo.deviceType));
		setAction(R.string.save, -1, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				InputTools.closeKeybord(EditSIMNumActivity.this);

				// Whitespace is trimmed before the check, so input of only spaces counts as empty
				// and shows the sim_isnum toast instead of being sent.
				String simNum = simNumEdit.getText().toString().trim();

				if (StringUtil.isEmpty(simNum)) {
					Toast.makeText(EditSIMNumActivity.this, getString(R.string.sim_isnum), Toast.LENGTH_SHORT).show();
				} else {
					save(simNum);
				}
            }
        });

		// The save listener reads simNumEdit only when clicked, so assigning the field after
		// setAction still gives the listener a set view.
		simNumEdit = (EditText) findViewById(R.id.sim_num);
		
		simNumEdit.setText(mDeviceInfo.sim);
		// The cursor goes after the last character of the prefilled number; for an 11-digit SIM it
		// lands at index 11.
		simNumEdit.setSelection(simNumEdit.getText().toString().length());
		
		simNumEdit.setSelection(simNumEdit.getText().toString().length());
	}
	
	/**
	 * Sends both the old SIM number and the new one; the screen closes only when the server
	 * reports success, and network errors leave it open with the retry message.
	 */
	private void save(String newSim) {
		// The current sim is sent together with newSim, and the device id and type are sent as
		// strings.
		MncNetworkUtils.changeSim((String.valueOf(mDeviceInfo.deviceId)),
				String.valueOf(mDeviceInfo.deviceType), mDeviceInfo.sim, newSim, new MncNetworkUtils.ResponseListener() {
					@Override
					public <T> void onResponse(T response) {
						try {
							// If the cast fails or isSuccess is false, the screen stays open and
							// no message is shown.
							BaseResponse res = (BaseResponse) response;
							if (res.isSuccess()) {
								finish();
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
