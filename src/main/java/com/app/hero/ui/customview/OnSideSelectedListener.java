/*
 * Callback that reports which of four sides was selected.
 */
package com.app.hero.ui.customview;

public interface OnSideSelectedListener {
    enum Side {
        TOP,
        BOTTOM,
        LEFT,
        RIGHT
    }

    void onSideSelected(Side selected);
}
