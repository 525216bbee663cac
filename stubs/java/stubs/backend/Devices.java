package stubs.backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.stream.Collectors;

import stubs.backend.BackendServer.ApiError;
import stubs.backend.BackendServer.Call;

import static stubs.backend.BackendServer.obj;
import static stubs.backend.BackendServer.route;

/**
 * Stand-in for the vendor backend's device side: device types, checking and binding a tracker
 * with its security code, the bound list, base info, rename, SIM change, unbind. A tracker
 * belongs to one account at a time.
 */
class Devices {
    static void register() {
        route("device/types", false, c -> c.db.deviceTypes);
        route("device/check", true, c -> obj("inSim", claimable(c).inSim));
        route("device/bind", true, Devices::bind);
        route("device/list", true, c -> c.db.trackers.stream().filter(t -> c.user.uid.equals(t.uid))
                .map(t -> info(c.db, t)).collect(Collectors.toList()));
        route("device/baseInfo", true, c -> info(c.db, mine(c)));
        route("device/rename", true, c -> {
            mine(c).deviceName = c.need("deviceName", "请输入设备昵称");
            return null;
        });
        route("device/changeSim", true, c -> {
            mine(c).sim = c.need("sim", "请输入SIM卡号");
            return null;
        });
        route("device/unbind", true, c -> {
            Db.Tracker t = mine(c);
            t.uid = null;
            t.bandCarrierId = 0;
            return null;
        });
    }

    /** The tracker of deviceId that may be bound with qsecret. */
    private static Db.Tracker claimable(Call c) {
        Db.Tracker t = c.db.tracker(c.str("deviceId"));
        if (t == null) {
            throw new ApiError("设备不存在，请检查设备号");
        }
        if (!t.qsecret.equals(c.str("qsecret"))) {
            throw new ApiError("安全码错误");
        }
        if (t.uid != null) {
            throw new ApiError(t.uid.equals(c.user.uid) ? "该设备已在您的设备列表中" : "该设备已被其他账号绑定");
        }
        return t;
    }

    /** The car fields of the form are not used: the app binds a car afterwards. */
    private static Object bind(Call c) {
        Db.Tracker t = claimable(c);
        t.deviceName = c.need("deviceName", "请输入设备昵称");
        String sim = c.str("sim");
        if (sim != null && !sim.isEmpty()) {
            t.sim = sim;
        }
        t.uid = c.user.uid;
        t.bandCarrierId = 0;
        return null;
    }

    /** The caller's own tracker of deviceId. */
    static Db.Tracker mine(Call c) {
        Db.Tracker t = c.db.tracker(c.str("deviceId"));
        if (t == null || !c.user.uid.equals(t.uid)) {
            throw new ApiError("设备不存在或未绑定");
        }
        return t;
    }

    /** A tracker as DeviceInfo: base info, latest report, fences and its car. */
    static JSONObject info(Db db, Db.Tracker t) {
        JSONObject o = (JSONObject) JSON.toJSON(t);
        Db.Report r = t.last();
        o.putAll(obj("status", 0, "lat", r.lat, "lang", r.lang, "locateMode", r.locateMode, "gsmCsq", r.gsmCsq,
                "internalPower", r.internalPower, "externalPower", r.externalPower, "oilLeft", r.oilLeft,
                "errorCodeNums", r.faultCodes.size(), "fences", t.fences.size(), "openFence", 0, "deviceLogo", ""));
        if (t.wakeInterval > 0) {
            o.put("nextWakeUpSeconds", nextWake(t) - System.currentTimeMillis() / 1000);
        }
        Db.Fence fence = t.fences.stream().filter(f -> f.status == 1).findFirst()
                .orElse(t.fences.isEmpty() ? null : t.fences.get(0));
        if (fence != null) {
            o.putAll(obj("openFence", fence.status, "fenceLat", fence.lat, "fenceLang", fence.lang, "fenceRadius", fence.radius));
        }
        Db.Car car = db.car(t.bandCarrierId);
        if (car != null) {
            JSONObject model = db.carModel(car.carBrandId);
            o.putAll(obj("carrierNo", car.carrierNo, "carrierName", car.carrierName, "carrierColor", car.carrierColor,
                    "carrierOilNum", car.carrierOilNum, "carBrandId", car.carBrandId,
                    "carBrandFid", model == null ? 0 : model.getIntValue("carBrandFid"),
                    "carTypeName", model == null ? "" : Cars.typeName(db, model)));
        }
        return o;
    }

    /** Epoch seconds of a crab's next wake-up: every wakeInterval minutes from its latest report. */
    static long nextWake(Db.Tracker t) {
        long now = System.currentTimeMillis() / 1000, step = t.wakeInterval * 60L, next = t.last().t + step;
        return next > now ? next : next + ((now - next) / step + 1) * step;
    }
}
