package academy.secretentourage;

import static academy.secretentourage.Screens.open;
import static academy.secretentourage.Screens.row;
import static academy.secretentourage.Screens.started;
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
        assertEquals("Payments", text(row(list, 3), R.id.resource_label));
        assertEquals("App Building", text(row(list, 22), R.id.resource_label));
        assertEquals(24, list.getAdapter().getItemCount());
        row(list, 0).performClick();
        assertNull(shadowOf(home).getNextStartedActivity());

        row(list, 2).performClick();
        ResourceDetailActivity detail = open(ResourceDetailActivity.class, started(home, ResourceDetailActivity.class));
        assertEquals("Newsletter Templates", text(detail, R.id.resource_tb_title));
        assertEquals("Ready-made layouts for weekly emails.", text(detail, R.id.resource_detail_text));
        detail.findViewById(R.id.resource_detail_button).performClick();
        assertEquals("https://www.example.org/resources/newsletter-templates",
                started(detail, WebViewActivity.class).getStringExtra(WebViewActivity.EXTRA_URL));
    }
}
