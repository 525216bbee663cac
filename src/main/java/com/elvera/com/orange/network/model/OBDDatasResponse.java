/*
 * Envelope for OBD statistics. After parsing, Result adds up every record's distance and fuel into
 * the totals, lets each record round itself, and then rounds the totals and averages to one
 * decimal.
 */
package com.elvera.com.orange.network.model;

import com.elvera.com.orange.model.OBDDataModel;

import java.io.Serializable;
import java.util.List;

/**
 * <p>describe：OBD信息</p>
 */

public class OBDDatasResponse extends BaseResponse {
    public Result data;

    @Override
    protected void afterParse() {
        super.afterParse();
        if (data != null) {
            data.afterParse();
        }
    }

    public static class Result implements Serializable {
        /**
         * 总油耗
         */
        public float totalOilUsed = 0;
        /**
         * 总里程
         */
        public float totalRunKm = 0;
        /**
         * 平均油耗
         */
        public float avgOilUsed;
        /**
         * 平均每天里程
         */
        public float avgRunKm;
        public List<OBDDataModel> obdDatas;
        /**
         * Sums use each record's raw values before that record rounds itself. For example, two
         * records of 1.24 give a total of 2.48, which rounds to 2.5, while each record shows 1.2.
         * If obdDatas is null, nothing is summed or rounded.
         */
        protected void afterParse(){
            if (obdDatas != null) {
                for (OBDDataModel obdDataModel : obdDatas) {
                    totalRunKm += obdDataModel.thisRunKm;
                    totalOilUsed += obdDataModel.oilUsed;
                    obdDataModel.afterParse();
                }
                // 保留一位小数
                avgRunKm = Math.round(avgRunKm * 10) / 10f;
                // The average fields are only rounded here, keeping the values fastjson parsed.
                avgOilUsed = Math.round(avgOilUsed * 10) / 10f;
                totalRunKm = Math.round(totalRunKm * 10) / 10f;
                totalOilUsed = Math.round(totalOilUsed * 10) / 10f;
            }
        }
    }

}
