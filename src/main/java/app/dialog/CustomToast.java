/*
 * Builds a toast whose view is made in code: a vertical box on a rounded, 80% opaque black
 * background, holding an icon slot that starts hidden and a white centred text line. makeText
 * creates it, setIcon and setText change the held views afterwards, and show hands the built toast
 * to the system. The toast is centred on screen with no offset.
 */
package app.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

/** Centred toast with an icon above its text, for success and failure notices. */
public class CustomToast {

    /**
     * The toast and both views are kept so setIcon and setText can change the content after
     * makeText has built it.
     */
    private final Toast toast;
    private final ImageView iconView;
    private final TextView textView;

    /**
     * Sizes are dp scaled by display density, so at density 2.0 the 16dp padding is 32px and the
     * 8dp corner radius is 16px.
     */
    private CustomToast(Context context, CharSequence text, int duration) {
        float density = context.getResources().getDisplayMetrics().density;
        int pad = (int) (16 * density);
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER);
        box.setPadding(pad, pad, pad, pad);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(0xCC000000);
        bg.setCornerRadius(8 * density);
        box.setBackground(bg);
        iconView = new ImageView(context);
        // The icon starts GONE so a text-only toast leaves no gap above the text until setIcon
        // gets a nonzero id.
        iconView.setVisibility(View.GONE);
        box.addView(iconView);
        textView = new TextView(context);
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        textView.setGravity(Gravity.CENTER);
        textView.setText(text);
        box.addView(textView);

        toast = new Toast(context.getApplicationContext());
        toast.setDuration(duration);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setView(box);
    }

    public static CustomToast makeText(Context context, CharSequence text, int duration) {
        return new CustomToast(context, text, duration);
    }

    /** A drawable resource shown above the text; 0 shows none. */
    public void setIcon(int iconId) {
        // Hiding the view rather than clearing its image removes its space, while the last image
        // stays set in it.
        if (iconId == 0) {
            iconView.setVisibility(View.GONE);
        } else {
            iconView.setImageResource(iconId);
            iconView.setVisibility(View.VISIBLE);
        }
    }

    public void setText(CharSequence text) {
        textView.setText(text);
    }

    public void show() {
        toast.show();
    }
}
