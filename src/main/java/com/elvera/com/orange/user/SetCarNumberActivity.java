/*
 * Edits a car number passed in by the caller and hands it back as the activity result. onCreate
 * reads the "data" and "deviceType" extras, themes the action bar from the device type and
 * pre-fills the field. The Save action runs onSave, which checks the trimmed text and finishes
 * with RESULT_OK. A delete-icon click goes through the handler, which clears the field on the main
 * thread.
 */
package com.elvera.com.orange.user;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.elvera.com.R;
import com.elvera.com.orange.model.DeviceInfo;
import com.elvera.com.orange.ui.ClearEditText;
import com.elvera.com.orange.ui.common.BaseActivity;
import com.elvera.com.utils.InputTools;
import com.elvera.com.utils.StringUtil;

public class SetCarNumberActivity extends BaseActivity implements View.OnClickListener {
    private int deviceType;
    private ClearEditText numberView;
    private String value;
    private boolean isClick;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_car_number);
        try {
            // If the extras are absent, value stays null and deviceType falls back to 0, so the
            // field starts with no text and the theme for type 0 is used.
            value = getIntent().getStringExtra("data");
            deviceType = getIntent().getIntExtra("deviceType", 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        setTitle(R.string.car_number_title);
        setBackText(-1);
        setBackIcon(DeviceInfo.getBackIconRes(deviceType));
        setActionTextColor(DeviceInfo.getThemeColorRes(deviceType));
        setAction(R.string.save, -1, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSave();
            }
        });
        numberView = (ClearEditText) findViewById(R.id.car_number);
        numberView.setText(value);
    }

    /**
     * Message code 0 is the only one handled and it empties the field; any other code is ignored.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    numberView.setText("");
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

    private void onSave() {
        if (!isClick) {
            isClick = false;
            InputTools.closeKeybord(this);
            String carNumber = numberView.getText().toString().trim();
            // Text that is blank or shorter than two characters after trimming, e.g. "A ", gets a
            // toast and the screen stays open.
            if (StringUtil.isEmpty(carNumber) || carNumber.length() < 2) {
                Toast.makeText(this, getString(R.string.device_nickname_isnull), Toast.LENGTH_SHORT).show();
                isClick = false;
                return;
            } else {
                // The result Intent carries the untrimmed field text as its action string rather
                // than as an extra, so the caller reads it with getAction().
                Intent intent = new Intent(numberView.getText().toString());
                this.setResult(RESULT_OK, intent);
                finish();
            }
        }
    }

}
