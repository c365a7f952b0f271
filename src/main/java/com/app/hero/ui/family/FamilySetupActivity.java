/*
 * Shows two editors filled from the FamilyDetail handed in. On save it sends only the fields that
 * differ to FamilyApi on a background thread, the name before the notice. The outcome is posted
 * back through mainHandler to onSaved, which on success writes the new values into the same
 * FamilyDetail, sets needRefresh and returns that object with RESULT_OK. A blank name is refused
 * before any request, and an unchanged form closes without setting a result.
 */
package com.app.hero.ui.family;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.api.FamilyApi;
import app.hero.model.FamilyDetail;
import app.hero.model.PagingInfo;
import app.util.MessageHelper;

import com.app.hero.ui.context.BaseActivity;

/**
 * The owner's editor of the family's name and notice. The edited family comes back as
 * INTENT_RESULT_DATA, and needRefresh tells the "me" page to reload its family once.
 */
public class FamilySetupActivity extends BaseActivity {
    /**
     * Static, so it outlives this screen; only onSaved sets it, and clearing it is left to whoever
     * reads it.
     */
    public static boolean needRefresh = false;

    private static final String EXTRA_FAMILY = "INTENT_DATA";

    private FamilyDetail family;
    private EditText nameEdit;
    private EditText noticeEdit;
    /**
     * Lets the save thread run onSaved on the main thread, where views and the activity result can
     * be touched.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void launchForResult(Activity activity, FamilyDetail family, int requestCode) {
        Intent intent = new Intent(activity, FamilySetupActivity.class);
        intent.putExtra(EXTRA_FAMILY, family);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        family = (FamilyDetail) getIntent().getSerializableExtra(EXTRA_FAMILY);
        // Without the extra there is nothing to edit, so the screen closes before building any
        // view.
        if (family == null) {
            finish();
            return;
        }
        // 16 dp in pixels, e.g. 32 at a density of 2.0.
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);

        TextView nameLabel = new TextView(this);
        nameLabel.setText("家族名称");
        root.addView(nameLabel);
        nameEdit = new EditText(this);
        nameEdit.setSingleLine(true);
        nameEdit.setText(family.getName());
        root.addView(nameEdit);

        TextView noticeLabel = new TextView(this);
        noticeLabel.setText("家族公告");
        root.addView(noticeLabel);
        noticeEdit = new EditText(this);
        noticeEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        noticeEdit.setText(family.getNotice());
        root.addView(noticeEdit);

        Button save = new Button(this);
        save.setText("保存");
        save.setOnClickListener(v -> save());
        root.addView(save);
        setContentView(root);
    }

    private void save() {
        final String name = nameEdit.getText().toString().trim();
        final String notice = noticeEdit.getText().toString().trim();
        if (name.length() == 0) {
            MessageHelper.showWarningToast("请输入家族名称");
            return;
        }
        final boolean nameChanged = !name.equals(family.getName());
        // A null notice compares as empty, so an empty notice box for a family that has no notice
        // counts as no change.
        final boolean noticeChanged = !notice.equals(family.getNotice() != null ? family.getNotice() : "");
        if (!nameChanged && !noticeChanged) {
            // Closes without setResult, so the caller gets RESULT_CANCELED and no data.
            finish();
            return;
        }
        new Thread(() -> {
            String error = null;
            FamilyApi api = new FamilyApi();
            try {
                if (nameChanged) {
                    error = failure(api.updateFamilyName(family.getFamilyId(), name));
                }
                // The notice is sent only if the name step succeeded or was skipped; if the name
                // is saved and the notice then fails, onSaved only shows the error.
                if (error == null && noticeChanged) {
                    error = failure(api.updateFamilyNotice(family.getFamilyId(), notice));
                }
            } catch (Exception e) {
                // An exception from either call ends up as the same generic message.
                error = "保存失败";
            }
            final String message = error;
            // Unchanged fields are passed as null so onSaved knows which ones to copy into family.
            mainHandler.post(() -> onSaved(message, nameChanged ? name : null, noticeChanged ? notice : null));
        }).start();
    }

    // Null when the server took the change, else the text to show.
    private static String failure(PagingInfo result) {
        if (result == null) {
            return "保存失败";
        }
        // Any non-zero code is a failure; the server's message is shown when it has one, else the
        // generic text.
        if (result.getCode() != 0) {
            return result.getMessage() != null && result.getMessage().length() > 0 ? result.getMessage() : "保存失败";
        }
        return null;
    }

    private void onSaved(String error, String name, String notice) {
        // The result arrives after the network calls; if the screen is already closing, nothing is
        // shown or returned.
        if (isFinishing()) {
            return;
        }
        if (error != null) {
            MessageHelper.showFailToast(error);
            return;
        }
        if (name != null) {
            // The family's name is kept in avatarUrl (see FamilyDetail.getName).
            family.setAvatarUrl(name);
        }
        if (notice != null) {
            family.setNotice(notice);
        }
        needRefresh = true;
        Intent result = new Intent();
        result.putExtra("INTENT_RESULT_DATA", family);
        setResult(RESULT_OK, result);
        finish();
    }
}
