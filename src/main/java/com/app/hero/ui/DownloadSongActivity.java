/*
 * Shows the user's downloaded songs and chorus items in one list, opens a song's rank page or a
 * chorus page on tap, and offers an edit mode to select and delete entries. On create it loads the
 * list through a WeakAsyncTask and sorts it. Back on the main thread, handleResult either builds
 * the list or shows an empty message. DownloadManager callbacks, registered in onResume and
 * removed in onDestroy, update progress, mark songs finished and resort the list. The shared state
 * is the songs list with each item's selected flag, and selectedCount must be kept in step with
 * those flags by recountSelected or by explicit resets.
 */
package com.app.hero.ui;

import app.util.MessageHelper;
import app.util.AppUtils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.payment.PaymentManager2;
import app.payment.SongPayListener;

import com.app.hero.ui.chorus.ChorusPartakeActivity;
import com.app.hero.ui.context.SwipeBackActivity;
import com.app.hero.ui.talentspace.UserSpaceInfoActivity;

import adapter.KtvSongAdapter;
import app.ktv.adapter.RefreshListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import app.dialog.ConfirmDialog;
import app.dialog.DialogClickListener;

import app.async.WeakAsyncTask;

import app.chorus.download.DownloadManager;
import app.chorus.download.ChorusDownloader;
import app.chorus.download.SongActionListener;

import callback.ActivityCallback;

import model.Song;
import model.LocalSong2;
import chorus.ChorusItem;

/**
 * Acts as its own listener for downloads, payments, list scrolling, item clicks, buttons and
 * adapter refreshes, so the adapter and managers all call back into this one object.
 */
public class DownloadSongActivity extends SwipeBackActivity implements SongActionListener,
	SongPayListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener, View.OnClickListener, RefreshListener, ActivityCallback {
	
	/**
	 * Equal to AbsListView's touch-scroll and fling states, so onSongProgress can test the value
	 * that onScrollStateChanged stores.
	 */
	private final int SCROLL_TOUCH = 1;
	
	private final int SCROLL_FLING = 2;
	
	private final int MSG_REFRESH = 3;
	
	/**
	 * Message code returned by performDelete; handleResult then drops the selected items from the
	 * list. Loading uses code 1 instead.
	 */
	private final int MSG_DELETE_DONE = 4;
	
	/**
	 * Read from the launch intent; when true, taps outside edit mode open nothing, and the adapter
	 * is built with this flag.
	 */
	private boolean isLiveRoom = false;
	
	private boolean editMode = false;
	
	/**
	 * Number of selected entries; the delete button refuses to act at zero. It is reset by
	 * clearSelection and removeSelectedItems and recomputed by recountSelected.
	 */
	private int selectedCount = 0;
	
	/**
	 * Last scroll state reported by the list, zero while idle.
	 */
	private int scrollState = 0;
	
	private Button deleteButton = null;
	
	private ListView songListView = null;
	
	private KtvSongAdapter adapter = null;
	
	/**
	 * Mixed list of LocalSong2 and ChorusItem objects, and every loop tells them apart with
	 * instanceof. Null until loadSongs fills it; after changing it, the code calls refreshAdapter.
	 */
	private ArrayList<Object> songs = null;
	
	/**
	 * Created while the activity is constructed on the main thread, so messages sent here are
	 * handled there and passed to handleResult.
	 */
	private Handler handler = new Handler(new WeakReference<Handler.Callback>(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			handleResult(msg);
			return false;
		}
	}).get());
	
	private SongComparator songComparator = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.download_song_and_record_layout);
		
		isLiveRoom = getIntent().getBooleanExtra("IS_LIVE_ROOM", false);
		
		initViews();
		
		setupTitleBar(getIntent().getStringExtra("title"));
		
		// Loading starts after the views exist, since the post step shows or hides them.
		startLoadTask();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		this.scrollState = scrollState;
	}

	@Override
	public void onSongReady(Song song) {
		// The adapter is null until setupSongList runs and again after onDestroy.
		if (adapter != null) {
			adapter.updateSong(song);
		}
	}

	@Override
	public void onSongFinished(Song song) {
		if (song != null) {
			// Marks the entry finished before sorting, so the comparator moves it out of the
			// unfinished group at the top.
			markSongDownloaded(song.getSongId());
			sortSongs();
			refreshAdapter();
		}
	}

	@Override
	public void refresh() {
		updateTopRightButton();
		
		// Empty state: hides the list and the top-right edit button, and shows the no-data text.
		songListView.setVisibility(View.GONE);

		showNoSongMessage(AppUtils.getStringRes(R.string.download_no_data));
	}

	@Override
	public void onSongProgress(Song song, int progress) {
		// Skips progress redraws while the user drags or flings; the first update after scrolling
		// stops shows the current value.
		if (scrollState == SCROLL_TOUCH || scrollState == SCROLL_FLING) {
			return;
		}
		
		if (adapter != null) {
			adapter.updateProgress(song, progress);
		}
	}

	@Override
	public void onArtistClick(Song song) {
		if (song == null) {
			return;
		}
		
		// Type -1 entries open a user space only when userId is not blank. Other types open it
		// whenever userId is set and otherwise fall back to a song list looked up by the song's
		// name.
		if (song.getType() == -1) {
			if (song.userId == null || song.userId.trim().length() <= 0) {
				return;
			}
			
			UserSpaceInfoActivity.startUserSpace(DownloadSongActivity.this, song.userId);
		} else {
			if (song.userId != null) {
				UserSpaceInfoActivity.startUserSpace(DownloadSongActivity.this, song.userId);
			} else {
				SongListActivity.startSongList(DownloadSongActivity.this, 1, song.getName(), null, false);
			}
		} 
	}
	
	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.selAllBtn) {
			if (songs != null && songs.size() > 0) {
				// Select all marks every entry and sets the count to the list size, e.g. 5 entries
				// give a count of 5. With no entries the count keeps its old value.
				for (int i = 0; i < songs.size(); i++) {
					if (songs.get(i) instanceof LocalSong2) {
						((LocalSong2) songs.get(i)).selected = true;
					} else if (songs.get(i) instanceof ChorusItem) {
						((ChorusItem) songs.get(i)).setSelected(true);
					}
				}
				
				selectedCount = songs.size();
			}
			
			refreshAdapter();
			
			updateDeleteCount(selectedCount);
		} else if (view.getId() == R.id.delSongBtn) {
			// Deleting needs at least one selection; otherwise a tip dialog appears and nothing is
			// removed.
			if (selectedCount <= 0) {
				showSelectTip(AppUtils.getStringRes(R.string.download_please_sel_song), AppUtils.getStringRes(R.string.dia_prompt_str));
				return;
			}
			
			showDeleteConfirm(AppUtils.getStringRes(R.string.download_del_sel_song), AppUtils.getStringRes(R.string.dia_prompt_str));
		} else if (view.getId() == R.id.topRightLayout) {
			toggleEditMode();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		AppUtils.unbindLayout(findViewById(R.id.rootLayout));
		
		// Pairs with addListener in onResume, so the download manager stops calling into this
		// activity.
		DownloadManager.getInstance().removeListener(this);
		
		if (adapter != null) {
			adapter.release();
			adapter = null;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// In edit mode a tap toggles the entry's flag, and the count is recomputed from all flags
		// rather than adjusted by one.
		if (editMode) {
			if (songs.get(position) instanceof LocalSong2) {
				((LocalSong2) songs.get(position)).selected = !((LocalSong2) songs.get(position)).selected;
			} else if (songs.get(position) instanceof ChorusItem) {
				((ChorusItem) songs.get(position)).setSelected(!((ChorusItem) songs.get(position)).isSelected());
			}
			
			refreshAdapter();
			recountSelected();
		} else {
			if (isLiveRoom) {
				return;
			}
			
			if (songs.get(position) instanceof LocalSong2) {
				LocalSong2 song = (LocalSong2) songs.get(position);
				if (song == null) {
					MessageHelper.showWarningToast(AppUtils.getStringRes(R.string.song_no_exit));
					return;
				}
				
				// Song types 1 and -1 open no rank page.
				if (song.songType == 1 || song.songType == -1) {
					return;
				}
				
				SongRankActivity.launch(DownloadSongActivity.this, song.songId, song.getSong(), song.singer);
			} else if (songs.get(position) instanceof ChorusItem) {
				ChorusItem chorus = (ChorusItem) songs.get(position);
				if (chorus == null) {
					MessageHelper.showWarningToast(AppUtils.getStringRes(R.string.song_no_exit));
					return;
				}
				
				ChorusPartakeActivity.launch(DownloadSongActivity.this, chorus.getChorusId(), null, null);
			}
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back leaves edit mode first; only a second press reaches the default handling.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && editMode) {
			toggleEditMode();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Runs the same handling as a payment callback on every resume.
		onSongPaid(null);
		
		if (PaymentManager2.getInstance().isOrderReady()) {
			PaymentManager2.getInstance().showVerifyDialog();
		}
		
		// Registered on each resume and removed only in onDestroy.
		DownloadManager.getInstance().addListener(this);
		
		if (AppUtils.isClipboardChecked) {
			PaymentManager2.getInstance().setSongListener(this);
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	/**
	 * Entry point for other screens; the title and the live-room flag travel as intent extras that
	 * onCreate reads.
	 */
	public static void launch(final Activity activity, final String title, boolean isLiveRoom) {
		Intent intent = new Intent(activity, DownloadSongActivity.class);
		intent.putExtra("IS_LIVE_ROOM", isLiveRoom);
		intent.putExtra("title", title);
		activity.startActivity(intent);
	}
	
	private void hideNoSongView() {
		findViewById(R.id.no_song).setVisibility(View.GONE);
	}

	private void startDeleteTask() {
		// Delete pipeline: show a progress dialog, run performDelete in the task, then let
		// onDeleteTaskPost hand its message to handleResult. The lambdas use the activity argument
		// the task passes in rather than capturing this.
		WeakAsyncTask.Companion.<DownloadSongActivity, Message>with(this)
				.withPreExecute(activity -> prepareLoad(activity))
				.withAsyncExec(activity -> runDeleteTask(activity))
				.withCallback((activity, data) -> onDeleteTaskPost(activity, data))
				.start();
	}

	private Message performDelete() {
		if (songs != null && songs.size() > 0) {
			// Walks every entry from the end and asks the managers to drop the selected ones.
			// Finished songs (status 3, the value markSongDownloaded sets) are removed, and the
			// others have their download cancelled. The list itself is trimmed later by
			// removeSelectedItems.
			for (int i = songs.size() - 1; i >= 0; i--) {
				if (songs.get(i) instanceof LocalSong2) {
					if (((LocalSong2) songs.get(i)).selected) {
						if (((LocalSong2) songs.get(i)).status == 3) {
							DownloadManager.getInstance().removeDownloaded(((LocalSong2) songs.get(i)).songId);
						} else {
							DownloadManager.getInstance().cancelDownload(((LocalSong2) songs.get(i)).songId);
						}
					}
				} else if (songs.get(i) instanceof ChorusItem) {
					if (((ChorusItem) songs.get(i)).isSelected()) {
						ChorusDownloader.getInstance().removeDownloaded(((ChorusItem) songs.get(i)).getChorusId());
					}
				}
			}
		}
		
		Message msg = Message.obtain();
		msg.what = MSG_DELETE_DONE;
		
		return msg;
	}
	
	/**
	 * Replaces the list, clears any old selection and sorts it, then returns code 1 so
	 * handleResult shows either the list or the empty state.
	 */
	private Message loadSongs() {
		songs = DownloadManager.getInstance().getDownloadedSongs();
		
		clearSelection();
		
		sortSongs();
		
		Message msg = Message.obtain();
		msg.what = 1;
		
		return msg;
	}
	
	private void startLoadTask() {
		// Load pipeline: the inline progress layout is shown first, loadSongs runs in the task,
		// and onLoadTaskPost hides the layout and passes the result on.
		WeakAsyncTask.Companion.<DownloadSongActivity, Message>with(this)
				.withPreExecute(activity -> showProgressTask(activity))
				.withAsyncExec(activity -> runLoadTask(activity))
				.withCallback((activity, data) -> onLoadTaskPost(activity, data))
				.start();
	}

	private void handleResult(final Message msg) {
		if (msg == null) {
			return;
		}
		
		// Messages can arrive after destruction, when the views and adapter are gone.
		if (destroyed) {
			return;
		}
		
		switch (msg.what) {
		case 1:
			// A non-empty list builds the adapter; an empty one shows the no-data view.
			if (songs != null && songs.size() > 0) {
				hideNoSongView();
				
				setupSongList();
			} else {
				refresh();
			}
			
			break;
		case MSG_DELETE_DONE:
			removeSelectedItems();
			
			break;
		}
	}
	
	private void updateTopRightButton() {
		final View rightLayout = findViewById(R.id.topRightLayout);
		// The edit button appears only when there is something to edit, and it is wired to onClick
		// each time it is shown.
		if (songs == null || songs.size() <= 0) {
			rightLayout.setVisibility(View.GONE);
		} else {
			rightLayout.setVisibility(View.VISIBLE);
			
			TextView rightView = (TextView) findViewById(R.id.topRightTV);
			rightView.setVisibility(View.VISIBLE);
			rightView.setText(R.string.edit_info);
			
			rightLayout.setOnClickListener(this);
		}
	}
	
	private void setupTitleBar(final String title) {
		TextView titleView = (TextView) findViewById(R.id.titleTV);
		if (title != null && title.trim().length() > 0) {
			titleView.setText(title);
		} else {
			titleView.setText(R.string.my_download_str);
		}
		
		final View leftLayout = findViewById(R.id.topLeftLayout);
		leftLayout.setVisibility(View.VISIBLE);
		// Like the back key, the left button leaves edit mode before it closes the screen.
		leftLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (editMode) {
					toggleEditMode();
				} else {
					finish();
				}
			}
		});
	}
	
	private static void onDeleteTaskPost(DownloadSongActivity activity, Message message) {
		// Skips all UI work if the screen closed while the task ran.
		if (activity.isFinishing() || activity.destroyed) {
			return;
		}
		
		activity.dismissProgress();
		
		activity.handleResult(message);
	}

	private static void onLoadTaskPost(DownloadSongActivity activity, Message message) {
		if (activity.isFinishing() || activity.destroyed) {
			return;
		}
		
		activity.hideProgress();
		
		activity.handleResult(message);
	}
	
	private static void prepareLoad(DownloadSongActivity activity) {
		activity.showProgress(null);
	}
	
	private static Message runDeleteTask(DownloadSongActivity activity) {
		return activity.performDelete();
	}

	private static void showProgressTask(DownloadSongActivity activity) {
		activity.showProgressLayout();
	}

	private static Message runLoadTask(DownloadSongActivity activity) {
		return activity.loadSongs();
	}
	
	private void showProgressLayout() {
		findViewById(R.id.progressBarLayout).setVisibility(View.VISIBLE);
	}
	
	private void hideProgress() {
		findViewById(R.id.progressBarLayout).setVisibility(View.GONE);
	}
	
	private void toggleEditMode() {
		// Entering edit mode shows the select bar with a zero count. Leaving it clears all flags
		// and, if deletes emptied the list, switches to the empty state. The adapter is told
		// either way so the rows redraw.
		editMode = !editMode;
		
		TextView rightTV = (TextView) findViewById(R.id.topRightTV);
		View selView = findViewById(R.id.selLayout);
		
		if (editMode) {
			rightTV.setText(R.string.complete_str);
			selView.setVisibility(View.VISIBLE);
			
			updateDeleteCount(0);
		} else {
			rightTV.setText(R.string.edit_info);
			selView.setVisibility(View.GONE);
			
			clearSelection();
			
			if (songs == null || songs.size() <= 0) {
				refresh();
			}
		}
		
		if (adapter != null) {
			adapter.setEditMode(editMode);
			refreshAdapter();
		}
	}
	
	private void clearSelection() {
		selectedCount = 0;
		if (songs != null && songs.size() > 0) {
			for (int i= 0; i < songs.size(); i++) {
				if (songs.get(i) instanceof LocalSong2) {
					((LocalSong2) songs.get(i)).selected = false;
				} else if (songs.get(i) instanceof ChorusItem) {
					((ChorusItem) songs.get(i)).setSelected(false);
				}
			}
		}
	}
	
	private void setupSongList() {
		updateTopRightButton();
		
		songListView.setVisibility(View.VISIBLE);
		// The footer is added as not selectable, so taps on it do not reach onItemClick.
		songListView.addFooterView(getLayoutInflater().inflate(R.layout.listview_footer_layout, null), null, false);
		songListView.setOnScrollListener(this);
		songListView.setOnItemClickListener(this);
		
		adapter = new KtvSongAdapter(this, songs, songListView, this, this, isLiveRoom);
		adapter.setRefreshListener(this);
		
		songListView.setAdapter(adapter);
	}

	private void showDeleteConfirm(final String str, String title) {
		ConfirmDialog conf = new ConfirmDialog(DownloadSongActivity.this, new DialogClickListener() {
			@Override
			public void onClick(int result) {
				// Only the confirm button, result 1, starts the delete task.
				if (result == 1) {
					startDeleteTask();
				}
			}
		});
		
		conf.setButtons(AppUtils.getStringRes(R.string.dia_ok_str), AppUtils.getStringRes(R.string.dia_cancel_str));
		
		if (title != null && title.trim().length() > 0) {
			conf.setTitle(title);
		} else {
			conf.setTitle(AppUtils.getStringRes(R.string.dia_prompt_str));
		}
		conf.setMessage(str);
		conf.show();
	}
	
	private void showNoSongMessage(String msg) {
		LinearLayout noSong = (LinearLayout) findViewById(R.id.no_song);
		noSong.setVisibility(View.VISIBLE);
		
		TextView msgTV = (TextView) findViewById(R.id.tvNoSong);
		msgTV.setText(msg);
	}
	
	private void showSelectTip(final String title, String message) {
		ConfirmDialog conf = new ConfirmDialog(DownloadSongActivity.this, null);
		
		conf.setButtons(AppUtils.getStringRes(R.string.dia_ok_str), null);
		
		// The second argument becomes the dialog title and the first the body text.
		if (message != null && message.trim().length() > 0) {
			conf.setTitle(message);
		} else {
			conf.setTitle(AppUtils.getStringRes(R.string.dia_prompt_str));
		}
		conf.setMessage(title);
		conf.show();
	}
	
	private void sortSongs() {
		if (songs != null && songs.size() > 0) {
			if (songComparator == null) {
				songComparator = new SongComparator();
			}
			
			// Sorts in place with the comparator below, reusing one instance across calls.
			Collections.sort(songs, songComparator);
		}
	}
	
	private void removeSelectedItems() {
		if (songs != null && songs.size() > 0) {
			// Removes from the end so the unvisited lower indices stay valid while the list
			// shrinks. For example, removing index 3 of 5 leaves indices 0 to 2 unchanged for the
			// next steps.
			for (int i = songs.size() - 1; i >= 0; i--) {
				if (songs.get(i) instanceof LocalSong2) {
					if (((LocalSong2) songs.get(i)).selected) {
						songs.remove(i);
					}
				} else if (songs.get(i) instanceof ChorusItem) {
					if (((ChorusItem) songs.get(i)).isSelected()) {
						songs.remove(i);
					}
				}
			}
		}
		
		selectedCount = 0;
		
		updateDeleteCount(0);
		
		refreshAdapter();
	}
	
	private void refreshAdapter() {
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}
	
	private void initViews() {
		View selLayout = findViewById(R.id.selLayout);
		selLayout.setVisibility(View.GONE);
		
		Button selAll = (Button) findViewById(R.id.selAllBtn);
		deleteButton = (Button) findViewById(R.id.delSongBtn);
		selAll.setOnClickListener(this);
		deleteButton.setOnClickListener(this);
		
		updateDeleteCount(0);
		
		songListView = (ListView) findViewById(R.id.songList);
		songListView.setVisibility(View.GONE);
	}
	
	private void markSongDownloaded(String songId) {
		// Finds the first LocalSong2 with this id, sets it to status 3 and stamps downloadTime
		// with the current time in whole seconds as text. Blank ids and an empty list are ignored.
		if (songId == null || songId.trim().length() <= 0) {
			return;
		}
		if (songs == null || songs.size() <= 0) {
			return;
		}
		
		for (int i = 0; i < songs.size(); i++) {
			if (songs.get(i) instanceof LocalSong2) {
				if (songId.equals(((LocalSong2) songs.get(i)).songId)) {
					((LocalSong2) songs.get(i)).status = 3;
					((LocalSong2) songs.get(i)).downloadTime = ((System.currentTimeMillis() / 1000) + "");
					return;
				}
			}
		}
	}
	
	private void recountSelected() {
		selectedCount = 0;
		if (songs != null && songs.size() > 0) {
			for (int i = 0; i < songs.size(); i++) {
				if (songs.get(i) instanceof LocalSong2) {
					if (((LocalSong2) songs.get(i)).selected) {
						selectedCount++;
					}
				} else if (songs.get(i) instanceof ChorusItem) {
					if (((ChorusItem) songs.get(i)).isSelected()) {
						selectedCount++;
					}
				}
			}
		}
		
		updateDeleteCount(selectedCount);
	}
	
	private void updateDeleteCount(final int count) {
		// Formats the count into the delete button's label; initViews must run first so that
		// deleteButton is set.
		deleteButton.setText(String.format(AppUtils.getStringRes(R.string.download_del_num), count));
	}
	
	@Override
	public void onSongPaid(String songId) {
		// Posts a message to the handler, so the handling runs on the main thread through
		// handleResult.
		handler.sendEmptyMessage(SCROLL_FLING);
	}
	
	@Override
	public void onTagChanged(String tag, int position) {
		refreshAdapter();
	}
	
	// Unfinished downloads come first, the rest by descending sort key.
	private class SongComparator implements Comparator<Object> {

		@Override
		public int compare(Object lhs, Object rhs) {
			// Both keys start null, and a null key is treated as "0".
			String key1 = null;
			String key2 = null;
			
			if (lhs instanceof LocalSong2) {
				LocalSong2 localSong = (LocalSong2) lhs;
				// An unfinished lhs goes first unless rhs is also an unfinished song, in which
				// case the two tie. For example, an unfinished lhs against a finished rhs returns
				// -1.
				if (localSong.status != 3) {
					if (rhs instanceof LocalSong2 && ((LocalSong2) rhs).status != 3) {
						return 0;
					}
					return -1;
				} else {
					key1 = localSong.sortKey;
				}
			} else if (lhs instanceof ChorusItem) {
				key1 = ((ChorusItem) lhs).getSortKey();
			}
			
			if (rhs instanceof LocalSong2) {
				LocalSong2 localSong = (LocalSong2) rhs;
				// Reached only when lhs is finished or is a chorus item, so an unfinished rhs
				// sorts ahead of it.
				if (localSong.status != 3) {
					return 1;
				} else {
					key2 = localSong.sortKey;
				}
			} else if (rhs instanceof ChorusItem) {
				key2 = ((ChorusItem) rhs).getSortKey();
			}
			
			if (key1 == null || key1.trim().trim().length() < 0) {
				key1 = "0";
			}
			
			if (key2 == null || key2.trim().trim().length() < 0) {
				key2 = "0";
			}
			
			// Keys compare as strings with the arguments reversed, giving descending order. For
			// example, lhs key "200" and rhs key "300" make compare return a positive value, so
			// the "300" entry comes first.
			return key2.compareTo(key1);
		}
	}
}
