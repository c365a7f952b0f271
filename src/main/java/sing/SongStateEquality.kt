package sing

import com.app.hero.ui.page.live.LiveViewState

/**
 * View states count as equal while they show the same sing content, so the sing content screens
 * start observing a content only once.
 */
object SongStateEquality : (LiveViewState, LiveViewState) -> Boolean {

    override fun invoke(old: LiveViewState, new: LiveViewState): Boolean = old.singContent == new.singContent
}
