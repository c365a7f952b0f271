package emotionbind;

import java.util.concurrent.CopyOnWriteArrayList;

import emotiontext.TextUtil;

/**
 * Passes the emoticon panel's actions and picks on to its listeners.
 */
public class EmotionHelper {
    private final CopyOnWriteArrayList<EmotionSelectListener> listeners = new CopyOnWriteArrayList<>();

    public void addListener(EmotionSelectListener listener) {
        if (listener != null && !listeners.contains(listener)) listeners.add(listener);
    }

    void onAction(int actionId) {
        for (EmotionSelectListener l : listeners) l.onEmotionAction(actionId);
    }

    void onSelected(int actionId, TextUtil emotion) {
        for (EmotionSelectListener l : listeners) l.onEmotionSelected(actionId, emotion);
    }

    /** Reports the delete key (action 0). */
    public void delete() {
        onAction(0);
    }

    /** Reports the emoticon with this code picked. */
    public void select(String code) {
        onSelected(3, new TextUtil(code, code));
    }
}
