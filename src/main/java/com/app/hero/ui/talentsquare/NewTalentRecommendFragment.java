/*
 * Shows recommended works as a paged text list and plays a work when it is tapped. onCreateView
 * builds the list in code, resets the paging state and loads the first page; the scroll listener
 * loads the next page once the last row shows. loadPage fetches on a worker thread and appends on
 * the UI thread through the host activity, guarded by loading and noMore. records and the adapter
 * rows are appended together, so list positions match record indexes.
 */
package com.app.hero.ui.talentsquare;

import app.api.ServerApi;
import model.ShareRecord;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.app.hero.ui.context.BaseFragment;
import com.app.hero.ui.onlineplayer.OnlinePlayerActivity;

import java.util.ArrayList;

/**
 * The home tab of recommended works by new talents, loaded page by page; a tap plays the work.
 */
public class NewTalentRecommendFragment extends BaseFragment {

    /**
     * A reply shorter than this ends paging.
     */
    private static final int PAGE_SIZE = 20;

    /**
     * Indexes line up with the adapter rows; no header is added, so a click position indexes this
     * list directly.
     */
    private final ArrayList<ShareRecord> records = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private int nextPage = 1;
    private boolean loading = false;
    private boolean noMore = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView list = new ListView(inflater.getContext());
        adapter = new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_1,
                new ArrayList<String>());
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions outside records are ignored.
                if (position < records.size()) {
                    OnlinePlayerActivity.startWithRecId(getActivity(), records.get(position).getId(), false);
                }
            }
        });
        list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int first, int visible, int total) {
                if (total > 0 && first + visible >= total) {
                    loadPage();
                }
            }
        });
        // The view may be created more than once; paging restarts from page 1 with the new, empty
        // adapter.
        records.clear();
        nextPage = 1;
        noMore = false;
        loadPage();
        return list;
    }

    private void loadPage() {
        // Drops calls while a request is in flight or once paging has ended; nothing here resets
        // noMore except onCreateView.
        if (loading || noMore) {
            return;
        }
        loading = true;
        // Captured so nextPage is set from the page that was actually fetched.
        final int page = nextPage;
        new Thread() {
            @Override
            public void run() {
                ArrayList<ShareRecord> items = null;
                try {
                    items = ServerApi.getInstance().getRecommendRecordList(page, PAGE_SIZE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final ArrayList<ShareRecord> result = items;
                Activity activity = getActivity();
                // With no host activity there is no UI thread to post to; loading is cleared here
                // so a later call can still load.
                if (activity == null) {
                    loading = false;
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loading = false;
                        // isDestroyed comes from BaseFragment; results arriving after that are
                        // dropped.
                        if (isDestroyed || adapter == null) {
                            return;
                        }
                        // A null result, from an exception or a null reply, also sets noMore, so
                        // paging stops after a failed request; a reply of 5 items with PAGE_SIZE
                        // 20 ends it too.
                        if (result == null || result.size() < PAGE_SIZE) {
                            noMore = true;
                        }
                        if (result != null) {
                            for (ShareRecord record : result) {
                                records.add(record);
                                adapter.add(record.getTitle() + " - " + record.getDisplayName()
                                        + "\n♪" + record.getListenCount() + "  ♥" + record.getLikeCount()
                                        + "  ✎" + record.getCommentCount());
                            }
                        }
                        // Advances even after a null result, though noMore already blocks further
                        // loads by then.
                        nextPage = page + 1;
                    }
                });
            }
        }.start();
    }
}
