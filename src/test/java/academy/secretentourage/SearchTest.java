/*
 * Tests for the search tab and for category results. The tab's list holds a header, a row
 * containing a horizontal list of interests, two "view all" links, a second header, and then the
 * six categories. Interest rows, category rows and the search bar each start CategoryActivity with
 * a "tag" extra, and the bar starts it only on the search action. Further tests check that
 * returning to the tab neither duplicates saved lists nor leaves interests out. A last test covers
 * CategoryActivity's paging, where each page is asked for once and a failed page keeps the rows
 * already shown.
 */
package academy.secretentourage;

import static academy.secretentourage.Screens.row;
import static academy.secretentourage.Screens.started;
import static academy.secretentourage.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import academy.secretentourage.activities.CategoryActivity;
import academy.secretentourage.activities.HomeActivity;
import academy.secretentourage.activities.ViewAllUserProperty;
import academy.secretentourage.adapters.SearchResultsRecyclerAdapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class SearchTest extends AppTest {

    @Test
    public void theSearchTabListsInterestsLinksAndCategoriesAndSearchesATypedTag() throws Exception {
        HomeActivity home = Screens.openTab(R.id.tab_search);
        RecyclerView list = home.findViewById(R.id.search_recycler);

        assertEquals("Explore skills and interests", text(row(list, 0), R.id.header_title));
        // the most chosen interest comes first
        View topInterest = row((RecyclerView) row(list, 1).findViewById(R.id.horizontal_recycler), 0);
        assertEquals("Marketing", text(topInterest, R.id.interest_name));
        topInterest.performClick();
        assertEquals("Marketing", started(home, CategoryActivity.class).getStringExtra("tag"));

        View allSkills = row(list, 2);
        assertEquals("View all skills", text(allSkills, R.id.search_item_label));
        allSkills.performClick();
        // getIntExtra defaults to 0 here, so a missing EXTRA_TYPE fails the assertion. Skills pass
        // 1 and interests pass 2.
        assertEquals(1, started(home, ViewAllUserProperty.class).getIntExtra(ViewAllUserProperty.EXTRA_TYPE, 0));
        View allInterests = row(list, 3);
        assertEquals("View all interests", text(allInterests, R.id.search_item_label));
        allInterests.performClick();
        assertEquals(2, started(home, ViewAllUserProperty.class).getIntExtra(ViewAllUserProperty.EXTRA_TYPE, 0));

        assertEquals("Explore categories", text(row(list, 4), R.id.header_title));
        View category = row(list, 5);
        assertEquals("Marketing", text(category, R.id.search_item_label));
        category.performClick();
        // An interest passes its name as shown ("Marketing"), while a category passes the
        // lowercase tag "marketing".
        assertEquals("marketing", started(home, CategoryActivity.class).getStringExtra("tag"));
        // five fixed rows, then the six categories once each
        assertEquals(11, list.getAdapter().getItemCount());

        EditText bar = home.findViewById(R.id.search_bar);
        bar.setText("deep work");
        // The search action starts CategoryActivity with the typed text as the tag, and the bar is
        // then emptied.
        bar.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("deep work", started(home, CategoryActivity.class).getStringExtra("tag"));
        assertEquals("", bar.getText().toString());
    }

    @Test
    public void onlySearchKeysSearchAndBackClearsTheBarBeforeLeaving() throws Exception {
        HomeActivity home = Screens.openTab(R.id.tab_search);
        EditText bar = home.findViewById(R.id.search_bar);
        bar.setText("sal");
        // IME_ACTION_NEXT is not a search, so it starts nothing and leaves "sal" in the bar.
        bar.onEditorAction(EditorInfo.IME_ACTION_NEXT);
        assertNull(shadowOf(home).getNextStartedActivity());
        assertEquals("sal", bar.getText().toString());

        // The first back press only empties a bar that has text. The second press, with the bar
        // empty, finishes the home screen.
        home.onBackPressed();
        assertEquals("", bar.getText().toString());
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    @Test
    public void comingBackToTheTabShowsTheSavedListsOnce() throws Exception {
        HomeActivity home = Screens.openTab(R.id.tab_search);
        // Waiting for row 5 ensures the categories have loaded before the tab is left.
        row((RecyclerView) home.findViewById(R.id.search_recycler), 5);

        Screens.tab(home, R.id.tab_start);
        Screens.tab(home, R.id.tab_search);
        RecyclerView list = home.findViewById(R.id.search_recycler);
        assertEquals("Marketing", text(row(list, 5), R.id.search_item_label));
        // The count is still 11 after the return, so restoring the saved categories does not
        // append them a second time.
        assertEquals(11, list.getAdapter().getItemCount());
        assertEquals("Marketing", text(row((RecyclerView) row(list, 1).findViewById(R.id.horizontal_recycler), 0),
                R.id.interest_name));
    }

    @Test
    public void interestsFetchedAfterTheSavedCategoriesShowInTheirRow() throws Exception {
        HomeActivity home = Screens.openTab(R.id.tab_search);
        // This waits until the interests first show, so they have been fetched and saved before
        // the preferences are cleared.
        row((RecyclerView) row((RecyclerView) home.findViewById(R.id.search_recycler), 1)
                .findViewById(R.id.horizontal_recycler), 0);
        // no interests kept, as after a fetch that failed
        home.getSharedPreferences("INTERESTS_SAVED", Context.MODE_PRIVATE).edit().clear().commit();

        Screens.tab(home, R.id.tab_start);
        Screens.tab(home, R.id.tab_search);
        RecyclerView list = home.findViewById(R.id.search_recycler);
        // The categories are still saved but the interests are not, yet "Marketing" appears again.
        // The interests are therefore fetched and placed in their row after the saved list shows.
        assertEquals("Marketing", text(row((RecyclerView) row(list, 1).findViewById(R.id.horizontal_recycler), 0),
                R.id.interest_name));
    }

    @Test
    public void aFailedLoadOfTheTabHidesTheLoaderAndShowsTheEmptyList() throws Exception {
        HomeActivity home = Screens.home();
        // The expired session makes the tab's load fail, so the loader hides and the empty list
        // shows.
        expireSession();
        Screens.tab(home, R.id.tab_search);
        waitFor(() -> home.findViewById(R.id.loader).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, home.findViewById(R.id.empty_list_layout).getVisibility());
    }

    @Test
    public void moreResultsAskForEachPageOnceAndAFailedPageKeepsTheList() throws Exception {
        signIn("ava", "ava-pass-1");
        // A tag of "e" yields more than one page. The first load shows 13 rows.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CategoryActivity.class).putExtra("tag", "e");
        RecyclerView rv = Screens.open(CategoryActivity.class, intent).findViewById(R.id.category_activity_recycler);
        waitFor(() -> rv.getAdapter().getItemCount() == 13);
        SearchResultsRecyclerAdapter results = (SearchResultsRecyclerAdapter) rv.getAdapter();

        // scrolling again at the end while the next page is on its way
        rv.scrollBy(0, 5000);
        rv.scrollBy(0, -1);
        // One further page brings 13 rows to 15, and the page counter reads 1. The second scroll
        // does not add a third page.
        waitFor(() -> rv.getAdapter().getItemCount() == 15 && !results.loadingMore);
        assertEquals(1, results.getCurrentPage());

        expireSession();
        rv.scrollBy(0, 5000);
        // loadingMore is already true on return from the scroll, before the failing request comes
        // back.
        assertTrue(results.loadingMore);
        waitFor(() -> !results.loadingMore);
        // After the failed page, loadingMore clears and the 15 rows already shown stay.
        assertEquals(15, rv.getAdapter().getItemCount());
    }
}
