/*
 * Shows the live room's song queue as a list and turns taps on its rows into queue requests sent
 * to LiveManager. A background thread started from onCreate polls LiveManager once a second for
 * queue rows, but only after onRefresh has reopened canRefresh and the previous batch has been
 * drawn (listReady). The first batch builds the RecyclerView and later batches go through
 * uiHandler on the main thread. Queue callbacks post MSG_REFRESH, which updates the tags of the
 * row named by pendingSongId and clears that single pending request. Results leave through
 * setResult, and finish also stops the polling thread.
 */
package com.app.hero.ui.live;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.live.adapter.ChorusEventListener;
import app.live.adapter.QueueListener;
import app.live.adapter.SongEventListener;
import app.live.adapter.SongListAdapter;

import com.app.hero.ui.R;
import com.app.hero.ui.SongListActivity;
import com.app.hero.ui.context.SwipeBackActivity;
import com.welrafen.okelive.QueueSong;
import com.welrafen.okelive.QueueUser;

import app.dialog.ActionMenu;
import app.dialog.ConfirmDialog;
import app.dialog.DialogClickListener;

import app.chorus.download.DownloadManager;
import app.chorus.download.SongActionListener;
import app.chorus.download.UserSession;

import app.ui.gift.GiftAnimView;
import app.ui.gift.GiftListener;

import menu.MenuItem;
import model.Song;

import java.util.ArrayList;

import app.listener.RefreshListener;

import app.live.LiveManager;

import app.gift2.FriendInfo;
import app.gift2.RoomInfo;
import app.gift2.SongInfo;
import app.gift2.UserInfo;

import app.carshop.dialog.RequestDialog;
import app.carshop.dialog.RequestListener;

import app.util.AppUtils;
import app.util.DialogManager;
import util.Logger;
import app.util.SecureFileUtils;

public class LiveKFriendActivity extends SwipeBackActivity implements RefreshListener, RequestListener, GiftListener,
        QueueListener, SongListAdapter.AdapterListener, ChorusEventListener, SongActionListener, SongEventListener {

	/**
	 * What codes for uiHandler: MSG_SONG_LIST carries a fetched row list in msg.obj, MSG_REFRESH
	 * carries nothing and only redraws the pending row.
	 */
	private final int MSG_SONG_LIST = 2;
	private final int MSG_REFRESH = 3;
	/**
	 * Menu action ids stored in each MenuItem by buildMenuItems and matched again in onMenuAction,
	 * so a new action needs an entry in both places.
	 */
	public final int ACTION_DELETE_CURRENT = 1;
	public final int ACTION_DELETE_USER = 2;
	public final int ACTION_SEE_INFO = 3;
	public final int ACTION_TOP = 5;
	public final int ACTION_PRIORITY_UP = 7; //提权
	public final int ACTION_PRIORITY_DOWN = 8;  //降权
	public final int ACTION_DELETE_LIVE = 6; //直播删除
	private boolean isAdmin = false;
	private String currentUserId = null;

	private RecyclerView songRecyclerView = null; //列表控件
	private ArrayList<FriendInfo> songList = null;
	private SongListAdapter songAdapter = null;
	private RequestDialog requestDialog = null;

	private RoomInfo roomInfo = null;
	private ArrayList<UserInfo> managerList = null;

	private ActionMenu itemMenuDialog = null;

	private GiftAnimView giftAnimView = null;
	private FrameLayout rootLayout = null;
	/**
	 * Last RecyclerView scroll state, written by the scroll listener on the main thread and read
	 * by the polling thread and onSongProgress.
	 */
	private int scrollState = 0; //当前滑动状态
	/**
	 * Not read or written by any method shown here.
	 */
	private int pendingCount = 0;
	private boolean isFunLmOn = false; //是否开启嗨麦

	private Thread refreshThread = null; //刷新线程
	/**
	 * Handshake with the polling thread: canRefresh is cleared on each fetch and set again only by
	 * onRefresh, while listReady is cleared on each fetch and set again once the rows are applied,
	 * so at most one fetched list waits for the UI.
	 */
	private volatile boolean canRefresh = true;
	private volatile boolean listReady = true;

	/**
	 * Song id of the one chorus request in flight; zero means none, and onSongClick,
	 * onAddSongChoice and onSongRemoved start a chorus request only while it is zero.
	 */
	private long pendingSongId = 0;

	/**
	 * Bound to the main looper so the polling thread and queue callbacks can hand work to the UI
	 * thread from any thread.
	 */
	private Handler uiHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// destroyed is the inherited flag set in finish; messages that arrive after it are
			// dropped.
			if (destroyed) {
				return;
			}
			switch (msg.what) {
				case MSG_SONG_LIST:
					ArrayList<FriendInfo> values = (ArrayList<FriendInfo>) msg.obj;
					// A null fetch keeps the rows already shown; an empty one clears them.
					// listReady is still reset below so polling continues.
					if (songAdapter != null && values != null) {
						// The list is refilled in place, so songList stays the same object that
						// was passed to the SongListAdapter constructor.
						songRecyclerView.requestLayout();
						if (songList != null) {
							songList.clear();
						}else{
							songList = new ArrayList<>();
						}
						songList.addAll(values);
						songAdapter.notifyDataSetChanged(); //数据更新
					}
					// Reopening listReady lets the polling thread fetch again after the next
					// onRefresh.
					listReady = true;
					break;
				case MSG_REFRESH:
					//刷新控件
					if (pendingSongId != 0) {
						for (int i = 0; i < songList.size(); i++) {
							FriendInfo curr = songList.get(i);
							if (curr.getSongId() == pendingSongId) {
								// Tags are copied into new lists, and a null tag list from
								// LiveManager becomes an empty list, so the row never holds null
								// tags or shares LiveManager's lists.
								SongInfo info = LiveManager.getInstance().getSongById(pendingSongId);

								ArrayList<String> firstTags = new ArrayList<>();
								if (info.getFirstTags() != null) {
									firstTags.addAll(info.getFirstTags());
								}

								curr.setFirstTags(firstTags);

								ArrayList<String> secondTags = new ArrayList<>();
								if (info.getSecondTags() != null) {
									secondTags.addAll(info.getSecondTags());
								}
								curr.setSecondTags(secondTags);
								curr.updateTags();
								songAdapter.notifyItemChanged(i);
								break;
							}
						}
					}
					// The progress and the pending id are cleared on every MSG_REFRESH, even when
					// no row matched, so a queue event from any song ends the wait.
					dismissProgress();
					pendingSongId = 0;
					break;
			}
		}
	};

	//构建长按或点击列表时的菜单
	private ArrayList<MenuItem> buildMenuItems(FriendInfo friendInfo) {
		// Returns null for no row and an empty list when nothing is allowed; showItemMenu treats
		// both by opening the request dialog instead.
		if (friendInfo == null) {
			return null;
		}

		ArrayList<MenuItem> itemList = new ArrayList<>();
		boolean isCurrUser = false;
		// The row is the viewer's own when its user id equals the id read from UserSession in
		// initData.
		if(currentUserId != null && currentUserId.equals(friendInfo.getUserId())){
			isCurrUser = true;
		}

		if (isAdmin) {
			//如果是管理员
			if (friendInfo.getSongType() == 1) {
				//点唱之歌
				itemList.add(new MenuItem(ACTION_DELETE_CURRENT, AppUtils.getStringRes(R.string.msg_del_curr_song_music)));
			} else if (friendInfo.getSongType() == 2) {
				//直播歌曲
				int index = LiveManager.getInstance().indexOfSong(friendInfo.getSongId());
				// Reorder items appear only for queue index 2 or higher; for example a song at
				// index 1 gets only the delete item, while one at index 3 gets top, up, and down
				// unless isLastSong reports it last.
				if (index > 1) {
					itemList.add(new MenuItem(ACTION_TOP, AppUtils.getStringRes(R.string.msg_prioriry)));
					itemList.add(new MenuItem(ACTION_PRIORITY_UP, AppUtils.getStringRes(R.string.msg_prioriry_up)));
					if (!LiveManager.getInstance().isLastSong(index)) {
						itemList.add(new MenuItem(ACTION_PRIORITY_DOWN, AppUtils.getStringRes(R.string.msg_prioriry_down)));
					}
				}
				itemList.add(new MenuItem(ACTION_DELETE_LIVE, AppUtils.getStringRes(R.string.msg_del_live_song)));
			}

			// Admins never get the remove-user item on their own row, on protected users, or on
			// rows not marked deletable.
			if (!isCurrUser && !friendInfo.isProtectedUser() && friendInfo.isDeletable()) {
				//删除用户
				itemList.add(new MenuItem(ACTION_DELETE_USER, AppUtils.getStringRes(R.string.msg_del_user)));
			}
			//查看信息
			itemList.add(new MenuItem(ACTION_SEE_INFO, AppUtils.getStringRes(R.string.msg_see_info)));
		} else {
			//非管理员
			if (isCurrUser) {
				//如果是当前用户
				if (friendInfo.getSongType() == 1) {
					//点唱之歌
					itemList.add(new MenuItem(ACTION_DELETE_CURRENT, AppUtils.getStringRes(R.string.msg_del_curr_song_music)));
					// A non-admin sees items only on their own row and only for song types 1 and
					// 2; any other row yields an empty list.
					itemList.add(new MenuItem(ACTION_SEE_INFO, AppUtils.getStringRes(R.string.msg_see_info)));
				} else if (friendInfo.getSongType() == 2) {
					//直播歌曲
					itemList.add(new MenuItem(ACTION_DELETE_LIVE, AppUtils.getStringRes(R.string.msg_del_live_song)));
					itemList.add(new MenuItem(ACTION_SEE_INFO, AppUtils.getStringRes(R.string.msg_see_info)));
				}
			}
		}

		return itemList;
	}

	private void hideProgress() {
		LinearLayout root = (LinearLayout) findViewById(R.id.progress);
		root.setVisibility(View.GONE);
	}

	private void initTitleBar() {
		TextView titleTV = (TextView) findViewById(R.id.titleTV);
		titleTV.setText(R.string.k_friend);

		View backLayout = findViewById(R.id.topLeftLayout);
		backLayout.setVisibility(View.VISIBLE);
		// Back and the right-hand button both route to methods below; onBackClick ends the screen
		// through finish so the polling thread stops too.
		backLayout.setOnClickListener(this::onBackClick);

		View openMenuLayout = findViewById(R.id.topRightLayout);
		openMenuLayout.setVisibility(View.VISIBLE);
		openMenuLayout.setOnClickListener(this::onTopRightClick);

		TextView rightText = (TextView) findViewById(R.id.topRightTV);
		rightText.setVisibility(View.VISIBLE);
		rightText.setText(R.string.live_song);
	}

	//本人点歌
	private void onTopRightClick(View view) {
		// roomInfo comes from the intent in initData, so this click needs the room info to have
		// been passed in by start6.
		if (roomInfo.auction) {
			//拍卖歌手 跳转到 歌单
			String tips = AppUtils.getStringRes(R.string.auction_actor);
			SongListActivity.startSongList(this, 1000, null, tips, true); //显示点歌的tips
		} else {
			// Non-auction rooms open the song-request screen with the fun-mic flag read from the
			// intent.
			LiveRoomPrivinixActivity.start(this, true, false, isFunLmOn, false);
		}
	}

	//打开点歌界面
	private void initSongList(ArrayList<FriendInfo> list) {
		// Hides the progress panel that startRefresh showed before the first fetch.
		hideProgress();
		songList = new ArrayList<>();
		if(list!=null&&list.size()>0){
			songList.addAll(list);
		}
		songRecyclerView = (RecyclerView) findViewById(R.id.lvKFriend);
		LinearLayoutManager layoutManager = new LinearLayoutManager(this);
		layoutManager.setOrientation(RecyclerView.VERTICAL);
		songRecyclerView.setLayoutManager(layoutManager);

		songAdapter = new SongListAdapter(this, songList, songRecyclerView, this, this);
		songRecyclerView.setAdapter(songAdapter);
		// Registering as list listener here means onRefresh can reopen canRefresh only once the
		// list exists, so no second fetch is started before the list is built.
		LiveManager.getInstance().setListListener(this); //设置监听器
		LiveManager.getInstance().setAccompanyController(this);

		songRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);
				// The adapter and scrollState receive the same state; refreshLoop skips fetching
				// while it is 1, onSongProgress skips updates while it is 1 or 2.
				if (songAdapter != null) {
					songAdapter.setScrollState(newState);
				}
				scrollState = newState;
			}

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
			}
		});
		// Lets the next onRefresh start a new fetch, just as MSG_SONG_LIST does for later batches.
		listReady = true; //设置为准备
	}

	//刷新的线程
	private void refreshLoop() {
		// Priority 10 is Thread.MAX_PRIORITY.
		Thread.currentThread().setPriority(10);
		// Runs until finish sets refreshThread to null or destroyed becomes true; each pass ends
		// with a one-second sleep, so exit can lag by up to that long.
		while (refreshThread != null && !destroyed) {
			if (canRefresh && listReady) {
				//正在滑动时，不刷新
				if (scrollState == 1) {
					//等待
				} else {
					Logger.kLog("刷新进入 scrollState:" + scrollState);
					// Both flags drop before fetching, so another pass cannot fetch until
					// onRefresh and the UI side each reopen one of them.
					canRefresh = false;
					listReady = false;
					//拿到数据
					ArrayList<FriendInfo> tempList = LiveManager.getInstance().getQueueUsers();

					// Marks every row whose user id equals a manager's id; the inner loop stops at
					// the first match, and rows or managers with null ids are skipped. For example
					// three rows and two managers cost up to six comparisons.
					if (managerList != null && managerList.size() > 0 && tempList != null && tempList.size() > 0) {
						for (int i = 0; i < tempList.size(); i++) {
							FriendInfo friendInfo = tempList.get(i);
							for (int j = 0; j < managerList.size(); j++) {
								UserInfo userInfo = managerList.get(j);
								if(friendInfo.getUserId()!=null&&userInfo.getUserId()!=null){
									if (friendInfo.getUserId().equals(userInfo.getUserId())) {
										//找到管理员了
										friendInfo.setManager(true);
										break;
									}
								}
							}
						}
					}

					// The first batch builds the list on the UI thread; each later batch is handed
					// over through MSG_SONG_LIST.
					if (songList == null) {
						if(!destroyed) {
							//初始化
							runOnUiThread(() -> initSongList(tempList));
						}
					} else {
						//如果不为空 需要赋值
						if(!destroyed) {
							Message msg = Message.obtain();
							msg.what = MSG_SONG_LIST;
							msg.obj = tempList;
							uiHandler.sendMessage(msg);
						}
					}
				}
			}

			try {
				Thread.sleep(1000L);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	private void onAddSongChoice(int position, DialogInterface dialog, int which) {
		//add a song
		FriendInfo friendInfo = songList.get(position);

		// Queue type 0 is a mic slot and sends a mic request; any other type is a chorus song that
		// needs its file saved before joining.
		if (friendInfo.getQueueType() == 0) {
			//麦位 发起申请等待主播（默认点麦位）
			LiveManager.getInstance().requestLm(friendInfo.getSongId());
		} else {
			boolean downloaded = SecureFileUtils.hasSavedFile(friendInfo.getFileName(), 0);
			if (downloaded) {
				//检查是否加入合唱
				if (pendingSongId == 0 && (friendInfo.getChorusUsers() == null || !friendInfo.getChorusUsers().contains(currentUserId))) {
					pendingSongId = friendInfo.getSongId();
					showProgress(LiveKFriendActivity::onPendingAddSong);
					LiveManager.getInstance().requestChorus(friendInfo.getSongId()); //申请加入合唱
				}
			} else {
				//进房间自动下载
				LiveManager.getInstance().enterRoom(friendInfo.getSongId(), friendInfo.getFileName());
			}
		}
	}

	/**
	 * Empty callback handed to showProgress; the other onPending methods below are empty as well,
	 * so showProgress receives them with no work in them.
	 */
	private static void onPendingAddSong() {
	}

	//菜单选中
	private void onMenuAction(FriendInfo friendInfo, int which) {
		switch (which) {
			case ACTION_DELETE_CURRENT:
				//删除当前歌曲
				LiveManager.getInstance().startBackgroundTask();
				break;
			case ACTION_DELETE_USER:
				//删除用户
				confirmDeleteUser(friendInfo.getUserId(), friendInfo.getUserName());
				break;
			case ACTION_SEE_INFO:
				//申请他人的信息
				showRequestDialog(friendInfo.getAvatarUrl(), friendInfo.getUserId(), friendInfo.getUserName(), roomInfo.roomId, friendInfo.getSongId());
				break;
			case ACTION_TOP:
				//置顶
				LiveManager.getInstance().moveSong(friendInfo.getSongId(), 1L);
				break;
			case ACTION_PRIORITY_UP: {
				// Moves one place up; for example a song at index 4 is moved to 3, but only when
				// isSongIndexValid accepts the new index.
				int currIndex = LiveManager.getInstance().indexOfSong(friendInfo.getSongId());
				int nextIndex = currIndex - 1;
				if (LiveManager.getInstance().isSongIndexValid(nextIndex)) {
					LiveManager.getInstance().moveSong(friendInfo.getSongId(), nextIndex);
				}
			}
			break;
			case ACTION_PRIORITY_DOWN: {
				int currIndex = LiveManager.getInstance().indexOfSong(friendInfo.getSongId());
				int nextIndex = currIndex + 1;
				if (LiveManager.getInstance().isSongIndexValid(nextIndex)) {
					LiveManager.getInstance().moveSong(friendInfo.getSongId(), nextIndex);
				}
			}

			break;
			case ACTION_DELETE_LIVE:
				// Long.parseLong throws NumberFormatException if the user id is not a decimal
				// number; a null id skips the call.
				if (friendInfo.getUserId() != null) {
					LiveManager.getInstance().loadSongAsync(friendInfo.getSongId(), Long.parseLong(friendInfo.getUserId()));
				}
				break;
		}
	}

	//显示刷新控件并启动刷新线程
	private void startRefresh() {
		showProgress();
		// A new thread is made on each call; the loop ties its life to the refreshThread field.
		refreshThread = new Thread(this::refreshLoop);
		refreshThread.start();
	}

	private synchronized void showGiftAnim(int price, int type) {
		if (giftAnimView == null) {
			giftAnimView = new GiftAnimView(this);
			giftAnimView.setListener(this);
		}
		if (rootLayout == null) {
			rootLayout = (FrameLayout) findViewById(R.id.rootLayout);
		}
		// Removing first keeps addView from failing when the reused view is still attached from an
		// earlier gift; re-adding also puts it on top of the other children.
		rootLayout.removeView(giftAnimView);
		rootLayout.addView(giftAnimView);
		// Gift type 1 is passed through as 1, and every other type becomes 3.
		if (type == 1) {
			giftAnimView.setGift(price, 1);
		} else {
			giftAnimView.setGift(price, 3);
		}
		giftAnimView.play();
	}

	//确认删除用户
	private void confirmDeleteUser(String userId, String userName) {
		ConfirmDialog deleteDialog = new ConfirmDialog(this, null);
		deleteDialog.setTitle(AppUtils.getStringRes(R.string.dia_prompt_str));
		deleteDialog.setButtons(AppUtils.getStringRes(R.string.dia_ok_str), AppUtils.getStringRes(R.string.dia_cancel_str));
		if (userName != null) {
			deleteDialog.setMessage(String.format(AppUtils.getStringRes(R.string.room_del_user), userName));
		} else {
			// Without a user name a fixed fallback text fills the format slot.
			deleteDialog.setMessage(String.format(AppUtils.getStringRes(R.string.room_del_user), "该用户"));
		}
		deleteDialog.setListener(new DialogClickListener() {
			@Override
			public void onClick(int btnIndex) {
				// Button index 1 is taken as the confirm button; only then is LiveManager asked
				// with the user's id.
				if (btnIndex == 1) {
					LiveManager.getInstance().requestLinkMic(userId);
				}
			}
		});
		deleteDialog.show();
	}

	//显示刷新控件
	private void showProgress() {
		LinearLayout root = (LinearLayout) findViewById(R.id.progress);
		root.setVisibility(View.VISIBLE); //开启刷新控件
	}

	//初始化相关对象
	private void initData() {
		Logger.getInstance().debugLog("初始化观众1");
		Intent intent = getIntent();
		roomInfo = (RoomInfo) intent.getSerializableExtra("INTENT_ROOM_INFO");
		managerList = (ArrayList<UserInfo>) intent.getSerializableExtra("INTENT_MANAGER_LIST"); //管理员列表

		UserSession userSession = UserSession.getInstance();
		currentUserId = userSession.getUserId();
		// Admin rights are decided once here from the current user id and are not recomputed while
		// the screen is open.
		isAdmin = LiveManager.getInstance().isAdmin(currentUserId);

		//是否开启嗨麦
		isFunLmOn = getIntent().getBooleanExtra("IS_FUN_LM_ON", false);
		Logger.getInstance().debugLog("初始化观众2");
		//头部按钮
		initTitleBar();
		Logger.getInstance().debugLog("初始化观众3");
		//初始化列表和刷新控件
		startRefresh();
		Logger.getInstance().debugLog("初始化观众4");
	}

	//展示请求的对话框
	private void showRequestDialog(String imgUrl, String userId, String userName, String roomId, long songId) {
		if (destroyed) {
			return;
		}
		// Only one request dialog is kept: an open one is dismissed before the new one is shown.
		if (requestDialog != null) {
			requestDialog.dismiss();
			requestDialog = null; //清空
		}

		requestDialog = new RequestDialog();
		requestDialog.setContext(this);
		requestDialog.setData(imgUrl, userId, userName, roomId, songId);
		requestDialog.setListener(this);
		requestDialog.show();
	}

	/**
	 * The extra keys written here must match the ones read in initData; the result comes back to
	 * the caller's onActivityResult under requestCode.
	 */
	public static void start6(Activity activity, ArrayList<UserInfo> list, RoomInfo roomInfo, int requestCode, boolean isFun) {
		Logger.getInstance().debugLog("初始化观众 ------ 0");
		Intent intent = new Intent(activity, LiveKFriendActivity.class);
		intent.putExtra("INTENT_ROOM_INFO", roomInfo);
		intent.putExtra("INTENT_MANAGER_LIST", list); //设置管理员
		intent.putExtra("IS_FUN_LM_ON", isFun);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		activity.startActivityForResult(intent, requestCode);
		Logger.getInstance().debugLog("初始化观众 ------ 1");
	}

	@Override
	public void onTagChanged(String tag, int tagType) {
		// Tag type 3 clears the progress of every non-zero id LiveManager maps to the tag; type 0
		// drops the user name mapped to it; other types are ignored.
		if (tagType == 3) {
			ArrayList<Long> timeIds = LiveManager.getInstance().getIdsByName(tag);
			if (timeIds != null && timeIds.size() > 0) {
				for (int i = 0; i < timeIds.size(); i++) {
					if(songAdapter!=null&&timeIds.get(i)!=0){
						songAdapter.removeProgress(timeIds.get(i));
					}
				}
			}
		} else if (tagType == 0) {
			//从用户链表中 获取id
			long userId = LiveManager.getInstance().getIdByName(tag);
			LiveManager.getInstance().removeUserName(userId);
		}
	}

	@Override
	public void onPrivateChat(UserInfo userInfo, String source) {
		Intent intent = new Intent();
		// Result type 2 marks a private-chat request, while onTagUser uses type 1; -1 is
		// Activity.RESULT_OK.
		intent.putExtra("RESULT_TYPE", 2);
		intent.putExtra("RESULT_USER_NAME", source);
		intent.putExtra("RESULT_USER_INFO", userInfo);
		setResult(-1, intent);
		// The result is always set, but the screen closes only when the chat target is someone
		// other than the current user.
		if (userInfo != null && userInfo.getUserId() != null && currentUserId != null && !userInfo.getUserId().equals(currentUserId)) {
			finish();
		}
	}

	//进度时间刷新
	@Override
	public void onTimeUpdate(long userId, String fileName) {
		if (fileName != null) {
			DownloadManager.getInstance().remove(fileName);
		}
		// An id of 0 means no user was resolved, so only the download entry is removed.
		if (userId != 0) { //有可能没有传入用户id
			LiveManager.getInstance().removeUserName(userId);
			if (songAdapter != null) {
				songAdapter.removeProgress(userId); //删除头像
			}
		}
	}

	@Override
	public void onSelectAccompany(int i) {
		//跳转切换伴奏
		FriendInfo friendInfo = songList.get(i);
		// Queue type 0 opens the mic-slot chooser with the link-mic data; any other type opens the
		// chorus chooser.
		if (friendInfo.getQueueType() == 0) {
			LiveLinkMicrophoneChooseActivity.start(this, 1, roomInfo.linkMicInfo, friendInfo.getSongId(),
					friendInfo.getLinkMicUsers(), friendInfo.getLinkMicData());
		} else {
			LiveChorusChooseActivity.start(this, 1, roomInfo.chorusInfo, friendInfo.getSongId(),
					friendInfo.getChorusUsers(), friendInfo.getChorusData());
		}
	}

	@Override
	public void onSongReady(Song song) {
		// The song name is used both to look up the user id and as the file name passed to
		// onTimeUpdate.
		long userId = LiveManager.getInstance().getIdByName(song.getName());
		onTimeUpdate(userId, song.getName());
	}

	@Override
	public void onTagUser(String name) {
		//选择主唱返回
		Intent data = new Intent();
		data.putExtra("RESULT_TYPE", 1);
		data.putExtra("RESULT_USER_NAME", name);
		setResult(-1, data);
		finish();
	}

	@Override
	public void onSongFinished(Song currentSong) {
		Logger.getInstance().debugLog("**************onOver ");
		// Every user mapped to the finished song loses its name mapping and its progress
		// indicator; zero ids are skipped.
		ArrayList<Long> userIds = LiveManager.getInstance().getIdsByName(currentSong.getName());
		if (userIds != null && userIds.size() > 0) {
			for (int i = 0; i < userIds.size(); i++) {
				long userId = userIds.get(i);
				if (userId != 0) {
					LiveManager.getInstance().removeUserName(userId);
					if (songAdapter != null) {
						songAdapter.removeProgress(userId);
					}
				}
			}
		}
	}

	@Override
	public void removeBottomGiftView() {
		if (rootLayout != null) {
			rootLayout.removeView(giftAnimView);
		}
	}

	@Override
	public void onSongRemoveClick(int i) {
		FriendInfo friendInfo = songList.get(i);
		// Passes the row's song id and file name into onTimeUpdate, which removes the download
		// entry and, for a non-zero id, the matching progress.
		onTimeUpdate(friendInfo.getSongId(), friendInfo.getFileName());
	}

	//退出麦位或合唱
	@Override
	public void onSongRemoved(int i) {
		FriendInfo friendInfo = songList.get(i);
		// Leaving a mic slot has no pendingSongId guard; leaving a chorus needs no other request
		// pending and the viewer to be in that chorus.
		if (friendInfo.getQueueType() == 0) {
			showProgress(LiveKFriendActivity::onPendingExitMic);
			LiveManager.getInstance().exitLinkMic(friendInfo.getSongId(), currentUserId, true);
		} else if (pendingSongId == 0 && friendInfo.getChorusUsers() != null && friendInfo.getChorusUsers().contains(currentUserId)) {
			pendingSongId = friendInfo.getSongId();
			showProgress(LiveKFriendActivity::onPendingExitChorus);
			LiveManager.getInstance().exitChorus(friendInfo.getSongId(), currentUserId, true);
		}
	}

	private static void onPendingExitMic() {
	}

	private static void onPendingExitChorus() {
	}

	@Override
	public void onSongClick(int i) {
		//我要唱歌
		boolean canPass = DialogManager.checkFeature(DialogManager.Feature.KLive_AddSong, (dialog, which) -> {
			//继续完成添加
			onAddSongChoice(i, dialog, which);
		});

		if (!canPass) {
			return;
		}

		FriendInfo friendInfo = songList.get(i);

		if (friendInfo.getQueueType() == 0) {
			//麦位 发起申请等待主播（默认点麦位）
			LiveManager.getInstance().requestLm(friendInfo.getSongId());
		} else {
			boolean downloaded = SecureFileUtils.hasSavedFile(friendInfo.getFileName(), 0);
			if (downloaded) {
				//检查是否加入合唱
				if (pendingSongId == 0 && (friendInfo.getChorusUsers() == null || !friendInfo.getChorusUsers().contains(currentUserId))) {
					pendingSongId = friendInfo.getSongId();
					showProgress(LiveKFriendActivity::onPendingAddSongMenu);
					LiveManager.getInstance().requestChorus(friendInfo.getSongId()); //申请加入合唱
				}
			} else {
				//进房间自动下载
				LiveManager.getInstance().enterRoom(friendInfo.getSongId(), friendInfo.getFileName());
			}
		}
	}

	private static void onPendingAddSongMenu() {
	}

	@Override
	public void onSongProgress(Song currentSong, int progress) {
		Logger.getInstance().debugLog("**************onProgress id:" + currentSong.getName() + ",guage:" + progress);
		long userId = LiveManager.getInstance().getIdByName(currentSong.getName());
		//检查刷新 是否还是刷新进行中
		if (scrollState == 1 || scrollState == 2) {
			//列表在滑动 不能刷新
			return;
		}
		if (songAdapter != null && userId != 0) {
			songAdapter.updateProgress(userId, progress);
		}
	}

	@Override
	public void finish() {
		// Clearing destroyed and refreshThread here, not in onDestroy, stops the polling loop and
		// uiHandler work as soon as the screen starts closing.
		super.finish();
		if (requestDialog != null) {
			requestDialog.dismiss();
			requestDialog = null;
		}

		destroyed = true;
		refreshThread = null;
	}

	@Override
	public void onRetry() {
		if (songAdapter != null) {
			songAdapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		//打赏返回结果
		if (resultCode == Activity.RESULT_OK) {
			// Only request code 1 with RESULT_OK and a positive price plays the gift animation; a
			// price of 0 shows nothing.
			if (requestCode == 1) {
				int price = data.getIntExtra("GIFT_ANIM_PRICE_DATA", 0);
				//打开礼物 动画展示
				if (price > 0) {
					showGiftAnim(price, data.getIntExtra("GIFT_ANIM_TYPE_DATA", 0)); //打开礼物画面
				}
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.getInstance().debugLog("初始化观众0");
		setContentView(R.layout.live_kfriend_layout);

		initData();
	}

	@Override
	protected void onDestroy() {
		// Listeners set in initSongList and onResume are removed here so LiveManager stops calling
		// into this screen.
		LiveManager.getInstance().setListListener(null);
		LiveManager.getInstance().setAccompanyController(null);
		LiveManager.getInstance().setTimerHolder(null);
		if (songAdapter != null) {
			songAdapter.release();
			songAdapter = null;
		}

		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Song and download events are received only between onResume and onPause, so the screen
		// ignores them while in the background.
		LiveManager.getInstance().setSongEventListener(null);
		DownloadManager.getInstance().setListener(null);
	}

	@Override
	protected void onResume() {
		super.onResume();
		LiveManager.getInstance().setTimerHolder(this);
		//接收tag事件，以及刷新控件
		LiveManager.getInstance().setSongEventListener(this);
		DownloadManager.getInstance().setListener(this);
	}

	@Override
	public void onRefresh() {
		//刷新界面
		canRefresh = true;
	}

	@Override
	public void showRequestForUser(String userId) {
		showRequestDialog(null, userId, null, roomInfo.roomId, 0);
	}

	@Override
	public void showRequestWithName(String userId, String userName) {
		showRequestDialog(null, userId, userName, roomInfo.roomId, 0);
	}

	@Override
	public void onSendGift(String userId, String userName, long songId) {
		SongInfo songInfo;
		// A song id of 0 means none is known, so the song is looked up by the user id instead.
		if (songId != 0) {
			songInfo = LiveManager.getInstance().getSongById(songId);
		} else {
			songInfo = LiveManager.getInstance().findSongById(userId);
		}

		LiveGiftTypeActivity.start(this, userId, userName, roomInfo, songInfo, null, 1);
	}

	public void showItemMenu(FriendInfo friendInfo) {
		if (itemMenuDialog == null) {
			itemMenuDialog = new ActionMenu(this, null);
		}

		// The menu is reused, but its click listener is replaced on every call so actions apply to
		// the row just tapped.
		itemMenuDialog.setOnItemClickListener((which) -> {
			onMenuAction(friendInfo, which);
		});

		ArrayList<MenuItem> menuItems = buildMenuItems(friendInfo);
		// An empty or null menu falls back to the request dialog for that row.
		if (menuItems != null && menuItems.size() > 0) {
			itemMenuDialog.setItems(menuItems);
			itemMenuDialog.show();
		} else {
			//弹出请求
			showRequestDialog(friendInfo.getAvatarUrl(), friendInfo.getUserId(), friendInfo.getUserName(), roomInfo.roomId, friendInfo.getSongId());
		}
	}

	private void onBackClick(View view) {
		finish();
	}

	@Override
	public void onLmSwitch(QueueSong queueSong, QueueUser user) {
	}

	@Override
	public void onExitLm(QueueSong queueSong, QueueUser user, QueueUser nextUser) {
		// Every queue event below except onLmSwitch posts MSG_REFRESH, which redraws the pending
		// row and ends the progress wait; the handler makes this safe to call from any thread.
		uiHandler.sendEmptyMessage(MSG_REFRESH);
	}

	@Override
	public void onAcceptLm(QueueSong queueSong, QueueUser user, QueueUser preUser) {
		uiHandler.sendEmptyMessage(MSG_REFRESH);
	}

	@Override
	public void onReqLm(QueueSong queueSong, QueueUser user) {
		uiHandler.sendEmptyMessage(MSG_REFRESH);
	}

	@Override
	public void onExitChorus(QueueSong queueSong, QueueUser user, QueueUser nextUser) {
		uiHandler.sendEmptyMessage(MSG_REFRESH);
	}

	@Override
	public void onAcceptChorus(QueueSong queueSong, QueueUser user, QueueUser preUser) {
		uiHandler.sendEmptyMessage(MSG_REFRESH);
	}

	@Override
	public void onReqChorus(QueueSong queueSong, QueueUser user) {
		uiHandler.sendEmptyMessage(MSG_REFRESH);
	}

	@Override
	public void onUserAdded(String userId) {
	}

	@Override
	public void onUserRemoved(String userId) {
	}

}
