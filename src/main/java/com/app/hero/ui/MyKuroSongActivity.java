package com.app.hero.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.app.hero.ui.context.BaseActivity;

import java.util.ArrayList;

import app.chorus.download.DownloadManager;
import app.util.AppUtils;
import model.LocalSong2;

/**
 * "My songs": the songs whose download is complete, under the given title. A tap opens the song's
 * rank page, as the download list does; in a live room taps open nothing.
 */
public class MyKuroSongActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    private final ArrayList<LocalSong2> songs = new ArrayList<>();
    private boolean isLiveRoom = false;

    /**
     * The search key, the pick-for-result flag and the calling screen's code are taken as the
     * callers give them; this list shows every finished song and reads none of them.
     */
    public static void start(Activity activity, String key, String title, boolean isLiveRoom, boolean forResult, int from) {
        Intent intent = new Intent(activity, MyKuroSongActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("IS_LIVE_ROOM", isLiveRoom);
        activity.startActivity(intent);
    }

    public static void launch(Activity activity, String key, String title, boolean isLiveRoom, boolean forResult, int from) {
        start(activity, key, title, isLiveRoom, forResult, from);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isLiveRoom = getIntent().getBooleanExtra("IS_LIVE_ROOM", false);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView titleView = new TextView(this);
        titleView.setText(getIntent().getStringExtra("title"));
        root.addView(titleView);
        ArrayList<String> rows = new ArrayList<>();
        ArrayList<Object> downloaded = DownloadManager.getInstance().getDownloadedSongs();
        if (downloaded != null) {
            for (Object item : downloaded) {
                // Status 3 is a finished download.
                if (item instanceof LocalSong2 && ((LocalSong2) item).status == 3) {
                    LocalSong2 song = (LocalSong2) item;
                    songs.add(song);
                    rows.add(song.songName + " - " + song.singer);
                }
            }
        }
        if (songs.isEmpty()) {
            TextView empty = new TextView(this);
            empty.setText(AppUtils.getStringRes(R.string.download_no_data));
            root.addView(empty);
        }
        ListView listView = new ListView(this);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
        listView.setOnItemClickListener(this);
        root.addView(listView);
        setContentView(root);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (isLiveRoom) {
            return;
        }
        LocalSong2 song = songs.get(position);
        // Songs of type 1 or -1 have no rank page to open.
        if (song.songType == 1 || song.songType == -1) {
            return;
        }
        SongRankActivity.launch(this, song.songId, song.getSong(), song.singer);
    }
}
