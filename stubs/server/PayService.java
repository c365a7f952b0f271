// Part of the backend's replacement (stubs/server), which stands in for the app's backend server.
package server;

import com.welrafen.kcrypt.KCryptor;

import org.json.JSONObject;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The backend's replacement for pay, VIP, purchase records and logs (a billing stand-in: nothing is ever paid).
 * Every user's diamond and coin balance starts at 0 and changes only by a test's own call to
 * {@link #setBalance} or by spending diamonds on coins. Orders are issued and stay unpaid; no user is
 * VIP. The pay secret is no payment: it is the verify code a signed-in user is issued and many ordinary
 * requests carry ({@link #verified}). The log host keeps each uploaded line ({@link #logs}).
 */
public final class PayService {
    /** Coins one diamond buys. */
    static final int COINS_PER_DIAMOND = 10;
    /** Diamonds one song of a paid list costs. */
    static final int SONG_PRICE = 2;

    private static final Map<String, int[]> BALANCES = new ConcurrentHashMap<>();
    private static final Map<String, String> ORDERS = new ConcurrentHashMap<>();
    private static final Map<String, String> SECRETS = new ConcurrentHashMap<>();
    private static final List<String> LOGS = new ArrayList<>();
    private static final AtomicInteger NEXT_ORDER = new AtomicInteger(1);

    private PayService() {
    }

    /** A test's own call: sets the user's diamond and coin balance. */
    public static void setBalance(String userId, int diamonds, int coins) {
        BALANCES.put(userId, new int[] {diamonds, coins});
    }

    public static int diamonds(String userId) {
        return balance(userId)[0];
    }

    public static int coins(String userId) {
        return balance(userId)[1];
    }

    /** The orders issued, by number, each with what it was for; none is ever paid. */
    public static Map<String, String> orders() {
        return ORDERS;
    }

    /** The lines uploaded to the log path (for instance "/api/UploadAccessLogurl"), oldest first. */
    public static List<String> logs(String path) {
        List<String> lines = new ArrayList<>();
        synchronized (LOGS) {
            for (String entry : LOGS) {
                if (entry.startsWith(path + "\t")) {
                    lines.add(entry.substring(path.length() + 1));
                }
            }
        }
        return lines;
    }

    static void register() {
        Server.route("/api/RequestOrderNo", PayService::requestOrderNo);
        Server.route("/api/Pay", PayService::payPage);
        Server.route("/api/PayUrlOfSony", PayService::payPage);
        if (Server.find("/api/GetResult") == null) {
            Server.route("/api/GetResult", PayService::orderResult);
        }
        Server.route("/api/GooglePayAddDiamond", req ->
                Reply.json(new JSONObject().put("errcode", 1).put("msg", "未找到该订单的支付记录")));
        Server.route("/api/GetDiamond", req -> Reply.text(String.valueOf(diamonds(req.userId()))));
        Server.route("/api/GetPaySecret", PayService::paySecret);
        Server.route("/api/GetVipStatus", req -> Reply.ok("0"));
        Server.route("/api/BuyCoinByDiamond", PayService::buyCoin);
        Server.route("/api/ConsumeDinamondCoin", PayService::consume);
        Server.route("/api/ExchGold", PayService::exchangeGold);
        Server.route("/api/LiveMulSongPayInfo", req -> Reply.json(new JSONObject().put("o", "0").put("a", 1)
                .put("b", Math.max(req.intParam("count", 1), 1) * SONG_PRICE).put("c", coins(req.userId()))));
        Server.route("/api/RecommendAppFee", req -> recommendApps(true));
        Server.route("/api/RecommendAppNoFee", req -> recommendApps(false));
        Server.route("/api/HifiveApiStatusCode", req -> Reply.bytes("application/octet-stream", KCryptor.encrypt(
                new JSONObject().put("o", 3).put("t", 0).put("m", "版权校验未通过").toString().getBytes(StandardCharsets.UTF_8))));
        for (String path : new String[] {"/api/AddkuroTaoAdLog", "/api/AddUploadSongFailLog2", "/api/FilterWordsLogurl",
                "/api/KliveLog", "/api/KliveLog2", "/api/KuroRecordLog", "/api/PrivinixLog", "/api/UploadSpeechlog",
                "/api/UploadTestfile", "/api/YoutubeFailUpload", "/api/SongDownOvertime"}) {
            Server.route(path, req -> {
                if (req.path.equals("/api/KliveLog") && !verified(req.userId(), req.param("code"))) {
                    return Reply.fail(1, "校验码错误");
                }
                keep(req.path, req.body.length == 0 ? req.params.toString() : printable(req.body));
                return Reply.ok(null);
            });
        }
        Server.route("/api/UploadPlayerLog", req -> keepText(req, "0"));
        Server.route("/api/UploadClinetInfo", req -> keepText(req, "0"));
        Server.route("/api/UpdateRemoveAdServer", req -> Reply.text("0"));
        Server.route("/api/SongUserecordLog", PayService::songUseLog);
        Server.route("/api/UploadAccessLogurl", PayService::accessLog);
        Server.route("/api/AppExtmsgLogurl", PayService::extMsgLog);
    }

    /** The signed-in user's pay secret ("a"), the same for the whole start; "o" 1 when signed out. */
    private static Reply paySecret(Request req) throws Exception {
        String user = req.userId();
        if (Users.get(user) == null) {
            return Reply.json(new JSONObject().put("o", "1").put("m", "请先登录"));
        }
        return Reply.json(new JSONObject().put("o", "0")
                .put("a", SECRETS.computeIfAbsent(user, id -> Long.toHexString(Double.doubleToLongBits(Math.random())))));
    }

    /** Whether the code is the pay secret issued to this user (the check of every request that carries it). */
    static boolean verified(String userId, String code) {
        String secret = userId == null ? null : SECRETS.get(userId);
        return secret != null && secret.equals(code);
    }

    private static int[] balance(String userId) {
        return BALANCES.computeIfAbsent(userId == null ? "" : userId, id -> new int[2]);
    }

    /** Issues an order number for the order the app describes; it stays unpaid. */
    private static Reply requestOrderNo(Request req) throws Exception {
        String fee = req.param("fee").trim();
        if (fee.isEmpty() || req.param("imei").isEmpty()) {
            return Reply.xml("<order error_code=\"1\" no=\"\"/>");
        }
        String no = "P" + System.currentTimeMillis() % 100000000L + String.format("%04d", NEXT_ORDER.getAndIncrement());
        ORDERS.put(no, "unpaid\tfee=" + fee + "\tname=" + req.param("name") + "\tserviceType=" + req.param("serviceType"));
        return Reply.xml("<order error_code=\"0\" no=\"" + no + "\"/>");
    }

    /** The web payment page: there is no payment here, so an issued order only shows as unpaid. */
    private static Reply payPage(Request req) throws Exception {
        String no = req.param("orderId");
        String text = ORDERS.containsKey(no) ? "订单 " + no + " 未支付：此处不提供支付" : "订单不存在";
        return Reply.bytes("text/html; charset=utf-8",
                ("<html><body><p>" + text + "</p></body></html>").getBytes(StandardCharsets.UTF_8));
    }

    /** The poll of an order: 2 (waiting for payment) for an issued order, 1 (failed) for any other. */
    private static Reply orderResult(Request req) throws Exception {
        int code = ORDERS.containsKey(req.param("orderId")) ? 2 : 1;
        return Reply.xml("<result><code>" + code + "</code><kind>0</kind></result>");
    }

    /** Buys coins with diamonds: 0 done (a coins, b diamonds left), 2 too few diamonds. */
    private static Reply buyCoin(Request req) throws Exception {
        String user = req.userId();
        int coin = req.intParam("coin", 0);
        JSONObject json = new JSONObject();
        synchronized (BALANCES) {
            int[] balance = balance(user);
            int cost = (coin + COINS_PER_DIAMOND - 1) / COINS_PER_DIAMOND;
            if (user.isEmpty() || coin <= 0) {
                json.put("o", 1);
            } else if (balance[0] < cost) {
                json.put("o", 2);
            } else {
                balance[0] -= cost;
                balance[1] += coin;
                json.put("o", 0).put("a", balance[1]).put("b", balance[0]);
            }
        }
        return Reply.bytes("application/octet-stream", KCryptor.encrypt(json.toString().getBytes(StandardCharsets.UTF_8)));
    }

    /** Spends diamonds and coins together: 0 done, 2 when either balance is short. */
    private static Reply consume(Request req) throws Exception {
        int diamond = req.intParam("diamond", -1);
        int coin = req.intParam("coin", -1);
        JSONObject json = new JSONObject();
        synchronized (BALANCES) {
            int[] balance = balance(req.userId());
            if (req.userId().isEmpty() || diamond < 0 || coin < 0) {
                json.put("o", 1).put("e", "参数错误");
            } else if (!verified(req.userId(), req.param("verify_code"))) {
                json.put("o", 1).put("e", "校验码错误");
            } else if (balance[0] < diamond || balance[1] < coin) {
                json.put("o", 2).put("c", balance[0]).put("d", balance[1]).put("e", "余额不足");
            } else {
                balance[0] -= diamond;
                balance[1] -= coin;
                json.put("o", 0).put("a", diamond).put("b", coin).put("c", balance[0]).put("d", balance[1]);
            }
        }
        return Reply.json(json);
    }

    /** Exchanges diamonds for coins; the body is five little-endian ints: platform, channel, user, diamonds, coins. */
    private static Reply exchangeGold(Request req) throws Exception {
        if (req.body.length < 20) {
            return Reply.json(new JSONObject().put("o", "1"));
        }
        ByteBuffer in = ByteBuffer.wrap(req.body).order(ByteOrder.LITTLE_ENDIAN);
        in.getInt();
        in.getInt();
        String user = String.valueOf(in.getInt());
        int diamond = in.getInt();
        int gold = in.getInt();
        synchronized (BALANCES) {
            int[] balance = balance(user);
            if (diamond <= 0 || gold != diamond * COINS_PER_DIAMOND) {
                return Reply.json(new JSONObject().put("o", "1"));
            }
            if (balance[0] < diamond) {
                return Reply.json(new JSONObject().put("o", "2").put("a", String.valueOf(diamond - balance[0])));
            }
            balance[0] -= diamond;
            balance[1] += gold;
        }
        return Reply.json(new JSONObject().put("o", "0"));
    }

    /** The recommended apps of data/pay_apps.tsv (fee or free, name, download address) as the XML AppListXmlHandler reads. */
    private static Reply recommendApps(boolean fee) throws Exception {
        StringBuilder xml = new StringBuilder("<apps>");
        for (String line : Server.data("pay_apps.tsv")) {
            String[] f = line.split("\t");
            if (f.length >= 3 && ("fee".equals(f[0]) == fee)) {
                xml.append("<app><name>").append(f[1]).append("</name><url>").append(f[2]).append("</url></app>");
            }
        }
        return Reply.xml(xml.append("</apps>").toString());
    }

    /**
     * The song-use log: platform, then the version, the pay secret and the JSON list of entries ("j" the
     * user), each after its little-endian length; kept when the secret is that user's.
     */
    private static Reply songUseLog(Request req) throws Exception {
        ByteBuffer in = ByteBuffer.wrap(req.body).order(ByteOrder.LITTLE_ENDIAN);
        String[] fields = new String[3];
        try {
            in.getInt();
            for (int i = 0; i < fields.length; i++) {
                byte[] text = new byte[in.getInt()];
                in.get(text);
                fields[i] = new String(text, StandardCharsets.UTF_8);
            }
            org.json.JSONArray entries = new org.json.JSONArray(fields[2]);
            if (entries.length() == 0 || !verified(entries.getJSONObject(0).optString("j"), fields[1])) {
                return Reply.json(new JSONObject().put("o", 1).put("m", "校验码错误"));
            }
        } catch (RuntimeException | org.json.JSONException e) {
            return Reply.json(new JSONObject().put("o", 1).put("m", "数据错误"));
        }
        keep(req.path, fields[2]);
        return Reply.json(new JSONObject().put("o", 0));
    }

    private static Reply keepText(Request req, String answer) throws Exception {
        keep(req.path, req.body.length == 0 ? req.params.toString() : printable(req.body));
        return Reply.text(answer);
    }

    /** The slow-response log: a gzip of a tagged list of (milliseconds, address, status) entries; "0" tells the uploader it may drop them. */
    private static Reply accessLog(Request req) throws Exception {
        ByteBuffer in = ByteBuffer.wrap(gunzip(req.body)).order(ByteOrder.LITTLE_ENDIAN);
        in.position(4 + in.getInt());
        while (in.remaining() >= 10) {
            int millis = in.getInt();
            byte[] url = new byte[in.getInt()];
            in.get(url);
            keep(req.path, millis + "\t" + new String(url, StandardCharsets.UTF_8) + "\t" + in.getShort());
        }
        return Reply.text("0");
    }

    /** The message-extension log: a gzip of a tagged list of (title, position, size, path) records. */
    private static Reply extMsgLog(Request req) throws Exception {
        ByteBuffer in = ByteBuffer.wrap(gunzip(req.body)).order(ByteOrder.LITTLE_ENDIAN);
        in.position(4 + in.getInt());
        while (in.remaining() >= 24) {
            byte[] title = new byte[in.getInt()];
            in.get(title);
            long position = in.getLong();
            long size = in.getLong();
            byte[] path = new byte[in.getInt()];
            in.get(path);
            keep(req.path, new String(title, StandardCharsets.UTF_8) + "\t" + position + "\t" + size + "\t"
                    + new String(path, StandardCharsets.UTF_8));
        }
        return Reply.text("0");
    }

    private static void keep(String path, String line) {
        synchronized (LOGS) {
            LOGS.add(path + "\t" + line);
        }
        System.out.println("[server] log " + path + " " + line);
    }

    private static byte[] gunzip(byte[] data) throws Exception {
        if (data.length < 2 || (data[0] & 0xff) != 0x1f || (data[1] & 0xff) != 0x8b) {
            return data;
        }
        try (java.util.zip.GZIPInputStream in = new java.util.zip.GZIPInputStream(new java.io.ByteArrayInputStream(data))) {
            return Request.readAll(in);
        }
    }

    /** The body as text, control bytes shown as dots. */
    private static String printable(byte[] body) {
        String text = new String(body, StandardCharsets.UTF_8);
        StringBuilder out = new StringBuilder();
        for (char c : text.toCharArray()) {
            out.append(c < 0x20 && c != '\t' ? '.' : c);
        }
        return out.toString();
    }
}
