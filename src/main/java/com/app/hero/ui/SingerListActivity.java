/*
 * Shows one category's singers. The cached list appears first, then the online list, fetched off
 * the main thread through WeakAsyncTask, replaces it. singers is the one backing list for both the
 * adapter and the click handler, and it mixes String letter headers with SongCategory singers. A
 * tap on a singer opens SongListActivity with that singer's name, the category type and the
 * live-room flag.
 */
package com.app.hero.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import app.async.WeakAsyncTask;
import app.chorus.download.SongListManager;
import app.util.AppUtils;
import com.app.hero.ui.context.SwipeBackActivity;
import k7.SongCategory;

/**
 * The singers of one category (extra "type": 1 male, 2 female, 3 groups), under letter headers
 * and after the category's "all" entry. A tap opens that singer's songs in SongListActivity.
 */
public class SingerListActivity extends SwipeBackActivity {
    /**
     * Both loaders treat any value other than 2 or 3 as male singers.
     */
    private int type = 1;
    private boolean liveRoom = false;
    /**
     * Strings are letter headers and SongCategory objects are singers; only singers can be
     * clicked.
     */
    private final List<Object> singers = new ArrayList<>();
    private SingerAdapter adapter;
    private TextView emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.singer_list_layout);
        type = getIntent().getIntExtra("type", 1);
        liveRoom = getIntent().getBooleanExtra("IS_LIVE_ROOM", false);
        emptyView = findViewById(R.id.singer_list_empty);
        ListView listView = findViewById(R.id.singer_list);
        adapter = new SingerAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            Object item = singers.get(position);
            // The adapter already disables headers, and this check also keeps the cast below safe.
            if (item instanceof SongCategory) {
                String name = ((SongCategory) item).getName();
                SongListActivity.startSongList(this, type, name, name, liveRoom);
            }
        });
        // The cache is shown at once, so the screen is not blank while the network call runs.
        showSingers(loadCached());
        WeakAsyncTask.Companion.<SingerListActivity, List<Object>>create(this)
                .withAsyncExec(SingerListActivity::loadOnline)
                .withCallback(SingerListActivity::onSingersLoaded)
                .start();
    }

    private List<Object> loadCached() {
        SongListManager manager = SongListManager.getInstance();
        return type == 2 ? manager.getCachedFemaleSingers()
                : type == 3 ? manager.getCachedGroups() : manager.getCachedMaleSingers();
    }

    // Runs off the main thread; null when the list could not be fetched.
    private static List<Object> loadOnline(SingerListActivity activity) {
        // The method is static, so the category type is read through the activity it is passed.
        SongListManager manager = SongListManager.getInstance();
        try {
            return activity.type == 2 ? manager.getFemaleSingers()
                    : activity.type == 3 ? manager.getGroups() : manager.getMaleSingers();
        } catch (Exception e) {
            return null;
        }
    }

    private static void onSingersLoaded(SingerListActivity activity, List<Object> list) {
        // The result can arrive after the user has left, and then no view is touched.
        if (activity.isFinishing() || activity.destroyed) {
            return;
        }
        // A failed fetch keeps what the cache showed.
        if (list != null) {
            activity.showSingers(list);
        } else if (activity.singers.isEmpty()) {
            activity.emptyView.setText(AppUtils.getStringRes(R.string.net_error));
            activity.emptyView.setVisibility(View.VISIBLE);
        }
    }

    private void showSingers(List<Object> list) {
        // Cleared first, so a new list replaces the cached one instead of being appended to it.
        singers.clear();
        if (list != null) {
            singers.addAll(list);
        }
        // Hidden on every refresh, even when the new list is empty.
        emptyView.setVisibility(View.GONE);
        // Needed after every change to singers, because the adapter reads that list directly.
        adapter.notifyDataSetChanged();
    }

    /** Letter headers (String) and singers (SongCategory) in one list. */
    private class SingerAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return singers.size();
        }

        @Override
        public Object getItem(int position) {
            return singers.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Disabled rows take no clicks, so letter headers stay inert.
         */
        @Override
        public boolean isEnabled(int position) {
            return singers.get(position) instanceof SongCategory;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused only when it is a TextView, which is what
            // simple_list_item_1 inflates to.
            TextView view = convertView instanceof TextView ? (TextView) convertView
                    : (TextView) getLayoutInflater().inflate(android.R.layout.simple_list_item_1, parent, false);
            Object item = singers.get(position);
            boolean header = item instanceof String;
            view.setText(header ? (String) item : ((SongCategory) item).getName());
            // Set for both kinds of row, because a recycled header would otherwise keep its grey
            // background when reused as a singer row.
            view.setBackgroundColor(header ? Color.LTGRAY : Color.TRANSPARENT);
            return view;
        }
    }
}
