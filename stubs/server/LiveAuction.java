// Part of the backend's replacement (stubs/server), which stands in for the app's backend server.
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The room part's song auction (RoomApi.getActorList / sendAuction): every user is a star with an owner
 * and a price; buying one needs the buyer's balance (the pay part's, empty at first), after which
 * the buyer owns the star and its price rises.
 */
final class LiveAuction {
    private static final int FIRST_PRICE = 100;
    private static final int STEP = 100;
    /** Each star's owner and price, by the star's user id. */
    static final Map<String, String> OWNER = new ConcurrentHashMap<>();
    static final Map<String, Integer> PRICE = new ConcurrentHashMap<>();

    private LiveAuction() {
    }

    static void register() {
        Server.route("/api/ActorList", LiveAuction::actors);
        Server.route("/api/Auction", LiveAuction::auction);
    }

    private static Reply actors(Request request) throws Exception {
        String userId = request.userId();
        if (Users.get(userId) == null) {
            return Reply.json(new JSONObject().put("o", "1").put("m", "用户不存在"));
        }
        JSONArray users = new JSONArray();
        for (Users.User user : Users.all()) {
            if (user.id.equals(userId)) {
                continue;
            }
            String owner = OWNER.getOrDefault(user.id, "");
            users.put(new JSONObject().put("userId", user.id).put("userName", user.nickname).put("ownerId", owner).put("ownerName", LiveService.nameOf(owner))
                    .put("price", PRICE.getOrDefault(user.id, FIRST_PRICE)).put("worth", PRICE.getOrDefault(user.id, FIRST_PRICE)).put("assets", 0)
                    .put("imgUrl", Server.base() + "/pic/head/" + user.id + ".png"));
        }
        return Reply.json(new JSONObject().put("o", "0").put("users", users));
    }

    /** The JSON body of sendAuction: the buyer takes the star at its price when the balance allows. */
    private static Reply auction(Request request) throws Exception {
        String buyer = request.first("buyerId");
        String star = request.first("beUserId");
        int price = PRICE.getOrDefault(star, FIRST_PRICE);
        JSONObject reply = new JSONObject();
        if (Users.get(buyer) == null || Users.get(star) == null || buyer.equals(star)
                || LiveService.ROOMS.get(parse(request.first("roomId"))) == null) {
            return Reply.json(reply.put("o", 1).put("m", "拍卖信息有误"));
        }
        if (request.intParam("price", 0) < price) {
            return Reply.json(reply.put("o", 1).put("m", "出价低于当前身价"));
        }
        if (LiveService.balance(buyer) < price) {
            return Reply.json(reply.put("o", 1).put("m", "余额不足"));
        }
        OWNER.put(star, buyer);
        PRICE.put(star, price + STEP);
        return Reply.json(reply.put("o", 0).put("m", ""));
    }

    private static int parse(String value) {
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
