/*
 * Shows a YouTube player view for the live sing screen. View states are narrowed to sing content,
 * deduplicated by that content, and filtered down to song states. For each song state, the
 * fragment writes a buffering message and moves the song's player view into widgetFrame. It then
 * tracks the player's state while STARTED to drive the progress indicator, the message and a
 * debug-only toggle.
 */
package live.sing

import android.graphics.Color
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.SpannedString
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.lifecycle.Lifecycle
import config.AppConfig
import util.detachFromParent
import app.coroutine.launchInLifecycleScope
import app.coroutine.launchRepeatOnLifecycle
import app.live.binding.ButtonBarBinding
import app.live.binding.LiveSingContentYoutubeBinding
import app.live.binding.SongInfoBinding
import app.youtube.player.YouTubePlayer
import app.youtube.player.YouTubePlayerView2
import youtube.isPlaying
import com.app.hero.ui.page.live.LiveSingContent
import com.app.hero.ui.page.live.singContent.LiveSingContentBaseFragment
import com.app.hero.ui.page.live.singContent.liveViewModelOf
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChangedBy

class YoutubeSingContentFragment : LiveSingContentBaseFragment() {
  private lateinit var binding: LiveSingContentYoutubeBinding
  override lateinit var controls: ButtonBarBinding
  override lateinit var singInfo: SongInfoBinding

  /**
   * All three bindings come from the same inflated root, so controls and singInfo point at views
   * inside this layout.
   */
  override fun onCreateView(
      inflater: LayoutInflater,
      container: ViewGroup?,
      savedInstanceState: Bundle?
  ): View {
    return LiveSingContentYoutubeBinding.inflate(inflater, container, false).also {
      binding = it
      controls = ButtonBarBinding.bind(it.root)
      singInfo = SongInfoBinding.bind(it.root)
    }.root
  }

  override fun onViewCreated(
      view: View,
      savedInstanceState: Bundle?
  ) {
    super.onViewCreated(view, savedInstanceState)

    launchInLifecycleScope {
      val singContent =
          SingContentFlow(
              liveViewModelOf(this@YoutubeSingContentFragment).viewState()
                  .distinctUntilChangedBy(ToSingContent)
          )
      // collectLatest cancels the block still running for an older state when a new song state
      // arrives.
      FilterSingContentFlow(singContent).collectLatest { state ->
        val userName = state.liveSong.value?.userName ?: ""
        binding.message.text = SpannableStringBuilder().apply {
          append(getString(com.app.hero.ui.R.string.waiting_for_buffering, userName))
          // Colors userName.length characters starting at index 3; for "Ann" that is indices 3 to
          // 6, end exclusive. An empty name gives a zero-length span.
          setSpan(
              ForegroundColorSpan(Color.YELLOW),
              3,
              userName.orEmpty().length + 3,
              0
          )
        }.let(::SpannedString)
        // The message is already set when a missing or non-YouTubePlayerView2 player ends this
        // state's work.
        val player = state.liveSong.value?.getCurrentSong() as? YouTubePlayerView2 ?: return@collectLatest
        when {
          // If the player is already in widgetFrame, it is left in place rather than removed and
          // re-added.
          player.parent === binding.widgetFrame -> {
          }

          else -> {
            // Android rejects adding a view that still has a parent, so the player is detached
            // first.
            player.detachFromParent()
            binding.widgetFrame.addView(
                player,
                ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
            )
          }
        }
        launchRepeatOnLifecycle(Lifecycle.State.STARTED) {
          player.playerState.collectLatest { playerState ->
            binding.progressIndicator.isGone =
              isPlaying(playerState) || player.tag == true
            binding.message.isGone =
              isPlaying(playerState) || player.tag != true
            if (AppConfig.isDebug()) {
              binding.toggle.run {
                isVisible =true
                // The toggle is enabled only in PLAYING or PAUSED.
                isEnabled = playerState == YouTubePlayer.PlayerState.PLAYING ||
                    playerState == YouTubePlayer.PlayerState.PAUSED
                text = if (isPlaying(playerState)) "pause" else "resume"
                // The listener reads the playerState from this emission and is replaced on every
                // new state.
                setOnClickListener {
                  when {
                    isPlaying(playerState) -> player.pauseVideo()
                    else -> {
                      player.release()

                    }
                  }
                }
              }
            }
          }
        }
      }

    }

  }

  // Passes on only the SongState values of the upstream flow.
  private class FilterSingContentFlow(
      private val upstream: Flow<LiveSingContent>
  ) : Flow<LiveSingContent.SongState> {
    override suspend fun collect(collector: FlowCollector<LiveSingContent.SongState>) {
      upstream.collect(FilterSingContentCollector(collector))
    }

    private class FilterSingContentCollector(
        private val collector: FlowCollector<LiveSingContent.SongState>
    ) : FlowCollector<LiveSingContent> {
      /**
       * Values other than SongState are dropped without emitting.
       */
      override suspend fun emit(value: LiveSingContent) {
        when (value) {
          is LiveSingContent.SongState -> {
            collector.emit(value)
          }
          else -> {}
        }
      }
    }
  }
}
