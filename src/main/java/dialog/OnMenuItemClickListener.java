package dialog;

/** Told the id of the menu entry that was tapped. */
public interface OnMenuItemClickListener {
    void onMenuItemClick(int which);
}
