/*
 * Describes one tracker device as parsed from replies such as DeviceInfoResponse: identity, bound
 * car details, battery, signal, position, fence and defence state. Static helpers map a device
 * type (1, 2, 3 or anything else) to drawable, colour and string resource IDs, so screens can
 * theme themselves per type. Instance helpers turn the integer state codes into string resource
 * IDs or text, and two toggles flip tracing mode and defence in place. Several state fields
 * default to -1, a value none of the listed codes use.
 */
package com.elvera.com.orange.model;

import android.content.Context;

import com.elvera.com.R;

import java.io.Serializable;

public class DeviceInfo implements Serializable {
    /**
     * Values of deviceType that the static helpers switch on; any other value falls to each
     * helper's default branch.
     */
    public static final int TYPE_CRAB = 1;
    public static final int TYPE_BEAR = 2;
    public static final int TYPE_OBD = 3;

    public int id;
    public String deviceName;//设备名
    public String deviceFor;//设备用途
    public long deviceId;//设备ID
    public String deviceInfo;//设备信息
    public String deviceImgs;//设备图片集
    public String deviceLogo;//设备LOGO图片
    public String devicePrice;//设备价格
    public String deviceDesc;//设备描述
    public int deviceType;// 设备类型 1=小螃蟹；2=大棕熊；3=畅行宝
    public String deviceTypeName;//设备类型名称
    /**
     * The -1 default matches none of the listed statuses, so isAvailable is false and
     * getStatusText is empty until a parsed value replaces it.
     */
    public int status = -1;//设备状态 0=正常；1=已禁用；2=已损坏；3=开发者
    public String carrierName;
    public int internalPower = 0;//内置电池电量
    public int externalPower = 0;//外接电池电量
    /**
     * -1 until set; getDefenceStatus shows it as closed and toggleDefenceStatus turns it to 1.
     */
    public int openDefend = -1;//车辆防盗状态（ 1=开启；0=关闭）
    public int fences = 0;//围栏数量
    /**
     * Any value other than 0 or 1, including this -1 default, makes getFenceStatus report not_set.
     */
    public int openFence = -1;//围栏状态（1=开启；0=关闭）
    /**
     * Read by isTracing, toggleTracing and getDeviceMode; the -1 default counts as not tracing.
     */
    public int deviceSysMode = -1;//终端状态（ 1=移动模式；0=静止状态；2=等待跟踪）
    public int gsmCsq = -1;//通信信号强度
    public int locateMode = -1;//定位方式（0=GPS；1=LBS）
    public int nextWakeUpSeconds = -1;//离休眠时间
    public double lat = 0.0;//纬度
    public double lang = 0.0;//经度
    public double fenceLat = 0.0;//围栏圆心纬度
    public double fenceLang = 0.0;//围栏圆心经度
    public int fenceRadius = 0;//半径（米）
    public int errorCodeNums = 0;//故障数
    /**
     * Shown as a whole percentage by getRemainFuel.
     */
    public double oilLeft = 0.0;
    public String carrierNo = "";//设备绑定车牌号
    public String carTypeName = "";//设备名称 比如本田
    public String carrierColor = "";//设备颜色
    public int carBrandFid = -1;//设备book编号
    public int carBrandId = -1;//车类型编号
    /**
     * Held as text here, unlike CarModelInfo.carrierOilNum, which is an int.
     */
    public String carrierOilNum = "";//设备动力编号
    public int bandCarrierId = 0;
    public String model = "";
    public String currentVersion = "";
    public String sim = "";
    public String imei = "";

    /**
     * Red, blue and green back icons for types 1 to 3; any other type gets yellow.
     */
    public static int getBackIconRes(int deviceType) {
        int iconRes;
        switch (deviceType) {
            case TYPE_CRAB:
                iconRes = R.drawable.back_red;
                break;
            case TYPE_BEAR:
                iconRes = R.drawable.back_blue;
                break;
            case TYPE_OBD:
                iconRes = R.drawable.back_green;
                break;
            default:
                iconRes = R.drawable.back_yellow;
                break;
        }
        return iconRes;
    }

    /**
     * Type 1 and unknown types share gray_close; only types 2 and 3 get coloured close icons.
     */
    public static int getCloseIconRes(int deviceType) {
        int iconRes;
        switch (deviceType) {
            case TYPE_CRAB:
                iconRes = R.drawable.gray_close;
                break;
            case TYPE_BEAR:
                iconRes = R.drawable.blue_close;
                break;
            case TYPE_OBD:
                iconRes = R.drawable.green_close;
                break;
            default:
                iconRes = R.drawable.gray_close;
                break;
        }
        return iconRes;
    }

    /**
     * Any type outside 1 to 3 gets the yellow icon.
     */
    public static int getMoreIconRes(int deviceType) {
        int iconRes;
        switch (deviceType) {
            case TYPE_CRAB:
                iconRes = R.drawable.red_more;
                break;
            case TYPE_BEAR:
                iconRes = R.drawable.blue_more;
                break;
            case TYPE_OBD:
                iconRes = R.drawable.green_more;
                break;
            default:
                iconRes = R.drawable.yellow_more;
                break;
        }
        return iconRes;
    }

    /**
     * Unknown types get the generic home_add icon instead of a coloured add_rail one.
     */
    public static int getAddIconRes(int deviceType) {
        int iconRes;
        switch (deviceType) {
            case TYPE_CRAB:
                iconRes = R.drawable.add_rail_red;
                break;
            case TYPE_BEAR:
                iconRes = R.drawable.add_rail_blue;
                break;
            case TYPE_OBD:
                iconRes = R.drawable.add_rail_green;
                break;
            default:
                iconRes = R.drawable.home_add;
                break;
        }
        return iconRes;
    }

    /**
     * Any type outside 1 to 3 gets the yellow switch.
     */
    public static int getSwitchOnRes(int deviceType) {
        int iconRes;
        switch (deviceType) {
            case TYPE_CRAB:
                iconRes = R.drawable.switch_on_red;
                break;
            case TYPE_BEAR:
                iconRes = R.drawable.switch_on_blue;
                break;
            case TYPE_OBD:
                iconRes = R.drawable.switch_on_green;
                break;
            default:
                iconRes = R.drawable.switch_on_yellow;
                break;
        }
        return iconRes;
    }

    /**
     * Has no case for TYPE_CRAB, so type 1 falls to the default and shares the red marker with
     * unknown types.
     */
    public static int getCarMarkerRes(int deviceType) {
        int iconRes;
        switch (deviceType) {
            case TYPE_BEAR:
                iconRes = R.drawable.car_marker_blue;
                break;
            case TYPE_OBD:
                iconRes = R.drawable.car_marker_green;
                break;
            default:
                iconRes = R.drawable.car_marker_red;
                break;
        }
        return iconRes;
    }

    /**
     * Only TYPE_BEAR gets the blue icon; types 1 and 3 and every other value get the green one.
     */
    public static int getLocateRes(int deviceType){
        int res;
        switch (deviceType){
            case TYPE_CRAB:
            case TYPE_OBD:
                res = R.drawable.green_location_icon;
                break;
            case TYPE_BEAR:
                res = R.drawable.blue_location_icon;
                break;
            default:
                res = R.drawable.green_location_icon;
                break;
        }
        return res;
    }

    /**
     * Same grouping as getLocateRes: the blue mark for type 2 only, the green mark otherwise.
     */
    public static int getCheckRes(int deviceType){
        int res;
        switch (deviceType){
            case TYPE_CRAB:
            case TYPE_OBD:
                res = R.drawable.right_mark_green;
                break;
            case TYPE_BEAR:
                res = R.drawable.right_mark_bule;
                break;
            default:
                res = R.drawable.right_mark_green;
                break;
        }
        return res;
    }

    /**
     * Returns a colour resource ID, not a resolved colour; unknown types use tab_text_color.
     */
    public static int getThemeColorRes(int deviceType) {
        int colorRes;
        switch (deviceType) {
            case TYPE_CRAB:
                colorRes = R.color.device_red;
                break;
            case TYPE_BEAR:
                colorRes = R.color.device_blue;
                break;
            case TYPE_OBD:
                colorRes = R.color.device_green;
                break;
            default:
                colorRes = R.color.tab_text_color;
                break;
        }
        return colorRes;
    }

    /**
     * Rounded-corner background per type; unknown types get the plain corners_bg.
     */
    public static int getBackGroundRes(int deviceType) {
        int bgRes;
        switch (deviceType) {
            case TYPE_CRAB:
                bgRes = R.drawable.corners_red_bg;
                break;
            case TYPE_BEAR:
                bgRes = R.drawable.corners_blue_bg;
                break;
            case TYPE_OBD:
                bgRes = R.drawable.corners_green_bg;
                break;
            default:
                bgRes = R.drawable.corners_bg;
                break;
        }
        return bgRes;
    }

    /**
     * Returns a string resource ID, so the caller must resolve it with a Context; unknown types
     * map to device_other.
     */
    public static int getName(int deviceType) {
        int nameRes;
        switch (deviceType) {
            case TYPE_CRAB:
                nameRes = R.string.device_crab;
                break;
            case TYPE_BEAR:
                nameRes = R.string.device_bear;
                break;
            case TYPE_OBD:
                nameRes = R.string.device_obd;
                break;
            default:
                nameRes = R.string.device_other;
                break;
        }
        return nameRes;
    }

    /**
     * True for mode 1 and mode 2; 0 and the -1 default give false.
     */
    public boolean isTracing() {
        return deviceSysMode == 1 || deviceSysMode == 2;
    }

    /**
     * Any value at or below 0, including the -1 default, becomes 1, and any positive value becomes
     * 0. So from mode 2, where isTracing is true, one toggle turns tracing off.
     */
    public void toggleTracing(){
        if (deviceSysMode <= 0){
            deviceSysMode = 1;
        }else {
            deviceSysMode = 0;
        }
    }

    /**
     * Only status 0, the value the field comment lists as normal, returns true.
     */
    public boolean isAvailable() {
        return status == 0;
    }

    /**
     * Only status 3 yields text, the developing string; every other status, including 0 and -1,
     * yields an empty string.
     */
    public String getStatusText(Context context) {
        String text = "";
        switch (status) {
            case 3:
                text = context.getString(R.string.developing);
                break;
        }
        return text;
    }

    /**
     * Returns a string resource ID: 0 gives wake, 1 gives tracing, and every other value,
     * including 2 and the -1 default, gives wait_trace.
     */
    public int getDeviceMode() {
        int textId;
        switch (deviceSysMode) {
            case 0:
                textId = R.string.wake;
                break;
            case 1:
                textId = R.string.tracing;
                break;
            default:
                textId = R.string.wait_trace;
                break;
        }
        return textId;
    }


    /**
     * Resolves text through the given Context: 0 gives the gps string, 1 the lbs string, and -1 or
     * any other value the nothing string.
     */
    public String getLocateMode(Context context) {
        String text;
        switch (locateMode) {
            case 0:
                text = context.getString(R.string.gps);
                break;
            case 1:
                text = context.getString(R.string.lbs);
                break;
            default:
                text = context.getString(R.string.nothing);
                break;
        }
        return text;
    }

    /**
     * 45 gives "45%", but 0 gives "0" with no percent sign.
     */
    public String getExternalPower() {
        return externalPower != 0 ? externalPower + "%" : "0";
    }

    /**
     * 80 gives "80%" and 0 gives "0%".
     */
    public String getInternalPower() {
        return Math.round(internalPower) != 0 ? internalPower + "%" : "0%";
    }

    /**
     * Rounds oilLeft to the nearest whole number, so 37.6 gives "38%" and 0.4 rounds to 0, giving
     * "0%".
     */
    public String getRemainFuel() {
        return Math.round(oilLeft) != 0 ? Math.round(oilLeft) + "%" : "0%";
    }

    public String getMileage(){
        return "1000";
    }

    /**
     * Only 1 reads as open; 0, -1 and any other value read as closed.
     */
    public int getDefenceStatus() {
        return openDefend == 1 ? R.string.open : R.string.closed;
    }

    /**
     * 1 becomes 0 and every other value, including -1, becomes 1, so an unset state toggles to on.
     */
    public void toggleDefenceStatus(){
        if (openDefend == 1){
            openDefend = 0;
        }else {
            openDefend = 1;
        }
    }

    /**
     * With no fences, or with an openFence outside 0 and 1 such as the -1 default, the result is
     * not_set before the flag is read. For example, fences=2 with openFence=0 gives closed, and
     * with openFence=1 gives open.
     */
    public int getFenceStatus() {
        int textId;
        if (fences <= 0 || (openFence != 0 && openFence != 1)) {
            textId = R.string.not_set;
        } else if (openFence == 0) {
            textId = R.string.closed;
        } else {
            textId = R.string.open;
        }
        return textId;
    }
}
