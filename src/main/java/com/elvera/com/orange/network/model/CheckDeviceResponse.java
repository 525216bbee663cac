/*
 * Envelope whose Result carries a single int field, inSim.
 */
package com.elvera.com.orange.network.model;

import java.io.Serializable;

public class CheckDeviceResponse extends BaseResponse {
    public Result data;

    public static class Result implements Serializable {
        public int inSim;
    }
}
