/*
 * Shows a paged feed of share records for the signed-in user under group, recommend and comment
 * tabs, or a system feed when no user is signed in, with pull-to-refresh, deletion and playback.
 * Network work runs in WeakAsyncTask background steps that each return an android.os.Message, and
 * handleMessage acts on that message's what code when the result comes back. Those steps and the
 * UI share pageIndex, noMoreData, isLoading, currentTab and currentGroupName. Shown lists are
 * cached per tab and, for the group tab, per group name in groupDataCache. Deletion needs the
 * selection fields filled by onItemLongPress or showDeleteAllDialog before reloadData runs.
 */
package com.app.hero.ui.talentspace;

import app.util.AppUtils;
import app.util.DataCache;
import app.util.MessageHelper;
import app.util.Prefs;
import app.util.StorageUtil;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.app.hero.ui.R;
import com.app.hero.ui.album.AlbumThumbCommentDetailActivity;
import com.app.hero.ui.album.song.AlbumDetailActivity;
import com.app.hero.ui.context.ActivityStack;
import com.app.hero.ui.context.HeroApplication;
import com.app.hero.ui.context.SwipeBackActivity;
import com.app.hero.ui.customview.CustomListView;
import com.app.hero.ui.customview.CustomSwipeRefreshLayout;
import com.app.hero.ui.live.LiveMainActivity;
import com.app.hero.ui.onlineplayer.OnlinePlayerActivity;
import com.app.hero.ui.service.GetNewMsgCountService;
import com.app.hero.ui.webview.WebViewOfBrowseActivity;

import app.api.AlbumDataModel;
import app.api.ServerApi;
import app.chorus.download.UserSession;
import app.async.WeakAsyncTask;
import app.dialog.ActionMenu;
import app.dialog.ConfirmDialog;
import app.dialog.GroupCenterPopup;
import app.dialog.ItemSelectListener;
import app.listener.TextListener;
import app.notify.MessageManager;
import app.network.UrlConfig;
import app.payment.PaymentManager2;
import app.obtafen.ObtaFenManager;
import app.obtafen.SongPage;

import link.LinkListener;

import playback.PlaybackListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import entity.AlbumResult;
import menu.MenuItem;

import adapter.Flow;

import u9.AttentionApi;
import status.StatusDataModel;
import status.StatusListener;

import exception.DataException;
import exception.NetworkException;

import player.MusicPlayer;

import song.RandomSong;

import model.AlbumItem;
import app.group.GroupInfo;
import bean.PageCache;
import model.ShareRecord;

public class MyStatusActivity extends SwipeBackActivity implements View.OnClickListener, LinkListener, StatusListener,
        TextListener, GroupCenterPopup.GroupCenterListener, AbsListView.OnScrollListener, PlaybackListener {

    /**
     * Tab codes held in currentTab. The branches in this class test ONE (group feed), THREE
     * (comments), FOUR (system feed, chosen in initData when no user is signed in) and FIVE
     * (recommend list). A currentTab other than ONE or FIVE falls into the comment-style branches
     * of updateTabUi, fetchListForTab and fetchMoreListForTab.
     */
    private final int TAB_TYPE_ONE = 1; // 圈子
    private final int TAB_TYPE_TWO = 2;
    private final int TAB_TYPE_THREE = 3; // 评论
    private final int TAB_TYPE_FOUR = 4; // 系统
    private final int TAB_TYPE_FIVE = 5; // 推荐榜
    private final int TAB_TYPE_SIX = 6;
    private final int TAB_TYPE_SEVEN = 7;
    private final int TAB_TYPE_EIGHT = 8;
    private final int TAB_TYPE_NINE = 9;

    /**
     * Footer row holding moreLayout and moreText. Its visibility drives paging:
     * onScrollStateChanged only loads another page while moreLayout is visible.
     */
    private View footerView = null;
    private LinearLayout moreLayout = null;
    private TextView moreText = null;
    private CustomSwipeRefreshLayout swipeRefreshLayout = null;
    private ListView listView = null;
    private Flow listAdapter = null;
    private ArrayList<ShareRecord> dataList = null;
    /**
     * 我们圈列表缓存数据
     **/
    private ArrayList<ShareRecord> shareList;
    /**
     * 推荐榜数据列表缓存数据
     **/
    private ArrayList<ShareRecord> recommendList;
    /**
     * 我的评论数据列表缓存数据
     **/
    private ArrayList<ShareRecord> commentList;
    private ConfirmDialog confirmDialog = null;
    /**
     * Set by the fetch methods when the server or the page size reports a last page, and by
     * replaceList after a refresh. While it is true, showLoadingFooter hides the footer and
     * loadNextPage returns at once. Tab switches, group switches, refreshes and initData reset it
     * to false.
     */
    private boolean noMoreData = false;
    /**
     * Guards against overlapping next-page and refresh loads, and makes the tab and group clicks
     * in onClick return early. It is set before a task starts and cleared by handleTabLoadMessage
     * or by the finally blocks in fetchFirstPageTask and fetchPageTask.
     */
    private boolean isLoading = false;
    /**
     * Count of pages currently shown, starting at 1. Next-page fetches ask for pageIndex + 1
     * without changing it, and appendList increments it only after a non-empty page arrives.
     */
    private int pageIndex = 1;
    private View deleteAllLayout = null;
    /**
     * 我们圈分组标题
     **/
    private TextView groupNameText = null;
    /**
     * 热播标题
     **/
    private TextView hotText = null;
    /**
     * 评论标题
     **/
    private TextView commentText = null;
    /**
     * 分组图标
     **/
    private ImageView groupArrowIcon = null;
    /**
     * 我们圈全部图标
     **/
    private ImageView allIcon = null;
    /**
     * 热播图标
     **/
    private ImageView hotIcon = null;
    /**
     * 评论图标
     **/
    private ImageView commentIcon = null;
    private LinearLayout progressLayout = null;
    /**
     * 我们圈布局
     **/
    private RelativeLayout groupNameLayout = null;
    private LinearLayout selectLayout = null;
    private TextView errorTipView = null;
    private GroupCenterPopup dropdownMenu = null;
    private MsgReceiver msgReceiver = null;
    /**
     * 分组列表
     **/
    private AttentionApi groupManager = null;
    /**
     * 当前选中分组名称
     **/
    private String currentGroupName = HeroApplication.getInstance().getResources().getString(R.string.all_str);
    /**
     * Per-group cache keyed by currentGroupName. It holds the page index, the no-more flag and the
     * list, so that onGroupSelected can restore a group without a network call. removeDeletedItem
     * empties it after any delete.
     */
    private Map<String, PageCache> groupDataCache = null;
    /**
     * Second id passed to deleteShare: the record's status id for a single delete, or "0" for
     * delete-all.
     */
    private String selectedExtra = null;
    private String userId = null;
    private StatusDataModel statusDataModel = null;
    /**
     * Chooses in removeDeletedItem between removing one row at selectedPosition and clearing the
     * whole list. onItemLongPress sets it to false and showDeleteAllDialog sets it to true.
     */
    private boolean isDeleteAll = false;
    private AlbumDataModel albumDataModel = null;
    /**
     * 动态详情数据
     **/
    private ArrayList<AlbumItem> albumList = null;
    /**
     * 当前item下标
     **/
    private int selectedIndex = -1;
    /**
     * 当前item data id
     **/
    private String selectedStatusId = null;
    /**
     * 当前item数据
     **/
    private ShareRecord selectedItem = null;
    /**
     * 当前tab类型
     **/
    private int currentTab = TAB_TYPE_ONE;
    /**
     * Row removed from dataList after a successful single delete. onItemLongPress sets it.
     */
    private int selectedPosition;
    /**
     * Id sent to the delete calls: the record id from onItemLongPress, or "-1" from
     * showDeleteAllDialog.
     */
    private String selectedItemId;

    /**
     * 显示切换按钮
     **/
    private void showSelectLayout() {
        selectLayout = (LinearLayout) findViewById(R.id.selectLayout);
        selectLayout.setVisibility(View.VISIBLE);
        // updateTabUi uses the icon and text views that initTopBar binds, so initTopBar has to run
        // before this.
        updateTabUi();
    }

    /**
     * 初始化ListView.
     */
    private void initListView() {
        // The footer has to exist before addFooterView below attaches it.
        initFooterView();
        progressLayout = (LinearLayout) findViewById(R.id.progress);
        errorTipView = (TextView) findViewById(R.id.errorTipView);
        // logic for swipeRefreshLayout
        swipeRefreshLayout = (CustomSwipeRefreshLayout) findViewById(R.id.status_swiperefreshlayout);
        initSwipeRefresh();

        // The layout view is a CustomListView. It is kept as a plain ListView because only
        // ListView methods are called on it here.
        listView = (CustomListView) findViewById(R.id.status_listview);
        listView.setOnScrollListener(this);
        // The footer is added as not selectable, so taps on it reach moreText's own click listener
        // instead of the list's item callbacks.
        listView.addFooterView(footerView, null, false);
    }

    /**
     * Init foot view.
     */
    private void initFooterView() {
        footerView = LayoutInflater.from(this).inflate(R.layout.footer_more_view, null);
        moreLayout = (LinearLayout) footerView.findViewById(R.id.moreLayout);
        moreLayout.setVisibility(View.GONE);
        moreText = (TextView) footerView.findViewById(R.id.moreTxt);
        moreText.setOnClickListener(this);
    }

    /**
     * 初始化动态头部布局.
     */
    private void initTopBar() {
        TextView tv = (TextView) findViewById(R.id.titleTV);

        // With a signed-in user the bar keeps its tab strip. Without one the title changes and
        // barLayout is hidden, because the system feed has no tabs.
        if (userId != null && userId.length() > 0) {
            tv.setText(R.string.status_name_str);
        } else {
            tv.setText(AppUtils.getStringRes(R.string.recommend_trends));
            findViewById(R.id.barLayout).setVisibility(View.GONE);
        }
        // 返回
        View backView = findViewById(R.id.topLeftLayout);
        backView.setVisibility(View.VISIBLE);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The delete-all button starts hidden. saveListToTab shows it and gives it a listener only
        // while the group tab is on the "我的分享" group.
        deleteAllLayout = findViewById(R.id.topRightLayout);
        deleteAllLayout.setVisibility(View.GONE);
        findViewById(R.id.topRightDel).setVisibility(View.VISIBLE);
        // 我们圈分组
        groupNameLayout = (RelativeLayout) findViewById(R.id.llGroupName);
        allIcon = (ImageView) findViewById(R.id.iv_all);
        hotIcon = (ImageView) findViewById(R.id.iv_hot);
        commentIcon = (ImageView) findViewById(R.id.iv_comment);

        groupNameText = (TextView) findViewById(R.id.tvGroupName);
        hotText = (TextView) findViewById(R.id.tv_hot);
        commentText = (TextView) findViewById(R.id.tv_comment);
        groupArrowIcon = (ImageView) findViewById(R.id.ivGroupIcon);
        // All four tab views share onClick and are told apart there by view id.
        findViewById(R.id.ll_group).setOnClickListener(this);
        findViewById(R.id.rl_recom).setOnClickListener(this);
        findViewById(R.id.rl_comment).setOnClickListener(this);
        groupNameLayout.setOnClickListener(this);
    }

    private boolean canLoadMore(ArrayList<ShareRecord> list) {
        // True only when the list has at least two records and the last one is not flagged as the
        // end item. For example, a null list, an empty list or a one-record list returns false, so
        // callers treat it as the final page.
        if (list != null && list.size() >= 0 && list.size() > 1) {
            ShareRecord record = list.get(list.size() - 1);
            return !record.isEndItem();
        } else {
            return false;
        }
    }

    /**
     * The task steps are static and receive the activity as a parameter instead of capturing it.
     * Each handler checks that the activity is not finishing or destroyed before it touches views.
     */
    private static void handleDefaultMessage(MyStatusActivity literal_this, Message msg) {

        if (!literal_this.isFinishing() && !literal_this.destroyed) {
            literal_this.handleMessage(msg);
        }
    }

    /**
     * Used for first-page loads. It hides the progressLayout that showProgressStatic showed in the
     * pre-execute step, then dispatches the message.
     */
    private static void handleLoadingMessage(MyStatusActivity literal_this, Message msg) {

        if (!literal_this.isFinishing() && !literal_this.destroyed) {
            literal_this.hideProgress();
            literal_this.handleMessage(msg);
        }
    }

    private static void handleTabLoadMessage(MyStatusActivity literal_this, Message msg) {

        // Cleared here on the main thread, once the page is handled, so pageIndex has moved before
        // the next load.
        literal_this.isLoading = false;
        // isLoading is cleared above the guard, so it resets even if the activity is closing when
        // the page arrives.
        if (!literal_this.isFinishing() && !literal_this.destroyed) {
            literal_this.hideProgress();
            literal_this.handleMessage(msg);
        }
    }

    private static void handleDetailMessage(MyStatusActivity literal_this, Message msg) {

        if (!literal_this.isFinishing() && !literal_this.destroyed) {
            literal_this.handleMessage(msg);
        }
    }

    /**
     * Only item id 1 from the confirm dialog starts the delete task. Any id dismisses the dialog,
     * which is reused across deletes.
     */
    private void onDeleteConfirmed(int itemID) {

        if (itemID == 1) {
            reloadData();
        }

        confirmDialog.dismiss();
    }

    private void loadFirstPage(boolean isEnableProgressBarDrawable) {

        // Three steps run in order: the progress view is shown, fetchFirstPageTask runs in the
        // background, then the result hides progress and is dispatched as message 1 or 2.
        WeakAsyncTask.Companion.<MyStatusActivity, Message>create(this).preExecute(activity ->
                        showProgressStatic(activity))
                .background(activity ->
                        fetchFirstPageStatic(activity))
                .onResult((activity, msg) ->
                        handleLoadingMessage(activity, msg))
                .execute();
    }

    private void loadNextPage() {

        // isLoading is set before the task is built, so extra scroll-end events or footer taps
        // during the fetch do not start a second request for the same page.
        if (!noMoreData && !isLoading) {
            isLoading = true;
            WeakAsyncTask.Companion.<MyStatusActivity, Message>create(this).preExecute(activity ->
                            showMoreProgressStatic(activity))
                    .background(activity ->
                            fetchNextPageStatic(activity))
                    .onResult((activity, msg) ->
                            handleTabLoadMessage(activity, msg))
                    .execute();
        }
    }

    private void switchTab(int newTabType, ArrayList<ShareRecord> cachedList) {

        // Choosing the tab that is already shown does nothing, so its paging state and scroll
        // position stay as they are.
        if (currentTab == newTabType) {
            return;
        }

        // Paging resets before the switch. A tab with a non-empty cached list is then shown
        // straight from the cache with no request, and any other tab fetches its first page.
        pageIndex = 1;
        noMoreData = false;
        currentTab = newTabType;
        showLoadingState();

        if (cachedList != null && cachedList.size() > 0 && !"".equals(currentGroupName)) {
            showResultList(cachedList);

        } else if ("我的分享".equals(currentGroupName)) {
            loadFirstPage(true);

        } else {
            loadFirstPage(false);
        }

        updateTabUi();
    }

    /**
     * Every cache is dropped because the deleted record may also sit in other groups' or tabs'
     * cached lists, and those lists would otherwise show it again.
     */
    private void removeDeletedItem() {

        if (groupDataCache != null) {
            groupDataCache.clear();
        }

        clearCaches();

        if (dataList == null || listAdapter == null) {
            return;
        }

        if (!isDeleteAll) {
            // selectedPosition comes from the last onItemLongPress, so it indexes the row that the
            // confirmed delete targeted.
            dataList.remove(selectedPosition);
            listAdapter.notifyDataSetChanged();

        } else {
            dataList.clear();
            listAdapter.notifyDataSetChanged();
        }

        // When the list becomes empty, the delete-all button is hidden on the "我的分享" group and the
        // tab's empty tip replaces the list.
        if (dataList.size() <= 0) {

            if (currentTab == TAB_TYPE_ONE && currentGroupName.equals("我的分享")) {
                deleteAllLayout.setVisibility(View.GONE);
            }

            showEmptyTip();
        }
    }

    /**
     * Builds a play queue from the album detail fetched by fetchAlbumDetail. Each track is tagged
     * with the album id and the tapped record's owner. The current playback is stopped before the
     * new list starts.
     */
    private void sendPlaylist() {

        if (albumList == null || albumList.size() <= 0) {
            return;
        }

        // Send the new playlist to Music Service.
        ArrayList<RandomSong> playList = new ArrayList<RandomSong>();
        for (int i = 0; i < albumList.size(); i++) {
            RandomSong song = albumList.get(i).toSong();
            song.albumId = selectedStatusId;

            if (selectedItem != null) {
                song.setOwnerId(selectedItem.getOwnerId());
                song.setOwnerName(selectedItem.getOwnerName());
                song.setHeadUrl(selectedItem.getHeadUrl());
            }

            playList.add(song);
        }

        MusicPlayer.getInstance().stop();
        MusicPlayer.getInstance().playList(this, playList, false);
    }

    private void refreshHeaderIfNeeded() {

        // Runs on every resume. It does nothing once userId is set. If the activity was opened
        // signed out and a user has since signed in, it shows the tabs and moves from the system
        // tab to the group tab with a fresh load.
        if (userId != null && userId.trim().length() > 0) {
            return;
        }

        userId = UserSession.getInstance().getUserId();
        if (userId == null || userId.trim().length() <= 0) {
            return;
        }

        showSelectLayout();
        initTopBar();
        currentTab = TAB_TYPE_ONE;
        loadFirstPage(false);
    }

    private void checkGroupChange() {

        // Only the group tab is checked. The shared AppUtils.isMemoryCacheUsed flag must be set
        // for the group list to be examined at all.
        if (currentTab != TAB_TYPE_ONE) {
            return;
        }

        groupNameLayout.setVisibility(View.VISIBLE);

        if (!AppUtils.isMemoryCacheUsed) {
            return;
        }

        ArrayList<GroupInfo> groupList = groupManager.getGroups();
        if (groupList != null && groupList.size() > 0) {

            // The loop keeps the current group if it matches any group name, or at once when the
            // current group is the all-group. With no groups at all, the code falls through and
            // resets even the all-group.
            for (int i = 0; i < groupList.size(); i++) {
                GroupInfo stuff = groupList.get(i);
                if (stuff.getName().equals(currentGroupName) ||
                        currentGroupName.equals(HeroApplication.getInstance().getResources().getString(R.string.all_str))) {
                    return;
                }
            }
        }

        // The current group no longer exists, so the feed falls back to the all-group. The flag is
        // cleared so this reset runs once per change, and the first page is reloaded.
        currentGroupName = HeroApplication.getInstance().getResources().getString(R.string.all_str);
        if (dropdownMenu != null) {
            dropdownMenu.setAttentionText(currentGroupName);
        }

        AppUtils.isMemoryCacheUsed = false;
        groupNameText.setText(currentGroupName.trim());
        pageIndex = 1;
        noMoreData = false;
        showLoadingState();
        loadFirstPage(false);
    }

    private void showResultList(ArrayList<ShareRecord> recordList) {

        // A full list display keeps noMoreData as the fetch or cache set it. When it is set, the
        // footer is hidden and loadNextPage does nothing until a tab switch, group switch or
        // refresh resets noMoreData.

        if (recordList == null || recordList.size() <= 0) {
            showEmptyTip();

        } else {
            showListView();
            // The given list itself becomes the tab cache, while dataList receives copies of its
            // references. This lets clearCaches empty the caches without emptying the rows on
            // screen.
            saveListToTab(recordList);
            if (dataList == null) {
                dataList = new ArrayList<ShareRecord>();
            }
            dataList.clear();
            dataList.addAll(recordList);

            if (listAdapter == null) {
                // The adapter is created once and bound to the dataList object. Later calls refill
                // that same list and only notify, so dataList must keep its identity while the
                // adapter lives.
                listAdapter = new Flow(this, listView, dataList, this, this, this, true, false);
                listView.setAdapter(listAdapter);

            } else {
                listAdapter.notifyDataSetChanged();
            }

            if (listView != null) {
                // Scrolls to the top. The synthetic ACTION_CANCEL drops any touch gesture still in
                // progress on the list, so it does not carry over onto the replaced content.
                listView.setSelection(0);
                MotionEvent eve = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
                        MotionEvent.ACTION_CANCEL, 0f, 0f, 0);
                listView.dispatchTouchEvent(eve);
            }
        }

        // This runs on both the empty and the non-empty path, so the footer state always follows
        // noMoreData after a full display.
        showLoadingFooter();
    }

    private void showLoadingFooter() {

        // Resets the footer text that appendList or message 4 may have turned into the retry
        // prompt.
        moreText.setText("正在加载...");
        moreLayout.setVisibility(View.VISIBLE);

        if (noMoreData) {
            moreLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Adds a next page at the end of the list. For example, with pageIndex 1 a page fetched as
     * page 2 is appended and pageIndex becomes 2, so the next request asks for page 3.
     */
    private void appendList(ArrayList<ShareRecord> recordList) {

        if (recordList != null && recordList.size() > 0) {
            if (dataList == null) {
                dataList = new ArrayList<ShareRecord>();
            }

            dataList.addAll(recordList);

            if (listAdapter != null) {
                listAdapter.notifyDataSetChanged();
            }

            pageIndex++;
            showLoadingFooter();

        } else {
            // A null or empty page leaves pageIndex unchanged and shows the retry text. Tapping
            // moreTxt then asks for the same page again.
            moreText.setText("加载失败，点击重试");
        }
    }

    private void replaceList(ArrayList<ShareRecord> recordList) {

        // Handles the pull-to-refresh result. noMoreData is set to true before anything else, so
        // after a refresh the footer is hidden and paging stays off until the next tab or group
        // switch. A null or empty result leaves the shown rows untouched.
        noMoreData = true;

        if (recordList != null && recordList.size() > 0) {
            saveListToTab(recordList);
            if (dataList == null) {
                dataList = new ArrayList<ShareRecord>();
            }

            dataList.clear();
            dataList.addAll(recordList);

            if (listAdapter != null) {
                listAdapter.setData(dataList);
                listAdapter.notifyDataSetChanged();
            }
        }

        showLoadingFooter();
    }

    private void updateTabUi() {

        // allIcon falls back to the plain arrow first. updateNewCountUi, called at the end, swaps
        // it for the highlighted arrow when new statuses are pending.
        allIcon.setImageResource(R.drawable.my_all_bang_arrow);

        if (currentTab == TAB_TYPE_ONE) {
            groupNameText.setTextColor(getResources().getColor(R.color.TextColorBlack));
            hotText.setTextColor(getResources().getColor(R.color.TextColorDullGray2));
            commentText.setTextColor(getResources().getColor(R.color.TextColorDullGray2));
            allIcon.setVisibility(View.VISIBLE);
            hotIcon.setVisibility(View.GONE);
            commentIcon.setVisibility(View.GONE);

        } else if (currentTab == TAB_TYPE_FIVE) {
            groupNameText.setTextColor(getResources().getColor(R.color.TextColorDullGray2));
            hotText.setTextColor(getResources().getColor(R.color.TextColorBlack));
            commentText.setTextColor(getResources().getColor(R.color.TextColorDullGray2));
            allIcon.setVisibility(View.GONE);
            hotIcon.setVisibility(View.VISIBLE);
            commentIcon.setVisibility(View.GONE);

        } else {
            // Every tab other than ONE and FIVE takes the comment styling here. Showing it also
            // clears the new-comment badge through hideNewCommentBadge.
            groupNameText.setTextColor(getResources().getColor(R.color.TextColorDullGray2));
            hotText.setTextColor(getResources().getColor(R.color.TextColorDullGray2));
            commentText.setTextColor(getResources().getColor(R.color.TextColorBlack));
            allIcon.setVisibility(View.GONE);
            hotIcon.setVisibility(View.GONE);
            commentIcon.setVisibility(View.VISIBLE);
            hideNewCommentBadge();
        }

        updateNewCountUi();
    }

    private void updateNewCountUi() {

        TextView newCountView = (TextView) findViewById(R.id.newStatusTextView);
        // The pending count of new statuses is stored per user, and parseIntOrZero turns it into a
        // number. For example, "3" on the group tab shows the new-status text formatted with 3. A
        // missing value or a value of 0 hides the text.
        String value = AppUtils.findPairValue("KURO_OK_NEW_STATUS_NUM", userId);
        int count = AppUtils.parseIntOrZero(value);

        if (count > 0 && currentTab == TAB_TYPE_ONE) {
            newCountView.setVisibility(View.VISIBLE);
            String tip = AppUtils.getStringRes(R.string.have_new_dynamic);
            newCountView.setText(String.format(tip, count));
            allIcon.setImageResource(R.drawable.my_all_bang_arrow1);
            allIcon.setVisibility(View.VISIBLE);
            hotIcon.setVisibility(View.GONE);
            commentIcon.setVisibility(View.GONE);

        } else {
            newCountView.setVisibility(View.GONE);

            if (currentTab == TAB_TYPE_ONE) {
                allIcon.setImageResource(R.drawable.my_all_bang_arrow);
                allIcon.setVisibility(View.VISIBLE);
                hotIcon.setVisibility(View.GONE);
                commentIcon.setVisibility(View.GONE);
            }
        }

        // The comment badge caps at "99+". For example, a count of 120 shows "99+", 7 shows "7",
        // and 0 hides the badge.
        if (AppUtils.getCommentCount() > 0) {
            TextView newCommentTV = (TextView) findViewById(R.id.newCommentTV);
            newCommentTV.setVisibility(View.VISIBLE);
            newCommentTV.setText("99+");
            if (AppUtils.getCommentCount() > 99) {
                newCommentTV.setText("99+");
            } else {
                newCommentTV.setText(AppUtils.getCommentCount() + "");
            }
        } else {
            ((TextView) findViewById(R.id.newCommentTV)).setVisibility(View.GONE);
        }
    }

    private void setTitle() {
        TextView title = (TextView) findViewById(R.id.title);
        // findViewById returns null when the current layout has no such id, so the title is set
        // only when the view exists.
        if (title != null) {
            title.setText(AppUtils.getStringRes(R.string.MyHome_str));
        }
    }

    /**
     * Empties and drops the three tab caches, so the next switch to any tab fetches from the
     * network.
     */
    private void clearCaches() {

        if (shareList != null) {
            shareList.clear();
            shareList = null;
        }
        if (recommendList != null) {
            recommendList.clear();
            recommendList = null;
        }
        if (commentList != null) {
            commentList.clear();
            commentList = null;
        }
    }

    private void initSwipeRefresh() {

        swipeRefreshLayout.setColorSchemeResources(R.color.titleBarRed);
        swipeRefreshLayout.setProgressBackgroundColorSchemeColor(0xFFFAFAFA);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // Refresh always goes back to page 1. If a load is already running, the paging
                // reset still happens but no second fetch starts.
                pageIndex = 1;
                noMoreData = false;
                if (!isLoading) {
                    isLoading = true;
                    // No pre-execute step runs here because the swipe spinner is the loading
                    // indicator. Message 5, which fetchPageTask always returns, turns it off.
                    WeakAsyncTask.Companion.<MyStatusActivity, Message>create(MyStatusActivity.this).background(activity -> refreshPageStatic(activity))
                            .onResult((activity, msg) -> handleRefreshMessage(activity, msg))
                            .execute();
                }
            }

            private static void handleRefreshMessage(MyStatusActivity literal_this, Message msg) {

                if (!literal_this.isFinishing() && !literal_this.destroyed) {
                    literal_this.handleMessage(msg);
                }
            }

            private static Message refreshPageStatic(MyStatusActivity literal_this) {
                return literal_this.fetchPageTask();
            }
        });
    }

    /**
     * Delete-all skips the confirm dialog. Choosing option 0 fills the selection fields with the
     * delete-all values and starts the delete task at once.
     */
    private void showDeleteAllDialog() {

        ItemSelectListener diaLis = new ItemSelectListener() {

            @Override
            public void onItemSelected(int itemId) {

                if (itemId == 0) {
                    selectedItemId = "-1";
                    selectedExtra = "0";
                    isDeleteAll = true;
                    reloadData();
                }
            }
        };

        ActionMenu dia = new ActionMenu(this, diaLis);
        dia.setItems(buildDeleteAllOptions());
        dia.show();
    }

    private void showEmptyTip() {

        String tip = null;
        // The tip text depends on the tab. A tab outside these four gets no tip string. The list
        // area is hidden either way.
        if (currentTab == TAB_TYPE_FOUR) {
            tip = AppUtils.getStringRes(R.string.no_system_info);

        } else if (currentTab == TAB_TYPE_ONE) {
            tip = "分享您的录音作品可增加关注度哦！";

        } else if (currentTab == TAB_TYPE_FIVE) {
            tip = AppUtils.getStringRes(R.string.no_recomment_bang_list);

        } else if (currentTab == TAB_TYPE_THREE) {
            tip = AppUtils.getStringRes(R.string.no_comment_info);
        }

        findViewById(R.id.listview_layout).setVisibility(View.GONE);
        errorTipView.setVisibility(View.VISIBLE);
        errorTipView.setText(tip);
    }

    /**
     * Runs in the background. A zero result code from the data model gives message 6. Any other
     * code, or any exception, gives 7. The comment tab deletes by record id alone, while other
     * tabs also pass userId and selectedExtra.
     */
    private Message deleteItemTask() {

        Message msg = Message.obtain();
        msg.what = -1000;
        if (statusDataModel == null) {
            statusDataModel = new StatusDataModel();
        }

        try {
            if (currentTab == TAB_TYPE_THREE) {
                int code = statusDataModel.deleteComment(String.valueOf(selectedItemId));
                if (code == 0) {
                    msg.what = 6;
                } else {
                    msg.what = 7; // del failed
                }

            } else {
                int code = statusDataModel.deleteShare(userId, selectedItemId, selectedExtra);
                if (code == 0) {
                    msg.what = 6;
                } else {
                    msg.what = 7; // del failed
                }
            }
        } catch (Exception e) {
            msg.what = 7; // del failed
        }
        return msg;
    }

    private void showLoadingState() {

        // Stops any swipe spinner and puts a loading text where the list was. showListView or
        // showEmptyTip replaces it when data arrives.
        swipeRefreshLayout.setRefreshing(false);
        findViewById(R.id.listview_layout).setVisibility(View.GONE);

        errorTipView.setVisibility(View.VISIBLE);
        errorTipView.setText("正在加载...");
    }

    /**
     * Runs in the background after an album row is tapped. On success the previous albumList is
     * emptied and replaced by the fetched items, and message 8 makes playCurrentItem start or
     * toggle playback.
     */
    private Message fetchAlbumDetail(String albumId) {

        Message msg = Message.obtain();
        if (albumDataModel == null) {
            albumDataModel = new AlbumDataModel();
        }

        try {
            // The session's current user is read here instead of the userId field.
            String userId = UserSession.getInstance().getUserId();
            AlbumResult albumResult = albumDataModel.getAlbumDetail(albumId, userId);
            if (albumResult != null) {
                // clear old list
                if (albumList != null) {
                    albumList.clear();
                }

                albumList = albumResult.getItems();
                msg.what = 8;

            } else {
                msg.obj = albumResult.getMessage();
                msg.what = 9; // error
            }
        } catch (Exception e) {
            msg.what = 9; // error
        }
        return msg;
    }

    /**
     * Fetches page pageIndex for the current tab. When the recommend tab gets no data, it falls
     * back to the recommend list stored on disk, and canLoadMore on that copy decides whether
     * paging continues.
     */
    private Message fetchFirstPageTask() {

        Message msg = Message.obtain();
        try {
            ArrayList<ShareRecord> array = fetchListForTab();

            if (array != null) {
                msg.what = 1;
                msg.obj = array;

            } else {

                if (currentTab == TAB_TYPE_FIVE) {
                    String fileName = StorageUtil.contextProvider.getRecommendCacheFile();
                    if (DataCache.instance.isFileExists(fileName) && currentTab == TAB_TYPE_FIVE) {
                        array = loadRecommendCache(fileName);
                    }

                    if (array != null) {
                        if (!canLoadMore(array)) {
                            noMoreData = true;
                        }

                        msg.what = 1;
                        msg.obj = array;

                    } else {
                        msg.what = 2;
                    }

                } else {
                    msg.what = 2;
                }
            }

            // A first group-tab page also clears the stored new-status count for this user and
            // posts a bottom-navigation tag update.
            if (array != null) {
                if (userId != null && currentTab == TAB_TYPE_ONE) {
                    AppUtils.saveKeyValuePair("KURO_OK_NEW_STATUS_NUM", userId, "0");
                    AppUtils.postBottomNavTag(5, 0); // 刷新去我的主界面小红点
                }
            }
            msg.what = 1;

        } catch (Exception e) {
            msg.what = 2;
        } finally {
            // Runs whether the fetch succeeds or throws, so a failed first load does not leave
            // loading blocked.
            isLoading = false;
        }
        return msg;
    }

    private void showDeleteDialog() {

        // The dialog is built once and reused. Its callback sends the chosen item id to
        // onDeleteConfirmed.
        if (confirmDialog == null) {
            confirmDialog = new ConfirmDialog(this, itemID -> MyStatusActivity.this.onDeleteConfirmed(itemID));
            confirmDialog.setTitleText(AppUtils.getStringRes(R.string.dia_prompt_str));
            confirmDialog.setMessage(AppUtils.getStringRes(R.string.is_del_current_share));
            confirmDialog.initView();
        }
        if (confirmDialog != null) {
            confirmDialog.show();
        }
    }

    /**
     * Fetches page pageIndex + 1. A null list or any exception gives message 4. A non-null list,
     * even an empty one, gives message 3, and appendList then shows the retry text for an empty
     * one.
     */
    private Message fetchNextPageTask() {

        Message msg = Message.obtain();
        try {
            ArrayList<ShareRecord> array = fetchMoreListForTab();

            if (array == null) {
                msg.what = 4;

            } else {
                msg.what = 3;
                msg.obj = array;
            }
        } catch (Exception e) {
            msg.what = 4;
        }
        return msg;
    }

    /** 注册动态广播（收到该广播后更新tab提醒数量） */
    private void registerStatusReceiver() {

        msgReceiver = new MsgReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.welrafen.status_new_msg");
        registerReceiver(msgReceiver, intentFilter);
        // 开启服务
        Intent i = new Intent(HeroApplication.getInstance(), GetNewMsgCountService.class);
        i.setPackage(getPackageName());
        HeroApplication.getInstance().startService(i);
    }

    /**
     * Refresh always asks for page 1 and never touches noMoreData. Message 5 is returned even
     * after an exception, with a null list in that case, so the refresh spinner always gets
     * stopped.
     */
    private Message fetchPageTask() {

        Message msg = Message.obtain();
        try {
            ArrayList<ShareRecord> array = null;

            if (currentTab == TAB_TYPE_FOUR) { // 系统
                Object[] params = statusDataModel.getStatusList("0", 1, 1, AppUtils.pageSize, "1", null);
                msg.obj = params[1];

            } else if (currentTab == TAB_TYPE_ONE) { // 我们圈
                // In the group feed, the my-share group uses getUserStatuses. Every other group
                // goes through getStatusList with the group filter, and a four-element reply
                // stores its last status id from slot 3.
                if (currentGroupFilter() == null || !currentGroupFilter().equals(AppUtils.getStringRes(R.string.my_share))) {
                    Object[] infos = statusDataModel.getStatusList(userId, 1, 1, AppUtils.pageSize, "1",
                            currentGroupFilter());
                    if (infos != null && infos.length == 4) {
                        if (infos[3] != null) {
                            saveStatusLastId((String) infos[3]);
                        }
                        if (infos[1] != null) {
                            msg.obj = (ArrayList<ShareRecord>) infos[1];
                        }
                    }

                } else {
                    array = ServerApi.getInstance().getUserStatuses(userId, 1, AppUtils.pageSize, "0");
                    msg.obj = array;
                }

            } else if (currentTab == TAB_TYPE_FIVE) { // 推荐榜
                // The refresh of the recommend tab calls ServerApi directly, while first-page and
                // next-page loads use statusDataModel.getRecommendPage.
                array = ServerApi.getInstance().getRecommendRecordList(1, AppUtils.pageSize);
                msg.obj = array;

            } else if (currentTab == TAB_TYPE_THREE) { // 评论
                // The comment reply's slot 0 is stored as the last comment id, and slot 1 holds
                // the records.
                Object[] infos = statusDataModel.getStatusList(userId, 2, 1, AppUtils.pageSize, "1", null);
                if (infos != null) {
                    if (infos[1] != null) {
                        array = (ArrayList<ShareRecord>) infos[1];
                    }
                    if (infos[0] != null) {
                        saveCommentLastId((String) infos[0]);
                    }
                }
                msg.obj = array;
            }

            msg.what = 5;

        } catch (Exception e) {
            msg.what = 5;
        } finally {
            isLoading = false;
        }
        return msg;
    }

    private void openWebPage(String href) {

        ActivityStack atStack = ActivityStack.getInstance();
        Activity curActivity = atStack.getTopActivity();
        // Nothing opens when the top activity is already the browser page, so that page is not
        // stacked a second time.
        if (curActivity.getClass() != WebViewOfBrowseActivity.class) {
            Intent intent = new Intent(this, WebViewOfBrowseActivity.class);
            intent.putExtra("key_url", href);
            intent.putExtra("key_ui_type", 0);
            startActivity(intent);
        }
    }

    /**
     * Returns null for the attention group and the all-group, which the fetch calls treat as an
     * unfiltered feed. Any other group name is returned as the filter. For example, "all" maps to
     * null.
     */
    private String currentGroupFilter() {

        String gp = null;
        if (!currentGroupName.equals(HeroApplication.getInstance().getResources().getString(R.string.my_attent))
                && !currentGroupName.equals(HeroApplication.getInstance().getResources().getString(R.string.all_str))) {
            gp = currentGroupName;
        }

        return gp;
    }

    private void playCurrentItem() {

        // Runs after album detail arrives. If the tapped album is the one currently playing, state
        // 2 pauses it, state 4 leaves it alone and any other state resends the playlist. A
        // different album always resends the playlist.
        if (dataList != null && dataList.size() > selectedIndex) {
            // 根据播放状态判断当前是播放还是暂停操作
            String curAlbumId = null;
            RandomSong curSong = MusicPlayer.getInstance().getCurrentSong();
            if (curSong != null) {
                curAlbumId = curSong.albumId;
            }

            String albumId = dataList.get(selectedIndex).getAlbumId();
            if (albumId != null && albumId.equals(curAlbumId)) {
                if (MusicPlayer.getInstance().getPlayState() == 2) { // 正在播放
                    MusicPlayer.getInstance().pauseAlbum();

                } else if (MusicPlayer.getInstance().getPlayState() == 4) {
                    return;

                } else { // 播放暂停或者准备播放
                    sendPlaylist();
                }

            } else { // 切换专辑到正行播放模式
                sendPlaylist();
            }
        }
    }

    private ArrayList<MenuItem> buildDeleteAllOptions() {

        ArrayList<MenuItem> menus = new ArrayList<MenuItem>();
        // The only option has id 0, which is the id showDeleteAllDialog checks for.
        menus.add(new MenuItem(0, "删除我分享的所有动态"));
        return menus;
    }

    private void saveListToTab(ArrayList<ShareRecord> array) {

        // Only tabs ONE, FIVE and THREE keep a cache, so the system tab's lists are never cached.
        if (currentTab == TAB_TYPE_ONE) {
            shareList = array;
            PageCache cacheObj = groupDataCache.get(currentGroupName);
            if (cacheObj == null) {
                groupDataCache
                        .put(currentGroupName, new PageCache(pageIndex, noMoreData, shareList));
            } else {
                // Once a group's cache records no-more, it stays true. For example, a cached true
                // combined with a current false stores true. The current pageIndex and the list
                // are stored together with it.
                groupDataCache.put(
                        currentGroupName,
                        new PageCache(pageIndex, groupDataCache.get(currentGroupName)
                                .isNoMore() ? true : noMoreData, shareList));
            }

            // 只有在我们圈的“我的分享”下才会有“批量删除”按钮
            if (currentTab == TAB_TYPE_ONE && currentGroupName.equals("我的分享")) {
                deleteAllLayout.setVisibility(View.VISIBLE);
                deleteAllLayout.setOnClickListener(this);
            } else {
                deleteAllLayout.setVisibility(View.GONE);
                deleteAllLayout.setOnClickListener(null);
            }

        } else if (currentTab == TAB_TYPE_FIVE) {
            recommendList = array;
            deleteAllLayout.setVisibility(View.GONE);
            deleteAllLayout.setOnClickListener(null);

        } else if (currentTab == TAB_TYPE_THREE) {
            commentList = array;
            deleteAllLayout.setVisibility(View.GONE);
            deleteAllLayout.setOnClickListener(null);
        }
    }

    /**
     * A single option with id 0 is offered, and onOptionSelected handles it. Only its label
     * depends on whether the comment tab is shown.
     */
    private ArrayList<MenuItem> buildItemOptions() {

        ArrayList<MenuItem> menus = new ArrayList<MenuItem>();
        if (currentTab == TAB_TYPE_THREE) {
            menus.add(new MenuItem(0, AppUtils.getStringRes(R.string.del_comment)));
        } else {
            menus.add(new MenuItem(0, AppUtils.getStringRes(R.string.del_share)));
        }

        return menus;
    }

    /**
     * Reads page pageIndex and raises noMoreData from the reply. In getStatusList replies, slot 1
     * holds the records and slot 2 holds a Boolean whose false value marks the last page. Group
     * replies also store slot 3 as the last status id, and comment replies store slot 0 as the
     * last comment id.
     */
    private ArrayList<ShareRecord> fetchListForTab() throws NetworkException, DataException {

        ArrayList<ShareRecord> array = null;

        if (currentTab == TAB_TYPE_FOUR) { // 系统动态
            Object[] infos = statusDataModel.getStatusList("0", 1, pageIndex, AppUtils.pageSize, "1", null);
            if (infos[2] != null && !(Boolean) infos[2]) {
                noMoreData = true;
            }
            if (infos.length > 1 && infos[1] != null) {
                array = (ArrayList<ShareRecord>) infos[1];
            }

        } else if (currentTab == TAB_TYPE_ONE) { // 我们圈动态
            if (currentGroupFilter() == null || !currentGroupFilter().equals(AppUtils.getStringRes(R.string.my_share))) {
                Object[] infos = statusDataModel.getStatusList(userId, 1, pageIndex, AppUtils.pageSize, "1",
                        currentGroupFilter());

                if (infos != null && infos.length == 4) {
                    if (infos[1] != null) {
                        array = (ArrayList<ShareRecord>) infos[1];
                    }
                    if (infos[3] != null) {
                        saveStatusLastId((String) infos[3]);
                    }
                    if (infos[2] != null && !(Boolean) infos[2]) {
                        noMoreData = true;
                    }
                }

            } else { // 我的分享
                // The my-share list gives no flag, so a short page marks the end. For example,
                // with a page size of 20, a reply of 12 records sets noMoreData.
                array = ServerApi.getInstance().getUserStatuses(userId, pageIndex, AppUtils.pageSize, "0");
                if (array != null && array.size() < AppUtils.pageSize) {
                    noMoreData = true;
                }
            }

        } else if (currentTab == TAB_TYPE_FIVE) { // 推荐榜
            array = statusDataModel.getRecommendPage(pageIndex, AppUtils.pageSize);
            if (!canLoadMore(array)) {
                noMoreData = true;
            }

        } else { // 评论
            Object[] infos = statusDataModel.getStatusList(userId, 2, pageIndex, AppUtils.pageSize, "1", null);
            if (infos != null && infos.length == 4) {
                if (infos[1] != null) {
                    array = (ArrayList<ShareRecord>) infos[1];
                }
                if (infos[0] != null) {
                    saveCommentLastId((String) infos[0]);
                }
                if (infos[2] != null && !(Boolean) infos[2]) {
                    noMoreData = true;
                }
            }
        }
        return array;
    }

    /**
     * Two fixed entries come first, the my-share group and the system group, followed by the
     * user's groups when there are any.
     */
    private ArrayList<GroupInfo> buildGroupOptions() {

        ArrayList<GroupInfo> groupList = new ArrayList<GroupInfo>();

        GroupInfo myShareInfo = new GroupInfo();// 我的分享
        myShareInfo.setName(AppUtils.getStringRes(R.string.my_share));
        groupList.add(myShareInfo);

        GroupInfo mySysInfo = new GroupInfo();// 系统动态
        mySysInfo.setName(AppUtils.getStringRes(R.string.my_system));
        groupList.add(mySysInfo);

        if (groupManager.getGroups() != null && groupManager.getGroups().size() > 0) {
            groupList.addAll(groupManager.getGroups());
        }
        return groupList;
    }

    private String lastItemId() {

        // On the group tab, the status id of the last shown record is the cursor for the next
        // page. Every other tab, and an empty list, gives "1".
        String id = "1";
        if (currentTab == TAB_TYPE_ONE) {
            if (dataList != null && dataList.size() > 0) {
                id = dataList.get(dataList.size() - 1).getStatusId();
            }
        }
        return id;
    }

    /**
     * Each branch asks for page pageIndex + 1 and leaves pageIndex alone. appendList advances it
     * only once the page is shown, so a failed fetch can be retried for the same page.
     */
    private ArrayList<ShareRecord> fetchMoreListForTab() throws NetworkException, DataException {

        ArrayList<ShareRecord> array = null;
        if (currentTab == TAB_TYPE_FOUR) { // 系统动态
            Object[] infos = statusDataModel.getStatusList("0", 1, pageIndex + 1, AppUtils.pageSize, "1", null);
            if (infos != null && infos.length == 4 && infos[2] != null && !(Boolean) infos[2]) {
                noMoreData = true;
            }

            if (infos != null && infos.length > 1 && infos[1] != null) {
                array = (ArrayList<ShareRecord>) infos[1];
            }

        } else if (currentTab == TAB_TYPE_ONE) {
            if (currentGroupFilter() == null || !currentGroupFilter().equals(AppUtils.getStringRes(R.string.my_share))) {
                // Only the group feed sends the lastItemId cursor. The first-page and refresh
                // calls send "1" in that slot.
                Object[] infos = statusDataModel.getStatusList(userId, 1, pageIndex + 1, AppUtils.pageSize, lastItemId(),
                        currentGroupFilter());
                if (infos != null && infos.length == 4 && infos[2] != null && !(Boolean) infos[2]) {
                    noMoreData = true;
                }

                if (infos != null && infos.length == 4 && infos[1] != null) {
                    array = (ArrayList<ShareRecord>) infos[1];
                }

            } else {
                array = ServerApi.getInstance().getUserStatuses(userId, pageIndex + 1, AppUtils.pageSize, "0");
                if (array != null && array.size() < AppUtils.pageSize) {
                    noMoreData = true;
                }
            }
        } else if (currentTab == TAB_TYPE_FIVE) { // 推荐榜
            array = statusDataModel.getRecommendPage(pageIndex + 1, AppUtils.pageSize);
            if (!canLoadMore(array)) {
                noMoreData = true;
            }

        } else {
            Object[] infos = statusDataModel.getStatusList(userId, 2, pageIndex + 1, AppUtils.pageSize, "1", null);
            if (infos != null && infos.length == 4 && infos[2] != null && !(Boolean) infos[2]) {
                noMoreData = true;
            }

            if (infos != null && infos.length == 4 && infos[1] != null) {
                array = (ArrayList<ShareRecord>) infos[1];
            }
        }
        return array;
    }

    /**
     * Reads and parses the recommend list stored on disk. Any failure is printed and null is
     * returned, which fetchFirstPageTask reports as message 2.
     */
    private ArrayList<ShareRecord> loadRecommendCache(String localTimelineFile) {

        ArrayList<ShareRecord> array = null;
        try {
            String content = DataCache.instance.readFile(localTimelineFile);
            array = ServerApi.getInstance().parseRecommendRecords(content);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return array;
    }

    private void showListView() {

        errorTipView.setVisibility(View.GONE);
        findViewById(R.id.listview_layout).setVisibility(View.VISIBLE);
    }

    private void handleMessage(Message msg) {

        // Handles every result coming back from the background steps.
        if (msg == null) {
            return;
        }
        switch (msg.what) {
            case 1:
                setTitle();
                @SuppressWarnings("unchecked") ArrayList<ShareRecord> array = (ArrayList<ShareRecord>) msg.obj;

                // First-page results replace the list. A null or empty list shows the tab's empty
                // tip instead.
                showResultList(array);
                updateNewCountUi();
                break;

            case 2:
                showEmptyTip();
                break;

            case 3:
                setTitle();
                @SuppressWarnings("unchecked") ArrayList<ShareRecord> more = (ArrayList<ShareRecord>) msg.obj;
                appendList(more);
                break;

            case 4:
                moreText.setText("加载失败，点击重试");
                break;

            case 5:
                swipeRefreshLayout.setRefreshing(false);
                // After a refresh, the group tab clears its new-status count and the comment tab
                // zeroes the stored comment count. The badges are then redrawn before the list is
                // replaced.
                if (currentTab == TAB_TYPE_ONE) {
                    AppUtils.saveKeyValuePair("KURO_OK_NEW_STATUS_NUM", userId, "0");
                    AppUtils.postBottomNavTag(5, 0); // 刷新去我的主界面小红点
                    updateNewCountUi();
                }
                if (currentTab == TAB_TYPE_THREE) {
                    AppUtils.saveCommentCount(0);
                    updateNewCountUi();
                }
                @SuppressWarnings("unchecked") ArrayList<ShareRecord> refresh = (ArrayList<ShareRecord>) msg.obj;
                replaceList(refresh);
                break;

            case 6:
                // A successful delete updates the rows and caches, then removes this user's stored
                // status file under the status cache directory, so stale entries are not read
                // back.
                removeDeletedItem();
                // Delete local datas
                String current = userId;
                String localFilePath = StorageUtil.contextProvider.getStatusCacheDir() + current;
                DataCache dc = DataCache.instance;
                if (dc.isFileExists(localFilePath)) {
                    dc.deleteFile(localFilePath);
                }
                MessageHelper.showSuccessToast(getResources().getString(R.string.del_succ));
                break;

            case 7:
                MessageHelper.showFailToast(getResources().getString(R.string.del_fail));
                break;

            case 8:
                playCurrentItem();
                break;

            case 9: // error
                String tip = (String) msg.obj;
                // The server's message is shown when it has text, and a fixed fallback text is
                // shown otherwise.
                if (tip != null && tip.trim().length() > 0) {

                } else {
                    tip = "专辑信息获取失败";
                }
                MessageHelper.showFailToast(tip);
                break;
            default:
                break;
        }
    }

    /**
     * Acts only while the badge is visible, so the stored count reset and the community tag update
     * happen once per badge, not on every comment-tab redraw.
     */
    private void hideNewCommentBadge() {

        TextView newCommentTV = (TextView) findViewById(R.id.newCommentTV);
        if (newCommentTV.getVisibility() == View.VISIBLE) {
            newCommentTV.setVisibility(View.GONE);
            AppUtils.saveCommentCount(0);
            MessageManager.getInstance().updateCommunityTag();
        }
    }

    @Override
    public void onItemClick(ListView parent, int position) {

        if (dataList == null || dataList.size() <= position) {
            return;
        }

        // The selection is stored before the null check, so sendPlaylist and playCurrentItem later
        // read the row that was tapped.
        selectedIndex = position;
        ShareRecord selectBean = dataList.get(position);
        selectedItem = selectBean;
        if (selectBean == null) {
            return;
        }

        if (selectBean.isAlbum()) { // 是专辑
            selectedStatusId = selectBean.getAlbumId();

            // Types 4 and 8 credit the record's owner id as the player's current owner, and other
            // types credit its user id.
            if (selectBean.getType() == 4 || selectBean.getType() == 8) {
                MusicPlayer.getInstance().currentOwnerId = selectBean.getOwnerId();

            } else {
                MusicPlayer.getInstance().currentOwnerId = selectBean.getUserId();
            }
            MusicPlayer.getInstance().currentAlbumId = selectBean.getAlbumId();
            WeakAsyncTask.Companion.<MyStatusActivity, Message>create(this).background(activity ->
                            MyStatusActivity.fetchAlbumStatic(selectBean, activity))
                    .onResult((activity, msg) ->
                            MyStatusActivity.handleDetailMessage(activity, msg))
                    .execute();

        } else { // 不是专辑
            // A single track clears the player's album id. It is compared by the current song's
            // own id, not its album id: state 2 pauses, state 1 resumes, state 4 does nothing and
            // any other state plays the record.
            MusicPlayer.getInstance().currentAlbumId = null;

            int playState = MusicPlayer.getInstance().getPlayState();
            RandomSong curSong = MusicPlayer.getInstance().getCurrentSong();
            String curAlbumId = null;
            if (curSong != null) {
                curAlbumId = curSong.getId();
            }

            if (curAlbumId != null && selectBean.getAlbumId() != null && selectBean.getAlbumId().equals(curAlbumId)) { // 正在播放或暂停
                if (playState == 2) {
                    MusicPlayer.getInstance().pause();

                } else if (playState == 1) {
                    MusicPlayer.getInstance().resume();

                } else if (playState == 4) {
                    return;

                } else {
                    MusicPlayer.getInstance().play(selectBean.toSong());
                }
            } else {
                MusicPlayer.getInstance().play(selectBean.toSong());
            }

        }
    }

    @Override
    public void onLinkClick(String nick, String href) {

        if (href != null && href.trim().length() > 0) {

            if (AppUtils.isPlayerPageUrl(href)) {
                // The player page id is everything after the first "id=". For example,
                // "...?id=abc" gives "abc". An empty remainder opens the link in the browser page
                // instead.
                if (href.contains("id=")) {
                    String id = href.substring(href.indexOf("id=") + 3);

                    if (id != null && id.trim().length() > 0) {
                        OnlinePlayerActivity.startWithRecId(this, id, false);
                    } else {
                        openWebPage(href);
                    }

                } else {
                    openWebPage(href);
                }

            } else {
                // Album and picture links take the text after the header's length as an encoded
                // id, decode it and open the matching detail screen, unless that screen is already
                // on top.
                if (href.contains("" + UrlConfig.getInstance().LINK_ALBUM_HEADER)) {
                    // 如果当前已经打开了专辑不需再开启
                    ActivityStack atStack = ActivityStack.getInstance();
                    Activity topActivity = atStack.getTopActivity();
                    if (topActivity.getClass() != AlbumDetailActivity.class) {
                        String header = UrlConfig.getInstance().LINK_ALBUM_HEADER;
                        String albumId = href.substring(header.length(),
                                href.length());
                        if (albumId != null) {
                            albumId = AppUtils.decodeId(albumId);
                        } else {
                            albumId = "";
                        }
                        Intent intent = new Intent(this, AlbumDetailActivity.class);
                        intent.putExtra("albumId", albumId);
                        intent.putExtra("userId", userId);
                        startActivity(intent);
                    }

                } else if (href.contains("" + UrlConfig.getInstance().LINK_PICTURE_HEADER)) {
                    // 如果当前已经打开了 不需要再开启
                    ActivityStack atStack = ActivityStack.getInstance();
                    Activity topActivity = atStack.getTopActivity();
                    if (topActivity.getClass() != AlbumThumbCommentDetailActivity.class) {
                        String header = UrlConfig.getInstance().LINK_PICTURE_HEADER;
                        String imgId = href.substring(header.length(),
                                href.length());
                        if (imgId != null) {
                            imgId = AppUtils.decodeId(imgId);
                        } else {
                            imgId = null;
                        }

                        Intent intent = new Intent(this, AlbumThumbCommentDetailActivity.class);
                        intent.putExtra("albumId", imgId);
                        startActivity(intent);
                    }
                } else {
                    openWebPage(href);
                }
            }

        } else {
            // An empty link falls back to opening the player with the nick as the record id.
            OnlinePlayerActivity.startWithRecId(this, nick, false);
        }
    }

    @Override
    public void onPlayStateChanged(boolean imageViewChanged) {

        // Redraws the rows so the play and pause states they show follow the player.
        if (listAdapter != null)
            listAdapter.notifyDataSetChanged();
    }

    @Override
    public void onSongChanged(RandomSong selSong) {

    }

    @Override
    public void onUserSpaceClick(String userId) {
        UserSpaceInfoActivity.start(this, userId);
    }

    @Override
    public void onTextChanged(String liveId) {
        LiveMainActivity.enterLiveRoom(this, liveId);
    }

    @Override
    public void onCommentClick(String shareId) {

    }

    @Override
    public void onUserLinkClick(String nick) {
        if (nick != null && nick.trim().length() > 0) {
            OnlinePlayerActivity.startWithRecId(this, nick, false);
        }
    }

    @Override
    public void onAlbumClick(ListView parent, int position) {

        if (dataList != null && dataList.size() > position
                && ActivityStack.getInstance().getTopActivity().getClass() != AlbumDetailActivity.class) {
            ShareRecord record = dataList.get(position);
            Intent intent = new Intent(this, AlbumDetailActivity.class);
            // For type 4 records on the my-share group, the session user is passed. For type 4
            // records elsewhere, the record's owner is passed. For all other types, the record's
            // user id is passed.
            intent.putExtra("userId", record.getType() == 4
                    ? ("我的分享".equals(currentGroupName) ? UserSession.getInstance().getUserId() : record.getOwnerId())
                    : record.getUserId());
            intent.putExtra("albumId", record.getAlbumId());
            startActivity(intent);
        }
    }

    /********************************************************
     * override method
     **************************************************************/
    @Override
    public void finish() {
        // Every finish, including the back button in the top bar, reports RESULT_OK to the caller.
        setResult(RESULT_OK);
        super.finish();
    }

    @Override
    public void onItemLongClick(ListView parent, int position) {

        if (dataList == null || dataList.size() <= position) {
            return;
        }

        ShareRecord shareData = dataList.get(position);
        if (shareData == null) {
            return;
        }

        // The share menu appears only for records whose type is not 1 and whose state is 1.
        if (shareData != null && shareData.getType() != 1
                && shareData.state == 1) {
            statusDataModel.showShareMenu(this, shareData, shareData.getType());
        }
    }

    /**
     * Runs deleteItemTask in the background and dispatches its message 6 or 7. selectedItemId,
     * selectedExtra and isDeleteAll must already be set.
     */
    public void reloadData() {

        WeakAsyncTask.Companion.<MyStatusActivity, Message>create(this).background(activity ->
                        deleteItemStatic(activity))
                .onResult((activity, msg) ->
                        handleDefaultMessage(activity, msg))
                .execute();
    }

    @Override
    public void onClick(final View v) {

        // The delete-all view is matched by identity before the id switch. It only has this
        // listener while saveListToTab enables it.
        if (v == deleteAllLayout) {
            showDeleteAllDialog();
            return;
        }

        switch (v.getId()) {
            case R.id.moreTxt:
                // On tabs ONE, THREE, FOUR and FIVE, a tap on the visible retry or loading text
                // hides the text, keeps the footer shown and requests the next page.
                if ((currentTab == TAB_TYPE_FOUR && moreText.getVisibility() == View.VISIBLE)
                        || (currentTab == TAB_TYPE_ONE && moreText.getVisibility() == View.VISIBLE)
                        || (currentTab == TAB_TYPE_FIVE && moreText.getVisibility() == View.VISIBLE)
                        || (currentTab == TAB_TYPE_THREE && moreText.getVisibility() == View.VISIBLE)) {
                    moreText.setVisibility(View.GONE);
                    moreLayout.setVisibility(View.VISIBLE);
                    loadNextPage();
                }
                break;
            case R.id.ll_group: // 打开分组下拉列表
                if (isLoading) {
                    return;
                }

                // The group view works as a tab button from the recommend and comment tabs. Only
                // on the group tab does it open the group drop-down, and onDismissed turns its
                // arrow back down.
                if (currentTab == TAB_TYPE_FIVE || currentTab == TAB_TYPE_THREE) {
                    switchTab(TAB_TYPE_ONE, shareList);
                    return;
                }

                // 打开下拉分组列表
                if (dropdownMenu == null) {
                    dropdownMenu = new GroupCenterPopup(this, this);
                }
                dropdownMenu.setGroups(buildGroupOptions());
                dropdownMenu.refreshAdapter();

                dropdownMenu.showAt(groupArrowIcon);
                groupArrowIcon.setImageResource(R.drawable.my_status_more_up);

                break;
            case R.id.rl_recom:// 推荐榜
                if (isLoading) {
                    return;
                }
                if (currentTab != TAB_TYPE_FIVE) {
                    switchTab(TAB_TYPE_FIVE, recommendList);
                }
                break;
            case R.id.rl_comment:// 我的评论
                if (isLoading) {
                    return;
                }
                if (currentTab != TAB_TYPE_THREE) {
                    // Opening the comment tab posts a bottom-navigation tag update before the
                    // switch.
                    AppUtils.postBottomNavTag(1, 0); // 刷新去我的主界面小红点
                    switchTab(TAB_TYPE_THREE, commentList);
                }
                break;
            case R.id.llGroupName:
                if (isLoading) {
                    return;
                }
                if (currentTab != TAB_TYPE_ONE) {
                    switchTab(TAB_TYPE_ONE, shareList);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The layout must be set before initData, which binds and uses its views.
        setContentView(R.layout.my_home_page_layout);

        initData();
    }

    @Override
    public void onDestroy() {

        super.onDestroy();

        // Unregisters the receiver that registerStatusReceiver set up in initData.
        unregisterReceiver(msgReceiver);
        AppUtils.unbindLayout(findViewById(R.id.rootLayout));

        if (listAdapter != null)
            listAdapter.release();
        if (dataList != null) {
            dataList.clear();
            dataList = null;
        }
        clearCaches();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The player calls back into this activity only while it is in the foreground.
        MusicPlayer.getInstance().setPlayListener(null);
    }

    @Override
    public void onResume() {

        super.onResume();
        MusicPlayer.getInstance().setPlayListener(this);
        // A deleted group is handled before the sign-in check. The adapter is then refreshed so
        // rows show playback changes made while the screen was hidden.
        checkGroupChange();
        refreshHeaderIfNeeded();

        if(PaymentManager2.getInstance().isOrderReady()){
            PaymentManager2.getInstance().showVerifyDialog();
        }

        if (listAdapter != null)
            listAdapter.notifyDataSetChanged();

        ObtaFenManager.INSTANCE.setCurrentEventIn(SongPage.DYNAMIC);
    }

    /**
     * Static trampolines that keep the task lambdas working on the activity they are given.
     */
    private static Message deleteItemStatic(MyStatusActivity literal_this) {
        return literal_this.deleteItemTask();
    }

    private static void showProgressStatic(MyStatusActivity literal_this) {
        literal_this.showProgress();
    }

    private static Message fetchFirstPageStatic(MyStatusActivity literal_this) {
        return literal_this.fetchFirstPageTask();
    }

    private static void showMoreProgressStatic(MyStatusActivity literal_this) {
        literal_this.showProgress();
    }

    private static Message fetchNextPageStatic(MyStatusActivity literal_this) {
        return literal_this.fetchNextPageTask();
    }

    private static Message fetchAlbumStatic(ShareRecord selectBean, MyStatusActivity literal_this) {
        return literal_this.fetchAlbumDetail(selectBean.getAlbumId());
    }

    /**
     * Option 0 from buildItemOptions asks for confirmation before anything is deleted.
     */
    private void onOptionSelected(int itemId) {
        if (itemId == 0) {
            showDeleteDialog();
        }
    }

    private void saveCommentLastId(String lastId) {
        // The key is the user id joined to a fixed suffix, and the user id is also passed as the
        // pair's owner. For example, user "42" writes under
        // "42TALENT_SPACE_MY_HOMEPAGE_COMMENTS_LASTID_V2".
        String key = userId + "TALENT_SPACE_MY_HOMEPAGE_COMMENTS_LASTID_V2";
        AppUtils.saveKeyValuePair(key, userId, lastId);
    }

    /**
     * 保存最后一条动态id
     **/
    private void saveStatusLastId(String lastId) {
        String key = userId + "TALENT_SPACE_MY_HOMEPAGE_STATUS_LASTID";
        AppUtils.saveKeyValuePair(key, userId, lastId);
    }

    /** 隐藏加载等待 */
    private void hideProgress() {
        progressLayout.setVisibility(View.GONE);
    }

    /** 显示加载等待 */
    private void showProgress() {
        progressLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDismissed() {
        groupArrowIcon.setImageResource(R.drawable.my_status_more_down);
    }

    @Override
    public void onScrollStateChanged(AbsListView lv, int atScrollState) {
        // 保存当前滚动状态给listadapter
        if (listAdapter != null) {
            // The adapter is told the current scroll state each time it changes.
            listAdapter.setScrollState(atScrollState);
        }

        // getCount includes the footer, so this matches when the footer row is the last visible
        // one. For example, 20 records plus the footer give a count of 21, and position 20
        // triggers loading if the footer is visible.
        if (lv.getLastVisiblePosition() == lv.getCount() - 1) {
            if (moreLayout != null && moreLayout.getVisibility() == View.VISIBLE) {
                loadNextPage();
            }
        }
    }

    @Override
    public void onPlaybackProgress(int progress) {

    }

    @Override
    public void onPlaybackRetry() {

    }

    @Override
    public void onSkipPreludeShown() {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void onSearchClick() {

    }

    @Override
    public void onEditClicked() {
        groupManager.openGroupEditor(this);
    }

    @Override
    public void onGroupSelected(String groupName) {

        if (groupName != null && groupName.equals(currentGroupName)) {
            return;
        }

        currentGroupName = groupName;

        // The attention group is stored and shown as the all-group, the same name
        // currentGroupFilter maps to no filter.
        if (groupName.trim().equals(AppUtils.getStringRes(R.string.my_attent))) {
            currentGroupName = AppUtils.getStringRes(R.string.all_str);
            groupNameText.setText(AppUtils.getStringRes(R.string.all_str));

        } else {
            groupNameText.setText(groupName.trim());
        }

        // Picking a group from the recommend tab moves the view to the group tab.
        if (currentTab == TAB_TYPE_FIVE) {
            currentTab = TAB_TYPE_ONE;
        }

        noMoreData = false;
        pageIndex = 1;
        showLoadingState();
        // A group without a cache entry is fetched from page 1. A cached group restores its page
        // index and no-more flag without a request, and an empty cached list shows the empty tip.
        if (!groupDataCache.containsKey(currentGroupName)) { // 没有缓存则加载新的分组
            showProgress();
            loadFirstPage(true);

        } else { // 有缓存则显示缓存的分组数据
            ArrayList<ShareRecord> cache = null;

            if (groupDataCache.containsKey(currentGroupName)) {
                PageCache cacheObj = groupDataCache.get(currentGroupName);
                if (cacheObj.isNoMore()) {
                    noMoreData = true;
                }
                pageIndex = cacheObj.getPageIndex();
                cache = cacheObj.getList() == null ? null : cacheObj
                        .getList();
                if (cache != null && cache.size() <= 0) {
                    cache = null;
                }
            }
            showResultList(cache);
            updateTabUi();
        }
    }

    @Override
    public void setQualityLevel(int currentTrackId) {
    }

    @Override
    public void onPlaybackComplete() {
    }

    @Override
    public void onPlaybackError() {
    }

    @Override
    public void onItemSelectedView(View view, String itemId) {
        // The data model is created on first use if needed, and the selected item id is handed to
        // it.
        if (statusDataModel == null) {
            statusDataModel = new StatusDataModel();
        }
        statusDataModel.handleItemClick(this, itemId);
    }

    @Override
    public void onItemLongPress(ListView parent, int position) {
        if (dataList == null || dataList.size() <= position) {
            return;
        }

        ShareRecord shareData = dataList.get(position);
        if (shareData != null) {
            // Fills the selection fields that deleteItemTask and removeDeletedItem read once the
            // delete is confirmed.
            selectedItemId = shareData.getId();
            selectedExtra = shareData.getStatusId();
            selectedPosition = position;
            // 单条删除，不再按批量删除处理
            isDeleteAll = false;

            ItemSelectListener diaLis = itemId -> MyStatusActivity.this.onOptionSelected(itemId);

            ActionMenu dia = new ActionMenu(this, diaLis);
            dia.setItems(buildItemOptions());
            dia.show();
        }
    }

    /**
     * 初始化数据
     */
    public void initData() {

        // Order matters: the helpers and the cache map must exist before the views are bound, and
        // the views must be bound before the first load. Without a signed-in user the screen opens
        // on the system tab with the all-group.
        userId = UserSession.getInstance().getUserId();
        groupManager = new AttentionApi();
        statusDataModel = new StatusDataModel();
        groupDataCache = new HashMap<String, PageCache>();
        setTitle();
        initTopBar();
        initListView();
        Prefs.clearKey(AppUtils.getStringRes(R.string.SP_KEY_STATUS_BANG));
        AppUtils.isMemoryCacheUsed = false;
        registerStatusReceiver();

        if (userId != null && userId.trim().length() > 0) {
            showSelectLayout();

        } else {
            currentTab = TAB_TYPE_FOUR;
            currentGroupName = HeroApplication.getInstance().getResources().getString(R.string.all_str);
        }

        pageIndex = 1;
        noMoreData = false;
        loadFirstPage(true);
    }

    /**
     * A non-static inner receiver, so each broadcast can redraw this activity's badges through
     * updateNewCountUi.
     */
    public class MsgReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            // 更新提醒数量
            updateNewCountUi();
        }
    }
}
