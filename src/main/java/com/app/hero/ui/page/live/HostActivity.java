package com.app.hero.ui.page.live;

import com.app.hero.ui.context.BaseActivity;

/**
 * Base of the live room's screens: an activity that owns the view binding (B) of its layout, set
 * by the screen when it inflates its content.
 */
public abstract class HostActivity<B> extends BaseActivity {
    protected B binding;

    public B getBinding() {
        return binding;
    }

    public void setBinding(B binding) {
        this.binding = binding;
    }
}
