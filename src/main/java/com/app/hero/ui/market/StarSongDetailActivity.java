/*
 * Shows the comments on one record as a list and fetches the next page each time scrolling stops
 * at the last row. Each fetch runs on a fresh thread and posts its result to the main-thread
 * handler. There showPage appends rows and moves page on. The loading and noMore flags allow only
 * one fetch at a time and stop all fetching after an empty page.
 */
package com.app.hero.ui.market;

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
import app.util.AppUtils;
import app.util.MessageHelper;
import comment.Comment;
import records.CommentPage;

/**
 * The comments left on one star record ("recordId" extra), page by page.
 */
public class StarSongDetailActivity extends SwipeBackActivity implements AbsListView.OnScrollListener {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private ArrayAdapter<String> adapter;
    private String recordId;
    /**
     * The next page to request, starting at 1. It only advances after a non-empty page arrives, so
     * a failed fetch retries the same page on the next scroll.
     */
    private int page = 1;
    /**
     * True from the start of a fetch until its result is handled on the main thread, so scroll
     * events cannot start overlapping requests.
     */
    private boolean loading = false;
    /**
     * Set once a page comes back empty; no further fetches are made after that.
     */
    private boolean noMore = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.star_song_detail_layout);
        recordId = getIntent().getStringExtra("recordId");
        ListView listView = (ListView) findViewById(R.id.lvStarSongDetail);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(adapter);
        listView.setOnScrollListener(this);
        loadPage();
    }

    private void loadPage() {
        // Without a recordId extra nothing is ever fetched and the list stays empty.
        if (loading || noMore || recordId == null) {
            return;
        }
        loading = true;
        // The page number is captured here so the worker thread never reads the field that the
        // main thread changes.
        final int requested = page;
        new Thread(() -> {
            CommentPage result = null;
            try {
                result = new LiveApiClient().getStarSongDetail(recordId, requested);
            } catch (Exception e) {
                e.printStackTrace();
            }
            final CommentPage finalResult = result;
            // The handler moves showPage, and every field change it makes, onto the UI thread; a
            // null result stands for a failed request.
            handler.post(() -> showPage(finalResult));
        }).start();
    }

    private void showPage(CommentPage result) {
        // Cleared before anything else so that a failure or an empty page still leaves the next
        // scroll free to act.
        loading = false;
        if (isFinishing()) {
            return;
        }
        if (result == null) {
            MessageHelper.showWarningToast(AppUtils.getStringRes(R.string.net_error));
            return;
        }
        ArrayList<Comment> comments = result.getComments();
        if (comments == null || comments.isEmpty()) {
            noMore = true;
            return;
        }
        for (Comment comment : comments) {
            adapter.add(comment.getNickname() + ": " + comment.getContent());
        }
        adapter.notifyDataSetChanged();
        page++;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Fires only when scrolling comes to rest with the last row visible; with 20 rows, last
        // visible position 19 equals getCount() - 1, so the next page is requested.
        if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1) {
            loadPage();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
