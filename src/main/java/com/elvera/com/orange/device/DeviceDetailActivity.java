/*
 * Shows one device's details from the DeviceInfo passed in the intent, reloads them from the
 * server on each resume and on every "updateView" event, and routes taps to the nickname, SIM and
 * car screens. All of these read and write the single mDeviceInfo field, and updateView copies it
 * into the text views. Deleting takes three steps in order: the action icon opens a bottom popup,
 * the popup's delete row opens a confirm dialog, and the dialog's confirm sends the unbind
 * request. The window and alertDialog fields hold the popup and the dialog so that later taps can
 * close them. One onClick method handles the screen's rows and the popup's and dialog's buttons,
 * telling them apart by view id.
 */
package com.elvera.com.orange.device;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.elvera.com.R;
import com.elvera.com.orange.model.DeviceInfo;
import com.elvera.com.orange.model.EventMessage;
import com.elvera.com.orange.network.MncNetworkUtils;
import com.elvera.com.orange.network.model.BaseResponse;
import com.elvera.com.orange.network.model.DeviceInfoResponse;
import com.elvera.com.orange.ui.common.BaseActivity;
import com.elvera.com.orange.user.BoundCarActivity;
import com.elvera.com.orange.user.SetCarInfoActivity;
import com.elvera.com.utils.UIUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DeviceDetailActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "DeviceDetailActivity";
    public static final String KEY_DEVICE_INFO = "key_device_info";
    /**
     * The device shown here; getDetailInfo overwrites it field by field, and it is handed on to
     * the edit and car screens.
     */
    private DeviceInfo mDeviceInfo;
    private TextView device_nickname;
    private TextView device_id;
    private TextView device_type;
    private TextView device_soft_version;
    private TextView sim_num;
    private TextView imei_num;
    private ImageView device_nickname_next;
    private ImageView modify_sim_next;
    private TextView battery_internal;
    private RelativeLayout devicesim_layout;
    private RelativeLayout devicenick_layout;
    private TextView mCarSetting;
    private LinearLayout delete_device_layout;
    /**
     * Set by showDeletePopWindow; the cancel rows, the dialog's cancel and a successful unbind
     * dismiss it.
     */
    PopupWindow window = null;
    AlertDialog.Builder builder = null;
    /**
     * Set by dialog(); only the dialog's own buttons dismiss it, so it exists whenever those
     * clicks arrive.
     */
    AlertDialog alertDialog = null;
    private static final int REQUEST_CODE_NAME = 1;
    private static final int REQUEST_CODE_SIM = 2;
    /**
     * Request code that SetCarInfoActivity is started with.
     */
    private static final int REQUEST_CODE_CAR_SETTING = 3;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before the view is built and unregistered in onDestroy, so uptView gets
        // events for the whole life of the screen.
        EventBus.getDefault().register(this);
        try {
            // The caller passes the device under KEY_DEVICE_INFO; initView reads mDeviceInfo right
            // away for the icons and texts.
            mDeviceInfo = (DeviceInfo) getIntent().getSerializableExtra(KEY_DEVICE_INFO);
        } catch (Exception e) {
            e.printStackTrace();
        }
        initView();
    }
    private void initView() {
        setContentView(R.layout.activity_device_detail);
        setTitle(R.string.device_detail);
        // The back icon and the more icon both depend on the device type.
        setBackIcon(DeviceInfo.getBackIconRes(mDeviceInfo.deviceType));
        setAction(-1, DeviceInfo.getMoreIconRes(mDeviceInfo.deviceType), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener reads delete_device_layout when it is tapped, not now. The field is
                // assigned a few lines below, before any tap can happen, and only serves as the
                // anchor the popup is shown against.
                showDeletePopWindow(delete_device_layout);
            }
        });

        delete_device_layout = (LinearLayout) findViewById(R.id.delete_device_layout);
        device_nickname = (TextView) findViewById(R.id.device_nickname);
        device_id = (TextView) findViewById(R.id.device_id);
        device_type = (TextView) findViewById(R.id.device_type);
        device_soft_version = (TextView) findViewById(R.id.device_soft_version);
        sim_num = (TextView) findViewById(R.id.sim_num);
        imei_num = (TextView) findViewById(R.id.imei_num);
        device_nickname_next = (ImageView) findViewById(R.id.device_nickname_next);
        modify_sim_next = (ImageView) findViewById(R.id.modify_sim_next);
        devicesim_layout = (RelativeLayout) findViewById(R.id.devicesim_layout);
        devicenick_layout = (RelativeLayout) findViewById(R.id.devicenick_layout);
        battery_internal = (TextView) findViewById(R.id.battery_internal);
        mCarSetting = (TextView) findViewById(R.id.car_setting);
        // Each clickable row and the car group send their taps to this activity's onClick, which
        // tells them apart by view id.
        devicenick_layout.setOnClickListener(this);
        devicesim_layout.setOnClickListener(this);
        delete_device_layout.setOnClickListener(this);
        modify_sim_next.setOnClickListener(this);
        device_nickname_next.setOnClickListener(this);
        findViewById(R.id.car_setting_group).setOnClickListener(this);
        // Fills the texts from the intent's device at once; onResume then replaces them with
        // server data.
        updateView();
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Runs on the first start and on every return, for example after
        // EditDeviceNickNameActivity or EditSIMNumActivity finishes, so their changes show without
        // a result code.
        getDetailInfo();
    }
    private void updateView() {
        battery_internal.setText(mDeviceInfo.getInternalPower());
        device_soft_version.setText(mDeviceInfo.currentVersion);
        sim_num.setText(mDeviceInfo.sim);
        imei_num.setText(mDeviceInfo.imei);
        device_nickname.setText(mDeviceInfo.deviceName);
        device_id.setText(String.valueOf(mDeviceInfo.deviceId));
        device_type.setText(mDeviceInfo.model);
        // The car row shows carrierNo when a car type name is known and carrierName otherwise;
        // with carTypeName "" and carrierName "A", the row shows "A".
        if(!TextUtils.isEmpty(mDeviceInfo.carTypeName)) {
            mCarSetting.setText(mDeviceInfo.carrierNo);
        } else {
            mCarSetting.setText(mDeviceInfo.carrierName);
        }
    }
    /**
     * 刷新页面
     */
    private void getDetailInfo() {
        // Asks for the base info with the device id and type as strings. On success every returned
        // field is copied onto mDeviceInfo and updateView redraws. A response of another type, or
        // one with null data, throws inside the try and is printed, which leaves the screen as it
        // was.
        MncNetworkUtils.getBaseInfo(String.valueOf(mDeviceInfo.deviceId), String.valueOf(mDeviceInfo.deviceType), new MncNetworkUtils.ResponseListener() {
            @Override
            public <T> void onResponse(T response) {
                try {
                    DeviceInfoResponse res = (DeviceInfoResponse) response;
                    // A non-success response changes nothing.
                    if (res.isSuccess()) {
                        mDeviceInfo.deviceId = res.data.deviceId;
                        mDeviceInfo.deviceName = res.data.deviceName;
                        mDeviceInfo.model = res.data.model;
                        mDeviceInfo.currentVersion = res.data.currentVersion;
                        mDeviceInfo.sim = res.data.sim;
                        mDeviceInfo.imei = res.data.imei;
                        mDeviceInfo.carrierNo = res.data.carrierNo;
                        mDeviceInfo.carTypeName = res.data.carTypeName;
                        mDeviceInfo.carrierColor = res.data.carrierColor;
                        mDeviceInfo.carBrandFid = res.data.carBrandFid;
                        mDeviceInfo.carBrandId = res.data.carBrandId;
                        mDeviceInfo.carrierOilNum = res.data.carrierOilNum;
                        mDeviceInfo.carrierName = res.data.carrierName;
                        mDeviceInfo.bandCarrierId = res.data.bandCarrierId;
                        updateView();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
    }
    /**
     * 删除设备
     */
    private void deleteCurrentDevice() {
        // On success the dialog and popup close, the result is RESULT_OK and the screen closes.
        // A refusal shows the server's message and a network error the retry message.
        MncNetworkUtils.unBindDevice(String.valueOf(mDeviceInfo.deviceId), String.valueOf(mDeviceInfo.deviceType), new MncNetworkUtils.ResponseListener() {
            @Override
            public <T> void onResponse(T response) {
                try {
                    BaseResponse res = (BaseResponse) response;
                    if (res.isSuccess()) {
                        // Confirm can only be tapped in the dialog, and the dialog only opens from
                        // the popup, so both alertDialog and window are set here.
                        alertDialog.dismiss();
                        window.dismiss();
                        // RESULT_OK tells a caller that started this screen for a result that the
                        // device is gone.
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        Toast.makeText(DeviceDetailActivity.this, res.message, Toast.LENGTH_SHORT).show();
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
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Nickname row: the device goes to the edit screen in a fresh Bundle, and
            // getDetailInfo picks up the new name in onResume.
            case R.id.devicenick_layout:
                Bundle b = new Bundle();
                b.putSerializable(EditDeviceNickNameActivity.KEY_DEVICE_INFO, mDeviceInfo);
                UIUtils.startActivity(DeviceDetailActivity.this, EditDeviceNickNameActivity.class, b);
                break;
            case R.id.devicesim_layout:
                b = new Bundle();
                b.putSerializable(KEY_DEVICE_INFO, mDeviceInfo);
                UIUtils.startActivity(DeviceDetailActivity.this, EditSIMNumActivity.class, b);
                break;
            case R.id.car_setting_group:
                /**
                 * 车辆设置
                 */
                Bundle bundle = new Bundle();
                // When no car is bound (bandCarrierId 0), or when there is neither a car type name
                // nor a carrier name, the user must bind a car first: BoundCarActivity gets the
                // type, the id as a string and isGone set to true. Otherwise SetCarInfoActivity
                // edits the bound car; bandCarrierId 7 with carrierName "X" takes this second
                // path.
                if(mDeviceInfo.bandCarrierId == 0 || (TextUtils.isEmpty(mDeviceInfo.carTypeName) && TextUtils.isEmpty(mDeviceInfo.carrierName))) {
                    bundle.putInt("deviceType", mDeviceInfo.deviceType);
                    bundle.putString("deviceId", String.valueOf(mDeviceInfo.deviceId));
                    bundle.putBoolean("isGone", true);
                    UIUtils.startActivity(DeviceDetailActivity.this, BoundCarActivity.class, bundle);
                } else {
                    bundle.putSerializable("device_info", mDeviceInfo);
                    // Started for a result with REQUEST_CODE_CAR_SETTING; the display itself
                    // refreshes through uptView and onResume.
                    UIUtils.startActivityForResult(REQUEST_CODE_CAR_SETTING, this, SetCarInfoActivity.class, bundle);
                }
                break;
            // The cases below are buttons in the delete dialog and the popup, which register this
            // activity as their listener.
            case R.id.confirm:
                deleteCurrentDevice();
                break;

            case R.id.cancel:
                // Cancel in the dialog also closes the popup under it, which ends the delete flow.
                alertDialog.dismiss();
                window.dismiss();
                break;
            case R.id.delete_current_device_layout:
                dialog();
                break;
            case R.id.cancel_layout:
                window.dismiss();
                break;
            default:
                break;
        }
    }
    protected void dialog() {
        // Each call builds a new dialog and overwrites alertDialog, so the field always points at
        // the latest one.
        builder = new AlertDialog.Builder(this);
        View viewDialog = LayoutInflater.from(this).inflate(R.layout.delete_device_dialog, null);
        builder.setView(viewDialog);
        TextView cancel = (TextView) viewDialog.findViewById(R.id.cancel);
        TextView confirm = (TextView) viewDialog.findViewById(R.id.confirm);
        // Both buttons route into onClick through their confirm and cancel ids.
        cancel.setOnClickListener(this);
        confirm.setOnClickListener(this);
        alertDialog = builder.create();
        alertDialog.show();
    }
    /**
     * 删除设备pop
     */
    private void showDeletePopWindow(LinearLayout v) {
        // Inflated without a parent, so the PopupWindow below decides the view's size.
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.popwindow_delete_device, null);
        LinearLayout deleteDevice = (LinearLayout) view.findViewById(R.id.delete_current_device_layout);
        LinearLayout cancelLayout = (LinearLayout) view.findViewById(R.id.cancel_layout);
        deleteDevice.setOnClickListener(this);
        cancelLayout.setOnClickListener(this);
        // Full width, as tall as its content.
        window = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setFocusable(true);
        window.setFocusable(true);
        // A background together with outside touch and focus lets a touch outside the popup, or
        // the back key, close it. Any such close goes through the dismiss listener.
        window.setBackgroundDrawable(new BitmapDrawable());
        window.setOutsideTouchable(true);
        window.update();
        // Dims the activity window to 70% opacity while the popup is up; the dismiss listener sets
        // it back to 1, whatever closed the popup.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.7f;
        getWindow().setAttributes(lp);
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
            }
        });
        // Placed at the bottom of the window that holds v.
        window.showAtLocation(v, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Delivered on the main thread, so getDetailInfo and the view updates it triggers start there.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void uptView(EventMessage eventMessage) {
        // SetCarInfoActivity posts "updateView" when the car is updated, unbound or deleted.
        if ("updateView".equals(eventMessage.tag)) {
            getDetailInfo();
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register in onCreate; without it the bus would keep this finished
        // activity and keep calling uptView.
        EventBus.getDefault().unregister(this);
    }
}
