/*
 * Routes touches on chat text to the clickable span under the finger. A down event records that
 * span and the time, and highlights the span. The matching up event fires it only if the finger
 * lifts on the same span, and the time held chooses between a TouchableSpan's onTap and onClick.
 * getInstance hands out one lazily created instance, and the pressed span lives in its fields, so
 * a gesture's down and up events must reach the same object.
 */
package app.ui.gift;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.TextView;

/**
 * Movement method for chat text: a tap on a {@link TouchableSpan} calls its onTap and a long press
 * its onClick; other clickable spans are clicked as usual.
 */
public class TextMovementHelper extends LinkMovementMethod {
    private static TextMovementHelper instance;

    /**
     * Span under the finger at ACTION_DOWN. It is cleared on up and on cancel, and the up event
     * fires only when it lands on this same span.
     */
    private ClickableSpan pressed;
    /**
     * Event time of the down, used on up to measure how long the press lasted.
     */
    private long downTime;

    /**
     * Synchronized so that two threads calling at the same moment cannot each create their own
     * instance.
     */
    public static synchronized TextMovementHelper getInstance() {
        if (instance == null) instance = new TextMovementHelper();
        return instance;
    }

    /**
     * Moves the touch point into layout coordinates by removing padding and adding scroll, then
     * finds the character offset there. Returns null when the layout is not built yet, or when the
     * point lies left or right of the line's text, so a tap in the blank end of a short line does
     * not hit the span that ends it.
     */
    private static ClickableSpan spanAt(TextView widget, Spannable buffer, MotionEvent event) {
        int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
        int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
        Layout layout = widget.getLayout();
        if (layout == null) return null;
        int line = layout.getLineForVertical(y);
        if (x < layout.getLineLeft(line) || x > layout.getLineRight(line)) return null;
        int offset = layout.getOffsetForHorizontal(line, x);
        ClickableSpan[] spans = buffer.getSpans(offset, offset, ClickableSpan.class);
        return spans.length > 0 ? spans[0] : null;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            pressed = spanAt(widget, buffer, event);
            downTime = event.getEventTime();
            if (pressed != null) {
                // Selecting the span's range highlights it for as long as it is pressed.
                Selection.setSelection(buffer, buffer.getSpanStart(pressed), buffer.getSpanEnd(pressed));
                return true;
            }
        } else if (action == MotionEvent.ACTION_UP) {
            ClickableSpan span = spanAt(widget, buffer, event);
            ClickableSpan down = pressed;
            pressed = null;
            Selection.removeSelection(buffer);
            // Compares by identity, so a finger that slides off the span, or onto another span,
            // fires nothing.
            if (span != null && span == down) {
                // Example: with a 500 ms long-press timeout, an up 600 ms after the down counts as
                // long and calls onClick, even on a TouchableSpan.
                boolean longPress = event.getEventTime() - downTime >= ViewConfiguration.getLongPressTimeout();
                if (span instanceof TouchableSpan && !longPress) {
                    ((TouchableSpan) span).onTap(widget);
                } else {
                    span.onClick(widget);
                }
                return true;
            }
        } else if (action == MotionEvent.ACTION_CANCEL) {
            pressed = null;
            Selection.removeSelection(buffer);
        }
        // The branches above consume their events by returning true; anything else, including a
        // down on plain text, goes to LinkMovementMethod's own handling.
        return super.onTouchEvent(widget, buffer, event);
    }
}
