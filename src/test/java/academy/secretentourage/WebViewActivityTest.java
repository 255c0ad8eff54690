/*
 * Opens WebViewActivity with a URL and an optional title, and checks how it loads and navigates.
 * The bar shows the title extra or, without one, the page's own title. PDF links are wrapped in a
 * Google Docs viewer URL, other links load in the same view, and back walks the page history
 * before it closes the screen. fetch repeats the article request over plain HTTP, carrying only
 * the WebView's cookie.
 */
package academy.secretentourage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import academy.secretentourage.activities.WebViewActivity;
import academy.secretentourage.api.ApiClient;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class WebViewActivityTest extends AppTest {

    private static WebViewActivity open(String url, String title) throws Exception {
        // Signing in first makes a session cookie exist before the page loads.
        signIn("ava", "ava-pass-1");
        return Screens.open(WebViewActivity.class, new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .putExtra(WebViewActivity.EXTRA_URL, url).putExtra(WebViewActivity.EXTRA_TITLE, title));
    }

    /** What the backend answers the page's request, sent with the cookie the WebView holds for it. */
    private static String fetch(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // The request carries only the cookie the WebView's CookieManager holds for this URL, so a
        // 200 shows that cookie alone is enough for the backend to serve the page.
        connection.setRequestProperty("Cookie", CookieManager.getInstance().getCookie(url));
        assertEquals(200, connection.getResponseCode());
        return new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    @Test
    public void anArticleLoadsWithTheSessionUnderItsTitle() throws Exception {
        String article = ApiClient.API_URL + "v1/start?articleId=201";
        WebViewActivity activity = open(article, "Read the welcome guide");

        assertEquals("Read the welcome guide", activity.getSupportActionBar().getTitle());
        WebView page = activity.findViewById(R.id.webview);
        assertEquals(article, shadowOf(page).getLastLoadedUrl());
        // The bar title comes from the extra, while the heading is checked in what the backend
        // serves for the article.
        assertTrue(fetch(article).contains("<h1>Welcome Guide</h1>"));
    }

    @Test
    public void linksStayInTheViewPdfsGoThroughTheViewerAndBackWalksTheHistory() throws Exception {
        WebViewActivity activity = open("https://www.example.org/resources/payments", null);
        WebView page = activity.findViewById(R.id.webview);
        // without a given title the page's own title shows
        shadowOf(page).getWebChromeClient().onReceivedTitle(page, "Payments");
        assertEquals("Payments", activity.getSupportActionBar().getTitle());

        Screens.loaded(page);
        Screens.follow(page, "https://www.example.org/files/fees.pdf");
        // The PDF is not loaded directly. Its address is appended, unescaped, after url= in the
        // viewer URL.
        assertEquals("https://docs.google.com/viewer?url=https://www.example.org/files/fees.pdf",
                shadowOf(page).getLastLoadedUrl());
        // The loader shows while the viewer page loads.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.webview_loader).getVisibility());
        Screens.follow(page, "https://www.example.org/resources/invoicing");
        assertEquals("https://www.example.org/resources/invoicing", shadowOf(page).getLastLoadedUrl());

        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The history is payments, then the viewer page, then invoicing, so two back presses land
        // on payments and the screen stays open.
        assertEquals("https://www.example.org/resources/payments", page.getOriginalUrl());
        assertFalse(activity.isFinishing());
        // With no history left, the next back press, sent as down and up events, finishes the
        // activity.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
    }
}
