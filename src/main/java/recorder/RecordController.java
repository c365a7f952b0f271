package recorder;

import android.view.View;

/** The recording indicator of the room: shown while the user's voice is being recorded over the music. */
public class RecordController {
    private final View indicator;
    private boolean recording;

    public RecordController(View indicator) {
        this.indicator = indicator;
    }

    public void updateState(boolean recording) {
        this.recording = recording;
        if (indicator != null) {
            indicator.setVisibility(recording ? View.VISIBLE : View.GONE);
        }
    }

    public boolean isRecording() {
        return recording;
    }
}
