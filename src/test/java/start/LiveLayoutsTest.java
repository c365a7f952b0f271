/*
 * Launches the older room page for room 101 and checks its geometry in window coordinates: the
 * gift button's bottom edge meets the content area's bottom, and the exit button starts above the
 * scrolling middle area.
 */
package start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.app.hero.ui.R;

import org.junit.Test;
import org.junit.runner.RunWith;

/** The older room page's layout (room_main_layout) as LiveMainActivity and its helpers use it. */
@RunWith(AppTestRunner.class)
public class LiveLayoutsTest {

    /**
     * getLocationInWindow fills the array with [x, y], so the result is the view's top edge in
     * window coordinates.
     */
    private static int top(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return at[1];
    }

    @Test
    public void roomButtonsSitAtTheBottomBelowTheRoomBar() throws Exception {
        Activity room = StartApp.launch("com.app.hero.ui.live.LiveMainActivity", "roomId=101");
        View content = room.findViewById(android.R.id.content);
        View gift = room.findViewById(R.id.ivGift);

        assertTrue(gift.isShown());
        // Top plus height is each view's bottom edge, so the gift button must end exactly at the
        // content area's bottom.
        assertEquals(top(content) + content.getHeight(), top(gift) + gift.getHeight());
        View middle = room.findViewById(R.id.albumLayout);
        // Climbs from the album layout to its nearest ScrollView ancestor, which the next check
        // treats as the room's middle area.
        while (!(middle instanceof android.widget.ScrollView)) {
            middle = (View) middle.getParent();
        }
        assertTrue(top(room.findViewById(R.id.ivExit)) < top(middle));
    }
}
