/*
 * Envelope whose data is a list of DeviceInfo entries for binding.
 */
package com.elvera.com.orange.network.model;

import com.elvera.com.orange.model.DeviceInfo;

import java.util.List;

/**
 * <p>describe：一键绑定设备</p>
 */

public class BindDeviceListResponse extends BaseResponse {
    public List<DeviceInfo> data;
}
