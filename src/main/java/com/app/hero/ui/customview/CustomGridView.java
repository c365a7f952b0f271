/*
 * GridView whose constructor sets its over-scroll mode to never on SDK level 9 and above, the same
 * step BaseRecyclerView takes.
 */
package com.app.hero.ui.customview;

import util.DeviceInfoHelper;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

public class CustomGridView extends GridView {

    public CustomGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        enableOverScroll();
    }

    private void enableOverScroll() {
        if (DeviceInfoHelper.getSdkVersion() >= 9) {
            setOverScrollMode(View.OVER_SCROLL_NEVER);
        }
    }

}
