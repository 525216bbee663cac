/*
 * Envelope for one trip's detail: Result holds the overall distance, the LocationModel points, the
 * last point's coordinates, this page's count and the total count.
 */
package com.elvera.com.orange.network.model;

import com.elvera.com.orange.model.LocationModel;

import java.io.Serializable;
import java.util.List;

/**
 * <p>describe：轨迹详情的JavaBean</p>
 */

public class TraceDetailResponse extends BaseResponse {
    public Result data;

    public static class Result implements Serializable {
        /**
         * 总里程
         */
        public double allKm;
        /**
         * 数据列表
         */
        public List<LocationModel> dataList;
        /**
         * 最后一个点的经度
         */
        public double lastLang;
        /**
         * 最后一个点的纬度
         */
        public double lastLat;

        /**
         * 本次数据量左后一页可能小于请求的页大小
         */
        public int thisCount;
        /**
         * 总条数
         */
        public int totalCount;
    }
}
