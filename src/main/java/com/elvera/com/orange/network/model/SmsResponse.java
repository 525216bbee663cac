/*
 * Envelope for an SMS request carrying expireSeconds; isExists tests code 2015, separate from the
 * 200 success check.
 */
package com.elvera.com.orange.network.model;

import java.io.Serializable;

public class SmsResponse extends BaseResponse {
    public SmsResult data;

    public static class SmsResult implements Serializable{
        public int expireSeconds;
    }

    public boolean isExists(){
        return code == 2015;
    }
}
