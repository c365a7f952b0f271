// Stand-in for SVGAPlayer-Android (com.opensource.svgaplayer), which no served package provides; the app
// names its SVGAVideoEntity qi.l_2.
package qi;

import com.opensource.svgaplayer.SVGAVideoEntity;

public class l_2 extends SVGAVideoEntity {
    public l_2(SVGAVideoEntity decoded) {
        super(decoded);
    }
}
