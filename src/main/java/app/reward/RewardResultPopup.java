/*
 * Inflates a result message layout into a given container and shows or hides it there. Its close
 * button removes the view and then runs the Flow callback. release drops all references, after
 * which show and dismiss do nothing.
 */
package app.reward;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.hero.ui.R;

/**
 * The online reward's result text shown over the room in the given container; its button closes
 * it and tells onClose.
 */
public class RewardResultPopup {

    private RelativeLayout container;
    private View view;
    private Flow onClose;

    public RewardResultPopup(RelativeLayout container, Activity activity, Flow onClose, String message) {
        this.container = container;
        this.onClose = onClose;
        view = LayoutInflater.from(activity).inflate(R.layout.reward_result_popup, container, false);
        ((TextView) view.findViewById(R.id.tvRewardResult)).setText(message);
        view.findViewById(R.id.btnRewardResultClose).setOnClickListener(v -> {
            Flow callback = this.onClose;
            dismiss();
            if (callback != null) {
                callback.onDone();
            }
        });
    }

    public void show() {
        // The parent check keeps a second show from adding the view twice, which addView would
        // reject.
        if (container != null && view != null && view.getParent() == null) {
            container.addView(view);
            container.setVisibility(View.VISIBLE);
        }
    }

    public void dismiss() {
        if (container != null && view != null) {
            container.removeView(view);
            // The whole container is hidden, not only this view.
            container.setVisibility(View.GONE);
        }
    }

    public void release() {
        container = null;
        view = null;
        onClose = null;
    }
}
