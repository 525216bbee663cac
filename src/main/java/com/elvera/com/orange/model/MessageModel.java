package com.elvera.com.orange.model;

import java.io.Serializable;

/**
 * <p>describe：消息Model</p>
 */

public class MessageModel implements Serializable {
    public static final int TYPE_DEVICE = 1;
    public static final int TYPE_SYS = 2;
    public int id;
    public String devName;
    /**
     * Used only to choose the device icon; 0 means unknown.
     */
    public int deviceType;// 设备类型 1=小螃蟹2 =大棕熊 3 =车省宝 0=未知 （该属性用于显示消息关联的终端设备图标）
    public String content;//消息内容
    public int msgSubType;
    public int msgType;//消息类型  1=终端设备消息；2=系统消息
    public int status;
    public long createTime;
}
