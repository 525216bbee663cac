/*
 * Serializable car record holding type name, brand ids, plate, name, colour, displacement and fuel
 * price, plus an isSelect flag that picks its list background colour.
 */
package com.elvera.com.orange.model;

import com.elvera.com.R;

import java.io.Serializable;

/**
 * <p>describe：车型信息</p>
 */

public class CarModelInfo implements Serializable {
    public String carTypeName;//车型名称
    public int id;
    public int uid;//用户ID
    public int status;//状态 0=正常；2=系统后台维护；1=异常；3=开发者账号
    public String carUrl;//车型图片
    public int carBrandId;//车辆品牌
    public int carBrandFid;//车辆品牌
    public boolean isSelect;
    /**车牌号*/
    public String carrierNo;
    /**车辆名称*/
    public String carrierName;
    /**车牌颜色*/
    public String carrierColor;
    /**车辆排量*/
    public int carrierOilNum;
    /**油价*/
    public double oilPrice;

    public int backgroundColorRes(){
        // Returns a colour resource ID, not a resolved colour: car_selector when selected,
        // white_100_percent otherwise.
        return isSelect ? R.color.car_selector : R.color.white_100_percent;
    }
}
