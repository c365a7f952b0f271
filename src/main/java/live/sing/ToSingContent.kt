/*
 * Function object that reads singContent from a view state; it serves as the key selector for
 * distinctUntilChangedBy.
 */
package live.sing

import com.app.hero.ui.page.live.LiveSingContent
import com.app.hero.ui.page.live.LiveViewState

object ToSingContent : (LiveViewState) -> LiveSingContent {
  override fun invoke(value: LiveViewState): LiveSingContent {
    return value.singContent
  }
}
