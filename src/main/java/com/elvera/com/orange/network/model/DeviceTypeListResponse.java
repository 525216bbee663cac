/*
 * Envelope whose data is a list of DeviceInfo entries describing device types.
 */
package com.elvera.com.orange.network.model;

import com.elvera.com.orange.model.DeviceInfo;

import java.util.List;

/**
 * <p>describe：设备类型列表</p>
 */

public class DeviceTypeListResponse extends BaseResponse {
  public List<DeviceInfo> data;
}
