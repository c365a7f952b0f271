package app.dialog;

/** Told when the user backs out of a challenge page. */
public interface ChallengeListener {
    void onBack();
}
