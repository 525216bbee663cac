/*
 * Envelope whose Result carries the last and next wake-up times as strings.
 */
package com.elvera.com.orange.network.model;

import java.io.Serializable;

/**
 * Description: 休眠唤醒时间
 */

public class WakeupInfoResponse extends BaseResponse {
    public Result data;

    public static class Result implements Serializable {
        public String lastWakeUpTime;
        public String nextWakeUpTime;
    }
}
