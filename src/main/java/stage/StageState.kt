package stage

import com.app.hero.ui.page.live.utils.LiveCurrentSong

/** A song is on stage once its player view (the current marker) is attached. */
fun LiveCurrentSong.isOnStage(): Boolean = getCurrentSong() != null
