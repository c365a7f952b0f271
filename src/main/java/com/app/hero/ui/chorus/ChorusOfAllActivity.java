/*
 * Shows choruses in four tabs (hall, friends, led by the user, joined by the user), with a search
 * mode on top, a pull-to-refresh list and a "load more" footer. Each load runs on a background
 * WeakAsyncTask whose worker fills the list fields and returns a Message, and a static dispatch
 * method hands that Message to handleMessage on the UI thread to update the views. Tab code,
 * search flag, page counters and lists are fields shared between the workers and the UI code, so a
 * worker reads whatever tab is current when it runs. Hall and friend tabs use ChorusItem2 lists
 * with ChorusSongAdapter; the two personal tabs use ChorusInfo lists with ChorusListAdapter and
 * allow deletion by long press.
 */
package com.app.hero.ui.chorus;

import java.util.Set;

import app.util.AppUtils;
import app.util.DialogManager;
import app.util.EditTextHelper;
import app.util.MessageHelper;
import app.util.SecureFileUtils;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.note.image.KeyboardUtil;
import app.util.Prefs;

import com.app.hero.ui.R;
import com.app.hero.ui.context.SwipeBackActivity;
import com.app.hero.ui.customview.CustomEditText;
import com.app.hero.ui.customview.OnSideSelectedListener;
import com.app.hero.ui.customview.PullListView;
import com.app.hero.ui.player.kt.PriviNixDownloadActivity;

import java.util.ArrayList;
import java.util.List;

import app.dialog.ActionMenu;
import app.dialog.ConfirmDialog;
import app.dialog.ItemSelectListener;

import bean.MenuOption;

import exception.DataException;
import exception.NetworkException;

import chorus.ChorusInfo;
import chorus.ChorusItem2;
import app.chorus.ChorusSearchPage;

import t4.AnalyticsTracker;

import u4.ChorusListAdapter;
import u4.ChorusSongAdapter;

import v4.ChorusApi;
import v4.FriendSongApi;
import v4.HallSongApi;
import v4.LoginPrompt;
import songmenu.SongMenuDialog;

import playmode.PlayMode;
import playmode.PlayModeManager;

import app.api.ServerApi;

import app.chorus.download.UserSession;

import app.async.WeakAsyncTask;

import app.callback.TaskCallback;

/**
 * 全部合唱
 */
public class ChorusOfAllActivity extends SwipeBackActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener, AbsListView.OnScrollListener,
		PullListView.OnRefreshListener, AnalyticsTracker,
		OnSideSelectedListener, AdapterView.OnItemLongClickListener {

	/**
	 * Pull-to-refresh list; the click handlers treat position 0 as a non-data row and map list
	 * position p to data index p - 1.
	 */
	private PullListView listView;
	/**
	 * Footer text, shown after a next-page failure; tapping it swaps back to moreLayout and
	 * retries the next page.
	 */
	private TextView moreText;
	/**
	 * Footer progress row; while it is VISIBLE, scrolling to the end triggers the next page, and
	 * it is set INVISIBLE once there is no more data.
	 */
	private LinearLayout moreLayout;
	private LinearLayout progressLayout;
	/**
	 * Empty or error message; showErrorMsg shows it and hides listViewLayout, so the two are never
	 * visible together.
	 */
	private TextView errorMsgView;
	private LinearLayout listViewLayout;
	//拿到合唱，显示成功的消息
	private final int loadSuccessWhat = 100;
	/**
	 * Next page of the current tab loaded; msg.obj carries the page, which appendHallPage adds on
	 * the UI thread.
	 */
	private final int appendSuccessWhat = 101;
	//拿到合唱的数据为null
	private final int loadEmptyWhat = 102;
	/**
	 * First-page or refresh network failure; the list area is replaced by a network message.
	 */
	private final int networkErrorWhat = 103;
	//刷新成功的消息
	private final int refreshSuccessWhat = 104;
	/**
	 * Also used for a network failure on a next page and on delete. Its handler keeps the
	 * rows and shows a retry footer.
	 */
	private final int searchNetErrorWhat = 105;
	/**
	 * Next page came back null or raised DataException; handled together with searchAppendFailWhat
	 * by showing a retry footer while keeping the rows.
	 */
	private final int appendFailWhat = 107;
	//搜索成功的消息
	private final int searchSuccessWhat = 109;
	//搜索结果为空的消息
	private final int searchEmptyWhat = 110;
	/**
	 * Next search page loaded, carried in msg.obj.
	 */
	private final int searchAppendSuccessWhat = 111;
	/**
	 * Next search page failed; any exception in fetchSearchNext also maps here.
	 */
	private final int searchAppendFailWhat = 112;

	/**
	 * Set when a page returns fewer rows than AppUtils.defaultTextSize; loadMore then does nothing
	 * and the footer is hidden. Cleared by resetPagingFlag and onRefresh.
	 */
	private boolean noMoreData = false;
	/**
	 * Guards against two next-page tasks running at once; cleared in dispatchLoadMoreResult.
	 */
	private boolean loadingMore = false;
	/**
	 * Same guard for search pages; cleared in dispatchSearchMoreResult.
	 */
	private boolean loadingMoreSearch = false;
	/**
	 * Set when a search page reports hasMore false or returns a short page.
	 */
	private boolean noMoreSearch = false;


	/**
	 * Tab codes. Hall and friend share the ChorusItem2 lists and adapter; TYPE_MY_LEADER and
	 * TYPE_MY_JOIN share the ChorusInfo lists. Only the hall tab loads without a user id.
	 */
	private final int TYPE_HALL = 0;
	private final int TYPE_FRIEND = 1;
	private final int TYPE_MY_LEADER = 2;
	private final int TYPE_MY_JOIN = 3;

	/**
	 * Current tab; the fetch methods read it on the worker thread to choose the API.
	 */
	private int chorusType = TYPE_HALL;
	/**
	 * Selects the search lists over the normal lists in the click handlers and footer loading. Set
	 * by search(); cleared when the query box is emptied or the tab changes.
	 */
	private boolean searching = false;

	/**
	 * Title from the intent; initTitleBar falls back to a string resource when it is null or
	 * blank.
	 */
	private String title = null;

	/**
	 * Login prompt area shown by checkLogin; while it is visible, search() does nothing on
	 * non-hall tabs.
	 */
	private LinearLayout loginLayout;
	private LinearLayout contentLayout;

	/**
	 * Tab button rows: the live-room variant has only hall and friend buttons, and initListViews
	 * shows exactly one of the two roots.
	 */
	private LinearLayout liveChouseBtnRootLayout = null;
	private LinearLayout chouseBtnRootLayout = null;
	private LinearLayout chouseBtnLayout = null;
	private LinearLayout liveChouseBtnLayout = null;
	private TextView liveChorusHallView = null;
	private TextView liveChorusFriendView = null;

	/**
	 * Inflated by initFooter and attached by initListViews, so initFooter must run first.
	 */
	private View footerView = null;

	private HallSongApi hallSongApi = null;
	private FriendSongApi friendSongApi = null;
	private ChorusApi chorusApi = null;
	/**
	 * In the live room, songs picked from the hall list are added to this dialog instead of being
	 * downloaded.
	 */
	private SongMenuDialog chorusDownloader = null;

	/**
	 * Unfiltered rows for hall and friend tabs; replaced by first-page and refresh fetches,
	 * extended by appendHallPage.
	 */
	private ArrayList<ChorusItem2> hallSongs = null;
	/**
	 * Unfiltered rows for the two personal tabs, with the same life cycle as hallSongs.
	 */
	private List<ChorusInfo> chorusList = null;

	/**
	 * Search rows for hall and friend tabs, rebuilt by fetchSearchFirst and extended by
	 * appendSearchPage.
	 */
	private ArrayList<ChorusItem2> searchSongs = null;
	private List<ChorusInfo> searchChorusList = null;

	/**
	 * Built anew by showHallList on each first load or refresh; refreshHallAdapter,
	 * refreshSearchAdapter and refreshList only update it once it exists, so both modes share one
	 * adapter instance.
	 */
	private ChorusSongAdapter hallAdapter = null;
	private ChorusListAdapter chorusAdapter = null;

	/**
	 * Read from UserSession at creation, after login and in onResume; null or blank means not
	 * logged in.
	 */
	private String userId = null;
	/**
	 * Last page loaded, starting at 1. A next-page fetch asks for pageIndex + 1 and appendHallPage
	 * increments it only after success: after page 1, loadMore fetches page 2 and a successful
	 * append sets pageIndex to 2.
	 */
	private int pageIndex = 1;
	/**
	 * Last search page loaded, following the same rule via fetchSearchNext and appendSearchPage.
	 */
	private int searchPageIndex = 1;
	/**
	 * Set on long press: the chorus id while searching, the song id otherwise; deleteChorus sends
	 * it to the API.
	 */
	private String selectedSongId;
	/**
	 * Data index (position - 1) of the long-pressed row in searchChorusList or chorusList.
	 */
	private int selectedPosition;

	/**
	 * Query captured by search() and reused for every later search page.
	 */
	private String keyword = null;

	// search box
	private CustomEditText queryEdit;
	private ImageView clearWordIv;

	/** Whether is in live room. */
	private boolean isLiveRoom = false;
	private boolean isFunLinkMicOn = false;
	/**
	 * Created on first use and reused; its message is reset on every show to match the current
	 * tab.
	 */
	private ConfirmDialog deleteDialog;

	/**
	 * Passed to LoginPrompt and matched in onActivityResult to reload after a successful login.
	 */
	private final int LOGIN_REQUEST_CODE = 56;

	
	/**
	 * Fills the title, using the resource title when the extra is blank, and makes the back area
	 * finish the activity.
	 */
	private void initTitleBar( ) {

		TextView titleView = findViewById( R.id.titleTV );
		if( this.title == null || this.title.trim().length() == 0 ) {

			this.title = AppUtils.getStringRes( R.string.CH_title );
		}		
		titleView.setText(this.title);
		
		View backView = findViewById( R.id.topLeftLayout );
		backView.setVisibility(View.VISIBLE);
		backView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				finish();				
			}
		});
	}


	
	/**
	 * Callback of startDeleteChorus. It returns early when the activity is finishing or flagged
	 * destroyed, then dismisses the progress opened by runSafely. A what of 0 (the API return
	 * code) counts as success; any other value, including the -1000 default and
	 * searchNetErrorWhat, shows the failure toast.
	 */
	private void handleDeleteResult(final ChorusOfAllActivity activity,
			Message msg) {

		if (activity.isFinishing() || activity.destroyed) {

			return;
		}

		activity.dismissProgress();

		if (msg == null) {
			return;
		}

		if (msg.what == 0) {
			removeSelectedChorus();
			MessageHelper
					.showSuccessToast(getResources().getString(R.string.del_succ));
		} else {
			MessageHelper
					.showFailToast(getResources().getString(R.string.del_fail));
		}

	}

	/**
	 * Pre-execute step of loadFirstPage: hides the list and error message so only the progress
	 * layout shows while the first page loads.
	 */
	private static void showLoadingState(final ChorusOfAllActivity activity) {

		activity.errorMsgView.setVisibility(View.GONE);

		activity.listViewLayout.setVisibility(View.GONE);
		activity.progressLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Callback of loadFirstPage; drops the result if the activity is finishing or flagged
	 * destroyed.
	 */
	private static void dispatchRefreshResult(
			final ChorusOfAllActivity activity, final Message msg) {

		if (activity.isFinishing() || activity.destroyed) {

			return;
		}

		activity.handleMessage(msg);

	}

	/**
	 * The flag is cleared before the finishing check, so it is released even when the result is
	 * thrown away.
	 */
	private static void dispatchLoadMoreResult(
			final ChorusOfAllActivity activity, final Message msg) {

		activity.loadingMore = false;

		if (activity.isFinishing() || activity.destroyed) {

			return;
		}
		activity.handleMessage(msg);
	}

	private static void dispatchSearchMoreResult(
			final ChorusOfAllActivity activity, final Message msg) {

		activity.loadingMoreSearch = false;

		if (activity.isFinishing() || activity.destroyed) {

			return;
		}
		activity.handleMessage(msg);
	}

	/**
	 * In the live room the song is added to chorusDownloader after DialogManager.requireFeature
	 * grants the feature; elsewhere the download screen opens only after a login check.
	 */
	@Override
	public void addSongToList(final ChorusItem2 chorus) {
		
		if( this.isLiveRoom ) {

			DialogManager.requireFeature(DialogManager.Feature.KLive_AddSong, 
					(dialog, which) -> addSongToList(chorus, dialog, which));			
		}
		else {

			DialogManager.runWithLogin(this, () -> startSongDownload( chorus ));
		}
	}
	
	/**
	 * Opens the download screen only when SecureFileUtils.canUseSong returns true; otherwise
	 * nothing happens here.
	 */
	private void startSongDownload( ChorusItem2 chorus ) {

		if (SecureFileUtils.canUseSong(chorus, chorus, 7)) {
			
			PriviNixDownloadActivity.Launcher.launchWithSongInfo( chorus, this );
		}
	}

	private void addSongToList(ChorusItem2 chorus, DialogInterface dialog,
			int which) {

		this.chorusDownloader.addSong(chorus);
	}

	/**
	 * Left empty because next-page loading is driven from onScrollStateChanged.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	/**
	 * Pull-to-refresh: resets paging to page 1 and refetches the current tab without the
	 * full-screen progress. Refresh is disabled while searching, so this always reloads unfiltered
	 * lists.
	 */
	@Override
	public void onRefresh() {
		
		pageIndex = 1;
		noMoreData = false;
		
		WeakAsyncTask.Companion.<ChorusOfAllActivity, Message>runAsync(this)
				.withAsyncExec(activity -> fetchRefreshWorker(activity))
				.withCallback((activity, msg) -> dispatchReloadResult(activity, msg))
				.start();
	}

	private static Message fetchRefreshWorker(final ChorusOfAllActivity activity) {
		
		return activity.fetchRefresh();
	}

	/**
	 * For any result other than refreshSuccessWhat, including null, the spinner is stopped here;
	 * on success handleMessage stops it after showHallList has rebuilt the list.
	 */
	private static void dispatchReloadResult(final ChorusOfAllActivity activity, final Message msg) {

		if (!activity.isFinishing() && !activity.destroyed
				&& (msg == null || msg.what != activity.refreshSuccessWhat)) {

			activity.listView.refreshComplete();
		}
		
		if (activity.isFinishing() || activity.destroyed) {
			
			return;
		}
		
		activity.handleMessage(msg);
	}

	/**
	 * Only the right-hand drawable of the query box starts a search; other sides are ignored.
	 */
	@Override
	public void onSideSelected(OnSideSelectedListener.Side side) {
		
		switch( side ) {
		
		case RIGHT:
			
			search();			
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// In the live room, row taps do nothing; songs are added through addSongToList instead.
		if( !this.isLiveRoom ) {
			
			switch (this.chorusType) {

			case TYPE_HALL:
			case TYPE_FRIEND:
				// Position 0 is the non-data row, so it is skipped.
				if( position <= 0 ) {
					
					break;
				}
				
				ChorusItem2 item = null;
				if (this.searching) {
	
					// Example: position 3 maps to the third row, index 2.
					item = this.searchSongs != null ? this.searchSongs.get(position - 1) : null;
				} else {
	
					item = this.hallSongs != null ? this.hallSongs.get(position - 1) : null;
				}
				
				if (item != null) {
	
					if (this.chorusType == TYPE_HALL) {// 全部合唱
						hallSongApi.openSong(this, item.songId, item.songName,
								item.singerName);
					} else {// 好友的合唱
						friendSongApi.openFriendSong(this, item.songId,
								item.songName, item.singerName);
					}
				}
				break;
			case TYPE_MY_LEADER:
			case TYPE_MY_JOIN:
				if( position <= 0 ) {
					
					break;
				}
	
				ChorusInfo chorus = null;
				if (this.searching) {
	
					chorus = this.searchChorusList != null ? this.searchChorusList.get(position - 1) : null;
				} else {
	
					chorus = this.chorusList != null ? this.chorusList.get(position - 1) : null;
				}
	
				if (chorus != null) {
	
					if (this.chorusType == TYPE_MY_LEADER) {// 由我发起
	
						Prefs.putString("myLeader", "由我发起");
						chorusApi.openLeaderChorus(this, chorus.getSongId(),
								chorus.getLeaderId(), userId);
					} else {// 我参与发起
						chorusApi.openChorus(this, chorus.getSongId());
					}
				}
				break;
			}
		}
	}



	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {

		// Long press only acts on the personal tabs. It returns true, consuming the press, when a
		// delete menu is shown; otherwise it returns false so normal handling continues.
		switch (this.chorusType) {
	
		case TYPE_HALL:
		case TYPE_FRIEND:
			
			break;
		case TYPE_MY_LEADER:
		case TYPE_MY_JOIN:

			ChorusInfo chorus = null;
			if ( this.searching ) {

				// Bounds check: position must point into the list, e.g. position 5 needs at least
				// 5 entries.
				if ( position > 0 && this.searchChorusList != null && this.searchChorusList.size() > position - 1 ) {

					chorus = this.searchChorusList.get(position - 1);
				}
			} else {

				if ( position > 0 && this.chorusList != null && this.chorusList.size() > position - 1 ) {
					
					chorus = this.chorusList.get(position - 1);
				}
			}

			if (chorus != null) {

				// The id kind stored depends on the mode, matching what deleteChorus and
				// removeSelectedChorus expect.
				if ( this.searching ) {
					this.selectedSongId = chorus.getChorusId();
				} else {
					this.selectedSongId = chorus.getSongId();
				}
				this.selectedPosition = position - 1;

				showDropdownMenu();

				return true;
			}
			break;
		}
		
		return false;
	}

	@Override
	public void onClick(View v) {
	
		boolean isChange = false;
		// Handles the footer retry text, the clear button and the tab buttons; the live and normal
		// buttons for hall and friends map to the same tab codes.
		if (moreText == v && moreText.getVisibility() == View.VISIBLE) {

			moreLayout.setVisibility(View.VISIBLE);
			moreText.setVisibility(View.GONE);
			if( this.searching ) {
				
				loadMoreSearch();
			}
			else {
				
				loadMore();
			}
		
		} else if (v.getId() == R.id.clear_word_iv) {

			if( this.queryEdit != null ) {
				
				// Emptying the box fires searchTextWatcher, which leaves search mode and restores
				// the unfiltered list.
				queryEdit.setText("");
			}
		} else if ( v.getId() == R.id.chorus_hall_view || v.getId() == R.id.live_chorus_hall_view) {

			if (chorusType != TYPE_HALL) {

				isChange = true;
				chorusType = TYPE_HALL;
			}
		} else if ( v.getId() == R.id.chorus_friend_view || v.getId() == R.id.live_chorus_friend_view ) {

			if (chorusType != TYPE_FRIEND) {

				isChange = true;
				chorusType = TYPE_FRIEND;
			}
		} else if (v.getId() == R.id.chorus_mylead_view) {

			if (chorusType != TYPE_MY_LEADER) {

				isChange = true;
				chorusType = TYPE_MY_LEADER;
			}
		} else if (v.getId() == R.id.chorus_mypart_view) {

			if (chorusType != TYPE_MY_JOIN) {

				isChange = true;
				chorusType = TYPE_MY_JOIN;
			}
		}

		// isChange is set only when the tapped tab differs from the current one, so tapping the
		// active tab does not reload.
		if (isChange) {
			switchTab();

			// the hall tab loads without login, the others need a logged-in user
			if (chorusType == TYPE_HALL || checkLogin()) {

				loadFirstPage();
			}
		}

	}

	/**
	 * Returns paging to page 1 with more data assumed.
	 */
	private void resetPagingFlag() {

		pageIndex = 1;
		noMoreData = false;
	}

	/**
	 * Search counterpart of resetPagingFlag.
	 */
	private void resetSearchPaging() {

		searchPageIndex = 1;
		noMoreSearch = false;
	}

	/**
	 * Binds the freshly fetched list for the current tab: an empty or null list shows a
	 * tab-specific message, otherwise a new adapter is created and the listeners are reattached.
	 * Only the personal tabs get the long-press listener.
	 */
	private void showHallList() {

		if (chorusType != TYPE_HALL && chorusType != TYPE_FRIEND) {

			if ( this.chorusList == null || this.chorusList.size() <= 0 ) {

				if (this.chorusType == TYPE_MY_LEADER) {					
					
					errorMsgView.setText(AppUtils.getStringRes( R.string.to_my_down_org_chorus ));
				} else {
					errorMsgView.setText(AppUtils.getStringRes( R.string.privinix_hall_together_chorus ));
				}

				showErrorMsg();
			} else {

				errorMsgView.setVisibility(View.GONE);

				chorusAdapter = new ChorusListAdapter(this.chorusList, this, listView);
				chorusAdapter.chorusType = this.chorusType;
				listView.setAdapter(this.chorusAdapter);
				listView.setOnItemClickListener(this);
				listView.setonRefreshListener(this);
				
				listView.setOnScrollListener(this);
				listView.setOnItemLongClickListener( this );
			}
		} else {

			if (hallSongs == null || hallSongs.size() <= 0) {

				if( this.chorusType == TYPE_HALL ) {					
					
					errorMsgView.setText("暂无可用的合唱");
				}
				else if( this.chorusType == TYPE_FRIEND ) {
					
					errorMsgView.setText(AppUtils.getStringRes( R.string.no_friend_org_chorus ));
				}
				showErrorMsg();
			} else {

				errorMsgView.setVisibility(View.GONE);

				hallAdapter = new ChorusSongAdapter(this.hallSongs, this, listView, this );
				hallAdapter.isLiveRoom = isLiveRoom;
				listView.setAdapter(this.hallAdapter);
				listView.setOnItemClickListener(this);
				listView.setonRefreshListener(this);
				listView.setOnScrollListener(this);
			}
		}
	}

	/**
	 * After an append, pushes the grown unfiltered list into the existing adapter.
	 */
	private void refreshHallAdapter() {

		if (chorusType != TYPE_HALL && chorusType != TYPE_FRIEND) {

			if ( null != chorusAdapter) {

				chorusAdapter.chorusType = this.chorusType;
				chorusAdapter.setData(chorusList);
				chorusAdapter.notifyDataSetChanged();
			}
		} else {

			if ( null != hallAdapter ) {

				hallAdapter.setData(hallSongs);
				hallAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Points the shared adapter at the search lists; refreshList later points it back at the
	 * unfiltered lists.
	 */
	private void refreshSearchAdapter() {

		if (chorusType != TYPE_HALL && chorusType != TYPE_FRIEND) {

			if ( null != chorusAdapter) {

				chorusAdapter.chorusType = this.chorusType;
				chorusAdapter.setData(searchChorusList);
				chorusAdapter.notifyDataSetChanged();
			}
		} else {

			if ( null != hallAdapter ) {

				hallAdapter.setData(searchSongs);
				hallAdapter.notifyDataSetChanged();
			}
		}
	}

	private void showListLayout() {

		if (errorMsgView != null) {

			errorMsgView.setVisibility(View.GONE);
		}

		if (listViewLayout != null) {

			listViewLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Makes the message visible and hides the list area, changing each view only when needed.
	 */
	private void showErrorMsg() {

		if (errorMsgView != null && errorMsgView.getVisibility() == View.GONE) {

			errorMsgView.setVisibility(View.VISIBLE);
		}

		if ( null != listViewLayout && listViewLayout.getVisibility() == View.VISIBLE ) {

			listViewLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * The confirm callback passes a state to onDeleteConfirmed, which deletes only on state 1.
	 */
	private void showDeleteDialog() {

		if (this.deleteDialog == null) {

			this.deleteDialog = new ConfirmDialog(this,
					newState -> onDeleteConfirmed(newState));
			this.deleteDialog.setTitle(AppUtils
					.getStringRes(R.string.dia_prompt_str));
		}

		if (this.chorusType == TYPE_MY_LEADER) {
			this.deleteDialog.setMessage(AppUtils
					.getStringRes(R.string.del_prompt));
		} else {
			this.deleteDialog.setMessage(AppUtils
					.getStringRes(R.string.del_file_prompt));
		}

		this.deleteDialog.setButtons(
				AppUtils.getStringRes(R.string.dia_ok_str),
				AppUtils.getStringRes(R.string.dia_cancel_str));

		this.deleteDialog.show();
	}

	/**
	 * The extra keys written here must match the keys onCreate reads.
	 */
	public static void start(Activity activity, String title,
			boolean isLiveRoom, boolean isFunLinkMicrophoneOn ) {

		final Intent intent = new Intent(activity, ChorusOfAllActivity.class);
		intent.putExtra("title", title);
		intent.putExtra("isLiveRoom", isLiveRoom);
		intent.putExtra("isFunLinkMicrophoneOn", isFunLinkMicrophoneOn);
		activity.startActivity(intent);
	}

	/**
	 * initFooter runs before initListViews because the footer view is attached there. The first
	 * load runs straight away, since the tab starts as hall and needs no login.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.choruse_of_all_activity_layout);
		this.title = getIntent().getStringExtra("title");
		this.isLiveRoom = getIntent().getBooleanExtra("isLiveRoom", false);
		this.isFunLinkMicOn = getIntent().getBooleanExtra(
				"isFunLinkMicrophoneOn", false);

		userId = UserSession.getInstance().getUserId();

		hallSongApi = new HallSongApi();
		friendSongApi = new FriendSongApi();
		chorusApi = new ChorusApi();
		chorusDownloader = new SongMenuDialog(this);

		initSearchBar();
		initFooter();
		initTitleBar();
		initListViews();
		loadFirstPage();
	}

	/**
	 * A search starts from the keyboard search action or from the box's right-hand drawable via
	 * onSideSelected.
	 */
	private void initSearchBar() {

		findViewById(R.id.search_linearlayout).setVisibility(View.VISIBLE);

		queryEdit = (CustomEditText) findViewById(R.id.queryEdit);
		queryEdit.setHint( "请输入合唱歌曲名或昵称" );
		queryEdit.setDrawableClickListener(this);
		queryEdit.setFocusableInTouchMode(true);
		queryEdit.addTextChangedListener(searchTextWatcher);
		EditTextHelper.setImeAction(queryEdit, 1);
		EditTextHelper.setMaxLength(queryEdit, 3);
		EditTextHelper
				.setSearchActionListener(
						queryEdit,
						new EditTextHelper.SearchActionListener() {

							@Override
							public void onSearch() {

								search();
							}
						});
	}

	/**
	 * Pre-execute step of startDeleteChorus: shows progress and gives showProgress a callback that
	 * calls execute on the same builder.
	 */
	private static void runSafely(
			final WeakAsyncTask.Builder<ChorusOfAllActivity, Message> builder,
			ChorusOfAllActivity activity) {

		activity.showProgress(() -> hideLoading(builder));
	}

	private static void hideLoading(final WeakAsyncTask.Builder<ChorusOfAllActivity, Message> builder) {
		
		builder.execute( );		
	}

	/**
	 * Result codes other than OK and CANCELED return before super is called.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (resultCode != Activity.RESULT_OK && resultCode != Activity.RESULT_CANCELED ) {

			return;
		}

		// After a successful login, the user id and API objects are renewed and the content area
		// comes back before the current tab reloads.
		if (requestCode == LOGIN_REQUEST_CODE && resultCode == Activity.RESULT_OK) {

			userId = UserSession.getInstance().getUserId();

			contentLayout.setVisibility(View.VISIBLE);
			(findViewById(R.id.stateLayout))
			.setVisibility(View.VISIBLE);
			loginLayout.setVisibility(View.GONE);

			hallSongApi = new HallSongApi();
			friendSongApi = new FriendSongApi();
			chorusApi = new ChorusApi();
			chorusDownloader = new SongMenuDialog(this);

			loadFirstPage();
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Applies the new tab to the view: content visible, button highlight, hint text, paging reset
	 * and search mode left. The live-room row has only hall and friend buttons, so the
	 * personal-tab branches update only the normal row.
	 */
	private void switchTab() {
		
		contentLayout.setVisibility(View.VISIBLE);
		(findViewById(R.id.stateLayout))
				.setVisibility(View.VISIBLE);
		loginLayout.setVisibility(View.GONE);				
		
		if (chorusType == TYPE_HALL) {//全部
			
			if( isLiveRoom ) {
				liveChorusHallView.setTextColor( android.graphics.Color.WHITE );
				// Unselected color for the other live-room button.
				liveChorusFriendView.setTextColor( 0xFFEC6C63 );
				liveChouseBtnLayout.setBackgroundResource(R.drawable.chorus_of_hall);
			}
			else {
				chouseBtnLayout
				.setBackgroundResource(R.drawable.chorus_hall_type_bg_hall);	
			}					
		}
		else if( chorusType == TYPE_FRIEND ) {//好友

			if( isLiveRoom ) {
				
				liveChorusHallView.setTextColor( 0xFFEC6C63 );
				liveChorusFriendView.setTextColor( android.graphics.Color.WHITE );
				liveChouseBtnLayout.setBackgroundResource(R.drawable.chorus_of_friend);
			}
			else {

				chouseBtnLayout
				.setBackgroundResource(R.drawable.chorus_hall_type_bg_friendchorus);
			}
		}
		else if( chorusType == TYPE_MY_LEADER ) {//由我发起
			
			chouseBtnLayout
			.setBackgroundResource(R.drawable.chorus_hall_type_bg_myleader);
		}
		else {
			
			chouseBtnLayout
			.setBackgroundResource(R.drawable.chorus_hall_type_bg_myjoin);
		}
		
		if (queryEdit != null) {
			
			if (chorusType == TYPE_HALL) {

				queryEdit.setHint("请输入合唱歌曲名或昵称");
			} else {

				queryEdit.setHint("请输入合唱歌曲名");
			}
		}

		resetPagingFlag();
		// Leaving search mode re-enables pull-to-refresh; clearing the text also fires the
		// watcher, which runs refreshList before onClick loads the new tab.
		if ( searching ) {

			searching = false;
			resetSearchPaging();

			listView.setRefreshEnabled(true);
		
			if ( queryEdit != null ) {

				queryEdit.setText("");
			}
		}
	}

	/**
	 * A null or blank user id hides the content, shows the login area and opens a LoginPrompt for
	 * the current tab; the caller skips loading when this returns false.
	 */
	private boolean checkLogin( ) {

		if (userId == null || userId.trim().length() <= 0) {

			contentLayout.setVisibility(View.GONE);
			loginLayout.setVisibility(View.VISIBLE);
			new LoginPrompt(this, LOGIN_REQUEST_CODE, chorusType);
			return false;
		}
		return true;
	}

	/**
	 * Looks up the list, state and tab views and registers this activity as their listener.
	 */
	private void initListViews() {
		
		this.loginLayout = (LinearLayout) findViewById(R.id.loginUiLayout);
		loginLayout.setVisibility(View.GONE);
		this.contentLayout = (LinearLayout) findViewById(R.id.contentLayout);
		contentLayout.setVisibility(View.VISIBLE);

		this.progressLayout = (LinearLayout) findViewById(R.id.progressLayout);
		this.errorMsgView = (TextView) findViewById(R.id.errorMsgView);

		this.listViewLayout = (LinearLayout) findViewById(R.id.listViewLayout);
		this.listViewLayout.setVisibility(View.VISIBLE);
		this.listView = (PullListView) findViewById(R.id.listView);
		this.listView.setRefreshTimeSharePreferenceName( "PULL_LIST_VIEW_CHORUS_SONG_HALL" );
		// Added before any adapter is set, and passed false so the footer row cannot be selected.
		this.listView.addFooterView(footerView, null, false);
		this.listView.setOnItemClickListener(this);
		this.listView.setonRefreshListener(this);
		this.listView.setOnScrollListener(this);

		clearWordIv = (ImageView) findViewById(R.id.clear_word_iv);
		clearWordIv.setOnClickListener(this);

		this.chouseBtnRootLayout = (LinearLayout) findViewById(R.id.chouse_btn_root_layout);
		this.liveChouseBtnRootLayout = (LinearLayout) findViewById(R.id.live_chouse_btn_root_layout);
		this.chouseBtnLayout = (LinearLayout) findViewById(R.id.chouse_btn_layout);
		this.liveChouseBtnLayout = (LinearLayout) findViewById(R.id.live_chouse_btn_layout);
		this.liveChorusHallView = (TextView) findViewById(R.id.live_chorus_hall_view);
		this.liveChorusFriendView = (TextView) findViewById(R.id.live_chorus_friend_view);
		if (isLiveRoom) {//直播间合唱

			chouseBtnRootLayout.setVisibility(View.GONE);
			liveChouseBtnRootLayout.setVisibility(View.VISIBLE);
		} else {
			liveChouseBtnRootLayout.setVisibility(View.GONE);
			chouseBtnRootLayout.setVisibility(View.VISIBLE);
		}
		findViewById(R.id.chorus_hall_view).setOnClickListener(this);
		findViewById(R.id.chorus_friend_view).setOnClickListener(this);
		findViewById(R.id.chorus_mylead_view).setOnClickListener(this);
		findViewById(R.id.chorus_mypart_view).setOnClickListener(this);
		liveChorusHallView.setOnClickListener(this);
		liveChorusFriendView.setOnClickListener(this);
	}

	/**
	 * Inflates the footer with the progress row visible and the retry text wired to onClick.
	 */
	private void initFooter() {

		footerView = LayoutInflater.from(this).inflate(
				R.layout.footer_more_view, null);
		moreLayout = (LinearLayout) footerView
				.findViewById(R.id.moreLayout);
		moreLayout.setVisibility(View.VISIBLE);
		moreText = (TextView) footerView.findViewById(R.id.moreTxt);

		moreText.setOnClickListener(this);
	}

	/**
	 * Shows the progress layout, fetches page pageIndex on a worker thread, and passes the result
	 * to handleMessage as loadSuccessWhat, loadEmptyWhat or networkErrorWhat.
	 */
	private void loadFirstPage() {

		WeakAsyncTask.Companion.<ChorusOfAllActivity, Message>runAsync(this)
				.withPreExecute(activity -> showLoadingState(activity))
				.withAsyncExec(activity -> fetchFirstPageWorker(activity))
				.withCallback((activity, msg) -> dispatchRefreshResult(activity, msg))
				.start();
	}

	private static Message fetchFirstPageWorker(final ChorusOfAllActivity activity) {
		
		return activity.fetchFirstPage();
	}

	/**
	 * Runs only when more data is expected and no next-page task is already pending.
	 */
	private void loadMore() {

		if (!this.noMoreData && !loadingMore) {

			loadingMore = true;
			
			WeakAsyncTask.Companion.<ChorusOfAllActivity, Message>runAsync(this)
					.withAsyncExec(activity -> fetchNextPageWorker(activity))
					.withCallback((activity, msg) -> dispatchLoadMoreResult(activity, msg))
					.start();
		}
	}

	private static Message fetchNextPageWorker(final ChorusOfAllActivity activity) {
		
		return activity.fetchNextPage();
	}

	/**
	 * Guarded only by loadingMoreSearch; the result goes to handleMessage through
	 * dispatchSearchMoreResult.
	 */
	private void loadMoreSearch() {

		if (loadingMoreSearch) {
			return;
		}
		loadingMoreSearch = true;
		
		WeakAsyncTask.Companion.<ChorusOfAllActivity, Message>runAsync(this)
				.withAsyncExec(activity -> fetchSearchNextWorker(activity))
				.withCallback((activity, msg) -> dispatchSearchMoreResult(activity, msg))
				.start();
	}

	private static Message fetchSearchNextWorker(final ChorusOfAllActivity activity) {
		
		return activity.fetchSearchNext();
	}

	/**
	 * Does nothing on a non-hall tab while the login area shows. A blank keyword shows a warning
	 * toast instead of searching.
	 */
	private void search() {

		if ((loginLayout != null && loginLayout.getVisibility() == View.VISIBLE)
				&& chorusType != TYPE_HALL) {
			return;
		}
		this.keyword = this.queryEdit.getText().toString();
		if (this.keyword != null && this.keyword.trim().length() > 0) {
			
			EditTextHelper.hideKeyboard(this, queryEdit);

			this.searching = true;
			resetSearchPaging();

			// Pull-to-refresh is disabled while searching because refresh reloads the unfiltered
			// list.
			this.listView.setRefreshEnabled(false);

			WeakAsyncTask.Companion.<ChorusOfAllActivity, Message>runAsync(this)
					.withPreExecute(activity -> showSearchProgress(activity))
					.withAsyncExec(activity -> fetchSearchFirstWorker(activity))
					.withCallback((activity, msg) -> dispatchSearchResult( activity, msg ))
					.start();
		} else {
			MessageHelper
					.showWarningToast(AppUtils.getStringRes(R.string.please_enter_search_content));
		}
	}

	/**
	 * Shows progress without hiding the current list, unlike showLoadingState.
	 */
	private static void showSearchProgress(ChorusOfAllActivity activity) {
			
		activity.progressLayout.setVisibility(View.VISIBLE);
	}

	private static Message fetchSearchFirstWorker(final ChorusOfAllActivity activity) {
		
		return activity.fetchSearchFirst();
	}

	/**
	 * Callback of search(); drops the result when the activity is finishing or flagged destroyed.
	 */
	private static void dispatchSearchResult(
			final ChorusOfAllActivity activity, final Message msg) {

		if (activity.isFinishing() || activity.destroyed) {

			return;
		}
		activity.handleMessage(msg);
	}


	
	/**
	 * Runs on the worker thread. what starts at -1000 and is replaced by the API's return code; a
	 * NetworkException maps to searchNetErrorWhat. handleDeleteResult treats only 0 as success.
	 */
	private Message deleteChorus() {

		final Message ret = Message.obtain();

		ret.what = -1000;

		try {

			ret.what = chorusApi.deleteChorus(userId,
					this.selectedSongId);
		}
		catch (NetworkException e) {
			
			ret.what = searchNetErrorWhat;
		}

		return ret;
	}

	/**
	 * Runs on the worker thread and replaces the list field before returning, so the UI callback
	 * reads the new rows. A null result gives loadEmptyWhat, while an empty list gives
	 * loadSuccessWhat and showHallList then shows the empty message. Example: with a page size of
	 * 20, a page of 7 rows sets noMoreData.
	 */
	private Message fetchFirstPage() {

		final Message ret = Message.obtain();

		if (chorusType != TYPE_HALL && chorusType != TYPE_FRIEND) {// 从个人合唱接口中获取

			try {

				List<ChorusInfo> chorusList = null;

				if (chorusType == TYPE_MY_LEADER) {

					chorusList = this.chorusApi.fetchLeaderChorus(userId,
							pageIndex, AppUtils.defaultTextSize);
				} else {

					chorusList = this.chorusApi.fetchJoinChorus(userId,
							pageIndex, AppUtils.defaultTextSize);
				}

				// A new list is assigned even when the fetch returns null, so earlier rows are
				// dropped.
				this.chorusList = new ArrayList<ChorusInfo>();
				
				if (chorusList != null) {

					if (chorusList.size() > 0) {

						this.chorusList.addAll(chorusList);
					}

					if (chorusList.size() < AppUtils.defaultTextSize) {

						this.noMoreData = true;
					}

					ret.what = loadSuccessWhat;
				} else {

					ret.what = loadEmptyWhat;
				}
			} catch (NetworkException e) {

				ret.what = networkErrorWhat;
			} catch( DataException e ) { 

				ret.what = loadEmptyWhat;
			}
		} else {

			try {

				ArrayList<ChorusItem2> hallSongs = null;

				if (chorusType == TYPE_HALL) {

					hallSongs = hallSongApi.fetchHallSongs(pageIndex,
							AppUtils.defaultTextSize);
				} else {

					hallSongs = friendSongApi.fetchFriendSongs(userId,
							pageIndex, AppUtils.defaultTextSize);
				}

				this.hallSongs = new ArrayList<ChorusItem2>();
				
				if (hallSongs != null) {

					if (hallSongs.size() > 0) {

						this.hallSongs.addAll(hallSongs);
					}

					if (hallSongs.size() < AppUtils.defaultTextSize) {

						this.noMoreData = true;
					}

					ret.what = loadSuccessWhat;
				} else {

					ret.what = loadEmptyWhat;
				}
			} catch (NetworkException e) {

				ret.what = networkErrorWhat;
			} catch( DataException e ) { 

				ret.what = loadEmptyWhat;
			}
		}
		return ret;
	}

	/**
	 * Unlike the first page, it leaves the fields alone and returns the page in msg.obj, so the
	 * append happens on the UI thread in appendHallPage. A network failure maps to
	 * searchNetErrorWhat, which keeps the rows and shows a retry footer.
	 */
	private Message fetchNextPage() {

		final Message ret = Message.obtain();

		if (chorusType != TYPE_HALL && chorusType != TYPE_FRIEND) {// 从个人合唱接口中获取

			try {

				List<ChorusInfo> chorusList = null;

				if (chorusType == TYPE_MY_LEADER) {

					chorusList = chorusApi.fetchLeaderChorus(userId,
							pageIndex + 1, AppUtils.defaultTextSize);
				} else {

					chorusList = chorusApi.fetchJoinChorus(userId,
							pageIndex + 1, AppUtils.defaultTextSize);
				}

				if (chorusList != null) {

					ret.what = appendSuccessWhat;
					ret.obj = chorusList;
				} else {

					ret.what = appendFailWhat;
				}
			} catch (NetworkException e) {

				ret.what = searchNetErrorWhat;
			} catch (DataException e) {

				ret.what = appendFailWhat;
			}

		} else {

			try {

				ArrayList<ChorusItem2> hallSongs = null;

				if (chorusType == TYPE_HALL) {

					hallSongs = hallSongApi.fetchHallSongs(pageIndex + 1,
							AppUtils.defaultTextSize);
				} else {

					hallSongs = friendSongApi.fetchFriendSongs(userId,
							pageIndex + 1, AppUtils.defaultTextSize);
				}

				if (hallSongs != null) {

					ret.what = appendSuccessWhat;
					ret.obj = hallSongs;
				} else {

					ret.what = appendFailWhat;
				}
			} catch (NetworkException e) {

				ret.what = searchNetErrorWhat;
			} catch (DataException e) {

				ret.what = appendFailWhat;
			}
		}
		return ret;
	}

	/**
	 * Same fetch as fetchFirstPage, but success reports refreshSuccessWhat so the handler finishes
	 * the pull-to-refresh instead of hiding the progress layout.
	 */
	private Message fetchRefresh() {

		final Message ret = Message.obtain();

		if (chorusType != TYPE_HALL && chorusType != TYPE_FRIEND) {// 从个人合唱接口中获取

			try {

				List<ChorusInfo> chorusList = null;

				if (chorusType == TYPE_MY_LEADER) {

					chorusList = chorusApi.fetchLeaderChorus(userId,
							pageIndex, AppUtils.defaultTextSize);
				} else {

					chorusList = chorusApi.fetchJoinChorus(userId,
							pageIndex, AppUtils.defaultTextSize);
				}

				this.chorusList = new ArrayList<ChorusInfo>();
				
				if (chorusList != null) {

					if (chorusList.size() > 0) {

						this.chorusList.addAll(chorusList);
					}

					if (chorusList.size() < AppUtils.defaultTextSize) {

						this.noMoreData = true;
					}

					ret.what = refreshSuccessWhat;
				} else {

					ret.what = loadEmptyWhat;
				}
			} catch (NetworkException e) {

				ret.what = networkErrorWhat;
			} catch( DataException e ) {
				
				ret.what = loadEmptyWhat;
			}
		} else {

			try {

				ArrayList<ChorusItem2> hallSongs = null;

				if (chorusType == TYPE_HALL) {

					hallSongs = hallSongApi.fetchHallSongs(pageIndex,
							AppUtils.defaultTextSize);
				} else {

					hallSongs = friendSongApi.fetchFriendSongs(userId,
							pageIndex, AppUtils.defaultTextSize);
				}

				this.hallSongs = new ArrayList<ChorusItem2>();
				if (hallSongs != null) {

					if (hallSongs.size() > 0) {

						this.hallSongs.addAll(hallSongs);
					}

					if (hallSongs.size() < AppUtils.defaultTextSize) {

						this.noMoreData = true;
					}

					ret.what = refreshSuccessWhat;
				} else {

					ret.what = loadEmptyWhat;
				}
			} catch (NetworkException e) {

				ret.what = networkErrorWhat;
			} catch (DataException e) {
				
				ret.what = loadEmptyWhat;
			}
		}

		return ret;
	}

	/**
	 * Fetches search page searchPageIndex for the current tab. Personal tabs use searchMyChorus
	 * with the tab code and end on hasMore false; the hall uses searchChorus and ends on a short
	 * page; friends use searchFriendChorus and its hasMore flag. Any exception becomes
	 * searchEmptyWhat.
	 */
	private Message fetchSearchFirst() {

		final Message ret = Message.obtain();

		try {
			
			ArrayList<ChorusItem2> hallSongs = null;
			List<ChorusInfo> chorusList = null;

			if (chorusType != TYPE_HALL && chorusType != TYPE_FRIEND) {// 从个人合唱接口中获取
				
				ChorusSearchPage searchPage = ServerApi
						.getInstance().searchMyChorus(
								userId, searchPageIndex, keyword,
								chorusType);

				if (searchPage != null) {

					chorusList = searchPage.infoList;
					
					if( !searchPage.hasMore ) {
						
						noMoreSearch = true;
					}
				}

				this.searchChorusList = new ArrayList<ChorusInfo>();
				
				if (chorusList != null) {
					
					if (chorusList.size() > 0) {

						searchChorusList.addAll(chorusList);
					}
					
					ret.what = searchSuccessWhat;
				} else {					

					ret.what = searchEmptyWhat;
				}
			}
			else {// 合唱大厅或好友合唱
				
				if( chorusType == TYPE_HALL ) {//大厅

					List<ChorusItem2> list = ServerApi.getInstance().searchChorus(keyword, searchPageIndex, AppUtils.defaultTextSize );
					if( list != null && list.size() < AppUtils.defaultTextSize ) {
						
						noMoreSearch = true;
					}
					hallSongs = new ArrayList<ChorusItem2>();
					// A null list makes addAll throw, which the catch below turns into
					// searchEmptyWhat.
					hallSongs.addAll( list );
				}
				else if( chorusType == TYPE_FRIEND ) {//好友合唱

					ChorusSearchPage page = ServerApi.getInstance().searchFriendChorus(userId, searchPageIndex, keyword );
					if( page != null ) {
						
						if( !page.hasMore ) {
							
							noMoreSearch = true;
						}
						hallSongs = new ArrayList<ChorusItem2>();
						hallSongs.addAll(page.itemList);
					}
				}

				// Replaced on every first search page, so rows from an earlier query are dropped.
				this.searchSongs = new ArrayList<ChorusItem2>();
				
				if (hallSongs != null) {
					
					if (hallSongs.size() > 0) {

						searchSongs.addAll(hallSongs);
					}
					
					ret.what = searchSuccessWhat;
				} else {					

					ret.what = searchEmptyWhat;
				}
			}
		} catch (Exception e) {

			ret.what = searchEmptyWhat;
		}

		return ret;
	}

	/**
	 * Requests search page searchPageIndex + 1 and returns it in msg.obj; appendSearchPage adds it
	 * and increments the counter on the UI thread.
	 */
	private Message fetchSearchNext() {

		final Message ret = Message.obtain();
		try {
			
			ArrayList<ChorusItem2> hallSongs = null;

			if (chorusType != TYPE_HALL && chorusType != TYPE_FRIEND) {// 从个人合唱接口中获取
				
				ChorusSearchPage searchPage = ServerApi
						.getInstance().searchMyChorus(
								userId, searchPageIndex + 1, keyword,
								chorusType);

				List<ChorusInfo> chorusList = null;

				if (searchPage != null) {

					chorusList = searchPage.infoList;
					
					if( !searchPage.hasMore ) {
						
						noMoreSearch = true;
					}
				}
				if (chorusList != null) {

					ret.what = searchAppendSuccessWhat;
					ret.obj = chorusList;
				} else {

					ret.what = searchAppendFailWhat;
				}
			}
			else {// 合唱大厅或好友合唱
				
				if( chorusType == TYPE_HALL ) {//大厅

					List<ChorusItem2> list = ServerApi.getInstance().searchChorus(keyword, searchPageIndex + 1, AppUtils.defaultTextSize );
					if( list != null && list.size() < AppUtils.defaultTextSize ) {
						
						noMoreSearch = true;
					}
					hallSongs = new ArrayList<ChorusItem2>();
					hallSongs.addAll( list );
				}
				else if( chorusType == TYPE_FRIEND ) {//好友合唱

					ChorusSearchPage page = ServerApi.getInstance().searchFriendChorus(userId, searchPageIndex + 1, keyword );
					if( page != null ) {
						
						if( !page.hasMore ) {
							
							noMoreSearch = true;
						}
						hallSongs = new ArrayList<ChorusItem2>();
						hallSongs.addAll(page.itemList);
					}
				}
				if( hallSongs != null ) {

					ret.what = searchAppendSuccessWhat;
					ret.obj = hallSongs;
				} else {

					ret.what = searchAppendFailWhat;
				}
			}
		} catch (Exception e) {
			ret.what = searchAppendFailWhat;
		}

		return ret;
	}

	/**
	 * Casts msg.obj according to the tab current when the message is handled, applies the
	 * short-page rule and appends. Example: with pageIndex 2 and a page size of 20, a page of 5
	 * rows sets noMoreData and pageIndex becomes 3.
	 */
	private void appendHallPage(Message msg) {

		if (chorusType != TYPE_HALL && chorusType != TYPE_FRIEND) {

			@SuppressWarnings("unchecked")
			ArrayList<ChorusInfo> chorusList = (ArrayList<ChorusInfo>) msg.obj;

			if (chorusList == null) {
				return;
			}

			if (chorusList.size() < AppUtils.defaultTextSize) {

				noMoreData = true;
			}

			if (chorusList.size() > 0 && this.chorusList != null) {

				this.chorusList.addAll(chorusList);
			}
		} else {

			@SuppressWarnings("unchecked")
			ArrayList<ChorusItem2> hallSongs = (ArrayList<ChorusItem2>) msg.obj;

			if (hallSongs == null) {
				return;
			}

			if (hallSongs.size() < AppUtils.defaultTextSize) {

				noMoreData = true;
			}

			if (hallSongs.size() > 0 && this.hallSongs != null) {

				this.hallSongs.addAll(hallSongs);
			}
		}

		// Incremented even for an empty page, since that page was still consumed.
		pageIndex++;
	}

	/**
	 * Search counterpart of appendHallPage; the short-page rule is applied here too, on top of any
	 * hasMore flag already applied in fetchSearchNext.
	 */
	private void appendSearchPage(Message msg) {

		if (chorusType != TYPE_HALL && chorusType != TYPE_FRIEND) {

			@SuppressWarnings("unchecked")
			ArrayList<ChorusInfo> chorusList = (ArrayList<ChorusInfo>) msg.obj;

			if (chorusList == null) {
				return;
			}

			if (chorusList.size() < AppUtils.defaultTextSize) {

				noMoreSearch = true;
			}

			if (chorusList.size() > 0) {

				this.searchChorusList.addAll(chorusList);
			}
		} else {

			@SuppressWarnings("unchecked")
			ArrayList<ChorusItem2> hallSongs = (ArrayList<ChorusItem2>) msg.obj;

			if (hallSongs == null) {
				return;
			}

			if (hallSongs.size() < AppUtils.defaultTextSize) {

				noMoreSearch = true;
			}

			if (hallSongs.size() > 0) {

				this.searchSongs.addAll(hallSongs);
			}
		}

		searchPageIndex++;
	}

	/**
	 * Called when the query box is emptied: shows the list area and rebinds the unfiltered list to
	 * the existing adapter, or shows a message when that list is empty. It then restores the
	 * footer from noMoreData.
	 */
	private void refreshList() {

		showListLayout();
		if (chorusType != TYPE_HALL && chorusType != TYPE_FRIEND) {

			if (this.chorusList == null || this.chorusList.size() <= 0) {

				if (this.chorusType == TYPE_MY_LEADER) {					
					
					errorMsgView.setText(AppUtils.getStringRes( R.string.to_my_down_org_chorus ));
				} else {
					errorMsgView.setText(AppUtils.getStringRes( R.string.privinix_hall_together_chorus ));
				}

				showErrorMsg();
				return;
			} else {

				errorMsgView.setVisibility(View.GONE);

				if (chorusAdapter != null) {

					chorusAdapter.chorusType = this.chorusType;
					chorusAdapter.setData(this.chorusList);
					chorusAdapter.notifyDataSetChanged();
					
					// 回到顶部
					listView.setSelection(1);
				}
			}
		} else {

			if (this.hallSongs == null || this.hallSongs.size() <= 0) {

				errorMsgView.setText(AppUtils
						.getStringRes(R.string.get_data_fail));
				showErrorMsg();
				return;
			} else {

				errorMsgView.setVisibility(View.GONE);

				if (hallAdapter != null) {

					hallAdapter.setData(this.hallSongs);
					hallAdapter.notifyDataSetChanged();
					// 回到顶部
					listView.setSelection(1);
				}
			}
		}

		// Resets the retry text so a search-mode failure footer does not carry over to the
		// unfiltered list.
		moreText.setVisibility(View.GONE);

		if (noMoreData) {

			moreText.setVisibility(View.GONE);
			moreLayout.setVisibility(View.INVISIBLE);
		} else {
			moreLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The option id 0 is matched by the listener in showDropdownMenu.
	 */
	private ArrayList<MenuOption> buildDeleteMenu() {
		
		ArrayList<MenuOption> ret = new ArrayList<MenuOption>();
		ret.add( new MenuOption( 0, AppUtils.getStringRes( R.string.delete ) ) );
		return ret;
	}

	/**
	 * Opens an action menu with the single delete option; choosing it opens the confirm dialog.
	 */
	private void showDropdownMenu() {

		ItemSelectListener listener = new ItemSelectListener() {

			@Override
			public void onItemSelected(int itemId) {
				
				if(0 == itemId ){
					showDeleteDialog();
				}

			}
		};

		ActionMenu actionMenu = new ActionMenu(this, listener);
		actionMenu.setItems( buildDeleteMenu() );
		
		actionMenu.show();
	}

	/**
	 * While searching, the row is removed from the search list by index, and any entries in
	 * chorusList whose chorus id equals selectedSongId are also dropped, so the unfiltered list does
	 * not show the deleted item after the search text is cleared. Any exception is swallowed, but
	 * the adapter is still notified.
	 */
	private void removeSelectedChorus( ) {

		try {

			if (this.searching) {

				this.searchChorusList.remove(this.selectedPosition);

				for( int index = 0; chorusList != null && index < chorusList.size(); ++index ) {

					String songId = chorusList.get( index ).getChorusId();
					if( selectedSongId != null && selectedSongId.equals( songId ) ) {
						
						chorusList.remove( chorusList.get(index) );	
					}
				}

				if (this.searchChorusList.size() <= 0) {
					
					if (this.chorusType == TYPE_MY_LEADER) {					
						
						errorMsgView.setText(AppUtils.getStringRes( R.string.to_my_down_org_chorus ));
					} else {
						errorMsgView.setText(AppUtils.getStringRes( R.string.privinix_hall_together_chorus ));
					}

					showErrorMsg();
				}
			} else {

				this.chorusList.remove(this.selectedPosition);

				if (this.chorusList.size() <= 0) {
					
					if (this.chorusType == TYPE_MY_LEADER) {					
						
						errorMsgView.setText(AppUtils.getStringRes( R.string.to_my_down_org_chorus ));
					} else {
						errorMsgView.setText(AppUtils.getStringRes( R.string.privinix_hall_together_chorus ));
					}

					showErrorMsg();
				}
			}
		} catch (Exception e) {

		}

		if (null != this.chorusAdapter) {

			this.chorusAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Only state 1 from the confirm dialog deletes; other states leave the list unchanged.
	 */
	private void onDeleteConfirmed(int newState) {

		if (newState == 1) {

			startDeleteChorus();

		}
	}
	
	/**
	 * Sets the global play mode to chorus on each resume. On a non-hall tab with no user id, it
	 * re-reads the session and reloads once a user is present, e.g. after logging in elsewhere.
	 */
	@Override
	protected void onResume() {
		
		super.onResume();
		
		PlayModeManager.getInstance().mode = PlayMode.CHORUS;
		
		if( this.chorusType != TYPE_HALL && ( userId == null || userId.trim().length() <= 0 ) ) {
			
			userId = UserSession.getInstance().getUserId();
			
			if( userId != null && userId.trim().length() > 0 ) {
				
				contentLayout.setVisibility(View.VISIBLE);
				loginLayout.setVisibility(View.GONE);
				
				loadFirstPage();
			}
		}
	}

	/**
	 * The builder is kept in a local variable so the pre-execute lambda can pass it to runSafely;
	 * the worker then calls deleteChorus and handleDeleteResult handles the outcome.
	 */
	public void startDeleteChorus() {

		WeakAsyncTask.Builder<ChorusOfAllActivity, Message> builder = WeakAsyncTask.Companion.runAsync(this);
		
		builder.withPreExecute((TaskCallback<ChorusOfAllActivity>) activity -> runSafely(builder, activity))
				.withAsyncExec(activity -> deleteWorker(activity))
				.withCallback((activity, msg) -> handleDeleteResult(activity, msg))
				.start();
	}

	private static Message deleteWorker(final ChorusOfAllActivity activity) {
		
		return activity.deleteChorus();
	}

	/**
	 * UI-thread dispatcher for all fetch results, keyed on msg.what. First-load, empty and network
	 * codes replace the list area; append codes extend rows and update the footer;
	 * searchNetErrorWhat and the fail codes keep the rows and turn the footer into retry text.
	 * Unknown codes are ignored.
	 */
	private void handleMessage(final Message msg) {

		if (msg == null) {
			return;
		}

		switch (msg.what) {
		case loadEmptyWhat: {

			progressLayout.setVisibility(View.GONE);

			// The empty message depends on the tab, so the hall, friend and personal tabs each
			// explain an empty list differently.
			if (chorusType == TYPE_HALL) {

				errorMsgView.setText(AppUtils.getStringRes(R.string.CH_get_chorus_fail));
			} else if (chorusType == TYPE_FRIEND) {

				errorMsgView.setText(AppUtils.getStringRes(R.string.no_friend_org_chorus));
			} else if (chorusType == TYPE_MY_LEADER) {

				errorMsgView.setText(AppUtils.getStringRes( R.string.to_my_down_org_chorus ));
			} else {
				errorMsgView.setText(AppUtils.getStringRes( R.string.privinix_hall_together_chorus ));
			}

			showErrorMsg();
		}
			break;
		case searchEmptyWhat: {

			progressLayout.setVisibility(View.GONE);
			
			errorMsgView.setText("未搜索到合唱");
			showErrorMsg();
		}
			break;
		case networkErrorWhat: {

			progressLayout.setVisibility(View.GONE);

			errorMsgView.setText("网络连接失败，请检查网络设置");
			showErrorMsg();
		}
			break;
		case searchNetErrorWhat: {
			MessageHelper
					.showWarningToast(getResources().getString(R.string.net_error));
			moreLayout.setVisibility(View.GONE);
			moreText.setVisibility(View.VISIBLE);
			moreText.setText(AppUtils.getStringRes(R.string.net_error_str));
		}

			break;
		case appendFailWhat:
		case searchAppendFailWhat: {

			MessageHelper
					.showFailToast(getResources().getString(R.string.get_data_fail));
			moreLayout.setVisibility(View.GONE);
			moreText.setVisibility(View.VISIBLE);
			moreText.setText(AppUtils
					.getStringRes(R.string.load_data_fail_again_try));
		}
			break;
		// The footer state is set before showHallList, which may still replace the list with an
		// empty message.
		case loadSuccessWhat:// 加载一页(初始加载)
		{
			progressLayout.setVisibility(View.GONE);

			moreText.setVisibility(View.GONE);
			if (noMoreData) {

				moreText.setVisibility(View.GONE);
				moreLayout.setVisibility(View.INVISIBLE);
			} else {
				moreLayout.setVisibility(View.VISIBLE);
			}

			listViewLayout.setVisibility(View.VISIBLE);

			showHallList();
		}
			break;
		case refreshSuccessWhat:// 刷新一页(下拉刷新)
		{
			moreText.setVisibility(View.GONE);

			if (noMoreData) {

				moreText.setVisibility(View.GONE);
				moreLayout.setVisibility(View.INVISIBLE);
			} else {
				moreLayout.setVisibility(View.VISIBLE);
			}

			listViewLayout.setVisibility(View.VISIBLE);

			showHallList();

			// Pairs with dispatchReloadResult, which stops the spinner itself only for results
			// other than this one.
			this.listView.refreshComplete();
		}
			break;
		case appendSuccessWhat:// 追加一页(加载更多)
		{
			appendHallPage(msg);

			moreText.setVisibility(View.GONE);

			if (noMoreData) {

				moreText.setVisibility(View.GONE);
				moreLayout.setVisibility(View.INVISIBLE);
			} else {
				moreLayout.setVisibility(View.VISIBLE);
			}

			refreshHallAdapter();
		}
			break;
		case searchSuccessWhat:// 搜索到第一页数据
		{
			progressLayout.setVisibility(View.GONE);
			showListLayout();

			moreText.setVisibility(View.GONE);
			if (noMoreSearch) {

				moreText.setVisibility(View.GONE);
				moreLayout.setVisibility(View.INVISIBLE);
			} else {
				moreLayout.setVisibility(View.VISIBLE);
			}

			refreshSearchAdapter();
		}
			break;
		case searchAppendSuccessWhat:// 加载下一页搜索结果
		{
			appendSearchPage(msg);

			moreText.setVisibility(View.GONE);

			if (noMoreSearch) {

				moreText.setVisibility(View.GONE);
				moreLayout.setVisibility(View.INVISIBLE);
			} else {
				moreLayout.setVisibility(View.VISIBLE);
			}

			refreshSearchAdapter();
		}
			break;
		}
	}

	/**
	 * Emptying the box leaves search mode: refresh is re-enabled, the unfiltered list comes back
	 * through refreshList and search paging is reset. Other edits only show the clear button,
	 * because a search starts only on an explicit action.
	 */
	TextWatcher searchTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

			String text = s.toString();
			if (text == null || text.length() == 0) {// 清空了

				clearWordIv.setVisibility(View.GONE);

				searching = false;
				listView.setRefreshEnabled(true);

				refreshList();

				resetSearchPaging();
			} else {

				clearWordIv.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

	/**
	 * Callback from a hall list row; opens the singer through hallSongApi.
	 */
	@Override
	public void onSingerClick(String singer) {
		
		this.hallSongApi.openSinger(this, singer);	
	}

	/**
	 * Callback from a hall list row; opens the item menu for the song id through hallSongApi.
	 */
	@Override
	public void onItemMenuClick(View view, String songId) {
		
		this.hallSongApi.openItemMenu(this, songId);		
	}

	/**
	 * Hides the keyboard, forwards the scroll state to the active adapter and loads the next page
	 * when the end is reached. The footer is the last row, so last visible position == count - 1
	 * means it is on screen; moreLayout being VISIBLE means more data is expected and no failure
	 * is showing.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

		if( this.queryEdit != null ) {

			KeyboardUtil.hideKeyboard(this.queryEdit, this);
		}
		
		if (chorusType != TYPE_HALL && chorusType != TYPE_FRIEND) {

			if ( null != chorusAdapter) {

				chorusAdapter.onScrollState(scrollState);
			}
		} else {

			if ( null != hallAdapter ) {

				hallAdapter.onScrollState(scrollState);
			}
		}

		// 设置加载更多的条件
		if (view.getLastVisiblePosition() == view.getCount() - 1
				&& moreLayout != null && moreLayout.getVisibility() == View.VISIBLE ) {

			if( this.searching ) {
				
				loadMoreSearch();
			}
			else {
				
				loadMore();
			}
		}
	}
	
}
