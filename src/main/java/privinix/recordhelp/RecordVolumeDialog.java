package privinix.recordhelp;

import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.app.hero.ui.PlayActivity;

import app.carshop.dialog.RecordCallback;
import app.util.AppUtils;
import app.util.Prefs;
import audio.VocalVolumeController;

/**
 * Sound settings while a recording is magic-edited: accompaniment, voice and reverb sliders (0 to
 * 100, the voice up to AppUtils.zoomMax), the key (0 to 10, 5 the song's own), the ear-return
 * switch, which works with a headset only, and the device's exclusive sound mode where the device
 * has one. Slider moves go to the callback at once; the mode switch only asks the callback, which
 * confirms it.
 */
public class RecordVolumeDialog extends Dialog {
    private static final int TYPE_ACCOMPANY = 1;
    private static final int TYPE_VOICE = 2;
    private static final int TYPE_REVERB = 3;
    private static final int TYPE_KEY = 4;

    private RecordCallback callback;
    private final SeekBar accompanyBar;
    private final SeekBar voiceBar;
    private final SeekBar reverbBar;
    private final SeekBar keyBar;
    private final CheckBox earphoneSwitch;
    private final CheckBox modeSwitch;

    public RecordVolumeDialog(PlayActivity activity, RecordCallback callback) {
        super(activity);
        this.callback = callback;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        accompanyBar = addSlider(content, 100, TYPE_ACCOMPANY);
        voiceBar = addSlider(content, Math.round(AppUtils.zoomMax * 100), TYPE_VOICE);
        reverbBar = addSlider(content, 100, TYPE_REVERB);
        keyBar = addSlider(content, 10, TYPE_KEY);
        earphoneSwitch = new CheckBox(activity);
        earphoneSwitch.setChecked(Prefs.getInt("KURO_OK_ERPHONE_SET1", 0) == 1);
        earphoneSwitch.setOnCheckedChangeListener((button, checked) -> {
            if (button.isPressed() && this.callback != null) {
                this.callback.onMonitorChanged(checked ? 1 : 0);
            }
        });
        content.addView(earphoneSwitch);
        modeSwitch = new CheckBox(activity);
        modeSwitch.setOnCheckedChangeListener((button, checked) -> {
            if (button.isPressed() && this.callback != null) {
                this.callback.onSpecialModeRequested(checked ? 1 : 0);
            }
        });
        content.addView(modeSwitch);
        setContentView(content);
        setOnDismissListener(dialog -> {
            if (this.callback != null) {
                this.callback.onSettingsSaved();
            }
        });
        refreshHuaweiUi();
    }

    private SeekBar addSlider(LinearLayout content, int max, int type) {
        SeekBar bar = new SeekBar(getContext());
        bar.setMax(max);
        bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser && callback != null) {
                    callback.onValueChanged(progress, type);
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

    /** The ear-return works only with a headset plugged in. */
    public void setHeadsetConnected(boolean connected) {
        earphoneSwitch.setEnabled(connected);
    }

    /** Volumes are ratios; the key is the offset from the song's own (-5 to 5). */
    public void setVolumes(float accompany, float voice, float reverb, int keyOffset) {
        accompanyBar.setProgress(Math.round(accompany * 100));
        voiceBar.setProgress(Math.round(voice * 100));
        reverbBar.setProgress(Math.round(reverb * 100));
        keyBar.setProgress(keyOffset + 5);
    }

    /** Puts the mode switch back to the mode in force, e.g. after its prompt was cancelled. */
    public void refreshHuaweiUi() {
        VocalVolumeController controller = VocalVolumeController.Companion.getInstance();
        modeSwitch.setVisibility(controller.isSupported() ? View.VISIBLE : View.GONE);
        modeSwitch.setChecked(Prefs.getInt("KURO_HUAWEIVOL_SUPPORT", 1) == 1);
    }

    /** Closes the dialog for good; its callback is dropped so no late change reaches the player. */
    public void release() {
        callback = null;
        if (isShowing()) {
            dismiss();
        }
    }

    @Override
    public void show() {
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        super.show();
    }
}
