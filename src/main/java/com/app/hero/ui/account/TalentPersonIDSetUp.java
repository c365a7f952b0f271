/*
 * Asks for a new account ID, checks it against ID_PATTERN on the main thread, then sends it from a
 * background thread and reports back through onSubmitted on the UI thread. The background step
 * fetches a pay secret, calls updateUserInfoByType with field type 7, and reduces the outcome to a
 * bound flag and an error text. onSubmitted either shows that text or returns the ID as the
 * screen's result.
 */
package com.app.hero.ui.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.hero.ui.context.SwipeBackActivity;

import java.util.regex.Pattern;

import app.api.AccountApi;
import model.ApiResult;
import app.api.LiveApiClient;
import app.chorus.download.UserSession;
import app.util.MessageHelper;

/**
 * Sets the user's own account ID once. The result intent carries "id" and "isBound" (true once the
 * server took the new ID), which the profile screen shows.
 */
public class TalentPersonIDSetUp extends SwipeBackActivity {
    /** The field type of the account ID for AccountApi.updateUserInfoByType (1 gender, 2 area, 6 head image). */
    private static final int TYPE_ACCOUNT_ID = 7;
    /**
     * A letter followed by 5 to 19 letters, digits or underscores, so 6 to 20 characters in all.
     * "a12345" passes; "1abcde" and "abc12" fail.
     */
    private static final Pattern ID_PATTERN = Pattern.compile("^[a-zA-Z][a-zA-Z0-9_]{5,19}$");

    private EditText idEdit;

    public static void startForResult(Activity activity, String currentId, int requestCode) {
        Intent intent = new Intent(activity, TalentPersonIDSetUp.class);
        intent.putExtra("id", currentId);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("设置ID");
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView tip = new TextView(this);
        tip.setText("ID只能设置一次：以字母开头，6-20位字母、数字或下划线");
        idEdit = new EditText(this);
        // This is the same 20-character ceiling as the pattern, so the field cannot hold more than
        // the pattern accepts.
        idEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
        String currentId = getIntent().getStringExtra("id");
        if (currentId != null) {
            idEdit.setText(currentId);
        }
        Button save = new Button(this);
        save.setText("保存");
        save.setOnClickListener(v -> submit());
        root.addView(tip);
        root.addView(idEdit);
        root.addView(save);
        setContentView(root);
    }

    private void submit() {
        final String id = idEdit.getText().toString().trim();
        if (!ID_PATTERN.matcher(id).matches()) {
            MessageHelper.showWarningToast("ID格式不正确");
            return;
        }
        showProgress(null);
        new Thread(() -> {
            // Stays the default text when the call throws, returns null, or fails without an
            // errorMsg.
            String error = "设置失败";
            boolean bound = false;
            try {
                String paySecret = new LiveApiClient().getPaySecret();
                ApiResult result = new AccountApi().updateUserInfoByType(UserSession.getInstance().getUserId(),
                        TYPE_ACCOUNT_ID, paySecret, id);
                // Only code 0 counts as success.
                if (result != null && result.code == 0) {
                    bound = true;
                } else if (result != null && result.errorMsg != null) {
                    error = result.errorMsg;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Copied into final locals so the lambda given to runOnUiThread can capture them.
            final boolean isBound = bound;
            final String message = error;
            runOnUiThread(() -> onSubmitted(id, isBound, message));
        }).start();
    }

    private void onSubmitted(String id, boolean isBound, String error) {
        // The thread may finish after the screen is destroyed; in that case the dialog and the
        // result are left untouched.
        if (destroyed) {
            return;
        }
        dismissProgress();
        if (!isBound) {
            MessageHelper.showFailToast(error);
            return;
        }
        Intent data = new Intent();
        data.putExtra("id", id);
        data.putExtra("isBound", true);
        setResult(RESULT_OK, data);
        finish();
    }
}
