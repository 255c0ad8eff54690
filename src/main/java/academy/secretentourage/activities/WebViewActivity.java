/*
 * Shows the page named in EXTRA_URL inside a WebView with JavaScript and the app cache enabled.
 * The toolbar title comes from EXTRA_TITLE, or, when that extra is absent, from each page's own
 * title. When the current user has a session, it is set as a cookie for the API base URL before
 * loading. Every link loads inside the same view, with PDF links going through a document viewer
 * and a progress bar shown for each navigation, and the back key walks web history before leaving.
 */
package academy.secretentourage.activities;

import academy.secretentourage.R;
import academy.secretentourage.api.ApiClient;
import academy.secretentourage.model.User;
import academy.secretentourage.utils.UserHelper;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

/*
 ******************************************************************************************************
 * This class is used to show any web page. It may be used for web page that requires cookies too.
 * RECEIVE EXTRA_URL to load in web view
 * RECEIVE EXTRA_TITLE to change toolbar title
 */

public class WebViewActivity extends BaseActivity {

    public static final String EXTRA_TITLE = "EXTRA_TITLE";
    public static final String EXTRA_URL = "EXTRA_URL";
    public static final String HAS_COOKIE = "HAS_COOKIE";

    private String mTitle;

    WebView mWebView;
    ProgressBar progressBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);

        String url = getIntent().getExtras().getString(EXTRA_URL);
        mTitle = getIntent().getExtras().getString(EXTRA_TITLE);
        Toolbar toolbar = (Toolbar) findViewById(R.id.webview_toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_arrow_back);
        }
        // With no title extra, the bar starts empty and onReceivedTitle fills it later; a given
        // title is kept for every page.
        if (mTitle != null) {
            getSupportActionBar().setTitle(mTitle);
        } else {
            getSupportActionBar().setTitle("");
        }

        progressBar = (ProgressBar) findViewById(R.id.webview_loader);

        mWebView = (WebView) findViewById(R.id.webview);

        mWebView.getSettings().setBuiltInZoomControls(false);
        mWebView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
        mWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setAppCacheEnabled(true);
        mWebView.setWebViewClient(new MyWebViewClient());

        User user = UserHelper.getCurrentUser();
        // The API session cookie is set before loadUrl so the first request carries it. A signed-out
        // user (the sign-up page) has none to set.
        if (user.getSession() != null) {
            CookieManager.getInstance().setCookie(ApiClient.API_URL, user.getSession());
        }

        mWebView.loadUrl(url);
        mWebView.getSettings().setSupportMultipleWindows(false);

        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                if (mTitle == null) {
                    getSupportActionBar().setTitle(title);
                }
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key first steps back through page history and is consumed; the default handling
        // runs only when there is no history left.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Progress is shown on every intercepted navigation and hidden only in onPageFinished.
            showProgressBar();
            // The match is a plain substring test, so a URL like "a/file.pdf?dl=1" also goes to
            // the viewer, with the original URL appended after "url=".
            if (url.contains(".pdf")) {
                // link w.r.t. google doc viewer
                String newUrl = "https://docs.google.com/viewer?url=" + url;
                view.loadUrl(newUrl);
                // Both branches return true after calling loadUrl themselves, so the WebView does
                // not also load the original URL.
                return true;

            } else {
                view.loadUrl(url);
                return true;
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            hideProgressBar();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            // The toolbar up arrow calls onBackPressed, which bypasses the page-history check in
            // onKeyDown.
            case android.R.id.home:
                onBackPressed();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }

    }

    private void showProgressBar() {
        progressBar.setVisibility(View.VISIBLE);
    }

    private void hideProgressBar() {
        progressBar.setVisibility(View.GONE);
    }

}
