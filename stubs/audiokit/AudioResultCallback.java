// Stand-in for the vendor karaoke audio kit (Huawei HwAudioKit's IAudioKitCallback), which no
// served package provides, under the name the app uses.
package audiokit;

public interface AudioResultCallback {
    /** 0: kit service connected; 1000: a feature is ready; 1806: the kit is not on this device. */
    void onResult(int resultType);
}
