package poster;

/** Told whether an image (a poster or a QR code) reached the chosen share target. */
public interface ImageSaveCallback {
    void onShareResult(boolean success);
}
