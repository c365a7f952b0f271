// Stand-in for the vendor karaoke audio kit (Huawei HwAudioKit), which no served package provides,
// under the name the app uses. The kit's service belongs to the vendor's system image and is absent
// here, so initialize() reports 1806 (not supported) and no feature is created.
package audiokit;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AudioMixer {
    public enum Feature {
        HWAUDIO_FEATURE_KARAOKE
    }

    private static final int RESULT_NOT_SUPPORTED = 1806;

    private final AudioResultCallback callback;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean connected;

    public AudioMixer(Context context, AudioResultCallback callback) {
        this.callback = callback;
    }

    public void initialize() {
        connected = false;
        handler.post(() -> callback.onResult(RESULT_NOT_SUPPORTED));
    }

    public boolean isFeatureSupported(Feature feature) {
        return connected;
    }

    public Object createFeature(Feature feature) {
        return connected ? new AudioEngine() : null;
    }

    public void destroy() {
        connected = false;
        handler.removeCallbacksAndMessages(null);
    }
}
