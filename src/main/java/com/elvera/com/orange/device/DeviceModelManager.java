/*
 * Keeps one shared, in-memory list of the user's devices and tells registered listeners each time
 * the list is replaced. getInstance creates the single instance lazily, under the class lock.
 * startDevicePage is static and uses none of that state: it opens the screen that matches a
 * device's type and passes the device under "key_device_info". Listeners are stored without
 * duplicates and called in the order they were added.
 */
package com.elvera.com.orange.device;

import android.app.Activity;
import android.os.Bundle;

import com.elvera.com.orange.device.bear.MyBearActivity;
import com.elvera.com.orange.device.crab.MyCrabActivity;
import com.elvera.com.orange.device.obd.MyOBDActivity;
import com.elvera.com.orange.model.DeviceInfo;
import com.elvera.com.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class DeviceModelManager {
    private static final String TAG = "DeviceModelManager";
    /**
     * Public shared flag. volatile only covers the reference itself; the AtomicBoolean makes reads
     * and writes of its value atomic.
     */
    public static volatile AtomicBoolean sIsLoad = new AtomicBoolean(false);
    private static DeviceModelManager sInstance = null;
    private List<DeviceInfo> mDevices = new ArrayList<>();
    private List<OnDeviceModelListener> mDeviceModelListeners = new ArrayList<>();

    private DeviceModelManager() {
    }

    /**
     * Because the method is synchronized, two first calls from different threads still create only
     * one instance.
     */
    public static synchronized DeviceModelManager getInstance() {
        if (sInstance == null) {
            sInstance = new DeviceModelManager();
        }
        return sInstance;
    }

    public interface OnDeviceModelListener {
        void onDeviceModelChanged();
    }

    /**
     * A null activity or device, or a type other than crab, bear or OBD, opens nothing.
     */
    public static void startDevicePage(Activity activity, DeviceInfo deviceInfo) {
        if (activity == null || deviceInfo == null) {
            return;
        }
        switch (deviceInfo.deviceType) {
            case DeviceInfo.TYPE_CRAB:
                Bundle b = new Bundle();
                b.putSerializable("key_device_info", deviceInfo);
                UIUtils.startActivity(activity, MyCrabActivity.class, b);
                break;
            case DeviceInfo.TYPE_BEAR:
                b = new Bundle();
                b.putSerializable("key_device_info", deviceInfo);
                UIUtils.startActivity(activity, MyBearActivity.class, b);
                break;
            case DeviceInfo.TYPE_OBD:
                b = new Bundle();
                b.putSerializable("key_device_info", deviceInfo);
                UIUtils.startActivity(activity, MyOBDActivity.class, b);
                break;
            default:
                break;
        }
    }

    public void addListener(OnDeviceModelListener listener) {
        // contains uses equals, so adding the same listener twice keeps one entry, and that
        // listener is told once per change.
        if (!mDeviceModelListeners.contains(listener)) {
            mDeviceModelListeners.add(listener);
        }
    }

    public void removeListener(OnDeviceModelListener listener) {
        if (mDeviceModelListeners.contains(listener)) {
            mDeviceModelListeners.remove(listener);
        }
    }

    public int getDeviceCount() {
        return mDevices.size();
    }

    /**
     * Returns the live list, not a copy: changes the caller makes show up here, and later
     * setDeviceModels calls change what the caller holds.
     */
    public List<DeviceInfo> getDeviceModels() {
        return mDevices;
    }

    /**
     * Copies the elements in, also from the list getDeviceModels returned, then tells the
     * listeners. Passing null empties the list.
     */
    public void setDeviceModels(List<DeviceInfo> deviceInfos) {
        // Copying first matters when the argument is mDevices itself. Without the copy, clear()
        // would empty the source before addAll, leaving zero devices instead of, say, three.
        List<DeviceInfo> devices = deviceInfos == null ? null : new ArrayList<>(deviceInfos);
        mDevices.clear();
        if (devices != null) {
            mDevices.addAll(devices);
        }
        // Listeners run synchronously on the caller's thread, after the list already holds the new
        // devices.
        for (OnDeviceModelListener listener : mDeviceModelListeners) {
            listener.onDeviceModelChanged();
        }
    }
}
