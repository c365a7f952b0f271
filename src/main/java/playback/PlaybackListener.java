package playback;

import song.RandomSong;

/** Events of the music player that a screen showing it listens to; each has nothing to do by default. */
public interface PlaybackListener {
    default void onSongChanged(RandomSong song) {
    }

    default void onPlayStateChanged(boolean playing) {
    }

    default void onPlaylistChanged() {
    }

    default void onPlaybackProgress(int position) {
    }

    default void onPlaybackComplete() {
    }

    default void onPlaybackError() {
    }

    default void onPlaybackRetry() {
    }

    default void onPlayerStopped() {
    }

    default void onPlayerReady() {
    }

    /** The player switched its sound quality level. */
    default void setQualityLevel(int level) {
    }

    /** The player offered to skip the song's prelude. */
    default void onSkipPreludeShown() {
    }

    /** The file of the playing work changed (for example once it is cached at path). */
    default void onStatusChanged(String path) {
    }
}
