/*
 * Lists the device types the user can pick from, fetched from the server each time the screen
 * resumes and shown in a RecyclerView through DeviceTypeAdapter. A broadcast receiver registered
 * from onCreate to onDestroy closes the screen when a broadcast with its action carries the
 * message "0".
 */
package com.elvera.com.orange.device;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.elvera.com.R;
import com.elvera.com.orange.device.adapter.DeviceTypeAdapter;
import com.elvera.com.orange.network.MncNetworkUtils;
import com.elvera.com.orange.network.model.DeviceTypeListResponse;
import com.elvera.com.orange.ui.common.BaseActivity;

public class DeviceTypeListActivity extends BaseActivity {
    private DeviceTypeAdapter mMainAdapter;
    private RecyclerView mRecyclerView;
    private BroadcastReceiver mReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mReceiver = new MyReceiver();
        IntentFilter intentfilter = new IntentFilter();
        // The action string is the receiver's fully qualified name, and senders must use exactly
        // this action.
        intentfilter.addAction("com.elvera.com.orange.device.DeviceTypeListActivity.MyReceiver");
        // Unregistered in onDestroy. The two calls must stay paired, since unregisterReceiver
        // throws for a receiver that was never registered.
        registerReceiver(mReceiver, intentfilter);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume, so coming back to the screen shows a fresh list.
        getDevices();
    }

    private void initView() {
        setContentView(R.layout.activity_device_type_list);
        setTitle(R.string.select_devicce);
        setActionBarColor(R.color.white_100_percent);
        mRecyclerView = (RecyclerView) findViewById(R.id.main_list);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mMainAdapter = new DeviceTypeAdapter(this);
        mRecyclerView.setAdapter(mMainAdapter);
    }

    /**
     * 走接口获取设备类型
     */
    private void getDevices() {
        // hideLoading runs as soon as a response arrives, before any parsing.
        showLoading();
        MncNetworkUtils.getDeviceType(new MncNetworkUtils.ResponseListener() {
            @Override
            public <T> void onResponse(T response) {
                hideLoading();
                try {
                    DeviceTypeListResponse res = (DeviceTypeListResponse) response;
                    // A response of another type throws here and is caught, and the list stays as
                    // it was.
                    mMainAdapter.updateData(res.data);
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
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mReceiver);
    }

    public class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle extras = intent.getExtras();
            // Missing extras or any other message value leave the screen open; only the string "0"
            // finishes it.
            if (extras != null && "0".equals(extras.getString("message"))) {
                finish();
            }
        }
    }
}
