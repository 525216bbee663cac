package stubs.backend;

import com.alibaba.fastjson.JSONObject;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;

import stubs.backend.BackendServer.ApiError;
import stubs.backend.BackendServer.Call;

import static stubs.backend.BackendServer.obj;
import static stubs.backend.BackendServer.page;
import static stubs.backend.BackendServer.route;

/**
 * Stand-in for the vendor backend's traces and OBD figures, worked out from a tracker's reports:
 * the reports of one trip number (> 0) make a trace (TraceModel, times in seconds) on the day it
 * starts; its figures are the differences of the counters between its first and last report.
 * Deleting a trace keeps its reports as plain ones.
 */
class Trips {
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyyMMdd");

    static void register() {
        route("trace/day", true, c -> traces(Devices.mine(c)).stream()
                .filter(s -> day(s).format(DAY).equals(c.str("day"))).collect(Collectors.toList()));
        route("trace/month", true, c -> {
            String month = c.need("month", "请选择月份");
            return traces(Devices.mine(c)).stream().map(s -> day(s).format(DAY)).filter(d -> d.startsWith(month))
                    .distinct().collect(Collectors.toList());
        });
        route("trace/detail", true, Trips::detail);
        route("trace/delete", true, c -> {
            List<String> ids = Arrays.asList(c.need("ids", "请选择轨迹").split(","));
            Devices.mine(c).reports.stream().filter(r -> ids.contains(String.valueOf(r.trip))).forEach(r -> r.trip = 0);
            return null;
        });
        route("obd/datas", true, c -> stat(Devices.mine(c), LocalDate.parse(c.need("startDay", "请选择日期"), DAY),
                LocalDate.parse(c.need("endDay", "请选择日期"), DAY)));
        route("obd/datasMonth", true, c -> {
            LocalDate first = LocalDate.parse(c.need("month", "请选择月份") + "01", DAY);
            return stat(Devices.mine(c), first, first.plusMonths(1).minusDays(1));
        });
    }

    /** The reports of each trip, trips in order of their start. */
    private static Map<Integer, List<Db.Report>> trips(Db.Tracker t) {
        Map<Integer, List<Db.Report>> trips = new LinkedHashMap<>();
        for (Db.Report r : t.reports) {
            if (r.trip > 0) {
                trips.computeIfAbsent(r.trip, k -> new ArrayList<>()).add(r);
            }
        }
        return trips;
    }

    private static List<JSONObject> traces(Db.Tracker t) {
        return trips(t).entrySet().stream().map(e -> trace(e.getKey(), e.getValue())).collect(Collectors.toList());
    }

    private static JSONObject trace(int trip, List<Db.Report> rs) {
        Db.Report first = rs.get(0), last = rs.get(rs.size() - 1);
        double km = last.mileage - first.mileage, hours = (last.t - first.t) / 3600.0;
        long moving = rs.stream().filter(r -> r.speed > 0).mapToLong(r -> r.t).findFirst().orElse(last.t);
        return obj("id", String.valueOf(trip), "trackIndex", String.valueOf(trip), "startTime", first.t, "endTime", last.t,
                "thisRunMeter", Math.round(km * 1000), "oilUsed", round(last.fuel - first.fuel),
                "maxSpeed", rs.stream().mapToDouble(r -> r.speed).max().orElse(0),
                "avgSpeed", hours > 0 ? round(km / hours) : 0, "rapidAccTimes", last.rapidAcc - first.rapidAcc,
                "rapidDecTimes", last.rapidDec - first.rapidDec, "warmDuration", moving - first.t);
    }

    private static double round(double v) {
        return Math.round(v * 100) / 100.0;
    }

    private static LocalDate day(JSONObject trace) {
        return Instant.ofEpochSecond(trace.getLongValue("startTime")).atZone(ZoneId.systemDefault()).toLocalDate();
    }

    /** A trace's points (WGS-84), paged, with the start and end flags, its km and its last point. */
    private static Object detail(Call c) {
        List<Db.Report> rs = trips(Devices.mine(c)).get(c.num("trackIndex"));
        if (rs == null) {
            throw new ApiError("轨迹不存在");
        }
        List<JSONObject> points = new ArrayList<>();
        for (int i = 0; i < rs.size(); i++) {
            points.add(obj("lat", rs.get(i).lat, "lang", rs.get(i).lang, "startPoint", i == 0 ? 1 : 0,
                    "endPoint", i == rs.size() - 1 ? 1 : 0));
        }
        Db.Report last = rs.get(rs.size() - 1);
        JSONObject o = page(points, c.num("offset"), c.num("limit"));
        o.putAll(obj("allKm", round(last.mileage - rs.get(0).mileage), "lastLat", last.lat, "lastLang", last.lang));
        return o;
    }

    /**
     * OBDDatasResponse's data: km and oil of each day from..to that has trips, in order, and their
     * averages over the days of the range up to today; the totals are left to the app.
     */
    private static JSONObject stat(Db.Tracker t, LocalDate from, LocalDate to) {
        Map<LocalDate, double[]> days = new TreeMap<>();
        double km = 0, oil = 0;
        for (JSONObject s : traces(t)) {
            LocalDate d = day(s);
            if (!d.isBefore(from) && !d.isAfter(to)) {
                double[] v = days.computeIfAbsent(d, k -> new double[2]);
                v[0] += s.getDoubleValue("thisRunMeter") / 1000;
                v[1] += s.getDoubleValue("oilUsed");
                km += s.getDoubleValue("thisRunMeter") / 1000;
                oil += s.getDoubleValue("oilUsed");
            }
        }
        LocalDate today = LocalDate.now();
        long n = Math.max(1, ChronoUnit.DAYS.between(from, to.isAfter(today) ? today : to) + 1);
        return obj("obdDatas", days.entrySet().stream().map(e -> obj("trackDate", e.getKey().format(DAY),
                "thisRunKm", round(e.getValue()[0]), "oilUsed", round(e.getValue()[1]))).collect(Collectors.toList()),
                "avgRunKm", round(km / n), "avgOilUsed", round(oil / n));
    }
}
