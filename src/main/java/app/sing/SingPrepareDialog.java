package app.sing;

import android.app.Activity;
import android.app.AlertDialog;

import app.fashion.FigurePreviewDialog;
import com.app.hero.ui.R;

/**
 * Tells the user that the room has called them to sing. In a room with a sing figure the figure
 * (mode 2 female, 1 male) is previewed with it and goes away with it.
 */
public class SingPrepareDialog extends AlertDialog {
    private final FigurePreviewDialog figurePreview;

    public SingPrepareDialog(Activity activity) {
        this(activity, null, 0, null, false);
    }

    public SingPrepareDialog(Activity activity, String figureUrl, int figureId, String figureConfig, boolean figureFemale) {
        super(activity);
        setMessage(activity.getString(R.string.specify_start_song_go));
        setButton(BUTTON_POSITIVE, activity.getString(R.string.dia_ok_str), (dialog, which) -> dismiss());
        if (figureUrl != null && !figureUrl.isEmpty()) {
            figurePreview = new FigurePreviewDialog(activity, figureId, figureUrl, figureId, figureConfig, figureFemale ? 2 : 1, true);
        } else {
            figurePreview = null;
        }
    }

    @Override
    public void show() {
        super.show();
        if (figurePreview != null) {
            figurePreview.show();
        }
    }

    @Override
    public void dismiss() {
        if (figurePreview != null) {
            figurePreview.dismiss();
        }
        super.dismiss();
    }
}
