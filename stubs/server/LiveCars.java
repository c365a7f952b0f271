package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Part S3's cars (RoomApi): the cars of cars.tsv, the ones each user owns and the one they drive
 * into rooms. Buying needs the balance the pay part (S5) keeps, which starts empty.
 */
final class LiveCars {
    static final class Car {
        String id;
        String name;
        int price;
        int days;
    }

    static final List<Car> CARS = new ArrayList<>();
    /** The cars each user owns (car ids), by user id. */
    static final Map<String, List<String>> OWNED = new ConcurrentHashMap<>();
    /** The car each user drives, by user id. */
    static final Map<String, String> USING = new ConcurrentHashMap<>();

    private LiveCars() {
    }

    static void register() {
        CARS.clear();
        OWNED.clear();
        USING.clear();
        for (String line : Server.data("cars.tsv")) {
            String[] f = line.split("\t", -1);
            Car car = new Car();
            car.id = f[0];
            car.name = f[1];
            car.price = Integer.parseInt(f[2]);
            car.days = Integer.parseInt(f[3]);
            CARS.add(car);
            for (String owner : f[4].split(",")) {
                if (!owner.isEmpty()) {
                    owned(owner).add(car.id);
                }
            }
        }
        Server.route("/api/GetCarMarketList", LiveCars::market);
        Server.route("/api/BuyCar", LiveCars::buy);
        Server.route("/api/SetCarUsing", LiveCars::use);
        Server.route("/api/SearchCar", LiveCars::search);
    }

    static List<String> owned(String userId) {
        return OWNED.computeIfAbsent(String.valueOf(userId), k -> new java.util.concurrent.CopyOnWriteArrayList<>());
    }

    static Car car(String id) {
        for (Car car : CARS) {
            if (car.id.equals(id)) {
                return car;
            }
        }
        return null;
    }

    /** The user ("a") and the cars they own ("b"), as parseCarMarketList reads them. */
    private static Reply market(Request request) throws Exception {
        String userId = request.first("userId");
        Users.User user = Users.get(userId);
        if (user == null) {
            return Reply.json(new JSONObject().put("o", "1").put("error", "用户不存在"));
        }
        JSONArray cars = new JSONArray();
        for (String id : owned(userId)) {
            Car car = car(id);
            cars.put(new JSONObject()
                    .put("Id", userId + "-" + car.id)
                    .put("carId", car.id)
                    .put("carName", car.name)
                    .put("carImg", Server.base() + "/live/car/" + car.id + ".png")
                    .put("remainTime", car.days + "天")
                    .put("isUsing", car.id.equals(USING.get(userId)) ? "1" : "0")
                    .put("carUserId", userId));
        }
        JSONObject me = new JSONObject().put("userId", userId).put("nickName", user.nickname)
                .put("carUserId", USING.getOrDefault(userId, "")).put("userPoint", LiveService.balance(userId)).put("diamond", 0);
        return Reply.json(new JSONObject().put("o", "0").put("a", me).put("b", cars));
    }

    /** Users whose name or id matches the typed key, with the cars they own ("ul", parseCarSearch). */
    private static Reply search(Request request) throws Exception {
        String key = request.first("key").toLowerCase();
        JSONObject reply = new JSONObject().put("cr", Server.base() + "/live/car/").put("ur", Server.base() + "/avatar/")
                .put("lr", "").put("dr", "").put("hm", "0").put("np", 0);
        if (key.isEmpty()) {
            return Reply.json(reply.put("o", "1").put("m", "请输入用户昵称或ID"));
        }
        JSONArray users = new JSONArray();
        for (Users.User user : Users.all()) {
            if (!user.id.equals(key) && !user.nickname.toLowerCase().contains(key)) {
                continue;
            }
            JSONArray cars = new JSONArray();
            for (String id : owned(user.id)) {
                cars.put(new JSONObject().put("i", Integer.parseInt(id)).put("c", 1).put("m", id + ".png"));
            }
            users.put(new JSONObject().put("id", Integer.parseInt(user.id)).put("n", user.nickname).put("h", user.id + ".png")
                    .put("d", "").put("i", "").put("iw", 0).put("ih", 0).put("cl", cars));
        }
        return Reply.json(reply.put("o", "0").put("ul", users));
    }

    /** "o" 0 bought ("a" the balance left), 1 refused with "error" saying why. */
    private static Reply buy(Request request) throws Exception {
        String userId = request.first("userId");
        Car car = car(request.first("carId"));
        JSONObject reply = new JSONObject();
        if (Users.get(userId) == null || car == null) {
            return Reply.json(reply.put("o", 1).put("error", "座驾不存在"));
        }
        if (LiveService.balance(userId) < car.price) {
            return Reply.json(reply.put("o", 1).put("error", "余额不足"));
        }
        if (!owned(userId).contains(car.id)) {
            owned(userId).add(car.id);
        }
        return Reply.json(reply.put("o", 0).put("a", LiveService.balance(userId)));
    }

    /** isUsing 1 drives one of the user's own cars, 0 parks it; "o" 1 for a car not theirs. */
    private static Reply use(Request request) throws Exception {
        String userId = request.first("userId");
        String carId = request.first("carId");
        JSONObject reply = new JSONObject();
        if (!owned(userId).contains(carId)) {
            return Reply.json(reply.put("o", 1).put("error", "你还没有这辆座驾"));
        }
        if (request.intParam("isUsing", 1) == 1) {
            USING.put(userId, carId);
        } else {
            USING.remove(userId, carId);
        }
        return Reply.json(reply.put("o", 0));
    }
}
