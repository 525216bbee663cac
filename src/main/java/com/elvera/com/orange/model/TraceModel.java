/*
 * One trip within a day, with start and end times, speeds, fuel use, distance and harsh-driving
 * counts.
 */
package com.elvera.com.orange.model;

import java.io.Serializable;

/**
 * <p>describe：一天轨迹信息</p>
 */

public class TraceModel implements Serializable {
    /**起始点时间*/
    public long startTime;
    public String time;
    public String trackIndex;
    /**结束点时间*/
    public long endTime;
    public float maxSpeed;
    /**平均*/
    public float avgSpeed;
    /**耗油*/
    public double oilUsed;
    /**id*/
    public String id;
    public float thisRunMeter;
    public int rapidAccTimes;
    public int rapidDecTimes;
    /**热车时间*/
    public int warmDuration;

    /**
     * Multiplies in place, so calling it twice would inflate the times a thousandfold;
     * DayLocationResponse calls it once per element after parsing.
     */
    public void afterParse(){
        // 秒转毫秒
        startTime *= 1000;
        endTime *= 1000;
    }

}
