package menu;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import app.carshop.dialog.RecordCallback;

/**
 * The singer's sound settings in the room: accompaniment, voice and reverb sliders (0 to 100), the
 * key (0 to 10, 5 the song's own) and the in-ear monitor switch, which works with a headset only.
 * Slider moves go to the callback at once; closing the panel asks the callback to keep the values.
 */
public class LocalSong extends Dialog {
    private static final int TYPE_ACCOMPANY = 1;
    private static final int TYPE_VOICE = 2;
    private static final int TYPE_REVERB = 3;
    private static final int TYPE_KEY = 4;

    private final RecordCallback callback;
    private final SeekBar accompanyBar;
    private final SeekBar voiceBar;
    private final SeekBar reverbBar;
    private final SeekBar keyBar;
    private final CheckBox monitorSwitch;
    private boolean fullScreen;

    public LocalSong(Activity activity, RecordCallback callback) {
        super(activity);
        this.callback = callback;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        accompanyBar = addSlider(content, 100, TYPE_ACCOMPANY);
        voiceBar = addSlider(content, 100, TYPE_VOICE);
        reverbBar = addSlider(content, 100, TYPE_REVERB);
        keyBar = addSlider(content, 10, TYPE_KEY);
        monitorSwitch = new CheckBox(activity);
        monitorSwitch.setOnCheckedChangeListener((button, checked) -> {
            if (button.isPressed()) {
                callback.onMonitorChanged(checked ? 1 : 0);
            }
        });
        content.addView(monitorSwitch);
        setContentView(content);
        setOnDismissListener(dialog -> callback.onSettingsSaved());
    }

    private SeekBar addSlider(LinearLayout content, int max, int type) {
        SeekBar bar = new SeekBar(getContext());
        bar.setMax(max);
        bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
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

    /** The monitor works only with a headset plugged in. */
    public void setHeadsetState(boolean pluggedIn) {
        monitorSwitch.setEnabled(pluggedIn);
        if (!pluggedIn) {
            monitorSwitch.setChecked(false);
        }
    }

    /** A song without its backing track has no accompaniment to set. */
    public void setBackupEnabled(boolean enabled) {
        accompanyBar.setEnabled(enabled);
    }

    public void setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
    }

    /** Volumes are ratios (0.0 to 1.0); the key is the offset from the song's own (-5 to 5). */
    public void setValues(float accompany, float voice, float reverb, int keyOffset) {
        accompanyBar.setProgress(Math.round(accompany * 100));
        voiceBar.setProgress(Math.round(voice * 100));
        reverbBar.setProgress(Math.round(reverb * 100));
        keyBar.setProgress(keyOffset + 5);
    }

    @Override
    public void show() {
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            if (fullScreen) {
                window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            } else {
                window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        }
        super.show();
    }
}
