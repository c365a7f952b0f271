/*
 * Lets the user toggle two shield flags for one blacklisted user and returns the flags in force as
 * the activity result. start passes the entry's id, nick name and current flags; onCreate builds
 * the screen in code and publishes the starting flags as the result right away. Each checkbox
 * change calls save, which sends both flags to the server on a worker thread; on success the
 * fields and the result are updated, on refusal the boxes are reset from the fields. shieldComment
 * and shieldDevice hold the values from the intent or the last ones the server accepted, and are
 * written only on the main thread.
 */
package com.app.hero.ui.talentspace;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.hero.ui.R;
import com.app.hero.ui.context.HeroApplication;
import com.app.hero.ui.context.SwipeBackActivity;

import app.api.ServerApi;
import app.blacklist.BlacklistEntry;
import app.chorus.download.UserSession;
import app.util.MessageHelper;

/**
 * What a blacklisted user is still kept from: their comments and their device. Each change is
 * sent to the server; the settings in force go back to the blacklist as "shieldComment" and
 * "shieldDevice" (1 on, 0 off).
 */
public class ShieldSettingActivity extends SwipeBackActivity {

    /**
     * Request code used by start; callers match onActivityResult on it.
     */
    public static final int REQUEST_CODE = 0x5e1d;

    private String blackUserId;
    private int shieldComment;
    private int shieldDevice;

    public static void start(Activity activity, BlacklistEntry user) {
        Intent intent = new Intent(activity, ShieldSettingActivity.class);
        intent.putExtra("userId", user.getUserId());
        intent.putExtra("nickName", user.getNickName());
        intent.putExtra("shieldComment", user.getShieldComment());
        intent.putExtra("shieldDevice", user.getShieldDevice());
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        blackUserId = getIntent().getStringExtra("userId");
        shieldComment = getIntent().getIntExtra("shieldComment", 0);
        shieldDevice = getIntent().getIntExtra("shieldDevice", 0);
        // 16dp in pixels: a density of 2.0 gives 32.
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        TextView title = new TextView(this);
        title.setText(getIntent().getStringExtra("nickName"));
        root.addView(title);
        CheckBox comment = new CheckBox(this);
        comment.setText(R.string.shield_comment);
        // Only 1 counts as on; any other value shows the box unchecked.
        comment.setChecked(shieldComment == 1);
        root.addView(comment);
        CheckBox device = new CheckBox(this);
        device.setText(R.string.shield_device);
        device.setChecked(shieldDevice == 1);
        root.addView(device);
        bind(comment, device);
        setContentView(root);
        // Publishing now means leaving without any change still returns RESULT_OK with the
        // starting flags.
        publishResult();
    }

    private void bind(CheckBox comment, CheckBox device) {
        // Each listener sends both flags, the toggled box's new value and the other box's current
        // state, in save's order: device first, then comment.
        comment.setOnCheckedChangeListener((v, checked) -> save(device.isChecked() ? 1 : 0, checked ? 1 : 0, comment, device));
        device.setOnCheckedChangeListener((v, checked) -> save(checked ? 1 : 0, comment.isChecked() ? 1 : 0, comment, device));
    }

    /** Sends the new settings; when the server refuses, the boxes go back to the settings in force. */
    private void save(int device, int comment, CheckBox commentBox, CheckBox deviceBox) {
        // Read on the main thread before the worker starts.
        String userId = UserSession.getInstance().getUserId();
        new Thread(() -> {
            String error;
            try {
                // A null return means the server accepted; anything else is the message to show.
                // An exception becomes the local failure text.
                error = ServerApi.getInstance().shieldCommentOrDevice(userId, blackUserId, device, comment);
            } catch (Exception e) {
                error = getString(R.string.shield_set_fail);
            }
            final String message = error;
            HeroApplication.postToMainThread(() -> {
                // The reply may arrive after the screen closes; then nothing is touched.
                if (isFinishing()) {
                    return;
                }
                if (message == null) {
                    shieldDevice = device;
                    shieldComment = comment;
                    publishResult();
                } else {
                    MessageHelper.showWarningToast(message);
                    // Listeners are detached before resetting the boxes, otherwise setChecked
                    // would fire save again and send the old values to the server.
                    commentBox.setOnCheckedChangeListener(null);
                    deviceBox.setOnCheckedChangeListener(null);
                    commentBox.setChecked(shieldComment == 1);
                    deviceBox.setChecked(shieldDevice == 1);
                    // Reattaches the listeners once the boxes show the flags in force.
                    bind(commentBox, deviceBox);
                }
            });
        }).start();
    }

    private void publishResult() {
        Intent data = new Intent();
        data.putExtra("shieldComment", shieldComment);
        data.putExtra("shieldDevice", shieldDevice);
        setResult(RESULT_OK, data);
    }
}
