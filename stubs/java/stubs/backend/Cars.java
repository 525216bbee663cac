package stubs.backend;

import com.alibaba.fastjson.JSONObject;

import java.util.stream.Collectors;

import stubs.backend.BackendServer.ApiError;
import stubs.backend.BackendServer.Call;

import static stubs.backend.BackendServer.obj;
import static stubs.backend.BackendServer.page;
import static stubs.backend.BackendServer.route;

/**
 * Stand-in for the vendor backend's car side: brands and models, the user's cars, and which car a
 * tracker is bound to (one car per tracker, one tracker per car).
 */
class Cars {
    static void register() {
        route("car/infoList", false, c -> page(c.num("level") == 1 ? c.db.carBrands : c.db.carModels.stream()
                .filter(m -> m.getIntValue("carBrandFid") == c.num("pid")).collect(Collectors.toList()), 0, 0));
        route("car/list", true, c -> page(c.db.cars.stream().filter(car -> c.user.uid.equals(car.uid))
                .map(car -> info(c.db, car)).collect(Collectors.toList()), c.num("offset"), c.num("limit")));
        route("car/add", true, c -> {
            save(c, new Db.Car());
            return null;
        });
        route("car/addAndBind", true, c -> {
            Db.Tracker t = Devices.mine(c);
            t.bandCarrierId = save(c, new Db.Car()).id;
            return null;
        });
        route("car/update", true, c -> {
            save(c, mine(c));
            return null;
        });
        route("car/delete", true, c -> {
            Db.Car car = mine(c);
            c.db.cars.remove(car);
            unbind(c.db, car.id);
            return null;
        });
        route("car/unbind", true, c -> {
            Devices.mine(c).bandCarrierId = 0;
            return null;
        });
        route("car/bind", true, c -> {
            Db.Car car = mine(c);
            Db.Tracker t = Devices.mine(c);
            unbind(c.db, car.id);
            t.bandCarrierId = car.id;
            return null;
        });
    }

    private static Db.Car mine(Call c) {
        Db.Car car = c.db.car(c.num("carId"));
        if (car == null || !c.user.uid.equals(car.uid)) {
            throw new ApiError("车辆不存在");
        }
        return car;
    }

    private static void unbind(Db db, int carId) {
        db.trackers.stream().filter(t -> t.bandCarrierId == carId).forEach(t -> t.bandCarrierId = 0);
    }

    /**
     * Fills the car from the form: carrierName makes it another car, otherwise a brand car whose
     * carBrandId (a model id; under 1 keeps the model) and carrierNo are needed. A new car is added.
     */
    private static Db.Car save(Call c, Db.Car car) {
        String name = c.str("carrierName");
        if (name != null && !name.isEmpty()) {
            car.carBrandId = 0;
            car.carrierNo = car.carrierOilNum = car.carrierColor = null;
            car.carrierName = name;
        } else {
            int model = c.num("carBrandId");
            if (model > 0 && c.db.carModel(model) != null) {
                car.carBrandId = model;
            }
            if (car.carBrandId == 0) {
                throw new ApiError("请选择车型");
            }
            car.carrierNo = c.need("carrierNo", "请输入车牌号");
            car.carrierOilNum = c.str("carrierOilNum");
            car.carrierColor = c.str("carrierColor");
            car.carrierName = null;
        }
        if (car.uid == null) {
            car.id = c.db.nextId++;
            car.uid = c.user.uid;
            c.db.cars.add(car);
        }
        return car;
    }

    /** "Brand model", e.g. 本田 雅阁. */
    static String typeName(Db db, JSONObject model) {
        JSONObject brand = db.carBrand(model.getIntValue("carBrandFid"));
        return (brand == null ? "" : brand.getString("carTypeName") + " ") + model.getString("carTypeName");
    }

    /** A car as CarModelInfo (carTypeName: brand and model, or another car's name; carrierOilNum: its number). */
    private static JSONObject info(Db db, Db.Car car) {
        JSONObject model = db.carModel(car.carBrandId);
        String oil = car.carrierOilNum == null ? "" : car.carrierOilNum.replaceAll("\\D.*", "");
        return obj("id", car.id, "uid", Integer.parseInt(car.uid), "carBrandId", car.carBrandId,
                "carBrandFid", model == null ? 0 : model.getIntValue("carBrandFid"),
                "carTypeName", model == null ? car.carrierName : typeName(db, model), "carrierNo", car.carrierNo,
                "carrierName", car.carrierName, "carrierColor", car.carrierColor,
                "carrierOilNum", oil.isEmpty() ? 0 : Integer.parseInt(oil), "status", 0);
    }
}
