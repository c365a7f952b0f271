package feed;

/**
 * Receives clicks on a #hashtag# of formatted text.
 */
public interface HashtagListener {
    void onHashtagClick(String hashtag);
}
