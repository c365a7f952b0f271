package player;

/** Events of the embedded YouTube player; each has nothing to do by default. */
public interface PlaybackListener {
    default void onCurrentTime(float seconds) {
    }

    default void onStateChange(int state) {
    }

    default void onError(int errorCode) {
    }
}
