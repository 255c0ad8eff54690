/*
 * Tests for the resources tab, whose list interleaves group-title rows with resource rows. A tap
 * on a title starts nothing. A tap on a resource opens a detail screen, and that screen's button
 * opens the resource's web page. The tests also check that a holder first bound as a title is
 * fully reset when rebound to a resource, and that a failed load shows the empty list and is
 * fetched again on the next visit.
 */
package academy.secretentourage;

import static academy.secretentourage.Screens.open;
import static academy.secretentourage.Screens.row;
import static academy.secretentourage.Screens.started;
import static academy.secretentourage.Screens.tab;
import static academy.secretentourage.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import academy.secretentourage.activities.HomeActivity;
import academy.secretentourage.activities.ResourceDetailActivity;
import academy.secretentourage.activities.WebViewActivity;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Test;

public class ResourcesTest extends AppTest {

    @Test
    public void resourcesShowInTheirGroupsAndADetailLinksToItsPage() throws Exception {
        HomeActivity home = Screens.openTab(R.id.tab_resources);
        RecyclerView list = home.findViewById(R.id.resources_recycler);

        // eleven group titles, each above its resources (thirteen in all)
        View firstGroup = row(list, 0);
        assertEquals("Email & Marketing", text(firstGroup, R.id.resource_label));
        // Row 3 is the second title, so the first group holds rows 1 and 2. Row 22, the last
        // title, leaves index 23 as the final row of 24.
        assertEquals("Payments", text(row(list, 3), R.id.resource_label));
        assertEquals("App Building", text(row(list, 22), R.id.resource_label));
        assertEquals(24, list.getAdapter().getItemCount());
        row(list, 0).performClick();
        // A title row's click starts no activity at all.
        assertNull(shadowOf(home).getNextStartedActivity());

        row(list, 2).performClick();
        // The detail screen is built from the very intent the home screen started, so it reads the
        // extras the app actually sent.
        ResourceDetailActivity detail = open(ResourceDetailActivity.class, started(home, ResourceDetailActivity.class));
        assertEquals("Newsletter Templates", text(detail, R.id.resource_tb_title));
        assertEquals("Ready-made layouts for weekly emails.", text(detail, R.id.resource_detail_text));
        detail.findViewById(R.id.resource_detail_button).performClick();
        // The detail button passes its page address under EXTRA_URL to WebViewActivity.
        assertEquals("https://www.example.org/resources/newsletter-templates",
                started(detail, WebViewActivity.class).getStringExtra(WebViewActivity.EXTRA_URL));
    }

    @Test
    public void eachResourceRowShowsItsHeaderAlsoInAHolderThatShowedATitle() throws Exception {
        HomeActivity home = Screens.openTab(R.id.tab_resources);
        RecyclerView list = home.findViewById(R.id.resources_recycler);
        assertEquals("Email Marketing Starter Kit", text(row(list, 1), R.id.resource_label));
        assertEquals("Newsletter Templates", text(row(list, 2), R.id.resource_label));

        // the title's holder bound again to a resource, as a recycled holder is
        RecyclerView.ViewHolder title = Screens.holder(list, 0);
        // Binding position 1 into row 0's title holder mimics a recycled holder. The assertions
        // then require the resource row's height and a visible image and arrow.
        list.getAdapter().bindViewHolder(title, 1);
        assertEquals("Email Marketing Starter Kit", text(title.itemView, R.id.resource_label));
        assertEquals(row(list, 1).getLayoutParams().height, title.itemView.getLayoutParams().height);
        assertEquals(View.VISIBLE, title.itemView.findViewById(R.id.resource_image).getVisibility());
        assertEquals(View.VISIBLE, title.itemView.findViewById(R.id.resource_arrow).getVisibility());
    }

    @Test
    public void aFailedLoadShowsTheEmptyListAndIsFetchedAgainOnTheNextVisit() throws Exception {
        HomeActivity home = Screens.home();
        // The session is expired before the tab is opened, so the tab's first load fails.
        expireSession();
        tab(home, R.id.tab_resources);
        // The empty layout is checked only after the loader is gone, which marks the end of the
        // failed load.
        waitFor(() -> home.findViewById(R.id.loader).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, home.findViewById(R.id.empty_list_layout).getVisibility());

        // Once ava signs in again, leaving the tab and returning brings the full list back, up to
        // the last title at row 22.
        signIn("ava", "ava-pass-1");
        tab(home, R.id.tab_more);
        tab(home, R.id.tab_resources);
        assertEquals("App Building", text(row((RecyclerView) home.findViewById(R.id.resources_recycler), 22),
                R.id.resource_label));
    }
}
