package app.voice;

import android.view.View;

/** The voice input of the chat bar: its press-to-speak button shows whether a voice message is being recorded. */
public class VoiceInputPanel {
    private final View speakButton;
    private boolean recording;

    public VoiceInputPanel(View speakButton) {
        this.speakButton = speakButton;
    }

    public boolean isRecording() {
        return recording;
    }

    public void setRecording(boolean recording) {
        this.recording = recording;
        if (speakButton != null) {
            speakButton.setPressed(recording);
        }
    }
}
