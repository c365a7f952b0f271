package common;

import java.util.ArrayList;

/**
 * Gives a shown overlay (popup, picker) the first chance at the back key: the last one added that
 * consumes it wins, before the screen's own handling.
 */
public class BackPressDispatcher {

    public interface Handler {
        /** True when the back press was used (for instance to close the overlay). */
        boolean onBackPress();
    }

    private static final BackPressDispatcher instance = new BackPressDispatcher();

    private final ArrayList<Handler> handlers = new ArrayList<>();

    public static BackPressDispatcher getInstance() {
        return instance;
    }

    public synchronized void addHandler(Handler handler) {
        if (handler != null && !handlers.contains(handler)) {
            handlers.add(handler);
        }
    }

    public synchronized void removeHandler(Handler handler) {
        handlers.remove(handler);
    }

    public synchronized boolean handleBackPress() {
        for (int i = handlers.size() - 1; i >= 0; i--) {
            if (handlers.get(i).onBackPress()) {
                return true;
            }
        }
        return false;
    }
}
