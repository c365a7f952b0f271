package listener;

/** Taps on a talent ranking row (by its position in the shown list). */
public interface TalentBangListener {
    void onOpenUserSpace(int position);

    void onPlayItem(int position);
}
