/*
 * Envelope whose data is a list of CityModel entries.
 */
package com.elvera.com.orange.network.model;

import com.elvera.com.orange.model.CityModel;

import java.util.List;

/**
 * <p>describe：城市列表</p>
 */

public class CityListResponse extends BaseResponse {
    public List<CityModel> data;
}
