/*
 * Shows the current user's own chorus recordings that match a search keyword in a paged list, and
 * lets the user open, delete, reprioritise or change the photo setting of each one. initData reads
 * the launch extras and builds the title bar and list, then loadData fetches page one in the
 * background. Each background call (search, next page, delete, priority, photo status) returns a
 * Message that dispatchMessage applies on the main thread, but only while the activity is neither
 * finishing nor destroyed. Deleted IDs, priority changes and photo settings build up in fields,
 * and finish() sends them back to the launching screen.
 */
package com.app.hero.ui.me;

import app.util.AppUtils;
import app.util.MessageHelper;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.async.WeakAsyncTask;
import app.dialog.ActionMenu;
import app.dialog.ItemSelectListener;
import app.dialog.PriorityDialog;
import app.dialog.SelectionListener;
import app.chorus.download.UserSession;
import app.api.ServerApi;
import u9.AttentionApi;

import com.app.hero.ui.R;
import com.app.hero.ui.context.ScreenAdapter;
import com.app.hero.ui.context.SwipeBackActivity;
import com.app.hero.ui.onlineplayer.OnlinePlayerActivity;

import exception.DataException;
import exception.NetworkException;

import listener.SongMenuListener;

import adapter.ChorusSearchAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import model.ApiResult;
import menu.MenuItem;

import model.AlbumItem;

/**
 * Serves as its own click, scroll, row-click, long-press and SongMenuListener handler, so every
 * list and adapter callback ends up in this class and shares the selection fields below.
 */
public class MyChorusSearchResultActivity extends SwipeBackActivity implements OnClickListener, OnScrollListener, OnItemLongClickListener, OnItemClickListener, SongMenuListener {

    /**
     * Message codes that the background loaders put in Message.what and dispatchMessage switches
     * on; the loaders first set -1000, which matches no case, so an unrecognised server result is
     * silently ignored.
     */
    private final int MSG_SEARCH_SUCCESS = 0;
    private final int MSG_SEARCH_EMPTY = 1;
    private final int MSG_NET_ERROR = 2;
    private final int MSG_LOAD_MORE = 3;
    private final int MSG_LOAD_MORE_NET_ERROR = 4;
    private final int MSG_LOAD_MORE_FAIL = 5;
    private final int MSG_DELETE_SUCCESS = 6;
    private final int MSG_DELETE_FAIL = 7;

    private final int MSG_PRIORITY_SUCCESS = 23;

    private final int MSG_PRIORITY_FAIL = 24;

    private final int MSG_NET_ERROR_TOAST = 25;

    private final int MSG_TOGGLE_PHOTO = 26;
    private final int MSG_TOGGLE_ERROR = 27;

    /**
     * Index in songList of the row last acted on; the delete-success branch removes the row at
     * this index.
     */
    private int selectedPosition = 0;	 // 选中的位置
	/**
	 * One-based page number of the last page merged into songList; loadNextPage asks for pageIndex
	 * + 1 and appendResults raises it only after a page arrives.
	 */
	private int pageIndex = 1;
	private String userId = null;
	/**
	 * Set by loadMore and cleared in onLoadMoreFinished, so only one next-page request runs at a
	 * time.
	 */
	private boolean loading = false;
	/**
	 * Becomes true once a page comes back shorter than AppUtils.defaultTextSize, after which
	 * scrolling no longer triggers loads and the footer is hidden.
	 */
	private boolean noMore = false;   // 没有更多

	/**
	 * Copy of the selected row's ID, priority and name, refreshed by every selection path before a
	 * menu or dialog opens; deleteSong, setSongPriority and loadPhotoStatus read these fields off
	 * the main thread.
	 */
	private String songId = null;
	private int priority = 0;        // 优先级
	private String songName = null;  // 歌曲名称
	
	private View topRightLayout;
	private boolean editMode = false;
	
	private AlbumItem selectedItem = null;  // 选中item
	private ArrayList<AlbumItem> songList = null;
	/**
	 * resultList, recordList and photoStatusMap are created only on first use, so finish() puts
	 * null extras for any of them that this visit never touched.
	 */
	private ArrayList<String> resultList = null; // 存储删除歌曲ID
	private ArrayList<String> recordList = null; // 存储设置优先级歌曲ID-priority
	private HashMap<String, Integer> photoStatusMap = null;
	private AttentionApi searchService = null;
	private ChorusSearchAdapter adapter = null;
	private String keyword = null;
	
	private LinearLayout moreLayout;
	private TextView moreText;
	private LinearLayout progressLayout = null;
	private ListView listView = null;
	private LinearLayout infoLayout = null;
	private TextView errorText = null;
	
	private View footerView = null;
	private Dialog deleteDialog = null;
	private View deleteDialogView = null;
	
	private int searchType = 0; //搜索类型
	
	/**
	 * Bound to the main looper so that messages posted from a dialog callback are handled on the
	 * UI thread; the inherited destroyed flag makes it drop messages that arrive after teardown.
	 */
	private Handler handler = new Handler(Looper.getMainLooper()) {

		@Override
		public void handleMessage(Message msg){
			if (destroyed) return;
			MyChorusSearchResultActivity.this.dispatchMessage(msg);
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
		setContentView(R.layout.me_mysong_search_result_layout);
		initData();
	}
	
	@Override
	protected void onDestroy(){
		super.onDestroy();
		AppUtils.unbindLayout(findViewById(R.id.rootLayout));
		if (adapter != null){
			adapter = null;
		}	
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK){
			exitPage();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private ActionMenu actionMenu = null;
	
	@Override
	public void onClick(View view) {
		if (moreText == view && moreText.getVisibility() == View.VISIBLE) {
			loadMore();
			moreLayout.setVisibility(View.VISIBLE);
			moreText.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Applies the outcome of a background call to the UI; it runs on the main thread, either from
	 * a WeakAsyncTask post-execute step or from the handler.
	 */
	private void dispatchMessage(Message msg){
		if (msg == null) return;
		switch (msg.what){
			case MSG_PRIORITY_FAIL:
				MessageHelper.showFailToast(getResources().getString(R.string.setting_priority_fail));
				break;
			case MSG_PRIORITY_SUCCESS:
				// obj is null when the user picked the priority the item already had, so that path
				// only refreshes the list and shows the success toast.
				if (msg.obj != null) {
					AlbumItem changedItem = (AlbumItem) msg.obj;
					changedItem.setPriority(msg.arg1);
					recordList.add(changedItem.getRecId() + "&&"
							+ changedItem.getPriority());
					Collections.sort(songList);
				}
				adapter.notifyDataSetChanged();
				MessageHelper
						.showSuccessToast(getResources().getString(
								R.string.seting_priority_succ));
				break;
			case MSG_NET_ERROR_TOAST:
				MessageHelper.showWarningToast(getResources().getString(R.string.net_error));
				break;
			// Flips the local flag and stores the new visible state: an item whose flag was true
			// becomes false and is stored as 1; one that was false becomes true and is stored as
			// 0.
			case MSG_TOGGLE_PHOTO:
				AlbumItem toggledItem = (AlbumItem) msg.obj;
				toggledItem.myPhotoOnlyOff = !toggledItem.myPhotoOnlyOff;
				savePhotoStatus(toggledItem.getRecId(), !toggledItem.myPhotoOnlyOff ? 1 : 0);
				MessageHelper.showSuccessToast("设置成功");
				break;
			case MSG_TOGGLE_ERROR:
				String message = (String) msg.obj;
				if (message == null || message.trim().length() == 0) {
					message = "设置失败";
				}
				MessageHelper.showFailToast(message);
				break;
			case MSG_SEARCH_SUCCESS:
				showSearchResult();
				break;
			case MSG_SEARCH_EMPTY:
				showEmptyError();
				break;
			case MSG_NET_ERROR:
				showNetError();
				break;
			case MSG_LOAD_MORE:
				appendResults(msg);
				break;
			case MSG_LOAD_MORE_NET_ERROR:
				showLoadError(MSG_LOAD_MORE_NET_ERROR);
				break;
			case MSG_LOAD_MORE_FAIL:
				showLoadError(MSG_LOAD_MORE_FAIL);
				break;
			// Records the deleted ID, then removes the row at selectedPosition; if that was the
			// last row the screen closes at once through finish(), returning the results.
			case MSG_DELETE_SUCCESS:
				this.addResult(songList.get(selectedPosition).getRecId());
				songList.remove(selectedPosition);
				MessageHelper.showSuccessToast(AppUtils.getStringRes(R.string.del_succ));
				if (songList.size() <= 0){
					finish();
				}else{
					adapter.notifyDataSetChanged();
				}
				break;
			case MSG_DELETE_FAIL:
				MessageHelper.showFailToast(this.getResources().getString(R.string.del_fail));
		}
	}

	private void addResult(String songId) {
		if (resultList == null) {
			resultList = new ArrayList<String>();
		}
		resultList.add(songId);
	}
	
	private void showSearchResult() {
		// An empty but non-null list shows the no-result text, with the keyword when one exists,
		// and hides the edit button; any other list is bound to the adapter and the edit button is
		// shown.
		if (songList != null && songList.size() <= 0){
			errorText.setVisibility(View.VISIBLE);
			if (keyword != null && keyword.length() > 0){
				errorText.setText(String.format(AppUtils.getStringRes(R.string.no_search_result_mysong), keyword));
			}else{
				errorText.setText(AppUtils.getStringRes(R.string.no_search_with_content));
			}
			infoLayout.setVisibility(View.GONE);
			topRightLayout.setVisibility(View.GONE);
		}else{
			topRightLayout.setVisibility(View.VISIBLE);
			// The adapter is created once and reused, with this activity passed as its
			// SongMenuListener so row buttons call back into onPriorityRequested,
			// onItemMenuRequested and onDeleteRequested.
			if(adapter==null)
				adapter = new ChorusSearchAdapter(this, listView, this);
			adapter.setData(songList);
			listView.setAdapter(adapter);
			infoLayout.setVisibility(View.VISIBLE);
		}
		hideMoreIfNoMore();
	}
	
	/**
	 * Used when the first search returns null or throws DataException; unlike showSearchResult it
	 * does not hide the list area or the edit button.
	 */
	private void showEmptyError() {
		errorText.setVisibility(View.VISIBLE);
		if (keyword != null && keyword.length() > 0){
			errorText.setText(String.format(AppUtils.getStringRes(R.string.no_search_result_mysong), keyword));
		}else{
			errorText.setText(AppUtils.getStringRes(R.string.no_search_with_content));
		}
	}
	
	private void hideMoreIfNoMore() {
		if (noMore) {
			moreLayout.setVisibility(View.GONE);
			moreText.setVisibility(View.GONE);
		}
	}
	
	@SuppressWarnings("unchecked")
	private void appendResults(Message msg) {
		if (msg == null || msg.obj == null)
			return;
		ArrayList<AlbumItem> messageList = (ArrayList<AlbumItem>) msg.obj;
		if (messageList == null
				|| messageList.size() < AppUtils.defaultTextSize) {
			noMore = true;
		}
		hideMoreIfNoMore();

		if (messageList != null && messageList.size() > 0) {
			songList.addAll(messageList);
			adapter.notifyDataSetChanged();
		}
		// Raised even for an empty page, so pageIndex always names the last page requested
		// successfully; a message without obj returns earlier and leaves it unchanged.
		pageIndex++;
	}
	
	private void showNetError() {
		errorText.setVisibility(View.VISIBLE);
		errorText.setText(AppUtils.getStringRes(R.string.net_error));
	}
	
	private void openPlayer(int position){
		if (songList != null && position < songList.size()){
			OnlinePlayerActivity.startWithRecId(this, songList.get(position).getRecId(), false);
		}
	}
	
	/**
	 * Opens the priority picker on the current selection; choosing the current value skips the
	 * server and just posts a success message through the handler.
	 */
	private void showPriorityDialog() {
		if (recordList == null){
			recordList = new ArrayList<String>();
		}
		SelectionListener f1 = new SelectionListener() {
			@Override
			public void onSelected(int selectedIndex) {
				if (selectedIndex == priority) {
					handler.sendEmptyMessage(MSG_PRIORITY_SUCCESS);
				} else {
					WeakAsyncTask.Builder<MyChorusSearchResultActivity, Message> task =
							WeakAsyncTask.Companion.<MyChorusSearchResultActivity, Message>runAsync(MyChorusSearchResultActivity.this);
					// The progress view gets a cancel callback that cancels this task; the
					// post-execute step runs only if the activity is still alive, and it dismisses
					// the progress before applying the result.
					task.
							onPreExecute(activity -> activity.showProgress(() -> task.cancel())).
							background(activity -> activity.setSongPriority(selectedIndex)).
							onPostExecute((activity, message) -> {
								if (!activity.isFinishing() && !activity.destroyed) {
									activity.dismissProgress();
									activity.dispatchMessage(message);
								}
							}
					).execute();
				}
			}
		};
		PriorityDialog k0_ = new PriorityDialog(this, priority, f1);
		k0_.setTitleText(AppUtils.getStringRes(R.string.setring_priority));
		k0_.show();
	}
	
	/**
	 * Opens the menu that onItemMenuRequested asks for; the indices handled below are the same
	 * numbers given as ids in buildMenuItems, where 3 asks the server for value 1 and 4 asks for
	 * value 0.
	 */
	private void showItemMenu() {
		ItemSelectListener h1 = new ItemSelectListener() {
			@Override
			public void onItemSelected(int index) {
				if (index == 1) {
					showDeleteDialog();
				} else if (index == 2) {
					showPriorityDialog();
				} else if (index == 3) {
					setPriorityOrPhoto(1);
				} else if (index == 4) {
					setPriorityOrPhoto(0);
				}
			}
		};

		actionMenu = new ActionMenu(this, h1);
		actionMenu.setItems(buildMenuItems());
		actionMenu.showMenu();
	}
	
	/**
	 * The dialog and its view are built on first use and then kept, but the title and both click
	 * listeners are set again on every call, so they always use the current songName and
	 * selection.
	 */
	private void showDeleteDialog() {
		if (deleteDialog == null) {
			deleteDialogView = LayoutInflater.from(this).inflate(R.layout.exit_record_dialog, null, false);
			deleteDialog = new Dialog(this, R.style.PlayerDialogStyle);
			deleteDialog.setCancelable(false);
			deleteDialog.setCanceledOnTouchOutside(false);
			deleteDialog.setContentView(deleteDialogView);
		}

		TextView titleText = (TextView) deleteDialogView.findViewById(R.id.exit_back_tips);
		titleText.setText("您确认要删除作品《" + songName + "》？");

		Button ensureDeleteButton = (Button) deleteDialogView.findViewById(R.id.ensure_exit_record_btn);
		ensureDeleteButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				deleteDialog.dismiss();
				// The confirm button closes the dialog first, then deletes on a background thread
				// with a cancellable progress view; deleteSong reads userId and songId, so the
				// selection must not change in between.
				WeakAsyncTask.Builder<MyChorusSearchResultActivity, Message> task =
						WeakAsyncTask.Companion.<MyChorusSearchResultActivity, Message>runAsync(MyChorusSearchResultActivity.this);
				task.
						onPreExecute(activity -> activity.showProgress(() -> task.cancel())).
						background(activity -> activity.deleteSong()).
						onPostExecute((activity, message) -> {
								if (!activity.isFinishing() && !activity.destroyed) {
									activity.dismissProgress();
									activity.dispatchMessage(message);
								}
							}
						).
						execute();
			}
		});
		
		RelativeLayout relativeLayout = (RelativeLayout) deleteDialogView.findViewById(R.id.exit_record_rel);
		relativeLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				deleteDialog.dismiss();
			}
		});

		// The width is set after show(), giving a dialog that is the screen width less a scaled
		// margin of 100.
		deleteDialog.show();
		WindowManager.LayoutParams params = deleteDialog.getWindow().getAttributes();
		params.width = ScreenAdapter.screenWidth
				- ScreenAdapter.scaleInt(100);
		deleteDialog.getWindow().setAttributes(params);
	}
	
	/**
	 * Opened by a long press on a row; out-of-range positions are ignored, which also covers the
	 * footer row, whose position equals songList.size().
	 */
	private void showOptionsMenu(int position) {
		if (songList == null || position >= songList.size()) {
			return;
		}
		selectedPosition = position;
		selectedItem = songList.get(position);
		songId = selectedItem.getRecId();
		priority = selectedItem.getPriority();
		songName = selectedItem.getSongName();

		ActionMenu u_ = new ActionMenu(this, null);
		ItemSelectListener e1 = new ItemSelectListener() {
			@Override
			public void onItemSelected(int index) {
				if (index == 0) {
					showPriorityDialog();
				} else if (index == 1) {
					showDeleteDialog();
				}
			}
		};

		ArrayList<MenuItem> itemList = new ArrayList<MenuItem>();
		itemList.add(new MenuItem(0, AppUtils.getStringRes(R.string.setring_priority)));
		itemList.add(new MenuItem(1, AppUtils.getStringRes(R.string.del_song)));
		u_.setItems(itemList);
		u_.setListener(e1);
		u_.showMenu();
	}
	
	/**
	 * Launches this screen for a result; the two extras are read back in initData, and searchType
	 * falls back to 0 when it is absent.
	 */
	public static void start(Activity activity, String searchWord, int searchType, int requestCode){
		Intent intent = new Intent(activity, MyChorusSearchResultActivity.class);
		intent.putExtra("KEY_WORD", searchWord);
		intent.putExtra("searchType", searchType);
		activity.startActivityForResult(intent, requestCode);
	}

	private void exitPage() {
		finish();
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (noMore){
			return;
		}
		if (view.getLastVisiblePosition() == view.getCount() - 1) {
			if(moreLayout.getVisibility() != View.VISIBLE){
				return;
			}
			loadMore();
		}
	}
	
	/**
	 * Keeps the latest photo setting per recording ID; a second toggle of the same item overwrites
	 * its earlier entry.
	 */
	private void savePhotoStatus(String songId, int showOther){
		if (photoStatusMap == null){
			photoStatusMap = new HashMap<String, Integer>();
		}
		photoStatusMap.put(songId, showOther);
	}

	@Override
	public void finish() {
		Intent intent = new Intent();
		intent.putExtra("RESULT_DATA", resultList);
		intent.putExtra("RECORD_INFO", recordList);
		Bundle bundle = new Bundle();
		bundle.putSerializable("chorusPhotoStatusMap", photoStatusMap);
		intent.putExtra("bundleData", bundle);
		setResult(Activity.RESULT_OK, intent);
		super.finish();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		openPlayer(position);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		showOptionsMenu(position);
		return true;
	}

	@Override
	public void onPriorityRequested(int index) {
		selectedPosition = index;
		selectedItem = songList.get(index);
		songId = selectedItem.getRecId();
		priority = selectedItem.getPriority();
		songName = selectedItem.getSongName();
		showPriorityDialog();
	}

	@Override
	public void onItemMenuRequested(int index) {
		selectedPosition = index;
		selectedItem = songList.get(index);
		songId = selectedItem.getRecId();
		priority = selectedItem.getPriority();
		songName = selectedItem.getSongName();
		showItemMenu();
	}

	@Override
	public void onDeleteRequested(int index) {
		selectedPosition = index;
		selectedItem = songList.get(index);
		songId = selectedItem.getRecId();
		priority = selectedItem.getPriority();
		songName = selectedItem.getSongName();
		showDeleteDialog();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	/**
	 * Static bridges that the WeakAsyncTask lambdas call with the activity handed to each stage.
	 */
	private static void showLoading(MyChorusSearchResultActivity activity) {
		activity.progressLayout.setVisibility(View.VISIBLE);
	}

	private static Message fetchFirstPage(MyChorusSearchResultActivity activity) {
		return activity.loadFirstPage();
	}
	
	private static Message fetchNextPage(MyChorusSearchResultActivity activity) {
		return activity.loadNextPage();
	}
	
	private static void showPriorityLoading(MyChorusSearchResultActivity activity) {
		activity.progressLayout.setVisibility(View.VISIBLE);
	}
	
	private static Message fetchPriorityResult(int showOther, MyChorusSearchResultActivity activity) {
		return activity.loadPhotoStatus(showOther);
	}
	
	private void loadMore(){
		// The loading flag blocks a second request while one is in flight, for example when a
		// scroll event and a retry tap both arrive before the first page returns.
		if (loading){
			return;
		}
		loading = true;

		WeakAsyncTask.Companion.<MyChorusSearchResultActivity, Message>runAsync(this).
				background(activity -> activity.fetchNextPage(activity)).
				onPostExecute((activity, message) -> onLoadMoreFinished(activity, message)
				).execute();
	}
	
	private void showLoadError(int msgType){
		// Switches the footer from its loading row to tappable retry text and shows a toast whose
		// wording depends on whether the network or the data failed.
		moreLayout.setVisibility(View.GONE);
		moreText.setVisibility(View.VISIBLE);
		if (msgType == MSG_LOAD_MORE_FAIL){
			moreText.setText(AppUtils.getStringRes(R.string.load_data_fail_again_try));
			MessageHelper.showFailToast(AppUtils.getStringRes(R.string.loading_fail_str));

		}else if (msgType == MSG_LOAD_MORE_NET_ERROR){
			moreText.setText(AppUtils.getStringRes(R.string.net_error_str));
			MessageHelper.showWarningToast(AppUtils.getStringRes(R.string.net_error));
		}
	}
	
	private static void onLoadMoreFinished(MyChorusSearchResultActivity activity, Message message) {
		// Cleared on success, failure and exception alike, on the main thread, so a later scroll
		// or retry tap can start another load.
		activity.loading = false;
		if (!activity.isFinishing() && !activity.destroyed) {
			activity.dispatchMessage(message);
		}
	}

	private static void onLoadFinished(MyChorusSearchResultActivity activity, Message message) {
		// Hides the full-screen progress shown by showLoading before applying the first-page
		// result, but only while the activity is still alive.
		if (!activity.isFinishing() && !activity.destroyed) {
			activity.progressLayout.setVisibility(View.GONE);
			activity.dispatchMessage(message);
		}
	}

	private static void onPriorityFinished(MyChorusSearchResultActivity activity, Message message) {
		if (!activity.isFinishing() && !activity.destroyed) {
			activity.progressLayout.setVisibility(View.GONE);
			activity.dispatchMessage(message);
		}
	}

	/** 后台设置所选作品的照片显示标志 */
	private void setPriorityOrPhoto(int showOther){
		// Sends the photo setting for the current selection in the background, with the
		// full-screen progress view shown meanwhile; the result comes back through loadPhotoStatus
		// and onPriorityFinished.
		WeakAsyncTask.Companion.<MyChorusSearchResultActivity, Message>runAsync(this).
				onPreExecute(activity -> activity.showPriorityLoading(activity)).
				background(activity -> activity.fetchPriorityResult(showOther, activity)).
				onPostExecute((activity, message) -> onPriorityFinished(activity, message)
				).execute();
	}
	
	private Message deleteSong(){
		// Maps the server's delete result to a message: 0 means success, -1 or a NetworkException
		// means a network toast, and 1 means failure.
		Message msg = Message.obtain();
		msg.what = -1000;
		try {
			int result = ServerApi.getInstance().delRecord(userId, songId);
			switch (result) {
				case 0:
					msg.what = MSG_DELETE_SUCCESS;
					break;
				case -1:
					msg.what = MSG_NET_ERROR_TOAST;
					break;
				case 1:
					msg.what = MSG_DELETE_FAIL;
					break;
			}
		} catch (NetworkException e) {
			msg.what = MSG_NET_ERROR_TOAST;
		}
		return msg;
	}
	
	/**
	 * Fetches page pageIndex (1 on first load) and replaces songList with a new list; a null
	 * result or DataException counts as empty, and a NetworkException as a network error.
	 */
	private Message loadFirstPage() {
		Message msg = Message.obtain();
		msg.what = -1000;
		try {
			ArrayList<AlbumItem> messageList = searchService
					.searchSongs(userId, userId, pageIndex, AppUtils.defaultTextSize, keyword, searchType);
			if (messageList != null) {
				songList = new ArrayList<AlbumItem>();
				// A first page shorter than the page size means there is nothing more to page
				// through, so the footer will be hidden when showSearchResult runs.
				if (messageList.size() < AppUtils.defaultTextSize) {
					noMore = true;
				}
				songList.addAll(messageList);
				msg.what = MSG_SEARCH_SUCCESS;
			} else {
				msg.what = MSG_SEARCH_EMPTY;
			}
		} catch (NetworkException e) {
			msg.what = MSG_NET_ERROR;
			e.printStackTrace();
		} catch (DataException e) {
			msg.what = MSG_SEARCH_EMPTY;
			e.printStackTrace();
		}
		return msg;
	}
	
	
	/**
	 * Asks for the page after pageIndex without changing it; pageIndex only advances in
	 * appendResults once the result reaches the main thread.
	 */
	private Message loadNextPage(){
		Message msg = Message.obtain();
		msg.what = -1000;
		try {
			ArrayList<AlbumItem> messageList = searchService
					.searchSongs(userId, userId, pageIndex + 1, AppUtils.defaultTextSize, keyword, searchType);
			if (messageList != null) {
				msg.what = MSG_LOAD_MORE;
				msg.obj = messageList;
			} else {
				msg.what = MSG_LOAD_MORE_FAIL;
			}
		} catch (NetworkException e) {
			msg.what = MSG_LOAD_MORE_NET_ERROR;
			e.printStackTrace();
		} catch (DataException e) {
			msg.what = MSG_LOAD_MORE_FAIL;
			e.printStackTrace();
		}
		return msg;
	}

	/**
	 * Sends the new priority for songId in the background; a result of 0 is success, any other
	 * value is failure, and a NetworkException becomes a network toast.
	 */
	private Message setSongPriority(int selectedIndex){
		Message msg = Message.obtain();
		msg.what = -1000;
		try {
			// On success, when MSG_PRIORITY_SUCCESS is handled, the item is updated in place and
			// recorded for the caller as "recId&&priority", e.g. "r1&&3". songList is then
			// re-sorted by AlbumItem's own ordering and the adapter is refreshed.
			AlbumItem item = selectedItem;
			int result = searchService.setPriority(songId, selectedIndex, 2);
			if (result == 0) {
				msg.obj = item;
				msg.arg1 = selectedIndex;
				msg.what = MSG_PRIORITY_SUCCESS;
			} else {
				msg.what = MSG_PRIORITY_FAIL;
			}
		} catch (NetworkException e) {
			msg.what = MSG_NET_ERROR_TOAST;
		}
		return msg;
	}
	
	private Message loadPhotoStatus(int showOther){
		// The selected item is captured before the request so that a success message carries it
		// back for MSG_TOGGLE_PHOTO to flip; a non-zero code passes the server's message text on
		// for the error toast.
		Message msg = Message.obtain();
		AlbumItem item = selectedItem;
		try {
			ApiResult model = searchService.setPhotoStatus(songId, showOther);
			if (model != null) {
				if (model.code == 0) {
					msg.what = MSG_TOGGLE_PHOTO;
					msg.obj = item;
				} else {
					msg.what = MSG_TOGGLE_ERROR;
					msg.obj = model.message;
				}
			} else {
				msg.what = MSG_TOGGLE_ERROR;
			}
		} catch (Exception e) {
			// Any exception, not only network errors, is reported as a failed toggle.
			msg.what = MSG_TOGGLE_ERROR;
		}
		return msg;
	}
	
	/**
	 * Offers only one of the two photo entries, chosen from the selected item's myPhotoOnlyOff
	 * flag, so the user always sees the opposite of the current setting.
	 */
	private ArrayList<MenuItem> buildMenuItems(){
		ArrayList<MenuItem> itemList = new ArrayList<MenuItem>();
		itemList.add(new MenuItem(1, "删除"));
		itemList.add(new MenuItem(2, "优先级"));
		if (selectedItem != null && selectedItem.myPhotoOnlyOff){
			itemList.add(new MenuItem(3, "只显示我的照片（已关闭）"));
		}else{
			itemList.add(new MenuItem(4, "只显示我的照片", true));
		}
		return itemList;
	}

	/**
	 * Wires the list before loadData runs; the footer is added here, before showSearchResult sets
	 * the adapter, and the list's click, long-press and scroll events go to this activity.
	 */
	private void initListView(){
		initFooter();
		listView = (ListView) findViewById(R.id.lvContent);
		errorText = (TextView) findViewById(R.id.tvError);
		progressLayout = (LinearLayout)findViewById(R.id.progress);
		infoLayout = (LinearLayout)findViewById(R.id.llInfo);
		listView.addFooterView(footerView);
		listView.setOnScrollListener(this);
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);
	}
	
	private void loadData() {
		WeakAsyncTask.Companion.<MyChorusSearchResultActivity, Message>runAsync(this).
				onPreExecute(activity -> activity.showLoading(activity)).
				background(activity -> activity.fetchFirstPage(activity)).
				onPostExecute((activity, message) -> onLoadFinished(activity, message)
				).execute();
	}

	private void initFooter(){
		// The footer holds two views of which only one shows at a time: moreLayout while loading
		// and moreText as a retry prompt after a failure.
		footerView = LayoutInflater.from(this).inflate(R.layout.footer_more_view,
                null);
		moreLayout = (LinearLayout) footerView.findViewById(R.id.moreLayout);
		moreLayout.setVisibility(View.VISIBLE);
		moreText = (TextView) footerView.findViewById(R.id.moreTxt);
		moreText.setOnClickListener(this);
	}
	
	private void initTitleBar(){
		TextView titleTV = (TextView) findViewById(R.id.titleTV);
		titleTV.setText(R.string.search_result);
		View topLeftLayout = findViewById(R.id.topLeftLayout);
		topLeftLayout.setVisibility(View.VISIBLE);
		topLeftLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		
		// The edit button stays hidden until showSearchResult finds results.
		topRightLayout = findViewById(R.id.topRightLayout);
		topRightLayout.setVisibility(View.GONE);
		final TextView topRightText = (TextView) findViewById(R.id.topRightTV);
		topRightText.setVisibility(View.VISIBLE);
		topRightText.setText("编辑");
		topRightLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles edit mode and copies it into the adapter's editMode field, then redraws
				// the rows in the new mode.
				if (!editMode){
					editMode = true;
					topRightText.setText("完成");
				}else{
					editMode = false;
					topRightText.setText("编辑");
				}
				if (adapter != null){
					adapter.editMode = editMode;
					adapter.notifyDataSetChanged();
				}
			}
		});
	}
	
	private void initData(){
		// Order matters: the extras and userId must be set, and the views found, before loadData
		// starts the first search that uses them.
		Intent intent = getIntent();
		keyword = intent.getStringExtra("KEY_WORD");
		searchType = intent.getIntExtra("searchType", 0);
		searchService = new AttentionApi();
		userId = UserSession.getInstance().getUserId();
		initTitleBar();
		initListView();
		loadData();
	}

}
