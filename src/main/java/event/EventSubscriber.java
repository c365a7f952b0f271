package event;

/**
 * A screen part that listens to app.api.EventBus posts. EventBus calls observers by selector name,
 * so a subscriber declares nothing here.
 */
public interface EventSubscriber {
}
