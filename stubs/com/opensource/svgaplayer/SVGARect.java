// Stand-in for SVGAPlayer-Android (com.opensource.svgaplayer), which no served package provides.
package com.opensource.svgaplayer;

public class SVGARect {
    private final double x;
    private final double y;
    private final double width;
    private final double height;

    public SVGARect(double x, double y, double width, double height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    /** height */
    public double a() {
        return height;
    }

    /** width */
    public double b() {
        return width;
    }
}
