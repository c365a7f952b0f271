/*
 * Shows two tabs of songs: tab 1 fills a single list from TextLoader, and tab 2 shows downloaded
 * LocalSong2 and ChorusItem entries from DownloadManager in two side-by-side lists that share one
 * data list and scroll in step. Loads and deletion go through loadData, which shows a spinner,
 * builds a Message in its async step and hands it to handleMessage if the host activity is still
 * alive. On tab 2 a horizontal drag, fed in through forwardTouch and the GestureDetector, slides
 * the list panel up to maxLeftMargin. Past half way the fragment enters select mode, where taps
 * toggle selection and counts and fade are reported to a SelectionListener. The sort choice is
 * kept in Prefs and applied through SongListManager, and DownloadManager callbacks update progress
 * and re-sort the list when a download finishes.
 */
package com.app.hero.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.async.WeakAsyncTask;
import app.chorus.download.ChorusDownloader;
import app.chorus.download.DownloadManager;
import app.chorus.download.CrashInit;
import app.chorus.download.SongActionListener;
import app.chorus.download.SongListManager;
import app.chorus.download.TextLoader;
import dialog.BackgroundItem;
import app.dialog.ConfirmDialog2;
import adapter.SongListAdapter;
import adapter.LocalSongAdapter;
import app.ktv.adapter.RefreshListener;
import app.payment.SongPayListener;
import app.util.AppUtils;
import app.util.DataCache;
import util.Logger;
import app.util.MessageHelper;
import app.util.Prefs;

import com.app.hero.ui.chorus.ChorusPartakeActivity;
import com.app.hero.ui.context.BaseActivity;
import com.app.hero.ui.context.BaseFragment;
import com.app.hero.ui.context.HeroApplication;
import com.app.hero.ui.context.ScreenAdapter;
import com.app.hero.ui.customview.CustomListView;
import com.app.hero.ui.customview.MySideBar;
import com.app.hero.ui.talentspace.UserSpaceInfoActivity;

import callback.ActivityCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import model.LocalSong2;
import model.Song;
import model.TuningItem;

import chorus.ChorusItem;

/**
 * The fragment is its own listener for list clicks and long clicks, touch and gesture events, side
 * bar letters, sort popup choices and DownloadManager song events.
 */
public class DownloadedSongsFragment extends BaseFragment
		implements SongPayListener, SongActionListener, RefreshListener,
		AdapterView.OnItemClickListener, View.OnClickListener, View.OnTouchListener, MySideBar.OnTouchingLetterChangedListener,
		GestureDetector.OnGestureListener, ActivityCallback, AdapterView.OnItemLongClickListener, BackgroundItem.SelectListener {

	/**
	 * Set once in initOnStart and also serves as the flag that one-time setup has run; every view
	 * lookup goes through it.
	 */
	private Activity activity = null;

	// 当前顯示的頁數 1本地 2已下載
	private int currentTab = 1;
	/**
	 * Tab the user last asked for. It is set before the switch happens and decides which list
	 * initOnStart and onResume load.
	 */
	private int requestedTab = 2;

	/**
	 * Message codes returned by the load and delete steps and dispatched in handleMessage; as
	 * constant variables they can be used as switch case labels.
	 */
	private final int stateWithData = 0;
	private final int stateEmpty = 1;
	private final int msgLocalLoaded = 5;
	private final int msgDeleteDone = 6;

	private BackgroundItem sortPopup = null;

	private ArrayList<Song> remoteSongs = null;
	private TextView emptyTipView = null;
	private SongListAdapter accompanyAdapter = null;
	private View footerView = null;
	private LinearLayout loadingView = null;

	private CustomListView accompanyList = null;
	private CustomListView downloadList = null;
	private CustomListView iconList = null;
	/**
	 * Values for scrollListType: kindLocal means downloadList started the drag, kindRemote means
	 * iconList did.
	 */
	private final int kindLocal = 0;
	private final int kindRemote = 1;

	/**
	 * Last scroll state reported by downloadList while tab 2 is shown; static, so it is shared by
	 * all instances. Progress updates are skipped while it is 1 (touch scroll) or 2 (fling).
	 */
	private static int lastScrollState;
	/**
	 * Which list currently drives the other's position; set when a list enters touch scrolling.
	 */
	private int scrollListType = 0;

	private ImageView accompanyTab = null;
	private ImageView downloadTab = null;
	private ImageView sortIcon = null;
	private TextView letterView = null;
	private MySideBar sideBar = null;

	private LocalSongAdapter downloadAdapter = null;
	private LocalSongAdapter iconAdapter = null;
	/**
	 * Data shared by downloadAdapter and iconAdapter. It holds LocalSong2 and ChorusItem entries
	 * and may also hold String entries, which onLetterSelected looks up and long presses skip.
	 */
	private ArrayList<Object> songs = null;
	private GestureDetector gestureDetector = null;

	private SelectionListener selectionListener = null;
	private RelativeLayout slideLayout = null;
	/**
	 * Furthest the slide panel can move right; if the scaled value is 64, select mode starts above
	 * 32.
	 */
	private final int maxLeftMargin = ScreenAdapter.scaleInt(64);
	/**
	 * True from the first horizontal gesture scroll until the panel settles; item click listeners
	 * are detached meanwhile.
	 */
	private boolean sliding = false;
	private Handler slideHandler = null;
	private Runnable slideRunnable = null;

	/**
	 * Becomes true once the panel passes half of maxLeftMargin; in this mode taps toggle selection
	 * instead of opening a song.
	 */
	private boolean selectMode = false;
	/**
	 * Number of selected entries: moved by taps, zeroed by clearSelection and deleteSelected,
	 * recounted by selectAll.
	 */
	private int selectedCount = 0;
	private ConfirmDialog2 deleteDialog = null;
	/**
	 * Set by any touch on downloadList. Gesture scrolls only slide the panel once it is set, and
	 * it is cleared when a slide is released.
	 */
	private boolean canScroll = false;
	/**
	 * Display text of the chosen sort option, compared against string resources and saved under
	 * TYPE_SORT_NAME.
	 */
	private String sortOrder = null;
	private SongOrderComparator comparator = null;
	/**
	 * Position of the long-pressed entry while the delete dialog is open, -1 otherwise, so that a
	 * cancel can undo that one selection.
	 */
	private int longPressIndex = -1;

	/**
	 * Task kinds for loadData: task 1 fills the tab 1 list from TextLoader, task 2 fills songs
	 * from DownloadManager, task 3 deletes the selected entries.
	 */
	private final int taskLoadLocal = 1;
	private final int taskLoadRemote = 2;
	private final int taskDelete = 3;

	/**
	 * Host-side callbacks. total is songs.size(), which counts String entries too, and the alpha
	 * passed is one minus the icon list's alpha.
	 */
	public interface SelectionListener {
		void onSelectionChanged(int total, int selected);
		void onSlideAlpha(float alpha);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Only inflates here; views are looked up through the activity later, in onStart.
		return inflater.inflate(R.layout.already_download_fragment_layout, container, false);
	}

	// Unfinished downloads (state != 3) come first; the rest are ordered by sort key, descending.
	private class SongOrderComparator implements Comparator<Object> {
		@Override
		public int compare(Object obj1, Object obj2) {
			String sortName1 = null;
			String sortName2 = null;
			if (obj1 instanceof LocalSong2) {
				if (((LocalSong2) obj1).state != 3) {
					// An unfinished obj1 ties with another unfinished song and goes before
					// anything else.
					return (obj2 instanceof LocalSong2 && ((LocalSong2) obj2).state != 3) ? 0 : -1;
				}
				sortName1 = ((LocalSong2) obj1).sortName;
			} else if (obj1 instanceof ChorusItem) {
				sortName1 = ((ChorusItem) obj1).getSortKey();
			}
			if (obj2 instanceof LocalSong2) {
				sortName2 = ((LocalSong2) obj2).sortName;
				// Reached only when obj1 is finished or is not a LocalSong2, so an unfinished obj2
				// goes first.
				if (((LocalSong2) obj2).state != 3) {
					return 1;
				}
			} else if (obj2 instanceof ChorusItem) {
				sortName2 = ((ChorusItem) obj2).getSortKey();
			}
			// A missing key, for example on a String entry, which sets neither name, is treated as
			// "0".
			if (sortName1 == null || sortName1.trim().trim().length() < 0) {
				sortName1 = "0";
			}
			if (sortName2 == null || sortName2.trim().trim().length() < 0) {
				sortName2 = "0";
			}
			// Example: finished songs with keys "b" (obj1) and "a" (obj2) give "a".compareTo("b"),
			// a negative value, so "b" sorts first.
			return sortName2.compareTo(sortName1);
		}
	}

	@Override
	public void onSortSelected(String tag) {
		// Picking the current option again does nothing; otherwise the choice is saved and the
		// list is re-sorted at once.
		if (tag != null && tag.equals(sortOrder)) {
			return;
		}
		sortOrder = tag;
		Prefs.putString("TYPE_SORT_NAME", sortOrder);
		refreshSortedList();
	}

	@Override
	public void onSortDismiss() {
		// Undoes the 180 degree turn made in showSortMenu.
		sortIcon.setRotation(0);
	}

	@Override
	public void onTagChanged(String tag, int type) {
		refreshSortedList();
	}

	@Override
	public void onTouchingLetterChanged(String letter) {
		// Shows the big letter overlay while the side bar is touched; 0 is View.VISIBLE and 8
		// below is View.GONE.
		if (letter != null) {
			letterView.setText(letter);
		}
		letterView.setVisibility(0);
	}

	@Override
	public void onLetterReleased() {
		letterView.setVisibility(8);
	}

	@Override
	public void onLetterSelected(String letter) {
		// The letter is looked up as a String entry of songs; both lists jump to it so they stay
		// aligned.
		if (letter != null && songs != null && songs.contains(letter)) {
			int pos = songs.indexOf(letter);
			if (pos < songs.size()) {
				iconList.setSelection(pos);
				downloadList.setSelection(pos);
			}
		}
	}

	@Override
	public void onLongPress(MotionEvent event) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		Logger.getInstance().debugLog("detector onScroll");
		// Takes over only after a touch on downloadList, on tab 2 with songs loaded, and when the
		// move is more horizontal than vertical. Item clicks are detached so that lifting the
		// finger after a slide does not open a song.
		if (canScroll && songs != null && songs.size() > 0 && currentTab == 2 && ((int)Math.abs(distanceX)) > ((int)Math.abs(distanceY))) {
			downloadList.setOnItemClickListener(null);
			iconList.setOnItemClickListener(null);
			sliding = true;
			// distanceX is the previous x minus the current x, so a drag to the right gives a
			// positive dx and opens the panel.
			slideBy((int) (-distanceX));
			return true;
		}
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		return false;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads the tab 2 list on every resume while the sort is by sing time; on first show
		// this follows the load already started in initOnStart.
		if (requestedTab == 2 && sortOrder != null && sortOrder.equals(AppUtils.getStringRes(R.string.sort_by_sing_time))) {
			loadRemoteList();
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Marks that a touch began on downloadList so onScroll may slide. On finger up after a
		// slide the event is consumed and the panel settles.
		if (v.getId() == R.id.lv_download) {
			canScroll = true;
			if (event.getAction() == MotionEvent.ACTION_UP && sliding) {
				canScroll = false;
				onSlideRelease();
				return true;
			}
		}
		return false;
	}

	private void addFooter() {
		footerView = LayoutInflater.from(activity).inflate(R.layout.footer_transparent_view, null);
		// Added as a non-selectable footer before any adapter is set on accompanyList; older
		// ListView versions only accept footers before setAdapter.
		accompanyList.addFooterView(footerView, null, false);
	}

	private void findViews() {
		// Views are resolved through the activity, so this must run after the fragment's view is
		// attached, as it does from onStart.
		accompanyList = (CustomListView) activity.findViewById(R.id.lv_accom);
		slideLayout = (RelativeLayout) activity.findViewById(R.id.lv_download_frameLayout);
		downloadList = (CustomListView) activity.findViewById(R.id.lv_download);
		iconList = (CustomListView) activity.findViewById(R.id.lv_icon);
		iconList.setVerticalScrollBarEnabled(false);

		downloadList.setOnTouchListener(this);
		downloadList.setOnItemClickListener(this);
		downloadList.setOnItemLongClickListener(this);
		iconList.setOnItemClickListener(this);

		setScrollListeners();

		accompanyTab = (ImageView) activity.findViewById(R.id.iv_accompany);
		downloadTab = (ImageView) activity.findViewById(R.id.iv_download);
		sortIcon = (ImageView) activity.findViewById(R.id.ivSortIcon);
		letterView = (TextView) activity.findViewById(R.id.tvLetter);
		sideBar = (MySideBar) activity.findViewById(R.id.charSideBar);
		accompanyTab.setOnClickListener(this);
		downloadTab.setOnClickListener(this);
		sideBar.setLetterIndexType(0);
		sideBar.setOnTouchingLetterChangedListener(this);
		loadingView = (LinearLayout) activity.findViewById(R.id.ll_loading);
		emptyTipView = (TextView) activity.findViewById(R.id.tv_tip);
		updateEmptyTip();
		DataCache.instance.ensureDataDir();
		addFooter();
		// currentTab starts at 1 and requestedTab at 2, so the first call switches to the
		// downloaded tab.
		switchTab(requestedTab);
	}

	private void setScrollListeners() {
		downloadList.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// On idle (0) or touch scroll (1), the other list is realigned to this list's
				// first visible row and top offset if the two differ.
				if (scrollState == 0 || scrollState == 1) {
					if (scrollState == 1) {
						Logger.getInstance().debugLog("scrollListType = scrollListDownload");
						// Starting a touch scroll makes downloadList the driver, so only its
						// onScroll moves iconList and the two lists do not push each other back
						// and forth.
						scrollListType = kindLocal;
					}
					View c = view.getChildAt(0);
					if (c != null) {
						int top = c.getTop();
						int icontop = iconList.getChildAt(0) != null ? iconList.getChildAt(0).getTop() : 0;
						int pos = view.getFirstVisiblePosition();
						if (top != icontop) {
							iconList.setSelectionFromTop(pos, top);
						}
					}
				}
				// Recorded only on tab 2; onSongProgress reads it.
				if (currentTab == 2) {
					lastScrollState = scrollState;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Follows this list row by row while it is the driver. For example, first row 5
				// with top -12 puts iconList at row 5, 12 pixels up.
				if (scrollListType == kindLocal) {
					View c = view.getChildAt(0);
					if (c != null) {
						int top = c.getTop();
						iconList.setSelectionFromTop(firstVisibleItem, top);
					}
				}
			}
		});

		iconList.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == 0 || scrollState == 1) {
					if (scrollState == 1) {
						Logger.getInstance().debugLog("scrollListType = scrollListIcon");
						// Mirror of the downloadList listener: a touch scroll here makes iconList
						// the driver.
						scrollListType = kindRemote;
					}
					View c = view.getChildAt(0);
					if (c != null) {
						int top = c.getTop();
						int downloadtop = downloadList.getChildAt(0) != null ? downloadList.getChildAt(0).getTop() : 0;
						int pos = view.getFirstVisiblePosition();
						if (top != downloadtop) {
							downloadList.setSelectionFromTop(pos, top);
						}
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if (scrollListType == kindRemote) {
					Logger.getInstance().debugLog("scrollListType = scrollListIcon onScroll");
					View c = view.getChildAt(0);
					if (c != null) {
						int top = c.getTop();
						downloadList.setSelectionFromTop(firstVisibleItem, top);
					}
				}
			}
		});
	}

	@Override
	public void onStart() {
		super.onStart();
		initOnStart();
	}

	private void initOnStart() {
		// onStart runs on every return to the foreground; the non-null activity marks setup as
		// done, so views and listeners are wired only once.
		if (activity != null) {
			return;
		}
		activity = getActivity();
		// Must exist before forwardTouch can feed it events.
		gestureDetector = new GestureDetector(activity, this);
		findViews();
		// Read before the first load result arrives, so refreshSortedList sees the saved order;
		// the default is sing time.
		sortOrder = Prefs.getString("TYPE_SORT_NAME", AppUtils.getStringRes(R.string.sort_by_sing_time));
		// Receives download events until onDestroy clears it.
		DownloadManager.getInstance().setListener(this);
		// requestedTab values 1 and 2 coincide with taskLoadLocal and taskLoadRemote, so tab 1
		// loads the TextLoader list and tab 2 the downloaded list.
		if (requestedTab == taskLoadLocal) {
			loadLocalList();
		} else if (requestedTab == taskLoadRemote) {
			loadRemoteList();
		}
	}

	private void updateEmptyTip() {
		if (emptyTipView != null) {
			String tip = getResources().getString(R.string.no_local_song);
			// On API 30 and up without all-files access, the tip asks for that permission instead
			// of saying there are no songs.
			if (Build.VERSION.SDK_INT >= 30 && !Environment.isExternalStorageManager()) {
				tip = getResources().getString(R.string.no_local_import_permission);
			}
			emptyTipView.setText(tip);
		}
	}

	private void switchTab(int tab) {
		if (currentTab == tab) {
			return;
		}
		// Any empty tip from the old tab is hidden; the load that follows decides whether to show
		// it again.
		if (emptyTipView != null && emptyTipView.getVisibility() == 0) {
			emptyTipView.setVisibility(8);
		}
		if (tab == 1) {
			accompanyList.setVisibility(0);
			downloadList.setVisibility(8);
			iconList.setVisibility(8);
			// The letter side bar is hidden on tab 1; on tab 2, refreshSortedList sets it
			// according to the sort order.
			sideBar.setVisibility(8);
			accompanyTab.setBackgroundResource(R.drawable.local_accompany_select);
			downloadTab.setBackgroundResource(R.drawable.already_download_default);
			sortIcon.setImageResource(R.drawable.app_ktvhall_didsongs_sorte_p_0);
		} else if (tab == 2) {
			accompanyList.setVisibility(8);
			downloadList.setVisibility(0);
			iconList.setVisibility(0);
			accompanyTab.setBackgroundResource(R.drawable.local_accompany_default);
			downloadTab.setBackgroundResource(R.drawable.already_download_select);
			sortIcon.setImageResource(R.drawable.app_ktvhall_didsongs_sorte_p_1);
		}
		currentTab = tab;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.iv_accompany) {
			requestedTab = 1;
			// requestedTab is set even when already on tab 1, so later loads follow the user's
			// last tap.
			if (currentTab == 1) {
				return;
			}
			switchTab(1);
			resetSlide();
			loadLocalList();
		} else if (id == R.id.iv_download) {
			requestedTab = 2;
			// A second tap on the active downloaded tab opens the sort menu instead.
			if (currentTab == 2) {
				showSortMenu();
				return;
			}
			switchTab(2);
			resetSlide();
			// Already loaded songs are reused; only an empty or never loaded list triggers a fresh
			// load.
			if (songs == null || (songs != null && songs.size() <= 0)) {
				loadRemoteList();
			} else {
				showDownloadLists();
			}
		}
	}

	private void showDownloadLists() {
		downloadList.setVisibility(0);
		iconList.setVisibility(0);
		// Two adapters share the same songs list, one drawing the text rows and one the icon
		// column. Only the text one gets the button listener and select mode.
		downloadAdapter = new LocalSongAdapter(activity, songs, downloadList, this, this, false);
		downloadAdapter.setListener(this);
		downloadAdapter.setIconMode(false);
		iconAdapter = new LocalSongAdapter(activity, songs, iconList, this, this, false);
		iconAdapter.setIconMode(true);
		downloadList.setAdapter(downloadAdapter);
		iconList.setAdapter(iconAdapter);
		// Applies the saved order, which may replace songs; the result is then set on both
		// adapters.
		refreshSortedList();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		selectionListener = null;
		// Drops the DownloadManager listener so events no longer reach this fragment.
		DownloadManager.getInstance().setListener(null);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Positions index songs directly, which works because both lists show the same list in the
		// same order.
		if (parent.getId() == R.id.lv_download) {
			// In select mode a tap flips the entry's selection and moves selectedCount by one;
			// String entries are left alone.
			if (selectMode) {
				if (songs.get(position) == null) {
					return;
				}
				if (songs.get(position) instanceof LocalSong2) {
					((LocalSong2) songs.get(position)).selected = !((LocalSong2) songs.get(position)).selected;
					if (((LocalSong2) songs.get(position)).selected) {
						selectedCount++;
					} else {
						selectedCount--;
					}
				} else if (songs.get(position) instanceof ChorusItem) {
					((ChorusItem) songs.get(position)).setSelected(!((ChorusItem) songs.get(position)).isSelected());
					if (((ChorusItem) songs.get(position)).isSelected()) {
						selectedCount++;
					} else {
						selectedCount--;
					}
				}
				if (iconAdapter != null) {
					iconAdapter.notifyDataSetChanged();
				}
				if (selectionListener != null) {
					selectionListener.onSelectionChanged(songs.size(), selectedCount);
				}
				return;
			}
			// Out of select mode only tab 2 opens anything. Songs with permission 1 or -1 are
			// ignored, other downloaded songs open SongRankActivity, and chorus entries open
			// ChorusPartakeActivity.
			if (currentTab == 2) {
				try {
					if (songs.get(position) instanceof LocalSong2) {
						LocalSong2 item = (LocalSong2) songs.get(position);
						if (item == null) {
							MessageHelper.showWarningToast(AppUtils.getStringRes(R.string.song_no_exit));
							return;
						} else if (item.permission == 1 || item.permission == -1) {
							return;
						} else {
							SongRankActivity.launch(activity, item.songId, item.toSong(), item.sourceUrl);
						}
					} else if (songs.get(position) instanceof ChorusItem) {
						ChorusItem item = (ChorusItem) songs.get(position);
						if (item == null) {
							MessageHelper.showWarningToast(AppUtils.getStringRes(R.string.song_no_exit));
							return;
						}
						ChorusPartakeActivity.launch(activity, item.getId(), null, null);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return;
		}
		// On the icon column, taps matter only in select mode and use the same toggle as above.
		if (parent.getId() == R.id.lv_icon && selectMode) {
			if (songs.get(position) == null) {
				return;
			}
			if (songs.get(position) instanceof LocalSong2) {
				((LocalSong2) songs.get(position)).selected = !((LocalSong2) songs.get(position)).selected;
				if (((LocalSong2) songs.get(position)).selected) {
					selectedCount++;
				} else {
					selectedCount--;
				}
			} else if (songs.get(position) instanceof ChorusItem) {
				((ChorusItem) songs.get(position)).setSelected(!((ChorusItem) songs.get(position)).isSelected());
				if (((ChorusItem) songs.get(position)).isSelected()) {
					selectedCount++;
				} else {
					selectedCount--;
				}
			}
			if (iconAdapter != null) {
				iconAdapter.notifyDataSetChanged();
			}
			if (selectionListener != null) {
				selectionListener.onSelectionChanged(songs.size(), selectedCount);
			}
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// A long press is a shortcut to delete one entry: it marks the entry selected without
		// changing selectedCount and opens the confirm dialog.
		if (!(songs.get(position) instanceof String) && currentTab == 2 && songs != null && !selectMode) {
			longPressIndex = position;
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
				return false;
			}
		}
		return false;
	}

	private void showDeleteDialog() {
		// The listener reads fields, not locals, so reusing the first dialog with its first
		// listener behaves the same on later calls.
		ConfirmDialog2.ConfirmDialogListener listener = new ConfirmDialog2.ConfirmDialogListener() {
			@Override
			public void onConfirm() {
				// Starts task 3, which removes the selected downloads in the background and then
				// drops them from the list.
				deleteDialog.dismiss();
				longPressIndex = -1;
				loadData(taskDelete);
			}

			@Override
			public void onCancel(boolean byUser) {
				deleteDialog.dismiss();
				// Cancel only undoes the long-pressed entry; selections made in select mode are
				// kept.
				if (songs == null || longPressIndex == -1) {
					return;
				}
				if (songs.get(longPressIndex) instanceof LocalSong2) {
					((LocalSong2) songs.get(longPressIndex)).selected = false;
				} else if (songs.get(longPressIndex) instanceof ChorusItem) {
					((ChorusItem) songs.get(longPressIndex)).setSelected(false);
				}
				longPressIndex = -1;
			}
		};
		// The dialog is built once and reused.
		if (deleteDialog == null) {
			deleteDialog = new ConfirmDialog2(activity, listener, 1);
			deleteDialog.setPositiveText("确定").setMessage("您确定要删除所选的伴奏吗？");
			deleteDialog.show();
		} else {
			deleteDialog.show();
		}
	}

	private void slideBy(int dx) {
		// Moves the panel by dx and clamps it to 0..maxLeftMargin. With maxLeftMargin 64, a margin
		// of 60 plus dx 10 becomes 64.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) slideLayout.getLayoutParams();
		params.leftMargin += dx;
		if (params.leftMargin >= maxLeftMargin) {
			params.leftMargin = maxLeftMargin;
		} else if (params.leftMargin <= 0) {
			params.leftMargin = 0;
		}
		slideLayout.setLayoutParams(params);
		// Fade and select mode follow every move, not just the release.
		applySlideAlpha(params);
		updateSelectMode(params);
	}

	private void startSlideAnimation(boolean toStart) {
		// Cancels any running animation before a new one starts, so only one runnable steps the
		// margin.
		if (slideHandler != null && slideRunnable != null) {
			slideHandler.removeCallbacks(slideRunnable);
			slideHandler = null;
		}
		slideHandler = new Handler(Looper.getMainLooper());
		slideRunnable = new Runnable() {
			@Override
			public void run() {
				// Reposts itself first so the animation keeps ticking every 10 ms; endSlide
				// removes that pending post when an edge is reached.
				slideHandler.postDelayed(slideRunnable, 10L);
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) slideLayout.getLayoutParams();
				if (toStart) {
					// Closing clears every selection on each step.
					clearSelection();
					// Steps 10 pixels per tick. From a margin of 25 it goes to 15, then 5, then
					// clamps to 0 and ends.
					params.leftMargin -= 10;
					if (params.leftMargin > 0) {
						slideLayout.setLayoutParams(params);
					} else {
						params.leftMargin = 0;
						slideLayout.setLayoutParams(params);
						endSlide();
					}
				} else {
					params.leftMargin += 10;
					// Opening with max 64: a margin of 50 goes to 60, then 70 exceeds the max, so
					// it clamps to 64 and ends.
					if (params.leftMargin <= maxLeftMargin) {
						slideLayout.setLayoutParams(params);
					} else {
						params.leftMargin = maxLeftMargin;
						slideLayout.setLayoutParams(params);
						endSlide();
					}
				}
				applySlideAlpha(params);
				updateSelectMode(params);
			}
		};
		slideHandler.postDelayed(slideRunnable, 10L);
	}

	@SuppressLint("NewApi")
	private void applySlideAlpha(RelativeLayout.LayoutParams params) {
		// Integer division comes first. With maxLeftMargin 64 and margin 32, 32000 / 64 = 500,
		// times 0.001 gives 0.5, and the listener also gets 0.5. The icon column is invisible when
		// closed and fully shown when fully open.
		double alpha = ((params.leftMargin * 1000) / maxLeftMargin) * 0.001d;
		iconList.setAlpha((float) alpha);
		if (selectionListener != null) {
			selectionListener.onSlideAlpha(1.0f - ((float) alpha));
		}
	}

	private void updateSelectMode(RelativeLayout.LayoutParams params) {
		// Half way is the switch point: with max 64, a margin of 33 enters select mode and 32
		// leaves it.
		if (params.leftMargin > maxLeftMargin / 2) {
			selectMode = true;
		} else {
			selectMode = false;
		}
		if (downloadAdapter != null) {
			downloadAdapter.setSelectMode(selectMode);
		}
	}

	private void onSlideRelease() {
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) slideLayout.getLayoutParams();
		int left = params.leftMargin;
		// A release between the ends animates to the nearer one: up to half closes, above half
		// opens.
		if (left != 0 && left != maxLeftMargin) {
			if (left > 0 && left <= maxLeftMargin / 2) {
				startSlideAnimation(true);
			} else if (left > maxLeftMargin / 2 && left < maxLeftMargin) {
				startSlideAnimation(false);
			}
		} else {
			// At rest at an end the slide is over. At 0 selections are cleared, and item clicks
			// are restored in either case.
			if (left == 0) {
				clearSelection();
			}
			sliding = false;
			downloadList.setOnItemClickListener(this);
			iconList.setOnItemClickListener(this);
		}
	}

	private void endSlide() {
		// Called from inside the runnable after it has reposted itself, so removing callbacks here
		// cancels that next tick.
		if (slideHandler != null && slideRunnable != null) {
			slideHandler.removeCallbacks(slideRunnable);
			slideHandler = null;
		}
		sliding = false;
		downloadList.setOnItemClickListener(this);
		iconList.setOnItemClickListener(this);
	}

	private void clearSelection() {
		// Called on each closing animation tick, on resets and after a load; selectedCount is
		// zeroed before the entries are cleared.
		selectedCount = 0;
		if (songs != null && songs.size() > 0) {
			for (int i = 0; i < songs.size(); i++) {
				if (songs.get(i) instanceof LocalSong2) {
					((LocalSong2) songs.get(i)).selected = false;
				} else if (songs.get(i) instanceof ChorusItem) {
					((ChorusItem) songs.get(i)).setSelected(false);
				}
			}
		}
		// The adapter refresh is posted to the main thread.
		HeroApplication.postToMainThread(() ->
				notifyAdapters()
		);
	}

	private void notifyAdapters() {
		if (iconAdapter != null) {
			iconAdapter.notifyDataSetChanged();
		}
		if (selectionListener != null) {
			// total counts every entry of songs, String entries included.
			int total = songs != null ? songs.size() : 0;
			selectionListener.onSelectionChanged(total, selectedCount);
		}
	}

	private void showSortMenu() {
		// The popup is built once; its items and the highlighted choice are refreshed on every
		// show.
		if (sortPopup == null) {
			sortPopup = new BackgroundItem(getActivity(), this);
		}
		sortPopup.setItems(buildSortOptions());
		sortPopup.setSelectedItem(sortOrder);
		sortPopup.show();
		sortPopup.setAnchorView(sortIcon);
		// Turned back to 0 by onSortDismiss.
		sortIcon.setRotation(180.0f);
	}

	private void loadData(int type) {
		// Pipeline shared by loads and deletion: the pre step shows the spinner, the async step
		// builds a Message with createMessage, and the callback applies it via handleResult.
		WeakAsyncTask.Companion.<DownloadedSongsFragment, Message>of(this)
			.withPreExecute(f -> {
				finishLoadStep(type, f);
			})
			.withAsyncExec(f -> {
				return createMessage(type, f);
			})
			.withCallback((frag, msg) -> {
				handleResult(frag, msg);
			})
			.start();
	}

	private static void handleResult(DownloadedSongsFragment frag, Message msg) {
		// Results are dropped when the host BaseActivity is finishing or destroyed, so views of a
		// closing screen are not touched; other hosts pass.
		if (frag.activity != null && frag.activity instanceof BaseActivity && (frag.activity.isFinishing() || ((BaseActivity) frag.activity).destroyed)) {
			return;
		}
		frag.hideLoading();
		frag.handleMessage(msg);
	}

	private void finishLoadStep(int type, DownloadedSongsFragment fragment) {
		if (type == taskLoadLocal) {
			// Only task 1 hides the empty tip up front.
			fragment.emptyTipView.setVisibility(8);
		}
		fragment.showLoading();
	}

	private Message createMessage(int type, DownloadedSongsFragment fragment) {
		switch (type) {
			// Task 1 fetches the TextLoader list and task 2 the DownloadManager list, matching
			// what loadLocalList and loadRemoteList start. Unknown types give null, which
			// handleMessage ignores.
			case taskLoadLocal:
				return fragment.loadRemoteSongs();
			case taskLoadRemote:
				return fragment.loadLocalSongs();
			case taskDelete:
				return fragment.buildDeleteMessage();
			default:
				return null;
		}
	}

	private void loadRemoteList() {
		loadData(taskLoadRemote);
	}

	private void loadLocalList() {
		loadData(taskLoadLocal);
	}

	/**
	 * Runs in the callback after the background removal. It walks songs from the end, so removing
	 * an entry does not shift entries still to visit, and it deletes each removed entry's record
	 * through CrashInit.
	 */
	private void deleteSelected() {
		if (songs != null && songs.size() > 0) {
			for (int i = songs.size() - 1; i >= 0; i--) {
				if (songs.get(i) instanceof LocalSong2) {
					if (((LocalSong2) songs.get(i)).selected) {
						CrashInit.getInstance().deleteRecord(((LocalSong2) songs.get(i)).songId);
						songs.remove(i);
					}
				} else if (songs.get(i) instanceof ChorusItem && ((ChorusItem) songs.get(i)).isSelected()) {
					CrashInit.getInstance().deleteRecord(((ChorusItem) songs.get(i)).getSongId());
					songs.remove(i);
				}
			}
		}
		selectedCount = 0;
		// An emptied list switches to the empty tip and resets the host's fade to 1.
		if (songs != null && songs.size() == 0) {
			refresh();
			if (selectionListener != null) {
				selectionListener.onSlideAlpha(1.0f);
			}
		}
		if (selectionListener != null) {
			selectionListener.onSelectionChanged(songs.size(), selectedCount);
		}
		refreshSortedList();
	}

	private Message loadRemoteSongs() {
		Message msg = Message.obtain();
		// -1000 matches no case in handleMessage, so it marks a result to ignore.
		msg.what = -1000;
		// The tab is read before and after the load. If the user switched tabs meanwhile, the
		// message stays -1000 and is dropped, though remoteSongs has already been replaced.
		int type = currentTab;
		if (remoteSongs != null) {
			remoteSongs.clear();
		}
		remoteSongs = TextLoader.getInstance().loadSongs("");
		if (type == currentTab) {
			if (remoteSongs != null && remoteSongs.size() > 0) {
				msg.what = stateWithData;
			} else {
				msg.what = stateEmpty;
			}
		}
		return msg;
	}

	private Message loadLocalSongs() {
		Message msg = Message.obtain();
		msg.what = -1000;
		int type = currentTab;
		// Uses the same tab check as loadRemoteSongs; the loaded list travels in msg.obj.
		ArrayList<Object> loaded = DownloadManager.getInstance().searchDownloaded("");
		if (type == currentTab) {
			msg.obj = loaded;
			msg.what = msgLocalLoaded;
		}
		return msg;
	}

	private Message buildDeleteMessage() {
		// Only calls the download managers; songs itself is changed later in deleteSelected.
		// Finished songs (state 3) are removed, unfinished ones have their download cancelled, and
		// chorus entries are removed by id.
		if (songs != null && songs.size() > 0) {
			for (int i = songs.size() - 1; i >= 0; i--) {
				if (songs.get(i) instanceof LocalSong2) {
					if (((LocalSong2) songs.get(i)).selected) {
						if (((LocalSong2) songs.get(i)).state == 3) {
							DownloadManager.getInstance().removeDownloaded(((LocalSong2) songs.get(i)).songId);
						} else {
							DownloadManager.getInstance().cancelDownload(((LocalSong2) songs.get(i)).songId);
						}
					}
				} else if (songs.get(i) instanceof ChorusItem && ((ChorusItem) songs.get(i)).isSelected()) {
					ChorusDownloader.getInstance().removeDownloaded(((ChorusItem) songs.get(i)).getId());
				}
			}
		}
		Message msg = Message.obtain();
		msg.what = msgDeleteDone;
		return msg;
	}

	private ArrayList<TuningItem> buildSortOptions() {
		ArrayList<TuningItem> list = new ArrayList<>();
		// The option strings are also the values stored as sortOrder and compared in
		// refreshSortedList.
		list.add(new TuningItem(AppUtils.getStringRes(R.string.sort_by_singer_name), true));
		list.add(new TuningItem(AppUtils.getStringRes(R.string.sort_by_song_name), true));
		list.add(new TuningItem(AppUtils.getStringRes(R.string.sort_by_download_time), false));
		list.add(new TuningItem(AppUtils.getStringRes(R.string.sort_by_sing_time), false));
		return list;
	}

	private void handleMessage(Message msg) {
		if (msg == null) {
			return;
		}
		switch (msg.what) {
			case stateWithData:
				// Tab 1 results: the list is shown either way, and the empty tip reflects whether
				// any songs came back.
				showAccompanyList();
				emptyTipView.setVisibility(8);
				break;
			case stateEmpty:
				showAccompanyList();
				emptyTipView.setVisibility(0);
				updateEmptyTip();
				break;
			case msgLocalLoaded:
				// Tab 2 result: the new list replaces songs, loses any selection and is ordered by
				// the comparator. It is then either shown with the saved order applied or replaced
				// by the empty tip.
				songs = (ArrayList<Object>) msg.obj;
				clearSelection();
				sortSongs();
				if (songs != null && songs.size() > 0) {
					hideTip();
					showDownloadLists();
				} else {
					refresh();
				}
				break;
			case msgDeleteDone:
				deleteSelected();
				break;
		}
	}

	private void showAccompanyList() {
		if (accompanyAdapter == null) {
			// Created once; later results reuse it through setData.
			accompanyAdapter = new SongListAdapter(getActivity(), remoteSongs, accompanyList, this, null, false, false, null);
		}
		accompanyAdapter.setData(remoteSongs);
		accompanyList.setAdapter(accompanyAdapter);
		accompanyList.setVisibility(0);
	}

	private void sortSongs() {
		if (songs != null && songs.size() > 0) {
			if (comparator == null) {
				comparator = new SongOrderComparator();
			}
			Collections.sort(songs, comparator);
		}
	}

	@Override
	public void refresh() {
		// Empty state for tab 2: both lists are hidden and the no-data tip is shown. It is also
		// the RefreshListener callback.
		downloadList.setVisibility(8);
		iconList.setVisibility(8);
		showTip(AppUtils.getStringRes(R.string.download_no_data));
	}

	private void showTip(String text) {
		emptyTipView.setVisibility(0);
		emptyTipView.setText(text);
	}

	private void hideTip() {
		emptyTipView.setVisibility(8);
	}

	private void showLoading() {
		loadingView.setVisibility(0);
	}

	private void hideLoading() {
		loadingView.setVisibility(8);
	}

	@Override
	public void onSongReady(Song s) {
		if (downloadAdapter != null) {
			downloadAdapter.updateSong(s);
		}
	}

	@Override
	public void onSongProgress(Song s, int position) {
		// Progress redraws are skipped while downloadList is dragged or flung, judged by the last
		// state recorded on tab 2.
		if (lastScrollState != 1 && lastScrollState != 2 && downloadAdapter != null) {
			downloadAdapter.updateProgress(s, position);
		}
	}

	@Override
	public void onSongFinished(Song s) {
		if (s != null) {
			// The finished song joins the finished group, so the comparator and the chosen order
			// are applied again.
			markDownloaded(s.getSongId());
			sortSongs();
			refreshSortedList();
		}
	}

	@Override
	public void onSongPaid(String songId) {
	}

	@Override
	public void onArtistClick(Song s) {
		if (s != null) {
			// A song with a user id opens that user's space; otherwise the song list for its type
			// opens.
			String userId = s.userId;
			if (userId != null) {
				UserSpaceInfoActivity.startUserSpace(activity, userId);
			} else {
				SongListActivity.startSongList(activity, s.getTypeId(), s.getTitle(), null, false);
			}
		}
	}

	/**
	 * Public entry for touch events from the host; they drive the panel slide in onScroll and are
	 * ignored until onStart has created the detector.
	 */
	public void forwardTouch(MotionEvent event) {
		if (gestureDetector != null) {
			gestureDetector.onTouchEvent(event);
		}
	}

	private void markDownloaded(String songId) {
		// Updates only the first LocalSong2 with that id. State 3 is the finished state tested by
		// the comparator and the delete step, and downloadTime becomes seconds since the epoch as
		// a decimal string.
		if (songId != null && songId.trim().length() > 0 && songs != null && songs.size() > 0) {
			for (int i = 0; i < songs.size(); i++) {
				if ((songs.get(i)) instanceof LocalSong2 && songId.equals(((LocalSong2) songs.get(i)).songId)) {
					((LocalSong2) songs.get(i)).state = 3;
					((LocalSong2) songs.get(i)).downloadTime = "" + System.currentTimeMillis() / 1000;
					return;
				}
			}
		}
	}

	private void refreshSortedList() {
		// Does nothing until the side bar exists and songs has loaded. Each order asks
		// SongListManager for a list built with that order's code and takes it as the new songs.
		if (sortOrder != null && songs != null && sideBar != null) {
			if (sortOrder.equals(AppUtils.getStringRes(R.string.sort_by_singer_name))) {
				songs = SongListManager.getInstance().groupByInitial(songs, 20);
				// The letter side bar is shown only for the two name orders.
				sideBar.setVisibility(0);
			} else if (sortOrder.equals(AppUtils.getStringRes(R.string.sort_by_song_name))) {
				songs = SongListManager.getInstance().groupByInitial(songs, 21);
				sideBar.setVisibility(0);
			} else if (sortOrder.equals(AppUtils.getStringRes(R.string.sort_by_download_time))) {
				songs = SongListManager.getInstance().sortSongs(songs, 22);
				sideBar.setVisibility(8);
			} else if (sortOrder.equals(AppUtils.getStringRes(R.string.sort_by_sing_time))) {
				songs = SongListManager.getInstance().sortSongs(songs, 23);
				sideBar.setVisibility(8);
			}
			Logger.getInstance().debugLog("downLoadList size = " + songs.size());
			// Both adapters receive the same new list so positions stay aligned.
			if (downloadAdapter != null) {
				downloadAdapter.setData(songs);
				downloadAdapter.notifyDataSetChanged();
			}
			if (iconAdapter != null) {
				iconAdapter.setData(songs);
				iconAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * deselect true clears everything; false marks every LocalSong2 and ChorusItem and counts
	 * them. Example: a String header, one song and one chorus item give selectedCount 2 and a
	 * reported total of 3.
	 */
	public void selectAll(boolean deselect) {
		if (deselect) {
			clearSelection();
		} else if (songs != null && songs.size() > 0) {
			selectedCount = 0;
			for (int i = 0; i < songs.size(); i++) {
				if (songs.get(i) instanceof LocalSong2) {
					((LocalSong2) songs.get(i)).selected = true;
					selectedCount++;
				} else if (songs.get(i) instanceof ChorusItem) {
					((ChorusItem) songs.get(i)).setSelected(true);
					selectedCount++;
				}
			}
			if (iconAdapter != null) {
				iconAdapter.notifyDataSetChanged();
			}
		}
		if (selectionListener != null) {
			int total = songs != null ? songs.size() : 0;
			selectionListener.onSelectionChanged(total, selectedCount);
		}
	}

	public void confirmDelete() {
		int selectedTotal = 0;
		for (int i = 0; i < songs.size(); i++) {
			// An entry counts when it is a selected LocalSong2 or a selected ChorusItem; String
			// entries never count.
			if (songs.get(i) instanceof LocalSong2 ? ((LocalSong2) songs.get(i)).selected : (songs.get(i) instanceof ChorusItem && ((ChorusItem) songs.get(i)).isSelected())) {
				selectedTotal++;
			}
		}
		// The dialog opens only when at least one entry is selected; otherwise a failure toast is
		// shown.
		if (selectedTotal > 0) {
			showDeleteDialog();
		} else {
			MessageHelper.showFailToast("请选择要删除的伴奏！");
		}
	}

	public void resetSlide() {
		// Snaps the panel closed without animation, then clears the selection, restores the host's
		// fade and leaves select mode.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) slideLayout.getLayoutParams();
		params.leftMargin = 0;
		slideLayout.setLayoutParams(params);
		clearSelection();
		if (selectionListener != null) {
			selectionListener.onSlideAlpha(1.0f);
		}
		selectMode = false;
		if (downloadAdapter != null) {
			downloadAdapter.setSelectMode(false);
		}
	}
}
