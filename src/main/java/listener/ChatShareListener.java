package listener;

/** The outcome of sharing a song into a chat; errorMsg is null on success. */
public interface ChatShareListener {
    void onShareResult(boolean success, String errorMsg);
}
