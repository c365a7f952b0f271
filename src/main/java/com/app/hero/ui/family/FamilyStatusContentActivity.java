/*
 * Shows one status post in detail, with its content in a list header and its paged comments in the
 * list rows below it. loadStatusDetail loads the post on a background thread. Comment loaders and
 * WeakAsyncTask jobs also run off the main thread and post Message codes to uiHandler.
 * handleResult handles those codes on the main thread, updating the views and state such as
 * commentList, commentTotal, pageIndex and noMoreData. onCreate must build the header, the footer
 * and the list before loadStatusDetail, because handleResult binds into those views. The
 * statuses_type extra picks the mode: in family mode the post comes from the intent, and the
 * comment list and title-bar menu are hidden.
 */
package com.app.hero.ui.family;

import app.api.FamilyApi;
import app.async.WeakAsyncTask;
import app.chorus.download.UserSession;
import app.dialog.ActionMenu;
import app.dialog.ConfirmDialog;
import app.dialog.DialogClickListener;
import app.dialog.ItemSelectListener;
import app.dialog.ReportHelper;
import app.family.ui.CommentAdapter;
import app.hero.model.InviteInfo;
import app.hero.model.MediaResult;
import app.hero.model.PagingInfo;
import app.listener.TextListener;
import app.login.ActivityNavigator;
import app.util.AppUtils;
import app.util.BitmapLoader;
import app.util.DataCache;
import app.util.DrawableCache;
import app.util.MessageHelper;
import app.util.SpannableTextFormatter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import image.ImageLoader2;

import com.app.hero.ui.R;
import com.app.hero.ui.album.AlbumPictureBrowserActivity;
import com.app.hero.ui.context.SwipeBackActivity;
import com.app.hero.ui.live.LiveMainActivity;
import com.app.hero.ui.onlineplayer.OnlinePlayerActivity;
import com.app.hero.ui.talentspace.TalentSpaceStatusContentActivity;
import com.app.hero.ui.talentspace.UserSpaceInfoActivity;
import com.app.hero.ui.webview.WebViewOfBrowseActivity;
import com.gyf.immersionbar.ImmersionBar;

import player.MusicPlayer;

import link.LinkListener;

import playback.PlaybackListener;

import menu.MenuItem;

import model.AlbumPhoto;

import exception.DataException;
import exception.NetworkException;

import comment.CommentActionListener;

import app.callback.TaskCallback;

import error.ErrorChecker;

import song.RandomSong;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;

public class FamilyStatusContentActivity
        extends SwipeBackActivity
        implements View.OnClickListener, AbsListView.OnScrollListener, AdapterView.OnItemLongClickListener, LinkListener, TextListener,
        PlaybackListener, ItemSelectListener {

    /**
     * Values for operationType: kindTwo, the default, makes a delete act on the selected comment,
     * and kindOne, set by the delete-status menu item, makes it act on the status itself; kindTwo
     * is also the detail_res code returned after the status is deleted.
     */
    private final int kindOne = 1;
    private final int kindTwo = 2;

    private final int kindUnset = -1;

    // 操作类型：同意 1，拒绝 2，忽略 3
    private final int kindFirst = 1;
    /**
     * Besides being the refuse kind for buildPraiseMessage, kindSecond is the report type passed
     * to ReportHelper.setReportInfo in onItemSelected.
     */
    private final int kindSecond = 2;
    private final int kindThird = 3;
    private final int kindFourth = 4;
    private final int kindFifth = 5;
    private final int kindSixth = 6;

    // 网络错误
    private final int whatNetError = 109;

    // 完成
    private final int whatFinish = 110;

    // 消息错误
    private final int whatMessageError = 111;

    // 发送评论成功
    private final int whatSendOk = 112;

    // 发送评论失败
    private final int whatSendFail = 113;

    // 删除成功
    private final int whatDeleteOk = 114;

    // 删除失败
    private final int whatDeleteFail = 115;

    // 成功,顶贴
    private final int whatTopOk = 116;

    // 失败，顶贴
    private final int whatTopFail = 117;

    private final String numKey = "num";
    /**
     * Built once when the field is initialised; updateCommentCount replaces the literal "num" with
     * commentTotal, so a total of 12 shows the comment label followed by "(12)".
     */
    private final String commentCountFormat = AppUtils.getStringRes(R.string.comment_str) + "(num)";

    // 删除类型(1.删除动态 2.删除评论)
    private int operationType = kindTwo;

    // region - Header Views

    // 头
    private View            headerView       = null;
    private View            userInfoLayout   = null;     // 用户信息布局
    private ImageView       arrowImg         = null;
    private TextView        titleView        = null;
    private TextView        commentCountView = null;
    /**
     * Header text shown in place of comment rows: the loading text, "no comments", a load failure
     * or a network error; case 3 of handleResult hides it again through hideFooterMessage.
     */
    private TextView        listMessageView  = null;

    // endregion

    // Comment footer
    private View         footerView       = null;
    /**
     * footerMoreLayout is the load-more indicator, and its VISIBLE state is what lets
     * onScrollStateChanged start a page load; footerMoreText is the tap-to-retry text shown after
     * a load-more network error, and tapping it swaps the two back.
     */
    private LinearLayout footerMoreLayout = null;
    private TextView     footerMoreText   = null;

    /**
     * Read in onCreate and again in every onResume, so logging in elsewhere takes effect on
     * return; null or empty means not logged in for checkLoggedIn and the reply callback.
     */
    private String              userId                = null;
    private String              familyId              = null;

    private LinearLayout        progressLayout        = null;
    private TextView            netErrorView          = null;
    private ListView            listView              = null;
    private View                functionLayout        = null;
    private LinearLayout        listLayout;
    private EditText            commentEditText       = null;

    /**
     * Remembers the direction setTopStatus asked for, so buildTopMessage picks setupShare or
     * setDown and cases 116/117 pick the matching toast and the total of 1 or 0.
     */
    private boolean             isTopStatus           = false;

    /**
     * Index into commentList, not a list-view position; onItemLongClick stores position minus one
     * for the header, and delete and copy read it.
     */
    private int                 selectedCommentIndex  = 0;

    /**
     * When non-null, buildReplyMessage sends addReply to this id instead of commenting on the
     * status; setReplyTarget sets it and resetCommentInput clears it or resets it to the poster.
     */
    private String              replyToId             = null;

    private SpannableTextFormatter textSpanHelper     = null; // 内容分析显示

    private CommentAdapter    commentAdapter        = null;
    /**
     * Stops overlapping load-more threads; it is set before the thread starts and cleared on the
     * main thread by cases 5 and 6 and by the posted finally block.
     */
    private boolean             isLoadingMore         = false;
    private boolean             isFamilyStatus        = false; // 区分是圈动态还是推荐

    /**
     * Id from the statuses_id extra, used in non-family mode to fetch the detail and every comment
     * page.
     */
    private String              statusesId            = "";
    /**
     * Replaced whole by loadComments, extended by appendComments, and shortened in place when a
     * comment delete succeeds; null means the first load produced nothing usable.
     */
    private List<MediaResult>  commentList           = null;
    private MediaResult        status                = null; // 当前的推荐
    private MediaResult        repostStatus          = null; // 当前推荐的原源

    /**
     * Point at whichever image views bindRepostContent or bindRecContent bound last, so
     * openImageBrowser reads screen rectangles from the views actually on screen.
     */
    ImageView                 singleImageView;
    ImageView [ ]             imageViews            = null;

    /**
     * Set once a page comes back shorter than AppUtils.defaultTextSize, or empty; it blocks
     * loadMoreComments and onScrollStateChanged until loadComments resets it.
     */
    private boolean             noMoreData            = false;

    private int                 commentTotal          = 0;   // 评论总数
    /**
     * Number of the last comment page loaded: loadComments resets it to 1, loadMoreComments asks
     * for pageIndex + 1, and appendComments increments it, so the first load-more fetches page 2
     * and leaves pageIndex at 2.
     */
    private int                 pageIndex             = 1;

    private FamilyApi          familyService         = null;
    private ExecutorService     executorService       = null;
    private ConfirmDialog       deleteDialog          = null;
    private InputMethodManager  inputMethodManager    = null;

    /**
     * Callbacks from comment rows in CommentAdapter; a reply needs a logged-in user, while opening
     * a user's space does not.
     */
    private CommentActionListener itemClickListener    = new CommentActionListener() {

        @Override
        public void onReplyClick(String commentLabel, String commentName, String name, int position)
        {
            // A guest tapping reply gets the login prompt and the reply target stays unchanged.
            if ((userId == null) || (userId.length() <= 0))
            {
                promptLogin();
                return;
            }

            // 回复
            setReplyTarget(commentName, commentLabel);
            // This only looks up and caches the InputMethodManager; nothing here shows the
            // keyboard.
            ensureInputMethodManager();
        }

        @Override
        public void onUserClick(String uid)
        {
            UserSpaceInfoActivity.openUserSpace(FamilyStatusContentActivity.this, uid);
        }
    };

    /**
     * Bound to the main looper so worker threads can hand results to handleResult, which is the
     * only place their outcomes touch views.
     */
    private Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg)
        {
            FamilyStatusContentActivity.this.handleResult(msg);
        }
    };

    /**
     * Both created lazily: popupMenu is reused and gets fresh items on each showActionMenu, while
     * shareHelper keeps the report details taken from the status the first time report is chosen.
     */
    private ActionMenu popupMenu    = null;
    private ReportHelper shareHelper = null;

    /**
     * Menu ids passed to showActionMenu and buildMenuItems: 1 for the title bar, 3 for a comment
     * the user may delete, 888 for any other comment, which ends up with only the copy item.
     */
    private final int menuTypeOne   = 1;
    private final int menuTypeThree = 3;
    private final int menuTypeOther = 888;

    /**
     * Item ids handled in onItemSelected: 1 top, 2 untop, 3 delete the status, 4 report, 6 delete
     * the comment; buildMenuItems reuses menuTypeOne and menuTypeThree as item ids, so those map
     * to top and delete-status.
     */
    private final int menuTypeOneAlt   = 1;
    private final int menuTypeTwo      = 2;
    private final int menuTypeThreeAlt = 3;
    private final int menuTypeFour     = 4;
    private final int menuTypeSix      = 6;

    /**
     * The copy item's id; buildMenuItems puts it first in every menu.
     */
    private final int menuTypeCopy = 999;

    /**
     * 组建同意、拒绝、忽略的操作消息
     *
     * @param kind 同意 1，拒绝 2，忽略 3
     *
     * @return 消息
     */
    private Message buildPraiseMessage(int kind)
    {
        // Runs on the WeakAsyncTask worker thread; the starting what value matches no case in
        // handleResult, and each branch and catch below replaces it.
        Message msg = Message.obtain();
        msg.what    = -1000;

        try
        {
            // A PagingInfo with current page 0 means success and becomes whatFinish, which closes
            // the screen with detail_res 1; any other page becomes whatMessageError with
            // getNextUrl as the toast text, and a null result gives that error with the default
            // toast.
            PagingInfo rs = familyService.handleRequest(familyId, userId, this.status.getWifiUrl(), kind);

            if (rs != null)
            {
                String reason = null;

                if (rs.getCurrentPage() == 0)
                    msg.what = whatFinish;
                else
                {
                    msg.what = whatMessageError;

                    reason    = rs.getNextUrl();
                    msg.obj = reason;
                }
            }
            else
                msg.what = whatMessageError;
        }
        catch (NetworkException e0)
        {
            msg.what = whatNetError;
        }
        catch (DataException e1)
        {
            msg.what = whatMessageError;
        }

        return msg;
    }

    // 重置评论区
    private void resetCommentInput()
    {
        // 判断是否是从圈那里进来的
        if (isFamilyStatus == true &&
            this.status.getLiveUrl() != null &&
            this.status.getName() != null)
        {
            // In family mode the box falls back to replying to the post itself: replyToId becomes
            // status.getName() and the hint shows the poster name from getLiveUrl, so a plain send
            // goes through addReply.
            setReplyTarget(this.status.getLiveUrl(), this.status.getName());
            return;
        }

        // Otherwise the reply target is dropped, so the next send comments on the status, and any
        // draft is cleared.
        replyToId  = null;

        commentEditText.setText("");
        commentEditText.setHint(R.string.family_share_edit_comment_tip);
    }

    private void setReplyTarget(String commentName, String commentLabel)
    {
        // Only the label is sent to the server as the reply target; the name appears just in the
        // hint, and clearing the text drops a draft meant for the previous target.
        replyToId = commentLabel;

        commentEditText.setText("");
        commentEditText.setHint("回复" + commentName);
    }
    
    /**
     * 组建评论消息
     * @return 消息
     */
    private Message buildReplyMessage(String content)
    {
        // Runs on the worker thread; the returned message goes to handleResult through
        // handleReplyMessage.
        Message msg = Message.obtain();
        msg.what    = -1000;

        try
        {
            String rs;

            // Target order: an explicit reply target first, then a status with a non-empty title
            // and flags other than 1 gets a reply addressed to status.getName(), and anything else
            // gets a plain addComment on status.getName().
            if (replyToId != null)
                rs = familyService.addReply(userId, replyToId, content);
            else if (this.status.getTitle() != null &&
                     this.status.getTitle().length() > 0 &&
                     this.status.flags != 1)
            {
                rs = familyService.addReply(userId, this.status.getName(), content);
            }
            else
                rs = familyService.addComment(userId, this.status.getName(), content);

            // A null return from the service counts as success; any returned string is passed on
            // as the failure text for case 113.
            if (rs == null)
                msg.what = whatSendOk;
            else
            {
                msg.what = whatSendFail;
                msg.obj  = rs;
            }
        }
        catch (NetworkException e)
        {
            msg.what = whatNetError;
        }
        catch (Exception e)
        {
            // For other exceptions, ErrorChecker decides: recoverable errors give a send failure
            // with the default "发送失败" toast, and the rest return null, which handleResult ignores
            // after handleReplyMessage has closed the progress dialog.
            if (ErrorChecker.getInstance().isRecoverable(e.getMessage(), false))
                msg.what = whatSendFail;
            else
                msg = null;
        }

        return msg;
    }

    // 更新评论布局状态
    private void updateFunctionLayout()
    {
        // Called from case 1 after the status loads; a missing status hides the input bar and the
        // list section together.
        if (status == null)
        {
            functionLayout.setVisibility(View.GONE);
            listLayout.setVisibility(View.GONE);
        }
        else
        {
            // 类型为5或4时显示评论区
            if (status.getPageSize() == 5 ||
                status.getPageSize() == 4)
            {
                // For types 4 and 5 the input bar is shown; in family mode the list section is
                // hidden again right after, since comments are loaded only in the other mode.
                functionLayout.setVisibility(View.VISIBLE);
                listLayout.setVisibility(View.VISIBLE);

                // 如果是从圈那里过来的，则不显示评论列表
                if (status.getPageSize() == 5 ||
                    status.getPageSize() == 4)
                {
                    if (isFamilyStatus == true)
                        listLayout.setVisibility(View.GONE);
                }
            }
            else
            {
                // Other page-size types, such as 6 for the operation card, get neither comments
                // nor input.
                functionLayout.setVisibility(View.GONE);
                listLayout.setVisibility(View.GONE);
            }
        }
    }

    // 加载评论线程
    private void loadComments()
    {
        // Runs on a plain worker thread started by reloadComments or startCommentLoadThread, and
        // always fetches page 1 with AppUtils.defaultTextSize rows; family mode reads the comments
        // of status.getAuthor() instead of statusesId.
        Object [ ] rs;

        try
        {
            if (isFamilyStatus == true)
                rs = familyService.getCommentListRaw(status.getAuthor(), 1, AppUtils.defaultTextSize);
            else
                rs = familyService.getCommentListRaw(statusesId, 1, AppUtils.defaultTextSize);

            // Stops after the blocking call if the activity was destroyed meanwhile, so no message
            // reaches a torn-down screen.
            if (destroyed == true)
                return;

            // 把评论总数和评论内容分别获取出来
            // 忽略数据格式不正确的情况
            if (rs != null)
            {
                // Only a two-element result is used, with the Integer total first and the comment
                // list second; any other shape keeps the previous values, but message 3 is still
                // sent, so the list is redrawn from them.
                if (rs.length == 2)
                {
                    commentTotal = (Integer)rs[0];
                    commentList = (List<MediaResult>) rs[1];

                    // Resets paging so that load-more starts again from page 2 after a fresh first
                    // page.
                    pageIndex     = 1;
                    noMoreData = false;
                }
            }

            uiHandler.sendEmptyMessage(3); // 更新列表底部
        }
        catch (NetworkException e0)
        {
            e0.printStackTrace();

            // A network failure sends 4, which shows the network error in the header; a
            // DataException sends 3, which redraws from whatever state is left, showing the
            // load-failure text when commentList is still null.
            uiHandler.sendEmptyMessage(4);
        }
        catch (DataException e1)
        {
            e1.printStackTrace();

            uiHandler.sendEmptyMessage(3);
        }
    }

    // 显示进度
    private void showLoadingFooter()
    {
        // Empties the rows so that only the header with the loading text shows while the reload
        // runs.
        if (commentAdapter != null)
        {
            commentAdapter.setComments(null);
            commentAdapter.notifyDataSetChanged();
        }

        listMessageView.setText(AppUtils.getStringRes(R.string.loading));
        listMessageView.setVisibility(View.VISIBLE);
    }

    // 从Intent读取数据字段
    private void readIntentExtras()
    {
        // The keys match openDetail and openDetailForResult; without statuses_type the screen runs
        // in non-family mode.
        Intent intent = getIntent();
        statusesId   = intent.getStringExtra("statuses_id");
        familyId     = intent.getStringExtra("familyId");
        isFamilyStatus = intent.getBooleanExtra("statuses_type", false);
    }

    // 显示Footer
    private void showFooterMessage(String msg)
    {
        if (commentAdapter != null)
        {
            commentAdapter.setComments(null);
            commentAdapter.notifyDataSetChanged();
        }

        listMessageView.setText(msg);
        listMessageView.setVisibility(View.VISIBLE);
    }

    private ArrayList<MenuItem> buildMenuItems(int menuId)
    {
        // Copy comes first in every menu; what follows depends on the menu id and, for the title
        // bar, on status.getStatus() and status.getTotal().
        ArrayList<MenuItem> items = new ArrayList<MenuItem>();

        MenuItem item = new MenuItem(menuTypeCopy, "复制");
        items.add(item);

        if (menuId == menuTypeOne)
        {
            // For statuses 1 and 2 the first item toggles: a total of 1 or 2 loads
            // family_detail_menu2 and gives id 2 (untop), otherwise family_detail_menu1 gives id 1
            // (top), and the second entry is always id 3 (delete). For example, status 1 with
            // total 1 gives copy, untop, delete; both arrays need at least two entries.
            if (status.getStatus()    == 1 ||
                status.getStatus() == 2)
            {
                if (status.getTotal() == 1 ||
                    status.getTotal() == 2)
                {
                    String [ ] menuItems = AppUtils.getStringArray2(R.array.family_detail_menu2);
                    item      = new MenuItem(menuTypeTwo, menuItems[0]);
                    items.add(item);

                    item      = new MenuItem(menuTypeThree, menuItems[1]);
                    items.add(item);
                }
                else
                {
                    String [ ] menuItems = AppUtils.getStringArray2(R.array.family_detail_menu1);

                    item      = new MenuItem(menuTypeOne, menuItems[0]);
                    items.add(item);

                    item = new MenuItem(menuTypeThree, menuItems[1]);
                    items.add(item);
                }
            }
            else if (status.getStatus() == 3)
            {
                // 自己发的动态
                if (userId != null && userId.equals(status.getWifiUrl()))
                {
                    String [ ] menuItems = AppUtils.getStringArray2(R.array.family_detail_menu3);

                    item      = new MenuItem(menuTypeThree, menuItems[0]);
                    items.add(item);
                }
                else
                {
                    String [ ] menuItems = AppUtils.getStringArray2(R.array.family_main_menu2);

                    item      = new MenuItem(menuTypeFour, menuItems[0]);
                    items.add(item);
                }
            }
            else
            {
                String [ ] menuItems = AppUtils.getStringArray2(R.array.family_main_menu2);

                item      = new MenuItem(menuTypeFour, menuItems[0]);
                items.add(item);
            }
        }
        else if (menuId == menuTypeThree)
        {
            // Comment menu for a comment the user may delete: copy plus delete-comment, id 6.
            item      = new MenuItem(menuTypeSix, AppUtils.getStringRes(R.string.delete));
            items.add(item);
        }

        return items;
    }

    private void setSingleImage (ImageView iv, Drawable d)
    {
        // Sizes the view from the drawable's type: 1 uses the w by h dimens, 2 swaps them to h by
        // w, and anything else gets a square w by w. The view's existing layout params are changed
        // in place before the image is set.
        int type = BitmapLoader.getImageType(d);

        // 横图
        if (type == 1)
        {
            iv.getLayoutParams().width  = AppUtils.getDimenPixels(R.dimen.family_share_sigle_image_w);
            iv.getLayoutParams().height = AppUtils.getDimenPixels(R.dimen.family_share_sigle_image_h);
        }
        else if (type == 2)
        {
            iv.getLayoutParams().width  = AppUtils.getDimenPixels(R.dimen.family_share_sigle_image_h);
            iv.getLayoutParams().height = AppUtils.getDimenPixels(R.dimen.family_share_sigle_image_w);
        }
        // 方图
        else
        {
            iv.getLayoutParams().width  = AppUtils.getDimenPixels(R.dimen.family_share_sigle_image_w);
            iv.getLayoutParams().height = AppUtils.getDimenPixels(R.dimen.family_share_sigle_image_w);
        }

        iv.setImageDrawable(d);
    }

    private String getDetailTip(int type)
    {
        // Title text for the status type: 1, 2, 3 and 6 get their own strings, and any other
        // value, including 4 and 5, keeps the default detail title.
        String tip = AppUtils.getStringRes(R.string.family_share_dtail_tip);

        switch (type)
        {
        case 1:
            tip = AppUtils.getStringRes(R.string.system_notice);
            break;

        case 2:
            tip = AppUtils.getStringRes(R.string.family_share_post_tip);
            break;

        case 3:
            tip = AppUtils.getStringRes(R.string.family_share_secret_tip);
            break;

        case 6:
            tip = AppUtils.getStringRes(R.string.family_share_add_family_tip);
            break;
        }

        return tip;
    }

    // 绑定头
    private void bindStatusHeader()
    {
        // A missing status is reported through message 2, which hides the input bar and shows the
        // data-failure text.
        if (this.status == null)
        {
            uiHandler.sendEmptyMessage(2); // 提示加载发生错误
            return;
        }

        ImageView headImg = (ImageView)headerView.findViewById(R.id.headImg);
        TextView nameTv   = (TextView)headerView.findViewById(R.id.nameTv);
        TextView timeTv   = (TextView)headerView.findViewById(R.id.timeTv);

        // The avatar comes from getCoverUrl, the name from getLiveUrl and the time text from
        // getSubtitle; bindContent then fills the body under them.
        loadHeadImage(headImg, status.getCoverUrl());
        nameTv.setText(status.getLiveUrl());
        timeTv.setText(status.getSubtitle());


        this.bindContent();
    }

    private void runOperation(int k)
    {
        // One pattern serves every server action here: the pre-execute step shows a progress
        // dialog, the async step builds the result Message off the main thread, and the callback
        // closes the dialog and passes the Message to handleResult.
        final WeakAsyncTask.Builder<FamilyStatusContentActivity, Message> builder = WeakAsyncTask.Companion.create(this);
        builder.withPreExecute((TaskCallback<FamilyStatusContentActivity>) activity -> FamilyStatusContentActivity.runOperationTask(builder, activity))
               .withAsyncExec(activity -> FamilyStatusContentActivity.buildOperationMessage(k, activity))
               .withCallback((activity, msg) -> FamilyStatusContentActivity.handleInstallMessage(activity, msg))
               .start();
    }

    private static void runOperationTask(final WeakAsyncTask.Builder<FamilyStatusContentActivity, Message> builder, FamilyStatusContentActivity activity)
    {
            // The callback handed to showProgress calls builder.execute() on the same builder that
            // started the task.
            activity.showProgress(() -> {
                FamilyStatusContentActivity.cancelPraiseTask(builder);
            });
    }

    private static Message buildOperationMessage(final int k, FamilyStatusContentActivity activity)
    {
        // Captures k, the operation kind from the agree, refuse or ignore button, for
        // buildPraiseMessage on the worker thread.
        return activity.buildPraiseMessage(k);
    }

    private static void cancelPraiseTask(WeakAsyncTask.Builder<FamilyStatusContentActivity, Message> builder)
    {
        builder.execute();
    }

    private static void handleInstallMessage(FamilyStatusContentActivity activity, Message msg)
    {
        // The activity may finish while the worker runs; in that case neither the dialog nor any
        // view is touched.
        if (!activity.isFinishing() && !activity.destroyed) {
            activity.dismissProgress();
            activity.handleResult(msg);
        }
    }

    private void promptLogin()
    {
        ConfirmDialog dialog = null;

        // Only button id 1 opens the login page; any other id does nothing in this listener.
        dialog = new ConfirmDialog(this, new DialogClickListener() {
            @Override
            public void onClick(int btnId)
            {
                if (btnId == 1){
                    openLoginPage();
                }
            }
        });

        dialog.setTitle(AppUtils.getStringRes(R.string.dia_prompt_str));
        dialog.setMessage(AppUtils.getStringRes(R.string.please_login_account));
        dialog.setButtons(AppUtils.getStringRes(R.string.dia_ok_str), getResources().getString(R.string.dia_cancel_str));
        dialog.show();
    }

    private void handleResult(Message msg)
    {
        // Results can arrive after teardown because worker threads outlive the screen, so they are
        // dropped; null messages come from unrecoverable send errors.
        if (destroyed == true)
            return;

        if (msg == null)
            return;

        int  result = msg.what;
        String reason = null;

        switch (result)
        {
        // Detail load hit a network error: the progress spinner is replaced by the network error
        // text.
        case -1:
            progressLayout.setVisibility(View.GONE);

            netErrorView.setVisibility(View.VISIBLE);
            netErrorView.setText(AppUtils.getStringRes(R.string.net_error));
            break;

        // Detail loaded. The title, the section visibility and the header binding all read status,
        // so they run only here, after the worker has set it. Comments load only in non-family
        // mode for types 4 and 5.
        case 1:
            progressLayout.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);

            // 更新tip
            titleView.setText(getDetailTip(status.getPageSize()));

            // 评论区域的布局的显示状态
            updateFunctionLayout();
            bindStatusHeader();

            updateReplyButton();

            // 重置评论输入框
            resetCommentInput();

            // 不是从圈里过来的，且类型为5或4时加载评论
            if (!isFamilyStatus &&
                (status.getPageSize() == 5 ||
                 status.getPageSize() == 4))
            {
                reloadComments();
            }
            break;

        // 错误
        case 2:
            // Detail missing or malformed: the input bar goes too, since there is nothing to
            // comment on.
            functionLayout.setVisibility(View.GONE);
            progressLayout.setVisibility(View.GONE);

            netErrorView.setVisibility(View.VISIBLE);
            netErrorView.setText(AppUtils.getStringRes(R.string.get_data_fail));
            break;

        // 评论加载完成
        case 3:
            // 清除底部提示
            hideFooterMessage();

            // Marks the end of paging when the first page is short. For example, with a page size
            // of 20, a page of 20 keeps loading on, while 7 stops it. A total of 1 stops once that
            // single comment has arrived, and a null list also stops.
            if (commentTotal == 1)
            {
                if (commentList == null || commentList.size() == commentTotal)
                    noMoreData = true;
            }
            else
            {
                // 小于每页数量
                if (commentList == null ||
                    commentList.size() < AppUtils.defaultTextSize)
                {
                    noMoreData = true;
                }
            }

            isLoadingMore = false;

            // The load-more footer becomes visible so that scrolling to it can trigger the next
            // page; INVISIBLE keeps its space but fails the VISIBLE test in onScrollStateChanged.
            footerMoreText.setVisibility(View.GONE);
            footerMoreLayout.setVisibility(View.VISIBLE);

            if (noMoreData == true)
                footerMoreLayout.setVisibility(View.INVISIBLE);

            // 把评论列表
            updateCommentCount();
            showComments();
            break;

        // 无网错误,加载评论列表发生的错误
        case 4:
            // Network error on the first comment page: the message goes in the header and the
            // load-more footer stays inert.
            listMessageView.setText(AppUtils.getStringRes(R.string.net_error));
            listMessageView.setVisibility(View.VISIBLE);

            footerMoreText.setVisibility(View.GONE);
            footerMoreLayout.setVisibility(View.INVISIBLE);
            break;

        // 加载更多评论
        case 5:
            // Also reached with a null obj when a load-more hits a DataException; appendComments
            // then counts the page and sets noMoreData, so paging stops.
            appendComments(msg);
            isLoadingMore = false;

            footerMoreText.setVisibility(View.GONE);
            footerMoreLayout.setVisibility(View.VISIBLE);

            if (noMoreData == true)
                footerMoreLayout.setVisibility(View.INVISIBLE);

            showComments();
            break;

            // 加载更多评论，发生错误
        case 6:
            // Load-more network error: the footer is hidden and the retry text shown; noMoreData
            // is unchanged, so tapping retry makes the footer live again.
            MessageHelper.showWarningToast(AppUtils.getStringRes(R.string.net_error));

            isLoadingMore = false;
            
            footerMoreLayout.setVisibility(View.GONE);
            footerMoreText.setVisibility(View.VISIBLE);
            break;

            // 操作完成
        case 110:
            // Agree, refuse or ignore succeeded: the screen closes with RESULT_OK and detail_res
            // 1.
            finishWithResult(kindFirst);
            break;

            // 消息错误，提示获取原因
        case 111:
            // Server-side failure for an operation: its own reason text if present, otherwise the
            // generic handle-failure text.
            reason = (String)msg.obj;

            if (reason == null || reason.trim().length() <= 0)
                MessageHelper.showWarningToast(AppUtils.getStringRes(R.string.family_handle_fail));
            else
                MessageHelper.showWarningToast(reason);
            break;

            // 网络错误，提醒无网
        case 109:
            MessageHelper.showWarningToast(AppUtils.getStringRes(R.string.net_error));
            break;

            // 发送评论成功
        case 112:
            // After a send the box goes back to its default target. Only non-family mode refetches
            // the first page, without a loading placeholder, and jumps to the top where the newest
            // rows are.
            resetCommentInput();

            // 隐藏键盘
            hideKeyboard();
            MessageHelper.showSuccessToast("发送成功");

            // 从推荐流里过来的评论不刷新评论
            if (!isFamilyStatus)
            {
                // 重新加载评论
                startCommentLoadThread();

                // 滚动到列表头部
                listView.setSelection(0);
            }

            break;

        // 发送评论发生的错误
        case 113:
            reason = (String)msg.obj;

            if (reason == null || reason.trim().length() <= 0)
                MessageHelper.showWarningToast("发送失败");
            else
                MessageHelper.showWarningToast(reason);
            break;

        case 114:
            // A comment delete is applied locally, with no refetch: the row at
            // selectedCommentIndex is removed and the total drops by one, so deleting the only
            // comment shows the "no comments" text. Deleting the status closes the screen with
            // detail_res 2.
            if (operationType == 2) // 删除评论
            {
                commentList.remove(selectedCommentIndex);
                commentTotal--;

                updateCommentCount();

                showComments();
            }
            else
                finishWithResult(kindTwo);
            break;

        case 115:
            // Delete failed; buildDeleteCommentMessage never sets obj, so this usually falls back
            // to the generic delete-failed text.
            reason = (String)msg.obj;

            if (reason == null || reason.trim().length() <= 0)
                MessageHelper.showFailToast(AppUtils.getStringRes(R.string.del_fail));
            else
                MessageHelper.showFailToast(reason);

            break;

            // 成功处理过
        case 116:
            // Updating total keeps buildMenuItems in step: after topping, total 1 makes the next
            // title menu offer untop, and total 0 brings back top.
            if (isTopStatus == true)
            {
                this.status.setTotal(1);
                MessageHelper.showSuccessToast(AppUtils.getStringRes(R.string.family_top_succ));
            }
            else
            {
                this.status.setTotal(0);
                MessageHelper.showSuccessToast(AppUtils.getStringRes(R.string.family_down_succ));
            }
            break;

        case 117:
            reason = (String)msg.obj;

            // Without a server reason the failure toast matches the direction asked for; a server
            // reason is shown as a warning instead.
            if (reason == null || reason.trim().length() <= 0)
            {
                if (isTopStatus == true)
                {
                    MessageHelper.showFailToast(AppUtils.getStringRes(R.string.family_top_fail));
                }
                else
                    MessageHelper.showFailToast(AppUtils.getStringRes(R.string.family_down_fail));
            }
            else
                MessageHelper.showWarningToast(reason);
            break;
        }
    }

    private void showDeleteDialog()
    {
        // The dialog is built once and reused for both comment and status deletes; deleteStatus
        // reads operationType only when confirmed, so the same dialog serves whichever target is
        // set.
        if (deleteDialog == null)
        {
            (deleteDialog = new ConfirmDialog(this, new DialogClickListener()
            {
                @Override
                public void onClick(int btnId)
                {
                    // Button id 1 confirms; the dialog is dismissed after any button.
                    if (btnId == 1)
                        deleteStatus();
                    deleteDialog.dismiss();

                }
            })).setButtons(AppUtils.getStringRes(R.string.dia_ok_str),
                           AppUtils.getStringRes(R.string.dia_cancel_str));
            deleteDialog.setTitle(AppUtils.getStringRes(R.string.dia_prompt_str));
            deleteDialog.setMessage(AppUtils.getStringRes(R.string.is_del_current_share));
        }

        if (deleteDialog != null)
            deleteDialog.show();

    }

    private void hideKeyboard()
    {
        // Fetches the service on first use, since hideKeyboard can be called before the reply path
        // has cached it.
        if (inputMethodManager == null)
            inputMethodManager = (InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(commentEditText.getWindowToken(), 0);
    }

    private void ensureInputMethodManager()
    {
        if (inputMethodManager == null)
            inputMethodManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    private void updateReplyButton()
    {
        // The arrow is hidden for types that MediaResult.isValidType accepts; its visibility also
        // decides whether tapping the user row opens that user's space in onClick.
        if (MediaResult.isValidType(this.status.getPageSize()))
            arrowImg.setVisibility(View.GONE);
        else
            arrowImg.setVisibility(View.VISIBLE);
    }

    // 显示菜单
    // type 1，标题栏菜单
    //      3，自己可删除的评论菜单
    //      888，其他评论菜单
    private void showActionMenu(final int type)
    {
        // The menu reports the chosen item id back through onItemSelected, since this activity is
        // passed as its listener.
        if (popupMenu == null)
            popupMenu = new ActionMenu(this, this);

        ArrayList<MenuItem> items = buildMenuItems(type);
        popupMenu.setItems(items);
        popupMenu.show();
    }

    // 加载评论列表
    private void initListView()
    {
        // This activity handles both scroll events, which drive load-more, and long presses on
        // rows, which open the comment menu.
        listView = (ListView)findViewById(R.id.listView);
        listView.setOnScrollListener(this);
        listView.setOnItemLongClickListener(this);

        // The footer and header are added before setAdapter, which older Android versions require;
        // the header sits at position 0, so comment rows start at position 1.
        listView.addFooterView(footerView, null, false);

        listView.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                // Touching the list hides the keyboard and drops any reply target; returning false
                // lets the list still scroll and handle clicks.
                if (event.getAction() == MotionEvent.ACTION_DOWN)
                {
                    // 键盘隐藏
                    FamilyStatusContentActivity.this.hideKeyboard();

                    // 重置评论的状态
                    FamilyStatusContentActivity.this.resetCommentInput();
                }

                return false;
            }
        });

        if (commentAdapter == null)
            commentAdapter = new CommentAdapter(this, listView, itemClickListener);

        listView.addHeaderView(headerView);

        listView.setAdapter(commentAdapter);

        // loadStatusDetail uses these views straight away, so initListView must run before it.
        progressLayout = (LinearLayout)findViewById(R.id.progress);
        netErrorView   = (TextView)findViewById(R.id.netErrorTv);

        functionLayout = findViewById(R.id.functionImgLayout);

        ((Button)findViewById(R.id.sendImage)).setOnClickListener(this);

        commentEditText = (EditText)findViewById(R.id.editTextView);
    }

    public static void openDetail(Activity activity, String statusesID, String familyid, boolean isFamilyStatus, MediaResult status)
    {
        // The status object goes into the intent only in family mode; otherwise the new screen
        // fetches the detail by id.
        Intent intent = new Intent(activity, FamilyStatusContentActivity.class);
        intent.putExtra("statuses_id", statusesID);
        intent.putExtra("familyId", familyid);
        intent.putExtra("statuses_type", isFamilyStatus);
        if (isFamilyStatus == true)
            intent.putExtra("statuses", status);

        activity.startActivity(intent);
    }

    private void initFooterView()
    {
        LayoutInflater inflater = LayoutInflater.from(this);
        // Inflated with no parent; initListView adds it to the list as a footer.
        footerView = inflater.inflate(R.layout.footer_more_view, null);

        footerMoreLayout = (LinearLayout)footerView.findViewById(R.id.moreLayout);
        // 8 is View.GONE: the footer parts stay hidden until the first comment page arrives.
        footerMoreLayout.setVisibility(8);

        footerMoreText = (TextView)footerView.findViewById(R.id.moreTxt);
        footerMoreText.setVisibility(8);
        footerMoreText.setOnClickListener(this);
    }

    public static void openDetailForResult(Activity activity, String statusesID,
                                           String familyid, boolean isFamilyStatus, MediaResult status, int requestCode)
    {
        // Same extras as openDetail; the caller gets detail_res 1 after an operation and 2 after
        // the status is deleted, through finishWithResult.
        Intent intent = new Intent(activity, FamilyStatusContentActivity.class);
        intent.putExtra("statuses_id", statusesID);
        intent.putExtra("familyId", familyid);
        intent.putExtra("statuses_type", isFamilyStatus);

        // 动态详情
        if (isFamilyStatus == true)
            intent.putExtra("statuses", status);

        activity.startActivityForResult(intent, requestCode);
    }

    private void initTextSpanHelper()
    {
        // This activity is registered as both listeners, so taps on formatted spans arrive in
        // onLinkClick and the other listener methods below.
        textSpanHelper = new SpannableTextFormatter();
        textSpanHelper.setLinkListener(this);
        textSpanHelper.setTopicListener(this);
    }

    private void openRepostDetail()
    {
        // With a non-zero flags value, the talent-space page opens unless the screen is in family
        // mode and both title and author are set. That case, and flags 0, reopen this screen in
        // non-family mode for the id from status.getAuthor(). For example, family mode with flags
        // 1, title and author set takes the second branch.
        if ((status.flags != 0) &&
            ((isFamilyStatus == false) ||
             (status.getTitle() == null || status.getAuthor() == null)))
        {
            TalentSpaceStatusContentActivity.start(this, status.getAuthor(), 0, null);
        }
        else
        {
            FamilyStatusContentActivity.openDetail(this, status.getAuthor(), familyId, false, status);
        }
    }

    private void initHeaderView()
    {
        LayoutInflater inflater = LayoutInflater.from(this);

        // Inflated with no parent; initListView adds it as the list header, and all later bind
        // methods look up their views inside it.
        headerView = inflater.inflate(R.layout.family_statuses_detail_head_layout, null);

        userInfoLayout   = headerView.findViewById(R.id.user_info_layout);
        userInfoLayout.setOnClickListener(this);

        arrowImg = (ImageView)headerView.findViewById(R.id.arrowImg);
        commentCountView = (TextView)headerView.findViewById(R.id.commentBangTv);
        listMessageView  = (TextView)headerView.findViewById(R.id.listViewMsg);
        listLayout       = (LinearLayout)headerView.findViewById(R.id.listLayout);

        // Both modes start with the list section visible; updateFunctionLayout sets its final
        // state once the status is known.
        if (isFamilyStatus == true)
        {
            listLayout.setVisibility(View.VISIBLE);
        }
        else
            listLayout.setVisibility(View.VISIBLE);
    }

    private void openWebPage (String url)
    {
        Intent  i = new Intent(this, WebViewOfBrowseActivity.class);
        // The page URL goes in key_url with UI type 0 for the in-app browser screen.
        i.putExtra("key_url", url);
        i.putExtra("key_ui_type", 0);

        startActivity(i);
    }

    private void bindNormalContent()
    {
        LinearLayout topLayout    = null;
        LinearLayout normalLayout = null;

        topLayout    = (LinearLayout)headerView.findViewById(R.id.topLayout);
        normalLayout = (LinearLayout)headerView.findViewById(R.id.normalLayout);

        // Normal posts hide the operation card that bindTopContent shows for type 6.
        topLayout.setVisibility(View.GONE);
        normalLayout.setVisibility(View.VISIBLE);

        // 内容
        TextView contentView = (TextView)headerView.findViewById(R.id.content);

        // A blank label hides the text body entirely instead of leaving an empty block.
        if (status.getLabel()  == null ||
            status.getLabel().trim().length() <= 0)
        {
            contentView.setVisibility(View.GONE);
        }
        else
        {
            contentView.setVisibility(View.VISIBLE);
            contentView.setMovementMethod(LinkMovementMethod.getInstance());
            contentView.setText(textSpanHelper.buildCommentText(status.getLabel(), false, status.getSourceId(), 5, status.getKeywords(), 0, 0, status.getTags()));
        }

        // 用户转发
        if ((status.flags == 1) ||
            (isFamilyStatus == true &&
             (status.getTitle() != null && status.getAuthor() != null)))
        {
            // 转发
            bindRepostContent();

            contentView.setText(textSpanHelper.buildCommentText(status.getLabel(), false, status.getSourceId(), 5, null, 0, 0, null));
        }
        else
        {
            bindRecContent();
        }
    }

    private void openLoginPage()
    {
        // 提示登录

        Bundle bundle = new Bundle();
        // The start_activity_state flag is passed through ActivityNavigator to the login flow it
        // starts.
        bundle.putBoolean("start_activity_state", true);

        ActivityNavigator i = new ActivityNavigator(this);
        i.setExtras(bundle);
        i.start(false);
    }

    /**
     * 更新歌曲播放状态
     */
    private void updatePlayState(ImageView iv, String reclistId)
    {
        // The pause icon appears only when the player's current song id equals reclistId and the
        // player state is 2; any other song, a null id or another state shows the play icon.
        RandomSong song   = MusicPlayer.getInstance().getCurrentSong();

        if (song == null || (reclistId == null || reclistId.equals(song.getId()) == false))
        {
            iv.setBackgroundResource(R.drawable.song_play);
            return;
        }

        int    state  = MusicPlayer.getInstance().getPlayState();

        // 2：播放中
        if (state == 2)
            iv.setBackgroundResource(R.drawable.song_pause);
        else
            iv.setBackgroundResource(R.drawable.song_play);
    }

    private void bindRepostContent()
    {
        // In a repost the title is the text shown on the repost line, and the name holds the
        // getLiveUrl value.
        String label = this.status.getTitle();
        String name  = this.status.getLiveUrl(); // 发出者

        LinearLayout  statusLayout   = (LinearLayout)headerView.findViewById(R.id.statusLayout);
        LinearLayout  replyLayout    = (LinearLayout)headerView.findViewById(R.id.replyLayout);

        statusLayout.setVisibility(View.GONE);
        replyLayout.setVisibility(View.VISIBLE);

        // 转发发出人
        TextView repost = (TextView) headerView.findViewById(R.id.repost);
        // Tapping a link span also fires this view's click; the formatter's static linkClicked
        // flag marks that case and is cleared here, so only taps outside links open the original
        // post.
        repost.setMovementMethod(LinkMovementMethod.getInstance());
        repost.setText(textSpanHelper.buildCommentText(label, false, this.status.getSourceId(), 5, this.status.getKeywords(), 0, 0, this.status.getTags()));
        repost.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // 如果是连接被点击
                if (SpannableTextFormatter.linkClicked)
                {
                    SpannableTextFormatter.linkClicked = false;
                    return;
                }

                openRepostDetail();
            }
        });

        LinearLayout replyRecLayout = null;
        ImageView replyRecView = null;
        ImageView replyRecPlayStateView = null;
        TextView  replyRecSongNameView = null;
        TextView  replyRecZanCountView = null;
        TextView  replyRecListenCountView = null;

        // 歌曲和播单主要内容
        LinearLayout  recLayout      = null;
        ImageView     replyRecSongLockIv = null;

        // 图片
        LinearLayout      imageOrgLayout = null;
        ImageView         imageOrgSingleView = null;

        // Nine slots, matching the fixed loop bounds below.
        ImageView        [ ] imageOrgViews = {
                null, null, null, null, null, null, null,
                null,
                null
        };

        replyRecLayout = (LinearLayout)headerView.findViewById(R.id.replyRecLayout);
        replyRecView   = (ImageView)headerView.findViewById(R.id.replyRecView);
        replyRecPlayStateView = (ImageView)headerView.findViewById(R.id.replyRecPlayeStateView);
        replyRecSongNameView = (TextView)headerView.findViewById(R.id.replyRecSognNameView);
        replyRecZanCountView = (TextView)headerView.findViewById(R.id.replyRecZanCountView);
        replyRecListenCountView = (TextView)headerView.findViewById(R.id.replyRecListerenCountView);

        recLayout = (LinearLayout)headerView.findViewById(R.id.recLayout);
        replyRecSongLockIv = (ImageView)headerView.findViewById(R.id.replyRecSongLockIv);

        imageOrgLayout = (LinearLayout)headerView.findViewById(R.id.imageOrgLayout);
        imageOrgSingleView = (ImageView)headerView.findViewById(R.id.imageOrgSingleView);
        imageOrgViews[0] = (ImageView)headerView.findViewById(R.id.image1OrgView);
        imageOrgViews[1] = (ImageView)headerView.findViewById(R.id.image2OrgView);
        imageOrgViews[2] = (ImageView)headerView.findViewById(R.id.image3OrgView);
        imageOrgViews[3] = (ImageView)headerView.findViewById(R.id.image4OrgView);
        imageOrgViews[4] = (ImageView)headerView.findViewById(R.id.image5OrgView);
        imageOrgViews[5] = (ImageView)headerView.findViewById(R.id.image6OrgView);
        imageOrgViews[6] = (ImageView)headerView.findViewById(R.id.image7OrgView);
        imageOrgViews[7] = (ImageView)headerView.findViewById(R.id.image8OrgView);
        imageOrgViews[8] = (ImageView)headerView.findViewById(R.id.image9OrgView);

        // 图片浏览时使用当前显示的图片位置
        singleImageView = imageOrgSingleView;
        imageViews = imageOrgViews;

        recLayout.setVisibility(View.GONE);

        String sourceId = status.getSourceId();
        String artist = status.getArtist();

        // Song mode needs both a non-blank source id and a non-blank artist; otherwise the post
        // may have images, and with none both sections are hidden.
        if (sourceId  == null || sourceId.trim().length() <= 0 ||
            artist    == null || artist.trim().length() <= 0)
        {
            // 推荐内容有可能是图片
            if (status.getItems() == null || status.getItems().size() <= 0)
            {
                replyRecLayout.setVisibility(View.GONE);
                imageOrgLayout.setVisibility(View.GONE);
            }
            else
            {
                int c          = 0;
                imageOrgLayout.setVisibility(View.VISIBLE);
                replyRecLayout.setVisibility(View.GONE);

                // 单张图片
                if (status.getItems().size() == 1)
                {
                    imageOrgSingleView.setVisibility(View.VISIBLE);
                    // A single image goes through loadImageItem, so it can be sized by shape
                    // through setSingleImage; several images use fixed-size thumbnails.
                    loadImageItem(0, imageOrgSingleView, status.getItems().get(0).getInviteCode());

                    imageOrgSingleView.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            openImageBrowser(0);
                        }
                    });

                    for (c = 0; c < 9; ++c)
                        imageOrgViews[c].setVisibility(View.GONE);
                }
                // 多张图片
                else
                {
                    imageOrgSingleView.setVisibility(View.GONE);

                    for (c = 0; c < 9; ++c)
                    {
                        // The first items.size() slots are shown and the rest hidden; for example,
                        // 4 items fill slots 0 to 3 and hide 4 to 8, and items beyond 9 are not
                        // shown.
                        if (c <= status.getItems().size() - 1)
                        {
                            imageOrgViews[c].setVisibility(View.VISIBLE);

                            loadThumbImage(imageOrgViews[c], status.getItems().get(c).getInviteCode());

                            // Copied into a final local so that each click listener keeps its own
                            // slot index.
                            final int position = c;
                            imageOrgViews[c].setOnClickListener(new View.OnClickListener()
                            {
                                @Override
                                public void onClick(View v)
                                {
                                    openImageBrowser(position);
                                }
                            });
                        }
                        else
                            imageOrgViews[c].setVisibility(View.GONE);
                    }
                }

                // Tapping the image block outside a thumbnail opens the original post.
                imageOrgLayout.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        openRepostDetail();
                    }
                });
            }
        }
        else
        {
            replyRecLayout.setVisibility(View.VISIBLE);
            imageOrgLayout.setVisibility(View.GONE);

            // 付费歌曲
            if (status.priority == 0)
                replyRecSongLockIv.setVisibility(View.VISIBLE);
            else
                replyRecSongLockIv.setVisibility(View.GONE);

            loadHeadImage(replyRecView, status.getShareText());
            updatePlayState(replyRecPlayStateView, sourceId);

            replyRecSongNameView.setText(artist);

            replyRecZanCountView.setText("" + status.getCount());
            replyRecListenCountView.setText("" + status.getOrder());

            replyRecPlayStateView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The id is read when tapped, not when bound, so the listener follows the
                    // status held in the field at click time.
                    togglePlayback(status.getSourceId());
                }
            });

            replyRecLayout.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    String sourceId = status.getSourceId();
                    FamilyStatusContentActivity.this.openPlayer(sourceId);
                }
            });
        }
    }

    private void appendComments(Message msg)
    {
        if (msg == null)
            return;

        // msg.obj holds the page list from loadMoreComments, or null when that load hit a
        // DataException.
        ArrayList  comments = (ArrayList)msg.obj;

        // The page counts as consumed even when it is empty or null, so the next request moves on.
        pageIndex++;

        // 如果小于每页条数，下次就不用在加载更多了
        if (comments == null ||
            comments.size() < AppUtils.defaultTextSize)
            noMoreData = true;

        if (comments != null && comments.size() > 0)
        {
            if (commentList == null)
                commentList = new ArrayList<MediaResult>();

            // 加入到列表
            commentList.addAll(comments);
        }
    }

    private void bindContent()
    {
        // Type 6 gets the agree/refuse/ignore card; every other type gets the normal body.
        if (status.getPageSize() == 6)
            bindTopContent();
        else
            bindNormalContent();

    }

    private void refreshPlayState()
    {
        // Called from onResume and on player state changes, which can come before the detail has
        // loaded.
        if (status == null)
            return;

        // 非转发
        if (status.flags != 1)
        {
            ImageView recPlayStateView = null;

            recPlayStateView = (ImageView)headerView.findViewById(R.id.recPlayStateView);

            String sourceId = status.getSourceId();
            String artist = status.getArtist();

            if (sourceId  == null || sourceId.trim().length() <= 0 ||
                artist    == null || artist.trim().length() <= 0)
            {
                return;
            }

            updatePlayState(recPlayStateView, sourceId);
        }
        else
        {
            // 原动态可能是音乐
            ImageView replyRecPlayStateView = null;
            replyRecPlayStateView = (ImageView)headerView.findViewById(R.id.replyRecPlayeStateView);

            String sourceId = status.getSourceId();
            String artist = status.getArtist();

            if (sourceId  == null         ||
                sourceId.trim().length() <= 0 ||
                artist   == null          ||
                artist.trim().length()   <= 0)
            {
                return;
            }

            updatePlayState(replyRecPlayStateView, sourceId);
        }
    }

    // 绑定推荐内容：歌曲或图片
    private void bindRecContent()
    {
        LinearLayout  statusLayout   = (LinearLayout)headerView.findViewById(R.id.statusLayout);
        LinearLayout  replyLayout    = (LinearLayout)headerView.findViewById(R.id.replyLayout);

        // 歌曲和播单主要内容
        LinearLayout  recLayout      = null;
        ImageView     recIconView    = null;
        ImageView     recPlayStateView = null;
        TextView      recSongNameView = null;
        TextView      recZanCountView = null;
        TextView      recListenCountView = null;
        ImageView     recSongLockIv = null;

        // 图片
        LinearLayout  imageLayout = null;

        recLayout    = (LinearLayout)headerView.findViewById(R.id.recLayout);
        recIconView  = (ImageView)headerView.findViewById(R.id.recIconView);
        recPlayStateView = (ImageView)headerView.findViewById(R.id.recPlayStateView);
        recSongNameView = (TextView)headerView.findViewById(R.id.recSognNameView);
        recZanCountView = (TextView)headerView.findViewById(R.id.recZanCountView);
        recListenCountView = (TextView)headerView.findViewById(R.id.recListerenCountView);
        recSongLockIv = (ImageView)headerView.findViewById(R.id.recSongLockIv);

        imageLayout = (LinearLayout)headerView.findViewById(R.id.imageLayout);
        singleImageView = (ImageView)headerView.findViewById(R.id.imageSingleView);
        // A fresh nine-slot array each time; the loops use its length instead of a literal.
        imageViews = new ImageView[9];
        imageViews[0] = (ImageView)headerView.findViewById(R.id.image1View);
        imageViews[1] = (ImageView)headerView.findViewById(R.id.image2View);
        imageViews[2] = (ImageView)headerView.findViewById(R.id.image3View);
        imageViews[3] = (ImageView)headerView.findViewById(R.id.image4View);
        imageViews[4] = (ImageView)headerView.findViewById(R.id.image5View);
        imageViews[5] = (ImageView)headerView.findViewById(R.id.image6View);
        imageViews[6] = (ImageView)headerView.findViewById(R.id.image7View);
        imageViews[7] = (ImageView)headerView.findViewById(R.id.image8View);
        imageViews[8] = (ImageView)headerView.findViewById(R.id.image9View);

        replyLayout.setVisibility(View.GONE);
        statusLayout.setVisibility(View.VISIBLE);

        String sourceId = status.getSourceId();
        String artist = status.getArtist();

        // Same selection as the repost path: a song when both the id and the artist are non-blank,
        // otherwise images, otherwise nothing.
        if (sourceId  == null || sourceId.trim().length() <= 0 ||
            artist    == null || artist.trim().length() <= 0)
        {
            // 推荐内容有可能是图片
            if (status.getItems() == null || status.getItems().size() <= 0)
            {
                recLayout.setVisibility(View.GONE);
                imageLayout.setVisibility(View.GONE);
            }
            else
            {
                int c          = 0;
                imageLayout.setVisibility(View.VISIBLE);
                recLayout.setVisibility(View.GONE);

                if (status.getItems().size() == 1)
                {
                    singleImageView.setVisibility(View.VISIBLE);
                    loadImageItem(0, singleImageView, status.getItems().get(0).getInviteCode());
                    singleImageView.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            openImageBrowser(0);
                        }
                    });

                    for (c = 0; c < imageViews.length; ++c)
                    {
                        imageViews[c].setVisibility(View.GONE);
                    }
                }
                else
                {
                    singleImageView.setVisibility(View.GONE);
                    for (c = 0; c < imageViews.length; ++c)
                    {
                        // Shows the first items.size() slots and hides the rest; for example, 2
                        // items show slots 0 and 1 only.
                        if (c <= status.getItems().size() - 1)
                        {
                            imageViews[c].setVisibility(View.VISIBLE);

                            loadThumbImage(imageViews[c], status.getItems().get(c).getInviteCode());

                            final int position = c;
                            imageViews[c].setOnClickListener(new View.OnClickListener()
                            {
                                @Override
                                public void onClick(View v)
                                {
                                    openImageBrowser(position);
                                }
                            });
                        }
                        else
                        {
                            imageViews[c].setVisibility(View.GONE);
                        }
                    }
                }
            }
        }
        else
        {
            recLayout.setVisibility(View.VISIBLE);
            imageLayout.setVisibility(View.GONE);

            // 付费歌曲
            if (status.priority == 0)
                recSongLockIv.setVisibility(View.VISIBLE);
            else
                recSongLockIv.setVisibility(View.GONE);

            loadHeadImage(recIconView, status.getCoverUrl());
            updatePlayState(recPlayStateView, sourceId);

            recSongNameView.setText(artist);

            recZanCountView.setText("" + status.getCount());
            recListenCountView.setText("" + status.getOrder());

            recPlayStateView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    togglePlayback(status.getSourceId());
                }
            });

            // Tapping anywhere on the song block except the play button opens the player for the
            // current source id.
            recLayout.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    String sourceId = status.getSourceId();
                    FamilyStatusContentActivity.this.openPlayer(sourceId);
                }
            });
        }
    }

    // 设置标题栏
    private void initTitleBar()
    {
        titleView = (TextView)findViewById(R.id.titleTV);
        // The default title is replaced with the type-specific tip once the status loads.
        titleView.setText(AppUtils.getStringRes(R.string.family_share_dtail_tip));

        // 左边
        View leftBtn = findViewById(R.id.topLeftLayout);
        leftBtn.setVisibility(View.VISIBLE);
        leftBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                FamilyStatusContentActivity.this.finish();
            }
        });

        // The overflow menu is only offered in non-family mode; isFamilyStatus must already be
        // read from the intent when this runs.
        if (this.isFamilyStatus == false)
        {
            // 右边
            View rightLayout = findViewById(R.id.topRightLayout);
            rightLayout.setVisibility(View.VISIBLE);
            rightLayout.setOnClickListener(this);

            ImageView barImg = (ImageView)findViewById(R.id.topRightIView);
            barImg.setVisibility(View.VISIBLE);
            barImg.setImageResource(R.drawable.top_bar_menu);
        }
    }

    private void bindTopContent()
    {
        LinearLayout topLayout = null;
        LinearLayout normalLayout = null;

        topLayout = (LinearLayout)headerView.findViewById(R.id.topLayout);
        normalLayout = (LinearLayout)headerView.findViewById(R.id.normalLayout);
        topLayout.setVisibility(View.VISIBLE);
        normalLayout.setVisibility(View.GONE);

        // 置顶内容
        TextView topContentView = null;
        topContentView = (TextView)headerView.findViewById(R.id.topContentView);
        topContentView.setMovementMethod(LinkMovementMethod.getInstance());
        // Operation cards show the label with the same span formatting as normal posts.
        topContentView.setText(textSpanHelper.buildCommentText(status.getLabel(), false, status.getSourceId(), 5, status.getKeywords(), 0, 0, status.getTags()));

        Button agreeBtn = null;
        Button refuseBtn = null;
        Button ignoreBtn = null;

        agreeBtn = (Button)headerView.findViewById(R.id.agreeBtn);
        refuseBtn = (Button)headerView.findViewById(R.id.refuseBtn);
        ignoreBtn = (Button)headerView.findViewById(R.id.ignoreBtn);

        // These buttons reach onClick, which starts runOperation with kind 1, 2 or 3.
        agreeBtn.setOnClickListener(this);
        refuseBtn.setOnClickListener(this);
        ignoreBtn.setOnClickListener(this);
    }

    private void startCommentLoadThread()
    {
        // Unlike reloadComments, this shows no loading placeholder, so existing rows stay visible
        // until message 3 replaces them.
        Thread t = new Thread(new Runnable()
        {
            public void run()
            {
                FamilyStatusContentActivity.this.loadComments();
            }
        });

        t.start();
    }

    private void loadHeadImage(ImageView v, String url)
    {
        // The local cache path is derived from the URL, and the default avatar shows until the
        // image arrives.
        String uri = DataCache.ImageUrlBuilder.getImagePathByUrl(url);
        ImageLoader2.imageDisplay.display(v, url, uri, R.drawable.user_default_icon);
    }

    private static void handleDialogMessage(FamilyStatusContentActivity activity, Message msg)
    {
        // Same guard as handleInstallMessage, for the delete task.
        if (!activity.isFinishing() && !activity.destroyed) {
            activity.dismissProgress();
            activity.handleResult(msg);
        }
    }

    private static void handleReplyMessage(FamilyStatusContentActivity activity, Message msg)
    {
        // Same guard for the send-comment task; when buildReplyMessage returns null, only the
        // dialog is closed.
        if (!activity.isFinishing() && !activity.destroyed) {
            activity.dismissProgress();
            activity.handleResult(msg);
        }
    }

    private static void cancelReplyTask(WeakAsyncTask.Builder<FamilyStatusContentActivity, Message> builder)
    {
            // The callback given to showProgress in runReplyTask calls builder.execute() on the
            // same builder.
            builder.execute();
    }

    private static void handleTopMessage(FamilyStatusContentActivity activity, Message msg)
    {
        // Same guard for the top/untop task.
        if (!activity.isFinishing() && !activity.destroyed) {
            activity.dismissProgress();
            activity.handleResult(msg);
        }
    }

    // 加载更多评论
    private void loadMoreComments()
    {
        // Stops when the last page was short or a load is already running; the flag is set before
        // the thread starts, so a second scroll event cannot start a duplicate.
        if (noMoreData == true || isLoadingMore == true)
            return;

        isLoadingMore = true;

        Thread t = new Thread(new Runnable(){
            @Override
            public void run()
            {
                try
                {
                    // Non-family pages only: requests pageIndex + 1, for example page 3 after two
                    // pages, with the same page size as the first load.
                    ArrayList<MediaResult>  comments = familyService.getCommentList(statusesId, pageIndex + 1, AppUtils.defaultTextSize);

                    // Nothing is posted after destroy, but the finally block still posts the flag
                    // reset, which is harmless after teardown.
                    if (destroyed == false)
                    {
                        Message msg = Message.obtain();
                        msg.what = 5;
                        msg.obj = comments;
                        uiHandler.sendMessage(msg);
                    }
                }
                catch (NetworkException e)
                {
                    e.printStackTrace();

                    // 加载更多发生错误
                    uiHandler.sendEmptyMessage(6);
                }
                catch (DataException e)
                {
                    e.printStackTrace();
                    uiHandler.sendEmptyMessage(5);
                }
                finally
                {
                    // The flag is cleared on the main thread so that it does not race with the
                    // handler cases that also clear it.
                    uiHandler.post(() -> {
                        isLoadingMore = false;
                    });
                }
            }
        });

        t.start();
    }

    private void loadThumbImage (ImageView iv, String code)
    {
        // Thumbnails use the cache file path for the code, with the rectangle placeholder until
        // the image is ready.
        String filePath = DataCache.ImageUrlBuilder.getImageFilePath(code, true);

        ImageLoader2.loadImage(iv, code, filePath, R.drawable.family_share_image_rect_default_shape);
    }

    private void loadImageItem (int pos, ImageView iv, final String code)
    {
        // Three levels: the in-memory DrawableCache, then the file on disk, which is then added to
        // the cache, then the placeholder plus a network load. Only the two cached paths size the
        // view by image shape.
        String filePath = DataCache.ImageUrlBuilder.getImageFilePath(code, true);

        iv.setTag(R.id.imageid, code);

        Drawable d = DrawableCache.getInstance().getDrawable(filePath);
        if (d != null)
            setSingleImage(iv, d);
        else
        {
            d = BitmapLoader.loadDrawable(filePath);
            if (d != null)
            {
                DrawableCache.getInstance().put(filePath, d);
                setSingleImage(iv, d);
            }
            else
            {
                iv.setImageResource(R.drawable.family_share_image_rect_default_shape);
                ImageLoader2.loadUrl(iv, code, filePath);
            }
        }
    }

    private void openPlayer(String id)
    {
        // A blank id does nothing, so a post without a song cannot open an empty player.
        if (id == null || id.trim().length() <= 0)
            return;

        OnlinePlayerActivity.startWithRecId(this, id, false);
    }

    // 加载分享详情
    private void loadStatusDetail()
    {
        // The spinner replaces the list until message 1, 2 or -1 arrives.
        progressLayout.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);

        Thread t = new Thread()
        {
            @Override
            public void run()
            {
                try
                {
                    // Family mode takes the post straight from the statuses extra and also fetches
                    // the detail for its author id; other modes fetch the post by statusesId. The
                    // status field is written here and read in handleResult only after the message
                    // arrives.
                    if (isFamilyStatus == true)
                    {
                        status = (MediaResult) FamilyStatusContentActivity.this.getIntent().getSerializableExtra("statuses");

                        if (status != null && status.getAuthor() != null)
                            repostStatus = familyService.getShareDetail(status.getAuthor(), userId);
                    }
                    else
                        status = familyService.getShareDetail(statusesId, userId);

                    // A null status after a fetch counts as a data failure, not a network one.
                    if (status != null)
                        uiHandler.sendEmptyMessage(1);
                    else
                        uiHandler.sendEmptyMessage(2);
                }
                catch (NetworkException e)
                {
                    e.printStackTrace();

                    uiHandler.sendEmptyMessage(-1);
                }
                catch (DataException e)
                {
                    e.printStackTrace();

                    uiHandler.sendEmptyMessage(2);
                }
            }
        };

        t.start();
    }

    // 加载评论
    private void reloadComments()
    {
        // Clears the rows and shows the loading text before the worker starts, unlike
        // startCommentLoadThread.
        showLoadingFooter();

        Thread t = new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                FamilyStatusContentActivity.this.loadComments();
            }
        });

        t.start();
    }

    private void togglePlayback(String id)
    {
        // A null or blank id does nothing.
        if (id      == null)
            ;
        else if (id.trim().length() <= 0)
            ;
        else
        {
            RandomSong mSong  = MusicPlayer.getInstance().getCurrentSong();

            // A different or no current song starts playing this post's song from
            // status.toMessage(). For the same song, state 2 pauses, 1 resumes, 4 is left alone,
            // and any other state replays it.
            if (mSong == null || (id.equals(mSong.getId()) == false))
            {
                MusicPlayer.getInstance().playSong(status.toMessage());
                return;
            }

            int           state  = MusicPlayer.getInstance().getPlayState();

            // 播放中，暂停
            if (state   == 2)
                MusicPlayer.getInstance().pause();
            // 已暂停，继续播放
            else if (state == 1)
                MusicPlayer.getInstance().resume();
            // 加载中
            else if (state == 4)
                ;
            else
                MusicPlayer.getInstance().playSong(status.toMessage());
        }
    }

    private void finishWithResult(int retCode)
    {
        // RESULT_OK with detail_res set to retCode: 1 after an operation, 2 after the status is
        // deleted.
        Intent intent = new Intent();
        intent.putExtra("detail_res", retCode);
        this.setResult(Activity.RESULT_OK, intent);
        FamilyStatusContentActivity.this.finish();
    }

    private void showComments()
    {
        // A null list means the load produced nothing and shows the failure text, while an empty
        // list shows "no comments". Both clear the adapter rows through showFooterMessage.
        if (commentList != null)
        {
            if (commentList.size() > 0 && commentAdapter != null)
            {
                commentAdapter.setComments(commentList);
                commentAdapter.notifyDataSetChanged();
            }
            else
            {
                showFooterMessage(AppUtils.getStringRes(R.string.no_people_comment));
            }
        }
        else
        {
            showFooterMessage(AppUtils.getStringRes(R.string.get_comment_fail));
        }
    }

    private void hideFooterMessage()
    {
        listMessageView.setVisibility(View.GONE);
    }

    private void updateCommentCount()
    {
        // For example, with commentTotal 5 the label ends in "(5)"; case 114 calls this again
        // after decrementing the total.
        commentCountView.setText(commentCountFormat.replace(numKey, "" + commentTotal));
    }

    public void openImageBrowser (int pos)
    {
        // A post with no images does nothing.
        ArrayList<InviteInfo> items = status.getItems();

        if (items == null || items.size() <= 0)
            return;

        ArrayList<AlbumPhoto> albums = new ArrayList<AlbumPhoto> ();
        ArrayList<Rect> rects = new ArrayList<Rect> ();

        // 单张图
        if (items.size() == 1)
        {
            AlbumPhoto pt = new AlbumPhoto("0", items.get(0).getInviteUrl(), items.get(0).getInviteCode(), "0", false);
            albums.add(pt);

            Rect r = new Rect();
            singleImageView.getGlobalVisibleRect(r);
            rects.add(r);
        }
        else
        {
            for (int c = 0; c < items.size(); ++c)
            {
                AlbumPhoto pt = new AlbumPhoto("0", items.get(c).getInviteUrl(), items.get(c).getInviteCode(), "0", false);
                albums.add(pt);

                Rect r = new Rect();
                imageViews[c].getGlobalVisibleRect(r);
                rects.add(r);
            }
        }

        int [ ] location = new int[2];
        imageViews[pos].getLocationOnScreen(location);

        // Opens the browser at the tapped index; overridePendingTransition(0, 0) turns off the
        // default window animation.
        AlbumPictureBrowserActivity.launch(this, albums, rects, pos, false, "0", 3);
        overridePendingTransition(0, 0);
    }

    /**
     * 注册点击事件
     */
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {

        case R.id.topRightLayout:
            // The menu needs the loaded status, because buildMenuItems reads its status and total.
            if (status == null)
                return;

            showActionMenu(menuTypeOne);
            break;

        case R.id.user_info_layout:
            // The poster's space opens only when the arrow is shown, which updateReplyButton
            // decides.
            if (this.arrowImg.getVisibility() == View.VISIBLE)
                UserSpaceInfoActivity.openUserSpace(this, this.status.getWifiUrl());

            break;

        case R.id.moreTxt:
            // This only brings the load-more footer back; the next scroll-state change at the
            // bottom starts the load.
            footerMoreText.setVisibility(View.GONE);
            footerMoreLayout.setVisibility(View.VISIBLE);
            break;

        case R.id.agreeBtn:
            runOperation(kindFirst);
            break;

        case R.id.refuseBtn:
            runOperation(kindSecond);
            break;

        case R.id.ignoreBtn:
            runOperation(kindThird);
            break;

        // 发送评论
        case R.id.sendImage:
            sendComment();
            break;
        }
    }


    /*  ***********************************************************
     *
     *        生命周期
     */

    /**
     * 初始化,注册事件
     */
    @Override
    protected void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);

        setContentView(R.layout.family_statuses_detail_layout);

        // keyboardEnable lets the bar library adjust the layout when the soft keyboard opens, so
        // the input bar stays visible.
        ImmersionBar.with(this)
                    .keyboardEnable(true)
                    .init();

        familyService         = new FamilyApi();
        userId                = UserSession.getInstance().getUserId();
        // Order matters: the intent flags must be read before the title bar and header use
        // isFamilyStatus, the header and footer must exist before initListView adds them, and
        // initListView must set up progressLayout and listView before loadStatusDetail shows them.
        this.readIntentExtras();
        this.initTextSpanHelper();

        // 标题栏
        this.initTitleBar();

        // 头
        this.initHeaderView();

        this.initFooterView();

        this.initListView();

        this.loadStatusDetail();
    }

    /**
     * 退出，回收资源
     */
    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        // Unbinds the views under the root layout after the framework teardown.
        AppUtils.unbindLayout(findViewById(R.id.rootLayout));

        if (commentAdapter != null)
            commentAdapter = null;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View v,
    		                       int initPos, long id)
    {
        // The header takes position 0, so list position 3 becomes commentList index 2; a long
        // press on the header gives -1 and is ignored.
        int pos = initPos - 1;

        if (pos < 0)
            return false;

        selectedCommentIndex = pos;

        // 自己的评论，或动态状态为1、2时，显示删除菜单
        if ((this.userId != null && this.userId.equals(commentList.get(pos).getWifiUrl())) ||
            (status.getStatus() == 1) ||
            (status.getStatus() == 2))
        {
            operationType        = kindTwo;
            showActionMenu(menuTypeThree);
        }
        else
            showActionMenu(menuTypeOther);

        // Returns false, so the long press is not reported as consumed.
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // 点击返回按钮
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK)
        {
            // 评论输入框有输入字符时，隐藏键盘
            String content = commentEditText.getText().toString();

            // Back with a non-blank draft hides the keyboard, clears the draft and resets the
            // reply target, then consumes the key; a second back closes the screen.
            if (content != null && content.trim().length() > 0)
            {
                this.hideKeyboard();
                this.resetCommentInput();
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // The player only calls this screen while it is in the foreground; onResume registers it
        // again.
        MusicPlayer.getInstance().setListener(null);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        MusicPlayer.getInstance().setListener(this);
        // userId is refreshed before refreshPlayState, so a login done on another screen counts
        // here too.
        userId = UserSession.getInstance().getUserId();
        this.refreshPlayState();
    }

    private static void cancelTask(WeakAsyncTask.Builder<FamilyStatusContentActivity, Message> builder) {
        // Used as the progress callback for the delete task; it calls builder.execute() on that
        // task's builder.
        builder.execute();
    }

    private static void runPraiseTask(final WeakAsyncTask.Builder<FamilyStatusContentActivity, Message> builder, FamilyStatusContentActivity activity)
    {
            // Pre-execute step of the delete task: shows the progress dialog with the callback
            // above.
            activity.showProgress(() -> {
                FamilyStatusContentActivity.cancelTask(builder);
            });
    }

    private static Message buildCommentMessage(FamilyStatusContentActivity activity)
    {
        // Runs on the worker thread and builds the delete result from the current operationType.
        return activity.buildDeleteCommentMessage();
    }

    /**
     * 删除状态
     */
    private void deleteStatus()
    {
        // Deletes the selected comment or the status, whichever buildDeleteCommentMessage picks
        // from operationType when the worker runs.
        final WeakAsyncTask.Builder<FamilyStatusContentActivity, Message> builder = WeakAsyncTask.Companion.create(this);

        builder.withPreExecute((TaskCallback<FamilyStatusContentActivity>) activity -> FamilyStatusContentActivity.runPraiseTask(builder, activity))
               .withAsyncExec(activity -> FamilyStatusContentActivity.buildCommentMessage(activity))
               .withCallback((activity, msg) -> FamilyStatusContentActivity.handleDialogMessage(activity, msg))
               .start();
    }

    /**
     * 发送评论
     */
    private void sendComment()
    {
        // 注意检查是否登录
        if (checkLoggedIn() == false)
            return;

        if (status == null)
            return;

        // The text is read on the main thread and captured, so the worker sends exactly what was
        // typed when Send was pressed.
        String content = commentEditText.getText().toString();

        // 内容为空
        if (content == null || ("".equals(content.trim())))
        {
            MessageHelper.showWarningToast(AppUtils.getStringRes(R.string.family_enter_content_tip));
            return;
        }

        final WeakAsyncTask.Builder<FamilyStatusContentActivity, Message> builder = WeakAsyncTask.Companion.create(this);

        builder.withPreExecute((TaskCallback<FamilyStatusContentActivity>) activity -> FamilyStatusContentActivity.runReplyTask(builder, activity))
               .withAsyncExec(activity -> FamilyStatusContentActivity.buildReplyTaskMessage(content, activity))
               .withCallback((activity, msg) -> FamilyStatusContentActivity.handleReplyMessage(activity, msg))
               .start();
    }

    private static Message buildReplyTaskMessage(String content, FamilyStatusContentActivity activity)
    {
        // Runs on the worker thread; replyToId and status are read there, when the task runs.
        return activity.buildReplyMessage(content);
    }

    private static void runReplyTask(final WeakAsyncTask.Builder<FamilyStatusContentActivity, Message> builder, FamilyStatusContentActivity activity)
    {
            // Pre-execute step of the send task, showing the progress dialog with cancelReplyTask
            // as its callback.
            activity.showProgress(() -> {
                FamilyStatusContentActivity.cancelReplyTask(builder);
            });
    }

    private boolean checkLoggedIn()
    {
        // Null or empty userId means no session; the login prompt is shown and the caller stops.
        if (userId == null || userId.length() <= 0)
        {
            // 提示登录
            promptLogin();
            return false;
        }

        return true;
    }

    /**
     * 设置 置顶
     */
    private void setTopStatus(final boolean topFlag)
    {
        // Set before the task starts so that both the worker, in buildTopMessage, and the handler,
        // in cases 116 and 117, see the same direction.
        isTopStatus = topFlag;

        final WeakAsyncTask.Builder<FamilyStatusContentActivity, Message> builder = WeakAsyncTask.Companion.create(this);

        builder.withPreExecute((TaskCallback<FamilyStatusContentActivity>) activity -> FamilyStatusContentActivity.runTopTask(builder, activity))
               .withAsyncExec(activity -> FamilyStatusContentActivity.buildTopTaskMessage(activity))
               .withCallback((activity, msg) -> FamilyStatusContentActivity.handleTopMessage(activity, msg))
               .start();
    }

    private static void runTopTask(final WeakAsyncTask.Builder<FamilyStatusContentActivity, Message> builder, FamilyStatusContentActivity activity)
    {
            // Pre-execute step of the top task, showing the progress dialog with cancelTopTask as
            // its callback.
            activity.showProgress(() -> {
                FamilyStatusContentActivity.cancelTopTask(builder);
            });
    }

    private static Message buildTopTaskMessage(FamilyStatusContentActivity activity)
    {
        // Runs on the worker thread.
        return activity.buildTopMessage();
    }

    private static void cancelTopTask(WeakAsyncTask.Builder<FamilyStatusContentActivity, Message> builder)
    {
        // Used as the progress callback for the top task; it calls builder.execute() on that
        // task's builder.
        builder.execute();
    }

     protected Message buildDeleteCommentMessage() {
        // Runs on the worker thread; the starting what value matches no handleResult case and is
        // replaced on each handled path.
        Message  msg = Message.obtain();
        String        rs  = null;

        msg.what   = -1000;

        try
        {
            // Three targets: the selected comment by its getName value, the family post through
            // deleteComment, or the share through deleteShare with the user id.
            if (operationType == kindTwo) // 删除评论
                rs = familyService.deleteComment(commentList.get(selectedCommentIndex).getName());
            else if (isFamilyStatus == true)
                rs = familyService.deleteComment(status.getName());
            else
                rs = familyService.deleteShare(userId, status.getName());

            // Only the string "0" means success; any other value, including null, becomes
            // whatDeleteFail with no reason text.
            if ("0".equals(rs))
                msg.what = whatDeleteOk;
            else
                msg.what = whatDeleteFail;
        }
        catch (NetworkException e)
        {
            msg.what = whatNetError;
        }

        return msg;
    }

    /**
     * 控制置顶
     */
     protected Message buildTopMessage() {
        // Same result pattern as buildPraiseMessage: current page 0 means success, any other page
        // carries getNextUrl as the failure text, and null or a DataException fails with the
        // default text.
        Message     msg  = Message.obtain();
        PagingInfo  rsInfo = null;

        msg.what   = -1000;

        try
        {
            // isTopStatus chooses the call; both send familyId, userId and status.getName(),
            // though in a different argument order.
            if (isTopStatus == true)
                rsInfo = familyService.setupShare(userId, familyId, status.getName());
            else
                rsInfo = familyService.setDown(familyId, userId,  status.getName());

            if (rsInfo != null)
            {
                String reason = null;

                if (rsInfo.getCurrentPage() == 0)
                    msg.what = whatTopOk;
                else
                {
                    msg.what = whatTopFail;

                    reason    = rsInfo.getNextUrl();
                    msg.obj = reason;
                }
            }
            else
                msg.what = whatTopFail;
        }
        catch (NetworkException e0)
        {
            msg.what = whatNetError;
        }
        catch (DataException e1)
        {
            msg.what = whatTopFail;
        }

        return msg;
    }

    @Override
    public void setQualityLevel(int level)
    {
    }

    @Override
    public void onPlaybackError()
    {
    }

    @Override
    public void onStatusChanged(String path)
    {
    }

    @Override
    public void onPlaybackComplete()
    {
    }

    @Override
    public void onUserClick(String userId)
    {
        // Opens the space of the user whose id the callback supplies.
        UserSpaceInfoActivity.openUserSpace(this, userId);
    }

    @Override
    public void onPlaybackProgress(int progress)
    {
    }

    @Override
    public void onPlayStateChanged(boolean playing)
    {
        // Keeps the header play/pause icon in step with the player.
        refreshPlayState();
    }

    @Override
    public void onPlaybackRetry()
    {
    }

    @Override
    public void onSkipPreludeShown()
    {
    }

    @Override
    public void onTextChanged(String content)
    {
        // Hands the callback's text to LiveMainActivity.enterLiveRoom.
        LiveMainActivity.enterLiveRoom(this, content);
    }

    @Override
    public void onCancel()
    {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
    {

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState)
    {
        // After the last page nothing more loads, whatever the scroll state.
        if (noMoreData)
            return;

        // The footer counts in getCount(), so this fires when it is the last visible row: with a
        // header, 20 comments and the footer, getCount() is 22 and the check needs position 21.
        if (view.getLastVisiblePosition() == view.getCount() - 1 &&
            footerMoreLayout.getVisibility() == View.VISIBLE)
        {
            loadMoreComments();
        }
    }

    @Override
    public void onSongChanged(RandomSong song)
    {
    }

    @Override
    public void onLinkClick(String id , String url)
    {
        // A blank URL plays the id directly.
        if (url != null && url.trim().length() > 0)
        {
            if (AppUtils.isPlayerPageUrl(url) == true)
            {
                // A player-page URL with "id=" plays the text after its first "id=", so a URL
                // ending in id=abc plays abc. An empty remainder, a URL without id=, or any other
                // URL opens the in-app browser.
                if (url.contains("id=") == true)
                {
                    String reclist = url.substring(url.indexOf("id=") + 3);

                    if (reclist == null || reclist.trim().length() <= 0)
                        this.openWebPage(url);
                    else
                        // 播放
                        OnlinePlayerActivity.startWithRecId(this, reclist, false);
                }
                else
                    this.openWebPage(url);
            }
            else
                this.openWebPage(url);
        }
        else
            OnlinePlayerActivity.startWithRecId(this, id, false);
    }

    @Override
    public void onItemSelected(int itemId)
    {
        switch (itemId)
        {
        // Cases use the Alt constants, which equal the item ids set in buildMenuItems: 1 tops, 2
        // untops.
        case menuTypeOneAlt:
            this.setTopStatus(true);
            break;

        case menuTypeTwo:
            this.setTopStatus(false);
            break;

        case menuTypeThreeAlt:
            // kindOne makes the shared delete dialog target the status instead of a comment.
            operationType = kindOne;
            showDeleteDialog();
            break;

        case menuTypeFour:
            // 举报
            if (shareHelper == null)
            {
                // Built on first use; later reports reuse the details taken from the status at
                // that point.
                shareHelper = new ReportHelper(this);
                shareHelper.setReportInfo(userId,
                                          null, kindSecond,
                                          2,
                                          "0",
                                          familyId,
                                          status.getLabel(),
                                          "0");
            }

            shareHelper.showReasonDialog();
            break;

        case menuTypeSix:
            // 删除评论
            this.showDeleteDialog();
            break;

        case menuTypeCopy:
            // 复制
            if (commentList == null)
                break;

            // Copy uses selectedCommentIndex, which is set by the last long press and 0 before
            // any, and does nothing when that index is past the end of the list.
            if (selectedCommentIndex >= commentList.size())
                ;
            else
            {
                // 处理复制功能
                String content = commentList.get(selectedCommentIndex).getLabel();
                AppUtils.clearCacheFile(content);
                MessageHelper.showShortToast("已复制");
            }
            break;

        default:
            break;
        }

    }

}
