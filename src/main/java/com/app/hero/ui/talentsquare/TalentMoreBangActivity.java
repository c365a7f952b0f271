/*
 * Shows a paged list of ranking rows whose kind (RankItem, BangItem or TalentItem) is picked by
 * the bang_type extra, and opens a user's space or a player from those rows. onCreate reads the
 * extras and builds the views and footer, then startInitialLoad fetches the first page on a worker
 * thread and posts message 1 to the main-looper handler, which binds the data through
 * refreshAdapter. Later pages come from loadMoreData, started by scrolling to the footer or
 * tapping its retry text; its thread posts message 2 with the page, or 3 or 4 on failure. The
 * worker threads and the handler share pageNo, noMoreData, loading, errorMessage and the three
 * item lists, and the footer's visibility decides whether scrolling can start another load.
 */
package com.app.hero.ui.talentsquare;

import model.BangItem;
import model.RankItem;
import model.TalentItem;

import app.api.TalentBangRepository;
import app.chorus.download.UserSession;
import app.util.AppUtils;
import app.util.MessageHelper;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.app.hero.ui.R;
import com.app.hero.ui.account.TalentSelectAreaProvinceActivity;
import com.app.hero.ui.context.ActivityStack;
import com.app.hero.ui.context.SwipeBackAnimActivity;
import com.app.hero.ui.onlineplayer.OnlinePlayerActivity;
import com.app.hero.ui.talentspace.UserSpaceInfoActivity;

import listener.TalentBangListener;

import java.util.ArrayList;

import exception.DataException;
import exception.NetworkException;

import adapter.TalentBangAdapter;

/**
 * The activity is its own row callback (TalentBangListener), scroll listener for the list and
 * click listener for the footer's retry text.
 */
public class TalentMoreBangActivity extends SwipeBackAnimActivity implements TalentBangListener,
        AbsListView.OnScrollListener, View.OnClickListener {
    private LinearLayout listLayout;
    private LinearLayout progressLayout;
    /**
     * Row kinds: 1 uses the RankItem list and getRecordPage, 2 the BangItem list and
     * getTalentPage, 3 the TalentItem list and getTalentListPage; any other value loads and shows
     * nothing.
     */
    private final int TYPE_1 = 1;
    private final int TYPE_2 = 2;
    private final int TYPE_3 = 3;
    private final int TYPE_4 = 4;
    private String url = null;
    private String errorMessage = null;
    private String title = null;
    /**
     * Read once in onCreate; each load thread compares its captured copy with this field and drops
     * its result if they differ.
     */
    private int bangType = TYPE_1;
    /**
     * Number of the last page already appended; the first load asks for this page, later loads ask
     * for pageNo + 1, and handleLoadResult advances it by one for each message 2.
     */
    private int pageNo = 1;
    /**
     * Set once a page comes back shorter than AppUtils.defaultTextSize, or null in a later load;
     * loadMoreData then returns at once and the footer is hidden, so scrolling stops starting
     * loads.
     */
    private boolean noMoreData = false;
    private boolean scrollToTop = false;
    /**
     * Value 1 adds the change-area button to the title bar.
     */
    private int detailedType = 0;
    /**
     * Keeps loadMoreData from starting a second request while one runs; set before the thread
     * starts and cleared on the main thread by the handler, showFooterError or the posted
     * runnable.
     */
    private boolean loading = false;
    private View footerView = null;
    private LinearLayout footerMoreLayout;
    private TextView moreText;
    private TalentBangRepository dataService = null;
    /**
     * One adapter serves all three row kinds; it is created on the first refresh with a non-empty
     * list and reused after that.
     */
    private TalentBangAdapter adapter9 = null;
    private ArrayList<RankItem> items1 = null;
    private ArrayList<BangItem> items2 = null;
    private ArrayList<TalentItem> items3 = null;

    /**
     * Runs on the main looper, so the view updates the load threads ask for happen here. Message 1
     * ends the first load, 2 carries a later page (arg1 is the row kind, obj the list or null), 3
     * reports a data failure and 4 a network failure of a later load.
     */
    private Handler uiHandler = new Handler(
            Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Returns without touching views once the destroyed flag is set, because load threads
            // can still post after teardown.
            if (destroyed) {
                return;
            }
            switch (msg.what) {
                case 1:
                    // The first load may have set errorMessage; refreshAdapter shows it through
                    // showErrorView when the current type's list is empty.
                    progressLayout.setVisibility(View.GONE);
                    loading = false;
                    moreText.setVisibility(View.GONE);
                    // Footer visibility gates onScrollStateChanged: only VISIBLE lets scrolling to
                    // the end fetch another page.
                    if (noMoreData) {
                        moreText.setVisibility(View.GONE);
                        footerMoreLayout.setVisibility(View.INVISIBLE);
                    } else {
                        footerMoreLayout.setVisibility(View.VISIBLE);
                    }
                    refreshAdapter();
                    break;
                case 2:
                    // Appends the page and advances pageNo before refreshAdapter reads the list
                    // again.
                    handleLoadResult(msg);
                    refreshAdapter();
                    loading = false;
                    moreText.setVisibility(View.GONE);
                    if (noMoreData) {
                        moreText.setVisibility(View.GONE);
                        footerMoreLayout.setVisibility(View.INVISIBLE);
                    } else {
                        footerMoreLayout.setVisibility(View.VISIBLE);
                    }
                    break;
                case 3:
                    // For a data failure the retry text replaces the spinner; pageNo was not
                    // advanced, so a retry asks for the same page.
                    showFooterError(AppUtils
                            .getStringRes(R.string.get_data_fail));
                    break;
                case 4:
                    // Refreshes first, so the list shows whatever is loaded, then shows the
                    // network error in the footer.
                    refreshAdapter();
                    showFooterError(AppUtils
                            .getStringRes(R.string.net_error));
                default:
                    break;
            }
        }

    };

    /**
     * Reports a later load that returned null: always message 2 with the row kind in arg1 and no
     * page, which handleLoadResult treats as the end of data.
     */
    private void sendMessageWhat(int what) {
        Message msg = Message.obtain();
        msg.what = 2;
        msg.obj = null;
        msg.arg1 = what;
        uiHandler.sendMessage(msg);
    }

    /**
     * Same as sendMessageWhat, but the fetched page travels in obj for handleLoadResult to append.
     */
    private void sendMessageWithObj(int what, Object obj) {
        Message msg = Message.obtain();
        msg.what = 2;
        msg.obj = obj;
        msg.arg1 = what;
        uiHandler.sendMessage(msg);
    }

    /**
     * The progress layout stays up until message 1 hides it; the footer must be inflated before
     * addFooterToList attaches it.
     */
    private void initViews() {
        listLayout = (LinearLayout) findViewById(R.id.listViewLayout);
        progressLayout = findViewById(R.id.progressLayout);
        progressLayout.setVisibility(View.VISIBLE);
        initFooterView();
        addFooterToList();
    }

    private void initFooterView() {
        footerView = LayoutInflater.from(this).inflate(
                R.layout.footer_more_view, null);
        footerMoreLayout = footerView.findViewById(R.id.moreLayout);
        footerMoreLayout.setVisibility(View.VISIBLE);
        moreText = footerView.findViewById(R.id.moreTxt);
        moreText.setOnClickListener(this);
    }

    /**
     * Example: with AppUtils.defaultTextSize at 20 and pageNo 1, a type-1 page of 20 rows is
     * appended and pageNo becomes 2; a page of 7 rows is appended too but also sets noMoreData. A
     * null page adds nothing, sets noMoreData and still advances pageNo.
     */
    private void handleLoadResult(Message msg) {
        if (msg == null) {
            return;
        }
        int what = msg.arg1;
        switch (what) {
            case TYPE_1:
                ArrayList<RankItem> tmp1 = (ArrayList<RankItem>) msg.obj;
                if (tmp1 == null || tmp1.size() < AppUtils.defaultTextSize) {
                    noMoreData = true;
                }
                if (tmp1 != null && tmp1.size() > 0) {
                    items1.addAll(tmp1);
                }

                break;
            case TYPE_2:
                ArrayList<BangItem> tmp2 = (ArrayList<BangItem>) msg.obj;
                if (tmp2 == null || tmp2.size() < AppUtils.defaultTextSize) {
                    noMoreData = true;
                }
                if (tmp2 != null && tmp2.size() > 0) {
                    items2.addAll(tmp2);
                }
                break;
            case TYPE_3:
                ArrayList<TalentItem> tmp3 = (ArrayList<TalentItem>) msg.obj;
                if (tmp3 == null || tmp3.size() < AppUtils.defaultTextSize) {
                    noMoreData = true;
                }
                if (tmp3 != null && tmp3.size() > 0) {
                    items3.addAll(tmp3);
                }
                break;
            default:
                break;
        }

        // Runs for every message 2, whatever row kind arg1 holds.
        pageNo += 1;
    }

    private void addFooterToList() {
        loading = false;
        ListView list = getListView();
        // Passing false for selectable keeps taps on the footer from reaching onListItemClick, so
        // positions there index the item lists.
        list.addFooterView(footerView, null, false);
        list.setOnScrollListener(this);
    }

    private void initTitleBar() {

        TextView titleTV = findViewById(R.id.titleTV);
        titleTV.setText(title);

        View layout = findViewById(R.id.topLeftLayout);
        layout.setVisibility(View.VISIBLE);
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
        // Only detailed type 1 gets the change-area button.
        if (detailedType == 1) {
            layout = findViewById(R.id.topRightLayout);
            layout.setVisibility(View.VISIBLE);
            TextView rightText = findViewById(R.id.topRightTV);
            rightText.setVisibility(View.VISIBLE);
            rightText.setText(R.string.change_area_str);
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Does not start the province picker when it is already the top activity, so
                    // repeated taps do not stack copies.
                    if (ActivityStack.getInstance().getTopActivity().getClass() != TalentSelectAreaProvinceActivity.class) {
                        Intent intent = new Intent(TalentMoreBangActivity.this,
                                TalentSelectAreaProvinceActivity.class);
                        intent.putExtra(TalentSelectAreaProvinceActivity.INTENT_SRC_TYPE,
                                TalentSelectAreaProvinceActivity.TYPE_BANG_AREA);
                        TalentMoreBangActivity.this.startActivity(intent);
                    }
                }
            });
        }
    }

    /**
     * Fetches page pageNo (1 on a fresh activity) for the current row kind on a worker thread; the
     * list is hidden behind the progress layout until refreshAdapter shows either the list or the
     * error view.
     */
    private void startInitialLoad() {
        listLayout.setVisibility(View.GONE);
        progressLayout.setVisibility(View.VISIBLE);
        new Thread() {
            public void run() {
                // Captured so that a result for a row kind that is no longer current is dropped
                // without posting anything.
                int loadType = bangType;
                try {
                    switch (loadType) {
                        case TYPE_1:
                            ArrayList<RankItem> infos1 = dataService
                                    .getRecordPage(url, title, pageNo,
                                            AppUtils.defaultTextSize);
                            if (loadType != bangType) {
                                return;
                            }
                            // A null page counts as a failure and sets errorMessage, while a short
                            // non-null page ends paging. Lists are created here on demand, because
                            // resetListState only creates the first one.
                            if (infos1 != null) {
                                if (infos1.size() < AppUtils.defaultTextSize) {
                                    noMoreData = true;
                                }
                                if (infos1.size() > 0) {
                                    if (items1 == null) {
                                        items1 = new ArrayList<>();
                                    }
                                    items1.addAll(infos1);
                                }
                            } else {
                                errorMessage = AppUtils
                                        .getStringRes(R.string.get_data_fail);
                            }

                            break;
                        case TYPE_2:
                            ArrayList<BangItem> infos2 = dataService
                                    .getTalentPage(url, title, pageNo,
                                            AppUtils.defaultTextSize);
                            if (loadType != bangType) {
                                return;
                            }
                            if (infos2 != null) {
                                if (infos2.size() < AppUtils.defaultTextSize) {
                                    noMoreData = true;
                                }
                                if (infos2.size() > 0) {
                                    if (items2 == null) {
                                        items2 = new ArrayList<>();
                                    }
                                    items2.addAll(infos2);
                                }
                            } else {
                                errorMessage = AppUtils
                                        .getStringRes(R.string.get_data_fail);
                            }
                            break;
                        case TYPE_3:
                            ArrayList<TalentItem> infos3 = dataService
                                    .getTalentListPage(url, title, pageNo,
                                            AppUtils.defaultTextSize);
                            if (loadType != bangType) {
                                return;
                            }
                            if (infos3 != null) {
                                if (infos3.size() < AppUtils.defaultTextSize) {
                                    noMoreData = true;
                                }
                                if (infos3.size() > 0) {
                                    if (items3 == null) {
                                        items3 = new ArrayList<>();
                                    }
                                    items3.addAll(infos3);
                                }
                            } else {
                                errorMessage = AppUtils
                                        .getStringRes(R.string.get_data_fail);
                            }
                            break;
                        default:
                            break;
                    }

                } catch (final NetworkException ex) {
                    ex.printStackTrace();
                    if (loadType == bangType) {
                        errorMessage = getString(R.string.net_error);
                    }
                } catch (DataException ex) {
                    ex.printStackTrace();
                    if (loadType == bangType) {
                        errorMessage = AppUtils
                                .getStringRes(R.string.get_data_fail);
                    }
                }
                // Message 1 is posted after a success and after a caught failure alike; the
                // handler picks the list or the error view by whether the list is empty.
                if (loadType == bangType) {
                    uiHandler.sendEmptyMessage(1);
                }
            }
        }.start();
    }

    /**
     * Requests page pageNo + 1; pageNo only moves when the handler processes message 2, so a
     * failed request is retried with the same page number.
     */
    private void loadMoreData() {
        if (noMoreData || loading) {
            return;
        }
        loading = true;
        new Thread() {
            public void run() {
                int loadType = bangType;
                ArrayList<RankItem> infos1 = null;
                ArrayList<BangItem> infos2 = null;
                ArrayList<TalentItem> infos3 = null;
                try {
                    switch (loadType) {
                        case TYPE_1:
                            infos1 = dataService.getRecordPage(url, title,
                                    pageNo + 1,
                                    AppUtils.defaultTextSize);
                            break;
                        case TYPE_2:
                            infos2 = dataService.getTalentPage(url, title,
                                    pageNo + 1,
                                    AppUtils.defaultTextSize);
                            break;
                        case TYPE_3:
                            infos3 = dataService.getTalentListPage(url, title,
                                    pageNo + 1,
                                    AppUtils.defaultTextSize);
                            break;
                        default:
                            break;
                    }
                    // Drops the result without posting a message when the row kind changed while
                    // the request ran; the finally block still clears loading.
                    if (bangType != loadType) {
                        return;
                    }
                    switch (loadType) {
                        case TYPE_1:
                            if (infos1 == null) {
                                sendMessageWhat(loadType);
                            } else {
                                sendMessageWithObj(loadType, infos1);
                            }
                            break;
                        case TYPE_2:
                            if (infos2 == null) {
                                sendMessageWhat(loadType);
                            } else {
                                sendMessageWithObj(loadType, infos2);
                            }
                            break;
                        case TYPE_3:
                            if (infos3 == null) {
                                sendMessageWhat(loadType);
                            } else {
                                sendMessageWithObj(loadType, infos3);
                            }
                            break;
                        default:
                            break;
                    }
                } catch (NetworkException ex) {
                    // Failures report through messages 4 and 3 and leave pageNo where it was.
                    ex.printStackTrace();
                    errorMessage = getString(R.string.net_error);
                    uiHandler.sendEmptyMessage(4);
                } catch (DataException ex) {
                    ex.printStackTrace();
                    errorMessage = AppUtils.getStringRes(R.string.get_data_fail);
                    uiHandler.sendEmptyMessage(3);
                } finally {
                    // Cleared on the main thread after the result is handled, so pageNo has moved
                    // before the next load.
                    uiHandler.post(() -> loading = false);
                }
            }
        }.start();
    }

    /**
     * Toasts the message, clears loading and swaps the footer spinner for the message text, which
     * onClick treats as a retry button; with the footer layout gone, scrolling cannot start a load
     * until that retry.
     */
    private void showFooterError(String errorMessage) {
        MessageHelper.showFailToast(errorMessage);
        loading = false;
        footerMoreLayout.setVisibility(View.GONE);
        moreText.setVisibility(View.VISIBLE);
        moreText.setText(errorMessage);
    }

    /**
     * Called once before the first load; clears the end-of-data flag and makes sure the first list
     * exists.
     */
    private void resetListState() {
        noMoreData = false;
        if (items1 == null) {
            items1 = new ArrayList<>();
        }
    }

    /**
     * Uses errorMessage when it has non-blank text, otherwise the generic data-failure string.
     */
    private void showErrorView() {
        LinearLayout noSong = findViewById(R.id.no_song);
        TextView errorMsgTxt = findViewById(R.id.errorMsgTxt);
        if (errorMessage != null && errorMessage.trim().length() > 0) {
            errorMsgTxt.setText(errorMessage);
        } else {
            errorMsgTxt.setText(AppUtils.getStringRes(R.string.get_data_fail));
        }
        listLayout.setVisibility(View.GONE);
        noSong.setVisibility(View.VISIBLE);
    }

    private void hideErrorView() {
        LinearLayout noSong = findViewById(R.id.no_song);
        listLayout.setVisibility(View.VISIBLE);
        noSong.setVisibility(View.GONE);
    }

    /**
     * Shows the error view when the current type's list is null or empty; otherwise binds that
     * list to the shared adapter, creating and attaching the adapter once, and tells it which row
     * kind to draw.
     */
    private void refreshAdapter() {
        switch (bangType) {
            case TYPE_1:
                if (items1 == null || items1.size() <= 0) {
                    showErrorView();
                    break;
                }
                hideErrorView();
                if (adapter9 == null) {
                    adapter9 = new TalentBangAdapter(this, getListView(), this,
                            bangType);
                    setListAdapter(adapter9);
                }
                adapter9.setBangType(bangType);
                adapter9.setRankItems(items1);
                adapter9.notifyDataSetChanged();
                // When scrollToTop is set, jumps to the first row once and clears the flag.
                if (scrollToTop) {
                    scrollToTop = false;
                    getListView().setSelection(0);
                }
                break;
            case TYPE_2:
                if (items2 == null || items2.size() <= 0) {
                    showErrorView();
                    break;
                }
                hideErrorView();
                if (adapter9 == null) {
                    adapter9 = new TalentBangAdapter(this, getListView(), this,
                            bangType);
                    setListAdapter(adapter9);
                }
                adapter9.setBangType(bangType);
                adapter9.setBangItems(items2);
                adapter9.notifyDataSetChanged();
                if (scrollToTop) {
                    scrollToTop = false;
                    getListView().setSelection(0);
                }
                break;
            case TYPE_3:
                if (items3 == null || items3.size() <= 0) {
                    showErrorView();
                    break;
                }
                hideErrorView();
                if (adapter9 == null) {
                    adapter9 = new TalentBangAdapter(this, getListView(), this,
                            bangType);
                    setListAdapter(adapter9);
                }
                adapter9.setBangType(bangType);
                adapter9.setTalentItems(items3);
                adapter9.notifyDataSetChanged();
                if (scrollToTop) {
                    scrollToTop = false;
                    getListView().setSelection(0);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onOpenUserSpace(int position) {
        UserSession session = UserSession.getInstance();
        String sessionId = session.getSessionId();
        if (sessionId != null) {
            sessionId.length();
        }
        UserSpaceInfoActivity.launch(this, items2.get(position).getUserInfo());
    }

    @Override
    public void onPlayItem(int position) {
        if (items2 != null && items2.size() > 0 && items2.get(position) != null) {
            OnlinePlayerActivity.startWithRecId(this,
                    items2.get(position).getRecId(), false);
        }
    }

    @Override
    public void onClick(View v) {
        if (moreText == v && moreText.getVisibility() == View.VISIBLE) {
            moreText.setVisibility(View.GONE);
            footerMoreLayout.setVisibility(View.VISIBLE);
            loadMoreData();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.talent_more_bang_layout);
        Intent intent = getIntent();
        url = intent.getStringExtra("url");
        // Defaults to row kind 1 and detailed type 0 when the extras are absent.
        bangType = intent.getIntExtra("bang_type", TYPE_1);
        title = intent.getStringExtra("title");
        detailedType = intent.getIntExtra("DETAILED_TYPE", 0);
        dataService = new TalentBangRepository();
        // Order matters: the flag and the first list come before the views, and the views before
        // the title bar and the first load that use them.
        resetListState();
        initViews();
        initTitleBar();
        startInitialLoad();
    }

    @Override
    protected void onDestroy() {
        // Cancels outstanding repository work and drops the reference before the base teardown;
        // the layout is unbound after it.
        if (dataService != null) {
            dataService.cancel();
            dataService = null;
        }
        super.onDestroy();
        AppUtils.unbindLayout(findViewById(R.id.rootLayout));
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // getCount includes the footer, so this fires when the footer row is visible at a change
        // of scroll state; loadMoreData then ignores the call while a load runs or after paging
        // has ended.
        if (view.getLastVisiblePosition() == view.getCount() - 1) {
            if (footerMoreLayout != null
                    && footerMoreLayout.getVisibility() == View.VISIBLE) {
                loadMoreData();
            }

        }
    }


    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        switch (bangType) {
            case TYPE_1:
                UserSpaceInfoActivity.launch(this, items1.get(
                        position).getUserInfo());
                break;
            case TYPE_2:
                UserSpaceInfoActivity.launch(this, items2.get(
                        position).getUserInfo());
                break;
            case TYPE_3:
                UserSpaceInfoActivity.launch(this, items3.get(
                        position).getUserInfo());
                break;
            default:
                break;
        }

    }
}
