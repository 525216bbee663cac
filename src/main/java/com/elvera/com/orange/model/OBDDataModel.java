/*
 * One OBD record with fuel use, a date string and distance; OBDDatasResponse sums these values
 * before this record rounds them.
 */
package com.elvera.com.orange.model;

import java.io.Serializable;

/**
 * <p>describe：OBD信息</p>
 *
 */

public class OBDDataModel implements Serializable {
    /**
     * 平均油耗
     */
    public float oilUsed;
    /**
     * 行驶时间
     */
    public String trackDate;
    /**
     * 行驶里程
     */
    public float thisRunKm;

    /**
     * Rounds each value in place to one decimal, so 12.345 goes through Math.round(123.45), which
     * is 123, and ends as 12.3.
     */
    public void afterParse(){
        // 保留一位小数
        oilUsed = Math.round(oilUsed * 10) / 10f;
        thisRunKm = Math.round(thisRunKm * 10) / 10f;
    }
}
