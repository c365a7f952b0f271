/*
 * Shows the achievement task list and lets the user claim task rewards. The list is fetched on a
 * plain background thread into achieveData, and the outcome comes back as a what-code through a
 * main-looper Handler to onUiMessage, which fills or rebuilds the AchieveAdapter or shows an
 * error. A claim from the adapter's onReceive runs claimReward through WeakAsyncTask. On success
 * the task's claim button is hidden, the list is fetched again and a reward animation plays 300 ms
 * later. loadingFinished allows one claim at a time, and claiming task "1" makes finish() return
 * RESULT_OK.
 */
package com.app.hero.ui.market;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.app.hero.ui.R;
import com.app.hero.ui.context.ActivityStack;
import com.app.hero.ui.context.SwipeBackActivity;
import com.app.hero.ui.webview.WebViewOfBrowseActivity;

import adapters.AchieveAdapter;

import app.ui.gift.GiftAnimView;
import app.ui.gift.GiftListener;

import app.async.WeakAsyncTask;

import app.api.LiveApiClient;

import app.notify.MessageManager;

import app.chorus.download.SessionManager;
import app.chorus.download.UserSession;

import app.util.AppUtils;
import app.util.MessageHelper;

/**
 * 成就界面
 */
public class AchieveActivity extends SwipeBackActivity implements
				AchieveAdapter.OnReceiveListener {
	/**
	 * What-codes for onUiMessage: 1 to 3 come from the first load, 6 to 8 from the refetch after a
	 * claim, and 4, 5 and 9 from claimReward.
	 */
	private final int MSG_LOAD_SUCCESS = 1;
	
	private final int MSG_LOAD_FAIL = 2;
	
	private final int MSG_LOAD_NET_ERROR = 3;
	
	private final int MSG_RECEIVE_SUCCESS = 4;
	
	private final int MSG_RECEIVE_FAIL = 5;
	
	private final int MSG_REFRESH_NET_ERROR = 6;
	
	private final int MSG_REFRESH_SUCCESS = 7;
	
	private final int MSG_REFRESH_FAIL = 8;
	
	private final int MSG_RECEIVE_NET_ERROR = 9;
	
	/**
	 * Claiming this task id clears MessageManager's new tag 1 and sets rewardClaimed, which later
	 * makes finish() report RESULT_OK.
	 */
	private final String SPECIAL_TASK_ID = "1";
	
	/**
	 * Bundle keys that carry the claimed task id and amounts from claimReward to the
	 * MSG_RECEIVE_SUCCESS branch, which reads them back as String and Integer.
	 */
	private final String KEY_TASK_ID = "BUNDLE_TASKID";
	
	private final String KEY_DIAMOND_NUM = "BUNDLE_DIAMOND_NUM";
	
	private final String KEY_GOLD_NUM = "BUNDLE_GOLD_NUM";
	
	private boolean rewardClaimed = false;
	
	/**
	 * Gates onReceive. It is cleared when a claim starts and set again by handleMessageSafely on
	 * any non-success result, by the progress callback in runOnActivity, or in
	 * fetchAndRefreshAchieve's finally after a successful claim.
	 */
	private boolean loadingFinished = true;
	
	/**
	 * Reward totals copied by updateListAdapter on the first load; refreshAchieveList leaves them
	 * unchanged.
	 */
	private int diamondTotal = 0;
	
	private int goldTotal = 0;
	
	private Handler uiHandler;
	
	private String userId = null;
	
	/**
	 * Written by the background threads of loadAchieveData and fetchAndRefreshAchieve, and read on
	 * the main thread after their message arrives.
	 */
	private achieve.AchieveInfo achieveData = null;
	
	private LiveApiClient achieveRepository = null;
	
	private ListView listView = null;
	
	private LinearLayout progressView = null;
	
	private AchieveAdapter achieveAdapter = null;
	
	private ViewGroup rootOverlay;
	
	/**
	 * The handler runs on the main looper, so messages sent from the loader threads reach
	 * onUiMessage on the main thread.
	 */
	public AchieveActivity() {
		Handler handler =
						new Handler(Looper.getMainLooper()) {
							@Override
							public void handleMessage(Message msg) {
								AchieveActivity.this.onUiMessage(msg);
							}
						};
		this.uiHandler = handler;
	}
	
	/**
	 * Adds a transparent, match-parent (-1, -1) LinearLayout over the window's decor view and
	 * returns it.
	 */
	private ViewGroup createRootOverlay() {
		ViewGroup decor = (ViewGroup) getWindow().getDecorView();
		LinearLayout root = new LinearLayout(this);
		LinearLayout.LayoutParams rootParams = new LinearLayout.LayoutParams(-1, -1);
		root.setLayoutParams(rootParams);
		root.setBackgroundResource(android.R.color.transparent);
		decor.addView(root);
		return root;
	}
	
	/**
	 * Turns the reward request's outcome into a Message. Code 0 gives MSG_RECEIVE_SUCCESS with a
	 * Bundle; a null result or a DataException gives MSG_RECEIVE_FAIL; a NetworkException gives
	 * MSG_RECEIVE_NET_ERROR.
	 */
	private Message claimReward(String taskId, int diamondNum, int goldNum) {
		Message message = Message.obtain();
		// Matches no case in onUiMessage. It is kept when SessionManager.handleError takes a
		// failed result, so nothing is shown, though handleMessageSafely still re-enables claims.
		message.what = -1000;
		
		// 访问网络
		try {
			model.ApiResult result =
							achieveRepository.receiveTaskReward(taskId,
											diamondNum, goldNum);
			if (result == null) {
				message.what = MSG_RECEIVE_FAIL;
				return message;
			}
			
			if (result.code == 0) {
				// 领取成功后，更新界面相关UI
				message.what = MSG_RECEIVE_SUCCESS;
				
				// After the Bundle is set, the amounts are added to the per-user values in
				// MessageManager: diamonds to getIntOf and gold to getCountOf. For example, a
				// stored 100 plus a diamondNum of 20 is written back as 120.
				Bundle data = new Bundle();
				data.putString(KEY_TASK_ID, taskId);
				data.putInt(KEY_DIAMOND_NUM, diamondNum);
				data.putInt(KEY_GOLD_NUM, goldNum);
				message.obj = data;
				
				// 钻石和金币累计
				MessageManager.getInstance().storeRangeAlt(userId,
								MessageManager.getInstance().getIntOf(userId)
												+ diamondNum,
								MessageManager.getInstance().getCountOf(userId)
												+ goldNum);
			} else {
				if (!SessionManager.getInstance().handleError(result)) {
					message.obj = result.message;
					message.what = MSG_RECEIVE_FAIL;
				}
			}
		} catch (exception.NetworkException e1) {
			// 网络问题
			message.what = MSG_RECEIVE_NET_ERROR;
		} catch (exception.DataException e3) {
			// 异常返回结果
			message.obj = e3.getMessage();
			message.what = MSG_RECEIVE_FAIL;
		}
		return message;
	}
	
	/**
	 * Returns early once the activity is destroyed, so late results touch no views. Codes without
	 * a case, such as -1000, have no effect.
	 */
	private void onUiMessage(Message msg) {
		if (this.destroyed) {
			return;
		}
		
		if (msg == null) {
			return;
		}
		
		switch (msg.what) {
			case MSG_LOAD_SUCCESS:
				//请求列表数据成功后显示
				hideProgress();
				updateListAdapter();
				break;
			
			case MSG_LOAD_FAIL:
				// 获取列表失败 显示空提示
				hideProgress();
				showListMessage(AppUtils.getStringRes(R.string.get_data_fail));
				break;
			
			case MSG_LOAD_NET_ERROR:
				//获取列表网络失败
				hideProgress();
				showListMessage(AppUtils.getStringRes(R.string.net_error));
				break;
			
			case MSG_RECEIVE_SUCCESS:
				// 领取成功
				Object obj = msg.obj;
				Bundle dataBundle = (Bundle) obj;
				if (dataBundle != null) {
					String taskId = (String) dataBundle.get(KEY_TASK_ID);
					
					if (this.SPECIAL_TASK_ID.equals(taskId)) {
						MessageManager.getInstance().clearNewTag(1);
						this.rewardClaimed = true;
					}
					
					int diamondNum = (Integer) dataBundle.get(KEY_DIAMOND_NUM);
					int goldNum = (Integer) dataBundle.get(KEY_GOLD_NUM);
					
					// 领取按钮不显示
					ListView listView = this.listView;
					// For a task "7" the lookup uses the tag "TAG_RECEIVE_BTN7". findViewWithTag
					// matches only rows currently attached to the list, so a row scrolled out of
					// view is not hidden.
					String tag = "TAG_RECEIVE_BTN" + taskId;
					ImageView imageView = (ImageView) listView.findViewWithTag(tag);
					if (imageView != null) {
						imageView.setVisibility(View.GONE);
					}
					
					// 重新请求列表刷新按钮状态
					fetchAndRefreshAchieve();
					// 展示领取弹框效果
					uiHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							showRewardAnimation(diamondNum, goldNum);
						}
					}, 300);
				}
				break;
			
			case MSG_RECEIVE_FAIL:
				// 领取失败
				String errorMsg = (String) msg.obj;
				if (errorMsg == null) {
					errorMsg = AppUtils.getStringRes(R.string.receive_reward_fail);
				}
				MessageHelper.showFailToast(errorMsg);
				break;
			
			case MSG_REFRESH_NET_ERROR:
				// 网络请求失败
				MessageHelper.showWarningToast(AppUtils.getStringRes(R.string.net_error));
				break;
			
			case MSG_REFRESH_SUCCESS:
				//刷新列表成功后显示
				hideProgress();
				refreshAchieveList();
				break;
			
			// restoreAdapter re-sets the existing adapter, so the list keeps the items it held
			// before this refetch.
			case MSG_REFRESH_FAIL:
				// 刷新列表失败
				hideProgress();
				restoreAdapter();
				MessageHelper.showFailToast(AppUtils.getStringRes(R.string.update_task_fail));
				break;
			
			case MSG_RECEIVE_NET_ERROR:
				// 领取奖励网络失败
				restoreAdapter();
				MessageHelper.showWarningToast(AppUtils.getStringRes(R.string.net_error));
				break;
		}
	}
	
	/**
	 * 初始化列表
	 */
	private void initListView() {
		progressView =
						findViewById(R.id.progress);
		
		// 列表
		listView = findViewById(
						R.id.lvAchieve);
		// position indexes achieveData.getItems(), the list the adapter was given. Only
		// AchieveInfo items with a non-blank URL open a page.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent,
															View view,
															int position,
															long id) {
				if (AchieveActivity.this.achieveData == null) {
					return;
				}
				if (AchieveActivity.this.achieveData.getItems() == null) {
					return;
				}
				
				Object object =
								AchieveActivity.this.achieveData.getItems().get(position);
				if (object instanceof achieve.AchieveInfo) {
					achieve.AchieveInfo achieveTaskListItem =
									(achieve.AchieveInfo) object;
					String url = achieveTaskListItem.getUrl();
					if (url != null && url.trim().length() > 0) {
						ActivityStack stack = ActivityStack.getInstance();
						Activity activity = stack.getTopActivity();
						Class<?> pClass = activity.getClass();
						// Nothing opens when the top of ActivityStack is already a
						// WebViewOfBrowseActivity.
						if (pClass != WebViewOfBrowseActivity.class) {
							Intent intent = new Intent(
											AchieveActivity.this,
											WebViewOfBrowseActivity.class);
							intent.putExtra("key_url",
											url);
							intent.putExtra("key_ui_type", 15);
							startActivity(intent);
						}
					}
				}
			}
		});
		rootOverlay = createRootOverlay();
	}
	
	/**
	 * 初始化标题栏
	 */
	private void initTitleBar() {
		//界面标题
		TextView titleTV = findViewById(R.id.titleTV);
		titleTV.setText(AppUtils.getStringRes(R.string.achieve_title));
		
		//返回按钮
		View backLayout = findViewById(
						R.id.topLeftLayout);
		backLayout.setVisibility(View.VISIBLE);
		backLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressedAction();
			}
		});
	}
	
	/**
	 * 加载成就信息列表
	 */
	private void loadAchieveData() {
		// Fetches on a new thread. A null or empty list and a DataException both end as
		// MSG_LOAD_FAIL, and a NetworkException ends as MSG_LOAD_NET_ERROR. If the activity was
		// destroyed during the request, no message is sent.
		showProgress();
		new Thread() {
			@Override
			public void run() {
				super.run();
				try {
					achieveData = achieveRepository.requestTaskList();
					if (destroyed) {
						return;
					}
					
					// 网络返回空数据判断：
					if (achieveData == null || achieveData.getItems() == null ||
									achieveData.getItems().size() <= 0) {
						// 返回数据无列表数据
						uiHandler.sendEmptyMessage(MSG_LOAD_FAIL);
						return;
					}
					uiHandler.sendEmptyMessage(MSG_LOAD_SUCCESS);
					
				} catch (exception.NetworkException e2) {
					e2.printStackTrace();
					uiHandler.sendEmptyMessage(MSG_LOAD_NET_ERROR);
				} catch (exception.DataException e3) {
					e3.printStackTrace();
					uiHandler.sendEmptyMessage(MSG_LOAD_FAIL);
				}
			}
		}.start();
	}
	
	/**
	 * 恢复Adapter数据
	 */
	private void restoreAdapter() {
		// Setting the same adapter again makes the ListView redraw that adapter's current items.
		// Nothing happens before the first successful load has created the adapter.
		if (listView != null && achieveAdapter != null) {
			listView.setAdapter(achieveAdapter);
		}
	}
	
	/**
	 * 更新列表适配器
	 */
	private void updateListAdapter() {
		if (achieveData == null) {
			return;
		}
		
		// 奖励更新
		diamondTotal = achieveData.getReward().getDiamond();
		goldTotal = achieveData.getReward().getGold();
		
		// The first successful load creates the adapter with this activity as its claim listener.
		// Later loads swap in the new items and notify.
		if (achieveAdapter == null) {
			achieveAdapter = new AchieveAdapter(this,
							achieveData.getItems(), this);
			listView.setAdapter(achieveAdapter);
		} else {
			achieveAdapter.setData(achieveData.getItems());
			achieveAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * 在界面上显示提示信息
	 */
	private void showListMessage(String text) {
		// 在界面上显示提示信息
		TextView tvMessage = findViewById(
						R.id.listMsgView);
		if (tvMessage != null) {
			tvMessage.setVisibility(View.VISIBLE);
			tvMessage.setText(text);
		}
	}
	
	/**
	 * 展示奖励动画效果
	 */
	private void showRewardAnimation(int diamondNum, int goldNum) {
		GiftAnimView animView = new GiftAnimView(this);
		// When the animation view reports it is done, the listener removes it from rootLayout.
		animView.setListener(new GiftListener() {
			@Override
			public void removeBottomGiftView() {
				FrameLayout contentLayout = findViewById(R.id.rootLayout);
				contentLayout.removeView(animView);
			}
		});
		FrameLayout overlay = findViewById(R.id.rootLayout);
		overlay.removeView(animView);
		overlay.addView(animView);
		// The display depends on which amounts are positive. For example, diamondNum 10 and
		// goldNum 0 calls showSingle(10, 2). With neither amount positive, only play() runs.
		if (diamondNum > 0 && goldNum > 0) {
			animView.showDiamondAndGold(diamondNum, goldNum, 5);
		} else if (diamondNum > 0) {
			animView.showSingle(diamondNum, 2);
		} else if (goldNum > 0) {
			animView.showSingle(goldNum, 4);
		}
		animView.play();
	}
	
	/**
	 * 重新刷新Adapter
	 */
	private void refreshAchieveList() {
		// Unlike updateListAdapter, this calls setAdapter even when the adapter exists, so the
		// ListView rebuilds its rows from the new items.
		if (achieveData == null) { return; }
		if (achieveAdapter == null) {
			achieveAdapter = new AchieveAdapter(this, achieveData.getItems(), this);
			listView.setAdapter(achieveAdapter);
		} else {
			achieveAdapter.setData(achieveData.getItems());
			listView.setAdapter(achieveAdapter);
		}
	}
	
	/**
	 * 重新请求列表数据 并刷新
	 */
	private void fetchAndRefreshAchieve() {
		// Its finally sets loadingFinished in every outcome, including when the activity was
		// destroyed and no message is sent, so the next claim is accepted.
		new Thread() {
			@Override
			public void run() {
				try {
					achieveData = achieveRepository.requestTaskList();
					if (destroyed) {
						return;
					}
					
					// 网络返回空数据判断：
					if (achieveData == null || achieveData.getItems() == null ||
									achieveData.getItems().size() <= 0) {
						// 返回数据无列表数据
						uiHandler.sendEmptyMessage(MSG_REFRESH_FAIL);
						return;
					}
					uiHandler.sendEmptyMessage(MSG_REFRESH_SUCCESS);
					
				} catch (exception.NetworkException e2) {
					uiHandler.sendEmptyMessage(MSG_REFRESH_NET_ERROR);
					e2.printStackTrace();
				} catch (exception.DataException e3) {
					uiHandler.sendEmptyMessage(MSG_REFRESH_FAIL);
					e3.printStackTrace();
				} finally {
					loadingFinished = true;
				}
			}
			
		}.start();
	}
	
	/**
	 * 初始化数据
	 */
	private void initData() {
		userId = UserSession.getInstance().getUserId();
		achieveRepository = new LiveApiClient();
		initListView();
		initTitleBar();
		loadAchieveData();
	}
	
	/**
	 * 点击领取 回调
	 */
	@Override
	public void onReceive(final String taskId, final int diamondNum,
															 final int goldNum) {
		// A tap is ignored while a claim or its refetch is still running.
		if (!loadingFinished) {
			return;
		}
		loadingFinished = false;
		
		WeakAsyncTask.Builder<AchieveActivity, Message> builder =
				WeakAsyncTask.Companion.<AchieveActivity, Message>runAsync(this);
		// Pre-execute shows progress through runOnActivity, the async step runs claimReward, and
		// the callback passes the Message to handleMessageSafely. The static helpers get the
		// activity as a parameter.
		builder
				.withPreExecute((app.callback.TaskCallback<AchieveActivity>)
								activity -> AchieveActivity.runOnActivity(builder,
								activity))
				.withAsyncExec(activity -> AchieveActivity.claimRewardOnActivity(taskId,
								diamondNum,
								goldNum,
								activity))
				.withCallback(AchieveActivity::handleMessageSafely)
				.start();
	}
	
	/**
	 * 界面关闭
	 */
	@Override
	public void finish() {
		// Only a successful claim of task "1" gives the caller RESULT_OK, with no data Intent.
		if (this.rewardClaimed) {
			MessageManager.getInstance().clearNewTag(1);
			setResult(Activity.RESULT_OK, null);
		}
		super.finish();
	}
	
	/**
	 * 初始化
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.achieve_layout);
		initData();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppUtils.unbindLayout(findViewById(R.id.rootLayout));
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				// 按下 'back' 按钮时
				onBackPressedAction();
				return true;
			
			default:
				return super.onKeyDown(keyCode, event);
		}
	}
	
	/**
	 * 隐藏加载进度条
	 */
	private void hideProgress() {
		progressView.setVisibility(View.GONE);
	}
	
	/**
	 * 返回功能执行动作
	 */
	private void onBackPressedAction() {
		finish();
	}
	
	private static void runOnActivity(WeakAsyncTask.Builder<AchieveActivity, Message> builder,
																		AchieveActivity activity) {
		// When the progress view calls back, claims are re-enabled and builder.execute() is
		// called.
		activity.showProgress(() -> {
			activity.loadingFinished = true;
			dismissTask(builder);
		});
	}
	
	private static void dismissTask(WeakAsyncTask.Builder<AchieveActivity, Message> builder) {
		builder.execute();
	}
	
	private static Message claimRewardOnActivity(String taskId, int diamondNum, int goldNum,
																							 AchieveActivity activity) {
		return activity.claimReward(taskId, diamondNum, goldNum);
	}
	
	/**
	 * Drops the result once the activity is finishing or destroyed, and loadingFinished is left as
	 * it is. Otherwise it dismisses progress, re-enables claims for any result other than
	 * MSG_RECEIVE_SUCCESS, and passes the message on. After a success, claims stay blocked until
	 * the refetch ends.
	 */
	private static void handleMessageSafely(AchieveActivity activity, Message msg) {
		if (activity.isFinishing() || activity.destroyed) { return; }
		activity.dismissProgress();
		if (msg == null || msg.what != activity.MSG_RECEIVE_SUCCESS) {
			activity.loadingFinished = true;
		}
		activity.onUiMessage(msg);
	}
	
	/**
	 * 显示加载进度条
	 */
	private void showProgress() {
		progressView.setVisibility(View.VISIBLE);
	}
	
}
