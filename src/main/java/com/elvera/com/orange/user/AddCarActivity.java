/*
 * Lists car types. On a pick, it hands SetCarInfoActivity a bundle describing a new car of that
 * type together with the device extras it received, then closes itself.
 */
package com.elvera.com.orange.user;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.elvera.com.R;
import com.elvera.com.orange.model.DeviceInfo;
import com.elvera.com.orange.ui.common.BaseActivity;
import com.elvera.com.utils.UIUtils;

/**
 * 添加车辆: the kind of car (R.array.car_type); a pick opens SetCarInfoActivity for a new car, bound
 * to the device of the "deviceId" and "deviceType" extras when they came in.
 */
public class AddCarActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    private int deviceType;
    private String deviceId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_car);
        // -1 is used when no deviceType extra came in. It is passed unchanged to getBackIconRes
        // and on to SetCarInfoActivity.
        deviceType = getIntent().getIntExtra("deviceType", -1);
        deviceId = getIntent().getStringExtra("deviceId");
        setTitle(R.string.add_car);
        setBackText(-1);
        setBackIcon(DeviceInfo.getBackIconRes(deviceType));
        ((ListView) findViewById(R.id.car_type_list)).setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("isAdd", true);
        // position indexes R.array.car_type directly, so the list rows must follow that array's
        // order.
        bundle.putString("carType", getResources().getStringArray(R.array.car_type)[position]);
        // carId -1 goes with isAdd true for a car that does not exist yet.
        bundle.putInt("carId", -1);
        bundle.putInt("deviceType", deviceType);
        bundle.putString("deviceId", deviceId);
        UIUtils.startActivity(this, SetCarInfoActivity.class, bundle);
        // Finishing here means Back from SetCarInfoActivity goes past this type list.
        finish();
    }
}
