/*
 * Client for the backend's form API. Each public method names a path, the response class to parse
 * into, and its form fields, and hands them to post. post adds the signed-in user's uid and
 * loginToken, turns the values into strings, and sends the form as a POST through the shared
 * Volley queue. It then delivers either the parsed response or a VolleyError to the listener. Any
 * answer that parses goes to onResponse whatever its isSuccess says, so callers check the server's
 * status themselves.
 */
package com.elvera.com.orange.network;

import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.elvera.com.MyApp;
import com.elvera.com.R;
import com.elvera.com.orange.model.UserInfo;
import com.elvera.com.orange.network.model.BaseResponse;
import com.elvera.com.orange.network.model.BindDeviceListResponse;
import com.elvera.com.orange.network.model.CarInfoListResponse;
import com.elvera.com.orange.network.model.CheckDeviceResponse;
import com.elvera.com.orange.network.model.CityListResponse;
import com.elvera.com.orange.network.model.DayLocationResponse;
import com.elvera.com.orange.network.model.DeviceInfoResponse;
import com.elvera.com.orange.network.model.DeviceTypeListResponse;
import com.elvera.com.orange.network.model.FenceListResponse;
import com.elvera.com.orange.network.model.LoginResponse;
import com.elvera.com.orange.network.model.MessageListResponse;
import com.elvera.com.orange.network.model.MonthLocationResponse;
import com.elvera.com.orange.network.model.OBDDatasResponse;
import com.elvera.com.orange.network.model.RequestParams;
import com.elvera.com.orange.network.model.SmsResponse;
import com.elvera.com.orange.network.model.TraceDetailResponse;
import com.elvera.com.orange.network.model.WakeupInfoResponse;
import com.elvera.com.orange.user.AccountUtils;
import com.elvera.com.utils.volley.JsonByteRequest;
import com.elvera.com.utils.volley.VolleyHelper;

/**
 * The backend's API: each call posts a form to server_url + path and hands the parsed answer to
 * the listener. A signed-in user's uid and loginToken go with every call.
 */
public class MncNetworkUtils {

    /**
     * onResponse receives an object of the class that the call passed to post, so implementations
     * cast it to that class; a wrong cast fails with ClassCastException.
     */
    public interface ResponseListener {
        /** The parsed answer, of the response class the call names; check its isSuccess(). */
        <T> void onResponse(T response);

        /** No answer, an HTTP error, or an empty or unreadable body. */
        void onErrorResponse(VolleyError error);
    }

    /**
     * kv holds form names and values in turn; null values are left out.
     */
    private static void post(final Class<? extends BaseResponse> clazz, final ResponseListener listener, String path, Object... kv) {
        // uid and loginToken go first when a user is signed in; with no user, the call is sent
        // without them.
        RequestParams params = new RequestParams(path);
        UserInfo user = AccountUtils.getUserInfo();
        if (user != null) {
            params.putParams("uid", user.uid);
            params.putParams("loginToken", user.loginToken);
        }
        // kv must have an even length, with a String name at each even index. For example,
        // ("offset", 0, "limit", 20) gives offset 0 and limit 20. Values pass through
        // String.valueOf, so a long id 12 is sent as "12" and a double 30.5 as "30.5".
        for (int i = 0; i < kv.length; i += 2) {
            params.putParams((String) kv[i], kv[i + 1] == null ? null : String.valueOf(kv[i + 1]));
        }
        // The base address comes from the server_url string resource, read through the application
        // instance, so changing it moves every call.
        String url = MyApp.getInstance().getString(R.string.server_url) + params.getApiPath();
        // params.toString() is the request body; the answer's bytes are parsed into clazz in the
        // callback.
        JsonByteRequest request = new JsonByteRequest(Request.Method.POST, url, params.toString(), data -> {
            BaseResponse response = null;
            // A parse exception is only printed; it then ends as a ParseError below, like a null
            // result.
            try {
                response = BaseResponse.parseResponse(data, clazz);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (response == null) {
                // An unreadable body is reported through onErrorResponse, so the screens that call
                // this show their retry view for it, just as for a network failure.
                listener.onErrorResponse(new ParseError());
            } else {
                listener.onResponse(response);
            }
        }, listener::onErrorResponse);
        // Turns off Volley's response cache for this request, so each call reaches the server.
        request.setShouldCache(false);
        VolleyHelper.getRequestQueue().add(request);
    }

    // 账号
    public static void login(String phone, String pwd, ResponseListener l) {
        // The password is sent as the form value exactly as passed.
        post(LoginResponse.class, l, "user/login", "phone", phone, "password", pwd);
    }

    /** sendType "1" register (a registered phone answers 2015), "2" find password. */
    public static void sendSmsCode(String phone, String cityCode, String sendType, ResponseListener l) {
        post(SmsResponse.class, l, "user/sendSms", "phone", phone, "cityCode", cityCode, "sendType", sendType);
    }

    public static void register(String phone, String pwd, String vcode, ResponseListener l) {
        // The answer is parsed into LoginResponse, the same class login uses.
        post(LoginResponse.class, l, "user/register", "phone", phone, "password", pwd, "vcode", vcode);
    }

    public static void findPwd(String phone, String pwd, String vcode, ResponseListener l) {
        // The vcode is the one sent by sendSmsCode with sendType "2".
        post(BaseResponse.class, l, "user/findPwd", "phone", phone, "password", pwd, "vcode", vcode);
    }

    public static void getCityList(ResponseListener l) {
        post(CityListResponse.class, l, "user/cityList");
    }

    public static void getUserInfo(ResponseListener l) {
        // Relies on the uid and loginToken added by post; with no signed-in user, the request goes
        // without them.
        post(LoginResponse.class, l, "user/info");
    }

    public static void modifyPwd(String oldPwd, String newPwd, ResponseListener l) {
        post(BaseResponse.class, l, "user/modifyPwd", "oldPassword", oldPwd, "password", newPwd);
    }

    public static void modifyName(String nickName, ResponseListener l) {
        post(BaseResponse.class, l, "user/modifyName", "nickName", nickName);
    }

    /** Sends the signed-in user's msgAudio and msgShake. */
    public static void saveSettings(ResponseListener l) {
        UserInfo user = AccountUtils.getUserInfo();
        // Needs a signed-in user, since user is read without a null check; both settings are sent
        // through String.valueOf.
        post(BaseResponse.class, l, "user/saveSettings", "msgAudio", user.msgAudio, "msgShake", user.msgShake);
    }

    public static void feedback(String content, ResponseListener l) {
        post(BaseResponse.class, l, "user/feedback", "content", content);
    }

    public static void getMessageList(int offset, int limit, ResponseListener l) {
        // offset and limit count messages; FragmentMessage asks for offset 0 and limit 20.
        post(MessageListResponse.class, l, "message/list", "offset", offset, "limit", limit);
    }

    // 设备
    public static void getDeviceType(ResponseListener l) {
        post(DeviceTypeListResponse.class, l, "device/types");
    }

    public static void checkDevice(String deviceId, String qsecret, ResponseListener l) {
        // The answer's data.inSim decides which step AddDeviceActivity opens next.
        post(CheckDeviceResponse.class, l, "device/check", "deviceId", deviceId, "qsecret", qsecret);
    }

    public static void bindDevice(String qsecret, String deviceId, String deviceType, String deviceName, String sim,
                                  String carrierNo, int carBrandId, String carrierOilNum, String carrierColor,
                                  String carrierName, ResponseListener l) {
        // carBrandId is an int and is always sent; any string fields that are null are left out of
        // the form.
        post(BaseResponse.class, l, "device/bind", "qsecret", qsecret, "deviceId", deviceId, "deviceType", deviceType,
                "deviceName", deviceName, "sim", sim, "carrierNo", carrierNo, "carBrandId", carBrandId,
                "carrierOilNum", carrierOilNum, "carrierColor", carrierColor, "carrierName", carrierName);
    }

    public static void getBindDevices(ResponseListener l) {
        post(BindDeviceListResponse.class, l, "device/list");
    }

    public static void getBaseInfo(String deviceId, String deviceType, ResponseListener l) {
        // deviceType is a String here but an int in bandToCarrier; both reach the form as the same
        // decimal text.
        post(DeviceInfoResponse.class, l, "device/baseInfo", "deviceId", deviceId, "deviceType", deviceType);
    }

    public static void unBindDevice(String deviceId, String deviceType, ResponseListener l) {
        post(BaseResponse.class, l, "device/unbind", "deviceId", deviceId, "deviceType", deviceType);
    }

    public static void changeDeviceName(String deviceId, String deviceType, String deviceName, ResponseListener l) {
        post(BaseResponse.class, l, "device/rename", "deviceId", deviceId, "deviceType", deviceType, "deviceName", deviceName);
    }

    public static void changeSim(String deviceId, String deviceType, String oldSim, String sim, ResponseListener l) {
        post(BaseResponse.class, l, "device/changeSim", "deviceId", deviceId, "deviceType", deviceType, "oldSim", oldSim, "sim", sim);
    }

    // 设备页面：详情、防盗、围栏、轨迹、OBD统计
    public static void getCrabDetail(long deviceId, ResponseListener l) {
        // The detail calls take a long id where device calls take a String; post sends both as
        // decimal text.
        post(DeviceInfoResponse.class, l, "crab/detail", "deviceId", deviceId);
    }

    public static void getBearDetail(long deviceId, ResponseListener l) {
        post(DeviceInfoResponse.class, l, "bear/detail", "deviceId", deviceId);
    }

    public static void getOBDDetail(long deviceId, ResponseListener l) {
        post(DeviceInfoResponse.class, l, "obd/detail", "deviceId", deviceId);
    }

    public static void getCrabWakeupInfo(long deviceId, ResponseListener l) {
        post(WakeupInfoResponse.class, l, "crab/wakeupInfo", "deviceId", deviceId);
    }

    /** status 1 starts tracing, 0 stops it. */
    public static void updateCrabTraceStatus(int status, long deviceId, ResponseListener l) {
        // status is sent as the decimal text of the int passed.
        post(BaseResponse.class, l, "crab/traceStatus", "status", status, "deviceId", deviceId);
    }

    /** Bear and OBD: openDefend 1 on, 0 off. */
    public static void updateBearDefendStatus(int openDefend, long deviceId, ResponseListener l) {
        post(BaseResponse.class, l, "bear/defendStatus", "openDefend", openDefend, "deviceId", deviceId);
    }

    public static void getBearFenceList(int offset, int limit, long deviceId, ResponseListener l) {
        // offset and limit page through the fences of one device.
        post(FenceListResponse.class, l, "fence/list", "offset", offset, "limit", limit, "deviceId", deviceId);
    }

    /** lat and lang are WGS-84. */
    public static void addBearFence(String defendName, String locationName, double lat, double lang, String radius,
                                    long deviceId, ResponseListener l) {
        // radius goes as the string passed, with no unit conversion here.
        post(BaseResponse.class, l, "fence/add", "defendName", defendName, "locationName", locationName, "lat", lat,
                "lang", lang, "radius", radius, "deviceId", deviceId);
    }

    public static void updateBearFence(int id, String defendName, String locationName, double lat, double lang,
                                       String radius, long deviceId, ResponseListener l) {
        // id picks the fence to change; the other fields are sent again in the same form as in
        // addBearFence.
        post(BaseResponse.class, l, "fence/update", "id", id, "defendName", defendName, "locationName", locationName,
                "lat", lat, "lang", lang, "radius", radius, "deviceId", deviceId);
    }

    public static void switchBearFence(int id, int status, long deviceId, ResponseListener l) {
        post(BaseResponse.class, l, "fence/switch", "id", id, "status", status, "deviceId", deviceId);
    }

    /** ids joined by commas. */
    public static void delBearFence(String ids, long deviceId, ResponseListener l) {
        post(BaseResponse.class, l, "fence/delete", "ids", ids, "deviceId", deviceId);
    }

    /** day as yyyyMMdd. */
    public static void getDayLocation(String day, String deviceId, ResponseListener l) {
        // deviceId is a String here but a long in getMonthLocation; either way it is sent as text.
        post(DayLocationResponse.class, l, "trace/day", "day", day, "deviceId", deviceId);
    }

    /** month as yyyyMM; the answer lists the days that have traces. */
    public static void getMonthLocation(String month, long deviceId, ResponseListener l) {
        post(MonthLocationResponse.class, l, "trace/month", "month", month, "deviceId", deviceId);
    }

    public static void getTraceDetail(String trackIndex, int offset, int limit, String deviceId, ResponseListener l) {
        // Pages through the points of one trace by offset and limit.
        post(TraceDetailResponse.class, l, "trace/detail", "trackIndex", trackIndex, "offset", offset, "limit", limit,
                "deviceId", deviceId);
    }

    /** ids: trackIndex values joined by commas. */
    public static void delLocationList(String ids, String deviceId, ResponseListener l) {
        post(BaseResponse.class, l, "trace/delete", "ids", ids, "deviceId", deviceId);
    }

    /** Days as yyyyMMdd, both included. */
    public static void getOBDDatas(long deviceId, String startDay, String endDay, ResponseListener l) {
        post(OBDDatasResponse.class, l, "obd/datas", "deviceId", deviceId, "startDay", startDay, "endDay", endDay);
    }

    /** month as yyyyMM. */
    public static void getOBDDatasMonth(long deviceId, String month, ResponseListener l) {
        post(OBDDatasResponse.class, l, "obd/datasMonth", "deviceId", deviceId, "month", month);
    }

    // 车辆
    /** level 1: brands (pid 0); level 2: the models of brand pid. */
    public static void getCarInfoList(int level, int pid, ResponseListener l) {
        post(CarInfoListResponse.class, l, "car/infoList", "level", level, "pid", pid);
    }

    public static void getCarrierList(int limit, int offset, ResponseListener l) {
        // The arguments come as limit then offset, unlike getMessageList and getBearFenceList.
        post(CarInfoListResponse.class, l, "car/list", "limit", limit, "offset", offset);
    }

    /** A brand car has carrierNo and carBrandId (its model's id); another car only carrierName. */
    public static void addCarrier(String carrierNo, int carBrandId, String carrierOilNum, String carrierColor,
                                  String carrierName, ResponseListener l) {
        // Null string fields are left out of the form, but carBrandId is always sent, so a car
        // without a brand still sends whatever int the caller passes.
        post(BaseResponse.class, l, "car/add", "carrierNo", carrierNo, "carBrandId", carBrandId,
                "carrierOilNum", carrierOilNum, "carrierColor", carrierColor, "carrierName", carrierName);
    }

    public static void addAndBandDev(String carrierNo, String deviceId, int carBrandId, String carrierOilNum,
                                     String carrierColor, String carrierName, ResponseListener l) {
        // Adds the car and binds deviceId to it in one call, with the same field rules as
        // addCarrier.
        post(BaseResponse.class, l, "car/addAndBind", "carrierNo", carrierNo, "deviceId", deviceId, "carBrandId", carBrandId,
                "carrierOilNum", carrierOilNum, "carrierColor", carrierColor, "carrierName", carrierName);
    }

    /** A carBrandId under 1 keeps the car's model. */
    public static void updateCarrier(int carId, String carrierNo, int carBrandId, String carrierOilNum,
                                     String carrierColor, String carrierName, ResponseListener l) {
        // carId picks the car to change; string fields that are null are left out of the form.
        post(BaseResponse.class, l, "car/update", "carId", carId, "carrierNo", carrierNo, "carBrandId", carBrandId,
                "carrierOilNum", carrierOilNum, "carrierColor", carrierColor, "carrierName", carrierName);
    }

    /** Deletes the car and unbinds its device. */
    public static void delCarrier(int carId, ResponseListener l) {
        post(BaseResponse.class, l, "car/delete", "carId", carId);
    }

    public static void unBandToCarrier(String deviceId, ResponseListener l) {
        post(BaseResponse.class, l, "car/unbind", "deviceId", deviceId);
    }

    /** Binds an existing car to the device; either one's earlier binding ends. */
    public static void bandToCarrier(int carId, String deviceId, int deviceType, ResponseListener l) {
        // deviceType goes as an int here and is sent as its decimal text.
        post(BaseResponse.class, l, "car/bind", "carId", carId, "deviceId", deviceId, "deviceType", deviceType);
    }
}
