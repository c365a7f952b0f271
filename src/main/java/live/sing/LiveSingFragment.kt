/*
 * Shows the live room's singing area as one child fragment and swaps that child whenever the view
 * model's sing content changes kind. onCreateView builds a container with id android.R.id.content.
 * While started, onViewCreated collects the content and keeps the current child if fragmentMatches
 * accepts it; otherwise it replaces the child with one from createContentFragment. Each step then
 * calls registerExitCallback, which for the local singer adds a back handler that asks before
 * leaving and follows the drawer state. NoContent is filtered out, so the last child stays shown
 * when content goes away.
 */
package live.sing

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentContainerView
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.commit
import androidx.lifecycle.Lifecycle
import app.coroutine.launchRepeatOnLifecycle
import app.ids.isSelf
import widget.DialogBuilderFragment
import drawer.DrawerState
import widget.create
import com.app.hero.model.HostRole
import com.app.hero.ui.R
import com.app.hero.ui.page.live.LiveEvent
import com.app.hero.ui.page.live.LiveSingContent
import com.app.hero.ui.page.live.LiveViewModel
import com.app.hero.ui.page.live.audience.LiveDrawerViewModel
import com.app.hero.ui.page.live.singContent.EmptyContentFragment
import com.app.hero.ui.page.live.singContent.FigureShowFragment
import com.app.hero.ui.page.live.singContent.SingContentFragment
import com.app.hero.ui.page.live.singContent.SongContentFragment
import com.app.hero.ui.page.live.utils.LiveOverlayView
import com.app.hero.ui.page.live.utils.LiveView
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChangedBy
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.map

class LiveSingFragment : Fragment() {
  private val liveViewModel by activityViewModels<LiveViewModel>()
  private val drawerViewModel by activityViewModels<LiveDrawerViewModel>()

  /**
   * The Lazy is kept apart from the getter so that isInitialized works as a once-only flag;
   * reading backCallback is what creates the callback.
   */
  private val backCallbackLazy = lazy { ExitBackCallback() }
  private val backCallback: ExitBackCallback
    get() = backCallbackLazy.value

  /**
   * A SongState whose liveSong value is null counts as not singing.
   */
  private fun isSelfSinging(content: LiveSingContent) = when (content) {
    is LiveSingContent.FigureShow -> content.isSelf
    is LiveSingContent.SongState -> content.liveSong.value?.isSelf ?: false
    LiveSingContent.NoContent -> false
  }

  private inner class ExitBackCallback : OnBackPressedCallback(true) {

    /**
     * Leaving finishes the page, as its close button does, so the room's engine is exited with it;
     * handing the press on would only reach the open drawer's handler, which closes the drawer.
     */
    override fun handleOnBackPressed() {
      // The builder reads the current song each time it runs, so text and buttons match the song
      // at that moment. AIQA is checked before Compere, and anything else gets the plain singing
      // wording. No action is passed for the negative button.
      DialogBuilderFragment {
        val song = liveViewModel.state.value.currentSong
        val isAiqa = song?.hostRole == HostRole.AIQA
        val isCompere = song?.hostRole == HostRole.Compere
        val alert = when {
          // A null song name becomes an empty string in the message.
          isAiqa -> getString(R.string.live_exit_room_alert_3, song?.songName.orEmpty())
          isCompere -> getString(R.string.live_exit_room_alert_2)
          else -> getString(R.string.live_exit_room_alert_1)
        }
        create(
            messages = alert,
            positiveAction = R.string.leave_room,
            neutralAction = when {
              isAiqa -> R.string.finish_aiqa
              isCompere -> R.string.finish_compere
              else -> R.string.finish_singing
            },
            negativeAction = when {
              isAiqa -> R.string.continue_aiqa
              isCompere -> R.string.continue_compere
              else -> R.string.continue_singing
            },
            onNeutralAction = {
              liveViewModel.onIntent(LiveEvent.Resume)
            },
            onPositiveAction = {
              requireActivity().finish()
            },
        )
      }
          .show(childFragmentManager, null)
    }
  }

  /**
   * For example, a SongState whose current song is a LiveOverlayView gets
   * YoutubeSingContentFragment, and one with no current song gets EmptyContentFragment. NoContent
   * reaches the final throw, so callers must filter it out first.
   */
  private fun createContentFragment(content: LiveSingContent): SingContentFragment = when (content) {
    is LiveSingContent.FigureShow -> FigureShowFragment()
    is LiveSingContent.SongState -> content.liveSong.value?.getCurrentSong().let {
      when (it) {
        is LiveView -> SongContentFragment()
        is LiveOverlayView -> YoutubeSingContentFragment()
        null -> EmptyContentFragment()
        else -> throw IllegalArgumentException("unknown mic content $it")
      }
    }
    else -> throw IllegalArgumentException("content could be either FigureShow or Song")
  }

  /**
   * Uses the same mapping as createContentFragment, so content that would build the same kind of
   * child keeps the existing one. A null fragment, as on the first emission, never matches.
   */
  private fun fragmentMatches(
    content: LiveSingContent,
    fragment: Fragment?,
  ): Boolean = when {
    fragment is FigureShowFragment -> content is LiveSingContent.FigureShow
    fragment is SongContentFragment -> when (content) {
      is LiveSingContent.SongState -> content.liveSong.value?.getCurrentSong() is LiveView
      else -> false
    }
    fragment is YoutubeSingContentFragment -> when (content) {
      is LiveSingContent.SongState -> content.liveSong.value?.getCurrentSong() is LiveOverlayView
      else -> false
    }
    fragment is EmptyContentFragment -> when (content) {
      is LiveSingContent.SongState -> content.liveSong.value?.getCurrentSong() == null
      else -> false
    }
    else -> false
  }

  // Registers the exit confirmation once, only for the one singing; it follows the drawer state.
  private fun registerExitCallback(content: LiveSingContent) {
    if (isSelfSinging(content).not()) return
    // Once the callback exists, later calls return here, so content changes add no second callback
    // or drawer collector.
    if (backCallbackLazy.isInitialized()) return

    // Bound to the view lifecycle, so the dispatcher drops the callback when the view is
    // destroyed.
    requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, backCallback)
    launchRepeatOnLifecycle(Lifecycle.State.STARTED) {
      drawerViewModel.state.collectLatest {
        when (it.state) {
          // The callback intercepts back only while the drawer is open; any other drawer state
          // leaves the flag unchanged.
          DrawerState.DrawerStateOpen -> backCallback.isEnabled = true
          DrawerState.DrawerStateClosed -> backCallback.isEnabled = false
          else -> Unit
        }
      }
    }
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    launchRepeatOnLifecycle(Lifecycle.State.STARTED) {
      // Only a change in singContent, compared with equals, passes through. collectLatest cancels
      // handling of an older value when a newer one arrives.
      liveViewModel.state
          .distinctUntilChangedBy { it.singContent }
          .map { it.singContent }
          .filter { it is LiveSingContent.FigureShow || it is LiveSingContent.SongState }
          .collectLatest {
            // Even when the child is kept, the callback is still checked, since the user may have
            // started singing without the fragment kind changing.
            if (fragmentMatches(it, childFragmentManager.findFragmentById(android.R.id.content))) {
              registerExitCallback(it)
              return@collectLatest
            }
            childFragmentManager.commit {
              setReorderingAllowed(true)
              setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
              // replace removes whatever child holds the container, so at most one content
              // fragment is attached.
              replace(android.R.id.content, createContentFragment(it))
            }
            registerExitCallback(it)
          }
    }
  }

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?,
  ): View = FragmentContainerView(requireContext()).apply {
    // This id is what findFragmentById and replace use to locate and swap the child within
    // childFragmentManager.
    id = android.R.id.content
  }
}
