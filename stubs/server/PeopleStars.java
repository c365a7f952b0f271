// Part of the backend's replacement (stubs/server), which stands in for the app's backend server.
package server;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The backend's replacement: star songs, the recordings a user put on the star board
 * (people-stars.tsv: owner, record id, song, votes, rank, listens, reward), the reward each one
 * earned, received one at a time or all together, and the foot marks (the star songs of others the
 * user listened to, people-star-marks.tsv).
 */
final class PeopleStars {
    /** "user:record" of the star rewards already received. */
    static final Set<String> RECEIVED = ConcurrentHashMap.newKeySet();

    private PeopleStars() {
    }

    static void register() {
        Server.route("/api/GetUserStarRecordList", PeopleStars::list);
        Server.route("/api/GetStarRecordReward", PeopleStars::receiveOne);
        Server.route("/api/ReciveAllStarReward", PeopleStars::receiveAll);
        Server.route("/api/GetUserStarRecordFootMarkList", PeopleStars::footMarks);
        Server.route("/api/GetPosterList", PeopleStars::posters);
        Server.route("/api/GetStartRecList", PeopleStars::voteList);
        // A star is started only with the pay secret (verifyCode, issued by GetPaySecret) and a poster the user owns.
        Server.route("/api/StartStarSong", PeopleStars::startStar);
        Server.prefix("/people/poster/", req -> Reply.bytes("image/png", Media.png(32, 32, Media.colourOf(req.path))));
    }

    /**
     * LiveApiClient.parsePosterList: the posters (people-posters.tsv), a3 how many the user owns:
     * none, as posters are only bought and nothing is ever paid.
     */
    private static Reply posters(Request req) {
        String userId = req.param("user_id");
        if (Users.get(userId) == null) {
            return Reply.json(PeopleService.obj("o", "1", "m", "用户不存在"));
        }
        JSONArray rows = new JSONArray();
        for (String line : Server.data("people-posters.tsv")) {
            String[] f = line.split("\t", -1);
            rows.put(PeopleService.obj("a1", f[0], "a2", Integer.parseInt(f[1]),
                    "a3", 0, "a4", f[2],
                    "a5", Server.base() + "/people/poster/" + f[0] + ".png", "a6", Integer.parseInt(f[3]), "a7", f[4]));
        }
        return Reply.json(PeopleService.obj("o", "0", "a", rows, "b", "选择海报", "c", "用一张海报把作品送上明星榜"));
    }

    /**
     * LiveApiClient.startStarSong (userId, recordId, posterIds, verifyCode): a work goes on the star
     * list with a poster the user owns; posters are only bought and nothing is ever paid, so none is.
     */
    private static Reply startStar(Request req) {
        if (!PayService.verified(req.param("userId"), req.param("verifyCode"))) {
            return Reply.json(PeopleService.obj("o", "1", "m", "校验码错误"));
        }
        for (String line : Server.data("people-posters.tsv")) {
            if (line.split("\t", -1)[0].equals(req.param("posterIds"))) {
                return Reply.json(PeopleService.obj("o", "1", "m", "海报数量不足"));
            }
        }
        return Reply.json(PeopleService.obj("o", "1", "m", "海报不存在"));
    }

    static List<String[]> stars(String userId) {
        List<String[]> rows = new ArrayList<>();
        for (String line : Server.data("people-stars.tsv")) {
            String[] f = line.split("\t");
            if (f[0].equals(userId)) {
                rows.add(f);
            }
        }
        return rows;
    }

    private static int reward(String userId, String[] star) {
        return RECEIVED.contains(userId + ":" + star[1]) ? 0 : Integer.parseInt(star[6]);
    }

    /** LiveApiClient.parseUserStarSongList: a1 record .. a9 reward not yet received; after last_id. */
    private static Reply list(Request req) {
        String userId = req.userId();
        if (Users.get(userId) == null) {
            return Reply.json(PeopleService.obj("o", "1", "m", "用户不存在"));
        }
        String lastId = req.param("last_id");
        boolean after = lastId.isEmpty() || "0".equals(lastId);
        JSONArray rows = new JSONArray();
        for (String[] f : stars(userId)) {
            if (after) {
                rows.put(PeopleService.obj("a1", f[1], "a2", f[2], "a3", PeopleService.headUrl(userId), "a4", "2026-12-01 20:00:00",
                        "a5", PeopleService.nick(userId), "a6", Integer.parseInt(f[3]), "a7", Integer.parseInt(f[4]),
                        "a8", Integer.parseInt(f[5]), "a9", reward(userId, f)));
            }
            after |= f[1].equals(lastId);
        }
        return Reply.json(PeopleService.obj("o", "0", "a", rows, "np", "0"));
    }

    /** A star record's votes: its seeded votes and those VoteStarRec counted since. */
    static int votes(String recordId) {
        for (String line : Server.data("people-stars.tsv")) {
            String[] f = line.split("\t");
            if (f[1].equals(recordId)) {
                return Integer.parseInt(f[3]) + LiveVotes.RECEIVED.getOrDefault(recordId, 0);
            }
        }
        return LiveVotes.RECEIVED.getOrDefault(recordId, 0);
    }

    /**
     * LiveApiClient.parseStarRecList (TalentScoutVoteActivity): the star records in the vote, most
     * votes first, "total" of them: a1 record, a2 owner, a3 song, a4 nick, a5 votes, a6 head, a10 time;
     * "b" how many there are, "c" the page.
     */
    private static Reply voteList(Request req) {
        if (Users.get(req.userId()) == null) {
            return Reply.json(PeopleService.obj("o", "1", "m", "用户不存在"));
        }
        List<String[]> stars = new ArrayList<>();
        for (String line : Server.data("people-stars.tsv")) {
            stars.add(line.split("\t"));
        }
        stars.sort((a, b) -> Integer.compare(votes(b[1]), votes(a[1])));
        String total = req.param("total");
        int limit = total.isEmpty() ? stars.size() : Math.min(stars.size(), Integer.parseInt(total));
        JSONArray rows = new JSONArray();
        for (String[] f : stars.subList(0, limit)) {
            rows.put(PeopleService.obj("a1", f[1], "a2", f[0], "a3", f[2], "a4", PeopleService.nick(f[0]),
                    "a5", votes(f[1]), "a6", PeopleService.headUrl(f[0]), "a10", "2026-12-01 20:00:00"));
        }
        return Reply.json(PeopleService.obj("o", "0", "a", rows, "b", stars.size(), "c", 1));
    }

    /** parseStarRecordReward: "a" rows (a1 type 0 coins, a2 count). */
    private static Reply receiveOne(Request req) {
        String userId = req.userId();
        for (String[] f : stars(userId)) {
            if (f[1].equals(req.param("star_record_id"))) {
                int reward = reward(userId, f);
                if (reward <= 0) {
                    return Reply.json(PeopleService.obj("o", "1", "m", "奖励已领取"));
                }
                RECEIVED.add(userId + ":" + f[1]);
                JSONArray rows = new JSONArray().put(PeopleService.obj("a1", 0, "a2", reward));
                return Reply.json(PeopleService.obj("o", "0", "a", rows));
            }
        }
        return Reply.json(PeopleService.obj("o", "1", "m", "没有这首明星作品"));
    }

    /** parseMyRewardList: "a" the coins of every reward not yet received. */
    private static Reply receiveAll(Request req) {
        String userId = req.first("userId");
        if (Users.get(userId) == null) {
            return Reply.json(PeopleService.obj("o", "1", "m", "用户不存在"));
        }
        int total = 0;
        for (String[] f : stars(userId)) {
            total += reward(userId, f);
            RECEIVED.add(userId + ":" + f[1]);
        }
        return Reply.json(PeopleService.obj("o", "0", "a", total));
    }

    /** parseFootMarkList: a1 owner, a2 name, a3 head, a4 record, a5 song; "n" the next page. */
    private static Reply footMarks(Request req) {
        String userId = req.param("userId");
        if (Users.get(userId) == null) {
            return Reply.json(PeopleService.obj("o", "-1", "m", "用户不存在"));
        }
        JSONArray rows = new JSONArray();
        for (String line : Server.data("people-star-marks.tsv")) {
            String[] mark = line.split("\t");
            if (!mark[0].equals(userId)) {
                continue;
            }
            for (String star : Server.data("people-stars.tsv")) {
                String[] f = star.split("\t");
                if (f[1].equals(mark[1])) {
                    rows.put(PeopleService.obj("a1", f[0], "a2", PeopleService.nick(f[0]), "a3", PeopleService.headUrl(f[0]),
                            "a4", f[1], "a5", f[2]));
                }
            }
        }
        return Reply.json(PeopleService.obj("o", "0", "n", "0", "a", rows));
    }
}
