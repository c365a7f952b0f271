/*
 * Shows one user's profile header and a paged list of that user's works, loading both on worker
 * threads and applying the results on the UI thread. onCreate needs a non-blank user id extra, or
 * it finishes. loadProfile and loadWorks each call ServerApi with the shown user and the signed-in
 * user. loadWorks keeps its paging state in loading, noMore, nextPage and pendingReset, and the
 * scroll listener asks for the next page once the last row is visible. The static needRefresh
 * flag, cleared in onCreate, makes onResume reload both parts.
 */
package com.app.hero.ui.talentspace;

import app.api.ServerApi;
import app.chorus.download.UserSession;
import model.AlbumItem;
import app.entity.UserProfile;
import app.util.MessageHelper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.app.hero.ui.context.BaseActivity;
import com.app.hero.ui.onlineplayer.OnlinePlayerActivity;

import java.util.ArrayList;

/**
 * A user's space: the profile (name, id, signature, level and counts) and the user's works, page
 * by page. Tapping a work plays it.
 */
public class UserSpaceInfoActivity extends BaseActivity {

    private static final String EXTRA_USER_ID = "userId";
    /**
     * A reply shorter than this ends paging.
     */
    private static final int PAGE_SIZE = 20;

    /** Set when the shown user's profile changed elsewhere; the page reloads when it comes back. */
    public static boolean needRefresh = false;

    private String userId;
    private TextView nameView;
    private TextView infoView;
    private TextView statsView;
    private final ArrayList<AlbumItem> works = new ArrayList<>();
    private ArrayAdapter<String> worksAdapter;
    /**
     * Page number to request next; pages start at 1.
     */
    private int nextPage = 1;
    private boolean loading = false;
    private boolean noMore = false;
    /**
     * Records a reset requested while a load was running; that load's result is then discarded and
     * a reset runs instead.
     */
    private boolean pendingReset = false;

    /**
     * Ignores a null context or a blank id. From a non-Activity context, FLAG_ACTIVITY_NEW_TASK is
     * required to start an activity.
     */
    public static void start(Context context, String userId) {
        if (context == null || userId == null || userId.trim().length() <= 0) {
            return;
        }
        Intent intent = new Intent(context, UserSpaceInfoActivity.class);
        intent.putExtra(EXTRA_USER_ID, userId);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * launch, openUserSpace, startUserSpace and startWithUserId all forward to start unchanged.
     */
    public static void launch(Context context, String userId) {
        start(context, userId);
    }

    public static void openUserSpace(Context context, String userId) {
        start(context, userId);
    }

    public static void startUserSpace(Context context, String userId) {
        start(context, userId);
    }

    public static void startWithUserId(Context context, String userId) {
        start(context, userId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userId = getIntent().getStringExtra(EXTRA_USER_ID);
        // Without an id nothing can be loaded, so the screen closes before any view is built.
        if (userId == null || userId.trim().length() <= 0) {
            finish();
            return;
        }
        LinearLayout header = new LinearLayout(this);
        header.setOrientation(LinearLayout.VERTICAL);
        int pad = dp(16);
        header.setPadding(pad, dp(40), pad, pad);
        header.setBackgroundColor(Color.parseColor("#FF4E6A"));
        nameView = text(header, 20, Color.WHITE);
        infoView = text(header, 13, Color.WHITE);
        statsView = text(header, 13, Color.WHITE);

        ListView list = new ListView(this);
        // The header is added as non-selectable before setAdapter, and it shifts every row
        // position by one.
        list.addHeaderView(header, null, false);
        worksAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        list.setAdapter(worksAdapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Subtracts the header count: with one header, position 1 is works index 0. works
                // and the adapter rows are filled in the same order, so the index lines up.
                int index = position - ((ListView) parent).getHeaderViewsCount();
                if (index >= 0 && index < works.size()) {
                    OnlinePlayerActivity.startWithRecId(UserSpaceInfoActivity.this, works.get(index).getId(), false);
                }
            }
        });
        list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int first, int visible, int total) {
                // Fires whenever the last row is visible, often many times while scrolling;
                // loadWorks drops the extra calls through loading and noMore.
                if (total > 0 && first + visible >= total) {
                    loadWorks(false);
                }
            }
        });
        setContentView(list, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // Cleared here because this fresh load already covers any refresh that was requested.
        needRefresh = false;
        loadProfile();
        loadWorks(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads the profile and restarts the list from page 1 when the flag was set while the
        // screen was away.
        if (needRefresh && userId != null) {
            needRefresh = false;
            loadProfile();
            loadWorks(true);
        }
    }

    private TextView text(LinearLayout parent, int sp, int color) {
        TextView tv = new TextView(this);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        tv.setTextColor(color);
        tv.setPadding(0, dp(2), 0, dp(2));
        parent.addView(tv);
        return tv;
    }

    private int dp(int value) {
        // dp to pixels: 16 at a density of 3.0 gives 48.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    /**
     * Gives an empty string when nobody is signed in, so the server calls never receive null for
     * the viewer.
     */
    private String currentUserId() {
        String cur = UserSession.getInstance().getUserId();
        return cur != null ? cur : "";
    }

    private void loadProfile() {
        new Thread() {
            @Override
            public void run() {
                UserProfile profile = null;
                try {
                    profile = ServerApi.getInstance().getUserSpaceInfo(userId, currentUserId());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final UserProfile result = profile;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // destroyed comes from BaseActivity; once it is set the result is dropped
                        // without touching views.
                        if (destroyed) {
                            return;
                        }
                        // null covers both an exception and a null reply.
                        if (result == null) {
                            MessageHelper.showWarningToast("加载用户信息失败");
                            return;
                        }
                        showProfile(result);
                    }
                });
            }
        }.start();
    }

    private void showProfile(UserProfile profile) {
        nameView.setText(profile.getNickName());
        String signature = profile.getSignature();
        // The signature gets its own line only when it is non-empty.
        infoView.setText("ID: " + profile.displayId + "   Lv." + profile.getLevel()
                + (signature != null && signature.length() > 0 ? "\n" + signature : ""));
        statsView.setText("作品 " + profile.getRecordCount() + "   粉丝 " + profile.getFansCount()
                + "   关注 " + profile.getFollowCount() + "   鲜花 " + profile.getFlowerCount());
    }

    /**
     * reset=true restarts from page 1 and replaces the list; false appends page nextPage.
     */
    private void loadWorks(final boolean reset) {
        // A reset requested during a load is deferred through pendingReset; a plain next-page
        // request is simply dropped.
        if (loading) {
            if (reset) {
                pendingReset = true;
            }
            return;
        }
        // noMore blocks only appends; a reset always goes through.
        if (noMore && !reset) {
            return;
        }
        loading = true;
        // page is captured so the UI step sets nextPage from the page actually fetched: fetching
        // page 3 makes nextPage 4.
        final int page = reset ? 1 : nextPage;
        new Thread() {
            @Override
            public void run() {
                ArrayList<AlbumItem> items = null;
                try {
                    items = ServerApi.getInstance().getMyRecordList(userId, currentUserId(), String.valueOf(page),
                            String.valueOf(PAGE_SIZE));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final ArrayList<AlbumItem> result = items;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Cleared before the destroyed check and the deferred reset, so the
                        // loadWorks(true) below is not blocked by the flag.
                        loading = false;
                        if (destroyed) {
                            return;
                        }
                        // This load's result is thrown away, and the deferred reset starts a fresh
                        // page-1 load.
                        if (pendingReset) {
                            pendingReset = false;
                            loadWorks(true);
                            return;
                        }
                        // On failure nextPage and the list stay unchanged, so the next scroll
                        // retries the same page.
                        if (result == null) {
                            MessageHelper.showWarningToast("加载作品失败");
                            return;
                        }
                        // Clearing waits until the new first page has arrived, so the old list
                        // stays visible during a reload.
                        if (reset) {
                            works.clear();
                            worksAdapter.clear();
                            noMore = false;
                        }
                        // Example: with 20 per page, a reply of 7 items marks the end; exactly 20
                        // allows another request, which may come back empty.
                        if (result.size() < PAGE_SIZE) {
                            noMore = true;
                        }
                        if (result != null) {
                            for (AlbumItem item : result) {
                                works.add(item);
                                worksAdapter.add(item.getSongName() + "    ♪" + item.getListenCount()
                                        + "  ❀" + item.getFlowerCount() + "  ✎" + item.getCommentCount());
                            }
                        }
                        nextPage = page + 1;
                    }
                });
            }
        }.start();
    }
}
