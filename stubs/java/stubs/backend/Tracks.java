package stubs.backend;

import java.text.SimpleDateFormat;
import java.util.Date;

import static stubs.backend.BackendServer.obj;
import static stubs.backend.BackendServer.route;

/**
 * Stand-in for the vendor backend's device pages: each tracker's detail from its latest report,
 * a crab's wake-up times and trace switch, the defence switch of a bear or OBD.
 */
class Tracks {
    static void register() {
        for (String type : new String[]{"crab", "bear", "obd"}) {
            route(type + "/detail", true, c -> Devices.info(c.db, Devices.mine(c)));
        }
        route("crab/wakeupInfo", true, c -> {
            Db.Tracker t = Devices.mine(c);
            return obj("lastWakeUpTime", time(t.last().t), "nextWakeUpTime", time(Devices.nextWake(t)));
        });
        // Tracing switched on waits (mode 2) for the crab's next wake-up; off leaves it awake (0).
        route("crab/traceStatus", true, c -> {
            Devices.mine(c).deviceSysMode = c.num("status") == 1 ? 2 : 0;
            return null;
        });
        route("bear/defendStatus", true, c -> {
            Devices.mine(c).openDefend = c.num("openDefend") == 1 ? 1 : 0;
            return null;
        });
    }

    private static String time(long seconds) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(seconds * 1000));
    }
}
