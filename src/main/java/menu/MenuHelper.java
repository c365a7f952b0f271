package menu;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;

/** Fills the options menu of the home screen with the debug entries shown while logging is on. */
public class MenuHelper {

    private static final String TEST_ACTIVITY = "com.app.hero.ui.test.TestActivity";

    private final Activity activity;

    public MenuHelper(Activity activity) {
        this.activity = activity;
    }

    public void addMenuItems(Menu menu) {
        Intent test = new Intent().setClassName(activity, TEST_ACTIVITY);
        menu.add(Menu.NONE, Menu.FIRST, Menu.NONE, "Test").setIntent(test);
    }
}
