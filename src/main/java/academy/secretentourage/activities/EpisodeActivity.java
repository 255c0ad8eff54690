/*
 * Shows one of two screens depending on the launching intent: an episode (video, title,
 * description, bullet list of lessons and an about section) or a mastermind detail (video, large
 * title and a list of the other recommended masterminds). If neither extra is present, it shows an
 * error toast and finishes. In both modes the video address is fetched from the API in the
 * background, and playback starts only when the response reports success. Choosing a recommended
 * mastermind opens nothing here: it hands the choice back to the caller as a result and finishes.
 * Fullscreen state, the cached container height and the saved seek position are shared by the
 * layout listener, onScaleChange, onPause/onResume and the back handling.
 */
package academy.secretentourage.activities;

import academy.secretentourage.R;
import academy.secretentourage.adapters.MastermindRecyclerAdapter;
import academy.secretentourage.api.ApiClient;
import academy.secretentourage.listeners.OnItemClickListener;
import academy.secretentourage.model.Episode;
import academy.secretentourage.model.Mastermind;
import academy.secretentourage.utils.BaseCallback;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.universalvideoview.UniversalMediaController;
import com.universalvideoview.UniversalVideoView;

import java.lang.reflect.Type;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class EpisodeActivity extends BaseActivity implements UniversalVideoView.VideoViewCallback, OnItemClickListener
{

    private TextView titleView, titleViewBig, descView, scrollableTextView;
    private RecyclerView episodeRecycler;
    private ScrollView episodeScrollView;
    private Mastermind mMastermind;
    private Episode mEpisode;

    private UniversalMediaController videoController;
    private FrameLayout mVideoLayout;
    private RelativeLayout mBottomLayout;

    private UniversalVideoView videoView;

    private Uri videoURI;

    /**
     * cachedHeight is the normal height of the video container and stays 0 until it is first
     * measured; it is restored when leaving fullscreen. mSeekPosition holds the playback position
     * saved in onPause and starts at 0.
     */
    private int cachedHeight = 0, mSeekPosition = 0;
    /**
     * Mirrors the last onScaleChange value, so back presses can leave fullscreen first.
     */
    private boolean isFullscreen;

    private Toolbar toolbar;

    private MastermindRecyclerAdapter episodeAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_episode);

        Intent data = getIntent();

        toolbar = findViewById(R.id.episode_toolbar);
        if(toolbar != null)
        {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        titleViewBig = findViewById(R.id.episode_title_big);
        titleView = findViewById(R.id.episode_title);
        descView = findViewById(R.id.episode_desc);
        scrollableTextView = findViewById(R.id.episode_content);

        videoView = findViewById(R.id.episode_video);
        videoController = findViewById(R.id.episode_controller);

        mVideoLayout = findViewById(R.id.video_container);
        mBottomLayout = findViewById(R.id.belowVideo);


        episodeScrollView = findViewById(R.id.episode_scrollview);
        episodeRecycler = findViewById(R.id.episode_recyclerview);

        // Registered before any URI is set, so scale changes reach onScaleChange from the first
        // playback onward.
        videoView.setVideoViewCallback(this);

        if(data != null && data.hasExtra("episode"))
        {
            // show as episode

            mEpisode = (Episode) data.getSerializableExtra("episode");

            // Asynchronous: the texts below are filled at once while the URL arrives later. Only a
            // successful HTTP response whose body has success true sets and starts the video; in
            // every other case the player stays empty.
            ApiClient.getClient().getVimeoURL(mEpisode.getId()).enqueue(new BaseCallback()
            {
                @Override
                public void onResponse(Call<JsonElement> call, Response<JsonElement> response)
                {
                    if(response.isSuccessful())
                    {
                        JsonObject res = response.body().getAsJsonObject();

                        if(res.get("success").getAsBoolean())
                        {
                            videoURI = Uri.parse(res.get("vimeo_url").getAsString());
                            videoView.setVideoURI(videoURI);
                            videoView.start();
                        }
                    }
                }
            });

            titleView.setText(mEpisode.getHeader());
            descView.setText(mEpisode.getDetail());

            // Never removed, so it runs on every layout pass. It records only while cachedHeight
            // is 0, so a zero measurement is retried and later fullscreen layouts at MATCH_PARENT
            // never overwrite the normal height.
            getWindow().getDecorView().getRootView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
            {
                @Override
                public void onGlobalLayout()
                {
                    if(cachedHeight == 0)
                    {
                        cachedHeight = mVideoLayout.getHeight();
                    }
                }
            });

            // Each newline-separated lesson becomes a bullet followed by a blank line; for "A\nB"
            // the text is "• A\n \n• B\n \n". An empty lessons string still yields one bullet with
            // no text, because splitting "" gives one empty element.
            String[] lessons = mEpisode.getLessons().split("\n");
            StringBuilder contentString = new StringBuilder();

            for(int i = 0; i < lessons.length; i++)
            {
                contentString.append("• " + lessons[i] + "\n \n");
            }

            // Built in code and appended after whatever scrollview_ll already holds, so the about
            // section appears below the lessons.
            TextView about_title = new TextView(this);
            TextView about_content = new TextView(this);

            about_title.setText(R.string.about);
            about_title.setPadding((int) getResources().getDimension(R.dimen.padding_tiny), 0, 0, (int) getResources().getDimension(R.dimen.activity_vertical_margin));
            about_title.setTextAppearance(this, R.style.HeaderTextStyle);

            about_content.setTextColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
            about_content.setPadding((int) getResources().getDimension(R.dimen.padding_smaller),0,0,0);

            scrollableTextView.setText(contentString.toString());
            scrollableTextView.setPadding((int) getResources().getDimension(R.dimen.padding_smaller), 0, 0, 0);

            LinearLayout ll = findViewById(R.id.scrollview_ll);
            ll.addView(about_title);
            ll.addView(about_content);

            about_content.setText(mEpisode.getAbout());
        }

        else if(data != null && data.hasExtra("mastermind"))
        {
            // show as mastermind detail

            mMastermind = (Mastermind) data.getSerializableExtra("mastermind");

            // Swaps the scrolling episode text for the recommendation list.
            episodeScrollView.setVisibility(View.GONE);
            episodeRecycler.setVisibility(View.VISIBLE);

            // INVISIBLE rather than GONE keeps the space of the small title and description, so
            // the layout around them does not shift.
            titleView.setVisibility(View.INVISIBLE);
            descView.setVisibility(View.INVISIBLE);
            titleViewBig.setVisibility(View.VISIBLE);

            titleViewBig.setText(mMastermind.getHeader());


            final String recommendedList = data.getStringExtra("recommended");
            List<Mastermind> recommendedMasterminds;

            Gson gson = new Gson();
            // Index of the current mastermind within the full recommended list; it defaults to 0
            // when the extra is absent.
            int currentPosition = data.getIntExtra("position", 0);

            // the recommended list arrives as a JSON string
            Type listType = new TypeToken<List<Mastermind>>()
            {
            }.getType();
            // The parsed list still contains the current mastermind at currentPosition. For
            // example, four items with position 1 leave three items shown after the removal below.
            recommendedMasterminds = gson.fromJson(recommendedList, listType);

            // remove current mastermind from list
            recommendedMasterminds.remove(currentPosition);

            episodeAdapter = new MastermindRecyclerAdapter(this, recommendedMasterminds);
            episodeAdapter.setOnItemClickListener(new OnItemClickListener()
            {
                @Override
                public void onItemClick(View view, int position)
                {
                    Intent resultIntent = new Intent();

                    // The clicked position is shifted down by one to index the filtered list. With
                    // currentPosition 2, clicking position 3 gives selectedIndex 2, which is not
                    // below 2, so position 3 is sent; clicking position 2 gives selectedIndex 1,
                    // which is sent unchanged.
                    final int selectedIndex = position - 1;
                    Mastermind selected = recommendedMasterminds.get(selectedIndex);

                    // The next screen removes "position" from the whole list, so it counts the
                    // current mastermind that the filtered list leaves out.
                    resultIntent.putExtra("position", selectedIndex < currentPosition ? selectedIndex : selectedIndex + 1);
                    // The unfiltered JSON string goes back untouched, so the receiver can parse
                    // and filter it again for the newly selected mastermind.
                    resultIntent.putExtra("recommended", recommendedList);
                    resultIntent.putExtra("mastermind", selected);

                    // The result reaches the caller only if this screen was started for a result;
                    // finish then returns control there.
                    setResult(Activity.RESULT_OK, resultIntent);

                    EpisodeActivity.this.finish();
                }
            });

            LinearLayoutManager layoutManager = new LinearLayoutManager(this);
            episodeRecycler.setLayoutManager(layoutManager);
            episodeRecycler.setHasFixedSize(true);
            episodeRecycler.setAdapter(episodeAdapter);

            // Uses the alternate endpoint with the mastermind's vimeo id instead of the episode
            // id. Success handling is the same as in episode mode.
            ApiClient.getClient().getVimeoURLAlt(mMastermind.getVimeo_id()).enqueue(new BaseCallback()
            {
                @Override
                public void onResponse(Call<JsonElement> call, Response<JsonElement> response)
                {
                    if(response.isSuccessful())
                    {
                        JsonObject res = response.body().getAsJsonObject();

                        if(res.get("success").getAsBoolean())
                        {
                            videoURI = Uri.parse(res.get("vimeo_url").getAsString());
                            videoView.setVideoURI(videoURI);
                            videoView.start();
                        }
                    }
                }
            });
        }

        else
        {
            // destroy this activity, no data available

            Toast.makeText(this, R.string.error_oops, Toast.LENGTH_SHORT).show();
            this.finish();
        }

        videoView.setMediaController(videoController);
    }

    @Override
    public void onBufferingStart(MediaPlayer mediaPlayer)
    {
    }

    public void onResume()
    {
        super.onResume();

        // Also runs right after onCreate, where the saved position is still 0, so playback starts
        // from the beginning.
        videoView.seekTo(mSeekPosition);
        videoView.start();
    }

    protected void onPause()
    {
        super.onPause();

        // The position is read before pausing so the next onResume continues from the same spot.
        mSeekPosition = videoView.getCurrentPosition();
        videoView.pause();
    }

    @Override
    public void onBufferingEnd(MediaPlayer mediaPlayer)
    {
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

        // Entering fullscreen stretches the container to fill its parent and hides the content
        // below it and the action bar. Leaving it restores the cached height and shows both again.
        if(isFullscreen)
        {
            // remember the normal height so it can be restored
            if(cachedHeight == 0)
            {
                // Measured here only if the layout listener has not already recorded it; once the
                // container is MATCH_PARENT, its height would no longer be the normal one.
                cachedHeight = mVideoLayout.getHeight();
            }

            ViewGroup.LayoutParams layoutParams = mVideoLayout.getLayoutParams();
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            mVideoLayout.setLayoutParams(layoutParams);

            mBottomLayout.setVisibility(View.GONE);
            getSupportActionBar().hide();
        }

        else
        {
            ViewGroup.LayoutParams layoutParams = mVideoLayout.getLayoutParams();
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = cachedHeight;
            mVideoLayout.setLayoutParams(layoutParams);

            mBottomLayout.setVisibility(View.VISIBLE);
            getSupportActionBar().show();
        }
    }

    @Override
    public void onItemClick(View view, int position)
    {

    }

    @Override
    public void onBackPressed()
    {
        // In fullscreen, back only leaves fullscreen; the screen closes on a later press.
        if(isFullscreen)
        {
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
            // The toolbar up arrow goes through onBackPressed, so it also leaves fullscreen before
            // closing.
            case android.R.id.home:
                onBackPressed();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
