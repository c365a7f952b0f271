// Stand-in for SVGAPlayer-Android (com.opensource.svgaplayer), which no served package provides; the app
// names its SVGADynamicEntity qi.g_2.
package qi;

import com.opensource.svgaplayer.SVGADynamicEntity;

public class g_2 extends SVGADynamicEntity {
}
