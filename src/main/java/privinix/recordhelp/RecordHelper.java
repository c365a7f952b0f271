/*
 * Builds a bottom dialog entirely in code: a headset status line, then five sliders, each made by
 * addSlider with its own type tag. A user drag reaches onSliderMoved, which turns the tag into one
 * ByteCodec call. setValues works the other way, turning stored values into slider positions.
 * Positions set by code are not user moves, so they never echo back to the listener.
 */
package privinix.recordhelp;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import app.data.ByteCodec;
import app.util.AppUtils;

/**
 * Sound panel of a finished recording: accompaniment, voice and reverb volumes in percent, the key
 * (0 to 10, 5 the song's own) and the vocal shift in 20 ms steps. Each slider move goes to the
 * listener at once. The voice reaches AppUtils.zoomMax, the vocal shift is fixed while a piece is
 * magic-edited.
 */
public class RecordHelper extends Dialog {
    /**
     * Tags handed to addSlider. onSliderMoved picks the listener method by them, and the shift is
     * its default branch.
     */
    private static final int TYPE_ACCOMPANY = 1;
    private static final int TYPE_VOICE = 2;
    private static final int TYPE_REVERB = 3;
    private static final int TYPE_KEY = 4;
    private static final int TYPE_SHIFT = 5;
    /** The vocal shift reaches this many steps either way. */
    private static final int SHIFT_STEPS = 25;

    /**
     * Set after construction. Until then every drag is dropped, not queued.
     */
    private ByteCodec listener;
    private final SeekBar accompanyBar;
    private final SeekBar voiceBar;
    private final SeekBar reverbBar;
    private final SeekBar keyBar;
    private final SeekBar shiftBar;
    private final TextView earphoneText;

    public RecordHelper(Activity activity) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        earphoneText = new TextView(activity);
        content.addView(earphoneText);
        accompanyBar = addSlider(content, 100, TYPE_ACCOMPANY);
        // The voice slider's top is zoomMax as a percent, so a zoomMax of 1.5 gives a max of 150.
        voiceBar = addSlider(content, Math.round(AppUtils.zoomMax * 100), TYPE_VOICE);
        reverbBar = addSlider(content, 100, TYPE_REVERB);
        keyBar = addSlider(content, 10, TYPE_KEY);
        shiftBar = addSlider(content, SHIFT_STEPS * 2, TYPE_SHIFT);
        setContentView(content);
        // Starts on the no-headset text until the owner reports a connected headset.
        setEarphoneOn(false);
    }

    private SeekBar addSlider(LinearLayout content, int max, int type) {
        SeekBar bar = new SeekBar(getContext());
        bar.setMax(max);
        bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // fromUser is false for setProgress calls, so setValues never sends values back. A
                // null listener drops the move.
                if (fromUser && listener != null) {
                    onSliderMoved(progress, type);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        content.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return bar;
    }

    private void onSliderMoved(int progress, int type) {
        switch (type) {
            case TYPE_ACCOMPANY:
                listener.onAccVolChange(progress);
                break;
            case TYPE_VOICE:
                listener.onRecVolChange(progress);
                break;
            case TYPE_REVERB:
                listener.onMagicVolChange(progress);
                break;
            case TYPE_KEY:
                listener.onToneVolChange(progress);
                break;
            default:
                // Progress is centred on SHIFT_STEPS and shifted by AppUtils.pageOffset. With
                // pageOffset 0, progress 30 sends 5 and progress 0 sends -25.
                listener.onAdjustRec(progress - SHIFT_STEPS + AppUtils.pageOffset);
                break;
        }
    }

    public void setListener(ByteCodec listener) {
        this.listener = listener;
    }

    public void setEarphoneOn(boolean on) {
        earphoneText.setText(on ? "耳机已连接" : "未连接耳机");
    }

    public void setMagicEditing(boolean editing) {
        shiftBar.setEnabled(!editing);
    }

    /** Volumes are ratios, the key the offset from the song's own (-5 to 5), shift in steps. */
    public void setValues(float accompany, float voice, float reverb, int keyOffset, int shift) {
        // Ratios become percent with rounding, so 0.8 becomes 80. SeekBar clamps any value below 0
        // or above the slider's max.
        accompanyBar.setProgress(Math.round(accompany * 100));
        voiceBar.setProgress(Math.round(voice * 100));
        reverbBar.setProgress(Math.round(reverb * 100));
        // An offset of -5 lands on 0 and +5 lands on 10.
        keyBar.setProgress(keyOffset + 5);
        // This is the inverse of onSliderMoved's shift sum. With pageOffset 0, a shift of 5 gives
        // progress 30.
        shiftBar.setProgress(shift - AppUtils.pageOffset + SHIFT_STEPS);
    }

    @Override
    public void show() {
        // Gravity and width are set before super.show, so the dialog opens at the bottom at full
        // width.
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        super.show();
    }
}
