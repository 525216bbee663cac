/*
 * Geofence circle record holding a centre, a radius, a name and an enabled flag of 0 or 1.
 */
package com.elvera.com.orange.model;

import java.io.Serializable;

public class RailModel implements Serializable {
    private static final int STATUS_CLOSE = 0;
    private static final int STATUS_OPEN = 1;
    private static final long serialVersionUID = 1L;
    public String defendName;//围栏名称
    public int id;//围栏唯一编号
    public double lat;//圆心纬度
    public double lang;//圆心经度
    public int radius;//围栏半径
    public int status;//启终禁用 0=禁用；1=启用
    public String locationName;

    /**
     * Any status other than 0 becomes 0, so an unexpected value such as 5 switches to closed, not
     * open.
     */
    public void switchStatus(){
        status = status == STATUS_CLOSE ? STATUS_OPEN : STATUS_CLOSE;
    }
}
