/*
 * Envelope whose data is a list of RailModel geofences.
 */
package com.elvera.com.orange.network.model;

import com.elvera.com.orange.model.RailModel;

import java.util.List;

/**
 * <p>describe：围栏列表JavaBean</p>
 */

public class FenceListResponse extends BaseResponse {
    public List<RailModel> data;
}
