/*
 * Looks up user profile data for ViewState items off the main thread and announces updated items
 * on the EventBus under liveUserInfoKey. enqueue adds items, skipping user ids already waiting, to
 * a list guarded by queueLock; a worker thread started by the constructor inspects the head every
 * 100 ms unless paused. An item that already has an avatar URL is announced at once, one found in
 * the LiveManager cache is updated and announced, and anything else goes to a five-thread pool
 * whose UserInfoTask fetches it through RoomApi. setLoadLimit prunes the list by level, and stop
 * ends the worker, the pool and the queue.
 */
package app.util;

import app.api.EventBus;
import app.api.RoomApi;
import app.gift2.UserInfo;
import app.gift2.ViewState;
import app.live.LiveManager;

import com.app.hero.ui.context.HeroApplication;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.ReentrantLock;

public class LoadQueue {
    /**
     * One background fetch for a single item; level is the item's count captured at construction,
     * so later changes to the count do not affect the range check.
     */
    private class UserInfoTask implements Runnable {
        private String userId = null;
        private ViewState item = null;
        private int level = 0;

        public UserInfoTask(ViewState item) {
            this.userId = item.getState().getUserId();
            this.item = item;
            this.level = item.getCount();
        }

        private void saveUserInfo() {
            Logger.kLog("更新资料3 ");
            EventBus.getInstance().post("liveUserInfoKey", this.item);

        }

        @Override
        public void run() {
            // In the ready state every task runs; in the resumed state only tasks whose level lies
            // in [minLoadLevel, maxLoadLevel] run, and in the paused state none do. E.g. resumed
            // with limits 0..10 skips a level 12 task.
            if (state != stateReady && (state != stateResumed || level > maxLoadLevel || level < minLoadLevel)) {
                return;
            }

            final UserInfo user = loadUserInfo(userId);
            // A failed or empty lookup drops the item silently; on success the item is updated on
            // this pool thread and announced on the main thread.
            if (user != null) {
                this.item.setState(user);
            } else {
                return;
            }

            HeroApplication.postToMainThread(() -> {
                saveUserInfo();
            });
        }

    }

    /**
     * This and saveLiveUserInfo both post the item under liveUserInfoKey; processQueue calls them
     * from its cache-hit and avatar-present branches.
     */
    private static void cacheLiveUserInfo(ViewState item) {
        EventBus.getInstance().post("liveUserInfoKey", item);

    }

    private static void saveLiveUserInfo(ViewState item) {
        EventBus.getInstance().post("liveUserInfoKey", item);
    }

    /**
     * Thread count of the fetch pool that ensureExecutor creates lazily.
     */
    private final int poolSize = 5;

    /**
     * Codes for state; the initial ready state skips the level check in UserInfoTask.
     */
    public final int stateReady = 0;
    public final int statePaused = 1;
    public final int stateResumed = 2;

    private final Object waitLock = new Object();

    /**
     * Written by pause and resume and read by the worker and pool threads, hence volatile.
     */
    private volatile int state = stateReady;
    /**
     * Both limits start at 0, so until setLoadLimit is called a resumed queue runs only tasks
     * whose level is 0.
     */
    private volatile int minLoadLevel = 0;
    private volatile int maxLoadLevel = 0;

    private ExecutorService executor = null;
    private RoomApi userInfoLoader = null;
    private ReentrantLock queueLock = new ReentrantLock();
    private ArrayList<ViewState> queue = new ArrayList<>();

    private volatile boolean running = true;

    public LoadQueue() {
        userInfoLoader = new RoomApi();
        startWorker();
    }

    private void ensureExecutor() {
        // Called under this object's monitor, as stop is, so no pool is created once stop has
        // cleared running.
        if (this.executor == null && running) {
            this.executor = Executors.newFixedThreadPool(poolSize);
        }
    }

    private UserInfo loadUserInfo(String userId) {
        UserInfo user = null;
        try {
            // Fetches for the current room and hands the result to the LiveManager cache; any
            // exception yields null.
            user = userInfoLoader.getRoomMemberInfo(userId, LiveManager.getInstance().getRoomId());
            LiveManager.getInstance().updateUserCache(user);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return user;
    }

    private boolean isQueued(ViewState Item) {
        // Duplicates are detected by user id; items with a null user id never count as queued.
        if (Item.getState().getUserId() != null) {
            queueLock.lock();
            for (ViewState queueItem : queue) {
                if (Item.getState().getUserId().equals(queueItem.getState().getUserId())) {
                    queueLock.unlock();
                    return true;
                }
            }
            queueLock.unlock();
        }
        return false;
    }

    private void processQueue() {
        while (running) {
            try {
                // While paused the list is left alone but the loop keeps sleeping, so resume takes
                // effect within about 100 ms.
                if (state != statePaused) {
                    // Only the peek is locked; the lock is released during the work, so enqueue
                    // can add items meanwhile.
                    queueLock.lock();
                    ArrayList<ViewState> jobQueue = this.queue;
                    ViewState head = jobQueue != null && jobQueue.size() > 0 ? jobQueue.get(0) : null;
                    queueLock.unlock();
                    if (jobQueue != null && head != null) {
                        ViewState item = head;
                        if (item != null) {
                            UserInfo info = item.getState();
                            if (info != null) {
                                if (info.getAvatarUrl() != null && info.getAvatarUrl().trim().length() > 0) {
                                    Logger.kLog("更新资料1 ");
                                    //保存直播用户数据
                                    HeroApplication.postToMainThread(() -> {
                                        saveLiveUserInfo(item);
                                    });
                                } else if (info.getAvatarUrl() == null || info.getAvatarUrl().trim().length() <= 0) {
                                    UserInfo ui = LiveManager.getInstance().findUser(info.getUserId(), null);
                                    if (ui == null) {
                                        // 加入加载队列
                                        synchronized (this) {
                                            ensureExecutor();
                                            if (this.executor != null) {
                                                this.executor.submit(new UserInfoTask(item));
                                            }
                                        }
                                    } else {
                                        Logger.kLog("使用缓存更新资料2 ");
                                        //事件通知更新缓存头像
                                        item.setState(ui);
                                        HeroApplication.postToMainThread(() -> {
                                            cacheLiveUserInfo(item);
                                        });
                                    }
                                }
                            }
                            // The head is removed after whichever branch ran, including when its
                            // state was null, so each item is handled once.
                            queueLock.lock();
                            jobQueue.remove(item);
                            queueLock.unlock();
                        }
                    }
                }
                // Polling interval; exceptions are caught per iteration so the worker thread
                // survives a failing item.
                Thread.sleep(100);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void startWorker() {
        // A plain thread that loops until stop clears running.
        new Thread(() -> {
            processQueue();
        }).start();
    }

    public void enqueue(ViewState item) {

        queueLock.lock();
        // Recreates the list if it is null; stop only clears it.
        if (this.queue == null) {
            this.queue = new ArrayList<ViewState>();
        }
        queueLock.unlock();
        // Null items or items without state are ignored.
        if (item != null && item.getState() != null && !isQueued(item)) {
            queueLock.lock();
            this.queue.add(item);
            queueLock.unlock();
        }
    }

    public void removeOutOfRange() {
        queueLock.lock();
        Iterator<ViewState> queueItor = this.queue.iterator();
        while (queueItor.hasNext()) {
            ViewState item = queueItor.next();
            // Removes null entries and entries whose count falls outside [minLoadLevel,
            // maxLoadLevel]; with the default 0..0 every item with a non-zero count is dropped.
            if (item == null) {
                queueItor.remove();
            } else if (item.getCount() > this.maxLoadLevel || item.getCount() < this.minLoadLevel) {
                queueItor.remove();
            }
        }
        queueLock.unlock();
    }

    public void setLoadLimit(int minLevel, int maxLevel) {
        Logger.kLog("setLoadLimit : " + minLevel + " " + maxLevel);
        // An inverted range such as (5, 2) is ignored and leaves the old limits.
        if (minLevel > maxLevel) {
            return;
        }

        this.minLoadLevel = minLevel;
        this.maxLoadLevel = maxLevel;
        removeOutOfRange();
    }

    public void stop() {
        synchronized (this) {
            // The worker notices this at its next loop check, after at most one 100 ms sleep.
            this.running = false;
            if (this.executor != null) {
                // shutdownNow interrupts running loads. ensureExecutor builds no new pool once
                // running is cleared.
                this.executor.shutdownNow();
                this.executor = null;
            }
        }

        queueLock.lock();
        if (queue != null) {
            this.queue.clear();
        }
        queueLock.unlock();
        this.running = false;
    }

    public void resume() {
        // Resuming makes tasks apply the level range and lets the worker take items again.
        this.state = stateResumed;

        synchronized (waitLock) {
            waitLock.notifyAll();
        }
    }

    public void pause() {
        // The worker stops taking items, and already submitted tasks return without fetching when
        // they start.
        this.state = statePaused;
    }

}
