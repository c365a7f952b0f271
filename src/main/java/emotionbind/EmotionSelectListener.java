package emotionbind;

import emotiontext.TextUtil;

/**
 * Told what the user does in the emoticon panel: an action (0 delete, others close the panel),
 * or an emoticon picked (action 3).
 */
public interface EmotionSelectListener {
    void onEmotionAction(int actionId);

    void onEmotionSelected(int actionId, TextUtil emotion);
}
