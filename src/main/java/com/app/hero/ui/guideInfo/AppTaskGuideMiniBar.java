package com.app.hero.ui.guideInfo;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.app.hero.ui.R;

import app.chorus.download.UserSession;

/**
 * The small task guide bar of the "me" page: the app's task guide tips, shown only while a user
 * is signed in (the page shows its login view otherwise).
 */
public class AppTaskGuideMiniBar extends RelativeLayout {

    public AppTaskGuideMiniBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.app_task_guide_tips_layout, this);
    }

    /** Shows or hides the bar for the user signed in now. */
    public void refresh() {
        setVisibility(UserSession.getInstance().isLoggedIn() ? View.VISIBLE : View.GONE);
    }
}
