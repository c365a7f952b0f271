/*
 * Fetches the user's favourites on a background thread and lists their names. rows is the
 * adapter's own backing list, so adding to it and then calling notifyDataSetChanged on the UI
 * thread refreshes the view. A failed request is logged and reported with a toast, and the list
 * stays empty.
 */
package com.app.hero.ui.me;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.app.hero.ui.context.BaseActivity;

import java.util.ArrayList;

import app.api.AccountApi;
import app.chorus.download.UserSession;
import app.util.Logger;
import model.SongItem2;

/** "My favourites": the signed-in user's favourite works, first page, as the account API lists them. */
public class MyFavoriteActivity extends BaseActivity {
    private final ArrayList<String> rows = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListView listView = new ListView(this);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows);
        listView.setAdapter(adapter);
        setContentView(listView);
        final String userId = UserSession.getInstance().getUserId();
        new Thread(() -> {
            try {
                // Requests page "1" with an empty last argument.
                final ArrayList<SongItem2> songs = new AccountApi().searchFavoriteSongs(userId, "1", "");
                runOnUiThread(() -> {
                    // A null result is treated like an empty one; the adapter is still notified.
                    if (songs != null) {
                        for (SongItem2 song : songs) {
                            rows.add(song.getName());
                        }
                    }
                    adapter.notifyDataSetChanged();
                });
            } catch (Exception e) {
                Logger.getInstance().debugLog("favorites: " + e);
                // The toast is shown through runOnUiThread because this catch runs on the worker
                // thread.
                runOnUiThread(() -> Toast.makeText(MyFavoriteActivity.this,
                        "Could not load favourites", Toast.LENGTH_SHORT).show());
            }
        }).start();
    }
}
