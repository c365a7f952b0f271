package app.data;

/** What the playback screen does around the sound settings dialog's exclusive-mode prompt. */
public interface PlayUIListener {
    /** The prompt opens over the screen. */
    void onDialogShown();

    /** The mode changed: singing starts over with the new audio path. */
    void onRestartSing();

    /** The prompt was cancelled; the mode stays as it was. */
    void onDialogCancelled();
}
