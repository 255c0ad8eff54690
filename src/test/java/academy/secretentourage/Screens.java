package academy.secretentourage;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import academy.secretentourage.activities.HomeActivity;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.VideoView;

import org.robolectric.Robolectric;

/** What a user does on the screens the tab tests share: open a tab, find a row, read a text. */
final class Screens {

    private Screens() {
    }

    /** Signs ava in, opens the home screen and taps the bottom-bar tab with this id. */
    static HomeActivity openTab(int tabId) throws Exception {
        AppTest.signIn("ava", "ava-pass-1");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        tab(home, tabId);
        return home;
    }

    /** Taps a bottom-bar tab and lets the fragment switch happen. */
    static void tab(HomeActivity home, int tabId) {
        home.findViewById(tabId).performClick();
        AppTest.waitFor(() -> true);
    }

    /** The row at this position once the list shows it (scrolled to, laid out, loaded). */
    static View row(RecyclerView list, int position) {
        // scrolled again on each try: a layout before the rows arrive drops a pending scroll
        AppTest.waitFor(() -> {
            list.scrollToPosition(position);
            return list.findViewHolderForAdapterPosition(position) != null;
        });
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** The address the video view of this id plays, once it has one. */
    static String video(Activity activity, int id) {
        VideoView view = activity.findViewById(id);
        AppTest.waitFor(() -> shadowOf(view).getVideoURIString() != null);
        return shadowOf(view).getVideoURIString();
    }

    /** The next activity started from this one, asserted to be of this class. */
    static Intent started(Activity from, Class<?> activity) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(activity.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Records the page the WebView shows in its history, as a real WebView does once it loads. */
    static void loaded(WebView page) {
        shadowOf(page).pushEntryToHistory(shadowOf(page).getLastLoadedUrl());
    }

    /** A tap on a link in the page: the app's client handles it, then the page loads. */
    static void follow(WebView page, String link) {
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, link);
        loaded(page);
    }

    /** Starts the activity the app asked for with this intent. */
    static <T extends Activity> T open(Class<T> activity, Intent intent) {
        return Robolectric.buildActivity(activity, intent).setup().get();
    }
}
