/*
 * Builds a toast whose whole view is one white TextView on a rounded, 80% opaque black background.
 * The toast sits centred horizontally, 80dp up from the bottom. makeText creates it, setText
 * changes the text later, and show hands it to the system.
 */
package app.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

/** Short plain notice in a dark rounded box near the bottom of the screen. */
public class TipToast {

    private final Toast toast;
    private final TextView textView;

    private TipToast(Context context, CharSequence text, int duration) {
        float density = context.getResources().getDisplayMetrics().density;
        textView = new TextView(context);
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        // Padding is 16dp at the sides and 10dp above and below; at density 2.0 that is 32px and
        // 20px.
        textView.setPadding((int) (16 * density), (int) (10 * density), (int) (16 * density), (int) (10 * density));
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(0xCC000000);
        bg.setCornerRadius(20 * density);
        textView.setBackground(bg);
        textView.setText(text);

        toast = new Toast(context.getApplicationContext());
        toast.setDuration(duration);
        // With bottom gravity the y offset counts upward from the bottom edge; at density 3.0 it
        // is 240px.
        toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, (int) (80 * density));
        toast.setView(textView);
    }

    public static TipToast makeText(Context context, CharSequence text, int duration) {
        return new TipToast(context, text, duration);
    }

    public void setText(CharSequence text) {
        textView.setText(text);
    }

    public void show() {
        toast.show();
    }
}
