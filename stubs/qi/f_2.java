// Stand-in for SVGAPlayer-Android (com.opensource.svgaplayer), which no served package provides; the app
// names its SVGADrawable qi.f_2.
package qi;

import com.opensource.svgaplayer.SVGADrawable;

public class f_2 extends SVGADrawable {
    public f_2(l_2 videoItem) {
        super(videoItem);
    }

    public f_2(l_2 videoItem, g_2 dynamicItem) {
        super(videoItem, dynamicItem);
    }
}
