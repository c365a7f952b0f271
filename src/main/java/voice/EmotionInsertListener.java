package voice;

/** Told where the cursor goes after an emotion is put into the input text. */
public interface EmotionInsertListener {
    void onTextInsertPosition(int position);
}
