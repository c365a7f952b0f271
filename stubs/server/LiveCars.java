// Part of the backend's replacement (stubs/server), which stands in for the app's backend server.
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The room part's cars (RoomApi and the car web pages): the cars of cars.tsv, the ones each user owns, the
 * one they drive into rooms and the rides others take in it. Buying needs the balance the pay part
 * keeps, which starts empty.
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
    /** The users who rode in each owned car (record id "owner-car"), oldest first. */
    static final Map<String, List<String>> RIDES = new ConcurrentHashMap<>();

    private LiveCars() {
    }

    static void register() {
        CARS.clear();
        OWNED.clear();
        USING.clear();
        RIDES.clear();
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
        Server.route("/api/UserCarInfo", LiveCars::carInfo);
        Server.route("/api/AddCarDrive", LiveCars::drive);
        Server.route("/api/CarMarket", r -> page("座驾市场", r.userId(), false));
        Server.route("/api/CarInfo", r -> page("座驾说明", r.userId(), false));
        Server.route("/api/MyCarInfo", r -> page("我的座驾", r.userId(), true));
        Server.prefix("/live/car/", r -> Reply.bytes("image/png", Media.png(96, 64, Media.colourOf(r.path))));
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

    static String image(Car car) {
        return Server.base() + "/live/car/" + car.id + ".png";
    }

    /**
     * parseCarMarketList's reply: "a" the shown user with the viewer's balances, "b" the cars the
     * shown user (carUserId) owns, "c" the market's cars; "o" "1" for no such user.
     */
    private static Reply market(Request request) throws Exception {
        String viewer = request.first("userId");
        String userId = request.first("carUserId", "userId");
        Users.User user = Users.get(userId);
        if (user == null || Users.get(viewer) == null) {
            return Reply.json(new JSONObject().put("o", "1").put("error", "用户不存在"));
        }
        JSONArray cars = new JSONArray();
        for (String id : owned(userId)) {
            Car car = car(id);
            cars.put(new JSONObject()
                    .put("Id", userId + "-" + car.id)
                    .put("carId", car.id)
                    .put("carName", car.name)
                    .put("carImg", image(car))
                    .put("remainTime", car.days + "天")
                    .put("isUsing", car.id.equals(USING.get(userId)) ? "1" : "0")
                    .put("carUserId", userId));
        }
        JSONArray market = new JSONArray();
        for (Car car : CARS) {
            market.put(new JSONObject().put("carId", car.id).put("carName", car.name).put("carImg", image(car))
                    .put("imgWidth", 96).put("imgHeight", 64).put("needPoint", car.price).put("needDiamond", car.price)
                    .put("needRoomExp", 0).put("dayOfTenancy", car.days + "天"));
        }
        JSONObject me = new JSONObject().put("userId", userId).put("nickName", user.nickname)
                .put("carUserId", USING.getOrDefault(userId, "")).put("userPoint", PayService.coins(viewer))
                .put("diamond", PayService.diamonds(viewer)).put("roomExperience", 0);
        return Reply.json(new JSONObject().put("o", "0").put("a", me).put("b", cars).put("c", market));
    }

    /**
     * Users whose name or id matches the typed key, with the cars they own ("ul", parseCarSearch),
     * from position "pos" on.
     */
    private static Reply search(Request request) throws Exception {
        String key = request.first("key").toLowerCase();
        int pos = request.intParam("pos", 0);
        JSONObject reply = new JSONObject().put("cr", Server.base() + "/live/car/").put("ur", Server.base() + "/pic/head/")
                .put("lr", "").put("dr", "").put("hm", "0").put("np", 0);
        if (key.isEmpty()) {
            return Reply.json(reply.put("o", "1").put("m", "请输入用户昵称或ID"));
        }
        JSONArray users = new JSONArray();
        int index = 0;
        for (Users.User user : Users.all()) {
            if (!user.id.equals(key) && !user.nickname.toLowerCase().contains(key) || index++ < pos) {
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

    /**
     * flag 1 pays with coins (points), 2 with diamonds and coins together. "o" 0 bought and driven
     * ("a" the days it runs), 1 refused with "error" saying why.
     */
    private static Reply buy(Request request) throws Exception {
        String userId = request.first("userId");
        Car car = car(request.first("carId"));
        JSONObject reply = new JSONObject();
        if (Users.get(userId) == null || car == null) {
            return Reply.json(reply.put("o", 1).put("error", "座驾不存在"));
        }
        int funds = PayService.coins(userId) + (request.intParam("flag", 1) == 2 ? PayService.diamonds(userId) : 0);
        if (funds < car.price) {
            return Reply.json(reply.put("o", 1).put("error", "余额不足"));
        }
        if (!owned(userId).contains(car.id)) {
            owned(userId).add(car.id);
        }
        USING.put(userId, car.id);
        return Reply.json(reply.put("o", 0).put("a", car.days));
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

    /** The owned car a record id ("owner-car") names, or the one its owner (uId) drives; null if none. */
    private static String record(Request request) {
        String record = request.first("ucId");
        if (record.isEmpty()) {
            String owner = request.first("uId");
            record = USING.containsKey(owner) ? owner + "-" + USING.get(owner) : "";
        }
        String[] parts = record.split("-");
        return parts.length == 2 && owned(parts[0]).contains(parts[1]) ? record : null;
    }

    /** parseUserCarInfo's reply: the owner, the car ("cc") and the rides taken in it ("dl"). */
    private static Reply carInfo(Request request) throws Exception {
        String record = record(request);
        if (record == null) {
            return Reply.json(new JSONObject().put("o", "1").put("m", "座驾不存在"));
        }
        String owner = record.split("-")[0];
        Car car = car(record.split("-")[1]);
        JSONArray rides = new JSONArray();
        long now = System.currentTimeMillis() / 1000;
        for (String rider : RIDES.getOrDefault(record, new ArrayList<>())) {
            rides.put(new JSONObject().put("h", rider + ".png").put("n", LiveService.nameOf(rider)).put("i", Integer.parseInt(rider))
                    .put("s", now).put("e", now + car.days * 86400L).put("p", 0));
        }
        return Reply.json(new JSONObject().put("o", "0").put("id", Integer.parseInt(owner)).put("n", LiveService.nameOf(owner))
                .put("i", image(car)).put("iw", 96).put("ih", 64).put("dc", rides.length()).put("cc", record)
                .put("r", Server.base() + "/pic/head/").put("dl", rides));
    }

    /** A ride in someone's car (uId rides in ucId): "o" 0 taken, 1 refused with "m". */
    private static Reply drive(Request request) throws Exception {
        String userId = request.first("uId");
        String record = request.first("ucId");
        String[] parts = record.split("-");
        JSONObject reply = new JSONObject();
        if (Users.get(userId) == null || parts.length != 2 || !owned(parts[0]).contains(parts[1])) {
            return Reply.json(reply.put("o", 1).put("m", "座驾不存在"));
        }
        if (parts[0].equals(userId)) {
            return Reply.json(reply.put("o", 1).put("m", "不能搭乘自己的座驾"));
        }
        List<String> riders = RIDES.computeIfAbsent(record, k -> new java.util.concurrent.CopyOnWriteArrayList<>());
        if (riders.contains(userId)) {
            return Reply.json(reply.put("o", 1).put("m", "你已经在这辆座驾上了"));
        }
        riders.add(userId);
        return Reply.json(reply.put("o", 0).put("m", ""));
    }

    /** The car web pages: the market's cars with their prices, and the signed-in user's own. */
    private static Reply page(String title, String userId, boolean mine) {
        StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>").append(title)
                .append("</title></head><body><h3>").append(title).append("</h3><ul>");
        for (Car car : CARS) {
            if (mine && !owned(userId).contains(car.id)) {
                continue;
            }
            html.append("<li><img src=\"").append(image(car)).append("\"> ").append(car.name).append(' ')
                    .append(mine ? (car.id.equals(USING.get(userId)) ? "驾驶中" : "停放中") : car.price + "积分 / " + car.days + "天")
                    .append("</li>");
        }
        html.append("</ul></body></html>");
        return Reply.bytes("text/html; charset=utf-8", html.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }
}
