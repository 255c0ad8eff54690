/*
 * Tests for the sign-in screen, opened through the package manager's launch intent, which is
 * asserted to resolve to SignInActivity. The type helper fills the username, focuses and fills the
 * password, and taps sign-in. The cases cover blank input, a good and a wrong password, a stored
 * session that skips the screen, a stored user with no session that stays, and the sign-up link
 * that opens a web page. Toasts, the started activity and the stored user's session show each
 * outcome.
 */
package academy.secretentourage;

import static academy.secretentourage.Screens.open;
import static academy.secretentourage.Screens.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import academy.secretentourage.activities.HomeActivity;
import academy.secretentourage.activities.SignInActivity;
import academy.secretentourage.activities.WebViewActivity;
import academy.secretentourage.api.ApiClient;
import academy.secretentourage.model.User;
import academy.secretentourage.utils.UserHelper;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class SignInActivityTest extends AppTest {

    private SignInActivity launch() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // This ties the app's launcher entry to SignInActivity rather than opening that class
        // directly.
        assertEquals(SignInActivity.class.getName(), launch.getComponent().getClassName());
        return open(SignInActivity.class, launch);
    }

    private static void type(Activity activity, String username, String password) {
        ((EditText) activity.findViewById(R.id.signin_username)).setText(username);
        EditText passwordView = activity.findViewById(R.id.signin_password);
        // Robolectric keeps the focus the app reads apart from the views' focus
        shadowOf(activity).setCurrentFocus(passwordView);
        passwordView.setText(password);
        activity.findViewById(R.id.signin_btn).performClick();
    }

    @Test
    public void anEmptyFieldToastsAndSendsNothing() throws Exception {
        SignInActivity activity = launch();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.login_container).getVisibility());

        // A password of only spaces is handled like an empty field and gets the local toast.
        type(activity, "ava", "  ");
        // a request would answer within this time with a toast of its own
        Thread.sleep(500);
        // Work queued on the main thread runs here, so any later toast would already be counted.
        waitFor(() -> true);

        // Exactly one toast appears, the local one, so no request answered with a toast of its
        // own.
        assertEquals(1, ShadowToast.shownToastCount());

        assertEquals("Need username and password", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, activity.findViewById(R.id.loading_container).getVisibility());
        // A null session on the stored user means nothing was signed in.
        assertNull(UserHelper.getCurrentUser().getSession());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aSeedUserSignsInAndKeepsTheSession() throws Exception {
        SignInActivity activity = launch();
        type(activity, "ava", "ava-pass-1");
        waitFor(activity::isFinishing);

        started(activity, HomeActivity.class);
        // The account call made through ApiClient succeeds on the kept session and returns id 1
        // for ava.
        assertEquals(1, ApiClient.getClient().loadMyAccount().execute().body().getId());
    }

    @Test
    public void aWrongPasswordToastsTheServersMessage() throws Exception {
        SignInActivity activity = launch();
        type(activity, "ava", "wrong");
        waitFor(() -> ShadowToast.getLatestToast() != null);

        // The toast shows the server's own message text.
        assertEquals("Wrong username or password", ShadowToast.getTextOfLatestToast());
        assertNull(UserHelper.getCurrentUser().getSession());
    }

    @Test
    public void aStoredSessionSkipsSignIn() throws Exception {
        signIn("ava", "ava-pass-1");
        SignInActivity activity = launch();

        assertTrue(activity.isFinishing());
        Intent home = started(activity, HomeActivity.class);
        // The mask checks only the CLEAR_TOP bit of the flags, so other flags on the intent do not
        // matter.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }

    @Test
    public void aStoredUserWithoutASessionStays() throws Exception {
        User user = signIn("ava", "ava-pass-1");
        // The user is saved again with a null session, and launch then treats it as signed out.
        user.setSession(null);
        UserHelper.saveCurrentUser(user);
        SignInActivity activity = launch();

        assertFalse(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.login_container).getVisibility());
    }

    @Test
    public void theSignUpLinkOpensTheWebPage() throws Exception {
        SignInActivity activity = launch();
        activity.findViewById(R.id.signup_btn).performClick();

        Intent web = started(activity, WebViewActivity.class);
        assertEquals("https://www.signup.example/join", web.getStringExtra(WebViewActivity.EXTRA_URL));
        // Sign-up passes no EXTRA_TITLE, only the address.
        assertNull(web.getStringExtra(WebViewActivity.EXTRA_TITLE));
        WebViewActivity page = open(WebViewActivity.class, web);
        // WebViewActivity loads the address it was given under EXTRA_URL.
        assertEquals("https://www.signup.example/join", shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
    }
}
