package link;

/**
 * Receives clicks on the links of formatted text: a user name, a url, a mention.
 * A url click arrives at onLinkClick and a user click at onUserLinkClick unless they are overridden.
 */
public interface LinkListener {

    default void onUserClick(String name) {
        onUserLinkClick(name);
    }

    default void onUrlClick(String name, String url) {
        onLinkClick(name, url);
    }

    default void onMentionClick(String name) {
        onUserClick(name);
    }

    default void onLinkClick(String name, String url) {
    }

    default void onUserLinkClick(String name) {
    }

    /** A topic in the text was tapped. */
    default void onTopicClick(String text) {
    }
}
