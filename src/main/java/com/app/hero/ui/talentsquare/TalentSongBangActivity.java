/*
 * Shows a ranking list one page at a time. onCreate reads the id and type from the intent, builds
 * a ListView whose adapter holds one text line per item, and asks for the first page. loadNextPage
 * fetches the next page on a background thread and posts the reply to the main thread. There
 * showPage appends each item to both items and the adapter, so a row's position is also the index
 * of its item for the tap handler. The loading and hasMore flags are changed only on the main
 * thread; they keep one request in flight at a time and end paging after a short or empty page.
 */
package com.app.hero.ui.talentsquare;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.app.hero.ui.context.SwipeBackActivity;
import com.app.hero.ui.onlineplayer.OnlinePlayerActivity;

import java.util.ArrayList;

import app.api.ServerApi;
import model.PetRankItem;

/**
 * The ranking of works that a web page opens: the id the page names ("user_id" extra) and the kind
 * of ranking ("type" extra, 1 or 2), loaded a page at a time as the list is scrolled; a tap plays
 * the work.
 */
public class TalentSongBangActivity extends SwipeBackActivity implements AbsListView.OnScrollListener {
    /**
     * Sent as the page size with each request; a reply with fewer rows than this is taken as the
     * last page.
     */
    private static final int PAGE_SIZE = 20;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ArrayList<PetRankItem> items = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private String id;
    private int type;
    /**
     * Number of the last page shown; 0 before any reply, so the first request asks for page 1.
     */
    private int page = 0;
    private boolean loading;
    private boolean hasMore = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        id = getIntent().getStringExtra("user_id");
        type = getIntent().getIntExtra("type", 1);
        ListView listView = new ListView(this);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(adapter);
        listView.setOnScrollListener(this);
        listView.setOnItemClickListener((parent, view, position, rowId) ->
                OnlinePlayerActivity.startWithRecId(this, items.get(position).getRecordId(), false));
        setContentView(listView);
        loadNextPage();
    }

    private void loadNextPage() {
        if (loading || !hasMore) {
            return;
        }
        loading = true;
        // page itself advances only in showPage, after a non-empty reply has arrived.
        final int next = page + 1;
        new Thread(() -> {
            ArrayList<PetRankItem> loaded = null;
            try {
                // A thrown exception leaves loaded null, and showPage treats that like an empty
                // page and stops paging.
                loaded = ServerApi.getInstance().getSongBang(id, String.valueOf(type), next, PAGE_SIZE);
            } catch (Exception e) {
                e.printStackTrace();
            }
            final ArrayList<PetRankItem> result = loaded;
            mainHandler.post(() -> showPage(next, result));
        }).start();
    }

    private void showPage(int loadedPage, ArrayList<PetRankItem> result) {
        loading = false;
        if (isFinishing()) {
            return;
        }
        if (result == null || result.isEmpty()) {
            hasMore = false;
            return;
        }
        page = loadedPage;
        // With PAGE_SIZE 20, a full 20-row reply keeps paging on, and a 13-row reply marks the
        // list as complete.
        hasMore = result.size() >= PAGE_SIZE;
        for (PetRankItem item : result) {
            items.add(item);
            adapter.add(item.getRank() + ". " + item.getNickName() + "  " + item.getSongName());
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The last row is on screen when first + visible reaches total. The guard skips the empty
        // list before the first reply, and repeated callbacks are dropped by loadNextPage's flags.
        if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
            loadNextPage();
        }
    }
}
