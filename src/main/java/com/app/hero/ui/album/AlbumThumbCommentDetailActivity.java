/*
 * Displays one album photo with its thumb-up users and a paged list of comments, and lets the
 * signed-in user thumb up or cancel, comment, reply to, delete or report comments, and delete
 * their own album. Every server call follows one path: a WeakAsyncTask runs a static *InBackground
 * helper that calls an instance *Task method, which turns the AlbumManager result or exception
 * into a Message code. A static handle*Result method then drops the result if the activity is
 * finishing or destroyed, dismisses progress and passes it to handleMessage, which switches on the
 * code to update lists, counters and toasts. Fields such as album, comments, replyPosition,
 * commentType, commentPage and the lazily created commentApi are shared between UI callbacks and
 * these tasks. onCreate builds the footer and header views before bindAlbumDetail attaches them to
 * the list and starts the first thumb-user and comment loads.
 */
package com.app.hero.ui.album;

import app.util.AppUtils;
import app.util.DataCache;
import util.Logger;
import app.util.MessageHelper;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import image.ImageLoader2;

import app.async.WeakAsyncTask;
import app.chorus.download.UserSession;
import app.dialog.ActionMenu;
import app.dialog.ConfirmDialog;
import app.dialog.ItemSelectListener;
import app.dialog.ReportHelper;
import app.login.ActivityNavigator;
import app.note.image.KeyboardUtil;

import com.app.hero.ui.R;
import com.app.hero.ui.context.ScreenAdapter;
import com.app.hero.ui.context.SwipeBackActivity;
import com.app.hero.ui.talentspace.UserSpaceInfoActivity;
import com.gyf.immersionbar.ImmersionBar;

import java.util.ArrayList;
import java.util.List;

import menu.MenuItem;
import adapter.CommentActionListener;
import album.CommentAdapter;
import adapter.ZanUserAdapter;
import api.AlbumManager;
import model.AlbumComment;
import model.AlbumPhoto;
import exception.DataException;
import exception.NetworkException;

/**
 * Acts as its own listener for clicks, list scrolling, list row taps, comment-row actions from
 * CommentAdapter, key events in the comment box and action menu selections, so every UI callback
 * lands on this one instance and shares its fields.
 */
public class AlbumThumbCommentDetailActivity extends SwipeBackActivity implements
        View.OnClickListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener,
        CommentActionListener, View.OnKeyListener, ItemSelectListener {

    /**
     * The code, status, kind and mode fields are final with no initializer, so Java requires them
     * to be assigned here. Their values must stay equal to the literal case labels in
     * handleMessage, because the tasks set msg.what from these fields while the switch tests
     * literals. The other assignments repeat field initializers that have already run before this
     * body.
     */
    public AlbumThumbCommentDetailActivity() {
        commentApi = null;

        statusMinusOne = -1;
        statusZero = 0;
        statusOne = 1;

        kindZero = 0;
        kindOne = 1;
        kindTwo = 2;

        modeZero = 0;
        modeOne = 1;
        modeTwo = 2;
        modeThree = 3;
        modeFour = 4;

        codeMinusOne = -1;
        codeZero = 0;
        codeOne = 1;
        codeTwo = 2;
        codeThree = 3;
        codeFour = 4;
        codeFive = 5;
        codeSix = 6;
        codeSeven = 7;
        codeEight = 8;
        codeNine = 9;
        codeTen = 10;
        codeEleven = 11;
        codeTwelve = 12;
        codeThirteen = 13;
        codeFourteen = 14;
        codeFifteen = 15;
        codeSixteen = 16;
        codeSeventeen = 17;
        codeEighteen = 18;
        codeNineteen = 19;
        codeTwenty = 20;

        currentUserId = null;

        thumbUpUsers = null;
        comments = null;
        replyPosition = -1;

        commentType = -1;

        headerView = null;
        rootLayout = null;
        zanTextView = null;
        zanCountTextView = null;
        commentCountTextView = null;
        commentEdit = null;
        commentLayout = null;
        zanCountLayout = null;
        commentCountLayout = null;
        cancelCommentLayout = null;
        bottomCommentLayout = null;

        loading = false;
        allCommentsLoaded = false;

        zanUserGrid = null;
        zanUserAdapter = null;

        listView = null;
        commentAdapter = null;

        progressLayout = null;

        albumId = null;
        album = null;

        position = -1;

        zanPage = 1;
        commentPage = 1;
        footerView = null;
    }

    /**
     * 更新相册详情界面
     */
    private static void handleAlbumResult(
            AlbumThumbCommentDetailActivity activity, Message message) {
        // Runs after loadAlbumTask; once the activity is finishing or destroyed the message is
        // dropped, so handleMessage never touches views or lists that onDestroy may already have
        // cleared.
        if (activity.isFinishing() || activity.destroyed) {
            return;
        }
        activity.dismissProgress();
        activity.handleMessage(message);
    }

    /**
     * 发表评论或回复评论，提交数据
     */
    private static Message publishInBackground(int commentType,
                                               int replyPosition, String newCommentText,
                                               AlbumThumbCommentDetailActivity myAlbumDetailActivity) {
        // commentType and replyPosition arrive as values captured when sendComment was called, not
        // read from the fields, because hideCommentInput resets those fields to -1 right after the
        // send.
        return myAlbumDetailActivity.publishOrReplyTask(commentType,
                replyPosition, newCommentText);
    }

    /**
     * 取消赞
     */
    private static void handleCancelThumbUpResult(
            AlbumThumbCommentDetailActivity activity, Message message) {
        if (activity.isFinishing() || activity.destroyed) {
            return;
        }
        // Same guard as the other result handlers; thumb state and counters change only through
        // handleMessage, so a late result leaves the screen as it was.
        activity.dismissProgress();
        activity.handleMessage(message);
    }

    /**
     * 点赞
     */
    private static void handleThumbUpResult(
            AlbumThumbCommentDetailActivity activity, Message message) {
        if (activity.isFinishing() || activity.destroyed) {
            return;
        }
        // Result of thumbUpTask; codes 9, 10, 11, 1 or -1 are turned into toasts and counter
        // updates by handleMessage.
        activity.dismissProgress();
        activity.handleMessage(message);
    }

    /**
     * 发表评论、回复评论
     */
    private static void handlePublishResult(
            AlbumThumbCommentDetailActivity activity, Message message) {
        if (activity.isFinishing() || activity.destroyed) {
            return;
        }
        // Handles both new comments (15/16) and replies (17/18); the success branch reloads the
        // whole comment list.
        activity.dismissProgress();
        activity.handleMessage(message);
    }

    /**
     * 获取评论列表
     */
    private static void handleCommentsResult(
            AlbumThumbCommentDetailActivity activity, Message message) {
        // Cleared here on the main thread, before the destroyed check and for a null (failed)
        // result too, so commentPage has moved before the next load and paging never stays blocked.
        activity.loading = false;
        if (activity.isFinishing() || activity.destroyed) {
            return;
        }
        activity.dismissProgress();
        activity.handleMessage(message);
    }

    /**
     * 删除相册
     */
    private static void handleDeleteResult(
            AlbumThumbCommentDetailActivity activity, Message message) {
        // On success handleMessage finishes the activity itself, returning delete_position to the
        // caller.
        if (activity.isFinishing() || activity.destroyed) {
            return;
        }
        activity.dismissProgress();
        activity.handleMessage(message);
    }

    /**
     * 删除评论
     */
    private static void handleDeleteCommentResult(
            AlbumThumbCommentDetailActivity activity, Message message) {
        // A code 19 result removes the row at the index carried in arg1.
        if (activity.isFinishing() || activity.destroyed) {
            return;
        }
        activity.dismissProgress();
        activity.handleMessage(message);
    }

    /**
     * 删除相册
     */
    private static Message deleteAlbumInBackground(
            AlbumThumbCommentDetailActivity myAlbumDetailActivity) {
        return myAlbumDetailActivity.deleteAlbumTask();
    }

    /**
     * 发送请求到服务器删除相册
     */
    private Message deleteAlbumTask() {
        Message msg = Message.obtain();
        // -1000 matches no case in handleMessage, so a result that no branch below overrides only
        // hides the progress layout, with no toast.
        msg.what = -1000;

        if (commentApi == null) {
            commentApi = new AlbumManager();
        }

        try {
            // album must already be set; this task starts only from the delete dialog, whose
            // button is wired in bindAlbumDetail after album is known. A state of 0 means deleted,
            // any other value maps to failure code 8.
            int state = commentApi.deleteAlbum(album.getId(), currentUserId);
            if (0 == state) {
                msg.what = codeSeven;
            } else {
                msg.what = codeEight;
            }
        } catch (NetworkException e) {
            e.printStackTrace();
            msg.what = -1;
        }

        return msg;
    }

    /**
     * 删除评论
     */
    private static Message deleteCommentInBackground(
            AlbumThumbCommentDetailActivity myAlbumDetailActivity) {
        return myAlbumDetailActivity.deleteCommentTask();
    }

    /**
     * 发送请求到服务器删除评论
     */
    protected Message deleteCommentTask() {
        Message msg = Message.obtain();
        msg.what = -1000;

        if (commentApi == null) {
            commentApi = new AlbumManager();
        }

        try {
            // replyPosition is read as it stands when the task runs; the bounds check keeps a
            // stale or -1 position from indexing the list, leaving the -1000 code.
            if (replyPosition >= 0 && comments != null
                    && comments.size() > replyPosition) {
                AlbumComment ac = comments.get(replyPosition);
                int state = commentApi.deleteComment(ac.getId());
                // arg1 carries the deleted index so case 19 removes that same row even if
                // replyPosition changes before the result arrives; a nonzero state leaves what at
                // -1000 and nothing is removed.
                msg.arg1 = replyPosition;
                if (0 == state) {
                    msg.what = codeNineteen;
                }
            }
        } catch (NetworkException e) {
            e.printStackTrace();
            msg.what = -1;
        } catch (DataException e) {
            e.printStackTrace();
            // A DataException maps to code 20, which shows the delete-failed toast.
            msg.what = codeTwenty;
        }

        return msg;
    }

    /**
     * 获取评论列表
     */
    private static Message loadCommentsInBackground(
            AlbumThumbCommentDetailActivity myAlbumDetailActivity) {
        return myAlbumDetailActivity.loadCommentsTask();
    }

    /**
     * 获取点赞用户列表
     */
    private static Message loadThumbUsersInBackground(
            AlbumThumbCommentDetailActivity myAlbumDetailActivity) {
        return myAlbumDetailActivity.loadThumbUsersTask();
    }

    /**
     * 点赞
     */
    private static Message thumbUpInBackground(
            AlbumThumbCommentDetailActivity myAlbumDetailActivity) {
        return myAlbumDetailActivity.thumbUpTask();
    }

    /**
     * 取消赞
     */
    private static Message cancelThumbUpInBackground(
            AlbumThumbCommentDetailActivity myAlbumDetailActivity) {
        return myAlbumDetailActivity.cancelThumbUpTask();
    }

    /**
     * 获取相册详情
     */
    private static Message loadAlbumInBackground(
            AlbumThumbCommentDetailActivity myAlbumDetailActivity) {
        return myAlbumDetailActivity.loadAlbumTask();
    }

    /**
     * 更新UI
     */
    private void handleMessage(Message msg) {
        if (null == msg) {
            return;
        }
        // Hides the inline progress layout for every non-null result, including codes with no case
        // such as -1000, 2 and 4.
        progressLayout.setVisibility(View.GONE);
        // The case labels are literals matching the code fields from the constructor: codeFive is
        // 5, codeNineteen is 19, and so on.
        switch (msg.what) {
            case -1:
                MessageHelper.showWarningToast(getResources().getString(
                        R.string.net_error));
                break;
            case 0:
                // Code 0 comes only from loadAlbumTask; binding happens here once an album
                // requested by id has arrived, which also starts the user and comment loads.
                album = (AlbumPhoto) msg.obj;
                if (album != null) {
                    bindAlbumDetail();
                }
                break;
            case 1: {
                MessageHelper.showFailToast(getResources().getString(
                        R.string.photo_not_found));
                break;
            }
            case 3:// 获取点赞用户列表数据处理
                // Thumb-up users of page zanPage are appended to the grid's list; a null or empty
                // list leaves the grid unchanged.
                ArrayList<AlbumComment> userList = (ArrayList<AlbumComment>) msg.obj;
                if (userList != null && userList.size() > 0) {
                    thumbUpUsers.addAll(userList);
                    zanUserAdapter.notifyDataSetChanged();
                }
                break;
            case 5:// 获取评论列表数据处理
                ArrayList<AlbumComment> retrc = (ArrayList<AlbumComment>) msg.obj;
                if (retrc != null && retrc.size() > 0) {
                    comments.addAll(retrc);
                    commentAdapter.notifyDataSetChanged();
                    // The page counter advances only after a non-empty page, so an empty or failed
                    // load asks for the same page again; after pages 1 and 2 have each returned
                    // rows, commentPage is 3.
                    ++commentPage;
                }
                // hideMoreFooter hides the footer only once loadCommentsTask has set
                // allCommentsLoaded.
                hideMoreFooter();
                break;
            case 6:
                MessageHelper.showFailToast(getResources().getString(
                        R.string.get_comment_fail));
                break;
            case 7:// 删除相册成功返回数据处理
                MessageHelper.showSuccessToast(getResources().getString(
                        R.string.del_succ));
                // Reports the deleted album's index to the caller through delete_position, then
                // calls super.finish directly so the overridden finish does not replace this
                // result with the album_position one.
                Intent intent = new Intent();
                intent.putExtra("delete_position", position);
                setResult(RESULT_OK, intent);
                super.finish();
                break;
            case 8:
                MessageHelper.showFailToast(getResources().getString(
                        R.string.del_fail));
                break;
            case 9:// 点赞成功
                MessageHelper.showSuccessToast(AppUtils
                        .getStringRes(R.string.thumb_up_succ));
                // Adds a local entry for the current user so the grid shows their head image
                // without reloading the user list.
                if (currentUserId != null || currentUserId.trim().length() > 0) {
                    AlbumComment ac = new AlbumComment();
                    ac.setUserId(currentUserId);
                    ac.setHeadImageUrl(UserSession.getInstance().getHeadImageUrl(currentUserId));
                    thumbUpUsers.add(ac);
                }
                // This branch does not change the album's thumb flag or count; refreshThumbCounts
                // shows whatever the album object holds after thumbUp, which was given the album
                // as an argument.
                refreshThumbCounts();
                break;
            case 10:
                MessageHelper.showFailToast(AppUtils
                        .getStringRes(R.string.thumb_up_fail));
                break;
            case 11:
                MessageHelper.showFailToast(AppUtils
                        .getStringRes(R.string.cant_thumb_up_again));
                break;
            case 12:// 取消点赞成功
                MessageHelper.showSuccessToast(AppUtils
                        .getStringRes(R.string.cancel_thumb_up_succ));
                if (currentUserId != null || currentUserId.trim().length() > 0) {
                    // Removes the first entry for the current user; the break matters because
                    // continuing a for-each over an ArrayList after removing from it normally
                    // throws ConcurrentModificationException.
                    for (AlbumComment ac : thumbUpUsers) {
                        if (ac.getUserId().equals(currentUserId)) {
                            thumbUpUsers.remove(ac);
                            break;
                        }
                    }
                }
                refreshThumbCounts();
                break;
            case 13:
                MessageHelper.showFailToast(AppUtils
                        .getStringRes(R.string.cancel_thumb_up_fail));
                break;
            case 14:
                MessageHelper.showFailToast(AppUtils
                        .getStringRes(R.string.not_thumb_up_yet));
                break;
            case 17: // 回复评论成功
            case 15:
                // Cases 17 and 15 share the reset: the input is hidden, the local comment count
                // rises by one, and the list is cleared and reloaded from page 1, so the new
                // comment or reply appears in server order instead of being appended locally.
                hideCommentInput();

                if (msg.what == codeFifteen) {
                    // 评论添加
                    MessageHelper.showSuccessToast(AppUtils
                            .getStringRes(R.string.publish_comment_succ));
                } else if (msg.what == codeSeventeen) {
                    // 回复评论成功
                    MessageHelper.showSuccessToast(AppUtils
                            .getStringRes(R.string.reply_comment_succ));
                }

                album.setCommentCount(album.getCommentCount() + 1);
                comments.clear();
                // Clearing comments and resetting commentPage together keeps page numbers aligned
                // with what the list holds.
                commentPage = 1;
                reloadComments();
                refreshThumbCounts();
                break;
            case 16:
                // 评论添加失败
                MessageHelper.showFailToast(AppUtils
                        .getStringRes(R.string.publish_comment_fail));
                break;
            case 18:
                // 回复评论失败
                MessageHelper.showFailToast(AppUtils
                        .getStringRes(R.string.reply_comment_fail));
                break;
            case 19:// 删除评论成功
                MessageHelper.showSuccessToast(AppUtils
                        .getStringRes(R.string.del_succ));
                // Rechecks the index against the current list, which may have changed while the
                // delete ran; the comment count drops by one only when a row is actually removed.
                int pos = msg.arg1;
                if (pos >= 0 && comments != null && comments.size() > pos) {
                    album.setCommentCount(album.getCommentCount() - 1);
                    comments.remove(pos);
                    commentAdapter.notifyDataSetChanged();
                    refreshThumbCounts();
                }
                break;
            case 20:
                MessageHelper.showFailToast(AppUtils
                        .getStringRes(R.string.del_fail));
                break;
        }
    }

    /**
     * 加载头像或相册图片
     */
    private void loadImage(int size, ImageView imgView, String imgUrl,
                           boolean isHeadImg) {
        // Head images are cached at the path DataCache derives from the URL and fall back to the
        // default user icon; album images are cached under the /album/ directory with an encoded
        // file name and fall back to the song icon.
        if (isHeadImg) {
            ImageLoader2.load(imgView, imgUrl, DataCache.instance.getImagePathByUrl(imgUrl),
                    R.drawable.user_default_icon);
        } else {
            DataCache dataCache = DataCache.instance;
            ImageLoader2.load(imgView, imgUrl, dataCache.getDirPath("/album/")
                    + dataCache.encodeUrlName(imgUrl), R.drawable.song_default_icon);
        }
    }

    /**
     * 未登录时显示登录界面，否则显示评论输入框
     */
    private void startCommentInput() {
        // A null, blank or "0" user id counts as signed out; the same test guards reply, report,
        // thumb-up and comment-row actions, sending the user to the login page instead.
        if (currentUserId == null || currentUserId.trim().length() == 0
                || ("0").equals(currentUserId)) {
            showLoginPage();
            return;
        }

        if (album != null) {
            // commentType is set before showCommentInput requests focus, so the focus listener,
            // which starts a comment only when commentType is -1, does not call back into this
            // method. Type 0 is a new comment and replyPosition -1 means no target.
            commentType = 0;
            replyPosition = -1;
            showCommentInput(AppUtils.getStringRes(R.string.comment_str));
        }
    }

    /**
     * 未登录时显示登录界面，否则显示回复输入框
     */
    private void startReplyInput() {
        if (currentUserId == null || currentUserId.trim().length() == 0
                || ("0").equals(currentUserId)) {
            showLoginPage();
            return;
        }

        if (replyPosition >= 0 && comments != null
                && comments.size() > replyPosition) {
            // commentType 1 marks a reply to comments.get(replyPosition); replyPosition was set
            // earlier by onCommentAction or onItemClick, and the hint shows the target's nickname.
            commentType = 1;
            showCommentInput("回复 " + comments.get(replyPosition).getNickName() + ":");
        }
    }

    /**
     * 监听软件盘开关动作事件
     */
    private void listenSoftKeyboard() {
        // 软件盘弹起后所占高度阀值
        int keyBoardHeight = ScreenAdapter.screenHeight / 3;
        // Treats a change of the root's bottom edge larger than a third of the screen height as
        // the keyboard opening or closing. With a 1920-pixel screen the threshold is 640: bottom
        // moving from 1920 to 1100 is an opening and only logs, while the reverse closes the input
        // through hideCommentInput. Zero bounds are skipped so the first layout, whose old bounds
        // are zero, is not taken for a keyboard change.
        rootLayout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right,
                                       int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // old是改变前的左上右下坐标点值，没有old的是改变后的左上右下坐标点值

                if (oldBottom != 0 && bottom != 0
                        && (oldBottom - bottom > keyBoardHeight)) {
                    Logger.getInstance().debugLog("软键盘弹起");
                } else if (oldBottom != 0 && bottom != 0
                        && (bottom - oldBottom > keyBoardHeight)) {
                    hideCommentInput();
                    Logger.getInstance().debugLog("软键盘关闭");
                }
            }
        });
    }

    /**
     * 举报
     */
    private void showReportDialog() {
        if (currentUserId == null || currentUserId.trim().length() == 0
                || ("0").equals(currentUserId)) {
            showLoginPage();
            return;
        }

        if (replyPosition >= 0 && comments != null
                && comments.size() > replyPosition) {
            AlbumComment ts = comments.get(replyPosition);

            ReportHelper reportHelper = new ReportHelper(this);
            // Passes the reporter's id, the commenter's id, the comment text and the comment id to
            // ReportHelper; the remaining arguments are fixed values.
            reportHelper.setReportInfo(currentUserId, ts.getUserId(), modeOne, modeZero, "0",
                    "0", ts.getContent(), ts.getId());
            reportHelper.showReasonDialog();
        }
    }

    /**
     * 隐藏评论输入框
     */
    private void hideCommentInput() {
        // Resetting commentType to -1 makes sendComment ignore input until a new comment or reply
        // is started, and lets the next focus gain begin a plain comment again.
        commentType = -1;
        replyPosition = -1;
        cancelCommentLayout.setVisibility(View.GONE);
        commentEdit.setHint(AppUtils.getStringRes(R.string.comment_str));
        commentEdit.setText("");
        commentEdit.clearFocus();
        KeyboardUtil.hideSoftInput(commentEdit, this);
    }

    private LinearLayout moreLayout;
    private TextView moreTextView;

    /**
     * 加载更多完成，隐藏加载更多
     */
    private void hideMoreFooter() {
        // While more pages remain this does nothing, leaving the footer as it is.
        if (allCommentsLoaded) {
            moreLayout.setVisibility(View.GONE);
            moreTextView.setVisibility(View.GONE);
        }
    }

    /**
     * 显示评论操作菜单
     */
    private void showCommentActionMenu(int menuCreateType) {
        // The activity is passed as the selection listener, so a chosen item comes back through
        // onItemSelected with an id from buildMenuItems.
        ActionMenu actionMenu = new ActionMenu(this, this);
        ArrayList<MenuItem> items = buildMenuItems(menuCreateType);
        actionMenu.setItems(items);
        actionMenu.show();
    }

    /**
     * 显示登录界面
     */
    private void showLoginPage() {
        ActivityNavigator navigator = new ActivityNavigator(this);
        // Opens the login page with start_activity_state set; after the user returns, onResume
        // re-reads the user id.
        navigator.putExtra("start_activity_state", Boolean.TRUE);
        navigator.start(false);
    }

    /**
     * 点赞/取消点赞
     */
    private void toggleThumbUp() {
        if (currentUserId == null || currentUserId.trim().length() == 0
                || ("0").equals(currentUserId)) {
            showLoginPage();
            return;
        }

        // album.isThumbUp picks the request: not yet thumbed up sends thumbUp, otherwise
        // cancelThumbUp; album is non-null here because the thumb button lives in the header bound
        // by bindAlbumDetail.
        if (!album.isThumbUp()) {
            WeakAsyncTask.Companion.<AlbumThumbCommentDetailActivity, Message>with(this)
                    .doInBackground(activity -> thumbUpInBackground(activity))
                    .onResult((activity, msg) -> handleThumbUpResult(activity, msg))
                    .execute();
        } else {
            WeakAsyncTask.Companion.<AlbumThumbCommentDetailActivity, Message>with(this)
                    .doInBackground(activity -> cancelThumbUpInBackground(activity))
                    .onResult((activity, msg) -> handleCancelThumbUpResult(activity, msg))
                    .execute();
        }
    }

    /**
     * 刷新点赞数据和评论数据。
     */
    private void refreshThumbCounts() {
        // Both counters come from the album object, so handlers that change counts update the
        // album first and then call this. A zero count hides its row: 0 thumb-ups and 3 comments
        // shows only the comment row, with 3 formatted into album_total_comment_count.
        zanTextView.setText(album.isThumbUp() ? "取消" : "赞");
        /** 赞 */
        if (album.getThumbUpCount() == 0) {
            // 没有赞
            zanCountLayout.setVisibility(View.GONE);
        } else {
            // 存在赞
            zanCountLayout.setVisibility(View.VISIBLE);
            zanCountTextView.setText(String.format(
                    AppUtils.getStringRes(R.string.album_total_thumb_count),
                    album.getThumbUpCount()));
        }
        /** 评论 */
        if (album.getCommentCount() == 0) {
            // 没有评论
            commentCountLayout.setVisibility(View.GONE);
        } else {
            // 存在评论
            commentCountLayout.setVisibility(View.VISIBLE);
            commentCountTextView.setText(String.format(AppUtils
                    .getStringRes(R.string.album_total_comment_count), album.getCommentCount()));
        }
    }

    /**
     * Package-private and created by whichever task runs first; each task checks for null, and all
     * of them then share the one AlbumManager, whose hasMore loadCommentsTask reads after
     * getComments.
     */
    AlbumManager commentApi = null;

    private void sendComment(int commentType, int replyPosition,
                             String newCommentText) {
        // Rejects the send when no comment or reply was started (commentType -1) or the text is
        // null or empty; text made only of spaces passes this check.
        if (commentType == -1 || newCommentText == null
                || newCommentText.length() <= 0) {
            return;
        }
        // The arguments are captured by the lambda, so the task sees the values from this call
        // even after hideCommentInput clears the fields.
        WeakAsyncTask.Companion.<AlbumThumbCommentDetailActivity, Message>with(this)
                .doInBackground(activity -> publishInBackground(commentType, replyPosition, newCommentText, activity))
                .onResult((activity, msg) -> handlePublishResult(activity, msg))
                .execute();
    }

    /**
     * 删除确认
     */
    private void confirmDeleteAlbum() {
        // The dialog hands its choice back as an int; onAlbumDeleteChoice acts only when it equals
        // kindOne, which is 1.
        ConfirmDialog dialog = new ConfirmDialog(this, choice -> {
            onAlbumDeleteChoice(choice);
        });
        dialog.setButtonText(AppUtils.getStringRes(R.string.del_pic),
                AppUtils.getStringRes(R.string.dia_cancel_str));
        dialog.setTitle(AppUtils.getStringRes(R.string.dia_prompt_str));
        dialog.setMessage(AppUtils.getStringRes(R.string.config_del_pic));
        dialog.show();
    }

    /**
     * 删除相册
     */
    private void onAlbumDeleteChoice(int choosePos) {
        // Any other choice closes the dialog with no request sent.
        if (kindOne == choosePos) {
            WeakAsyncTask.Companion.<AlbumThumbCommentDetailActivity, Message>with(this)
                    .doInBackground(activity -> deleteAlbumInBackground(activity))
                    .onResult((activity, msg) -> handleDeleteResult(activity, msg))
                    .execute();
        }
    }

    /**
     * Named constants used as message codes, statuses, dialog choices and menu modes, all assigned
     * in the constructor: each codeN equals N, codeMinusOne is -1, statusMinusOne, statusZero and
     * statusOne are -1, 0 and 1, kindZero to kindTwo are 0 to 2 and modeZero to modeFour are 0 to
     * 4.
     */
    private final int statusMinusOne;
    private final int statusZero;
    private final int statusOne;

    private final int kindZero;
    private final int kindOne;
    private final int kindTwo;

    private final int modeZero;
    private final int modeOne;
    private final int modeTwo;
    private final int modeThree;
    private final int modeFour;

    private final int codeMinusOne;
    private final int codeZero;
    private final int codeOne;
    private final int codeTwo;
    private final int codeThree;
    private final int codeFour;
    private final int codeFive;
    private final int codeSix;
    private final int codeSeven;
    private final int codeEight;
    private final int codeNine;
    private final int codeTen;
    private final int codeEleven;
    private final int codeTwelve;
    private final int codeThirteen;
    private final int codeFourteen;
    private final int codeFifteen;
    private final int codeSixteen;
    private final int codeSeventeen;
    private final int codeEighteen;
    private final int codeNineteen;
    private final int codeTwenty;

    /**
     * The signed-in user id from UserSession; null, blank or "0" means not signed in, and onResume
     * re-reads it only while it is in that state.
     */
    private String currentUserId = null;

    /**
     * Both lists are created in onCreate and handed to the adapters in bindAlbumDetail; handlers
     * change a list and then notify its adapter, and onDestroy clears and nulls them.
     */
    private List<AlbumComment> thumbUpUsers = null;
    private List<AlbumComment> comments = null;
    /**
     * replyPosition is an index into comments, not a list row, for the comment being replied to,
     * deleted or reported; -1 means none. Background tasks read it, so it must stay valid for
     * comments while a delete or reply runs.
     */
    private int replyPosition = -1;

    /**
     * commentType -1 means no input started, 0 a new comment, 1 a reply to the comment at
     * replyPosition.
     */
    private int commentType = -1;

    private View headerView = null;
    private FrameLayout rootLayout = null;
    private TextView zanTextView = null;
    private TextView zanCountTextView = null;
    private TextView commentCountTextView = null;
    private EditText commentEdit = null;
    private RelativeLayout commentLayout = null;
    private RelativeLayout zanCountLayout = null;
    private RelativeLayout commentCountLayout = null;
    private RelativeLayout cancelCommentLayout = null;
    private RelativeLayout bottomCommentLayout = null;

    /**
     * loading blocks scroll-triggered paging until handleCommentsResult clears it;
     * allCommentsLoaded turns true once the server reports no further pages and stops later scroll
     * loads.
     */
    boolean loading = false;
    boolean allCommentsLoaded = false;

    private GridView zanUserGrid = null;
    private ZanUserAdapter zanUserAdapter = null;

    private ListView listView = null;
    private CommentAdapter commentAdapter = null;

    private LinearLayout progressLayout = null;

    private String albumId = null;
    private AlbumPhoto album = null;

    private int position = -1;

    /**
     * Page numbers start at 1; commentPage advances in handleMessage after a non-empty page and
     * returns to 1 after a new comment or reply.
     */
    private int zanPage = 1;
    private int commentPage = 1;

    private View footerView = null;

    /**
     * 建立“更多”按钮
     */
    private void initFooterView() {
        // Inflated without a parent so bindAlbumDetail can add it as the list footer; taps on
        // moreTxt go to onClick.
        footerView = LayoutInflater.from(this).inflate(
                R.layout.footer_more_view, null);
        moreLayout = (LinearLayout) footerView
                .findViewById(R.id.moreLayout);
        // The footer starts visible, which is also the condition onScrollStateChanged checks
        // before loading the next page.
        moreLayout.setVisibility(View.VISIBLE);
        moreTextView = (TextView) footerView.findViewById(R.id.moreTxt);
        moreTextView.setOnClickListener(this);
    }

    /**
     * 初始化标题栏
     */
    private void initTitleBar() {
        TextView titleTextView = (TextView) findViewById(R.id.titleTV);
        titleTextView.setText(AppUtils.getStringRes(R.string.album_detail_title));

        View titleLeftView = findViewById(R.id.topLeftLayout);
        titleLeftView.setVisibility(View.VISIBLE);
        // The back arrow goes through the overridden finish, so the album and its position are
        // returned to the caller.
        titleLeftView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * 初始化头部。
     */
    private void initHeaderView() {
        // The header scrolls with the comments because bindAlbumDetail adds it as the list's
        // header view, which is why list positions are one ahead of comment indexes in
        // onItemClick.
        headerView = LayoutInflater.from(this).inflate(
                R.layout.album_thumb_comment_headview, null);
        RelativeLayout zanLayout = (RelativeLayout) headerView
                .findViewById(R.id.zan_layout);
        zanTextView = (TextView) headerView.findViewById(R.id.zan_tv);
        commentLayout = (RelativeLayout) headerView
                .findViewById(R.id.comment_layout);
        zanCountTextView = (TextView) headerView
                .findViewById(R.id.zan_count_tv);
        zanUserGrid = (GridView) headerView
                .findViewById(R.id.zan_user_headview_layout);
        commentCountTextView = (TextView) headerView
                .findViewById(R.id.comment_count_tv);
        zanCountLayout = (RelativeLayout) headerView
                .findViewById(R.id.zan_count_layout);
        commentCountLayout = (RelativeLayout) headerView
                .findViewById(R.id.comment_count_layout);

        // rootLayout, the bottom input bar and the cancel button belong to the activity layout,
        // not the header; the input bar stays hidden until bindAlbumDetail has an album to comment
        // on.
        rootLayout = (FrameLayout) findViewById(R.id.rootLayout);

        Button sendMsgButton = (Button) findViewById(R.id.send_msg_btn);
        bottomCommentLayout = (RelativeLayout) findViewById(R.id.commentLayout);
        bottomCommentLayout.setVisibility(View.GONE);

        cancelCommentLayout = (RelativeLayout) findViewById(R.id.cancelCommentLayout);
        cancelCommentLayout.setVisibility(View.GONE);

        commentEdit = (EditText) findViewById(R.id.comment_edit);
        commentEdit.setFocusable(true);
        // Losing focus always ends the input; gaining focus with nothing started begins a plain
        // comment, which may open the login page instead.
        commentEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus == false) {
                    hideCommentInput();
                } else {
                    if (commentType == -1) {
                        startCommentInput();
                    }
                }
            }
        });

        cancelCommentLayout.setOnClickListener(this);
        zanLayout.setOnClickListener(this);
        commentLayout.setOnClickListener(this);
        commentEdit.setOnKeyListener(this);
        sendMsgButton.setOnClickListener(this);
    }

    /**
     * 绑定相册的详情到相册详情界面（头部与“更多”按钮）
     */
    private void bindAlbumDetail() {
        ImageView userHeadView = (ImageView) headerView
                .findViewById(R.id.headview_iv);
        TextView nickNameTextView = (TextView) headerView
                .findViewById(R.id.nick_name_tv);
        ImageView albumTextView = (ImageView) headerView
                .findViewById(R.id.album_iv);
        TextView dateTextView = (TextView) headerView
                .findViewById(R.id.date_tv);
        TextView commentTextView = (TextView) headerView
                .findViewById(R.id.comment_tv);
        RelativeLayout deleteLayout = (RelativeLayout) headerView
                .findViewById(R.id.delete_layout);
        deleteLayout.setOnClickListener(this);

        loadImage(0, userHeadView, album.getHeadImageUrl(), true);
        loadImage(0, albumTextView, album.getImageUrl(), false);

        nickNameTextView.setText(album.getNickName());

        dateTextView.setText(album.getDate());
        commentTextView.setText(R.string.comment_str);

        // The delete button shows only when the signed-in user owns the album.
        if (currentUserId != null && currentUserId.equals(album.getUserId())) {
            deleteLayout.setVisibility(View.VISIBLE);
            deleteLayout.setOnClickListener(this);
        } else {
            deleteLayout.setVisibility(View.GONE);
        }

        refreshThumbCounts();

        bottomCommentLayout.setVisibility(View.VISIBLE);

        // Tapping a user in the grid opens that user's space page, with the index checked against
        // the list size first.
        if (zanUserGrid != null) {
            zanUserAdapter = new ZanUserAdapter(
                    AlbumThumbCommentDetailActivity.this, zanUserGrid,
                    thumbUpUsers);
            zanUserGrid.setAdapter(zanUserAdapter);
            zanUserGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int x, long y) {
                    if (thumbUpUsers != null && thumbUpUsers.size() > x) {
                        String currentUserId = thumbUpUsers.get(x).getUserId();
                        UserSpaceInfoActivity.start(
                                AlbumThumbCommentDetailActivity.this, currentUserId);
                    }
                }
            });
        }

        if (listView != null) {
            // The header goes in before setAdapter, which older Android releases require, and
            // becomes row 0; the footer is added last so onScrollStateChanged can recognise it as
            // the final row.
            listView.addHeaderView(headerView);
            commentAdapter = new CommentAdapter(this, listView, comments, this);
            listView.setAdapter(commentAdapter);
            listView.addFooterView(footerView);
            listView.setOnScrollListener(this);
            listView.setOnItemClickListener(this);
        }

        // Starts the thumb-user load and the first comment page; neither waits for the other, and
        // both read album, which is set at this point.
        WeakAsyncTask.Companion.<AlbumThumbCommentDetailActivity, Message>with(this)
                .doInBackground(activity -> loadThumbUsersInBackground(activity))
                .onResult((activity, msg) -> handleCommentListResult(activity, msg))
                .execute();

        reloadComments();
    }

    /**
     * 获取点赞用户列表
     */
    private static void handleCommentListResult(
            AlbumThumbCommentDetailActivity activity, Message message) {
        if (activity.isFinishing() || activity.destroyed) {
            return;
        }
        activity.dismissProgress();
        activity.handleMessage(message);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.album_thumb_comment_layout);

        ImmersionBar.with(this).keyboardEnable(true)
                .init();

        if (getIntent().hasExtra("albumId")) {
            albumId = getIntent().getStringExtra("albumId");
        }

        if (getIntent().hasExtra("album")) {
            album = (AlbumPhoto) getIntent().getSerializableExtra("album");
        }

        // position identifies the album in the caller's list and is returned by both finish paths;
        // it is -1 when the extra is absent.
        position = getIntent().getIntExtra("position", -1);

        // The lists must exist before bindAlbumDetail builds the adapters and before any task
        // result is appended.
        thumbUpUsers = new ArrayList<AlbumComment>();
        comments = new ArrayList<AlbumComment>();

        progressLayout = (LinearLayout) findViewById(R.id.progress);
        listView = (ListView) findViewById(R.id.listView);
        listView.setVisibility(View.VISIBLE);

        currentUserId = UserSession.getInstance().getUserId();

        initTitleBar();
        initFooterView();
        initHeaderView();
        listenSoftKeyboard();

        // A passed album is shown at once; an id alone triggers loadAlbumTask, and with neither
        // extra nothing is loaded and the input bar stays hidden.
        if (album != null) {
            bindAlbumDetail();
        } else if (albumId != null) {
            WeakAsyncTask.Companion.<AlbumThumbCommentDetailActivity, Message>with(this)
                    .doInBackground(activity -> loadAlbumInBackground(activity))
                    .onResult((activity, msg) -> handleAlbumResult(activity, msg))
                    .execute();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppUtils.unbindLayout(findViewById(R.id.rootLayout));

        // After this the lists are null; the result handlers test isFinishing and destroyed before
        // handleMessage reads them.
        if (thumbUpUsers != null) {
            thumbUpUsers.clear();
            thumbUpUsers = null;
        }

        if (comments != null) {
            comments.clear();
            comments = null;
        }
    }

    /**
     * 获取评论列表
     */
    private Message loadCommentsTask() {
        Message msg = Message.obtain();
        msg.what = -1000;

        if (commentApi == null) {
            commentApi = new AlbumManager();
        }

        try {
            List<AlbumComment> ret = commentApi.getComments(album.getId(),
                    commentPage);
            if (null != ret) {
                // hasMore is read from the shared commentApi right after getComments, so it
                // reflects this call; once false, the footer hides and scroll paging stops.
                if (!commentApi.hasMore) {
                    allCommentsLoaded = true;
                }
                // Keeps the stored count at least the size of the returned page: a count of 3 with
                // a 10-row page becomes 10. An empty first page sets it to 0, which hides the
                // comment counter.
                if (album.getCommentCount() < ret.size()) {
                    album.setCommentCount(ret.size());
                } else {
                    if (commentPage == 1 && ret.size() <= 0) {
                        album.setCommentCount(0);
                    }
                }

                // Code 5 carries the page; a null result or DataException gives code 6 and the
                // fail toast, a NetworkException gives -1 and the network toast.
                msg.what = codeFive;
                msg.obj = ret;
            } else {
                msg.what = codeSix;
            }

        } catch (DataException e) {
            e.printStackTrace();
            msg.what = codeSix;
        } catch (NetworkException e) {
            e.printStackTrace();
            msg.what = -1;
        }
        return msg;
    }

    /**
     * 获取点赞用户列表
     */
    private Message loadThumbUsersTask() {
        Message msg = Message.obtain();
        msg.what = -1000;

        if (commentApi == null) {
            commentApi = new AlbumManager();
        }

        try {
            // Asks for page zanPage of the album's thumb-up users; code 3 carries the list, while
            // code 4 has no case in handleMessage and only hides progress.
            List<AlbumComment> ret = commentApi.getThumbUpUsers(album.getId(),
                    zanPage);
            if (null != ret) {
                msg.what = codeThree;
                msg.obj = ret;
            } else {
                msg.what = codeFour;
            }

        } catch (DataException e) {
            e.printStackTrace();
            msg.what = codeFour;
        } catch (NetworkException e) {
            e.printStackTrace();
            msg.what = -1;
        }
        return msg;
    }

    /**
     * 点赞
     */
    protected Message thumbUpTask() {
        Message msg = Message.obtain();
        msg.what = -1000;

        if (commentApi == null) {
            commentApi = new AlbumManager();
        }

        try {
            // The return value maps to codes: 0 gives 9 (success), 3 gives 11 (cant_thumb_up_again
            // toast), 4 gives 1 (the same photo_not_found toast as a missing album); any other
            // value keeps -1000.
            int ok = commentApi.thumbUp(album.getId(),
                    currentUserId, album);
            if (ok == 0) {
                msg.what = codeNine;
            } else if (ok == 3) {
                msg.what = codeEleven;
            } else if (ok == 4) {
                msg.what = codeOne;
            }
        } catch (DataException e) {
            e.printStackTrace();
            msg.what = codeTen;
        } catch (NetworkException e) {
            e.printStackTrace();
            msg.what = -1;
        }

        return msg;
    }

    private Message cancelThumbUpTask() {
        Message msg = Message.obtain();
        msg.what = -1000;

        if (commentApi == null) {
            commentApi = new AlbumManager();
        }

        try {
            int ret = commentApi.cancelThumbUp(album.getId(),
                    currentUserId, album);
            // 0 gives code 12 and 5 gives code 14 with the not_thumb_up_yet toast; other values
            // keep -1000 and only hide progress.
            if (ret == 0) {
                msg.what = codeTwelve;
            } else if (ret == 5) {
                msg.what = codeFourteen;
            }
        } catch (DataException e) {
            e.printStackTrace();
            msg.what = codeThirteen;
        } catch (NetworkException e) {
            e.printStackTrace();
            msg.what = -1;
        }
        return msg;
    }

    /**
     * 发表评论或回复评论，提交数据到服务器
     */
    private Message publishOrReplyTask(int commentType, int replyPosition,
                                       String newCommentText) {
        Message msg = Message.obtain();

        msg.what = -1000;

        if (commentApi == null) {
            commentApi = new AlbumManager();
        }

        try {
            // With no album or an invalid reply target, no request is sent and -1000 is returned;
            // a nonzero server result also keeps -1000, so only a DataException yields code 16.
            if (album != null) {
                if (commentType == 0) {
                    // 评论
                    int ret = commentApi.publishComment(currentUserId,
                            album.getId(), newCommentText);
                    if (ret == 0) {
                        msg.what = codeFifteen;
                    }
                } else if (commentType == 1 && replyPosition >= 0
                        && comments != null && comments.size() > replyPosition) {
                    // 回复
                    AlbumComment ac = comments.get(replyPosition);
                    // The reply goes against the target comment's id and its author's id, looked
                    // up by the replyPosition captured when the send started.
                    int ret = commentApi.replyComment(currentUserId,
                            album.getId(), ac.getId(),
                            ac.getUserId(), newCommentText);
                    if (ret == 0) {
                        msg.what = codeSeventeen;
                    }
                }
            }
        } catch (NetworkException e) {
            e.printStackTrace();
            // 网络异常
            msg.what = -1;
        } catch (DataException e) {
            e.printStackTrace();
            msg.what = codeSixteen;
        }

        return msg;
    }

    /**
     * 获取相册详情
     */
    private Message loadAlbumTask() {
        Message msg = Message.obtain();
        msg.what = -1000;

        if (commentApi == null) {
            commentApi = new AlbumManager();
        }

        try {
            // loadAlbum fills the new AlbumPhoto passed in; status 0 returns it as code 0, status
            // 1 gives code 1, and any other status or a DataException gives code 2, which has no
            // case in handleMessage.
            AlbumPhoto ret = new AlbumPhoto();
            int status = commentApi.loadAlbum(albumId, currentUserId, ret);
            if (status == statusZero) {
                msg.what = codeZero;
                msg.obj = ret;
            } else if (status == statusOne) {
                msg.what = codeOne;
            } else {
                msg.what = codeTwo;
            }
        } catch (DataException e) {
            e.printStackTrace();
            msg.what = codeTwo;
        } catch (NetworkException e) {
            e.printStackTrace();
            msg.what = -1;
        }

        return msg;
    }

    /**
     * 显示评论编辑框
     */
    private void showCommentInput(String hintText) {
        cancelCommentLayout.setVisibility(View.VISIBLE);
        commentEdit.setHint(hintText);
        // requestFocus fires the focus listener, which leaves the input alone because commentType
        // is already set; the soft keyboard then opens for the edit box.
        commentEdit.requestFocus();
        KeyboardUtil.showSoftInput(commentEdit, this);
    }

    /**
     * 加载评论列表
     */
    private void reloadComments() {
        // Loads page commentPage; handleMessage appends the result, so callers wanting a fresh
        // list clear comments and reset commentPage first, as the code 15/17 branch does.
        WeakAsyncTask.Companion.<AlbumThumbCommentDetailActivity, Message>with(this)
                .doInBackground(activity -> loadCommentsInBackground(activity))
                .onResult((activity, msg) -> handleCommentsResult(activity, msg))
                .execute();
    }

    /**
     * 创建操作菜单条目
     */
    private ArrayList<MenuItem> buildMenuItems(int menuCreateType) {
        ArrayList<MenuItem> items = new ArrayList<MenuItem>();
        // Ids 0 and 1 form the own-comment menu, 2 is reply, 3 delete and 4 report, and
        // onItemSelected dispatches on them. Type 0 is the user's own comment, 1 another user's
        // comment on the user's own album, 2 any other comment.
        if (0 == menuCreateType) {
            items.add(new MenuItem(0, "删除我的评论", codeFourteen));
            items.add(new MenuItem(1, "删除"));
        } else if (1 == menuCreateType) {
            items.add(new MenuItem(2, "回复"));
            items.add(new MenuItem(3, "删除"));
        } else if (2 == menuCreateType) {
            items.add(new MenuItem(2, "回复"));
            items.add(new MenuItem(4, "举报"));
        }

        return items;
    }

    @Override
    public void onItemSelected(int id) {
        // Every action works on replyPosition, set when the menu was opened by onCommentAction or
        // onItemClick.
        switch (id) {
            case 2:// 回复
                startReplyInput();
                break;
            case 1:
            case 3: // 删除评论
                // Ids 1 and 3 both delete the comment at replyPosition; case 19 then removes it
                // from the list.
                WeakAsyncTask.Companion.<AlbumThumbCommentDetailActivity, Message>with(this)
                        .doInBackground(activity -> deleteCommentInBackground(activity))
                        .onResult((activity, msg) -> handleDeleteCommentResult(activity, msg))
                        .execute();

                break;
            case 4: // 举报
                showReportDialog();
                break;
        }
    }

    @Override
    public void onUserHeadClick(int replyPosition) {
        // Opens the commenter's space page without a login check; the index is checked against the
        // list size first.
        if (comments != null && comments.size() > replyPosition) {
            AlbumComment ac = comments.get(replyPosition);
            UserSpaceInfoActivity.start(this, ac.getUserId());
        }
    }

    @Override
    public void onCommentAction(int newReplyPosition) {
        if (currentUserId == null || currentUserId.trim().length() == 0
                || ("0").equals(currentUserId)) {
            showLoginPage();
            return;
        }
        // Stored before the menu shows so the action chosen later targets this comment.
        replyPosition = newReplyPosition;
        // Picks the menu by ownership, testing own comment first, then album owner, then others;
        // an album owner tapping their own comment therefore gets menu 0, with no reply item.
        if (comments != null && comments.size() > replyPosition) {
            AlbumComment ac = comments.get(replyPosition);
            // 处理点击动作
            if (currentUserId.equals(ac.getUserId())) {
                // 我的评论，可删除。
                showCommentActionMenu(modeZero);
            } else if (currentUserId.equals(album.getUserId())) {
                // 相册是登陆用户发表的，可以删除回复
                showCommentActionMenu(modeOne);
            } else {
                // 回复它人的评论，可被举报
                showCommentActionMenu(modeTwo);
            }
        }
    }

    @Override
    public void finish() {
        // Every normal close returns the album object, which may carry updated thumb and comment
        // counts, with its position in the caller's list; the album-delete branch in handleMessage
        // bypasses this by calling super.finish.
        final Intent intent = new Intent();
        intent.putExtra("album_position", position);
        intent.putExtra("album_from_detail", album);
        setResult(RESULT_OK, intent);
        super.finish();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.delete_layout:
                confirmDeleteAlbum();
                break;
            case R.id.zan_layout:
                toggleThumbUp();
                break;
            case R.id.comment_layout:
                startCommentInput();
                break;
            case R.id.cancelCommentLayout:
                hideCommentInput();
                break;
            case R.id.moreTxt:
                // Manual load: the text hides while the request runs, and the layout stays visible
                // because onScrollStateChanged requires it before loading later pages.
                if (moreTextView.getVisibility() == View.VISIBLE) {
                    reloadComments();
                    // 隐藏按下加载更多
                    moreLayout.setVisibility(View.VISIBLE);
                    moreTextView.setVisibility(View.GONE);
                }
                break;
            case R.id.send_msg_btn:
                // The current field values are passed before hideCommentInput resets them to -1.
                sendComment(commentType, replyPosition, commentEdit.getText()
                        .toString());
                hideCommentInput();
                break;
        }
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event) {
        // Sends when Enter is released; returning false lets the EditText still handle the key.
        if (event.getAction() == KeyEvent.ACTION_UP) {
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                sendComment(commentType, replyPosition, commentEdit.getText()
                        .toString());
                hideCommentInput();
            }
        }
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        if (currentUserId != null && currentUserId.trim().length() > 0) {
            // List position 0 is the header, so the comment index is one less: the first comment
            // at position 1 gives 0, position 0 gives -1, and the footer at comments.size() + 1
            // fails the size check.
            replyPosition = position - 1;
            // Own comments open the delete menu; other comments go straight to reply input, whose
            // own check sends a "0" id to the login page.
            if (position > 0 && comments != null
                    && comments.size() > replyPosition) {
                AlbumComment ac = comments.get(replyPosition);
                // 处理点击动作
                if (currentUserId.equals(ac.getUserId())) {
                    // 我的评论，可删除。
                    showCommentActionMenu(modeZero);
                } else {
                    // 回复它人的评论
                    startReplyInput();
                }
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Scroll paging is skipped while a load is in flight or after the last page.
        if (allCommentsLoaded || loading) {
            return;
        }
        // getCount includes header and footer, so this fires when the footer row is visible: with
        // 10 comments the count is 12 and the last visible position must be 11. Setting loading
        // here blocks repeat requests from later scroll events.
        if (view.getLastVisiblePosition() == view.getCount() - 1
                && moreLayout.getVisibility() == View.VISIBLE) {
            loading = true;
            reloadComments();
        }
    }

    /**
     * Required by OnScrollListener; paging reacts only to scroll state changes.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Makes the box unfocusable and hides the keyboard while paused; onResume restores
        // focusability.
        if (commentEdit != null) {
            // 设置软键盘未显示
            commentEdit.setFocusable(false);
            KeyboardUtil.hideSoftInput(commentEdit, this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The user id is refreshed only when empty or "0". This picks up a login completed on the
        // page opened by showLoginPage.
        if (currentUserId == null || currentUserId.trim().length() == 0
                || ("0").equals(currentUserId)) {
            currentUserId = UserSession.getInstance().getUserId();
        }
        // Restores the focusability removed in onPause so taps can start input again.
        if (commentEdit != null) {
            commentEdit.setFocusable(true);
        }
    }
}
