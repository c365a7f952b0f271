/*
 * search resets the list and calls load. load runs RoomApi.searchCar on a new thread, using the
 * current key and the number of users already listed as the offset, then posts showPage to the
 * main thread. The fields loading, noMore and key gate load so that at most one request runs at a
 * time. onScroll calls load whenever the last row is visible. showPage appends the page, marks the
 * end of the results, or shows a toast. The adapter gets every scroll state change and is released
 * in onDestroy.
 */
package com.app.hero.ui.live;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import app.api.RoomApi;
import app.chorus.download.CarListListener;
import app.gift2.UserInfo;
import app.live.adapter.SearchCarAdapter;
import app.util.MessageHelper;
import com.app.hero.ui.R;
import com.app.hero.ui.context.HeroApplication;
import com.app.hero.ui.context.SwipeBackActivity;
import com.app.hero.ui.talentspace.UserSpaceInfoActivity;

/**
 * Finds users by name and lists the cars each one owns, a page at a time as the list scrolls to
 * its end. A tap on a user's head opens the user's space. Opened from the car shop's title bar.
 */
public class SearchCarActivity extends SwipeBackActivity implements CarListListener, AbsListView.OnScrollListener {
    /**
     * The search mode passed to searchCar on every request.
     */
    private static final int SEARCH_BY_NAME = 0;

    /**
     * Shared with SearchCarAdapter and changed only on the main thread, in search and showPage.
     */
    private final ArrayList<UserInfo> users = new ArrayList<>();
    private EditText keyEdit;
    private TextView emptyText;
    private ListView listView;
    private SearchCarAdapter adapter;
    /**
     * Null until the first search, so load does nothing before one.
     */
    private String key;
    private boolean loading;
    /**
     * Set once a reply comes back empty, and cleared by each new search.
     */
    private boolean noMore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_car_layout);
        keyEdit = findViewById(R.id.searchEdit);
        emptyText = findViewById(R.id.emptyText);
        listView = findViewById(R.id.listView);
        adapter = new SearchCarAdapter(users, listView, this, 0, this);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(this);
        findViewById(R.id.backBtn).setOnClickListener(v -> finish());
        findViewById(R.id.searchBtn).setOnClickListener(v -> search());
        keyEdit.setOnEditorActionListener((TextView v, int actionId, KeyEvent event) -> {
            // The keyboard's search key runs the same search as the button, and returning true
            // consumes the action.
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                search();
                return true;
            }
            return false;
        });
    }

    private void search() {
        String text = keyEdit.getText().toString().trim();
        // Blank or whitespace-only input leaves the current results as they are.
        if (text.length() == 0) {
            return;
        }
        key = text;
        // The old results disappear at once. loading is not reset here, so a request still running
        // finishes first, and showPage then asks for the new key.
        users.clear();
        noMore = false;
        adapter.notifyDataSetChanged();
        load();
    }

    /** Requests the page that starts after the users already listed. */
    private void load() {
        if (loading || noMore || key == null) {
            return;
        }
        loading = true;
        final String searchKey = key;
        // The offset is the number of users already listed: with 20 listed, the next request
        // starts at 20.
        final int pos = users.size();
        new Thread(() -> {
            ArrayList<UserInfo> page = null;
            String error = null;
            try {
                page = new RoomApi().searchCar(searchKey, SEARCH_BY_NAME, pos);
            } catch (Exception e) {
                // Any failure becomes the net_error text, and no view is touched on this thread.
                error = getString(R.string.net_error);
            }
            final ArrayList<UserInfo> result = page;
            final String failure = error;
            HeroApplication.postToMainThread(() -> showPage(searchKey, result, failure));
        }).start();
    }

    private void showPage(String searchKey, ArrayList<UserInfo> page, String error) {
        // Cleared before the checks below, so the load they may call can start.
        loading = false;
        if (destroyed) {
            return;
        }
        // a reply to an earlier search is dropped and the current search is requested
        if (!searchKey.equals(key)) {
            load();
            return;
        }
        // An error leaves noMore false, so the next scroll to the end asks for the same page
        // again.
        if (error != null) {
            MessageHelper.showWarningToast(error);
        } else if (page == null || page.isEmpty()) {
            noMore = true;
        } else {
            users.addAll(page);
            adapter.notifyDataSetChanged();
        }
        // Shown whenever the list is still empty after a reply, including after an error.
        emptyText.setVisibility(users.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onHeadClick(int position) {
        if (position >= 0 && position < users.size()) {
            UserSpaceInfoActivity.launch(this, users.get(position).getUserId());
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        adapter.onScrollStateChanged(scrollState);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // With the first visible row at 15, 5 rows visible and 20 in total, 15 + 5 >= 20 and load
        // runs. load's guard absorbs the repeated callbacks.
        if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
            load();
        }
    }

    @Override
    protected void onDestroy() {
        // The adapter is released before the activity's own teardown.
        adapter.release();
        super.onDestroy();
    }
}
