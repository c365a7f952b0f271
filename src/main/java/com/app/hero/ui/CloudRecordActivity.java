/*
 * Shows the user's cloud-backed recordings as a paged list, with search, play and delete actions.
 * Loading and deleting run as WeakAsyncTask jobs: each background step returns a Message, and a
 * callback on the UI thread passes it to dispatchMessage, which owns all screen-state changes.
 * Page 1 is loaded at startup, and further pages are appended when the list is scrolled to the
 * footer. The shared records list, selectedIndex, pageIndex and the noMoreData/loadingMore flags
 * tie these paths together. Results from the search screen and from download and cache listeners
 * patch items in place and then refresh the adapter.
 */
package com.app.hero.ui;

import app.util.AppUtils;
import app.util.EditTextHelper;
import app.util.MessageHelper;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.payment.PaymentManager2;
import app.payment.SongPayListener;

import com.app.hero.ui.context.ScreenAdapter;
import com.app.hero.ui.context.SwipeBackAnimActivity;
import com.app.hero.ui.customview.CustomEditText;
import com.app.hero.ui.me.MySongSearchResultActivity;
import com.app.hero.ui.onlineplayer.OnlinePlayerActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import app.dialog.ItemSelectListener;
import app.dialog.ActionMenu;

import menu.MenuItem;

import app.chorus.download.InfoCache;
import app.chorus.download.CrashInit;
import app.chorus.download.SongDownloader;

import app.ktv.adapter.SongListAdapter;

import app.listener.SeatStateListener;

import app.async.WeakAsyncTask;

import exception.DataException;
import exception.NetworkException;

import model.SongItem2;

/**
 * The activity is its own listener for payments, list scrolling, footer clicks, the info cache,
 * seat progress and the action menu, so each callback can reach the list state directly.
 */
public class CloudRecordActivity extends SwipeBackAnimActivity
        implements SongPayListener, AbsListView.OnScrollListener, View.OnClickListener, InfoCache.CacheListener,
        SeatStateListener, ItemSelectListener {
    /**
     * Message ids handled by dispatchMessage; they must stay distinct constant values because each
     * one is a case label there.
     */
    private final int MSG_PAGE_LOADED = 1;
    private final int MSG_NO_BACK_DATA = 2;
    private final int MSG_LOAD_FAILED = 3;
    private final int MSG_NET_ERROR_TIP = 4;

    private final int MSG_LIST_CHANGED = 5;
    private final int MSG_ADAPTER_REFRESH = 6;
    private final int MSG_LOAD_ERROR_TOAST = 7;
    private final int MSG_LOAD_MORE_FAILED = 8;
    private final int MSG_LOAD_MORE_EMPTY = 9;

    private final int MSG_MORE_LOADED = 10;
    private final int MSG_DEL_FAILED_UNUSED = 11;

    private final int MSG_DEL_ERROR = 17;

    private final int MSG_DEL_SUCCESS = 20;
    private final int MSG_DEL_FAIL = 21;
    /**
     * Row position of the last list click; both the play action and the background delete read it
     * to pick the record.
     */
    private int selectedIndex = 0;
    /**
     * Latest scroll state from onScrollStateChanged; onSeatChanged reads it to hold back progress
     * updates during touch scrolling or flinging.
     */
    private int scrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;


    /**
     * List handed to SongListAdapter; the code changes it in place and then calls
     * notifyDataSetChanged to redraw.
     */
    private ArrayList<SongItem2> records = null;


    private View progressLayout = null;
    private TextView emptyTextView = null;

    private SongListAdapter adapter2 = null;


    /**
     * noMoreData turns true once a page returns fewer rows than the page size, which stops paging
     * for good; loadingMore keeps two next-page loads from overlapping.
     */
    private boolean noMoreData = false;
    private boolean loadingMore = false;

    /**
     * Number of the last page fetched; the first load uses it as is and loadNextPage asks for
     * pageIndex + 1.
     */
    private int pageIndex = 1;

    /**
     * footerMoreLayout (loading state) and footerMoreText (error tip) take turns being visible,
     * and the scroll and click handlers use that visibility to decide whether to load.
     */
    private View footerView = null;
    private LinearLayout footerMoreLayout = null;
    private TextView footerMoreText = null;


    private CustomEditText queryEdit = null;

    /**
     * Created on first use by showDeleteDialog and reused after that.
     */
    private Dialog exitDialog = null;
    private View exitDialogView = null;


    /**
     * Every posted message is routed into dispatchMessage, so messages sent from worker threads
     * are handled on the main thread.
     */
    private Handler handler2 = new Handler(new WeakReference<Handler.Callback>(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message myMsg) {

            dispatchMessage(myMsg);
            // Returning false lets Handler run its own handleMessage after this callback.
            return false;
        }
    }).get());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.song_list);
        SongDownloader.getInstance().setCallback(this);
        initViews();
    }


    @Override
    public void onSongPaid(String sn) {
        // Only refreshes the adapter; onResume also calls this with null to redraw rows on return.
        handler2.sendEmptyMessage(MSG_NET_ERROR_TIP);
    }

    private final int STATE_NORMAL = 1;
    private final int STATE_EDIT = 2;


    private void deleteAllRecords() {
        // The builder is kept in a local so the pre-execute step can hand it to runTaskOnUi, which
        // runs the task from the progress-dialog callback.
        WeakAsyncTask.Builder<CloudRecordActivity, Message> builder = WeakAsyncTask.Companion.runAsync(this);
        builder.withPreExecute(activity -> runTaskOnUi(builder, activity))
                .withAsyncExec(activity -> deleteRecordTask(activity))
                .withCallback((activity, message) -> handleDeleteResult(activity, message))
                .start();
    }

    private void removeDeletedRecords(ArrayList<String> result) {
        // Iterates backwards so that removing index i does not shift items that are still
        // unvisited; with [a,b,c] and result [b], i=2 keeps c, i=1 removes b, i=0 keeps a.
        if (records != null && records.size() > 0) {
            for (int i = records.size() - 1; i >= 0; i--) {
                for (int j = 0; j < result.size(); j++) {
                    if (result.get(j) != null && result.get(j).equals(records.get(i).getId())) {
                        records.remove(i);
                        break;
                    }
                }
            }
        }

        // Once every record has been removed, switch to the same empty state as MSG_NO_BACK_DATA.
        if (records != null && records.size() <= 0) {
            emptyTextView.setText(AppUtils.getStringRes(R.string.MSA_msg_no_back));
            emptyTextView.setVisibility(View.VISIBLE);
            queryEdit.setVisibility(View.GONE);
            getListView().setVisibility(View.GONE);
        }
    }

    private Message deleteSelectedRecord() {
        Message mg = Message.obtain();
        // -1000 matches no case, so dispatchMessage ignores the message if no branch below assigns
        // a real id.
        mg.what = -1000;

        try {
            // The local delete runs first; if it throws, the remote delete is not attempted.
            SongDownloader.getInstance().deleteById(records.get(selectedIndex).getId());
            CrashInit.getInstance().deleteRemote(records.get(selectedIndex).getId());
            mg.what = MSG_DEL_SUCCESS;
        } catch (NetworkException e1) {
            mg.what = MSG_DEL_ERROR;
            e1.printStackTrace();
        } catch (DataException e) {
            mg.what = MSG_DEL_FAIL;
            e.printStackTrace();
        }
        return mg;
    }


    private Message loadNextPage() {
        Message mg = Message.obtain();
        mg.what = -1000;
        try {
            // AppUtils.defaultTextSize serves as the page size here and in the no-more-data
            // checks.
            ArrayList<SongItem2> forwardRecords = SongDownloader.getInstance().querySongs((pageIndex + 1), AppUtils.defaultTextSize);
            // A null page is reported by posting straight to the handler, and the returned message
            // keeps the ignored -1000 id, so the empty tip is not shown twice.
            if (forwardRecords == null) {
                handler2.sendEmptyMessage(MSG_LOAD_MORE_EMPTY);
            } else {
                mg.what = MSG_MORE_LOADED;
                mg.obj = forwardRecords;
            }
        } catch (NetworkException e1) {
            e1.printStackTrace();
            mg.what = MSG_LOAD_MORE_FAILED;

        } catch (DataException e1) {
            e1.printStackTrace();
            mg.what = MSG_LOAD_MORE_EMPTY;

        }
        return mg;
    }

    private Message loadFirstPage() {
        Message mg = Message.obtain();
        mg.what = -1000;
        try {
            // Replaces records from the worker thread; the UI only reads it after the callback
            // dispatches MSG_PAGE_LOADED.
            records = SongDownloader.getInstance().querySongs(pageIndex, AppUtils.defaultTextSize);
            if (records != null && records.size() > 0) {

                mg.what = MSG_PAGE_LOADED;
            } else {
                mg.what = MSG_NO_BACK_DATA;
            }
        } catch (NetworkException e1) {
            mg.what = MSG_LOAD_ERROR_TOAST;

            e1.printStackTrace();
        } catch (DataException e) {
            mg.what = MSG_NO_BACK_DATA;

            e.printStackTrace();
        }

        return mg;
    }

    private void performSearch() {
        String search = queryEdit.getText().toString();
        // Blank or whitespace-only input only shows a warning toast and opens no screen.
        if (search == null || search.trim().length() <= 0) {
            MessageHelper.showWarningToast(AppUtils.getStringRes(R.string.please_enter_search_content));
            return;
        }
        // The search screen reports deleted ids and progress changes back through
        // onActivityResult.
        MySongSearchResultActivity.startForResult(this, search, 1, "TYPE_CLOUD");
    }

    private void reloadFirstPage() {
        // Pre-execute resets the page and shows the spinner, the worker fetches page 1, and the
        // callback hides the spinner and dispatches.
        WeakAsyncTask.Companion.<CloudRecordActivity, Message>runAsync(this)
                .withPreExecute(activity -> showFirstPageLoading(activity))
                .withAsyncExec(activity -> loadFirstPageTask(activity))
                .withCallback((activity, message) -> handleFirstPageResult(activity, message))
                .start();
    }

    private void dispatchMessage(Message msg) {
        if (msg == null) {
            return;
        }
        // The destroyed flag stops UI work on a torn-down activity when a queued message arrives
        // late.
        if (destroyed) {
            return;
        }
        int msgId = msg.what;
        switch (msgId) {
            case MSG_PAGE_LOADED:
                //首页列表
                updateNoMoreFlag();
                // A new adapter is built on every first-page load, so an earlier adapter is
                // dropped rather than updated.
                setListAdapter(adapter2 = new SongListAdapter(CloudRecordActivity.this, records, getListView()));
                queryEdit.setVisibility(View.VISIBLE);

                footerMoreText.setVisibility(View.GONE);
                footerMoreLayout.setVisibility(View.VISIBLE);
                // INVISIBLE instead of GONE keeps the footer's space but fails the VISIBLE check
                // in onScrollStateChanged, so no more pages are requested.
                if (noMoreData) {
                    footerMoreLayout.setVisibility(View.INVISIBLE);
                }
                break;
            case MSG_NO_BACK_DATA:
                emptyTextView.setText(AppUtils.getStringRes(R.string.MSA_msg_no_back));
                emptyTextView.setVisibility(View.VISIBLE);
                queryEdit.setVisibility(View.GONE);
                getListView().setVisibility(View.GONE);
                break;
            case MSG_LOAD_MORE_FAILED:
                showLoadError(AppUtils.getStringRes(R.string.net_error_str));
                MessageHelper.showWarningToast(AppUtils.getStringRes(R.string.net_error));
                break;
            case MSG_LOAD_MORE_EMPTY:
                showLoadError(AppUtils.getStringRes(R.string.load_data_fail_again_try));
                break;
            case MSG_LOAD_ERROR_TOAST:
                emptyTextView.setText(AppUtils.getStringRes(R.string.net_error));
                emptyTextView.setVisibility(View.VISIBLE);
                break;
            case MSG_MORE_LOADED:
                appendRecords(msg);
                footerMoreText.setVisibility(View.GONE);
                footerMoreLayout.setVisibility(View.VISIBLE);
                if (noMoreData) {
                    footerMoreLayout.setVisibility(View.INVISIBLE);
                }
                // adapter2 is not null-checked here because MSG_MORE_LOADED only follows a first
                // page that created the adapter.
                adapter2.notifyDataSetChanged();
                break;
            case MSG_NET_ERROR_TIP:
                if (adapter2 != null) {
                    adapter2.notifyDataSetChanged();
                }

                break;
            case MSG_ADAPTER_REFRESH:
                notifyAdapterChanged();
                break;
            case MSG_DEL_SUCCESS:
                MessageHelper.showSuccessToast(AppUtils.getStringRes(R.string.del_succ));
                // Removes the row picked by the last click, which is the row the background task
                // deleted.
                records.remove(selectedIndex);
                if (records.size() <= 0) {
                    // When the last record goes, the empty state is posted as a separate message
                    // and the adapter refresh is skipped.
                    handler2.sendEmptyMessage(MSG_NO_BACK_DATA);
                    return;
                }

                if (adapter2 != null) {
                    adapter2.notifyDataSetChanged();
                }


                break;

            case MSG_LIST_CHANGED:
                if (adapter2 != null) {
                    adapter2.notifyDataSetChanged();
                }
                break;
            case MSG_DEL_FAIL:
                MessageHelper.showFailToast(AppUtils.getStringRes(R.string.del_fail));
                break;

            case MSG_DEL_FAILED_UNUSED:
                if (adapter2 != null) {
                    adapter2.notifyDataSetChanged();
                }
                break;

            case MSG_DEL_ERROR:
                MessageHelper.showWarningToast(AppUtils.getStringRes(R.string.net_error_str));
                break;
            default:
                break;
        }
    }

    private void initViews() {
        // initFooter must run before any adapter is set, because older ListView versions accept
        // footers only before setAdapter.
        initFooter();
        emptyTextView = (TextView) findViewById(R.id.tvNoSong);
        progressLayout = findViewById(R.id.progressLayout);
        progressLayout.setVisibility(View.VISIBLE);
        queryEdit = (CustomEditText) findViewById(R.id.queryEdit);
        // The search icon inside the field and the keyboard search action both lead to
        // performSearch.
        queryEdit.setDrawableClickListener(side -> performSearch());
        EditTextHelper.setInputType(queryEdit, InputType.TYPE_CLASS_TEXT);
        EditTextHelper.setMaxLength(queryEdit, 3);
        EditTextHelper.setOnSearchListener(queryEdit, new EditTextHelper.SearchActionListener() {

            @Override
            public void onSearch() {
                performSearch();
            }
        });
        initTitleBar();

        getListView().setSelector(R.drawable.song_list_selector);
        getListView().setOnScrollListener(this);
        // Loading starts only after the views it touches (progress, footer, query box) exist.
        reloadFirstPage();

    }

    private void initFooter() {
        // The footer is inflated without a parent and added to the list; onClick finds it by
        // identity to retry after a load error.
        footerView = LayoutInflater.from(this).inflate(R.layout.footer_more_view, null);
        footerMoreLayout = (LinearLayout) footerView.findViewById(R.id.moreLayout);
        footerMoreLayout.setVisibility(View.GONE);
        footerMoreText = (TextView) footerView.findViewById(R.id.moreTxt);
        footerView.setOnClickListener(this);
        getListView().addFooterView(footerView);
    }

    private void initTitleBar() {
        TextView titleTV = (TextView) findViewById(R.id.titleTV);
        titleTV.setText(R.string.cloud_rec_str);
        View leftLayout = findViewById(R.id.topLeftLayout);
        leftLayout.setVisibility(View.VISIBLE);
        leftLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // While a payment order is ready, the title-bar back button does nothing, matching
                // the back-key handling in onKeyDown.
                if (PaymentManager2.getInstance().isOrderReady()) {

                    return;
                }
                finish();
            }
        });

    }

    private void notifyAdapterChanged() {

        if (adapter2 != null) {
            adapter2.notifyDataSetChanged();
        }
    }

    private static void completeTask(WeakAsyncTask.Builder task) {
        task.execute();
    }

    private static void runTaskOnUi(WeakAsyncTask.Builder task, CloudRecordActivity activity) {
        // The delete task proceeds through the callback given to showProgress, which calls execute
        // on the builder.
        activity.showProgress(() -> completeTask(task));
    }

    private static Message deleteRecordTask(CloudRecordActivity activity) {
        return activity.deleteSelectedRecord();
    }

    private static void handleDeleteResult(CloudRecordActivity activity, Message message) {
        // Skips a finishing or destroyed activity, so a late result does not touch views or
        // dialogs.
        if (activity.isFinishing() || activity.destroyed) {
            return;
        }
        activity.dismissProgress();
        activity.dispatchMessage(message);
    }

    private static Message loadFirstPageTask(CloudRecordActivity activity) {
        return activity.loadFirstPage();
    }

    private static void showFirstPageLoading(CloudRecordActivity activity) {
        // Resets to page 1 on every reload, so a later loadMore asks for page 2.
        activity.pageIndex = 1;
        activity.progressLayout.setVisibility(View.VISIBLE);
        activity.footerMoreLayout.setVisibility(View.GONE);
    }

    private static void handleFirstPageResult(CloudRecordActivity activity, Message message) {
        if (activity.isFinishing() || activity.destroyed) {
            return;
        }
        activity.progressLayout.setVisibility(View.GONE);
        activity.dispatchMessage(message);
    }

    private static void handleNextPageResult(CloudRecordActivity activity, Message message) {
        // Runs on the UI thread and always clears the flag, so loadMore can start again after
        // success or failure.
        activity.loadingMore = false;
        // loadingMore is cleared before this check, so a late result still frees the flag.
        if (activity.isFinishing() || activity.destroyed) {
            return;
        }
        activity.dispatchMessage(message);
    }

    private void appendRecords(Message msg) {
        if (msg == null) {
            return;
        }
        ArrayList<SongItem2> moreRecords = (ArrayList<SongItem2>) msg.obj;
        // A short or missing page ends paging; with a page size of 20, a page of 15 sets
        // noMoreData, while exactly 20 leaves it false and one more request follows.
        if (moreRecords == null || moreRecords.size() < AppUtils.defaultTextSize) {
            noMoreData = true;
        }
        if (records == null) {
            records = new ArrayList<SongItem2>();
        }
        if (moreRecords != null) {
            records.addAll(moreRecords);
        }
        // Runs after a successful append, so pageIndex goes from 1 to 2 once page 2 has arrived.
        pageIndex++;
    }

    private void loadMore() {
        // Called from both scrolling and footer taps; the two flags make repeated calls harmless
        // while a load is running or after the last page.
        if (noMoreData || loadingMore) {
            return;
        }
        // Set on the UI thread before the task starts; handleNextPageResult is the only code that
        // clears it.
        loadingMore = true;
        WeakAsyncTask.Companion.<CloudRecordActivity, Message>runAsync(this)
                .withAsyncExec(activity -> loadNextPageTask(activity))
                .withCallback((activity, message) -> handleNextPageResult(activity, message))
                .start();
    }

    private static Message loadNextPageTask(CloudRecordActivity activity) {
        return activity.loadNextPage();
    }

    private void showDeleteDialog(String title, String tip) {
        // The dialog is built once and its button listeners are set again on each call, which
        // replaces the old ones.
        if (exitDialog == null) {
            exitDialogView = LayoutInflater.from(this).inflate(R.layout.exit_record_dialog, null, false);
            exitDialog = new Dialog(this, R.style.PlayerDialogStyle);
            exitDialog.setCancelable(false);
            exitDialog.setCanceledOnTouchOutside(false);
            exitDialog.setContentView(exitDialogView);
        }
        TextView exitTitle = (TextView) exitDialogView.findViewById(R.id.exit_back_tips);

        exitTitle.setText("你将彻底删除备份在云空间中的录音！");
        Button ensureBtn = (Button) exitDialogView.findViewById(R.id.ensure_exit_record_btn);
        ensureBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitDialog.dismiss();
                deleteAllRecords();
            }
        });
        RelativeLayout cancelLayout = (RelativeLayout) exitDialogView.findViewById(R.id.exit_record_rel);
        cancelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitDialog.dismiss();
            }
        });
        // The width is changed after show(), once the dialog window exists, to the screen width
        // less a scaled margin.
        exitDialog.show();
        WindowManager.LayoutParams params = exitDialog.getWindow().getAttributes();
        params.width = ScreenAdapter.screenWidth - ScreenAdapter.scaleInt(100);
        exitDialog.getWindow().setAttributes(params);
    }

    private void showItemMenu() {
        // Item ids 1 and 2 come back through onItemSelected as play and delete.
        ActionMenu actionMenu = new ActionMenu(this, this);
        ArrayList<MenuItem> items = new ArrayList<MenuItem>();
        items.add(new MenuItem(1, AppUtils.getStringRes(R.string.MSA_play)));
        items.add(new MenuItem(2, AppUtils.getStringRes(R.string.MSA_del)));
        actionMenu.setItems(items);
        actionMenu.show();
    }


    private void showLoadError(String tip) {
        // Hides the loading row and shows the tip; the visible tip is what onClick checks before
        // it retries.
        footerMoreLayout.setVisibility(View.GONE);
        footerMoreText.setVisibility(View.VISIBLE);
        footerMoreText.setText(tip);
    }

    protected void onResume() {
        super.onResume();
        // Refreshes the list on every return to the screen.
        onSongPaid(null);
        if (PaymentManager2.getInstance().isOrderReady()) {
            PaymentManager2.getInstance().showVerifyDialog();
        }
        // The song listener is registered only when AppUtils.isClipboardChecked is set.
        if (AppUtils.isClipboardChecked) {
            PaymentManager2.getInstance().setSongListener(this);
        }
        // The cache listener is set on each resume and cleared in onDestroy.
        InfoCache.getInstance().setListener(this);

    }

    protected void onPause() {
        super.onPause();
        notifyAdapterChanged();

    }


    protected void onDestroy() {

        super.onDestroy();
        // Listeners are released and records cleared after super.onDestroy; dispatchMessage and
        // the task callbacks check the destroyed flag so they do not use them afterwards.
        AppUtils.unbindLayout(findViewById(R.id.rootLayout));
        InfoCache.getInstance().setListener(null);
        if (records != null) {
            records.clear();
            records = null;
        }

    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // The position is stored before the menu opens; play and delete both act on it later.
        selectedIndex = position;
        showItemMenu();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // -1 is Activity.RESULT_OK; other result codes and missing data leave the list unchanged.
        if (resultCode == -1 && data != null) {
            ArrayList<String> result = data.getStringArrayListExtra("RESULT_DATA");
            if (result != null && result.size() > 0) {
                removeDeletedRecords(result);
                if (adapter2 != null) {
                    adapter2.notifyDataSetChanged();
                }
            }
            // Each entry has the form "id&&progress"; an entry that does not split into exactly
            // two parts leaves id null, so no record matches and parseInt is never reached.
            ArrayList<String> list = data.getStringArrayListExtra("RECORD_INFO");
            if (list != null && list.size() > 0) {
                for (int i = 0; i < list.size(); i++) {
                    String[] a = list.get(i).split("&&");
                    String id = null;
                    String progress = null;
                    if (a != null && a.length == 2) {
                        id = a[0];
                        progress = a[1];
                    }
                    // Every record with a matching id gets the new progress, not only the first
                    // one.
                    for (int j = 0; j < records.size(); j++) {
                        SongItem2 item = records.get(j);
                        if (item.getId().equals(id)) {
                            item.setProgress(Integer.parseInt(progress));
                            records.set(j, item);
                        }
                    }
                }
                // One refresh after all entries are applied, rather than one per entry.
                adapter2.notifyDataSetChanged();
            }
        }

    }


    public static void start(Activity c) {
        Intent intent = new Intent(c, CloudRecordActivity.class);
        c.startActivity(intent);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        this.scrollState = scrollState;
        if (noMoreData) {
            return;
        }
        // Paging starts only when the last adapter position, the footer, is on screen and the
        // footer is in its loading state, not showing an error tip.
        if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
            if (footerMoreLayout.getVisibility() == View.VISIBLE) {
                loadMore();
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void onClick(View view) {
        // A tap on the footer retries only when the error tip is showing: it swaps back to the
        // loading row and then calls loadMore.
        if (footerView == view) {
            if (footerMoreText.getVisibility() == View.VISIBLE) {
                footerMoreLayout.setVisibility(View.VISIBLE);
                footerMoreText.setVisibility(View.GONE);
                loadMore();
            }
        }

    }

    private void updateNoMoreFlag() {
        // Example: with a page size of 20, a first page of 12 rows (or none) marks the list as
        // complete and leaves the footer invisible.
        if (records == null || records.size() < AppUtils.defaultTextSize) {
            noMoreData = true;
        }
    }

    @Override
    public void onRoomInfo(SongItem2 item) {

    }

    @Override
    public void onSeatChanged(String id, int progress) {
        // progress updates are skipped while the list is being scrolled
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL
                || scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {

        } else {
            if (adapter2 != null) {
                adapter2.postProgress(id, progress);
            }
        }
    }


    @Override
    public void onUserJoin(String sn, int type) {
        // Progress is set on the first record whose id equals sn; a null sn skips the search, but
        // the adapter is refreshed either way.
        if (sn != null) {
            if (records != null && records.size() > 0) {
                for (int i = 0; i < records.size(); i++) {
                    if (records.get(i).getId().equals(sn)) {
                        records.get(i).setProgress(type);
                        break;
                    }
                }
            }
        }
        notifyAdapterChanged();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Consuming the back key while an order is ready keeps the activity open, as the
            // title-bar back button does.
            if (PaymentManager2.getInstance().isOrderReady()) {
                return true;
            }

            return super.onKeyDown(keyCode, event);
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    public void onItemSelected(int type) {
        switch (type) {
            case 1:
                // Opens the player for the clicked record; menu id 1 matches the play entry built
                // in showItemMenu.
                OnlinePlayerActivity.startWithRecId(this, records.get(selectedIndex).getId(), true);
                break;
            case 2:
                // Menu id 2 only opens the confirmation dialog; the delete itself starts from that
                // dialog's confirm button.
                showDeleteDialog(AppUtils.getStringRes(R.string.del_file_prompt), (AppUtils.getStringRes(R.string.dia_prompt_str)));
                break;
        }
    }
}
