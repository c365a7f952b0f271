/*
 * Loads the blacklist history page by page on a background thread and shows one text line per
 * record. onCreate asks for page 1, and the scroll listener asks for each later page once the last
 * row comes into view. loadNextPage checks loading and noMore, so repeated scroll callbacks send
 * only one request at a time. Results come back to the main thread in onPageLoaded, which appends
 * to two parallel lists: records for taps and lines for the adapter.
 */
package com.app.hero.ui.family;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.app.hero.ui.R;
import com.app.hero.ui.context.SwipeBackActivity;
import com.app.hero.ui.talentspace.UserSpaceInfoActivity;

import java.util.ArrayList;

import app.api.FamilyApi;
import app.chorus.download.UserSession;
import app.hero.model.BlacklistPage;
import app.hero.model.BlacklistRecord;
import app.util.AppUtils;
import app.util.MessageHelper;

/**
 * The family's blacklist history: who was put on it, when and by whom, a page at a time as the
 * list is scrolled to its end. Tapping a line opens the space of the member who did it.
 */
public class FamilyBackListActivity extends SwipeBackActivity {

    private static final String EXTRA_FAMILY_ID = "familyId";

    /**
     * Kept index for index with lines, since a tap at position n reads records.get(n); both grow
     * together in onPageLoaded and nothing else changes them.
     */
    private final ArrayList<BlacklistRecord> records = new ArrayList<>();
    private final ArrayList<CharSequence> lines = new ArrayList<>();
    private ArrayAdapter<CharSequence> adapter;
    private String familyId;
    /**
     * The last page loaded, 0 before any, so the first request asks for page 1.
     */
    private int page = 0;
    private boolean loading = false;
    private boolean noMore = false;
    /**
     * Set on the main thread and read by the loading thread, hence volatile; once it is set, a
     * finished request no longer posts its result.
     */
    private volatile boolean destroyed = false;

    public static void launch(Activity activity, String familyId) {
        Intent intent = new Intent(activity, FamilyBackListActivity.class);
        intent.putExtra(EXTRA_FAMILY_ID, familyId);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        familyId = getIntent().getStringExtra(EXTRA_FAMILY_ID);
        ListView listView = new ListView(this);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, lines);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            String operatorId = records.get(position).getOperatorId();
            if (operatorId != null && operatorId.trim().length() > 0) {
                UserSpaceInfoActivity.launch(this, operatorId);
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Fires when the last row is on screen, e.g. first 10 + visible 5 >= total 15; an
                // empty list never triggers it, which is why onCreate asks for the first page
                // itself.
                if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
                    loadNextPage();
                }
            }
        });
        setContentView(listView);
        loadNextPage();
    }

    @Override
    protected void onDestroy() {
        destroyed = true;
        super.onDestroy();
    }

    private void loadNextPage() {
        if (loading || noMore) {
            return;
        }
        // Cleared only in onPageLoaded, so until that result is handled every further scroll event
        // returns early.
        loading = true;
        final int nextPage = page + 1;
        final String userId = UserSession.getInstance().getUserId();
        new Thread(() -> {
            BlacklistPage result = null;
            try {
                result = new FamilyApi().getBackList(userId, familyId, nextPage);
            } catch (Exception e) {
                // A failed call leaves result null, which onPageLoaded treats as the end of the
                // list.
                e.printStackTrace();
            }
            final BlacklistPage loaded = result;
            if (!destroyed) {
                runOnUiThread(() -> onPageLoaded(nextPage, loaded));
            }
        }).start();
    }

    /** A page with no records ends the list; a failed first page says so. */
    private void onPageLoaded(int loadedPage, BlacklistPage result) {
        loading = false;
        // A failed later page shows nothing but still sets noMore, so scrolling asks for no more
        // pages on this screen.
        if (result == null) {
            if (loadedPage == 1) {
                MessageHelper.showShortToast(AppUtils.getStringRes(R.string.get_data_fail));
            }
            noMore = true;
            return;
        }
        // page advances even when the page turns out to be empty.
        page = loadedPage;
        ArrayList<BlacklistRecord> pageRecords = result.getRecords();
        if (pageRecords == null || pageRecords.isEmpty()) {
            noMore = true;
            return;
        }
        for (BlacklistRecord record : pageRecords) {
            CharSequence line = record.buildDescription();
            // A record without a description is dropped from both lists together, which keeps
            // their positions aligned.
            if (line != null) {
                records.add(record);
                lines.add(line);
            }
        }
        adapter.notifyDataSetChanged();
    }
}
