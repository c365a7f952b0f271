/*
 * Shows a single switch for whether rewards are displayed, and sends each flip to the server. On
 * create, the current PrivacyConfig is loaded from local settings and drawn on the button. A tap
 * starts a WeakAsyncTask: it shows progress, sends a flipped copy through ChatManager.setPush on
 * the worker, and on success flips the held config as well. The result Message comes back on the
 * callback, which either redraws the button and saves the config locally or shows a failure toast.
 * If the screen is already finishing, a successful change is still saved, without touching the UI.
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
import app.util.AppUtils;
import app.util.MessageHelper;

import com.app.hero.ui.context.SwipeBackActivity;

import model.PrivacyConfig;

import exception.DataException;
import exception.NetworkException;

import app.callback.TaskCallback;

public class RewardPrivacySettingActivity extends SwipeBackActivity implements View.OnClickListener {
    private PrivacyConfig rewardSetting = null;
    private ChatManager chatManager = null;
    /**
     * Result codes carried in Message.what: stateOff marks an accepted change, stateOn a refusal
     * or a DataException, and stateUnset a NetworkException. The starting value of -1000 matches
     * none of them.
     */
    private final int stateOn = 1;
    private final int stateOff = 2;
    private final int stateUnset = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reward_privacy_layout);
        rewardSetting = AppUtils.loadNotificationSettings();
        setupTitleBar();
        refreshRewardButton();
    }

    /**
     * Runs on the worker thread. The server receives a toggled copy first, so the held
     * rewardSetting flips only after setPush returns true. A false result or either exception
     * leaves the local value as it was. chatManager is created on first use.
     */
    private Message updateRewardSetting() {
        Message msg = Message.obtain();
        msg.what = -1000;
        if (chatManager == null) {
            chatManager = new ChatManager();
        }
        if (rewardSetting == null)
            rewardSetting = AppUtils.loadNotificationSettings();
        try {
            boolean isSetSuccess = chatManager.setPush(UserSession.getInstance().getUserId(), this.toggleSetting(rewardSetting.copy()));
            if (isSetSuccess) {
                rewardSetting = this.toggleSetting(rewardSetting);
                msg.what = stateOff;
            } else {
                msg.what = stateOn;
            }
        } catch (NetworkException ex) {
            msg.what = stateUnset;
        } catch (DataException ex) {
            msg.what = stateOn;
        }
        return msg;
    }

    /**
     * Flips showReward in place and returns the same object. 1 becomes 0, and any other value,
     * including 0, becomes 1.
     */
    private PrivacyConfig toggleSetting(PrivacyConfig setting) {
        if (setting.getShowReward() == 1)
            setting.setShowReward(0);
        else
            setting.setShowReward(1);
        return setting;
    }

    /**
     * Runs on the UI thread and ignores a null message or a destroyed screen. Only the success
     * code redraws the button and persists the new setting, so a failure leaves both the screen
     * and storage unchanged.
     */
    private void handleResult(Message msg) {
        if (msg == null) {
            return;
        }
        if (destroyed) {
            return;
        }
        switch (msg.what) {
            case stateOff: {
                this.refreshRewardButton();
                AppUtils.saveNotificationSettings(rewardSetting);
            }
            break;
            case stateOn: {
                //失败
                MessageHelper.showFailToast(getResources().getString(R.string.notify_msg_set_fail));
            }
            break;
            case stateUnset: {
                //失败
                MessageHelper.showFailToast(getResources().getString(R.string.get_data_fail));
            }
            break;
        }
    }

    /**
     * Called on create and after each accepted change, so the icon always follows the held
     * setting.
     */
    private void refreshRewardButton() {
        ImageView iv = (ImageView) findViewById(R.id.showRewardBtn);
        if (rewardSetting.getShowReward() == 1) {
            iv.setBackgroundResource(R.drawable.online_player_on);
        } else {
            iv.setBackgroundResource(R.drawable.online_player_off);
        }
        iv.setOnClickListener(this);
    }

    private void setupTitleBar() {
        TextView title = (TextView) findViewById(R.id.titleTV);
        title.setText("奖章隐私设置");
        View v = findViewById(R.id.topLeftLayout);
        v.setVisibility(View.VISIBLE);
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.showRewardBtn) {
            // The task holds the activity weakly and passes it back to each stage, so the static
            // helpers below reach it without capturing this.
            WeakAsyncTask.Builder<RewardPrivacySettingActivity, Message> r = WeakAsyncTask.Companion.create(RewardPrivacySettingActivity.this);
            r.withPreExecute((TaskCallback<RewardPrivacySettingActivity>) activity -> attachCancel(r, activity))
                    .withAsyncExec(activity -> buildUpdateMessage(activity))
                    .withCallback((activity, message) -> deliverResult(activity, message))
                    .start();
        }
    }

    private static void attachCancel(WeakAsyncTask.Builder r, RewardPrivacySettingActivity activity) {
        activity.showProgress(() -> cancelTask(r));
    }

    private static Message buildUpdateMessage(RewardPrivacySettingActivity activity) {
        return activity.updateRewardSetting();
    }

    /**
     * If the screen went away while the request ran, an accepted change is still written to local
     * settings so storage matches the server. Only progress and toasts are skipped.
     */
    private static void deliverResult(RewardPrivacySettingActivity activity, Message message) {
        if (activity.isFinishing() || activity.destroyed) {
            if (message != null && message.what == activity.stateOff) {
                AppUtils.saveNotificationSettings(activity.rewardSetting);
            }
            return;
        }
        activity.dismissProgress();
        activity.handleResult(message);
    }

    private static void cancelTask(WeakAsyncTask.Builder r) {
        r.execute();
    }
}
