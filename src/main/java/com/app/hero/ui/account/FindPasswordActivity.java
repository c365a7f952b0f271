/*
 * Runs a password-recovery screen. The user picks email or phone, asks for a verification code,
 * then sends that code with a new password. accountType decides which input is shown and which
 * request path runs, and switchAccountType rebuilds the view state each time it changes. Each
 * network call builds an android.os.Message inside a WeakAsyncTask exec step, and the callback
 * passes that Message to handleResultMessage, which switches on message.what: 0/1 for the email
 * check, 2/3 for sending a phone code, and STEP_DONE/STEP_ERROR for the reset itself. One lazily
 * created CountdownTicker calls back through onTick and onFinished to lock and relabel the
 * get-code button.
 */
package com.app.hero.ui.account;

import app.util.MessageHelper;
import app.util.AppUtils;
import app.util.CountdownListener;
import app.util.CountdownTicker;
import app.util.DeviceInfo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.hero.ui.R;
import com.app.hero.ui.context.ActivityStack;
import com.app.hero.ui.context.ScreenAdapter;
import com.app.hero.ui.context.SwipeBackActivity;

import app.ktv.adapter.SuggestionAdapter;

import java.util.ArrayList;
import java.util.regex.Pattern;

import app.dialog.ConfirmDialog2;

import model.ApiResult;

import app.api.AccountApi;
import app.api.AccountService;

import app.dialog.ConfirmDialog;

import app.note.image.KeyboardUtil;

import app.chorus.download.UserSession;

import app.async.WeakAsyncTask;

/**
 * Acts as its own click listener, suggestion listener for the email dropdown, and countdown
 * listener, so all three callback kinds land in this class.
 */
public class FindPasswordActivity extends SwipeBackActivity implements View.OnClickListener, SuggestionAdapter.SuggestionListener, CountdownListener {
    private final int STEP_NONE = 0;
    private final int STEP_INPUT = 1;
    private final int STEP_VERIFY = 2;
    private final int STEP_RESET = 3;
    /**
     * STEP_DONE (4) and STEP_ERROR (5) are the only step values used as message.what. They must
     * not collide with the literal codes 0 to 3 that handleResultMessage also switches on.
     */
    private final int STEP_DONE = 4;
    private final int STEP_ERROR = 5;
    private final String emailPattern = "^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*((\\.[A-Za-z]{2,}){1}$)";
    /**
     * Created lazily by buildResetMessage and queryAccount, and set to null in onDestroy. Code
     * that uses it must go through those null checks.
     */
    private AccountApi apiClient = null;
    private SuggestionAdapter<String> suggestionAdapter = null;
    private ArrayList<String> suggestionList = null;
    private final int MSG_CODE_SENT = 1;
    private final int MSG_CODE_TICK = 2;
    private int accountType = 1;// 1：邮箱 2：手机
    private TextView selCountryTxt = null;
    private TextView emailTab = null;
    private TextView phoneTab = null;
    private ImageView tabIconAccount = null;
    private ImageView tabIconVerify = null;
    private AutoCompleteTextView emailEt = null;
    private EditText phoneEt = null;
    private EditText verifyCodeEt = null;
    private EditText newPwdEt = null;
    private Button ensureBtn = null;
    private TextView areaTv = null;
    private TextView getVerifyCodeBtn = null;
    private View subLine = null;
    private String areaCode = "86";// 手机区域码
    private ConfirmDialog2 verifyDialog = null;
    private ConfirmDialog2.ConfirmDialogListener verifyDialogListener = null;
    /**
     * Sends the phone-code request and parses its reply in buildSendCodeMessage.
     */
    private AccountService cryptoHelper = new AccountService();
    /**
     * Shared by the email and phone flows. It is created on first use with arguments 60000 and
     * 1000, reused after that, and detached in onDestroy.
     */
    private CountdownTicker countDownTimer = null;
    private ImageView clearEmailIv = null;
    private ImageView clearPwdIv = null;

    /**
     * Builds the listener and dialog only once and reuses them. Only the message text is refreshed
     * on each call, so a changed area code or phone number shows up the next time the dialog
     * opens.
     */
    private void showVerifyDialog() {
        if (verifyDialogListener == null) {
            verifyDialogListener = new ConfirmDialog2.ConfirmDialogListener() {
                @Override
                public void onCancel(boolean flag) {
                    verifyDialog.closeDialog();
                }

                @Override
                public void onConfirm() {
                    // Confirming this dialog opens a second ConfirmDialog. The SMS request goes
                    // out only when that second dialog reports true.
                    verifyDialog.closeDialog();
                    ConfirmDialog dialog = new ConfirmDialog(FindPasswordActivity.this);
                    dialog.setOnOk(confirmed -> {
                        handleConfirmed(confirmed);
                    });
                    dialog.show();
                }

                private void handleConfirmed(Boolean b) {
                    if (b) {
                        requestVerifyCode();
                    }
                }
            };
        }
        if (verifyDialog == null) {
            verifyDialog = new ConfirmDialog2(this, verifyDialogListener, 1);
        }
        // The message reads the phone field and getAreaCode at display time. With the default area
        // code and input 12345678, the number line shows "86 12345678".
        String message = "我们将发送验证码短信到这个号码：\r\n" + getAreaCode() + " " + phoneEt.getText().toString();
        verifyDialog.setMessageText(message);
        verifyDialog.setConfirmText("确定");
        verifyDialog.showDialog();
    }

    /**
     * Checks the active account field (email or phone), then the code, then the new password. Each
     * must be non-empty after trimming. The first empty one shows its warning and returns false,
     * so the later fields are not checked.
     */
    private boolean validateInput() {
        if (accountType == 1) {
            String emailStr = emailEt.getText().toString();
            if (emailStr == null || emailStr.trim().length() <= 0) {
                MessageHelper.showWarningToast("请输入邮箱");
                return false;
            }
        } else {
            String phoneStr = phoneEt.getText().toString();
            if (phoneStr == null || phoneStr.trim().length() <= 0) {
                MessageHelper.showWarningToast("请输入手机号");
                return false;
            }
        }
        String verifyCode = verifyCodeEt.getText().toString();
        if (verifyCode == null || verifyCode.trim().length() <= 0) {
            MessageHelper.showWarningToast("请输入验证码");
            return false;
        }
        String newPassword = newPwdEt.getText().toString();
        if (newPassword == null || newPassword.trim().length() <= 0) {
            MessageHelper.showWarningToast("请输入新密码");
            return false;
        }
        return true;
    }

    /**
     * Clears all four inputs, including the hidden account field, so switching tabs never carries
     * a value over.
     */
    private void clearInputs() {
        emailEt.setText("");
        phoneEt.setText("");
        verifyCodeEt.setText("");
        newPwdEt.setText("");
    }

    /**
     * Called from the async exec step of resetPasswordAsync. what starts as STEP_ERROR. A null
     * result or a thrown exception leaves it as STEP_ERROR with no obj, so the handler falls back
     * to its generic failure text. Only a result with code 0 gives STEP_DONE, and its data is
     * later cast to String and compared with the signed-in user id.
     */
    private Message buildResetMessage(String account, String password, String verifyCode, String accountKind, String areaNumber) {
        Message message = Message.obtain();
        message.what = STEP_ERROR;
        if (apiClient == null) {
            apiClient = new AccountApi();
        }
        try {
            ApiResult apiResult = apiClient.findPassword(account, password, verifyCode, accountKind, areaNumber);
            if (apiResult != null) {
                if (apiResult.code == 0) {
                    message.what = STEP_DONE;
                    message.obj = apiResult.data;
                } else {
                    message.what = STEP_ERROR;
                    message.obj = apiResult.message;
                }
            } else {
                message.what = STEP_ERROR;
            }
        } catch (Exception e) {
            message.what = STEP_ERROR;
        }
        return message;
    }

    /**
     * Writes "86" back into the field when it is null or empty, so later reads also see the
     * default.
     */
    private String getAreaCode() {
        if (areaCode == null || areaCode.length() == 0) {
            areaCode = "86";
        }
        return areaCode;
    }

    /**
     * The -1000 default is always overwritten, because both branches set what. The reply "0" maps
     * to 0 (code sent). Any other reply, including null, maps to 1 and is kept as the error text.
     */
    private Message buildCheckAccountMessage(String str) {
        Message message = Message.obtain();
        message.what = -1000;

        String retStr = queryAccount(str);
        if ("0".equals(retStr)) {
            message.what = 0;
        } else {
            message.obj = retStr;
            message.what = 1;
        }

        return message;
    }

    /**
     * Returns the raw reply of the email verify-code request. buildCheckAccountMessage treats only
     * the exact string "0" as success.
     */
    private String queryAccount(String account) {
        if (apiClient == null) {
            apiClient = new AccountApi();
        }
        return apiClient.requestEmailVerifyCode(account);
    }

    /**
     * The request body is built by hand. For example, area 86 and phone 12345678 give
     * "areaCode=86&phoneNum=12345678". A null parsed notice means success (what 2). A non-null
     * notice is an error text (what 3). An exception also gives 3, with no obj.
     */
    private Message buildSendCodeMessage(String phoneNum, String areaNumber) {
        Message message = Message.obtain();
        String params = "areaCode=" + areaNumber + "&phoneNum=" + phoneNum;
        message.what = 3;
        try {
            String retStr2 = cryptoHelper.sendVerifyCode(params);
            String cmdStr2 = cryptoHelper.parseNoticeMessage(retStr2);
            if (cmdStr2 == null) {
                message.what = 2;
            } else {
                message.what = 3;
                message.obj = cmdStr2;
            }
        } catch (Exception e) {
            message.what = 3;
        }
        return message;
    }

    /**
     * Shows progress before the request. The callback checks that the activity is neither
     * finishing nor destroyed before it touches any view, and dismisses progress before handing
     * the Message to handleResultMessage.
     */
    private void resetPasswordAsync(String account, String password, String verifyCode, String accountKind, String areaNumber) {
        WeakAsyncTask.Companion.<FindPasswordActivity, Message>runAsync(this)
                .onPrepare(activity -> activity.showProgress(() -> {}))
                .withAsyncExec(activity -> activity.buildResetMessage(account, password, verifyCode, accountKind, areaNumber))
                .withCallback((activity, message) -> {
                    if (!activity.isFinishing() && !activity.destroyed) {
                        activity.dismissProgress();
                        activity.handleResultMessage(message);
                    }
                }).start();
    }

    /**
     * Same pattern as resetPasswordAsync. It produces what 2 or 3, and handleResultMessage turns
     * those into starting the countdown or showing an error toast.
     */
    private void sendCodeAsync(String phoneNum, String areaNumber) {
        WeakAsyncTask.Companion.<FindPasswordActivity, Message>runAsync(this)
                .onPrepare(activity -> activity.showProgress(() -> {}))
                .withAsyncExec(activity -> activity.buildSendCodeMessage(phoneNum, areaNumber))
                .withCallback((activity, message) -> {
                    if(!activity.isFinishing() && !activity.destroyed) {
                        activity.dismissProgress();
                        activity.handleResultMessage(message);
                    }
                }).start();
    }

    /**
     * Reached only after the user accepts both confirmation dialogs. It creates the countdown if
     * needed but does not start it. The countdown starts only when the send succeeds, in case 2 of
     * handleResultMessage.
     */
    private void requestVerifyCode() {
        // 获取验证码
        String phoneStr = phoneEt.getText().toString();
        if (phoneStr == null || phoneStr.trim().length() <= 0) {
            MessageHelper.showWarningToast("请输入手机号码！");
            return;
        }
        if (countDownTimer == null) {
            countDownTimer = new CountdownTicker(60000, 1000);
            countDownTimer.listener = this;
        }
        sendCodeAsync(phoneStr, getAreaCode());
    }

    /**
     * Central dispatcher for every async result. It returns early if the activity is destroyed or
     * the message is null. A what value with no matching case is ignored.
     */
    private void handleResultMessage(Message message) {
        if (destroyed) {
            return;
        }
        if (message == null) {
            return;
        }
        switch (message.what) {
            // Email check passed. The countdown is created here when this is the first use, then
            // started, which locks the get-code button through onTick.
            case 0:// 验证邮箱通过，发送验证码
                if (countDownTimer == null) {
                    countDownTimer = new CountdownTicker(60000, 1000);
                    countDownTimer.listener = this;
                }
                countDownTimer.start();
                KeyboardUtil.focusEditText(emailEt);
                break;
            case 1:// 验证邮箱或者发送验证码出错
                String errStr2 = (String) message.obj;
                if (errStr2 == null || errStr2.trim().length() <= 0) {
                    errStr2 = "验证码发送失败";
                }
                MessageHelper.showFailToast(errStr2);
                // Stop count down timer.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                getVerifyCodeBtn.setText("重新获取");
                getVerifyCodeBtn.setClickable(true);
                break;
            // Phone code sent. The timer was created in requestVerifyCode, so the null check only
            // guards against onDestroy having run.
            case 2:
                if (countDownTimer != null) {
                    countDownTimer.start();
                }
                break;
            // Phone code failed. The countdown is not started, so the button stays usable.
            case 3:
                String errStr3 = (String) message.obj;
                if (errStr3 == null || errStr3.trim().length() <= 0) {
                    errStr3 = "获取验证码失败";
                }
                MessageHelper.showFailToast(errStr3);
                break;
            case STEP_DONE:
                // The reset returns a user id. If it matches the signed-in user, the whole app is
                // relaunched into LoginShowDialogActivity. In every success case a toast shows and
                // this screen finishes.
                String uid = (String) message.obj;
                String ouid = UserSession.getInstance().getUserId();
                if (uid != null && uid.equals(ouid)) {
                    ActivityStack.getInstance().relaunch(LoginShowDialogActivity.class);
                }
                MessageHelper.showSuccessToast("操作成功！");
                finish();
                break;
            case STEP_ERROR:
                String errStr = (String) message.obj;
                if (errStr == null || errStr.trim().length() <= 0) {
                    errStr = "操作失败";
                }
                MessageHelper.showFailToast(errStr);
                break;
        }
    }

    /**
     * Uses emailEt's window token, which all views in this window share, so this works even while
     * the email field is hidden.
     */
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(emailEt.getWindowToken(), 0);
    }

    /**
     * Must run after initViews has found every view, because it touches all of them. It first
     * clears the inputs and stops any running countdown, so a code requested in one mode cannot
     * keep its timer after a switch.
     */
    private void switchAccountType() {
        clearInputs();
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer.onFinish();
            getVerifyCodeBtn.setText("获取验证码");
        }
        // Email mode hides the country selector, area code, divider and phone field, and restyles
        // the tabs with the email tab highlighted and larger.
        if (accountType == 1) {
            KeyboardUtil.attachWatcher(phoneEt, this);
            KeyboardUtil.focusEditText(emailEt);
            if (countDownTimer != null) {
                countDownTimer.onFinish();
                getVerifyCodeBtn.setText("获取验证码");
            }
            findViewById(R.id.selCountryLayout).setVisibility(View.GONE);
            areaTv.setVisibility(View.GONE);
            subLine.setVisibility(View.GONE);
            phoneEt.setVisibility(View.GONE);
            emailEt.setVisibility(View.VISIBLE);
            emailTab.setTextColor(AppUtils.getColorCompat(R.color.TextColorred1));
            phoneTab.setTextColor(AppUtils.getColorCompat(R.color.talent_square_tv_gray));
            emailTab.setTextSize(18);
            phoneTab.setTextSize(16);
            tabIconAccount.setImageResource(R.drawable.login_email);
            tabIconVerify.setImageResource(R.drawable.findpwd_email);
            ImageView area_sel_img = (ImageView) findViewById(R.id.area_sel_img);
            if (area_sel_img != null) {
                area_sel_img.setVisibility(View.GONE);
            }
        } else if (accountType == 2) {
            KeyboardUtil.attachWatcher(emailEt, this);
            KeyboardUtil.focusEditText(phoneEt);
            findViewById(R.id.selCountryLayout).setVisibility(View.VISIBLE);
            emailEt.setVisibility(View.GONE);
            areaTv.setVisibility(View.VISIBLE);
            subLine.setVisibility(View.VISIBLE);
            phoneEt.setVisibility(View.VISIBLE);
            if (emailTab.getVisibility() == 0) {
                emailTab.setTextColor(AppUtils.getColorCompat(R.color.talent_square_tv_gray));
                phoneTab.setTextColor(AppUtils.getColorCompat(R.color.TextColorred1));
                emailTab.setTextSize(16);
                phoneTab.setTextSize(18);
            }
            tabIconAccount.setImageResource(R.drawable.login_phone);
            tabIconVerify.setImageResource(R.drawable.findpwd_phone);
            ImageView area_sel_img = (ImageView) findViewById(R.id.area_sel_img);
            if (area_sel_img != null) {
                area_sel_img.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Returns false so the touch is not consumed. Child views still receive it after the keyboard
     * is hidden.
     */
    private void setupTouchListener() {
        LinearLayout rootLayout = (LinearLayout) findViewById(R.id.rootLayout);
        rootLayout.setOnTouchListener((View v, MotionEvent event) -> {
            hideKeyboard();
            return false;
        });
    }

    /**
     * Makes the bar taller by the status-bar height and pads its top by the same amount, so its
     * content sits below the status bar. For example, a 48px bar with a 24px status bar becomes
     * 72px tall with 24px of top padding.
     */
    private void setupTopBar() {
        RelativeLayout topLayout = (RelativeLayout) findViewById(R.id.topLayout);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) topLayout.getLayoutParams();
        int statusBarHeight = DeviceInfo.getStatusBarHeight(this);
        params.height = AppUtils.getDimenPixels(R.dimen.top_bar_h) + statusBarHeight;

        topLayout.setPadding(0, statusBarHeight, 0, 0);

        View topLeftLayout = findViewById(R.id.topLeftLayout);
        topLeftLayout.setVisibility(View.VISIBLE);
        topLeftLayout.setOnClickListener((view) -> finish());
    }

    private void initViews() {
        setupTopBar();

        selCountryTxt = (TextView) findViewById(R.id.selCountryTxt);
        emailTab = (TextView) findViewById(R.id.email_btn);
        phoneTab = (TextView) findViewById(R.id.phone_btn);
        tabIconAccount = (ImageView) findViewById(R.id.account_iv);
        tabIconVerify = (ImageView) findViewById(R.id.verify_iv);
        emailEt = (AutoCompleteTextView) findViewById(R.id.email_et);
        // Sizes and offsets the suggestion dropdown from the screen width and dimension resources,
        // so it lines up with the input row and not just the text field.
        emailEt.setDropDownWidth(ScreenAdapter.screenWidth - AppUtils.getDimenPixels(R.dimen.dimens_size_30));
        emailEt.setDropDownHeight(ScreenAdapter.scaleInt(200));
        emailEt.setDropDownHorizontalOffset(-AppUtils.getDimenPixels(R.dimen.dimens_size_47));
        clearEmailIv = (ImageView) findViewById(R.id.clear_iv);
        clearPwdIv = (ImageView) findViewById(R.id.clear_iv1);
        // The adapter starts with an empty list. onQueryChanged fills it later from the user
        // session's stored suggestions.
        suggestionAdapter = new SuggestionAdapter<>(this, android.R.layout.simple_dropdown_item_1line);
        suggestionList = new ArrayList<String>();
        suggestionAdapter.setData(suggestionList);
        emailEt.setAdapter(suggestionAdapter);
        suggestionAdapter.setListener(this);

        ensureBtn = (Button) findViewById(R.id.ensure_btn);
        ensureBtn.setOnClickListener(this);
        phoneEt = (EditText) findViewById(R.id.phone_et);
        verifyCodeEt = (EditText) findViewById(R.id.verify_code_et);
        newPwdEt = (EditText) findViewById(R.id.pwd_et);
        //监听输入框
        newPwdEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Shows the password clear icon only while the field holds text.
                if (s != null && s.length() > 0) {
                    clearPwdIv.setVisibility(View.VISIBLE);
                } else {
                    clearPwdIv.setVisibility(View.GONE);
                }


            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        getVerifyCodeBtn = (TextView) findViewById(R.id.get_verify_code_btn);
        areaTv = (TextView) findViewById(R.id.area_tv);
        subLine = findViewById(R.id.subLine);
        // One watcher serves both account fields. It chooses its rule from accountType, not from
        // which field changed.
        emailEt.addTextChangedListener(emailWatcher);
        phoneEt.addTextChangedListener(emailWatcher);
        // viewType 1 locks the screen to phone mode. The email tab is hidden and neither tab gets
        // a click listener, so the user cannot switch modes.
        int viewType = getIntent().getIntExtra("viewType", 0);
        if (viewType == 1) {
            // phone viewType
            accountType = 2;
            emailTab.setVisibility(View.GONE);
            phoneTab.setText("找回密码");
        } else {
            emailTab.setOnClickListener(this);
            phoneTab.setOnClickListener(this);
        }
        // Applies the starting mode, which is email unless viewType forced phone.
        switchAccountType();

        areaTv.setOnClickListener(this);
        selCountryTxt.setOnClickListener(this);
        //给小×号做触摸区加点击事件
        findViewById(R.id.clear_layout).setOnClickListener(this);
        findViewById(R.id.clear_layout1).setOnClickListener(this);
        findViewById(R.id.choose_area_btn).setOnClickListener(this);


        setupTouchListener();
    }

    @Override
    public void onFinished() {
        getVerifyCodeBtn.setClickable(true);
        getVerifyCodeBtn.setText("重新获取");
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Countdown
        getVerifyCodeBtn.setClickable(false);
        // Shows whole seconds left. For example, 59500 ms gives 59500 / 1000 = 59, so the button
        // reads "59秒重发".
        getVerifyCodeBtn.setText(millisUntilFinished / 1000 + "秒重发");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results where both the request code and the result code are 111 are accepted.
        // Anything else from CountryListActivity is ignored.
        if (requestCode == 111 && resultCode == 111) {
            String countryNameAndellCode = data.getStringExtra("countryNameAndAreaNumber");
            if (null != countryNameAndellCode && areaTv != null) {
                // The area-code extra replaces areaCode and is shown with a "+" prefix, so "44"
                // displays as "+44". A missing extra leaves the earlier code in place.
                areaCode = countryNameAndellCode;
                areaTv.setText("+" + countryNameAndellCode);
            }
            String countryName = data.getStringExtra("countryName");
            if (null != countryName && selCountryTxt != null) {
                selCountryTxt.setText(countryName);
            }
        }

    }

    @Override
    public void onClick(View v) {
        // Submits the reset after validation. Email mode sends account kind "2" with an empty area
        // code. Phone mode sends AppUtils.pendingCountryFlag as a string plus getAreaCode().
        if (v.getId() == R.id.ensure_btn) {
            if (!validateInput()) {
                return;
            }
            KeyboardUtil.attachWatcher(phoneEt, this);
            KeyboardUtil.attachWatcher(verifyCodeEt, this);
            KeyboardUtil.attachWatcher(newPwdEt, this);
            // Call a task to modify the password.
            if (accountType == 1) {// 邮箱方式
                resetPasswordAsync(emailEt.getText().toString(), newPwdEt.getText().toString(), verifyCodeEt.getText().toString(), "2", "");
            } else {// 手机方式
                // countrycode由国家列表带入 and area
                resetPasswordAsync(phoneEt.getText().toString(), newPwdEt.getText().toString(), verifyCodeEt.getText().toString(), AppUtils.pendingCountryFlag + "", getAreaCode());
            }
        } else if (v.getId() == R.id.email_btn) {
            // Switching runs only on a real change, because switchAccountType clears every input
            // and resetting on a repeat tap would wipe the user's typing.
            if (accountType != 1) {
                accountType = 1;
                // Switch views to email
                switchAccountType();
            }
        } else if (v.getId() == R.id.phone_btn) {
            if (accountType != 2) {
                accountType = 2;
                // Switch views to phone
                switchAccountType();
            }
        } else if (v.getId() == R.id.get_verify_code_btn) {
            // The watcher only attaches this listener while the input looks valid. Email mode
            // still re-checks the pattern here before starting the async account check.
            if (accountType == 1) {// 邮箱,校验是否合法，发送验证码
                //邮件格式是否合法
                if (!Pattern.matches(emailPattern, emailEt.getText().toString())) {
                    MessageHelper.showWarningToast(AppUtils.getStringRes(R.string.please_enter_right_email));
                    return;
                }
                WeakAsyncTask.Builder<FindPasswordActivity, Message> builder = WeakAsyncTask.Companion.runAsync(this);
                builder.onPrepare((FindPasswordActivity activity) -> {
                   activity.showProgress(() -> {
                       builder.execute();
                   });
                }).withAsyncExec((FindPasswordActivity activity2) -> {
                    // Reads emailEt from the captured activity inside the exec step, not from the
                    // activity2 parameter.
                    return activity2.buildCheckAccountMessage(this.emailEt.getText().toString());
                }).withCallback((FindPasswordActivity activity, Message result) -> {
                    if(!activity.isFinishing() && !activity.destroyed) {
                        activity.dismissProgress();
                        activity.handleResultMessage(result);
                    }
                }).start();
            } else {
                // 弹出提示框，确认发送验证码
                showVerifyDialog();
            }
        } else if (v.getId() == R.id.choose_area_btn || v.getId() == R.id.selCountryTxt) {
            // The country list opens only when AppUtils.countryListFlag is non-zero. Otherwise the
            // tap does nothing.
            if (AppUtils.countryListFlag != 0) {
                Intent mIntent = new Intent(this, CountryListActivity.class);
                startActivityForResult(mIntent, 111);
            }
        } else if (v.getId() == R.id.clear_layout) {
            // Clears whichever account field is active and puts focus back on it.
            if (accountType == 1) {
                emailEt.setText("");
                KeyboardUtil.focusEditText(emailEt);
            } else {
                phoneEt.setText("");
                KeyboardUtil.focusEditText(phoneEt);
            }

        } else if (v.getId() == R.id.clear_layout1) {
            newPwdEt.setText("");
            KeyboardUtil.focusEditText(newPwdEt);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.find_pwd_activity_layout);
        initViews();
    }

    @Override
    protected void onDestroy() {
        // Cancels the countdown and removes its listener, so no further tick can reach this
        // destroyed activity's views. Later uses of apiClient would create a new instance through
        // the lazy checks.
        super.onDestroy();
        AppUtils.unbindLayout(findViewById(R.id.rootLayout));
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer.listener = null;
        }
        if (apiClient != null) {
            apiClient = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Blank queries are ignored. An empty or null suggestion result leaves the previous dropdown
     * entries in place and does not clear them.
     */
    @Override
    public void onQueryChanged(CharSequence query) {
        if (null != query && query.toString().trim().length() > 0) {
            suggestionList = UserSession.getInstance().getSuggestions(query.toString());
            if (suggestionList != null && suggestionList.size() > 0) {
                suggestionAdapter.setData(suggestionList);
                suggestionAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Shows the account clear icon while there is text. It enables the get-code button only for
     * input that could be valid: a full pattern match in email mode, or at least 7 characters in
     * phone mode (for example "123456" stays disabled and "1234567" enables it). Disabling removes
     * the click listener entirely, not just the color.
     */
    TextWatcher emailWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            if (s != null && s.length() > 0) {
                clearEmailIv.setVisibility(View.VISIBLE);
            } else {
                clearEmailIv.setVisibility(View.GONE);
            }


            // 邮箱方式
            if (accountType == 1) {
                if (s != null && Pattern.matches(emailPattern, s)) {
                    getVerifyCodeBtn.setOnClickListener(FindPasswordActivity.this);
                    getVerifyCodeBtn.setTextColor(0xFFDD334F);
                } else {
                    getVerifyCodeBtn.setOnClickListener(null);
                    int getvode = 0xFFA6A6A6;
                    getVerifyCodeBtn.setTextColor(getvode);

                }

            } else {// 手机方式
                if (s != null && s.length() >= 7) {
                    getVerifyCodeBtn.setOnClickListener(FindPasswordActivity.this);
                    getVerifyCodeBtn.setTextColor(0xFFDD334F);

                } else {
                    getVerifyCodeBtn.setOnClickListener(null);
                    int getvode = 0xFFA6A6A6;
                    getVerifyCodeBtn.setTextColor(getvode);

                }
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };
}
