/*
 * Account record filled from LoginResponse, holding identity, phone, password, message sound and
 * vibration flags, and a push token.
 */
package com.elvera.com.orange.model;

import java.io.Serializable;

public class UserInfo implements Serializable{
  public String uid;
  public String nickName;

  //手机号码
  public String phone;

  public String pwd;

  /**接受消息提示音   1=播放；0=不播放*/
  public int msgAudio;
  /**接受消息震动   1=震动；0=不震动*/
  public int msgShake;

  /**推送消息的TOKEN*/
  public String loginToken;
}
