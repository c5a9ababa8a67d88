/*
 * Shows the web page named by the intent's "webURL" in a WebView, with "pageTitle" as the toolbar
 * title. The client shows a spinner while each page loads and keeps http and https navigation
 * inside the view. It hands other schemes to outside apps and turns Google Maps links into geo
 * intents. The options menu can open the page outside or reload it; both use the starting URL, not
 * the current page. A hardware menu key press suppresses that menu once.
 */
package com.gartefen.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.gartefen.R;

public class RSNotificationLinkActivity extends RSBaseActivity {

    public static final String INTENT_WEB_PAGE_TITLE = "pageTitle";
    public static final String INTENT_WEB_URL = "webURL";
    /**
     * Menu item ids, used both when the menu is built and when a selection is handled.
     */
    private static final int MENU_EXTERNAL = Menu.FIRST;
    private static final int MENU_REFRESH = Menu.FIRST + 1;

    private WebView mWebview;
    private String baseURL;
    private ProgressBar mProgressView;

    /**
     * Set by a hardware menu key press and cleared the next time the menu is prepared.
     */
    private Boolean isHardware = false;


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            // The press is consumed here; the flag makes the next preparation leave the menu
            // empty.
            isHardware = true;
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The menu is rebuilt on each preparation, so items never pile up.
        menu.clear();
        if (isHardware) {
            isHardware = false;
        } else {
            menu.add(android.view.Menu.NONE, MENU_EXTERNAL, 0, R.string.menu_item_chrome);
            menu.add(android.view.Menu.NONE, MENU_REFRESH, 0, R.string.menu_item_refresh);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);


        switch (item.getItemId()) {


            case MENU_EXTERNAL:
                openChrome();
                break;

            case MENU_REFRESH:
                refresh();
                break;
        }
        // Returns false after handling either item.
        return false;
    }

    public void openChrome() {
        // Opens the starting URL in whatever app handles ACTION_VIEW for it, not the page
        // currently shown.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(baseURL)));
    }

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.rs_activity_link);


        Intent intent = getIntent();
        baseURL = intent.getStringExtra(INTENT_WEB_URL);
        String pageTitle = intent.getStringExtra(INTENT_WEB_PAGE_TITLE);

        setupToolbar(pageTitle);

        mProgressView = findViewById(R.id.web_view_loading);
        try {
            mProgressView.getIndeterminateDrawable().setColorFilter(RSApplication.getPrimaryColorStd(),
                    android.graphics.PorterDuff.Mode.SRC_ATOP);
        } catch (Exception e) {

        }

        /** Setup WebView */
        mWebview  = findViewById(R.id.webView);
        mWebview.setWebViewClient(new WebViewClient());

        WebSettings webSettings = mWebview.getSettings();
        // Enables JavaScript, DOM storage and script-opened windows, and fits the page to the
        // screen with pinch zoom but no on-screen zoom buttons.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setDisplayZoomControls(false);

        mWebview.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                showProgress(false);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                showProgress(true);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Load errors are shown as a short toast; the spinner is left to the page start
                // and finish callbacks.
                Toast.makeText(RSApplication.getInstance(), description, Toast.LENGTH_SHORT).show();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url){
                //Handle special messages
                if (url.contains("maps.google.com")) {
                    // Only the exact plain-http maps prefix with "?q=" is swapped for
                    // "geo:0,0?q=", keeping the query; for example, a query of cafe ends as
                    // geo:0,0?q=cafe. Other maps URLs go unchanged to ACTION_VIEW.
                    String geoIntent = url.replace("http://maps.google.com?q=", "geo:0,0?q=");
                    Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(geoIntent));
                    startActivity(intent);
                    return true;
                }

                //Check for other urls to decide if to load in the webview or not
                if (url.startsWith("http:") || url.startsWith("https:")) {
                    // Returning false lets the WebView load web pages itself.
                    return false;
                }

                //Trigger Intent for all phone numbers, emails, etc.
                Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(url));
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // No installed app handles this link, so the tap does nothing.
                }
                // True tells the WebView not to load the URL, whether or not an app opened it.
                return true;
            }
        });

        mWebview.loadUrl(baseURL);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    public void refresh() {
        // Reloads the starting URL, so any pages reached by following links are left.
        mWebview.loadUrl(baseURL);
    }

    public void showProgress(final boolean show) {
        int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

        // Touch is blocked while a page loads.
        mWebview.setClickable(!show);
        mWebview.setEnabled(!show);
        mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
        // Fades the spinner over the system's short animation time; the listener sets the final
        // visibility again once the fade ends.
        mProgressView.animate().setDuration(shortAnimTime).alpha(
                show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
            }
        });
    }
}
