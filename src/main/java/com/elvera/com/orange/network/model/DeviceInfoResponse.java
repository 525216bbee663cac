/*
 * Envelope whose data is a single DeviceInfo.
 */
package com.elvera.com.orange.network.model;

import com.elvera.com.orange.model.DeviceInfo;

/**
 * <p>describe：设备model</p>
 */

public class DeviceInfoResponse extends BaseResponse {
  public DeviceInfo data;
}
