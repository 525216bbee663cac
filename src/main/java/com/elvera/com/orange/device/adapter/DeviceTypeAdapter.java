/*
 * Shows a list of device kinds, each row with a logo, a name followed by status text, a function
 * line and a scope line. Tapping a row opens the add-device screen, but only when that entry
 * reports itself available. The list starts empty and is replaced as a whole by updateData, which
 * a caller must invoke to fill it. Binding and clicks both index into that same list by adapter
 * position. Logos load asynchronously through the shared image loader.
 */
package com.elvera.com.orange.device.adapter;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.elvera.com.R;
import com.elvera.com.orange.device.AddDeviceActivity;
import com.elvera.com.orange.model.DeviceInfo;
import com.elvera.com.utils.UIUtils;
import com.elvera.com.utils.volley.MyImageLoader;

import java.util.ArrayList;
import java.util.List;

public class DeviceTypeAdapter extends RecyclerView.Adapter<DeviceTypeAdapter.DeviceViewHolder> {
    private Activity mActivity;
    private List<DeviceInfo> mDeviceModels;

    public DeviceTypeAdapter(Activity activity) {
        mActivity = activity;
        mDeviceModels = new ArrayList<>();
    }

    /**
     * Keeps the caller's list reference as it is, then asks the RecyclerView to rebind every row;
     * later changes to that list appear only after another notify.
     */
    public void updateData(List<DeviceInfo> deviceModels) {
        mDeviceModels = deviceModels;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mDeviceModels.size();
    }

    @Override
    public DeviceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // View.inflate is given no parent, so layout params declared on the row's root element are
        // not applied against the RecyclerView.
        return new DeviceViewHolder(View.inflate(parent.getContext(), R.layout.add_devicelist_item, null));
    }

    @Override
    public void onBindViewHolder(DeviceViewHolder holder, final int position) {
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClick(position);
            }
        });
        DeviceInfo deviceInfo = mDeviceModels.get(position);
        // The same drawable serves as the default and the error image, so a missing or failed logo
        // looks the same as one still loading.
        ImageLoader.ImageListener listener = MyImageLoader.getImageListener(holder.icon, R.drawable.home_list_bear, R.drawable.home_list_bear);
        MyImageLoader.getInstance().get(deviceInfo.deviceLogo, listener);
        holder.deviceName.setText(deviceInfo.deviceName + deviceInfo.getStatusText(mActivity));
        holder.deviceInfo.setText(deviceInfo.deviceInfo);
        holder.desc.setText(deviceInfo.deviceFor);
    }

    private void onItemClick(int position) {
        DeviceInfo deviceModel = mDeviceModels.get(position);
        // Unavailable entries ignore the tap. An available entry is passed whole, serialized in
        // the Bundle under "deviceTypeModel", to AddDeviceActivity.
        if (deviceModel.isAvailable()) {
            Bundle b = new Bundle();
            b.putSerializable("deviceTypeModel", deviceModel);
            UIUtils.startActivity(mActivity, AddDeviceActivity.class, b);
        }
    }

    public class DeviceViewHolder extends RecyclerView.ViewHolder {
        public View itemView;
        public ImageView icon;
        public TextView deviceName;
        public TextView desc;
        public TextView deviceInfo;

        /**
         * Views are looked up once per holder, so rebinding only sets text and images; note that
         * deviceInfo is bound to R.id.function and desc to R.id.scope.
         */
        public DeviceViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            icon = itemView.findViewById(R.id.device_icon);
            deviceName = itemView.findViewById(R.id.device_type_name);
            deviceInfo = itemView.findViewById(R.id.function);
            desc = itemView.findViewById(R.id.scope);
        }

    }
}
