package academy.secretentourage;

import static org.robolectric.Shadows.shadowOf;

import academy.secretentourage.api.ApiClient;
import academy.secretentourage.model.User;
import academy.secretentourage.utils.UserHelper;

import android.os.Looper;

import backend.Backend;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Base of the app's tests: one backend stand-in for the whole run, the settings that point the
 * app at it, and a wait that lets the main looper deliver Retrofit's callbacks.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    static {
        // Retrofit calls back on the main looper only on an Android VM, which it tells by java.vm.name
        System.setProperty("java.vm.name", "Dalvik");
        if (System.getProperty("api.url") == null) {
            System.setProperty("api.url", Backend.start());
            System.setProperty("pusher.host", "127.0.0.1");
            System.setProperty("pusher.port", String.valueOf(Backend.getPusherPort()));
            System.setProperty("s3.endpoint", Backend.getS3Endpoint());
        }
    }

    @Before
    public void resetBackend() {
        Backend.reset();
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Stores a session the backend doesn't know, so that it refuses every call the app makes. */
    protected static void expireSession() {
        User user = UserHelper.getCurrentUser();
        user.setSession("session=expired");
        UserHelper.saveCurrentUser(user);
    }

    /** Signs in through the API as the app does and stores the account with its session. */
    protected static User signIn(String username, String password) throws IOException {
        ApiClient.getClient().signIn(username, password).execute();
        User user = ApiClient.getClient().loadMyAccount().execute().body();
        user.setSession(UserHelper.getCurrentUser().getSession());
        UserHelper.saveCurrentUser(user);
        return user;
    }
}
