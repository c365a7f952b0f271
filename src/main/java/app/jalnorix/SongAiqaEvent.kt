/*
 * Event carrying a LiveView and a SongItem for a song AIQA request.
 */
package app.jalnorix

import com.app.hero.model.SongItem
import com.app.hero.ui.page.live.utils.LiveView

sealed interface SongAiqaEvent {
    class SongAiqaRequest(val aiqa: LiveView, val song: SongItem) : SongAiqaEvent
}
