/*
 * Collects a user's avatar, nickname, area and gender, and requires the agreement box to be
 * checked before saving them. initViews pre-fills the form from the stored user in UserSession.
 * Nickname editing, area selection through TalentSelectAreaProvinceActivity, and avatar picking
 * are handled by other screens or the picker, and their results return through onActivityResult.
 * On save, saveProfile validates on the UI thread, then hands submitProfile to a WeakAsyncTask.
 * submitProfile turns the server reply into a Message code, and onSaveDone passes that code to
 * handleSaveResult. The back key asks whether to save, and a MessageCenter registration lets other
 * code set the agreement box.
 */
package com.app.hero.ui.account;

import app.util.AppUtils;
import app.util.BitmapLoader;
import app.util.DataCache;
import util.Logger;
import app.util.MessageHelper;
import app.util.StorageUtil;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.api.AccountApi;
import app.api.MessageCenter;

import app.async.WeakAsyncTask;

import app.dialog.ConfirmDialog;
import app.dialog.DialogClickListener;

import image.ImageLoader2;

import com.app.hero.ui.R;
import com.app.hero.ui.context.BaseActivity;
import com.app.hero.ui.webview.WebViewOfBrowseActivity;

import java.util.regex.Pattern;

import model.ServerInfo;

import app.network.ApiEndpoint;
import app.network.HttpClientUtil;
import app.network.UrlConfig;

import app.chorus.download.AvatarPicker;
import app.chorus.download.UserSession;

import app.callback.TaskCallback;

import error.ErrorChecker;

/**
 * 完善信息
 */
public class TalentSupplyUserInfoOfActivateActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Codes that submitProfile stores in Message.what and handleSaveResult switches on.
     */
    private final int MSG_SUCCESS = 1;
    private final int MSG_FAIL = 2;
    private final int MSG_NET_ERROR = 3;
    /**
     * Request codes routed in onActivityResult; any other code is handed to the avatar picker.
     */
    private final int REQUEST_CODE_AREA = 3025;
    private final int REQUEST_CODE_EDIT_NAME = 1107;
    private CheckBox agreementBox;
    /**
     * "0" shows the male button selected and any other value shows female, per
     * updateGenderButtons; the default is "1".
     */
    private String gender = "1";
    private String areaName = null;
    private AccountApi accountApi = null;
    private AvatarPicker avatarPicker = null;
    /**
     * Set only when a picked image decodes to a bitmap. submitProfile prefers it as the avatar
     * source, and it is moved into the cache path after a successful save.
     */
    private String headImagePath = null;
    private ServerInfo userInfo = null;
    private ImageView headImageView = null;
    private TextView nickNameView = null;
    private TextView areaView = null;


    /**
     * 校验昵称
     */
    private boolean validateNickName(String nickName) {
        // Checks run in this order: agreement box, allowed characters, then byte length. The first
        // failure shows a toast and returns false.
        if (agreementBox == null) {
            agreementBox = (CheckBox) findViewById(R.id.agreementCheckBox);
        }
        agreementBox = (CheckBox) findViewById(R.id.agreementCheckBox);
        if (!agreementBox.isChecked()) {
            MessageHelper.showWarningToast(getResources().getString(R.string.read_user_argee_and_accept));
            return false;
        }

        if (!Pattern.matches("^[\u4e00-\u9fa5A-Za-z0-9_-]+$", nickName)) {
            MessageHelper.showWarningToast(getResources().getString(R.string.check_nick_name));
            return false;
        }

        try {
            // Length is measured in GBK bytes, where a Chinese character takes 2 bytes and an
            // ASCII character 1. For example, "abc" is 3 bytes and is rejected, "abcd" is 4 bytes
            // and passes, two Chinese characters are 4 bytes and pass, and 15 Chinese characters
            // reach the 30-byte maximum.
            if (nickName.getBytes("GBK").length < 4 || nickName.getBytes("GBK").length > 30) {
                MessageHelper.showWarningToast(AppUtils.getStringRes(R.string.nick_name_length));
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            MessageHelper.showWarningToast(getResources().getString(R.string.nick_name_length));
            return false;
        }
        return true;
    }

    /**
     * 保存个人信息
     */
    private Message submitProfile(String nickName, String areaName) {
        Message msg = Message.obtain();
        msg.what = -1000;

        String province = null;
        String city = null;

        // Province and city are filled only when the area text splits on spaces into exactly two
        // parts. "X Y" gives province X and city Y, while a single word or three words leave both
        // null.
        areaName = areaName.trim();
        if (areaName != null && areaName.trim().length() > 0) {
            String[] area = areaName.split(" ");
            if (area != null && area.length == 2) {
                province = area[0];
                city = area[1];
            }
        }


        Bitmap bitmap = null;
        try {

            // Avatar source order is the freshly picked file, then the file at the cache path,
            // then a download from the stored headUrl.
            if (DataCache.INSTANCE.isFileExists(headImagePath)) {
                bitmap = BitmapLoader.loadBitmap(headImagePath);
            } else {
                StorageUtil.ContextProvider contextProvider = StorageUtil.provider;
                if (DataCache.INSTANCE.isFileExists(contextProvider.getCachePath())) {
                    bitmap = BitmapLoader.loadBitmap(contextProvider.getCachePath());
                } else {
                    HttpClientUtil hc = new HttpClientUtil();
                    bitmap = hc.downloadBitmap(userInfo.headUrl);
                }
            }

            AccountApi api = new AccountApi();
            String res = api.updateTalentUserInfo(nickName, gender, province, city, null, bitmap, null,null);
            // The reply is read as "code|text". Code 0 means success, and any other number gives
            // code 2 with the text after the first '|' as the message. A non-numeric code throws
            // and is handled by the catch below.
            if (res != null && res.length() > 0) {
                String[] arr = res.split("\\|");
                if (arr != null && arr.length > 0 && arr[0] != null && arr[0].length() > 0) {
                    if (Integer.parseInt(arr[0]) != 0) {
                        // 1, 2 and 3 match MSG_SUCCESS, MSG_FAIL and MSG_NET_ERROR. Every path
                        // overwrites the initial -1000.
                        msg.what = 2;
                        msg.obj = arr[1];
                    } else {
                        // On success the local session is updated with the same values that were
                        // sent to the server.
                        UserSession.getInstance().saveUserInfo(nickName, gender, province, city, null, null, null, false, userInfo.userId);
                        msg.what = 1;
                    }
                } else {
                    msg.what = 2;
                }
            } else {
                msg.what = 2;
            }
        } catch (Exception e) {
            // The exception message decides between the network-error code and a failed save.
            if (ErrorChecker.getInstance().isNetworkError(e.getMessage(), false)) {
                msg.what = 3;
            } else {
                // Errors not recognised as network errors are reported as a failed save.
                msg.what = MSG_FAIL;
                msg.obj = null;
            }
        }
        return msg;
    }

    private void handleSaveResult(Message msg) {
        // Results arriving after the activity is destroyed are dropped.
        if (destroyed) {
            return;
        }

        if (msg == null) return;

        switch (msg.what) {
            case MSG_SUCCESS:
                {
                    // Moves the picked avatar to the cache path, which submitProfile and
                    // loadHeadImage also read from.
                    if (headImagePath != null) {
                        String cachePath = StorageUtil.provider.getCachePath();
                        DataCache.INSTANCE.moveFile(headImagePath, cachePath);
                    }
                    Intent i = new Intent();
                    setResult(RESULT_OK, i);
                    finish();
                }
                break;
            case MSG_FAIL:
            {
                String backMsg = (String) msg.obj;
                // Blank server text falls back to the generic failure string.
                if (backMsg != null && backMsg.trim().length() > 0) {
                    showErrorDialog(backMsg);
                } else {
                    showErrorDialog(AppUtils.getStringRes(R.string.profect_info_fail));
                }
            }
                break;
            case MSG_NET_ERROR:
                showNetError();
                break;
        }
    }

    private void initViews() {
        LinearLayout headLayout = (LinearLayout) findViewById(R.id.headLayout);
        RelativeLayout nameLayout = (RelativeLayout) findViewById(R.id.nameLayout);
        RelativeLayout areaLayout = (RelativeLayout) findViewById(R.id.areaLayout);
        TextView agreeTextView = (TextView) findViewById(R.id.agreeTextView);
        TextView agreeTextView2 =  (TextView) findViewById(R.id.agreeTextView2);
        Button finishBtn = (Button) findViewById(R.id.finishBtn);

        headLayout.setOnClickListener(this);
        nameLayout.setOnClickListener(this);
        areaLayout.setOnClickListener(this);
        finishBtn.setOnClickListener(this);
        agreeTextView.setOnClickListener(this);
        agreeTextView2.setOnClickListener(this);

        // Null-checked so layouts without this view still bind the other listeners.
        View private_protocl_Txt = findViewById(R.id.private_protocl_Text);
        if(null!= private_protocl_Txt) {
            private_protocl_Txt.setOnClickListener(this);
        }

        this.headImageView = (ImageView) findViewById(R.id.headImg);
        this.areaView = (TextView) findViewById(R.id.areaTv);
        this.nickNameView = (TextView) findViewById(R.id.nickNameTV);
        ImageView maleBtn = (ImageView) findViewById(R.id.maleBtn);
        ImageView femaleBtn = (ImageView) findViewById(R.id.femaleBtn);
        maleBtn.setOnClickListener(this);
        femaleBtn.setOnClickListener(this);

        // The box starts unchecked every time, so the user must tick it before validateNickName
        // lets a save through.
        agreementBox = (CheckBox) findViewById(R.id.agreementCheckBox);
        agreementBox.setChecked(false);

        // If no stored user is found, the views keep their layout defaults and `gender` stays "1".
        this.userInfo = UserSession.getInstance().getUserInfo(UserSession.getInstance().getUserId());
        if (this.userInfo != null) {
            loadHeadImage();
            this.nickNameView.setText(this.userInfo.nickName);

            String eArea = this.userInfo.province;
            // The area is shown only when the province is non-blank, joined with the city by a
            // space, for example "A" and "B" give "A B". This matches the format submitProfile
            // splits.
            if (eArea != null && eArea.trim().length() > 0) {
                eArea = this.userInfo.province + " " + this.userInfo.city;
                eArea = eArea.trim();
                if (eArea != null) this.areaView.setText(eArea);
            }
            // Any stored value other than "0" displays as female in updateGenderButtons.
            this.gender = this.userInfo.gender;
            updateGenderButtons();
        }
    }

    private void initTitleBar() {
        TextView titleTextView = (TextView) findViewById(R.id.titleTV);
        titleTextView.setText(R.string.perfect_info);

        View box = findViewById(R.id.topLeftLayout);
        box.setVisibility(View.VISIBLE);
        box.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * 加载用户头像
     */
    private void loadHeadImage() {
        // The cache path and the default drawable are passed to ImageLoader2 along with the URL;
        // no load is started when headUrl is empty.
        String defaultImage = StorageUtil.provider.getCachePath();
        String headUrl = this.userInfo.headUrl;
        Logger.getInstance().debugLog("*******************headUrl:" + headUrl);
        if (headUrl != null && headUrl.length() > 0) {
            ImageLoader2.loadInto(this.headImageView, headUrl, defaultImage, R.drawable.user_default_icon);
        }
    }



    private void saveProfile() {
        // The trimmed text is validated on the UI thread, and nothing is started if a check fails.
        String nikeName = this.nickNameView.getText().toString().trim();
        if(!validateNickName(nikeName)) return;
        // The pre-execute step shows progress with a callback that calls builder.execute(). The
        // async step runs saveInBackground, and onSaveDone receives the resulting Message.
        WeakAsyncTask.Builder<TalentSupplyUserInfoOfActivateActivity, Message> builder = WeakAsyncTask.Companion.runAsync(this);
        builder.withPreExecute((TaskCallback<TalentSupplyUserInfoOfActivateActivity>) activity -> runWithDismiss(builder, activity))
                .withAsyncExec(activity -> saveInBackground(nikeName,activity))
                .withCallback(TalentSupplyUserInfoOfActivateActivity::onSaveDone)
                .start();
    }

    private static void onSaveDone(TalentSupplyUserInfoOfActivateActivity activity, Message resultMsg) {
        // Does nothing once the activity is finishing or destroyed, so no dialog is shown on a
        // dead window.
        if (activity.isFinishing() || activity.destroyed) return;
        activity.dismissProgress();
        activity.handleSaveResult(resultMsg);
    }

    private static void dismissDialog(WeakAsyncTask.Builder builder) {
        builder.execute();
    }

    private static void runWithDismiss(WeakAsyncTask.Builder builder, TalentSupplyUserInfoOfActivateActivity activity) {
        activity.showProgress(() -> dismissDialog(builder));
    }

    private Message saveInBackground(String nikeName, TalentSupplyUserInfoOfActivateActivity activity) {
        // Reads the area as currently displayed in areaView, not from the `areaName` field.
        String areaName = this.areaView.getText().toString();
        return activity.submitProfile(nikeName, areaName);
    }

    private void showNetError() {
        ConfirmDialog dialog = new ConfirmDialog(this, null);
        dialog.setTitle(AppUtils.getStringRes(R.string.dia_warm_prompt));
        dialog.setMessage(AppUtils.getStringRes(R.string.net_error));
        dialog.show();
    }

    private void toggleAgreement () {
        // Flips the checkbox, looking it up first if initViews has not set it.
        if (agreementBox == null) {
            agreementBox = (CheckBox) findViewById(R.id.agreementCheckBox);
        }
        boolean isSelected = agreementBox.isChecked();
        if(isSelected) {
            agreementBox.setChecked(false);
            return;
        }
        agreementBox.setChecked(true);
    }

    /**
     * Called through the MessageCenter registration made in onCreate. Only a Boolean payload
     * changes the box, and calls are ignored until agreementBox is set.
     */
    public void changeUserAgreement(Object obj) {
        if(agreementBox == null) {
            return;
        }
        if(null != obj && obj instanceof Boolean) {
            boolean ck = (Boolean) obj;
            agreementBox.setChecked(ck);
        }
    }


    private void pickHeadImage() {
        // The picker is created once and reused. Its listener records the path only when the image
        // decodes, so an unreadable pick leaves the previous avatar and path in place.
        if (this.avatarPicker == null)
            this.avatarPicker = new AvatarPicker(this, new AvatarPicker.AvatarPickListener() {
                @Override
                public void onPicked(String imagePath) {
                    Bitmap bitmap = BitmapLoader.loadBitmap(imagePath);
                    if (bitmap != null) {
                        TalentSupplyUserInfoOfActivateActivity.this.headImageView.setImageBitmap(bitmap);
                        TalentSupplyUserInfoOfActivateActivity.this.headImagePath = imagePath;
                    }
                }
            });
        this.avatarPicker.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 4 is handled the same as RESULT_OK; any other code is ignored, including for
        // the avatar picker.
        if(resultCode == RESULT_OK || resultCode == 4) {
            switch (requestCode) {
                case REQUEST_CODE_EDIT_NAME:
                    this.nickNameView.setText(data.getExtras().getString("RESULT_EDIT_INFO"));
                    break;
                case REQUEST_CODE_AREA:
                // The area string from the province screen is shown as-is; submitProfile later
                // splits it on the space.
                this.areaName = data.getStringExtra("areaName");
                TextView areaTv = (TextView) findViewById(R.id.areaTv);
                areaTv.setText(this.areaName);
                break;
                default:
                    // Every other request code is passed to the avatar picker, but only if the
                    // picker has been created.
                    if (avatarPicker != null) {
                        avatarPicker.handleResult(requestCode, resultCode, data);
                    }
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.headLayout) {
            pickHeadImage();
        }else if (v.getId() == R.id.areaLayout) {
            Intent selAreaIntent = new Intent(this, TalentSelectAreaProvinceActivity.class);
            startActivityForResult(selAreaIntent, REQUEST_CODE_AREA);

        }else if (v.getId() == R.id.nameLayout) {
            TalentEditInfoActivity.startEditForResult(this,
                    AppUtils.getStringRes(R.string.input_name),
                    AppUtils.getStringRes(R.string.data_name),
                    15,
                    this.nickNameView.getText().toString(),
                    REQUEST_CODE_EDIT_NAME,
                    0, 0);

        }else if (v.getId() == R.id.maleBtn) {
            this.gender = "0";
            updateGenderButtons();

        }else if (v.getId() == R.id.femaleBtn) {
            this.gender = "1";
            updateGenderButtons();

        }else if (v.getId() == R.id.finishBtn) {
            saveProfile();
        } else if (v.getId() == R.id.agreeTextView) {
            toggleAgreement();
        } else if(v.getId() == R.id.agreeTextView2 || v.getId() == R.id.private_protocl_Text) {
            Intent intent = new Intent(this, WebViewOfBrowseActivity.class);
            intent.putExtra("key_url", UrlConfig.getUrlForPath(ApiEndpoint.USER_AGREEMENT));
            if(v.getId() == R.id.private_protocl_Text) {
                intent.putExtra("key_ui_type",17);
            }else {
                intent.putExtra("key_ui_type", 4);
            }
            intent.putExtra("USERAGREEMENT_TYPE", 1);
            startActivity(intent);
        }
    }

    private void showErrorDialog(String err) {
        ConfirmDialog dia = new ConfirmDialog(this, null);
        dia.setTitle(AppUtils.getStringRes(R.string.dia_warm_prompt));
        dia.setMessage(err);
        dia.show();
    }

    /*******************************************************************************************************************************************************************
     * 生命周期的方法
     *******************************************************************************************************************************************************************/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.talent_supply_userinfo_activate_layout);
        // Binds the method name "changeUserAgreement:" under the key "refreshAgreement"; onDestroy
        // unregisters the same key.
        MessageCenter.getDefault().register(this, "changeUserAgreement:", "refreshAgreement");
        initViews();
        initTitleBar();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppUtils.unbindLayout(findViewById(R.id.rootLayout));
        MessageCenter.getDefault().unregister("refreshAgreement");
        if (accountApi != null) {
            accountApi = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // The back key is consumed and always shows the save prompt instead of closing the
            // screen.
            case KeyEvent.KEYCODE_BACK: {
                confirmExit();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 确认退出是否展示对话框
     */
    private void confirmExit() {

        ConfirmDialog dia = new ConfirmDialog(this, new DialogClickListener() {
            @Override
            public void onClick(int index) {
                // Index 1 runs the normal save path, including validation; other indexes do
                // nothing here.
                if (index == 1) {
                    saveProfile();
                }
            }
        });
        dia.setMessage(AppUtils.getStringRes(R.string.menu_msg_save_edit));
        dia.setButtons(AppUtils.getStringRes(R.string.dia_ok_str), AppUtils.getStringRes(R.string.dia_cancel_str));
        dia.setTitle(AppUtils.getStringRes(R.string.dia_prompt_str));
        dia.show();
    }

    /**
     * Draws the selected state from `gender`: "0" highlights the male button, and any other value
     * highlights the female one.
     */
    private void updateGenderButtons() {
        ImageView maleBtn = (ImageView) findViewById(R.id.maleBtn);
        ImageView femaleBtn = (ImageView) findViewById(R.id.femaleBtn);
        if ("0".equals(this.gender)) {
            maleBtn.setBackgroundResource(R.drawable.acc_male_sel);
            femaleBtn.setBackgroundResource(R.drawable.acc_female);
        } else {
            maleBtn.setBackgroundResource(R.drawable.acc_male);
            femaleBtn.setBackgroundResource(R.drawable.acc_female_sel);
        }
    }
}
