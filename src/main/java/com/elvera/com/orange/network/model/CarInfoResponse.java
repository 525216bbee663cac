/*
 * Envelope whose data is a single CarModelInfo.
 */
package com.elvera.com.orange.network.model;

import com.elvera.com.orange.model.CarModelInfo;

/**
 * <p>describe：车型信息Model</p>
 */

public class CarInfoResponse extends BaseResponse {
  public CarModelInfo data;
}
