/*
 * Shows one toggle button for gift display, backed by a PrivacyConfig loaded from local
 * notification settings. Tapping the button starts a background task in which updatePrivacy sends
 * a flipped copy of the config to the server through ChatManager.setPush. The local config is
 * flipped only if the server accepts the change. The callback then redraws the button and saves
 * the config, or shows a failure toast. If the screen is already finishing or destroyed when an
 * accepted change comes back, the config is still saved, so local storage matches what the server
 * holds.
 */
package com.app.hero.ui;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.api.ChatManager;
import app.async.WeakAsyncTask;
import app.chorus.download.UserSession;
import model.PrivacyConfig;
import exception.DataException;
import exception.NetworkException;
import app.util.AppUtils;
import app.util.MessageHelper;

import com.app.hero.ui.context.SwipeBackActivity;

/**
 * 礼物隐私设置
 */
public class PresentPrivacySettingsActivity extends SwipeBackActivity implements
        View.OnClickListener {

    /**
     * Result codes passed in Message.what from updatePrivacy to handleResult. STATUS_ON means the
     * server accepted the toggle, whatever the new status is, and STATUS_OFF means it was
     * rejected.
     */
    private final int STATUS_OFF = 1;

    private final int STATUS_ON = 2;

    // 失败
    private final int STATUS_ERROR = 3;

    /**
     * Loaded in onCreate, reloaded lazily in updatePrivacy if null, and replaced by its flipped
     * self only after a successful server call.
     */
    private PrivacyConfig privacySetting = null;

    /**
     * Created on the first update and reused for later taps.
     */
    private ChatManager chatManager = null;

    /**
     * 更新配置
     */
    private Message updatePrivacy() {
        // Runs on the background thread. The starting code -1000 matches no case in handleResult,
        // and every path shown overwrites it.
        Message resultMsg = Message.obtain();
        resultMsg.what = -1000;
        if (chatManager == null) {
            chatManager = new ChatManager();
        }
        if (privacySetting == null) {
            privacySetting = AppUtils.loadNotificationSettings();
        }
        try {
            // push=0就是关闭, push=1就是开启
            boolean result = chatManager.setPush(UserSession.getInstance().getUserId(),
                    toggleSetting(privacySetting.copy()));
            // Only a copy was flipped for the request, so on rejection or an exception
            // privacySetting keeps its old status. Example: status 1 sends a copy with 0, and on
            // true the real object becomes 0 with what = STATUS_ON.
            if (result) {
                privacySetting = toggleSetting(privacySetting);
                resultMsg.what = STATUS_ON;
            } else {
                resultMsg.what = STATUS_OFF;
            }

        } catch (NetworkException e) {
            // A network failure gets the generic data-failure toast, while a DataException is
            // treated like a rejected change.
            resultMsg.what = STATUS_ERROR;
        } catch (DataException e2) {
            resultMsg.what = STATUS_OFF;
        }
        return resultMsg;
    }

    /**
     * 状态切换
     */
    private PrivacyConfig toggleSetting(PrivacyConfig setting) {
        // Flips in place and returns the same object: 1 becomes 0, and any other value, 0
        // included, becomes 1.
        if (setting.getStatus() == 1) {
            setting.setStatus(0);
        } else {
            setting.setStatus(1);
        }
        return setting;
    }

    /**
     * Runs on the UI thread and does nothing for a null message or a destroyed screen.
     */
    private void handleResult(Message resultMsg) {
        if (resultMsg == null) {
            return;
        }
        if (destroyed) {
            return;
        }
        switch (resultMsg.what) {
            case STATUS_ON: {
                refreshPresentButton();
                // Persisted only here, after the server accepted the change and privacySetting was
                // flipped.
                AppUtils.saveNotificationSettings(privacySetting);
            }
            break;
            case STATUS_OFF: {
                MessageHelper.showFailToast(getResources().getString(R.string.notify_msg_set_fail));
            }
            break;
            case STATUS_ERROR: {
                MessageHelper.showFailToast(getResources().getString(R.string.get_data_fail));
            }
            break;
            default:
                break;
        }
    }

    /**
     * 刷新礼物显示设置按钮
     */
    private void refreshPresentButton() {
        ImageView showPresentBtn = (ImageView) findViewById(R.id.showPresentBtn);
        // Status 1 draws the on image and any other value the off image. The click listener is set
        // again on every refresh.
        if (privacySetting.getStatus() == 1) {
            showPresentBtn.setBackgroundResource(R.drawable.online_player_on);
        } else {
            showPresentBtn.setBackgroundResource(R.drawable.online_player_off);
        }
        showPresentBtn.setOnClickListener(this);
    }

    /**
     * 初始化标题栏
     */
    private void initTitleBar() {
        TextView titleTV = (TextView) findViewById(R.id.titleTV);
        titleTV.setText("礼物隐私设置");

        View backLayout = findViewById(R.id.topLeftLayout);
        backLayout.setVisibility(View.VISIBLE);
        backLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.showPresentBtn: {
                WeakAsyncTask.Builder<PresentPrivacySettingsActivity, Message> taskBuilder = WeakAsyncTask.Companion.create(this);
                taskBuilder
                        .withPreExecute((PresentPrivacySettingsActivity t) -> {
                            t.showProgress(() -> taskBuilder.execute());
                        })
                        .withAsyncExec((PresentPrivacySettingsActivity t) -> t.updatePrivacy())
                        .withCallback((PresentPrivacySettingsActivity t, Message resultMsg) -> {
                            // When the screen is gone the views are left alone, but an accepted
                            // change is still saved.
                            if (!t.isFinishing() && !t.destroyed) {
                                t.dismissProgress();
                                t.handleResult(resultMsg);
                            } else if (resultMsg != null && resultMsg.what == STATUS_ON) {
                                AppUtils.saveNotificationSettings(t.privacySetting);
                            }
                        })
                        .start();
            }
            break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set and privacySetting loaded before refreshPresentButton, which
        // finds the button and reads the status.
        setContentView(R.layout.present_privacy_setting_layout);
        privacySetting = AppUtils.loadNotificationSettings();
        initTitleBar();
        refreshPresentButton();
    }

}
