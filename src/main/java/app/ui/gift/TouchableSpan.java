package app.ui.gift;

import android.text.style.ClickableSpan;
import android.view.View;

/**
 * A clickable span that also tells a long press from a tap: {@link TextMovementHelper} calls
 * {@link #onTap} for a short tap and {@link #onClick} for a long press.
 */
public abstract class TouchableSpan extends ClickableSpan {
    public abstract void onTap(View widget);
}
