/*
 * Lets the user type a car name and returns it to the calling screen. The starting text and theme
 * come from the "data" and "deviceType" extras. Saving needs a trimmed length of at least two and
 * finishes with RESULT_OK. The name travels as the result Intent's action, which
 * SetCarInfoActivity reads back with getAction().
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

/**
 * 设置车辆名称
 */
public class SetCarNameActivity extends BaseActivity implements View.OnClickListener {

    private String value;
    private ClearEditText mEditText;
    private int deviceType;
    private boolean isClick;

    /**
     * Message 0 clears the field; a click on the delete icon posts it through this handler, which
     * is bound to the thread that creates the activity.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    mEditText.setText("");
                    break;
            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setcarname);
        try {
            value = getIntent().getStringExtra("data");
            // deviceType defaults to 0, which sets the theme colour and back icon.
            deviceType = getIntent().getIntExtra("deviceType", 0);
        } catch (Exception e) {
            e.printStackTrace();
        }


        setTitle(getString(R.string.carname));
        setBackText(-1);
        setBackIcon(DeviceInfo.getBackIconRes(deviceType));
        setActionTextColor(DeviceInfo.getThemeColorRes(deviceType));
        setAction(R.string.save, -1, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSave();
            }
        });

        mEditText = (ClearEditText) findViewById(R.id.carname);
        mEditText.setText(value);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.delete_icon:
                handler.sendMessage(handler.obtainMessage(0));
                break;
        }
    }

    private void onSave() {
        if (!isClick) {
            isClick = false;
            InputTools.closeKeybord(this);
            String carName = mEditText.getText().toString().trim();
            // Example: "  A " trims to "A" of length 1, so the error toast shows, while "AB"
            // passes; the returned action is the untrimmed text.
            if (!StringUtil.isEmpty(carName) && carName.length() >= 2) {
                Intent intent = new Intent(mEditText.getText().toString());
                setResult(RESULT_OK, intent);
                finish();
            } else {
                Toast.makeText(SetCarNameActivity.this, R.string.car_name_error, Toast.LENGTH_SHORT).show();
                isClick = false;
            }
        }
    }
}
