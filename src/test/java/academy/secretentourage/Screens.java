package academy.secretentourage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import academy.secretentourage.activities.HomeActivity;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.VideoView;

import backend.Backend;

import java.io.File;

import org.robolectric.Robolectric;

/** What a user does on the screens the tests share: open a screen or tab, find a row, read a text. */
final class Screens {

    private Screens() {
    }

    /** Where the S3 stand-in's uploads are addressed. */
    static final String S3 = "https://s3.amazonaws.com/app-uploads/";

    /** Signs ava in and opens the home screen. */
    static HomeActivity home() throws Exception {
        AppTest.signIn("ava", "ava-pass-1");
        return open(HomeActivity.class, null);
    }

    /** Signs ava in, opens the home screen and taps the bottom-bar tab with this id. */
    static HomeActivity openTab(int tabId) throws Exception {
        HomeActivity home = home();
        tab(home, tabId);
        return home;
    }

    /** Taps a bottom-bar tab and lets the fragment switch happen. */
    static void tab(HomeActivity home, int tabId) {
        home.findViewById(tabId).performClick();
        AppTest.waitFor(() -> true);
    }

    /** The holder of the row at this position once the list shows it (scrolled to, laid out, loaded). */
    static RecyclerView.ViewHolder holder(RecyclerView list, int position) {
        // scrolled again on each try: a layout before the rows arrive drops a pending scroll
        AppTest.waitFor(() -> {
            list.scrollToPosition(position);
            return list.findViewHolderForAdapterPosition(position) != null;
        });
        return list.findViewHolderForAdapterPosition(position);
    }

    static View row(RecyclerView list, int position) {
        return holder(list, position).itemView;
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** The message a dialog shows. */
    static String message(Dialog dialog) {
        return text(dialog.getWindow().getDecorView(), android.R.id.message);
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

    /** Starts the activity the app asked for with this intent (null: the one Robolectric makes). */
    static <T extends Activity> T open(Class<T> activity, Intent intent) {
        return Robolectric.buildActivity(activity, intent).setup().get();
    }

    /** The bytes the S3 stand-in holds for an uploaded file's URL. */
    static byte[] s3(String url) {
        assertTrue(url, url.startsWith(S3));
        return Backend.s3Object("app-uploads", url.substring(S3.length()));
    }

    /** A camera app that answers this capture action, and the media store that scans the file it names. */
    static void camera(Activity activity, String action) {
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.name = "com.example.camera.Capture";
        camera.activityInfo.applicationInfo = new ApplicationInfo();
        camera.activityInfo.packageName = camera.activityInfo.applicationInfo.packageName = "com.example.camera";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(action), camera);
        // the platform has the device's media store scan the file a capture intent names
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
    }

    /** The device's media store, as far as a scan of a file goes; it names the file by its path. */
    public static class MediaScanner extends ContentProvider {
        @Override
        public Bundle call(String method, String path, Bundle extras) {
            Bundle scanned = new Bundle();
            scanned.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
            return scanned;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
