/*
 * Signs a user in with an account ID or e-mail address and a password, then loads the profile and
 * records the login before leaving the screen. A tap on the login button checks the fields, shows
 * progress and runs the login request off the main thread. The result comes back as a Message that
 * handleLoginMessage dispatches. On success a second background thread fetches the profile, sets
 * up per-user chat and message state, and posts MSG_LOAD_USER_INFO through uiHandler, where the
 * user-protocol version is checked; that check or the agreement screen's result leads to
 * finishLogin. Fields such as pendingUserId, errorMessage and userInfo carry state from the
 * background steps to the UI steps.
 */
package com.app.hero.ui.account;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.TextView;

import app.ktv.adapter.SuggestionAdapter;

import app.api.AccountApi;
import app.api.ChatManager;
import app.api.GroupManager;

import app.async.WeakAsyncTask;

import app.bind.BindUploader;

import app.chat.ChatMsgStore;

import com.app.hero.ui.R;
import com.app.hero.ui.context.ActivityStack;
import com.app.hero.ui.context.HeroApplication;
import com.app.hero.ui.context.ScreenAdapter;
import com.app.hero.ui.context.SwipeBackActivity;
import com.app.hero.ui.live.LiveMainActivity;
import com.app.hero.ui.market.GiftActivity;
import com.app.hero.ui.page.live.LiveActivity;

import app.dialog.ConfirmDialog;
import app.dialog.DialogClickListener;

import app.note.image.KeyboardUtil;

import java.util.ArrayList;
import java.util.Objects;

import app.live.LiveManager;

import model.AccountInfo;
import model.ServerInfo;

import exception.NetworkException;

import app.notify.MessageManager;

import app.model.BindRequest;

import app.gift2.RoomInfo;

import app.chorus.download.SystemMessageManager;
import app.chorus.download.UserSession;

import app.util.AppUtils;
import app.util.DataCache;
import util.Logger;
import app.util.MessageHelper;
import app.util.Prefs;

/**
 * 邮箱或ID登录
 */
public class AccountMailOrIDLoginActivity extends SwipeBackActivity implements View.OnClickListener,
        SuggestionAdapter.SuggestionListener {
    /**
     * Base for the agreement screen's request code (2 + 98 = 100) and for code 101 in
     * onActivityResult; showLoginError also accepts it as a reason that adds errorMessage to the
     * dialog text.
     */
    private final int LOGIN_FAIL_CODE = 2;
    /**
     * These are the Message.what codes handled in handleLoginMessage; buildLoginMessage produces
     * 5, 6 and 7, and fetchUserInfo produces 8 and 9.
     */
    private final int MSG_ERROR_TEXT = 4;//显示错误文本
    private final int MSG_LOGIN_SUCCESS = 5;//登陆成功
    private final int MSG_LOGIN_FAILED = 6;//登陆失败failed
    private final int MSG_NET_ERROR = 7;//登陆网络异常错误
    private final int MSG_LOAD_USER_INFO = 8;//登陆成功加载用户信息
    private final int MSG_USER_INFO_FAILED = 9;//登陆，获取个人信息失败
    private AutoCompleteTextView accountEditText = null;
    private AutoCompleteTextView passwordEditText = null;
    private SuggestionAdapter<String> accountAdapter = null;
    /**
     * Replaced by onQueryChanged with the recent logins that match the typed text; the adapter
     * gets the new list only when it is non-empty.
     */
    private ArrayList<String> accountSuggestions = null;
    /**
     * User ID taken from the second field of a successful login reply; it keys the profile fetch,
     * the protocol-version lookups and per-user chat setup.
     */
    private String pendingUserId = null;
    /**
     * Created lazily by requestLogin or fetchUserInfo and reused by later calls.
     */
    private AccountApi loginApi = null;
    /**
     * Profile stored by the fetch thread; saveLoginRecord reads it after MSG_LOAD_USER_INFO, which
     * is posted only when the profile is non-null.
     */
    private ServerInfo userInfo = null;
    /**
     * Server text that requestLogin sets for a refused login; the failure toast and showLoginError
     * show it when it is non-empty.
     */
    private String errorMessage = null;
    /**
     * Kept in a field so the dialog's own click listener can dismiss it.
     */
    private ConfirmDialog loadingDialog2 = null;
    private ImageView clearAccountIcon = null;
    private ImageView clearPasswordIcon = null;

    /************************************
     * 在主线程处理登录流程消息
     ***********************************/
    private Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // The handler is bound to the main looper, so messages posted from the profile-fetch
            // thread are handled on the UI thread.
            handleLoginMessage(msg);
        }
    };

    /**
     * Shows a warning for the first empty field and returns false, checking the account before the
     * password. Whitespace-only input counts as empty, but the login itself sends the untrimmed
     * text.
     */
    private boolean checkInputs() {
        String accountStr = accountEditText.getText().toString().trim();
        String pwdStr = passwordEditText.getText().toString().trim();
        if (accountStr.length() <= 0) {
            MessageHelper.showWarningToast("请输入账号");
            return false;
        }
        if (pwdStr.length() <= 0) {
            MessageHelper.showWarningToast(getResources().getString(R.string.please_enter_password));
            return false;
        }
        return true;
    }

    /**
     * Runs on the background thread and maps requestLogin's code to a message. Code 0 gives
     * MSG_LOGIN_SUCCESS, any other code gives MSG_LOGIN_FAILED with the code in arg1, and any
     * exception thrown during the request gives MSG_NET_ERROR.
     */
    private Message buildLoginMessage(String account, String password) {
        Message message = Message.obtain();
        message.what = -1000;
        try {
            int loginCode = this.requestLogin(account, password);
            if (loginCode == 0) {
                message.what = MSG_LOGIN_SUCCESS;
            } else {
                message.what = MSG_LOGIN_FAILED;
                message.arg1 = loginCode;
            }
        } catch (Exception e) {
            message.what = MSG_NET_ERROR;
        }
        return message;
    }

    /**
     * Picks where to go after a completed login from the launching intent's extras: requestCode
     * (default -1), dst_activity_name and start_activity_state. Every path ends in finish(), and
     * dialogResult is passed on only when start_activity_state is true.
     */
    private void finishLogin(int dialogResult) {
        int requestCode = getIntent().getIntExtra("requestCode", -1);
        String className = getIntent().getStringExtra("dst_activity_name");
        boolean startActivityState = getIntent().getBooleanExtra("start_activity_state", false);
        // With no explicit request code, a LoginShowDialogActivity still in the stack is closed
        // together with this screen.
        if (requestCode == -1 && ActivityStack.getInstance().findActivity(LoginShowDialogActivity.class) != null) {
            ActivityStack.getInstance().finishActivityByClass(LoginShowDialogActivity.class);
        }
        Logger.kLog("AccountMailOrIDLoginActivity   did    finishLogin     需要回调    " + startActivityState + "    活动名称     " + className +
                "      结果状态     " + dialogResult + "    requestCode    " + requestCode);
        // Result mode: the caller gets dialogResult through setResult. For request code 200 a
        // toast is shown when the target is LoginShowDialogActivity; otherwise skipExitAnim is
        // set.
        if (startActivityState) {
            final Intent intent = new Intent();
            setResult(dialogResult, intent);
            if (requestCode == 200) {
                if (Objects.equals(className, LoginShowDialogActivity.class.getName())) {
                    MessageHelper.showSuccessToast("登录成功");
                } else {
                    skipExitAnim = true;
                }
            }
            finish();
        } else {
            // Redirect mode: GiftActivity is started with the INTENT_KEY_DATA extra,
            // LoginShowDialogActivity starts nothing, and any other name is loaded by reflection.
            // An unknown class name is logged and the screen still closes.
            if (className != null && className.trim().length() > 0) {
                try {
                    if (className.equals(GiftActivity.class.getName())) {
                        String galleryID = getIntent().getStringExtra("INTENT_KEY_DATA");
                        GiftActivity.startWithData(this, galleryID, null);
                    } else if (className.equals(LoginShowDialogActivity.class.getName())) {
                    } else {
                        startActivity(new Intent(this, Class.forName(className)));
                    }
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
                finish();
            } else {
                finish();
            }
        }
    }

    /**
     * Fetches the push settings for the session token and stores them. It is called from
     * onLoginSucceeded on the profile-fetch thread, so the network call stays off the UI thread.
     */
    private void syncUserData() {
        AppUtils.saveNotificationSettings(new ChatManager().getUserPushSet(UserSession.getInstance().getToken()));
    }

    /**
     * Runs on the main thread, from forwardMessage for the login result and from uiHandler for the
     * profile result; a null message is ignored.
     */
    private void handleLoginMessage(Message msg) {
        if (msg == null) return;
        int msgType = msg.what;
        String loginType = null;
        switch (msgType) {
            // Uses msg.obj as the error text and falls back to a default when it is null or blank.
            case MSG_ERROR_TEXT:
                String errorStr = (String) msg.obj;
                if (errorStr == null || errorStr.trim().length() == 0) {
                    errorStr = "登录信息获取失败";
                }
                MessageHelper.showFailToast(errorStr);
                break;
            // The entered account is stored under TALENT_ACCOUNT, which onQueryChanged later
            // compares with typed input; then the profile is fetched.
            case MSG_LOGIN_SUCCESS:
                String acc = accountEditText.getText().toString();
                Prefs.putString("TALENT_ACCOUNT", acc);
                UserSession.getInstance().setAccount(accountEditText.getText().toString());
                fetchUserInfo();
                break;
            // arg1 is not read here; the text comes from errorMessage as requestLogin set it.
            case MSG_LOGIN_FAILED:
                if (errorMessage != null && errorMessage.length() > 0) {
                    MessageHelper.showFailToast(errorMessage);
                } else {
                    MessageHelper.showFailToast("很遗憾登录失败！");
                }
                break;
            // Reached when the login request threw.
            case MSG_NET_ERROR:
                showErrorDialog(AppUtils.getStringRes(R.string.net_error));
                break;
            case MSG_USER_INFO_FAILED:
                showLoginError(MSG_USER_INFO_FAILED);
                break;
            // Stored versions default to 0. Example: agreed, stored 0, latest 3 means the user is
            // recorded at version 3 and login completes; stored 2, latest 3 opens the agreement
            // screen with request code 100, and completion waits for onActivityResult. When the
            // protocol is not agreed, nothing more happens here.
            case MSG_LOAD_USER_INFO:
                int userProtocolVersion = UserSession.getInstance().getProtocolVersion(pendingUserId, 0);
                boolean protocolAgree = Prefs.isProtocolAgreed();
                int latestProtocolVersion = Prefs.getInt("KURO_OK_LATEST_USER_PROTOCOL_VERSIOINF", 0);
                // The lookups above run before this check; with a blank user ID nothing else is
                // done.
                if (pendingUserId == null || pendingUserId.trim().length() <= 0) {
                    break;
                }
                if (protocolAgree) {
                    if (userProtocolVersion == 0 && latestProtocolVersion > 0) {
                        UserSession.getInstance().saveProtocolVersion(pendingUserId, latestProtocolVersion, true);
                        userProtocolVersion = latestProtocolVersion;
                    }
                    if (latestProtocolVersion > userProtocolVersion) {
                        // Skipped when the agreement screen is already on top, so no second copy
                        // is stacked; in both cases the login is not completed here.
                        if (ActivityStack.getInstance().getTopActivity().getClass() != AgreementModifyActivity.class) {
                            AgreementModifyActivity.launchForResult(this, pendingUserId, latestProtocolVersion, 0, LOGIN_FAIL_CODE + 98);
                        }
                        break;
                    }
                    // An account that contains '@' is recorded as an e-mail login, and anything
                    // else as an ID login.
                    String account = accountEditText.getText().toString();
                    if (account.contains("@")) {
                        loginType = "0|Email";
                    } else {
                        loginType = "0|ID";
                    }
                    saveLoginRecord(userInfo, account, passwordEditText.getText().toString(), loginType);
                    // The message channel follows the signed-in user, as after the account switch.
                    SystemMessageManager.Companion.get().updateUrl(SystemMessageManager.Companion.get().getDefaultUrl());
                    finishLogin(RESULT_OK);
                    // Posted 50 ms later, after finishLogin has started closing this screen;
                    // resetLiveState uses no state of this activity.
                    HeroApplication.postToMainThreadDelayed(() -> resetLiveState(), 50);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Runs on the profile-fetch thread before MSG_LOAD_USER_INFO is posted. So the client-info
     * upload, the push settings, the chat store for pendingUserId and the new-message count are
     * all called before the UI step.
     */
    private void onLoginSucceeded() {
        String userId = pendingUserId;
        AppUtils.uploadClientInfo(userId);
        syncUserData();
        ChatMsgStore.getInstance().init(userId);
        MessageManager mManager = MessageManager.getInstance();
        mManager.fetchNewMsgCount();
    }

    /**
     * Sets the title text and shows the back area; tapping it closes the screen without setting a
     * result.
     */
    private void initTitleBar() {
        TextView titleTextView = (TextView) this.findViewById(R.id.titleTV);
        titleTextView.setText("ID/邮箱登录");
        View backLayout = this.findViewById(R.id.topLeftLayout);
        backLayout.setVisibility(View.VISIBLE);
        backLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * The text watchers read the clear-icon fields that are looked up further down. They fire only
     * on later edits, after this method has assigned those fields.
     */
    private void initViews() {
        initTitleBar();
        accountEditText = (AutoCompleteTextView) this.findViewById(R.id.account_et);

        accountEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Shows the clear icon only while the account field has text; INVISIBLE keeps its
                // space in the layout.
                if (s != null && s.length() > 0) {
                    clearAccountIcon.setVisibility(View.VISIBLE);
                } else {
                    clearAccountIcon.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        passwordEditText = (AutoCompleteTextView) this.findViewById(R.id.pwd_et_x);
        passwordEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s != null && s.length() > 0) {
                    clearPasswordIcon.setVisibility(View.VISIBLE);
                } else {
                    clearPasswordIcon.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        clearAccountIcon = (ImageView) this.findViewById(R.id.clear_layout);
        clearPasswordIcon = (ImageView) this.findViewById(R.id.clear_layout1);

        clearAccountIcon.setOnClickListener(this);
        clearPasswordIcon.setOnClickListener(this);

        // The dropdown starts empty; onQueryChanged fills it through the SuggestionListener
        // callback.
        accountAdapter = new SuggestionAdapter<String>(this,
                android.R.layout.simple_dropdown_item_1line);
        accountSuggestions = new ArrayList<String>();
        accountAdapter.setItems(accountSuggestions);
        accountEditText.setAdapter(accountAdapter);
        accountAdapter.setSuggestionListener(this);
        // The dropdown is the screen width minus dimens_size_30 wide, a scaled 200 high, and
        // shifted left by dimens_size_108.
        accountEditText.setDropDownWidth(ScreenAdapter.screenWidth - AppUtils.getDimenPixels(R.dimen.dimens_size_30));
        accountEditText.setDropDownHeight(ScreenAdapter.scaleInt(200));
        accountEditText.setDropDownHorizontalOffset(-AppUtils.getDimenPixels(R.dimen.dimens_size_108));
        // Picking a suggestion moves focus to the password field.
        accountEditText.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                if (passwordEditText != null) {
                    passwordEditText.requestFocus();
                }
            }
        });

        // 添加监听事件
        this.findViewById(R.id.login_btn).setOnClickListener(this);
        this.findViewById(R.id.find_pwd_or_acc_tv).setOnClickListener(this);
    }

    /**
     * Static and uses no activity state. It acts only when a live screen is on top: the current
     * room's status is reset to 0 and the room is reattached, the stack is unwound through
     * LiveActivity and LiveMainActivity, and the room is left.
     */
    private static void resetLiveState() {
        if (ActivityStack.getInstance().isLiveTopInStack()) {
            RoomInfo roomInfo = LiveManager.getInstance().getRoomInfo2();
            if (roomInfo != null) {
                roomInfo.roomStatus = 0;
                LiveManager.getInstance().attachRoom(roomInfo);
            }
            ActivityStack.getInstance().finishToClass(LiveActivity.class, false);
            ActivityStack.getInstance().finishToClass(LiveMainActivity.class, false);
            LiveManager.getInstance().leaveRoom();
        }
    }

    /**
     * reason picks the message. LOGIN_FAIL_CODE adds errorMessage when present,
     * MSG_USER_INFO_FAILED uses the profile-failure text, and anything else uses the plain failure
     * text. Button type 1 dismisses the dialog.
     */
    private void showLoginError(int reason) {
        loadingDialog2 = new ConfirmDialog(this, new DialogClickListener() {

            @Override
            public void onClick(int buttonType) {
                if (buttonType == 1) {
                    loadingDialog2.dismiss();
                }
            }

        });
        loadingDialog2.setTitle(getResources().getString(R.string.dia_warm_prompt));
        switch (reason) {
            case LOGIN_FAIL_CODE:
                if (errorMessage != null && errorMessage.length() > 0) {
                    loadingDialog2.setMessage(AppUtils
                            .getStringRes(R.string.login_fail)
                            + "," + errorMessage + "!");
                } else {
                    loadingDialog2.setMessage(AppUtils
                            .getStringRes(R.string.login_fail)
                            + "!");
                }
                break;
            case MSG_USER_INFO_FAILED:
                loadingDialog2.setMessage(AppUtils.getStringRes(R.string.get_person_fail));
                break;
            default:
                loadingDialog2.setMessage(AppUtils
                        .getStringRes(R.string.login_fail)
                        + "!");
                break;
        }

        loadingDialog2.show();
    }

    /**
     * Does nothing unless both fields pass checkInputs. The pre-execute step shows progress, and
     * its completion callback calls execute, so the request starts only after the progress display
     * is up. The final callback gets the message built on the background thread.
     */
    private void attemptLogin() {
        if (!checkInputs()) return;
        KeyboardUtil.attachKeyboardDismiss(accountEditText, this);
        KeyboardUtil.attachKeyboardDismiss(passwordEditText, this);

        final WeakAsyncTask.Builder<AccountMailOrIDLoginActivity, Message> loginTask = WeakAsyncTask.Companion.runAsync(this);
        loginTask.withPreExecute(it -> hideLoadingThen(loginTask, it))
                .withAsyncExec(it -> buildLoginResult(it))
                .withCallback((target, msg) -> forwardMessage(target, msg))
                .start();
    }

    /**
     * Starts the task's background step; it is handed to showProgress as the completion callback.
     */
    private static void hideLoading(WeakAsyncTask.Builder<?, ?> task) {
        task.execute();
    }

    private static void hideLoadingThen(WeakAsyncTask.Builder<?, ?> task, AccountMailOrIDLoginActivity target) {
        target.showProgress(() -> hideLoading(task));
    }

    /**
     * Reads both fields without trimming and builds the result message; runs as the task's
     * background step.
     */
    private Message buildLoginResult(AccountMailOrIDLoginActivity target) {
        String account = accountEditText.getText().toString();
        String password = passwordEditText.getText().toString();
        return target.buildLoginMessage(account, password);
    }

    /**
     * Drops the result if the activity is finishing or destroyed; otherwise the progress is
     * dismissed before the message is handled.
     */
    private static void forwardMessage(AccountMailOrIDLoginActivity target, Message msg) {
        if (target.isFinishing() || target.destroyed) {
            return;
        }
        target.dismissProgress();
        target.handleLoginMessage(msg);
    }

    /**
     * Sends the login and splits objs[0] into '|'-separated fields. The first field, when numeric,
     * is the result code; otherwise, or when the reply is missing or empty, the result is 1.
     * Example: '0|123|a|b|5' gives 0, pendingUserId '123' and protocol value 5; '1|wrong password'
     * gives 1 with that text in errorMessage.
     */
    private int requestLogin(String account, String password) throws NetworkException {
        if (loginApi == null) {
            loginApi = new AccountApi();
        }
        Object[] objs = loginApi.talentLogin(account, password, "1", 2);
        int loginResult = 1;
        if (objs != null && objs.length > 0) {
            String messageStr = (String) objs[0];
            if (messageStr != null && messageStr.length() > 0) {
                String messageParts[] = messageStr.split("\\|");
                //登录成功或失败
                if (messageParts != null && messageParts.length > 0
                        && messageParts[0] != null && messageParts[0].length() > 0) {
                    loginResult = AppUtils.isNumeric(messageParts[0]) == true ? Integer.parseInt(messageParts[0]) : 1;
                    // 请求成功
                    if ("0".equals(messageParts[0])) {
                        // A success reply needs at least five fields. With fewer, it is treated as
                        // a failure and the second field, if any, becomes the error text.
                        if (messageParts.length >= 5) {
                            pendingUserId = messageParts[1];
                            String kuroProtocol = messageParts[4]; // 登录 token
                            // The fifth field is parsed as an integer and stored as the user's
                            // protocol status; a blank field skips this step.
                            if (kuroProtocol != null && kuroProtocol.trim().length() > 0) {
                                UserSession.getInstance().saveProtocolStatus(pendingUserId,
                                        Integer.parseInt(kuroProtocol), 0);
                            }
                        } else {//字段不足5个时第二段为错误信息
                            loginResult = 1;
                            errorMessage = messageParts.length > 1 ? messageParts[1] : null;
                        }
                    } else if ("1".equals(messageParts[0])) {
                        errorMessage = messageParts[1];
                    } else if ("2".equals(messageParts[0])) {
                        errorMessage = AppUtils.getStringRes(R.string.server_info)
                                + messageParts[1]
                                + AppUtils.getStringRes(R.string.waiting_again);
                    }
                }
            }

            // 本地群通讯录列表
            if (objs.length >= 2) {
                GroupManager.getInstance().saveLocalGroups((ArrayList) objs[1]);
            }
        }
        return loginResult;
    }

    /**
     * Fetches the profile for pendingUserId on a new thread and reports back through uiHandler. It
     * posts MSG_LOAD_USER_INFO after onLoginSucceeded when a profile came back, and
     * MSG_USER_INFO_FAILED otherwise.
     */
    private void fetchUserInfo() {
        if (loginApi == null) {
            loginApi = new AccountApi();
        }
        new Thread() {
            @Override
            public void run() {
                userInfo = loginApi.getUserProfile(pendingUserId);
                if (userInfo != null) {
                    AccountMailOrIDLoginActivity.this.onLoginSucceeded();
                    uiHandler.sendEmptyMessage(MSG_LOAD_USER_INFO);
                } else {
                    uiHandler.sendEmptyMessage(MSG_USER_INFO_FAILED);
                }
            }
        }.start();
    }

    /**
     * Clears the app cache file first, even when data is null. With a profile, it stores the
     * server info and a JSON AccountInfo (account, password, login type, server flag) under the
     * user ID. It then binds the account when both the account and the password are non-blank.
     */
    private void saveLoginRecord(ServerInfo data, String account, String pwd, String loginType) {
        DataCache.instance.deleteAppFile();
        if (data != null) {
            // the account switch's row shows "ID:" + kgId, or the account for an e-mail sign-in
            data.kgId = data.displayId;
            data.account = account;
            UserSession.getInstance().saveServerInfo(data);
            AccountInfo info = new AccountInfo();
            info.account = account;
            info.password = pwd;
            info.loginType = loginType;
            info.serverFlag = data.serverMark;
            String jsonString = info.toJson();
            UserSession.getInstance().saveUserToken(data.userId, jsonString);

            //绑定
            if (account != null && account.trim().length() > 0
                    && pwd != null && pwd.trim().length() > 0) {
                BindUploader up = new BindUploader();
                BindRequest request = new BindRequest(data.userId, account, pwd);
                up.bindAccount(request);
            }
        }
    }

    /**
     * Skipped once the activity is finishing or destroyed; a blank message falls back to the plain
     * login-failure text. The dialog has no click listener.
     */
    private void showErrorDialog(String message) {
        if (destroyed || this.isFinishing()) return;
        ConfirmDialog cd = new ConfirmDialog(this, null);
        cd.setTitle(getResources().getString(R.string.dia_warm_prompt));
        if (message != null && message.trim().length() > 0) {
            cd.setMessage(message);
        } else {
            cd.setMessage(AppUtils.getStringRes(R.string.login_fail));
        }
        cd.show();
    }

    /**
     * Acts only on RESULT_OK and RESULT_CANCELED. Request codes 100 (the agreement screen) and 101
     * both pass the result to finishLogin; other codes are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK && resultCode != RESULT_CANCELED) {
            return;
        }
        Logger.kLog("AccountMailOrIDLoginActivity     requestCode  " + requestCode + "  requestCode   " + resultCode);
        if (requestCode == LOGIN_FAIL_CODE + 98) {
            if (resultCode == RESULT_OK) {
                finishLogin(RESULT_OK);
            } else if (resultCode == RESULT_CANCELED) {
                finishLogin(RESULT_CANCELED);
            }
        } else if (requestCode == LOGIN_FAIL_CODE + 99) {
            if (resultCode == RESULT_OK) {
                finishLogin(RESULT_OK);
            } else if (resultCode == RESULT_CANCELED) {
                finishLogin(RESULT_CANCELED);
            }
        }
    }

    /**
     * The clear icons empty their field and hide the keyboard, the login button runs attemptLogin,
     * and the link opens FindPasswordActivity.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.clear_layout:
                accountEditText.setText("");
                KeyboardUtil.hideKeyboard(accountEditText);
                break;
            case R.id.clear_layout1:
                passwordEditText.setText("");
                KeyboardUtil.hideKeyboard(passwordEditText);
                break;
            case R.id.login_btn:
                attemptLogin();
                break;
            case R.id.find_pwd_or_acc_tv:
                Intent intent = new Intent(AccountMailOrIDLoginActivity.this, FindPasswordActivity.class);
                startActivity(intent);
                break;
        }
    }

    /**
     * Inflates the layout before initViews, because every view lookup depends on it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mailbox_login_activity_layout);
        initViews();
    }

    /**
     * Called as the account text changes. Typing anything other than the last successful account
     * (TALENT_ACCOUNT) empties the password field. Blank input returns right after the list is
     * cleared, and the adapter receives new matches only when there are some.
     */
    @Override
    public void onQueryChanged(CharSequence input) {
        accountSuggestions.clear();
        if (input == null || input.toString().trim().length() <= 0) {
            return;
        }
        String acc = Prefs.getString("TALENT_ACCOUNT", "");
        if (acc == null || !input.toString().trim().equals(acc.trim())) {
            passwordEditText.setText("");
        }
        accountSuggestions = UserSession.getInstance().getRecentLogins(input.toString());
        if (accountSuggestions != null && accountSuggestions.size() > 0) {
            accountAdapter.setItems(accountSuggestions);
            accountAdapter.notifyDataSetChanged();
        }
    }

}
