/*
 * Counts down whole seconds on a background thread and shows each value in a text view through a
 * Handler, also passing it to a listener. start8 sets the seconds and listener and starts a thread
 * only when none is attached. stop and release detach the thread by nulling timerThread, which the
 * loop compares with itself, and release also drops the handler under the lock each tick takes.
 */
package app.live.gift;

import android.os.Handler;
import android.os.Message;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.hero.ui.R;

import java.util.concurrent.locks.ReentrantLock;

/**
 * 倒计时计时管理
 */
public class CountdownTimer {

    private int remainingSeconds;
    private boolean running;
    private volatile Thread timerThread;
    private Handler handler;
    private OnSecondsChangedListener listener;
    private ReentrantLock lock = new ReentrantLock();

    /**
     * The no-argument Handler binds to the Looper of the thread that builds it, so construct this
     * on a thread that has one; with a null layout no handler exists and the loop ends after its
     * first sleep.
     */
    public CountdownTimer(LinearLayout countDown) {
        listener = null;

        if (countDown != null) {
            TextView countDownText = (TextView) countDown.findViewById(R.id.countDownTxt);

            handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    if (msg.what == 1) {
                        int second = msg.arg1;
                        String str = CountdownFormatter.format(second);
                        countDownText.setText(str);
                        if (listener != null) listener.onSecondsChanged(second);
                    }
                }
            };
        }
    }

    public void release() {
        running = false;
        // listener 不再需要持有引用
        if (listener != null) listener = null;
        // 停止线程自然退出循环
        if (timerThread != null) {
            // 不使用 interrupt，让线程自然结束
            timerThread = null;
        }
        // Holding the lock here means a tick either posts before the handler is cleared, and that
        // message is then removed, or it sees null and returns.
        lock.lock();
        // 清除 Handler 的回调和消息，避免泄漏
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        lock.unlock();
    }

    public void start8(int remainingSeconds, OnSecondsChangedListener l) {
        this.listener = l;
        this.remainingSeconds = remainingSeconds;
        running = true;

        // An attached thread keeps running and picks up the new seconds and listener; a detached
        // one sees timerThread != this and exits, while a fresh thread starts here.
        if (timerThread == null) {
            timerThread = new Thread() {
                @Override
                public void run() {
                    while (running && timerThread == this && CountdownTimer.this.remainingSeconds >= 0) {
                        try {
                            Thread.sleep(1000);
                            Message msg = Message.obtain();
                            msg.what = 1;
                            // The value is posted before it is decremented, so a start of 3 shows
                            // 3, 2, 1, 0 over four seconds and the loop ends at -1.
                            msg.arg1 = CountdownTimer.this.remainingSeconds;
                            lock.lock();
                            if (handler != null && timerThread == this) {
                                handler.sendMessage(msg);
                                CountdownTimer.this.remainingSeconds--;
                            } else {
                                return;
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        } finally {
                            lock.unlock();
                        }
                    }
                    // Clears the field only if no newer thread has replaced this one.
                    if (timerThread == this) timerThread = null;
                }
            };
            timerThread.start();
        }
    }

    /**
     * Ends the loop at its next check and leaves the handler in place. A tick that is already
     * asleep returns without posting.
     */
    public void stop() {
        running = false;
        if (listener != null) listener = null;
        if (timerThread != null) timerThread = null;
    }

    // 内部类（用于格式化文本）
    static class CountdownFormatter {
        public static String format(int seconds) {
            // Example: 3725 seconds gives 1 hour with 125 left, then 2 minutes and 5 seconds, so
            // 01:02:05 after the prefix; 100 hours or more print unpadded in full.
            if (seconds <= 0) return "推广倒计时  00:00:00";

            int hours = seconds / 3600;
            if (hours > 0) seconds -= hours * 3600;
            int minutes = seconds / 60;
            if (minutes > 0) seconds -= minutes * 60;

            return "推广倒计时  " +
                    (hours >= 10 ? hours + "" : "0" + hours) + ":" +
                    (minutes >= 10 ? minutes + "" : "0" + minutes) + ":" +
                    (seconds >= 10 ? seconds + "" : "0" + seconds);
        }
    }
}
