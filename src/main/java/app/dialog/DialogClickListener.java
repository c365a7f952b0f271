package app.dialog;

/**
 * Called with the button that closed a dialog: {@link ConfirmDialog#BUTTON_CONFIRM},
 * {@link ConfirmDialog#BUTTON_CLOSE} or {@link ConfirmDialog#BUTTON_CANCEL}.
 */
public interface DialogClickListener {
    void onClick(int which);
}
