/*
 * Makes a paste go through the same emotion conversion as typed text: after the framework pastes,
 * the whole text is rebuilt by TextUtil and the caret is put back.
 */
package com.app.hero.ui.chat.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import emotiontext.TextUtil;

/** The chat input: pasted text shows its emotion codes as emotion images, like typed ones. */
public class EmojiEditText extends AppCompatEditText {

    public EmojiEditText(Context context) {
        super(context);
    }

    public EmojiEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTextContextMenuItem(int id) {
        // The paste runs first so the rebuilt text includes what was pasted.
        boolean handled = super.onTextContextMenuItem(id);
        if (id == android.R.id.paste && getText() != null) {
            int position = getSelectionStart();
            setText(TextUtil.applyEmotions(getContext(), this, getText().toString()));
            // The caret is clamped because the converted text can be shorter than the raw text,
            // where an offset beyond length would throw.
            setSelection(Math.min(position, length()));
        }
        return handled;
    }
}
