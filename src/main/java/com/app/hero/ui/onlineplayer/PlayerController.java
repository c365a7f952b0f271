package com.app.hero.ui.onlineplayer;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.app.hero.ui.R;

import app.chorus.download.TextLoader;
import app.data.LrcParser;
import app.network.HttpClientUtil;
import app.util.DataCache;
import player.MusicPlayer;
import song.PreludeInfo;

/**
 * The lyric line in the online player's header: loads the work's lyric file, follows the play
 * position, and lets a horizontal drag over the album seek the song (a tap goes back to the screen).
 */
public class PlayerController {

    public interface Listener {
        /** The lyric of a work starts loading. */
        void onLrcLoadingStart();

        /** The lyric is loaded; its first line ends the prelude. */
        void setSkipPrelude(PreludeInfo info);

        /** The lyric and the controls over the album were shown or hidden. */
        void onVisibilityToggled(boolean show);

        /** The lyric line was tapped. */
        void onAlbumClicked();

        /** Why the lyric could not be shown. */
        void onInfoChanged(String err);
    }

    public String songId;
    public String currentSongId;
    /** Extra text of the work as the server sends it. */
    public String extraInfo;

    private final ListView listView;
    private final OnlinePlayerLrcView lrcView;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final int touchSlop;
    private Listener listener;
    private int duration;
    private int position;
    private int loadSerial;
    private float downX;
    private float downY;
    private boolean dragging;
    private int dragPosition;

    public PlayerController(View header, Activity activity, Listener listener, ListView listView) {
        this.listener = listener;
        this.listView = listView;
        touchSlop = ViewConfiguration.get(activity).getScaledTouchSlop();
        lrcView = new OnlinePlayerLrcView(activity);
        lrcView.setOnClickListener(v -> {
            if (this.listener != null) {
                this.listener.onAlbumClicked();
            }
        });
        ViewGroup container = (ViewGroup) header.findViewById(R.id.mulLrcLayout);
        container.addView(lrcView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    /** A song (not a recording): its lyric file. */
    public void setSongData(String songId, String lyricPath) {
        currentSongId = songId;
        loadLyric(lyricPath, 0);
    }

    /** A recording of songId, sung with partnerId when it is a chorus: its lyric file and kind. */
    public void setRecordData(String partnerId, String songId, String lyricPath, String playParams, int songType) {
        currentSongId = songId;
        loadLyric(lyricPath, songType);
    }

    private void loadLyric(final String lyricPath, final int lrcType) {
        final int serial = ++loadSerial;
        lrcView.setLyric(null, null, lrcType);
        if (listener != null) {
            listener.onLrcLoadingStart();
        }
        new Thread(() -> {
            String path = lyricPath;
            if (path != null && path.startsWith("http")) {
                // A work's lyric comes by its URL: kept in the cache under the URL's name first.
                path = "/lrc/" + DataCache.INSTANCE.encodeUrlName(lyricPath);
                try {
                    DataCache.INSTANCE.writeCacheBytes(path, new HttpClientUtil().sendGetForBytes(lyricPath));
                } catch (Exception e) {
                    path = null;
                }
            }
            String text = path == null ? null : TextLoader.getInstance().loadText(path);
            final LrcParser loaded = new LrcParser();
            if (text != null) {
                loaded.parse(text, lrcType);
            }
            mainHandler.post(() -> {
                if (serial != loadSerial || listener == null) {
                    return;
                }
                if (loaded.getLines() == null) {
                    listener.onInfoChanged("歌词加载失败");
                    return;
                }
                lrcView.setLyric(loaded, null, lrcType);
                lrcView.seekTo(position);
                PreludeInfo prelude = new PreludeInfo();
                prelude.preludeEnd = loaded.getStartTime();
                listener.setSkipPrelude(prelude);
            });
        }).start();
    }

    public void start() {
        lrcView.setVisibility(View.VISIBLE);
        updateProgress();
    }

    /** Follows the player's position. */
    public void updateProgress() {
        if (!dragging) {
            setProgress(MusicPlayer.getInstance().getCurrentPosition());
        }
    }

    public void setProgress(int position) {
        this.position = position;
        lrcView.seekTo(position);
        lrcView.refresh();
    }

    public void seekTo(int position) {
        setProgress(position);
    }

    /** Moves the lyric to a position already shifted by the lyric's offset. */
    public void seekToOffset(int position) {
        setProgress(position);
    }

    public void hideControls() {
        lrcView.setVisibility(View.GONE);
        if (listener != null) {
            listener.onVisibilityToggled(false);
        }
    }

    /** Forgets the work shown, for the next one. */
    public void reset() {
        loadSerial++;
        position = 0;
        duration = 0;
        dragging = false;
        lrcView.release();
        lrcView.setVisibility(View.VISIBLE);
        if (listener != null) {
            listener.onVisibilityToggled(true);
        }
    }

    public void release() {
        loadSerial++;
        listener = null;
        lrcView.release();
    }

    public void onTouchDown(MotionEvent event) {
        downX = event.getX();
        downY = event.getY();
        dragging = false;
        dragPosition = position;
    }

    /** True while the move is a horizontal drag that seeks. */
    public boolean onTouchMove(MotionEvent event) {
        float dx = event.getX() - downX;
        if (!dragging) {
            if (Math.abs(dx) < touchSlop || Math.abs(dx) < Math.abs(event.getY() - downY) || duration <= 0) {
                return false;
            }
            dragging = true;
            if (listView != null) {
                listView.requestDisallowInterceptTouchEvent(true);
            }
        }
        int width = Math.max(1, lrcView.getWidth());
        dragPosition = Math.max(0, Math.min(duration, position + (int) (dx / width * duration)));
        lrcView.seekTo(dragPosition);
        lrcView.refresh();
        return true;
    }

    /** Ends a touch: a drag seeks the player there and gives false; a tap gives true. */
    public boolean onTouchUp() {
        if (dragging) {
            dragging = false;
            MusicPlayer.getInstance().seekTo(dragPosition);
            setProgress(dragPosition);
            return false;
        }
        return true;
    }
}
