package app.data;

/**
 * Told when the user moves a slider to a new value.
 */
public interface ProgressChangeListener {
    void onProgressChanged(SlideBase slider, float value);
}
