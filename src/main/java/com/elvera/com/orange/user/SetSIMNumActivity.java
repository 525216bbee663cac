/*
 * Collects a SIM number for a device being added and passes it on to SetNickNameAcivity, together
 * with the device id, qsecret and device type from this activity's own extras. Save requires a
 * non-empty value and starts the next screen for result. When that screen returns RESULT_OK, this
 * activity also finishes with RESULT_OK, so success passes back along the chain.
 */
package com.elvera.com.orange.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.elvera.com.R;
import com.elvera.com.orange.ui.ClearEditText;
import com.elvera.com.orange.ui.common.BaseActivity;
import com.elvera.com.utils.InputTools;
import com.elvera.com.utils.StringUtil;
import com.elvera.com.utils.UIUtils;

public class SetSIMNumActivity extends BaseActivity {
    private static final int CODE_SAVE = 2001;
    private ClearEditText setSim;
    private String qSecret;
    private String deviceId;
    private int mDeviceType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setsim);

        setTitle(R.string.simnum);
        setActionEnabled(true);
        setActionTextColor(R.color.device_blue);
        setAction(R.string.save, -1, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSave();
            }
        });
        try {
            deviceId = getIntent().getStringExtra("deviceId");
            qSecret = getIntent().getStringExtra("qsecret");
            // A missing device type becomes -1 and is forwarded unchanged to the nickname screen.
            mDeviceType = getIntent().getIntExtra("deviceType", -1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        setSim = (ClearEditText) findViewById(R.id.setsim);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The keyboard is closed when the screen is destroyed, so it does not stay open over the
        // next screen.
        InputTools.closeKeybord(this);
    }

    private void onSave() {
        String simNum = setSim.getText().toString().trim();
        // Only emptiness after trimming is checked; the number's length and format are passed on
        // as entered.
        if (StringUtil.isEmpty(simNum)) {
            Toast.makeText(this, getString(R.string.sim_isnum), Toast.LENGTH_SHORT).show();
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("deviceId", deviceId);
            bundle.putString("qsecret", qSecret);
            bundle.putString("simnum", simNum);
            bundle.putInt("deviceType", mDeviceType);
            UIUtils.startActivityForResult(CODE_SAVE, this, SetNickNameAcivity.class, bundle);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case CODE_SAVE:
                if (resultCode == RESULT_OK) {
                    setResult(RESULT_OK);
                    finish();
                }
                break;
        }
    }
}
