// Part of the backend's replacement (stubs/server), which stands in for the app's backend server.
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The backend's replacement: private chat between the users of this start (send, the full
 * list GET_CHATMSG, the long poll GET_MSG, uploaded chat files), chat backgrounds, the private-chat
 * setting, message shields, family group chats and the counts of new messages.
 */
final class PeopleChat {
    static final class Message {
        final int id;
        final String from;
        final String to;
        final int type;
        final String content;
        final String time = PeopleService.now();

        Message(int id, String from, String to, int type, String content) {
            this.id = id;
            this.from = from;
            this.to = to;
            this.type = type;
            this.content = content;
        }
    }

    static final List<Message> MESSAGES = new CopyOnWriteArrayList<>();
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);
    private static final AtomicInteger NEXT_FILE = new AtomicInteger(1);
    static final Map<String, byte[]> FILES = new ConcurrentHashMap<>();
    /** Private-chat setting: who may write to the user (a key of CHAT_OPTIONS). */
    static final Map<String, String> CHAT_SETTING = new ConcurrentHashMap<>();
    private static final Map<String, String> CHAT_OPTIONS = new java.util.LinkedHashMap<>();
    /** Users whose messages a user does not want (cur_user_id shields user_id). */
    static final Map<String, Set<String>> SHIELDS = new ConcurrentHashMap<>();
    static final Map<String, String> FAMILY_CHATS = new ConcurrentHashMap<>();

    private PeopleChat() {
    }

    static void register() {
        for (String line : Server.data("people-chat-options.tsv")) {
            String[] f = line.split("\t");
            CHAT_OPTIONS.put(f[0], f[1]);
        }
        Server.prefix("/people/chatbg/", req -> Reply.bytes("image/png", Media.png(72, 128, Media.colourOf(req.path))));
        Server.prefix("/people/chatfile/", req -> {
            byte[] file = FILES.get(req.path.substring("/people/chatfile/".length()));
            return file == null ? Reply.status(404, "no such file") : Reply.bytes("application/octet-stream", file);
        });
        Server.route("/api/SendMsg", PeopleChat::send);
        Server.route("/api/GetChatmsg", PeopleChat::chatList);
        Server.longPoll("/api/GetMsg", PeopleChat::poll);
        Server.route("/api/UploadChatFile", PeopleChat::upload);
        Server.route("/api/GetChatBgList", PeopleChat::backgrounds);
        Server.route("/api/GetUserPrivateChatConfig", PeopleChat::chatConfig);
        Server.route("/api/UpdateUserPrivateChatSet", PeopleChat::updateChatSet);
        Server.route("/api/AddShieldNote", req -> shield(req.param("cur_user_id"), req.userId(), true));
        Server.route("/api/DelShieldNote", req -> shield(req.param("shield_user_id"), req.param("user_id"), false));
        Server.route("/api/GetUserRelation", PeopleChat::relation);
        Server.route("/api/CreateGroupChat", PeopleChat::groupChat);
        Server.route("/api/GetMsgCount", PeopleChat::counts);
    }

    /**
     * ChatManager.sendChatMsg: length-prefixed chunks (AppUtils.buildSendPayload) of sender,
     * receiver, type, receiver, "1", then the content (text, or a picture's or voice's bytes).
     */
    private static Reply send(Request req) {
        ByteBuffer in = ByteBuffer.wrap(req.body).order(ByteOrder.LITTLE_ENDIAN);
        List<byte[]> chunks = new ArrayList<>();
        try {
            while (in.remaining() >= 4 && chunks.size() < 6) {
                byte[] chunk = new byte[in.getInt()];
                in.get(chunk);
                chunks.add(chunk);
            }
        } catch (RuntimeException e) {
            return Reply.json(PeopleService.obj("o", 1, "m", "消息格式错误"));
        }
        if (chunks.size() < 6) {
            return Reply.json(PeopleService.obj("o", 1, "m", "消息格式错误"));
        }
        String from = text(chunks.get(0));
        String to = text(chunks.get(1));
        int type = Integer.parseInt(text(chunks.get(2)));
        if (Users.get(from) == null || Users.get(to) == null || from.equals(to)) {
            return Reply.json(PeopleService.obj("o", 1, "m", "对方不存在"));
        }
        if (PeopleService.blacklist(to).contains(from)) {
            return Reply.json(PeopleService.obj("o", 2, "m", "你已被对方加入黑名单"));
        }
        if ("2".equals(CHAT_SETTING.get(to)) && !PeopleService.follows(to).contains(from)) {
            return Reply.json(PeopleService.obj("o", 3, "m", "对方只接收关注的人的私信"));
        }
        String content;
        if (type == 3 || type == 4) {
            String name = NEXT_FILE.getAndIncrement() + (type == 3 ? ".wav" : ".png");
            FILES.put(name, chunks.get(5));
            content = Server.base() + "/people/chatfile/" + name;
        } else {
            content = text(chunks.get(5));
            if (content.trim().isEmpty()) {
                return Reply.json(PeopleService.obj("o", 1, "m", "消息不能为空"));
            }
        }
        Message message = new Message(NEXT_ID.getAndIncrement(), from, to, type, content);
        MESSAGES.add(message);
        synchronized (MESSAGES) {
            MESSAGES.notifyAll();
        }
        return Reply.json(PeopleService.obj("o", 0, "id", String.valueOf(message.id)));
    }

    private static String text(byte[] chunk) {
        return new String(chunk, StandardCharsets.UTF_8);
    }

    /** The messages to and from userId after lastId (ChatManager.parseChatMsgList's "chartList"). */
    private static Reply chatList(Request req) {
        String userId = req.param("userId");
        if (Users.get(userId) == null) {
            return Reply.json(PeopleService.obj("o", "1", "m", "用户不存在"));
        }
        int lastId = req.intParam("lastId", 0);
        JSONArray rows = new JSONArray();
        for (Message message : MESSAGES) {
            if (message.id > lastId && (message.to.equals(userId) || message.from.equals(userId))
                    && !shielded(message)) {
                rows.put(PeopleService.obj("user_id", message.from, "head_url", PeopleService.headUrl(message.from),
                        "nick_name", PeopleService.nick(message.from), "message_type", "1",
                        "type", String.valueOf(message.type), "content", message.content,
                        "create_time", message.time, "id", String.valueOf(message.id), "rec_user_id", message.to));
            }
        }
        return Reply.json(PeopleService.obj("o", "0", "chartList", rows));
    }

    private static boolean shielded(Message message) {
        return SHIELDS.getOrDefault(message.to, Set.of()).contains(message.from);
    }

    /**
     * The long poll of ChatManager.startPushMsg: waits up to 10 seconds for a message to user_id
     * after last_id, then answers one frame (8 characters of length, '&'-padded, and the URL-encoded
     * JSON with rows b1..b12) and ends the stream.
     */
    private static Reply poll(Request req) throws Exception {
        String userId = req.param("user_id");
        int lastId = req.intParam("last_id", 0);
        long end = System.currentTimeMillis() + 10000;
        JSONArray rows = new JSONArray();
        while (true) {
            for (Message message : MESSAGES) {
                if (message.id > lastId && message.to.equals(userId) && !shielded(message)) {
                    rows.put(PeopleService.obj("b1", message.from, "b2", PeopleService.headUrl(message.from),
                            "b3", PeopleService.nick(message.from), "b4", "1", "b5", String.valueOf(message.type),
                            "b6", message.content, "b7", message.time, "b9", String.valueOf(message.id),
                            "b12", message.to));
                }
            }
            long left = end - System.currentTimeMillis();
            if (rows.length() > 0 || left <= 0 || Users.get(userId) == null) {
                break;
            }
            synchronized (MESSAGES) {
                MESSAGES.wait(Math.min(left, 500));
            }
        }
        if (rows.length() == 0) {
            return Reply.text("");
        }
        String payload = URLEncoder.encode(PeopleService.obj("o", 0, "b", rows).toString(), "UTF-8");
        String length = String.valueOf(payload.length());
        return Reply.text("&&&&&&&&".substring(length.length()) + length + payload);
    }

    /** LiveManager.uploadChatFile: type, length, bytes (a picture adds its extra, width and height). */
    private static Reply upload(Request req) {
        int[] head = PeopleService.ints(req.body, 2);
        int length = head[1];
        if (length <= 0 || length > req.body.length - 8) {
            return Reply.json(PeopleService.obj("o", 1, "m", "文件为空"));
        }
        byte[] data = java.util.Arrays.copyOfRange(req.body, 8, 8 + length);
        String name = NEXT_FILE.getAndIncrement() + (head[0] == 1 ? ".wav" : ".png");
        FILES.put(name, data);
        String url = Server.base() + "/people/chatfile/" + name;
        return Reply.json(PeopleService.obj("o", 0, "url", url, "hdUrl", url));
    }

    /** ChatManager.parseChatBgList: "h" title, "a" rows of a2 picture, a3 name. */
    private static Reply backgrounds(Request req) {
        JSONArray rows = new JSONArray();
        for (String line : Server.data("people-chat-backgrounds.tsv")) {
            rows.put(PeopleService.obj("a2", Server.base() + "/people/chatbg/" + line.trim() + ".png", "a3", line.trim()));
        }
        return Reply.json(PeopleService.obj("h", "聊天背景", "a", rows));
    }

    private static Reply chatConfig(Request req) {
        String userId = req.userId();
        if (Users.get(userId) == null) {
            return Reply.json(PeopleService.obj("o", "1", "m", "用户不存在"));
        }
        JSONObject titles = new JSONObject(CHAT_OPTIONS);
        return Reply.json(PeopleService.obj("o", "0", "data",
                PeopleService.obj("selected", CHAT_SETTING.getOrDefault(userId, "1"), "title", titles)));
    }

    private static Reply updateChatSet(Request req) {
        String userId = req.userId();
        String selected = req.param("selected");
        if (Users.get(userId) == null || !CHAT_OPTIONS.containsKey(selected)) {
            return Reply.json(PeopleService.obj("o", "1", "m", "设置失败"));
        }
        CHAT_SETTING.put(userId, selected);
        return Reply.json(PeopleService.obj("o", "0"));
    }

    private static Reply shield(String owner, String other, boolean add) {
        if (Users.get(owner) == null || Users.get(other) == null) {
            return Reply.text("1");
        }
        Set<String> shields = SHIELDS.computeIfAbsent(owner, k -> ConcurrentHashMap.newKeySet());
        return Reply.text((add ? shields.add(other) : shields.remove(other)) ? "0" : "1");
    }

    /** ChatManager.parseUserRelation: "a" 0 when cur follows user, "c" 1 when cur shields user, "d" messages. */
    private static Reply relation(Request req) {
        String cur = req.param("cur_user_id");
        String other = req.param("user_id");
        if (Users.get(cur) == null || Users.get(other) == null) {
            return Reply.json(PeopleService.obj("o", "1"));
        }
        int count = 0;
        for (Message message : MESSAGES) {
            if (message.from.equals(other) && message.to.equals(cur)) {
                count++;
            }
        }
        return Reply.json(PeopleService.obj("o", "0", "a", PeopleService.follows(cur).contains(other) ? "0" : "1",
                "b", "1", "c", SHIELDS.getOrDefault(cur, Set.of()).contains(other) ? "1" : "0", "d", count,
                "e", PeopleService.follows(other).contains(cur) ? 1 : 0, "f", 0, "g", 0,
                "h", PeopleService.blacklist(cur).contains(other) ? "1" : "0"));
    }

    private static Reply groupChat(Request req) {
        String userId = req.userId();
        String familyId = req.param("familyId");
        if (Users.get(userId) == null || familyId.trim().isEmpty() || "0".equals(familyId)) {
            return Reply.json(PeopleService.obj("o", "1", "m", "家族不存在"));
        }
        FAMILY_CHATS.putIfAbsent(familyId, userId);
        return Reply.json(PeopleService.obj("o", "0"));
    }

    /**
     * LiveApiClient.parseUserNote: "b" fans, "d" private messages after message_id, "i" unread
     * system mail; the others count nothing this server keeps.
     */
    private static Reply counts(Request req) {
        String userId = req.userId();
        if (Users.get(userId) == null) {
            return Reply.json(PeopleService.obj("o", "1"));
        }
        int after = req.intParam("message_id", 0);
        int messages = 0;
        for (Message message : MESSAGES) {
            if (message.to.equals(userId) && message.id > after && !shielded(message)) {
                messages++;
            }
        }
        return Reply.json(PeopleService.obj("o", "0", "a", "0", "b", String.valueOf(PeopleService.fansOf(userId).size()),
                "c", "0", "d", String.valueOf(messages), "e", "0", "f", "0", "g", "0", "h", "0",
                "i", String.valueOf(PeopleMail.unread(userId))));
    }
}
