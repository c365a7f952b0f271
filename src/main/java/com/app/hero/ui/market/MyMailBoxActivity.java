/*
 * Shows a paged mailbox list fetched from LiveApiClient and lets the user claim a reward for one
 * mail, claim all rewards at once, send a thanks mail, open a sender's space, or play a mail's
 * song. Pages load on plain threads and single actions run through WeakAsyncTask, and every result
 * comes back as a Message code handled on the main thread by dispatchMessage. onCreate sets up the
 * service, title bar, list and footer, then loads page pageIndex. A successful claim refreshes the
 * rows, then shows a gift overlay after a short delay. When that overlay closes,
 * removeBottomGiftView clears the reward counts that were shown.
 */
package com.app.hero.ui.market;

import app.api.LiveApiClient;
import app.async.WeakAsyncTask;
import app.chorus.download.UserSession;
import app.dialog.ConfirmDialog;
import app.notify.MessageManager;
import app.ui.gift.GiftAnimView;
import app.ui.gift.GiftListener;
import app.util.AppUtils;
import util.Logger;
import app.util.MessageHelper;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.app.hero.ui.R;
import com.app.hero.ui.context.SwipeBackActivity;
import com.app.hero.ui.onlineplayer.OnlinePlayerActivity;
import com.app.hero.ui.talentspace.UserSpaceInfoActivity;

import player.MusicPlayer;

import adapter.MailAdapter;
import adapter.MailItemListener;

import playback.PlaybackListener;

import exception.DataException;
import exception.NetworkException;

import model.MailItem;
import model.MailResponse;
import model.RewardItem;

import app.callback.TaskCallback;

import song.RandomSong;

import java.util.ArrayList;

public class MyMailBoxActivity extends SwipeBackActivity implements
		OnClickListener, AbsListView.OnScrollListener, MailItemListener,
		GiftListener, PlaybackListener {
	/**
	 * Row index of the mail last tapped for receive or thanks; the thanks result and the overlay
	 * dismissal both use it to update that row.
	 */
	private int currentPosition = 0;
	private boolean loadingMore = false;
	private boolean noMoreData = false;
	/**
	 * Set only by the claim-all result code 101, so the next removeBottomGiftView clears every row
	 * instead of just currentPosition.
	 */
	private boolean rewardPending = false;// 领取礼物回来消除图标标识
	/**
	 * Page of the last page appended; loadMore asks for pageIndex + 1 and onMoreDataLoaded
	 * advances it only after a page arrives, so a failed page is retried with the same number.
	 */
	private int pageIndex = 1;

	/**
	 * Running sums from receiveAllRewards, sent as arg2 to the overlay; as fields they keep
	 * growing across claim-all calls within one activity instance.
	 */
	private int totalCoins = 0;
	private int totalGold = 0;
	private String userId = null;
	private LinearLayout moreLayout;
	private View footerView;
	private TextView moreText;

	private GiftAnimView rewardOverlay = null;

	private ArrayList<MailItem> mailList = null;
	private LiveApiClient mailService = null;
	private MailAdapter mailAdapter = null;
	private LinearLayout progressLayout = null;
	private ListView listView = null;
	private LinearLayout infoLayout = null;
	private TextView errorText = null;

	/**
	 * Codes 101, 102 and 103 come from receiveAllRewards and are matched as literals in
	 * dispatchMessage; -1000 is the starting value of each worker's Message and falls into the
	 * default case.
	 */
	private final int MSG_DATA_LOADED = 0;
	private final int MSG_LOAD_ERROR = 1;
	private final int MSG_LOAD_NET_ERROR = 2;
	private final int MSG_MORE_LOADED = 3;
	private final int MSG_MORE_NET_ERROR = 4;
	private final int MSG_MORE_FAILED = 5;
	private final int MSG_REWARD_OK = 6;
	private final int MSG_REWARD_FAIL = 7;
	private final int MSG_THANKS_OK = 8;
	private final int MSG_THANKS_FAIL = 9;
	private final int MSG_NET_ERROR = 10;
	private final int MSG_REFRESH = 11;
	private final int MSG_TOAST_NET_ERROR = 25;
	/**
	 * Delay between a reward result and showing the overlay, so the adapter refresh runs first.
	 */
	private final long REFRESH_DELAY_MS = 500;

	/**
	 * Bound to the main looper so the raw worker threads can post results that touch views.
	 */
	private Handler uiHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			MyMailBoxActivity.this.dispatchMessage(msg);
		}
	};

	/**
	 * Runs on the main thread, reached either from uiHandler or from a WeakAsyncTask onResult.
	 * Results arriving after teardown are dropped by the destroyed check. Example: MSG_REWARD_OK
	 * with arg1 1 and arg2 50 refreshes the rows and queues MSG_REFRESH, which 500 ms later shows
	 * the overlay with type 1 and value 50.
	 */
	private void dispatchMessage(Message msg) {
		if (destroyed)
			return;
		if (msg == null)
			return;
		switch (msg.what) {
		case MSG_DATA_LOADED:
			showMailList();
			break;
		case MSG_LOAD_ERROR:
			showLoadError();
			break;
		case MSG_LOAD_NET_ERROR:
			showNetError();
			break;
		case MSG_MORE_LOADED:
			onMoreDataLoaded(msg);
			break;
		case MSG_MORE_NET_ERROR:
			showMoreError(MSG_MORE_NET_ERROR);
			break;
		case MSG_MORE_FAILED:
			showMoreError(MSG_MORE_FAILED);
			break;
		// A fresh Message carries arg1 and arg2 because the incoming one may still be in use by
		// the handler's dispatch, and a Message in use cannot be sent again.
		case MSG_REWARD_OK: {
			refreshAdapter();
			int type = msg.arg1;
			Message giftMsg = Message.obtain();
			giftMsg.what = MSG_REFRESH;
			giftMsg.arg1 = type;
			giftMsg.arg2 = msg.arg2;
			uiHandler.sendMessageDelayed(giftMsg, REFRESH_DELAY_MS);
			break;
		}
		case MSG_REWARD_FAIL:
			MessageHelper.showFailToast(AppUtils
					.getStringRes(R.string.get_reward_fail));
			break;
		case MSG_THANKS_OK: {
			showResultDialog(AppUtils.getStringRes(R.string.send_thanks_mail_succ));
			// Bounds check, because the thanks request finishes some time after currentPosition
			// was recorded.
			if (mailList != null && currentPosition < mailList.size()) {
				mailList.get(currentPosition).setThanked(true);
				mailAdapter.notifyDataSetChanged();
			}
			break;
		}
		case MSG_THANKS_FAIL:
			showResultDialog(AppUtils.getStringRes(R.string.send_thanks_mail_fail));
			break;
		case MSG_NET_ERROR:
			MessageHelper.showWarningToast(AppUtils
					.getStringRes(R.string.net_error));
			break;
		case MSG_TOAST_NET_ERROR:
			MessageHelper.showFailToast(getResources().getString(R.string.net_error));
			break;
		case MSG_REFRESH:
			showRewardOverlay(msg.arg1, msg.arg2);
			break;
		// Same path as MSG_REWARD_OK, but it also marks rewardPending so that closing the overlay
		// clears the reward counts on all rows.
		case 101: {
			rewardPending = true;
			refreshAdapter();
			int type = msg.arg1;
			Message giftMsg = Message.obtain();
			giftMsg.what = MSG_REFRESH;
			giftMsg.arg1 = type;
			giftMsg.arg2 = msg.arg2;
			uiHandler.sendMessageDelayed(giftMsg, REFRESH_DELAY_MS);
			break;
		}
		case 102:
			MessageHelper.showFailToast(AppUtils
					.getStringRes(R.string.get_reward_fail));
			break;
		// Reported by receiveAllRewards when a reward item has type 3.
		case 103:
			MessageHelper.showFailToast(AppUtils
					.getStringRes(R.string.get_no_reward));
			break;
		default:
			break;
		}
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.me_mysong_layout);
		initData();
	};

	private void refreshAdapter() {
		if (mailAdapter != null) {
			mailAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * The service and userId must be set before loadMailList starts its thread, which reads both.
	 * initViews must run first because loadMailList shows progressLayout.
	 */
	private void initData() {
		mailService = new LiveApiClient();
		userId = UserSession.getInstance().getUserId();
		initTitleBar();
		initViews();
		loadMailList();
	}

	private void initViews() {
		initFooter();
		listView = (ListView) findViewById(R.id.lvContent);
		errorText = (TextView) findViewById(R.id.tvError);
		progressLayout = (LinearLayout) findViewById(R.id.progress);
		infoLayout = (LinearLayout) findViewById(R.id.llInfo);
		View playAllRootlayout = findViewById(R.id.play_all_root_layout);
		playAllRootlayout.setVisibility(View.GONE);

		// The footer is added here, before showMailList calls setAdapter, which is the order older
		// ListView versions require.
		listView.addFooterView(footerView);
		listView.setOnScrollListener(this);
	}

	private void initFooter() {
		footerView = LayoutInflater.from(this).inflate(
				R.layout.footer_more_view, null);
		moreLayout = (LinearLayout) footerView
				.findViewById(R.id.moreLayout);
		// The footer's loading layout starts visible; onScrollStateChanged starts loadMore only
		// while this layout is visible.
		moreLayout.setVisibility(View.VISIBLE);
		moreText = (TextView) footerView.findViewById(R.id.moreTxt);
		moreText.setOnClickListener(this);
	}

	private void initTitleBar() {
		TextView tvTitle = (TextView) findViewById(R.id.titleTV);
		tvTitle.setText(R.string.mail_thanks);

		View llLeft = findViewById(R.id.topLeftLayout);
		llLeft.setVisibility(View.VISIBLE);
		llLeft.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				finish();
			}
		});

		ImageView imgRight = (ImageView) findViewById(R.id.topRightIView);
		imgRight.setVisibility(View.VISIBLE);
		imgRight.setImageResource(R.drawable.thanks_coin);

		TextView tvRight = (TextView) findViewById(R.id.topRightTV);
		tvRight.setVisibility(View.VISIBLE);
		tvRight.setText(AppUtils.getStringRes(R.string.get_all_reward));
		// Claim-all runs receiveAllRewards off the main thread. Cancelling the progress dialog
		// cancels the task, and onResult checks isFinishing and destroyed before touching any
		// view.
		tvRight.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				WeakAsyncTask.Builder<MyMailBoxActivity, Message> task = WeakAsyncTask.Companion
						.<MyMailBoxActivity, Message>runAsync(MyMailBoxActivity.this);
				task.onStart((TaskCallback<MyMailBoxActivity>) activity -> activity.showProgress(() -> task.cancel()))
						.doInBackground(activity -> activity.receiveAllRewards())
						.onResult((activity, result) -> {
							if (activity.isFinishing() || activity.destroyed) return;
							activity.dismissProgress();
							activity.dispatchMessage(result);
						}).execute();
			}
		});
	}
	/**
	 * The overlay is created once and reused. It is removed before being added so it never gets a
	 * second parent, which addView would reject. Type 1 is passed to setReward with 2, and any
	 * other type with 4.
	 */
	private void showRewardOverlay(int type, int value) {
		if (rewardOverlay == null) {
			rewardOverlay = new GiftAnimView(this);
			rewardOverlay.setListener(this);
		}
		FrameLayout container = (FrameLayout) findViewById(R.id.rootLayout);
		container.removeView(rewardOverlay);
		container.addView(rewardOverlay);
		if (type == 1) {
			rewardOverlay.setReward(value, 2);
		} else {
			rewardOverlay.setReward(value, 4);
		}
		rewardOverlay.show();
	}
	/**
	 * Runs on the worker thread. Each non-null item sets code 101, adds its amount to the running
	 * total and to the balance stored in MessageManager, and writes its type to arg1. Because the
	 * loop overwrites what, arg1 and arg2, the last item decides the result. Example: items coin
	 * 10 then gold 5, with both totals at 0, end with what 101, arg1 1 and arg2 5. The local
	 * userId shadows the field.
	 */
	private Message receiveAllRewards() {
		Message msg = Message.obtain();
		msg.what = -1000;
		MailResponse response = null;
		int type;
		if (mailService == null) {
			mailService = new LiveApiClient();
		}
		try {
			String userId = UserSession.getInstance().getUserId();
			response = mailService.receiveAllMailboxReward(userId);
			if (response != null && response.getRewards() != null
					&& response.getRewards().size() > 0) {
				ArrayList<RewardItem> rewardList = response.getRewards();
				for (int i = 0; i < rewardList.size(); i++) {
					RewardItem item = rewardList.get(i);
					if (item != null) {
						msg.what = 101;
						type = item.getType();
						switch (type) {
						case 0:
							totalCoins += item.getAmount();
							// Read-modify-write: the stored coin count is read back and the item
							// amount is added to it.
							MessageManager.getInstance().setCoins(
									userId,
									MessageManager.getInstance().getCoins(
											userId)
											+ item.getAmount());
							msg.arg2 = totalCoins;
							break;
						case 1:
							totalGold += item.getAmount();
							MessageManager.getInstance().setGold(
									userId,
									MessageManager.getInstance().getGold(
											userId)
											+ item.getAmount());
							msg.arg2 = totalGold;
							break;
						// Type 3 sets code 103, while arg1 still receives 3 below.
						case 3:
							msg.what = 103;
						}
						msg.arg1 = item.getType();
					} else {
						msg.what = 102;
					}
				}
			} else {
				msg.what = 102;
			}
		} catch (NetworkException e) {
			e.printStackTrace();
			msg.what = MSG_NET_ERROR;
		} catch (DataException e) {
			e.printStackTrace();
			msg.what = 102;
		}
		return msg;
	}

	/**
	 * Fetches page pageIndex on a plain thread and replaces mailList with a new list built on that
	 * thread before MSG_DATA_LOADED is posted. A null result or a DataException posts
	 * MSG_LOAD_ERROR, and a NetworkException posts MSG_LOAD_NET_ERROR.
	 */
	private void loadMailList() {
		progressLayout.setVisibility(View.VISIBLE);
		new Thread() {
			@Override
			public void run() {
				super.run();
				try {
					ArrayList<MailItem> serverMailList = mailService
							.requestStarMailbox(userId, pageIndex,
									AppUtils.defaultTextSize);
					// Checked after the blocking request, so a success result is not posted to a
					// destroyed activity. The exception paths still post, and dispatchMessage
					// drops those.
					if (MyMailBoxActivity.this.destroyed) return;
					if (serverMailList != null) {
						mailList = new ArrayList<MailItem>();
						// A short page ends paging. For example, if AppUtils.defaultTextSize is 20
						// and 7 items return, noMoreData becomes true and the footer is hidden.
						if (serverMailList.size() < AppUtils.defaultTextSize) {
							noMoreData = true;
						}

						mailList.addAll(serverMailList);
						uiHandler.sendEmptyMessage(MSG_DATA_LOADED);
					} else {
						uiHandler.sendEmptyMessage(MSG_LOAD_ERROR);
					}
				} catch (NetworkException e) {
					uiHandler.sendEmptyMessage(MSG_LOAD_NET_ERROR);
					e.printStackTrace();
				} catch (DataException e) {
					uiHandler.sendEmptyMessage(MSG_LOAD_ERROR);
					e.printStackTrace();
				}
			}
		}.start();

	}

	/**
	 * The first branch runs when mailList is null or non-empty; only an empty non-null list shows
	 * the no-thanks text.
	 */
	private void showMailList() {
		if (null == mailList || (null != mailList && mailList.size() > 0)) {
			// The adapter is created once; later reloads only swap its data.
			if (mailAdapter == null) {
				mailAdapter = new MailAdapter(this, listView, this);
			}
			mailAdapter.setData(mailList);
			listView.setAdapter(mailAdapter);
			infoLayout.setVisibility(View.VISIBLE);
		} else {
			showNoThanksMail();
		}
		progressLayout.setVisibility(View.GONE);
		hideMoreFooter();
	}

	/**
	 * Hides both footer parts once noMoreData is set; otherwise their current visibility is left
	 * unchanged.
	 */
	private void hideMoreFooter() {
		if (noMoreData) {
			moreLayout.setVisibility(View.GONE);
			moreText.setVisibility(View.GONE);
		}
	}

	private void showLoadError() {
		progressLayout.setVisibility(View.GONE);
		errorText.setVisibility(View.VISIBLE);
		errorText.setText(AppUtils.getStringRes(R.string.get_data_fail));
	}

	private void showNetError() {
		progressLayout.setVisibility(View.GONE);
		errorText.setVisibility(View.VISIBLE);
		errorText.setText(AppUtils.getStringRes(R.string.net_error));
	}

	private void showNoThanksMail() {
		errorText.setVisibility(View.VISIBLE);
		errorText.setText(AppUtils.getStringRes(R.string.no_get_thanks_mail));
		infoLayout.setVisibility(View.GONE);
	}

	/**
	 * Runs on every scroll-state change. getCount includes the footer, so the check means the
	 * footer row is visible while its loading layout is shown.
	 */
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (noMoreData)
			return;
		if (view.getLastVisiblePosition() == view.getCount() - 1 && moreLayout.getVisibility() == View.VISIBLE) {
			loadMore();
		}
	}

	public void onScroll(AbsListView view, int firstVisibleItem,
						 int visibleItemCount, int totalItemCount) {
	}

	/**
	 * pos is bounds-checked before the sender id is read.
	 */
	@Override
	public void onAvatarClick(int pos) {
		if (mailList == null)
			return;
		if (pos < mailList.size()) {
			MailItem mail = mailList.get(pos);
			UserSpaceInfoActivity.launch(this, mail.getSenderId());
		}
	}

	/**
	 * Opens the online player for the mail's song id.
	 */
	@Override
	public void onItemClick(int pos) {
		if (mailList == null)
			return;
		MailItem mail = mailList.get(pos);
		if (mail != null) {
			OnlinePlayerActivity.startWithRecId(
					this, mail.getSongId(), false);
		}
	}

	/**
	 * If the tapped mail's song is the player's current song, play state 2 pauses, state 1
	 * resumes, state 4 does nothing, and any other state restarts from the play URL. A different
	 * song always starts playing from the mail's URL.
	 */
	@Override
	public void onPlayClick(int pos) {
		if (mailList == null)
			return;
		MailItem mail = mailList.get(pos);
		if (mail != null) {
			RandomSong item = MusicPlayer.getInstance().getCurrentSong();
			if (item != null && mail.getSongId() != null
					&& mail.getSongId().equals(item.getSongId())) {
				if (MusicPlayer.getInstance().getPlayState() == 2) {
					MusicPlayer.getInstance().pause();
				} else if (MusicPlayer.getInstance().getPlayState() == 1) {
					MusicPlayer.getInstance().resume();
				} else {
					if(MusicPlayer.getInstance().getPlayState() == 4){
						return;
					}
					MusicPlayer.getInstance().play(mail.getPlayUrl());
				}
			} else {
				MusicPlayer.getInstance().play(mail.getPlayUrl());
			}
		}
	}

	/**
	 * Mail type 1 sends a thanks mail, and any other type claims the reward. currentPosition is
	 * stored first so the result handlers update this row. sendThanksAsync receives the sender id
	 * and the mail id as its second and third arguments.
	 */
	@Override
	public void onReceiveClick(int pos) {
		currentPosition = pos;
		if (mailList != null && pos < mailList.size()) {
			MailItem mail = mailList.get(pos);
			int notificationType = mail.getMailType();
			if (notificationType == 1) {
				sendThanksAsync(userId, mail.getSenderId(), mail.getMailId());
			} else {
				receiveOneRewardAsync(userId, mail.getMailId(), mail);
			}
		}
	}

	/**
	 * Same WeakAsyncTask pattern as claim-all: a cancellable progress dialog, the request on a
	 * worker thread, and the result sent to dispatchMessage unless the activity is closing.
	 */
	private void receiveOneRewardAsync(String userId, String mailId, MailItem mail) {
		WeakAsyncTask.Builder<MyMailBoxActivity, Message> task = WeakAsyncTask.Companion
				.<MyMailBoxActivity, Message>runAsync(this);
		task.onStart((TaskCallback<MyMailBoxActivity>) activity -> activity.showProgress(() -> task.cancel()))
				.doInBackground(activity -> activity.receiveOneReward(userId, mailId, mail))
				.onResult((activity, result) -> {
					if (activity.isFinishing() || activity.destroyed) return;
					activity.dismissProgress();
					activity.dispatchMessage(result);
				}).execute();
	}

	/**
	 * Unlike claim-all, balances here are overwritten with the totals returned in the response
	 * rather than incremented. arg2 is the mail's own reward count. The last item in the list
	 * decides between MSG_REWARD_OK and MSG_REWARD_FAIL.
	 */
	protected Message receiveOneReward(String userId, String mailId,
			MailItem mail) {
		Message msg = Message.obtain();
		msg.what = -1000;
		MailResponse response = null;
		int type;
		if (mailService == null) {
			mailService = new LiveApiClient();
		}
		try {
			response = mailService.receiveMailboxReward(userId, mailId, mail.getMailType());
			if (response != null && response.getRewards() != null
					&& response.getRewards().size() > 0) {
				ArrayList<RewardItem> rewardList = response.getRewards();
				for (int i = 0; i < rewardList.size(); i++) {
					RewardItem item = rewardList.get(i);
					if (item != null) {
						type = item.getType();
						switch (type) {
						case 0:
							MessageManager.getInstance().setCoins(
									userId, response.getCoinBalance());
							break;
						case 1:
							MessageManager.getInstance().setGold(
									userId, response.getGoldBalance());
							break;
						}
						msg.what = MSG_REWARD_OK;
						msg.arg1 = item.getType();
						msg.arg2 = mail.getRewardCount();
					} else {
						msg.what = MSG_REWARD_FAIL;
					}
				}
			} else {
				msg.what = MSG_REWARD_FAIL;
			}
		} catch (NetworkException e) {
			e.printStackTrace();
			msg.what = MSG_NET_ERROR;
		} catch (DataException e) {
			e.printStackTrace();
			msg.what = MSG_REWARD_FAIL;
		}
		return msg;
	}

	private void sendThanksAsync(String userId, String mailId, String content) {
		WeakAsyncTask.Builder<MyMailBoxActivity, Message> task = WeakAsyncTask.Companion
				.<MyMailBoxActivity, Message>runAsync(this);
		task.onStart((TaskCallback<MyMailBoxActivity>) activity -> activity.showProgress(() -> task.cancel()))
				.doInBackground(activity -> activity.sendThanksRequest(userId, mailId, content))
				.onResult((activity, result) -> {
					if (activity.isFinishing() || activity.destroyed) return;
					activity.dismissProgress();
					activity.dispatchMessage(result);
				}).execute();
	}

	/**
	 * A return value of 0 means success and any other value means failure. Only NetworkException
	 * is caught here.
	 */
	private Message sendThanksRequest(String userId, String mailId, String content) {
		Message msg = Message.obtain();
		msg.what = -1000;
		if (mailService == null) {
			mailService = new LiveApiClient();
		}
		try {
			int ret = mailService.sendThanksMail(userId, mailId, content);
			if (ret == 0) {
				msg.what = MSG_THANKS_OK;
			} else {
				msg.what = MSG_THANKS_FAIL;
			}
		} catch (NetworkException e) {
			e.printStackTrace();
			msg.what = MSG_NET_ERROR;
		}
		return msg;
	}

	/**
	 * msg.obj holds the page list from loadMore. A short page sets noMoreData and hides the
	 * footer. pageIndex advances even when the page is empty. Example: at pageIndex 1, a full page
	 * 2 is appended and pageIndex becomes 2, so the next request asks for page 3.
	 */
	private void onMoreDataLoaded(Message msg) {
		if (msg != null && msg.obj != null) {
			ArrayList<MailItem> moreList = (ArrayList<MailItem>) msg.obj;
			if (moreList == null || moreList.size() < AppUtils.defaultTextSize) {
				noMoreData = true;
			}
			hideMoreFooter();
			if (moreList != null && moreList.size() > 0) {
				mailList.addAll(moreList);
				mailAdapter.notifyDataSetChanged();
			}
			pageIndex++;
		}
	}

	/**
	 * Swaps the footer's loading layout for tappable text; onClick retries loadMore only while
	 * that text is visible.
	 */
	private void showMoreError(int type) {
		moreLayout.setVisibility(View.GONE);
		moreText.setVisibility(View.VISIBLE);

		if (type == MSG_MORE_FAILED) {
			moreText.setText(AppUtils
					.getStringRes(R.string.load_data_fail_again_try));
			MessageHelper.showFailToast(AppUtils
					.getStringRes(R.string.loading_fail_str));
		} else if (type == MSG_MORE_NET_ERROR) {
			moreText.setText(AppUtils.getStringRes(R.string.net_error_str));
			MessageHelper.showWarningToast(AppUtils
					.getStringRes(R.string.net_error));
		}
	}

	private void showResultDialog(String msg) {
		ConfirmDialog dialog = new ConfirmDialog(this, null);
		dialog.setTitle(AppUtils.getStringRes(R.string.dia_prompt_str));
		dialog.setMessage(msg);
		dialog.setPositiveButton(AppUtils.getStringRes(R.string.dia_ok_str), null);
		dialog.show();
	}

	/**
	 * GiftListener callback for when the overlay finishes. After claim-all it zeroes every row's
	 * reward count; otherwise it zeroes only the row at currentPosition.
	 */
	@Override
	public void removeBottomGiftView() {
		FrameLayout container = (FrameLayout) findViewById(R.id.rootLayout);
		container.removeView(rewardOverlay);
		if (rewardPending && mailList != null && mailList.size() > 0) {
			for (int i = 0; i < mailList.size(); i++) {
				if (mailList.get(i).getRewardCount() != 0) {
					mailList.get(i).setRewardCount(0);
				}
			}
			rewardPending = false;
		} else if (mailList != null && currentPosition < mailList.size()) {
			mailList.get(currentPosition).setRewardCount(0);
		}
		// 通知adapter刷新界面，减少图标数量
		if (null != mailAdapter) {
			mailAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * loadingMore blocks overlapping requests. The finally block posts its clearing to the UI
	 * thread on every path, including the early return after destroy.
	 */
	private void loadMore() {
		if (loadingMore)
			return;
		loadingMore = true;
		new Thread() {
			@Override
			public void run() {
				super.run();
				try {
					// pageIndex itself is not changed here, so a failed request leaves the same
					// page to be retried.
					ArrayList<MailItem> moreList = mailService
							.requestStarMailbox(userId, pageIndex + 1,
									AppUtils.defaultTextSize);
					if (MyMailBoxActivity.this.destroyed) return;
					if (moreList != null) {
						Message msg = Message.obtain();
						msg.what = MSG_MORE_LOADED;
						msg.obj = moreList;
						uiHandler.sendMessage(msg);
					} else {
						uiHandler.sendEmptyMessage(MSG_MORE_FAILED);
					}
				} catch (NetworkException e) {
					uiHandler.sendEmptyMessage(MSG_MORE_NET_ERROR);
					e.printStackTrace();
				} catch (DataException e) {
					uiHandler.sendEmptyMessage(MSG_MORE_FAILED);
					e.printStackTrace();
				} finally {
					uiHandler.post(() -> loadingMore = false);
				}
			}
		}.start();
	}

	/**
	 * Only the footer text reacts to clicks. Showing the loading layout again lets
	 * onScrollStateChanged trigger later pages.
	 */
	public void onClick(View v) {
		if (moreText == v && moreText.getVisibility() == View.VISIBLE) {
			loadMore();
			moreLayout.setVisibility(View.VISIBLE);
			moreText.setVisibility(View.GONE);
		}
	}

	/**
	 * Stops the shared MusicPlayer and releases the overlay so playback and animation do not
	 * outlive the screen.
	 */
	protected void onDestroy() {
		super.onDestroy();
		AppUtils.unbindLayout(findViewById(R.id.rootLayout));
		if (rewardOverlay != null) {
			rewardOverlay.release();
		}
		MusicPlayer.getInstance().stop();
	};

	/**
	 * The player is a singleton, so the listener is detached while paused. onResume reattaches it
	 * and refreshes the rows to match the current play state.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		MusicPlayer.getInstance().setPlaybackListener(null);
	};

	@Override
	protected void onResume() {
		super.onResume();
		MusicPlayer.getInstance().setPlaybackListener(this);
		refreshAdapter();
	}

	/**
	 * Back finishes the activity directly and consumes the key event.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, keyEvent);
		}
	}

	/**
	 * These PlaybackListener callbacks are left empty; only play-state changes affect this screen.
	 */
	@Override
	public void onSkipPreludeShown() {
	}

	@Override
	public void onPlaybackProgress(int progress) {
	}

	@Override
	public void onPlaybackError() {
	}

	@Override
	public void onPlaybackComplete() {
	}

	@Override
	public void onPlaybackRetry() {
	}

	@Override
	public void setQualityLevel(int quality) {
	}

	@Override
	public void onSongChanged(RandomSong song) {
	}

	@Override
	public void onPlayerStopped() {
	}

	/**
	 * Redraws the rows so each play button matches the player's new state.
	 */
	@Override
	public void onPlayStateChanged(boolean isPlaying) {
		Logger.getInstance().debugLog("************status playstate:"+isPlaying);
		refreshAdapter();
	}
}
