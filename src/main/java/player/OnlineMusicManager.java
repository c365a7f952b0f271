/*
 * Implements Song on top of the MusicPlayer singleton: lists come from ServerApi page by page, and
 * playing a list or a single song replaces the player's playlist and starts from its first entry.
 * c registers the screen and puts the events listener into MusicPlayer's activity slot, where it
 * relays each player event to that screen while the screen is set. activity is kept only so that
 * errors can be shown; it stays null until e or a has run.
 */
package player;

import android.app.Activity;

import java.util.ArrayList;

import app.api.ServerApi;
import exception.DataException;
import exception.NetworkException;
import music.GoogleBillingHelper;
import music.Song;
import playback.PlaybackListener;
import song.RandomSong;

/**
 * {@link Song} over the app's {@link MusicPlayer}: plays the lists of the online screens and hands
 * the player's events on to the screen set by {@link #c}.
 */
public class OnlineMusicManager implements Song {
    private GoogleBillingHelper screen;
    private Activity activity;

    private final PlaybackListener events = new PlaybackListener() {
        @Override
        public void onSongChanged(RandomSong song) {
            if (screen != null) screen.r(song);
        }

        @Override
        public void onPlayStateChanged(boolean playing) {
            if (screen != null) screen.V5(playing);
        }

        @Override
        public void onPlaylistChanged() {
            if (screen != null) screen.Y3();
        }

        @Override
        public void onPlaybackProgress(int position) {
            if (screen != null) screen.A6(position);
        }

        @Override
        public void onPlaybackComplete() {
            if (screen != null) screen.L3();
        }

        @Override
        public void onPlaybackError() {
            if (screen != null) screen.d(activity, "播放失败");
        }

        @Override
        public void onPlaybackRetry() {
            if (screen != null) screen.y6();
        }

        @Override
        public void onPlayerStopped() {
            if (screen != null) screen.K1();
        }

        @Override
        public void onPlayerReady() {
            if (screen != null) {
                screen.X2();
                // The duration is read only once the player is ready, because getDuration returns
                // 0 while no media is prepared.
                screen.P4(MusicPlayer.getInstance().getDuration());
            }
        }
    };

    @Override
    public void c(GoogleBillingHelper screen) {
        this.screen = screen;
        // A null screen clears the activity slot, and a screen replaces whatever listener held
        // that slot before.
        MusicPlayer.getInstance().setActivityListener(screen != null ? events : null);
    }

    @Override
    public ArrayList<RandomSong> d(int page, int pageSize) throws NetworkException, DataException {
        // page and pageSize are passed through unchanged, and network and data errors propagate to
        // the caller.
        return ServerApi.getInstance().getRandomListenList(page, pageSize);
    }

    @Override
    public void e(Activity activity, ArrayList<RandomSong> songs) {
        this.activity = activity;
        MusicPlayer.getInstance().playAll(activity, songs);
    }

    @Override
    public void a(Activity activity, RandomSong song) {
        this.activity = activity;
        // The song is played as a one-item playlist, which replaces the player's current list.
        ArrayList<RandomSong> one = new ArrayList<>();
        one.add(song);
        MusicPlayer.getInstance().playAll(activity, one);
    }
}
