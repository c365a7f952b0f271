// Part of the backend's replacement (stubs/server), which stands in for the app's backend server.
package server;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The backend's replacement: each user's mailbox (seeded from people-mail.tsv for every
 * user on first look), receiving one reward or all of them, and the thanks mail that goes back to a
 * sender's mailbox.
 */
final class PeopleMail {
    static final class Mail {
        final int id;
        final String sender;
        final String receiver;
        final int type;
        final String title;
        final String content;
        final int rewardType;
        final int rewardCount;
        final String date = PeopleService.now();
        boolean read;
        boolean received;

        Mail(int id, String sender, String receiver, int type, String title, String content, int rewardType, int rewardCount) {
            this.id = id;
            this.sender = sender;
            this.receiver = receiver;
            this.type = type;
            this.title = title;
            this.content = content;
            this.rewardType = rewardType;
            this.rewardCount = rewardCount;
        }
    }

    private static final Map<String, List<Mail>> BOXES = new ConcurrentHashMap<>();
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);
    /** Coins (reward type 0) and gold (type 1) received from the mailbox by each user. */
    static final Map<String, int[]> BALANCES = new ConcurrentHashMap<>();

    private PeopleMail() {
    }

    static void register() {
        Server.route("/api/GetMailboxList", PeopleMail::list);
        Server.route("/api/RecMailboxReaword", PeopleMail::receiveOne);
        Server.route("/api/ReceiveAllMailBoxReward", PeopleMail::receiveAll);
        Server.route("/api/SendThanksMail", PeopleMail::thanks);
    }

    /** The user's mails, seeded on first look: sender, type, title, content, reward type, count. */
    static List<Mail> box(String userId) {
        return BOXES.computeIfAbsent(userId, id -> {
            List<Mail> mails = new CopyOnWriteArrayList<>();
            for (String line : Server.data("people-mail.tsv")) {
                String[] f = line.split("\t");
                if (!f[0].equals(id)) {
                    mails.add(new Mail(NEXT_ID.getAndIncrement(), f[0], id, Integer.parseInt(f[1]), f[2], f[3],
                            Integer.parseInt(f[4]), Integer.parseInt(f[5])));
                }
            }
            return mails;
        });
    }

    static int unread(String userId) {
        int count = 0;
        for (Mail mail : box(userId)) {
            count += mail.read ? 0 : 1;
        }
        return count;
    }

    /** LiveApiClient.parseMailboxList: "a" rows a1 sender .. a14; a8 the mail's id. */
    private static Reply list(Request req) {
        String userId = req.userId();
        if (Users.get(userId) == null) {
            return Reply.json(PeopleService.obj("o", "1"));
        }
        int page = Math.max(1, req.intParam("page", 1));
        int size = Math.max(1, req.intParam("page_size", 20));
        JSONArray rows = new JSONArray();
        List<Mail> mails = new ArrayList<>(box(userId));
        java.util.Collections.reverse(mails);
        for (int i = (page - 1) * size; i < mails.size() && rows.length() < size; i++) {
            Mail mail = mails.get(i);
            rows.put(PeopleService.obj("a1", mail.sender, "a2", mail.receiver, "a3", mail.content, "a4", mail.type,
                    "a5", mail.title, "a6", mail.date, "a7", mail.read ? "0" : "1", "a8", mail.id,
                    "a9", mail.received ? 1 : 0, "a11", mail.rewardType == 0 ? "金币" : "金条",
                    "a13", mail.received ? 0 : mail.rewardCount));
            mail.read = true;
        }
        return Reply.json(PeopleService.obj("o", "0", "a", rows));
    }

    private static JSONArray claim(String userId, List<Mail> mails) {
        JSONArray rewards = new JSONArray();
        int[] balance = BALANCES.computeIfAbsent(userId, k -> new int[2]);
        for (Mail mail : mails) {
            if (!mail.received && mail.rewardCount > 0) {
                mail.received = true;
                balance[mail.rewardType == 0 ? 0 : 1] += mail.rewardCount;
                rewards.put(PeopleService.obj("a1", mail.rewardType, "a2", mail.rewardCount));
            }
        }
        return rewards;
    }

    /** LiveApiClient.parseMailboxRewardResult: "a" rewards (a1 type, a2 count), "b" coins, "c" gold. */
    private static Reply receiveOne(Request req) {
        String userId = req.userId();
        List<Mail> found = new ArrayList<>();
        for (Mail mail : box(userId)) {
            if (String.valueOf(mail.id).equals(req.param("mailbox_id"))) {
                found.add(mail);
            }
        }
        JSONArray rewards = claim(userId, found);
        if (rewards.length() == 0) {
            return Reply.json(PeopleService.obj("o", "1", "m", found.isEmpty() ? "邮件不存在" : "奖励已领取"));
        }
        int[] balance = BALANCES.get(userId);
        return Reply.json(PeopleService.obj("o", "0", "a", rewards, "b", balance[0], "c", balance[1]));
    }

    /** Body "uId=..."; every reward not yet received, or the "nothing to receive" row (type 3). */
    private static Reply receiveAll(Request req) {
        String userId = req.first("uId");
        if (Users.get(userId) == null) {
            return Reply.json(PeopleService.obj("o", "1", "m", "用户不存在"));
        }
        return Reply.json(PeopleService.obj("o", "0", "a", claim(userId, box(userId))));
    }

    /** A thanks mail from send_user_id to rec_user_id for mail id. */
    private static Reply thanks(Request req) {
        String from = req.param("send_user_id");
        String to = req.param("rec_user_id");
        Mail thanked = null;
        for (Mail mail : box(from)) {
            if (String.valueOf(mail.id).equals(req.param("id")) && mail.sender.equals(to)) {
                thanked = mail;
            }
        }
        if (thanked == null || Users.get(to) == null) {
            return Reply.json(PeopleService.obj("o", 1, "m", "邮件不存在"));
        }
        box(to).add(new Mail(NEXT_ID.getAndIncrement(), from, to, 2, "感谢信",
                PeopleService.nick(from) + "感谢你的《" + thanked.title + "》", 0, 0));
        return Reply.json(PeopleService.obj("o", 0));
    }
}
