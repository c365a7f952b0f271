/*
 * Lists the device's music from MediaStore, optionally filtered by a search key. When opened for a
 * result, it returns the tapped file. onCreate runs one query sorted by title and fills songs and
 * the display rows side by side, so a tapped position indexes songs directly. start opens the
 * screen either plainly or for REQUEST_CODE, and launch does the same.
 */
package com.app.hero.ui;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.app.hero.ui.context.BaseActivity;

import java.util.ArrayList;

/**
 * The music files on the device, those whose title or artist holds the search key, under the given
 * title. Opened for a result, a tap hands the chosen file's path, title and artist back.
 */
public class LocalsongActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    /**
     * The request code the caller matches when the chosen song comes back in onActivityResult.
     */
    public static final int REQUEST_CODE = 0x10c;
    /**
     * Each entry holds the file path, title and artist, in the order of the query's columns.
     */
    private final ArrayList<String[]> songs = new ArrayList<>();

    public static void start(Activity activity, String key, String title, boolean isLiveRoom, boolean forResult) {
        Intent intent = new Intent(activity, LocalsongActivity.class);
        intent.putExtra("key", key);
        intent.putExtra("title", title);
        intent.putExtra("IS_LIVE_ROOM", isLiveRoom);
        intent.putExtra("forResult", forResult);
        if (forResult) {
            activity.startActivityForResult(intent, REQUEST_CODE);
        } else {
            activity.startActivity(intent);
        }
    }

    public static void launch(Activity activity, String key, String title, boolean isLiveRoom, boolean forResult) {
        start(activity, key, title, isLiveRoom, forResult);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView titleView = new TextView(this);
        titleView.setText(getIntent().getStringExtra("title"));
        root.addView(titleView);
        String key = getIntent().getStringExtra("key");
        // IS_MUSIC is non-zero only for files MediaStore counts as music, so ringtones, alarms and
        // notifications are left out.
        String selection = MediaStore.Audio.Media.IS_MUSIC + "!=0";
        String[] args = null;
        if (key != null && !key.isEmpty()) {
            // The key is passed as bound arguments, not in the SQL text, though a % or _ in it
            // still acts as a LIKE wildcard. With key "love", both arguments become "%love%",
            // which matches any title or artist containing it.
            selection += " AND (" + MediaStore.Audio.Media.TITLE + " LIKE ? OR " + MediaStore.Audio.Media.ARTIST + " LIKE ?)";
            args = new String[]{"%" + key + "%", "%" + key + "%"};
        }
        ArrayList<String> rows = new ArrayList<>();
        String[] columns = {MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST};
        // try-with-resources closes the cursor. A null cursor, which query may return, just skips
        // the loop.
        try (Cursor cursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, columns,
                selection, args, MediaStore.Audio.Media.TITLE)) {
            while (cursor != null && cursor.moveToNext()) {
                String[] song = {cursor.getString(0), cursor.getString(1), cursor.getString(2)};
                songs.add(song);
                // A missing title or artist shows as "null" in the row text.
                rows.add(song[1] + " - " + song[2]);
            }
        } catch (SecurityException e) {
            // Without the read permission the list stays empty.
        }
        ListView listView = new ListView(this);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
        listView.setOnItemClickListener(this);
        root.addView(listView);
        setContentView(root);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Opened without forResult, taps do nothing.
        if (!getIntent().getBooleanExtra("forResult", false)) {
            return;
        }
        String[] song = songs.get(position);
        Intent data = new Intent();
        data.putExtra("path", song[0]);
        data.putExtra("title", song[1]);
        data.putExtra("artist", song[2]);
        setResult(RESULT_OK, data);
        finish();
    }
}
