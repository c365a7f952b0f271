/*
 * Shows three paged ranking lists for one song, chosen by tabs with rank types 1, 2 and 5, plus an
 * optional bar for the song itself. Picking a tab with no data, or opening the screen, starts a
 * WeakAsyncTask that fetches page one and turns the outcome into a Message. That Message's what
 * code drives dispatchMessage, which updates the views. Later pages load when the list is scrolled
 * to its footer or the retry text is tapped. Each tab has its own list, adapter, page counter and
 * no-more flag, and rankType picks which set every method touches. Download and payment callbacks
 * only refresh the song bar.
 */
package com.app.hero.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.async.WeakAsyncTask;
import app.chorus.download.CarListListener;
import app.chorus.download.DownloadManager;
import app.chorus.download.InfoCache;
import app.chorus.download.SongActionListener;
import app.chorus.download.SongItemView;
import app.ui.adapter.PetRankAdapter;
import app.payment.PaymentManager2;
import app.payment.SongPayListener;
import app.util.AppUtils;
import app.util.MessageHelper;

import com.app.hero.ui.context.SwipeBackActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import model.Song;

import repository.SongRankRepository;

import exception.DataException;
import exception.NetworkException;

import model.PetRankItem;

public class SongRankActivity extends SwipeBackActivity implements View.OnClickListener, AbsListView.OnScrollListener,
AdapterView.OnItemClickListener, SongPayListener, SongActionListener, CarListListener {

    /**
     * Also used as a case label in dispatchMessage, so it must differ from every STATE_ value;
     * onSongPaid is the only sender shown.
     */
    private final int loadMoreMsg = 0x69;
    private SongRankRepository repository;
    /**
     * Every message is passed on to dispatchMessage. Returning false lets Handler also run its own
     * handleMessage.
     */
    private Handler handler = new Handler(new WeakReference<Handler.Callback>(
            new Handler.Callback() {
                @Override
                public boolean handleMessage(Message message) {
                    dispatchMessage(message);
                    return false;
                }
            }).get());
    /**
     * Guards against overlapping next-page requests. It is set in loadNextPage and cleared only in
     * handleNextPageResult.
     */
    private boolean loading = false;
    /**
     * Rank type whose first page is in flight, or 0 when none is. A second click on the same empty
     * tab then only shows the spinner instead of starting a duplicate request.
     */
    private int firstPageType = 0;

    /**
     * Each list is created on its tab's first successful page load and then only grows; null or
     * empty means the tab still needs a first load.
     */
    private ArrayList<PetRankItem> hotSongs;
    private ArrayList<PetRankItem> newSongs;
    private ArrayList<PetRankItem> voteSongs;

    private ListView hotListView;
    private ListView newListView;
    private ListView voteListView;

    private PetRankAdapter hotAdapter;
    private PetRankAdapter newAdapter;
    private PetRankAdapter voteAdapter;

    private LinearLayout progressLayout;
    private TextView errorTipView;

    private LinearLayout functionLayout;// 功能条
    private ImageView hotTabView;
    private ImageView newTabView;
    private ImageView voteTabView;

    private LinearLayout moreLayout;
    private TextView moreTxt;
    private View footerView = null;

    private SongItemView songBarHelper = null;

    private Song song;
    private String songId = null;
    private String songName;

    private boolean hotNoMore = false; // 是否是最后一个列表
    private boolean newNoMore = false;
    private boolean voteNoMore = false;

    private int rankType = 1; // 1:人气 2:最新 5:投票

    /**
     * Last page appended for each tab. fetchFirstPage resets it to 1, and only appendPageResult
     * increments it, so a failed next-page request retries the same page.
     */
    private int hotPage = 1;
    private int newPage = 1;
    private int votePage = 1;

    /**
     * Row to restore with setSelectionFromTop the next time a list is shown; -1 means nothing
     * pending. The start value 0 puts the first list shown at its top.
     */
    private int pendingSelectPosition = 0;
    private int selectOffset = 0;

    /**
     * Values carried in Message.what from the loaders to dispatchMessage. The first four are
     * first-page outcomes and the last three are next-page outcomes.
     */
    private static final int STATE_IDLE = 1;
    private static final int STATE_LOADING = 2;
    private static final int STATE_ERROR = 3;
    private static final int STATE_NET_ERROR = 6;
    private static final int STATE_MORE_ERROR = 4;
    private static final int STATE_MORE_FAIL = 5;
    private static final int STATE_MORE_SUCCESS = 7;
    private int loadState = STATE_IDLE;

    /**
     * Runs as the first-page task's callback. It hands the message on only while the activity is
     * alive, and it clears firstPageType only when the finished request is still the one recorded,
     * so a newer request for another tab keeps its mark.
     */
    private static void handleFirstPageResult(SongRankActivity activity, Message msg, int requestType) {
        if (activity.isFinishing() || activity.destroyed) return;

        if (activity.firstPageType == requestType) {
            activity.firstPageType = 0;
        }
        activity.progressLayout.setVisibility(View.GONE);
        activity.dispatchMessage(msg);
    }

    /**
     * Clearing loading before the lifecycle check means the guard is never left set by a result
     * that arrives during finish.
     */
    private static void handleNextPageResult(SongRankActivity activity, Message msg) {
        // The guard is released on the main thread, right before the result advances the page
        // counter.
        activity.loading = false;
        if (activity.isFinishing() || activity.destroyed) return;

        activity.dispatchMessage(msg);
    }

    /**
     * A click on an empty tab starts a request unless that tab's first page is already loading,
     * and only the one whose tab is still selected when it returns is kept.
     */
    private void loadFirstPage() {
        // Same tab already loading: only show the spinner again.
        if (firstPageType == rankType) {
            showLoading(this);
            return;
        }
        firstPageType = rankType;
        // Captured now because rankType may change before the callback runs.
        final int requestType = rankType;
        // The static method references receive the activity from the task rather than capturing
        // this.
        WeakAsyncTask.Companion.<SongRankActivity, Message>create(this)
                .withPreExecute(SongRankActivity::showLoading)
                .withAsyncExec(SongRankActivity::buildFirstPageMessage)
                .withCallback((activity, msg) -> handleFirstPageResult(activity, msg, requestType))
                .start();
    }

    /**
     * Next page of the current tab. A second call while one is in flight does nothing, so scroll
     * events and retry taps cannot double-fetch.
     */
    private void loadNextPage() {
        if (loading) return;
        loading = true;

        WeakAsyncTask.Companion.<SongRankActivity, Message>create(this)
                .withAsyncExec(SongRankActivity::buildNextPageMessageTask)
                .withCallback(SongRankActivity::handleNextPageResult)
                .start();
    }

    /**
     * Passed as the first-page task's async step. It fetches page one for the tab selected at call
     * time and adds the rows to that tab's list only if the tab is still selected after the fetch.
     */
    private Message buildLoadMessage() {
        Message msg = Message.obtain();
        // kept only if the tab did not change while loading
        msg.what = -1000;
        final int requestType = rankType;
        try {
            ArrayList<PetRankItem> result = fetchFirstPage();
            if (requestType == this.rankType) {
                if (result != null) {
                    if (requestType == 1) {
                        if (hotSongs == null) {
                            hotSongs = new ArrayList<>();
                        }

                        // A page shorter than the page size is the last one. With a size of 20, a
                        // 12-row result sets hotNoMore and stops further paging.
                        if (result.size() < AppUtils.defaultTextSize) {
                            hotNoMore = true;
                        }

                        if (result.size() > 0) {
                            hotSongs.addAll(result);
                        }
                    } else if (requestType == 5) {
                        if (voteSongs == null) {
                            voteSongs = new ArrayList<>();
                        }

                        if (result.size() < AppUtils.defaultTextSize) {
                            voteNoMore = true;
                        }

                        if (result.size() > 0) {
                            voteSongs.addAll(result);
                        }
                    } else {
                        if (newSongs == null) {
                            newSongs = new ArrayList<>();
                        }
                        if (result.size() < AppUtils.defaultTextSize) {
                            newNoMore = true;
                        }

                        if (result.size() > 0) {
                            newSongs.addAll(result);
                        }
                    }
                    loadState = STATE_IDLE;
                    msg.what = STATE_IDLE;
                } else {
                    loadState = STATE_LOADING;
                    msg.what = STATE_LOADING;
                }
            }
        } catch (NetworkException e) {
            if (requestType == this.rankType) {
                loadState = STATE_ERROR;
                msg.what = STATE_ERROR;
            }
        } catch (DataException e) {
            if (requestType == this.rankType) {
                loadState = STATE_NET_ERROR;
                msg.what = STATE_NET_ERROR;
            }
        }
        return msg;
    }

    /**
     * Resets the chosen tab's page counter to 1 and fetches page one with AppUtils.defaultTextSize
     * as the page size. Any type other than 1 or 5 goes to the new list.
     */
    private ArrayList<PetRankItem> fetchFirstPage() throws NetworkException, DataException {
        int type = rankType;
        SongRankRepository repo = repository;
        // onDestroy clears the repository, so a late task returns null here instead of calling it.
        if (repo == null) {
            return null;
        }
        if (type == 1) {
            hotPage = 1;
            return repo.fetchPage(songId, type, 1, AppUtils.defaultTextSize);
        } else if (type == 5) {
            votePage = 1;
            return repo.fetchPage(songId, type, 1, AppUtils.defaultTextSize);
        } else {
            newPage = 1;
            return repo.fetchPage(songId, type, 1, AppUtils.defaultTextSize);
        }
    }

    /**
     * Next-page counterpart of buildLoadMessage. It leaves the list unchanged and puts the rows
     * and the request type into the message, so appendPageResult updates the tab the rows were
     * fetched for.
     */
    private Message buildNextPageMessage() {
        Message msg = Message.obtain();
        // kept only if the tab did not change while loading
        msg.what = -1000;
        final int requestType = rankType;
        try {
            ArrayList<PetRankItem> result = fetchNextPage();
            if (requestType == rankType) {
                if (result != null) {
                    msg.what = STATE_MORE_SUCCESS;
                    msg.arg1 = requestType;
                    msg.obj = result;
                } else {
                    // A null result (repository cleared) and a DataException are both shown with
                    // the loading_fail_str text.
                    msg.what = STATE_MORE_FAIL;
                }
            }
        } catch (NetworkException e) {
            if (requestType == rankType) {
                msg.what = STATE_MORE_ERROR;
            }
        } catch (DataException e) {
            if (requestType == rankType) {
                msg.what = STATE_MORE_FAIL;
            }
        }
        return msg;
    }

    /**
     * Requests the page after the tab's counter; with hotPage at 3 this asks for page 4. The
     * counter itself is not advanced here.
     */
    private ArrayList<PetRankItem> fetchNextPage() throws NetworkException, DataException {
        int type = rankType;
        SongRankRepository repo = repository;
        if (repo == null) {
            return null;
        }
        if (type == 1) {
            return repo.fetchPage(songId, type, hotPage + 1, AppUtils.defaultTextSize);
        } else if (type == 5) {
            return repo.fetchPage(songId, type, votePage + 1, AppUtils.defaultTextSize);
        } else {
            return repo.fetchPage(songId, type, newPage + 1, AppUtils.defaultTextSize);
        }
    }

    /**
     * Runs only for a live activity; -1000 and other unknown codes fall through to default.
     */
    private void dispatchMessage(Message msg) {
        if (msg == null) return;
        if (destroyed) return;

        switch (msg.what) {
            // First page loaded: hide the retry text, hide the footer spinner if the tab has no
            // more pages, then show the list and mark the tab.
            case STATE_IDLE:
                moreTxt.setVisibility(View.GONE);
                if ((rankType == 1 && hotNoMore) || (rankType == 2 && newNoMore)
                        || (rankType == 5 && voteNoMore)) {
                    moreLayout.setVisibility(View.INVISIBLE);
                }
                showCurrentList();
                updateTabIcons();
                break;
            case STATE_LOADING:
                errorTipView.setText(AppUtils.getStringRes(R.string.get_data_fail));
                progressLayout.setVisibility(View.GONE);
                showErrorAndHideList();
                break;
            case STATE_ERROR:
                errorTipView.setText(AppUtils.getStringRes(R.string.net_error));
                progressLayout.setVisibility(View.GONE);
                showErrorAndHideList();
                break;
            case STATE_NET_ERROR:
                errorTipView.setText(AppUtils.getStringRes(R.string.get_data_fail));
                showErrorAndHideList();
                break;
            // Both next-page failures swap the footer spinner for the tappable retry text; onClick
            // swaps them back and reloads.
            case STATE_MORE_ERROR:
                moreLayout.setVisibility(View.GONE);
                moreTxt.setVisibility(View.VISIBLE);
                MessageHelper.showWarningToast(AppUtils.getStringRes(R.string.net_error));
                break;
            case STATE_MORE_FAIL:
                moreLayout.setVisibility(View.GONE);
                moreTxt.setVisibility(View.VISIBLE);
                MessageHelper.showFailToast(AppUtils.getStringRes(R.string.loading_fail_str));
                break;
            case STATE_MORE_SUCCESS:
                appendPageResult(msg);
                moreTxt.setVisibility(View.GONE);
                // Same end-of-data check as the first page, made after appendPageResult may have
                // set the flag.
                if ((rankType == 1 && hotNoMore) || (rankType == 2 && newNoMore)
                        || (rankType == 5 && voteNoMore)) {
                    moreLayout.setVisibility(View.INVISIBLE);
                }
                showCurrentList();
                break;
            case loadMoreMsg:
                refreshSongBar();
                break;
            default:
                break;
        }
    }

    /**
     * Appends a next-page result to the list named in arg1, sets the tab's no-more flag on a short
     * or null page, and advances the page counter. Example: hotPage 3 with 20 rows at a page size
     * of 20 gives hotPage 4 with paging still open.
     */
    private void appendPageResult(Message msg) {
        int type = msg.arg1;
        // The unchecked cast relies on buildNextPageMessage storing an ArrayList of PetRankItem in
        // obj.
        List<PetRankItem> moreList = msg.obj != null ? (List<PetRankItem>) msg.obj : null;
        if (type == 1) {
            if (moreList == null || moreList.size() < AppUtils.defaultTextSize) {
                hotNoMore = true;
            }

            if (moreList != null && moreList.size() > 0) {
                hotSongs.addAll(moreList);
            }

            hotPage++;
        } else if (type == 5) {
            if (moreList == null || moreList.size() < AppUtils.defaultTextSize) {
                voteNoMore = true;
            }

            if (moreList != null && moreList.size() > 0) {
                voteSongs.addAll(moreList);
            }

            votePage++;
        } else {
            if (moreList == null || moreList.size() < AppUtils.defaultTextSize) {
                newNoMore = true;
            }

            if (moreList != null && moreList.size() > 0) {
                newSongs.addAll(moreList);
            }

            newPage++;
        }
    }

    /**
     * Wires the tabs, the three lists and the singer entry. footerView must already exist, so
     * initFooterView runs first in onCreate.
     */
    private void initListViews() {
        hotTabView = findViewById(R.id.popView);
        newTabView = findViewById(R.id.newUploadView);
        voteTabView = findViewById(R.id.petView);
        hotTabView.setOnClickListener(this);
        newTabView.setOnClickListener(this);
        voteTabView.setOnClickListener(this);
        errorTipView = findViewById(R.id.errorTipView);

        hotListView = findViewById(R.id.welcomeListView);
        hotListView.setOnScrollListener(this);
        hotListView.setOnItemClickListener(this);
        // One footer view goes into all three lists; only one list is visible at a time. Passing
        // false makes the footer non-selectable.
        hotListView.addFooterView(footerView, null, false);

        newListView = findViewById(R.id.newUploadListView);
        newListView.setOnScrollListener(this);
        newListView.setOnItemClickListener(this);
        newListView.addFooterView(footerView, null, false);

        voteListView = findViewById(R.id.petListView);
        voteListView.setOnScrollListener(this);
        voteListView.setOnItemClickListener(this);
        voteListView.addFooterView(footerView, null, false);
        progressLayout = findViewById(R.id.progressLayout);

        functionLayout = findViewById(R.id.functionLayout);
        View hotSingerView = findViewById(R.id.search_singer_view);
        hotSingerView.setOnClickListener(this);
    }

    /**
     * Shows only the current tab's list. It creates the adapter on the first show and later
     * re-feeds it the same list, then applies any pending scroll position once. An empty or null
     * list shows the no_rank message instead.
     */
    private void showCurrentList() {
        if (rankType == 1) {
            if (hotSongs != null && hotSongs.size() > 0) {
                newListView.setVisibility(View.GONE);
                voteListView.setVisibility(View.GONE);
                hotListView.setVisibility(View.VISIBLE);
                if (hotAdapter == null) {
                    hotAdapter = new PetRankAdapter(hotSongs, this, hotListView, this, 0);
                    hotListView.setAdapter(hotAdapter);
                } else {
                    hotAdapter.setPets(hotSongs);
                    hotAdapter.notifyDataSetChanged();
                }
                if (hotListView != null && pendingSelectPosition >= 0) {
                    hotListView.setSelectionFromTop(pendingSelectPosition, selectOffset);
                    pendingSelectPosition = -1;
                }
            } else {
                errorTipView.setText(AppUtils.getStringRes(R.string.no_rank));
                showErrorAndHideList();
            }
        } else if (rankType == 5) {
            if (voteSongs != null && voteSongs.size() > 0) {
                newListView.setVisibility(View.GONE);
                hotListView.setVisibility(View.GONE);
                voteListView.setVisibility(View.VISIBLE);
                if (voteAdapter == null) {
                    voteAdapter = new PetRankAdapter(voteSongs, this, voteListView, this, 0);
                    voteListView.setAdapter(voteAdapter);
                } else {
                    voteAdapter.setPets(voteSongs);
                    voteAdapter.notifyDataSetChanged();
                }
                if (voteListView != null && pendingSelectPosition >= 0) {
                    voteListView.setSelectionFromTop(pendingSelectPosition, selectOffset);
                    pendingSelectPosition = -1;
                }
            } else {
                errorTipView.setText(AppUtils.getStringRes(R.string.no_rank));
                showErrorAndHideList();
            }
        } else {
            if (newSongs != null && newSongs.size() > 0) {
                hotListView.setVisibility(View.GONE);
                voteListView.setVisibility(View.GONE);
                newListView.setVisibility(View.VISIBLE);
                if (newAdapter == null) {
                    newAdapter = new PetRankAdapter(newSongs, this, newListView, this, 0);
                    newListView.setAdapter(newAdapter);
                } else {
                    newAdapter.setPets(newSongs);
                    newAdapter.notifyDataSetChanged();
                }
                if (newListView != null && pendingSelectPosition >= 0) {
                    newListView.setSelectionFromTop(pendingSelectPosition, selectOffset);
                    pendingSelectPosition = -1;
                }
            } else {
                errorTipView.setText(AppUtils.getStringRes(R.string.no_rank));
                showErrorAndHideList();
            }
        }
    }

    /**
     * Marks the selected tab with its _sel drawable and resets the other two; any type other than
     * 1 or 5 selects the new tab.
     */
    private void updateTabIcons() {
        if (rankType == 1) {
            hotTabView.setImageResource(R.drawable.hot_rank_bang_sel);
            newTabView.setImageResource(R.drawable.new_rank_bang);
            voteTabView.setImageResource(R.drawable.vote_bang);
        } else if (rankType == 5) {
            hotTabView.setImageResource(R.drawable.hot_rank_bang);
            newTabView.setImageResource(R.drawable.new_rank_bang);
            voteTabView.setImageResource(R.drawable.vote_bang_sel);
        } else {
            hotTabView.setImageResource(R.drawable.hot_rank_bang);
            newTabView.setImageResource(R.drawable.new_rank_bang_sel);
            voteTabView.setImageResource(R.drawable.vote_bang);
        }
    }

    /**
     * Clears the content area before a tab switch so the old tab's list, tip or spinner does not
     * stay visible.
     */
    private void hideAllLists() {
        hotListView.setVisibility(View.GONE);
        newListView.setVisibility(View.GONE);
        voteListView.setVisibility(View.GONE);
        errorTipView.setVisibility(View.GONE);
        progressLayout.setVisibility(View.GONE);
        moreTxt.setVisibility(View.GONE);
    }

    /**
     * Shows the tip text and hides only the current tab's list; the other lists keep their state.
     */
    private void showErrorAndHideList() {
        if (errorTipView != null && errorTipView.getVisibility() == View.GONE) {
            errorTipView.setVisibility(View.VISIBLE);
        }
        if (rankType == 1 && hotListView.getVisibility() == View.VISIBLE) {
            hotListView.setVisibility(View.GONE);
        }
        if (rankType == 2 && newListView.getVisibility() == View.VISIBLE) {
            newListView.setVisibility(View.GONE);
        }
        if (rankType == 5 && voteListView.getVisibility() == View.VISIBLE) {
            voteListView.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the shared footer. moreLayout is the loading spinner, shown while more pages may
     * exist, and moreTxt is the retry text that reacts to clicks.
     */
    private void initFooterView() {
        footerView = LayoutInflater.from(this).inflate(R.layout.footer_more_view, null);
        moreLayout = footerView.findViewById(R.id.moreLayout);
        moreLayout.setVisibility(View.VISIBLE);
        moreTxt = footerView.findViewById(R.id.moreTxt);
        moreTxt.setOnClickListener(this);
    }

    /**
     * Title priority: the song's name, then a non-blank song_name extra, then the default ranking
     * string.
     */
    private void initTitleBar() {

        TextView titleView = findViewById(R.id.titleTV);
        if (song != null) {
            titleView.setText(song.getName());
        } else {
            if (songName != null && songName.trim().length() > 0) {
                titleView.setText(songName);
            } else {
                titleView.setText(AppUtils.getStringRes(R.string.ranking));
            }
        }

        View backLayout = findViewById(R.id.topLeftLayout);
        backLayout.setVisibility(View.VISIBLE);
        backLayout.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        repository.back(SongRankActivity.this);
                    }
                });
    }

    /**
     * Builds the song bar once and binds it to the header views for the passed song; onCreate
     * calls it only when a song was passed.
     */
    private void initSongBar() {
        if (songBarHelper == null) {
            songBarHelper = new SongItemView(this, this, false);
            songBarHelper.bind(
                    findViewById(R.id.iconView),
                    findViewById(R.id.titleView),
                    findViewById(R.id.timeView),
                    findViewById(R.id.songTypeView),
                    findViewById(R.id.rightLayout),
                    findViewById(R.id.downBtn),
                    findViewById(R.id.roundProgressBar),
                    findViewById(R.id.vipTagView),
                    song);
        }
    }

    private void refreshSongBar() {
        if (songBarHelper != null) {
            songBarHelper.refreshButton();
        }
    }

    /**
     * Starts the screen only for a non-null song whose status is not 5; otherwise the call does
     * nothing. The extra keys must match those read in onCreate.
     */
    public static void launch(Activity activity, String id, Song song, String songName) {
        if (song == null || song.getStatus() == 5) {
            return;
        }

        Intent intent = new Intent(activity, SongRankActivity.class);
        intent.putExtra("song_id", id);
        intent.putExtra("song", song);
        intent.putExtra("song_name", songName);
        activity.startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        // A retry tap is taken only while the retry text is visible. It restores the spinner and
        // requests the next page.
        if (moreTxt == v && moreTxt.getVisibility() == View.VISIBLE) {
            moreLayout.setVisibility(View.VISIBLE);
            moreTxt.setVisibility(View.GONE);
            loadNextPage();
        } else {
            // Each tab branch clears the view, switches rankType, sets the footer from that tab's
            // no-more flag, then shows cached rows or starts a first-page load. rankType must
            // change before loadFirstPage because that method reads it.
            if (v == hotTabView) {
                hideAllLists();
                rankType = 1;
                if (hotNoMore) {
                    moreLayout.setVisibility(View.INVISIBLE);
                } else {
                    moreLayout.setVisibility(View.VISIBLE);
                }
                if (hotSongs != null && hotSongs.size() > 0) {
                    showCurrentList();
                } else {
                    loadFirstPage();
                }
                updateTabIcons();
            } else if (v == newTabView) {
                hideAllLists();
                rankType = 2;
                if (newNoMore) {
                    moreLayout.setVisibility(View.INVISIBLE);
                } else {
                    moreLayout.setVisibility(View.VISIBLE);
                }
                if (newSongs != null && newSongs.size() > 0) {
                    showCurrentList();
                } else {
                    loadFirstPage();
                }
                updateTabIcons();
            } else if (v == voteTabView) {
                hideAllLists();
                rankType = 5;
                if (voteNoMore) {
                    moreLayout.setVisibility(View.INVISIBLE);
                } else {
                    moreLayout.setVisibility(View.VISIBLE);
                }
                if (voteSongs != null && voteSongs.size() > 0) {
                    showCurrentList();
                } else {
                    loadFirstPage();
                }
                updateTabIcons();
            } else if (v.getId() == R.id.search_singer_view) {
                if (song != null) {
                    SongListActivity.startSongList(this, 1, song.getSingerId(), null, false);
                }
            }
        }
    }

    /**
     * Reads the launch extras, creates the repository and builds views in dependency order
     * (footer, lists, title, song bar), then loads the default hot tab.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.talent_space_song_rank_bang_layout);
        songId = getIntent().getStringExtra("song_id");
        song = (Song) getIntent().getSerializableExtra("song");
        songName = getIntent().getStringExtra("song_name");
        repository = new SongRankRepository();

        initFooterView();
        initListViews();
        initTitleBar();
        if (song == null) {
            functionLayout.setVisibility(View.GONE);
        } else {
            initSongBar();
        }
        loadFirstPage();
    }

    @Override
    protected void onDestroy() {
        // Nulling the repository makes any running fetch return null instead of using it. The
        // download listener added in onResume is removed here.
        repository = null;
        DownloadManager.getInstance().removeListener(this);
        super.onDestroy();
    }

    /**
     * The position indexes the current tab's list directly; the footer sits after the rows and is
     * not selectable. Only the hot branch catches an out-of-range index.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (rankType == 1) {
            if (hotSongs != null) {
                PetRankItem item = null;
                try {
                    item = hotSongs.get(position);
                } catch (Exception e) {
                }
                if (item != null) {
                    repository.openSongDetail(this, songId, item.getRecordId());
                }
            }
        } else if (rankType == 5) {
            if (voteSongs != null) {
                PetRankItem item = voteSongs.get(position);
                if (item != null) {
                    repository.openSongDetail(this, songId, item.getRecordId());
                }
            }
        } else {
            if (newSongs != null) {
                PetRankItem item = newSongs.get(position);
                if (item != null) {
                    repository.openSongDetail(this, songId, item.getRecordId());
                }
            }
        }
    }

    /**
     * Called by the adapter with a row position in the current tab's list. The row and song id are
     * passed to the repository to play.
     */
    @Override
    public void onItemPlay(int position) {
        if (rankType == 1) {
            PetRankItem item = hotSongs.get(position);
            if (item != null) {
                repository.play(this, item, songId);
            }
        } else if (rankType == 5) {
            PetRankItem item = voteSongs.get(position);
            if (item != null) {
                repository.play(this, item, songId);
            }
        } else {
            PetRankItem item = newSongs.get(position);
            if (item != null) {
                repository.play(this, item, songId);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes through repository.back, the same path as the title bar's back button, and the
        // key is consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            repository.back(this);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A payment order finished elsewhere is verified when the screen returns to the front.
        if (PaymentManager2.getInstance().isOrderReady()) {
            PaymentManager2.getInstance().showVerifyDialog();
        }
        // Listeners are registered on each resume and the download listener is removed in
        // onDestroy. If the song is downloading, onSongFinished is called so the bar is updated at
        // once.
        DownloadManager.getInstance().addListener(this);
        InfoCache.getInstance().setDataListener(this);
        if (song != null && DownloadManager.getInstance().isSongDownloading(song.getId())) {
            onSongFinished(song);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // No paging once the current tab has no more pages.
        if (view == hotListView) {
            if (rankType == 1 && hotNoMore) {
                return;
            }
        } else if (view == newListView) {
            if (rankType == 2 && newNoMore) {
                return;
            }
        } else if (view == voteListView) {
            if (rankType == 5 && voteNoMore) {
                return;
            }
        }

        // The last position is the footer. With 20 rows the count is 21, so showing position 20
        // while the spinner is visible loads the next page.
        if (view.getLastVisiblePosition() == view.getCount() - 1
                && moreLayout.getVisibility() == View.VISIBLE) {
            loadNextPage();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    /**
     * The download and data callbacks below only forward to the song bar and do nothing when the
     * activity was started without a song.
     */
    @Override
    public void onSongProgress(Song s, int progress) {
        if (songBarHelper != null) {
            songBarHelper.onDownloadUpdate(s, progress);
        }
    }

    /**
     * Forwards to onDownloadCancelled, which onResume also reaches for a song that is downloading.
     */
    @Override
    public void onSongFinished(Song s) {
        if (songBarHelper != null) {
            songBarHelper.onDownloadCancelled(s);
        }
    }

    @Override
    public void onSongReady(Song s) {
        if (songBarHelper != null) {
            songBarHelper.onDownloadPaused(s);
        }
    }

    @Override
    public void onTagChanged(String tag, int state) {
        if (songBarHelper != null) {
            songBarHelper.onDownloadProgress(tag, state);
        }
    }

    /**
     * Marks the song paid with flag "0" and sends loadMoreMsg, so dispatchMessage refreshes the
     * song bar's button through the handler.
     */
    @Override
    public void onSongPaid(String songId) {
        if (song != null) {
            song.setPayFlag("0");
        }
        handler.sendEmptyMessage(loadMoreMsg);
    }

    /**
     * Pre-execute step of the first-page task: shows the spinner that handleFirstPageResult hides.
     */
    private static void showLoading(SongRankActivity activity) {
        activity.progressLayout.setVisibility(View.VISIBLE);
    }

    private static Message buildFirstPageMessage(SongRankActivity activity) {
        return activity.buildLoadMessage();
    }

    private static Message buildNextPageMessageTask(SongRankActivity activity) {
        return activity.buildNextPageMessage();
    }
}
