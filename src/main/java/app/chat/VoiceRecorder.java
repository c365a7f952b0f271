package app.chat;

import voice.VoiceRecordListener;

/**
 * The live room's voice-message recorder: the chat recorder (voice.VoiceRecorder) driven by the
 * speak button. A long press starts a recording (startRecord); letting go finishes and sends it
 * (startRecording) or, in the cancel zone, drops it (stopRecording). isRecording() is what the
 * button asks before it takes a new press: true while the recorder is free for one.
 */
public class VoiceRecorder extends voice.VoiceRecorder {

    public boolean isReady() {
        return isIdle();
    }

    public boolean isRecording() {
        return isIdle();
    }

    public void startRecord(String path, VoiceRecordListener listener) {
        start(path, listener);
    }

    /** Finishes the recording and reports it to its listener. */
    public void startRecording() {
        stop();
    }

    /** Drops the recording in progress. */
    public void stopRecording() {
        cancel();
    }

    /** Drops the recording in progress. */
    public void reset() {
        cancel();
    }
}
