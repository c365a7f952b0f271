package start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** Cars, the song auction, on-mic rewards, honours and family oil against the server (part S3). */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LiveCarsTest {

    private static Activity open(String user, String activity, String extras) throws Exception {
        app.chorus.download.UserSession.getInstance().setCurrentUserId(user);
        return StartApp.launch(activity, extras);
    }

    /** The first view under root whose text contains text. */
    static View withText(View root, String text) {
        if (root instanceof TextView && ((TextView) root).getText().toString().contains(text)) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        StringBuilder out = new StringBuilder();
        collect(dialog.getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view instanceof TextView && view.isShown()) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    @Test
    public void carMarketListsOwnedAndMarketCars() throws Exception {
        Activity market = open("100001", "com.app.hero.ui.live.CarMarketActivity", "INTENT_CAR_USER_ID=100001");
        String shown = StartApp.describe(market);
        System.out.println(shown);
        System.out.println("PNG: " + StartApp.writePng(market));
        assertTrue(shown, shown.contains("Paper Boat"));
        assertTrue(shown, shown.contains("Velvet Coach"));
    }
}
