/*
 * Robolectric tests for EpisodeActivity, the screen opened with an "episode" or a "mastermind"
 * extra. It shows the title, description, bulleted lessons and an about section, and plays the
 * video whose address it requests. The tests cover normal playback, an id the server does not
 * know, a missing extra, a refused address request, and back leaving fullscreen before closing.
 * firstEpisode reads page 0 from the API so that the extra carries the server's own values.
 */
package academy.secretentourage;

import static academy.secretentourage.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import academy.secretentourage.activities.EpisodeActivity;
import academy.secretentourage.api.ApiClient;
import academy.secretentourage.model.Episode;
import academy.secretentourage.model.Mastermind;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.universalvideoview.UniversalVideoView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

public class EpisodeActivityTest extends AppTest {

    private static EpisodeActivity open(Episode episode) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EpisodeActivity.class);
        // A null episode leaves the extra out entirely, which is the case where the screen closes
        // with an error toast.
        if (episode != null) {
            intent.putExtra("episode", episode);
        }
        return Screens.open(EpisodeActivity.class, intent);
    }

    private static Episode firstEpisode() throws Exception {
        // Takes the first episode object from page 0 and turns it into an Episode with Gson, so
        // its fields are filled from the server's JSON names.
        JsonObject first = ApiClient.getClient().getEpisodes(0).execute().body().getAsJsonObject()
                .getAsJsonArray("episodes").get(0).getAsJsonObject();
        return new Gson().fromJson(first, Episode.class);
    }

    @Test
    public void anEpisodeShowsItsLessonsAboutAndPlaysItsVideo() throws Exception {
        signIn("ava", "ava-pass-1");
        EpisodeActivity activity = open(firstEpisode());
        ShadowVideoView video = shadowOf((VideoView) activity.findViewById(R.id.episode_video));
        // The video address arrives through a request, so the shadow getting a URI is the sign
        // that the screen is ready.
        waitFor(() -> video.getVideoURIString() != null);

        assertEquals("Finding Your First Customers", text(activity, R.id.episode_title));
        assertEquals("Where the first hundred buyers come from.", text(activity, R.id.episode_desc));
        // Each lesson becomes a bullet line followed by a newline, a space and another newline,
        // and the last lesson is included in that.
        assertEquals("• Lesson 1.1: start small\n \n• Lesson 1.2: measure what matters\n \n"
                + "• Lesson 1.3: repeat what works\n \n", text(activity, R.id.episode_content));
        LinearLayout content = activity.findViewById(R.id.scrollview_ll);
        // Children 1 and 2 of the scroll layout are the "About" heading and its text.
        assertEquals("About", ((TextView) content.getChildAt(1)).getText().toString());
        assertEquals("In this episode: where the first hundred buyers come from.",
                ((TextView) content.getChildAt(2)).getText().toString());

        assertEquals("http://127.0.0.1/videos/3001.mp4", video.getVideoURIString());
        // The screen starts playback itself once the address arrives.
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
    }

    @Test
    public void anUnknownEpisodePlaysNothingAndNoEpisodeCloses() throws Exception {
        signIn("ava", "ava-pass-1");
        JsonObject unknown = new JsonObject();
        // Building the JSON and parsing it fills the model's ID field without a constructor. The
        // server does not know this id, so no address comes back.
        unknown.addProperty("ID", 999);
        unknown.addProperty("header", "Gone");
        unknown.addProperty("lessons", "Only one");
        EpisodeActivity activity = open(new Gson().fromJson(unknown, Episode.class));
        // With no address coming there is nothing to wait for, so the test sleeps and then lets
        // pending work run.
        Thread.sleep(500);
        waitFor(() -> true);
        assertNull(shadowOf((VideoView) activity.findViewById(R.id.episode_video)).getVideoURIString());
        assertEquals("• Only one\n \n", text(activity, R.id.episode_content));
        assertFalse(activity.isFinishing());

        // Without any extra, the screen finishes at once and shows the generic error toast.
        EpisodeActivity empty = open(null);
        assertTrue(empty.isFinishing());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.error_oops), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFailedVideoRequestPlaysNothing() throws Exception {
        // not signed in: each video address request answers 401
        Gson gson = new Gson();
        EpisodeActivity episode = open(gson.fromJson("{\"ID\":101,\"lessons\":\"One\"}", Episode.class));
        // The "recommended" extra carries the whole mastermind list as raw JSON, while the
        // "mastermind" extra is its first entry parsed into a Mastermind.
        String masterminds = "[{\"header\":\"Scaling\",\"vimeo_id\":4001},{\"header\":\"Hiring\",\"vimeo_id\":4002}]";
        EpisodeActivity mastermind = Screens.open(EpisodeActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                EpisodeActivity.class).putExtra("mastermind", gson.fromJson(masterminds, Mastermind[].class)[0])
                .putExtra("recommended", masterminds));
        Thread.sleep(500);
        waitFor(() -> true);
        for (EpisodeActivity activity : new EpisodeActivity[] {episode, mastermind}) {
            // Neither screen closes on the refused request; both simply have no video.
            assertNull(shadowOf((VideoView) activity.findViewById(R.id.episode_video)).getVideoURIString());
            assertFalse(activity.isFinishing());
        }
    }

    @Test
    public void backFirstLeavesFullscreen() throws Exception {
        signIn("ava", "ava-pass-1");
        EpisodeActivity activity = open(firstEpisode());
        View video = activity.findViewById(R.id.video_container);
        // The inline height is read before going fullscreen, so the test can check that leaving
        // fullscreen restores it.
        int height = video.getHeight();
        assertTrue(height > 0);

        ((UniversalVideoView) activity.findViewById(R.id.episode_video)).setFullscreen(true);
        assertEquals(View.GONE, activity.findViewById(R.id.belowVideo).getVisibility());
        assertFalse(activity.getSupportActionBar().isShowing());

        // The first back only leaves fullscreen: the area below the video, the action bar and the
        // original height all come back and the screen stays open. The second back finishes it.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.belowVideo).getVisibility());
        assertTrue(activity.getSupportActionBar().isShowing());
        assertEquals(height, video.getLayoutParams().height);

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
