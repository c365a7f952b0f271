// Stand-in for SVGAPlayer-Android (com.opensource.svgaplayer), which no served package provides.
// Images set here by key replace the movie's own images of that key when it is drawn.
package com.opensource.svgaplayer;

import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.Map;

public class SVGADynamicEntity {
    final Map<String, Bitmap> dynamicImages = new HashMap<>();

    /** setDynamicImage */
    public void l(Bitmap bitmap, String forKey) {
        dynamicImages.put(forKey, bitmap);
    }
}
