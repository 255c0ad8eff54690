/*
 * Runs the home screen under Robolectric against the test backend. It checks that the bottom bar
 * swaps fragments in the container, that each resume reloads the signed-in account and registers
 * the push token and device id, that a failed reload keeps the stored account, and that an account
 * with an unfinished setup is sent to profile editing. The backend's storedDevices list is the
 * shared record the token tests count: one full registration adds two entries, one of kind token
 * and one of kind deviceId, so counts of 2 and 4 mean one and two registrations. Fixed sleeps
 * followed by waitFor give background calls time to land before a count is taken as final.
 */
package academy.secretentourage;

import static academy.secretentourage.Screens.home;
import static academy.secretentourage.Screens.open;
import static academy.secretentourage.Screens.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import academy.secretentourage.activities.EditProfileActivity;
import academy.secretentourage.activities.HomeActivity;
import academy.secretentourage.api.ApiClient;
import academy.secretentourage.fragments.FeaturesFragment;
import academy.secretentourage.fragments.MasterMindFragment;
import academy.secretentourage.fragments.MoreFragment;
import academy.secretentourage.fragments.ProfileFragment;
import academy.secretentourage.fragments.ResourcesFragment;
import academy.secretentourage.fragments.SearchFragment;
import academy.secretentourage.fragments.StartFragment;
import academy.secretentourage.model.User;
import academy.secretentourage.utils.UserHelper;

import android.content.Intent;
import android.provider.Settings;
import android.support.v4.app.Fragment;

import backend.Backend;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class HomeActivityTest extends AppTest {

    /**
     * The fragment now in the container view, which is what the bar has actually put on screen.
     */
    private static Fragment shown(HomeActivity home) {
        return home.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    @Test
    public void theBottomBarSwitchesTheSevenScreens() throws Exception {
        HomeActivity home = home();
        assertTrue(shown(home) instanceof FeaturesFragment);

        // tabs and screens are parallel, so clicking tabs[i] must leave screens[i] shown. The last
        // entry returns to the featured tab, so the loop also proves the way back to the first
        // screen.
        int[] tabs = {R.id.tab_start, R.id.tab_mastermind, R.id.tab_search, R.id.tab_profile,
                R.id.tab_resources, R.id.tab_more, R.id.tab_featured};
        Class<?>[] screens = {StartFragment.class, MasterMindFragment.class, SearchFragment.class,
                ProfileFragment.class, ResourcesFragment.class, MoreFragment.class, FeaturesFragment.class};
        for (int i = 0; i < tabs.length; i++) {
            home.findViewById(tabs[i]).performClick();
            waitFor(() -> true);
            assertEquals(screens[i], shown(home).getClass());
            assertTrue(shown(home).isVisible());
        }
    }

    @Test
    public void aResumeReloadsTheAccountAndSendsAChangedTokenOnce() throws Exception {
        // The unread count is set to 0 and saved, so a later 1 can only come from the reload. The
        // saved session then shows whether the reload keeps it.
        User stale = signIn("ava", "ava-pass-1");
        stale.setUnread_conversations(0);
        UserHelper.saveCurrentUser(stale);
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60789");
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        // setup runs create, start and resume; two stored entries mean the token and the device id
        // have both been sent.
        waitFor(() -> Backend.storedDevices().size() == 2);

        String token = FirebaseInstanceId.getInstance().getToken();
        JsonArray devices = Backend.storedDevices();
        // Both entries carry the user and the type, so only the first is checked for them; kind()
        // then tells the token entry from the device-id entry in any order.
        JsonObject sent = devices.get(0).getAsJsonObject();
        assertEquals(1, sent.get("user_id").getAsInt());
        assertEquals("ANDROID", sent.get("type").getAsString());
        assertEquals(token, kind(devices, "token").get("device").getAsString());
        assertEquals("a1b2c3d4e5f60789", kind(devices, "deviceId").get("device").getAsString());
        // The app records the token it sent, and the second resume relies on that record.
        waitFor(() -> token.equals(UserHelper.getPushTokenKey()));
        // the reloaded account, still with its session
        assertEquals(1, UserHelper.getCurrentUser().getUnread_conversations());
        assertEquals(stale.getSession(), UserHelper.getCurrentUser().getSession());
        // No activity was started: this account's setup is complete, so home stays.
        assertNull(shadowOf(controller.get()).getNextStartedActivity());

        // the next resume reloads again but does not resend the same token
        UserHelper.saveCurrentUser(stale);
        controller.pause().resume();
        waitFor(() -> UserHelper.getCurrentUser().getUnread_conversations() == 1);
        // The reload is done, but a token send could still be on its way. The sleep and the extra
        // wait give it time, so a count of 2 means nothing was resent.
        Thread.sleep(300);
        waitFor(() -> true);
        assertEquals(2, Backend.storedDevices().size());
    }

    /**
     * Returns the first entry of the given kind; a missing kind fails the test with that kind in
     * the message.
     */
    private static JsonObject kind(JsonArray devices, String kind) {
        for (int i = 0; i < devices.size(); i++) {
            if (devices.get(i).getAsJsonObject().get("kind").getAsString().equals(kind)) {
                return devices.get(i).getAsJsonObject();
            }
        }
        throw new AssertionError("no " + kind);
    }

    @Test
    public void anIncompleteSetupIsSentToProfileEditing() throws Exception {
        signIn("cleo", "cleo-pass-3");
        HomeActivity home = open(HomeActivity.class, null);
        // peek leaves the start queued, so started() can still take it and check it.
        waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);

        Intent edit = started(home, EditProfileActivity.class);
        assertTrue(edit.getBooleanExtra(EditProfileActivity.EXTRA_INITIAL_SETUP, false));
    }

    @Test
    public void aResumeAfterTheSessionEndedKeepsTheStoredAccount() throws Exception {
        signIn("ava", "ava-pass-1");
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        waitFor(() -> Backend.storedDevices().size() == 2);
        // Ends the session on the server while the app still holds the stored account, so the
        // reload on resume fails.
        ApiClient.getClient().logout().execute();
        controller.pause().resume();
        Thread.sleep(300);
        waitFor(() -> true);
        assertEquals("Ava Turner", UserHelper.getCurrentUser().getDisplay_name());
    }

    @Test
    public void aTokenTheServerRefusedIsSentAgainOnTheNextResume() throws Exception {
        signIn("ava", "ava-pass-1");
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        waitFor(() -> FirebaseInstanceId.getInstance().getToken().equals(UserHelper.getPushTokenKey()));
        FirebaseInstanceId.getInstance().setToken("token-after-refresh");
        controller.pause().resume();
        // the account has arrived, then the session ends before the new token goes out
        Thread.sleep(300);
        ApiClient.getClient().logout().execute();
        waitFor(() -> true);
        Thread.sleep(300);
        waitFor(() -> true);
        // Still two entries, so the send made after the logout added nothing.
        assertEquals(2, Backend.storedDevices().size());

        // With a new session, the next resume sends again, because the refused token was not
        // recorded as sent. That makes four entries, one of them holding the refreshed token.
        signIn("ava", "ava-pass-1");
        controller.pause().resume();
        waitFor(() -> Backend.storedDevices().size() == 4);
        assertTrue(Backend.storedDevices().toString().contains("\"token-after-refresh\""));
    }
}
