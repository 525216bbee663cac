/*
 * Edits a vehicle's details and saves them to the server by adding the car, adding it and binding
 * a device, or updating it. The starting state comes from a DeviceInfo extra, a CarModelInfo extra
 * or plain extras, and sets carType, carId, deviceId and deviceType. carType chooses between four
 * rows for a branded car and a single name row for another car, and each row is kept in items
 * under its tag. Row clicks open child screens or a choice popup, their answers are written back
 * into the rows, and onSave reads, checks and sends those values. Success is announced with
 * EventBus messages and a toast, and the more-menu deletes the car or unbinds its device.
 */
package com.elvera.com.orange.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.elvera.com.R;
import com.elvera.com.orange.model.CarModelInfo;
import com.elvera.com.orange.model.DeviceInfo;
import com.elvera.com.orange.model.EventMessage;
import com.elvera.com.orange.network.MncNetworkUtils;
import com.elvera.com.orange.network.model.BaseResponse;
import com.elvera.com.orange.ui.MenuPopupWindow;
import com.elvera.com.orange.ui.common.BaseActivity;
import com.elvera.com.orange.ui.widget.ItemView;
import com.elvera.com.utils.UIUtils;

import org.greenrobot.eventbus.EventBus;

/**
 * 设置车辆信息
 */
public class SetCarInfoActivity extends BaseActivity implements View.OnClickListener,
        MenuPopupWindow.MenuPopupCallback {
    /**
     * Extra key for the DeviceInfo source; onCreate also reads "carInfo", "isAdd" and the plain
     * "deviceType", "carType", "carId" and "deviceId" extras.
     */
    public static final String KEY_INFO = "device_info";
    /**
     * Tags 1 to 5 key rows in items and double as request codes for the child screens; tag 6 marks
     * the more-menu popup, which has no row.
     */
    private static final int TAG_CAR_NUMBER = 1;
    private static final int TAG_CAR_MODEL = 2;
    private static final int TAG_OIL_LABEL = 3;
    private static final int TAG_CAR_COLOR = 4;
    private static final int TAG_OTHER_CAR = 5;
    private static final int TAG_OPERATION = 6;
    private DeviceInfo mDeviceInfo;
    private SparseArray<ItemView> items;
    private ViewGroup mContainer;
    /**
     * Holds one of the R.array.car_type strings, not an index; every branch compares it with index
     * 0, which means the four-row branded layout, and anything else gives the single name row.
     */
    private String carType;//0是品牌车型，1是其他车型
    /**
     * Device to bind or unbind; it stays null when the screen starts from a CarModelInfo.
     */
    private String deviceId;
    private int deviceType;
    /**
     * -1 means a new car, which makes onSave add instead of update.
     */
    private int carId;//车辆ID
    private MenuPopupWindow mPopup;
    private CarModelInfo mCarModelInfo;
    /**
     * When false, the save button shows the update text and the more-menu action is added.
     */
    private boolean isAdd;
    /**
     * Set from the picker's "brand_id" and "model_id" extras; only carBrandId is sent to the
     * server, and it is still -1 if no model was picked on this screen.
     */
    private int carBrandFid = -1;
    private int carBrandId = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_info);
        // A DeviceInfo takes precedence, then a CarModelInfo, then the plain extras; a later
        // source is ignored whenever an earlier one is present.
        mDeviceInfo = (DeviceInfo) getIntent().getSerializableExtra(KEY_INFO);
        mCarModelInfo = (CarModelInfo) getIntent().getSerializableExtra("carInfo");
        isAdd = getIntent().getBooleanExtra("isAdd", false);
        if (mDeviceInfo != null) {
            deviceType = mDeviceInfo.deviceType;
            //根据是否有值，选择显示哪一个
            if (!TextUtils.isEmpty(mDeviceInfo.carTypeName)) {
                carType = getResources().getStringArray(R.array.car_type)[0];
            } else {
                carType = getResources().getStringArray(R.array.car_type)[1];
            }
            deviceId = String.valueOf(mDeviceInfo.deviceId);
            carId = mDeviceInfo.bandCarrierId;
        } else if (mCarModelInfo != null) {
            // A CarModelInfo supplies no device, so the theme uses deviceType 0 and deviceId stays
            // null.
            deviceType = 0;
            if (mCarModelInfo.carBrandId != 0) {
                carType = getResources().getStringArray(R.array.car_type)[0];
            } else {
                carType = getResources().getStringArray(R.array.car_type)[1];
            }
            carId = mCarModelInfo.id;
        } else {
            // With neither object, a missing "carId" gives -1, so saving creates a new car.
            deviceType = getIntent().getIntExtra("deviceType", -1);
            carType = getIntent().getStringExtra("carType");
            carId = getIntent().getIntExtra("carId", -1);
            deviceId = getIntent().getStringExtra("deviceId");
        }

        mContainer = (ViewGroup) findViewById(R.id.content_group);
        // Initial capacity 4 matches the branded layout, the largest one built here.
        items = new SparseArray<ItemView>(4);
        int lineMargin = getResources().getDimensionPixelSize(R.dimen.option_item_margin);

        TextView btnSave = (TextView) findViewById(R.id.btn_save);
        // The save button, back icon and more icon all take their look from deviceType through
        // DeviceInfo helpers.
        btnSave.setBackgroundResource(DeviceInfo.getBackGroundRes(deviceType));
        btnSave.setOnClickListener(this);
        if (!isAdd) {
            btnSave.setText(R.string.save_update);
        }

        //根据车辆类型，来选择显示哪一种Item
        if (getResources().getStringArray(R.array.car_type)[0].equals(carType)) {
            newItemView(R.string.car_number, TAG_CAR_NUMBER, lineMargin);
            newItemView(R.string.car_model, TAG_CAR_MODEL, lineMargin);
            newItemView(R.string.oil_model, TAG_OIL_LABEL, lineMargin);
            newItemView(R.string.car_color, TAG_CAR_COLOR, lineMargin);
            // If both objects arrived, the CarModelInfo values written just below overwrite these.
            if (mDeviceInfo != null) {
                items.get(TAG_CAR_NUMBER).setValue(mDeviceInfo.carrierNo);
                items.get(TAG_CAR_MODEL).setValue(mDeviceInfo.carTypeName);
                items.get(TAG_CAR_COLOR).setValue(mDeviceInfo.carrierColor);
                items.get(TAG_OIL_LABEL).setValue(mDeviceInfo.carrierOilNum);
            }
            if (mCarModelInfo != null) {
                items.get(TAG_CAR_NUMBER).setValue(mCarModelInfo.carrierNo);
                items.get(TAG_CAR_MODEL).setValue(mCarModelInfo.carTypeName);
                items.get(TAG_CAR_COLOR).setValue(mCarModelInfo.carrierColor);
                // carrierOilNum goes through String.valueOf here, unlike the DeviceInfo field set
                // above.
                items.get(TAG_OIL_LABEL).setValue(String.valueOf(mCarModelInfo.carrierOilNum));
            }
        } else {
            newItemView(R.string.pinpai, TAG_OTHER_CAR, lineMargin);
            if (mDeviceInfo != null) {
                items.get(TAG_OTHER_CAR).setValue(mDeviceInfo.carrierName);
            }
            if (mCarModelInfo != null) {
                items.get(TAG_OTHER_CAR).setValue(mCarModelInfo.carTypeName);
            }
        }
        setTitle(R.string.car_info);
        setBackText(-1);
        setBackIcon(DeviceInfo.getBackIconRes(deviceType));
        // Only existing cars get the more action, which opens the TAG_OPERATION popup.
        if (!isAdd) {
            setAction(-1, DeviceInfo.getMoreIconRes(deviceType), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //更多功能
                    showPopup(TAG_OPERATION);

                }
            });
        }
    }

    /**
     * Builds one row through UIUtils with an empty value and this activity passed in, then adds a
     * divider below it. It tags the row and registers it in items so later lookups by tag find it;
     * rows appear in the order of the calls.
     */
    private ItemView newItemView(int titleId, int tag, int lineMargin) {
        ItemView itemView = UIUtils.newItemView(mContainer, this, titleId, "");
        UIUtils.addLine(mContainer, lineMargin);
        itemView.setTag(tag);
        items.put(tag, itemView);
        return itemView;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_save) {
            onSave();
        } else {
            // Item views carry an Integer tag set in newItemView; any other clicked view without
            // one would fail this unboxing.
            int tag = (int) v.getTag();
            // The number and name rows pass their current text as "data" so the child screen opens
            // prefilled; the model row passes only deviceType, and the oil and colour rows use the
            // popup.
            switch (tag) {
                case TAG_CAR_NUMBER:
                    Bundle numberBundle = new Bundle();
                    numberBundle.putString("data", items.get(tag).getValueText());
                    numberBundle.putInt("deviceType", deviceType);
                    UIUtils.startActivityForResult(TAG_CAR_NUMBER, this, SetCarNumberActivity.class, numberBundle);
                    break;
                case TAG_CAR_MODEL:
                    Bundle brandBundle = new Bundle();
                    brandBundle.putInt("deviceType", deviceType);
                    UIUtils.startActivityForResult(TAG_CAR_MODEL, this, CarBrandListActivity.class, brandBundle);
                    break;
                case TAG_OIL_LABEL:
                case TAG_CAR_COLOR:
                    showPopup(tag);
                    break;
                case TAG_OTHER_CAR:
                    Bundle nameBundle = new Bundle();
                    nameBundle.putInt("deviceType", deviceType);
                    nameBundle.putString("data", items.get(tag).getValueText());
                    UIUtils.startActivityForResult(TAG_OTHER_CAR, this, SetCarNameActivity.class, nameBundle);
                    break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other results change nothing.
        if (resultCode != RESULT_OK) {
            return;
        }
        // The number and name screens return their text as the result Intent's action, not as an
        // extra.
        switch (requestCode) {
            case TAG_CAR_NUMBER://车牌信息
                items.get(requestCode).setValue(data.getAction());
                break;
            case TAG_CAR_MODEL://车品牌 车型
                try {
                    // The row shows brand and model on two lines joined by "\n", and missing ids
                    // default to 0. Any exception here is printed, and the remaining assignments
                    // are skipped.
                    items.get(requestCode).setValue(data.getStringExtra("brand_name") + "\n" + data.getStringExtra("model_name"));
                    carBrandFid = data.getIntExtra("brand_id", 0);
                    carBrandId = data.getIntExtra("model_id", 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
            case TAG_OTHER_CAR://品牌
                items.get(requestCode).setValue(data.getAction());
                break;
        }
    }

    private void onSave() {
        //0:品牌车型  1:其他车型
        String carrierNo = null, oilLabel = null, carColor = null, carrierName = null; //要更新的参数
        // Branded cars need all four rows filled and other cars need a name. A missing value shows
        // R.string.finish_car_name and returns before any loading indicator or request.
        if (getResources().getStringArray(R.array.car_type)[0].equals(carType)) {//品牌车型
            carrierNo = items.get(TAG_CAR_NUMBER).getValueText();
            oilLabel = items.get(TAG_OIL_LABEL).getValueText();
            carColor = items.get(TAG_CAR_COLOR).getValueText();
            String carrierTypeName = items.get(TAG_CAR_MODEL).getValueText();
            if (TextUtils.isEmpty(carColor) || TextUtils.isEmpty(oilLabel) || TextUtils.isEmpty(carrierNo)
                    || TextUtils.isEmpty(carrierTypeName)) {
                Toast.makeText(this, R.string.finish_car_name, Toast.LENGTH_SHORT).show();
                return;
            }
        } else {
            carrierName = items.get(TAG_OTHER_CAR).getValueText();
            if (TextUtils.isEmpty(carrierName)) {
                Toast.makeText(this, R.string.finish_car_name, Toast.LENGTH_SHORT).show();
                return;
            }
        }

        // Loading is shown once here and hidden in each success callback; a failed request shows
        // the retry view instead.
        showLoading();

        // carId -1 with a deviceId adds the car and binds the device, carId -1 without one only
        // adds the car, and any other carId updates that car. Branded requests send the number,
        // model id, oil and colour with a null name; other cars send only the name, with model id
        // 0.
        if (carId == -1) {//carId==-1, 新建车辆
            if (!TextUtils.isEmpty(deviceId)) {//有绑定的设备
                if (getResources().getStringArray(R.array.car_type)[0].equals(carType)) {//品牌车型
                    // The car model row's text is checked above but not sent; the model goes out
                    // as carBrandId.
                    MncNetworkUtils.addAndBandDev(carrierNo, deviceId, carBrandId, oilLabel, carColor, null, new MncNetworkUtils.ResponseListener() {
                        @Override
                        public <T> void onResponse(T response) {
                            hideLoading();
                            try {
                                BaseResponse res = (BaseResponse) response;
                                // A response that is not a success only hides the loading and
                                // leaves the screen open. A response that is not a BaseResponse
                                // throws on the cast, and the exception is printed.
                                if (res.isSuccess()) {
                                    // Posts "boundCar" after binding, which closes BoundCarActivity, while
                                    // a plain add posts "updateList" and an update posts "updateView" and
                                    // "updateList".
                                    EventBus.getDefault().post(new EventMessage<>("boundCar", null));
                                    Toast.makeText(SetCarInfoActivity.this, R.string.bound_success, Toast.LENGTH_SHORT).show();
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
                } else {//其他车型
                    //添加车辆，并绑定
                    MncNetworkUtils.addAndBandDev(null, deviceId, 0, null, null, carrierName, new MncNetworkUtils.ResponseListener() {
                        @Override
                        public <T> void onResponse(T response) {
                            hideLoading();
                            try {
                                BaseResponse res = (BaseResponse) response;
                                if (res.isSuccess()) {
                                    EventBus.getDefault().post(new EventMessage<>("boundCar", null));
                                    Toast.makeText(SetCarInfoActivity.this, R.string.bound_success, Toast.LENGTH_SHORT).show();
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

            } else {//无绑定设备
                if (getResources().getStringArray(R.array.car_type)[0].equals(carType)) {//品牌车型
                    //添加车
                    MncNetworkUtils.addCarrier(carrierNo, carBrandId, oilLabel, carColor, null, new MncNetworkUtils.ResponseListener() {
                        @Override
                        public <T> void onResponse(T response) {
                            hideLoading();
                            try {
                                BaseResponse res = (BaseResponse) response;
                                if (res.isSuccess()) {
                                    EventBus.getDefault().post(new EventMessage<>("updateList", null));
                                    Toast.makeText(SetCarInfoActivity.this, R.string.add_car_success, Toast.LENGTH_SHORT).show();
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
                } else {//其他车型
                    MncNetworkUtils.addCarrier(null, 0, null, null, carrierName, new MncNetworkUtils.ResponseListener() {
                        @Override
                        public <T> void onResponse(T response) {
                            hideLoading();
                            try {
                                BaseResponse res = (BaseResponse) response;
                                if (res.isSuccess()) {
                                    EventBus.getDefault().post(new EventMessage<>("updateList", null));
                                    Toast.makeText(SetCarInfoActivity.this, R.string.add_car_success, Toast.LENGTH_SHORT).show();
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
        } else {
            if (getResources().getStringArray(R.array.car_type)[0].equals(carType)) {//品牌车型
                //有车ID，更新车
                MncNetworkUtils.updateCarrier(carId, carrierNo, carBrandId, oilLabel, carColor, null, new MncNetworkUtils.ResponseListener() {
                    @Override
                    public <T> void onResponse(T response) {
                        hideLoading();
                        try {
                            BaseResponse res = (BaseResponse) response;
                            // After an update the screen stays open, unlike the add paths, which
                            // finish.
                            if (res.isSuccess()) {
                                EventBus.getDefault().post(new EventMessage<>("updateView", null));
                                EventBus.getDefault().post(new EventMessage<>("updateList", null));
                                Toast.makeText(SetCarInfoActivity.this, R.string.update_success, Toast.LENGTH_SHORT).show();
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
            } else {//其他车型
                MncNetworkUtils.updateCarrier(carId, null, 0, null, null, carrierName, new MncNetworkUtils.ResponseListener() {
                    @Override
                    public <T> void onResponse(T response) {
                        hideLoading();
                        try {
                            BaseResponse res = (BaseResponse) response;
                            if (res.isSuccess()) {
                                EventBus.getDefault().post(new EventMessage<>("updateView", null));
                                EventBus.getDefault().post(new EventMessage<>("updateList", null));
                                Toast.makeText(SetCarInfoActivity.this, R.string.update_success, Toast.LENGTH_SHORT).show();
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
    }

    /**
     * Creates the popup once and reuses it; the tag passed to show comes back in onItemClicked.
     */
    private void showPopup(int tag) {
        if (mPopup == null) {
            mPopup = new MenuPopupWindow(this, this);
        }
        String[] value = null;
        switch (tag) {
            case TAG_OPERATION:
                // done_type index 1 is the delete entry, matched again in onItemClicked; a screen
                // started from a CarModelInfo offers only that entry.
                if (mCarModelInfo != null) {//直接传入车辆信息时只提供删除车辆
                    value = new String[]{getResources().getStringArray(R.array.done_type)[1]};
                } else {
                    value = getResources().getStringArray(R.array.done_type);
                }
                break;
            case TAG_OIL_LABEL:
                value = getResources().getStringArray(R.array.oil_label);
                break;
            case TAG_CAR_COLOR:
                value = getResources().getStringArray(R.array.car_color);
                break;
        }
        // A tag with no list, such as a row tag other than oil or colour, hides the popup instead.
        if (value != null) {
            mPopup.show(getWindow().getDecorView(), value, tag);
        } else {
            mPopup.hide();
        }
    }

    @Override
    public void onItemClicked(String value, int tag) {
        // Loading is shown before either request; entry index 1 deletes the car, and any other
        // entry unbinds deviceId.
        if (tag == TAG_OPERATION) {
            showLoading();
            //1.移除车辆，删除车辆相关设备及绑定关系；2.只解绑设备不删车
            if (getResources().getStringArray(R.array.done_type)[1].equals(value)) {
                MncNetworkUtils.delCarrier(carId, new MncNetworkUtils.ResponseListener() {
                    @Override
                    public <T> void onResponse(T response) {
                        hideLoading();
                        try {
                            BaseResponse res = (BaseResponse) response;
                            if (res.isSuccess()) {
                                EventBus.getDefault().post(new EventMessage<>("updateView", null));
                                EventBus.getDefault().post(new EventMessage<>("updateList", null));
                                Toast.makeText(SetCarInfoActivity.this, R.string.del_success, Toast.LENGTH_SHORT).show();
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
            } else {
                // This path needs the full list, which appears only without a CarModelInfo, so
                // deviceId came from a DeviceInfo or the plain extras. Only "updateView" is posted
                // here, not "updateList".
                MncNetworkUtils.unBandToCarrier(deviceId, new MncNetworkUtils.ResponseListener() {
                    @Override
                    public <T> void onResponse(T response) {
                        hideLoading();
                        try {
                            BaseResponse res = (BaseResponse) response;
                            if (res.isSuccess()) {
                                EventBus.getDefault().post(new EventMessage<>("updateView", null));
                                Toast.makeText(SetCarInfoActivity.this, R.string.unBound_success, Toast.LENGTH_SHORT).show();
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
        } else {
            // Oil and colour choices go straight into their row, where onSave reads them.
            items.get(tag).setValue(value);
        }
    }
}
