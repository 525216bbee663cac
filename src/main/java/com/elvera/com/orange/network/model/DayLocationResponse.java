/*
 * Envelope for one day's trips. After parsing, each TraceModel's start and end times are converted
 * from seconds to milliseconds, and a null list is left untouched.
 */
package com.elvera.com.orange.network.model;

import com.elvera.com.orange.model.TraceModel;

import java.util.List;

/**
 * <p>describe：一天轨迹信息</p>
 */

public class DayLocationResponse extends BaseResponse {
    public List<TraceModel> data;

    @Override
    protected void afterParse() {
        super.afterParse();
        if (data != null){
            for (TraceModel model : data){
                model.afterParse();
            }
        }
    }
}
