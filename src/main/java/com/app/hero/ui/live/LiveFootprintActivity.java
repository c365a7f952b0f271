/*
 * Fetches the room enter history with RoomApi on background threads and shows one title per room,
 * falling back to the room id. onCreate asks for page 1, and onScroll requests the next page once
 * the last row is visible. loading and hasNext keep this to one request at a time and stop it once
 * the server reports no further page. Results and the clear request come back through
 * HeroApplication.postToMainThread, where the lists, the adapter and the empty text are updated.
 */
package com.app.hero.ui.live;

import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import app.api.RoomApi;
import app.chorus.download.UserSession;
import app.util.MessageHelper;
import com.app.hero.ui.R;
import com.app.hero.ui.context.HeroApplication;
import com.app.hero.ui.context.SwipeBackActivity;
import model.ApiResult;
import model.PagedResult;
import model.RoomInfo;

/**
 * KTV footprints: the rooms the user has entered, newest first, a page at a time as the list
 * scrolls to its end. A tap enters the room again; the clear button deletes the history.
 */
public class LiveFootprintActivity extends SwipeBackActivity implements AbsListView.OnScrollListener {

    /**
     * Parallel to titles: row n in the list is rooms.get(n).
     */
    private final ArrayList<RoomInfo> rooms = new ArrayList<>();
    private final ArrayList<String> titles = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private TextView emptyText;
    /**
     * The last page shown, 0 before any, so the first request is page 1.
     */
    private int page = 0;
    private boolean loading;
    private boolean hasNext = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.live_footprint_layout);
        emptyText = findViewById(R.id.emptyText);
        ListView listView = findViewById(R.id.listView);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, titles);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(this);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // Guards against a tap on a row that the room list has no entry for.
            if (position < rooms.size()) {
                LiveMainActivity.enterLiveRoom(this, rooms.get(position).roomId);
            }
        });
        findViewById(R.id.backBtn).setOnClickListener(v -> finish());
        findViewById(R.id.clearBtn).setOnClickListener(v -> clearHistory());
        loadNextPage();
    }

    private void loadNextPage() {
        if (loading || !hasNext) {
            return;
        }
        loading = true;
        final int nextPage = page + 1;
        final String userId = UserSession.getInstance().getUserId();
        new Thread(() -> {
            PagedResult result = null;
            try {
                result = new RoomApi().getUserRoomEnterHistory(userId, nextPage);
            } catch (Exception e) {
                e.printStackTrace();
            }
            final PagedResult pageResult = result;
            HeroApplication.postToMainThread(() -> showPage(nextPage, pageResult));
        }).start();
    }

    private void showPage(int loadedPage, PagedResult result) {
        // Cleared before the destroyed check, so the flag is never left set.
        loading = false;
        if (destroyed) {
            return;
        }
        if (result == null) {
            // A failure leaves page and hasNext as they were, so the next scroll to the end asks
            // for the same page again.
            MessageHelper.showWarningToast(getString(R.string.net_error));
        } else {
            page = loadedPage;
            // The server's flag, not the page size, decides whether more pages are asked for.
            hasNext = result.hasNextPage;
            if (result.rooms != null) {
                for (RoomInfo room : result.rooms) {
                    rooms.add(room);
                    titles.add(room.title != null ? room.title : room.roomId);
                }
            }
            adapter.notifyDataSetChanged();
        }
        // Also runs after a failure, so a failed first page shows the empty text.
        emptyText.setVisibility(rooms.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void clearHistory() {
        final String userId = UserSession.getInstance().getUserId();
        new Thread(() -> {
            boolean done;
            try {
                ApiResult result = new RoomApi().deleteRoomEnterHistory(userId);
                // Success only when a response arrives with code 0; anything else keeps the list
                // as it is.
                done = result != null && result.code == 0;
            } catch (Exception e) {
                done = false;
            }
            final boolean cleared = done;
            HeroApplication.postToMainThread(() -> {
                if (destroyed) {
                    return;
                }
                if (!cleared) {
                    MessageHelper.showWarningToast(getString(R.string.net_error));
                    return;
                }
                rooms.clear();
                titles.clear();
                // Stops paging, since the history is gone and onScroll would otherwise ask for
                // more.
                hasNext = false;
                adapter.notifyDataSetChanged();
                emptyText.setVisibility(View.VISIBLE);
            });
        }).start();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
            loadNextPage();
        }
    }
}
