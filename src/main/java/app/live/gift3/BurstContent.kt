/*
 * Sealed pair of a LiveAudioSource with its display form: a decoded Bitmap or a web page URL.
 */
package app.live.gift3

import android.graphics.Bitmap
import com.app.hero.ui.page.live.utils.LiveAudioSource

sealed interface BurstContent {
    val burst: LiveAudioSource
    data class Picture(override val burst: LiveAudioSource, val bitmap: Bitmap) : BurstContent
    data class WebView(override val burst: LiveAudioSource,val url: String) : BurstContent
}
