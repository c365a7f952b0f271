// Part of the backend's replacement (stubs/server), which stands in for the app's backend server.
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The room part's barrage (BarrageApi): the lines users fly over a recording at a play position, the
 * users a recording's owner shields from it, and deleting or reporting a line.
 */
final class LiveBarrage {
    static final class Line {
        final String id;
        final String userId;
        final String text;
        final long position;
        boolean reported;

        Line(String id, String userId, String text, long position) {
            this.id = id;
            this.userId = userId;
            this.text = text;
            this.position = position;
        }
    }

    /** The lines of each recording, by recording id. */
    static final Map<String, List<Line>> LINES = new ConcurrentHashMap<>();
    /** The users shielded from each recording, by recording id. */
    static final Map<String, Set<String>> SHIELDED = new ConcurrentHashMap<>();
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

    private LiveBarrage() {
    }

    static void register() {
        Server.route("/api/AddBarrage", LiveBarrage::add);
        Server.route("/api/GetRecordBarrageList", r -> list(r, false));
        Server.route("/api/GetMyRecordBarrageList", r -> list(r, true));
        Server.route("/api/DelOrReportBarrage", LiveBarrage::deleteOrReport);
        Server.route("/api/ShieldUsreBarrage", r -> shield(r, true));
        Server.route("/api/UnshieldUsreBarrage", r -> shield(r, false));
        Server.route("/api/GetShieldUsreBarrageList", LiveBarrage::shieldList);
    }

    private static Reply result(int code, String message) throws Exception {
        return Reply.json(new JSONObject().put("o", code).put("m", message));
    }

    private static List<Line> lines(String recordId) {
        return LINES.computeIfAbsent(recordId, k -> new CopyOnWriteArrayList<>());
    }

    private static Set<String> shielded(String recordId) {
        return SHIELDED.computeIfAbsent(recordId, k -> ConcurrentHashMap.newKeySet());
    }

    private static Reply add(Request request) throws Exception {
        String recordId = request.first("recordId");
        String userId = request.userId();
        String text = request.first("content");
        if (Users.get(userId) == null || recordId.isEmpty()) {
            return result(1, "请先登录");
        }
        if (!PayService.verified(userId, request.first("verifyCode"))) {
            return result(1, "校验码错误");
        }
        if (text.isEmpty()) {
            return result(1, "弹幕内容不能为空");
        }
        if (shielded(recordId).contains(userId)) {
            return result(1, "你已被屏蔽，不能发送弹幕");
        }
        String id = String.valueOf(NEXT_ID.getAndIncrement());
        lines(recordId).add(new Line(id, userId, text, request.intParam("position", 0)));
        return Reply.json(new JSONObject().put("o", 0).put("m", "").put("b", id));
    }

    /** A recording's lines by position (shielded users left out), or only the asking user's own. */
    private static Reply list(Request request, boolean mine) throws Exception {
        String recordId = request.first("recordId");
        String userId = request.userId();
        JSONArray list = new JSONArray();
        for (Line line : lines(recordId)) {
            if (mine ? !line.userId.equals(userId) : shielded(recordId).contains(line.userId)) {
                continue;
            }
            list.put(new JSONObject().put("a1", line.id).put("a2", line.text).put("a3", LiveService.nameOf(line.userId))
                    .put("a4", line.position).put("a5", line.reported ? 1 : 0).put("a6", line.userId));
        }
        return Reply.json(new JSONObject().put("o", 0).put("m", "").put("np", 0).put("h", "").put("a", list));
    }

    /** type 1 deletes the line (its writer only), 2 reports it. */
    private static Reply deleteOrReport(Request request) throws Exception {
        String userId = request.userId();
        for (Line line : lines(request.first("recordId"))) {
            if (line.id.equals(request.first("barrageId"))) {
                if (request.intParam("type", 1) == 2) {
                    line.reported = true;
                    return result(0, "举报成功");
                }
                if (!line.userId.equals(userId)) {
                    return result(1, "只能删除自己的弹幕");
                }
                lines(request.first("recordId")).remove(line);
                return result(0, "");
            }
        }
        return result(1, "弹幕不存在");
    }

    private static Reply shield(Request request, boolean on) throws Exception {
        String recordId = request.first("recordId");
        String target = request.first("pingbiUserId");
        if (recordId.isEmpty() || Users.get(target) == null) {
            return result(1, "用户不存在");
        }
        if (on) {
            shielded(recordId).add(target);
        } else {
            shielded(recordId).remove(target);
        }
        return result(0, "");
    }

    private static Reply shieldList(Request request) throws Exception {
        JSONArray list = new JSONArray();
        for (String id : shielded(request.first("recordId"))) {
            list.put(new JSONObject().put("a1", id).put("a2", LiveService.nameOf(id)).put("a3", ""));
        }
        return Reply.json(new JSONObject().put("o", 0).put("m", "").put("np", 0).put("a", list));
    }
}
