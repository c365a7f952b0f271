/*
 * Opens a one-field text editor built in code. The static starters pack hint, title, length limit,
 * initial value and layout flags into an Intent, and onCreate reads them back to configure a
 * single EditText. A counter under the field follows each change through showCount. save trims the
 * text, applies the nickname check and finishes with the text as the result. Only start writes the
 * field-type extra, so the nickname rule applies only to screens opened through it with fieldType
 * 5.
 */
package com.app.hero.ui.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.hero.ui.R;
import com.app.hero.ui.context.SwipeBackActivity;

import app.util.MessageHelper;

/**
 * Edits one text field (a name, signature, room notice, password...) of at most maxLength
 * characters. Saving replies RESULT_OK with the text in the extra "RESULT_EDIT_INFO"; a blank nickname
 * is refused.
 */
public class TalentEditInfoActivity extends SwipeBackActivity {

    public static final String RESULT_EDIT_INFO = "RESULT_EDIT_INFO";

    private static final String EXTRA_HINT = "hint";
    private static final String EXTRA_TITLE = "title";
    private static final String EXTRA_MAX_LENGTH = "maxLength";
    private static final String EXTRA_VALUE = "value";
    private static final String EXTRA_MULTI_LINE = "multiLine";
    private static final String EXTRA_INPUT_TYPE = "inputType";
    private static final String EXTRA_FIELD_TYPE = "fieldType";
    /**
     * Matches fieldType 5 from start, and it is the only field type that save treats specially.
     */
    private static final int FIELD_NICKNAME = 5;

    private EditText editText;
    private TextView countView;
    private int maxLength;

    /**
     * multiLine 1 lets the text run over several lines (notices, signatures); inputType 0 takes any
     * text, any other value is used as the field's android InputType.
     */
    public static void startEditForResult(Activity activity, String hint, String title, int maxLength, String value,
                                          int requestCode, int multiLine, int inputType) {
        activity.startActivityForResult(editIntent(activity, hint, title, maxLength, value, multiLine, inputType),
                requestCode);
    }

    /**
     * Shared by every starter. EXTRA_FIELD_TYPE is left unset here, so it reads as 0 unless start
     * adds it.
     */
    private static Intent editIntent(Activity activity, String hint, String title, int maxLength, String value,
                                     int multiLine, int inputType) {
        Intent intent = new Intent(activity, TalentEditInfoActivity.class);
        intent.putExtra(EXTRA_HINT, hint);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_MAX_LENGTH, maxLength);
        intent.putExtra(EXTRA_VALUE, value);
        intent.putExtra(EXTRA_MULTI_LINE, multiLine);
        intent.putExtra(EXTRA_INPUT_TYPE, inputType);
        return intent;
    }

    public static void startForResult(Activity activity, String hint, String title, int maxLength, String value,
                                      int requestCode, int multiLine, int inputType) {
        // Forwards to startEditForResult with the same arguments, so both names open the same
        // screen.
        startEditForResult(activity, hint, title, maxLength, value, requestCode, multiLine, inputType);
    }

    public static void launch(Activity activity, String hint, String title, int maxLength, String value,
                              int requestCode, int multiLine, int inputType) {
        // Also forwards unchanged to startEditForResult.
        startEditForResult(activity, hint, title, maxLength, value, requestCode, multiLine, inputType);
    }

    /** The profile editor's form: fieldType 3 is the signature (several lines), 5 the nickname. */
    public static void start(Activity activity, int mode, int fieldType, String hint, String title, int maxLength,
                             String value, int requestCode) {
        // inputType is passed as 0, so the multiLine flag decides the layout: a signature gets
        // several lines and every other field type gets a single line.
        Intent intent = editIntent(activity, hint, title, maxLength, value, fieldType == 3 ? 1 : 0, 0);
        intent.putExtra(EXTRA_FIELD_TYPE, fieldType);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Defaults to 0 when absent, which turns off both the length filter and the counter.
        maxLength = intent.getIntExtra(EXTRA_MAX_LENGTH, 0);
        boolean multiLine = intent.getIntExtra(EXTRA_MULTI_LINE, 0) == 1;
        int inputType = intent.getIntExtra(EXTRA_INPUT_TYPE, 0);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        root.setPadding(pad, pad, pad, pad);

        TextView titleView = new TextView(this);
        titleView.setText(intent.getStringExtra(EXTRA_TITLE));
        root.addView(titleView);

        editText = new EditText(this);
        editText.setHint(intent.getStringExtra(EXTRA_HINT));
        // A nonzero inputType takes priority over multiLine: it is applied as given, and the
        // multi-line branch with its four-line height is skipped.
        if (inputType != 0) {
            editText.setInputType(inputType);
        } else if (multiLine) {
            editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
            editText.setMinLines(4);
            editText.setGravity(Gravity.TOP | Gravity.START);
        } else {
            editText.setSingleLine(true);
        }
        if (maxLength > 0) {
            // Caps input at maxLength characters; with 20, a 21st typed character is refused.
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        }
        String value = intent.getStringExtra(EXTRA_VALUE);
        if (value != null) {
            editText.setText(value);
            // Places the cursor after the prefilled text.
            editText.setSelection(editText.getText().length());
        }
        root.addView(editText);

        countView = new TextView(this);
        countView.setGravity(Gravity.END);
        root.addView(countView);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Refreshes the counter after every edit.
                showCount();
            }
        });
        // Shows the count for the prefilled text before any edit, such as "5/20" for a
        // five-character value.
        showCount();

        Button saveButton = new Button(this);
        saveButton.setText(android.R.string.ok);
        saveButton.setOnClickListener(v -> save());
        root.addView(saveButton);

        setContentView(root);
    }

    private void showCount() {
        if (maxLength > 0) {
            // Counts the untrimmed text, so spaces count here even though save trims them; "ab "
            // shows "3/20".
            countView.setText(editText.getText().length() + "/" + maxLength);
        }
    }

    private void save() {
        // The text is trimmed before the checks, so a value of only spaces counts as empty.
        String text = editText.getText().toString().trim();
        // Only a nickname must be non-empty; other fields may be saved blank.
        if (text.isEmpty() && getIntent().getIntExtra(EXTRA_FIELD_TYPE, 0) == FIELD_NICKNAME) {
            MessageHelper.showWarningToast(getString(R.string.nick_name_length));
            return;
        }
        Intent data = new Intent();
        data.putExtra(RESULT_EDIT_INFO, text);
        setResult(RESULT_OK, data);
        finish();
    }
}
