/*
 * Shows the signed-in user's favorite songs as a paged list loaded from AttentionApi, and lets the
 * user play one song or all of them, search, and remove favorites one at a time or in a batch edit
 * mode. Each network call runs in a WeakAsyncTask that returns an android Message whose what code
 * names the outcome. The UI-thread callback routes that Message through handleMessage, which
 * updates the views. The songs list is shared by every path: the first page replaces it, later
 * pages append to it, and deletions and search results remove from it. Selection state lives in
 * each item's selected flag, with selectedCount and allSelected tracking it.
 */
package com.app.hero.ui.me;

import model.SongItem2;

import app.util.EditTextHelper;
import app.util.MessageHelper;
import app.util.ResourceTextHelper;

import app.async.WeakAsyncTask;

import app.dialog.ActionMenu;
import app.dialog.ConfirmDialog2;
import app.dialog.ItemSelectListener;

import app.chorus.download.NetworkInit;
import app.chorus.download.UserSession;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.hero.ui.R;
import com.app.hero.ui.context.SwipeBackActivity;
import com.app.hero.ui.customview.CustomEditText;
import com.app.hero.ui.customview.OnSideSelectedListener;
import com.app.hero.ui.onlineplayer.OnlinePlayerActivity;

import app.adapter.SongAdapter;
import app.adapter.SongActionListener;

import java.util.ArrayList;

import menu.MenuItem;

import song.RandomSong;

import player.MusicPlayer;
import playback.SongChangeListener;
import u9.AttentionApi;
import exception.DataException;
import exception.NetworkException;

public class MyFavoriteSongActivity extends SwipeBackActivity implements View.OnClickListener, AbsListView.OnScrollListener, AdapterView.OnItemLongClickListener, AdapterView.OnItemClickListener, SongChangeListener, SongActionListener
{
    /**
     * Result codes carried in Message.what from the worker methods to handleMessage. Workers start
     * every Message at -1000, which matches none of these, so an outcome no branch recognises
     * leaves the screen unchanged.
     */
    private final int MSG_FIRST_PAGE_OK = 0;
    private final int MSG_FIRST_PAGE_FAILED = 1;
    private final int MSG_FIRST_PAGE_NET_ERROR = 2;
    private final int MSG_NEXT_PAGE_OK = 3;
    private final int MSG_NEXT_PAGE_NET_ERROR = 4;
    private final int MSG_NEXT_PAGE_FAILED = 5;
    private final int MSG_DELETE_OK = 6;
    private final int MSG_DELETE_FAILED = 7;

    /**
     * Handled by handleMessage, but none of the request methods in this class produce this code.
     */
    private final int MSG_NET_ERROR_TOAST = 25;

    /**
     * Number of the last page merged into songs. Next-page requests ask for pageIndex + 1, and
     * only appendNextPage advances it, so a failed page is requested again with the same number.
     */
    private int pageIndex = 1;
    private String userId = null;

    /**
     * Set in loadMore and cleared in handleNextPageResult on the UI thread, so at most one
     * next-page request is in flight.
     */
    private boolean loadingMore = false;
    /**
     * Set from the hasMore flag on the first item of each received page. Once true, scrolling no
     * longer triggers loads and the footer is hidden.
     */
    private boolean noMoreData = false;

    /**
     * Stays null until the first page loads. From then on, every list view, selection and deletion
     * path works on this one list, and the adapter is given the same list to display.
     */
    private ArrayList<SongItem2> songs = null;

    private AttentionApi dataLoader = null;
    private SongAdapter adapter = null;

    private LinearLayout progressLayout = null;
    private ListView listView = null;
    private TextView errorText;
    private LinearLayout moreLayout;
    private TextView moreText;
    private LinearLayout infoLayout;
    private RelativeLayout playAllLayout;
    private CustomEditText searchEdit;
    private View footerView;

    //标识（是否是编辑处理）
    private boolean editMode = false;
    private ConfirmDialog2 confirmDialog = null;

    private View editLayout;
    private TextView editText;
    private LinearLayout batchEditLayout;
    private Button deleteButton;
    private Button selectAllButton;
    /**
     * Holds the state of the select-all toggle. toggleSelectAll flips it before applying it, so
     * code that sets it to true and then calls toggleSelectAll clears every selection.
     */
    private boolean allSelected;
    /**
     * Kept up to date by each handler that changes a selected flag, rather than recounted from the
     * list. Shown on the delete button and checked by confirmDelete.
     */
    private int selectedCount;

    private TextView countText;

    /**
     * The server's total number of favorites, taken from the first item of the first page and
     * lowered locally as songs are removed, with a floor of 0.
     */
    private int totalCount = 0;

    /**
     * Index of the song picked from the long-press menu, or -1 when the pending deletion came from
     * batch edit mode. onCancel uses it to undo only the menu's own selection.
     */
    private int selectedPosition = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.me_mysong_layout);
        init3();
    }

    private void init3()
    {
        // The loader and user id must be set before the first-page task starts, because
        // requestFirstPage reads both on the worker thread.
        dataLoader = new AttentionApi();
        userId = UserSession.getInstance().getUserId();
        initTitleBar();
        initViews();

        // Shows the progress layout, fetches page 1 off the UI thread, and then hands the result
        // to handleFirstPageResult back on the UI thread.
        WeakAsyncTask.Companion.<MyFavoriteSongActivity, Message>runAsync(this)
                .withPreExecute(it -> showProgressLayout(it))
                .withAsyncExec(it -> loadFirstPageTask(it))
                .withCallback((it, msg) -> {
                    handleFirstPageResult(it, msg);
                })
                .start();
    }

    private void initTitleBar()
    {
        TextView tv = (TextView) findViewById(R.id.titleTV);
        tv.setText("收藏的歌曲");

        View leftLayout = findViewById(R.id.topLeftLayout);
        leftLayout.setVisibility(View.VISIBLE);
        leftLayout.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                finish();
            }
        });

        editLayout = findViewById(R.id.topRightLayout);
        // The edit control stays hidden until showSongList finds a non-empty first page, so edit
        // mode can't be entered with nothing to edit.
        editLayout.setVisibility(View.GONE);

        editText = (TextView) findViewById(R.id.topRightTV);
        editText.setVisibility(View.VISIBLE);
        editText.setText("编辑");

        editLayout.setOnClickListener(this);
    }

    private void initViews()
    {
        initFooter();

        listView = (ListView) findViewById(R.id.lvContent);
        errorText = (TextView) findViewById(R.id.tvError);
        progressLayout = (LinearLayout) findViewById(R.id.progress);
        infoLayout = (LinearLayout) findViewById(R.id.llInfo);
        playAllLayout = (RelativeLayout) findViewById(R.id.relPlayAll);

        countText = (TextView) findViewById(R.id.clear_tv);

        batchEditLayout = (LinearLayout) findViewById(R.id.batch_edit_layout);
        deleteButton = (Button) findViewById(R.id.delete_btn);
        selectAllButton = (Button) findViewById(R.id.select_all_btn);

        searchEdit = (CustomEditText) findViewById(R.id.queryEdit);

        // The footer is added before any adapter is set. It counts as the last row, so getCount is
        // one more than songs.size(), and positions at or beyond songs.size() are ignored by the
        // click handlers.
        listView.addFooterView(footerView);
        listView.setOnScrollListener(this);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);

        playAllLayout.setOnClickListener(this);

        searchEdit.setDrawableClickListener(new OnSideSelectedListener()
        {

            @Override
            public void onSideSelected(OnSideSelectedListener.Side side)
            {
                searchSongs();
            }
        });

        // Both the search icon and the keyboard's search action lead to searchSongs.
        EditTextHelper.setInputType(searchEdit, 1);
        EditTextHelper.setImeOptions(searchEdit, 3);
        EditTextHelper.setOnSearchListener(searchEdit, new app.util.EditTextHelper.SearchActionListener()
        {

            @Override
            public void onSearch()
            {
                searchSongs();
            }
        });

        deleteButton.setOnClickListener(this);
        selectAllButton.setOnClickListener(this);

        View finishButton = findViewById(R.id.finish_btn);
        finishButton.setOnClickListener(this);
    }

    private void initFooter()
    {
        // The footer holds two views. moreLayout is shown while more pages may load, and moreText
        // is a tap-to-retry label that showFooterError reveals after a failed next-page load.
        footerView = LayoutInflater.from(this).inflate(R.layout.footer_more_view, null);

        moreLayout = (LinearLayout) footerView.findViewById(R.id.moreLayout);
        moreLayout.setVisibility(View.VISIBLE);

        moreText = (TextView) footerView.findViewById(R.id.moreTxt);
        moreText.setOnClickListener(this);
    }

    /**
     * Static helpers take the activity as a parameter supplied by WeakAsyncTask rather than
     * capturing it. The result handlers return early if the activity is finishing or destroyed, so
     * no view is touched after teardown.
     */
    private static void showProgressLayout(MyFavoriteSongActivity activity)
    {
        activity.progressLayout.setVisibility(View.VISIBLE);
    }

    private static Message loadFirstPageTask(MyFavoriteSongActivity activity)
    {
        return activity.requestFirstPage();
    }

    private static void handleFirstPageResult(MyFavoriteSongActivity activity, Message msg)
    {
        if (activity.isFinishing() || activity.destroyed)
            return;
        activity.progressLayout.setVisibility(View.GONE);
        activity.handleMessage(msg);
    }

    private static void handleDeleteResult(MyFavoriteSongActivity activity, Message msg)
    {
        if (activity.isFinishing() || activity.destroyed)
            return;
        activity.dismissProgress();
        activity.handleMessage(msg);
    }

    /**
     * Guards against overlapping next-page requests. The flag is cleared in handleNextPageResult
     * before its finishing check, so it resets even if the result is then dropped.
     */
    private void loadMore()
    {
        if (loadingMore)
            return;
        loadingMore = true;

        WeakAsyncTask.Companion.<MyFavoriteSongActivity, Message>runAsync(this)
                .withAsyncExec(it -> loadNextPageTask(it))
                .withCallback((it, msg) -> handleNextPageResult(it, msg))
                .start();
    }

    private static Message loadNextPageTask(MyFavoriteSongActivity activity)
    {
        return activity.requestNextPage();
    }

    private static void handleNextPageResult(MyFavoriteSongActivity activity, Message msg)
    {
        activity.loadingMore = false;
        if (activity.isFinishing() || activity.destroyed)
            return;
        activity.handleMessage(msg);
    }

    /**
     * Runs on the worker thread. The server reply is trimmed and parsed as an integer. 0 maps to
     * MSG_DELETE_OK and 1 maps to MSG_DELETE_FAILED, and any other number keeps -1000, which only
     * dismisses the progress dialog.
     */
    private Message requestDelete(String songId)
    {

        Message msg = Message.obtain();
        msg.what = -1000;
        String ret = dataLoader.deleteFavorites(userId, songId);
        int code = Integer.parseInt(ret.trim());

        switch (code)
        {
            case 0:
                msg.what = MSG_DELETE_OK;
                break;
            case 1:
                msg.what = MSG_DELETE_FAILED;
                break;
        }

        return msg;
    }

    /**
     * Runs on the worker thread and replaces songs with a fresh copy of page pageIndex. A null
     * list or a DataException becomes FAILED, and a NetworkException becomes NET_ERROR, so the UI
     * can show different text for each.
     */
    private Message requestFirstPage()
    {
        Message msg = Message.obtain();
        msg.what = -1000;
        try
        {
            ArrayList<SongItem2> list = dataLoader.getFavoriteSongs(userId, pageIndex, ResourceTextHelper.defaultTextSize);
            if (list != null)
            {
                songs = new ArrayList<SongItem2>();
                songs.addAll(list);
                msg.what = MSG_FIRST_PAGE_OK;
            }
            else
            {
                msg.what = MSG_FIRST_PAGE_FAILED;
            }
        }
        catch (NetworkException e)
        {
            msg.what = MSG_FIRST_PAGE_NET_ERROR;
            e.printStackTrace();
        }
        catch (DataException e)
        {
            msg.what = MSG_FIRST_PAGE_FAILED;
            e.printStackTrace();
        }
        return msg;
    }

    /**
     * Unlike the first page, the fetched list travels in msg.obj and is merged into songs only in
     * appendNextPage on the UI thread. pageIndex is not changed here.
     */
    private Message requestNextPage()
    {
        Message msg = Message.obtain();
        msg.what = -1000;
        try
        {
            ArrayList<SongItem2> list = dataLoader.getFavoriteSongs(userId, pageIndex + 1, ResourceTextHelper.defaultTextSize);
            if (list != null)
            {
                msg.what = MSG_NEXT_PAGE_OK;
                msg.obj = list;
            }
            else
            {
                msg.what = MSG_NEXT_PAGE_FAILED;
            }
        }
        catch (NetworkException e)
        {
            msg.what = MSG_NEXT_PAGE_NET_ERROR;
            e.printStackTrace();
        }
        catch (DataException e)
        {
            msg.what = MSG_NEXT_PAGE_FAILED;
            e.printStackTrace();
        }
        return msg;
    }

    /**
     * Single dispatch point on the UI thread for every worker result. A null Message is ignored.
     */
    private void handleMessage(Message msg)
    {
        if (msg == null)
            return;
        switch (msg.what)
        {
            case MSG_NET_ERROR_TOAST:
                MessageHelper.showWarningToast(getResources().getString(R.string.net_error));
                break;

            case MSG_FIRST_PAGE_OK:
                showSongList();
                break;

            case MSG_FIRST_PAGE_FAILED:
                showLoadFailed();
                break;

            case MSG_FIRST_PAGE_NET_ERROR:
                showNetworkError();
                break;

            case MSG_NEXT_PAGE_OK:
                appendNextPage(msg);
                break;

            case MSG_NEXT_PAGE_NET_ERROR:
                showFooterError(MSG_NEXT_PAGE_NET_ERROR);
                break;

            case MSG_NEXT_PAGE_FAILED:
                showFooterError(MSG_NEXT_PAGE_FAILED);
                break;

            case MSG_DELETE_OK:
                removeSelected();
                MessageHelper.showSuccessToast(ResourceTextHelper.getStringRes(R.string.del_succ));
                break;

            case MSG_DELETE_FAILED:
                MessageHelper.showFailToast(getResources().getString(R.string.del_fail));
                break;

        }
    }

    /**
     * Walks the list from the end so removing index i does not shift the items still to be
     * checked. For example, with totalCount 10 and 3 songs selected, 3 are removed, totalCount
     * becomes 7, and the count label is updated.
     */
    private void removeSelected()
    {

        if (songs != null)
        {
            int size = songs.size();
            int num = 0;
            for (int i = size - 1; i >= 0; i--)
            {
                try
                {
                    if (songs.get(i).selected)
                    {
                        num++;
                        songs.remove(i);
                    }
                }
                catch (Exception e)
                {
                }
            }
            totalCount = totalCount - num;
            if (totalCount < 0)
            {
                totalCount = 0;
            }

            countText.setText("共" + totalCount + "首歌曲");

            if (songs.size() <= 0)
            {
                showEmptyState();
            }
        }

        // Setting allSelected to true and then toggling turns it to false, which clears every
        // remaining selected flag and sets selectedCount to 0 after the deletion.
        allSelected = true;
        toggleSelectAll();
        if (adapter != null)
        {
            adapter.notifyDataSetChanged();
        }
    }

    private void showLoadFailed()
    {
        errorText.setVisibility(View.VISIBLE);
        errorText.setText(ResourceTextHelper.getStringRes(R.string.get_data_fail));
    }

    private void showEmptyState()
    {
        searchEdit.setVisibility(View.GONE);
        errorText.setVisibility(View.VISIBLE);
        errorText.setText(ResourceTextHelper.getStringRes(R.string.find_good_song_favorite));
        infoLayout.setVisibility(View.GONE);
        editLayout.setVisibility(View.GONE);
    }

    // 显示列表
    private void showSongList()
    {
        // A list of size zero shows the empty state instead of the list. updateFooterState still
        // runs afterwards in both cases.
        if (songs != null && songs.size() <= 0)
        {
            // 显示提示页面
            showEmptyState();
        }
        else
        {
            infoLayout.setVisibility(View.VISIBLE);
            playAllLayout.setVisibility(View.VISIBLE);
            editLayout.setVisibility(View.VISIBLE);

            if (adapter == null)
            {
                // The adapter is created once and reused. Later calls only replace its data.
                adapter = new SongAdapter(this, listView, this);
            }
            adapter.setData(songs, true);

            listView.setAdapter(adapter);

            searchEdit.setVisibility(View.VISIBLE);

            // The first item of a page carries the paging metadata. For example, if the first item
            // has totalCount 42 and hasMore false, the label shows 42 songs and the footer is
            // hidden.
            totalCount = songs.get(0).totalCount;
            if (songs.get(0).hasMore)
            {
                noMoreData = false;
            }
            else
            {
                noMoreData = true;
            }

            countText.setText("共" + totalCount + "首歌曲");
        }
        updateFooterState();
    }

    /**
     * Only ever hides the footer. Showing it again is done in onClick when the retry label is
     * tapped.
     */
    private void updateFooterState()
    {
        if (noMoreData)
        {
            moreLayout.setVisibility(View.GONE);
            moreText.setVisibility(View.GONE);
        }
    }

    /**
     * An empty page also sets noMoreData to true. pageIndex is advanced for any non-null payload,
     * including an empty one.
     */
    private void appendNextPage(Message msg)
    {
        if (msg != null && msg.obj != null)
        {
            @SuppressWarnings("unchecked")
            ArrayList<SongItem2> list = (ArrayList<SongItem2>) msg.obj;
            if (list != null && list.size() > 0)
            {
                boolean more = list.get(0).hasMore;
                if (more)
                    noMoreData = false;
                else
                    noMoreData = true;

                songs.addAll(list);
                adapter.notifyDataSetChanged();
            }
            else
            {
                noMoreData = true;
            }
            pageIndex++;
        }
        updateFooterState();
    }

    private void showNetworkError()
    {
        errorText.setVisibility(View.VISIBLE);
        errorText.setText(ResourceTextHelper.getStringRes(R.string.net_error));
    }

    private void showFooterError(int errorCode)
    {
        // Replaces the loading row with the retry label, and also removes the visibility that
        // onScrollStateChanged needs, so scrolling won't retry until the label is tapped.
        moreLayout.setVisibility(View.GONE);
        moreText.setVisibility(View.VISIBLE);

        if (errorCode == MSG_NEXT_PAGE_FAILED)
        {
            moreText.setText(ResourceTextHelper.getStringRes(R.string.load_data_fail_again_try));
            MessageHelper.showFailToast(ResourceTextHelper.getStringRes(R.string.loading_fail_str));
        }
        else if (errorCode == MSG_NEXT_PAGE_NET_ERROR)
        {
            moreText.setText(ResourceTextHelper.getStringRes(R.string.net_error_str));
            MessageHelper.showWarningToast(ResourceTextHelper.getStringRes(R.string.net_error));
        }
    }

    private void showItemMenu(int pos)
    {
        // Saved in a field so that onCancel can clear this item's selected flag if the user backs
        // out of the confirm dialog.
        selectedPosition = pos;

        ItemSelectListener selectListener = new ItemSelectListener()
        {

            @Override
            public void onItemSelected(int i)
            {
                // Menu id 0 is the single entry added by buildMenuItems. It marks this one song as
                // selected and reuses the batch delete confirmation.
                switch (i)
                {
                    case 0:
                        songs.get(selectedPosition).selected = true;
                        selectedCount++;

                        confirmDelete();
                        break;
                }
            }
        };

        ActionMenu menu = new ActionMenu(this, selectListener);
        menu.setItems(buildMenuItems());

        menu.show();
    }

    private ArrayList<MenuItem> buildMenuItems()
    {
        ArrayList<MenuItem> result = new ArrayList<MenuItem>();
        result.add(new MenuItem(0, ResourceTextHelper.getStringRes(R.string.home_remove_favorite)));
        return result;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState)
    {
        // Loads more only when the last visible row is the footer (index getCount() - 1) while its
        // loading layout is visible. For example, with 20 songs plus the footer, getCount is 21,
        // so the load starts when position 20 is visible.
        if (noMoreData)
            return;

        if (view.getLastVisiblePosition() == view.getCount() - 1 && moreLayout.getVisibility() == View.VISIBLE)
        {
            loadMore();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
    {

    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
    {
        // Long-press deletion is turned off in edit mode, where rows toggle selection instead.
        if (editMode)
        {
            return false;
        }
        // Rejects the footer row and any tap made before the first page has loaded.
        if (songs == null || position >= songs.size())
        {
            return false;
        }

        showItemMenu(position);
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // In normal mode, a tap plays the song. In edit mode, it flips the row's selected flag and
        // adjusts selectedCount by one.
        if (!editMode)
        {
            playSongAt(position);
        }
        else if (songs != null && position < songs.size())
        {
            songs.get(position).selected = !songs.get(position).selected;
            if (songs.get(position).selected)
            {
                selectedCount++;
            }
            else
            {
                selectedCount--;
            }

            refreshSelectionState();
        }
    }

    /**
     * Recounts the selected flags only to decide allSelected. selectedCount is not recomputed
     * here. An empty list counts as all selected, because 0 equals 0.
     */
    private void refreshSelectionState()
    {
        try
        {
            if (songs != null)
            {
                int count = 0;
                for (int i = 0; i < songs.size(); i++)
                {
                    if (songs.get(i).selected)
                    {
                        count++;
                    }
                }
                if (count == songs.size())
                {
                    allSelected = true;
                }
                else
                {
                    allSelected = false;
                }
            }
        }
        catch (Exception e)
        {
        }

        if (allSelected)
        {
            selectAllButton.setText("反选");
        }
        else
        {
            selectAllButton.setText("全选");
        }

        deleteButton.setText("删除（" + selectedCount + "）");

        if (adapter != null)
        {
            adapter.notifyDataSetChanged();
        }
    }

    private void searchSongs()
    {
        String text = searchEdit.getText().toString();
        if (text != null && text.trim().length() > 0)
        {
            // Leaves edit mode and clears all selections before opening the search screen. The
            // search screen returns any removed ids through onActivityResult.
            exitEditMode();

            MySongSearchResultActivity.startForResult(this, text, 1, "TYPE_COLLECT");
        }
        else
        {
            MessageHelper.showWarningToast(ResourceTextHelper.getStringRes(R.string.please_enter_search_content));
        }
    }

    @Override
    public void onSongChanged(RandomSong song)
    {
    }

    @Override
    public void onSongChanged(String id, int type)
    {
        // Only this change type triggers a refresh.
        if (type == 4)
        {
            refreshSong(id);
        }
    }

    /**
     * Scans for a song whose rec id matches and redraws the list once on the first match. An empty
     * or blank id, or an empty list, does nothing.
     */
    private void refreshSong(String id)
    {
        if (songs == null || songs.size() <= 0 || id == null || id.trim().length() <= 0)
        {
            return;
        }

        int num = songs.size();

        for (int i = 0; i < num; i++)
        {
            SongItem2 song = songs.get(i);
            if (song.getRecId().equals(id))
            {
                if (adapter != null)
                {
                    adapter.notifyDataSetChanged();
                }
                break;
            }
        }
    }

    @Override
    public void onSongRemoved(String id, int type)
    {

    }

    /***
     * 确认弹出删除框
     */
    private void confirmDelete()
    {
        // Covers batch mode when nothing is ticked. The menu path always raises selectedCount
        // before calling here.
        if (selectedCount == 0)
        {
            MessageHelper.showFailToast("请选择要删除的歌曲！");
            return;
        }

        ConfirmDialog2.ConfirmDialogListener listener = new ConfirmDialog2.ConfirmDialogListener()
        {

            @Override
            public void onConfirm()
            {
                confirmDialog.dismiss();
                // Clearing selectedPosition first means the single-item and batch paths both
                // delete every song whose flag is selected.
                selectedPosition = -1;
                String ids = joinSelectedIds();
                deleteOnServer(ids);
            }

            @Override
            public void onCancel(boolean noLongerShow)
            {
                confirmDialog.dismiss();
                // In batch mode selectedPosition is already -1, so cancelling keeps the user's
                // ticks.
                if (selectedPosition != -1)
                {
                    songs.get(selectedPosition).selected = false;
                    selectedCount--;
                    selectedPosition = -1;
                }
            }
        };

        // The dialog is built only once, so only the listener from the first call is attached.
        // Later listeners are discarded. This still works because the listener reads activity
        // fields rather than anything local to the call.
        if (confirmDialog == null)
        {
            confirmDialog = new ConfirmDialog2(this, listener, 1);
            confirmDialog.setConfirmText("确定");
            confirmDialog.setMessage("您确定要删除所选的歌曲吗？");
            confirmDialog.show();
        }
        else
        {
            confirmDialog.show();
        }
    }

    private void deleteOnServer(String songIds)
    {
        // The builder is held in a local variable so the pre-execute step can pass it along. That
        // step calls showProgress with a callback that calls execute on this same builder.
        WeakAsyncTask.Builder<MyFavoriteSongActivity, Message> builder = WeakAsyncTask.Companion.<MyFavoriteSongActivity, Message>runAsync(this);
        builder.withPreExecute(it -> dismissOnUiThread(builder, it))
                .withAsyncExec(it -> deleteTask(songIds, it))
                .withCallback((it, msg) -> handleDeleteResult(it, msg))
                .start();
    }

    private static void dismissOnUiThread(WeakAsyncTask.Builder<MyFavoriteSongActivity, Message> builder, MyFavoriteSongActivity it)
    {
        it.showProgress(() -> dismissTask(builder));
    }

    private static void dismissTask(WeakAsyncTask.Builder<MyFavoriteSongActivity, Message> builder)
    {
        builder.execute();
    }

    private static Message deleteTask(String songIds, MyFavoriteSongActivity it)
    {
        return it.requestDelete(songIds);
    }

    /**
     * Joins the rec ids of selected songs with commas and drops the trailing comma. For example,
     * selected ids a and b give "a,b,", which becomes "a,b". If nothing is selected, the result is
     * null.
     */
    private String joinSelectedIds()
    {
        StringBuffer buffer = new StringBuffer();

        if (songs != null)
        {
            int num = songs.size();
            for (int i = 0; i < num; i++)
            {
                try
                {
                    SongItem2 song = songs.get(i);
                    if (song != null && song.selected)
                    {
                        buffer.append(song.getRecId() + ",");
                    }
                }
                catch (Exception e)
                {
                }
            }
        }
        return buffer.toString() == null || buffer.toString().trim().equals("") ? null : buffer.toString().substring(0, buffer.toString().length() - 1);
    }

    @Override
    public void onClick(View v)
    {
        // Tapping the retry label starts the next-page load and swaps the label back for the
        // loading layout. That restores the visibility that the scroll trigger checks.
        if (moreText == v && moreText.getVisibility() == View.VISIBLE)
        {
            loadMore();
            moreLayout.setVisibility(View.VISIBLE);
            moreText.setVisibility(View.GONE);
        }
        else if (v == playAllLayout)
        {
            playAll();
        }
        else if (v.getId() == R.id.topRightLayout)
        {
            if (!editMode)
            {
                editMode = true;
                // Removing the listener makes further taps on the edit control do nothing until
                // exitEditMode attaches it again.
                editLayout.setOnClickListener(null);
                editText.setTextColor(0x77FB5976);

                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // Hides the keyboard so it does not cover the batch edit bar.
                inputMethodManager.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);

                batchEditLayout.setVisibility(View.VISIBLE);
                if (adapter != null)
                {
                    // The adapter reads this flag to decide how to draw rows, so it must be set
                    // before notifyDataSetChanged.
                    adapter.editMode = editMode;
                    adapter.notifyDataSetChanged();
                }
            }
        }
        else if (v.getId() == R.id.select_all_btn)
        {
            toggleSelectAll();
        }
        else if (v.getId() == R.id.delete_btn)
        {
            confirmDelete();
        }
        else if (v.getId() == R.id.finish_btn)
        {
            exitEditMode();
        }
    }

    /**
     * 退出编辑模式
     */
    private void exitEditMode()
    {
        editMode = false;
        editLayout.setOnClickListener(this);
        editText.setTextColor(ResourceTextHelper.getColorCompat(R.color.TextColorred1));

        allSelected = true;
        toggleSelectAll();

        batchEditLayout.setVisibility(View.GONE);
        if (adapter != null)
        {
            adapter.editMode = editMode;
            adapter.notifyDataSetChanged();
        }
    }

    private void playSongAt(int position)
    {
        // Positions at or beyond songs.size(), such as the footer, are ignored.
        if (songs != null && position < songs.size())
        {
            String recId = songs.get(position).getRecId();
            OnlinePlayerActivity.startWithRecId(this, recId, false);
        }
    }

    /**
     * Converts every loaded song to a RandomSong in list order and hands the whole list to the
     * player. Only pages already loaded are included.
     */
    private void playAll()
    {
        if (songs != null && songs.size() > 0)
        {
            if (songs != null && songs.size() > 0)
            {
                ArrayList<RandomSong> list = new ArrayList<RandomSong>();
                RandomSong rs = null;
                for (int i = 0; i < songs.size(); i++)
                {
                    rs = songs.get(i).getRandomSong();
                    list.add(rs);
                }

                MusicPlayer.getInstance().playAll(MyFavoriteSongActivity.this, list);
            }
        }
    }

    /**
     * Flips allSelected first and then applies the new value to every item. selectedCount becomes
     * the list size or 0, and the buttons and list are then refreshed.
     */
    private void toggleSelectAll()
    {
        if (allSelected)
        {
            allSelected = false;
        }
        else
        {
            allSelected = true;
        }

        try
        {
            if (songs != null)
            {
                if (allSelected)
                {
                    selectedCount = songs.size();
                }
                else
                {
                    selectedCount = 0;
                }
                for (int i = 0; i < songs.size(); i++)
                {
                    if (allSelected)
                    {
                        songs.get(i).selected = true;
                    }
                    else
                    {
                        songs.get(i).selected = false;
                    }
                }
            }
        }
        catch (Exception e)
        {
        }

        if (allSelected)
        {
            selectAllButton.setText("反选");
        }
        else
        {
            selectAllButton.setText("全选");
        }

        deleteButton.setText("删除（" + selectedCount + "）");

        if (adapter != null)
        {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Registered on every resume and cleared in onDestroy, so song-change callbacks reach this
        // screen while it exists.
        MusicPlayer.getInstance().setSongChangeListener(this);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        ResourceTextHelper.unbindLayout(findViewById(R.id.rootLayout));
        MusicPlayer.getInstance().setSongChangeListener(null);
        if (adapter != null)
        {
            adapter = null;
        }
    }

    @Override
    public void onFavoriteAction(int position)
    {
        if (songs == null || songs.size() <= 0)
            return;
        // Plays the chosen song with source 2 and records its id and name on the NetworkInit
        // singleton.
        RandomSong randomSong = songs.get(position).getRandomSong();
        randomSong.setSource(2);
        MusicPlayer.getInstance().play(randomSong);

        NetworkInit.getInstance().setSongId(randomSong.getSongId());
        NetworkInit.getInstance().setSongName(randomSong.getSongName());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && data != null)
        {
            // The result carries the rec ids of the songs the search screen removed. They are
            // dropped from the local list.
            ArrayList<String> list = data.getStringArrayListExtra("RESULT_DATA");
            if (list != null && list.size() > 0)
            {
                removeByIds(list);
            }

            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Walks songs from the end and compares each song with every returned id. totalCount is
     * lowered by the number of songs removed, with a floor of 0.
     */
    private void removeByIds(ArrayList<String> list)
    {
        int num = 0;
        if (songs != null && songs.size() > 0)
        {
            int size = songs.size();
            for (int i = size - 1; i >= 0; i--)
            {
                for (int j = 0; j < list.size(); j++)
                {
                    // A null entry in the returned list never matches.
                    if (list.get(j) != null && list.get(j).equals(songs.get(i).getRecId()))
                    {
                        num++;
                        songs.remove(i);
                        // the song at i is gone, stop comparing against it
                        break;
                    }
                }
            }
        }

        totalCount = totalCount - num;
        if (totalCount < 0)
        {
            totalCount = 0;
        }
        countText.setText("共" + totalCount + "首歌曲");
        // Shows the empty state when no songs remain.
        if (songs.size() <= 0)
        {
            showEmptyState();
        }
    }
}
