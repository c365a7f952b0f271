/*
 * Shows the user's locally stored records in a list and lets them share, play, open details for,
 * or delete them, with an edit mode for deleting several at once. On create the views and title
 * bar are set up, then a WeakAsyncTask loads the records in the background and returns a Message.
 * dispatchMessage turns that Message into the records field, annotates each entry through
 * refreshSelectionState, and shows either the list or the empty view. Batch deletion follows the
 * same path: stored data is cleared in the background, then MSG_DELETE_DONE removes the selected
 * rows from the in-memory list. The fields records, selectedCount, editMode and currentRecord are
 * shared by the handler, the dialogs and the listener callbacks.
 */
package com.app.hero.ui;

import app.async.WeakAsyncTask;
import app.chorus.download.AnalyticsInit;
import app.chorus.download.ChorusDownloader;
import app.chorus.download.CrashInit;
import app.chorus.download.DownloadManager;
import app.chorus.download.LocalSongStore;
import download.RecordMenuListener;
import app.chorus.download.ShareManager;
import app.chorus.download.UserSession;
import app.chorus.download.ViewCallback;
import app.dialog.ConfirmDialog;
import app.dialog.DialogClickListener;
import adapter.RecordAdapter;
import adapter.RecordListener;
import app.payment.PaymentManager2;
import app.payment.SongPayListener;
import app.util.AppUtils;
import app.util.MessageHelper;
import app.util.SecureFileUtils;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.app.hero.ui.album.song.ChooseAlbumActivity;
import com.app.hero.ui.context.SwipeBackActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import model.AwardData;
import model.Song;
import model.SongInfo;
import model.SongStatus;

import dispatch.ActivityResultDispatcher;

/**
 * The activity is its own listener for clicks, item clicks, row actions, store callbacks and
 * payment callbacks, so every callback below reads and writes the same fields.
 */
public class MyRecordSongActivity extends SwipeBackActivity implements SongPayListener,
        AdapterView.OnItemClickListener, View.OnClickListener, RecordListener, ViewCallback, RecordMenuListener {
    /**
     * Message codes for dispatchMessage, which has cases only for refresh, show-list and
     * delete-done; any other code is ignored there.
     */
    private final int MSG_REFRESH_ADAPTER = 0;
    private final int MSG_SHOW_LIST = 1;
    private final int MSG_SHOW_PROGRESS = 2;
    private final int MSG_SHOW_EMPTY = 3;
    private final int MSG_DELETE_DONE = 4;
    /**
     * True while the selection bar is visible; only toggleEditMode changes it.
     */
    private boolean editMode = false;
    /**
     * Set only by onShareRecord; playRecord and onDeleteConfirmed read it, so they act on the
     * record whose share was last opened.
     */
    private AwardData currentRecord = null;

    /**
     * Recomputed by updateSelectedCount, reset to 0 by refreshSelectionState and
     * removeSelectedRecords, and set to records.size() by select-all.
     */
    private int selectedCount = 0;                         //被选中的项的个数
    private Button deleteButton = null;                    //确定删除按钮
    private ListView songListView = null;
    /**
     * Null until the first MSG_SHOW_LIST. The adapter gets this same list, so any change to it
     * must be followed by notifyAdapterChanged.
     */
    private ArrayList<AwardData> records = null;
    private RecordAdapter recordAdapter = null;
    /**
     * Created lazily on the first share and given this activity as its record-action listener.
     */
    private ShareManager audioPlayer = null;
    /**
     * The Handler binds to the looper of the thread that builds the activity. Its callback
     * forwards every message to dispatchMessage and returns false, so the Handler's own empty
     * handleMessage also runs.
     */
    private Handler messageHandler = new Handler(
            new WeakReference<Handler.Callback>(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    MyRecordSongActivity.this.dispatchMessage(msg);
                    return false;
                }
            }).get());

    /**
     * Rescans the whole list rather than adjusting the count, so the label always matches the
     * selected flags after each toggle.
     */
    private void updateSelectedCount() {
        selectedCount = 0;
        if (records != null && records.size() > 0) {
            for (int i = 0; i < records.size(); i++) {
                if (records.get(i).isSelected()) {
                    selectedCount++;
                }
            }
        }
        updateDeleteButtonText(selectedCount);
    }

    private void updateDeleteButtonText(int count) {
        // The resource is a format string with one count argument; with three rows selected, count
        // is 3.
        deleteButton.setText(String.format(AppUtils.getStringRes(R.string.download_del_num), count));
    }

    private void hideEmptyView() {
        findViewById(R.id.no_song).setVisibility(View.GONE);
    }

    /**
     * Pre-execute shows the progress dialog, the async step clears stored data for each selected
     * record and returns MSG_DELETE_DONE, and the callback dismisses the dialog and dispatches
     * that message. Store cleanup happens before the list shrinks, so the selected flags must stay
     * unchanged while the task runs.
     */
    private void startDeleteTask() {
        WeakAsyncTask.Companion.<MyRecordSongActivity, Message>runAsync(this)
                .setPreExecute((activity) -> {
                    activity.beforeDeleteTask(activity);
                    return;
                })
                .setAsyncExec((activity) -> {
                    return activity.deleteTaskInBackground(activity);
                })
                .setCallback((activity, result) -> {
                    activity.onDeleteTaskFinished(activity, result);
                    return;
                })
                .launch();
    }

    private void removeSelectedRecords() {
        if (records != null && records.size() > 0) {
            // Walks backwards so a removal never shifts an index still to be visited. With rows 1
            // and 2 of three selected, removing 2 and then 1 leaves row 0. A forward walk would
            // skip the row that moves into slot i.
            for (int i = records.size() - 1; i >= 0; i--) {
                if (records.get(i).isSelected()) {
                    records.remove(i);
                }
            }
        }
        selectedCount = 0;
        updateDeleteButtonText(0);
        notifyAdapterChanged();
        // If the list is now empty and edit mode is on, toggleEditMode leaves edit mode and,
        // seeing no records, shows the empty state itself. Otherwise the empty state is shown
        // directly.
        if (records == null || records.size() <= 0) {
            if (editMode) {
                toggleEditMode();
            } else {
                showEmptyState();
            }
        }
    }

    /**
     * Removes every local trace of a record by its record id through four store calls and the
     * download manager. Type 1 records are also removed from the current user's list in CrashInit.
     */
    private void deleteRecordData(AwardData data) {
        LocalSongStore.getInstance().removeSong(data.getRecordId());
        LocalSongStore.getInstance().deleteRecord(data.getRecordId());
        LocalSongStore.getInstance().removeLyric(data.getRecordId());
        LocalSongStore.getInstance().removeSongEntry(data.getRecordId());
        if (data.getType() == 1) {
            CrashInit.getInstance().removeRecord(UserSession.getInstance().getUserId(), data.getRecordId());
        }
        DownloadManager.getInstance().deleteDownloaded(data.getRecordId());
    }

    /**
     * Clears stored data only. The list and its selected flags are left intact so that
     * removeSelectedRecords, run later from the callback, removes the same entries.
     */
    private Message deleteSelectedInBackground() {
        if (records != null && records.size() > 0) {
            for (int i = records.size() - 1; i >= 0; i--) {
                if (records.get(i).isSelected()) {
                    deleteRecordData(records.get(i));
                }
            }
        }
        Message msg = Message.obtain();
        msg.what = MSG_DELETE_DONE;
        return msg;
    }

    private Message loadRecordsInBackground() {
        // Runs on the background thread and only loads the list. The records field is replaced
        // and annotated on the UI thread once MSG_SHOW_LIST is dispatched.
        ArrayList<AwardData> loaded = LocalSongStore.getInstance().loadRecords();
        Message msg = Message.obtain();
        msg.what = MSG_SHOW_LIST;
        msg.obj = loaded;
        return msg;
    }

    /**
     * Pre-execute clears PlayActivity.songSaved and shows the progress bar, the async step returns
     * MSG_SHOW_LIST, and the callback hides the bar and dispatches. onResume reloads when
     * songSaved is set, so clearing it here stops a reload on every resume.
     */
    private void startLoadTask() {
        WeakAsyncTask.Companion.<MyRecordSongActivity, Message>runAsync(this)
                .setPreExecute((activity) -> {
                    prepareLoadTask(activity);
                    return;
                })
                .setAsyncExec((activity) -> {
                    return loadTaskInBackground(activity);
                }).setCallback((activity, result) -> {
                    onLoadTaskFinished(activity, result);
                    return;
                }).launch();
    }

    private void dispatchMessage(Message msg) {
        if (msg == null) return;
        // destroyed is inherited; a message that arrives after teardown would otherwise touch
        // released views.
        if (destroyed) return;
        switch (msg.what) {
            case MSG_DELETE_DONE:
                removeSelectedRecords();
                break;
            case MSG_REFRESH_ADAPTER:
                if (recordAdapter != null) {
                    recordAdapter.notifyDataSetChanged();
                }
                break;
            case MSG_SHOW_LIST:
                // The cast relies on MSG_SHOW_LIST messages being built only by
                // loadRecordsInBackground.
                records = (ArrayList<AwardData>) msg.obj;
                refreshSelectionState();
                if (records != null && records.size() > 0) {
                    hideEmptyView();
                    // showRecordList builds a new adapter around the list just assigned, so a
                    // reload replaces the adapter.
                    showRecordList();
                } else {
                    showEmptyState();
                }
                break;
        }
    }

    /**
     * Rebuilds each record's derived state after a load or on leaving edit mode. It clears
     * selection, picks a cover, upgrades the status, and marks downloaded and favorite entries.
     * The id lookups are linear scans, so the cost grows with the number of records times the
     * number of ids.
     */
    private void refreshSelectionState() {
        selectedCount = 0;
        if (records == null || records.size() <= 0) return;
        ArrayList<String> rids = CrashInit.getInstance().getDownloadedIds(
                UserSession.getInstance().getUserId());
        ArrayList<String> cols = LocalSongStore.getInstance().getDownloadedNames();
        for (int i = 0; i < records.size(); i++) {
            records.get(i).setSelected(false);
            // Cover choice: a record whose song id equals its record id takes the song cover.
            // Otherwise source 0 or -1 takes the mid cover and source 2 takes the chorus header.
            // Any other source keeps its existing cover.
            if (records.get(i).getSongId().equals(records.get(i).getRecordId())) {
                records.get(i).setCoverUrl(DownloadManager.getInstance()
                        .getSongCover(records.get(i).getSongId()));
            } else if (records.get(i).getSource() == 0 || records.get(i).getSource() == -1) {
                records.get(i).setCoverUrl(DownloadManager.getInstance()
                        .getMidCover(records.get(i).getMid()));
            } else if (records.get(i).getSource() == 2) {
                records.get(i).setCoverUrl(ChorusDownloader.getInstance()
                        .getHeaderUrl(records.get(i).getChorusId()));
            }
            // A record with status 4 or 5 whose stored song state is 4 becomes 4, so 5 can drop to
            // 4 and 4 stays 4.
            if (records.get(i).getStatus() == 4 || records.get(i).getStatus() == 5) {
                SongStatus status = LocalSongStore.getInstance().getSongStatus(
                        records.get(i).getSongId());
                if (status != null && status.getState() == 4) {
                    records.get(i).setStatus(4);
                }
            }
            // Downloaded and favorite flags are only set here, never cleared, so on the same list
            // kept through an edit toggle, earlier flags remain.
            if (rids != null && rids.size() > 0) {
                for (int m = 0; m < rids.size(); m++) {
                    if (rids.get(m).equals(records.get(i).getRecordId())) {
                        records.get(i).setDownloaded(1);
                        break;
                    }
                }
            }
            if (cols != null && cols.size() > 0) {
                for (int m = 0; m < cols.size(); m++) {
                    if (cols.get(m).equals(records.get(i).getSongId())) {
                        records.get(i).setFavorite(true);
                        break;
                    }
                }
            }
        }
    }

    private void updateTopRightLayout() {
        View topLayout = findViewById(R.id.topRightLayout);
        // The edit toggle is shown only when there are records. Its clicks reach the
        // topRightLayout branch of onClick.
        if (records != null && records.size() > 0) {
            topLayout.setVisibility(View.VISIBLE);
            TextView topRightTV = (TextView) findViewById(R.id.topRightTV);
            topRightTV.setVisibility(View.VISIBLE);
            topRightTV.setText(R.string.edit_info);
            topLayout.setOnClickListener(this);
        } else {
            topLayout.setVisibility(View.GONE);
        }
    }

    private void setupTitleBar(String titleText) {
        TextView titleTV = (TextView) findViewById(R.id.titleTV);
        // A missing or blank "title" extra falls back to the default title string.
        if (titleText == null || titleText.trim().length() <= 0) {
            titleTV.setText(R.string.my_record_str);
        } else {
            titleTV.setText(titleText);
        }
        View topLeftLayout = findViewById(R.id.topLeftLayout);
        topLeftLayout.setVisibility(View.VISIBLE);
        topLeftLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                // The back arrow leaves edit mode first and finishes only when edit mode is
                // already off.
                if (editMode) {
                    toggleEditMode();
                } else {
                    finish();
                }
            }
        });
    }

    /**
     * true-存在待上传状态
     * <p>
     * false-不存在待上传状态
     */
    private boolean hasUploadingRecords() {
        // Any status other than 0 or 3 counts as pending. It checks every record, not just the
        // selected ones, so one pending record blocks batch deletion.
        if (records != null && records.size() > 0) {
            for (int i = 0; i < records.size(); i++) {
                if (records.get(i).getStatus() != 0
                        && records.get(i).getStatus() != 3) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Static so the WeakAsyncTask lambdas reach the activity only through their caller parameter.
     * If the activity is finishing or destroyed it returns before dismissing the dialog or
     * dispatching.
     */
    private static void onDeleteTaskFinished(MyRecordSongActivity caller, Message result) {
        if (caller.isFinishing()) return;
        if (caller.destroyed) return;
        caller.dismissProgress();
        caller.dispatchMessage(result);
    }

    private static void prepareLoadTask(MyRecordSongActivity caller) {
        // Clears the flag that makes onResume reload, before the new load starts.
        PlayActivity.songSaved = false;
        caller.showProgressBar();
    }

    private static void onLoadTaskFinished(MyRecordSongActivity caller, Message result) {
        if (caller.isFinishing()) return;
        if (caller.destroyed) return;
        caller.hideProgressBar();
        caller.dispatchMessage(result);
    }

    private void onDeleteConfirmed(int control) {
        // Control 1 is the confirm button. The record is cleared from storage and removed from the
        // list by equality, then either the adapter refreshes or the empty state is shown.
        if (control == 1) {
            deleteRecordData(currentRecord);
            records.remove(currentRecord);
            if (records != null && records.size() > 0) {
                notifyAdapterChanged();
            } else {
                showEmptyState();
            }
        }
    }

    /**
     * Entering edit mode shows the selection bar, zeroes the label and hands the list to the
     * adapter. Leaving runs refreshSelectionState, which clears every selected flag, so a partial
     * selection is discarded.
     */
    private void toggleEditMode() {
        editMode = !editMode;
        TextView topRightTV = (TextView) findViewById(R.id.topRightTV);
        View selectLayout = findViewById(R.id.selLayout);
        if (editMode) {
            topRightTV.setText(R.string.complete_str);
            selectLayout.setVisibility(View.VISIBLE);
            updateDeleteButtonText(0);
            recordAdapter.setEditMode(records);
        } else {
            topRightTV.setText(R.string.edit_info);
            selectLayout.setVisibility(View.GONE);
            refreshSelectionState();
            if (records == null || records.size() <= 0) {
                showEmptyState();
            }
        }
        if (recordAdapter != null) {
            recordAdapter.setEditable(editMode);
            notifyAdapterChanged();
        }
    }

    private void showRecordList() {
        updateTopRightLayout();
        songListView.setVisibility(View.VISIBLE);
        // The footer is added only while the list has none, because showRecordList runs again on
        // each reload. Passing false to addFooterView makes the footer unselectable.
        View footerView = getLayoutInflater().inflate(R.layout.listview_footer_layout, null);
        if (songListView.getFooterViewsCount() == 0) {
            songListView.addFooterView(footerView, null, false);
        }
        songListView.setOnItemClickListener(this);
        recordAdapter = new RecordAdapter(MyRecordSongActivity.this, records, songListView, this);
        songListView.setAdapter(recordAdapter);
    }

    private void showDeleteSongsDialog(String title, String msg) {
        ConfirmDialog dialog = new ConfirmDialog(this, new DialogClickListener() {
            @Override
            public void onClick(int control) {
                // Confirm starts the background batch deletion; cancel does nothing.
                if (control == 1) {
                    startDeleteTask();
                }
            }
        });
        dialog.setButtons(AppUtils.getStringRes(R.string.dia_ok_str),
                AppUtils.getStringRes(R.string.dia_cancel_str));
        if (msg == null || msg.trim().length() <= 0) {
            dialog.setMessage(AppUtils.getStringRes(R.string.dia_prompt_str));
        } else {
            dialog.setMessage(msg);
        }
        dialog.setTitle(title);
        dialog.show();
    }

    private void initViews() {
        // The selection bar and the list stay hidden until loading finishes. deleteButton is
        // cached here, so this must run before any call to updateDeleteButtonText.
        View selectLayout = findViewById(R.id.selLayout);
        selectLayout.setVisibility(View.GONE);
        Button selectAllButton = (Button) findViewById(R.id.selAllBtn);   //全选按钮
        deleteButton = (Button) findViewById(R.id.delSongBtn);            //确定删除按钮
        selectAllButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        updateDeleteButtonText(0);
        songListView = (ListView) findViewById(R.id.songList);
        songListView.setVisibility(View.GONE);
    }

    private void showDeleteRecordDialog(String title, String msg) {
        // Deletes the single record held in currentRecord; the result goes to onDeleteConfirmed.
        ConfirmDialog dialog = new ConfirmDialog(MyRecordSongActivity.this, control -> {
            MyRecordSongActivity.this.onDeleteConfirmed(control);
        });
        dialog.setButtons(AppUtils.getStringRes(R.string.dia_ok_str),
                AppUtils.getStringRes(R.string.dia_cancel_str));
        if (msg == null || msg.trim().length() <= 0) {   //读取提示信息
            dialog.setMessage(AppUtils.getStringRes(R.string.dia_prompt_str));
        } else {
            dialog.setMessage(msg);
        }
        dialog.setTitle(title);     // 设置标题
        dialog.show();
    }

    private void showEmptyView(String note) {
        LinearLayout layoutView =
                (LinearLayout) findViewById(R.id.no_song);
        layoutView.setVisibility(View.VISIBLE);
        TextView textView = (TextView) findViewById(R.id.tvNoSong);
        textView.setText(note);
    }

    private void showMessageDialog(String title, String msg) {
        // A null listener and only an OK button make this an information dialog with no action.
        ConfirmDialog dialog = new ConfirmDialog(this, null);
        dialog.setButtons(AppUtils.getStringRes(R.string.dia_ok_str), null);
        if (msg == null || msg.trim().length() <= 0) {
            dialog.setMessage(AppUtils.getStringRes(R.string.dia_prompt_str));
        } else {
            dialog.setMessage(msg);
        }
        dialog.setTitle(title);
        dialog.show();
    }

    private void playWithSdCheck(int source) {
        // Playback goes on only when storage is available; otherwise a warning toast is shown.
        if (!SecureFileUtils.isStorageAvailable()) {
            MessageHelper.showWarningToast(AppUtils.getStringRes(R.string.sorry_no_sd));
        } else {
            playRecord(source);
        }
    }

    public void playRecord(int source) {
        // Builds playback info from currentRecord. When the record has no artist, the artist comes
        // from the download manager, or is "" if that lookup returns null.
        SongInfo info = new SongInfo();
        info.setSongMid(currentRecord.getMid());
        info.setSongName(currentRecord.getSongName());
        if (currentRecord.getArtist() != null) {
            info.setArtist(currentRecord.getArtist());
        } else {
            Song song = DownloadManager.getInstance().getSongInfo(currentRecord.getMid());
            info.setArtist(song != null ? song.getArtist() : "");
        }
        info.setChorusId(currentRecord.getChorusId());
        info.setDuration(currentRecord.getDuration());
        info.setTime(currentRecord.getTime());
        info.setFlag(currentRecord.getFlag());
        info.setSource(currentRecord.getSource());
        int[] trackInfo = AnalyticsInit.getInstance().queryTrack(info.getSongMid(), info.getTrackType());
        // The track result is used only if it has at least two entries: index 0 is the part id,
        // and index 1 equal to 1 marks video.
        if (trackInfo != null && trackInfo.length >= 2) {
            info.setPartId(trackInfo[0]);
            info.setHasVideo(trackInfo[1] == 1);
        }
        // Sources 5 and 2 pass the record itself to PlayActivity; other sources pass null.
        if (source == 5 || source == 2) {
            PlayActivity.startPlayActivity(this, info, currentRecord, source);
        } else {
            PlayActivity.startPlayActivity(this, info, null, source);
        }
    }

    @Override
    public void onDeleteRequested(AwardData data) {
        // Only records with status 0 or 3 can be deleted; any other status shows an explanatory
        // dialog instead.
        if (data.getStatus() == 0 || data.getStatus() == 3) {
            showDeleteRecordDialog(
                    AppUtils.getStringRes(R.string.download_del_sel_record),
                    AppUtils.getStringRes(R.string.dia_prompt_str));
        } else {
            showMessageDialog(
                    AppUtils.getStringRes(R.string.uploading_after_del),
                    AppUtils.getStringRes(R.string.dia_prompt_str));
        }
    }

    @Override
    public void onStart2() {
        // Drops any pending share UI, then queues an adapter refresh through the handler.
        if (audioPlayer != null) {
            audioPlayer.dismissPending();
        }
        if (messageHandler != null) {
            messageHandler.sendEmptyMessage(MSG_REFRESH_ADAPTER);
        }
    }

    @Override
    public void onSongDetail(AwardData data) {
        // Only source 0 records open the rank screen.
        if (data.getSource() == 0) {
            SongRankActivity.launch(this, data.getMid(),
                    DownloadManager.getInstance().getSongInfo(data.getMid()), data.getSongName());
        }
    }

    @Override
    public void onPlayRequested(AwardData data) {
        // Playback is refused when the record's song id matches the store's playing-song id.
        // Otherwise playback uses currentRecord, not data, with source 5.
        if (data.getSongId() != null && data.getSongId().equals(
                LocalSongStore.getInstance().getPlayingSongId())) {
            MessageHelper.showWarningToast(AppUtils.getStringRes(R.string.MSA_play_of_uploading));
        } else {
            playWithSdCheck(5);
        }
    }

    @Override
    public void onShareRecord(int index) {
        if (audioPlayer == null) {
            audioPlayer = new ShareManager(this);
            audioPlayer.setRecordActions(this);
            audioPlayer.setShowExtraActions(true);
        }
        // index is a position in records. The chosen record becomes currentRecord, which later
        // play and single-delete actions use.
        currentRecord = records.get(index);
        audioPlayer.shareRecordById(currentRecord.getRecordId(), true);
    }

    @Override
    public void onChooseAlbum(AwardData data) {
        Intent intentMy = new Intent(this, ChooseAlbumActivity.class);
        // Sending the record as an extra requires AwardData to be Serializable or Parcelable.
        intentMy.putExtra("recordData", data);
        startActivity(intentMy);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.selAllBtn) {                     //全选
            if (records != null && records.size() > 0) {
                for (int i = 0; i < records.size(); i++) {
                    // Selects every record, pending ones included; the delete button then refuses
                    // the batch through hasUploadingRecords.
                    records.get(i).setSelected(true);
                }
                selectedCount = records.size();
            }
            notifyAdapterChanged();
            updateDeleteButtonText(selectedCount);
        } else if (view.getId() == R.id.delSongBtn) {            //删除歌曲
            // Checks run in order: nothing selected, then any pending record, then the
            // confirmation dialog.
            if (selectedCount <= 0) {
                showMessageDialog(
                        AppUtils.getStringRes(R.string.download_please_sel_record),
                        AppUtils.getStringRes(R.string.dia_prompt_str));
                return;
            }

            if (hasUploadingRecords()) {
                showMessageDialog(
                        AppUtils.getStringRes(R.string.uploading_after_del2),
                        AppUtils.getStringRes(R.string.dia_prompt_str));
                return;
            }

            showDeleteSongsDialog(
                    AppUtils.getStringRes(R.string.download_del_sel_record),
                    AppUtils.getStringRes(R.string.dia_prompt_str));
        } else if (view.getId() == R.id.topRightLayout) {
            toggleEditMode();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters: the layout must exist before initViews, and initViews caches the delete
        // button before the load task can update anything.
        setContentView(R.layout.download_song_and_record_layout);
        initViews();
        Intent intent = getIntent();
        String title = intent.getStringExtra("title");
        setupTitleBar(title);
        startLoadTask();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the store listener that onResume registered, so the store stops calling back into
        // this activity.
        AppUtils.unbindLayout(findViewById(R.id.rootLayout));
        LocalSongStore.getInstance().setListener(null);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (editMode) {
            // In edit mode a tap toggles selection only for status 0 or 3 rows. Outside edit mode
            // it opens sharing for that row. The footer sits after all rows and is not selectable,
            // so position indexes records directly.
            if (records.get(position).getStatus() == 0
                    || records.get(position).getStatus() == 3) {
                records.get(position).setSelected(
                        !records.get(position).isSelected());
                notifyAdapterChanged();
                updateSelectedCount();
            } else {
                showMessageDialog(
                        AppUtils.getStringRes(R.string.uploading_after_del),
                        AppUtils.getStringRes(R.string.dia_prompt_str));
            }
        } else {
            onShareRecord(position);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back in edit mode only leaves edit mode and consumes the key.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && editMode) {
            toggleEditMode();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        ActivityResultDispatcher.getInstance().dispatchResult(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onSongPaid(null) posts MSG_SHOW_PROGRESS. Then the store listener is registered again, a
        // ready order shows its verify dialog, and a song saved in PlayActivity triggers a reload.
        onSongPaid(null);
        LocalSongStore.getInstance().setListener(this);
        if (PaymentManager2.getInstance().isOrderReady()) {
            PaymentManager2.getInstance().showVerifyDialog();
        }
        if (PlayActivity.songSaved) {
            startLoadTask();
        }
        if (audioPlayer != null) {
            audioPlayer.resumePendingShare();
        }
        if (AppUtils.isClipboardChecked) {
            PaymentManager2.getInstance().setSongListener(this);
        }
    }

    @Override
    public void onSongPaid(String songMid) {
        // dispatchMessage has no case for MSG_SHOW_PROGRESS, so this message causes no change
        // there.
        messageHandler.sendEmptyMessage(MSG_SHOW_PROGRESS);
    }

    public void showEmptyState() {
        // updateTopRightLayout hides the edit toggle here because records is null or empty.
        updateTopRightLayout();
        songListView.setVisibility(View.GONE);
        showEmptyView(AppUtils.getStringRes(R.string.record_no_data));
    }

    @Override
    public void onRefreshProgress(int progress) {

    }

    private void notifyAdapterChanged() {
        // runOnUiThread allows calls from any thread; on the UI thread it runs at once. The null
        // check covers calls made before the first list is shown.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (recordAdapter != null) {
                    recordAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void onFinish() {
        // The refresh is queued through the handler, so it is dropped once destroyed is set.
        messageHandler.sendEmptyMessage(MSG_REFRESH_ADAPTER);
    }

    private void hideProgressBar() {
        findViewById(R.id.progressBarLayout).setVisibility(View.GONE);
    }

    /**
     * Runs in the delete task's pre-execute step; a null argument is passed to showProgress.
     */
    private static void beforeDeleteTask(MyRecordSongActivity caller) {
        caller.showProgress(null);
    }

    /**
     * Static bridges like these keep the async lambdas from capturing the activity, which reaches
     * them only as caller.
     */
    private static Message deleteTaskInBackground(MyRecordSongActivity caller) {
        return caller.deleteSelectedInBackground();
    }

    private static Message loadTaskInBackground(MyRecordSongActivity caller) {
        return caller.loadRecordsInBackground();
    }

    private void showProgressBar() {
        findViewById(R.id.progressBarLayout).setVisibility(View.VISIBLE);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

}
