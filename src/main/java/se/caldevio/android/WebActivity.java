/*
 * Shows one URL in a WebView inside an activity that is configured entirely through intent extras,
 * which createIntent fills for the URL, title, external-link flag and heartbeat flag. onCreate
 * reads the extras, sets up either a toolbar or container padding, and starts loading. The inner
 * client reveals the WebView once a page finishes, and for each navigation decides whether the
 * link goes to another app or stays in this WebView. needsHeartBeat reports the heartbeat flag
 * back to the parent activity class.
 */
package se.caldevio.android;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.webkit.HttpAuthHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.widget.Toolbar;

import se.caldevio.android.kotlin.common.log.RemoteLog;
import se.caldevio.android.kotlin.util.ToolbarUtil;

public class WebActivity extends HeartBeatActivity {
    private static final String URL = "url";
    private static final String TITLE = "label";
    private static final String EXTERNAL_LINKS = "external_links";
    private static final String NEEDS_HEARTBEAT = "needs_heartbeat";
    private static final String TITLE_IMAGE = "title_image";
    private static final String PADDING = "padding";
    private static final String NEEDS_ACTION_BAR = "action_bar";

    /**
     * Read from the intent in onCreate and checked by the client on every navigation; when true,
     * every link leaves the app.
     */
    boolean shouldOpenLinkExternally = false;

    /**
     * Same as the five-argument version with needsHeartbeat defaulted to true.
     */
    public static Intent createIntent(Context context, String url, String title, boolean shouldOpenLinkExternally) {
        return createIntent(context, url, title, shouldOpenLinkExternally, true);
    }

    public static Intent createIntent(Context context, String url, String label, boolean shouldOpenLinkExternally, boolean needsHeartbeat) {
        Intent i = new Intent(context, WebActivity.class);
        i.putExtra(URL, url);
        i.putExtra(TITLE, label);
        i.putExtra(EXTERNAL_LINKS, shouldOpenLinkExternally);
        i.putExtra(NEEDS_HEARTBEAT, needsHeartbeat);
        return i;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview_layout);
        shouldOpenLinkExternally = getIntent().getBooleanExtra(EXTERNAL_LINKS, false);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        WebView myWebView = (WebView) findViewById(R.id.webview);
        myWebView.getSettings().setJavaScriptEnabled(false);
        myWebView.setWebViewClient(new webViewClient());

        // Starts at 0, so with a toolbar the container gets 0 padding. Without a toolbar, a
        // missing PADDING extra yields -1 and the padding step is skipped, while a value of 16
        // pads all four sides by 16 pixels.
        int padding = 0;

        boolean hasActionBar = getIntent().getBooleanExtra(NEEDS_ACTION_BAR, false);
        String label = getIntent().getStringExtra(TITLE);

        if (hasActionBar) {
            setupActionBar(label);
        }

        if (!hasActionBar) {
            padding = getIntent().getIntExtra(PADDING, -1);
        }

        if (padding > -1) {
            findViewById(R.id.webview_container).setPadding(padding, padding, padding, padding);
        }

        // Loading starts only after the client is attached, so onPageFinished and the link
        // handling apply from the first page.
        myWebView.loadUrl(getIntent().getStringExtra(URL));
        myWebView.setVerticalScrollBarEnabled(true);
        myWebView.setBackgroundColor(Color.TRANSPARENT);

    }

    private void setupActionBar(String label) {
        Toolbar myToolbar = findViewById(R.id.webViewToolbar);
        setSupportActionBar(myToolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        if (label != null) {
            setTitle(label);
            ToolbarUtil.Companion.fixToolbarTypeface(myToolbar);
        }

        // The white background is set only on the toolbar path; otherwise the container keeps its
        // layout background behind the transparent WebView.
        findViewById(R.id.webview_container).setBackgroundColor(getResources().getColor(R.color.white));
        findViewById(R.id.toolbar_layout).setVisibility(View.VISIBLE);
    }

    @Override
    public boolean needsHeartBeat() {
        // Defaults to true when the extra is absent, so an intent built without createIntent still
        // asks for a heartbeat.
        return getIntent().getBooleanExtra(NEEDS_HEARTBEAT, true);
    }

    class webViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            // Runs after every finished page, including later navigations; repeating it leaves the
            // same visible state.
            findViewById(R.id.webview).setVisibility(View.VISIBLE);
            findViewById(R.id.webProgress).setVisibility(View.GONE);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView myWebView, String url) {
            // Links with the bankid scheme are always handed to the system as ACTION_VIEW, and
            // with the flag set every link is handed over this way.
            if (url.startsWith("bankid://") || shouldOpenLinkExternally) {

                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                } catch (Exception e) {
                    // A failure, such as no installed app for the URL, is only logged, so the
                    // navigation is dropped and the current page stays shown.
                    RemoteLog.INSTANCE.e("WEB", e.getMessage(), e);
                }

            } else {
                myWebView.loadUrl(url);
            }
            // Returning true in both branches means the WebView never loads the URL on its own;
            // the else branch loads it explicitly instead.
            return true;

        }

        @Override
        public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
            // Answers every HTTP auth challenge, for any host and realm, with the same fixed
            // credentials.
            handler.proceed("YOUR_USERNAME", "YOUR_PASSWORD");
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }

        // After going back on a home press, the item still falls through to the superclass, and
        // its result is returned.
        return super.onOptionsItemSelected(item);
    }

}
