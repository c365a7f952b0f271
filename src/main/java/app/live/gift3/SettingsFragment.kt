/*
 * Keeps a stored font scale level in sync with a slider in a bottom sheet: user drags write the
 * level to PrefsStore, and the stored level flows back into the slider. The companion lets any
 * FontScaler host follow the same stored level as a scale factor. Data goes from slider to
 * saveFontScale, then under one preference key to fontScaleFlow, and from there to both the slider
 * and the factor mapping.
 */
package app.live.gift3

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import app.coroutine.launchInLifecycleScope
import app.coroutine.launchRepeatOnLifecycle
import app.download2.PrefsStore
import app.live.binding.AiqaWebView
import app.live.event.LiveBottomSheetDialog
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.map

class SettingsFragment : LiveBottomSheetDialog.BaseFragment() {

    private lateinit var binding: AiqaWebView

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        binding = AiqaWebView.inflate(inflater, container, false)
        // Only user drags are saved. Values set in onViewCreated's collector report fromUser as
        // false, so they are not written back.
        binding.slider.addOnChangeListener { _, value, fromUser ->
            if (!fromUser) {
                return@addOnChangeListener
            }

            launchInLifecycleScope {
                // The float value is truncated, so a value of 1.7 would be saved as level 1.
                PrefsStore.saveFontScale(value.toInt())
            }
        }
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Collection runs only while the view is at least STARTED, and collectLatest cancels an
        // unfinished update when a newer level arrives.
        launchRepeatOnLifecycle(state = Lifecycle.State.STARTED) {
            PrefsStore.fontScaleFlow().collectLatest { value ->
                binding.slider.setValue(
                    // Slider values are Float and must be within the configured range.
                    value.coerceIn(0, 2).toFloat(),
                )
            }
        }
    }

    companion object {
        // Maps the stored font scale level to a scale factor.
        private fun PrefsStore.fontScaleFactorFlow(): Flow<Float> =
            fontScaleFlow().map {
                // Level 0 or any other value falls back to 1F. For example, a stored 2 gives 1.4F.
                when (it) {
                    1 -> 1.2F
                    2 -> 1.4F
                    else -> 1F
                }
            }

        /**
         * The reader and the writer share this key, and 0 is passed as the default level.
         */
        private fun PrefsStore.fontScaleFlow(): Flow<Int> =
            observe("live_key#font_scale", 0)

        private suspend fun PrefsStore.saveFontScale(scale: Int) {
            save("live_key#font_scale", scale)
        }

        // Scales the host's text with the stored level while owner is at least STARTED.
        fun registerAdapter(host: FontScaler, owner: LifecycleOwner) = host.bindFontScale(owner)

        /**
         * JvmName gives this function a distinct JVM name so it does not clash with the extension
         * below, which has the same JVM signature.
         */
        @JvmName("bindFontScaleOf")
        fun bindFontScale(host: FontScaler, owner: LifecycleOwner) = host.bindFontScale(owner)

        /**
         * Collection is tied to the given owner's lifecycle, not this fragment's, and setFontScale
         * runs for each factor emitted.
         */
        fun FontScaler.bindFontScale(lifecycleOwner: LifecycleOwner) {
            lifecycleOwner.launchRepeatOnLifecycle(state = Lifecycle.State.STARTED) {
                PrefsStore.fontScaleFactorFlow().collectLatest { fontScale ->
                    this@bindFontScale.setFontScale(fontScale)
                }
            }
        }
    }
}
