/*
 * Shows a family's members in a paged, sticky-header list and lets the creator or a manager act on
 * them. Network loads run on one background thread and report back by posting Message codes to
 * uiHandler, which dispatchMessage turns into view updates. memberList, pageIndex, noMoreData and
 * loadingMore are shared between these steps. A tap either returns the member's display name to
 * the caller (when opened with "isSign") or opens the member's space or an action menu, depending
 * on the viewer's rank against the member's. Set manager, cancel manager and kick out each run
 * through a WeakAsyncTask, then patch the list in place and report to FamilyInfoActivity's
 * callback.
 */
package com.app.hero.ui.family;

import app.family.ui.FamilyMemberAdapter;
import app.family.ui.OnItemClickListener;
import app.api.FamilyApi;
import app.callback.TaskCallback;
import app.dialog.ActionMenu;
import app.dialog.ConfirmDialog;
import app.dialog.DialogClickListener;
import app.dialog.ItemSelectListener;
import exception.DataException;
import exception.NetworkException;
import app.qrcode.ResultCallback;
import menu.MenuItem;
import app.hero.model.FamilyMember;
import app.hero.model.FamilyMemberPage;
import app.hero.model.PagingInfo;
import app.chorus.download.UserSession;
import app.async.WeakAsyncTask;
import app.util.AppUtils;
import app.util.AppUtilsKt;
import app.util.MessageHelper;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.hero.ui.R;
import com.app.hero.ui.context.SwipeBackActivity;
import com.app.hero.ui.talentspace.UserSpaceInfoActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/** 家族成员列表，点击成员弹出菜单 */
public class FamilyMemberActivity extends SwipeBackActivity implements OnClickListener,
		AbsListView.OnScrollListener, OnItemClickListener, ItemSelectListener {
	private static final int codeShowList = 0;         // 成员列表加载成功，刷新列表
	private static final int codeLoadEmpty = 1;        //加载失败
	private static final int codeLoadNetError = 2;     //加载数据时网络出错
	private static final int codeLoadMoreDone = 3;     // 成功加载的下一页数据
	private static final int codeLoadMoreNetError = 4; //加载更多数据时网络出错
	private static final int codeLoadMoreFail = 5;     //从网络加载更多数据的方法中加载失败
	private static final int codeActionNetError = 6;   // 执行某个动作时网络出错
	private static final int codeActionDone = 7;       // 某个动作,例如设置管理员，执行成功，更新列表
	private static final int codeActionFail = 8;       // 某个动作执行失败
	/**
	 * Rank values as returned by FamilyMember.getRank(); sortMembers and the action code use the
	 * same numbers (1 creator, 2 manager, 3 member).
	 */
	private final int roleCreator = 1;
	private final int roleManager = 2;
	private final int roleMember = 3;

	private boolean loadingMore = false; //标记当前有没有正在加载更多
	private boolean noMoreData = false;
	private int pageIndex = 1;
	/**
	 * 1 = set manager, 2 = cancel manager, 3 = kick out; read by queryMemberAction,
	 * showActionError and updateListAfterAction, so it must be set before the action task starts.
	 */
	private int actionType = 1;          //当前动作类型
	/**
	 * Stays 0 until selectCurrentMember finds the current user in the first page; onItemClick
	 * treats 0 the same as an ordinary member.
	 */
	private int viewerRole = 0;          //查看成员列表的人，即当前用户的角色权限
	private String familyId = null;
	private String targetUserId = null;

	private String selfUserId = null;

	/**
	 * Index of the last tapped row.
	 */
	private int selectedIndex = 0;
	private FamilyMember selectedMember = null;  	//当前选中用户

	private FamilyMemberPage memberResult = null; // 后台抓取的用户列表
	private ArrayList<FamilyMember> memberList = null;
	private FamilyApi familyApi = null;
    private FamilyMemberAdapter memberAdapter = null;

	private LinearLayout progressView = null;

	private StickyListHeadersListView memberListView = null;
	private TextView errorText = null;
	private LinearLayout footerLayout;
	private TextView footerText;
	private View footerView = null;
	private ExecutorService executor = null;
	private ConfirmDialog confirmDialog = null;

	private boolean fromSignIn = false;
	/**
	 * The callback forwards every message to dispatchMessage, which runs on the thread that built
	 * this activity's Handler.
	 */
	private Handler uiHandler = new Handler(new WeakReference<Handler.Callback>(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			dispatchMessage(msg);
			return false;
		}
	}).get());
	private ActionMenu memberPopup = null;
	/**
	 * Tags handed to ActionMenu items and returned through onItemSelected.
	 */
	private final int codeMenuFirst = 1;
	private final int codeMenuSecond = 2;
	private final int codeMenuThird = 3;
	private final int codeMenuFourth = 4;

	/**
	 * 启动该页面
	 *
	 * @param activity the activity which is starting this page
	 * @param groupId the family id
	 * @param userId the user id
	 */
	public static void startActivity(Activity activity, String groupId, String userId) {
		Intent intent = new Intent(activity, FamilyMemberActivity.class);
		intent.putExtra("family_id", groupId);
		intent.putExtra("user_id", userId);
		activity.startActivity(intent);
	}//end startActivity();

    /**
     * 页面显示 及按钮等初始化
     */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent it = getIntent();
		// Both extras are forwarded unchanged to every FamilyApi list call.
		familyId = it.getStringExtra("family_id");
		targetUserId = it.getStringExtra("user_id");
		// When true, the page works as a picker for an @-mention and returns a member's display
		// name instead of managing members.
		fromSignIn = it.getBooleanExtra("isSign", false);

		setContentView(R.layout.family_member_layout);
		initData();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Shutting down the executor only stops new tasks; a request already running still
		// finishes, so the runnables check destroyed after their network call.
		AppUtils.unbindLayout(findViewById(R.id.rootLayout));
		if (executor != null) {
			executor.shutdown();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (noMoreData) {
			return;
		}
		// Loading starts only when the footer row is the last visible item and its spinner layout
		// is showing; after a failure the spinner is hidden, so scrolling won't retry and the
		// footer text must be tapped instead.
		if (view.getLastVisiblePosition() == (view.getCount() - 1)) { //滑动到最后一个item
			if (footerLayout.getVisibility() == View.VISIBLE) {
				loadNextPage();
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {

	}

	@Override
	public void onItemClick(int position) {
		if (fromSignIn) {
			try {
				// The nickname is compared with selfUserId, so nickname acts as the user
				// identifier here; any exception (such as a bad position) is swallowed and the tap
				// does nothing.
				FamilyMember man = memberList.get(position);
				if (man == null
						|| man.getNickname() == null
						|| man.getNickname().equals(selfUserId)) {
					MessageHelper.showShortToast("不能@自己哦！");
				} else {
					Intent intent = new Intent();
					intent.putExtra("userName", man.getDisplayName());
					setResult(Activity.RESULT_OK, intent);
					finish();
				}
			} catch (Exception e) {
			}
		} else {
			selectedIndex = position;
			selectedMember = memberList.get(position);
			// Tapping your own row does nothing.
			if (selfUserId != null && selfUserId.equals(selectedMember.getNickname()))
				return;

			// A manager can only view creators and managers; ordinary members and unknown viewers
			// (role 0) can only view anyone; the creator, or a manager tapping a member, gets the
			// action menu.
			if (viewerRole == roleManager
					&& (selectedMember.getRank() == roleCreator || selectedMember
							.getRank() == roleManager)) {
				openUserSpace();
			} else {

				if (viewerRole == roleMember || viewerRole == 0) {
					openUserSpace();
				} else {
					showMemberMenu();
				}
			}
		}
	}

	@Override
	public void onItemSelected(int buttonTag) {
		switch (buttonTag) {
		case codeMenuFirst:
			openUserSpace();
			break;
		case codeMenuSecond:
			actionType = 1;
			showActionMenu();
			break;
		case codeMenuThird:
			actionType = 2;
			showActionMenu();
			break;
		// Kick out asks for confirmation first; showCancelMemberDialog starts the action only on
		// confirm.
		case codeMenuFourth:
			actionType = 3;
			showCancelMemberDialog();
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		// The footer text appears only after a failed load-more and acts as a retry button;
		// swapping it back to the spinner layout lets scroll loading resume.
		if (footerText == v && footerText.getVisibility() == View.VISIBLE) {
			loadNextPage();
			footerLayout.setVisibility(View.VISIBLE);
			footerText.setVisibility(View.GONE);
		}
	}

	/**
	 * 启动线程加载网络数据
	 */
	private void loadFirstPage() {
		progressView.setVisibility(View.VISIBLE);
		// The list, noMoreData and viewerRole are all prepared on the worker thread before
		// codeShowList is posted, so showList finds them ready.
		getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // pageIndex is 1 here; AppUtils.defaultTextSize is passed as the page size,
                    // and a shorter first page means there is nothing more to fetch.
                    memberResult = familyApi.getUserList(familyId, targetUserId, pageIndex, AppUtils.defaultTextSize);
                    if (destroyed)
                        return;
                    if (memberResult != null) {
                        memberList = memberResult.getMembers();
                        if (memberList != null) {
                            if (memberList.size() < AppUtils.defaultTextSize) {
                                noMoreData = true;
                            }
                            sortMembers();
                            selectCurrentMember();
                            uiHandler.sendEmptyMessage(codeShowList);
                        } else {
                            //没有获取到 list
                            uiHandler.sendEmptyMessage(codeLoadEmpty);
                        }
                    } else {
                        //请求没有获取到正确结果
                        uiHandler.sendEmptyMessage(codeLoadEmpty);
                    }
                } catch (NetworkException e) {
                    //网络访问错误
                    uiHandler.sendEmptyMessage(codeLoadNetError);
                    e.printStackTrace();
                } catch (DataException e) {
                    uiHandler.sendEmptyMessage(codeLoadEmpty);
                    e.printStackTrace();
                }
            }
        });
	}//end loadFirstPage();

	private void initData() {
		selfUserId = UserSession.getInstance().getUserId();

		familyApi = new FamilyApi();

		initTitleBar();
		initViews();
		loadFirstPage();
	}//end initData();

	/**
	 * 初始化 标题栏
	 */
	private void initTitleBar() {
		TextView title = (TextView) findViewById(R.id.titleTV);
		title.setText(AppUtils.getStringRes(R.string.family_member_tip));

		View left = findViewById(R.id.topLeftLayout);
		left.setVisibility(View.VISIBLE);
		left.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}//end initTitleBar();

	private void initViews() {
		initFooter();
		memberListView = (StickyListHeadersListView) findViewById(R.id.lvContent);
		errorText = (TextView) findViewById(R.id.tvError);
		progressView = (LinearLayout) findViewById(R.id.progress);

		memberListView.addFooterView(footerView);
		memberListView.setOnScrollListener(this);
	}//end initViews();

	private void initFooter() {
		footerView = LayoutInflater.from(this).inflate(R.layout.footer_more_view, null);
		footerLayout = (LinearLayout) footerView.findViewById(R.id.moreLayout);
		footerLayout.setVisibility(View.VISIBLE);
		footerText = (TextView) footerView.findViewById(R.id.moreTxt);
		footerText.setOnClickListener(this);
	}//end initFooter();

	/**
	 * 加载下一页数据
	 */
	private void loadNextPage() {
		if (loadingMore) {
			return;
		}
		// Set on the main thread before the task is queued, so a second scroll event cannot queue
		// a duplicate request for the same page.
		loadingMore = true;
		getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    ArrayList<FamilyMember> nextList = familyApi
                            .getFamilyUsers(familyId, targetUserId, pageIndex + 1, AppUtils.defaultTextSize);
                    if (destroyed)
                        return;
                    if (nextList != null) { //拿到网络数据
                        Message msg = Message.obtain();
                        msg.what = codeLoadMoreDone;
                        msg.obj = nextList;
                        uiHandler.sendMessage(msg);
                    } else {                //啥也没拿到
                        uiHandler.sendEmptyMessage(codeLoadMoreFail);
                    }
                } catch (NetworkException e) { //网络错误
                    uiHandler.sendEmptyMessage(codeLoadMoreNetError);
                    e.printStackTrace();
                } catch (DataException e) {
                    uiHandler.sendEmptyMessage(codeLoadMoreFail);
                    e.printStackTrace();
                } finally {
                    // Cleared on the main thread after the result has been handled, whatever the
                    // outcome, so a failed load can be retried from the footer.
                    uiHandler.post(() -> loadingMore = false);
                }
            }
        });
	}//end loadNextPage();

	/**
	 * 按创建者、管理员、普通成员的顺序排列成员
	 */
	private void sortMembers() {
		// Splits the list in one pass into creator, managers (rank 2) and the rest, then rebuilds
		// it in that order, keeping each group's original order; ranks [3,2,1,3,2] become
		// [1,2,2,3,3].
		ArrayList<FamilyMember> mListA = new ArrayList<FamilyMember>();
		ArrayList<FamilyMember> mListB = new ArrayList<FamilyMember>();
		FamilyMember createMember = null;

		for (int i = 0; i < memberList.size(); i++) {
			if (memberList.get(i).getRank() == 2) {
				mListA.add(memberList.get(i));
			} else if (memberList.get(i).getRank() == 1) {
				// Only one rank-1 member is held, so the list keeps just the last one seen.
				createMember = memberList.get(i);
			} else {
				mListB.add(memberList.get(i));
			}
		}

		memberList.clear();
		if (createMember != null) {
			memberList.add(createMember);
		}
		memberList.addAll(mListA);
		memberList.addAll(mListB);
	}

	/**
	 * 成功加载一页更多数据
	 */
	private void handleLoadResult(Message msg) {
		ArrayList<FamilyMember> nextList = null;
		// A message without a list leaves everything untouched, including pageIndex.
		if (msg != null && msg.obj != null) {
			nextList = (ArrayList<FamilyMember>) msg.obj;
			if (nextList == null) {
				noMoreData = true;
			} else if (nextList.size() < AppUtils.defaultTextSize) { //拿到的数据不足一页
				noMoreData = true;
			}
			hideFooterIfDone();

			if (nextList != null) {
				if (nextList.size() > 0) { //req result has one or more items;update list view
					memberList.addAll(nextList);
					// The new page is merged into the whole list and resorted, so managers
					// arriving on later pages move up beside earlier ones.
					sortMembers();
					memberAdapter.notifyDataSetChanged();
				}
			}
			// Advances even for an empty page, so the next request moves past it.
			pageIndex++;
		}
	}//end handleLoadResult(); 成功加载一页更多数据

	/**
	 * 加载用户列表失败
	 */
	private void showLoadError() {
		progressView.setVisibility(View.GONE);
		errorText.setVisibility(View.VISIBLE);
		errorText.setText(AppUtils.getStringRes(R.string.get_data_fail));
	}//end showLoadError();

	/**
	 * 网络连接错误
	 */
	private void showNetError() {
		progressView.setVisibility(View.GONE);
		errorText.setVisibility(View.VISIBLE);
		errorText.setText(AppUtils.getStringRes(R.string.net_error));
	}//end showNetError();

	/**
	 * 加载成员列表成功，刷新界面
	 */
	private void showList() {
		// An empty list shows the no-data text with familyId; loadFirstPage never posts
		// codeShowList with a null list.
		if (memberList != null && memberList.size() <= 0) {
			//没有获取到任何成员
			showNoData();
		} else {
			// The adapter is created once and handed the same memberList, so later in-place edits
			// only need notifyDataSetChanged.
			if (memberAdapter == null) {
				memberAdapter = new FamilyMemberAdapter(this, memberListView, this);
			}
			memberAdapter.setMembers(memberList);
			memberListView.setAdapter(memberAdapter);
			memberListView.setVisibility(View.VISIBLE);
		}
		progressView.setVisibility(View.GONE);
		hideFooterIfDone();
	}//end showList();

	/**
	 * 没有更多数据时 隐藏footer
	 */
	private void hideFooterIfDone() {
		if (noMoreData) {
			footerLayout.setVisibility(View.GONE);
			footerText.setVisibility(View.GONE);
		}
	}//end hideFooterIfDone();

	/**
	 * 没有成员时 显示
	 */
	private void showNoData() {
		errorText.setVisibility(View.VISIBLE);
		errorText.setText(String.format(AppUtils.getStringRes(R.string.family_research_no_data),
				familyId));
		memberListView.setVisibility(View.GONE);
	}//end showNoData();

	/**
	 * 加载更多 失败或者网络错误
	 */
	private void showLoadMoreError(int typeCode) {
		// Hides the spinner and shows the footer text as a retry button, with a message that
		// depends on whether the request failed or the network did.
		footerLayout.setVisibility(View.GONE);
		footerText.setVisibility(View.VISIBLE);
		if (typeCode == codeLoadMoreFail) {
			footerText.setText(AppUtils.getStringRes(R.string.load_data_fail_again_try));
			MessageHelper.showFailToast(AppUtils.getStringRes(R.string.loading_fail_str));
		} else if (typeCode == codeLoadMoreNetError) {
			footerText.setText(AppUtils.getStringRes(R.string.net_error_str));
			MessageHelper.showWarningToast(AppUtils.getStringRes(R.string.net_error));
		}
	}//end showLoadMoreError(int);

	/**
	 * 弹出成员操作菜单
	 */
	private void showMemberMenu() {
		// The popup is reused, but its items are rebuilt on each tap from the viewer's and the
		// selected member's ranks.
		if (memberPopup == null) {
			memberPopup = new ActionMenu(this, this);
		}
		memberPopup.setItems(buildMenuItems());
		memberPopup.show();
	}

	private void showActionMenu(){
		// Runs the current actionType against the server: onPreExecute shows a progress indicator
		// whose callback calls builder.execute(), the background step calls queryMemberAction, and
		// the result message is handled by handleUiMessage.
		WeakAsyncTask.Builder<FamilyMemberActivity,Message> builder = WeakAsyncTask.Companion.with(this);
		builder.onPreExecute((TaskCallback<FamilyMemberActivity>) activity -> FamilyMemberActivity.showPopupOnMain(builder,activity))
				.doInBackground(activity -> FamilyMemberActivity.buildActionMessage(activity))
				.onPostExecute((activity, msg) -> handleUiMessage(activity,msg)).start();
	}

	/**
	 * 成员操作失败的提示
	 */
	private void showActionError(String errMsg) {
		// A non-blank error text from the server wins; otherwise the message is chosen by
		// actionType.
		if (errMsg != null && errMsg.trim().length() > 0) { //网络请求有返回错误信息
			MessageHelper.showWarningToast(errMsg);
		} else {
			if (actionType == 1) {
				MessageHelper.showWarningToast(AppUtils
						.getStringRes(R.string.family_set_manager_fail));
			} else if (actionType == 2) {
				MessageHelper.showWarningToast(AppUtils
						.getStringRes(R.string.family_cancel_manager_fail));
			} else if (actionType == 3) {
				MessageHelper.showWarningToast(AppUtils
						.getStringRes(R.string.family_cancel_mem_fail));
			} else {
				MessageHelper.showWarningToast(AppUtils.getStringRes(R.string.family_set_fail));
			}
		}//end Operate failed;
	}//end showActionError(String);

	/**
	 * 通过网络执行当前的成员操作，返回结果消息
	 */
	private Message queryMemberAction() {
		Message msg = Message.obtain();
		msg.what = -1000;
		PagingInfo actionResult = null;
		try {
			// The selected member's nickname and selfUserId identify the target and the actor; any
			// actionType other than 1 to 3 leaves actionResult null and ends as codeActionFail.
			if (actionType == 1) { //1为设置为管理人员
				actionResult = familyApi.setManager(familyId, selectedMember.getNickname(),
						selfUserId);
			} else if (actionType == 2) { //2为取消管理人员
				actionResult = familyApi.cancelManager(familyId, selectedMember.getNickname(),
						selfUserId);
			} else if (actionType == 3) {
				actionResult = familyApi.kickOut(familyId, selectedMember.getNickname(), selfUserId);
			}
			if (actionResult != null) { //did get some result
				// A PagingInfo result is reused as a status: currentPage 0 means success; on
				// failure nextUrl holds the error text that showActionError shows.
				if (actionResult.getCurrentPage() == 0) { //成功
					msg.what = codeActionDone;
					msg.obj = actionResult.getPrevUrl();
				} else {
					//失败时为错误信息
					msg.what = codeActionFail;
					msg.obj = actionResult.getNextUrl();
				}
			} else { //没有返回结果
				msg.what = codeActionFail;
			}
		} catch (NetworkException e) {
			msg.what = codeActionNetError;
		} catch (DataException e) {
			msg.what = codeActionFail;
		}
		return msg;
	}//end queryMemberAction();

	/**
	 * （当前动作成功）刷新列表界面
	 */
	private void updateListAfterAction() {
		// Patches the list locally instead of reloading. selectedMember is removed by identity,
		// so the list may change between the tap and this call.
		boolean insertFlag = false;
		// May be null if the parent screen has no live callback, in which case only the local list
		// changes.
		ResultCallback callback = AppUtilsKt.getReferent(FamilyInfoActivity.parentRef);
		if (actionType == 1) {
			memberList.remove(selectedMember);
			selectedMember.setRank(roleManager);
			if(callback != null){
				callback.onResultReady(selectedMember.getDisplayName(),Boolean.TRUE);
			}
			// A new manager goes before the first ordinary member, at the end of the manager
			// block; promoting m2 in [C, M, m1, m2] gives [C, M, m2, m1]; with no ordinary members
			// it is appended.
			for (int j = 0; j < memberList.size(); j++) {
				if (memberList.get(j).getRank() == roleMember) {
					memberList.add(j, selectedMember);
					insertFlag = true;
					break;
				}
			}
			if (!insertFlag) {
				memberList.add(selectedMember);
			}

		} else if (actionType == 2) {
			memberList.remove(selectedMember);
			selectedMember.setRank(roleMember);
			if(callback != null){
				callback.onResultReady(selectedMember.getDisplayName(),Boolean.FALSE);
			}
			// The demoted member joins the ordinary members in descending contribution order. With
			// contributions [50, 30, 10] and 20: at 50 it is neither between 50 and 30 nor above
			// 50, so the loop continues; at 30 it fits between 30 and 10 and goes in at j + 1,
			// giving [50, 30, 20, 10]. A value of 60 goes in before 50.
			for (int j = 0; j < memberList.size(); j++) {
				if (memberList.get(j).getRank() == roleMember) {
					if (j + 1 < memberList.size()
							&& selectedMember.getContribution() < memberList.get(j).getContribution()
							&& selectedMember.getContribution() > memberList.get(j + 1)
									.getContribution()) {
						memberList.add(j + 1, selectedMember);
						insertFlag = true;
						break;
					}
					if (selectedMember.getContribution() < memberList.get(j).getContribution()) {
						continue;
					}
					memberList.add(j, selectedMember);
					insertFlag = true;
					break;
				}
			}
			// Reached when there are no ordinary members, or none rank below it, so it is placed
			// last.
			if (!insertFlag) {
				memberList.add(selectedMember);
			}
		} else if (actionType == 3) {
			memberList.remove(selectedMember);
		}
		if (memberAdapter != null) {
			memberAdapter.notifyDataSetChanged();
		}
	}//end updateListAfterAction();

	/**
	 * 单线程池
	 */
	private ExecutorService getExecutor() {
		if (executor == null) {
			// A single thread runs the first page and each further page one at a time, in the
			// order they were submitted.
			executor = Executors.newSingleThreadExecutor();
		}
		return executor;
	}

	/**
	 * 判断用户是哪类用户，有的功能不展示
	 */
	private void selectCurrentMember() {
		if (selfUserId == null || selfUserId.trim().length() <= 0)
			return;
		// Only the first loaded page is searched, so if the user's row is on a later page
		// viewerRole stays 0.
		for (int i = 0; i < memberList.size(); i++) {
			FamilyMember member = memberList.get(i);
			if (member.getNickname() != null) {
				if (selfUserId.equals(member.getNickname())) {
					viewerRole = memberList.get(i).getRank();
					break;
				}
			}
		}//end for();
	}//end selectCurrentMember();


	/** 弹出菜单里的内容 */
	private ArrayList<MenuItem> buildMenuItems() {

		ArrayList<MenuItem> menuItems = new ArrayList<MenuItem>();

		String menuValues[];
		// The creator gets view, kick out, and either set manager (for a member) or cancel manager
		// (for a manager); each string array must have at least three entries. A manager gets view
		// and kick out; any other role gets an empty menu.
		if (viewerRole == roleCreator) {
			if (selectedMember.getRank() == roleMember) {
				menuValues = AppUtils.getStringArray2(R.array.family_member_creater_menu2);
				menuItems.add(new MenuItem(codeMenuFirst, menuValues[0]));
				menuItems.add(new MenuItem(codeMenuSecond, menuValues[1]));
			} else {
				menuValues = AppUtils.getStringArray2(R.array.family_member_creater_menu1);
				menuItems.add(new MenuItem(codeMenuFirst, menuValues[0]));
				menuItems.add(new MenuItem(codeMenuThird, menuValues[1]));
			}
			menuItems.add(new MenuItem(codeMenuFourth, menuValues[2]));

		} else if (viewerRole == roleManager) {
			menuValues = AppUtils.getStringArray2(R.array.family_member_manager_menu);
			menuItems.add(new MenuItem(codeMenuFirst, menuValues[0]));
			menuItems.add(new MenuItem(codeMenuFourth, menuValues[1]));

		}

		return menuItems;
	}

	private void openUserSpace() {
	    UserSpaceInfoActivity.start(this, selectedMember.getNickname());
	}

	/**
	 * 提示点击取消成员
	 */
	private void showCancelMemberDialog() {
		// The dialog is built once, so its text uses memberResult's page count and currency name
		// as they were when it was first shown.
		if (confirmDialog == null) {
			confirmDialog = new ConfirmDialog(this, new DialogClickListener() {
				@Override
				public void onClick(int code) {
					// Code 1 is the confirm button and starts the kick-out task with actionType
					// already set to 3; the dialog closes on either button.
					if (code == 1) {
						showActionMenu();
					}
					confirmDialog.dismiss();
				}
			});
			confirmDialog.setButtons(AppUtils.getStringRes(R.string.dia_ok_str),
					AppUtils.getStringRes(R.string.dia_cancel_str));
			confirmDialog.setTitle(AppUtils.getStringRes(R.string.dia_prompt_str));
			confirmDialog.setMessage(String.format(AppUtils
					.getStringRes(R.string.family_cancel_mem_tip), "" + memberResult.getPageCount(),
					AppUtils.getCurrencyName(memberResult.getPageSize())));
		}

		if (confirmDialog != null) {
			confirmDialog.show();
		}
	}//end showCancelMemberDialog();

	private void dispatchMessage(Message msg) {
		// Messages that arrive after destruction are dropped so no views are touched.
		if (destroyed) {
			return;
		}
		if (msg == null) {
			return;
		}
		switch (msg.what) {
		case codeShowList:
			showList();
			break;
		case codeActionDone:
			// Success is applied locally; the list is not fetched again.
			updateListAfterAction();
			break;

		case codeActionFail:
			showActionError((String) msg.obj);
			break;
		case codeLoadEmpty:
			showLoadError();
			break;
		case codeLoadMoreDone:
			handleLoadResult(msg);
			break;
		case codeLoadMoreFail:
			showLoadMoreError(codeLoadMoreFail);
			break;
		case codeLoadMoreNetError:
			showLoadMoreError(codeLoadMoreNetError);
			break;
		case codeLoadNetError:
			showNetError();
			break;
		case codeActionNetError:
			// A failed action leaves the list unchanged; only a toast is shown.
			MessageHelper.showWarningToast(AppUtils.getStringRes(R.string.net_error));
			break;
		default:
			break;
		}
	}//end dispatchMessage(Message);

	private static void dismissPopup(WeakAsyncTask.Builder<FamilyMemberActivity,Message> builder){
		// Called from the progress callback; this is what starts the background part of the task.
		builder.execute();
	}

	private static void showPopupOnMain(WeakAsyncTask.Builder<FamilyMemberActivity,Message> builder,FamilyMemberActivity activity){
		activity.showProgress(() -> dismissPopup(builder));
	}

	private static void handleUiMessage(FamilyMemberActivity activity,Message msg){
		// The progress indicator is closed and the result applied only while the activity is still
		// alive.
		if(!activity.isFinishing() && !activity.destroyed){
			activity.dismissProgress();
			activity.dispatchMessage(msg);
		}
	}

	private static Message buildActionMessage(FamilyMemberActivity activity){
		// Runs on the background thread and blocks on the network call.
		return activity.queryMemberAction();
	}
}//end class FamilyMemberActivity();
