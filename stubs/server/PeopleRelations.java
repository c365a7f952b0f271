// Part of the backend's replacement (stubs/server), which stands in for the app's backend server.
package server;

import org.json.JSONArray;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The backend's replacement: relations between two users (CP and the other kinds of
 * people-relations.tsv) made by an invitation that the other user accepts or refuses, judged
 * before inviting, relieved by either side, and listed on a user's relation card.
 */
final class PeopleRelations {
    static final class Invite {
        final int id;
        final String from;
        final String to;
        final int type;
        final String date = PeopleService.now();
        /** 0 waiting, 1 accepted, 2 refused. */
        int state;

        Invite(int id, String from, String to, int type) {
            this.id = id;
            this.from = from;
            this.to = to;
            this.type = type;
        }
    }

    private static final Map<Integer, String> KINDS = new java.util.LinkedHashMap<>();
    static final Map<Integer, Invite> INVITES = new ConcurrentHashMap<>();
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

    private PeopleRelations() {
    }

    static void register() {
        for (String line : Server.data("people-relations.tsv")) {
            String[] f = line.split("\t");
            KINDS.put(Integer.parseInt(f[0]), f[1]);
        }
        Server.route("/api/JudgeRelationUrl", PeopleRelations::judge);
        Server.route("/api/InviteRelationUrl", PeopleRelations::invite);
        Server.route("/api/HandleInviteUrl", PeopleRelations::handle);
        Server.route("/api/RelieveRelationUrl", PeopleRelations::relieve);
        Server.route("/api/InvitationNoticeUrl", PeopleRelations::notice);
        Server.route("/api/Getuserrelationinfourl", PeopleRelations::card);
        Server.route("/api/ChangeRelationState", PeopleRelations::nickname);
    }

    /** The accepted invite that ties a and b in the kind, or null. */
    static Invite relation(String a, String b, int type) {
        for (Invite invite : INVITES.values()) {
            if (invite.state == 1 && invite.type == type
                    && (invite.from.equals(a) && invite.to.equals(b) || invite.from.equals(b) && invite.to.equals(a))) {
                return invite;
            }
        }
        return null;
    }

    /** Why own may not invite others into the kind, or null when it may. */
    private static String refusal(String own, String others, int type) {
        if (!KINDS.containsKey(type)) {
            return "没有这种关系";
        }
        if (Users.get(own) == null || Users.get(others) == null || own.equals(others)) {
            return "用户不存在";
        }
        if (relation(own, others, type) != null) {
            return "你们已经是" + KINDS.get(type) + "了";
        }
        for (Invite invite : INVITES.values()) {
            if (invite.state == 0 && invite.type == type && invite.from.equals(own) && invite.to.equals(others)) {
                return "已经邀请过了，等待对方回应";
            }
        }
        return null;
    }

    private static Reply judge(Request req) {
        String why = refusal(req.param("userIdOwn"), req.param("userIdOthers"), req.intParam("type", 0));
        return Reply.json(why == null ? PeopleService.obj("o", 0, "a", "可以邀请")
                : PeopleService.obj("o", 1, "m", why));
    }

    private static Reply invite(Request req) {
        String own = req.param("userIdOwn");
        String others = req.param("userIdOthers");
        int type = req.intParam("type", 0);
        String why = refusal(own, others, type);
        if (why != null) {
            return Reply.json(PeopleService.obj("o", 1, "m", why));
        }
        Invite invite = new Invite(NEXT_ID.getAndIncrement(), own, others, type);
        INVITES.put(invite.id, invite);
        return Reply.json(PeopleService.obj("o", 0, "inviteId", String.valueOf(invite.id),
                "messageId", "relation-" + invite.id, "inviteDate", invite.date));
    }

    /** id, state (1 accept, other refuse): only a waiting invite can be answered. */
    private static Reply handle(Request req) {
        Invite invite = INVITES.get(req.intParam("id", -1));
        if (invite == null || invite.state != 0) {
            return Reply.json(PeopleService.obj("o", 1, "m", invite == null ? "邀请不存在" : "邀请已处理"));
        }
        invite.state = req.intParam("state", 2) == 1 ? 1 : 2;
        return Reply.json(PeopleService.obj("o", 0));
    }

    private static Reply relieve(Request req) {
        Invite invite = relation(req.param("userIdOwn"), req.param("userIdOthers"), req.intParam("type", 0));
        if (invite == null) {
            return Reply.json(PeopleService.obj("o", 1, "m", "你们还没有这个关系"));
        }
        invite.state = 3;
        return Reply.json(PeopleService.obj("o", 0));
    }

    /** The invite's details for its receiver or sender. */
    private static Reply notice(Request req) {
        Invite invite = INVITES.get(req.intParam("id", -1));
        String own = req.param("userIdOwn");
        if (invite == null || !(invite.to.equals(own) || invite.from.equals(own))) {
            return Reply.json(PeopleService.obj("o", 1, "m", "邀请不存在"));
        }
        return Reply.json(PeopleService.obj("o", 0, "id", String.valueOf(invite.id), "userId", invite.from,
                "nickName", PeopleService.nick(invite.from), "type", String.valueOf(invite.type),
                "name", KINDS.get(invite.type), "state", String.valueOf(invite.state), "inviteDate", invite.date));
    }

    /** The pet name (d) a user (a) gives the other (b) of a relation of kind c. */
    static final Map<String, String> NICKNAMES = new ConcurrentHashMap<>();

    private static Reply nickname(Request req) {
        Invite invite = relation(req.param("a"), req.param("b"), req.intParam("c", 0));
        if (invite == null) {
            return Reply.json(PeopleService.obj("o", 1, "m", "你们还没有这个关系"));
        }
        NICKNAMES.put(req.param("a") + ":" + req.param("b") + ":" + invite.type, req.param("d"));
        return Reply.json(PeopleService.obj("o", 0));
    }

    /** RelationManager.getUserRelationInfo: one row per kind with the users tied to userId. */
    private static Reply card(Request req) {
        String userId = req.param("userId");
        if (Users.get(userId) == null) {
            return Reply.json(PeopleService.obj("o", 1, "m", "用户不存在"));
        }
        JSONArray list = new JSONArray();
        int cards = 0;
        for (Map.Entry<Integer, String> kind : KINDS.entrySet()) {
            JSONArray users = new JSONArray();
            for (Invite invite : INVITES.values()) {
                if (invite.state == 1 && invite.type == kind.getKey() && (invite.from.equals(userId) || invite.to.equals(userId))) {
                    String other = invite.from.equals(userId) ? invite.to : invite.from;
                    users.put(PeopleService.obj("a1", other, "a2", PeopleService.nick(other), "a3", PeopleService.headUrl(other),
                            "a6", kind.getValue(), "a7", invite.date, "a8", 1, "a9", PeopleService.follows(userId).contains(other),
                            "a10", 0, "a11", "", "a12", false));
                }
            }
            cards += users.length();
            list.put(PeopleService.obj("card", users.length(), "name", kind.getValue(), "type", kind.getKey(), "rt", 3,
                    "icon", kind.getValue(), "bg", "", "users", users));
        }
        return Reply.json(PeopleService.obj("o", 0, "list", list, "rule", "", "cardNum", cards));
    }
}
