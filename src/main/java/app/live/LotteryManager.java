package app.live;

import org.json.JSONObject;

import util.Logger;

/**
 * The room's lottery as its JSON messages announce it: the latest payload is kept, each new one
 * replacing the one before.
 */
public class LotteryManager {
    private JSONObject latest;

    public synchronized void handleLottery(JSONObject json) {
        if (json == null) {
            return;
        }
        latest = json;
        Logger.kLog("lottery: " + json);
    }
}
