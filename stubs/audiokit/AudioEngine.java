// Stand-in for the vendor karaoke feature (Huawei HwAudioKaraokeFeatureKit), which no served
// package provides, under the name the app uses. Without the vendor service nothing reaches the
// audio path, so every call reports failure (-1).
package audiokit;

public class AudioEngine {
    public enum Command {
        CMD_SET_AUDIO_EFFECT_MODE_BASE,
        CMD_SET_VOCAL_VOLUME_BASE
    }

    private static final int RESULT_FAILED = -1;

    AudioEngine() {
    }

    public boolean isSupported() {
        return false;
    }

    public int setEnabled(boolean enable) {
        return RESULT_FAILED;
    }

    public int setParameter(Command command, int value) {
        return RESULT_FAILED;
    }

    public void destroy() {
    }
}
