// Part of the backend's replacement (stubs/server), which stands in for the app's backend server.
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The room part's gifts (LiveApiClient): the list of gifts.tsv, each user's free gifts left today, and
 * giving a gift: a free one while the user has some left, a paid one only within the balance the
 * pay part keeps, which starts empty.
 */
final class LiveGifts {
    static final class Gift {
        String id;
        String name;
        int price;
        int freePerDay;
    }

    static final List<Gift> GIFTS = new ArrayList<>();
    /** Free gifts given today, by user id and gift id. */
    static final Map<String, Integer> FREE_GIVEN = new ConcurrentHashMap<>();
    /** Gifts each user received, by user id. */
    static final Map<String, Integer> RECEIVED = new ConcurrentHashMap<>();
    /** Lucky bubbles each user caught ("userId/luckId"), and the free gifts they won, by user id. */
    static final java.util.Set<String> CAUGHT = ConcurrentHashMap.newKeySet();
    static final Map<String, Integer> PACK = new ConcurrentHashMap<>();

    private LiveGifts() {
    }

    static void register() {
        Server.prefix("/live/gift/", r -> Reply.bytes("image/png", Media.png(48, 48, Media.colourOf(r.path))));
        GIFTS.clear();
        for (String line : Server.data("gifts.tsv")) {
            String[] f = line.split("\t", -1);
            Gift gift = new Gift();
            gift.id = f[0];
            gift.name = f[1];
            gift.price = Integer.parseInt(f[2]);
            gift.freePerDay = Integer.parseInt(f[3]);
            GIFTS.add(gift);
        }
        Server.route("/api/GetGiftList", LiveGifts::list);
        Server.route("/api/GetGiftListV2", LiveGifts::list);
        Server.route("/api/GetFreegiftcount", LiveGifts::freeCount);
        Server.route("/api/v4/GiveUserGift3", LiveGifts::give);
        Server.route("/api/SendLuckPaopaoReward", LiveGifts::bubble);
        Server.route("/api/GetUserEnjoyInfo", LiveGifts::enjoy);
        Server.route("/api/GetUserGift", LiveGifts::userGifts);
        Server.route("/api/GetRoomRewardResult", LiveGifts::bubbleWinners);
        Server.route("/api/SendLuckPaopaoRewardErrorUp", r -> {
            System.out.println("[server] lucky bubble error " + r.params);
            return Reply.json(new JSONObject().put("o", 0));
        });
    }

    static Gift gift(String id) {
        for (Gift gift : GIFTS) {
            if (gift.id.equals(id)) {
                return gift;
            }
        }
        return null;
    }

    static int freeLeft(String userId, Gift gift) {
        return Math.max(0, gift.freePerDay - FREE_GIVEN.getOrDefault(userId + "/" + gift.id, 0));
    }

    /** The gift list as parseGiftList reads it: "a" the gifts (a1 id, a2 name, a4 price), "e" the classes. */
    private static Reply list(Request request) throws Exception {
        JSONArray gifts = new JSONArray();
        StringBuilder ids = new StringBuilder();
        for (Gift gift : GIFTS) {
            gifts.put(new JSONObject()
                    .put("a1", gift.id)
                    .put("a2", gift.name)
                    .put("a3", Server.base() + "/live/gift/" + gift.id + ".png")
                    .put("a4", gift.price)
                    .put("a5", "个")
                    .put("a6", gift.price == 0 ? 0 : 1)
                    .put("a8", gift.price == 0 ? "免费礼物" : gift.price + "金币")
                    .put("a11", 0)
                    .put("a18", Integer.parseInt(gift.id)));
            ids.append(ids.length() == 0 ? "" : "|").append(gift.id);
        }
        JSONArray classes = new JSONArray().put(new JSONObject().put("e1", "热门").put("e2", ids.toString()).put("e3", 1));
        return Reply.json(new JSONObject().put("o", "0").put("n", 0).put("a", gifts).put("e", classes));
    }

    /** A lucky bubble: the first catch of each bubble by a user wins one of the free gifts for the pack. */
    private static Reply bubble(Request request) throws Exception {
        String userId = request.userId();
        String luckId = request.first("luckId");
        JSONObject reply = new JSONObject();
        if (Users.get(userId) == null || luckId.isEmpty()) {
            return Reply.json(reply.put("o", 1).put("m", "泡泡不存在"));
        }
        if (!CAUGHT.add(userId + "/" + luckId)) {
            return Reply.json(reply.put("o", 1).put("m", "这个泡泡你已经抢过了"));
        }
        Gift prize = null;
        for (Gift gift : GIFTS) {
            if (gift.price == 0 && (prize == null || Math.abs(luckId.hashCode()) % 2 == 1)) {
                prize = gift;
            }
        }
        PACK.merge(userId, 1, Integer::sum);
        return Reply.json(reply.put("o", 0).put("rewardTip", LiveService.nameOf(userId) + "抢到了幸运泡泡：" + (prize == null ? "" : prize.name))
                .put("isAllTip", 1).put("hasPackGift", 1));
    }

    /** "a" the free gifts the user has left today, "b" the coin balance. */
    private static Reply freeCount(Request request) throws Exception {
        String userId = request.userId();
        if (Users.get(userId) == null) {
            return Reply.json(new JSONObject().put("o", 1).put("m", "用户不存在"));
        }
        int free = 0;
        for (Gift gift : GIFTS) {
            free += freeLeft(userId, gift);
        }
        return Reply.json(new JSONObject().put("o", 0).put("a", free).put("b", LiveService.balance(userId)).put("c", 0).put("c_2", 0));
    }

    /**
     * The body is buildGiveGiftBody's: little-endian ints for the platform, giver, receiver, gift,
     * count, room and record. "o" 0 given, 1 refused with "m" saying why.
     */
    private static Reply give(Request request) throws Exception {
        ByteBuffer body = ByteBuffer.wrap(request.body).order(ByteOrder.LITTLE_ENDIAN);
        if (request.body.length < 28) {
            return Reply.json(new JSONObject().put("o", 1).put("m", "送礼失败"));
        }
        body.getInt();
        String from = String.valueOf(body.getInt());
        String to = String.valueOf(body.getInt());
        Gift gift = gift(String.valueOf(body.getInt()));
        int count = body.getInt();
        LiveService.Room room = LiveService.ROOMS.get(body.getInt());
        JSONObject reply = new JSONObject();
        if (gift == null || room == null || Users.get(to) == null || count <= 0) {
            return Reply.json(reply.put("o", 1).put("m", "礼物或房间不存在"));
        }
        if (gift.price == 0) {
            if (freeLeft(from, gift) < count) {
                return Reply.json(reply.put("o", 1).put("m", "今天的免费" + gift.name + "已送完"));
            }
            FREE_GIVEN.merge(from + "/" + gift.id, count, Integer::sum);
        } else if (LiveService.balance(from) < gift.price * count) {
            return Reply.json(reply.put("o", 1).put("m", "余额不足"));
        } else {
            PayService.setBalance(from, PayService.diamonds(from), LiveService.balance(from) - gift.price * count);
        }
        RECEIVED.merge(to, count, Integer::sum);
        return Reply.json(reply.put("o", 0).put("m", "").put("b", LiveService.balance(from)).put("curRoomLevel", room.level));
    }

    /** The free gifts the user gave today ("a1") of those a day allows ("a2"). */
    private static Reply enjoy(Request request) throws Exception {
        String userId = request.userId();
        int given = 0;
        int total = 0;
        for (Gift gift : GIFTS) {
            total += gift.freePerDay;
            given += gift.freePerDay - freeLeft(userId, gift);
        }
        return Reply.json(new JSONObject().put("o", 0).put("a1", given).put("a2", total));
    }

    /**
     * The user's gifts as parseUserGiftList reads them: the free gifts with what is left of them
     * today ("a8"), owned while some are left ("a9"). With a giftId (DecorateInfo.fetchGift, the
     * room's gift preview) the one gift as DecorateInfo.Data reads it: "gift" its GiftMsg (one,
     * shown to the user alone, its animation id the gift's id); gifts.tsv gives no head dress.
     */
    private static Reply userGifts(Request request) throws Exception {
        String userId = request.userId();
        if (Users.get(userId) == null) {
            return Reply.json(new JSONObject().put("o", "1").put("m", "用户不存在"));
        }
        if (!request.first("giftId").isEmpty()) {
            Gift gift = gift(request.first("giftId"));
            if (gift == null) {
                return Reply.json(new JSONObject().put("o", 1).put("m", "礼物不存在"));
            }
            return Reply.json(new JSONObject().put("o", 0)
                    .put("gift", new JSONObject().put("q", userId).put("a", 1).put("em", gift.id)));
        }
        JSONArray gifts = new JSONArray();
        for (Gift gift : GIFTS) {
            if (gift.price == 0) {
                int left = freeLeft(userId, gift);
                gifts.put(new JSONObject().put("a1", gift.id).put("a2", gift.name)
                        .put("a3", Server.base() + "/live/gift/" + gift.id + ".png").put("a7", "0")
                        .put("a8", left).put("a9", left > 0 ? "1" : "0").put("a12", 0));
            }
        }
        return Reply.json(new JSONObject().put("o", "0").put("a", gifts).put("c", System.currentTimeMillis() / 1000));
    }

    /** Who caught the lucky bubble rewardId ("a1" name, "a5" count), 25 a page. */
    private static Reply bubbleWinners(Request request) throws Exception {
        String luckId = request.first("rewardId");
        JSONArray winners = new JSONArray();
        for (String caught : CAUGHT) {
            if (caught.endsWith("/" + luckId)) {
                String userId = caught.substring(0, caught.length() - luckId.length() - 1);
                winners.put(new JSONObject().put("a1", LiveService.nameOf(userId)).put("a2", "")
                        .put("a3", userId).put("a4", "幸运泡泡").put("a5", 1));
            }
        }
        if (luckId.isEmpty() || winners.length() == 0) {
            return Reply.json(new JSONObject().put("o", 1).put("m", "没有这个泡泡"));
        }
        return Reply.json(new JSONObject().put("o", 0).put("title", "幸运泡泡").put("np", 0).put("a", winners));
    }
}
