/*
 * Shows a screen that lists families under three tabs, the currentTab values 1, 2 and 3. A header
 * shows the user's own family, or an entry for creating one. Network calls run on a single-thread
 * executor, and their results come back as Message objects to a main-looper Handler. Its
 * dispatchMessage switch updates the views and reuses the state constants as message codes. Each
 * tab keeps its own list, page number, loading flag and no-more flag, and listItems, the list the
 * adapter draws, is refilled from the current tab's list. reloadFamilyData fetches the own-family
 * info together with the first page of tab 1; later pages come from loadMore when the list reaches
 * the footer or the footer text is tapped.
 */
package com.app.hero.ui.family;

import app.api.FamilyApi;
import app.async.WeakAsyncTask;
import app.chorus.download.UserSession;
import app.dialog.ConfirmDialog;
import app.dialog.DialogClickListener;
import app.family.ui.FamilyClickListener;
import app.family.ui.FamilyRankAdapter;
import app.hero.model.FamilyDetail;
import app.hero.model.PagingInfo;
import app.notify.MessageManager;
import app.qrcode.ResultCallback;
import app.util.AppUtils;
import app.util.AppUtilsKt;
import app.util.DataCache;
import app.util.MessageHelper;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import image.ImageLoader2;

import com.app.hero.ui.R;
import com.app.hero.ui.context.HeroApplication;
import com.app.hero.ui.context.SwipeBackActivity;
import com.app.hero.ui.customview.RoundAngleImageView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import exception.DataException;
import exception.NetworkException;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import app.callback.TaskCallback;

/**
 * Acts as its own listener for clicks, list scrolling, family taps and member results, so every
 * callback updates the same per-tab state held in the fields below.
 */
public class FamilyAllActivity extends SwipeBackActivity implements View.OnClickListener, AbsListView.OnScrollListener, FamilyClickListener, ResultCallback {
	/**
	 * The constants 0 to 11 are used two ways: 1, 2 and 3 are tab ids, and all of them are also
	 * the Message.what codes that dispatchMessage switches on.
	 */
	private final int stateNone = 0;
	/**
	 * 最新
	 */
	private final int stateHot = 1;

	/**
	 * 推荐
	 */
	private final int stateRecommend = 2;

	/**
	 * 排行榜
	 */
	private final int stateRank = 3;

	/**
	 * Used only as message codes: 4 and 5 are first-page failures, 6 is a loaded next page, 7 and
	 * 8 are next-page failures, and 9, 10 and 11 are family-creation results.
	 */
	private final int stateFour = 4;
	private final int stateFive = 5;
	private final int stateSix = 6;
	private final int stateSeven = 7;
	private final int stateEight = 8;
	private final int stateNine = 9;
	private final int stateTen = 10;
	private final int stateEleven = 11;
	/**
	 * Per-tab in-flight flags, set by markLoading on the worker thread and cleared in a finally
	 * block by clearLoading; isLoadingCurrentTab reads them so the same tab is not requested twice
	 * at once.
	 */
	private boolean rankLoading = false;
	private boolean hotLoading = false;
	private boolean recommendLoading = false;
	/**
	 * Set once a page comes back null or shorter than AppUtils.defaultTextSize, for example 12
	 * rows when that size is 20; from then on loadMore returns early and the footer spinner is
	 * hidden.
	 */
	private boolean hotNoMore = false;
	private boolean recommendNoMore = false;
	private boolean rankNoMore = false;
	/**
	 * Becomes true when a creation failure carries result code 3; after that, OK in the create
	 * dialog leads to the diamond dialog instead of a plain create.
	 */
	private boolean diamondRequired = false;
	private LinearLayout moreLayout;
	private TextView moreTextView;
	/**
	 * Number shown in the diamond dialog text, overwritten from arg2 by every creation-failure
	 * message; the dialog text reads it only when the dialog is first built.
	 */
	private int levelLimit=20;
	/**
	 * Each page counter is the last page merged into its list; next-page requests ask for page +
	 * 1, and the counter only advances in handlePageResult on the main thread.
	 */
	private int hotPage = 1; // 最新
	private int recommendPage = 1; // 推荐
	private int rankPage = 1; // 排行
	private int currentTab = stateHot; // 当前显示的类型
	/**
	 * 用户ID
	 */
	private String userId = null;
	private FamilyApi familyApi = null;
	private LinearLayout progressLayout = null; // 进度条
	private TextView errorMsgView = null;
	private View headView = null;
	private StickyListHeadersListView listView = null;
	/**
	 * True while a load-more task is queued or running; it blocks further load-more calls and is
	 * cleared through a handler post so the reset runs after the result message.
	 */
	private boolean loadingMore = false;
	private View footerView = null;
	/**
	 * Shared with the adapter through setItems, so changes show after notifyDataSetChanged; it
	 * holds FamilyDetail rows, a single "" placeholder during a tab switch, or a single status
	 * string when the tab has nothing to show.
	 */
	private ArrayList<Object> listItems = new ArrayList<Object>(); // 列表显示的数据
	private FamilyRankAdapter adapter = null;

	/**
	 * Comes from the second element of the first-load reply, or from a successful create;
	 * bindHeader shows the create entry instead while it is null.
	 */
	private FamilyDetail familyInfo = null; // 我的家族的信息
	/**
	 * For each tab list, null means the request failed or has not run, and showEmptyMessage then
	 * shows the failure text; a non-null empty list shows the no-data text.
	 */
	private ArrayList<FamilyDetail> hotFamilies = null; // 最新
	private ArrayList<FamilyDetail> recommendFamilies = null; // 推荐
	private ArrayList<FamilyDetail> rankFamilies = null; // 排行

	/**
	 * Created lazily with one thread, so every load and reload runs strictly in submission order;
	 * it is shut down in onDestroy.
	 */
	private ExecutorService executor = null;

	/**
	 * Each dialog is built on first use and then reused.
	 */
	private ConfirmDialog messageDialog = null;
	private ConfirmDialog diamondDialog = null;
	private ConfirmDialog createDialog = null;

	/**
	 * Visible only when the header shows the no-family state; clicking it opens the create dialog.
	 */
	private View topRightLayout = null; // 右上角的添加图标


	public FamilyAllActivity() {
	}

	/**
	 * Runs on the executor thread and replaces hotFamilies with page hotPage; if the screen was
	 * destroyed during the request, the result is dropped and no field changes. Exceptions go up
	 * to loadTabData.
	 */
	private void loadHotFamilies() throws NetworkException, DataException {// 最新列表
		ArrayList<FamilyDetail> hot = familyApi.getHotFamilyList(userId, hotPage, AppUtils.defaultTextSize);
		if (destroyed) // 页面已不存在，抛弃数据
			return;
		this.hotFamilies = hot;
		if (hotFamilies == null || hotFamilies.size() < AppUtils.defaultTextSize)// 没有数据或不足一页
			this.hotNoMore = true;

	}

	/**
	 * Returns at once when the current tab is out of pages, when any load-more is pending, or when
	 * the current tab already has a request in flight.
	 */
	private void loadMore() {
		// 判断当前状态
		if (currentTab == stateHot && hotNoMore) { // 最新
			return;
		}
		if (currentTab == stateRank && rankNoMore) { // 排行
			return;
		}
		if (currentTab == stateRecommend && recommendNoMore) { // 推荐
			return;
		}
		// These empty branches mean an in-flight load-more blocks a new one on any of the three
		// tabs; only the final else starts a request.
		if (currentTab == stateHot && loadingMore) {
		} else if (currentTab == stateRank && loadingMore) {
		} else if (currentTab == stateRecommend && loadingMore) {
		} else {
			if (isLoadingCurrentTab()) {
				return;
			}
			this.loadingMore = true;
			getExecutor().execute(new Runnable() {
				@Override
				public void run() {
					// currentTab is read when the task runs on the worker, not when it was queued,
					// and startTab remembers it so results for a tab the user has since left are
					// dropped.
					int startTab = currentTab;
					markLoading(startTab);
					try {
						if (currentTab == stateRank) { // 排行
							loadNextRankPage(startTab);
						} else if (currentTab == stateHot) { // 最新
							loadNextHotPage(startTab);
						} else if (currentTab == stateRecommend) { // 推荐
							loadNextRecommendPage(startTab);
						}
					} catch (NetworkException e) {// 连接失败
						// Failures are shown only if the user is still on the tab that failed;
						// otherwise they are silent and the flags are still reset in finally.
						if (currentTab == startTab) {
							handler.sendEmptyMessage(stateEight);
						}
					} catch (DataException e) { // 从服务端并没有取得数据
						if (currentTab == startTab) {
							handler.sendEmptyMessage(stateSeven);
						}
					} finally {
						// Cleared in finally so that a failed request still allows the next
						// load-more call, posted so it runs after the result on the main thread.
						handler.post(() -> loadingMore = false);
						clearLoading(startTab);
					}
				}
			});
		}
	}

	/**
	 * Requests hotPage + 1 without changing hotPage, and sends the rows as stateSix with arg1 set
	 * to the tab so handlePageResult merges them into the right list. A null reply is reported as
	 * stateSeven.
	 */
	private void loadNextHotPage(int startTab) throws NetworkException, DataException {//最新
		ArrayList<FamilyDetail> list = familyApi.getHotFamilyList(userId, hotPage + 1, AppUtils.defaultTextSize);
		if (destroyed)
			return;
		if (currentTab == startTab) {
			if (list == null) {
				handler.sendEmptyMessage(stateSeven);
			} else {
				Message msg = Message.obtain();
				msg.what = stateSix;
				msg.arg1 = startTab;
				msg.obj = list;
				handler.sendMessage(msg);
			}
		}
	}

	/**
	 * Same flow as loadNextHotPage, for the rank tab and rankPage.
	 */
	private void loadNextRankPage(int startTab) throws DataException, NetworkException {
		ArrayList<FamilyDetail> list = familyApi.getRankList(userId, rankPage + 1, AppUtils.defaultTextSize);
		if (destroyed)
			return;
		if (currentTab == startTab) {
			if (list == null) {
				handler.sendEmptyMessage(stateSeven);
			} else {
				Message msg = Message.obtain();
				msg.what = stateSix;
				msg.arg1 = startTab;
				msg.obj = list;
				handler.sendMessage(msg);
			}
		}
	}

	/**
	 * Same flow as loadNextHotPage, for the recommend tab and recommendPage.
	 */
	private void loadNextRecommendPage(int startTab) throws NetworkException, DataException {
		ArrayList<FamilyDetail> list = familyApi.getRecommendList(userId, recommendPage + 1, AppUtils.defaultTextSize);
		if (destroyed)
			return;
		if (currentTab == startTab) {
			if (list == null) {
				handler.sendEmptyMessage(stateSeven);
			} else {
				Message msg = Message.obtain();
				msg.what = stateSix;
				msg.arg1 = startTab;
				msg.obj = list;
				handler.sendMessage(msg);
			}
		}
	}

	/**
	 * Replaces rankFamilies with page rankPage and marks the tab exhausted on a short or null
	 * reply; this is the first-page counterpart of loadNextRankPage.
	 */
	private void loadRankFamilies() throws DataException, NetworkException {
		ArrayList<FamilyDetail> rank = familyApi.getRankList(userId, rankPage, AppUtils.defaultTextSize);
		if (destroyed)
			return;
		this.rankFamilies = rank;
		if (rankFamilies == null || rankFamilies.size() < AppUtils.defaultTextSize) {
			this.rankNoMore = true;
		}
	}

	/**
	 * Replaces recommendFamilies with page recommendPage, with the same short-page rule as the
	 * other first-page loaders.
	 */
	private void loadRecommendFamilies() throws NetworkException, DataException {
		ArrayList<FamilyDetail> recommend = familyApi.getRecommendList(userId, recommendPage, AppUtils.defaultTextSize);
		if (destroyed)
			return;
		this.recommendFamilies = recommend;
		if (recommendFamilies == null || recommendFamilies.size() < AppUtils.defaultTextSize)
			this.recommendNoMore = true;
	}

	private void notifyAdapterChanged() {
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Needs adapter to exist already, which refreshList ensures after the first load. It leaves
	 * one "" item in listItems while showTabData shows cached rows or starts a load.
	 */
	private void switchTab(int currentTab) {
		this.currentTab = currentTab;
		listItems.clear();
		listItems.add("");
		adapter.setDisplayMode(this.currentTab);
		adapter.notifyDataSetChanged();
		showTabData(currentTab);
	}

	/**
	 * Posted to the list view so the selection is set after the pending data-change layout rather
	 * than before it.
	 */
	private void scrollListToTop() {
		if (listView != null) {
			listView.post(new Runnable() {
				@Override
				public void run() {
					if (listView != null)
						listView.setSelection(0);
				}
			});
		}
	}

	/**
	 * Called from finally blocks, so the flag is cleared on success and on failure alike.
	 */
	private void clearLoading(int tab) {
		if (tab == stateHot) { // 最新
			hotLoading = false;
		} else if (tab == stateRank) { // 排行
			rankLoading = false;
		} else if (tab == stateRecommend) { // 推荐
			recommendLoading = false;
		}
	}

	/**
	 * Creates the adapter on the first call, then copies the current tab's list into listItems, or
	 * a status string through showEmptyMessage, and hands the result to the adapter.
	 */
	private void refreshList() {
		listView.setVisibility(View.VISIBLE);
		if (adapter == null) {
			adapter = new FamilyRankAdapter(this, listView, this);
			listView.setAdapter(adapter);
		}
		if (currentTab == stateHot) { // 最新
			if (hotFamilies != null && hotFamilies.size() > 0) {
				listItems.clear();
				listItems.addAll(hotFamilies);
			} else {
				showEmptyMessage();
			}
		} else if (currentTab == stateRecommend) { // 推荐
			if (recommendFamilies != null && recommendFamilies.size() > 0) {
				listItems.clear();
				listItems.addAll(recommendFamilies);
			} else {
				showEmptyMessage();
			}
		} else if (currentTab == stateRank) { // 排行
			if (rankFamilies != null && rankFamilies.size() > 0) {
				listItems.clear();
				listItems.addAll(rankFamilies);
			} else {
				showEmptyMessage();
			}
		}
		adapter.setDisplayMode(currentTab);
		adapter.setItems(listItems);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Tells a failed load from an empty one by whether the tab list is null: null shows
	 * get_data_fail and an empty list shows no_data. It hides both footer views, since there is
	 * nothing to page.
	 */
	private void showEmptyMessage() {
		listItems.clear();
		moreLayout.setVisibility(View.GONE);
		moreTextView.setVisibility(View.GONE);
		if (currentTab == stateHot) { // 最新
			if (hotFamilies == null) {
				listItems.add(AppUtils.getStringRes(R.string.get_data_fail));
			} else {
				listItems.add(AppUtils.getStringRes(R.string.no_data));
			}
		} else if (currentTab == stateRecommend) { // 推荐
			if (recommendFamilies == null) {
				listItems.add(AppUtils.getStringRes(R.string.get_data_fail));
			} else {
				listItems.add(AppUtils.getStringRes(R.string.no_data));
			}
		} else if (currentTab == stateRank) {
			if (rankFamilies == null) {
				listItems.add(AppUtils.getStringRes(R.string.get_data_fail));
			} else {
				listItems.add(AppUtils.getStringRes(R.string.no_data));
			}
		}
	}

	/**
	 * Only buttonIndex 1 acts: it shows the diamond dialog once diamondRequired is set, and
	 * otherwise requests a system create with createFamily(true).
	 */
	private void showCreateDialog() {// 创建家族点中的提示
		if (createDialog == null) {
			createDialog = new ConfirmDialog(this, new DialogClickListener() {
				@Override
				public void onClick(int buttonIndex) {
					if (buttonIndex == 1) {
						if (diamondRequired) {//使用钻石创建
							showDiamondDialog();
						} else {//直接是创建
							createFamily(true);
						}
					}
				}
			});
			createDialog.setTitle(AppUtils.getStringRes(R.string.dia_prompt_str));
			createDialog.setMessage(AppUtils.getStringRes(R.string.family_create_family_tip));
			createDialog.setButtons(HeroApplication.getInstance().getResources().getString(R.string.dia_ok_str),
					HeroApplication.getInstance().getResources().getString(R.string.dia_cancel_str));
		}
		createDialog.show();
	}

	/**
	 * Button index 1 requests a diamond create with createFamily(false).
	 */
	private void showDiamondDialog() {// 创建家族钻石消耗提示
		if (diamondDialog == null) {
			diamondDialog = new ConfirmDialog(this, new DialogClickListener() {
				@Override
				public void onClick(int buttonIndex) {
					if (buttonIndex == 1) {
						createFamily(false);
					}
				}
			});
			diamondDialog.setTitle(AppUtils.getStringRes(R.string.dia_prompt_str));
			String msg = AppUtilsKt.concatToString("你的级别无法创建家族,你可以使用", levelLimit, "颗钻石进行创建!");
			diamondDialog.setMessage(msg);
			diamondDialog.setButtons(HeroApplication.getInstance().getResources().getString(R.string.dia_ok_str),
					HeroApplication.getInstance().getResources().getString(R.string.dia_cancel_str));
		}
		diamondDialog.show();
	}

	/**
	 * Title and the single button are set once; the message is replaced on every call so one
	 * dialog serves all messages.
	 */
	private void showMessageDialog(String msg) {// 信息显示
		if (messageDialog == null) {
			messageDialog = new ConfirmDialog(this, null);
			messageDialog.setTitle(AppUtils.getStringRes(R.string.dia_prompt_str));
			messageDialog.setButtons(HeroApplication.getInstance().getResources().getString(R.string.dia_ok_str), null);
		}
		messageDialog.setMessage(msg);
		messageDialog.show();
	}

	/**
	 * Swaps the list for the error text view; only views in the expected state are changed.
	 */
	private void showErrorView() {
		if (errorMsgView != null && errorMsgView.getVisibility() == View.GONE) {
			errorMsgView.setVisibility(View.VISIBLE);
		}
		if (listView != null && listView.getVisibility() == View.VISIBLE) {
			listView.setVisibility(View.GONE);
		}
	}

	//启动页面
	public static void launch(Activity activity) {
		Intent intent = new Intent(activity, FamilyAllActivity.class);
		activity.startActivity(intent);
	}

	/**
	 * Runs on the worker thread at the start of a task, paired with clearLoading in that task's
	 * finally block.
	 */
	private void markLoading(int startTab) {
		if (startTab == stateHot) { // 最新
			this.hotLoading = true;
		} else if (startTab == stateRank) { // 排行
			this.rankLoading = true;
		} else if (startTab == stateRecommend) { // 推荐
			this.recommendLoading = true;
		}
	}

	/**
	 * Handles stateSix on the main thread and picks the list from arg1. For example, with hotPage
	 * 1, a page size of 20 and a 20-row reply, hotFamilies grows by 20 and hotPage becomes 2; a
	 * 5-row reply also sets hotNoMore. The page counter advances even for an empty reply, and the
	 * tab list must already be non-null from its first page.
	 */
	private void handlePageResult(Message message) {
		if (message == null)
			return;
		int tab = message.arg1;
		if (tab == stateRecommend) { // 推荐
			@SuppressWarnings("unchecked")
			ArrayList<FamilyDetail> list = (ArrayList<FamilyDetail>) message.obj;
			if (list == null || list.size() < AppUtils.defaultTextSize) {
				recommendNoMore = true;
			}
			if (list != null && list.size() > 0) {
				recommendFamilies.addAll(list);
			}
			recommendPage = recommendPage + 1;
		} else if (tab == stateHot) { // 最新
			@SuppressWarnings("unchecked")
			ArrayList<FamilyDetail> list = (ArrayList<FamilyDetail>) message.obj;
			if (list == null || list.size() < AppUtils.defaultTextSize) {
				hotNoMore = true;
			}
			if (list != null && list.size() > 0) {
				hotFamilies.addAll(list);
			}
			hotPage = hotPage + 1;
		} else if (tab == stateRank) { // 排行
			@SuppressWarnings("unchecked")
			ArrayList<FamilyDetail> list = (ArrayList<FamilyDetail>) message.obj;
			if (list == null || list.size() < AppUtils.defaultTextSize) {
				rankNoMore = true;
			}
			if (list != null && list.size() > 0) {
				rankFamilies.addAll(list);
			}
			rankPage = rankPage + 1;
		}
	}

	/**
	 * Builds a WeakAsyncTask: the pre-execute step shows progress, the async step runs
	 * requestFamilyCreate, and the callback dismisses progress and dispatches the returned
	 * message.
	 */
	private void createFamily(final boolean isSystemCreate) {
		final WeakAsyncTask.Builder<FamilyAllActivity, Message> builder = WeakAsyncTask.Companion.runAsync(this);
		builder.withPreExecute((TaskCallback<FamilyAllActivity>) activity -> runWithCancel(builder, activity))
				.withAsyncExec(activity -> fetchCreateMessage(isSystemCreate, activity))
				.withCallback(FamilyAllActivity::dispatchToActivity).start();
	}

	/**
	 * Results reach the UI through handler messages: a FamilyDetail becomes stateNine, a
	 * PagingInfo becomes stateTen with its code, count and text, and any other reply, a null reply
	 * or a DataException becomes an empty stateTen. A NetworkException becomes stateEleven.
	 */
	private Message requestFamilyCreate(boolean isSystemCreate){
		Message msg = Message.obtain();
		// -1000 matches no case in dispatchMessage, so the returned message only lets the
		// WeakAsyncTask callback dismiss progress.
		msg.what = -1000;
		try {
			Object o = null;

			if (isSystemCreate) { // 系统创建
				o = familyApi.createFamilyMode1(userId);
			} else { // 钻石创建
				o = familyApi.createFamilyMode2(userId);
			}
			if (o != null) {
				if (o instanceof FamilyDetail) {//返回的是家族信息详情
					Message msg1 = Message.obtain();
					msg1.what = stateNine;
					msg1.obj = o;
					handler.sendMessage(msg1);
				} else if (o instanceof PagingInfo) {//创建失败的原因
					Message msg2 = Message.obtain();
					msg2.what = stateTen;
					// The result code decides the branch under stateTen: 2 opens the gold-shortage
					// tip and 3 switches to diamond creation. arg2 becomes levelLimit, the diamonds
					// that code 3 carries (FamilyApi keeps them as the total count).
					msg2.arg1 = ((PagingInfo) o).getResultCode();
					msg2.arg2 = ((PagingInfo) o).getTotalCount();
					msg2.obj = ((PagingInfo) o).getMessage();
					handler.sendMessage(msg2);
				} else {
					handler.sendEmptyMessage(stateTen);
				}
			} else {
				handler.sendEmptyMessage(stateTen);
			}
		} catch (NetworkException e) {//网络错误
			e.printStackTrace();
			handler.sendEmptyMessage(stateEleven);
		} catch (DataException e) {
			e.printStackTrace();
			handler.sendEmptyMessage(stateTen);
		}
		return msg;
	}

	/**
	 * The reply array holds the hot list at index 0 and the own family at index 1, so a non-empty
	 * reply needs both slots. If index 0 is null, hotFamilies keeps its previous value. The
	 * results map to messages as follows: success sends stateNone, an empty reply or a
	 * DataException sends stateHot (failure text), and a NetworkException sends stateRecommend
	 * (error view only).
	 */
	private void loadInitialData() {
		try {
			Object[] infos = familyApi.getHotFamily(userId, hotPage, AppUtils.defaultTextSize);
			if (destroyed)
				return;
			if (infos != null && infos.length > 0) {
				//传回来的是我的家族信息和最新家族列表
				familyInfo = (FamilyDetail) infos[1];
				if (infos[0] != null) {
					hotFamilies = (ArrayList<FamilyDetail>) infos[0];
				}
				if (hotFamilies == null || hotFamilies.size() < AppUtils.defaultTextSize)
					hotNoMore = true;
				handler.sendEmptyMessage(stateNone);
			} else {
				handler.sendEmptyMessage(stateHot);
			}
		} catch (NetworkException e) {
			handler.sendEmptyMessage(stateRecommend);
		} catch (DataException e) { // 从服务端并没有取得数据
			handler.sendEmptyMessage(stateHot);
		}

	}

	/**
	 * Called only from the main thread, so the lazy creation needs no locking.
	 */
	private ExecutorService getExecutor() {
		if (executor == null) {
			executor = Executors.newSingleThreadExecutor();
		}
		return executor;
	}

	/**
	 * Bound to the main looper, so messages sent from worker threads are handled on the UI thread.
	 */
	private Handler handler = new Handler(Looper.getMainLooper()) {//在主线程中处理
		@Override
		public void handleMessage(Message msg) {
			FamilyAllActivity.this.dispatchMessage(msg);
		};
	};

	/**
	 * Ignores every message once the screen is destroyed, because results can still arrive from
	 * the executor or from WeakAsyncTask after onDestroy.
	 */
	private void dispatchMessage(Message msg) {
		if (destroyed)
			return;
		if (msg == null)
			return;
		switch (msg.what) {
			case stateNone: // 初始数据加载完成
				progressLayout.setVisibility(View.GONE);
				bindHeader();
				updateFooterVisibility();
				refreshList();
				break;
			case stateHot: // 数据异常(获取不到数据),数据获取失败
				progressLayout.setVisibility(View.GONE);
				errorMsgView.setText(AppUtils.getStringRes(R.string.get_data_fail));
				showErrorView();
				break;
			// Leaves errorMsgView's text as it already is and only makes it visible.
			case stateRecommend: // 网络错误
				progressLayout.setVisibility(View.GONE);
				showErrorView();
				break;
			// Sent by loadTabData on success; refreshList then copies the newly loaded tab list.
			case stateRank: // 当前分类首页加载完成
				progressLayout.setVisibility(View.GONE);
				updateFooterVisibility();
				refreshList();
				break;
			// The tab list was not replaced on failure, so refreshList shows whatever it still
			// holds, or the failure text when it is null.
			case stateFour: // 数据异常(获取不到家族列表)
				progressLayout.setVisibility(View.GONE);
				updateFooterVisibility();
				refreshList();
				break;
			case stateFive: // 网络异常(获取不到家族列表)
				progressLayout.setVisibility(View.GONE);
				updateFooterVisibility();
				refreshList();
				break;
			// The merge must come before refreshList, or listItems would be copied from the list
			// without the new rows.
			case stateSix: // 加载更多完成
				handlePageResult(msg);
				progressLayout.setVisibility(View.GONE);
				updateFooterVisibility();
				refreshList();//刷新
				break;
			case stateSeven: // 数据异常(获取不到更多家族列表)
				MessageHelper.showShortToast(getResources().getString(R.string.get_data_fail));
				moreLayout.setVisibility(View.GONE);//圆圈
				moreTextView.setVisibility(View.VISIBLE);//文字
				moreTextView.setText(AppUtils.getStringRes(R.string.load_data_fail_again_try)); // 获取数据失败，点击再试一次
				break;
			case stateEight: // 网络异常
				MessageHelper.showLongToast(getResources().getString(R.string.net_error));
				moreLayout.setVisibility(View.GONE);
				moreTextView.setVisibility(View.VISIBLE);
				moreTextView.setText(AppUtils.getStringRes(R.string.net_error_str));
				break;
			// Stores userId as the category name and opens the new family's page; onFamilyClick
			// uses only the family id.
			case stateNine: // 创建成功
				FamilyDetail detail = (FamilyDetail) msg.obj;
				if (detail != null) {
					familyInfo = detail;
					familyInfo.setCategoryName(userId);
					bindHeader();
					onFamilyClick(familyInfo.getCategoryName(), familyInfo.getFamilyId());
				} else {
					showMessageDialog(AppUtils.getStringRes(R.string.family_create_fail));
				}
				break;
			// A blank text shows the generic failure whatever the code is. Code 2 opens a tip
			// through MessageManager, code 3 switches to diamond creation, and any other code
			// shows the server text. For example, code 3 with a count of 50 sets levelLimit to 50
			// and diamondRequired to true.
			case stateTen: // 创建失败
				String tip = (String) msg.obj;//传来的文字信息
				int action = msg.arg1;//失败原因
				levelLimit = msg.arg2;
				if (tip == null || tip.trim().length() <= 0) {
					showMessageDialog(AppUtils.getStringRes(R.string.family_create_fail));
				} else {
					if (action == 2) {
						MessageManager.getInstance().showDialogTip(AppUtils.getStringRes(R.string.exch_gold_lack3), this, userId, 6);
					} else if (action == 3) {
						diamondRequired = true;
						showDiamondDialog();
					} else {
						showMessageDialog(tip);
					}
				}
				break;
			case stateEleven:
				showMessageDialog(AppUtils.getStringRes(R.string.net_error));
				break;
			default:
				break;
		}
	}

	/**
	 * The order matters: familyApi and userId are needed by the loads, initTitleBar sets
	 * topRightLayout before bindHeader reads it, and initListView finds progressLayout before
	 * reloadFamilyData shows it.
	 */
	private void initData() {
		familyApi = new FamilyApi();
		userId = UserSession.getInstance().getUserId();
		initTitleBar();
		initListView();
		reloadFamilyData();

	}

	/**
	 * initFooter must run first, because footerView is added to the list here; the footer is added
	 * as not selectable.
	 */
	private void initListView() {
		initFooter();
		listView = (StickyListHeadersListView) this.findViewById(R.id.listView);
		listView.setOnScrollListener(this);
		listView.addFooterView(footerView, null, false);
		headView = LayoutInflater.from(this).inflate(R.layout.family_all_head_layout, null);
		listView.addHeaderView(headView);
		progressLayout = (LinearLayout) this.findViewById(R.id.progress);
		errorMsgView = (TextView) this.findViewById(R.id.errorMsgView);
		this.findViewById(R.id.search_layout).setOnClickListener(this);
	}

	/**
	 * Uses INVISIBLE rather than GONE for an exhausted tab: the footer keeps its space, and
	 * onScrollStateChanged only pages while moreLayout is VISIBLE.
	 */
	private void updateFooterVisibility() {
		moreLayout.setVisibility(View.VISIBLE);
		moreTextView.setVisibility(View.GONE);
		if (currentTab == stateHot && hotNoMore) {
			moreLayout.setVisibility(View.INVISIBLE);
		}
		if (currentTab == stateRank && rankNoMore) {
			moreLayout.setVisibility(View.INVISIBLE);
		}
		if (currentTab == stateRecommend && recommendNoMore) {
			moreLayout.setVisibility(View.INVISIBLE);
		}

	}

	/**
	 * The text view serves as the retry button, handled in onClick.
	 */
	private void initFooter() {
		footerView = LayoutInflater.from(this).inflate(R.layout.footer_more_view, null);
		moreLayout = (LinearLayout) footerView.findViewById(R.id.moreLayout);
		moreLayout.setVisibility(View.VISIBLE);
		moreTextView = (TextView) footerView.findViewById(R.id.moreTxt);
		moreTextView.setOnClickListener(this);
	}

	/**
	 * Shows the family block only when familyInfo is non-null and its getAvatarUrl value is
	 * non-empty; otherwise it shows the create entry and the title-bar plus button. The click
	 * listener reads familyInfo when clicked, so a later create or update is picked up.
	 */
	private void bindHeader() {
		LinearLayout myFamilyLayout = (LinearLayout) headView.findViewById(R.id.myFamilyInfoLayout);
		RoundAngleImageView familyIcon = (RoundAngleImageView) headView.findViewById(R.id.familyIconView);
		TextView userName = (TextView) headView.findViewById(R.id.userNameView);
		TextView levView = (TextView) headView.findViewById(R.id.levView);
		TextView rankView = (TextView) headView.findViewById(R.id.rankView);
		TextView creatorView = (TextView) headView.findViewById(R.id.createrView);
		TextView managerHeadView = (TextView) headView.findViewById(R.id.mangerTip);
		TextView managerView = (TextView) headView.findViewById(R.id.managerView);
		RelativeLayout createLayout = (RelativeLayout) headView.findViewById(R.id.createFamilyInfoLayout);
		TextView family_head_no_family_alert = (TextView) headView.findViewById(R.id.family_head_no_family_alert);

		if (familyInfo != null && AppUtilsKt.isNotEmptyValue(familyInfo.getAvatarUrl())) {
			myFamilyLayout.setVisibility(View.VISIBLE);
			createLayout.setVisibility(View.GONE);
			topRightLayout.setVisibility(View.GONE);
			ImageLoader2.display(familyIcon, familyInfo.getOwnerName(), DataCache.instance.getImagePathByUrl(familyInfo.getOwnerName()),
					R.drawable.user_default_icon);
			userName.setText(familyInfo.getAvatarUrl());

			if (AppUtilsKt.isNotEmptyValue(familyInfo.getIntro())) {
				TextView family_info_id = (TextView) headView.findViewById(R.id.family_info_id);
				family_info_id.setVisibility(View.VISIBLE);
				family_info_id.setText(AppUtilsKt.concatToString("房间号 ", familyInfo.getIntro()));
			}

			levView.setText(AppUtilsKt.concatToString("Lv.", familyInfo.getVersion(), "   ", Integer.valueOf(familyInfo.getJoinType()), "人"));
			rankView.setText(familyInfo.getInviteCode());
			creatorView.setText(familyInfo.getTitle());

			if (familyInfo.getLastMessage() != null && familyInfo.getLastMessage().trim().length() > 0) {
				managerHeadView.setVisibility(View.VISIBLE);
				managerView.setVisibility(View.VISIBLE);
				managerView.setText(familyInfo.getLastMessage());
			} else {
				managerHeadView.setVisibility(View.GONE);
				managerView.setVisibility(View.GONE);
			}
			myFamilyLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onFamilyClick(familyInfo.getCategoryName(), familyInfo.getFamilyId());
				}
			});
		} else {
			myFamilyLayout.setVisibility(View.INVISIBLE);
			createLayout.setVisibility(View.VISIBLE);
			createLayout.setOnClickListener(createClickListener);
			// The hint text is replaced only when familyInfo exists and carries extraDesc;
			// otherwise the layout's own text stays.
			if (family_head_no_family_alert != null) {
				if (familyInfo != null && AppUtilsKt.isNotEmptyValue(familyInfo.extraDesc)) {
					family_head_no_family_alert.setText(AppUtilsKt.concatToString("点击右上角“+”号创建我的家族\n(", familyInfo.extraDesc, ")"));
				}
			}
			topRightLayout.setVisibility(View.VISIBLE);
		}

	}

	private void initTitleBar() {
		TextView titleView = (TextView) this.findViewById(R.id.titleTV);
		titleView.setText(AppUtils.getStringRes(R.string.family_name));
		View leftView = this.findViewById(R.id.topLeftLayout);
		leftView.setVisibility(View.VISIBLE);
		leftView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Hidden until bindHeader decides whether the user already has a family.
		topRightLayout = this.findViewById(R.id.topRightLayout);
		topRightLayout.setVisibility(View.GONE);

		ImageView rightImg = (ImageView) this.findViewById(R.id.topRightIView);
		rightImg.setVisibility(View.VISIBLE);
		rightImg.setImageResource(R.drawable.top_bar_add);
		topRightLayout.setOnClickListener(createClickListener);
	}

	/**
	 * A single instance serves both the header create entry and the title-bar plus button.
	 */
	private final View.OnClickListener createClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			onCreateClick();
		}
	};

	private static void cancelRequest(WeakAsyncTask.Builder<FamilyAllActivity, Message> builder) {
		builder.execute();
	}

	/**
	 * The pre-execute step of createFamily shows progress with a callback that hands the builder
	 * to cancelRequest; these helpers are static and get the activity from WeakAsyncTask.
	 */
	private static void runWithCancel(WeakAsyncTask.Builder<FamilyAllActivity, Message> builder, FamilyAllActivity activity) {
		activity.showProgress(() -> cancelRequest(builder));
	}

	private static Message fetchCreateMessage(boolean isSystemCreate, FamilyAllActivity activity) {
		return activity.requestFamilyCreate(isSystemCreate);
	}

	/**
	 * Skips a finishing or destroyed activity, so neither the progress view nor dispatchMessage is
	 * touched after the screen has gone away.
	 */
	private static void dispatchToActivity(FamilyAllActivity activity, Message msg) {
		if (!activity.isFinishing() && !activity.destroyed) {
			activity.dismissProgress();
			activity.dispatchMessage(msg);
		}
	}

	/**
	 * Reuses a tab's cached rows when it has any; otherwise it starts a first-page load, which
	 * also covers a list that is empty but non-null. It needs the adapter to exist.
	 */
	private void showTabData(int currentTab) {
		scrollListToTop();
		if (currentTab == stateRecommend) { // 推荐
			if (recommendFamilies != null && recommendFamilies.size() > 0) {
				progressLayout.setVisibility(View.GONE);
				listItems.clear();
				listItems.addAll(recommendFamilies);
				updateFooterVisibility();
				adapter.notifyDataSetChanged(); // 通知页面发生改变
			} else {
				this.loadTabData();
			}
		} else if (currentTab == stateHot) { // 最新
			if (hotFamilies != null && hotFamilies.size() > 0) {
				progressLayout.setVisibility(View.GONE);
				listItems.clear();
				listItems.addAll(hotFamilies);
				updateFooterVisibility();
				adapter.notifyDataSetChanged();
			} else {
				this.loadTabData();
			}
		} else if (currentTab == stateRank) { // 排行
			if (rankFamilies != null && rankFamilies.size() > 0) {
				progressLayout.setVisibility(View.GONE);
				listItems.clear();
				listItems.addAll(rankFamilies);
				updateFooterVisibility();
				adapter.notifyDataSetChanged();
			} else {
				this.loadTabData();
			}
		}
	}

	/**
	 * Shows the spinner before the in-flight check, so a repeated call keeps the spinner up until
	 * the running request's message hides it. On success it sends stateRank, and a failure leaves
	 * the tab list unchanged.
	 */
	private void loadTabData() {
		// 在子线程中加载当前分类的第一页
		moreLayout.setVisibility(View.GONE);
		moreTextView.setVisibility(View.GONE);
		progressLayout.setVisibility(View.VISIBLE);
		if (isLoadingCurrentTab()) {
			return;
		}
		getExecutor().execute(new Runnable() {
			@Override
			public void run() {
				int tab = currentTab;
				markLoading(tab);
				try {
					if (currentTab == stateRank) { // 排行
						loadRankFamilies();
					} else if (currentTab == stateHot) { // 最新
						loadHotFamilies();
					} else if (currentTab == stateRecommend) { // 推荐
						loadRecommendFamilies();
					}
					if (currentTab == tab) {
						handler.sendEmptyMessage(stateRank);
					}
				} catch (NetworkException e) {// 连接失败
					if (currentTab == tab) { // 网络错误
						handler.sendEmptyMessage(stateFive);
					}
				} catch (DataException e) { // 从服务端并没有取得数据
					if (currentTab == tab) { // 数据异常
						handler.sendEmptyMessage(stateFour);
					}
				} finally {
					clearLoading(tab);
				}

			}
		});

	}

	/**
	 * 在子线程中重新加载我的家族信息和最新家族列表
	 */
	private void reloadFamilyData() {
		// There is no in-flight guard here; the single-thread executor just queues repeated
		// reloads. The spinner is hidden by whichever message loadInitialData sends.
		progressLayout.setVisibility(View.VISIBLE);
		getExecutor().execute(new Runnable() {
			@Override
			public void run() {
				loadInitialData();
			}
		});
	}

	/**
	 * lastMessage holds comma-separated ids. For "a,b", adding "c" gives "a,b,c", adding "a"
	 * leaves it unchanged, and removing "a" gives "b". An empty value would split into one ""
	 * item, so the list is cleared first. The result is redrawn through onStateChanged(false).
	 */
	@Override
	public void onResultReady(final String userId, Boolean isAdd) {
		if (familyInfo == null)
			return;
		String lastMessage = familyInfo.getLastMessage();
		if (lastMessage == null)
			lastMessage = "";
		final ArrayList<String> allList = new ArrayList<>(Arrays.asList(lastMessage.split(",")));
		if (lastMessage.isEmpty()) {
			allList.clear();
		}
		if (isAdd) {
			// Set to false when a match is seen, so true means userId is not yet in the list.
			final Boolean[] isExist = { true };
			AppUtilsKt.forEachWhile(allList, new Function1<String, Boolean>() {
				@Override
				public Boolean invoke(String s) {
					//相等的时候跳出
					if (AppUtilsKt.isEqualValue(s, userId)) {
						isExist[0] = false;
						return false;
					}
					return true;
				}
			});
			if (isExist[0]) {
				allList.add(userId);
			}

			final String[] tempStr = { "" };
			AppUtilsKt.forEachIndexedWhile(allList, new Function2<Integer, String, Boolean>() {
				@Override
				public Boolean invoke(Integer index, String s) {
					if (index != 0) {
						tempStr[0] += ",";
					}
					tempStr[0] += s;
					return true;
				}
			});

			familyInfo.setLastMessage(tempStr[0]);

		} else { // 删除
			// Drops each entry equal to userId and joins the rest, adding a comma only once
			// tempStr has content.
			final String[] tempStr = { "" };
			AppUtilsKt.forEachIndexedWhile(allList, new Function2<Integer, String, Boolean>() {
				@Override
				public Boolean invoke(Integer index, String s) {
					if (AppUtilsKt.isEqualValue(userId, s)) {
						return true;
					}
					if (AppUtilsKt.isNotEmptyValue(tempStr[0])) {
						tempStr[0] += ",";
					}
					tempStr[0] += s;
					return true;
				}
			});

			familyInfo.setLastMessage(tempStr[0]);
		}
		onStateChanged(false);
	}

	/**
	 * Selecting the tab already shown does nothing; otherwise switchTab clears the list and shows
	 * cached rows or loads them.
	 */
	@Override
	public void onTabSelected(int tabIndex) {
		if (this.currentTab == tabIndex)
			return;
		this.currentTab = tabIndex;
		this.switchTab(currentTab);
		this.notifyAdapterChanged();
	}

	/**
	 * true reloads both the own family and the hot list from the server; false only redraws the
	 * header and list from the data already held, through stateNone.
	 */
	@Override
	public void onStateChanged(Boolean isNetworkError) {
		if (isNetworkError) {
			this.reloadFamilyData();
		} else {
			handler.sendEmptyMessage(stateNone);
		}
	}

	/**
	 * moreTextView becomes visible only after a next-page failure, so tapping it swaps back to the
	 * spinner and retries the same page. The tab layout ids map to tabs 1, 2 and 3.
	 */
	@Override
	public void onClick(View view) {
		if (view == moreTextView && moreTextView.getVisibility() == View.VISIBLE) { // 加载更多
			moreTextView.setVisibility(View.GONE);
			moreLayout.setVisibility(View.VISIBLE);
			loadMore();
		} else if (view.getId() == R.id.hotBangLayout) { // 最新
			onTabSelected(stateHot);
		} else if (view.getId() == R.id.recommandBangLayout) { // 推荐
			onTabSelected(stateRecommend);
		} else if (view.getId() == R.id.rankBangLayout) { // 排行
			onTabSelected(stateRank);
		} else if (view.getId() == R.id.search_layout) {
			FamilySearchActivity.start(this);
		}
	}


	public void onCreateClick() {
		showCreateDialog();
	}

	/**
	 * Opens the family page by familyId alone; the first argument is not used.
	 */
	@Override
	public void onFamilyClick(String userId, String familyId) {
		FamilyInfoActivity.launch(this, familyId);
	}

	/**
	 * Pages only when the last row is visible, the list reports at least AppUtils.defaultTextSize
	 * rows, and the footer spinner is VISIBLE, which rules out exhausted tabs and failed loads.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (adapter != null) {
			adapter.onHeaderClick(scrollState);
		}
		if (view.getLastVisiblePosition() == (view.getCount() - 1) && view.getCount() >= AppUtils.defaultTextSize) { // 用户滚动到最后一条数据
			if (moreLayout != null && moreLayout.getVisibility() == View.VISIBLE) {
				loadMore();
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * setContentView must come before initData, which finds every view by id. The weak reference
	 * to this activity in FamilyInfoActivity.parentRef is cleared again in onDestroy.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FamilyInfoActivity.parentRef = new WeakReference<>(this);
		setContentView(R.layout.family_all_layout);
		initData();
	}

	/**
	 * shutdown accepts no new tasks but lets queued and running ones finish; their results are
	 * discarded through the inherited destroyed flag.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		FamilyInfoActivity.parentRef = null;
		if (executor != null) {
			executor.shutdown();
		}
		AppUtils.unbindLayout(this.findViewById(R.id.rootLayout));
	}


	/**
	 * Reads the flags for the current tab only, so a load on one tab never blocks a load on
	 * another.
	 */
	private boolean isLoadingCurrentTab() {
		return (currentTab == stateHot && hotLoading) || (currentTab == stateRank && rankLoading)
				|| (currentTab == stateRecommend && recommendLoading);
	}
}
