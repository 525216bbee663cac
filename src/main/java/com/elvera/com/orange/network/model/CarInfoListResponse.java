/*
 * Envelope for a paged car list: Result holds this page's count, the overall total and the
 * CarModelInfo entries.
 */
package com.elvera.com.orange.network.model;

import com.elvera.com.orange.model.CarModelInfo;

import java.io.Serializable;
import java.util.List;

/**
 * <p>describe：车辆品牌列表</p >
 */
public class CarInfoListResponse extends BaseResponse{
    public Result data;
    public static class Result implements Serializable {
        public int thisCount;
        public int totalCount;
        public List<CarModelInfo> dataList;
    }
}
