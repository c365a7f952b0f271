package chataction;

/**
 * The chat screen, told by its emoticon panel how many emoticons were picked since it opened.
 */
public interface ChatActionListener {
    void onCountChanged(int count);
}
