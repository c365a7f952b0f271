package app.util;

import com.app.hero.ui.context.HeroApplication;

import java.io.File;

/** Where a recording is decrypted to while it is converted (one WAV file in the app's cache). */
public final class LyricUtil {
    public static final LyricUtil INSTANCE = new LyricUtil();

    private LyricUtil() {
    }

    public String getTempWavPath() {
        return new File(HeroApplication.getInstance().getCacheDir(), "convert_temp.wav").getPath();
    }
}
