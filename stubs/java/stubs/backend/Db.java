package stubs.backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the vendor backend's storage: everything in memory, seeded from the classpath
 * resource stubs/backend.json (stubs/data/backend.json). Fields serialised to the app carry the
 * names of the app's models (UserInfo, DeviceInfo, RailModel, MessageModel).
 */
public class Db {
    public List<User> users;
    public List<Tracker> trackers;
    public List<Car> cars;
    /** CityModel entries. */
    public List<JSONObject> regions;
    /** DeviceInfo entries of the device-type list; status 0 = can be added, 3 = in development. */
    public List<JSONObject> deviceTypes;
    /** Level 1 of the car list (CarModelInfo id, carTypeName); the app skips the first entry. */
    public List<JSONObject> carBrands;
    /** Level 2: id, carBrandFid (its brand), carTypeName. */
    public List<JSONObject> carModels;
    /** MessageModel entries with the owner's uid; createTime (ms) is set at load. */
    public List<JSONObject> messages;
    /** SMS codes waiting to be used, and every code sent (phone to last code). */
    final Map<String, String> codes = new HashMap<>(), outbox = new HashMap<>();
    final List<String> feedbacks = new ArrayList<>();
    int nextId = 1000;

    public static class User {
        public String uid, phone, nickName, loginToken;
        @JSONField(serialize = false)
        public String pwd;
        public int msgAudio, msgShake;
    }

    public static class Tracker {
        public long deviceId;
        public int deviceType;
        public String deviceName, model, currentVersion, imei, sim = "";
        /** openDefend 1/0; deviceSysMode (crab) 0 awake, 1 tracing, 2 waiting to trace. */
        public int openDefend, deviceSysMode, bandCarrierId;
        /** Owner's uid, null while unbound; qsecret binds it. */
        @JSONField(serialize = false)
        public String uid, qsecret;
        /** inSim 1: SIM built in; wakeInterval: minutes between a crab's wake-ups. */
        @JSONField(serialize = false)
        public int inSim, wakeInterval;
        @JSONField(serialize = false)
        public List<Report> reports = new ArrayList<>();
        @JSONField(serialize = false)
        public List<Fence> fences = new ArrayList<>();

        /** The latest report (an empty one when there is none). */
        Report last() {
            return reports.isEmpty() ? new Report() : reports.get(reports.size() - 1);
        }
    }

    /** One report of a tracker; t (epoch seconds) is set at load from day and time. */
    public static class Report {
        public int day;
        public String time = "00:00:00";
        public long t;
        public double lat, lang, speed, oilLeft, mileage, fuel;
        public int locateMode, gsmCsq, internalPower, externalPower, rapidAcc, rapidDec, trip;
        public List<String> faultCodes = new ArrayList<>();
    }

    /** RailModel: status 1 on, 0 off. */
    public static class Fence {
        public int id, radius, status;
        public String defendName, locationName;
        public double lat, lang;
    }

    /** A user's car: a brand car has carBrandId (a carModels id), another car only carrierName. */
    public static class Car {
        public int id, carBrandId;
        public String uid, carrierNo, carrierOilNum, carrierColor, carrierName;
    }

    static Db load() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = Db.class.getClassLoader().getResourceAsStream("stubs/backend.json")) {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
        }
        Db db = JSON.parseObject(new String(out.toByteArray(), StandardCharsets.UTF_8), Db.class);
        for (Tracker t : db.trackers) {
            for (Report r : t.reports) {
                r.t = at(r.day, r.time);
            }
            t.reports.sort(Comparator.comparingLong(r -> r.t));
        }
        for (JSONObject m : db.messages) {
            m.put("createTime", at(m.getIntValue("day"), m.getString("time")) * 1000);
        }
        return db;
    }

    /** Epoch seconds of a clock time on the day that is `day` days from today. */
    static long at(int day, String time) {
        return LocalDate.now().plusDays(day).atTime(LocalTime.parse(time)).atZone(ZoneId.systemDefault()).toEpochSecond();
    }

    User user(String uid) {
        return users.stream().filter(u -> u.uid.equals(uid)).findFirst().orElse(null);
    }

    User userByPhone(String phone) {
        return users.stream().filter(u -> u.phone.equals(phone)).findFirst().orElse(null);
    }

    Tracker tracker(String deviceId) {
        return trackers.stream().filter(t -> String.valueOf(t.deviceId).equals(deviceId)).findFirst().orElse(null);
    }

    Car car(int id) {
        return cars.stream().filter(c -> c.id == id).findFirst().orElse(null);
    }

    JSONObject carModel(int id) {
        return carModels.stream().filter(m -> m.getIntValue("id") == id).findFirst().orElse(null);
    }

    JSONObject carBrand(int id) {
        return carBrands.stream().filter(b -> b.getIntValue("id") == id).findFirst().orElse(null);
    }
}
