package stubs.backend;

import stubs.backend.BackendServer.ApiError;
import stubs.backend.BackendServer.Call;

import static stubs.backend.BackendServer.page;
import static stubs.backend.BackendServer.route;

/**
 * Stand-in for the vendor backend's fence side: the fences (RailModel) of the caller's tracker,
 * add (switched on), update, switch on/off and delete by comma-joined ids. Positions are WGS-84.
 * Devices.info derives the device's fence fields from them.
 */
class Fences {
    static void register() {
        route("fence/list", true, c -> page(Devices.mine(c).fences, c.num("offset"), c.num("limit")).get("dataList"));
        route("fence/add", true, c -> {
            Db.Fence f = new Db.Fence();
            fill(c, f);
            f.id = c.db.nextId++;
            f.status = 1;
            Devices.mine(c).fences.add(f);
            return null;
        });
        route("fence/update", true, c -> {
            fill(c, fence(c));
            return null;
        });
        route("fence/switch", true, c -> {
            fence(c).status = c.num("status") == 1 ? 1 : 0;
            return null;
        });
        route("fence/delete", true, c -> {
            String ids = "," + c.need("ids", "请先选择围栏") + ",";
            Devices.mine(c).fences.removeIf(f -> ids.contains("," + f.id + ","));
            return null;
        });
    }

    /** The fence of id on the caller's tracker. */
    private static Db.Fence fence(Call c) {
        return Devices.mine(c).fences.stream().filter(f -> f.id == c.num("id")).findFirst()
                .orElseThrow(() -> new ApiError("围栏不存在"));
    }

    private static void fill(Call c, Db.Fence f) {
        f.defendName = c.need("defendName", "请输入围栏名称");
        f.locationName = c.str("locationName");
        f.lat = Double.parseDouble(c.need("lat", "请选择位置"));
        f.lang = Double.parseDouble(c.need("lang", "请选择位置"));
        f.radius = c.num("radius");
    }
}
