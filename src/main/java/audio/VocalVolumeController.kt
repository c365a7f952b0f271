/*
 * Singleton driving a karaoke vocal-volume effect through an audiokit mixer. attach stores a
 * context and calls initialize, which builds an AudioMixer with this object as its callback.
 * Results then arrive in onResult: 0 marks support and, if the preference allows it, creates the
 * karaoke engine; 1000 marks the effect ready and configures the engine; 1806 clears support.
 * Volume and enable calls take effect only while supported and ready, and enable/disable rewrite
 * the preference before rebuilding or tearing down the mixer.
 */
package audio

import android.content.Context
import audiokit.AudioEngine
import audiokit.AudioMixer
import audiokit.AudioResultCallback
import app.util.AppUtils
import app.util.Prefs

class VocalVolumeController private constructor() : AudioResultCallback {

    private var context: Context? = null
    private var audioKit: AudioMixer? = null
    private var audioEngine: AudioEngine? = null
    private var supported: Boolean = false
    private var effectReady: Boolean = false
    private var volumeSet: Boolean = false
    private var karaokeEnabled: Boolean = false
    /**
     * This is computed once at construction, while both flags are still false, so it is false;
     * nothing here changes it.
     */
    private var pendingStart: Boolean = supported && !effectReady
    /**
     * Stays -1 until result 1000 switches effect mode on successfully, then becomes 58.
     */
    private var karaokeLevel: Int = -1

    companion object {

        private val U = VocalVolumeController()

        fun getInstance(): VocalVolumeController {
            return U
        }

        fun setVolume(volume: Float) {
            if (getInstance() != null) {
                // Scales the volume by 50 and truncates, so 1.0f gives 50, 0.5f gives 25 and
                // 0.019f gives 0.
                getInstance().setVocalVolume((volume * 50.0f).toInt())
            }
        }
    }

    fun disable() {
        release()
        // Writing 0 makes any later result 0 skip creating the engine.
        Prefs.putInt("KURO_HUAWEIVOL_SUPPORT", 0)
    }

    fun enable() {
        // The preference is written before the rebuild so that the new mixer's result 0 sees 1 and
        // creates the engine.
        Prefs.putInt("KURO_HUAWEIVOL_SUPPORT", 1)
        release()
        initialize()
    }

    fun attach(context: Context) {
        this.context = context
        initialize()
    }

    /**
     * destroy runs for whichever references exist. The references are then cleared, so the next
     * initialize builds a new mixer.
     */
    fun release() {
        // The flags are cleared first, so setEnabled and setVocalVolume stop acting at once;
        // supported is left as is.
        effectReady = false
        karaokeEnabled = false

        if (audioEngine != null || audioKit != null) {
            audioEngine?.let {
                try {
                    it.destroy()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            audioKit?.let {
                try {
                    it.destroy()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

        audioEngine = null
        audioKit = null
    }

    fun initialize() {
        effectReady = false
        karaokeEnabled = false
        // An existing mixer is kept, so a repeated initialize only resets the flags and does not
        // request a new mixer.
        if (audioKit == null) {
            try {
                // context!! throws if attach has not run; that exception is caught below, and
                // release leaves no mixer.
                val kit = AudioMixer(context!!, this)
                audioKit = kit
                kit.initialize()
            } catch (ignored: Exception) {
                // Clearing the half-built references lets the next initialize try again from
                // scratch.
                release()
            }
        }
    }

    fun setEnabled(enable: Boolean) {
        // This does nothing before result 1000, and it swallows engine exceptions.
        if (supported && effectReady) {
            audioEngine?.let {
                try {
                    it.setEnabled(enable)
                } catch (ignored: Exception) {
                }
            }
        }
    }

    override fun onResult(resultType: Int) {
        when (resultType) {
            0 -> {
                if (!supported) {
                    supported = true
                }

                // Defaults to 1 when the preference was never written, so the engine is created
                // unless disable ran.
                if (Prefs.getInt("KURO_HUAWEIVOL_SUPPORT", 1) == 1) {
                    audioKit?.let {
                        if (it.isFeatureSupported(AudioMixer.Feature.HWAUDIO_FEATURE_KARAOKE)) {
                            audioEngine = it.createFeature(AudioMixer.Feature.HWAUDIO_FEATURE_KARAOKE) as AudioEngine
                        }
                    }
                }
            }

            1000 -> {
                effectReady = true
                volumeSet = false
                audioEngine?.let {
                    // volumeSet is true only when setEnabled returns 0.
                    volumeSet = it.setEnabled(AppUtils.isErPhoneEnabled()) == 0
                    if (it.isSupported()) {
                        karaokeEnabled =
                            it.setParameter(AudioEngine.Command.CMD_SET_AUDIO_EFFECT_MODE_BASE, 2) == 0
                        if (karaokeEnabled) {
                            karaokeLevel = 58
                        }
                    }
                }
            }

            1806 -> {
                // The engine is not destroyed here; clearing supported only turns the volume,
                // enable and boost checks into no-ops.
                supported = false
            }

            else -> Unit
        }
    }

    private fun setVocalVolume(volume: Int) {
        if (supported && effectReady) {
            audioEngine?.let {
                try {
                    it.setParameter(AudioEngine.Command.CMD_SET_VOCAL_VOLUME_BASE, volume)
                } catch (ignored: Exception) {
                }
            }
        }
    }

    fun isEffectReady(): Boolean {
        return effectReady
    }

    /** True while the karaoke effect mode is switched on in a ready engine. */
    fun isBoostEnabled(): Boolean {
        return supported && effectReady && karaokeEnabled
    }

    fun isPendingStart(): Boolean {
        return pendingStart
    }

    fun isSupported(): Boolean {
        return supported
    }
}
