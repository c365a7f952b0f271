// Part of the backend's replacement (stubs/server), which stands in for the app's backend server.
package server;

import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The room part's votes (LiveApiClient): each user has a few free votes a day for the recordings they
 * like; more votes are bought with the pay part's balance (empty at first).
 */
final class LiveVotes {
    static final int FREE_PER_DAY = 3;
    static final int VOTE_PRICE = 10;
    /** Votes each user has used today and bought, by user id; votes each recording got, by id. */
    static final Map<String, Integer> USED = new ConcurrentHashMap<>();
    static final Map<String, Integer> BOUGHT = new ConcurrentHashMap<>();
    static final Map<String, Integer> RECEIVED = new ConcurrentHashMap<>();

    private LiveVotes() {
    }

    static void register() {
        Server.route("/api/GetUserVote", r -> Reply.text(String.valueOf(left(r.userId()))));
        Server.route("/api/VoteStarRec", LiveVotes::vote);
        Server.route("/api/BuyVote", LiveVotes::buy);
    }

    static int left(String userId) {
        if (Users.get(userId) == null) {
            return 0;
        }
        return FREE_PER_DAY + BOUGHT.getOrDefault(userId, 0) - USED.getOrDefault(userId, 0);
    }

    /** "o" 0 counted ("a" the recording's votes, "c" the user's votes left), 1 refused. */
    private static Reply vote(Request request) throws Exception {
        String userId = request.userId();
        String id = request.first("id");
        JSONObject reply = new JSONObject();
        if (Users.get(userId) == null || id.isEmpty()) {
            return Reply.json(reply.put("o", 1).put("m", "作品不存在"));
        }
        if (left(userId) <= 0) {
            return Reply.json(reply.put("o", 1).put("m", "今天的票已经投完了").put("c", 0));
        }
        USED.merge(userId, 1, Integer::sum);
        RECEIVED.merge(id, 1, Integer::sum);
        int votes = PeopleStars.votes(id);
        int free = Math.max(0, FREE_PER_DAY - USED.get(userId));
        return Reply.json(reply.put("o", 0).put("m", "").put("a", votes).put("b", free).put("c", left(userId)));
    }

    private static Reply buy(Request request) throws Exception {
        String userId = request.userId();
        JSONObject reply = new JSONObject();
        if (Users.get(userId) == null) {
            return Reply.json(reply.put("o", 1).put("m", "用户不存在"));
        }
        if (LiveService.balance(userId) < VOTE_PRICE) {
            return Reply.json(reply.put("o", 1).put("m", "余额不足").put("c", left(userId)));
        }
        BOUGHT.merge(userId, 1, Integer::sum);
        return Reply.json(reply.put("o", 0).put("a", 1).put("c", left(userId)));
    }
}
