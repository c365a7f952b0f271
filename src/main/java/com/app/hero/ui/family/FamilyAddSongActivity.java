package com.app.hero.ui.family;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.app.hero.ui.R;
import com.app.hero.ui.context.SwipeBackActivity;

import java.util.ArrayList;

import app.api.LiveApiClient;
import app.chorus.download.UserSession;
import app.util.AppUtils;
import app.util.MessageHelper;
import model.AlbumItem;
import response.SongListResponse;

/**
 * Picks one of the user's own records to post with a family share; returns it as "singId" (the
 * record id) and "songName".
 */
public class FamilyAddSongActivity extends SwipeBackActivity implements AbsListView.OnScrollListener {

    private static final int PAGE_SIZE = 20;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ArrayList<AlbumItem> records = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private int page = 1;
    private boolean loading = false;
    private boolean noMore = false;

    public static void startSongPick(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, FamilyAddSongActivity.class), requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListView listView = new ListView(this);
        setContentView(listView);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(adapter);
        listView.setOnScrollListener(this);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            AlbumItem record = records.get(position);
            Intent result = new Intent();
            result.putExtra("singId", record.getRecordId());
            result.putExtra("songName", record.getSongName());
            setResult(RESULT_OK, result);
            finish();
        });
        loadPage();
    }

    private void loadPage() {
        if (loading || noMore) {
            return;
        }
        loading = true;
        final int requested = page;
        final String userId = UserSession.getInstance().getUserId();
        new Thread(() -> {
            SongListResponse response = null;
            try {
                response = new LiveApiClient().requestUserRecordList(userId, requested, PAGE_SIZE);
            } catch (Exception e) {
                e.printStackTrace();
            }
            final SongListResponse result = response;
            handler.post(() -> showPage(result));
        }).start();
    }

    private void showPage(SongListResponse response) {
        loading = false;
        if (isFinishing()) {
            return;
        }
        if (response == null) {
            MessageHelper.showWarningToast(AppUtils.getStringRes(R.string.get_data_fail));
            return;
        }
        ArrayList<AlbumItem> items = response.getItems();
        if (items == null || items.size() < PAGE_SIZE) {
            noMore = true;
        }
        if (items != null) {
            for (AlbumItem item : items) {
                records.add(item);
                adapter.add(item.getSongName());
            }
            adapter.notifyDataSetChanged();
        }
        page++;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1) {
            loadPage();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
