/*
 * Shows the user's own devices in a list whose row layout depends on each entry's deviceType:
 * crab, bear or OBD. Data comes from the DeviceModelManager singleton at construction and on each
 * updateData call. getItemViewType passes deviceType to onCreateViewHolder, which picks the
 * layout, and to the holder constructor, which looks up only the views that layout has.
 * onBindViewHolder switches on the same type, so it writes only to views its holder found. A tap
 * hands the entry to DeviceModelManager.startDevicePage.
 */
package com.elvera.com.orange.device.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.elvera.com.R;
import com.elvera.com.orange.device.DeviceModelManager;
import com.elvera.com.orange.model.DeviceInfo;
import com.elvera.com.utils.volley.MyImageLoader;

import java.util.List;

public class MyDeviceAdapter extends RecyclerView.Adapter<MyDeviceAdapter.DeviceViewHolder> {
    private Activity mActivity;
    private List<DeviceInfo> mDeviceModels;


    public MyDeviceAdapter(Activity activity) {
        mActivity = activity;
        // Loads the list here, so the adapter has data to count and bind as soon as it is built.
        updateData();
    }

    public void updateData() {
        // Holds the manager's list reference directly, so the adapter reads whatever that list
        // contains; the RecyclerView redraws only after a notify such as the one below.
        mDeviceModels = DeviceModelManager.getInstance().getDeviceModels();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mDeviceModels.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The device type doubles as the view type, so RecyclerView keeps a separate recycling
        // pool per type and a holder built for crab rows is reused only for crab rows.
        return mDeviceModels.get(position).deviceType;
    }

    @Override
    public DeviceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = null;
        DeviceViewHolder viewHolder = null;
        // Each of the three known device types maps to its own row layout; the viewType value here
        // is the deviceType returned by getItemViewType.
        switch (viewType) {
            case DeviceInfo.TYPE_CRAB:
                view = View.inflate(parent.getContext(), R.layout.home_crab_item, null);
                break;
            case DeviceInfo.TYPE_BEAR:
                view = View.inflate(parent.getContext(), R.layout.home_bear_item, null);
                break;
            case DeviceInfo.TYPE_OBD:
                view = View.inflate(parent.getContext(), R.layout.home_obd_item, null);
                break;
        }
        if (null != view){
            viewHolder = new DeviceViewHolder(view, viewType);
        }
        return viewHolder;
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
        ImageLoader.ImageListener listener = MyImageLoader.getImageListener(holder.icon, R.drawable.home_list_bear, R.drawable.home_list_bear);
        MyImageLoader.getInstance().get(deviceInfo.deviceLogo, listener);
        // Each branch writes only to fields that this holder type looked up in its constructor;
        // fields belonging to another type's layout are null on this holder. Crab rows show mode
        // and internal power, bear rows add external power plus defence and fence status, and OBD
        // rows show fuel and fault count instead of power.
        switch (deviceInfo.deviceType){
            case DeviceInfo.TYPE_CRAB:
                holder.deviceName.setText(deviceInfo.deviceName);
                holder.carNoAndType.setText(deviceInfo.carrierNo+" "+ deviceInfo.carTypeName);
                holder.deviceStatus.setText(deviceInfo.getDeviceMode());
                holder.internalPower.setText(deviceInfo.getInternalPower());
                break;
            case DeviceInfo.TYPE_BEAR:
                holder.deviceName.setText(deviceInfo.deviceName);
                holder.carNoAndType.setText(deviceInfo.carrierNo+" "+ deviceInfo.carTypeName);
                holder.internalPower.setText(deviceInfo.getInternalPower());
                holder.externalPower.setText(deviceInfo.getExternalPower());
                holder.defenceStatus.setText(deviceInfo.getDefenceStatus());
                holder.fenceStatus.setText(deviceInfo.getFenceStatus());
                break;
            case DeviceInfo.TYPE_OBD:
                holder.deviceName.setText(deviceInfo.deviceName);
                holder.carNoAndType.setText(deviceInfo.carrierNo+" "+ deviceInfo.carTypeName);
                // oilLeft is rounded to the nearest whole number before the percent sign is added,
                // for example 37.6 becomes "38%".
                holder.remainFuel.setText(Math.round(deviceInfo.oilLeft)+"%");
                // Concatenating with an empty string turns the fault count into text for setText.
                holder.faultCode.setText(deviceInfo.errorCodeNums+"");
                holder.defenceStatus.setText(deviceInfo.getDefenceStatus());
                holder.fenceStatus.setText(deviceInfo.getFenceStatus());
                break;
        }
    }

    private void onItemClick(int position) {
        // The activity and the tapped entry go to DeviceModelManager, which decides which device
        // screen to open.
        DeviceModelManager.startDevicePage(mActivity, mDeviceModels.get(position));
    }

    public class DeviceViewHolder extends RecyclerView.ViewHolder {
        public View itemView;
        public ImageView icon;
        public TextView deviceName;
        public TextView deviceStatus;
        public TextView internalPower;
        public TextView externalPower;

        public TextView defenceStatus;
        public TextView fenceStatus;
        public TextView carNoAndType;
        public TextView remainFuel;
        public TextView faultCode;

        /**
         * itemType must be the same value that chose the inflated layout, because the ids looked
         * up here exist only in that layout; fields that a type does not assign stay null.
         */
        public DeviceViewHolder(View itemView, int itemType) {
            super(itemView);
            this.itemView = itemView;
            switch (itemType){
                case DeviceInfo.TYPE_CRAB:
                    icon = itemView.findViewById(R.id.device_icon);
                    deviceName = itemView.findViewById(R.id.device_name);
                    internalPower = itemView.findViewById(R.id.internal_power);
                    deviceStatus = itemView.findViewById(R.id.device_status);
                    carNoAndType = itemView.findViewById(R.id.car_noandtype);
                    break;
                case DeviceInfo.TYPE_BEAR:
                    icon = itemView.findViewById(R.id.device_icon);
                    deviceName = itemView.findViewById(R.id.device_name);
                    externalPower = itemView.findViewById(R.id.external_power);
                    internalPower = itemView.findViewById(R.id.internal_power);
                    defenceStatus = itemView.findViewById(R.id.defence_status);
                    fenceStatus = itemView.findViewById(R.id.fence_status);
                    carNoAndType = itemView.findViewById(R.id.car_noandtype);
                    break;
                case DeviceInfo.TYPE_OBD:
                    icon = itemView.findViewById(R.id.device_icon);
                    deviceName = itemView.findViewById(R.id.device_name);
                    remainFuel = itemView.findViewById(R.id.remain_fuel);
                    faultCode = itemView.findViewById(R.id.fault_code);
                    defenceStatus = itemView.findViewById(R.id.defence_status);
                    fenceStatus = itemView.findViewById(R.id.fence_status);
                    carNoAndType = itemView.findViewById(R.id.car_noandtype);
                    break;
            }
        }
    }
}
