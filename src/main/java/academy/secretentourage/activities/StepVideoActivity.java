/*
 * Plays a step's video and, when it has one, its article. The StartStepItem comes from the
 * "stepItem" extra, and its video asset id is sent to the API; a successful response with
 * "success" true supplies a URL, which is set on the video view and started. A positive web asset
 * id shows a WebView that loads the article from the API with the user's session cookie. Playback
 * position is saved in onPause and restored in onResume, and fullscreen changes resize the video
 * container. Back handling exits fullscreen first, then steps back through web history, then
 * leaves.
 */
package academy.secretentourage.activities;

import academy.secretentourage.R;
import academy.secretentourage.api.ApiClient;
import academy.secretentourage.model.StartStepItem;
import academy.secretentourage.model.User;
import academy.secretentourage.utils.BaseCallback;
import academy.secretentourage.utils.UserHelper;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.universalvideoview.UniversalMediaController;
import com.universalvideoview.UniversalVideoView;

import retrofit2.Call;
import retrofit2.Response;

public class StepVideoActivity extends BaseActivity implements UniversalVideoView.VideoViewCallback{

    private Toolbar toolbar;
    private TextView titleView;
    private UniversalMediaController videoController;
    private UniversalVideoView videoView;
    private FrameLayout mVideoLayout;
    private RelativeLayout mBottomLayout;
    /**
     * Normal height of the video container, captured on the first switch to fullscreen; 0 means it
     * has not been captured yet.
     */
    private int cachedHeight = 0;
    private boolean isFullscreen;
    private int mSeekPosition = 0;
    private Uri videoURI;
    private StartStepItem startStepItem;
    private ProgressBar webViewLoader;
    private WebView stepWebView;
    /**
     * Set when the toolbar up arrow triggers onBackPressed, so that press skips the article's
     * history; cleared at the end of every onBackPressed call.
     */
    private boolean toolbarBackButtonPressed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_step_video);

        Intent intent = getIntent();

        toolbar = (Toolbar) findViewById(R.id.step_video_toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        titleView = (TextView) findViewById(R.id.step_video_title);
        videoView = (UniversalVideoView) findViewById(R.id.step_video_view);
        videoController = (UniversalMediaController) findViewById(R.id.step_video_controller);
        mVideoLayout = (FrameLayout) findViewById(R.id.video_container);
        mBottomLayout = (RelativeLayout) findViewById(R.id.belowVideo);
        stepWebView = (WebView) findViewById(R.id.step_article_webview);
        webViewLoader = (ProgressBar) findViewById(R.id.article_webview_loader);

        videoView.setVideoViewCallback(this);

        // Without the extra, the activity shows an error toast and finishes; the media controller
        // is still attached further down.
        if (intent == null || !intent.hasExtra("stepItem")) {
            Toast.makeText(StepVideoActivity.this, R.string.error_oops, Toast.LENGTH_SHORT).show();
            finish();
        } else {
            startStepItem = (StartStepItem) intent.getSerializableExtra("stepItem");

            Call<JsonElement> call = ApiClient.getClient().getVimeoURLAlt(startStepItem.getVidAssetID());
            // The request runs asynchronously and only onResponse is overridden here. A non-2xx
            // response, or "success" being false, leaves the video view without a URL.
            call.enqueue(new BaseCallback() {

                @Override
                public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                    if (response.isSuccessful()) {
                        JsonObject jsonObject = response.body().getAsJsonObject();
                        if (jsonObject.get("success").getAsBoolean()) {
                            videoURI = Uri.parse(jsonObject.get("vimeo_url").getAsString());
                            videoView.setVideoURI(videoURI);
                            videoView.start();
                        }
                    }

                }
            });

            // An article id of 0 or below leaves the loader and WebView at their layout
            // visibility, and no cookie is set and no page is loaded.
            if (startStepItem.getWebAssetID() > 0) {
                webViewLoader.setVisibility(View.VISIBLE);
                stepWebView.setVisibility(View.VISIBLE);


                User user = UserHelper.getCurrentUser();
                CookieManager.getInstance().setAcceptCookie(true);
                // The session string is stored as the cookie for the API base URL before loadUrl,
                // so the article request carries it.
                CookieManager.getInstance().setCookie(ApiClient.API_URL, user.getSession());

                stepWebView.loadUrl(ApiClient.API_URL + "v1/start?articleId=" + startStepItem.getWebAssetID());
                stepWebView.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        webViewLoader.setVisibility(View.VISIBLE);
                        view.loadUrl(url);
                        return false;
                    }

                    @Override
                    public void onPageFinished(WebView view, String url) {
                        webViewLoader.setVisibility(View.GONE);
                    }
                });

            }

            titleView.setText(startStepItem.getHeader());
        }

        videoView.setMediaController(videoController);
    }

    /**
     * Seeks to the position saved by onPause, which is 0 on first start, and then starts playback.
     */
    @Override
    public void onResume() {
        super.onResume();
        videoView.seekTo(mSeekPosition);
        videoView.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mSeekPosition = videoView.getCurrentPosition();
        videoView.pause();
    }

    @Override
    public void onBufferingStart(MediaPlayer mediaPlayer) {

    }

    @Override
    public void onBufferingEnd(MediaPlayer mediaPlayer) {

    }

    @Override
    public void onStart(MediaPlayer mediaPlayer) {

    }

    @Override
    public void onPause(MediaPlayer mediaPlayer) {

    }

    /**
     * Called by the video view when fullscreen toggles. Entering fullscreen makes the container
     * fill the screen and hides the content below it and the action bar; leaving restores the
     * cached height and shows them again. For example, a 600-pixel container cached on the first
     * entry is set back to 600 on exit.
     */
    @Override
    public void onScaleChange(boolean isFullscreen) {

        this.isFullscreen = isFullscreen;
        if (isFullscreen) {
            // remember the normal height so it can be restored
            if (cachedHeight == 0) {
                cachedHeight = mVideoLayout.getHeight();
            }

            ViewGroup.LayoutParams layoutParams = mVideoLayout.getLayoutParams();
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            mVideoLayout.setLayoutParams(layoutParams);
            mBottomLayout.setVisibility(View.GONE);

            getSupportActionBar().hide();

        } else {
            ViewGroup.LayoutParams layoutParams = mVideoLayout.getLayoutParams();
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = cachedHeight;
            mVideoLayout.setLayoutParams(layoutParams);
            mBottomLayout.setVisibility(View.VISIBLE);

            getSupportActionBar().show();
        }

    }

    @Override
    public void onBackPressed() {

        // Order matters here: fullscreen is left first, then article history is walked unless the
        // press came from the toolbar, and only after that does the activity go back.
        if (this.isFullscreen) {
            videoView.setFullscreen(false);
        } else if (stepWebView.canGoBack() && !toolbarBackButtonPressed) {
            stepWebView.goBack();
        } else {
            super.onBackPressed();
        }

        toolbarBackButtonPressed = false;

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case android.R.id.home:
                // The flag must be set before onBackPressed runs, because that method reads it and
                // then clears it.
                toolbarBackButtonPressed = true;
                onBackPressed();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }

    }

}
