/*
 * Lists the songs of MusicPlayer's playlist by name, in the order it returns them, and plays the
 * tapped song before closing. The list is read once in onCreate, so changes made to the playlist
 * while this screen is open are not shown.
 */
package com.app.hero.ui.onlineplayer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.app.hero.ui.R;
import com.app.hero.ui.context.SwipeBackActivity;

import java.util.ArrayList;
import java.util.List;

import player.MusicPlayer;
import song.RandomSong;

/**
 * The player's current playlist, in order. Tapping a song plays it and returns to the player.
 */
public class OnlinePlayingListActivity extends SwipeBackActivity {

    public static void open(Activity activity) {
        activity.startActivity(new Intent(activity, OnlinePlayingListActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.online_playing_list_layout);
        final List<RandomSong> songs = MusicPlayer.getInstance().getPlayList();
        List<String> names = new ArrayList<>();
        for (RandomSong song : songs) {
            // A song without a name still gets an empty row, which keeps the rows aligned with the
            // songs by index.
            names.add(song.getSongName() != null ? song.getSongName() : "");
        }
        ListView listView = findViewById(R.id.playing_list);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // The rows match songs index for index, so position picks the tapped song from the
            // list read at creation.
            MusicPlayer.getInstance().play(songs.get(position));
            finish();
        });
    }
}
