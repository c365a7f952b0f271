/*
 * Edits either the song name or the lyric text of a stored record, chosen by the "editType" intent
 * extra. readIntent must run first, because the title bar and editors read editType and
 * recordData. The top-right 完成 button validates the input and writes changes through
 * LocalSongStore: the changed column, plus the whole record re-encrypted with KCryptor. For lyrics
 * it also writes the new text to the lyric file through DataCache. The new name or lyric type is
 * returned with setResult(RESULT_OK), and the screen then finishes. When nothing changed, the
 * screen finishes without setting a result.
 */
package com.app.hero.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import app.chorus.download.LocalSongStore;
import app.chorus.download.TextLoader;
import model.AwardData;
import app.util.DataCache;
import app.util.MessageHelper;
import app.util.PathEncoder;

import com.app.hero.ui.context.SwipeBackActivity;
import com.welrafen.kcrypt.KCryptor;

/**
 * 修改战绩歌名和歌词
 *
 * @Name RecordEditActivity
 */
public class RecordEditActivity extends SwipeBackActivity implements View.OnClickListener,
        View.OnTouchListener {

    /**
     * Only TYPE_NAME selects name editing. Every other value, not just TYPE_LYRIC, takes the lyric
     * branches.
     */
    private final int TYPE_NAME = 1;

    private final int TYPE_LYRIC = 2;

    private int editType = TYPE_NAME;

    /**
     * Taken from the intent and may be null. In that case the editors start empty and finishEdit
     * saves nothing.
     */
    private AwardData recordData = null;

    private EditText nameEdit = null;

    private EditText lyricEdit = null;

    private ImageView clearIcon = null;
    
    /**
     * Names must be non-blank and at most 30 bytes in UTF-8, measured before the "(清唱)" suffix is
     * added. Ten CJK characters (30 bytes) pass, while eleven (33 bytes) fail. Lyrics only need to
     * be non-blank. An encoding exception is logged and the input is accepted.
     */
    private boolean validateInput() {
        if (editType == TYPE_NAME) {
            String content = nameEdit.getText().toString();
            if (content == null || content.trim().length() <= 0) {
                MessageHelper.showWarningToast("歌名不能为空");
                return false;
            }
            try {
                byte[] bytes = content.getBytes(("UTF-8"));
                if (bytes != null && bytes.length > 30) {
                    MessageHelper.showWarningToast("歌名过长");
                    return false;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            String content = lyricEdit.getText().toString();
            if (content == null || content.trim().length() <= 0) {
                MessageHelper.showWarningToast("歌词不能为空");
                return false;
            }
        }
        return true;
    }

    private void readIntent() {
        // Falls back to name editing when the extra is missing.
        editType = getIntent().getIntExtra("editType", TYPE_NAME);
        recordData = (AwardData) getIntent().getSerializableExtra("recordData");

    }

    private void initTitleBar() {
        TextView titleTV = (TextView) findViewById(R.id.titleTV);
        titleTV.setText(editType == TYPE_NAME ? "编辑歌名" : "修改歌词");

        View backLayout = findViewById(R.id.topLeftLayout);
        backLayout.setVisibility(View.VISIBLE);
        backLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The right-hand title button is routed through onClick to finishEdit.
        TextView shareTV = (TextView) findViewById(R.id.topRightTV);
        shareTV.setVisibility(View.VISIBLE);
        shareTV.setText("完成");
        View shareLayout = findViewById(R.id.topRightLayout);
        shareLayout.setVisibility(View.VISIBLE);
        shareLayout.setOnClickListener(this);
    }

    private void initEditors() {
        nameEdit = (EditText) findViewById(R.id.record_name_edit);
        nameEdit.setOnTouchListener(this);
        nameEdit.addTextChangedListener(textWatcher);
        clearIcon = (ImageView) findViewById(R.id.clear_iv);
        lyricEdit = (EditText) findViewById(R.id.lyric_edit);
        if (editType == TYPE_NAME) {
            findViewById(R.id.edit_record_lyric_layout).setVisibility(View.GONE);
            findViewById(R.id.edit_record_name_layout).setVisibility(View.VISIBLE);
            if (recordData != null && recordData.getSongName() != null) {
                String currentName = recordData.getSongName();
                // The suffix is hidden while editing and added back in finishEdit. Example:
                // "Song(清唱)" shows "Song", and saving "Song" unchanged rebuilds "Song(清唱)", which
                // equals the old name, so nothing is written.
                if (currentName.contains("(清唱)")) {
                    currentName = currentName.replace("(清唱)", "");
                }
                nameEdit.setText(currentName);
                nameEdit.setSelection(currentName.length());
            }
        } else {
            findViewById(R.id.edit_record_name_layout).setVisibility(View.GONE);
            findViewById(R.id.edit_record_lyric_layout).setVisibility(View.VISIBLE);
            if (recordData != null && recordData.getRecordId() != null) {
                // The lyric path comes from the record id, and DataCache returns the decrypted
                // text. A null result leaves the field empty.
                String path = PathEncoder.SongPaths.INSTANCE.getLyricFilePath(recordData.getRecordId());
                String content = DataCache.Companion.readDecryptedText(path);
                if (content != null) {
                    lyricEdit.setText(content);
                    lyricEdit.setSelection(content.length());
                }
            }
        }
        // This layout's click clears the name field, handled in onClick.
        findViewById(R.id.clear_layout).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.topRightLayout:
                finishEdit();
                break;
            case R.id.clear_layout:
                nameEdit.setText("");
                break;
        }
    }

    private void finishEdit() {
        if (!validateInput()) {
            return;
        }
        if (editType == TYPE_NAME) {
            if (recordData != null) {  //编辑歌名
                String songName = nameEdit.getText().toString() + "(清唱)";  
                // The name column is updated first. The record object is then renamed, serialized
                // with toDataString, encrypted and stored. An encoding or encryption failure is
                // only logged, and the result is still set.
                if (songName != null && !songName.equals(recordData.getSongName())) {  //歌名发生更改
                    LocalSongStore.getInstance().updateSongName(recordData.getRecordId(), songName);
                    try {
                        recordData.setSongName(songName);
                        LocalSongStore.getInstance().updateRecordData(recordData.getRecordId(),  //记录加密存储
                                KCryptor.encrypt(recordData.toDataString().getBytes("UTF-8")));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Intent intent = new Intent();
                    intent.putExtra("songName", songName);
                    setResult(RESULT_OK, intent);
                }
            }
        } else {  //修改歌词
            if (recordData != null) {
                String path = PathEncoder.SongPaths.INSTANCE.getLyricFilePath(recordData.getRecordId());
                String content = lyricEdit.getText().toString();
                // The new text is compared with the stored file. If that read returns null, any
                // text counts as a change.
                String currentContent = DataCache.Companion.readDecryptedText(path);
                if (content != null
                        && !content.equals(currentContent)) {
                    // The lyric type is detected from the new text and stored both in its column
                    // and inside the encrypted record. The file itself is written afterwards.
                    int lyricType = TextLoader.getInstance().detectLyricType(content);
                    LocalSongStore.getInstance().updateLyricType(lyricType, recordData.getRecordId());
                    try {
                        recordData.setLyricType(lyricType);
                        LocalSongStore.getInstance().updateRecordData(recordData.getRecordId(),
                                KCryptor.encrypt(recordData.toDataString().getBytes("UTF-8")));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    DataCache.Companion.writeString(path, content);
                    Intent intent = new Intent();
                    intent.putExtra("lyricType", lyricType);
                    setResult(RESULT_OK, intent);
                }
            }
            // In lyric mode this toast shows even when nothing changed. Name mode shows no toast.
            MessageHelper.showSuccessToast("修改完成");
        }
        finish();
    }

    /**
     * Shows the clear icon only while the name field holds at least one character.
     */
    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (s != null) {
                String search = s.toString();
                if (search != null && search.length() > 0) {
                    clearIcon.setVisibility(View.VISIBLE);
                } else {
                    clearIcon.setVisibility(View.GONE);
                }
            } else {
                clearIcon.setVisibility(View.GONE);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.record_edit_activity_layout);
        readIntent();
        initTitleBar();
        initEditors();
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (v.getId() == R.id.record_name_edit) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // Swipe-back is turned off while a finger is down on the name field, so drags
                // inside the field do not close the screen, and it is turned back on at ACTION_UP
                // or ACTION_CANCEL.
                setSwipeBackEnabled(false);
            } else if (event.getAction() == MotionEvent.ACTION_UP
                    || event.getAction() == MotionEvent.ACTION_CANCEL) {
                setSwipeBackEnabled(true);
            }
        }
        // Returning false lets the EditText still handle the touch for focus and cursor placement.
        return false;
    }
}
