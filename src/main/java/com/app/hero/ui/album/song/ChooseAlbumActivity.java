/*
 * Lists the signed-in user's albums by name and, on a tap, adds the recording from the intent to
 * the chosen album. loadAlbums fetches every page of albums on a worker thread and merges them
 * into the first page. showAlbums fills albums and the name adapter in the same order so their
 * positions match. addToAlbum sends the request off the main thread, and onAdded reports the reply
 * and closes the screen on success.
 */
package com.app.hero.ui.album.song;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.app.hero.ui.MyProductionFragment;
import com.app.hero.ui.context.SwipeBackActivity;

import java.util.ArrayList;

import app.api.AlbumDataModel;
import app.chorus.download.UserSession;
import app.util.MessageHelper;
import exception.NetworkException;
import model.AlbumPage;
import model.AwardData;
import model.SongItem;

/** Puts an uploaded recording ("recordData", an AwardData) into one of the user's albums, picked from a list. */
public class ChooseAlbumActivity extends SwipeBackActivity {
    private final AlbumDataModel api = new AlbumDataModel();
    /**
     * Parallel to namesAdapter: row n of the list is album n here, which the click handler relies
     * on.
     */
    private final ArrayList<SongItem> albums = new ArrayList<>();
    private ArrayAdapter<String> namesAdapter;
    private AwardData record;
    private String userId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        record = (AwardData) getIntent().getSerializableExtra("recordData");
        userId = UserSession.getInstance().getUserId();
        if (record == null) {
            finish();
            return;
        }
        setTitle("加入专辑");
        ListView listView = new ListView(this);
        namesAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<>());
        listView.setAdapter(namesAdapter);
        // position indexes albums directly, so albums and the adapter must be filled together.
        listView.setOnItemClickListener((parent, view, position, id) -> addToAlbum(albums.get(position)));
        setContentView(listView);
        loadAlbums();
    }

    private void loadAlbums() {
        // Dismissed in showAlbums unless the screen has been destroyed by then.
        showProgress(null);
        new Thread(() -> {
            AlbumPage page = null;
            try {
                page = api.getAlbumPage(userId, 1);
                // Fetches pages 2, 3, ... while the last page says more remain, appending each
                // page's items onto the first page; a null page stops the loop and keeps what was
                // gathered so far.
                for (int next = 2; page != null && page.hasMore(); next++) {
                    AlbumPage more = api.getAlbumPage(userId, next);
                    if (more == null) {
                        break;
                    }
                    page.getItems().addAll(more.getItems());
                    // Carries the newest page's flag so the loop ends when the server reports no
                    // more.
                    page.hasMore = more.hasMore();
                }
            } catch (NetworkException e) {
                e.printStackTrace();
            }
            final AlbumPage result = page;
            runOnUiThread(() -> showAlbums(result));
        }).start();
    }

    private void showAlbums(AlbumPage page) {
        if (destroyed) {
            return;
        }
        dismissProgress();
        // A failed load and an empty album list get the same warning.
        if (page == null || page.getItems() == null || page.getItems().isEmpty()) {
            MessageHelper.showWarningToast("暂无个人专辑");
            return;
        }
        albums.clear();
        albums.addAll(page.getItems());
        namesAdapter.clear();
        for (SongItem album : albums) {
            namesAdapter.add(album.getName());
        }
        namesAdapter.notifyDataSetChanged();
    }

    private void addToAlbum(SongItem album) {
        // Prefers the online id and falls back to the local record id when the recording has none.
        String recordId = record.getOnlineId() != null ? record.getOnlineId() : record.getRecordId();
        showProgress(null);
        new Thread(() -> {
            String result = null;
            try {
                result = api.addRecord(userId, album.getAlbumId(), recordId);
            } catch (NetworkException e) {
                e.printStackTrace();
            }
            final String reply = result;
            runOnUiThread(() -> onAdded(reply));
        }).start();
    }

    private void onAdded(String reply) {
        if (destroyed) {
            return;
        }
        dismissProgress();
        // The reply "0" means success; any other non-empty reply is shown as the error text, and a
        // null or empty one as a generic failure.
        if ("0".equals(reply)) {
            MessageHelper.showSuccessToast("已加入专辑");
            MyProductionFragment.needRefresh = true;
            finish();
        } else {
            MessageHelper.showFailToast(reply != null && reply.length() > 0 ? reply : "加入专辑失败");
        }
    }
}
