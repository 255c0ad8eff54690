/*
 * Drives the mastermind tab against the test backend. Opening a mastermind starts the episode
 * screen, which shows the picked one with the others as recommendations. Picking a recommendation
 * ends that screen with RESULT_OK, and home, given the result, starts the episode screen again for
 * the new pick. The other tests check that pull-to-refresh replaces the list instead of adding to
 * it, and that a failed load shows the empty view without being cached.
 */
package academy.secretentourage;

import static academy.secretentourage.Screens.open;
import static academy.secretentourage.Screens.row;
import static academy.secretentourage.Screens.started;
import static academy.secretentourage.Screens.text;
import static academy.secretentourage.Screens.video;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import academy.secretentourage.activities.EpisodeActivity;
import academy.secretentourage.activities.HomeActivity;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Test;

public class MastermindTest extends AppTest {

    /**
     * The three titles, in the order the list shows them.
     */
    private static final String SCALING = "Mastermind: Scaling Past Six Figures";
    private static final String HIRING = "Mastermind: Hiring Your First Team";
    private static final String INVESTING = "Mastermind: Investing Roundtable";

    /** The mastermind's title and the recommended titles below it. */
    private static void assertShows(EpisodeActivity detail, String title, String... recommended) {
        assertEquals(title, text(detail, R.id.episode_title_big));
        RecyclerView list = detail.findViewById(R.id.episode_recyclerview);
        assertEquals("Recommended", text(row(list, 0), R.id.header_title));
        for (int i = 0; i < recommended.length; i++) {
            assertEquals(recommended[i], text(row(list, i + 1), R.id.mastermind_text));
        }
        assertEquals(recommended.length + 1, list.getAdapter().getItemCount());
    }

    @Test
    public void aMastermindPlaysWithTheOthersRecommendedAndAPickedOneOpensInTurn() throws Exception {
        HomeActivity home = Screens.openTab(R.id.tab_mastermind);
        RecyclerView list = home.findViewById(R.id.mastermind_recycler);
        assertEquals(SCALING, text(row(list, 0), R.id.mastermind_text));
        View hiring = row(list, 1);
        assertEquals(HIRING, text(hiring, R.id.mastermind_text));
        hiring.performClick();

        Intent request = started(home, EpisodeActivity.class);
        EpisodeActivity detail = open(EpisodeActivity.class, request);
        // The recommendations are the other two masterminds in list order, without the open one.
        assertShows(detail, HIRING, SCALING, INVESTING);
        assertEquals("http://127.0.0.1/videos/4002.mp4", video(detail, R.id.episode_video));

        // Row 2 is the second recommendation, after the header and the first one.
        row((RecyclerView) detail.findViewById(R.id.episode_recyclerview), 2).performClick();
        assertTrue(detail.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
        // Hands the detail's result to home against the original request, as the framework would
        // once the detail finishes.
        shadowOf(home).receiveResult(request, Activity.RESULT_OK, shadowOf(detail).getResultIntent());

        EpisodeActivity next = open(EpisodeActivity.class, started(home, EpisodeActivity.class));
        assertShows(next, INVESTING, SCALING, HIRING);
        assertEquals("http://127.0.0.1/videos/4003.mp4", video(next, R.id.episode_video));
    }

    @Test
    public void pullingToRefreshReloadsTheListOnceAndStopsTheSpinner() throws Exception {
        HomeActivity home = Screens.openTab(R.id.tab_mastermind);
        RecyclerView list = home.findViewById(R.id.mastermind_recycler);
        // Reaching row 2 means all three have loaded before the refresh starts.
        row(list, 2);

        SwipeRefreshLayout refresh = home.findViewById(R.id.mastermind_refresh);
        refresh.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) home.getSupportFragmentManager()
                .findFragmentByTag("Mastermind_Fragment")).onRefresh();
        waitFor(() -> !refresh.isRefreshing());
        // Still three rows: the reload replaced the list instead of appending a second copy.
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals(INVESTING, text(row(list, 2), R.id.mastermind_text));
        assertEquals(View.GONE, home.findViewById(R.id.loader).getVisibility());
        assertFalse(home.isFinishing());
    }

    @Test
    public void aFailedLoadShowsTheEmptyListAndIsNotKeptSoTheNextVisitAsksAgain() throws Exception {
        HomeActivity home = Screens.home();
        // Lets the featured list finish before the session expires, so only the mastermind request
        // meets the 401.
        waitFor(() -> ((RecyclerView) home.findViewById(R.id.features_recycler)).getAdapter().getItemCount() == 13);
        // a stale session: the list request answers 401
        expireSession();
        Screens.tab(home, R.id.tab_mastermind);
        waitFor(() -> home.findViewById(R.id.loader).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, home.findViewById(R.id.empty_list_layout).getVisibility());

        signIn("ava", "ava-pass-1");
        // Leaving the tab and coming back makes it load again. A list now appears only because the
        // failed result was not kept.
        Screens.tab(home, R.id.tab_start);
        Screens.tab(home, R.id.tab_mastermind);
        assertEquals(SCALING, text(row((RecyclerView) home.findViewById(R.id.mastermind_recycler), 0), R.id.mastermind_text));
    }
}
