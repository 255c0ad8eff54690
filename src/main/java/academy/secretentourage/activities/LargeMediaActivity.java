/*
 * Displays one media item from a URL passed as an intent extra, either as a video or as an image,
 * depending on a boolean flag. Without the URL extra the screen finishes at once. In video mode
 * the image view is hidden and playback starts immediately. In image mode the video container is
 * hidden and Picasso loads the picture. Fullscreen switching, seek saving and back handling work
 * as in the episode player.
 */
package academy.secretentourage.activities;

import academy.secretentourage.R;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.universalvideoview.UniversalMediaController;
import com.universalvideoview.UniversalVideoView;

public class LargeMediaActivity extends BaseActivity implements UniversalVideoView.VideoViewCallback
{

    /**
     * Intent extra keys: MEDIA_URL holds the address as a string, and IS_VIDEO selects video mode.
     */
    public static final String MEDIA_URL = "MEDIA_URL";
    public static final String IS_VIDEO = "IS_VIDEO";

    private ImageView imageView;

    private Uri videoURI;
    private Toolbar toolbar;

    private boolean isFullscreen;
    private UniversalVideoView videoView;
    private UniversalMediaController videoController;
    private FrameLayout videoContainer;
    private int cachedHeight = 0, mSeekPosition = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media);

        Intent data = getIntent();
        if(data != null && data.hasExtra(MEDIA_URL))
        {
            toolbar = findViewById(R.id.big_media_toolbar);

            videoView = findViewById(R.id.big_video);
            videoController = findViewById(R.id.big_video_controller);
            videoContainer = findViewById(R.id.big_video_container);
            imageView = findViewById(R.id.big_imageview);

            videoView.setVideoViewCallback(this);

            if(toolbar != null)
            {
                setSupportActionBar(toolbar);
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setDisplayShowTitleEnabled(false);
                getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_arrow_back);
            }

            // The flag defaults to false, so an intent without it is shown as an image.
            if(data.getBooleanExtra(IS_VIDEO, false))
            {
                imageView.setVisibility(View.GONE);

                videoURI = Uri.parse(data.getStringExtra(MEDIA_URL));
                videoView.setVideoURI(videoURI);
                videoView.start();

                videoView.setMediaController(videoController);
            }

            else
            {
                videoContainer.setVisibility(View.GONE);

                Picasso.with(this).load(data.getStringExtra(MEDIA_URL)).into(imageView);
            }
        }

        else
        {
            finish();
        }
    }

    @Override
    public void onBufferingStart(MediaPlayer mediaPlayer)
    {

    }

    @Override
    public void onBufferingEnd(MediaPlayer mediaPlayer)
    {

    }

    public void onResume()
    {
        super.onResume();

        // The saved position is 0 the first time, so a video starts from the beginning.
        videoView.seekTo(mSeekPosition);
        videoView.start();
    }

    protected void onPause()
    {
        super.onPause();

        // Saved before pausing so the next resume continues from the same spot.
        mSeekPosition = videoView.getCurrentPosition();
        videoView.pause();
    }

    @Override
    public void onStart(MediaPlayer mediaPlayer)
    {

    }

    @Override
    public void onPause(MediaPlayer mediaPlayer)
    {

    }

    @Override
    public void onScaleChange(boolean isFullscreen)
    {
        this.isFullscreen = isFullscreen;

        if(isFullscreen)
        {
            // remember the normal height so it can be restored
            if(cachedHeight == 0)
            {
                cachedHeight = videoContainer.getHeight();
            }

            ViewGroup.LayoutParams layoutParams = videoContainer.getLayoutParams();
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            videoContainer.setLayoutParams(layoutParams);

            getSupportActionBar().hide();
        }

        else
        {
            ViewGroup.LayoutParams layoutParams = videoContainer.getLayoutParams();
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = cachedHeight;
            videoContainer.setLayoutParams(layoutParams);

            getSupportActionBar().show();
        }
    }

    @Override
    public void onBackPressed()
    {
        if(isFullscreen)
        {
            // In fullscreen, back only leaves fullscreen; the screen closes on a later press.
            videoView.setFullscreen(false);
        }

        else
        {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Handle item selection
        switch(item.getItemId())
        {
            case android.R.id.home:
                // Routed through onBackPressed so the up arrow also leaves fullscreen first.
                onBackPressed();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
