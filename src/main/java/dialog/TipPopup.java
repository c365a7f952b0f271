/*
 * Shows a dark text tip in a popup window centred just above an anchor view and dismisses it after
 * SHOW_TIME milliseconds. setText fills the text view, and showAt cancels any pending dismissal
 * and any earlier tip before it measures, places and shows the new one, then starts the timer
 * again.
 */
package dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

/** A short tip that shows above a view and goes away by itself after two seconds. */
public class TipPopup {
    private static final long SHOW_TIME = 2000L;

    private final PopupWindow popup;
    private final TextView textView;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Runs on the main looper through handler, so the timed close happens on the UI thread.
     */
    private final Runnable dismiss = new Runnable() {
        @Override
        public void run() {
            popup.dismiss();
        }
    };

    public TipPopup(Context context) {
        textView = new TextView(context);
        // 8 dp in pixels; the vertical padding is half of it.
        int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
        textView.setPadding(padding, padding / 2, padding, padding / 2);
        textView.setTextColor(Color.WHITE);
        textView.setBackgroundColor(0xCC000000);
        popup = new PopupWindow(textView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popup.setOutsideTouchable(true);
    }

    public void setText(String text) {
        textView.setText(text);
    }

    /** Shows the tip centred above anchor, replacing one still on screen. */
    public void showAt(View anchor) {
        // Without this, the timer of an earlier tip could close the new one before its two seconds
        // are up.
        handler.removeCallbacks(dismiss);
        popup.dismiss();
        // Measures the text before showing so its width and height are known for placing it.
        textView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        // Centres the tip on the anchor: an anchor at x 100 and 200 wide with an 80-wide tip gives
        // 100 + 60 = 160.
        int x = location[0] + (anchor.getWidth() - textView.getMeasuredWidth()) / 2;
        // Puts the tip's bottom edge on the anchor's top edge.
        int y = location[1] - textView.getMeasuredHeight();
        popup.showAtLocation(anchor, Gravity.NO_GRAVITY, x, y);
        handler.postDelayed(dismiss, SHOW_TIME);
    }
}
