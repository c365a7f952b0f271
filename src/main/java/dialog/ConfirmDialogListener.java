package dialog;

import app.dialog.DialogClickListener;

/** A {@link DialogClickListener} that takes the closing button as a result. */
public interface ConfirmDialogListener extends DialogClickListener {
    void onResult(int result);

    @Override
    default void onClick(int which) {
        onResult(which);
    }
}
