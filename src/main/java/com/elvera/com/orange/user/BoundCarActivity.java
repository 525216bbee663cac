/*
 * Loads the user's cars into a RecyclerView and lets BoundCarAdapter track the picked car. On the
 * adapter's button click it sends a bind request for that car and the device from the extras. A
 * successful bind reports RESULT_OK and closes the screen. The activity is an EventBus subscriber
 * between onCreate and onDestroy, so a "boundCar" message from another screen also closes it.
 */
package com.elvera.com.orange.user;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.elvera.com.R;
import com.elvera.com.orange.model.CarModelInfo;
import com.elvera.com.orange.model.DeviceInfo;
import com.elvera.com.orange.model.EventMessage;
import com.elvera.com.orange.network.MncNetworkUtils;
import com.elvera.com.orange.network.model.BaseResponse;
import com.elvera.com.orange.network.model.CarInfoListResponse;
import com.elvera.com.orange.ui.common.BaseActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 绑定车辆: binds one of the user's cars to the device of the "deviceId" and "deviceType" extras.
 * "isGone" (from the device's detail, not the adding of a device) hides the skip link. Closes on
 * the "boundCar" message that SetCarInfoActivity posts once it added and bound a new car.
 */
public class BoundCarActivity extends BaseActivity implements BoundCarAdapter.OnItemClickLitener {
    private RecyclerView mCarList;
    private BoundCarAdapter mAdapter;
    private int deviceType;
    private String deviceId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This registration is paired with the unregister in onDestroy. Dropping either one keeps
        // the activity subscribed after it is gone or misses the message.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_bound_car);
        // Unlike AddCarActivity, a missing deviceType defaults to 0 here. The same value goes to
        // the back icon, the adapter and the bind call.
        deviceType = getIntent().getIntExtra("deviceType", 0);
        deviceId = getIntent().getStringExtra("deviceId");
        setTitle(R.string.bound_car);
        setBackText(-1);
        setBackIcon(DeviceInfo.getBackIconRes(deviceType));
        mCarList = (RecyclerView) findViewById(R.id.car_list);
        mCarList.setLayoutManager(new LinearLayoutManager(this));
        if (getIntent().getBooleanExtra("isGone", false)) {
            // Rows are created by the adapter, so the skip link is hidden as each row attaches.
            // Recycled rows attach again and are hidden again. Rows without a skip view are left
            // alone.
            mCarList.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
                @Override
                public void onChildViewAttachedToWindow(View view) {
                    View skip = view.findViewById(R.id.skip);
                    if (skip != null) {
                        skip.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onChildViewDetachedFromWindow(View view) {
                }
            });
        }
        getCarList();
    }

    private void getCarList() {
        showLoading();
        MncNetworkUtils.getCarrierList(100, 0, new MncNetworkUtils.ResponseListener() {
            @Override
            public <T> void onResponse(T response) {
                hideLoading();
                CarInfoListResponse res = (CarInfoListResponse) response;
                if (res.isSuccess()) {
                    // Each successful load builds a new adapter that also receives the device ids.
                    // A non-success response leaves the list without an adapter and only hides the
                    // loading view.
                    mAdapter = new BoundCarAdapter(res.data.dataList, BoundCarActivity.this, deviceType, deviceId);
                    mAdapter.setOnItemClickLitener(BoundCarActivity.this);
                    mCarList.setAdapter(mAdapter);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                showRetry();
            }
        });
    }

    /** The bound button: binds the picked car. */
    @Override
    public void onItemClick() {
        // getCurrentItem gives null until a car is picked. In that case only a hint is shown and
        // nothing is sent.
        CarModelInfo car = mAdapter.getCurrentItem();
        if (car == null) {
            Toast.makeText(this, R.string.select_car, Toast.LENGTH_SHORT).show();
            return;
        }
        showLoading();
        MncNetworkUtils.bandToCarrier(car.id, deviceId, deviceType, new MncNetworkUtils.ResponseListener() {
            @Override
            public <T> void onResponse(T response) {
                hideLoading();
                BaseResponse res = (BaseResponse) response;
                if (res.isSuccess()) {
                    Toast.makeText(BoundCarActivity.this, R.string.bound_success, Toast.LENGTH_SHORT).show();
                    // RESULT_OK tells a caller that started this screen for a result that the
                    // device is now bound. A non-success bind keeps the screen open.
                    setResult(RESULT_OK);
                    finish();
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                showRetry();
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventMessage eventMessage) {
        // The tag check keeps other EventMessage posts from closing the screen.
        if ("boundCar".equals(eventMessage.tag)) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
