/*
 * Loads one album's works on a background thread and shows them in a RecyclerView through
 * SongListAdapter. onCreate checks the album id, gives the adapter the shared songs list and
 * starts loadWorks. showWorks runs back on the main thread and turns each album item into a
 * SongInfo for the list and a RandomSong for the player, then may start playback.
 */
package com.app.hero.ui.album.song;

import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.hero.ui.R;
import com.app.hero.ui.context.BaseActivity;

import java.util.ArrayList;

import app.api.AlbumDataModel;
import app.ui.adapter.SongListAdapter;
import app.util.MessageHelper;
import bean.SongInfo;
import entity.AlbumResult;
import exception.NetworkException;
import model.AlbumItem;
import player.MusicPlayer;
import song.RandomSong;

/**
 * An album's page: the works of the album "albumId" of the user "userId" (GetAlbumInfo), listed by
 * SongListAdapter in its song mode, where a row tap plays the album from that work. "isPlay" plays
 * the album at once.
 */
public class AlbumDetailActivity extends BaseActivity {

    /**
     * Handed to the adapter once in onCreate; showWorks appends to this same object and notifies
     * the adapter, so the field must not be replaced by a new list.
     */
    private final ArrayList<SongInfo> songs = new ArrayList<>();
    private SongListAdapter adapter;
    private String albumId;
    private String userId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        albumId = getIntent().getStringExtra("albumId");
        userId = getIntent().getStringExtra("userId");
        // userId may be null; only a missing or empty album id closes the screen.
        if (albumId == null || albumId.length() == 0) {
            finish();
            return;
        }
        setContentView(R.layout.album_detail_layout);
        RecyclerView list = findViewById(R.id.album_song_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        adapter = new SongListAdapter(this);
        adapter.setMode(0, 0);
        adapter.setSongs(songs);
        list.setAdapter(adapter);
        loadWorks();
    }

    private void loadWorks() {
        new Thread(() -> {
            AlbumResult result = null;
            try {
                // A network failure leaves result null, which showWorks reports as a failed load.
                result = new AlbumDataModel().getAlbumDetail(albumId, userId);
            } catch (NetworkException e) {
                e.printStackTrace();
            }
            final AlbumResult album = result;
            // The list and the toasts must be touched on the main thread.
            runOnUiThread(() -> showWorks(album));
        }).start();
    }

    private void showWorks(AlbumResult album) {
        // The screen may have closed while the request ran, and its views are then left alone.
        if (destroyed) {
            return;
        }
        if (album == null) {
            MessageHelper.showFailToast("专辑信息获取失败");
            return;
        }
        // Each item yields two objects built in the same loop, so the row order in the list
        // matches the play order.
        ArrayList<RandomSong> playList = new ArrayList<>();
        for (AlbumItem item : album.getItems()) {
            SongInfo song = new SongInfo();
            song.setAlbumAndSongId(item.getRecordId());
            song.setUserId(item.getUserId());
            song.setSongName(item.getSongName());
            song.setSingerName(item.getSingerName());
            song.setImageUrl(item.getImageUrl());
            songs.add(song);
            RandomSong s = new RandomSong();
            s.setUserId(song.getUserId());
            s.setSinger(song.getSingerName());
            s.setSongId(song.getAlbumAndSongId());
            s.setSongName(song.getSongName());
            s.setCoverUrl(song.getImageUrl());
            playList.add(s);
        }
        adapter.notifyDataSetChanged();
        // Resets the player before handing it the whole album from index 0.
        if (getIntent().getBooleanExtra("isPlay", false) && !playList.isEmpty()) {
            MusicPlayer.getInstance().reset();
            MusicPlayer.getInstance().play(this, playList, 0);
        }
    }
}
