/*
 * Lists the users whose barrages are shielded on a work and unshields one on tap, then reloads the
 * list. loadUsers pages through the server on a background thread and gathers every page into one
 * list before handing it to show on the main thread. users and the adapter rows are rebuilt
 * together, so a tapped position maps to the same user. A successful unshield sets RESULT_OK for
 * the screen that opened this one.
 */
package com.app.hero.ui.onlineplayer;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.app.hero.ui.context.SwipeBackActivity;

import java.util.ArrayList;

import app.chorus.download.BarrageApi;
import app.chorus.download.UserSession;
import app.util.MessageHelper;
import model.ApiResult;
import model.ShieldListResult;
import model.ShieldedUser;

/**
 * Barrage settings of a work ("recId" extra): the users whose barrages are shielded on it; tapping
 * one lets that user's barrages show again.
 */
public class BarrageSetupActivity extends SwipeBackActivity {
    /**
     * Every change to users and the adapter is posted through this main-looper handler.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ArrayList<ShieldedUser> users = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private String recId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        recId = getIntent().getStringExtra("recId");
        ListView listView = new ListView(this);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(adapter);
        // position indexes users, which show fills in the same order as the rows.
        listView.setOnItemClickListener((parent, view, position, id) -> unshield(users.get(position)));
        setContentView(listView);
        loadUsers();
    }

    private void loadUsers() {
        new Thread(() -> {
            final ArrayList<ShieldedUser> loaded = new ArrayList<>();
            try {
                BarrageApi api = new BarrageApi();
                // Pages start at 1. The loop stops at the first null result or the first page
                // without hasNextPage; if page 1 reports true and page 2 false, two requests are
                // made.
                int page = 1;
                ShieldListResult result;
                do {
                    result = api.listShieldedBarrages(recId, page++);
                    // A page with null items adds nothing, but paging carries on.
                    if (result != null && result.items != null) {
                        loaded.addAll(result.items);
                    }
                } while (result != null && result.hasNextPage);
            } catch (Exception e) {
                e.printStackTrace();
                // After an exception the failure toast is shown, and the pages gathered so far are
                // still displayed by the post below.
                mainHandler.post(() -> MessageHelper.showFailToast("操作失败"));
            }
            mainHandler.post(() -> show(loaded));
        }).start();
    }

    private void show(ArrayList<ShieldedUser> loaded) {
        // A reply that arrives after the activity began finishing is dropped.
        if (isFinishing()) {
            return;
        }
        users.clear();
        users.addAll(loaded);
        adapter.clear();
        for (ShieldedUser user : users) {
            // Falls back to the user's id when there is no name.
            adapter.add(user.name != null ? user.name : user.id);
        }
        adapter.notifyDataSetChanged();
    }

    private void unshield(final ShieldedUser user) {
        new Thread(() -> {
            ApiResult result = null;
            try {
                result = new BarrageApi().unshieldUser(recId, UserSession.getInstance().getUserId(), user.id);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Only code 0 counts as success; an exception leaves result null, which counts as a
            // failure.
            final boolean done = result != null && result.code == 0;
            mainHandler.post(() -> {
                if (done) {
                    // On success the list is reloaded from the server rather than having the row
                    // removed locally.
                    setResult(RESULT_OK);
                    loadUsers();
                } else {
                    MessageHelper.showFailToast("操作失败");
                }
            });
        }).start();
    }
}
