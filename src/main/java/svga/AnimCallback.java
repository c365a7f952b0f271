package svga;

/** Events of an SVGA animation view while it plays. */
public interface AnimCallback {
    void onPause();

    void onFinished();

    void onCancel();

    void onStep(int frame, double percentage);
}
