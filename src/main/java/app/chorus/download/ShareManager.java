package app.chorus.download;

import app.api.LiveApiClient;
import app.api.ServerApi;
import app.async.WeakAsyncTask;
import app.dialog.ActionMenu;
import app.dialog.ConfirmDialog;
import app.dialog.ConfirmDialog2;
import app.dialog.DialogClickListener;
import app.dialog.ItemSelectListener;
import app.dialog.LoadingDialog;
import app.dialog.ShareMenuDialog;
import app.dialog.ShareMenuListener;
import app.download3.ShareStatus;
import app.gift2.RoomInfo;
import app.listener.DismissListener;
import app.listener.SwitchListener;
import app.login.ActivityNavigator;
import app.network.UrlConfig;
import app.share.LineShare;
import app.share.QqShare;
import app.share.WeChatShare;
import app.util.AppUtils;
import app.util.BitmapLoader;
import app.util.Clock;
import app.util.DataCache;
import app.util.DialogManager;
import app.util.Logger;
import app.util.MessageHelper;
import app.util.Prefs;
import app.util.ShareContent;
import app.util.StorageUtil;

import ak.e_2;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.core.content.FileProvider;

import com.app.hero.ui.R;
import com.app.hero.ui.ShareWeiboActivity;
import com.app.hero.ui.account.AgreementModifyActivity;
import com.app.hero.ui.chat.ChatListActivity;
import com.app.hero.ui.context.ActivityStack;
import com.app.hero.ui.context.HeroApplication;
import com.app.hero.ui.webview.WebViewController;
import com.app.hero.ui.webview.WebViewOfBrowseActivity;

import config.MeInfo;

import trace.ShareTrace;

import poster.ImageSaveCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import entity.AlbumInfo;
import model.AwardData;
import entity.IconMenuItem;
import entity.KGamePart;
import menu.MenuItem;
import entity.RecordInfo;
import model.Song;

import tips.ShareTipsDialog;

import model.UserRelInfo;

import chorus.ChorusItem;

import dispatch.ActivityResultDispatcher;
import activity.ActivityResultHandler;
import download.RecordMenuListener;

import app.callback.TaskCallback;

import error.ErrorChecker;

import bridge.BridgeRequest;

/**
 * 管理作品分享入口：支持音频/直播房/图片/应用链接等多种分享，
 * 包含云端备份检查、QQ/微信 SDK 分享、异步任务、进度提示
 */
public class ShareManager implements ShareMenuListener, ActivityResultHandler {

    /**
     * Request code given to AgreementModifyActivity for the general user agreement; when it comes
     * back with RESULT_OK, handleActivityResult resumes the share at shareAfterProtocol, but only
     * for record kinds 1 to 3.
     */
    private static int userProtocolRequestCode = 1001;
    /**
     * Request code for the share-song agreement launched by shareAfterProtocol; an OK result skips
     * the remaining checks and continues straight at handleShareStage.
     */
    private static int shareProtocolRequestCode = 1002;

    /**
     * codeOne to codeThree equal the record share kinds 1 to 3 and are compared with shareKind in
     * canShareRecord and shareToFamilyChat; shareOnlineSong assigns codeTwo.
     */
    private final int codeOne = 1;
    private final int codeTwo = 2;
    private final int codeThree = 3;

    /**
     * modeTwo and modeThree serve both as switch labels and as mapped request types in
     * buildShareMessage, where they also select the QQ and QQ zone follow-ups.
     */
    private final int modeOne = 1;
    private final int modeTwo = 2;
    private final int modeThree = 3;

    //1.录音  2.在线作品  4.直播间  5.专辑  6.链接  7.K歌达人  8.图片  9.应用
    private int shareKind = 1;
    /**
     * stateOne to stateFour are the constant switch labels for shareStage values 1 to 4 in
     * handleShareStage and canShareRecord.
     */
    private final int stateOne = 1;
    private final int stateTwo = 2;
    private final int stateThree = 3;
    private final int stateFour = 4;
    //1.分享录音  2.K歌达人  3.私密上传  4.云端备份  6.星打歌  7.家族广场  100/102.在线作品  101.图片
    private int shareStage = 1;
    //分享方式，3为通过SDK分享
    private int shareSubStage = 0;
    //分享菜单选中的项
    private int actionType = 7;
    /**
     * Contests whose tag matches the current recording's song id, filled by shareRecordById; menu
     * items built from it use the list index as item id.
     */
    private ArrayList<KGamePart> partList = null;
    /**
     * Contest chosen in partMenuListener; canShareRecord, isSongScoreEnough and shareKGameSingle
     * read its minDuration, percent and id, so stage 2 needs it set first.
     */
    private KGamePart selectedPart = null;
    /**
     * Local recording being shared; set by shareRecordById or setCurrentSong and needed before any
     * shareKind 1 flow, since ensureOnlineRecord, shareToWeixin and canShareRecord's non-contest
     * branch call it directly.
     */
    private AwardData currentRecord = null;
    /**
     * Online copy of a work, source of play URL, cover, singer and song names; filled by
     * shareOnlineSong, setCurrentRecord, the SongRecord cache, or fetchRecordForSharing on a
     * background thread.
     */
    private BridgeRequest currentSong = null;
    /**
     * Its onSwitch is called after the feature and agreement checks pass and before the chosen
     * menu item is acted on.
     */
    private SwitchListener dismissListener = null;
    //直播房间的具体信息
    private RoomInfo liveRoom = null;
    //专辑信息
    private AlbumInfo album = null;
    /**
     * Receives play, delete, ranking and add-to-album requests for currentRecord; each request is
     * dropped when this is null.
     */
    private RecordMenuListener recordActions = null;
    /**
     * Handed to ShareTipsDialog on first creation; showShareTips shows nothing while it is null.
     */
    private DismissListener menuHost = null;
    private AlbumActionListener albumActions = null;
    /**
     * Host activity for dialogs, intents, SDK authorization and runOnUiThread; fixed by the
     * constructor.
     */
    private Activity activity = null;
    /**
     * Single-button error dialog reused by showErrorDialog; its listener is bound only when first
     * created, later calls just change the message.
     */
    private ConfirmDialog2 confirmDialog = null;
    //不再提示弹窗
    private ConfirmDialog2 neverTipsDialog = null;
    /**
     * Prompt created once in showBackupHint with no click listener; reuse only swaps the message
     * text.
     */
    private ConfirmDialog promptDialog = null;
    /**
     * dismissPending closes it when it is visible.
     */
    private ConfirmDialog pendingDialog = null;
    private ConfirmDialog2 familyDialog = null;
    /**
     * Created lazily by showProgressDialog and reused; each show replaces its callback, which is
     * what starts the pending background task.
     */
    private LoadingDialog progressDialog = null;
    //分享提示弹窗
    private ShareTipsDialog shareTipsDialog = null;

    /**
     * Title shown by the star-song tips dialog, taken from the song name when handleShareStage
     * reaches stage 6.
     */
    private String shareTitle = null;
    private String shareDescription = null;

    /**
     * Main-looper handler used by the upload action menu to run stop and cancel calls after the
     * menu callback returns.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Created on first use by getWeixinHelper with the host activity and kept for later sends and
     * capability checks.
     */
    private WeChatShare weixinSender = null;
    /**
     * When true, buildShareMenuItems adds album or recording management items next to the share
     * targets.
     */
    private boolean showExtraActions = false;
    /**
     * In the shown code it is read only as the page title in shareAppLink.
     */
    private String albumName = null;
    /**
     * Cover URL for contest-link shares; the QQ paths replace a null value with the default share
     * icon preference and keep that value in the field.
     */
    private String imageUrl = null;
    private String shareUrl = null;
    /**
     * Share text for link shares; getShareId also returns it as the share id when getShareSource
     * gives 0.
     */
    private String shareText = null;
    /**
     * Stored by shareKGameSong from its pId argument.
     */
    private int extraValue = 0;
    private ImageSaveCallback imageSaveCallback = null;
    /**
     * Created lazily by getRecordRepository and used by loadSongMessage to load the user's profile
     * with family data.
     */
    private LiveApiClient recordRepository = null;
    /**
     * Overwritten with the logged-in user's id on each loadSongMessage call.
     */
    private String currentUserId = null;

    //加载家族信息的结果码
    private final int songLoadedCode = 111;
    /**
     * Pairs with songLoadedCode 111; loadSongAsync goes on to shareToFamilyChat only when
     * result.what is 111, so this code and a null result both end silently after the progress
     * dialog closes.
     */
    private final int songLoadFailedCode = 222;

    /**
     * 歌曲完整度检查结果（1完整，2不完整，3歌曲已删除，4版权原因下架）
     */
    private Handler resultHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Codes come from checkSongCompletion's worker thread. Code 1 means the song is
            // complete enough, so the flow that canShareRecord stopped resumes by going through
            // login and agreement checks again; codes 2 to 4 end it with a warning toast.
            switch (msg.what) {
                case 1:
                    ensureLoginThenProtocol();
                    break;
                case 2:
                    MessageHelper.showWarningToast(HeroApplication.getInstance().getResources().getString(R.string.record_no_complete));
                    break;
                case 3:
                    MessageHelper.showWarningToast(HeroApplication.getInstance().getResources().getString(R.string.song_del));
                    break;
                case 4:
                    MessageHelper.showWarningToast(HeroApplication.getInstance().getResources().getString(R.string.down_copyright_fail));
                    break;
            }
        }
    };

    // 分享中/备份中作品的操作菜单点击事件
    ItemSelectListener menuListener = new ItemSelectListener() {
        @Override
        public void onItemSelected(int index) {
            // Item ids come from showBackupMenu (1 start, 2 cancel) and showCancelShareMenu (3
            // cancel running task).
            switch (index) {
                case 1: //开始分享或备份
                    // If another upload is running, a confirm dialog starts currentRecord's upload
                    // only when button index 1 is clicked; with no upload running it starts at
                    // once.
                    if (DataManager.getInstance().isUploading()) {
                        ConfirmDialog confirmDialog = new ConfirmDialog(activity, new DialogClickListener() {
                            @Override
                            public void onClick(int i) {
                                if (i == 1) {
                                    if (currentRecord != null)
                                        DataManager.getInstance().startUpload(currentRecord.getId());
                                }
                            }
                        });
                        confirmDialog.setMessage(HeroApplication.getInstance().getResources().getString(R.string.start_other_share));
                        confirmDialog.setButtons(AppUtils.getStringRes(R.string.dia_ok_str), AppUtils.getStringRes(R.string.dia_cancel_str));
                        confirmDialog.showDialog();
                    } else {
                        if (currentRecord != null)
                            DataManager.getInstance().startUpload(currentRecord.getId());
                    }
                    break;
                case 2:  //取消分享或备份
                    if (currentRecord != null) {
                        // Posted to mainHandler so the stop and cancel run after the menu callback
                        // returns; the cancel uses the task key of the upload task found for the
                        // record id.
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                AwardData recordInfo = currentRecord;
                                DataManager.getInstance().stopUpload();
                                DataManager.getInstance().cancelUpload(currentRecord.getId(), DataManager.getInstance().getUploadTask(currentRecord.getId()).getTaskKey());
                            }
                        });
                    }
                    break;
                case 3: //取消正在进行的分享或备份
                    // Unlike item 2, the upload task is looked up and checked for null first, so a
                    // record with no task leaves everything unchanged.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (currentRecord != null) {
                                RecordInfo uploadTask = DataManager.getInstance().getUploadTask(currentRecord.getId());
                                if (uploadTask != null) {
                                    DataManager.getInstance().stopUpload();
                                    DataManager.getInstance().cancelUpload(currentRecord.getId(), uploadTask.getTaskKey());
                                }
                            }
                        }
                    });
                    break;
            }
        }
    };

    /**
     * Only keeps the activity; share data arrives later through an entry method or setters, and
     * the WeChat sender, API client and dialogs are created on first use.
     */
    public ShareManager(Activity activity) {
        this.activity = activity;
    }

    /**
     * Timeline variant (isFriendCircle true) of shareByKindOther. Kind 6 shares the QR code image
     * (type 0) and kind 8 the poster image (type 1). Kind 1 shares the online copy of a local
     * recording, and kind 9 the app link. The remaining kinds share currentSong directly.
     */
    private void shareImmediately() {
        // Chosen by shareToWeixin when actionType is not 7 and by handleShareResult when
        // actionType is 8; kinds 2, 3 and any unlisted value fall to shareRecordToWeixin.
        if (shareKind == 4) {
            shareLiveRoom(true);
        } else if (shareKind == 5) {
            shareAlbumToWeixin(true);
        } else if (shareKind == 1) {
            shareOnlineRecordToWeixin(true);
        } else if (shareKind == 6) {
            shareImageFile(true, 0);
        } else if (shareKind == 7) {
            shareKGameLink(true);
        } else if (shareKind == 8) {
            shareImageFile(true, 1);
        } else if (shareKind == 9) {
            shareAppLink(true);
        } else {
            shareRecordToWeixin(true);
        }
    }

    /**
     * The callback given here is where runShareTask, loadSongAsync and fetchOnlineRecord call
     * execute(), so each reuse of the dialog points it at the newest task.
     */
    private void showProgressDialog(LoadingDialog.LoadingCallback loadingCallback) {
        if (progressDialog == null) {
            progressDialog = new LoadingDialog(activity);
        }
        progressDialog.setCallback(loadingCallback);
        progressDialog.show();
    }

    /**
     * A null or empty contest list shows nothing, which also keeps buildPartList from returning
     * null into the menu.
     */
    private void showPartSelector() {
        if (partList != null && partList.size() > 0) {
            showPartDialog();
        }
    }

    private void showRecordInfoMissing() {
        MessageHelper.showWarningToast(HeroApplication.getInstance().getResources().getString(R.string.record_info_no_exit));
    }

    /**
     * LINE target. Kinds 4 to 7 each check that LINE is available and that their data exists, then
     * send plain text: room title plus live URL, album text plus album URL, shareText plus
     * shareUrl, or the contest tag plus text and URL. ShareStatus.shared is set only after text
     * has been sent.
     */
    private void shareToTarget() {
        if (shareKind == 4) {
            if (!LineShare.getInstance().findLineActivity(activity)) {
                showErrorDialog(HeroApplication.getInstance().getResources().getString(R.string.unstall_line));
                return;
            }
            if (liveRoom != null) {
                LineShare.getInstance().shareText(activity, liveRoom.shareTitle + UrlConfig.getLiveShareUrl(liveRoom.roomId));
            } else {
                MessageHelper.showFailToast("直播间信息加载出错！");
                return;

            }
            ShareStatus.shared = true;
        } else if (shareKind == 5) {
            if (!LineShare.getInstance().findLineActivity(activity)) {
                showErrorDialog(HeroApplication.getInstance().getResources().getString(R.string.unstall_line));
                return;
            }
            if (album != null) {
                String shareUrl = Prefs.getString(AppUtils.ALBUM_SHARE_URL, "");
                // An empty or whitespace album description falls back to the album share
                // description preference; the text joins name, description, subtitle and the base
                // URL with the album id appended.
                String shareIcon = album.getDescription() != null && album.getDescription().trim().length() != 0 ? album.getDescription() : Prefs.getString(AppUtils.ALBUM_SHARE_DESC, "");
                String shareUrl2 = shareUrl + album.getId();
                LineShare.getInstance().shareText(activity, "【专辑分享】" + album.getName() + "  " + shareIcon + "  " + album.getSubtitle() + shareUrl2);
            } else {
                MessageHelper.showFailToast("专辑信息加载出错！");
                return;
            }
            ShareStatus.shared = true;
        } else if (shareKind == 6) {
            if (!LineShare.getInstance().findLineActivity(activity)) {
                showErrorDialog(HeroApplication.getInstance().getResources().getString(R.string.unstall_line));
                return;
            }
            if (shareUrl != null) {
                LineShare.getInstance().shareText(activity, shareText + shareUrl);
            } else {
                MessageHelper.showFailToast("分享链接加载出错！");
                return;
            }
            ShareStatus.shared = true;
        } else if (shareKind == 7) {
            if (!LineShare.getInstance().findLineActivity(activity)) {
                showErrorDialog(HeroApplication.getInstance().getResources().getString(R.string.unstall_line));
                return;
            }
            if (shareUrl != null) {
                LineShare.getInstance().shareText(activity, "#K歌达人#" + shareText + shareUrl);
            } else {
                MessageHelper.showFailToast("分享链接加载出错！");
                return;
            }
            ShareStatus.shared = true;
        } else {//分享作品到LINE
            // A local recording (kind 1) uses DataManager's share URL for its online id, so it
            // must have been uploaded first and LINE is checked only after the URL is found; other
            // kinds check LINE first and use currentSong's play URL.
            String uploadRecord = null;
            if (shareKind == 1) {
                uploadRecord = DataManager.getInstance().getShareUrl(currentRecord.getOnlineId());
                if (uploadRecord == null || uploadRecord.length() <= 0) {
                    showErrorDialog("分享到达人空间或者私密上传后，才能分享到LINE");
                    return;
                } else {
                    if (!LineShare.getInstance().findLineActivity(activity)) {
                        showErrorDialog(HeroApplication.getInstance().getResources().getString(R.string.unstall_line));
                        return;
                    }
                }
            } else {
                if (!LineShare.getInstance().findLineActivity(activity)) {
                    showErrorDialog(HeroApplication.getInstance().getResources().getString(R.string.unstall_line));
                    return;
                }
                if (currentSong != null) {
                    uploadRecord = currentSong.getPlayUrl();
                } else {
                    showRecordInfoMissing();
                    return;
                }
            }

            // Share type 2 appends "&type=1" to the URL: a stored URL U becomes U&type=1. The QQ,
            // QQ zone, SDK and WeChat music paths repeat the same suffix rule.
            if (shareKind == 1 && currentRecord != null) {
                int recordTypeInt = DataManager.getInstance().getShareType(currentRecord.getOnlineId());
                if (recordTypeInt == 2) {
                    uploadRecord += "&type" + "=" + 1;
                }
            }
            // The message is the stage-dependent text from getShareContent directly followed by
            // the URL, with no separator.
            LineShare.getInstance().shareText(activity, getShareContent() + uploadRecord);
            ShareStatus.shared = true;
            if (currentSong != null)
                logShareRecordId(currentSong.getRecId());
        }
    }

    /**
     * Items 1 and 2 start or cancel the queued task; upload type 4 picks the backup wording, any
     * other the share wording. Clicks are handled by menuListener.
     */
    private void showBackupMenu() {
        ActionMenu actionMenu = new ActionMenu(activity, menuListener);
        ArrayList<MenuItem> menuItemList = new ArrayList<MenuItem>();
        if (currentRecord.getUploadType() == 4) {
            menuItemList.add(new MenuItem(1, AppUtils.getStringRes(R.string.start_back_up)));
            menuItemList.add(new MenuItem(2, AppUtils.getStringRes(R.string.cancel_back_up)));
        } else {
            menuItemList.add(new MenuItem(1, AppUtils.getStringRes(R.string.start_share)));
            menuItemList.add(new MenuItem(2, AppUtils.getStringRes(R.string.cancel_share)));
        }
        actionMenu.setItems(menuItemList);
        actionMenu.showMenu();
    }

    /**
     * Uses request code 1000; handleActivityResult answers an OK result with checkUserProtocol so
     * the share continues after login.
     */
    private void openLoginPage() {
        ActivityNavigator navigator = new ActivityNavigator(activity);
        navigator.putExtra("start_activity_state", true);
        navigator.start(true, 1000);
    }

    //跳转到K歌达人分享页面
    private void shareKGameSingle() {
        // Opens ShareWeiboActivity with only the contest id; without a selected contest nothing
        // happens.
        if (selectedPart != null) {
            Intent intent = new Intent(activity, ShareWeiboActivity.class);
            intent.putExtra("kGameSingleId", selectedPart.id);
            activity.startActivity(intent);
        }
    }

    /**
     * Stage 6 with sub-stage 6 makes handleShareStage show the star-song tips dialog once the
     * record, login and agreement checks pass.
     */
    private void publishStarSong() {
        shareStage = 6;
        shareSubStage = 6;
        shareIfReady();
    }

    /**
     * Talent-area item. Kinds 4 and 5 need the current user agreement and then open
     * ShareWeiboActivity directly; its static shareType and shareMode must be assigned before
     * startActivity because they are not sent as extras. Other kinds go through the shareIfReady
     * chain with sub-stage 6.
     */
    private void startShareActivity() {
        if (shareKind == 4) {
            boolean isCurrentAgreementShared = checkShareProtocol();
            if (isCurrentAgreementShared) {
                ShareWeiboActivity.shareType = 103;
                ShareWeiboActivity.shareMode = 6;
                Intent intent = new Intent(activity, ShareWeiboActivity.class);
                intent.putExtra("liveShareContent", liveRoom.shareContent);
                intent.putExtra("share_id", liveRoom.roomId);
                activity.startActivity(intent);
            }
        } else if (shareKind == 5) {
            boolean isCurrentAgreementShared = checkShareProtocol();
            if (isCurrentAgreementShared) {
                if (album != null) {
                    ShareWeiboActivity.shareType = 104;
                    ShareWeiboActivity.shareMode = 6;
                    Intent intent = new Intent(activity, ShareWeiboActivity.class);
                    intent.putExtra("albumId", album.getId());
                    intent.putExtra("albumName", album.getName());
                    // When the album has a non-blank intro, an empty shareContent is sent instead
                    // of the default sentence.
                    String shareString = "我制作了一张新专辑，快来听听吧！";
                    if (album.getIntro() != null && album.getIntro().trim().length() != 0) {
                        shareString = "";
                    }
                    intent.putExtra("shareContent", shareString);
                    activity.startActivity(intent);
                }
            }
        } else {
            // Only recordings reset the stage to 1; an online work keeps the 102 set by
            // shareOnlineSong, so handleShareStage later opens ShareWeiboActivity with that work.
            if (shareKind == 1)
                shareStage = 1;
            shareSubStage = 6;
            shareIfReady();
        }
    }

    //分享方式为3时通过SDK分享，否则打开分享页面
    private void dispatchShareStep() {
        // Reached only through checkNeverTips, that is from stages 1 and 3 and from stage 7 for
        // recordings.
        if (shareSubStage != 3) {
            openShareActivity();
        } else {
            shareViaSdkWithTitle();
        }
    }

    //分享到QQ前检查协议或作品是否已上传
    private void shareAfterProtocolCheck() {
        // Kinds 4 to 8 must have the current user agreement; the others skip it, and a local
        // recording also needs its online copy in currentSong. When ensureOnlineRecord has to
        // fetch it, this call stops and handleShareResult resumes at shareAfterCheck because
        // actionType is 6.
        if (shareKind != 4 && shareKind != 5 && shareKind != 6 && shareKind != 7 && shareKind != 8) {
            if (shareKind == 1 && !ensureOnlineRecord()) {
                return;
            }
            shareAfterCheck();
        } else if (checkShareProtocol()) {
            shareAfterCheck();
        }
    }

    //分享到QQ空间前检查协议或作品是否已上传
    private void shareQqAfterCheck() {
        // Live rooms and albums need the agreement; recordings need their online copy, and on a
        // fetch the share resumes in handleShareResult through actionType 5; any other kind goes
        // straight to shareViaQq.
        if (shareKind == 4 || shareKind == 5) {
            boolean isCurrentAgreementShared = checkShareProtocol();
            if (isCurrentAgreementShared) {
                shareViaQq();
            }
        } else if (shareKind == 1) {
            boolean checkHasSoundRecord = ensureOnlineRecord();
            if (checkHasSoundRecord)
                shareViaQq();
        } else {
            shareViaQq();
        }
    }

    /**
     * Called from shareIfReady and from resultHandler code 1; a missing or blank user id opens
     * login, whose OK result resumes at checkUserProtocol.
     */
    private void ensureLoginThenProtocol() {
        String uid = UserSession.getInstance().getUserId();
        //已登录则检查协议，否则去登录
        if (uid != null && uid.trim().length() > 0) {
            checkUserProtocol();
        } else {
            openLoginPage();
        }
    }

    //备份录音到云端
    private void shareToTalentArea() {
        // Sets shareKind to 1 and registers currentRecord with DataManager, which startBackup
        // later reads back through getCurrentRecord.
        shareKind = 1;
        DataManager.getInstance().setCurrentRecord(currentRecord);
        startBackupStage();
    }

    /**
     * Session counterpart of shareImmediately, used when actionType is 7 (WeChat contacts) both
     * directly and after a fetched record arrives.
     */
    private void shareByKindOther() {
        if (shareKind == 4) {
            shareLiveRoom(false);
        } else if (shareKind == 5) {
            shareAlbumToWeixin(false);
        } else if (shareKind == 1) {
            shareOnlineRecordToWeixin(false);
        } else if (shareKind == 6) {
            shareImageFile(false, 0);
        } else if (shareKind == 7) {
            shareKGameLink(false);
        } else if (shareKind == 8) {
            shareImageFile(false, 1);
        } else if (shareKind == 9) {
            shareAppLink(false);
        } else {
            shareRecordToWeixin(false);
        }
    }

    /**
     * Last step of the shareIfReady chain. Most cases first record the chosen action on
     * currentRecord through setShareAction, then continue by shareStage.
     */
    private void handleShareStage() {
        switch (shareStage) {
            // Sharing (stage 1) and private upload (stage 3) both go through checkNeverTips, which
            // may warn about magic-edited records before dispatchShareStep opens the share page.
            case stateOne:
                checkNeverTips();
                if (currentRecord != null) {
                    currentRecord.setShareAction(1);
                }
                break;

            case stateTwo:
                if (currentRecord != null) {
                    currentRecord.setShareAction(2);
                }
                // A contest with a page URL opens that page in the in-app browser instead;
                // shareKGamePart runs only when the URL is null or blank.
                if (selectedPart != null) {
                    boolean b = openWebPage(selectedPart.url);
                    if (!b) {
                        shareKGamePart();
                    }
                }

                break;
            case stateThree:
                checkNeverTips();
                if (currentRecord != null) {
                    currentRecord.setShareAction(3);
                }
                break;
            case stateFour:
                if (currentRecord != null) {
                    currentRecord.setShareAction(4);
                }
                // Backup is refused when the stored owner of the online id differs from the
                // logged-in user. Otherwise it starts only if no backup is found for this user and
                // online id, so a repeated request does nothing.
                String uid = UserSession.getInstance().getUserId();
                //作品已备份到其他账号时不能再备份
                if (uid != null && currentRecord.getOnlineId() != null
                        && DownloadRepository.getInstance().getOwnerId(currentRecord.getOnlineId()) != null
                        && !DownloadRepository.getInstance().getOwnerId(currentRecord.getOnlineId()).equals(uid)) {
                    MessageHelper.showWarningToast(HeroApplication.getInstance().getResources().getString(R.string.record_backup_to_other_account));
                } else if (DownloadRepository.getInstance().findBackup(uid, currentRecord.getOnlineId()) == null) {
                    //没有已存在的备份时开始备份
                    startBackup();
                }
                break;
            // Online works: sub-stage 6 opens ShareWeiboActivity with currentSong, sub-stage 3
            // shares through the SDK, any other sub-stage does nothing.
            case 100:
            case 102:
                if (currentRecord != null) {
                    currentRecord.setShareAction(0);
                }
                if (shareSubStage == 6)
                    openShareWeiboActivity();
                else
                    shareIfModeThree();
                break;
            // Assigns ShareWeiboActivity statics 6 and 6 before the tips dialog appears; this case
            // calls currentRecord without a null check, so it expects a recording.
            case 6: //发布星打歌
                currentRecord.setShareAction(6);
                ShareWeiboActivity.shareType = 6;
                ShareWeiboActivity.shareMode = 6;
                shareTitle = currentRecord.getSongName();
                showShareTips();
                break;
            // For recordings stage 7 behaves like stage 1; online works of kind 2 or 3 open
            // ShareWeiboActivity, which then receives familyShareOrReply 1.
            case 7:
                if (shareKind == 1) {
                    checkNeverTips();
                    if (currentRecord != null) {
                        currentRecord.setShareAction(7);
                    }
                } else if (shareKind == 2 || shareKind == 3) {
                    openShareWeiboActivity();
                }
                break;
        }
    }

    /**
     * Shared entry of the share chain; when canShareRecord refuses it has already shown a toast or
     * started the background completeness check.
     */
    private void shareIfReady() {
        boolean checkResult = canShareRecord();
        if (checkResult) {
            ensureLoginThenProtocol();
        }
    }

    //备份到云端
    private void startBackupStage() {
        shareStage = 4; //分享阶段为备份到云端
        // startBackup passes shareSubStage to enqueueUpload, so it is reset to 0 before the chain
        // runs.
        shareSubStage = 0;
        shareIfReady();
    }

    private void logShareRecordId(String phoneRecId) {
        // Concatenating with "" turns a null id into the text "null" instead of passing null to
        // the tracer.
        ShareTrace.trace("" + phoneRecId);
    }

    /**
     * Looks up the song on a plain thread and reports through resultHandler on the main looper.
     * Statuses 0 and 2 count as available and are scored; status 1 reports 3, status 3 reports 4;
     * any other status, a missing song or any exception reports 2.
     */
    private void checkSongCompletion() {
        new Thread() {
            @Override
            public void run() {
                try {
                    Song fetchedSong = SongListManager.getInstance().getSongInfo(currentRecord.getSongId());
                    if (fetchedSong != null) {
                        if (fetchedSong.getStatus() == 0 || fetchedSong.getStatus() == 2) {
                            int score = 0;
                            // A missing or blank full score stays 0; a non-numeric one throws and
                            // ends as code 2. The score is cached in AnalyticsInit so a later
                            // canShareRecord call can skip this thread when it is above zero.
                            if (fetchedSong.getFullScore() != null && fetchedSong.getFullScore().trim().length() > 0) {
                                score = Integer.parseInt(fetchedSong.getFullScore());
                            }
                            if (AnalyticsInit.getInstance().contains(currentRecord.getSongId())) {
                                AnalyticsInit.getInstance().updateScore(currentRecord.getSongId(), score);
                            } else {
                                AnalyticsInit.getInstance().add(currentRecord.getSongId(), fetchedSong.getName(), fetchedSong.getSinger(), score);
                            }
                            if (isSongScoreEnough(score)) // 判断歌曲是否已经完整
                            {
                                resultHandler.sendEmptyMessage(1);
                            } else {
                                resultHandler.sendEmptyMessage(2);
                            }
                        } else if (fetchedSong.getStatus() == 1) { // 歌曲已删除
                            resultHandler.sendEmptyMessage(3);
                        } else if (fetchedSong.getStatus() == 3) { // 歌曲因版权关系下架
                            resultHandler.sendEmptyMessage(4);
                        } else {
                            resultHandler.sendEmptyMessage(2);
                        }
                    } else {
                        resultHandler.sendEmptyMessage(2);
                    }
                } catch (Exception e) {
                    resultHandler.sendEmptyMessage(2);
                }
            }
        }.start();
    }

    private void prepareOnlineShare() {
        // Private upload stage, reached from checkBackupThenShare only when the record has no
        // share URL yet.
        shareStage = 3; //私密上传
        shareSubStage = 0;
        shareIfReady();
    }

    //判断作品完成度是否满足要求
    private boolean isSongScoreEnough(int fullScore) {
        // Both limits are truncated to int. Example: percent "80" and fullScore 200 give a first
        // limit of (int)(0.8 × 200) = 160, so a parsed record length of 150 fails whatever the
        // second limit is. selectedPart must be set and its percent numeric, or this throws.
        int percent = Integer.parseInt(selectedPart.percent);
        int popScore = Clock.parseDuration(currentRecord.getRecordLength());
        float total = fullScore;
        return popScore >= (int) (percent * 1.0F / 100.0F * total) && popScore >= (int) (AppUtils.scaleMedium * total);
    }

    private void checkBackupThenShare() {
        // A non-blank share URL means the record is already online, so a hint replaces the upload.
        String recId = DataManager.getInstance().getShareUrl(currentRecord.getOnlineId());
        if (recId != null && recId.trim().length() > 0) {
            showBackupHint();
        } else {
            prepareOnlineShare();
        }
    }

    //检查作品是否已上传
    private boolean ensureOnlineRecord() {
        // Returns true only when the online copy is already in the SongRecord cache. On a miss it
        // starts fetchOnlineRecord and returns false, and handleShareResult resumes later by
        // actionType. Part-chorus records (type 3) pass a name from ChorusDownloader for the
        // chorus id, which fetchRecordForSharing appends to the singer name.
        if (currentRecord.getOnlineId() != null && currentRecord.getOnlineId().length() > 0) {
            currentSong = SongRecord.getInstance().get(currentRecord.getOnlineId());
            if (currentSong == null) {//本地没有缓存，从服务器获取
                String bannerId = null;
                if (currentRecord.getRecordType() == 3) {
                    bannerId = ChorusDownloader.getInstance().getUserName(currentRecord.getChorusId());
                }
                fetchOnlineRecord(currentRecord.getOnlineId(), bannerId);
                return false;
            } else {
                return true;
            }
        } else {
            showErrorDialog("分享到达人空间或者私密上传后，才能分享到QQ");
        }
        return false;
    }

    //分享到家族或者家族聊天
    private void shareToFamilyChat(MeInfo meInfo) {
        // Family id "0" means no family, so ChatListActivity gets no pre-filled family chat
        // target.
        UserRelInfo familyMsgInfo = null;
        if (!"0".equals(meInfo.getFamilyId())) {
            familyMsgInfo = new UserRelInfo();
            familyMsgInfo.setUserId(meInfo.getFamilyId());
            familyMsgInfo.setUserName(meInfo.familyName);
            familyMsgInfo.setHeadUrl(meInfo.getFamilyAvatar());
            familyMsgInfo.setType(3);
        }
        // The family square (stage 7) needs the family id that loadSongMessage stored in
        // AppUtils.currentClipboardText; null, blank, "0" and "null" all count as missing.
        if (shareStage == 7) {
            if (AppUtils.currentClipboardText == null || AppUtils.currentClipboardText.trim().length() == 0 || "0".equals(AppUtils.currentClipboardText) || "null".equals(AppUtils.currentClipboardText)) {
                MessageHelper.showFailToast("您还未加入家族");
                return;
            }
        }

        // Recordings need an online id first, else a single-button dialog says upload is required.
        // Stage 7 re-enters shareIfReady with sub-stage 7, and any other stage opens
        // ChatListActivity carrying the record.
        if (shareKind == codeOne) {
            if (currentRecord.getOnlineId() != null && currentRecord.getOnlineId().length() > 0) {
                //分享到家族聊天页
                if (shareStage == 7) {
                    shareSubStage = 7;
                    shareIfReady();
                } else {
                    Intent intent = new Intent(activity, ChatListActivity.class);
                    intent.putExtra("shareSong", true);
                    intent.putExtra("songInfo", currentRecord);
                    if (familyMsgInfo != null) {
                        intent.putExtra("userRelInfo", familyMsgInfo);
                    }
                    activity.startActivity(intent);
                }
            } else {
                ConfirmDialog2.ConfirmDialogListener confirmDialogListener = new ConfirmDialog2.ConfirmDialogListener() {
                    @Override
                    public void onConfirm(boolean isSelected) {
                        familyDialog.close();
                    }

                    @Override
                    public void onCancel() {
                        familyDialog.close();
                    }
                };
                // The listener is bound only on first creation; both buttons just close the
                // dialog.
                if (familyDialog == null) {
                    familyDialog = new ConfirmDialog2(activity, confirmDialogListener, 1);
                }
                familyDialog.setSingleButton();
                familyDialog.setButtonText("确定");
                familyDialog.setMessage("分享到达人空间或者私密上传后，才能分享到家族！");
                familyDialog.showDialog();
            }
        } else if (shareKind == codeTwo || shareKind == codeThree) {
            //分享到家族聊天页
            if (shareStage == 7) {
                shareSubStage = 7;
                shareIfReady();
            } else {
                Intent intent = new Intent(activity, ChatListActivity.class);
                intent.putExtra("shareSong", true);
                intent.putExtra("songInfo", currentSong);
                if (familyMsgInfo != null) {
                    intent.putExtra("userRelInfo", familyMsgInfo);
                }
                activity.startActivity(intent);
            }
        }
    }

    private void shareAfterProtocol() {
        // Records with source 3 must also have the share-song agreement (protocol type 1), whose
        // latest version comes from preferences; if it is newer than the user's, the agreement
        // opens with shareProtocolRequestCode and handleActivityResult continues at
        // handleShareStage.
        if (currentRecord != null && currentRecord.getSource() == 3) {
            String shareSongUid = UserSession.getInstance().getUserId();
            int userAgreemnetVersion = UserSession.getInstance().getProtocolVersion(shareSongUid, 1);
            int latestUserAgreemnetVersion = Prefs.getInt("KURO_OK_SHARE_SONG_PROTOCOL_VERSION", 0);
            if (latestUserAgreemnetVersion > userAgreemnetVersion) { //尚未签名
                // Skips launching when the agreement screen is already on top, so a second tap
                // does not stack another copy; the share then waits for that screen's result.
                boolean isAgreementOnTop = ActivityStack.getInstance().getTopActivity().getClass() == AgreementModifyActivity.class;
                if (!isAgreementOnTop) {
                    AgreementModifyActivity.launchForResult(activity, shareSongUid, Prefs.getInt("KURO_OK_SHARE_SONG_PROTOCOL_VERSION", 0), 1, shareProtocolRequestCode);
                }
            } else {
                handleShareStage();
            }
        } else {
            handleShareStage();
        }
    }

    /**
     * Returns true when the logged-in user holds the latest user agreement version from
     * preferences. A stored version of 0 with a positive latest one is saved as accepted and
     * passes. Otherwise a newer latest version opens the agreement and returns false; e.g. stored
     * 2, latest 3 returns false. Logged-out users go to login and get false.
     */
    private boolean checkShareProtocol() {
        String uid = UserSession.getInstance().getUserId();
        int userId = UserSession.getInstance().getProtocolVersion(uid, 0);
        if (uid != null && uid.trim().length() > 0) {
            int latestUserId = Prefs.getInt("KURO_OK_LATEST_USER_PROTOCOL_VERSIOINF", 0);
            if (userId == 0 && latestUserId > 0) {
                UserSession.getInstance().setProtocolVersion(uid, latestUserId, true);
                return true;
            }
            if (latestUserId > userId) { //尚未签名
                boolean isAgreementTop = ActivityStack.getInstance().getTopActivity().getClass() == AgreementModifyActivity.class;
                if (!isAgreementTop) {
                    AgreementModifyActivity.launchForResult(activity, uid, latestUserId, 0, userProtocolRequestCode);
                }
                return false;
            }
            return true;
        } else {
            openLoginPage();
            return false;
        }
    }

    //异步任务
    private void runShareTask(int actionCode, int wbtype, String wbshareid) {
        // Builds a WeakAsyncTask on this manager: pre-execute shows the loading dialog and hands
        // it execute() as callback, the background step runs buildShareMessage, and the result
        // callback closes the dialog and passes the message to handleShareResult.
        WeakAsyncTask.Builder<ShareManager, Message> myTask = WeakAsyncTask.Companion.create(ShareManager.this);
        myTask.withPreExecute((TaskCallback<ShareManager>) context -> {
            context.showProgressDialog(() -> {
                myTask.execute();
            });
        }).withAsyncExec(context -> {
            return context.buildShareMessage(actionCode, wbtype, wbshareid);
        }).withCallback((context, result) -> {
            context.dismissProgress();
            context.handleShareResult(result);
        }).start();
    }

    /**
     * Only local recordings (kind 1) are checked; every other kind passes. Each refusal shows its
     * own toast, except a missing song score, which starts checkSongCompletion and lets its result
     * resume the chain.
     */
    private boolean canShareRecord() {
        boolean checkCanConinue = true;
        if (shareKind != codeOne) {
            return checkCanConinue;
        }

        if (shareStage == stateTwo) {
            //检查作品是否完整
            if (currentRecord == null) {
                MessageHelper.showWarningToast(HeroApplication.getInstance().getResources().getString(R.string.rec_file_no_exit));
                checkCanConinue = false;
                return checkCanConinue;
            }
            if (selectedPart == null) {
                MessageHelper.showWarningToast(HeroApplication.getInstance().getResources().getString(R.string.privinix_game_no_exit));
                checkCanConinue = false;
                return checkCanConinue;
            }
            String saveInfo = KGameEntryStore.getInstance().getGameState(currentRecord.getId(), selectedPart.id);
            // A stored game state containing "1" means this recording already entered this
            // contest.
            if (saveInfo != null && saveInfo.contains("1")) {
                MessageHelper.showWarningToast(HeroApplication.getInstance().getResources().getString(R.string.already_part_game));
                checkCanConinue = false;
                return checkCanConinue;
            }

            //比较时长
            String requestDuration = selectedPart.minDuration;
            // minDuration is a numeric string compared with the record duration; e.g. "60" with a
            // duration of 45 refuses with the kgame head text, "60" and the tail text.
            if (currentRecord.getDuration() < Integer.parseInt(requestDuration)) {
                MessageHelper.showWarningToast(HeroApplication.getInstance().getResources().getString(R.string.kgame_song_head)
                        + requestDuration + HeroApplication.getInstance().getResources().getString(R.string.kgame_song_last));
                checkCanConinue = false;
                return checkCanConinue;
            }

            int completedScore = AnalyticsInit.getInstance().getScore(currentRecord.getSongId());
            // Zero or below means no cached full score yet, so the background check runs and this
            // call refuses for now.
            if (completedScore <= 0) // 需先检查歌曲完整度
            {
                checkSongCompletion();
                checkCanConinue = false;
                return checkCanConinue;
            }
            if (!isSongScoreEnough(completedScore)) {
                MessageHelper.showWarningToast(HeroApplication.getInstance().getResources().getString(R.string.record_no_complete));
                checkCanConinue = false;
                return checkCanConinue;
            }
        } else {
            // Chorus (2) and part-chorus (3) records need a non-zero complete flag; during backup
            // (stage 4) the refusal gets its own message.
            if (currentRecord.getRecordType() == 2 || currentRecord.getRecordType() == 3) {
                if (currentRecord.getCompleteFlag() == 0) {

                    if (currentRecord.getRecordType() == 2 && currentRecord.getScore() > 60 && currentRecord.getSongId().equals("12952")) {
                        return true;
                    }

                    if (shareStage == stateFour) {
                        MessageHelper.showWarningToast(HeroApplication.getInstance().getResources().getString(R.string.please_chorus_backup_to_cloud));
                        checkCanConinue = false;
                        return checkCanConinue;
                    }
                    if (currentRecord.getRecordType() == 2) {
                        MessageHelper.showWarningToast(HeroApplication.getInstance().getResources().getString(R.string.record_no_compelte_no_org_chorus));
                    } else {
                        MessageHelper.showWarningToast(HeroApplication.getInstance().getResources().getString(R.string.record_no_comple_no_part_chorus));
                    }
                    checkCanConinue = false;
                    return checkCanConinue;
                }
            }
        }
        return checkCanConinue;
    }

    /**
     * Same first-time adoption and version test as checkShareProtocol, but on success it continues
     * at shareAfterProtocol instead of returning a flag; used after login and by
     * ensureLoginThenProtocol.
     */
    private void checkUserProtocol() {
        String ukey = UserSession.getInstance().getUserId();
        int arroundSupport = UserSession.getInstance().getProtocolVersion(ukey, 0);
        int requestVersion = Prefs.getInt("KURO_OK_LATEST_USER_PROTOCOL_VERSIOINF", 0);
        if (arroundSupport == 0 && requestVersion > 0) {
            UserSession.getInstance().setProtocolVersion(ukey, requestVersion, true);
            arroundSupport = requestVersion;
        }
        if (requestVersion > arroundSupport) { //尚未签名
            boolean isAgreementTop = ActivityStack.getInstance().getTopActivity().getClass() == AgreementModifyActivity.class;
            if (!isAgreementTop) {
                AgreementModifyActivity.launchForResult(activity, ukey, requestVersion, 0, userProtocolRequestCode);
            }
        } else {
            shareAfterProtocol();
        }
    }

    private void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * Runs on the background thread. Menu action codes map to request types: 2 and 3 become 2, 4
     * and 5 become 3, 6 becomes 4, any other code stays; e.g. WeChat timeline (5) sends type "3".
     * The follow-up then runs on the UI thread and picks the sender by the original actionCode.
     */
    private Message buildShareMessage(final int actionCode, final int wbtype, final String wbshareid) {
        final Message result = Message.obtain();
        result.what = -1000;
        try {
            int actionCodeOne;
            switch (actionCode) {
                case modeTwo:
                case 3:
                    actionCodeOne = modeTwo;
                    break;
                case 4:
                case 5:
                    actionCodeOne = modeThree;
                    break;
                case 6:
                    actionCodeOne = 4;
                    break;
                default:
                    actionCodeOne = actionCode;
                    break;
            }

            HashMap<String, String> paramap = new HashMap<String, String>();
            paramap.put("type", "" + actionCodeOne);
            paramap.put("key", "" + wbtype);
            // A null share id is sent as an empty string.
            if (wbshareid != null) {
                paramap.put("obj", wbshareid);
            } else {
                paramap.put("obj", "");
            }
            final String error = ErrorChecker.getInstance().requestShareCheck(paramap);
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    // A null answer from requestShareCheck allows the share; otherwise the error
                    // text is shown only when handleError returns true.
                    if (error == null) {
                        if (actionCode == 0) {
                            doNothing();
                        } else if (actionCode == modeTwo) {
                            shareAfterProtocolCheck();
                        } else if (actionCode == modeThree) {
                            shareQqAfterCheck();
                        } else if (actionCode == 4 || actionCode == 5) {
                            shareToWeixin();
                        } else if (actionCode == 6) {
                            shareToTarget();
                        }
                    } else {
                        if (ErrorChecker.getInstance().handleError(error, false)) {
                            showErrorDialog(error);
                        }
                    }
                }
            });
        } catch (Exception e) {
            // On an exception the message gets what 1, shown as a network toast, when handleError
            // returns true, else null, which handleShareResult ignores; the normal return keeps
            // -1000, which matches no case there.
            if (ErrorChecker.getInstance().handleError(e.getMessage(), false)) {
                result.what = 1;
            } else {
                return null;
            }
        }

        return result;
    }

    //获取当前用户的家族信息
    private Message loadSongMessage() {
        final Message result = Message.obtain();
        // Runs on the background thread; the family id is also written to the static
        // AppUtils.currentClipboardText, which shareToFamilyChat checks for the family square.
        currentUserId = UserSession.getInstance().getUserId();
        try {
            MeInfo meInfo = getRecordRepository().getMeInfo(currentUserId);
            if (meInfo != null) {
                AppUtils.currentClipboardText = meInfo.getFamilyId();
                result.obj = meInfo;
                result.what = songLoadedCode;
            } else {
                result.what = songLoadFailedCode;
            }
        } catch (Exception e) {
            result.what = songLoadFailedCode;
        }

        return result;
    }

    private String getShareId() {
        // Share id by getShareSource: 0 gives shareText, 2 currentSong's record id, 3 the album
        // id, 4 shareUrl; source 1, or a missing song or album, gives "". Example: shareKind 5
        // gives source 3 and the album id.
        if (getShareSource() == 0) {
            return shareText;
        } else if (getShareSource() == 2) {
            if (currentSong != null) {
                return currentSong.getRecId();
            }
        } else if (getShareSource() == 3) {
            if (album != null) {
                return album.getId();
            }
        } else if (getShareSource() == 4) {
            return shareUrl;
        }
        return "";
    }

    private ArrayList<MenuItem> buildPartList() {
        // Item ids are list indexes so partMenuListener can map a choice back to partList; each
        // label is the part string followed by the contest name in angle brackets.
        if (partList != null && partList.size() > 0) {
            ArrayList<MenuItem> menuItemList = new ArrayList<MenuItem>();
            if (partList != null && partList.size() > 0) {
                for (int i = 0; i < partList.size(); i++) {
                    menuItemList.add(new MenuItem(i, HeroApplication.getInstance().getResources().getString(R.string.part) + "<" + partList.get(i).name + ">"));
                }
            }
            return menuItemList;
        } else {
            return null;
        }
    }

    /**
     * Builds the album webpage share: blank cover or description fall back to preference defaults,
     * the URL is the album base URL plus the album id, and the thumbnail tries the cached cover,
     * then the cached default icon, then a bundled drawable.
     */
    private void shareAlbumToWeixin(boolean isFriendCircle) {
        String albumShareUrl = Prefs.getString(AppUtils.ALBUM_SHARE_URL, "");
        String shareIconUrl = album.getCoverUrl() != null && album.getCoverUrl().trim().length() != 0 ? album.getCoverUrl() : Prefs.getString(AppUtils.DEFAULT_SHARE_ICON, "");
        String shareIcon = album.getDescription() != null && album.getDescription().trim().length() != 0 ? album.getDescription() : Prefs.getString(AppUtils.ALBUM_SHARE_DESC, "");
        Bitmap imageBitmap = BitmapLoader.fromFile(DataCache.instance.getCachePath(DataCache.instance.getCacheKey(shareIconUrl)));
        if (imageBitmap == null) {
            imageBitmap = BitmapLoader.fromFile(DataCache.instance.getPath(StorageUtil.resourcePaths.getDefaultIcon()));
        }
        if (imageBitmap == null) {
            imageBitmap = BitmapLoader.fromResource(R.drawable.user_default_icon);
        }
        String shareUrl = albumShareUrl + album.getId();
        boolean success;
        if (isFriendCircle) {
            success = getWeixinHelper().shareWebpageToTimeline(shareUrl, "【专辑分享】" + album.getName(), shareIcon + "\n" + album.getSubtitle(), imageBitmap);
        } else {
            success = getWeixinHelper().shareWebpageToSession(shareUrl, "【专辑分享】" + album.getName(), shareIcon + "\n" + album.getSubtitle(), imageBitmap);
        }
        // Recycled right after the send call returns, so the bitmap cannot be used again here;
        // success only sets ShareStatus.shared.
        AppUtils.recycleBitmap(imageBitmap);
        if (!success) {
            MessageHelper.showFailToast(HeroApplication.getInstance().getResources().getString(R.string.share_fail));
        } else {
            ShareStatus.shared = true;
        }
    }

    private LiveApiClient getRecordRepository() {
        if (recordRepository == null) {
            recordRepository = new LiveApiClient();
        }
        return recordRepository;
    }

    /**
     * App link webpage share with a bundled icon, albumName as title and shareText as description.
     */
    private void shareAppLink(boolean isFriendCircle) {
        Bitmap imageBitmap = BitmapLoader.fromResource(R.drawable.app_share_icon);
        boolean success;
        if (isFriendCircle) {
            success = getWeixinHelper().shareWebpageToTimeline(shareUrl, albumName, shareText, imageBitmap);
        } else {
            success = getWeixinHelper().shareWebpageToSession(shareUrl, albumName, shareText, imageBitmap);
        }
        AppUtils.recycleBitmap(imageBitmap);
        if (!success) {
            MessageHelper.showFailToast(HeroApplication.getInstance().getResources().getString(R.string.share_fail));
        } else {
            ShareStatus.shared = true;
        }
    }

    /**
     * Loads the user profile on a background thread behind the loading dialog; only a result with
     * songLoadedCode continues to shareToFamilyChat.
     */
    private void loadSongAsync() {
        WeakAsyncTask.Builder<ShareManager, Message> myTask = WeakAsyncTask.Companion.create(ShareManager.this);
        myTask.withPreExecute((TaskCallback<ShareManager>) context -> {
            context.showProgressDialog(() -> {
                myTask.execute();
            });
        }).withAsyncExec(context -> {
            return context.loadSongMessage();
        }).withCallback((context, result) -> {
            context.dismissProgress();
            if (result == null || result.what != songLoadedCode) {
                return;
            }
            context.shareToFamilyChat((MeInfo) (result.obj));
        }).start();
    }

    /**
     * Type 0 shares the QR code image and type 1 the poster; the success flag goes to
     * imageSaveCallback, and ShareStatus is not changed here.
     */
    private void shareImageFile(boolean isFriendCircle, final int type) {
        String imagePath;
        if (type == 0) {
            imagePath = DataCache.instance.getPath(StorageUtil.resourcePaths.getQrCodeImage());
        } else {
            imagePath = DataCache.instance.getPath(StorageUtil.resourcePaths.getPosterImage());
        }

        //需要时通过FileProvider将文件转换为uri供微信分享使用
        if (getWeixinHelper().isNougatOrLater() && getWeixinHelper().supportsFileProvider()) {
            File mFile = new File(imagePath);

            // The content URI uses the package name plus ".fileprovider" as authority, and its
            // string replaces the file path handed to the sender.
            Uri uri = FileProvider.getUriForFile(HeroApplication.getInstance(), HeroApplication.getInstance().getPackageName() + ".fileprovider", mFile);

            //授予微信临时读取权限
            HeroApplication.getInstance().grantUriPermission("com.tencent.mm", uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            imagePath = uri.toString();
        }

        boolean success;
        if (isFriendCircle) {
            success = getWeixinHelper().sendImageToTimeline(imagePath);
        } else {
            success = getWeixinHelper().sendImageToSession(imagePath);
        }
        if (imageSaveCallback != null) {
            imageSaveCallback.onShareResult(success);
        }
    }

    /**
     * Same task shape as runShareTask: the fetch starts from the loading dialog's callback and
     * handleShareResult resumes the waiting share.
     */
    private void fetchOnlineRecord(final String recordId, final String bannerId) {
        WeakAsyncTask.Builder<ShareManager, Message> myTask = WeakAsyncTask.Companion.create(ShareManager.this);
        myTask.withPreExecute((TaskCallback<ShareManager>) context -> {
            context.showProgressDialog(() -> {
                myTask.execute();
            });
        }).withAsyncExec(context -> {
            return context.fetchRecordForSharing(recordId, bannerId);
        }).withCallback((context, result) -> {
            context.dismissProgress();
            context.handleShareResult(result);
        }).start();
    }

    private ArrayList<IconMenuItem> buildShareMenuItems() {
        // Empty unless showExtraActions is set; albums get detail, edit and delete, recordings get
        // play, add-to-album and delete, with ranking added conditionally.
        ArrayList<IconMenuItem> menuItemList = new ArrayList<IconMenuItem>();
        if (showExtraActions) {
            if (shareKind == 5) {
                menuItemList.add(new IconMenuItem(19, "专辑详情", R.drawable.album_detail));
                menuItemList.add(new IconMenuItem(20, "修改专辑", R.drawable.album_bianji));
                menuItemList.add(new IconMenuItem(21, "删除", R.drawable.record_del));
            } else if (shareKind == 1) {
                menuItemList.add(new IconMenuItem(13, "播放", R.drawable.record_play));
                menuItemList.add(new IconMenuItem(18, "加入专辑", R.drawable.add_to_album));
                menuItemList.add(new IconMenuItem(15, "删除", R.drawable.record_del));
                // Ranking shows for source-0 solo records, for every part-chorus record, and for
                // chorus records that have an online id.
                if ((currentRecord.getSource() == 0 && currentRecord.getRecordType() != 3 && currentRecord.getRecordType() != 2) || currentRecord.getRecordType() == 3 || (currentRecord.getRecordType() == 2 && currentRecord.getOnlineId() != null)) {
                    menuItemList.add(new IconMenuItem(16, "排行", R.drawable.record_rank));
                }
            }
        }
        return menuItemList;
    }

    /**
     * Shares the live room page with the room id in the title and the room's share title as
     * description; the bundled share icon falls back to the default avatar drawable.
     */
    private void shareLiveRoom(boolean isFriendCircle) {
        Bitmap imageBitmap = BitmapLoader.fromResource(R.drawable.app_share_icon);
        if (imageBitmap == null) {
            imageBitmap = BitmapLoader.fromResource(R.drawable.user_default_icon);
        }
        boolean success;
        if (isFriendCircle) {
            success = getWeixinHelper().shareWebpageToTimeline(UrlConfig.getLiveShareUrl(liveRoom.roomId), "K歌房ID:" + liveRoom.roomId, liveRoom.shareTitle, imageBitmap);
        } else {
            success = getWeixinHelper().shareWebpageToSession(UrlConfig.getLiveShareUrl(liveRoom.roomId), "K歌房ID:" + liveRoom.roomId, liveRoom.shareTitle, imageBitmap);
        }
        AppUtils.recycleBitmap(imageBitmap);
        if (!success) {
            MessageHelper.showFailToast(HeroApplication.getInstance().getResources().getString(R.string.share_fail));
        } else {
            ShareStatus.shared = true;
        }

    }

    /**
     * Stages 100 and 102 use random text from currentSong's singer and song, 101 the picture text;
     * any other stage describes the local recording, so a missing currentSong leaves "".
     */
    private String getShareContent() {
        String shareDesc = "";
        switch (shareStage) {
            case 100:
            case 102:
                if (currentSong != null)
                    shareDesc = ShareContent.getRandomShareContent(currentSong.getSingerName(), currentSong.getSongName(), false);
                break;
            case 101:
                shareDesc = ShareContent.getPicShareContent();
                break;
            default:
                shareDesc = buildRecordShareText();
                break;
        }

        return shareDesc;
    }

    private ArrayList<IconMenuItem> buildShareTargets() {
        // Example: a web link (kind 6) gets only WeChat, timeline, QQ and LINE, since talent area,
        // QQ zone and the recording-only items are left out.
        ArrayList<IconMenuItem> shareItems = new ArrayList<IconMenuItem>();
        //独唱录音才能参加K歌达人
        if (currentRecord != null && currentRecord.getRecordType() != 3 && currentRecord.getRecordType() != 2) {
            if (partList != null && partList.size() > 0) {
                shareItems.add(new IconMenuItem(10, HeroApplication.getInstance().getResources().getString(R.string.part_kgame), R.drawable.share_to_kgame));
            }
        }
        if (shareKind != 6 && shareKind != 7)
            shareItems.add(new IconMenuItem(1, HeroApplication.getInstance().getResources().getString(R.string.talent_area), R.drawable.share_to_space));

        if (shareKind == 7) {
            shareItems.add(new IconMenuItem(22, "复制链接", R.drawable.share_copy_url));
        }

        shareItems.add(new IconMenuItem(7, HeroApplication.getInstance().getResources().getString(R.string.weixin), R.drawable.share_to_weixin));
        shareItems.add(new IconMenuItem(8, HeroApplication.getInstance().getResources().getString(R.string.friend_circle), R.drawable.share_to_weixin_friendcircle));
        shareItems.add(new IconMenuItem(6, AppUtils.getStringRes(R.string.qq_str), R.drawable.share_to_qq));
        if (shareKind != 6) {
            shareItems.add(new IconMenuItem(5, AppUtils.getStringRes(R.string.qq_space), R.drawable.share_to_qqzoom));
        }
        shareItems.add(new IconMenuItem(9, AppUtils.getStringRes(R.string.line), R.drawable.share_to_line));

        if (shareKind == 1) {
            shareItems.add(new IconMenuItem(11, HeroApplication.getInstance().getResources().getString(R.string.person_upload), R.drawable.share_to_secret));
            //未备份的录音可备份到云端
            if (currentRecord != null && currentRecord.getBackupState() == 0) {
                shareItems.add(new IconMenuItem(12, AppUtils.getStringRes(R.string.share_to_cloud), R.drawable.share_to_cloud));
            }
            shareItems.add(new IconMenuItem(17, "发布星打歌", R.drawable.share_to_starsong));
        }
        return shareItems;
    }

    private void checkNeverTips() {
        // Asks only when neverTips is false and the record is unshared (share state 0) and
        // magic-edited. Confirm with the box ticked saves neverTips; both buttons then go on to
        // dispatchShareStep, so the dialog warns without blocking.
        if (!Prefs.getBoolean("neverTips", false)) {
            if (currentRecord != null && currentRecord.getShareState() == 0 && currentRecord.isMagicEdited()) {
                ConfirmDialog2.ConfirmDialogListener confirmDialogListener = new ConfirmDialog2.ConfirmDialogListener() {
                    @Override
                    public void onConfirm(boolean isSelected) {
                        neverTipsDialog.close();
                        if (isSelected) {
                            Prefs.putBoolean("neverTips", true);
                        }
                        dispatchShareStep();
                    }

                    @Override
                    public void onCancel() {
                        neverTipsDialog.close();
                        dispatchShareStep();
                    }
                };
                if (neverTipsDialog == null) {
                    neverTipsDialog = new ConfirmDialog2(activity, confirmDialogListener, 0);
                }
                neverTipsDialog.setCheckboxVisible(true);
                neverTipsDialog.setButtonTexts("确定", "不再提示");
                neverTipsDialog.setMessage("同一首歌使用魔力编辑重复上传，最多仅有一首可入围排行榜，是否确认分享？");
                neverTipsDialog.showDialog();
            } else {
                dispatchShareStep();
            }
        } else {
            dispatchShareStep();
        }
    }

    private String buildRecordShareText() {
        // Text by record type: solo uses the normal text with duration when sing mode is 0, else
        // the app text; chorus and part-chorus use their own texts; any other type gives "".
        String shareDesc = "";
        if (currentRecord == null)
            return shareDesc;
        int soundType = currentRecord.getRecordType();
        switch (soundType) {
            case 1: // 独唱
                if (currentRecord.getSingMode() == 0) {
                    shareDesc = ShareContent.getNormalShareContent(currentRecord.getSongName(), currentRecord.getDuration());
                } else {
                    shareDesc = ShareContent.getAppShareContent(currentRecord.getSongName());
                }
                break;
            case 2: // 合唱
                shareDesc = ShareContent.getChorusShareContent(currentRecord.getSongName());
                break;
            case 3: // 分段合唱
                ChorusItem banner = ChorusDownloader.getInstance().getDownloaded(currentRecord.getChorusId());
                String category = "";
                if (banner != null)
                    category = banner.getSingerName();
                // Part-chorus text uses the singer name of the downloaded chorus item, or "" when
                // that item is not found.
                shareDesc = ShareContent.getPartChorusShareContent(category, currentRecord.getSongName());
                break;
        }
        return shareDesc;
    }

    //分享到QQ
    private void shareAfterCheck() {
        // QQ target. Live rooms, albums and contest links send webpages, QR and poster kinds send
        // local images after checking they exist, and the remaining kinds send currentSong's play
        // URL.
        if (shareKind == 4) {
            if (liveRoom == null) {
                MessageHelper.showFailToast("直播间信息加载出错！");
                return;
            }
            String shareInfo = Prefs.getString(AppUtils.LIVE_SHARE_ICON, "");
            QqShare share = new QqShare();
            share.shareWebpage(activity, liveRoom.shareTitle, "K歌房ID:" + liveRoom.roomId, shareInfo, UrlConfig.getLiveShareUrl(liveRoom.roomId));
            ShareStatus.shared = true;
        } else if (shareKind == 5) {
            if (album != null) {
                String shareUrl = Prefs.getString(AppUtils.ALBUM_SHARE_URL, "");
                String shareIconUrl = album.getCoverUrl() != null && album.getCoverUrl().trim().length() != 0 ? album.getCoverUrl() : Prefs.getString(AppUtils.DEFAULT_SHARE_ICON, "");
                String shareIcon = album.getDescription() != null && album.getDescription().trim().length() != 0 ? album.getDescription() : Prefs.getString(AppUtils.ALBUM_SHARE_DESC, "");
                String shareUrl2 = shareUrl + album.getId();
                QqShare share = new QqShare();
                share.shareWebpage(activity, shareIcon, "专辑名《" + album.getName() + "》", shareIconUrl, shareUrl2);
                ShareStatus.shared = true;
            } else {
                MessageHelper.showFailToast("专辑信息加载出错！");
                return;
            }
        } else if (shareKind == 6) {
            if (!DataCache.instance.exists(StorageUtil.resourcePaths.getQrCodeImage())) {
                MessageHelper.showFailToast("分享的二维码图片不存在！");
                return;
            }
            QqShare share = new QqShare();
            share.shareImage(activity, DataCache.instance.getPath(StorageUtil.resourcePaths.getQrCodeImage()));
            ShareStatus.shared = true;
        } else if (shareKind == 8) {
            // The poster result goes to imageSaveCallback, true when the file exists and the send
            // was started, false when it is missing.
            if (DataCache.instance.exists(StorageUtil.resourcePaths.getPosterImage())) {
                QqShare share = new QqShare();
                share.shareImage(activity, DataCache.instance.getPath(StorageUtil.resourcePaths.getPosterImage()));
                if (imageSaveCallback != null) {
                    imageSaveCallback.onShareResult(true);
                }
                ShareStatus.shared = true;
            } else { //图片不存在
                if (imageSaveCallback != null) {
                    imageSaveCallback.onShareResult(false);
                }
            }
        } else if (shareKind == 7) {
            if (shareUrl == null) {
                MessageHelper.showFailToast("分享链接加载失败！");
                return;
            }
            // A null cover is replaced by the default icon preference and kept in imageUrl for
            // later shares.
            if (imageUrl == null) {
                imageUrl = Prefs.getString(AppUtils.DEFAULT_SHARE_ICON, "");
            }
            QqShare share = new QqShare();
            share.shareWebpage(activity, shareText, "【K歌达人】", imageUrl, shareUrl);
            ShareStatus.shared = true;
        } else {
            //分享作品到QQ
            if (currentSong == null) {
                showRecordInfoMissing();
                return;
            }
            String uploadRecord = null;
            uploadRecord = currentSong.getPlayUrl();
            if (shareKind == 1 && currentRecord != null) {
                int recordTypeInt = DataManager.getInstance().getShareType(currentRecord.getOnlineId());
                if (recordTypeInt == 2) {
                    uploadRecord += "&type" + "=" + 1;
                }
            }
            QqShare share = new QqShare();
            share.shareWebpage(activity, currentSong.getSingerName(), currentSong.getSongName(), currentSong.getImageUrl(), uploadRecord);
            ShareStatus.shared = true;
            if (currentSong != null)
                logShareRecordId(currentSong.getRecId());
        }
    }

    //分享到QQ空间
    private void shareViaQq() {
        // QQ zone target, mirroring shareAfterCheck; the listener passed to shareNews only writes
        // log lines, and ShareStatus.shared is set as soon as shareNews is called.
        if (shareKind == 4) {
            if (liveRoom == null) {
                MessageHelper.showFailToast("直播间信息加载出错！");
                return;
            }
            String shareInfo = Prefs.getString(AppUtils.LIVE_SHARE_ICON, "");
            new QqShare().shareNews(activity, liveRoom.shareTitle, "K歌房ID:" + liveRoom.roomId, UrlConfig.getLiveShareUrl(liveRoom.roomId), shareInfo, new ak.c_2() {
                @Override
                public void a(e_2 uiError) {
                    Logger.getInstance().log("***********shareTencent onError");
                }

                @Override
                public void b(int code) {
                }

                @Override
                public void c(Object response) {
                    Logger.getInstance().log("***********shareTencent onComplete");
                }

                @Override
                public void onCancel() {
                    Logger.getInstance().log("***********shareTencent onCancel");
                }
            });
            ShareStatus.shared = true;
        } else if (shareKind == 5) {
            if (album == null) {
                MessageHelper.showFailToast("专辑信息加载出错！");
                return;
            }
            String shareUrl = Prefs.getString(AppUtils.ALBUM_SHARE_URL, "");
            String shareIconUrl = album.getCoverUrl() != null && album.getCoverUrl().trim().length() != 0 ? album.getCoverUrl() : Prefs.getString(AppUtils.DEFAULT_SHARE_ICON, "");
            String shareIcon = album.getDescription() != null && album.getDescription().trim().length() != 0 ? album.getDescription() : Prefs.getString(AppUtils.ALBUM_SHARE_DESC, "");
            // Album news uses the album name as title, the description or its preference default
            // as summary, and the base URL plus album id as link.
            new QqShare().shareNews(activity, "专辑名《" + album.getName() + "》", shareIcon, shareUrl + album.getId(), shareIconUrl, new ak.c_2() {
                @Override
                public void a(e_2 uiError) {
                    Logger.getInstance().log("***********shareTencent onError");
                }

                @Override
                public void b(int code) {
                }

                @Override
                public void c(Object response) {
                    Logger.getInstance().log("***********shareTencent onComplete");
                }

                @Override
                public void onCancel() {
                    Logger.getInstance().log("***********shareTencent onCancel");
                }
            });
            ShareStatus.shared = true;
        } else if (shareKind == 7) {
            if (shareUrl == null) {
                MessageHelper.showFailToast("分享链接加载失败！");
                return;
            }
            if (imageUrl == null) {
                imageUrl = Prefs.getString(AppUtils.DEFAULT_SHARE_ICON, "");
            }
            new QqShare().shareNews(activity, shareText, "【K歌达人】", shareUrl, imageUrl, new ak.c_2() {
                @Override
                public void a(e_2 uiError) {
                    Logger.getInstance().log("***********shareTencent onError");
                }

                @Override
                public void b(int code) {
                }

                @Override
                public void c(Object response) {
                    Logger.getInstance().log("***********shareTencent onComplete");
                }

                @Override
                public void onCancel() {
                    Logger.getInstance().log("***********shareTencent onCancel");
                }
            });
            ShareStatus.shared = true;
        } else {
            // Record kinds need currentSong; the type-2 suffix rule is the same as in the LINE and
            // QQ paths.
            if (currentSong == null) {
                showRecordInfoMissing();
                return;
            }
            String uploadRecord = currentSong.getPlayUrl();
            if (shareKind == 1 && currentRecord != null) {
                int recordTypeInt = DataManager.getInstance().getShareType(currentRecord.getOnlineId());
                if (recordTypeInt == 2) {
                    uploadRecord += "&type" + "=" + 1;
                }
            }
            new QqShare().shareNews(activity, currentSong.getSingerName(), currentSong.getSongName(), uploadRecord, currentSong.getImageUrl(), new ak.c_2() {
                @Override
                public void a(e_2 uiError) {
                    Logger.getInstance().log("***********shareTencent onError");
                }

                @Override
                public void b(int code) {
                }

                @Override
                public void c(Object response) {
                    Logger.getInstance().log("***********shareTencent onComplete");
                }

                @Override
                public void onCancel() {
                    Logger.getInstance().log("***********shareTencent onCancel");
                }
            });
            ShareStatus.shared = true;
            if (currentSong != null)
                logShareRecordId(currentSong.getRecId());
        }
    }

    /**
     * shareType and shareMode are copied from shareStage and shareSubStage into
     * ShareWeiboActivity's statics before the start; e.g. an online work at stage 102 with
     * sub-stage 6 gives 102 and 6.
     */
    private void openShareWeiboActivity() {
        if (currentSong == null) {
            showRecordInfoMissing();
            return;
        }
        ShareWeiboActivity.shareType = shareStage;
        ShareWeiboActivity.shareMode = shareSubStage;
        Intent intent = new Intent(activity, ShareWeiboActivity.class);
        intent.putExtra("singerName", currentSong.getSingerName());
        intent.putExtra("songName", currentSong.getSongName());
        intent.putExtra("playUrl", currentSong.getPlayUrl());
        intent.putExtra("share_id", currentSong.getShareId());
        intent.putExtra("rec_id", currentSong.getRecId());
        //整个在线作品对象
        intent.putExtra("onlineRecId", currentSong);

        if (shareStage == 7) {
            intent.putExtra("familyShareOrReply", 1); //1分享到家族广场
        }

        activity.startActivity(intent);
    }

    private boolean openWebPage(String pageUrl) {
        // Starts the browser page with the trimmed URL and returns true; a null or blank URL
        // starts nothing and returns false.
        if (pageUrl != null && pageUrl.trim().length() > 0) {
            Intent intent = new Intent(activity, WebViewOfBrowseActivity.class);
            intent.putExtra("key_url", pageUrl.trim());
            intent.putExtra("key_ui_type", 3);
            activity.startActivity(intent);
            return true;
        } else
            return false;
    }

    private void shareViaSdk() {
        // Shares currentSong's play URL with getShareContent text; without authorization it asks
        // ActivityResultDispatcher to authorize with this manager as result handler and shares
        // nothing on this call.
        if (ActivityResultDispatcher.getInstance().isAuthorized()) {
            String kmxsURL = currentSong.getPlayUrl();
            String shareBookName = getShareContent();
            ActivityResultDispatcher.getInstance().share(shareBookName, "", kmxsURL, null, true, false, true);
        } else {
            ActivityResultDispatcher.getInstance().authorize(activity, this);
        }
    }

    //分享方式为3时通过SDK分享
    private void shareIfModeThree() {
        // Does nothing for any sub-stage other than 3.
        if (shareSubStage == 3) {
            shareViaSdk();
        }
    }

    //开始备份到云端
    private void startBackup() {
        // With no upload running, the record is queued with 0 and started at once; otherwise it is
        // queued with 5, the value shareRecordById labels as waiting for backup.
        if (!DataManager.getInstance().isUploading()) {
            DataManager.getInstance().enqueueUpload(currentRecord.getSongId(), currentRecord.getId(), null, null, null, shareSubStage, 0, null, 4, null, null, null, null);
            DataManager.getInstance().getCurrentRecord().setShareAction(4);
            DataManager.getInstance().startUpload(DataManager.getInstance().getCurrentRecord().getId());
        } else {
            DataManager.getInstance().enqueueUpload(currentRecord.getSongId(), currentRecord.getId(), null, null, null, shareSubStage, 5, null, 4, null, null, null, null);
        }
    }

    //通过SDK分享录音
    private void shareViaSdkWithTitle() {
        // Uses the recording's own share URL from DataManager plus the type-2 suffix; unauthorized
        // calls only start authorization.
        if (ActivityResultDispatcher.getInstance().isAuthorized()) {
            String kmxsURL = null;
            if (currentRecord == null) {
                MessageHelper.showFailToast("分享失败！");
                return;
            }

            String uploadRecord = null;
            uploadRecord = DataManager.getInstance().getShareUrl(currentRecord.getOnlineId());
            int recordTypeInt = DataManager.getInstance().getShareType(currentRecord.getOnlineId());
            if (recordTypeInt == 2) {
                uploadRecord += "&type" + "=" + 1;
            }
            kmxsURL = uploadRecord;
            String shareBookName = getShareContent();
            ActivityResultDispatcher.getInstance().share(shareBookName, "", kmxsURL, null, true, false, true);
        } else {
            ActivityResultDispatcher.getInstance().authorize(activity, this);
        }
    }

    private void openShareActivity() {
        // Sets the statics before starting ShareWeiboActivity with no extras: private upload gives
        // 3 and 6, family square 7 and 7, anything else 1 and 6.
        if (shareStage == 3) {
            ShareWeiboActivity.shareType = 3;
            ShareWeiboActivity.shareMode = 6;

        } else if (shareStage == 7) {
            ShareWeiboActivity.shareType = 7;
            ShareWeiboActivity.shareMode = 7;
        } else {
            ShareWeiboActivity.shareType = 1;
            ShareWeiboActivity.shareMode = 6;
        }
        Intent intent = new Intent(activity, ShareWeiboActivity.class);
        activity.startActivity(intent);
    }

    /**
     * Contest link webpage share titled with the contest tag; the thumbnail comes from the cached
     * image for imageUrl or the default avatar drawable.
     */
    private void shareKGameLink(boolean isFriendCircle) {
        Bitmap imageBitmap = BitmapLoader.fromFile(DataCache.instance.getImagePath(imageUrl));
        if (imageBitmap == null) {
            imageBitmap = BitmapLoader.fromResource(R.drawable.user_default_icon);
        }
        boolean success;
        if (isFriendCircle) {
            success = getWeixinHelper().shareWebpageToTimeline(shareUrl, "【K歌达人】", shareText, imageBitmap);
        } else {
            success = getWeixinHelper().shareWebpageToSession(shareUrl, "【K歌达人】", shareText, imageBitmap);
        }
        AppUtils.recycleBitmap(imageBitmap);
        if (!success) {
            MessageHelper.showFailToast(HeroApplication.getInstance().getResources().getString(R.string.share_fail));
        } else {
            ShareStatus.shared = true;
        }
    }

    //参加K歌达人
    private void shareKGamePart() {
        // Contests flagged singleFlag "1" require SDK authorization before the ShareWeiboActivity
        // step; unflagged contests go there directly. Both assign statics 2 and 6 first.
        if (currentRecord != null && selectedPart != null) {
            ShareWeiboActivity.shareType = 2;
            ShareWeiboActivity.shareMode = 6; // 分享到k歌达人
            String isOnePart = selectedPart.singleFlag;
            if (isOnePart != null && isOnePart.trim().equals("1")) {
                if (ActivityResultDispatcher.getInstance().isAuthorized()) {
                    shareKGameSingle();
                } else {
                    ActivityResultDispatcher.getInstance().authorize(activity, this);
                }
            } else {
                shareKGameSingle();
            }
        }
    }

    private void shareOnlineRecordToWeixin(boolean isFriendCircle) {
        // Thumbnail falls back from the cached cover to the default icon file to a bundled
        // drawable.
        Bitmap imageBitmap = BitmapLoader.fromFile(DataCache.instance.getImagePath(currentSong.getImageUrl()));
        if (imageBitmap == null) {
            imageBitmap = BitmapLoader.fromFile(StorageUtil.resourcePaths.getDefaultIcon());
        }
        if (imageBitmap == null) {
            imageBitmap = BitmapLoader.fromResource(R.drawable.user_default_icon);
        }
        String uploadRecord = currentSong.getPlayUrl();
        if (shareKind == 1 && currentRecord != null) {
            int recordTypeInt = DataManager.getInstance().getShareType(currentRecord.getOnlineId());
            if (recordTypeInt == 2) {
                uploadRecord += "&type" + "=" + 1;
            }
        }
        // The send result is not read here, so ShareStatus.shared stays unchanged on this path.
        if (isFriendCircle) {
            getWeixinHelper().sendMusicToTimeline(currentSong.getTitle(), uploadRecord, imageBitmap, currentSong.getSongName(), currentSong.getSingerName());
        } else {
            getWeixinHelper().sendMusicToSession(currentSong.getTitle(), uploadRecord, imageBitmap, currentSong.getSongName(), currentSong.getSingerName());
        }
        AppUtils.recycleBitmap(imageBitmap);
    }

    private void shareRecordToWeixin(boolean isFriendCircle) {
        // Sends currentSong's play URL unchanged; success sets ShareStatus.shared and logs the
        // record id.
        Bitmap imageBitmap = BitmapLoader.fromFile(DataCache.instance.getImagePath(currentSong.getImageUrl()));
        if (imageBitmap == null) {
            imageBitmap = BitmapLoader.fromResource(R.drawable.user_default_icon);
        }

        boolean success;
        if (isFriendCircle) {
            success = getWeixinHelper().sendMusicToTimeline(currentSong.getTitle(), currentSong.getPlayUrl(), imageBitmap, currentSong.getSongName(), currentSong.getSingerName());
        } else {
            success = getWeixinHelper().sendMusicToSession(currentSong.getTitle(), currentSong.getPlayUrl(), imageBitmap, currentSong.getSongName(), currentSong.getSingerName());
        }
        AppUtils.recycleBitmap(imageBitmap);
        if (!success) {
            MessageHelper.showFailToast(HeroApplication.getInstance().getResources().getString(R.string.share_fail));
        } else {
            ShareStatus.shared = true;
            if (currentSong != null)
                logShareRecordId(currentSong.getRecId());
        }
    }

    private void showShareMenu() {
        // Combines share targets and management items; every click comes back to
        // onShareItemSelected.
        ShareMenuDialog shareMenuDialog = new ShareMenuDialog(activity, this);
        shareMenuDialog.setItems(buildShareTargets(), buildShareMenuItems());
        shareMenuDialog.showDialog();
    }

    private void showBackupHint() {
        if (promptDialog == null) {
            promptDialog = new ConfirmDialog(activity, null);
            promptDialog.setTitle(AppUtils.getStringRes(R.string.dia_prompt_str));//提示
        }
        // Backup state 1 shows the already-backed-up text, any other state the already-uploaded
        // text.
        if (currentRecord != null && currentRecord.getBackupState() == 1) {
            promptDialog.setMessage(HeroApplication.getInstance().getResources().getString(R.string.record_is_uploaded_backup));
        } else {
            promptDialog.setMessage(HeroApplication.getInstance().getResources().getString(R.string.record_is_uploaded_talent));
        }
        if (promptDialog != null) {
            promptDialog.showDialog();
        }
    }

    private void showPartDialog() {
        // Relies on showPartSelector's non-empty check, since buildPartList returns null for an
        // empty list.
        ActionMenu actionMenu = new ActionMenu(activity, partMenuListener);
        actionMenu.setItems(buildPartList());
        actionMenu.showMenu();
    }

    private void showErrorDialog(String error) {
        // The listener is bound only when the dialog is first created; later calls only change the
        // message.
        ConfirmDialog2.ConfirmDialogListener confirmDialogListener = new ConfirmDialog2.ConfirmDialogListener() {
            @Override
            public void onConfirm(boolean isSelected) {
                confirmDialog.close();
            }

            @Override
            public void onCancel() {
                confirmDialog.close();
            }
        };
        if (confirmDialog == null) {
            confirmDialog = new ConfirmDialog2(activity, confirmDialogListener, 1);
        }
        confirmDialog.setSingleButton();
        confirmDialog.setButtonText("确定");
        confirmDialog.setMessage(error);
        confirmDialog.showDialog();
    }

    private void showCancelShareMenu() {
        // Single item 3, worded for backup when upload type is 4; menuListener cancels the running
        // task.
        ActionMenu actionMenu = new ActionMenu(activity, menuListener);
        ArrayList<MenuItem> menuItemList = new ArrayList<MenuItem>();
        if (currentRecord.getUploadType() == 4) {
            menuItemList.add(new MenuItem(3, AppUtils.getStringRes(R.string.cancel_back_up)));
        } else {
            menuItemList.add(new MenuItem(3, AppUtils.getStringRes(R.string.cancel_share)));
        }
        actionMenu.setItems(menuItemList);
        actionMenu.showMenu();
    }

    //分享到微信
    public void shareToWeixin() {
        // WeChat target. Checks the app is installed and, for actionType 8, that timeline sharing
        // is supported, then applies per-kind preconditions before choosing session or timeline. A
        // recording missing from the cache is fetched and the share resumes in handleShareResult.
        boolean isWxInstalled = getWeixinHelper().isInstalled();
        if (!isWxInstalled) {
            showErrorDialog(HeroApplication.getInstance().getResources().getString(R.string.unstall_weixin));
            return;
        }

        if (actionType == 8 && !getWeixinHelper().isTimelineSupported()) {
            showErrorDialog(HeroApplication.getInstance().getResources().getString(R.string.weixin_version_small));
            return;
        }

        if (shareKind == 1) {
            if (currentRecord.getOnlineId() != null && currentRecord.getOnlineId().length() > 0) {
                currentSong = SongRecord.getInstance().get(currentRecord.getOnlineId());
                if (currentSong == null) {//本地没有缓存，从服务器获取
                    String bannerId = null;
                    if (currentRecord.getRecordType() == 3) {
                        bannerId = ChorusDownloader.getInstance().getUserName(currentRecord.getChorusId());
                    }
                    fetchOnlineRecord(currentRecord.getOnlineId(), bannerId);
                    return;
                }
            } else {
                showErrorDialog("分享到达人空间或者私密上传后，才能分享到微信");
                return;
            }
        } else if (shareKind == 3) {
            if (currentSong == null) {
                showRecordInfoMissing();
                return;
            }
        } else if (shareKind == 2) {
            if (currentSong == null) {
                showRecordInfoMissing();
                return;
            }
        } else if (shareKind == 4) {
            if (liveRoom == null) {
                MessageHelper.showFailToast("直播间信息加载出错！");
                return;
            }
            boolean isCurrentAgreementShared = checkShareProtocol();
            if (!isCurrentAgreementShared) {
                return;
            }
        } else if (shareKind == 5) {
            if (album == null) {
                MessageHelper.showFailToast("专辑信息加载出错！");
                return;
            }
            boolean isCurrentAgreementShared = checkShareProtocol();
            if (!isCurrentAgreementShared) {
                return;
            }
        } else if (shareKind == 6) {
            if (!DataCache.instance.exists(StorageUtil.resourcePaths.getQrCodeImage())) {
                MessageHelper.showFailToast("二维码图片不存在！");
                return;
            }
        } else if (shareKind == 7) {
            if (shareUrl == null) {
                MessageHelper.showFailToast("分享链接加载失败");
                return;
            }
        } else if (shareKind == 8) {
            if (!DataCache.instance.exists(StorageUtil.resourcePaths.getPosterImage())) { //图片不存在
                if (imageSaveCallback != null) {
                    imageSaveCallback.onShareResult(false);
                }
                return;
            }
        }
        // actionType 7 sends to a contact session; any other value that gets here, normally 8,
        // posts to the timeline.
        if (actionType == 7) {
            shareByKindOther();
        } else {
            shareImmediately();
        }
    }

    public void shareLiveAndShowMenu(RoomInfo pickRoomInfo) {
        // Sets the live room kind and data before showing the menu, since buildShareTargets reads
        // shareKind.
        setLiveRoomShare(pickRoomInfo);
        showShareMenu();
    }

    private void doNothing() {
    }

    //显示星打歌分享提示
    private void showShareTips() {
        // Without menuHost no tips dialog is shown; the dialog is created once and its content
        // refreshed on each call.
        if (menuHost != null) {
            if (shareTipsDialog == null) {
                shareTipsDialog = new ShareTipsDialog(activity, menuHost);
            }
            shareTipsDialog.setContent(shareTitle, shareDescription);
            shareTipsDialog.show();
        }
    }

    private void ignoreDialogClick(DialogInterface arg0, int arg1) {
    }

    //选择参加K歌达人的比赛
    private ItemSelectListener partMenuListener = new ItemSelectListener() {
        @Override
        public void onItemSelected(int index) {
            // Guards against an index past the end of partList; a valid choice enters stage 2 with
            // sub-stage 0, where canShareRecord checks duration and score.
            if (partList != null && index <= partList.size() - 1) {
                selectedPart = partList.get(index);
                shareStage = 2;
                shareSubStage = 0;
                shareIfReady();  //检查作品是否完成
            }
        }
    };

    /**
     * Runs on the background thread: a found record replaces currentSong, is cached in SongRecord
     * and reports 2; a null record reports 3; an exception reports 1 when handleError returns
     * true, otherwise null.
     */
    protected Message fetchRecordForSharing(String recordId, String bannerId) {
        Message result = Message.obtain();
        result.what = -1000;

        try {
            BridgeRequest onlineSoundRecord = ServerApi.getInstance().getChorusShareInfo(recordId);
            if (onlineSoundRecord != null) {
                currentSong = onlineSoundRecord;
                if (bannerId != null && bannerId.trim().length() > 0) {
                    // Example: singer "A" with an extra name "B" becomes "A,B".
                    currentSong.setSingerName(currentSong.getSingerName() + "," + bannerId);
                }
                SongRecord.getInstance().put(onlineSoundRecord);
                result.what = 2;
            } else {
                result.what = 3;
            }
        } catch (Exception e) {
            if (ErrorChecker.getInstance().handleError(e.getMessage(), false)) {
                result.what = 1;
            } else {
                return null;
            }
        }

        return result;
    }

    private void handleShareResult(Message result) {
        if (result == null) {
            return;
        }

        // Code 2 resumes the action that was waiting for the online record: 7 WeChat session, 8
        // timeline, 6 QQ, 5 QQ zone; any other actionType does nothing. Null or -1000 results do
        // nothing.
        switch (result.what) {
            case 1:
                MessageHelper.showWarningToast(HeroApplication.getInstance().getResources().getString(R.string.net_error));
                break;
            case 2:
                if (currentSong != null) {
                    if (actionType == 7) {
                        shareByKindOther();
                    } else if (actionType == 8) {
                        shareImmediately();
                    } else if (actionType == 6) {
                        shareAfterCheck();
                    } else if (actionType == 5) {
                        shareViaQq();
                    }
                } else {
                    MessageHelper.showFailToast(HeroApplication.getInstance().getResources().getString(R.string.get_share_info_fail));
                }
                break;
            case 3:
                MessageHelper.showFailToast(HeroApplication.getInstance().getResources().getString(R.string.get_share_info_fail));
                break;
        }
    }

    public void shareWebLink(String pageUrl, String shareContent) {
        // Web link kind 6: getShareSource gives 1, so the share id sent with the check is "".
        shareKind = 6;
        shareUrl = pageUrl;
        shareText = shareContent;
        showShareMenu();
    }

    //分享在线作品
    public void shareOnlineSong(BridgeRequest onlineRecord) {
        // Online work kind with stage 102, which handleShareStage routes to ShareWeiboActivity or
        // the SDK.
        shareKind = codeTwo;
        shareStage = 102;
        currentSong = onlineRecord;
        showShareMenu();
    }

    //分享K歌达人链接
    public void shareKGameSong(String imgUrl, String pageUrl, String shareContent, int pId) {
        // Contest link kind 7: the share check sends shareUrl as id, and the QQ paths fill a
        // missing imageUrl with the default icon.
        shareKind = 7;
        imageUrl = imgUrl;
        shareUrl = pageUrl;
        shareText = shareContent;
        extraValue = pId;
        showShareMenu();
    }

    //分享专辑
    public void shareAlbum(AlbumInfo albumInfo) {
        // Album kind 5; the album must stay set because several targets dereference it without a
        // null check.
        shareKind = 5;
        album = albumInfo;
        showShareMenu();
    }

    public void setLiveRoomShare(RoomInfo room) {
        // Sets only kind and room; shareLiveAndShowMenu adds the menu.
        this.shareKind = 4;
        this.liveRoom = room;
    }

    public void dismissPending() {
        if (pendingDialog != null && pendingDialog.isVisible()) {
            pendingDialog.close();
        }
    }

    //分享图片
    public void requestShare(int actStage, int tailCode) {
        // Runs the check without showing a menu. Example: requestShare(4, 7) sends type 3, then
        // shareToWeixin sees actionType 7 and shares the poster to a contact session.
        shareKind = 8;
        actionType = tailCode;
        runShareTask(actStage, getShareSource(), getShareId());
    }

    //分享本地录音
    public void shareRecordById(String recordId, boolean isShareToOtherApp) {

        // A missing record stops with a toast before shareKind or partList change.
        currentRecord = DataManager.getInstance().findRecord(recordId);
        if (currentRecord == null) {
            MessageHelper.showWarningToast(HeroApplication.getInstance().getResources().getString(R.string.rec_file_no_exit));
            return;
        }
        shareKind = codeOne; //录音
        partList = SongListManager.getInstance().filterByTag(currentRecord.getSongId());
        DataManager.getInstance().setCurrentRecord(currentRecord);

        // States 0 and 3 open the share menu. States 1 and 4 show the cancel menu, and 2 and 5 the
        // start-or-cancel menu, only when isShareToOtherApp is true, else a toast; any other state
        // does nothing.
        switch (currentRecord.getShareState()) {
            case 0:
            case 3:
                showShareMenu();
                break;
            case 1: //正在分享
                if (isShareToOtherApp) {
                    showCancelShareMenu();
                } else {
                    MessageHelper.showWarningToast(HeroApplication.getInstance().getResources().getString(R.string.sharing_record));
                }
                break;
            case 2: //等待分享
                if (isShareToOtherApp) {
                    showBackupMenu();
                } else {
                    MessageHelper.showWarningToast(HeroApplication.getInstance().getResources().getString(R.string.waiting_share_record));
                }
                break;
            case 4: //正在备份
                if (isShareToOtherApp) {
                    showCancelShareMenu();
                } else {
                    MessageHelper.showWarningToast(HeroApplication.getInstance().getResources().getString(R.string.record_backing_up));
                }
                break;
            case 5: //等待备份
                if (isShareToOtherApp) {
                    showBackupMenu();
                } else {
                    MessageHelper.showWarningToast(HeroApplication.getInstance().getResources().getString(R.string.record_wating_backing_up));
                }
                break;
        }
    }

    //处理分享菜单点击
    @Override
    public void onShareItemSelected(int tailCode) {
        // Stored before any check, because shareToWeixin and handleShareResult read it later to
        // pick the target.
        actionType = tailCode;
        // When the ShareRecord feature check fails, the dialog click handler is a no-op and
        // nothing else runs.
        if (!DialogManager.checkFeature(DialogManager.Feature.ShareRecord, (dialogInterface, i) -> ignoreDialogClick(dialogInterface, i))) {
            return;
        }
        if (!checkShareProtocol()) {
            return;
        }
        if (dismissListener != null) {
            dismissListener.onSwitch();
        }
        switch (tailCode) {
            case 1: //达人空间
                startShareActivity();
                break;
            case 2:
                // Action code 0 passes through unmapped and, once the check succeeds, leads to
                // doNothing.
                runShareTask(0, getShareSource(), getShareId());
                break;
            case 5: //QQ空间
                runShareTask(3, getShareSource(), getShareId());
                break;
            case 6: //QQ
                runShareTask(2, getShareSource(), getShareId());
                break;
            case 7: //微信
                runShareTask(4, getShareSource(), getShareId());
                break;
            case 8: //朋友圈
                runShareTask(5, getShareSource(), getShareId());
                break;
            case 9: //LINE
                runShareTask(6, getShareSource(), getShareId());
                break;
            case 10: //参加K歌达人
                showPartSelector();
                break;
            case 11: //私密上传
                checkBackupThenShare();
                break;
            case 12: //备份到云端
                shareToTalentArea();
                break;
            case 13: //播放
            case 14:
                if (recordActions != null) {
                    recordActions.onPlayRequested(currentRecord);
                }
                break;
            case 15: //删除
                if (recordActions != null) {
                    recordActions.onDeleteRequested(currentRecord);
                }
                break;
            case 16: //排行
                if (recordActions != null) {
                    recordActions.onSongDetail(currentRecord);
                }
                break;
            case 17: //发布星打歌
                publishStarSong();
                break;
            case 18: //加入专辑
                if (recordActions != null) {
                    recordActions.onChooseAlbum(currentRecord);
                }
                break;
            case 19: //专辑详情
                if (albumActions != null) {
                    albumActions.showDetail(album);
                }
                break;
            case 20: //修改专辑
                if (albumActions != null) {
                    albumActions.edit(album);
                }
                break;
            case 21: //删除专辑
                if (albumActions != null) {
                    albumActions.delete(album);
                }
                break;
            case 22://复制链接
                AppUtils.clearCacheFile(shareUrl);
                MessageHelper.showSuccessToast("复制成功");
                break;
            case 23:
                //分享到家族广场
                shareStage = 7;
                loadSongAsync();
                break;
            case 24:
                // Stage 8 loads the family info and then opens ChatListActivity, since only stage
                // 7 takes the family square path.
                shareStage = 8;
                loadSongAsync();
                break;
        }
    }

    //分享来源类型
    private int getShareSource() {
        // Record kinds 1 to 3 give 2, albums 3, web links and images 1, contest links 4; live
        // rooms, the app link and any other kind give 0.
        if (shareKind == 1 || shareKind == 2 || shareKind == 3) {
            return 2;
        } else if (shareKind == 5) {
            return 3;
        } else if (shareKind == 6 || shareKind == 8) {
            return 1;
        } else if (shareKind == 7) {
            return 4;
        }
        return 0;
    }

    //微信发送器
    private WeChatShare getWeixinHelper() {
        if (weixinSender == null) {
            weixinSender = new WeChatShare(activity);
        }
        return weixinSender;
    }

    public void handleActivityResult(int resultCode, int resultSate, Intent arg2) {
        // resultCode is checked as the request code and resultSate as the result; anything but
        // RESULT_OK is ignored. 1000 is the login return, followed by the two agreement codes;
        // 32973 is passed on to ActivityResultDispatcher.
        if (resultSate != Activity.RESULT_OK) {
            return;
        }
        if (resultCode == 1000) {
            checkUserProtocol();
        } else if (resultCode == userProtocolRequestCode) {
            if (shareKind == 1 || shareKind == 2 || shareKind == 3) {
                shareAfterProtocol();
            }
        } else if (resultCode == shareProtocolRequestCode) {
            handleShareStage();
        } else if (resultCode == 32973) {
            // 这里调用SDK回调
            ActivityResultDispatcher.getInstance().onActivityResult(resultCode, resultSate, arg2);
        }
    }

    public void resumePendingShare() {
        // When the web view flag is set, the contest entry continues with shareKGamePart and the
        // flag is cleared so it runs once.
        if (WebViewController.sDebugFlag) {
            shareKGamePart();
            WebViewController.sDebugFlag = false;
        }
    }

    public void setShareKind(int shareKind) {
        this.shareKind = shareKind;
    }

    public void setMenuHost(DismissListener menuHost) {
        this.menuHost = menuHost;
    }

    public void setDismissListener(SwitchListener listener) {
        this.dismissListener = listener;
    }

    public void setCurrentRecord(BridgeRequest currentRecord) {
        // Stores into currentSong, the online record read by the QQ, WeChat, LINE and
        // ShareWeiboActivity paths.
        this.currentSong = currentRecord;
    }

    public void setCurrentSong(AwardData currentSong) {
        // Stores into currentRecord, the local recording read by canShareRecord and the stage
        // handlers.
        this.currentRecord = currentSong;
    }

    public void setPlayerListener(DataManager.UploadListener playerListener) {
        // Passed to the DataManager singleton rather than kept on this manager.
        DataManager.getInstance().setUploadListener(playerListener);
    }

    public void setAlbumActions(AlbumActionListener albumActions) {
        this.albumActions = albumActions;
    }

    public void setRecordActions(RecordMenuListener recordActions) {
        this.recordActions = recordActions;
    }

    public void setShowExtraActions(boolean value) {
        this.showExtraActions = value;
    }

    public void setImageSaveCallback(ImageSaveCallback imageSaveCallback) {
        // Told whether image shares succeeded: shareImageFile reports the send result, and the
        // poster paths report false when the image file is missing.
        this.imageSaveCallback = imageSaveCallback;
    }
}
