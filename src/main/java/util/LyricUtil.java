package util;

import com.app.hero.ui.context.ScreenAdapter;

/** Measures that full-screen activities drawn as a dialog take: their box is 85% of the screen width. */
public final class LyricUtil {
    public static final LyricUtil avatarPathProvider = new LyricUtil();

    private LyricUtil() {
    }

    /** The dialog box width in px, e.g. 918 on a 1080 px wide screen. */
    public int getDialogWidth() {
        return (int) (ScreenAdapter.screenWidth * 0.85f);
    }
}
