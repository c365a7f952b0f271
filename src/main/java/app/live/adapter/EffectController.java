package app.live.adapter;

import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * The animated effects shown in the rows of the effect list (list type 6): they run while the list
 * rests, pause while it scrolls, and stop for good on release.
 */
public class EffectController {
    private final List<ImageView> effectViews = new ArrayList<>();

    public void addEffect(ImageView view) {
        if (view != null && !effectViews.contains(view)) {
            effectViews.add(view);
        }
    }

    public void onScrollStateChanged(int newState) {
        boolean run = newState == RecyclerView.SCROLL_STATE_IDLE;
        for (ImageView view : effectViews) {
            Drawable drawable = view.getDrawable();
            if (drawable instanceof Animatable) {
                if (run) {
                    ((Animatable) drawable).start();
                } else {
                    ((Animatable) drawable).stop();
                }
            }
        }
    }

    public void release() {
        onScrollStateChanged(RecyclerView.SCROLL_STATE_DRAGGING);
        effectViews.clear();
    }
}
