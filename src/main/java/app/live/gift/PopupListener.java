/*
 * Callback for popup gift animations ending, given a message and a tag.
 */
package app.live.gift;

import android.os.Message;

public interface PopupListener {
    void onEnd(Message msg, String tag);
}
