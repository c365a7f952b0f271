package livedialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import app.carshop.dialog.DialogCallback;
import app.gift2.Badge;

/**
 * Shows a room member's badge (picture, name and level); tapping the picture hands the badge's
 * link to the callback, closing the dialog reports onDismissed. One instance is reused: each
 * setData replaces what it shows.
 */
public class BadgeDialog extends Dialog {

    private final ImageView image;
    private final TextView name;
    private final TextView level;
    private Badge badge;
    private DialogCallback callback;

    public BadgeDialog(Context context) {
        super(context);
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        root.setPadding(pad, pad, pad, pad);
        root.setBackgroundColor(Color.WHITE);
        image = new ImageView(context);
        root.addView(image, new LinearLayout.LayoutParams(pad * 6, pad * 6));
        name = new TextView(context);
        name.setTextColor(Color.BLACK);
        root.addView(name);
        level = new TextView(context);
        level.setTextColor(Color.GRAY);
        root.addView(level);
        setContentView(root);
        setCanceledOnTouchOutside(true);
        image.setOnClickListener(v -> {
            if (callback != null && this.badge != null && this.badge.getUrl() != null) {
                callback.onRewardClaimed(this.badge.getUrl());
            }
            dismiss();
        });
        setOnDismissListener(d -> {
            if (callback != null) {
                callback.onDismissed();
            }
        });
    }

    /** roomId and userId say whose badge it is (the caller passes them); the dialog shows the badge. */
    public void setData(Badge badge, String roomId, String userId, DialogCallback callback) {
        this.badge = badge;
        this.callback = callback;
        name.setText(badge.getName());
        level.setText("Lv." + badge.getLevel());
        Glide.with(getContext()).load(badge.getImageUrl()).into(image);
    }
}
