// Stand-in for SVGAPlayer-Android (com.opensource.svgaplayer), which no served package provides; the app
// names its SVGACache qi.c_2: the folder that parsed movies are kept in.
package qi;

import android.content.Context;

import java.io.File;

public final class c_2 {
    public static final c_2 c = new c_2();

    private File cacheDir;

    private c_2() {
    }

    /** onCreate(context): makes the cache folder under the app's cache dir. */
    public synchronized void k(Context context) {
        File dir = new File(context.getCacheDir(), "svga");
        if (dir.isDirectory() || dir.mkdirs()) {
            cacheDir = dir;
        }
    }
}
