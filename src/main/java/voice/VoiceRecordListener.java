package voice;

/** Events of a voice message recording, for the screen that shows it. */
public interface VoiceRecordListener {
    /** Puts the speak button and dialog back as they are before a recording. */
    void resetRecordState();

    /** Input level of the microphone in dB (about 0 to 90), several times a second. */
    void onVoiceLevel(float volume);

    /** The recording at {@code path} broke off and holds nothing usable. */
    void onVoiceStopped(String path);

    /** Finished recording: length in seconds, 0 when too short, -1 when it failed. */
    void onVoiceRecorded(String path, int length);
}
