/*
 * Interface that receives audio focus changes from AudioManager.
 */
package app.ids

import android.media.AudioManager

interface AudioFocusListener : AudioManager.OnAudioFocusChangeListener
