package youtube

import app.youtube.player.YouTubePlayer
import app.youtube.player.isPlaying as isPlayingState

/** True only while the player is PLAYING. */
fun isPlaying(state: YouTubePlayer.PlayerState): Boolean = state.isPlayingState()
