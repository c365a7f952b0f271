package app.reward;

/** Told when the reward result popup has closed. */
public interface Flow {
    void onDone();
}
