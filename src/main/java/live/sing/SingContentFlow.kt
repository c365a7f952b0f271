/*
 * Wraps a view-state flow as a cold flow of sing content. Collecting it collects the upstream and
 * forwards each state's singContent, in order, through a private adapter collector.
 */
package live.sing

import com.app.hero.ui.page.live.LiveSingContent
import com.app.hero.ui.page.live.LiveViewState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

// Maps each view state to its sing content.
class SingContentFlow(private val upstream: Flow<LiveViewState>) : Flow<LiveSingContent> {
  override suspend fun collect(collector: FlowCollector<LiveSingContent>) {
    // Each collect starts its own upstream collection; nothing is shared or cached between
    // collectors.
    upstream.collect(SingContentCollector(collector))
  }

  /**
   * Turns each upstream emit into exactly one downstream emit, with no filtering or dedup.
   */
  private class SingContentCollector(
      private val collector: FlowCollector<LiveSingContent>
  ) : FlowCollector<LiveViewState> {
    override suspend fun emit(value: LiveViewState) {
      collector.emit(value.singContent)
    }
  }
}
