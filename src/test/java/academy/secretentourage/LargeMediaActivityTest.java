/*
 * Opens the full-size media screen with the extras a chat message tap would pass, and checks both
 * modes. An image shows only the image view, while a video hides it, loads its URL into the player
 * and starts. The second test follows a video through pause and resume, where playback must pick
 * up at the paused position. It then goes into fullscreen, where the first back press only leaves
 * fullscreen and the second closes the screen.
 */
package academy.secretentourage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import academy.secretentourage.activities.LargeMediaActivity;

import android.content.Intent;
import android.view.View;
import android.widget.VideoView;

import com.universalvideoview.UniversalVideoView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowVideoView;

public class LargeMediaActivityTest extends AppTest {

    private static final String VIDEO = "https://s3.amazonaws.com/app-uploads/1700000000000VID_1.mp4";

    /** Opens the media as a tapped chat message does. */
    private static ActivityController<LargeMediaActivity> show(String url, boolean video) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LargeMediaActivity.class)
                .putExtra("MEDIA_URL", url).putExtra("IS_VIDEO", video);
        return Robolectric.buildActivity(LargeMediaActivity.class, intent).setup();
    }

    @Test
    public void anImageShowsAloneAndAVideoPlaysItsUrl() {
        LargeMediaActivity image = show("http://127.0.0.1/images/uploads/label.jpg", false).get();
        assertEquals(View.VISIBLE, image.findViewById(R.id.big_imageview).getVisibility());
        assertEquals(View.GONE, image.findViewById(R.id.big_video_container).getVisibility());

        LargeMediaActivity video = show(VIDEO, true).get();
        assertEquals(View.GONE, video.findViewById(R.id.big_imageview).getVisibility());
        ShadowVideoView player = shadowOf((VideoView) video.findViewById(R.id.big_video));
        assertEquals(VIDEO, player.getVideoURIString());
        assertEquals(ShadowVideoView.START, player.getCurrentVideoState());
    }

    @Test
    public void playbackResumesWhereItPausedAndBackLeavesFullscreenFirst() {
        ActivityController<LargeMediaActivity> controller = show(VIDEO, true);
        LargeMediaActivity screen = controller.get();
        UniversalVideoView video = screen.findViewById(R.id.big_video);
        // Moves playback to 1500 ms, so the resume check can tell a kept position from a restart
        // at 0.
        video.seekTo(1500);

        controller.pause();
        assertEquals(ShadowVideoView.PAUSE, shadowOf(video).getCurrentVideoState());
        controller.resume();
        assertEquals(1500, video.getCurrentPosition());
        assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());

        video.setFullscreen(true);
        assertFalse(screen.getSupportActionBar().isShowing());
        // Fullscreen takes the first back press: the action bar returns and the activity stays
        // open.
        screen.onBackPressed();
        assertTrue(screen.getSupportActionBar().isShowing());
        assertFalse(screen.isFinishing());
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
    }
}
