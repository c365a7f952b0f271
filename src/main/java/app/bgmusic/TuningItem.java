package app.bgmusic;

import java.util.ArrayList;

import app.gift2.GiftMessage;
import app.util.JsonUtil;
import bgmusic.LyricsState;

/**
 * The room's type-15 messages (those with extra content), played one after the other. The head
 * of the queue is the one playing: its id, its file ("url" of the extra content) and its sender.
 */
public class TuningItem extends LyricsState {
    private final ArrayList<GiftMessage> items = new ArrayList<>();

    public synchronized void add(GiftMessage msg) {
        if (msg == null) {
            return;
        }
        items.add(msg);
        if (items.size() == 1) {
            playHead();
        }
    }

    /** A copy, so the caller may walk it while messages arrive. */
    public synchronized ArrayList<GiftMessage> getItems() {
        return new ArrayList<>(items);
    }

    public synchronized boolean isActive() {
        return !items.isEmpty() && isPlaying();
    }

    /** The sender of the message playing; empty when none plays. */
    public synchronized String getUserId() {
        if (items.isEmpty() || items.get(0).getSendUserId() == null) {
            return "";
        }
        return items.get(0).getSendUserId();
    }

    /** Drops the message playing and goes on with the next one. */
    public synchronized void reset() {
        if (!items.isEmpty()) {
            items.remove(0);
        }
        playHead();
    }

    /** Plays the head again when it stopped, e.g. after the room came back to the front. */
    public synchronized void refresh() {
        if (!items.isEmpty() && !isPlaying()) {
            playHead();
        }
    }

    public synchronized void clear() {
        items.clear();
        release();
    }

    private void playHead() {
        if (items.isEmpty()) {
            release();
            return;
        }
        GiftMessage head = items.get(0);
        String url = head.otherMsgContent != null ? JsonUtil.getString(head.otherMsgContent, "url") : null;
        play(head.getMsgId(), url);
    }
}
