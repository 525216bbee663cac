/*
 * Envelope whose data is a list of plain strings.
 */
package com.elvera.com.orange.network.model;

import java.util.List;

/**
 * <p>describe：月度轨迹</p>
 */

public class MonthLocationResponse extends BaseResponse{
  public List<String> data;
}
