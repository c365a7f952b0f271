// Stand-in for SVGAPlayer-Android (com.opensource.svgaplayer), which no served package provides.
// The replacements (texts, images) that a movie is drawn with; the app sets none.
package com.opensource.svgaplayer;

public class SVGADynamicEntity {
}
