// Part of the backend's replacement (stubs/server), which stands in for the app's backend server.
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The room part's rewards: the on-mic tasks of micro_tasks.tsv, counted from the days of the week each
 * user was on the mic (micro_days.tsv) and made up with their cards; honours given between users
 * (honors.tsv); family oil and the promotion it pays for; the auction song list and the room list page. Whatever costs needs the
 * pay part's balance, which starts empty; reward claims need the pay secret, which is refused.
 */
final class LiveRewards {
    static final class Task {
        int id;
        String list;
        String title;
        String subtitle;
        int days;
        String reward;
    }

    static final List<Task> TASKS = new ArrayList<>();
    /** Days of this week (1 to 7) each user was on the mic, by user id. */
    static final Map<String, Set<Integer>> DAYS = new ConcurrentHashMap<>();
    /** Make-up cards each user holds; tasks each user claimed ("user:task"). */
    static final Map<String, Integer> CARDS = new ConcurrentHashMap<>();
    static final Set<String> CLAIMED = ConcurrentHashMap.newKeySet();
    /** Honour prices by id, and the honours each user received ("user:honour" to count). */
    static final Map<String, String[]> HONORS = new ConcurrentHashMap<>();
    static final Map<String, Integer> HONORED = new ConcurrentHashMap<>();
    /** Oil each family holds, by family id. */
    static final Map<String, Integer> OIL = new ConcurrentHashMap<>();
    static final int PROMOTE_COST = 100;

    private LiveRewards() {
    }

    static void register() {
        TASKS.clear();
        DAYS.clear();
        CARDS.clear();
        CLAIMED.clear();
        HONORS.clear();
        HONORED.clear();
        OIL.clear();
        for (String line : Server.data("micro_tasks.tsv")) {
            String[] f = line.split("\t", -1);
            Task task = new Task();
            task.id = Integer.parseInt(f[0]);
            task.list = f[1];
            task.title = f[2];
            task.subtitle = f[3];
            task.days = Integer.parseInt(f[4]);
            task.reward = f[5];
            TASKS.add(task);
        }
        for (String line : Server.data("micro_days.tsv")) {
            String[] f = line.split("\t", -1);
            for (String day : f[1].split(",")) {
                if (!day.isEmpty()) {
                    days(f[0]).add(Integer.parseInt(day));
                }
            }
            CARDS.put(f[0], Integer.parseInt(f[2]));
        }
        for (String line : Server.data("honors.tsv")) {
            String[] f = line.split("\t", -1);
            HONORS.put(f[0], f);
        }
        Server.route("/api/GetOnMicroTask", LiveRewards::tasks);
        Server.route("/api/GetOnMicroReward", LiveRewards::claim);
        Server.route("/api/GetComplementList", LiveRewards::complements);
        Server.route("/api/UseComplementCard", LiveRewards::useCard);
        Server.route("/api/Honor", LiveRewards::honor);
        Server.route("/api/BuyOil", LiveRewards::buyOil);
        Server.route("/api/AddFamilyOil", LiveRewards::addOil);
        Server.route("/api/AuctionSongList", r -> Reply.json(new JSONObject().put("o", "0").put("b", "1")
                .put("a", SongService.songArray(SongService.ranked(), "a"))));
        Server.route("/api/LiveRoom", LiveRewards::roomPage);
        Server.route("/view/make_up_card.html", LiveRewards::cardPage);
    }

    static Set<Integer> days(String userId) {
        return DAYS.computeIfAbsent(userId, k -> java.util.Collections.synchronizedSet(new TreeSet<>()));
    }

    static Task task(int id) {
        for (Task task : TASKS) {
            if (task.id == id) {
                return task;
            }
        }
        return null;
    }

    /** 0 not yet reached, 1 waiting to be claimed, 2 claimed. */
    static int state(String userId, Task task) {
        if (CLAIMED.contains(userId + ":" + task.id)) {
            return 2;
        }
        return days(userId).size() >= task.days ? 1 : 0;
    }

    /**
     * parseTaskResponse's reply ("o" "1" loaded): the tasks in "st" ("e" daily, "f" weekly, each
     * row's id, title and subtitle under e0..e2, its state text and code under e3/e4), the week
     * make-up row ("g") and the card count ("a"). The app keeps the texts while "tv" stays the
     * same, so only the states, "g" and the count change with the user's week.
     */
    private static Reply tasks(Request request) throws Exception {
        String userId = request.first("a");
        if (Users.get(userId) == null) {
            return Reply.json(new JSONObject().put("o", "0").put("m", "请先登录"));
        }
        JSONObject st = new JSONObject().put("a", "K歌房上麦福利").put("b", "上麦的天数越多，奖励越多")
                .put("c", "每周一零点重新计算上麦天数").put("d", false)
                .put("h", days(userId).size() == 7 ? "本周已经天天上麦了" : "补签卡已经用完了，本周还可以上麦完成任务")
                .put("i", "补签").put("il", "1").put("g", days(userId).size() < 7 && CARDS.getOrDefault(userId, 0) > 0);
        JSONArray daily = new JSONArray();
        JSONArray weekly = new JSONArray();
        for (Task task : TASKS) {
            String key = task.list;
            int state = state(userId, task);
            (key.equals("e") ? daily : weekly).put(new JSONObject().put(key + "0", task.id).put(key + "1", task.title)
                    .put(key + "2", task.subtitle + "，奖励" + task.reward)
                    .put(key + "3", state == 2 ? "已领取" : state == 1 ? "领取" : days(userId).size() + "/" + task.days)
                    .put(key + "4", state).put(key + "6", task.reward));
        }
        st.put("e", daily).put("f", weekly);
        JSONObject card = new JSONObject().put("a", "补签卡").put("b", CARDS.getOrDefault(userId, 0))
                .put("c", "每张补签卡可以补上一天").put("d", "获取补签卡")
                .put("e", Server.base() + "/view/make_up_card.html?a=" + userId).put("at", System.currentTimeMillis() / 1000);
        return Reply.json(new JSONObject().put("o", "1").put("tv", "1").put("c", "").put("st", st).put("a", card));
    }

    /** A claim ("c" the task) needs the task reached and the pay secret ("d"), which is never issued. */
    private static Reply claim(Request request) throws Exception {
        String userId = request.first("a");
        Task task = task(request.intParam("c", 0));
        JSONObject reply = new JSONObject();
        if (Users.get(userId) == null || task == null) {
            return Reply.json(reply.put("o", 0).put("m", "任务不存在"));
        }
        int state = state(userId, task);
        if (state != 1) {
            return Reply.json(reply.put("o", 0).put("m", state == 2 ? "奖励已经领取过了" : "任务还没完成"));
        }
        if (!PayService.verified(userId, request.first("d"))) {
            return Reply.json(reply.put("o", 0).put("m", "支付密钥无效"));
        }
        CLAIMED.add(userId + ":" + task.id);
        return Reply.json(reply.put("o", 1).put("m", task.reward));
    }

    /** The days of this week the user missed, each one a make-up choice ("o" 1). */
    private static Reply complements(Request request) throws Exception {
        String userId = request.first("a");
        if (Users.get(userId) == null) {
            return Reply.json(new JSONObject().put("o", 0).put("m", "请先登录"));
        }
        String[] names = {"", "周一", "周二", "周三", "周四", "周五", "周六", "周日"};
        JSONArray list = new JSONArray();
        for (int day = 1; day <= 7; day++) {
            if (!days(userId).contains(day)) {
                list.put(new JSONObject().put("a", day).put("b", names[day] + "没有上麦").put("c", "用一张补签卡补上")
                        .put("d", "").put("e", true));
            }
        }
        return Reply.json(new JSONObject().put("o", 1).put("a", "补签卡剩余" + CARDS.getOrDefault(userId, 0) + "张").put("b", list));
    }

    /** Uses a card on a missed day ("c"): "o" 1 made up, 0 refused with "m". */
    private static Reply useCard(Request request) throws Exception {
        String userId = request.first("a");
        int day = request.intParam("c", 0);
        JSONObject reply = new JSONObject();
        if (Users.get(userId) == null || day < 1 || day > 7 || days(userId).contains(day)) {
            return Reply.json(reply.put("o", 0).put("m", "这一天不需要补签"));
        }
        if (CARDS.getOrDefault(userId, 0) <= 0) {
            return Reply.json(reply.put("o", 0).put("m", "补签卡不足"));
        }
        CARDS.merge(userId, -1, Integer::sum);
        days(userId).add(day);
        return Reply.json(reply.put("o", 1).put("m", ""));
    }

    /**
     * buildHonorBody's body: giver, receiver, platform, honour, message, count, source, extra,
     * source type, target. "o" 0 given ("a" the message, "c" the receiver's count of it), 1 refused.
     */
    private static Reply honor(Request request) throws Exception {
        FamilyPayload in = new FamilyPayload(request.body);
        String giver = in.id();
        String receiver = in.id();
        in.i();
        String[] honor = HONORS.get(in.id());
        String message = new String(in.bytes(), StandardCharsets.UTF_8);
        int count = in.i();
        JSONObject reply = new JSONObject();
        if (Users.get(giver) == null || Users.get(receiver) == null || honor == null || count <= 0) {
            return Reply.json(reply.put("o", 1).put("a", "荣誉不存在"));
        }
        if (giver.equals(receiver)) {
            return Reply.json(reply.put("o", 1).put("a", "不能给自己颁发荣誉"));
        }
        if (PayService.coins(giver) < Integer.parseInt(honor[2]) * count) {
            return Reply.json(reply.put("o", 1).put("a", "余额不足"));
        }
        int received = HONORED.merge(receiver + ":" + honor[0], count, Integer::sum);
        return Reply.json(reply.put("o", 0).put("a", message.isEmpty() ? "颁发了" + honor[1] : message).put("c", received));
    }

    static FamilyService.Family member(String familyId, String userId) {
        FamilyService.Family family = FamilyService.FAMILIES.get(familyId);
        return family != null && family.role(userId) > 0 ? family : null;
    }

    /** [user, family, amount]: oil bought with diamonds, one diamond each; "o" 2 when short. */
    private static Reply buyOil(Request request) throws Exception {
        FamilyPayload in = new FamilyPayload(request.body);
        String userId = in.id();
        String familyId = in.id();
        int amount = in.i();
        JSONObject reply = new JSONObject();
        if (member(familyId, userId) == null || amount <= 0) {
            return Reply.json(reply.put("o", 1).put("a", "只有家族成员可以给家族加油"));
        }
        if (PayService.diamonds(userId) < amount) {
            return Reply.json(reply.put("o", 2).put("a", "余额不足"));
        }
        PayService.setBalance(userId, PayService.diamonds(userId) - amount, PayService.coins(userId));
        OIL.merge(familyId, amount, Integer::sum);
        return Reply.json(reply.put("o", 0).put("a", "加油成功"));
    }

    /**
     * [family, user, by level]: a manager promotes the family, paying PROMOTE_COST of the family's
     * oil (0) or of their own diamonds (1). "o" 0 done ("a" the oil left), 1 refused, 2 short of
     * diamonds, each with "m".
     */
    private static Reply addOil(Request request) throws Exception {
        FamilyPayload in = new FamilyPayload(request.body);
        String familyId = in.id();
        String userId = in.id();
        boolean byLevel = in.i() == 1;
        FamilyService.Family family = member(familyId, userId);
        JSONObject reply = new JSONObject();
        if (family == null || !family.manages(userId)) {
            return Reply.json(reply.put("o", 1).put("m", "只有族长和管理员可以推广家族"));
        }
        if (byLevel && PayService.diamonds(userId) < PROMOTE_COST) {
            return Reply.json(reply.put("o", 2).put("m", "钻石不足"));
        }
        if (!byLevel && OIL.getOrDefault(familyId, 0) < PROMOTE_COST) {
            return Reply.json(reply.put("o", 1).put("m", "家族油量不足"));
        }
        if (byLevel) {
            PayService.setBalance(userId, PayService.diamonds(userId) - PROMOTE_COST, PayService.coins(userId));
        }
        int left = byLevel ? OIL.getOrDefault(familyId, 0) : OIL.merge(familyId, -PROMOTE_COST, Integer::sum);
        return Reply.json(reply.put("o", 0).put("m", "推广成功").put("a", left));
    }

    /** The page of the reward page's 补签卡 card: the cards the user ("a") holds. */
    private static Reply cardPage(Request request) {
        String text = "补签卡剩余" + CARDS.getOrDefault(request.first("a"), 0) + "张";
        return Reply.bytes("text/html; charset=utf-8", ("<html><body><p>" + text + "</p></body></html>").getBytes(StandardCharsets.UTF_8));
    }

    /** The room list page (WEB_ORDER_GO_LIVEROOM_LIST): every room with its members. */
    private static Reply roomPage(Request request) {
        StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>K歌房</title></head><body><ul>");
        for (LiveService.Room room : new TreeSet<>(LiveService.ROOMS.keySet()).stream().map(LiveService.ROOMS::get).toList()) {
            html.append("<li>").append(room.name).append(" (").append(room.id).append(") ").append(room.members.size())
                    .append("人</li>");
        }
        html.append("</ul></body></html>");
        return Reply.bytes("text/html; charset=utf-8", html.toString().getBytes(StandardCharsets.UTF_8));
    }
}
