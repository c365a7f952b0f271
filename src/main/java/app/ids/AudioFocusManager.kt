package app.ids

import android.content.Context
import android.media.AudioManager

/**
 * The live room's handle on the platform audio service, made per room by the DI graph.
 */
class AudioFocusManager(context: Context) {
    val audioManager: AudioManager = context.applicationContext.getSystemService(Context.AUDIO_SERVICE) as AudioManager
}
