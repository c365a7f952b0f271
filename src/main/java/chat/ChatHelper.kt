package chat

import androidx.lifecycle.lifecycleScope
import com.app.hero.ui.page.live.LiveActivity
import com.app.hero.ui.page.live.stateCollectSuspend
import kotlinx.coroutines.launch

/**
 * Installs the room screen's player helper: while the screen lives it follows the music player's
 * tab state and leaves the room when the player moves on (see stateCollectSuspend).
 */
fun LiveActivity.installHelper() {
    lifecycleScope.launch { stateCollectSuspend() }
}
