/*
 * Shows a song's lead recordings in a plain ListView, fetching pages from ServerApi on a
 * background thread and appending them on the UI thread. rows and the adapter's strings grow in
 * lockstep, so one list position indexes both. The loading and hasMore flags let onScroll call
 * loadPage as often as it likes: one request at a time, and none after the last page. Page 1
 * brings the ranked lead section and the first "more" section, and later pages bring only further
 * "more" sections.
 */
package com.app.hero.ui;

import app.api.ServerApi;
import model.PetRankItem;
import app.model.LeadSongPage;
import app.model.LeadSongSection;
import app.util.MessageHelper;

import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.app.hero.ui.context.BaseActivity;
import com.app.hero.ui.onlineplayer.OnlinePlayerActivity;

import java.util.ArrayList;

/**
 * The lead singers of a song (extra "songId"): the ranked leads, then more recordings page by
 * page. Tapping one plays that recording.
 */
public class LeadSongListActivity extends BaseActivity {

    private String songId;
    /**
     * One entry per adapter line, null for a section header line, so a tap on a header finds null
     * and opens nothing.
     */
    private final ArrayList<PetRankItem> rows = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    /**
     * Advanced only after a page arrives, so a failed request is retried for the same page on the
     * next scroll to the end.
     */
    private int nextPage = 1;
    private boolean loading = false;
    private boolean hasMore = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        songId = getIntent().getStringExtra("songId");
        ListView list = new ListView(this);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions match rows one to one because the list has no header or footer views.
                PetRankItem item = rows.get(position);
                if (item != null && item.getRecordId() != null) {
                    OnlinePlayerActivity.startWithRecId(LeadSongListActivity.this, item.getRecordId(), false);
                }
            }
        });
        list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int first, int visible, int total) {
                // Fires when the last visible row is the last row. The total > 0 check keeps the
                // still-empty list from asking for a page on its own before the first page is in.
                if (total > 0 && first + visible >= total) {
                    loadPage();
                }
            }
        });
        setContentView(list);
        // Without a song id the screen closes before any request is made.
        if (songId == null || songId.trim().length() <= 0) {
            finish();
            return;
        }
        loadPage();
    }

    private void loadPage() {
        if (loading || !hasMore) {
            return;
        }
        loading = true;
        // Kept so that the reply is handled for the page that was asked for, even after nextPage
        // moves on.
        final int page = nextPage;
        new Thread() {
            @Override
            public void run() {
                LeadSongPage result = null;
                boolean error = false;
                try {
                    result = ServerApi.getInstance().getLeadSongList(songId, page);
                } catch (Exception e) {
                    e.printStackTrace();
                    error = true;
                }
                final LeadSongPage leadPage = result;
                final boolean failed = error;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loading = false;
                        // loading is cleared first, then a reply that arrives after the screen is
                        // destroyed is dropped.
                        if (destroyed) {
                            return;
                        }
                        if (failed) {
                            return;
                        }
                        // A null page ends paging. On page 1 it also means there is nothing at
                        // all, so a warning is toasted.
                        if (leadPage == null) {
                            hasMore = false;
                            if (page == 1) {
                                MessageHelper.showWarningToast("暂无领唱");
                            }
                            return;
                        }
                        if (page == 1) {
                            addSection(leadPage.leadSection);
                        }
                        addSection(leadPage.moreSection);
                        // Paging continues only while the more section reports more.
                        hasMore = leadPage.moreSection != null && leadPage.moreSection.hasMore;
                        nextPage = page + 1;
                    }
                });
            }
        }.start();
    }

    private void addSection(LeadSongSection section) {
        if (section == null || section.songs == null || section.songs.isEmpty()) {
            return;
        }
        // nextPage is still 1 while both sections of page 1 are added, so only those sections get
        // title lines. For example, a titled lead of 3 and a titled more of 10 give 15 lines:
        // header, 3 rows, header, 10 rows.
        if (section.title != null && section.title.length() > 0 && nextPage == 1) {
            rows.add(null);
            adapter.add("— " + section.title + " —");
        }
        for (PetRankItem item : section.songs) {
            rows.add(item);
            // A rank of 0 or below drops the number prefix. A rank 3 row starts with "3. ".
            adapter.add((item.getRank() > 0 ? item.getRank() + ". " : "") + item.getNickName()
                    + "    ❀" + item.getFlowerCount());
        }
    }
}
