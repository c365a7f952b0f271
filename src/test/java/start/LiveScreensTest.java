/*
 * Robolectric tests that drive live-room screens against the server: finding a room by a typed
 * word, asking again for recommended rooms when the home screen resumes after an offline start,
 * and keeping the host music editor (alone or with a web dialog on top) across an activity
 * recreation. The shared helpers locate the screen's own search box by walking the view tree, and
 * open the editor after initialising the app and choosing a user. Each step that starts work is
 * followed by StartApp.settle so results are in place before the screen is read.
 */
package start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.app.hero.ui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Room jobs from their own screens against the server. */
@RunWith(AppTestRunner.class)
public class LiveScreensTest {

    /**
     * Returns StartApp.describe of the whole screen after the search, so callers check matches
     * with contains on that text rather than on list rows.
     */
    private static String search(Activity find, String word) throws Exception {
        EditText query = customEdit(find.getWindow().getDecorView());
        query.setText(word);
        // Firing IME_ACTION_SEARCH is what starts the query; setting the text alone is not enough
        // for this test.
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        StartApp.settle();
        return StartApp.describe(find);
    }

    /** The screen's search box (its CustomEditText; the list footer holds a plain one of that id too). */
    private static EditText customEdit(android.view.View view) {
        // An exact EditText class means the footer's plain box, so only a subclass carrying
        // queryEdit is taken; the walk is depth-first and the first match in child order wins.
        if (view.getId() == R.id.queryEdit && !view.getClass().equals(EditText.class)) {
            return (EditText) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                EditText found = customEdit(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        // No match anywhere in this subtree; the search caller would then fail with a null
        // pointer.
        return null;
    }

    @Test
    public void findRoomByTypedWord() throws Exception {
        app.chorus.download.UserSession.getInstance().setCurrentUserId("100002");
        Activity find = StartApp.launch("com.app.hero.ui.live.LiveRoomFindActivity", "");

        String found = search(find, "harbour");
        assertTrue(found, found.contains("Harbour Stage"));
        assertFalse(found, found.contains("Maple Lounge"));
        // The same box is reused, so the missed check also shows that the earlier Harbour Stage
        // result is cleared rather than kept.
        String missed = search(find, "nowhere");
        assertFalse(missed, missed.contains("Harbour Stage"));
    }

    /** The recommended rooms, first asked while the network is down, are asked again when the home screen resumes. */
    @Test
    public void roomListAsksAgainWhenTheHomeScreenResumes() throws Exception {
        ((com.app.hero.ui.context.HeroApplication) org.robolectric.RuntimeEnvironment.getApplication()).initApp();
        app.chorus.download.UserSession.getInstance().setCurrentUserId("100003");
        android.net.ConnectivityManager network = (android.net.ConnectivityManager) org.robolectric.RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        // Kept so the network can be restored after the home screen's first, offline request.
        android.net.NetworkInfo online = network.getActiveNetworkInfo();
        // A null active network makes the first fetch see no connection.
        org.robolectric.Shadows.shadowOf(network).setActiveNetworkInfo(null);
        ActivityController<com.app.hero.ui.HomeActivity> home = Robolectric.buildActivity(com.app.hero.ui.HomeActivity.class).setup();
        StartApp.settle();
        // Restored before resuming, so only the resume's fetch can fill the list.
        org.robolectric.Shadows.shadowOf(network).setActiveNetworkInfo(online);
        android.view.View recommended = LiveRoomsTest.find(home.get().getWindow().getDecorView(), com.app.hero.ui.live.view.KLiveRecommendView.class);
        // Zero rows here proves the list is empty after the offline start.
        assertEquals(0, LiveJobsTest.rows(recommended, "Maple Lounge"));
        // The pause then resume cycle is what triggers the second request.
        home.pause().resume();
        StartApp.settle();
        assertEquals(1, LiveJobsTest.rows(recommended, "Maple Lounge"));
        home.pause().stop().destroy();
        StartApp.settle();
    }

    /** The host's music editor, open and able to be recreated as a rotation does it. */
    static ActivityController<com.app.hero.ui.live.kt.LiveHostEditActivity> hostEdit() throws Exception {
        ((com.app.hero.ui.context.HeroApplication) org.robolectric.RuntimeEnvironment.getApplication()).initApp();
        app.chorus.download.UserSession.getInstance().setCurrentUserId("100002");
        StartApp.settle();
        ActivityController<com.app.hero.ui.live.kt.LiveHostEditActivity> edit =
                Robolectric.buildActivity(com.app.hero.ui.live.kt.LiveHostEditActivity.class).setup();
        StartApp.settle();
        return edit;
    }

    @Test
    public void hostMusicEditorSurvivesRotation() throws Exception {
        ActivityController<com.app.hero.ui.live.kt.LiveHostEditActivity> edit = hostEdit();
        // recreate destroys and rebuilds the activity; the pager lookup runs on the new instance.
        edit.recreate();
        StartApp.settle();
        assertNotNull(edit.get().findViewById(R.id.hostBgContentPager));
        edit.pause().stop().destroy();
        StartApp.settle();
    }

    @Test
    public void burstPageSurvivesRotation() throws Exception {
        ActivityController<com.app.hero.ui.live.kt.LiveHostEditActivity> edit = hostEdit();
        new app.live.gift3.WebDialogFragment("about:blank", false, () -> kotlin.Unit.INSTANCE)
                .show(edit.get().getSupportFragmentManager(), "LiveBurstWebView");
        StartApp.settle();
        edit.recreate();
        StartApp.settle();
        // The instanceof check also fails if no fragment was restored under the tag, since null is
        // never an instance.
        assertTrue(edit.get().getSupportFragmentManager().findFragmentByTag("LiveBurstWebView") instanceof app.live.gift3.WebDialogFragment);
        edit.pause().stop().destroy();
        StartApp.settle();
    }
}
