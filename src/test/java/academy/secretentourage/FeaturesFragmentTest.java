/*
 * Robolectric tests for the home screen's featured list, a single RecyclerView backed by
 * FeaturesRecyclerAdapter. Row 0 is the categories header, row 1 is a horizontal row of
 * categories, row 2 is the episodes header, and episodes start at row 3. The first page makes 13
 * items, that is 3 fixed rows plus 10 episodes, and the second page makes 15. The tests cover
 * paging on scroll, opening a category or an episode, clearing, pull to refresh, the inbox badge,
 * keeping pages across tabs and in saved preferences for the next launch, and a failed refresh.
 */
package academy.secretentourage;

import static academy.secretentourage.Screens.home;
import static academy.secretentourage.Screens.open;
import static academy.secretentourage.Screens.row;
import static academy.secretentourage.Screens.started;
import static academy.secretentourage.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import academy.secretentourage.activities.CategoryActivity;
import academy.secretentourage.activities.EpisodeActivity;
import academy.secretentourage.activities.HomeActivity;
import academy.secretentourage.adapters.FeaturesRecyclerAdapter;
import academy.secretentourage.fragments.ConversationsFragment;
import academy.secretentourage.model.Category;
import academy.secretentourage.model.Episode;

import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.lang.reflect.Field;

import org.junit.Test;

public class FeaturesFragmentTest extends AppTest {

    /**
     * A synthetic drag: down at y 100, then 15 moves every 70 pixels from 120 to 1100 with rising
     * times, then up at 1100. The drag is long enough that the layout starts refreshing, as the
     * test checks.
     */
    private static void pull(View view) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        for (int y = 120; y <= 1100; y += 70) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 1200, MotionEvent.ACTION_UP, 100, 1100, 0));
    }

    @Test
    public void categoriesAndEpisodesPageOnScrollRefreshAndOpen() throws Exception {
        HomeActivity home = home();
        RecyclerView rv = home.findViewById(R.id.features_recycler);
        // Also waiting for the CATEGORIES_SAVED preferences to be non-empty means the category
        // load has finished and been written, not just the episodes.
        waitFor(() -> rv.getAdapter().getItemCount() == 13
                && !home.getSharedPreferences("CATEGORIES_SAVED", 0).getAll().isEmpty());

        assertEquals("Finding Your First Customers", text(row(rv, 3), R.id.episode_header));
        assertEquals("Content That Converts", text(row(rv, 11), R.id.episode_header));

        // page 2 of the episodes on a scroll to the end
        rv.scrollBy(0, 5000);
        // Page two adds two episodes, so the count goes from 13 to 15, with the last one at row
        // 14.
        waitFor(() -> rv.getAdapter().getItemCount() == 15);
        assertEquals("Handling Rejection", text(row(rv, 14), R.id.episode_header));

        assertEquals("Categories", text(row(rv, 0), R.id.header_title));
        RecyclerView categories = row(rv, 1).findViewById(R.id.horizontal_recycler);
        assertEquals(6, categories.getAdapter().getItemCount());
        View marketing = categories.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Marketing", text(marketing, R.id.category_name));
        assertEquals("Episodes", text(row(rv, 2), R.id.header_title));

        marketing.performClick();
        // The category handed to the new screen carries its tag, "marketing", while the row shows
        // the name "Marketing".
        assertEquals("marketing", ((Category) started(home, CategoryActivity.class).getSerializableExtra("category")).getTag());

        row(rv, 4).performClick();
        // Row 4 is the second episode, because episodes start at row 3.
        assertEquals(102, ((Episode) started(home, EpisodeActivity.class).getSerializableExtra("episode")).getId());

        // the adapter itself also starts again from the first page once cleared
        FeaturesRecyclerAdapter paged = (FeaturesRecyclerAdapter) rv.getAdapter();
        paged.clearData();
        paged.loadAdapter(0);
        waitFor(() -> paged.getItemCount() == 13);
        assertEquals("Finding Your First Customers", text(row(rv, 3), R.id.episode_header));

        // pull to refresh starts again from the first page
        SwipeRefreshLayout refresh = home.findViewById(R.id.features_refresh);
        pull(refresh);
        assertTrue(refresh.isRefreshing());
        // the spinner tells its listener when its animation ends, which Robolectric never draws
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        // The test reads SwipeRefreshLayout's private mListener by reflection and calls onRefresh
        // itself.
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        waitFor(() -> !refresh.isRefreshing());
        // A refresh replaces both loaded pages with the first page only, so the count returns to
        // 13.
        assertEquals(13, rv.getAdapter().getItemCount());
        assertEquals("Finding Your First Customers", text(row(rv, 3), R.id.episode_header));
    }

    @Test
    public void theInboxButtonCarriesTheUnreadCountAndOpensConversations() throws Exception {
        HomeActivity home = home();
        TextView badge = home.findViewById(R.id.features_unread_badge);
        // The badge is visible and shows the server's unread count, here 1.
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("1", badge.getText().toString());

        home.findViewById(R.id.features_inbox_btn).performClick();
        waitFor(() -> true);
        // The inbox button swaps the container fragment for ConversationsFragment instead of
        // starting another screen.
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.container) instanceof ConversationsFragment);
    }

    @Test
    public void loadedPagesStayAcrossTabsAndAreKeptForTheNextLaunch() throws Exception {
        HomeActivity home = home();
        RecyclerView rv = home.findViewById(R.id.features_recycler);
        waitFor(() -> rv.getAdapter().getItemCount() == 13);
        rv.scrollBy(0, 5000);
        waitFor(() -> rv.getAdapter().getItemCount() == 15);

        // Switching to the start tab and back keeps all 15 rows, so the loaded pages survive the
        // tab change.
        home.findViewById(R.id.tab_start).performClick();
        waitFor(() -> true);
        home.findViewById(R.id.tab_featured).performClick();
        waitFor(() -> true);
        assertEquals(15, ((RecyclerView) home.findViewById(R.id.features_recycler)).getAdapter().getItemCount());

        // a new launch shows the saved lists before any answer could arrive
        HomeActivity again = open(HomeActivity.class, null);
        RecyclerView saved = again.findViewById(R.id.features_recycler);
        // This is read at once, with no wait, so the 15 rows and the 6 categories can only come
        // from what the earlier launch saved.
        assertEquals(15, saved.getAdapter().getItemCount());
        assertEquals("Handling Rejection", text(row(saved, 14), R.id.episode_header));
        assertEquals(6, ((RecyclerView) row(saved, 1).findViewById(R.id.horizontal_recycler)).getAdapter().getItemCount());

        // a scroll then asks for the page after the saved ones
        saved.scrollBy(0, 5000);
        FeaturesRecyclerAdapter adapter = (FeaturesRecyclerAdapter) saved.getAdapter();
        // loadingMore is read straight after the scroll to show that the scroll asked for another
        // page. Once it clears the count is still 15, so no further episodes arrived.
        assertTrue(adapter.loadingMore);
        waitFor(() -> !adapter.loadingMore);
        assertEquals(15, adapter.getItemCount());
    }

    /**
     * Counts the items in the horizontal category row at position 1.
     */
    private static int categories(RecyclerView rv) {
        return ((RecyclerView) row(rv, 1).findViewById(R.id.horizontal_recycler)).getAdapter().getItemCount();
    }

    @Test
    public void aFailedLoadIsNotKeptAndCategoriesArrivingAfterTheEpisodesShow() throws Exception {
        HomeActivity home = home();
        RecyclerView rv = home.findViewById(R.id.features_recycler);
        waitFor(() -> rv.getAdapter().getItemCount() == 13
                && !home.getSharedPreferences("CATEGORIES_SAVED", 0).getAll().isEmpty());
        // a stale session: a refresh's requests answer 401
        expireSession();
        SwipeRefreshLayout refresh = home.findViewById(R.id.features_refresh);
        // The spinner is set by hand and the fragment found by its tag is called as the refresh
        // listener. Both refused requests must end the refresh and show the empty layout.
        refresh.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) home.getSupportFragmentManager().findFragmentByTag("FEATURES_FRAGMENT")).onRefresh();
        waitFor(() -> !refresh.isRefreshing());
        assertEquals(View.VISIBLE, home.findViewById(R.id.empty_list_layout).getVisibility());

        // After signing in again, a fresh launch shows the first page at once, so the failed
        // refresh did not overwrite the saved episodes; the categories then load to six.
        signIn("ava", "ava-pass-1");
        RecyclerView again = open(HomeActivity.class, null).findViewById(R.id.features_recycler);
        assertEquals("Finding Your First Customers", text(row(again, 3), R.id.episode_header));
        waitFor(() -> categories(again) == 6);

        // episodes saved but not categories, as after a launch whose categories request failed
        home.getSharedPreferences("CATEGORIES_SAVED", 0).edit().clear().commit();
        // Even with only the episodes saved, the launch still fetches the categories and fills the
        // row with six.
        RecyclerView third = open(HomeActivity.class, null).findViewById(R.id.features_recycler);
        waitFor(() -> categories(third) == 6);
    }
}
