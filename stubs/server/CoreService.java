// Part of the backend's replacement (stubs/server), which stands in for the app's backend server.
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The backend's replacement, its shared part: the requests that the app's start makes (the server
 * config of ServerConfigManager, the optimised host list and the hosts' roots that the speed test
 * times, the user agreement, the web page links, the push tap log, the clipboard share code, the
 * crash reports) and the generated media under the backend's picture and sound folders. Its values come from
 * data/config.tsv (name, value) and data/hosts.tsv.
 */
public final class CoreService {
    static final Map<String, String> CONFIG = new ConcurrentHashMap<>();
    /** The speed results that the app uploads (UPLOAD_OPTIMISED_DATA), as their forms. */
    static final List<Map<String, String>> HOST_RESULTS = new CopyOnWriteArrayList<>();

    /** The push taps that the app reports (SavePushMsgClickDataLog), as user id and push message id. */
    static final List<String[]> PUSH_CLICKS = new CopyOnWriteArrayList<>();

    /** The crash reports that the app's crash reporter sends, as sent. */
    static final List<byte[]> CRASH_REPORTS = new CopyOnWriteArrayList<>();

    private CoreService() {
    }

    static void register() {
        for (String line : Server.data("config.tsv")) {
            String[] f = line.split("\t", 2);
            CONFIG.put(f[0], f.length > 1 ? f[1] : "");
        }
        Server.route("/Interface/PitchTracking/v3/GetSongList10", request -> Reply.bytes("application/octet-stream", serverConfig()));
        Server.route("/api/UserAgreement", request -> Reply.bytes("text/html; charset=utf-8",
                ("<html><body><h3>" + config("agreement.title") + "</h3><p>" + config("agreement.text")
                        + "</p></body></html>").getBytes(StandardCharsets.UTF_8)));
        Server.route("/api/GetWeb", CoreService::webLinks);
        // the public-IP lookup the live room makes (LiveRoomDataSource.getPublicIp): the caller's address
        Server.route("/ip", request -> Reply.text(request.remote));
        // a host's root, which the speed test (HostSpeedTester) times for each listed host
        Server.route("/", request -> Reply.text(config("hosts.rootPage")));
        Server.route("/api/GetOptimisedData", request -> hostList());
        Server.route("/api/UploadOptimisedData", request -> {
            if (request.param("lineId").isEmpty()) {
                return Reply.fail(1, "no line");
            }
            HOST_RESULTS.add(request.params);
            return Reply.result(0, "ok", null);
        });
        Server.route("/SavePushMsgClickDataLog", request -> {
            if (request.param("b").isEmpty()) {
                return Reply.fail(1, "no push message");
            }
            PUSH_CLICKS.add(new String[]{request.param("a"), request.param("b")});
            return Reply.ok(null);
        });
        Server.route("/api/PostKCode", CoreService::shareCode);
        Server.route("/crash", request -> {
            CRASH_REPORTS.add(request.body);
            return Reply.bytes("application/octet-stream", new byte[0]);
        });
        Server.prefix("/view/", request -> Reply.bytes("text/html; charset=utf-8",
                ("<html><body><p>" + request.path + "</p></body></html>").getBytes(StandardCharsets.UTF_8)));
        for (String folder : new String[]{"/pic/", "/image/", "/img/", "/album/", "/main/gift/images", "/chat_cache/pic"}) {
            Server.prefix(folder, request -> Reply.bytes("image/png", Media.png(64, 64, Media.colourOf(request.path))));
        }
    }

    public static String config(String name) {
        String value = CONFIG.get(name);
        return value == null ? "" : value;
    }

    /** The push taps reported so far, each as {user id, push message id}. */
    public static List<String[]> pushClicks() {
        return PUSH_CLICKS;
    }

    /** The crash reports received so far, as sent. */
    public static List<byte[]> crashReports() {
        return CRASH_REPORTS;
    }

    /** The optimised hosts' speed results that the app uploaded, as their forms. */
    public static List<Map<String, String>> hostResults() {
        return HOST_RESULTS;
    }

    /**
     * A share code the app found on the clipboard (a length-prefixed text): the work of the player
     * link it holds, as the command that opens that work's player ("o" 1), or why not.
     */
    private static Reply shareCode(Request request) throws Exception {
        java.nio.ByteBuffer in = java.nio.ByteBuffer.wrap(request.body).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        String text = request.body.length < 4 ? "" : new String(request.body, 4,
                Math.max(0, Math.min(in.getInt(0), request.body.length - 4)), StandardCharsets.UTF_8);
        java.util.regex.Matcher link = java.util.regex.Pattern.compile("/player\\?id=(\\d+)").matcher(text);
        if (!link.find()) {
            return Reply.json(new JSONObject().put("o", "0").put("m", "口令无效"));
        }
        if (!SongRecords.RECORDS.containsKey(link.group(1))) {
            return Reply.json(new JSONObject().put("o", "0").put("m", "作品已删除"));
        }
        return Reply.json(new JSONObject().put("o", "1").put("a", "http://go_local_player|recId=" + link.group(1)));
    }

    private static Reply webLinks(Request request) throws Exception {
        JSONObject json = new JSONObject();
        int type = request.intParam("type", 0);
        if (request.userId().isEmpty() || (type != 1 && type != 2)) {
            return Reply.json(json.put("o", "1"));
        }
        json.put("a", config(type == 1 ? "web.car" : "web.freeReward"));
        if (type == 2) {
            json.put("b", config("web.familyTask"));
        }
        return Reply.json(json);
    }

    private static Reply hostList() throws Exception {
        JSONArray list = new JSONArray();
        JSONArray protocols = new JSONArray();
        for (String line : Server.data("hosts.tsv")) {
            String[] f = line.split("\t");
            if (!f[0].equals("host") && !f[0].equals("protocol")) {
                continue;
            }
            JSONObject host = new JSONObject().put("a1", f[1]).put("a2", f[2]).put("a3", f[3]);
            if (f[0].equals("host")) {
                list.put(host);
            } else {
                protocols.put(host);
            }
        }
        return Reply.json(new JSONObject().put("o", 0).put("time", Integer.parseInt(config("hosts.cacheSeconds")))
                .put("list", list).put("roomProtocolServerList", protocols)
                .put("roomProtocolList", new JSONArray().put(new JSONObject().put("a1", config("hosts.roomProtocol")))));
    }

    /** The urls of hosts.tsv's lines of one kind, in the file's order. */
    private static JSONArray hosts(String kind) {
        JSONArray urls = new JSONArray();
        for (String line : Server.data("hosts.tsv")) {
            String[] f = line.split("\t");
            if (f[0].equals(kind)) {
                urls.put(f[2]);
            }
        }
        return urls;
    }

    /**
     * ServerConfigManager's reply: an 8-byte head whose first byte is 1 (success), a 16-byte marker
     * (plain: not KCryptor's head), then the fields in the order parseResponse reads them, lengths
     * and numbers low byte first.
     */
    static byte[] serverConfig() {
        Fields out = new Fields();
        out.raw(new byte[]{1, 0, 0, 0, 0, 0, 0, 0});
        out.raw(new byte[16]);
        for (String name : new String[]{"url.bgMusic", "url.leadMusic", "url.icon", "url.cf", "url.kr", "url.lrc", "url.essence"}) {
            out.shortText(config(name));
        }
        out.text("");                               // song words
        out.text("");                               // resource config: none (see the README)
        out.text("");
        out.text("");                               // special time, skipped
        out.text("");                               // max speed skill
        out.text(config("share.normal"));
        out.text(config("share.original"));
        out.text(config("share.partIn"));
        out.text(config("share.random"));
        out.number(0);                              // player page ad: off
        out.text("");
        out.number(Integer.parseInt(config("agreement.version")));
        out.text("");
        out.text(config("share.extendSong"));
        out.text("");
        out.text("");
        out.text("");
        out.text(config("log.privinixUrl"));
        out.text(config("log.playerUrl"));
        out.number(Integer.parseInt(config("song.version")));
        out.text("");                               // secure, skipped
        out.text(String.valueOf(System.currentTimeMillis() / 1000));
        out.number(0);
        out.number(0);                              // gift link flag
        out.number(0);                              // message count
        out.number(0);                              // vote list time
        out.text(config("web.userCenter"));
        for (int i = 0; i < 3; i++) {               // mail service list, room private message, bot message
            out.text("");
        }
        out.number(0);
        for (int i = 0; i < 8; i++) {               // mail message and server, level-up image and url, speex path, three texts
            out.text("");
        }
        out.number(0);                              // announcement
        out.text("");
        out.text("");
        out.number(0);
        out.number(0);                              // overseas ip
        out.number(1);                              // local songs may be sung
        out.number(1);                              // and sung in chorus
        out.number(1);                              // local song protocol version
        out.number(0);
        out.number(Integer.parseInt(config("account.inactiveValidDays")) * 86400); // in seconds, as the app compares
        out.number(Integer.parseInt(config("song.tableVersion")));
        out.text("");                               // auction page
        out.number(1);                              // auction shown
        out.raw(new byte[]{0, 0});                  // no car config to fetch
        try {
            out.text(new JSONObject().put("a", config("url.notoneLrc")).put("e", config("url.chatVoice"))
                    .put("f", config("url.chatPhoto")).put("g", config("url.chatGift")).put("h", config("url.chatHead"))
                    .put("i", "1").put("b", 3).put("c", 100)
                    .put("recorderVer", Integer.parseInt(config("audio.recorderVer"))).put("HeroOkWS", LiveSocket.url())
                    .put("isYoungstersMode", Integer.parseInt(config("youngsters.mode")))
                    .put("youngstersModeIntervals", Integer.parseInt(config("youngsters.intervalSeconds")))
                    .put("kUrls", hosts("api")).put("kBaseUrls", hosts("base"))
                    .put("NeedLowHttp", 1).put("AccessGeTime", Integer.parseInt(config("http.slowMillis"))).toString());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return out.bytes.toByteArray();
    }

    private static final class Fields {
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();

        void raw(byte[] data) {
            bytes.write(data, 0, data.length);
        }

        void number(int value) {
            raw(new byte[]{(byte) value, (byte) (value >> 8), (byte) (value >> 16), (byte) (value >> 24)});
        }

        void text(String text) {
            byte[] data = text.getBytes(StandardCharsets.UTF_8);
            number(data.length);
            raw(data);
        }

        void shortText(String text) {
            byte[] data = text.getBytes(StandardCharsets.UTF_8);
            bytes.write(data.length);
            raw(data);
        }
    }
}
