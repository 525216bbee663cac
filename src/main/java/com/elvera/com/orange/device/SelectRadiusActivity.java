/*
 * Shows a short full-width window at the bottom of the screen with a wheel of five radius values
 * that starts on "500". Confirm hands the chosen radius string, the DeviceInfo and the picked
 * PoiItem to SetRailNickNameActivity for a result. When that screen returns RESULT_OK this one
 * also returns RESULT_OK and closes, passing success back to the screen that started it; cancel
 * just closes.
 */
package com.elvera.com.orange.device;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.amap.api.services.core.PoiItem;
import com.elvera.com.R;
import com.elvera.com.orange.model.DeviceInfo;
import com.elvera.com.orange.ui.common.BaseActivity;
import com.elvera.com.orange.ui.wheelPicker.core.AbstractWheelPicker;
import com.elvera.com.orange.ui.wheelPicker.view.WheelCrossPicker;
import com.elvera.com.orange.ui.wheelPicker.view.WheelStraightPicker;
import com.elvera.com.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;

public class SelectRadiusActivity extends BaseActivity {
    /**
     * These key strings match the ones SetRailNickNameActivity declares, so extras read here under
     * one constant are read there under its own.
     */
    public static final String KEY_DEVICE_INFO = "key_device_info";
    public static final String KEY_ADDRESS_MODEL = "address_model";

    public static final int REQUEST_CODE_SET_NAME = 1;

    private WheelCrossPicker mTitleOneLevel;

    /**
     * Index into radiusList of the wheel's current item; confirm reads it.
     */
    private int position;

    private List<String> radiusList;

    private TextView mBtnClose;

    private PoiItem mPoiItem;

    private DeviceInfo mDeviceInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A failed read is only logged; mDeviceInfo is dereferenced for the button colors below,
        // so callers must pass it.
        try {
            Intent intent = getIntent();
            mDeviceInfo = (DeviceInfo) intent
                    .getSerializableExtra(KEY_DEVICE_INFO);
            mPoiItem = intent
                    .getParcelableExtra(KEY_ADDRESS_MODEL);
        } catch (Exception e) {
            e.printStackTrace();
        }

        setContentView(R.layout.activity_select_radius);
        WindowManager windowManager = getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // The window is 340dp high and full width; with TOP gravity, y is the offset from the top,
        // so the window ends at the screen's bottom edge: density 3 and a 2000px display give
        // height 1020px and y 980px.
        getWindow().setGravity(Gravity.TOP);
        params.width = (int) (display.getWidth() * 1.00);
        params.height = (int) (340 * getResources().getDisplayMetrics().density);

        params.y = display.getHeight() - (int) (340 * getResources().getDisplayMetrics().density);
        params.x = 0;
        getWindow().setAttributes(params);
        mTitleOneLevel = (WheelStraightPicker) findViewById(R.id.id_title_one_level);
        // Radius choices are kept as strings and are passed on in that form.
        radiusList = new ArrayList<String>();
        radiusList.add("100");
        radiusList.add("200");
        radiusList.add("500");
        radiusList.add("1000");
        radiusList.add("1500");

        mTitleOneLevel.setData(radiusList);
        // Starts on index 2, which is "500", and position with it; wheel selections update it.
        mTitleOneLevel.setItemIndex(position = 2);

        mTitleOneLevel.setBackgroundColor(Color.WHITE);
        mTitleOneLevel.setTextColor(Color.parseColor("#999999"));
        mTitleOneLevel.setCurrentTextColor(Color.BLACK);

        mTitleOneLevel.setItemSpace(100);
        mTitleOneLevel
                .setOnWheelChangeListener(new AbstractWheelPicker.SimpleWheelChangeListener() {
                    @Override
                    public void onWheelScrollStateChanged(int state) {
                    }

                    @Override
                    public void onWheelSelected(int index, String data) {
                        // Holds the last wheel selection, so confirm sends the item the wheel shows.
                        position = index;
                    }
                });

        TextView btnConfirm = (TextView) findViewById(R.id.btn_confirm);
        btnConfirm.setTextColor(getResources().getColor(DeviceInfo.getThemeColorRes(mDeviceInfo.deviceType)));
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle b = new Bundle();
                // The string sent is radiusList at the current position, e.g. "500" if the wheel
                // was never moved.
                b.putString(SetRailNickNameActivity.KEY_RADIUS_INFO, radiusList.get(position));
                b.putSerializable(SetRailNickNameActivity.KEY_DEVICE_INFO, mDeviceInfo);
                b.putParcelable(SetRailNickNameActivity.KEY_ADDRESS_MODEL, mPoiItem);
                UIUtils.startActivityForResult(REQUEST_CODE_SET_NAME, SelectRadiusActivity.this, SetRailNickNameActivity.class, b);
            }
        });

        TextView btnCancel = (TextView) findViewById(R.id.btn_cancel);
        btnCancel.setTextColor(getResources().getColor(DeviceInfo.getThemeColorRes(mDeviceInfo.deviceType)));
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the name screen's success closes this panel; coming back from it any other way
        // leaves the wheel open for another choice.
        if (requestCode == REQUEST_CODE_SET_NAME && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK);
            finish();
        }
    }
}
