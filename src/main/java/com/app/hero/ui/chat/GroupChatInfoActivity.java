/*
 * Builds a column of tappable rows in code for one chat's settings. For a friend chat it adds rows
 * to open the friend's profile and to set a remark name through a dialog, which saveRemark sends
 * on a worker thread. Every chat gets a row that starts the background picker for a result. When
 * the picker reports success, this screen sets RESULT_OK so that its own caller learns the
 * background changed.
 */
package com.app.hero.ui.chat;

import app.api.GroupManager;
import app.util.MessageHelper;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.hero.ui.SetupChatBackgroundActivity;
import com.app.hero.ui.context.BaseActivity;
import com.app.hero.ui.talentspace.UserSpaceInfoActivity;

/**
 * Settings of one chat: with a friend (extra "userId") their profile and the remark name shown
 * for them; with a family group (extra "familyId") only the chat's background.
 */
public class GroupChatInfoActivity extends BaseActivity {

    /**
     * Request code that ties the background picker's result to onActivityResult.
     */
    private static final int REQUEST_BACKGROUND = 1;

    private String chatUserId;
    private String familyId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        chatUserId = getIntent().getStringExtra("userId");
        familyId = getIntent().getStringExtra("familyId");
        // At least one of the two ids is needed; when both are present the friend rows are shown
        // as well.
        if (chatUserId == null && familyId == null) {
            finish();
            return;
        }
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        // 40dp of top padding, converted to pixels by dp().
        root.setPadding(0, dp(40), 0, 0);
        if (chatUserId != null) {
            addItem(root, "查看资料", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UserSpaceInfoActivity.start(GroupChatInfoActivity.this, chatUserId);
                }
            });
            addItem(root, "设置备注名", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    editRemark();
                }
            });
        }
        addItem(root, "设置聊天背景", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(GroupChatInfoActivity.this, SetupChatBackgroundActivity.class);
                // Both extras are passed even when one is null; the picker receives whichever id
                // names this chat.
                intent.putExtra("userId", chatUserId);
                intent.putExtra("familyId", familyId);
                // 2: this chat's own background; 1: report back so the chat screens redraw.
                intent.putExtra("background_type", 2);
                intent.putExtra("request_activity", 1);
                startActivityForResult(intent, REQUEST_BACKGROUND);
            }
        });
        setContentView(root);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes success on to this screen's caller; a cancelled picker leaves the result unset.
        if (requestCode == REQUEST_BACKGROUND && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
        }
    }

    private void addItem(LinearLayout root, String text, View.OnClickListener listener) {
        TextView item = new TextView(this);
        item.setText(text);
        item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        item.setTextColor(Color.parseColor("#333333"));
        item.setGravity(Gravity.CENTER_VERTICAL);
        item.setPadding(dp(16), 0, dp(16), 0);
        item.setOnClickListener(listener);
        // Each row spans the full width and is 52dp tall.
        root.addView(item, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp(52)));
    }

    private void editRemark() {
        final EditText input = new EditText(this);
        input.setSingleLine(true);
        new AlertDialog.Builder(this)
                .setTitle("设置备注名")
                .setView(input)
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The remark is trimmed before sending; an empty remark is still sent.
                        saveRemark(input.getText().toString().trim());
                    }
                })
                .show();
    }

    private void saveRemark(final String remark) {
        new Thread() {
            @Override
            public void run() {
                String error;
                try {
                    // A null return counts as success and any other value is shown as the error;
                    // an exception becomes a fixed failure message.
                    error = GroupManager.getInstance().setAttentionRemark(chatUserId, remark);
                } catch (Exception e) {
                    error = "设置备注名失败";
                }
                final String result = error;
                // Toasts are shown on the main thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (result == null) {
                            MessageHelper.showSuccessToast("设置成功");
                        } else {
                            MessageHelper.showFailToast(result);
                        }
                    }
                });
            }
        }.start();
    }

    private int dp(int value) {
        // Converts dp to pixels for the current density, truncating the fraction: 16dp at density
        // 1.5 gives 24px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
