package page;

/** Told of the state of a page that a WebViewController shows; the controller only holds it. */
public interface PageStateListener {
}
