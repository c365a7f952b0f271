package app.dialog;

/** Told which entry of a {@link ShareMenuDialog} was tapped, by the entry's id. */
public interface ShareMenuListener {
    void onShareItemSelected(int id);
}
