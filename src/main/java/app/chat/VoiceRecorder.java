package app.chat;

import voice.VoiceRecordListener;

/**
 * The room's voice-message recorder: the chat recorder (voice.VoiceRecorder) under the names the
 * live room calls, remembering the last file and listener so a recording can be started again.
 */
public class VoiceRecorder extends voice.VoiceRecorder {
    private String lastPath;
    private VoiceRecordListener lastListener;

    public boolean isReady() {
        return isIdle();
    }

    public boolean isRecording() {
        return !isIdle();
    }

    public void startRecord(String path, VoiceRecordListener listener) {
        lastPath = path;
        lastListener = listener;
        start(path, listener);
    }

    /** Records again into the last file, for the last listener. */
    public void startRecording() {
        if (lastPath != null) {
            start(lastPath, lastListener);
        }
    }

    /** Ends the recording and reports it. */
    public void stopRecording() {
        stop();
    }

    /** Drops the recording in progress. */
    public void reset() {
        cancel();
    }
}
