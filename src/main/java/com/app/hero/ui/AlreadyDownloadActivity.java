/*
 * Lists downloaded accompaniment songs (LocalSong2) and chorus items (ChorusItem) in two
 * side-by-side lists, a main list and an icon list. Their adapters share the one songs list, and
 * each list's scroll position is copied onto the other. Loading and deleting run through
 * WeakAsyncTask: a pre-step shows the loading view, an async step reads or changes storage and
 * returns a Message, and handleTaskResult applies it unless the activity is finishing or
 * destroyed. After a load or change, SongComparator orders the list, then applySort regroups or
 * resorts it for the sort option kept in Prefs. Edit mode adds selection, select-all and batch
 * delete, and DownloadManager callbacks update item progress and completion while this activity is
 * registered as its listener.
 */
package com.app.hero.ui;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import adapter.KtvSongAdapter;
import app.ktv.adapter.RefreshListener;

import app.async.WeakAsyncTask;

import callback.ActivityCallback;

import chorus.ChorusItem;

import com.app.hero.ui.chorus.ChorusPartakeActivity;
import com.app.hero.ui.context.ActivityStack;
import com.app.hero.ui.context.ScreenAdapter;
import com.app.hero.ui.context.SwipeBackActivity;
import com.app.hero.ui.customview.CustomListView;
import com.app.hero.ui.customview.MySideBar;
import com.app.hero.ui.talentspace.UserSpaceInfoActivity;

import app.dialog.ConfirmDialog2;
import dialog.SortDialog;

import app.chorus.download.ChorusDownloader;
import app.chorus.download.DownloadManager;
import app.chorus.download.CrashInit;
import app.chorus.download.SongActionListener;
import app.chorus.download.SongListManager;
import app.chorus.download.UserSession;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import app.login.ActivityNavigator;

import model.LocalSong2;
import model.Song;
import model.TuningItem;

import app.payment.SongPayListener;

import playmode.PlayMode;
import playmode.PlayModeManager;

import app.util.AppUtils;
import app.util.DeviceInfo;
import util.Logger;
import app.util.MessageHelper;
import app.util.Prefs;

/**
 * Serves as listener for the download manager, both list adapters, the letter side bar and the
 * sort dialog, so most public methods are callbacks fired by those components rather than called
 * from inside the class.
 */
public class AlreadyDownloadActivity extends SwipeBackActivity implements SongPayListener, SongActionListener, RefreshListener, AdapterView.OnItemClickListener, View.OnClickListener, MySideBar.OnTouchingLetterChangedListener, ActivityCallback, AdapterView.OnItemLongClickListener, SortDialog.ItemSelectListener {
	/**
	 * The what codes of the Message returned by the async steps; handleTaskResult branches on
	 * them.
	 */
	private final int MSG_LOAD = 5;
	private final int MSG_DELETE = 6;
	private SortDialog sortDialog = null;
	private TextView tipText = null;
	private LinearLayout loadingLayout = null;
	private CustomListView downloadList = null;
	private CustomListView iconList = null;
	/**
	 * Records which list the user last touched. Only that list's onScroll pushes its position to
	 * the other, so the two lists do not drive each other back and forth.
	 */
	private final int scrollTypeDownload = 0;
	private final int scrollTypeIcon = 1;
	private int scrollListType = scrollTypeDownload; 
	private RelativeLayout downloadLayout = null;
	private ImageView sortIcon = null;
	private TextView letterText = null;
	private MySideBar sideBar = null;
	private KtvSongAdapter downloadAdapter = null;
	private KtvSongAdapter iconAdapter = null;
	/**
	 * Shared data for both adapters. Besides LocalSong2 and ChorusItem entries it may hold String
	 * entries, which onLetterSelected looks up by value and long click ignores. applySort can
	 * replace this reference, so it is handed to both adapters again each time.
	 */
	private ArrayList<Object> songs = null;
	private LinearLayout batchEditLayout;
	private Button selectAllButton;
	private Button deleteButton, finishButton;
	private TextView editButton;
	private LinearLayout topLeftLayout;
	private RelativeLayout listFrame;
	/**
	 * Left margin given to the list frame while in edit mode; resetEditMode sets it back to 0.
	 */
	private final int editMargin = ScreenAdapter.scaleInt(64);
	private boolean editMode = false;
	private View popupMask;
	private ConfirmDialog2 confirmDialog = null;
	private String sortType = null;
	/**
	 * Number of selected song entries. Item clicks move it one step at a time, toggleSelectAll
	 * sets it outright, and clearSelection and removeSelectedItems zero it. updateSelectionButtons
	 * compares it with the song count to decide allSelected.
	 */
	private int selectedCount = 0;
	private boolean allSelected = false;
	private RelativeLayout bangLayout;

	private SongComparator sortComparator = null;

	@Override
	public void onSongPaid(String songID) {

	}

	/**
	 * Passes the ready song to the main list adapter only; nothing happens before setupAdapters
	 * has created that adapter.
	 */
	@Override
	public void onSongReady(Song song) {
		if (null != downloadAdapter) {
			downloadAdapter.updateSong(song);
		}

	}

	/**
	 * Marks the matching LocalSong2 as finished and orders the list with SongComparator. applySort
	 * then regroups or resorts it for the current option and refreshes both adapters.
	 */
	@Override
	public void onSongFinished(Song song) {
		if (null != song) {
			markSongDownloaded(song.getSongId());

			sortSongs();
			applySort();
		}
	}

	/**
	 * Shows the empty state: leaves edit mode, hides both lists, the edit button and the batch
	 * edit bar, and shows the tip text. Used when a load returns nothing or a delete leaves no
	 * song entries.
	 */
	@Override
	public void refresh() {
		resetEditMode();
		downloadList.setVisibility(View.GONE);
		iconList.setVisibility(View.GONE);
		if (null != editButton) {
			editButton.setVisibility(View.GONE);
			batchEditLayout.setVisibility(View.GONE);
		}
		showTip("暂未点唱歌曲");
	}

	/**
	 * Progress is applied only when the main list is not in a fling or touch scroll. Updates that
	 * arrive during scrolling are dropped, not queued. scrollState is written only by the main
	 * list's scroll listener.
	 */
	@Override
	public void onSongProgress(Song song, int percentage) {
		if (scrollState == OnScrollListener.SCROLL_STATE_FLING || scrollState == OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {

		} else if (null != downloadAdapter) {
			downloadAdapter.updateItem(song, percentage);
		}

	}

	/**
	 * The dialog and its listener are built once and reused. Confirm deletes every selected entry,
	 * not only a long-pressed one, because a long press marks its item selected before calling
	 * here.
	 */
	private void showDeleteDialog() {
		if (null == confirmDialog) {
			confirmDialog = new ConfirmDialog2(this, new ConfirmDialog2.ConfirmDialogListener() {

				@Override
				public void onConfirm(boolean neverAsk) {
					confirmDialog.dismiss();
					// Cleared first so a later cancel can no longer touch this index after the
					// list has been trimmed.
					pendingPosition = -1;
					runDeleteTask();
				}

				@Override
				public void onCancel() {
					confirmDialog.dismiss();
					// Undoes only the selection made by a long press. In edit mode pendingPosition
					// is -1, so cancelling keeps the user's selection. selectedCount is left alone
					// because a long press never raised it.
					if (null != songs && -1 != pendingPosition) {
						if (songs.get(pendingPosition) instanceof LocalSong2) {
							((LocalSong2) songs.get(pendingPosition)).selected = false;
						} else if (songs.get(pendingPosition) instanceof ChorusItem) {
							((ChorusItem) songs.get(pendingPosition)).setSelected(false);
						}
						pendingPosition = -1;
					}
				}
			}, 1);
			confirmDialog.setConfirmText("确定").setMessage("您确定要删除所选的伴奏吗？");
			confirmDialog.show();
		} else {
			confirmDialog.show();
		}

	}

	/**
	 * On the first LocalSong2 with this ID, sets downloadState to 3 (the state the rest of this
	 * class treats as finished) and stores downloadTime as epoch seconds in text form. Blank or
	 * null IDs and an empty list change nothing. Example: currentTimeMillis 12345678 gives
	 * "12345".
	 */
	private void markSongDownloaded(String songID) {
		if (null != songID && songID.trim().length() > 0) {
			if (null != songs && songs.size() > 0) {
				for (int i = 0; i < songs.size(); i++) {
					if (songs.get(i) instanceof LocalSong2 && songID.equals(((LocalSong2) songs.get(i)).songId)) {
						((LocalSong2) songs.get(i)).downloadState = 3;
						((LocalSong2) songs.get(i)).downloadTime = "" + System.currentTimeMillis() / 1000;
						break;
					}
				}
			}
		}
	}

	/**
	 * Keeps the two lists aligned by giving the other list the same first visible position and the
	 * same pixel offset of its first child.
	 */
	private void setupScrollSync() {
		downloadList.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if (scrollListType == scrollTypeDownload) {
					View itemView = view.getChildAt(0);
					if (itemView != null) {
						int top = itemView.getTop();
						// The first child's top is zero or negative while that row is partly
						// scrolled off. Passing it to setSelectionFromTop reproduces that partial
						// offset exactly.
						iconList.setSelectionFromTop(firstVisibleItem, top);
					}
				}
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// When a scroll starts by touch or comes to rest, aligns the icon list once if the
				// first-row tops differ. This catches up any drift left while the icon list was
				// the driver.
				if (scrollState == OnScrollListener.SCROLL_STATE_IDLE || scrollState == OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
					if (scrollState == OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
						Logger.getInstance().debugLog("scrollListType = scrollListDownload");
						scrollListType = scrollTypeDownload;
					}
					View itemView = view.getChildAt(0);
					if (itemView != null) {
						int top = itemView.getTop();
						int iTop = 0;
						View item = iconList.getChildAt(0);
						if (item != null) {
							iTop = item.getTop();
						}
						int index = view.getFirstVisiblePosition();
						if (top != iTop) {
							iconList.setSelectionFromTop(index, top);
						}
					}
				}
				// Static, so the value is shared by every instance of this activity;
				// onSongProgress reads it.
				AlreadyDownloadActivity.scrollState = scrollState;
			}
		});

		iconList.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Same alignment as the main list's listener, in the other direction. It does not
				// write scrollState, so scrolling the icon list never pauses progress updates.
				if (scrollState == OnScrollListener.SCROLL_STATE_IDLE || scrollState == OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
					if (scrollState == OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
						Logger.getInstance().debugLog("scrollListType = scrollListIcon");
						scrollListType = scrollTypeIcon;
					}
					View itemView = view.getChildAt(0);
					if (itemView != null) {
						int top = itemView.getTop();
						int index = view.getFirstVisiblePosition();
						int iTop = 0;
						View item = downloadList.getChildAt(0);
						if (item != null) {
							iTop = item.getTop();
						}
						if (top != iTop) {
							downloadList.setSelectionFromTop(index, top);
						}
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if (scrollListType == scrollTypeIcon) {
					Logger.getInstance().debugLog("scrollListType = scrollListIcon onScroll");
					View itemView = view.getChildAt(0);
					if (itemView != null) {
						int top = itemView.getTop();
						downloadList.setSelectionFromTop(firstVisibleItem, top);
					}
				}
			}
		});

	}

	/**
	 * Runs after the delete task and removes each selected entry's record through CrashInit. It
	 * walks backwards so that removing an entry does not shift indexes still to be visited.
	 */
	private void removeSelectedItems() {
		if (null != songs && songs.size() > 0) {
			for (int i = songs.size() - 1; i >= 0; i--) {
				if (songs.get(i) instanceof LocalSong2 && ((LocalSong2) songs.get(i)).selected) {
					CrashInit.getInstance().deleteRecord(((LocalSong2) songs.get(i)).songId);
					songs.remove(i);
				} else if (songs.get(i) instanceof ChorusItem && ((ChorusItem) songs.get(i)).isSelected()) {
					CrashInit.getInstance().deleteRecord(((ChorusItem) songs.get(i)).getSongId());
					songs.remove(i);
				}
			}
		}
		selectedCount = 0;
		allSelected = false;
		updateSelectionButtons();
		// If only non-song entries are left, or nothing at all, the list is cleared and the empty
		// state is shown.
		if (null != songs) {
			if (songs.size() > 0) {
				int size = 0;
				for (int j = 0; j < songs.size(); j++) {
					if (songs.get(j) instanceof LocalSong2 || songs.get(j) instanceof ChorusItem) {
						size++;
					}
				}
				if (size == 0) {
					songs.clear();
					refresh();
				}

			} else {
				refresh();
			}
		}
		// Runs even when the list was emptied, so the edit button is hidden and both adapters get
		// the new data.
		applySort();
	}

	/**
	 * The async step of the delete task, which only touches storage. Finished songs (state 3) are
	 * deleted, other songs have their download cancelled, and chorus items are removed by chorus
	 * ID. Entries stay in songs until removeSelectedItems runs on the MSG_DELETE result.
	 */
	private Message prepareDeleteMessage() {
		if (null != songs && songs.size() > 0) {
			for (int i = songs.size() - 1; i >= 0; i--) {
				if (songs.get(i) instanceof LocalSong2 && ((LocalSong2) songs.get(i)).selected) {

					if (((LocalSong2) songs.get(i)).downloadState == 3) {
						DownloadManager.getInstance().deleteDownloaded(((LocalSong2) songs.get(i)).songId);
					} else {
						DownloadManager.getInstance().cancelDownload(((LocalSong2) songs.get(i)).songId);
					}
				} else if (songs.get(i) instanceof ChorusItem && ((ChorusItem) songs.get(i)).isSelected()) {
					ChorusDownloader.getInstance().removeDownloaded(((ChorusItem) songs.get(i)).getChorusId());
				}
			}
		}
		Message message = Message.obtain();
		message.what = MSG_DELETE;
		return message;
	}

	/**
	 * The async step of the load task. It replaces songs with what DownloadManager returns, clears
	 * every selection and orders the list with SongComparator. Grouping for the chosen sort
	 * happens later, when setupAdapters calls applySort.
	 */
	private Message loadDownloadedSongs() {
		Message msg = Message.obtain();
		songs = DownloadManager.getInstance().loadDownloadedSongs("");
		clearSelection();
		sortSongs();
		msg.what = MSG_LOAD;
		return msg;
	}

	/**
	 * Builds the four sort options for the dialog from string resources; the first two are flagged
	 * true and the last two false. The same labels serve as the stored sort type that applySort
	 * matches against.
	 */
	private ArrayList<TuningItem> buildSortOptions() {
		ArrayList<TuningItem> arrayList = new ArrayList<TuningItem>();
		arrayList.add(new TuningItem(AppUtils.getStringRes(R.string.sort_by_singer_name), true));
		arrayList.add(new TuningItem(AppUtils.getStringRes(R.string.sort_by_song_name), true));
		arrayList.add(new TuningItem(AppUtils.getStringRes(R.string.sort_by_download_time), false));
		arrayList.add(new TuningItem(AppUtils.getStringRes(R.string.sort_by_sing_time), false));
		return arrayList;
	}

	/**
	 * The pre-step shows the loading view, the async step builds the MSG_LOAD message, and the
	 * callback hands it to handleTaskResult.
	 */
	private void runLoadTask() {
		WeakAsyncTask.Companion.<AlreadyDownloadActivity, Message>runAsync(this).withPreExecute(activity -> {
			showLoadingStatic(activity);
		}).withAsyncExec(activity -> {
			return loadSongsStatic(activity);
		}).withCallback((activity, msg) -> {
			activity.handleLoadResult(activity, msg);
		}).start();
	}

	/**
	 * Reached from the confirm dialog. Entries are deleted from storage in the async step and
	 * removed from the list in the callback.
	 */
	private void runDeleteTask() {
		WeakAsyncTask.Companion.<AlreadyDownloadActivity, Message>runAsync(this).withPreExecute(activity -> {
			showLoadingForDelete(activity);
		}).withAsyncExec(activity -> {
			return deleteSongsStatic(activity);
		}).withCallback((activity, msg) -> {
			handleDeleteResult(activity, msg);
		}).start();
	}

	/**
	 * A null message is ignored. MSG_LOAD shows the lists with fresh adapters, or the empty state
	 * if nothing loaded; MSG_DELETE drops the selected entries from the list.
	 */
	private void handleTaskResult(Message message) {
		if (null == message) {
			return;
		}
		int what = message.what;
		if (what == MSG_LOAD) {
			if (null != songs && songs.size() > 0) {
				hideTip();
				setupAdapters();
			} else {
				refresh();
			}
		} else if (what == MSG_DELETE) {
			removeSelectedItems();
		}
	}

	/**
	 * Counts only LocalSong2 and ChorusItem entries, so String entries never count. allSelected
	 * needs a non-zero count equal to selectedCount: with 3 songs and 3 selected the button shows
	 * "反选", while with 0 songs it stays "全选". The delete button shows selectedCount, e.g. "删除（2）".
	 */
	private void updateSelectionButtons() {
		if (null != selectAllButton && null != deleteButton) {
			int count = 0;
			if (null != songs) {
				for (int i = 0; i < songs.size(); i++) {
					if (songs.get(i) instanceof LocalSong2 || songs.get(i) instanceof ChorusItem) {
						count += 1;
					}
				}
			}
			if (count != 0 && count == selectedCount) {
				allSelected = true;
			} else {
				allSelected = false;
			}
			if (allSelected) {
				selectAllButton.setText("反选");
			} else {
				selectAllButton.setText("全选");
			}
			deleteButton.setText("删除（" + selectedCount + "）");
		}
	}

	/**
	 * Only the main list gets a long-click listener. The icon list handles plain clicks, and only
	 * in edit mode.
	 */
	private void initViews() {
		listFrame = (RelativeLayout) findViewById(R.id.lv_download_frameLayout);
		downloadList = (CustomListView) findViewById(R.id.lv_download);
		iconList = (CustomListView) findViewById(R.id.lv_icon);
		iconList.setVerticalScrollBarEnabled(false);
		downloadList.setOnItemClickListener(this);
		downloadList.setOnItemLongClickListener(this);
		iconList.setOnItemClickListener(this);
		/* 实现滚动 */
		setupScrollSync();

		downloadLayout = (RelativeLayout) this.findViewById(R.id.iv_downloadlayout);
		sortIcon = (ImageView) this.findViewById(R.id.ivSortIcon);
		letterText = (TextView) this.findViewById(R.id.tvLetter);
		sideBar = (MySideBar) this.findViewById(R.id.charSideBar);

		downloadLayout.setOnClickListener(this);

		sideBar.setLetterIndexType(0);
		sideBar.setOnTouchingLetterChangedListener(this);

		loadingLayout = (LinearLayout) this.findViewById(R.id.ll_loading);
		tipText = (TextView) this.findViewById(R.id.tv_tip);

		topLeftLayout = (LinearLayout) this.findViewById(R.id.topLeftLayout);
		topLeftLayout.setOnClickListener(this);
		batchEditLayout = (LinearLayout) this.findViewById(R.id.batch_edit_layout);
		batchEditLayout.setVisibility(View.GONE);
		editButton = (TextView) this.findViewById(R.id.editText);
		editButton.setOnClickListener(this);
		selectAllButton = (Button) this.findViewById(R.id.select_all_btn);
		selectAllButton.setOnClickListener(this);
		deleteButton = (Button) this.findViewById(R.id.delete_btn);
		deleteButton.setOnClickListener(this);
		finishButton = (Button) this.findViewById(R.id.finish_btn);
		finishButton.setOnClickListener(this);

		popupMask = this.findViewById(R.id.popupMask);
		popupMask.setVisibility(View.GONE);

		bangLayout = (RelativeLayout) findViewById(R.id.ll_bang);
		RelativeLayout.LayoutParams paramLayout = (RelativeLayout.LayoutParams) bangLayout.getLayoutParams();
		// Adds the status bar height to the top bar and pads its top by the same amount, so its
		// content sits below the status bar.
		paramLayout.height = AppUtils.getDimenPixels(R.dimen.top_bar_h) + DeviceInfo.getStatusBarHeight(this);
		bangLayout.setPadding(0, DeviceInfo.getStatusBarHeight(this), 0, 0);

	}

	/**
	 * Static bridges used by the task lambdas; each acts on the activity instance the task passes
	 * in.
	 */
	private static void showLoadingStatic(AlreadyDownloadActivity a) {
		a.showLoading();
	}

	private static Message loadSongsStatic(AlreadyDownloadActivity a) {
		return a.loadDownloadedSongs();
	}

	/**
	 * Drops the result once the activity is finishing or its destroyed flag is set, so no views
	 * are touched after teardown.
	 */
	private void handleLoadResult(AlreadyDownloadActivity a, Message msg) {
		if (a.isFinishing() || a.destroyed) {
			return;
		}
		a.hideLoading();
		handleTaskResult(msg);
	}

	private static void showLoadingForDelete(AlreadyDownloadActivity a) {
		a.showLoading();
	}

	private static Message deleteSongsStatic(AlreadyDownloadActivity a) {
		return a.prepareDeleteMessage();
	}

	private static void handleDeleteResult(AlreadyDownloadActivity a, Message msg) {
		if (a.isFinishing() || a.destroyed) {
			return;
		}
		a.hideLoading();
		a.handleTaskResult(msg);
	}

	/**
	 * A tag change only reapplies the current sort; category and index are not used.
	 */
	@Override
	public void onTagChanged(String category, int selectedIndex) {
		applySort();
	}

	/**
	 * Unselects every song entry and zeroes both counters. The button and icon-list refresh is
	 * posted with runOnUiThread because this is also called from the load task's async step.
	 */
	private void clearSelection() {
		selectedCount = 0;
		allSelected = false;
		if (null != songs && songs.size() > 0) {
			for (int i = 0; i < songs.size(); i++) {
				if (songs.get(i) instanceof LocalSong2) {
					((LocalSong2) songs.get(i)).selected = false;
				} else if (songs.get(i) instanceof ChorusItem) {
					((ChorusItem) songs.get(i)).setSelected(false);
				}
			}
		}
		AlreadyDownloadActivity.this.runOnUiThread(() -> AlreadyDownloadActivity.this.refreshAfterSelection());
	}

	private void refreshAfterSelection() {
		updateSelectionButtons();
		if (null != iconAdapter) {
			iconAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Views are set up before the listener is registered and the load starts, since callbacks and
	 * the load result write to them. With no stored sort type, the sort defaults to sing time.
	 */
	private void initData() {
		initViews();
		sortType = Prefs.getString("TYPE_SORT_NAME", AppUtils.getStringRes(R.string.sort_by_sing_time));
		DownloadManager.getInstance().setListener(this);
		runLoadTask();
	}

	private void showTip(String message) {
		tipText.setVisibility(View.VISIBLE);
		tipText.setText(message);
	}

	/**
	 * Both adapters get the same songs list. Only the main adapter gets the song listener and,
	 * later, edit mode, and the icon adapter is flagged as the icon list. applySort then regroups
	 * the data and passes it to both.
	 */
	private void setupAdapters() {
		downloadList.setVisibility(View.VISIBLE);
		iconList.setVisibility(View.VISIBLE);
		downloadAdapter = new KtvSongAdapter(this, songs, downloadList, this, this, false);
		downloadAdapter.setSongListener(this);
		downloadAdapter.setIconList(false);
		iconAdapter = new KtvSongAdapter(this, songs, iconList, this, this, false);
		iconAdapter.setIconList(true);
		downloadList.setAdapter(downloadAdapter);
		iconList.setAdapter(iconAdapter);
		applySort();
	}

	/**
	 * The dialog is created once, but its options are rebuilt and the current sort marked on every
	 * open. The mask and the flipped sort icon stay until onPopupDismiss undoes them.
	 */
	private void openSortMenu() {
		if (null == sortDialog) {
			sortDialog = new SortDialog(this, this);
		}
		sortDialog.setSortOptions(buildSortOptions());
		sortDialog.setCurrentSort(sortType);
		sortDialog.show();
		sortDialog.showAt(bangLayout);
		popupMask.setVisibility(View.VISIBLE);
		sortIcon.setRotation(180);
	}

	@Override
	public void onPopupDismiss() {
		if (null != sortIcon && null != popupMask) {
			sortIcon.setRotation(0);
			popupMask.setVisibility(View.GONE);
		}

	}

	/**
	 * Returns to browse mode: removes the edit margin, clears all selections, resets the edit,
	 * select-all and delete labels, and turns off the adapter's edit mode. Called from refresh,
	 * the finish and back buttons, and the edit button in its done state.
	 */
	public void resetEditMode() {
		RelativeLayout.LayoutParams paramLayout = (RelativeLayout.LayoutParams) listFrame.getLayoutParams();
		paramLayout.leftMargin = 0;
		listFrame.setLayoutParams(paramLayout);
		clearSelection();
		if (null != editButton) {
			editButton.setText("编辑");
		}
		allSelected = false;
		selectAllButton.setText("全选");
		deleteButton.setText("删除（0）");
		editMode = false;
		if (null != downloadAdapter) {
			downloadAdapter.setEditMode(false);
		}
		batchEditLayout.setVisibility(View.GONE);
	}

	/**
	 * With status -1 only the user's space can open, and only when a userId is present. Otherwise
	 * a song with a userId opens that user's space, and one without opens the song list for its
	 * source.
	 */
	@Override
	public void onArtistClick(Song song) {
		if (null == song) {
			return;
		}
		if (song.getStatus() == -1) {
			if (null != song.userId) {
				UserSpaceInfoActivity.launch(this, song.userId);
			}
			return;
		}
		if (null != song.userId) {
			UserSpaceInfoActivity.launch(this, song.userId);
		} else {
			SongListActivity.startSongList(this, song.getSourceType(), song.getSourceName(), null, false);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_downloadlayout:
			openSortMenu();
			break;
		case R.id.editText:
			// Editing needs a logged-in session; without one the login screen is opened and
			// nothing else changes.
			if (!UserSession.getInstance().isLoggedIn()) {
				ActivityNavigator navigator = new ActivityNavigator(this);
				navigator.openLogin(false);
			} else {
				// The label doubles as the mode flag: "编辑" means not yet editing. editMode is set
				// only when the main adapter exists, but the margin and batch bar are shown either
				// way.
				if (editButton.getText().equals("编辑")) {
					RelativeLayout.LayoutParams paramLayout = (RelativeLayout.LayoutParams) listFrame.getLayoutParams();
					paramLayout.leftMargin = editMargin;
					listFrame.setLayoutParams(paramLayout);
					batchEditLayout.setVisibility(View.VISIBLE);
					if (null != downloadAdapter) {
						editMode = true;
						downloadAdapter.setEditMode(true);
					}
					editButton.setText("完成");
				} else {
					resetEditMode();
				}
			}
			break;
		case R.id.select_all_btn:
			toggleSelectAll();

			break;
		case R.id.delete_btn:
			requestDelete();
			break;
		case R.id.finish_btn:
			resetEditMode();
			break;
		// Back button: leaves edit mode, removes this activity from ActivityStack and finishes it.
		case R.id.topLeftLayout:
			resetEditMode();
			ActivityStack.getInstance().remove(this);
			this.finish();
			break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.already_download_activity_layout);
		initData();
	}

	/**
	 * Unregisters from DownloadManager so later download callbacks do not reach this destroyed
	 * instance.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		finish();
		DownloadManager.getInstance().setListener(null);
	}

	/**
	 * Positions index songs directly, which matches both lists because both adapters are given the
	 * same list.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (parent.getId() == R.id.lv_download) {
			// In edit mode a tap toggles the entry's selection and moves selectedCount by one to
			// match; String entries are left unchanged.
			if (editMode) {
				if (songs.get(position) == null) {
					return;
				}
				if (songs.get(position) instanceof LocalSong2) {
					((LocalSong2) songs.get(position)).selected = !((LocalSong2) songs.get(position)).selected;
					if (((LocalSong2) songs.get(position)).selected) {
						selectedCount += 1;
					} else {
						selectedCount -= 1;
					}
				} else if (songs.get(position) instanceof ChorusItem) {
					((ChorusItem) songs.get(position)).setSelected(!((ChorusItem) songs.get(position)).isSelected());
					if (((ChorusItem) songs.get(position)).isSelected()) {
						selectedCount += 1;
					} else {
						selectedCount -= 1;
					}
				}
				if (null != iconAdapter) {
					iconAdapter.notifyDataSetChanged();
				}
				if (null != selectAllButton) {
					updateSelectionButtons();
				}
			} else {
				try {
					if (songs.get(position) instanceof LocalSong2) {
						LocalSong2 record = (LocalSong2) songs.get(position);
						if (null == record) {
							MessageHelper.showWarningToast(AppUtils.getStringRes(R.string.song_no_exit));
							return;
						}
						// Songs with playState 1 or -1 do not open the rank page.
						int playState = record.playState;
						if (playState == 1 || playState == -1) {
							return;
						}
						SongRankActivity.launch(this, record.songId, record.toSong(), record.songName);
					} else if (songs.get(position) instanceof ChorusItem) {
						ChorusItem chorusItem = (ChorusItem) songs.get(position);
						if (null == chorusItem) {
							MessageHelper.showWarningToast(AppUtils.getStringRes(R.string.song_no_exit));
							return;
						}

						ChorusPartakeActivity.launch(this, chorusItem.getChorusId(), null, null);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else if (parent.getId() == R.id.lv_icon) {
			// On the icon list only edit-mode taps do anything, with the same toggle as the main
			// list.
			if (editMode) {

				if (songs.get(position) == null) {
					return;
				}
				if (songs.get(position) instanceof LocalSong2) {
					((LocalSong2) songs.get(position)).selected = !((LocalSong2) songs.get(position)).selected;
					if (((LocalSong2) songs.get(position)).selected) {
						selectedCount += 1;
					} else {
						selectedCount -= 1;
					}
				} else if (songs.get(position) instanceof ChorusItem) {
					((ChorusItem) songs.get(position)).setSelected(!((ChorusItem) songs.get(position)).isSelected());
					if (((ChorusItem) songs.get(position)).isSelected()) {
						selectedCount += 1;
					} else {
						selectedCount -= 1;
					}
				}
				updateSelectionButtons();
				if (null != iconAdapter) {
					iconAdapter.notifyDataSetChanged();
				}
			}
		}
	}

	/**
	 * Index of the long-pressed entry waiting on the confirm dialog, or -1 when no long press is
	 * pending.
	 */
	private int pendingPosition = -1;

	/**
	 * 删除长按歌曲。
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// String entries cannot be long-pressed, and presses in edit mode are ignored. Otherwise
		// the entry is marked selected, remembered in pendingPosition and the delete dialog
		// opened; returning true consumes the press.
		if (songs.get(position) instanceof String) {
			return false;
		}
		if (null != songs && !editMode) {
			pendingPosition = position;
			try {
				if (songs.get(position) instanceof LocalSong2) {
					((LocalSong2) songs.get(position)).selected = true;
				} else if (songs.get(position) instanceof ChorusItem) {
					((ChorusItem) songs.get(position)).setSelected(true);
				}
				showDeleteDialog();
				return true;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}
		return false;
	}

	/**
	 * Each resume resets the global play mode to normal. The list reloads only when sorting by
	 * sing time; other sorts keep the list already shown.
	 */
	@Override
	public void onResume() {
		super.onResume();
		PlayModeManager.getInstance().mode = PlayMode.NORMAL;
		if (null != sortType && sortType.equals(AppUtils.getStringRes(R.string.sort_by_sing_time))) {
			runLoadTask();
		}
	}

	/**
	 * Does nothing until a sort type, a list and the side bar exist, and matches the sort type
	 * against the option labels. The two name options group by initial and show the letter side
	 * bar; the two time options sort and hide it. The returned list replaces songs and is given to
	 * both adapters.
	 */
	private void applySort() {
		if (null == sortType || null == songs) {
			return;
		}
		if (null == sideBar) {
			return;
		}
		if (sortType.equals(AppUtils.getStringRes(R.string.sort_by_singer_name))) {
			songs = SongListManager.getInstance().groupByInitial(songs, 20);
			sideBar.setVisibility(View.VISIBLE);
		} else if (sortType.equals(AppUtils.getStringRes(R.string.sort_by_song_name))) {
			songs = SongListManager.getInstance().groupByInitial(songs, 21);
			sideBar.setVisibility(View.VISIBLE);
		} else if (sortType.equals(AppUtils.getStringRes(R.string.sort_by_download_time))) {
			songs = SongListManager.getInstance().sortSongs(songs, 22);
			sideBar.setVisibility(View.GONE);
		} else if (sortType.equals(AppUtils.getStringRes(R.string.sort_by_sing_time))) {
			songs = SongListManager.getInstance().sortSongs(songs, 23);
			sideBar.setVisibility(View.GONE);
		}
		// Edit is offered whenever the list has any entries at all.
		if (null != songs && songs.size() > 0) {
			editButton.setVisibility(View.VISIBLE);
		} else {
			editButton.setVisibility(View.GONE);
		}
		if (null != downloadAdapter) {
			downloadAdapter.setData(songs);
			downloadAdapter.notifyDataSetChanged();
		}
		if (null != iconAdapter) {
			iconAdapter.setData(songs);
			iconAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Creates one comparator on first use and reuses it; a null or empty list is left alone.
	 */
	private void sortSongs() {
		if (null == songs || songs.size() <= 0) {
			return;
		}
		if (null == sortComparator) {
			sortComparator = new SongComparator();
		}
		Collections.sort(songs, sortComparator);
	}

	/**
	 * Puts LocalSong2 entries not yet finished (downloadState other than 3) ahead of everything
	 * else and treats them as equal to each other. All remaining entries are ordered by singer
	 * name, descending. Example: finished songs by "A" and "B" give "B".compareTo("A") > 0, so "B"
	 * comes first.
	 */
	private class SongComparator implements Comparator<Object> {
		@Override
		public int compare(Object object1, Object object2) {
			String s1 = null, s2 = null;
			if (object1 instanceof LocalSong2) {
				if (((LocalSong2) object1).downloadState != 3) {
					if (object2 instanceof LocalSong2) {
						if (((LocalSong2) object2).downloadState != 3) {
							return 0;
						}
					}
					return -1;
				} else {
					s1 = ((LocalSong2) object1).singerName;
				}
			} else if (object1 instanceof ChorusItem) {
				s1 = ((ChorusItem) object1).getSingerName();
			}
			if (object2 instanceof LocalSong2) {
				s2 = ((LocalSong2) object2).singerName;
				if (((LocalSong2) object2).downloadState != 3) {
					return 1;
				}
			} else if (object2 instanceof ChorusItem) {
				s2 = ((ChorusItem) object2).getSingerName();
			}
			// A missing singer name, including any entry that is neither LocalSong2 nor
			// ChorusItem, is compared as "0".
			if (null == s1 || s1.trim().trim().length() < 0) {
				s1 = "0";
			}
			if (null == s2 || s2.trim().trim().length() < 0) {
				s2 = "0";
			}
			return s2.compareTo(s1);
		}
	}

	/**
	 * Picking the current sort again does nothing. A new choice is stored under the same Prefs key
	 * that initData reads, so it carries over to the next launch, and is then applied.
	 */
	@Override
	public void onSortChanged(String sort) {
		if (null != sort && sort.equals(sortType)) {
			return;
		}
		sortType = sort;
		Prefs.putString("TYPE_SORT_NAME", sort);
		applySort();
	}

	/**
	 * Shows the touched letter in the overlay; a null letter keeps the previous text but still
	 * shows it. onLetterReleased hides it again.
	 */
	@Override
	public void onTouchingLetterChanged(String letter) {
		if (null != letter) {
			letterText.setText(letter);
		}
		letterText.setVisibility(View.VISIBLE);
	}

	@Override
	public void onLetterReleased() {
		letterText.setVisibility(View.GONE);
	}

	/**
	 * Finds the String entry equal to the letter and jumps both lists to the same position so they
	 * stay aligned; a letter with no entry does nothing.
	 */
	@Override
	public void onLetterSelected(String letter) {
		if (null != letter && null != songs && songs.contains(letter)) {
			int position = songs.indexOf(letter);
			if (position < songs.size()) {
				iconList.setSelection(position);
				downloadList.setSelection(position);
			}
		}

	}

	/**
	 * If everything is selected this clears the selection. Otherwise it selects every song entry
	 * and sets selectedCount to their number: [String, song, song, String, chorus] gives 3. An
	 * empty list leaves the state unchanged.
	 */
	public void toggleSelectAll() {
		if (allSelected) {
			clearSelection();
		} else {
			if (null != songs && songs.size() > 0) {
				int counter = 0;
				for (int i = 0; i < songs.size(); i++) {
					if (songs.get(i) instanceof LocalSong2) {
						((LocalSong2) songs.get(i)).selected = true;
					} else if (songs.get(i) instanceof ChorusItem) {
						((ChorusItem) songs.get(i)).setSelected(true);
					} else {
						continue;
					}
					counter += 1;
				}
				selectedCount = counter;
				allSelected = true;
				updateSelectionButtons();
				if (null != iconAdapter) {
					iconAdapter.notifyDataSetChanged();
				}
			}
		}
	}

	private static int scrollState;

	/**
	 * Counts selected entries afresh rather than trusting selectedCount. With none selected it
	 * shows a toast instead of the dialog.
	 */
	public void requestDelete() {
		int size = 0;
		for (int i = 0; i < songs.size(); i++) {
			if (songs.get(i) instanceof LocalSong2) {
				if (((LocalSong2) songs.get(i)).selected) {
					size += 1;
				}
			} else if (songs.get(i) instanceof ChorusItem) {
				if (((ChorusItem) songs.get(i)).isSelected()) {
					size += 1;
				}
			}

		}
		if (size > 0) {
			showDeleteDialog();
		} else {
			MessageHelper.showFailToast("请选择要删除的伴奏！");
		}
	}

	/**
	 * Loading view shown by the pre-step of both tasks and hidden by their result handlers.
	 */
	private void showLoading() {
		loadingLayout.setVisibility(View.VISIBLE);
	}

	private void hideTip() {
		tipText.setVisibility(View.GONE);
	}

	private void hideLoading() {
		loadingLayout.setVisibility(View.GONE);
	}
}
