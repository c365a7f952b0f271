/*
 * Counts seconds down on a background thread and shows each value in a TextView as hours, minutes
 * and seconds followed by a fixed suffix. start sets the count and listener under a lock and
 * starts the tick thread if none is alive. Each tick sleeps a second, posts the current value to a
 * Handler, then decrements. The Handler updates the text and notifies the listener on its own
 * thread.
 */
package app.fashion;

import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import app.live.gift.OnSecondsChangedListener;

import java.util.concurrent.locks.ReentrantLock;

public class CountdownTimer {
    private volatile int remainingSeconds;
    private volatile boolean running;
    private Handler handler;
    private ReentrantLock lock = new ReentrantLock();
    private Thread timerThread;
    private OnSecondsChangedListener listener = null;

    public CountdownTimer(TextView textView) {
        if (textView != null) {
            // new Handler() binds to the constructing thread's Looper, so the timer must be built
            // on a thread that has one, normally the UI thread. With a null TextView no handler
            // exists, and the tick thread stops at its first tick.
            handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    if (msg.what == 1) {
                        int seconds = msg.arg1;
                        textView.setText(CountdownFormatter.formatCountdown(seconds));
                        if (listener != null) {
                            listener.onSecondsChanged(seconds);
                        }
                    }
                }
            };
        }
    }

    public void start(int seconds, OnSecondsChangedListener listener) {
        lock.lock();
        try {
        this.listener = listener;
        this.remainingSeconds = seconds;
        running = true;
        // A call creates the thread only when no loop is running. Later calls just reset listener and
        // remainingSeconds, which a running loop reads.
        if (timerThread == null || !timerThread.isAlive()) {
            timerThread = new Thread() {
                @Override
                public void run() {
                    while (running && remainingSeconds >= 0) {
                        try {
                            sleep(1000);
                            // Holding the lock while reading and decrementing keeps a concurrent
                            // start from resetting the count mid-tick.
                            lock.lock();
                            Message msg = Message.obtain();
                            msg.what = 1;
                            msg.arg1 = remainingSeconds;
                            if (handler != null) {
                                handler.sendMessage(msg);
                                // Trace for start(2): ticks post 2, 1 and 0 at one-second
                                // intervals; the count then reaches -1 and the thread ends.
                                remainingSeconds--;
                                if (remainingSeconds < 0) {
                                    timerThread = null;
                                    break;
                                }
                            } else {
                                break;
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        } finally {
                            lock.unlock();
                        }
                    }

                }
            };
            timerThread.start();
        }
        } finally {
            lock.unlock();
        }

    }

    static class CountdownFormatter {

        public static String formatCountdown(int seconds) {
            int hour = 0;
            int minute = 0;
            if (seconds <= 0) {
                return "00:00:00后免费";
            } else {
                // Example: 3725 gives hour 1, leaving 125, then minute 2 and 5 seconds, shown as
                // 01:02:05. Values under 10 get a leading zero; hours of 100 or more print all
                // their digits.
                hour = seconds / 3600;
                if (hour > 0) {
                    seconds -= hour * 3600;
                }

                minute = seconds / 60;
                if (minute > 0) {
                    seconds -= minute * 60;
                }

                return (new StringBuilder()).append(hour >= 10 ? "" + hour : "0" + hour).append(":").append(minute >= 10 ? "" + minute : "0" + minute).append(":").append(seconds >= 10 ? "" + seconds : "0" + seconds).append("后免费").toString();
            }
        }
    }

}
