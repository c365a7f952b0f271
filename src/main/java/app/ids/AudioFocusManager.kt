package app.ids

import android.content.Context
import android.media.AudioManager

/**
 * The live room's handle on the platform audio service, made per room by the DI graph.
 */
class AudioFocusManager(context: Context) {
    val audioManager: AudioManager = context.applicationContext.getSystemService(Context.AUDIO_SERVICE) as AudioManager

    private var listener: AudioManager.OnAudioFocusChangeListener? = null

    /** True while the room holds music focus from a granted [request]. */
    fun isHeld(): Boolean = listener != null

    /** Asks for lasting music focus; the listener hears of later losses until [abandon]. */
    @Suppress("DEPRECATION")
    fun request(listener: AudioManager.OnAudioFocusChangeListener) {
        val result = audioManager.requestAudioFocus(listener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN)
        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            this.listener = listener
        }
    }

    @Suppress("DEPRECATION")
    fun abandon() {
        listener?.let { audioManager.abandonAudioFocus(it) }
        listener = null
    }
}
