/*
 * Robolectric tests that drive two market screens through the app's own code against the local
 * server: the talent scout vote list, and the star add-song search. Before each test the
 * application is initialised, and StartApp.settle runs the main looper until background requests
 * are answered. The tests then call listeners and view methods directly. They read results from
 * adapter rows, the latest toast and the screen text.
 */
package start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import com.app.hero.ui.market.TalentScoutVoteActivity;

/** The talent scout vote (web order http://go_starscout): the star records in the vote, and a vote for one. */
@RunWith(AppTestRunner.class)
public class StarVoteTest {

    @Before
    public void startApp() throws Exception {
        ((com.app.hero.ui.context.HeroApplication) RuntimeEnvironment.getApplication()).initApp();
        StartApp.settle();
    }

    @Test
    public void theVotePageListsTheStarRecordsAndCountsAVote() throws Exception {
        PeopleJobsTest.become(PeopleJobsTest.signUp("Scout"));
        Activity page = PeopleJobsTest.open(TalentScoutVoteActivity.class);
        ListView list = PeopleJobsTest.findFirst(page.getWindow().getDecorView(), ListView.class);
        String row = list.getAdapter().getItem(0).toString();
        assertTrue(PeopleJobsTest.screen(page), row.startsWith("月光渡口 - Birch    ♥"));
        // The count is everything after the heart: a row ending in "♥12" gives 12, and after one
        // vote the row must end in "♥13".
        int votes = Integer.parseInt(row.substring(row.indexOf('♥') + 1));

        // The long-click listener is called directly with a null view for position 0, the first
        // row. Settle then lets the vote request be answered before the toast and the row are
        // read.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        StartApp.settle();
        assertTrue(PeopleJobsTest.toast(), PeopleJobsTest.toast().contains("投票成功"));
        assertEquals("月光渡口 - Birch    ♥" + (votes + 1), list.getAdapter().getItem(0).toString());
        assertTrue(PeopleJobsTest.screen(page), PeopleJobsTest.screen(page).contains("剩余票数 2（点击购买）"));
        page.finish();
    }

    /** A second search, typed over the first after its next page was loaded, shows its own first page. */
    @Test
    public void aNewSearchStartsAtItsFirstPage() throws Exception {
        SongJobsTest.signIn("100001");
        // The static is shared by the whole test run, so its value is saved here and restored in
        // finally even when an assertion fails.
        int pageSize = app.util.AppUtils.defaultTextSize;
        app.util.AppUtils.defaultTextSize = 1;
        try {
            com.app.hero.ui.market.StarAddSongActivity screen = SongJobsTest.open(com.app.hero.ui.market.StarAddSongActivity.class);
            android.widget.EditText query = screen.findViewById(com.app.hero.ui.R.id.queryEdit);
            ListView list = screen.findViewById(com.app.hero.ui.R.id.lvContent);
            // One work a page: the next page is asked for too.
            query.setText("小城");
            query.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
            StartApp.settle();
            // Advancing the main looper clock by one second runs posts delayed up to that long,
            // which the plain idle inside settle does not reach.
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
            screen.onScrollStateChanged(list, android.widget.AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
            StartApp.settle();
            // The second query is typed after the first search's next page was requested, so its
            // results must replace that state rather than continue it.
            query.setText("春天");
            query.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
            StartApp.settle();
            assertTrue(PeopleJobsTest.screen(screen), PeopleJobsTest.screen(screen).contains("春天的信"));
        } finally {
            app.util.AppUtils.defaultTextSize = pageSize;
        }
    }
}
