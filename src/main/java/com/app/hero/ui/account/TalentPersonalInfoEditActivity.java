/*
 * Lets the signed-in user edit their profile: nickname, sex, area, intro, avatar and account ID,
 * with a link to a QR screen. onCreate first shows the profile cached in UserSession, then fetches
 * a fresh one on a worker thread. Worker threads report back by posting integer codes to
 * uiHandler, and dispatchMessage acts on them on the main thread. Each edit comes back through
 * onActivityResult or a picker and is sent to the server by a WeakAsyncTask, whose background step
 * returns a success or failure Message. On success, saveProfile copies the in-memory fields
 * (nickName, sexValue, provinceName, cityName, introText, userInfo) into the local stores.
 */
package com.app.hero.ui.account;

import app.api.LiveApiClient;
import app.api.AccountApi;
import app.async.WeakAsyncTask;
import app.chorus.download.AvatarPicker;
import app.chorus.download.UserSession;
import app.dialog.ConfirmDialog;
import app.dialog.DialogClickListener;
import app.dialog.ItemSelectListener;
import app.dialog.ActionMenu;
import app.live.store.LiveHonorStore;
import app.login.ActivityNavigator;
import app.notify.MessageStore;
import app.util.AppUtils;
import app.util.BitmapLoader;
import app.util.ByteUtil;
import app.util.DataCache;
import app.util.MessageHelper;
import util.Logger;
import app.util.Prefs;
import app.util.SecureFileUtils;
import app.util.StorageUtil;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import image.ImageLoader2;

import com.app.hero.ui.R;
import com.app.hero.ui.context.ActivityStack;
import com.app.hero.ui.context.SwipeBackActivity;
import com.app.hero.ui.family.QRCodeActivity;

import java.util.ArrayList;

import model.ApiResult;
import menu.MenuItem;
import model.ServerInfo;

import kotlin.Unit;

import activity.ActivityResultHandler;
import dispatch.ActivityResultDispatcher;

public class TalentPersonalInfoEditActivity extends SwipeBackActivity implements OnClickListener, OnTouchListener, ActivityResultHandler {
    /**
     * Codes for the fresh-profile fetch in loadCurrentUser. dispatchMessage uses every code
     * constant as a switch case label, so all values must stay distinct or the switch will not
     * compile.
     */
    private static final int MSG_GET_PRO_INFO = 111;
    private static final int MSG_GET_PRO_INFO_FAIL = 222;
    /**
     * Request codes checked in onActivityResult. Any other request code falls to the default
     * branch and goes to headPicker, so the picker's own codes must not equal any of these.
     */
    private final int REQ_CODE_CHANGE_NAME = 1107;
    private final int REQ_CODE_CHANGE_SIGN = 1108;
    private final int REQ_CODE_CHANGE_USERID = 1109;
    private final int REQ_CODE_GP_ACTIVEPAGERESULT = 32973;
    private final int REQ_CODE_CHOOSE_ARER = 3025;
    /**
     * Passed to TalentEditInfoActivity.start together with REQ_CODE_CHANGE_NAME or
     * REQ_CODE_CHANGE_SIGN. onActivityResult switches only on the latter two.
     */
    private final int REQ_CODE_MODIFY = 1818;
    /**
     * The sex encoding used everywhere here: showUserInfo parses the stored sex string into these
     * values, and saveField sends "" + sexValue, so "0" or "1".
     */
    private final int GENDER_MAN = 0;
    private final int GENDER_FEMALE = 1;
    /**
     * Created lazily on the first avatar tap and then kept, so onActivityResult's default branch
     * can hand later results back to the same picker.
     */
    private AvatarPicker headPicker;
    /**
     * Maximum input lengths handed to the text editor screen for the nickname and the sign.
     */
    private final int LENGTH_MAX_NICKNAME = 15;
    private final int LENGTH_MAX_SIGN = 140;
    private final int LING_SHI_PACK = 3;
    /**
     * Static, so it is shared across instances and outlives this screen. It is set true in
     * saveProfile and nothing here sets it back to false.
     */
    public static boolean profileSaved = false;
    private final int notifyGetInfo = 4;
    private final int notifyBindFail = 5;
    private final int notifyBindSina = 6;
    private final int notifyBindSinaSuccess = 7;
    private final int notifyBindSinaFail = 8;
    /**
     * notifySaveUserInfoSuccess and notifySaveUserInfoFail are the only codes that
     * createFieldUpdateMessage and createHeadUploadMessage put in Message.what.
     */
    private final int notifyModifyMsgSendSucess = 11;
    private final int notifyModifyMsgSendFail = 12;
    private final int notifySaveUserInfoSuccess = 13;
    private final int notifySaveUserInfoFail = 14;
    private ImageView headImage;
    private TextView nickNameView;
    private TextView areaView;
    private TextView introView;
    private TextView sexView;
    private TextView idTextView;
    private TextView qrEditView;
    private LinearLayout headLayout;
    private RelativeLayout nameLayout;
    private RelativeLayout areaLayout;
    private RelativeLayout signLayout;
    private RelativeLayout sexLayout;
    private RelativeLayout qrLayout;
    private RelativeLayout userIdLayout;
    private ImageView idArrowView;
    /**
     * Starts equal to GENDER_MAN. fillUserInfo skips the update when the value already matches, so
     * an "m" field leaves sexView's text as it was while sexValue is still this default.
     */
    private int sexValue = 0;
    private int originalSex = 0;
    private String nickName;
    /**
     * Filled from the cached profile in showUserInfo, or by splitting a picked area name in
     * onActivityResult. saveProfile sends both.
     */
    private String provinceName;
    private String cityName;
    private String pickedAreaName;
    private String introText;
    private String birthdayText = "";
    private String occupationText = "";
    /**
     * Holds the avatar URL from the cached profile until an image is picked, then the local file
     * path. saveProfile moves whatever it holds into the cache directory.
     */
    private String headUrl;
    /**
     * Read only from the launch extras, so it stays null when the intent has none. Every server
     * write and the record import send it.
     */
    private String loginUserId;
    private String accountIdText;
    /**
     * Only the value 1 shows the ID arrow and lets a tap open the ID setup screen.
     * onActivityResult sets -1 after a successful bind, which locks the row.
     */
    private int idModifiable;
    private int idStatus;
    /**
     * First set from the UserSession cache on the main thread, then replaced from a worker thread
     * by loadCurrentUser. saveProfile and createHeadUploadMessage dereference it, so a save must
     * not complete while it is null.
     */
    private ServerInfo userInfo;
    /**
     * The AccountApi and LiveApiClient fields are created on first use by the method that needs
     * them. userStore is created eagerly because loadCurrentUser uses it right away.
     */
    private AccountApi recordRepository;
    private AccountApi uploadRepository;
    private LiveApiClient sessionHelper;
    private AccountApi userStore = new AccountApi();
    /**
     * Layout expected by fillUserInfo: [0] avatar URL, [1] area text, [2] intro, [4] nickname, [5]
     * sex as "m" or "f". Index 3 is not read.
     */
    private String[] profileFields;
    private ConfirmDialog tipDialog;
    /**
     * Written on the import thread in loadRecordAsync and read on the main thread in
     * showRecordResultDialog, where it is parsed as a decimal count.
     */
    private String recordValue;
    private String pendingText;
    /**
     * Bound to the main looper, so messages posted from worker threads and async callbacks run
     * dispatchMessage on the UI thread.
     */
    private Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            TalentPersonalInfoEditActivity.this.dispatchMessage(msg);
        }
    };

    /**
     * The type values 5, 7 and 8 equal notifyBindFail, notifyBindSinaSuccess and
     * notifyBindSinaFail. Any other type, or type 7 with an empty recordValue, shows a dialog with
     * only the title.
     */
    private void showRecordResultDialog(int type) {
        // The dialog is kept in tipDialog so the button can dismiss it and onDestroy can dismiss
        // one that is still open.
        tipDialog = new ConfirmDialog(this, new DialogClickListener() {
            @Override
            public void onClick(int which) {
                tipDialog.dismiss();
            }
        });
        tipDialog.setTitle(AppUtils.getStringRes(R.string.dia_warm_prompt));
        switch (type) {
            case 5:
                tipDialog.setMessage(AppUtils.getStringRes(R.string.bang_sina_fail));
                break;
            case 7:
                if (null != recordValue && recordValue.length() > 0) {
                    // For example, recordValue "12" gives the find_succ text, then 12, then the
                    // personal_look text, while "0" selects sina_no_song. A value that is not an
                    // integer makes parseInt throw.
                    int songNumber = Integer.parseInt(recordValue);
                    if (songNumber == 0) {
                        tipDialog.setMessage(AppUtils.getStringRes(R.string.sina_no_song));
                    } else {
                        tipDialog.setMessage(AppUtils.getStringRes(R.string.find_succ) + songNumber + AppUtils.getStringRes(R.string.personal_look));
                    }
                }
                break;
            case 8:
                tipDialog.setMessage(AppUtils.getStringRes(R.string.load_record_fail));
                break;
        }
        tipDialog.show();
    }

    private void showNetErrorDialog() {
        // Built with a null listener and not stored in a field, so onDestroy cannot reach this
        // dialog.
        ConfirmDialog dialog = new ConfirmDialog(TalentPersonalInfoEditActivity.this, null);
        dialog.setTitle(AppUtils.getStringRes(R.string.dia_warm_prompt));
        dialog.setMessage(AppUtils.getStringRes(R.string.net_error));
        dialog.show();
    }

    /**
     * Runs on the main thread from dispatchMessage. A non-empty array must hold at least six
     * entries, or the index reads throw.
     */
    private void fillUserInfo(String[] fields) {
        if (null != fields && fields.length > 0) {
            String cachePath = StorageUtil.provider.getCachePath();
            // Rewrites the first "/50/" path segment and any later ones, e.g. "…/50/a.jpg" becomes
            // "…/180/a.jpg". The image then loads asynchronously, and onHeadBackgroundLoaded posts
            // notifyBindSina, which starts loadRecordAsync.
            fields[0] = fields[0].replace("/50/", "/180/");
            ImageLoader2.load(this.headImage.getContext(), fields[0], cachePath, this::onHeadBackgroundLoaded);
            if (null != areaView) {
                areaView.setText(fields[1]);
            }
            if (null != introView) {
                introView.setText(fields[2]);
            }
            if (null != nickNameView) {
                nickNameView.setText(fields[4]);
            }
            // fields[5] must be non-null. Values other than "m" and "f" leave sexValue and sexView
            // unchanged.
            if (fields[5].equals("m")) {
                if (sexValue != GENDER_MAN) {
                    sexValue = GENDER_MAN;
                    sexView.setText(AppUtils.getStringRes(R.string.man_str));
                }
            } else if (fields[5].equals("f")) {
                if (sexValue != GENDER_FEMALE) {
                    sexValue = GENDER_FEMALE;
                    sexView.setText(AppUtils.getStringRes(R.string.women_str));
                }
            }
        }
    }

    /**
     * A plain thread that is not tied to the lifecycle. It checks the inherited destroyed flag
     * only after the blocking import call and then reports one of two codes through uiHandler.
     */
    private void loadRecordAsync() {
        new Thread() {
            public void run() {
                if (null == recordRepository) {
                    recordRepository = new AccountApi();
                }

                String serverResult = recordRepository.importSinaSongs(loginUserId, 1);
                if (destroyed) {
                    return;
                }
                if (null != serverResult && serverResult.length() > 0) {
                    // The reply is "code|count". "0|12" sets recordValue to "12" and reports
                    // success; "0" alone reports success and leaves recordValue as it was; any
                    // other first part, or a null or empty reply, reports failure.
                    String[] parts = serverResult.split("\\|");
                    if (null != parts && parts.length > 0) {
                        if (null != parts[0] && parts[0].length() > 0 && parts[0].equals("0")) {
                            if (parts.length > 1 && null != parts[1] && parts[1].length() > 0) {
                                recordValue = parts[1];
                            }
                            uiHandler.sendEmptyMessage(notifyBindSinaSuccess);
                        } else {
                            uiHandler.sendEmptyMessage(notifyBindSinaFail);
                        }
                    }
                } else {
                    uiHandler.sendEmptyMessage(notifyBindSinaFail);
                }
            }
        }.start();
    }

    /**
     * Runs on the main thread after a successful server save, or straight after a sign edit. It
     * reads the current in-memory fields, so callers must update them first. userInfo must be
     * non-null.
     */
    private void saveProfile() {
        profileSaved = true;
        UserSession.getInstance().updateProfile(
                nickName,
                String.valueOf(sexValue),
                provinceName,
                cityName,
                introText,
                birthdayText,
                occupationText,
                userInfo.headUrl,
                true,
                loginUserId);
        new MessageStore().saveFourFields(loginUserId, userInfo.headUrl, nickName, userInfo.sessionKey);
        // Drops this user's entry from LiveHonorStore after the profile write, as part of every
        // save.
        new LiveHonorStore().deleteUser(loginUserId);

        if (headUrl != null) {
            String cacheDir = StorageUtil.provider.getCachePath();
            DataCache.instance.moveFile(headUrl, cacheDir);
        }
    }

    /**
     * The picker calls onImagePicked with the chosen file path.
     */
    private void pickHeadImage() {
        if (null == headPicker) {
            headPicker = new AvatarPicker(this, path -> onImagePicked(path));
        }
        headPicker.pick();
    }

    /**
     * Positions 0 and 1 match the order of buildSexOptions. The choice is sent to the server as
     * field type 1 even when it equals the current value.
     */
    private void showSexPicker() {
        ActionMenu menu = new ActionMenu(this, null);
        ItemSelectListener listener = new ItemSelectListener() {
            public void onItemSelected(int position) {
                switch (position) {
                    case 0:
                        sexValue = GENDER_MAN;
                        sexView.setText(AppUtils.getStringRes(R.string.man_str));
                        break;
                    case 1:
                        sexValue = GENDER_FEMALE;
                        sexView.setText(AppUtils.getStringRes(R.string.women_str));
                        break;
                }
                saveField("" + sexValue, 1);
            }
        };

        menu.setItems(buildSexOptions());
        menu.setItemSelectListener(listener);
        menu.show();
    }

    private void openVerification() {
        Bundle extras = new Bundle();
        extras.putBoolean("start_activity_state", true);
        ActivityNavigator navigator = new ActivityNavigator(TalentPersonalInfoEditActivity.this);
        navigator.setExtras(extras);
        navigator.setFinishCurrent(false);
    }

    /**
     * The lambdas call static helpers and capture only imageData, not the activity. WeakAsyncTask
     * passes the activity in as a parameter, and the callback ignores the result once the activity
     * is finishing or destroyed.
     */
    private void uploadHeadImage(final byte[] imageData) {
        WeakAsyncTask.Companion.<TalentPersonalInfoEditActivity, Message>with(this)
                .setPreExecute(TalentPersonalInfoEditActivity::showLoading)
                .setBackground(activity -> uploadHeadMessageFor(imageData, activity))
                .setCallback(TalentPersonalInfoEditActivity::handleUploadResultIfActive)
                .launch();
    }

    /**
     * Same pipeline as uploadHeadImage, but the background step is createFieldUpdateMessage. The
     * type codes used here are 1 for sex, 2 for area and 5 for nickname; the avatar upload uses 6.
     */
    private void saveField(final String value, final int type) {
        WeakAsyncTask.Companion.<TalentPersonalInfoEditActivity, Message>with(this)
                .setPreExecute(TalentPersonalInfoEditActivity::hideLoading)
                .setBackground(activity -> updateMessageFor(value, type, activity))
                .setCallback(TalentPersonalInfoEditActivity::handleMessageIfActive)
                .launch();
    }

    /**
     * Runs on the main thread after loadCurrentUser has stored a fresh profile. It copies that
     * profile's ID state into fields that onClick and onActivityResult read.
     */
    private void refreshIdView() {
        String userid = userInfo.displayId;
        this.idModifiable = userInfo.idModifiable;
        this.idStatus = userInfo.idStatus;
        this.accountIdText = userInfo.accountId;
        if (idTextView != null) {
            if (userid != null) {
                idTextView.setText(userid);
            }
        }

        if (idModifiable == 1) {
            idArrowView.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE, so the arrow keeps its space and the row layout does not
            // shift.
            idArrowView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Runs in the background step. The message starts as a failure. Only a result with code 0
     * turns it into success; a non-zero code copies errorMsg into obj. A null result or any
     * exception leaves a failure with a null obj, which dispatchMessage replaces with its default
     * text.
     */
    private Message createFieldUpdateMessage(String value, int type) {
        Message msg = Message.obtain();
        msg.what = notifySaveUserInfoFail;
        if (uploadRepository == null) {
            uploadRepository = new AccountApi();
        }
        if (sessionHelper == null) {
            sessionHelper = new LiveApiClient();
        }
        try {
            String paySecret = sessionHelper.getPaySecret();
            ApiResult result = uploadRepository.updateUserInfoByType(loginUserId, type, paySecret, value);
            if (result != null) {
                if (result.code == 0) {
                    msg.what = notifySaveUserInfoSuccess;
                } else {
                    msg.obj = result.errorMsg;
                }
            }
        } catch (Exception e) {
            msg.what = notifySaveUserInfoFail;
        }
        return msg;
    }

    /**
     * Two server calls: upload the bytes to get a remote URL, then save that URL as field type 6.
     * A null or blank URL skips the second call and ends as a failure.
     */
    private Message createHeadUploadMessage(byte[] imageData) {
        Message msg = Message.obtain();
        msg.what = notifySaveUserInfoFail;
        if (uploadRepository == null) {
            uploadRepository = new AccountApi();
        }
        if (sessionHelper == null) {
            sessionHelper = new LiveApiClient();
        }
        ApiResult result = null;
        try {
            String paySecret2 = sessionHelper.getPaySecret();
            String headImgRemoteUrl = uploadRepository.uploadHeadPhoto(imageData);
            if (headImgRemoteUrl != null && headImgRemoteUrl.trim().length() > 0) {
                result = uploadRepository.updateUserInfoByType(loginUserId, 6,
                        paySecret2, headImgRemoteUrl);
            }
            if (result != null) {
                if (result.code == 0) {
                    msg.what = notifySaveUserInfoSuccess;
                    // Stores the avatar URL returned by the save response, not the uploaded URL.
                    // This happens on the background thread before saveProfile reads
                    // userInfo.headUrl on the main thread.
                    userInfo.headUrl = result.headUrl;
                } else {
                    msg.obj = result.errorMsg;
                }
            }
        } catch (Exception e) {
            msg.what = notifySaveUserInfoFail;
        }
        return msg;
    }

    private ArrayList<MenuItem> buildSexOptions() {
        ArrayList<MenuItem> options = new ArrayList<MenuItem>();
        options.add(new MenuItem(0, AppUtils.getStringRes(R.string.man_str)));
        options.add(new MenuItem(1, AppUtils.getStringRes(R.string.women_str)));
        return options;
    }

    /**
     * The null check covers a task that delivers no Message. Once the activity is destroyed, every
     * code is dropped, so posts that arrive late do nothing.
     */
    private void dispatchMessage(Message msg) {
        if (destroyed) {
            return;
        }
        if (msg == null) {
            return;
        }
        switch (msg.what) {
            case MSG_GET_PRO_INFO_FAIL:
                Logger.kLog("获取用户信息失败");
                break;
            case MSG_GET_PRO_INFO:
                refreshIdView();
                break;
            case notifyGetInfo:
                fillUserInfo(profileFields);
                break;
            case notifyBindFail:
                showRecordResultDialog(notifyBindFail);
                break;
            case notifyBindSina:
                loadRecordAsync();
                break;
            case notifyBindSinaSuccess:
                showRecordResultDialog(notifyBindSinaSuccess);
                break;
            case notifyBindSinaFail:
                showRecordResultDialog(notifyBindSinaFail);
                break;
            case notifyModifyMsgSendSucess:
                fillUserInfo(profileFields);
                break;
            case notifyModifyMsgSendFail:
                showNetErrorDialog();
                break;
            case notifySaveUserInfoSuccess:
                // The server accepted the change, so the same in-memory values are written to the
                // local stores before the toast.
                saveProfile();
                MessageHelper.showSuccessToast("修改成功");
                break;
            case notifySaveUserInfoFail:
                // obj is either null or the server's errorMsg string, the only things the
                // producers store. A blank message falls back to a fixed text.
                String errorMsg = (String) msg.obj;
                if (errorMsg == null || errorMsg.trim().length() <= 0) {
                    errorMsg = "修改失败";
                }
                MessageHelper.showFailToast(errorMsg);
                break;
        }
    }

    /**
     * Uses the session's user ID, not loginUserId. The callback given to showProgress dismisses
     * the progress dialog; loadCurrentUser dismisses it again when the fetch ends.
     */
    private void loadUserInfo() {
        String userId = UserSession.getInstance().getUserId();
        showProgress(() -> dismissLoading());
        new Thread(() -> {
            loadCurrentUser(userId);
        }).start();
    }

    /**
     * Only the area row is allowed to be missing from the layout. Every other row ID must exist,
     * because its listener is set without a null check.
     */
    private void bindViews() {
        headImage = (ImageView) findViewById(R.id.headImg);
        headLayout = (LinearLayout) findViewById(R.id.llHead);
        headLayout.setOnClickListener(this);

        nickNameView = (TextView) findViewById(R.id.nickNameEdit);
        nameLayout = (RelativeLayout) findViewById(R.id.rlName);
        nameLayout.setOnClickListener(this);

        areaLayout = (RelativeLayout) findViewById(R.id.rlArea);
        areaView = (TextView) findViewById(R.id.areaTv);
        if (null != areaLayout) {
            areaLayout.setOnClickListener(this);
        }

        introView = (TextView) findViewById(R.id.personalIntroEdit);
        signLayout = (RelativeLayout) findViewById(R.id.rlSign);
        signLayout.setOnClickListener(this);

        sexView = (TextView) findViewById(R.id.tvSex);
        sexLayout = (RelativeLayout) findViewById(R.id.rlSex);
        sexLayout.setOnClickListener(this);

        userIdLayout = (RelativeLayout) findViewById(R.id.rluserid);
        idTextView = (TextView) findViewById(R.id.numId);
        idArrowView = (ImageView) findViewById(R.id.ivId);
        userIdLayout.setOnClickListener(this);

        qrEditView = (TextView) findViewById(R.id.QREdit);
        qrLayout = (RelativeLayout) findViewById(R.id.rlQrcode);
        qrLayout.setOnClickListener(this);
    }

    private void initTitleBar() {
        TextView titleView = (TextView) findViewById(R.id.titleTV);
        titleView.setText(R.string.edit_person);

        // Back simply finishes. The right-hand complete button goes through onClick, which also
        // just finishes, because each field has already been saved as it was edited.
        View leftLayout = findViewById(R.id.topLeftLayout);
        leftLayout.setVisibility(View.VISIBLE);
        leftLayout.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        View rightLayout = findViewById(R.id.topRightLayout);
        rightLayout.setVisibility(View.VISIBLE);
        rightLayout.setOnClickListener(this);

        TextView rightTextView = (TextView) findViewById(R.id.topRightTV);
        rightTextView.setVisibility(View.VISIBLE);
        rightTextView.setText(R.string.complete_str);
    }

    /**
     * Uses a drawable cached under the cache path first, then the profile's avatar URL. Every
     * branch, including the load callback, ends by posting LING_SHI_PACK.
     */
    private void loadHeadImage() {
        String cacheDir = StorageUtil.provider.getCachePath();
        Drawable headDrawable = BitmapLoader.loadDrawable(cacheDir);
        if (headDrawable != null) {
            if (null != headImage) {
                headImage.setBackground(headDrawable);
            }
            uiHandler.sendEmptyMessage(LING_SHI_PACK);
        } else {
            if (this.userInfo.headUrl != null && this.userInfo.headUrl.length() > 0) {
                ImageLoader2.load(this.headImage.getContext(), userInfo.headUrl, cacheDir, this::onHeadImageLoaded);
            } else {
                uiHandler.sendEmptyMessage(LING_SHI_PACK);
            }
        }
    }

    private void showUserInfo() {
        // Reads the session's cached profile on the main thread. If there is none, the method
        // returns and the views stay empty until the fresh fetch arrives.
        userInfo = UserSession.getInstance().getUserInfo(UserSession.getInstance().getUserId());
        if (userInfo == null) {
            return;
        }
        headUrl = userInfo.headUrl;
        loadHeadImage();
        if (null != nickNameView) {
            nickName = userInfo.nickName;
            nickNameView.setText(nickName);
            nickNameView.requestFocus();
        }
        String userSex = userInfo.sex;
        if (userSex != null && userSex.length() > 0) {
            // The stored sex must be an integer string; values other than 0 and 1 leave sexValue
            // at its default.
            int sex = Integer.parseInt(userInfo.sex);
            switch (sex) {
                case GENDER_MAN:
                    sexValue = GENDER_MAN;
                    originalSex = sexValue;
                    sexView.setText(AppUtils.getStringRes(R.string.man_str));
                    break;

                case GENDER_FEMALE:
                    sexValue = GENDER_FEMALE;
                    originalSex = sexValue;
                    sexView.setText(AppUtils.getStringRes(R.string.women_str));
                    break;
            }
        }

        String userProvince = userInfo.province;
        if (userProvince != null && userProvince.length() > 0) {
            provinceName = userInfo.province;
            cityName = userInfo.city;
            if (null != areaView) {
                // Province "A" with city "B" shows "A B". With an empty city, trim removes the
                // trailing space and leaves "A".
                areaView.setText((userInfo.province + " " + userInfo.city).trim());
            }
        }

        if (null != introView) {
            introText = userInfo.intro;
            introView.setText(introText);
        }

        if (idTextView != null) {
            idTextView.setText(userInfo.displayId);
        }
    }

    /**
     * Runs on the worker thread from loadUserInfo. userInfo is replaced only when the fetch
     * succeeds. The message is queued on the main looper before the dismiss runnable, so
     * refreshIdView runs before the progress dialog closes.
     */
    private void loadCurrentUser(String userId) {
        ServerInfo profile = userStore.getUserProfile(userId);

        if (null == profile) {
            uiHandler.sendEmptyMessage(MSG_GET_PRO_INFO_FAIL);
        } else {
            userInfo = profile;
            uiHandler.sendEmptyMessage(MSG_GET_PRO_INFO);
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissProgress();
            }
        });
    }

    private void dismissLoading() {
        dismissProgress();
    }

    /** A result handed over by a dispatcher is handled as this screen's own. */
    @Override
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 修改个人资料
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The results handled here come with RESULT_OK or with result code 4. Every case reads
        // data without a null check, so those results must carry an Intent.
        if (resultCode != Activity.RESULT_OK && resultCode != 4) {
            return;
        }
        switch (requestCode) {
            case REQ_CODE_CHANGE_NAME: {
                // The name is saved on the server as field type 5 (the editor's field type), then
                // through saveProfile on success. The sign is written only through saveProfile.
                nickName = data.getExtras().getString("RESULT_EDIT_INFO");
                // The view and field are updated before the server call. If the call fails they
                // keep the new name, but saveProfile is not run.
                nickNameView.setText(nickName);
                saveField(nickName, 5);
                break;
            }
            case REQ_CODE_CHANGE_SIGN: {
                introText = data.getExtras().getString("RESULT_EDIT_INFO");
                introView.setText(introText);
                saveProfile();
                break;
            }
            case REQ_CODE_CHANGE_USERID: {
                // Only a bound, non-blank ID updates the row. Setting idModifiable to -1 means
                // onClick will not open the setup screen again.
                String id = data.getExtras().getString("id", null);
                boolean isBound = data.getExtras().getBoolean("isBound", false);
                if (isBound && id != null && id.trim().length() > 0) {
                    idTextView.setText(id);
                    idArrowView.setVisibility(View.INVISIBLE);
                    idModifiable = -1;
                }
                break;
            }
            case REQ_CODE_CHOOSE_ARER:
                // Trace: "A B" becomes "A|B", giving province "A" and city "B", and "A|B" is sent
                // as field type 2. A one-word name "A" gives an empty city. The areaName extra
                // must be present.
                pickedAreaName = data.getStringExtra("areaName");
                areaView.setText(pickedAreaName);
                String areaValue = pickedAreaName.replace(" ", "|");
                String[] ids = areaValue.split("\\|");
                provinceName = ids[0];
                cityName = ids.length > 1 ? ids[1] : "";
                saveField(areaValue, 2);
                break;

            case REQ_CODE_GP_ACTIVEPAGERESULT:
                // Forwarded to the shared dispatcher rather than handled here.
                ActivityResultDispatcher.getInstance().onActivityResult(requestCode, resultCode, data);
                break;
            default: {
                // Every other request code, such as the avatar picker's, goes to the picker, but
                // only if one was created by an earlier avatar tap.
                if (headPicker != null) {
                    headPicker.handleActivityResult(requestCode, resultCode, data);
                }
                break;
            }
        }

    }

    /**
     * Each editor launch first checks the class of the top activity, so a double tap cannot stack
     * a second copy of the same screen.
     */
    public void onClick(View v) {
        if (v == sexLayout) {
            showSexPicker();
        } else if (v == nameLayout) {
            if (ActivityStack.getInstance().getTopActivity().getClass() != TalentEditInfoActivity.class) {
                // Field type 5 for the nickname, 3 for the sign, with the current view text as the
                // starting value.
                TalentEditInfoActivity.start(this, REQ_CODE_MODIFY, 5, AppUtils.getStringRes(R.string.input_name),
                        AppUtils.getStringRes(R.string.data_name), LENGTH_MAX_NICKNAME,
                        this.nickNameView.getText().toString(), REQ_CODE_CHANGE_NAME);
            }
        } else if (v == headLayout) {
            pickHeadImage();
        } else if (v == signLayout) {
            if (ActivityStack.getInstance().getTopActivity().getClass() != TalentEditInfoActivity.class) {
                TalentEditInfoActivity.start(this, REQ_CODE_MODIFY, 3, AppUtils.getStringRes(R.string.input_sign),
                        AppUtils.getStringRes(R.string.data_sign), LENGTH_MAX_SIGN,
                        this.introView.getText().toString(), REQ_CODE_CHANGE_SIGN);
            }
        } else if (v == areaLayout) {
            if (ActivityStack.getInstance().getTopActivity().getClass() != TalentSelectAreaProvinceActivity.class) {
                startActivityForResult(new Intent(this, TalentSelectAreaProvinceActivity.class), REQ_CODE_CHOOSE_ARER);
            }
        } else if (v.getId() == R.id.topRightLayout) {
            finish();
        } else if (v.getId() == R.id.rlQrcode) {
            // Only users for whom hasFamily is true open the QR screen, with the session user ID
            // sent as familyId. Everyone else goes to openVerification.
            if (UserSession.getInstance().hasFamily()) {
                if (ActivityStack.getInstance().getTopActivity().getClass() != QRCodeActivity.class) {
                    Intent intent = new Intent(this, QRCodeActivity.class);
                    intent.putExtra("type", 1);
                    intent.putExtra("isSelf", true);
                    intent.putExtra("familyId", UserSession.getInstance().getUserId());
                    startActivity(intent);
                }
            } else {
                openVerification();
            }
        } else if (v.getId() == R.id.rluserid) {
            if (idModifiable == 1)
                TalentPersonIDSetUp.startForResult(this, accountIdText, REQ_CODE_CHANGE_USERID);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: views are bound before showUserInfo writes to them, and the cached
        // profile is shown before loadUserInfo starts the fetch that replaces userInfo.
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            loginUserId = bundle.getString("loginUserId");
        }
        setContentView(R.layout.talent_personal_info_edit_new_layout);
        bindViews();
        showUserInfo();
        initTitleBar();
        loadUserInfo();
    }

    @Override
    protected void onDestroy() {
        // Dismisses any open result dialog so it does not outlive the activity. Worker threads are
        // not stopped; they rely on the destroyed checks instead.
        super.onDestroy();
        AppUtils.unbindLayout(findViewById(R.id.rootLayout));
        if (recordRepository != null) {
            recordRepository = null;
        }
        if (tipDialog != null) {
            tipDialog.dismiss();
            tipDialog = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }

    /**
     * Callback used by loadHeadImage. It sets the image drawable and posts LING_SHI_PACK even when
     * the load returned null.
     */
    private Unit onHeadImageLoaded(Drawable result) {
        if (null != result) {
            headImage.setImageDrawable(result);
        }
        uiHandler.sendEmptyMessage(LING_SHI_PACK);
        return null;
    }

    /**
     * Callback used by fillUserInfo. It sets the background and then posts notifyBindSina, which
     * makes dispatchMessage start loadRecordAsync.
     */
    private Unit onHeadBackgroundLoaded(Drawable result) {
        if (null != result) {
            headImage.setBackgroundDrawable(result);
        }
        uiHandler.sendEmptyMessage(notifyBindSina);
        return null;
    }

    private void onImagePicked(String filePath) {
        if (filePath != null) {
            // The size limit comes from a preference and falls back to 3145728 when the preference
            // is unset. A file at or above the limit is rejected before any decoding.
            if (SecureFileUtils.isFileAtLeast(Prefs.getLong(AppUtils.getStringRes(R.string.SP_KEY_USERHAED_SIZE), 3145728L), filePath)) {
                MessageHelper.showFailToast("图片太大，请重新选择！");
                return;
            }
        }
        Bitmap bmp = BitmapLoader.loadBitmap(filePath);
        if (bmp != null) {
            // The picked bitmap is shown at once and headUrl switches to the local path before the
            // upload result is known.
            headUrl = filePath;
            final byte[] data = ByteUtil.bitmapToBytes(bmp);
            headImage.setImageBitmap(bmp);
            uploadHeadImage(data);
        }
    }

    /**
     * The static helpers in this block let the WeakAsyncTask lambdas receive the activity as an
     * argument instead of capturing it.
     */
    private static Message updateMessageFor(String s, int i, TalentPersonalInfoEditActivity activity) {
        return activity.createFieldUpdateMessage(s, i);
    }

    /**
     * Checks finishing and destroyed before touching any view, then closes the progress dialog
     * before acting on the result.
     */
    private static void handleUploadResultIfActive(TalentPersonalInfoEditActivity activity, Message result) {
        if (activity.isFinishing() || activity.destroyed) return;
        activity.dismissProgress();
        activity.dispatchMessage(result);
    }

    private static Message uploadHeadMessageFor(byte[] imageData, TalentPersonalInfoEditActivity activity) {
        return activity.createHeadUploadMessage(imageData);
    }

    private static void handleMessageIfActive(TalentPersonalInfoEditActivity activity, Message result) {
        if (activity.isFinishing() || activity.destroyed) return;
        activity.dismissProgress();
        activity.dispatchMessage(result);
    }

    /**
     * Passes no callback, unlike loadUserInfo, which passes one that dismisses the progress
     * dialog.
     */
    private static void showLoading(TalentPersonalInfoEditActivity activity) {
        activity.showProgress(null);
    }

    private static void hideLoading(TalentPersonalInfoEditActivity activity) {
        activity.showProgress(null);
    }
}
