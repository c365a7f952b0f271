/*
 * Shows a paged list of the accounts a user follows (type 1) or of the user's fans (type 2), and
 * lets the signed-in user remove their own fans. onCreate reads the type and user id, builds the
 * list with a footer, and starts the first load. Each page is fetched on a WeakAsyncTask worker
 * that returns a Message, and handleLoadResult turns its what code into list, footer or
 * empty-state changes. Scrolling to the footer, or tapping its text, loads the next page; the
 * loading flag allows only one request at a time and noMore stops paging. A long press opens a
 * menu, then a confirm dialog, then a delete request whose result handleRemoveResult applies.
 */
package com.app.hero.ui.talentsquare;

import model.ChatFriendItem;

import app.api.AccountApi;
import app.api.ServerApi;
import app.async.WeakAsyncTask;
import app.chorus.download.UserSession;
import app.dialog.ActionMenu;
import app.dialog.ConfirmDialog;
import app.dialog.DialogClickListener;
import app.dialog.ItemSelectListener;
import app.util.MessageHelper;
import app.util.ResourceTextHelper;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.app.hero.ui.R;
import com.app.hero.ui.context.HeroApplication;
import com.app.hero.ui.context.SwipeBackAnimActivity;
import com.app.hero.ui.talentspace.UserSpaceInfoActivity;

import menu.MenuItem;

import exception.DataException;
import exception.NetworkException;

import adapter.FriendListAdapter;

import java.util.ArrayList;

/**
 * 才艺界我的关注、我的粉丝页面
 */
public class TalentAttentionAndFansActivity extends SwipeBackAnimActivity implements View.OnClickListener, AbsListView.OnScrollListener, AdapterView.OnItemLongClickListener {

    /**
     * These Message.what codes carry results from the background builders to handleLoadResult. The
     * default of -1000, set before each request, matches no case, so it leaves the screen
     * unchanged.
     */
    private final int loadOkWhat = 1;
    private final int loadMoreWhat = 2;
    private final int noDataWhat = 13;
    private final int netErrorWhat = 4;
    private final int loadFailWhat = 7;
    private final int loadFailAgainWhat = 11;

    /**
     * Set once a page comes back shorter than defaultTextSize. It stops scroll-triggered loads and
     * hides the footer.
     */
    private boolean noMore = false;
    /**
     * True from loadMore until handleRefreshStep runs, so only one next-page request is in flight.
     */
    private boolean loading = false;
    /**
     * The user whose list is shown. It is compared with loginUserId and the session user to decide
     * whether the viewer is looking at their own list.
     */
    private String userId = null;
    private String loginUserId = null;
    private int listType = 1;//1.关注，2.粉丝
    /**
     * Number of the last page merged into dataList. The first load uses it as is; each next-page
     * request asks for pageIndex + 1, and appendPage then increments it.
     */
    private int pageIndex = 1;
    private LinearLayout progressLayout = null;
    private LinearLayout listViewLayout = null;
    private LinearLayout noSongLayout = null;
    private TextView resultTipView = null;
    private AccountApi apiClient = null;
    private ArrayList<ChatFriendItem> dataList = null;
    private FriendListAdapter adapter7 = null;
    private View footerView = null;
    private LinearLayout footerLayout;
    private TextView moreTextView;
    /**
     * Filled by showFanMenu and read later by the delete request and handleRemoveResult.
     */
    private int removePosition = 0;
    private String selectedId = null;
    private String selectedName = null;
    private final int noPosition = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent potionIntent = getIntent();
        // Falls back to the follow list when no type is passed.
        listType = potionIntent.getIntExtra("type", 1);
        userId = getIntent().getStringExtra("user_id");
        setContentView(R.layout.talent_attention_fans_layout);
        loginUserId = UserSession.getInstance().getUserId();
        initListViews();
        initTitleBar();
        // Must run after initListViews, because the load callbacks use progressLayout,
        // footerLayout and the list view set up there.
        startInitialLoad();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    private void initTitleBar(){
        TextView titleTV = (TextView) findViewById(R.id.titleTV);
        // This generic title stays only when listType is neither 1 nor 2.
        titleTV.setText(R.string.k_friend);
        switch(listType){
            case 1:
                titleTV.setText(ResourceTextHelper.getStringRes(R.string.attent_name_str));//关注
                break;
            case 2:
                titleTV.setText(ResourceTextHelper.getStringRes(R.string.fans_name_str));//粉丝
                break;
        }

        //返回
        View leftBtnLayout = findViewById(R.id.topLeftLayout);
        leftBtnLayout.setVisibility(View.VISIBLE);
        leftBtnLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * 初始化ListView
     */
    private void initListViews(){
        apiClient = new AccountApi();

        progressLayout = (LinearLayout) findViewById(R.id.progressLayout);
        progressLayout.setVisibility(View.VISIBLE);

        listViewLayout = (LinearLayout) findViewById(R.id.listViewLayout);
        noSongLayout = (LinearLayout) findViewById(R.id.no_song);
        resultTipView = (TextView) findViewById(R.id.searchResultTip);
        // Long press, and with it fan removal, is enabled only on the signed-in user's own fans
        // list.
        if (listType == 2 &&
                (loginUserId != null && loginUserId.trim().length() > 0) &&
                (loginUserId.equals(userId))) {
            getListView().setOnItemLongClickListener(this);
        }
        getListView().setOnScrollListener(this);

        initFooterView();
    }

    /**
     * 初始化Foot控件
     */
    private void initFooterView() {
        footerView = LayoutInflater.from(this).inflate(R.layout.footer_more_view, null);
        footerLayout = (LinearLayout) footerView.findViewById(R.id.moreLayout);
        footerLayout.setVisibility(View.VISIBLE);
        moreTextView = (TextView) footerView.findViewById(R.id.moreTxt);
        moreTextView.setOnClickListener(this);

        // The footer takes the last list position; onScrollStateChanged and the click handlers use
        // that to recognise it.
        getListView().addFooterView(footerView);
    }

    @Override
    protected void onListItemClick(ListView parent, View view,
                                   int position, long id) {

        // Positions at or past dataList.size() belong to the footer and are ignored.
        if (position > dataList.size()-1) {
            return;
        }
        ChatFriendItem item = dataList.get(position);
        if (item == null) {
            return;
        }

        String userId = dataList.get(position).getUserId();
        String playUrl = dataList.get(position).getPlayUrl();
        playUrl += "&platform=2&loginUserId=" + loginUserId;
        openUserSpace(userId, playUrl);
    }

    private void startDeleteRequest() {
        // The pre-execute step does not start the work itself. It passes a runnable to the
        // activity's showProgress, and that runnable calls builder.execute() to run
        // buildDeleteMessage. The callback then dismisses progress and applies the result.
        WeakAsyncTask.Builder<TalentAttentionAndFansActivity, Message> builder = WeakAsyncTask.Companion.with(this);
        builder.withPreExecute((TalentAttentionAndFansActivity activity) ->{
                    runDeleteTask(builder, activity);
                })
                .withAsyncExec((TalentAttentionAndFansActivity activity) ->{
                    return buildDeleteMessage(activity);
                })
                .withCallback((TalentAttentionAndFansActivity activity, Message result) ->{
                    handleDeleteResult(activity, result);
                })
                .start();
    }

    private void showDeleteConfirm() {
        ConfirmDialog dialog = new ConfirmDialog(
                this,
                new DialogClickListener() {
                    @Override
                    public void onClick(int opera) {
                        // Only code 1, the confirm button, starts the delete; other codes do
                        // nothing here.
                        switch (opera) {
                            case 1://确定
                                startDeleteRequest();
                                break;
                        }
                    }
                });
        // selectedId holds the nickname passed from onItemLongClick, so the dialog title shows the
        // fan's nickname.
        dialog.setTitle(selectedId);
        dialog.setMessage(ResourceTextHelper.getStringRes(R.string.del_current_song));
        dialog.create();
        dialog.show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without adding any items.
        return true;
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity instead of using the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Runs on the worker thread. result.what carries delFans's return code, or -1 on a network
     * error. handleRemoveResult reads 0 as success, 1 as failure and -1 as a network warning.
     */
    private Message requestRemoveFans() {
        Message result = Message.obtain();
        result.what = -1000;
        try {
            String userId = loginUserId;
            // selectedName holds the fan's user id at this point, as set by onItemLongClick
            // through showFanMenu.
            result.what = ServerApi.getInstance().delFans(userId, selectedName, null);
        } catch (NetworkException e) {
            e.printStackTrace();
            result.what = -1;
        }

        return result;
    }

    /**
     * 加载当前页数据
     */
    private Message buildLoadMoreMessage() {
        // Loads page pageIndex for the first screen and writes into dataList and noMore directly
        // on the worker thread; the reply carries only the status code.
        Message result = Message.obtain();
        result.what = -1000;
        try {
            ArrayList<ChatFriendItem> list = fetchNextPage();
            if (null == list) {
                result.what = noDataWhat;
            } else {
                if (dataList == null)
                    dataList = new ArrayList<ChatFriendItem>();
                //判断是否加载完成
                if (list.size() < ResourceTextHelper.defaultTextSize) {
                    noMore = true;
                }
                if (list.size() > 0)
                    dataList.addAll(list);

                // An empty but non-null list still counts as success, which leaves dataList empty
                // so refreshAdapter shows the no-data state.
                result.what = loadOkWhat;
            }
        } catch (NetworkException e) {
            // Network and data errors map to the two codes that replace the list with an error
            // message.
            result.what = netErrorWhat;
        } catch (DataException e) {
            result.what = noDataWhat;
        }
        return result;
    }

    /**
     * 加载下一页数据
     */
    private Message buildRefreshMessage() {
        // Fetches the following page without touching shared state. The list travels in
        // result.obj, and appendPage merges it on the main thread.
        Message result = Message.obtain();
        result.what = -1000;
        try {
            ArrayList<ChatFriendItem> list = fetchRefreshPage();
            if (null == list) {
                // A null reply, as for an unknown listType, is handled like a data error: the
                // footer turns into a retry link.
                result.what = loadFailAgainWhat;
            } else {
                result.what = loadMoreWhat;
                result.obj = list;
            }
        } catch (NetworkException e) {
            result.what = loadFailWhat;
        } catch (DataException e) {
            result.what = loadFailAgainWhat;
        }
        return result;
    }

    /**
     * Picks the follow or fans endpoint by listType; any other type returns null.
     */
    private ArrayList<ChatFriendItem> fetchNextPage() throws DataException, NetworkException {
        switch(listType){
            case 1:
                return apiClient.getFollowList(userId, pageIndex, ResourceTextHelper.defaultTextSize);
            case 2:
                return apiClient.getFansList(userId, pageIndex, ResourceTextHelper.defaultTextSize);
        }
        return null;
    }

    private ArrayList<ChatFriendItem> fetchRefreshPage() throws DataException, NetworkException {
        switch(listType){
            case 1:
                // Asks for one page past pageIndex; pageIndex itself moves on only when appendPage
                // handles the reply.
                return apiClient.getFollowList(userId, pageIndex + 1, ResourceTextHelper.defaultTextSize);
            case 2:
                return apiClient.getFansList(userId, pageIndex + 1, ResourceTextHelper.defaultTextSize);
        }
        return null;
    }

    private void handleLoadResult(Message result) {
        // Stops once the activity is destroyed, since the views updated below may already be
        // released.
        if (destroyed) {
            return;
        }
        if (result == null) {
            return;
        }
        switch (result.what) {
            // On success the footer layout is shown with its text hidden. If noMore is set, the
            // whole footer is hidden instead.
            case loadOkWhat:{
                footerLayout.setVisibility(View.VISIBLE);
                moreTextView.setVisibility(View.GONE);

                if (noMore){
                    footerLayout.setVisibility(View.GONE);
                }

                refreshAdapter();
            }
                break;
            case loadMoreWhat:{
                // Merges the new page first, so noMore and dataList are current before the footer
                // and adapter are updated.
                appendPage(result);

                footerLayout.setVisibility(View.VISIBLE);
                moreTextView.setVisibility(View.GONE);

                if (noMore){
                    footerLayout.setVisibility(View.GONE);
                }

                refreshAdapter();
            }
                break;
            // First-load failures replace the list with the empty view and an error tip.
            case noDataWhat:{
                resultTipView.setText(ResourceTextHelper.getStringRes(R.string.get_data_fail));
                showEmptyView();
            }
                break;
            case netErrorWhat:{
                resultTipView.setText(ResourceTextHelper.getStringRes(R.string.net_error));
                showEmptyView();
            }
                break;
            // Next-page failures keep the rows already loaded and turn the footer text into a
            // tappable retry, which onClick handles.
            case loadFailWhat:{
                footerLayout.setVisibility(View.GONE);
                moreTextView.setVisibility(View.VISIBLE);
                moreTextView.setText(ResourceTextHelper.getStringRes(R.string.net_error_str));
                MessageHelper.showWarningToast(ResourceTextHelper.getStringRes(R.string.net_error));
            }
                break;
            case loadFailAgainWhat:
                footerLayout.setVisibility(View.GONE);
                moreTextView.setVisibility(View.VISIBLE);
                moreTextView.setText(ResourceTextHelper.getStringRes(R.string.load_data_fail_again_try));
                MessageHelper.showFailToast(getResources().getString(R.string.get_data_fail));
                break;
        }
    }

    private void handleRemoveResult(Message result) {
        if (destroyed) {
            return;
        }
        if (result == null) {
            return;
        }
        switch (result.what) {
            case 0:
                // Code 0 means success: the row saved in removePosition is removed, and the
                // no-data tip appears if no rows remain.
                dataList.remove(removePosition);
                adapter7.notifyDataSetChanged();
                if (dataList == null || dataList.size() <= 0) {
                    showEmptyState(true);//显示无数据
                }
                MessageHelper.showSuccessToast(ResourceTextHelper.getStringRes(R.string.del_succ));
                break;
            case -1:
                MessageHelper.showWarningToast(HeroApplication.getInstance().getResources().getString(R.string.net_error));
                break;
            // Code 1 shows a failure toast; codes other than 0, -1 and 1 do nothing.
            case 1:
                MessageHelper.showFailToast(ResourceTextHelper.getStringRes(R.string.del_fail));
            default:
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (adapter7 != null) {
            // The scroll state is passed on before the noMore check, so the adapter gets it on
            // every change.
            adapter7.setScrollState(scrollState);
        }
        if (noMore){
            return;
        }
        int lastVisiblePosition = view.getLastVisiblePosition();
        int listCount = view.getCount();
        // Reaching the footer's position triggers the next page. For example, with 20 rows plus
        // the footer, the count is 21 and the last visible position must be 20.
        if(lastVisiblePosition == listCount-1){//Foot
            // A hidden footer layout blocks loading by scroll; after a failed next page, the retry
            // text starts loads through onClick.
            if (footerLayout.getVisibility() == View.VISIBLE){
                loadMore();
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {

    }

    @Override
    protected void onDestroy() {
        // Releases the API client and the adapter and sets both to null before the base teardown.
        if (apiClient != null) {
            apiClient.release();
            apiClient = null;
        }
        if (adapter7 != null) {
            adapter7.release();
            adapter7 = null;
        }
        super.onDestroy();

        //解除布局绑定
        ResourceTextHelper.unbindLayout(findViewById(R.id.rootLayout));
    }

    @Override
    public void onClick(View view) {
        // The footer text works as a manual load or retry button.
        if(moreTextView == view){
            loadMore();
        }
    }

    private void startInitialLoad() {
        // Shows the progress layout, builds the first page on a worker, then hides progress and
        // applies the result in handleLoadStep.
        WeakAsyncTask.Companion.<TalentAttentionAndFansActivity, Message>with(this)
                .withPreExecute((TalentAttentionAndFansActivity activity) -> {
                    showProgress(activity);
                })
                .withAsyncExec((TalentAttentionAndFansActivity activity) -> {
                    return buildLoadMessage(activity);
                })
                .withCallback((TalentAttentionAndFansActivity activity, Message result) -> {
                    handleLoadStep(activity, result);
                })
                .start();
    }

    private void loadMore() {
        // Ignores calls while a request is pending; handleRefreshStep clears the flag.
        if (loading) {
            return;
        }
        loading = true;
        WeakAsyncTask.Companion.<TalentAttentionAndFansActivity, Message>with(this)
                .withAsyncExec((TalentAttentionAndFansActivity activity) -> {
                    return buildRefreshStepMessage(activity);
                })
                .withCallback((TalentAttentionAndFansActivity activity, Message result) -> {
                    handleRefreshStep(activity, result);
                })
                .start();
    }

    private void showEmptyState(boolean loadSuccess) {
        if (loadSuccess) {
            // The viewer's own list gets a type-specific empty tip; someone else's list gets the
            // generic no-data text.
            String userId = UserSession.getInstance().getUserId();
            if (this.userId != null && this.userId.equals(userId)) {// 本人
                switch (listType) {
                    case 1:
                        resultTipView.setText(ResourceTextHelper.getStringRes(R.string.attent_her));
                        break;
                    case 2:
                        resultTipView.setText(ResourceTextHelper.getStringRes(R.string.you_no_fans));
                        break;
                }
            } else {
                resultTipView.setText(ResourceTextHelper.getStringRes(R.string.no_data));
            }
        } else {
            // loadSuccess false means the list was never loaded, so a network error is shown.
            resultTipView.setText(getResources().getString(R.string.net_error));
        }
        showEmptyView();
    }

    private void showListState() {
        listViewLayout.setVisibility(View.VISIBLE);
        noSongLayout.setVisibility(View.GONE);
    }

    /**
     * Saves the row and fan details for the delete flow. It then builds menu items from the string
     * array, using each index as the item id, so item 0 is the remove action that onMenuSelected
     * handles.
     */
    private void showFanMenu(int removePosition, String selectedId, String selectedName) {
        this.removePosition = removePosition;
        this.selectedId = selectedId;
        this.selectedName = selectedName;
        ActionMenu menu = new ActionMenu(this, menuClickListener);
        ArrayList<MenuItem> menuItems = new ArrayList<MenuItem>();
        String[] removeFansMenu = ResourceTextHelper.getStringArray2(R.array.TAF_remove_fans_menu);
        for (int i = 0; i < removeFansMenu.length; i++) {
            menuItems.add(new MenuItem(i, removeFansMenu[i]));
        }
        menu.setItems(menuItems);
        menu.show();
    }

    private void showEmptyView() {
        // Each view changes only if it is currently in the opposite state.
        if (noSongLayout != null && noSongLayout.getVisibility() == View.GONE) {
            noSongLayout.setVisibility(View.VISIBLE);
        }
        if (listViewLayout != null && listViewLayout.getVisibility() == View.VISIBLE) {
            listViewLayout.setVisibility(View.GONE);
        }
    }


    private void openUserSpace(String userId, String strPlayUrl) {
        // An empty login id is replaced with "0"; the user space page opens with the tapped user's
        // id.
        if (loginUserId == null || loginUserId.length() <= 0) {
            loginUserId = "0";
        }
        UserSpaceInfoActivity.start(this, userId);
    }

    /**
     * Static, so the task lambdas reach the activity only through the parameter. It skips all work
     * once the activity is finishing or destroyed, and hides the first-load progress before
     * handling the result.
     */
    private static void handleLoadStep(TalentAttentionAndFansActivity activity, Message result) {
        if (activity.isFinishing()) {
            return;
        }
        if (activity.destroyed) {
            return;
        }
        activity.progressLayout.setVisibility(View.GONE);
        activity.handleLoadResult(result);
    }

    private static void handleDeleteResult(TalentAttentionAndFansActivity activity, Message result) {
        if (activity.isFinishing()) {
            return;
        }
        if (activity.destroyed) {
            return;
        }
        activity.dismissProgress();
        activity.handleRemoveResult(result);
    }

    private static void handleRefreshStep(TalentAttentionAndFansActivity activity, Message result) {
        // Cleared before the early returns, so loading is reset even when the result is dropped.
        activity.loading = false;
        if (activity.isFinishing()) {
            return;
        }
        if (activity.destroyed) {
            return;
        }
        activity.handleLoadResult(result);
    }

    private static void showProgress(TalentAttentionAndFansActivity activity) {
        activity.progressLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Overload used as the progress runnable for the delete request; it starts the builder's task.
     */
    private static void showProgress(WeakAsyncTask.Builder<TalentAttentionAndFansActivity, Message> builder) {
        builder.execute();
    }

    private static void runDeleteTask(WeakAsyncTask.Builder<TalentAttentionAndFansActivity, Message> builder, TalentAttentionAndFansActivity activity) {
        activity.showProgress(() -> showProgress(builder));
    }

    private static Message buildDeleteMessage(TalentAttentionAndFansActivity activity) {
        return activity.requestRemoveFans();
    }

    private static Message buildLoadMessage(TalentAttentionAndFansActivity activity) {
        return activity.buildLoadMoreMessage();
    }

    private static Message buildRefreshStepMessage(TalentAttentionAndFansActivity activity) {
        return activity.buildRefreshMessage();
    }

    /**
     * Runs on the main thread through the callback. A null or short page sets noMore. pageIndex
     * moves on even when the page is empty, so pageIndex 1 becomes 2 after the request for page 2.
     */
    private void appendPage(Message result) {
        if (result == null) {
            return;
        }
        ArrayList<ChatFriendItem> list = (ArrayList<ChatFriendItem>) result.obj;
        //判断是否加载完成
        if (list == null || list.size() < ResourceTextHelper.defaultTextSize) {
            noMore = true;
        }
        if (list != null && list.size() > 0) {
            if (dataList == null) {
                dataList = new ArrayList<ChatFriendItem>();
            }
            dataList.addAll(list);
        }
        pageIndex++;
    }

    private void refreshAdapter() {
        // dataList stays null only while no first load has succeeded, which is shown as a network
        // error; an empty list shows the no-data tip.
        if (dataList == null) {
            showEmptyState(false);//显示网络错误
        } else if (dataList.size() <= 0) {
            showEmptyState(true);//显示无数据
        } else {
            showListState();//显示列表
        }

        String userId = UserSession.getInstance().getUserId();
        // For the viewer's own list the tip is set again by type, replacing the text chosen above,
        // including the network-error text.
        if (this.userId != null && this.userId.equals(userId)) {//本人
            switch (listType) {
                case 1:
                    resultTipView.setText(ResourceTextHelper.getStringRes(R.string.attent_her));
                    break;
                case 2:
                    resultTipView.setText(ResourceTextHelper.getStringRes(R.string.you_no_fans));
                    break;
            }
        }
        // The adapter is created and attached on the first result; later results hand it the list
        // and refresh it.
        if (adapter7 == null) {
            adapter7 = new FriendListAdapter(this, dataList, getListView(), null);
            setListAdapter(adapter7);
        } else {
            adapter7.setData(dataList);
            adapter7.notifyDataSetChanged();
        }
    }

    /**
     * Menu selections arrive here and are routed by item id.
     */
    ItemSelectListener menuClickListener = (int selectMenuId) -> {
        onMenuSelected(selectMenuId);
    };

    private void onMenuSelected(int selectMenuId){
        switch (selectMenuId) {
            case 0:
                showDeleteConfirm();
                break;
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        if (listType == 2 &&
                (loginUserId != null && loginUserId.trim().length() > 0) &&
                (loginUserId.equals(userId))) {
            // 长按底部加载栏时不处理
            if (dataList == null || position > dataList.size() - 1) {
                return true;
            }
            // The nickname goes into showFanMenu's selectedId parameter and the user id into
            // selectedName, which is how showDeleteConfirm and requestRemoveFans read them.
            showFanMenu(position, dataList.get(position).getNickName(), dataList.get(position).getUserId());
        }
        // Always consumes the long press, so a normal click is not also delivered.
        return true;
    }
}
