package songbook

import androidx.lifecycle.LifecycleOwner
import com.app.hero.ui.page.live.collectUiState
import com.app.hero.ui.page.live.song.LiveSongViewModel

/** Shows the song book's messages on [owner] while it is started. */
fun LiveSongViewModel.bindTo(owner: LifecycleOwner) = owner.collectUiState(this)
