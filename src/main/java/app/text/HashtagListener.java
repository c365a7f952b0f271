package app.text;

/** Told which #hashtag# the user tapped in a formatted text. */
public interface HashtagListener {
    void onHashtagClick(String hashtag);
}
