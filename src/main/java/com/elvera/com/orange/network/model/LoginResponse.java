/*
 * Envelope whose data is the logged-in UserInfo.
 */
package com.elvera.com.orange.network.model;

import com.elvera.com.orange.model.UserInfo;

/**
 * <p>describe：登录的JavaBean</p>
 */

public class LoginResponse extends BaseResponse {
  public UserInfo data;
}
