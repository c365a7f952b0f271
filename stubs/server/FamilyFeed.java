// Part of the backend's replacement (stubs/server), which stands in for the app's backend server.
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The backend's replacement: the users' status feed (data/statuses.tsv), shares and
 * reposts, the comments and replies on a share or a recording (data/status_comments.tsv; the song
 * comments of the online player are the comments on a recording), complaints, shielding, and the
 * hot background music list (data/bg_music.tsv).
 */
final class FamilyFeed {
    static final class Status {
        final String id;
        final String user;
        final int type;
        final String record;
        final String song;
        final String content;
        final String time;
        /** The status this one reposts, or "". */
        String origin = "";

        Status(String id, String user, int type, String record, String song, String content, String time) {
            this.id = id;
            this.user = user;
            this.type = type;
            this.record = record;
            this.song = song;
            this.content = content;
            this.time = time;
        }
    }

    static final class Comment {
        final String id;
        /** A status, a recording, or for a reply the comment it answers. */
        final String target;
        final String user;
        final String content;
        final String time = FamilyService.now();
        final boolean reply;

        Comment(String id, String target, String user, String content, boolean reply) {
            this.id = id;
            this.target = target;
            this.user = user;
            this.content = content;
            this.reply = reply;
        }
    }

    static final Map<String, Status> STATUSES = Collections.synchronizedMap(new LinkedHashMap<>());
    static final List<Comment> COMMENTS = new CopyOnWriteArrayList<>();
    static final Map<String, String> SONGS = new ConcurrentHashMap<>();
    /** Complaints as "user|reported|type|reason|record". */
    static final List<String> COMPLAINTS = new CopyOnWriteArrayList<>();
    /** Shielded users by the user who shields them. */
    static final Map<String, Set<String>> SHIELDED = new ConcurrentHashMap<>();
    static final Map<String, Integer> SHARE_COUNTS = new ConcurrentHashMap<>();
    private static final AtomicInteger NEXT_ID = new AtomicInteger(62000);

    private FamilyFeed() {
    }

    static void register() {
        for (String line : Server.data("statuses.tsv")) {
            String[] f = line.split("\t", -1);
            STATUSES.put(f[0], new Status(f[0], f[1], Integer.parseInt(f[2]), f[3], f[4], f[5], f[6]));
            if (!f[3].isEmpty()) {
                SONGS.put(f[3], f[4]);
            }
        }
        for (String line : Server.data("status_comments.tsv")) {
            String[] f = line.split("\t", -1);
            COMMENTS.add(new Comment(String.valueOf(NEXT_ID.incrementAndGet()), f[0], f[1], f[2], false));
        }
        Server.prefix("/s6/music/", req -> {
            String id = req.path.substring(req.path.lastIndexOf('/') + 1).replace(".wav", "");
            for (String line : Server.data("bg_music.tsv")) {
                String[] f = line.split("\t", -1);
                if (f[0].equals(id)) {
                    return Reply.bytes("audio/wav", Media.wav(Double.parseDouble(f[4]), 2));
                }
            }
            return Reply.status(404, "no music " + id);
        });
        Server.route("/api/GetUserStatuses", FamilyFeed::statuses);
        Server.route("/api/GetShareDetails", FamilyFeed::detail);
        Server.route("/api/GetShareCommentReplyList", FamilyFeed::commentList);
        Server.route("/api/UserCommentReply", FamilyFeed::oneComment);
        Server.route("/api/GetRepostList", FamilyFeed::reposts);
        Server.route("/api/AddShareUrl3", FamilyFeed::addShare);
        Server.route("/api/DelShareAndRepost", FamilyFeed::delShare);
        Server.route("/api/AddComment", req -> addComment(req, false));
        Server.route("/api/UserAddReply", req -> addComment(req, true));
        Server.route("/api/DelComments", FamilyFeed::delComment);
        Server.route("/api/GetSongComments", FamilyFeed::songComments);
        Server.route("/api/UserAddComplaints", FamilyFeed::complain);
        Server.route("/api/ShieldCommentOrDevice", FamilyFeed::shield);
        Server.route("/api/AddShareNum", FamilyFeed::shareNum);
        Server.route("/api/GetOrgShareInfo", FamilyFeed::orgShare);
        Server.route("/api/GetRecommentRecordList", FamilyFeed::recommendRecords);
        Server.route("/api/Gethotbglisturl", FamilyFeed::bgMusic);
    }

    /** The song of a recording this part or the cloud works (SongRecords) know of, else a name made of its id. */
    static String songName(String recordId) {
        String name = SONGS.get(recordId == null ? "" : recordId);
        SongRecords.Record work = SongRecords.RECORDS.get(recordId == null ? "" : recordId);
        return name != null ? name : work != null ? SongRecords.songName(work) : "作品" + recordId;
    }

    private static List<Comment> commentsOn(String target, boolean replies) {
        List<Comment> list = new ArrayList<>();
        for (Comment comment : COMMENTS) {
            if (comment.target.equals(target) && comment.reply == replies) {
                list.add(comment);
            }
        }
        return list;
    }

    private static int reposts(Status status) {
        int count = 0;
        synchronized (STATUSES) {
            for (Status each : STATUSES.values()) {
                count += status.id.equals(each.origin) ? 1 : 0;
            }
        }
        return count;
    }

    private static List<Status> of(String userId) {
        List<Status> list = new ArrayList<>();
        synchronized (STATUSES) {
            for (Status status : STATUSES.values()) {
                if (status.user.equals(userId)) {
                    list.add(0, status);
                }
            }
        }
        return list;
    }

    // ?user_id&page&page_size&last_id&source: the user's statuses, newest first
    private static Reply statuses(Request req) throws Exception {
        String userId = req.param("user_id");
        if (Users.get(userId) == null) {
            return Reply.json(new JSONObject().put("o", 1).put("0", "1"));
        }
        List<Status> list = of(userId);
        int page = Math.max(1, req.intParam("page", 1));
        int size = Math.max(1, req.intParam("page_size", 20));
        JSONArray rows = new JSONArray();
        for (int i = (page - 1) * size; i < list.size() && i < page * size; i++) {
            Status status = list.get(i);
            rows.put(new JSONObject().put("a1", String.valueOf(status.type)).put("a2", status.id).put("a3", status.content)
                    .put("a4", status.song).put("a5", status.record).put("a6", status.record.isEmpty() ? "" : "song" + status.record + ".png")
                    .put("a7", status.time).put("a8", String.valueOf(commentsOn(status.id, false).size()))
                    .put("a9", String.valueOf(reposts(status))).put("a11", 0).put("a12", 0));
        }
        return Reply.json(new JSONObject().put("o", 0).put("np", list.size() > page * size ? 1 : 0)
                .put("b", Server.base() + "/s6/pic/").put("a", rows));
    }

    // ?id
    private static Reply detail(Request req) throws Exception {
        Status status = STATUSES.get(req.param("id"));
        if (status == null) {
            return Reply.json(new JSONObject().put("o", "1").put("m", "该动态已被删除"));
        }
        return Reply.json(new JSONObject().put("o", "0").put("b", status.id).put("c", status.type).put("w", "")
                .put("d", status.user).put("e", FamilyService.name(status.user)).put("f", FamilyService.pic("user" + status.user))
                .put("g", status.content).put("h", status.song).put("i", status.time)
                .put("j", commentsOn(status.id, false).size()).put("k", reposts(status)).put("l", status.record)
                .put("p", 0).put("q", 0).put("s", status.record.isEmpty() ? "" : FamilyService.pic("song" + status.record)));
    }

    private static JSONObject commentJson(Comment comment, String recordId) throws Exception {
        return new JSONObject().put("a", comment.id).put("b", comment.user).put("c", FamilyService.name(comment.user))
                .put("d", FamilyService.pic("user" + comment.user)).put("e", comment.content).put("f", comment.time)
                .put("g", recordId).put("h", songName(recordId)).put("k", 0).put("l", commentsOn(comment.id, true).size());
    }

    // ?id&page&page_size: the comments of a share, or the replies of a comment
    private static Reply commentList(Request req) throws Exception {
        String id = req.param("id");
        Status status = STATUSES.get(id);
        List<Comment> list = commentsOn(id, status == null);
        int page = Math.max(1, req.intParam("page", 1));
        int size = Math.max(1, req.intParam("page_size", 20));
        JSONArray rows = new JSONArray();
        for (int i = (page - 1) * size; i < list.size() && i < page * size; i++) {
            Comment comment = list.get(i);
            rows.put(commentJson(comment, status == null ? "" : status.record).put("k", i + 1));
        }
        return Reply.json(new JSONObject().put("o", "0").put("list", rows).put("np", list.size() > page * size ? 1 : 0)
                .put("d", (list.size() + size - 1) / size).put("i", list.size()));
    }

    private static Comment comment(String id) {
        for (Comment comment : COMMENTS) {
            if (comment.id.equals(id)) {
                return comment;
            }
        }
        return null;
    }

    // ?id: one comment
    private static Reply oneComment(Request req) throws Exception {
        Comment comment = comment(req.param("id"));
        if (comment == null) {
            return Reply.json(new JSONObject().put("o", "1"));
        }
        Status status = STATUSES.get(comment.target);
        return Reply.json(commentJson(comment, status == null ? comment.target : status.record).put("o", "0"));
    }

    // ?share_id&page&page_size
    private static Reply reposts(Request req) throws Exception {
        Status origin = STATUSES.get(req.param("share_id"));
        if (origin == null) {
            return Reply.json(new JSONObject().put("o", "1"));
        }
        JSONArray rows = new JSONArray();
        synchronized (STATUSES) {
            for (Status status : STATUSES.values()) {
                if (origin.id.equals(status.origin)) {
                    rows.put(new JSONObject().put("b1", status.user).put("b2", FamilyService.name(status.user))
                            .put("b3", FamilyService.pic("user" + status.user)).put("b4", status.content)
                            .put("b5", status.time).put("b6", "1").put("b7", status.id));
                }
            }
        }
        return Reply.json(new JSONObject().put("o", "0").put("a", String.valueOf(rows.length())).put("b", rows.toString()));
    }

    // ?user_id&forwarding_id&content&type: 1 shares the recording forwarding_id, 2 reposts the
    // status forwarding_id
    private static Reply addShare(Request req) throws Exception {
        String userId = req.param("user_id");
        String target = req.param("forwarding_id");
        int type = req.intParam("type", 1);
        if (Users.get(userId) == null) {
            return Reply.json(new JSONObject().put("o", "1").put("m", "请先登录"));
        }
        String id = String.valueOf(NEXT_ID.incrementAndGet());
        Status status;
        if (type == 2) {
            Status origin = STATUSES.get(target);
            if (origin == null) {
                return Reply.json(new JSONObject().put("o", "2").put("m", "原动态已被删除"));
            }
            status = new Status(id, userId, 2, origin.record, origin.song, req.param("content"), FamilyService.now());
            status.origin = origin.id;
        } else {
            if (target.isEmpty() || "0".equals(target)) {
                return Reply.json(new JSONObject().put("o", "2").put("m", "没有可分享的作品"));
            }
            status = new Status(id, userId, 1, target, songName(target), req.param("content"), FamilyService.now());
        }
        STATUSES.put(id, status);
        return Reply.json(new JSONObject().put("o", "0").put("m", "分享成功"));
    }

    // [record id, share id, user id]: "0" deleted, "1" not the user's
    private static Reply delShare(Request req) {
        FamilyPayload in = new FamilyPayload(req.body);
        in.i();
        Status status = STATUSES.get(in.id());
        String userId = in.id();
        if (status == null || !status.user.equals(userId)) {
            return Reply.text("1");
        }
        STATUSES.remove(status.id);
        return Reply.text("0");
    }

    // [user id, target id, content]: target is a status, a recording, or (reply) a comment
    private static Reply addComment(Request req, boolean reply) throws Exception {
        FamilyPayload in = new FamilyPayload(req.body);
        String userId = in.id();
        String target = in.id();
        String content = in.s().trim();
        if (Users.get(userId) == null) {
            return Reply.json(new JSONObject().put("o", "1").put("m", "请先登录"));
        }
        if (content.isEmpty()) {
            return Reply.json(new JSONObject().put("o", "2").put("m", "评论内容不能为空"));
        }
        String owner = reply ? (comment(target) == null ? null : comment(target).user)
                : STATUSES.containsKey(target) ? STATUSES.get(target).user : "";
        if (owner == null) {
            return Reply.json(new JSONObject().put("o", "3").put("m", "评论已被删除"));
        }
        if (SHIELDED.getOrDefault(owner, Collections.emptySet()).contains(userId)) {
            return Reply.json(new JSONObject().put("o", "4").put("m", "对方已屏蔽你的评论"));
        }
        COMMENTS.add(new Comment(String.valueOf(NEXT_ID.incrementAndGet()), target, userId, content, reply));
        return Reply.json(new JSONObject().put("o", "0"));
    }

    // [comment id]: "0" deleted, "1" no such comment
    private static Reply delComment(Request req) {
        Comment comment = comment(new FamilyPayload(req.body).id());
        if (comment == null) {
            return Reply.text("1");
        }
        COMMENTS.remove(comment);
        COMMENTS.removeIf(each -> each.reply && each.target.equals(comment.id));
        return Reply.text("0");
    }

    // ?record_id&last_id&is_up&page&page_size: the comments on a recording, newest first
    private static Reply songComments(Request req) throws Exception {
        List<Comment> list = commentsOn(req.param("record_id"), false);
        Collections.reverse(list);
        int page = Math.max(1, req.intParam("page", 1));
        int size = Math.max(1, req.intParam("page_size", 20));
        JSONArray rows = new JSONArray();
        for (int i = (page - 1) * size; i < list.size() && i < page * size; i++) {
            Comment comment = list.get(i);
            rows.put(new JSONObject().put("d1", comment.user).put("d2", FamilyService.name(comment.user))
                    .put("d3", "user" + comment.user + ".png").put("d4", comment.content).put("d5", comment.time).put("d6", ""));
        }
        return Reply.json(new JSONObject().put("np", list.size() > page * size ? 1 : 0).put("c", list.size())
                .put("a", Server.base() + "/s6/pic/").put("b", Server.base() + "/s6/music/").put("d", rows));
    }

    // ?userId&complaintsUserId&type&reason&sc_id: {"comoalints": "1"} when taken
    private static Reply complain(Request req) throws Exception {
        String userId = req.param("userId");
        String reported = req.param("complaintsUserId");
        String reason = req.param("reason").trim();
        if (Users.get(userId) == null || userId.equals(reported) || reason.isEmpty()) {
            return Reply.json(new JSONObject().put("comoalints", "0"));
        }
        String entry = userId + "|" + reported + "|" + req.param("type") + "|" + reason + "|" + req.param("sc_id");
        COMPLAINTS.add(entry);
        System.out.println("[server] complaint " + entry);
        return Reply.json(new JSONObject().put("comoalints", "1"));
    }

    // userId, blackUserId, black, comment: comment 1 shields the user's comments, 0 lifts it
    private static Reply shield(Request req) throws Exception {
        String userId = req.param("userId");
        String other = req.param("blackUserId");
        if (Users.get(userId) == null) {
            return Reply.json(new JSONObject().put("o", "1").put("m", "请先登录"));
        }
        if (other.isEmpty() || other.equals(userId)) {
            return Reply.json(new JSONObject().put("o", "2").put("m", "不能屏蔽自己"));
        }
        Set<String> set = SHIELDED.computeIfAbsent(userId, id -> Collections.synchronizedSet(new LinkedHashSet<>()));
        if (req.intParam("comment", 0) == 1 || req.intParam("black", 0) == 1) {
            set.add(other);
        } else {
            set.remove(other);
        }
        return Reply.json(new JSONObject().put("o", "0"));
    }

    // ?rec_id (ServerApi.addShareNum: a work), or the share menu's sealed form (ErrorChecker): type
    // (the target app), key (what is shared: 2 a work, whose id is obj) and obj
    private static Reply shareNum(Request req) {
        String target = !req.param("rec_id").isEmpty() ? req.param("rec_id")
                : req.param("key").equals("2") ? req.param("obj") : req.param("key") + ":" + req.param("obj");
        if (target.isEmpty() || (req.param("rec_id").isEmpty() && req.param("type").isEmpty())) {
            return Reply.text("1");
        }
        SHARE_COUNTS.merge(target, 1, Integer::sum);
        return Reply.text("0");
    }

    // ?id&type: the recording a status shares, for the share page
    private static Reply orgShare(Request req) throws Exception {
        Status status = STATUSES.get(req.param("id"));
        if (status == null || status.record.isEmpty()) {
            return Reply.json(new JSONObject().put("success", "0"));
        }
        return Reply.json(new JSONObject().put("success", "1").put("song_name", status.song)
                .put("nick_name", FamilyService.name(status.user)).put("head_url", FamilyService.pic("user" + status.user))
                .put("play_url", Server.base() + "/s6/share/" + status.id).put("mp3_url", Server.base() + "/s6/music/81001.wav"));
    }

    // page, pageSize: the song shares of everyone, newest first
    private static Reply recommendRecords(Request req) throws Exception {
        List<Status> list = new ArrayList<>();
        synchronized (STATUSES) {
            for (Status status : STATUSES.values()) {
                if (status.type == 1) {
                    list.add(0, status);
                }
            }
        }
        int page = Math.max(1, req.intParam("page", 1));
        int size = Math.max(1, req.intParam("pageSize", 20));
        JSONArray rows = new JSONArray();
        for (int i = (page - 1) * size; i < list.size() && i < page * size; i++) {
            Status status = list.get(i);
            rows.put(new JSONObject().put("a1", status.id).put("a2", status.song).put("a3", "").put("a4", status.time)
                    .put("a6", status.user).put("a7", FamilyService.pic("user" + status.user)).put("a8", 0)
                    .put("a9", FamilyService.name(status.user)).put("a10", status.content).put("a11", reposts(status))
                    .put("a12", 0).put("a13", commentsOn(status.id, false).size()));
        }
        return Reply.json(new JSONObject().put("o", 0).put("p", "").put("a", rows).put("np", list.size() > page * size ? 1 : 0));
    }

    // page: the hot background music
    private static Reply bgMusic(Request req) throws Exception {
        int page = Math.max(1, req.intParam("page", 1));
        JSONArray rows = new JSONArray();
        if (page == 1) {
            for (String line : Server.data("bg_music.tsv")) {
                String[] f = line.split("\t", -1);
                rows.put(new JSONObject().put("a1", f[0]).put("a2", f[1]).put("a3", FamilyService.pic("music" + f[0]))
                        .put("a5", f[2]).put("a6", Integer.parseInt(f[3])).put("a8", Server.base() + "/s6/music/" + f[0] + ".wav"));
            }
        }
        return Reply.json(new JSONObject().put("o", 0).put("a", rows).put("np", 0));
    }
}
