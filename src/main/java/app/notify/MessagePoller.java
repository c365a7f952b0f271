package app.notify;

import app.api.LiveApiClient;

import bean.FootMarkResult;
import bean.UserStarSongResult;

import exception.DataException;
import exception.NetworkException;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import app.chorus.download.UserSession;
import model.RewardItem;
import model.UserStarSongItem;

/**
 * Star song requests of the current user, and a once-a-second tick while star records are on
 * screen so their rows can refresh.
 */
public class MessagePoller {

    /** Set once a record was added to the star list; the star song screen consumes it on resume. */
    public static boolean isRunning = false;

    public interface TickListener {
        void onTick();
    }

    private static final long TICK_MS = 1000L;

    private final LiveApiClient apiClient = new LiveApiClient();
    private TickListener tickListener;
    private ArrayList<UserStarSongItem> records;
    private Timer timer;

    public void setTickListener(TickListener tickListener) {
        this.tickListener = tickListener;
    }

    public void setRecords(ArrayList<UserStarSongItem> records) {
        this.records = records;
    }

    /** Ticks only when there are records to refresh. */
    public synchronized void startTimer() {
        if (timer != null || records == null || records.isEmpty()) {
            return;
        }
        timer = new Timer("star-song-tick", true);
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                TickListener listener = tickListener;
                if (listener != null) {
                    listener.onTick();
                }
            }
        }, TICK_MS, TICK_MS);
    }

    public synchronized void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /** One page of the user's star records after the given last record id (null for the first). */
    public UserStarSongResult requestStarRecords(String cursor) throws DataException, NetworkException {
        return apiClient.getUserStarSongList(UserSession.getInstance().getUserId(), cursor);
    }

    /** One page of the user's star foot marks. */
    public FootMarkResult requestFootprints(int page) throws DataException, NetworkException {
        return apiClient.getFootMarkList(UserSession.getInstance().getUserId(), page);
    }

    public ArrayList<RewardItem> receiveReward(String userId, String starRecordId) throws NetworkException, DataException {
        return apiClient.getStarRecordReward(userId, starRecordId);
    }

    public ArrayList<RewardItem> receiveAllRewards(String userId) throws NetworkException, DataException {
        return apiClient.receiveAllStarReward(userId);
    }
}
