/*
 * Opens the category screen in Robolectric and checks the rows its list builds: a members header,
 * one row holding a horizontal list of members, an episodes header, and then one row per episode
 * or a no-results row. The screen is opened either with a Category parsed from the server's
 * category list or with a bare tag string. Every test except the failed-search one signs in first.
 * Each test waits for the row count to settle before reading any rows, because both searches
 * answer asynchronously.
 */
package academy.secretentourage;

import static academy.secretentourage.Screens.row;
import static academy.secretentourage.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import academy.secretentourage.activities.CategoryActivity;
import academy.secretentourage.api.ApiClient;
import academy.secretentourage.model.Category;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class CategoryActivityTest extends AppTest {

    /**
     * Builds the launch intent with a single extra, either a category or a tag, so each test picks
     * which of the screen's two entry modes it drives.
     */
    private static CategoryActivity open(String extra, java.io.Serializable value) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CategoryActivity.class).putExtra(extra, value);
        return Screens.open(CategoryActivity.class, intent);
    }

    private static RecyclerView results(CategoryActivity activity) {
        return activity.findViewById(R.id.category_activity_recycler);
    }

    /**
     * Reads the name in one cell of the nested horizontal members list, not in a row of the outer
     * results list.
     */
    private static String member(RecyclerView members, int position) {
        return text(row(members, position), R.id.user_name);
    }

    @Test
    public void aCategoryShowsItsMembersAndEpisodes() throws Exception {
        signIn("ava", "ava-pass-1");
        // Takes the first category straight from the API response and converts it with Gson, so
        // the screen gets a Category built from server data rather than one assembled by hand.
        JsonElement marketing = ApiClient.getClient().getCategories().execute().body().getAsJsonObject()
                .getAsJsonArray("categories").get(0);
        CategoryActivity activity = open("category", new Gson().fromJson(marketing, Category.class));
        RecyclerView rv = results(activity);
        // 6 rows: the members header, the members strip, the episodes header and three episodes.
        waitFor(() -> rv.getAdapter().getItemCount() == 6);

        assertEquals("Marketing", text(activity, R.id.category_tb_title));
        // This is checked only after the count has settled, once both lists are in.
        assertEquals(View.GONE, activity.findViewById(R.id.category_progress).getVisibility());
        assertEquals("Members", text(row(rv, 0), R.id.header_title));
        RecyclerView members = row(rv, 1).findViewById(R.id.horizontal_recycler);
        assertEquals(1, members.getAdapter().getItemCount());
        assertEquals("Dan Rivera", member(members, 0));
        assertEquals("Episodes", text(row(rv, 2), R.id.header_title));
        assertEquals("Finding Your First Customers", text(row(rv, 3), R.id.episode_header));
        assertEquals("Email Lists 101", text(row(rv, 4), R.id.episode_header));
        assertEquals("Content That Converts", text(row(rv, 5), R.id.episode_header));
    }

    @Test
    public void moreEpisodesComeOnScroll() throws Exception {
        signIn("ava", "ava-pass-1");
        CategoryActivity activity = open("tag", "e");
        RecyclerView rv = results(activity);
        // 13 rows is 3 fixed rows (header, members strip, header) plus a first page of 10
        // episodes, so the last episode sits at index 12.
        waitFor(() -> rv.getAdapter().getItemCount() == 13);
        assertEquals("Training on a Schedule", text(row(rv, 12), R.id.episode_header));
        RecyclerView members = row(rv, 1).findViewById(R.id.horizontal_recycler);
        assertEquals(3, members.getAdapter().getItemCount());

        // Scrolling far past the end loads the next page; two more episodes bring the count to 15,
        // at indexes 13 and 14.
        rv.scrollBy(0, 5000);
        waitFor(() -> rv.getAdapter().getItemCount() == 15);
        assertEquals("Rental Property Basics", text(row(rv, 13), R.id.episode_header));
        assertEquals("Handling Rejection", text(row(rv, 14), R.id.episode_header));
    }

    @Test
    public void aTagThatMatchesNothingShowsNoResultsRows() throws Exception {
        signIn("ava", "ava-pass-1");
        // The double space in the tag survives: the title below is title-cased but the spaces are
        // not collapsed.
        CategoryActivity activity = open("tag", "deep  sea knitting");
        RecyclerView rv = results(activity);
        // 4 rows: each empty section still gets its header plus a single no-results row.
        waitFor(() -> rv.getAdapter().getItemCount() == 4);

        assertEquals("Deep  Sea Knitting", text(activity, R.id.category_tb_title));
        assertEquals("No results found.", text(row(rv, 1), R.id.no_results_tv));
        assertEquals("Episodes", text(row(rv, 2), R.id.header_title));
        assertEquals("No results found.", text(row(rv, 3), R.id.no_results_tv));
    }

    @Test
    public void failedSearchesHideTheSpinner() throws Exception {
        // not signed in: the members and the episodes search answer 401
        CategoryActivity activity = open("tag", "marketing");
        waitFor(() -> activity.findViewById(R.id.category_progress).getVisibility() == View.GONE);
        // No rows at all, not even the headers, and the screen stays open instead of closing on
        // the error.
        assertEquals(0, results(activity).getAdapter().getItemCount());
        assertFalse(activity.isFinishing());
    }
}
