// Part of the backend's replacement (stubs/server), which stands in for the app's backend server.
package server;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * The backend's replacement: leaderboards over the recordings of people-records.tsv (id,
 * user, song, score, plays, pets this week, this month, in all): the pet ranks by week, month and in
 * all, the singers ranked by their pets, and the "more" board of the most played recordings as the
 * XML pages TalentMoreBangActivity reads.
 */
final class PeopleRanks {
    private PeopleRanks() {
    }

    static void register() {
        Server.route("/api/GetPetRankList", PeopleRanks::petRanks);
        Server.prefix("/people/bang/", PeopleRanks::playedBoard);
    }

    private static List<String[]> records() {
        List<String[]> records = new ArrayList<>();
        for (String line : Server.data("people-records.tsv")) {
            records.add(line.split("\t"));
        }
        return records;
    }

    /**
     * TalentBangRepository.parsePetRecordList (types 1 week, 2 month, 3 in all) and, for type 4,
     * parsePetRecordListAlt: the singers by the pets of all their recordings.
     */
    private static Reply petRanks(Request req) {
        int type = req.intParam("recordPetRankType", 0);
        int page = Math.max(1, req.intParam("page", 1));
        int size = Math.max(1, req.intParam("pageSize", 20));
        if (type < 1 || type > 4) {
            return Reply.json(PeopleService.obj("o", "1", "m", "没有这个榜单"));
        }
        List<String[]> rows = records();
        if (type == 4) {
            java.util.Map<String, int[]> singers = new java.util.LinkedHashMap<>();
            for (String[] r : rows) {
                int[] sum = singers.computeIfAbsent(r[1], k -> new int[2]);
                sum[0] += Integer.parseInt(r[7]);
                sum[1]++;
            }
            List<String> order = new ArrayList<>(singers.keySet());
            order.sort(Comparator.comparingInt((String id) -> -singers.get(id)[0]));
            JSONArray items = new JSONArray();
            for (int i = (page - 1) * size; i < order.size() && items.length() < size; i++) {
                String id = order.get(i);
                Users.User user = Users.get(id);
                items.put(PeopleService.obj("userId", Integer.parseInt(id), "nickName", PeopleService.nick(id),
                        "headURL", PeopleService.headUrl(id), "index", i + 1, "petNum", singers.get(id)[0],
                        "recordCount", singers.get(id)[1], "gender", user == null ? 0 : Integer.parseInt(user.gender)));
            }
            return Reply.json(PeopleService.obj("o", "0", "a", items));
        }
        int column = 4 + type;
        rows.sort(Comparator.comparingInt((String[] r) -> -Integer.parseInt(r[column])));
        JSONArray items = new JSONArray();
        for (int i = (page - 1) * size; i < rows.size() && items.length() < size; i++) {
            String[] r = rows.get(i);
            items.put(PeopleService.obj("recordId", Integer.parseInt(r[0]), "userId", Integer.parseInt(r[1]),
                    "nickName", PeopleService.nick(r[1]), "headURL", PeopleService.headUrl(r[1]), "songName", r[2],
                    "score", Integer.parseInt(r[3]), "playNum", Integer.parseInt(r[4]), "petCount", Integer.parseInt(r[column]),
                    "index", i + 1, "createTime", "2026-12-01 20:00:00"));
        }
        return Reply.json(PeopleService.obj("o", "0", "a", items));
    }

    /** /people/bang/played.xml: the recordings by plays, a page (page, page_size) of RecordXmlHandler rows. */
    private static Reply playedBoard(Request req) {
        if (!req.path.endsWith("/played.xml")) {
            return Reply.status(404, "没有这个榜单");
        }
        int page = Math.max(1, req.intParam("page", 1));
        int size = Math.max(1, req.intParam("page_size", 20));
        List<String[]> rows = records();
        rows.sort(Comparator.comparingInt((String[] r) -> -Integer.parseInt(r[4])));
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><list>");
        for (int i = (page - 1) * size; i < rows.size() && i < page * size; i++) {
            String[] r = rows.get(i);
            xml.append("<record><user_id>").append(r[1]).append("</user_id><nick_name>").append(escape(PeopleService.nick(r[1])))
                    .append("</nick_name><rec_id>").append(r[0]).append("</rec_id><song_name>").append(escape(r[2]))
                    .append("</song_name><count>").append(r[4]).append("</count></record>");
        }
        return Reply.xml(xml.append("</list>").toString());
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
