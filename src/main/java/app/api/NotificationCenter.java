package app.api;

/**
 * The app's notification center under the name some callers use; it is {@link EventBus}.
 */
public final class NotificationCenter {
    private NotificationCenter() {
    }

    public static EventBus getInstance() {
        return EventBus.getInstance();
    }

    public static EventBus getDefault() {
        return EventBus.getInstance();
    }
}
