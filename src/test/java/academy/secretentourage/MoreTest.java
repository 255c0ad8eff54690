/*
 * Walks the More tab's rows by position. Link rows open the web view screen with their label as
 * title and their address, and a separator row starts nothing. The sign-out row closes home and
 * clears the stored session, so the sign-in form shows again.
 */
package academy.secretentourage;

import static academy.secretentourage.Screens.open;
import static academy.secretentourage.Screens.row;
import static academy.secretentourage.Screens.started;
import static academy.secretentourage.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import academy.secretentourage.activities.HomeActivity;
import academy.secretentourage.activities.SignInActivity;
import academy.secretentourage.activities.WebViewActivity;
import academy.secretentourage.utils.UserHelper;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Test;

public class MoreTest extends AppTest {

    @Test
    public void linksOpenTheirPageUnderTheirTitleAndSignOutForgetsTheUser() throws Exception {
        HomeActivity home = Screens.openTab(R.id.tab_more);
        RecyclerView list = home.findViewById(R.id.more_recycler);

        View courses = row(list, 2);
        assertEquals("Courses", text(courses, R.id.more_label));
        courses.performClick();
        Intent page = started(home, WebViewActivity.class);
        assertEquals("Courses", page.getStringExtra(WebViewActivity.EXTRA_TITLE));
        // These extras are what the web view screen reads; the title is the row's own label.
        assertEquals("http://www.brand.example/courses", page.getStringExtra(WebViewActivity.EXTRA_URL));
        View about = row(list, 6);
        assertEquals("About Secret Entourage", text(about, R.id.more_label));
        about.performClick();
        assertEquals("About Secret Entourage", started(home, WebViewActivity.class).getStringExtra(WebViewActivity.EXTRA_TITLE));
        // a separator does nothing
        row(list, 5).performClick();
        assertNull(shadowOf(home).getNextStartedActivity());
        assertFalse(home.isFinishing());

        // Row positions are fixed by the list's content, so a change to the menu order moves these
        // indexes.
        View signOut = row(list, 12);
        assertEquals("Sign out", text(signOut, R.id.more_label));
        signOut.performClick();
        assertTrue(home.isFinishing());
        // The stored user object remains; only its session is gone.
        assertNull(UserHelper.getCurrentUser().getSession());
        // the app opens on the sign-in form again
        SignInActivity signIn = open(SignInActivity.class, null);
        assertFalse(signIn.isFinishing());
        // With no session left, the sign-in activity stays open and shows its form.
        assertEquals(View.VISIBLE, signIn.findViewById(R.id.login_container).getVisibility());
    }
}
