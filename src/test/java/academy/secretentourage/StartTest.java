/*
 * Drives the Start tab under Robolectric from the list of start items through one item's steps
 * into the screen each kind of step opens. It also checks the video screen's full-screen mode,
 * back navigation through its embedded article and its up arrow. Finally it checks that loads
 * failing under an expired session leave empty screens that a later visit fills. Each screen is
 * opened from the intent the previous click started, so the assertions follow click order.
 */
package academy.secretentourage;

import static academy.secretentourage.Screens.open;
import static academy.secretentourage.Screens.row;
import static academy.secretentourage.Screens.started;
import static academy.secretentourage.Screens.text;
import static academy.secretentourage.Screens.video;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import academy.secretentourage.activities.HomeActivity;
import academy.secretentourage.activities.StartItemStepsActivity;
import academy.secretentourage.activities.StepVideoActivity;
import academy.secretentourage.activities.WebViewActivity;
import academy.secretentourage.api.ApiClient;
import academy.secretentourage.model.StartItem;
import academy.secretentourage.model.StartStepItem;
import academy.secretentourage.utils.UserHelper;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.VideoView;

import com.google.gson.Gson;
import com.universalvideoview.UniversalVideoView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class StartTest extends AppTest {

    /**
     * Article URLs are this prefix plus the step's web asset id: the second test's step with
     * web_asset_id 202 ends on ARTICLE + "202". Both the WebView screen and the article embedded
     * in the video screen are checked against this form.
     */
    private static final String ARTICLE = ApiClient.API_URL + "v1/start?articleId=";

    /**
     * Walks one item's four steps, one per subtext. Article opens WebViewActivity, Video opens
     * StepVideoActivity with the article view gone, Article and video shows both views, and Coming
     * soon starts nothing.
     */
    @Test
    public void aStartItemsStepsOpenTheirArticleOrVideoOrNothingYet() throws Exception {
        HomeActivity home = Screens.openTab(R.id.tab_start);
        RecyclerView items = home.findViewById(R.id.start_recycler);
        assertEquals("Build Your Profile", text(row(items, 1), R.id.start_header));
        View first = row(items, 0);
        assertEquals("Start Here", text(first, R.id.start_header));
        assertEquals("Your first week, step by step.", text(first, R.id.start_desc));
        first.performClick();

        // The steps screen is opened from the intent the row click started, so its title and list
        // come only from what that click put in the extras.
        StartItemStepsActivity steps = open(StartItemStepsActivity.class, started(home, StartItemStepsActivity.class));
        assertEquals("Start Here", text(steps, R.id.steps_tb_title));
        RecyclerView list = steps.findViewById(R.id.steps_recycler);

        View article = row(list, 0);
        assertEquals("1", text(article, R.id.step_number));
        assertEquals("Read the welcome guide", text(article, R.id.step_title));
        assertEquals("Article", text(article, R.id.step_subtext));
        article.performClick();
        Intent web = started(steps, WebViewActivity.class);
        // The URL is the prefix plus 201, the first step's article id. The title travels as its
        // own extra rather than being read from the page.
        assertEquals(ARTICLE + "201", web.getStringExtra(WebViewActivity.EXTRA_URL));
        assertEquals("Read the welcome guide", web.getStringExtra(WebViewActivity.EXTRA_TITLE));

        View videoOnly = row(list, 1);
        assertEquals("Video", text(videoOnly, R.id.step_subtext));
        videoOnly.performClick();
        StepVideoActivity player = open(StepVideoActivity.class, started(steps, StepVideoActivity.class));
        assertEquals("http://127.0.0.1/videos/5001.mp4", video(player, R.id.step_video_view));
        // With no article for this step the web view stays GONE, while the video view still gets
        // its URL.
        assertEquals(View.GONE, player.findViewById(R.id.step_article_webview).getVisibility());

        View both = row(list, 2);
        assertEquals("Article and video", text(both, R.id.step_subtext));
        both.performClick();
        StepVideoActivity withArticle = open(StepVideoActivity.class, started(steps, StepVideoActivity.class));
        assertEquals("Set your first goal", text(withArticle, R.id.step_video_title));
        assertEquals("http://127.0.0.1/videos/5002.mp4", video(withArticle, R.id.step_video_view));
        WebView page = withArticle.findViewById(R.id.step_article_webview);
        assertEquals(View.VISIBLE, page.getVisibility());
        // The embedded article loads the same URL form as the WebView screen, here with id 202.
        assertEquals(ARTICLE + "202", shadowOf(page).getLastLoadedUrl());
        // The cookie stored for the API base URL must equal the current user's session string
        // exactly, so the article request is sent as that user.
        assertEquals(UserHelper.getCurrentUser().getSession(), CookieManager.getInstance().getCookie(ApiClient.API_URL));

        View comingSoon = row(list, 3);
        assertEquals("Coming soon", text(comingSoon, R.id.step_subtext));
        comingSoon.performClick();
        // A null next started activity shows that the click on a step with nothing to show was
        // ignored.
        assertNull(shadowOf(steps).getNextStartedActivity());
    }

    @Test
    public void backLeavesFullscreenThenWalksTheArticleAndTheUpArrowCloses() throws Exception {
        signIn("ava", "ava-pass-1");
        // The step is built from JSON with Gson, using the API's field names, and handed over
        // under the "stepItem" extra without going through the list.
        StartStepItem step = new Gson().fromJson("{\"sequence\":3,\"header\":\"Set your first goal\","
                + "\"web_asset_id\":202,\"vid_asset_id\":5002}", StartStepItem.class);
        StepVideoActivity player = open(StepVideoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), StepVideoActivity.class).putExtra("stepItem", step));
        View video = player.findViewById(R.id.video_container);
        // The inline height is read before going full screen so the test can check it is restored.
        // It must be positive, or the restore check would pass trivially against a zero-size view.
        int height = video.getHeight();
        assertTrue(height > 0);

        ((UniversalVideoView) player.findViewById(R.id.step_video_view)).setFullscreen(true);
        assertEquals(View.GONE, player.findViewById(R.id.belowVideo).getVisibility());
        assertFalse(player.getSupportActionBar().isShowing());
        // The first back press only leaves full screen. The views below and the action bar return,
        // the container gets its old height back and the activity keeps running.
        player.onBackPressed();
        assertEquals(View.VISIBLE, player.findViewById(R.id.belowVideo).getVisibility());
        assertTrue(player.getSupportActionBar().isShowing());
        assertEquals(height, video.getLayoutParams().height);
        assertFalse(player.isFinishing());

        WebView page = player.findViewById(R.id.step_article_webview);
        Screens.loaded(page);
        // Once the first page counts as loaded, following a link to article 201 shows the loader.
        // Back then returns to article 202 instead of closing the screen.
        Screens.follow(page, ARTICLE + "201");
        assertEquals(View.VISIBLE, player.findViewById(R.id.article_webview_loader).getVisibility());
        player.onBackPressed();
        assertEquals(ARTICLE + "202", page.getOriginalUrl());
        assertFalse(player.isFinishing());

        // the up arrow closes the screen even with pages behind the current one
        Screens.follow(page, ARTICLE + "201");
        // android.R.id.home is the menu id Android gives the action bar's up arrow.
        shadowOf(player).clickMenuItem(android.R.id.home);
        assertTrue(player.isFinishing());
    }

    @Test
    public void failedLoadsShowNothingAndAreNotKeptSoTheNextVisitAsksAgain() throws Exception {
        HomeActivity home = Screens.home();
        // Waiting for all 13 featured items lets the home screen's first load finish with a good
        // session, so only the Start tab's load meets the expired one.
        waitFor(() -> ((RecyclerView) home.findViewById(R.id.features_recycler)).getAdapter().getItemCount() == 13);
        // a stale session: each request answers 401
        expireSession();
        Screens.tab(home, R.id.tab_start);
        waitFor(() -> home.findViewById(R.id.loader).getVisibility() == View.GONE);
        // A failed load ends with the loader gone and the empty-list layout visible, not with the
        // screen closing.
        assertEquals(View.VISIBLE, home.findViewById(R.id.empty_list_layout).getVisibility());

        Gson gson = new Gson();
        // Both screens are opened from hand-built extras holding only an item id or a video id, so
        // each one makes its own request under the expired session.
        StartItemStepsActivity steps = open(StartItemStepsActivity.class, new Intent(home, StartItemStepsActivity.class)
                .putExtra("startItem", gson.fromJson("{\"id\":1,\"header\":\"Start Here\"}", StartItem.class)));
        waitFor(() -> steps.findViewById(R.id.steps_progress).getVisibility() == View.GONE);
        StepVideoActivity player = open(StepVideoActivity.class, new Intent(home, StepVideoActivity.class)
                .putExtra("stepItem", gson.fromJson("{\"sequence\":2,\"vid_asset_id\":5001}", StartStepItem.class)));
        // No view changes when the video load fails, so a fixed sleep gives the request time to
        // end before the null video URI is checked.
        Thread.sleep(500);
        waitFor(() -> true);
        assertNull(shadowOf((VideoView) player.findViewById(R.id.step_video_view)).getVideoURIString());
        assertFalse(steps.isFinishing() || player.isFinishing());

        // After signing in again, leaving the tab and coming back must fetch anew. A filled row 1
        // shows the failed answer was not kept as an empty list.
        signIn("ava", "ava-pass-1");
        Screens.tab(home, R.id.tab_featured);
        Screens.tab(home, R.id.tab_start);
        RecyclerView items = home.findViewById(R.id.start_recycler);
        assertEquals("Build Your Profile", text(row(items, 1), R.id.start_header));
    }
}
