package app.data;

/**
 * Taps on the buttons drawn in the player's bars: play/pause, the bar's action, and the score.
 */
public interface PlayButtonListener {
    void onPlayButtonClick();

    void onActionClick();

    void onScoreClick();
}
