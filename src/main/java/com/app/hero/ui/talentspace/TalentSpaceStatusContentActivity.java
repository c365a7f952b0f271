/*
 * Shows one status post, or a single comment presented as a post, with a content header and paged
 * comment and repost lists below it. onCreate reads the id, type and optional record from the
 * Intent and builds the header, footer and list. loadStatus then either fetches the record on a
 * WeakAsyncTask or posts code 1 at once. Every loader returns an android.os.Message whose what
 * code goes to handleResult, which binds views, switches tabs, appends pages and applies deletes.
 * The lists, totals, page numbers and end flags are fields written inside the withAsyncExec steps
 * and read by handleResult; loaders capture listType so a result from a tab the user has left is
 * dropped. MusicPlayer state drives the play icons, with this activity registered as playback
 * listener between onResume and onPause.
 */
package com.app.hero.ui.talentspace;

import app.util.AppUtils;
import app.util.DataCache;
import app.util.MessageHelper;
import app.util.SpannableTextFormatter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.chorus.download.UserSession;

import albumdata.AlbumDataModelHolder;

import app.async.WeakAsyncTask;

import app.callback.TaskCallback;

import config.AppConfig;

import image.ImageLoader2;

import com.app.hero.ui.R;
import com.app.hero.ui.album.AlbumThumbCommentDetailActivity;
import com.app.hero.ui.album.song.AlbumDetailActivity;
import com.app.hero.ui.context.SwipeBackActivity;
import com.app.hero.ui.customview.EditLayoutView;
import com.app.hero.ui.live.LiveMainActivity;
import com.app.hero.ui.onlineplayer.OnlinePlayerActivity;
import com.gyf.immersionbar.ImmersionBar;

import player.MusicPlayer;

import link.LinkListener;

import playback.PlaybackListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import app.dialog.ActionMenu;
import app.dialog.ConfirmDialog;
import app.dialog.DialogClickListener;
import app.dialog.ItemSelectListener;
import app.dialog.ReportHelper;

import menu.MenuItem;

import app.login.ActivityNavigator;

import exception.NetworkException;

import adapter.StatusCommentAdapter;

import comment.CommentActionListener;
import feed.StatusApi;

import model.AlbumItem;
import comment.Comment;
import model.CommentPage;
import model.RepostPage;
import model.RepostUser;
import model.ShareParams;
import model.ShareRecord;

import song.RandomSong;

import app.listener.TextListener;

public class TalentSpaceStatusContentActivity extends SwipeBackActivity implements View.OnClickListener, AbsListView.OnScrollListener,
		AdapterView.OnItemLongClickListener, LinkListener, TextListener, PlaybackListener, EditLayoutView.InputListener {

    /**
     * Kind and result codes. resolveStatusKind sets statusKind to typeStatus, typeOther or
     * typeSystem. typeDeleted and typeReported are also the what codes clearShareMessage returns
     * (8 failure, 9 success), and the status type values tested by isHiddenStatus and openAlbum.
     */
    private final int typeNone = -1;
    private final int typeShare = 1;
    private final int typeStatus = 2;
    private final int typeOther = 3;
    private final int typeSystem = 4;
    private final int tabRepost = 5;
    private final int tabComment = 6;
    private final int typeDeleted = 8;
    private final int typeReported = 9;
    /**
     * Placeholder inside the two tab formats; refreshCountTabs swaps it for a total, so with
     * commentTotal 12 the comment tab reads the comment label followed by (12). The repost format
     * has a space before the bracket and the comment format does not.
     */
    private final String countPlaceholder = "num";
    private final String commentCountFormat =  AppUtils.getStringRes(R.string.comment_str) + "(" + countPlaceholder + ")";
    private final String repostCountFormat = AppUtils.getStringRes(R.string.repost_str) + " (" + countPlaceholder + ")";

    private View headerView = null;
    private View userInfoLayout = null;
    private ImageView arrowImg = null;
    private TextView repostBangTv = null;
    private TextView commentBangTv = null;
    private View lineView = null;
    private ImageView repostIcon =null;
    private ImageView commentIcon =null;
    private TextView listViewMsg = null;
    private View footerView = null;
    private LinearLayout moreLayout = null;
    private TextView moreTxt = null;

    /**
     * Which screen variant is shown; it starts as typeStatus and only resolveStatusKind changes
     * it, so a statusType matching no known group keeps this default.
     */
    private int statusKind = typeStatus;

    /**
     * Signed-in user id, re-read from UserSession on every onResume; null or empty means nobody is
     * logged in, and the reply, repost and comment actions then open the login dialog instead.
     */
    private String currentUserId = null;

    private LinearLayout progressLayout = null;
    private TextView netErrorTv = null;
    private TextView titleTv = null;
    private EditLayoutView editLayout = null;
    private ListView listView = null;

    private View functionLayout = null;
    private ImageView leftImg = null;
    private TextView leftTv = null;
    private ImageView rightImg = null;
    private TextView rightTv = null;

    /**
     * Active tab, commentTabId or repostTabId. Loaders capture it before their request and return
     * null when it has changed, and handleResult uses it to pick which list a delete or an end
     * check applies to.
     */
    private int listType = commentTabId;
    /**
     * Index into the active list of the row last long-pressed, already shifted by one for the list
     * header; the menu actions and the delete-success branch of handleResult read it.
     */
    private int selectedPosition = 0;

    private SpannableTextFormatter shareHelper = null;

    private StatusApi statusApi = null;

    private StatusCommentAdapter listAdapter = null;
    /**
     * Blocks a second next-page load while one is running; set in onScrollStateChanged and cleared
     * by codes 3, 5 and 6 in handleResult.
     */
    private boolean loadingMore = false;
    /**
     * Owner id of the shown status, set when code 1 is handled; isOwnStatus compares it with
     * currentUserId to decide whether comment delete is offered.
     */
    private String loginUserId = null;

    private int statusType = 0;//动态类型
    private String statusId = "";//动态id
    /**
     * Rows for the two tabs. Null means not loaded yet, and switchListType fetches in that case;
     * empty means loaded with no rows. First-page loaders clear and refill the same list objects,
     * and the append methods add to them.
     */
    private List<Object> repostList = null;
    private List<Object> commentList = null;
    private ShareRecord status = null;
    /**
     * Set once a page comes back shorter than AppUtils.defaultTextSize, or a total of 1 is fully
     * loaded; while true, onScrollStateChanged starts no further page load for that tab and the
     * footer stays invisible.
     */
    private boolean repostEnd = false;
    private boolean commentEnd = false;

    /**
     * Totals shown in the tab labels; set from each first-page result and lowered locally when a
     * row is deleted.
     */
    private int repostTotal = 0;
    private int commentTotal = 0;

    /**
     * Last page number merged into each list; first-page loaders reset it to 1, next-page loaders
     * request page + 1, and the append methods advance it once that result is handled.
     */
    private int repostPage = 1;
    private int commentPage = 1;

    private int pendingPosition = -1;
    private int pendingCount = 0;

    /**
     * requestRepost doubles as a handleResult case that calls playAllSongs.
     */
    private final int requestRepost = 1818;
    private final int requestComment = 1919;


    private AlbumDataModelHolder playerHelper = null;
    private  ArrayList<AlbumItem> songItems = null;
    /**
     * Share id stamped on each song queued by shareToPlaylist; playSong sets it to the status rec
     * id when an album is played.
     */
    private String sharedStatusId = null;
    /**
     * Callbacks from adapter rows. Tapping a user opens that user's space with a snapshot of this
     * screen. Reply opens the comment input in mode 1 addressed to that comment, or the login
     * dialog when no one is signed in.
     */
    private CommentActionListener commentActionListener = new CommentActionListener() {
        @Override
        public void onUserClick(String userId) {
            statusApi.openUserSpace(TalentSpaceStatusContentActivity.this, userId, statusId, statusType, buildShareParams());
        }
        @Override
        public void onReplyClick(String userId, String nickName, String commentId, int position) {
            if (currentUserId != null && currentUserId.length() > 0) {
                editLayout.showCommentInput(status.getId(), 1, userId, nickName, commentId, TalentSpaceStatusContentActivity.this);
            } else {
                showLoginDialog();
            }
        }
    };

    private ReportHelper replyDialog = null;
    /**
     * Main-looper handler for codes posted directly: 1 from loadStatus, 2 from bindStatusHeader, 3
     * from switchListType. Messages arriving after destroy are dropped so no view is touched after
     * teardown.
     */
    private Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (destroyed) {
                return;
            }
            handleResult(msg);
        }
    };

    /**
     * Checks system types first, then status types, then comment types; a type in none of these
     * groups leaves statusKind unchanged.
     */
    private void resolveStatusKind() {
        if (ShareRecord.isSystemType(statusType)) {
            statusKind = typeSystem;
        } else if (ShareRecord.isStatusType(statusType)) {
            statusKind = typeStatus;
        } else if (ShareRecord.isCommentType(statusType)) {
            statusKind = typeOther;
        }
    }

    /**
     * Reads the extras written by start. A record in the Intent is ignored for comment types, so
     * for those loadStatusMessage always goes through fetchStatus. For other types a non-null
     * record skips the network fetch. statusKind must be resolved here before loadStatus and
     * updateActionBar read it.
     */
    private void readIntentExtras() {
        statusId = getIntent().getStringExtra("statuses_id");
        statusType = getIntent().getIntExtra("statuses_type", 0);
        if (!ShareRecord.isCommentType(statusType)) {
            status = (ShareRecord) getIntent().getSerializableExtra("statuses");
        }
        resolveStatusKind();
    }

    /**
     * The formatter builds the clickable content text and reports user, link and topic taps back
     * through the LinkListener and TextListener methods of this activity.
     */
    private void initHelpers() {
        statusApi = new StatusApi();
        shareHelper = new SpannableTextFormatter();
        shareHelper.setLinkListener(this);
        shareHelper.setTopicListener(this);
    }

    /**
     * Sets the default title, which code 1 later replaces via buildShareTitle, and makes the
     * top-left area close the screen.
     */
    private void initTitleBar() {
        titleTv = (TextView) findViewById(R.id.titleTV);
        titleTv.setText(R.string.share);
        View topLeftView = findViewById(R.id.topLeftLayout);
        topLeftView.setVisibility(View.VISIBLE);
        topLeftView.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
    }

    /**
     * Inflates the list header holding the author row, content block and comment/repost tab bar.
     * The views are kept in fields because refreshCountTabs, updateBangLayout and the handlers
     * update them later.
     */
    private void initHeader() {
        headerView = LayoutInflater.from(this).inflate(R.layout.talent_space_statuses_detail_head_layout, null);
        userInfoLayout = headerView.findViewById(R.id.user_info_layout);
        userInfoLayout.setOnClickListener(this);
        arrowImg = (ImageView) headerView.findViewById(R.id.arrowImg);

        repostBangTv = (TextView)headerView.findViewById(R.id.repostBangTv);
        repostBangTv.setOnClickListener(this);
        commentBangTv = (TextView)headerView.findViewById(R.id.commentBangTv);
        commentBangTv.setOnClickListener(this);

        lineView = headerView.findViewById(R.id.view_line);
        commentIcon = (ImageView)headerView.findViewById(R.id.iv_comment);
        repostIcon = (ImageView)headerView.findViewById(R.id.iv_repost);
        listViewMsg = (TextView) headerView.findViewById(R.id.listViewMsg);
    }

    /**
     * Besides inflating the paging footer, watches the visible window frame to notice the soft
     * keyboard closing.
     */
    private void initFooter() {
        final View rootLayout = findViewById(R.id.rootLayout);
        //监听键盘的弹出与收边
        rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            // lastBottom stays -1 until the first layout pass, which records the frame bottom as
            // both the last and the baseline value and returns.
            int lastBottom = -1;
            int initialBottom = -1;
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
                //获取当前界面可视部分
                if (lastBottom < 0) {
                    initialBottom = lastBottom = r.bottom;
                    return;
                } else {
                    // Passes where the visible bottom has not moved are ignored, so only real
                    // resizes reach the baseline check.
                    if (lastBottom == r.bottom) {
                        return;
                    } else {
                        lastBottom = r.bottom;
                    }
                }
                // Returning to the baseline means the keyboard has gone. For example, a baseline
                // of 1920 that drops to 1100 when the keyboard opens and later returns to 1920
                // hides the input bar.
                if (lastBottom == initialBottom) {
                    if  (editLayout != null) {
                        editLayout.hideInput();
                    }
                }
            }
        });
        // The footer starts with both the spinner row and the retry text hidden; handleResult
        // shows moreLayout once a page has loaded, and moreTxt only after a next-page failure.
        footerView = LayoutInflater.from(this).inflate(R.layout.footer_more_view, null);
        moreLayout = (LinearLayout) footerView.findViewById(R.id.moreLayout);
        moreLayout.setVisibility(View.GONE);
        moreTxt = (TextView) footerView.findViewById(R.id.moreTxt);
        moreTxt.setVisibility(View.GONE);
        moreTxt.setOnClickListener(this);
    }

    /**
     * Must run after initHeader and initFooter because it attaches both of their views to the
     * list.
     */
    private void initViews() {
        editLayout = (EditLayoutView) findViewById(R.id.editlayout);

        listView = (ListView) findViewById(R.id.listView);
        listView.setOnScrollListener(this);
        listView.setOnItemLongClickListener(this);
        // The footer is added as not selectable. Header and footer are attached before setAdapter,
        // which older ListView versions require. The header takes position 0, which is why
        // onItemLongClick subtracts one.
        listView.addFooterView(footerView, null, false);
        // The adapter is created once; onDestroy releases it and sets the field to null, and later
        // helpers check for that.
        if (listAdapter == null){
            listAdapter = new StatusCommentAdapter(this, listView, commentActionListener);
        }
        listView.addHeaderView(headerView);
        listView.setAdapter(listAdapter);

        progressLayout = (LinearLayout) findViewById(R.id.progress);
        netErrorTv = (TextView) findViewById(R.id.netErrorTv);

        functionLayout = findViewById(R.id.functionImgLayout);
        leftImg = (ImageView)findViewById(R.id.leftImg);
        leftTv = (TextView)findViewById(R.id.leftTv);
        rightImg = (ImageView)findViewById(R.id.rightImg);
        rightTv = (TextView)findViewById(R.id.rightTv);

        // Both bottom buttons route through onClick; updateActionBar sets their icons and labels
        // from statusKind.
        LinearLayout leftLayout = (LinearLayout)findViewById(R.id.bottomLeftLayout);
        LinearLayout rightLayout = (LinearLayout)findViewById(R.id.bottomRightLayout);
        leftLayout.setOnClickListener(this);
        rightLayout.setOnClickListener(this);
    }

    /**
     * Reports the comment at selectedPosition. The ReportHelper is created once and reused; it is
     * filled with the reporter, the comment author, the text and the id, then shows its reason
     * dialog. Only the report item of the menu for comments the user neither wrote nor owns
     * reaches this.
     */
    private  void  replyComment(int operate){
        if (replyDialog == null) {
            replyDialog = new ReportHelper(this);
        }
        Comment comment = (Comment)commentList.get(selectedPosition);
        replyDialog.setReportInfo(currentUserId, comment.getUserId(), 1, 0, "0", "0", comment.getContent(), comment.getId());
        replyDialog.showReasonDialog();
    }

    /**
     * Snapshot handed to the StatusApi navigation calls: ids, both lists with their totals, pages
     * and end flags, the active tab, and the first visible row with its top offset, so the scroll
     * position travels with it.
     */
    private ShareParams buildShareParams() {
        ShareParams shareParams = new ShareParams();
        //动态类型
        shareParams.setStatusType(statusType);
        shareParams.setStatusId(statusId);
        //转发
        shareParams.setRepostList(repostList);
        shareParams.setCommentList(commentList);
        shareParams.setStatus(status);
        shareParams.setRepostEnd(repostEnd);
        shareParams.setCommentEnd(commentEnd);
        shareParams.setRepostTotal(repostTotal);
        shareParams.setCommentTotal(commentTotal);
        shareParams.setCommentPage(commentPage);
        shareParams.setRepostPage(repostPage);
        shareParams.setListType(listType);
        shareParams.setFirstVisiblePosition(AppUtils.getFirstVisiblePos(listView));
        shareParams.setFirstItemTop(AppUtils.getFirstItemTop(listView));
        return shareParams;
    }

    /**
     * Only visible comment kinds and status kinds are fetched in the background, with the list
     * hidden behind the progress view until the callback. System kinds and hidden statuses skip
     * the network and post code 1, relying on the record passed in the Intent.
     */
    private void loadStatus() {
        if (!isHiddenStatus() && (statusKind == typeOther || statusKind == typeStatus)) {
            listView.setVisibility(View.GONE);
            progressLayout.setVisibility(View.VISIBLE);
            WeakAsyncTask.Companion.<TalentSpaceStatusContentActivity, Message>with(this).withAsyncExec((activity ->{return activity.loadStatusMessage();})).
                    withCallback((activity,result) ->{
                        // The callback can arrive after the user has left; a finishing or
                        // destroyed activity ignores it.
                        if (activity.isFinishing() || activity.destroyed) {
                            return;
                        }
                        activity.progressLayout.setVisibility(View.GONE);
                        activity.handleResult(result);
                    }).start();

        } else {
            uiHandler.sendEmptyMessage(1);
        }
    }

    /**
     * Looks up a cached local path for the URL and lets the image loader show it, falling back to
     * the default user icon.
     */
    private void loadAvatar(ImageView imgView, String url) {
        DataCache imgCache = DataCache.instance;
        String path = imgCache.getImagePathByUrl(url);
        ImageLoader2.ImageDisplay.display(imgView, url,  path, R.drawable.user_default_icon);
    }

    /**
     * Background step for loadStatus. -1000 is the starting code, which handleResult ignores. It
     * becomes 1 when a record exists, whether passed in or fetched; 2 when the fetch returns null;
     * and -1 on NetworkException.
     */
    private Message loadStatusMessage() {
        Message msg = Message.obtain();
        msg.what = -1000;
        try {
            if (status == null) {
                status = fetchStatus();
            }
            if (status != null) {
                msg.what = 1;
            } else {
                msg.what = 2;
            }
        } catch (NetworkException e) {
            e.printStackTrace();
            msg.what = -1;
        }
        return msg;
    }

    /**
     * For comment kinds, loads the comment and copies its fields into a new ShareRecord so the
     * header code can treat it like a status. The comment's status id becomes the sourceId that
     * deleteStatus and the repost click open, and the type comes from the Intent. Other kinds load
     * the status directly. A null comment yields null, which is reported as code 2.
     */
    private ShareRecord fetchStatus() throws NetworkException {
        ShareRecord record;
        if (statusKind == typeOther) {
            Comment comment = statusApi.getComment(statusId);
            if (comment != null) {
                record = new ShareRecord();
                record.setId(comment.getId());
                record.setUserId(comment.getUserId());
                record.setNickname(comment.getNickname());
                record.setReplyContent(comment.getReplyContent());
                record.setContent(comment.getContent());
                record.setTime(comment.getTime());
                record.setAvatarUrl(comment.getAvatarUrl());
                record.setMentions(comment.getMentions());
                record.setSourceId(comment.getStatusId());
                record.setSourceUserId(comment.getSourceUserId());
                record.setRepostContent(comment.getRepostContent());
                record.setRecId(comment.getRecId());
                record.setRecName(comment.getRecName());
                record.setSongCover(comment.getSongCover());
                record.setLikeCount(comment.getLikeCount());
                record.setSourceNickname(comment.getSourceNickname());
                record.setMediaUrls(comment.getMediaUrls());
                record.setMediaInfo(comment.getMediaInfo());
                record.accessState = comment.accessState;
                record.setStatusType(statusType);
            } else {
                record = null;
            }
        } else {
            record = statusApi.getStatus(statusId);
        }
        return record;
    }

    /**
     * Deletes a repost share of the signed-in user. The progress dialog's cancel action cancels
     * this builder, and the result reaches handleResult as 9 (row removed) or 8 (failure toast).
     */
    private void clearShare(final String shareUrl) {
        WeakAsyncTask.Builder<TalentSpaceStatusContentActivity, Message> builder = WeakAsyncTask.Companion.with(this);
        builder.withPreExecute((TaskCallback<TalentSpaceStatusContentActivity>) activity -> activity.showProgress(() -> builder.cancel()))
                .withAsyncExec(activity -> activity.clearShareMessage(shareUrl))
                .withCallback((activity, result) -> {
                    if (activity.isFinishing() || activity.destroyed) {
                        return;
                    }
                    activity.dismissProgress();
                    activity.handleResult(result);
                }).start();

    }
    /**
     * A service result of 0 counts as success and maps to typeReported (9); any other value maps
     * to typeDeleted (8). NetworkException gives -1, which shows the network error text.
     */
    private Message clearShareMessage(String shareUrl) {
        Message msg = Message.obtain();
        msg.what = -1000;
        try {
            int res = statusApi.deleteShare(currentUserId, shareUrl, "0");
            if (res == 0) {
                msg.what = typeReported;
            } else {
                msg.what = typeDeleted;
            }
        } catch (NetworkException e) {
            e.printStackTrace();
            msg.what = -1;
        }
        return msg;
    }

    /**
     * Same mapping as clearShareMessage, for one comment: 0 from deleteComment is success (9),
     * anything else failure (8), NetworkException -1.
     */
    private Message deleteCommentMessage(String commentId) {
        Message msg = Message.obtain();
        msg.what = -1000;
        try {
            if (statusApi.deleteComment(commentId) == 0) {
                msg.what = 9;
            } else {
                msg.what = 8;
            }
        } catch (NetworkException e) {
            e.printStackTrace();
            msg.what = -1;
        }
        return msg;
    }

    /**
     * Refreshes both tabs at once: shows the loading text, runs loadCommentsMessage and hands its
     * code to handleResult. Called after code 1 for visible statuses and from
     * scheduleDelayedRefresh.
     */
    private void  loadRepostList(){
        WeakAsyncTask.Builder<TalentSpaceStatusContentActivity, Message> builder = WeakAsyncTask.Companion.with(this);
        builder.withPreExecute(activity -> activity.showLoadingView())
                .withAsyncExec(activity -> activity.loadCommentsMessage())
                .withCallback((activity, result) -> {
                    if (activity.isFinishing() || activity.destroyed) {
                        return;
                    }
                    activity.hideErrorView();
                    activity.handleResult(result);
                }).start();
    }

    /**
     * Loads page one of comments and of reposts together, resetting both page counters and end
     * flags first. Lists are refilled in place or created on first use, and a null result leaves
     * that list and total untouched. The tab is captured at the start; if it changes during the
     * requests the method returns null and handleResult does nothing, though the lists were
     * already refilled. Success is 3 and NetworkException is 4.
     */
    private Message loadCommentsMessage() {
        Message msg = Message.obtain();
        msg.what = -1000;
        // Local id shadowing the field; it stays empty when no record is loaded, and the record's
        // own id is used otherwise.
        String statusId = "";
        CommentPage resultComment;
        RepostPage resultRepost;
        final int currentType = listType;
        try {
            repostEnd = false;
            repostPage = 1;
            commentEnd = false;
            commentPage = 1;
            if (status != null) {
                statusId = status.getId();
            }
            // AppUtils.defaultTextSize is passed as the page size here, and the same value is
            // compared with result sizes in handleResult and the append methods to detect the last
            // page.
            resultComment = statusApi.getComments(statusId, commentPage, AppUtils.defaultTextSize);
            resultRepost = statusApi.getReposts(statusId, repostPage, AppUtils.defaultTextSize);
            if (resultRepost != null) {
                 repostTotal = resultRepost.getTotal();
                if (repostList != null) {
                    repostList.clear();
                } else {
                    repostList = new ArrayList<Object>();
                }
                repostList.addAll(resultRepost.getReposts());
            }

            if (resultComment != null) {
                commentTotal = resultComment.getTotal();
                if (commentList != null) {
                    commentList.clear();
                } else {
                    commentList = new ArrayList<Object>();
                }
                // A null or empty comment page leaves the list empty but non-null, which
                // showListContent turns into the no-comment text.
                if (resultComment.getComments() != null && resultComment.getComments().size() > 0) {
                    commentList.addAll(resultComment.getComments());
                }
            }

            if (listType != currentType) {
                return null;
            }
            msg.what = 3;
        } catch (NetworkException e) {
            e.printStackTrace();
            if (listType != currentType) {
                return null;
            }
            msg.what = 4;
        }
        return msg;
    }



    /**
     * Handles the bottom-left button after onClick has checked login. For a single comment it
     * opens the source status detail, or shows a warning when the repost text contains the
     * deleted-original marker. Otherwise it opens the repost input in mode 3 for this status,
     * passing true when the status carries non-blank repost text.
     */
    private void deleteStatus() {
        if (status == null) {
            return;
        }
        if (statusKind == typeOther) {
            if (status.getRepostContent() != null && status.getRepostContent().contains(AppUtils.getStringRes(R.string.del_org_share))){
                MessageHelper.showWarningToast(AppUtils.getStringRes(R.string.org_share_del_no_look_detail));
            }else{
                statusApi.openStatusDetail(this, status.getSourceId(), typeSystem, statusId, statusType, buildShareParams());
            }
        } else {
            if (status.getRepostContent() != null && status.getRepostContent().trim().length() > 0) {
                editLayout.showRepostInput(status.getId(), 3, status.getNickname(), status.getContent(), true, this);
            } else {
                editLayout.showRepostInput(status.getId(), 3, status.getNickname(), status.getContent(), false, this);
            }
        }
    }

    /**
     * Handles the bottom-right button after onClick has checked login. For a single comment it
     * opens a mode 1 reply aimed at that comment under its source status; otherwise it opens a
     * mode 2 comment on this status.
     */
    private void toggleFavorite() {
        if (status == null) {
            return;
        }
        if (statusKind == typeOther) {
            editLayout.showCommentInput(status.getSourceId(), 1, status.getId(), status.getNickname(), status.getContent(), this);
        } else {
            if (status != null) {
                editLayout.showCommentInput(status.getId(), 2, status.getId(), null, null, this);
            }
        }
    }

    /**
     * Page one of comments only, used when the comment tab is opened before its list exists. It
     * uses the same reset, stale-tab check and codes 3 and 4 as loadCommentsMessage.
     */
    private Message loadCommentPage() {
        Message msg = Message.obtain();
        msg.what = -1000;
        CommentPage result;
        final int currentType = listType;
        try {
            commentEnd = false;
            commentPage = 1;
            result = statusApi.getComments(status.getId(), commentPage, AppUtils.defaultTextSize);
            if (result != null) {
                commentTotal = result.getTotal();
                if (commentList != null) {
                    commentList.clear();
                } else {
                    commentList = new ArrayList<Object>();
                }
                if (result.getComments() != null && result.getComments().size() > 0) {
                    commentList.addAll(result.getComments());
                }
            }
            if (listType != currentType) {
                return null;
            }
            msg.what = 3;
        } catch (NetworkException e) {
            e.printStackTrace();
            if (listType != currentType) {
                return null;
            }
            msg.what = 4;
        }
        return msg;
    }

    /**
     * Repost counterpart of loadCommentPage, used when the repost tab is opened before its list
     * exists.
     */
    private Message loadRepostPage() {
        Message msg = Message.obtain();
        msg.what = -1000;
        RepostPage result;
        final int currentType = listType;
        try {
            repostEnd = false;
            repostPage = 1;
            result = statusApi.getReposts(status.getId(), repostPage, AppUtils.defaultTextSize);
            if (result != null) {
                repostTotal = result.getTotal();
                if (repostList != null) {
                    repostList.clear();
                } else {
                    repostList = new ArrayList<Object>();
                }
                repostList.addAll(result.getReposts());
            }
            if (listType != currentType) {
                return null;
            }
            msg.what = 3;
        } catch (NetworkException e) {
            e.printStackTrace();
            if (listType != currentType) {
                return null;
            }
            msg.what = 4;
        }
        return msg;
    }

    /**
     * Choosing the current tab does nothing. The labels update at once. A list already loaded is
     * redisplayed through code 3, which also recomputes its end flag; a null list is fetched first
     * while the loading text shows.
     */
    private void switchListType(int newType) {
        if (newType == listType) {
            return;
        }
        listType = newType;
        refreshCountTabs();
        if (listType == commentTabId) {
            if (commentList != null) {
                uiHandler.sendEmptyMessage(3);
            } else {
                WeakAsyncTask.Builder<TalentSpaceStatusContentActivity, Message> builder = WeakAsyncTask.Companion.with(this);
                builder.withPreExecute(activity -> {
                     activity.showLoadingView();
                })
                        .withAsyncExec(activity -> {
                          return activity.loadCommentPage();
                        })
                        .withCallback((activity, result) -> {
                            if (activity.isFinishing() || activity.destroyed) {
                                return;
                            }
                            activity.hideErrorView();
                            activity.handleResult(result);
                        }).start();
            }
        } else {
            if (repostList != null) {
                uiHandler.sendEmptyMessage(3);
            } else {
                WeakAsyncTask.Builder<TalentSpaceStatusContentActivity, Message> builder = WeakAsyncTask.Companion.with(this);
                builder.withPreExecute(activity -> {
                    activity.showLoadingView();
                })
                        .withAsyncExec(activity -> {
                          return  activity.loadRepostPage();
                        })
                        .withCallback((activity, result) -> {
                    if (activity.isFinishing() || activity.destroyed) {
                        return;
                    }
                    activity.hideErrorView();
                    activity.handleResult(result);
                }).start();
            }
        }
    }

    /**
     * Writes both totals into the labels, then gives the selected tab one text color and its icon,
     * and the other tab a second color with its icon hidden.
     */
    private void refreshCountTabs() {
        commentBangTv.setText(commentCountFormat.replace(countPlaceholder, "" + commentTotal));
        repostBangTv.setText(repostCountFormat.replace(countPlaceholder, "" + repostTotal));
        if (listType == commentTabId) {
            commentBangTv.setTextColor(-13421773);
            repostBangTv.setTextColor(-6710887);
            lineView.setVisibility(View.VISIBLE);
            commentIcon.setVisibility(View.VISIBLE);
            repostIcon.setVisibility(View.GONE);
        } else {
            commentBangTv.setTextColor(-6710887);
            repostBangTv.setTextColor(-13421773);
            lineView.setVisibility(View.VISIBLE);
            repostIcon.setVisibility(View.VISIBLE);
            commentIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Opens the reply input in mode 1 for the comment at selectedPosition, under that comment's
     * status, or the login dialog when nobody is signed in.
     */
    private void  copyComment() {
        if (currentUserId != null && currentUserId.length() > 0) {
            Comment comment = (Comment)commentList.get(selectedPosition);
            editLayout.showCommentInput(comment.getStatusId(), 1, comment.getId(), comment.getNickname(), comment.getContent(), this);
        } else {
            showLoginDialog();
        }
    }

    /**
     * Opens the repost input in mode 3 for the repost row at selectedPosition, flagged as carrying
     * repost text, or the login dialog when nobody is signed in.
     */
    private void deleteComment() {
        if (currentUserId != null && currentUserId.length() > 0) {
            RepostUser user = (RepostUser)repostList.get(selectedPosition);
            editLayout.showRepostInput(user.getId(), 3, user.getNickname(), user.getContent(), true, this);
        } else {
            showLoginDialog();
        }
    }


    /**
     * Queues every song in songItems as a fresh playlist. Each song is tagged with sharedStatusId
     * and, when a record is loaded, the status owner's id, nickname and cover. Nothing happens
     * when songItems is null or empty.
     */
    private void shareToPlaylist() {
        if (songItems != null && songItems.size() > 0) {
            final ArrayList<RandomSong> songList = new ArrayList<RandomSong>();
            for (int i = 0; i < songItems.size(); i++) {
                RandomSong song = songItems.get(i).getSong();
                song.shareId = sharedStatusId;
                if (status != null) {
                    song.setUserId(status.getUserId());
                    song.setNickname(status.getNickname());
                    song.setCover(status.getSongCover());
                }
                songList.add(song);
            }
            MusicPlayer.getInstance().clearPlaylist();
            MusicPlayer.getInstance().playList(this, songList, false);
        }
    }

    /**
     * If the playing song's shareId equals this status's rec id, state 2 (the state in which
     * bindPlayState shows the pause icon) pauses, state 4 is left alone, and any other state
     * requeues the songs. A different song, or none, always requeues.
     */
    private void playAllSongs() {
        RandomSong currentSong = MusicPlayer.getInstance().getCurrentSong();
        String playingShareId = currentSong != null ? currentSong.shareId : null;
        String recId = status.getRecId();
        if (recId != null && recId.equals(playingShareId)) {
            if (MusicPlayer.getInstance().getState() == 2) {
                MusicPlayer.getInstance().pausePlaylist();
            } else {
                if (MusicPlayer.getInstance().getState() == 4) {
                    return;
                }
                shareToPlaylist();
            }
        } else {
            shareToPlaylist();
        }
    }

    /**
     * The album owner is the status user for types 4 and 8 and the source user otherwise, the same
     * choice playSong makes.
     */
    private void  openAlbum() {
        Intent intent = new Intent(this, AlbumDetailActivity.class);
        String userId = "";
        if (status.getType() == typeSystem || status.getType() == typeDeleted) {
            userId = status.getUserId();
        } else {
            userId = status.getSourceUserId();
        }
        intent.putExtra("userId", userId);
        intent.putExtra("albumId", status.getRecId());
        startActivity(intent);
    }

    /**
     * Button value 1 leads to openLogin; any other value just closes the dialog.
     */
    private void showLoginDialog() {
        ConfirmDialog dialog = new ConfirmDialog(this, new DialogClickListener() {
            @Override
            public void onClick(int value) {
                if (value == 1) {
                    openLogin();
                }
            }
        });
        dialog.setTitle(AppUtils.getStringRes(R.string.dia_prompt_str));
        dialog.setMessage(AppUtils.getStringRes(R.string.please_login_account));
        dialog.setButtons(AppUtils.getStringRes(R.string.dia_ok_str), getResources().getString(R.string.dia_cancel_str));
        dialog.show();
    }

    /**
     * Starts the login flow through ActivityNavigator with start_activity_state set to true.
     */
    private void openLogin() {
        Bundle bd = new Bundle();
        bd.putBoolean("start_activity_state", true);
        ActivityNavigator navigator = new ActivityNavigator(this);
        navigator.setExtras(bd);
        navigator.start(false);
    }

    /**
     * Shows the pause icon only when this id is playing in state 2. The id is matched against
     * MusicPlayer.shareSongId (set by playSong for albums) or against the current song's id; every
     * other case shows the play icon.
     */
    private void bindPlayState(ImageView stateView, String shareSongId) {
        RandomSong currentSong = null;
        String shareSongPlaying = MusicPlayer.getInstance().shareSongId;
        if (shareSongId != null && shareSongId.equals(shareSongPlaying)) {
            if (MusicPlayer.getInstance().getState() == 2) {
                stateView.setBackgroundResource(R.drawable.song_pause);
            } else {
                stateView.setBackgroundResource(R.drawable.song_play);
            }
        } else {
            currentSong = MusicPlayer.getInstance().getCurrentSong();
            if (currentSong != null && shareSongId != null && shareSongId.equals(currentSong.getId())) {
                if (MusicPlayer.getInstance().getState() == 2) {
                    stateView.setBackgroundResource(R.drawable.song_pause);
                } else {
                    stateView.setBackgroundResource(R.drawable.song_play);
                }
            } else {
                stateView.setBackgroundResource(R.drawable.song_play);
            }
        }
    }

    /**
     * Re-syncs the header play icon after playback changes. Records with repost text use the icon
     * inside the repost block, others the top-level one. Either icon is only touched when both rec
     * id and rec name are present, which mirrors the visibility rules of bindStatusContent.
     */
    private void refreshPlayStates() {
        String shareId;
        String shareName;
        if (status == null) {
            return;
        }
        shareId = status.getRepostContent();
        // 有转发
        if (shareId != null && shareId.length() > 0) {
            shareId = status.getRecId();
            shareName = status.getRecName();
            if (shareId != null && shareId.trim().length() > 0
                    && shareName != null && shareName.length() > 0) {
                ImageView repostSong = (ImageView) headerView.findViewById(R.id.replyRecPlayeStateView);
                bindPlayState(repostSong, shareId);
            }
            //无转发
        } else {
            shareId = status.getRecId();
            shareName = status.getRecName();
            if (shareId != null && shareId.trim().length() > 0
                    && shareName != null && shareName.length() > 0) {
                ImageView stateView = (ImageView) headerView.findViewById(R.id.recPlayStateView);
                bindPlayState(stateView, shareId);
            }
        }
    }

    /**
     * Fills the content block of the header. Album records get a smaller song-name font and show
     * song count and pet count, which songs hide. When the record carries repost text, the repost
     * block is shown instead of the top-level rec block. Either block's song row appears only when
     * rec id and rec name are non-blank.
     */
    private void bindStatusContent() {
        TextView textView = (TextView) headerView.findViewById(R.id.content);
        LinearLayout recLayout = (LinearLayout) headerView.findViewById(R.id.recLayout);
        ImageView recImg = (ImageView) headerView.findViewById(R.id.recIconView);
        ImageView recSongState = (ImageView) headerView.findViewById(R.id.recPlayStateView);
        TextView recSongName = (TextView) headerView.findViewById(R.id.recSognNameView);
        TextView recZanCount = (TextView) headerView.findViewById(R.id.recZanCountView);
        TextView recListerenCount = (TextView) headerView.findViewById(R.id.recListerenCountView);
        TextView recSongNum = (TextView) headerView.findViewById(R.id.recSongNumView);
        TextView recPetCount = (TextView) headerView.findViewById(R.id.recPetCountView);
        ImageView recPetIv = (ImageView) headerView.findViewById(R.id.recPetIv);
        ImageView recSongLockIv = (ImageView) headerView.findViewById(R.id.recSongLockIv);

        LinearLayout replyLayout = (LinearLayout) headerView.findViewById(R.id.replyLayout);//转发
        TextView repostView = (TextView) headerView.findViewById(R.id.repost);
        repostView.setOnClickListener(this);

        LinearLayout replyRecLayout = (LinearLayout) headerView.findViewById(R.id.replyRecLayout);
        ImageView replyRecImg = (ImageView) headerView.findViewById(R.id.replyRecView);
        ImageView replyRecPlayState = (ImageView) headerView.findViewById(R.id.replyRecPlayeStateView);
        TextView replyRecSongName = (TextView) headerView.findViewById(R.id.replyRecSognNameView);
        TextView replyRecZanCount = (TextView) headerView.findViewById(R.id.replyRecZanCountView);
        TextView replyRecListerenCount = (TextView) headerView.findViewById(R.id.replyRecListerenCountView);
        TextView replyRecSongNum = (TextView) headerView.findViewById(R.id.replyRecSongNumView);
        TextView replyRecPetCount = (TextView) headerView.findViewById(R.id.replyRecPetCountView);
        ImageView replyPetIv = (ImageView) headerView.findViewById(R.id.replyPetIv);
        ImageView replyRecSongLockIv = (ImageView) headerView.findViewById(R.id.replyRecSongLockIv);


        if (status != null && status.isAlbum()) {
            recSongName.setTextSize(12);
            replyRecSongName.setTextSize(12);
        } else {
            recSongName.setTextSize(14);
            replyRecSongName.setTextSize(14);
        }

        if (status != null && status.isAlbum()) {
            recSongNum.setVisibility(View.VISIBLE);
            recPetIv.setVisibility(View.VISIBLE);
            recPetCount.setVisibility(View.VISIBLE);
            replyRecSongNum.setVisibility(View.VISIBLE);
            replyPetIv.setVisibility(View.VISIBLE);
            replyRecPetCount.setVisibility(View.VISIBLE);
            recSongNum.setText("共" + status.getSongCount() + "歌曲");
            replyRecSongNum.setText("共" + status.getSongCount() + "歌曲");
            recPetCount.setText(String.valueOf(status.getPetCount()));
            replyRecPetCount.setText(String.valueOf(status.getPetCount()));
        } else {
            recSongNum.setVisibility(View.GONE);
            recPetIv.setVisibility(View.GONE);
            recPetCount.setVisibility(View.GONE);
            replyRecSongNum.setVisibility(View.GONE);
            replyPetIv.setVisibility(View.GONE);
            replyRecPetCount.setVisibility(View.GONE);
        }
        // LinkMovementMethod lets the spans built by shareHelper receive taps.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setText(shareHelper.buildCommentText(status.getContent(),false,status.getMentions(),2,status.getMediaUrls(),0,0,status.getMediaInfo()));
        String replyStr = status.getRepostContent();
        String replyName = status.getSourceNickname();
        String replyuId = status.getSourceUserId();

        //如果转发存在
        if (replyStr != null && replyStr.length() > 0) {
            // For non-comment types with repost text, the own text is re-rendered in mode 6
            // without media, and the media are rendered with the repost text below instead.
            if(status.getType()!=typeOther) {
                textView.setText(shareHelper.buildCommentText(status.getContent(), false, status.getMentions(), 6, null, 0, 0, null));
            }
            replyLayout.setVisibility(View.VISIBLE);//转发
            // accessState 0 shows the lock icon on the shared song.
            if(status.accessState==0){
                replyRecSongLockIv.setVisibility(View.VISIBLE);
            }else{
                replyRecSongLockIv.setVisibility(View.GONE);
            }
            repostView.setMovementMethod(LinkMovementMethod.getInstance());
            repostView.setText(shareHelper.buildCommentText(replyStr, false, status.getMentions(), 2, status.getMediaUrls(),0,0,status.getMediaInfo()));
            recLayout.setVisibility(View.GONE);
            final String recId = status.getRecId();
            final String recName = status.getRecName();
            if ((recId != null && recId.trim().length() > 0) && (recName != null && recName.length() > 0)) {
                replyRecLayout.setVisibility(View.VISIBLE);
                String portraitUrl = null;
                // Albums use the album cover, songs the song cover.
                portraitUrl = (status.isAlbum()) ? status.getAlbumCover() : status.getSongCover();
                loadAvatar(replyRecImg, portraitUrl);
                bindPlayState(replyRecPlayState, recId);
                replyRecSongName.setText(recName);
                replyRecZanCount.setText("" + status.getLikeCount());
                replyRecListerenCount.setText("" + status.getListenCount());
                // The play icon and the rest of the block act separately: the icon plays or
                // toggles, and the block opens the album or song page.
                replyRecPlayState.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        playSong(recId);
                    }
                });
                replyRecLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (status.isAlbum()) {
                            openAlbum();
                        } else {
                            openSong(recId);
                        }
                    }
                });
            } else {
                replyRecLayout.setVisibility(View.GONE);
            }
        } else {//只有动态信息 没有第二次转发
            // No repost text: the repost block is hidden and the rec block under the content gets
            // the same treatment as above.
            replyLayout.setVisibility(View.GONE);
            final String recId = status.getRecId();
            final String recName = status.getRecName();
            if ((recId != null && recId.trim().length() > 0) && (recName != null && recName.length() > 0)) {
                recLayout.setVisibility(View.VISIBLE);
                if(status.accessState==0){
                    recSongLockIv.setVisibility(View.VISIBLE);
                }else{
                    recSongLockIv.setVisibility(View.GONE);
                }
                String portraitUrl = null;
                portraitUrl = (status.isAlbum()) ? status.getAlbumCover() : status.getSongCover();
                loadAvatar(recImg,portraitUrl);
                bindPlayState(recSongState, recId);
                recSongName.setText(recName);
                recZanCount.setText("" + status.getLikeCount());
                recListerenCount.setText("" + status.getListenCount());
                recSongState.setOnClickListener(new View.OnClickListener() {
                    //播放 歌曲
                    @Override
                    public void onClick(View view) {
                        playSong(recId);
                    }
                });
                recLayout.setOnClickListener(new View.OnClickListener() {
                          @Override
                          public void onClick(View view) {
                              if (status.isAlbum()) {
                                  openAlbum();
                              } else {
                                  openSong(recId);
                              }
                          }
                });
            } else{
                recLayout.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Blank ids are ignored. For albums it records the rec id as the shared id here and in
     * MusicPlayer, picks the owner (status user for types 4 and 8, source user otherwise), and
     * runs a callback-only task whose result goes to handleResult. For a single song it clears
     * MusicPlayer.shareSongId. If that song is current, state 2 pauses, 1 resumes, 4 is left alone
     * and others replay; otherwise the status song is played.
     */
    private void playSong(String recId) {
        if (recId != null && recId.trim().length() > 0) {
            if (status.isAlbum()) {
                sharedStatusId = status.getRecId();
                MusicPlayer.getInstance().shareSongId = status.getRecId();
                if (status.getType() == 4 ||status.getType()==8) {
                    MusicPlayer.getInstance().shareUserId = status.getUserId();
                }else{
                    MusicPlayer.getInstance().shareUserId = status.getSourceUserId();
                }
                WeakAsyncTask.Companion
                        .<TalentSpaceStatusContentActivity, Message>with(this)
                        .withCallback((activity, result) -> {
                            if (activity.isFinishing() || activity.destroyed) {
                                return;
                            }
                            activity.handleResult(result);
                        }).start();
            } else {
                MusicPlayer.getInstance().shareSongId = null;
                RandomSong currentSong = MusicPlayer.getInstance().getCurrentSong();
                if (currentSong != null && recId.equals(currentSong.getId())) {
                    if (MusicPlayer.getInstance().getState() == 2) {
                        MusicPlayer.getInstance().pause();
                    } else if (MusicPlayer.getInstance().getState() == 1) {
                        MusicPlayer.getInstance().resume();
                    } else if (MusicPlayer.getInstance().getState() == 4) {
                        return;
                    } else{
                        MusicPlayer.getInstance().play(status.getSong());
                    }
                } else {
                    MusicPlayer.getInstance().play(status.getSong());
                }
            }
        }
    }


    /**
     * Opens the online player for a non-blank rec id; blank ids do nothing.
     */
    private void openSong(String id) {
        if (id != null && id.trim().length() > 0) {
            OnlinePlayerActivity.startWithRecId(this, id, false);
        }
    }

    /**
     * The bottom bar is hidden for system kinds and hidden statuses. Comment kinds get see-detail
     * and reply; status kinds get repost and comment.
     */
    private  void  updateActionBar() {
        if (statusKind == typeSystem || isHiddenStatus()) {
            functionLayout.setVisibility(View.GONE);
        } else {
            if (statusKind == typeOther) {
                functionLayout.setVisibility(View.VISIBLE);
                leftImg.setImageResource(R.drawable.status_detail_see_detail);
                leftTv.setText(AppUtils.getStringRes(R.string.look_detail));
                rightImg.setImageResource(R.drawable.status_detail_commment);
                rightTv.setText(AppUtils.getStringRes(R.string.reply_comment));
            } else if (statusKind == typeStatus) {
                    functionLayout.setVisibility(View.VISIBLE);
				    leftImg.setImageResource(R.drawable.status_detail_repost);
				    leftTv.setText(AppUtils.getStringRes(R.string.repost_str));
				    rightImg.setImageResource(R.drawable.status_detail_commment);
				    rightTv.setText(getResources().getString(R.string.comment_str));
                } else {
                    functionLayout.setVisibility(View.GONE);
            }
        }
        // Schedules a redraw of the changed icons and labels.
        leftImg.postInvalidate();
        rightImg.postInvalidate();
        leftTv.postInvalidate();
        rightTv.postInvalidate();
    }

    /**
     * Central dispatcher for every Message code. A null message (from a stale-tab loader) does
     * nothing, and so do -1000 and unknown codes.
     */
    private  void handleResult(Message msg){
        if (msg == null) {
            return;
        }
        switch (msg.what) {
            case 8:
                MessageHelper.showFailToast(AppUtils.getStringRes(R.string.del_fail));
                break;
            // Delete success: removes the selectedPosition row from the active tab's list, lowers
            // its total, and shows the empty text when the list becomes empty, then refreshes
            // labels and rows.
            case 9:
                if (listType == repostTabId) {
                    repostList.remove(selectedPosition);
                    if (repostList == null || repostList.size() == 0) {
                        showEmptyView(getResources().getString(R.string.no_people_repost));
                    }
                    repostTotal--;
                 } else if (listType == commentTabId) {
                    commentList.remove(selectedPosition);
                    commentTotal--;
                    if (commentList == null || commentList.size() == 0) {
                        showEmptyView(getResources().getString(R.string.no_people_comment));
                    }
                }
                refreshCountTabs();
                listAdapter.notifyDataSetChanged();
                MessageHelper.showSuccessToast(AppUtils.getStringRes(R.string.del_succ));
                break;
            // Code 1818 starts album playback.
            case requestRepost:
                playAllSongs();
                break;
            case -1:
                netErrorTv.setVisibility(View.VISIBLE);
                netErrorTv.setText(AppUtils.getStringRes(R.string.net_error));
                break;
            // Record available: sets the title and owner id, then binds the bottom bar, header,
            // author arrow and tab bar. Only visible status kinds go on to load their comment and
            // repost lists.
            case 1:
                listView.setVisibility(View.VISIBLE);
                titleTv.setText(buildShareTitle(status.getNickname()));
                loginUserId = status.getUserId();
                updateActionBar();
                bindStatusHeader();
                updateEditEntry();
                updateBangLayout();

                if(!isHiddenStatus()&&statusKind == typeStatus){
                    loadRepostList();
                }
                break;
            case 2:
                netErrorTv.setVisibility(View.VISIBLE);
                netErrorTv.setText(AppUtils.getStringRes(R.string.get_data_fail));
                break;
            // First-page result. When the total is 1, the list is complete once it holds that one
            // row; otherwise a page shorter than the page size ends it. With a page size of 20 and
            // 20 rows loaded, the footer stays visible, so scrolling to it requests page 2.
            case 3:
                hideErrorView();
                if (listType == repostTabId) {
                    if (repostTotal == 1) {
                        if (repostList == null || repostList.size() == repostTotal) {
                            repostEnd = true;
                        }
                    } else {
                        if (repostList == null || repostList.size() < AppUtils.defaultTextSize) {
                            repostEnd = true;
                        }
                    }
                } else {
                    if (commentTotal == 1) {
                        if (commentList == null || commentList.size() == commentTotal) {
                            commentEnd = true;
                        }
                    } else if (commentList == null || commentList.size() < AppUtils.defaultTextSize) {
                        commentEnd = true;
                    }
                }
                // Clears loadingMore and shows the spinner row unless the active list is complete,
                // then refreshes labels and rows.
                loadingMore = false;
                moreTxt.setVisibility(View.GONE);
                moreLayout.setVisibility(View.VISIBLE);
                if (listType == commentTabId && commentEnd) {
                    moreLayout.setVisibility(View.INVISIBLE);
                }
                if (listType == repostTabId && repostEnd) {
                    moreLayout.setVisibility(View.INVISIBLE);
                }
                refreshCountTabs();
                showListContent();
                break;
            // First-page failure: the error text replaces the list message, and paging stops with
            // the footer hidden.
            case 4:
                listViewMsg.setText(AppUtils.getStringRes(R.string.net_error));
                listViewMsg.setVisibility(View.VISIBLE);
                moreTxt.setVisibility(View.GONE);
                moreLayout.setVisibility(View.INVISIBLE);
                break;
            // Next-page result. arg1 says which list to extend, so a page that arrives after a tab
            // switch still lands in its own list.
            case 5:
                if (msg.arg1 == loadNextCommentPageType) {
                    appendCommentPage(msg);
                } else if (msg.arg1 == loadNextRepostPageType) {
                    appendRepostPage(msg);
                }
                loadingMore = false;
                moreTxt.setVisibility(View.GONE);
                moreLayout.setVisibility(View.VISIBLE);
                if (listType == commentTabId && commentEnd) {
                    moreLayout.setVisibility(View.INVISIBLE);
                }
                if (listType == repostTabId && repostEnd) {
                    moreLayout.setVisibility(View.INVISIBLE);
                }
                showListContent();
                break;
            // Next-page failure: the spinner row gives way to moreTxt. Tapping it restores the
            // spinner row, so the next scroll to the end tries again.
            case 6:
                MessageHelper.showWarningToast(AppUtils.getStringRes(R.string.net_error));
                loadingMore = false;
                moreLayout.setVisibility(View.GONE);
                moreTxt.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * Requests the page after commentPage without advancing the counter; appendCommentPage
     * advances it once the result is handled. Returns code 5 with arg1 tagging the comment list,
     * or 6 on NetworkException.
     */
    private Message loadNextCommentPage() {
        Message msg = Message.obtain();
        msg.what = -1000;
        final CommentPage result;
        try {
            result = statusApi.getComments(status.getId(), commentPage + 1, AppUtils.defaultTextSize);
            msg.what = 5;
            msg.obj = result;
            msg.arg1 = loadNextCommentPageType;
        } catch (NetworkException e) {
            e.printStackTrace();
            msg.what = 6;
        }
        return msg;
    }

    private void hideErrorView() {
        listViewMsg.setVisibility(View.GONE);
    }

    /**
     * True when the signed-in user owns the shown status; false while either id is unknown.
     */
    private boolean isOwnStatus() {
        return loginUserId != null && loginUserId.equals(currentUserId) ? true : false;
    }

    /**
     * Repost counterpart of loadNextCommentPage, tagged with loadNextRepostPageType.
     */
    private Message loadNextRepostPage() {
        Message msg = Message.obtain();
        msg.what = -1000;
        RepostPage result;
        try {
            result = statusApi.getReposts(status.getId(), repostPage + 1, AppUtils.defaultTextSize);
            msg.what = 5;
            msg.obj = result;
            msg.arg1 = loadNextRepostPageType;
        } catch (NetworkException e) {
            e.printStackTrace();
            msg.what = 6;
        }
        return msg;
    }

    /**
     * Advances repostPage even for a null result, marks the end when the page is shorter than the
     * page size, and appends non-empty pages. With a page size of 20, a full page of 20 keeps
     * paging open, while a page of 7 rows is appended and ends it.
     */
    private void appendRepostPage(Message msg) {
        if (msg == null) {
            return;
        }
        RepostPage result = (RepostPage)msg.obj;
        ++repostPage;
        if (result == null || result.getReposts() == null || result.getReposts().size() < AppUtils.defaultTextSize) {
            repostEnd = true;
        }
        if (result != null && result.getReposts() != null && result.getReposts().size() > 0) {
            if (repostList == null) {
                repostList = new ArrayList<Object>();
            }
            repostList.addAll(result.getReposts());
        }
    }

    /**
     * Comment counterpart of appendRepostPage, with the same end rule and null handling.
     */
    private void appendCommentPage(Message msg) {
        if (msg == null) {
            return;
        }
        CommentPage result = (CommentPage)msg.obj;
        ++commentPage;
        if (result == null || result.getComments() == null || result.getComments().size() < AppUtils.defaultTextSize) {
            commentEnd = true;
        }
        if (result != null && result.getComments() != null && result.getComments().size() > 0) {
            if (commentList == null) {
                commentList = new ArrayList<Object>();
            }
            commentList.addAll(result.getComments());
        }
    }

    /**
     * Asks before deleting a repost share; confirm (value 1) runs clearShare.
     */
    private void confirmClearShare(final String sharedId) {
        ConfirmDialog dialog = new ConfirmDialog(this, new DialogClickListener() {
            @Override
            public void onClick(int value) {
                if (value == 1) {
                    clearShare(sharedId);
                }
            }
        });
        dialog.setTitle(AppUtils.getStringRes(R.string.dia_warm_prompt));
        dialog.setMessage(AppUtils.getStringRes(R.string.is_clear_share));
        dialog.applyWarningStyle();
        dialog.show();
    }

    /**
     * Asks before deleting a comment. On confirm it runs deleteCommentMessage behind a cancellable
     * progress dialog and passes the code to handleResult.
     */
    private void confirmClearComment(final String repostId) {
        ConfirmDialog dialog = new ConfirmDialog(this, new DialogClickListener() {
            @Override
            public void onClick(int value) {
                if (value == 1) {
                    WeakAsyncTask.Builder<TalentSpaceStatusContentActivity, Message> builder = WeakAsyncTask.Companion.with(TalentSpaceStatusContentActivity.this);
                    builder.withPreExecute((TaskCallback<TalentSpaceStatusContentActivity>) activity -> activity.showProgress(() -> builder.cancel()))
                            .withAsyncExec(activity -> activity.deleteCommentMessage(repostId))
                            .withCallback((activity, result) -> {
                                if (activity.isFinishing() || activity.destroyed) {
                                    return;
                                }
                                activity.dismissProgress();
                                activity.handleResult(result);
                            }).start();
                }
            }
        });
        dialog.setTitle(AppUtils.getStringRes(R.string.dia_warm_prompt));
        dialog.setMessage(AppUtils.getStringRes(R.string.clear_comment));
        dialog.applyWarningStyle();
        dialog.show();
    }

    /**
     * Title by kind: the system notice title, the commenter's nickname plus a suffix for comment
     * kinds, a fixed literal for statuses, and the share label otherwise.
     */
    private String buildShareTitle(String nickname) {
        String shareTitle = AppUtils.getStringRes(R.string.share);
        if (statusKind == typeSystem) {
            shareTitle = AppUtils.getStringRes(R.string.system_notice_share);
        } else if (statusKind == typeOther) {
            shareTitle = nickname + AppUtils.getStringRes(R.string.di_comment);
        }else if (statusKind == typeStatus) {
            shareTitle = "详情";
        }
        return shareTitle;
    }

    /**
     * A null record posts code 2 so the fetch-failure text appears. Otherwise it fills avatar,
     * nickname and formatted time before the content block.
     */
    private void bindStatusHeader() {
        if (status == null) {
            uiHandler.sendEmptyMessage(2);
            return;
        }
        ImageView img;
        TextView nameTv , timeTv;

        img = (ImageView) headerView.findViewById(R.id.headImg);
        nameTv = (TextView) headerView.findViewById(R.id.nameTv);
        timeTv = (TextView) headerView.findViewById(R.id.timeTv);

        loadAvatar(img, status.getAvatarUrl());
        nameTv.setText(status.getNickname());
        timeTv.setText(app.util.Clock.format(app.util.Clock.DATE_TIME, status.getTime()));
        bindStatusContent();
    }

    /**
     * The arrow is hidden for system kinds and for records whose nickname equals the system notice
     * string; onClick only opens the author's space while the arrow is visible.
     */
    private void updateEditEntry() {
        if (statusKind == typeSystem || AppUtils.getStringRes(R.string.system_notice).equals(status.getNickname())) {
            arrowImg.setVisibility(View.GONE);
        } else {
            arrowImg.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The comment/repost tab bar exists only for visible status kinds; when shown, the comment tab
     * icon is on, matching the default listType.
     */
    private void  updateBangLayout(){
       final  View view = headerView.findViewById(R.id.bangLayout);
        if(isHiddenStatus() || statusKind !=typeStatus){
            view.setVisibility(View.GONE);
            lineView.setVisibility(View.GONE);
            commentIcon.setVisibility(View.GONE);
            repostIcon.setVisibility(View.GONE);
        }else{
            view.setVisibility(View.VISIBLE);
            lineView.setVisibility(View.VISIBLE);
            commentIcon.setVisibility(View.VISIBLE);
            repostIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Empties the adapter and shows the loading text in place of rows; both tabs use the same
     * text.
     */
    private void showLoadingView() {
        if (listAdapter != null) {
            listAdapter.setData(null);
            listAdapter.notifyDataSetChanged();
        }
        if (listType == repostTabId) {
            listViewMsg.setText(AppUtils.getStringRes(R.string.loading));
        } else {
            listViewMsg.setText(AppUtils.getStringRes(R.string.loading));
        }
        listViewMsg.setVisibility(View.VISIBLE);
    }

    /**
     * Empties the adapter and shows the given message where the rows were.
     */
    private void showEmptyView(String msg) {
        if (listAdapter != null) {
            listAdapter.setData(null);
            listAdapter.notifyDataSetChanged();
        }
        listViewMsg.setText(msg);
        listViewMsg.setVisibility(View.VISIBLE);
    }

    /**
     * Hidden means type 9 with a source id of "0", or type 0; a null record is never hidden.
     * Hidden records get no bottom bar, no tab bar and no list fetch.
     */
    private boolean isHiddenStatus() {
        boolean hideStatus = false;
            hideStatus = ((status != null && status.getType() == typeReported) && "0".equals(status.getSourceId()))
                    || (status != null && status.getType() == 0);
        return hideStatus;
    }

    /**
     * A null list means its fetch failed and an empty one means no rows. Only the comment list
     * passes the viewer id and login flag to the adapter.
     */
    private void showListContent() {
        if (listType == commentTabId) {
            if (commentList == null) {
                showEmptyView(AppUtils.getStringRes(R.string.get_comment_fail));
            } else if (commentList.size() > 0) {
                if (listAdapter != null) {
                    listAdapter.setData(commentList);
                    listAdapter.setCurrentUserId(currentUserId);
                    listAdapter.setLoggedIn(hasLoginUser());
                    listAdapter.notifyDataSetChanged();
                } else {
                    showEmptyView(AppUtils.getStringRes(R.string.no_people_comment));
                }
            } else {
                showEmptyView(AppUtils.getStringRes(R.string.no_people_comment));
            }
        } else {
            if (repostList != null) {
                if (repostList.size() > 0) {
                    if (listAdapter != null) {
                        listAdapter.setData(repostList);
                        listAdapter.notifyDataSetChanged();
                    } else {
                        showEmptyView(AppUtils.getStringRes(R.string.no_people_repost));
                    }
                } else {
                    showEmptyView(AppUtils.getStringRes(R.string.no_people_repost));
                }
            } else {
                showEmptyView(AppUtils.getStringRes(R.string.get_repost_fail));
            }
        }
    }

    /**
     * Ids 0 to 2 match the switch in onItemLongClick for comments the viewer may not delete; id 2
     * is report.
     */
    private ArrayList<MenuItem> buildOtherCommentMenu(){
        ArrayList<MenuItem> menuItems = new ArrayList<MenuItem>();
        menuItems.add(new MenuItem(0, "\u590d\u5236"));
        menuItems.add(new MenuItem(1, AppUtils.getStringRes(R.string.reply)));
        menuItems.add(new MenuItem(2, AppUtils.getStringRes(R.string.report)));
        return menuItems;
    }

    /**
     * Same ids for comments the viewer may delete; id 2 is delete.
     */
    private ArrayList<MenuItem> buildCommentMenu() {
        ArrayList<MenuItem> menuItems = new ArrayList<MenuItem>();
        menuItems.add(new MenuItem(0, "\u590d\u5236"));
        menuItems.add(new MenuItem(1, AppUtils.getStringRes(R.string.reply)));
        menuItems.add(new MenuItem(2, AppUtils.getStringRes(R.string.delete)));
        return menuItems;
    }

    /**
     * Single repost item, id 0, for repost rows of other users.
     */
    private ArrayList<MenuItem> buildSongMenu() {
        ArrayList<MenuItem> menuItems = new ArrayList<MenuItem>();
        menuItems.add(new MenuItem(0, AppUtils.getStringRes(R.string.repost_str)));
        return menuItems;
    }


    /**
     * Repost rows of the signed-in user add delete as id 1, which leads to confirmClearShare.
     */
    private ArrayList<MenuItem> buildRepostMenu() {
        ArrayList<MenuItem> menuItems = new ArrayList<MenuItem>();
        menuItems.add(new MenuItem(0, AppUtils.getStringRes(R.string.repost_str)));
        menuItems.add(new MenuItem(1, AppUtils.getStringRes(R.string.delete)));
        return menuItems;
    }


    /**
     * Launcher; a null context does nothing. The extra keys are the ones readIntentExtras reads,
     * and the record travels as a Serializable extra.
     */
    public static void start(Activity context, String statuseId ,int statusType,ShareRecord status) {
        if(context == null) return;
        Intent intent = new Intent(context, TalentSpaceStatusContentActivity.class);
        intent.putExtra("statuses_id",statuseId);
        intent.putExtra("statuses_type", statusType);
        intent.putExtra("statuses", status);
        context.startActivity(intent);
    }

    /**
     * User links inside the text open that user's space with a snapshot of this screen.
     */
    @Override
    public void onUserLinkClick(String userId) {
        statusApi.openUserSpace(this, userId, statusId, statusType, buildShareParams());
    }

    /**
     * Routes a tapped link. An empty URL opens the player for songId. Player-page URLs containing
     * id= open the player for everything after the first id=, so ending in ?id=abc gives abc;
     * blank ids and player URLs without id= go to statusApi.openLink. Album and image links have
     * their id decoded and open detail screens, and anything else goes to openLink.
     */
    @Override
    public void onLinkClick(String songId, String url) {
        if (url != null && url.trim().length() > 0) {
            if (AppUtils.isPlayerPageUrl(url)) {
                if (url.contains("id=")) {
                    String id = url.substring(url.indexOf("id=") + 3);
                    if (id != null && id.trim().length() > 0) {
                        OnlinePlayerActivity.startWithRecId(this, id, false);
                    } else {
                        statusApi.openLink(this, url, statusId, statusType, buildShareParams());
                    }
                } else {
                    statusApi.openLink(this, url, statusId, statusType, buildShareParams());
                }
            } else {
                Objects.requireNonNull(AppConfig.getInstance());
                if (url.contains("http://app.example/album/u/p")) {
                    Objects.requireNonNull(AppConfig.getInstance());
                    // Everything from index 28 on is decoded as the album id. 28 is the length of
                    // the album prefix tested above, so when the URL starts with that prefix the
                    // part after it is taken.
                    String encodedId = url.substring(28, url.length());
                    String albumId = encodedId != null ? AppUtils.decodeId(encodedId) : "";
                    Intent intent = new Intent(this, AlbumDetailActivity.class);
                    intent.putExtra("albumId", albumId);
                    intent.putExtra("userId", currentUserId);
                    startActivity(intent);
                } else {
                    Objects.requireNonNull(AppConfig.getInstance());
                    if (url.contains("http://app.example/img/u/p")) {
                        Objects.requireNonNull(AppConfig.getInstance());
                        // Same pattern for image links with index 26, the length of the image
                        // prefix tested above.
                        String encodedId = url.substring(26, url.length());
                        String albumId = encodedId != null ? AppUtils.decodeId(encodedId) : null;
                        Intent intent = new Intent(this, AlbumThumbCommentDetailActivity.class);
                        intent.putExtra("albumId", albumId);
                        startActivity(intent);
                    } else {
                        statusApi.openLink(this, url, statusId, statusType, buildShareParams());
                    }
                }
            }
        } else {
            OnlinePlayerActivity.startWithRecId(this, songId, false);
        }
    }

    /**
     * TextListener callback: the text is passed to LiveMainActivity.enterLiveRoom.
     */
    @Override
    public void onTextChanged(String text) {
            LiveMainActivity.enterLiveRoom(this, text);
    }

    @Override
    public void onTopicClick(String text) {

    }

    /**
     * The tab labels switch lists and moreTxt is the retry after a failed page. The repost text
     * opens its source unless the record is hidden or system. The author row only works while the
     * arrow is shown, and both bottom buttons need a signed-in user.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.commentBangTv:
                switchListType(commentTabId);
                break;
            case R.id.repostBangTv:
                switchListType(repostTabId);
                break;
            case R.id.moreTxt:
                moreTxt.setVisibility(View.GONE);
                moreLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.repost:
                // When SpannableTextFormatter.linkClicked is set, this click only resets it and
                // opens nothing.
                if (SpannableTextFormatter.linkClicked) {
                    SpannableTextFormatter.linkClicked = false;
                } else {
                    if (status.getType() == typeReported && "0".equals(status.getSourceId())
                            || ShareRecord.isSystemType(status.getType())
                            || status.getType() == 0) {
                    } else {
                        statusApi.openStatusDetail(this, status.getSourceId(),
                                typeSystem, statusId, statusType, buildShareParams());
                    }
                }
                break;
            case R.id.user_info_layout:
                if (arrowImg.getVisibility() == View.VISIBLE) {
                    statusApi.openUserSpace(TalentSpaceStatusContentActivity.this, status.getUserId(), statusId, statusType, buildShareParams());
                }
                break;
            case R.id.bottomLeftLayout:
                if (currentUserId != null && currentUserId.length() > 0) {
                    deleteStatus();
                } else {
                    showLoginDialog();
                }
                break;
            case R.id.bottomRightLayout:
                if( currentUserId != null && currentUserId.length()>0){
                    toggleFavorite();
                }else{
                    showLoginDialog();
                }
                break;
            default:
                break;
        }
    }

    /**
     * The order matters: the Intent is read before anything uses statusKind, header and footer are
     * built before initViews attaches them, and loadStatus runs last because it touches the list
     * and progress views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.talent_space_statuses_detail_layout);
        final ImmersionBar ib= ImmersionBar.with(this);
        ib.keyboardEnable(true).init();
        readIntentExtras();
        initHelpers();
        initTitleBar();
        initHeader();
        initFooter();
        initViews();
        loadStatus();
    }

    /**
     * Unbinds the view tree and releases the adapter; the field is set to null so later code that
     * checks listAdapter skips it.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppUtils.unbindLayout(findViewById(R.id.rootLayout));
        if (listAdapter != null){
            listAdapter.release();
            listAdapter = null;
        }
    }

    /**
     * Position 0 is the list header, so position - 1 indexes the active list and a long press on
     * the header shows no menu. The menu depends on the tab and on ownership, and the method
     * returns false on every path.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
        selectedPosition = position - 1;
        if (selectedPosition < 0) {
            return false;
        }
        final ActionMenu uiMenu = new ActionMenu(this, null);
        ItemSelectListener listener = null;
        if (listType == repostTabId) {
            final RepostUser user = (RepostUser)repostList.get(selectedPosition);
            // The viewer's own repost rows get the menu with delete; other rows get only repost.
            if (currentUserId != null && currentUserId.equals(user.getUserId())) {
                uiMenu.setItems(buildRepostMenu());
                listener = new ItemSelectListener() {
                    @Override
                    public void onItemSelected(int selectedId) {
                        switch (selectedId) {
                            case 0:
                                deleteComment();
                                break;
                            case 1:
                                confirmClearShare(user.getId());
                                break;
                            default:
                                break;
                        }
                    }
                };
            } else {
                uiMenu.setItems(buildSongMenu());
                listener = new ItemSelectListener() {
                    @Override
                    public void onItemSelected(int selectedId) {
                        switch (selectedId) {
                            case 0:
                                deleteComment();
                                break;
                            default:
                                break;
                        }
                    }
                };
            }
        } else if (listType == commentTabId) {
            final Comment comment = (Comment)commentList.get(selectedPosition);
            // Status owners and comment authors get the delete menu; everyone else gets the report
            // menu.
            if (isOwnStatus() || (currentUserId != null && currentUserId.equals(comment.getUserId()))) {
                uiMenu.setItems(buildCommentMenu());
                listener = new ItemSelectListener() {
                    @Override
                    public void onItemSelected(int selectedId) {
                        switch (selectedId) {
                            case 0://复制评论
                                // Item 0 hands the comment text to AppUtils.clearCacheFile and
                                // shows a toast.
                                String cachePath = comment.getContent();
                                AppUtils.clearCacheFile(cachePath);
                                MessageHelper.showShortToast("已复制");
                                break;
                            case 1://回复
                                copyComment();
                                break;
                            case 2://删除评论
                                TalentSpaceStatusContentActivity.this.confirmClearComment(comment.getId());
                                break;
                            default:
                                break;
                        }
                    }
                };
            }else{//单纯只是举报
                uiMenu.setItems(buildOtherCommentMenu());
                listener = new ItemSelectListener() {
                    @Override
                    public void onItemSelected(int selectedId) {
                        switch (selectedId) {
                            case 0://复制
                                String cachePath = comment.getContent();
                                AppUtils.clearCacheFile(cachePath);
                                MessageHelper.showShortToast("已复制");
                                break;
                            case 1://回复
                                copyComment();
                                break;
                            case 2://举报
                                TalentSpaceStatusContentActivity.this.replyComment(selectedId);
                                break;
                            default:
                                break;
                        }
                    }
                };
            }
        }
        uiMenu.setItemSelectListener(listener);
        uiMenu.show();
        return false;
    }

    /**
     * Clears this activity as playback listener while paused; onResume registers it again.
     */
    @Override
    protected void onPause() {
        super.onPause();
        MusicPlayer.getInstance().setPlaybackListener(null);
    }

    /**
     * currentUserId is re-read each time the screen returns, so a login finished elsewhere applies
     * to the next action, and the play icons catch up with changes made while away.
     */
    @Override
    protected void onResume() {
        super.onResume();
        MusicPlayer.getInstance().setPlaybackListener(this);
        currentUserId = UserSession.getInstance().getUserId();
        refreshPlayStates();

    }

    /**
     * Paging trigger. A next-page load starts when the active list is not complete, the last
     * visible position is the last item (the footer, since getCount includes header and footer),
     * and the spinner row is shown. loadingMore blocks repeats until codes 5 or 6 clear it.
     */
    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
        if (listAdapter != null) {
            listAdapter.setScrollState(scrollState);
        }
        if (listType == commentTabId && commentEnd) {
            return;
        } else if (listType == repostTabId && repostEnd) {
            return;
        }
        if (absListView.getLastVisiblePosition() == absListView.getCount() - 1
                && moreLayout.getVisibility() == View.VISIBLE) {
             if (listType == commentTabId) {
                if (commentEnd || loadingMore) {
                    return;
                }
                 loadingMore = true;
                WeakAsyncTask.Builder<TalentSpaceStatusContentActivity, Message> builder = WeakAsyncTask.Companion.with(this);
                builder.withPreExecute(activity -> {})
                        .withAsyncExec(activity -> activity.loadNextCommentPage())
                        .withCallback((activity, result) -> {
                            if (activity.isFinishing() || activity.destroyed) {
                                return;
                            }
                            activity.hideErrorView();
                            activity.handleResult(result);
                        }).start();
            } else {
                if (repostEnd || loadingMore) {
                    return;
                }
                loadingMore = true;
                WeakAsyncTask.Builder<TalentSpaceStatusContentActivity, Message> builder = WeakAsyncTask.Companion.with(this);
                builder.withPreExecute(activity -> {
                }) .withAsyncExec(activity -> activity.loadNextRepostPage())
                        .withCallback((activity, result) -> {
                            if (activity.isFinishing() || activity.destroyed) {
                                return;
                            }
                            activity.hideErrorView();
                            activity.handleResult(result);
                        }).start();
            }
        }
    }

    @Override
    public void onSongChanged(RandomSong song) {
    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    private boolean hasLoginUser() {
        return currentUserId != null && currentUserId.trim().length() > 0;
    }

    @Override
    public void setQualityLevel(int level) {
    }

    /**
     * Reloads both tabs from page one.
     */
    @Override
    public void scheduleDelayedRefresh() {
        loadRepostList();
    }

    /**
     * Playback changes refresh the header play icons.
     */
    @Override
    public void onPlayStateChanged(boolean playing) {
        refreshPlayStates();
    }

    @Override
    public void onPlaylistChanged() {
    }

    @Override
    public void onPlaybackProgress(int progress) {
    }

    @Override
    public void onPlaybackComplete() {
    }

    @Override
    public void onPlaybackError() {
    }

    @Override
    public void onPlaybackRetry() {
    }

    @Override
    public void onSkipPreludeShown() {
    }

    /**
     * arg1 tags on code 5 that tell handleResult which list a next page belongs to.
     */
    private static final int loadNextCommentPageType = 124;
    private static final int loadNextRepostPageType = 123;

    /**
     * The two values listType takes.
     */
    private static final int repostTabId = 100;
    private static final int commentTabId = 101;

}
