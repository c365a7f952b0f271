/*
 * Callback that receives the loaded menu and forwards it, with eight views captured at
 * construction, to FamilyInfoActivity.bindMenuItems, which does all the binding. This class holds
 * no logic of its own beyond the activity null check.
 */
package callback;

import android.widget.LinearLayout;
import android.widget.TextView;

import app.callback.AsyncDoneCallback;
import app.util.Holder;

import com.app.hero.ui.family.FamilyInfoActivity;

/**
 * Fills the family screen's "more" menu once its item list has loaded: the rows the server lists
 * go into listContainer, and emptyView shows a failure when nothing came back.
 */
public class MenuBinder implements AsyncDoneCallback<FamilyInfoActivity, Holder> {
    private final TextView emptyView;
    private final LinearLayout listContainer;
    private final LinearLayout qrItem;
    private final LinearLayout shareItem;
    private final LinearLayout reportItem;
    private final LinearLayout promoItem;
    private final LinearLayout exitItem;
    /**
     * All eight views are final and kept for the callback's lifetime, so the callback holds
     * references to them until it is dropped.
     */
    private final LinearLayout stepDownItem;

    public MenuBinder(TextView emptyView, LinearLayout listContainer, LinearLayout qrItem,
                      LinearLayout shareItem, LinearLayout reportItem, LinearLayout promoItem,
                      LinearLayout exitItem, LinearLayout stepDownItem) {
        this.emptyView = emptyView;
        this.listContainer = listContainer;
        this.qrItem = qrItem;
        this.shareItem = shareItem;
        this.reportItem = reportItem;
        this.promoItem = promoItem;
        this.exitItem = exitItem;
        this.stepDownItem = stepDownItem;
    }

    @Override
    public void onDone(FamilyInfoActivity activity, Holder menu) {
        // With no activity there is nothing to bind, so the result is dropped. The menu itself is
        // not checked here and reaches bindMenuItems even when null.
        if (activity == null) {
            return;
        }
        // The argument order must match bindMenuItems' parameters: the eight views first, then the
        // activity and the menu.
        FamilyInfoActivity.bindMenuItems(emptyView, listContainer, qrItem, shareItem, reportItem, promoItem,
                exitItem, stepDownItem, activity, menu);
    }
}
