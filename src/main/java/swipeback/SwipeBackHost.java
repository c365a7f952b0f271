package swipeback;

import me.imid.swipebacklayout.lib.SwipeBackLayout;

/** An activity that can be closed by swiping from its edge. */
public interface SwipeBackHost {
    SwipeBackLayout getSwipeBackLayout();

    void setSwipeBackEnable(boolean enable);
}
