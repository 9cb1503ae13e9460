/*
 * Shows the URL from the intent extra "extra_url" in a WebView, with a bottom toolbar holding
 * back, forward, a progress bar, refresh and close. onCreate builds the views, binds the buttons,
 * sets the content, reads the ad type from the intent, and then configures and loads the WebView
 * before it starts cookie sync. Links with phone, mail, map or store schemes, and links to the two
 * listed store hosts, go to another app through ACTION_VIEW, and the browser then closes itself.
 * Every close goes through the overridden finish, which raises the finishing flag and reports the
 * close to the event tracker for banner ads.
 */
package com.braleno.sdk;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.braleno.sdk.models.AdType;
import com.braleno.sdk.tracking.EventTracker;
import com.braleno.sdk.utils.DisplayUtils;
import com.braleno.sdk.util.Logger;

public class AMBrowser extends AppCompatActivity {
    private static final String TAG = AMBrowser.class.getSimpleName();
    private WebView webView;
    /**
     * Set only in finish(). Once it is true, shouldOverrideUrlLoading returns false for every URL,
     * so a closing browser hands nothing more to other apps.
     */
    private boolean finishing = false;
    private boolean dismissed = false;
    private ImageButton closeButton, refreshButton, forwardButton, backButton;
    private RelativeLayout rootLayout;
    private ProgressBar progressBar;

    /**
     * Read in onCreate from the extra keyed by the AdType simple name, and null if that extra is
     * absent. Only BANNER makes notifyClosed report anything.
     */
    private AdType adType;

    /**
     * Does not open this activity: it sends a plain ACTION_VIEW intent from the given context and
     * leaves the choice of handler to the system.
     */
    public static void openUrl(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        context.startActivity(intent);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void configureWebView(Intent intent) {
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setUseWideViewPort(true);

        webView.loadUrl(intent.getStringExtra("extra_url"));

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView load the URL itself, so a null URL or a closing
                // browser gets no handoff.
                if (url == null || finishing) {
                    return false;
                }
                // The host can be null for scheme-only URLs such as "tel:123". Putting the literal
                // first in each equals call gives false there instead of a NullPointerException.
                final String host = Uri.parse(url).getHost();

                if (url.startsWith("market:") ||
                        url.startsWith("tel:") ||
                        url.startsWith("voicemail:") ||
                        url.startsWith("sms:") ||
                        url.startsWith("mailto:") ||
                        url.startsWith("geo:") ||
                        url.startsWith("google.streetview:") ||
                        "play.google.com".equals(host) ||
                        "market.android.com".equals(host)) {

                    try {
                        AMBrowser.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (ActivityNotFoundException e) {
                        // When no app handles the intent, only a log entry is written. The browser
                        // still closes below.
                        Logger.error(TAG,
                                "Unable to start activity for " + url + ". " +
                                        "Ensure that your phone can handle this intent.");
                    }

                    // The browser closes whether or not the launch worked, and finish() raises
                    // finishing and notifies the tracker.
                    AMBrowser.this.finish();

                    // True tells the WebView not to load this URL itself.
                    return true;
                }

                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Color.DKGRAY marks an enabled arrow and 0xFF999999 a disabled one. History is read
                // once the page has finished.
                forwardButton.setColorFilter(view.canGoForward() ? Color.DKGRAY : 0xFF999999, PorterDuff.Mode.SRC_IN);
                // Follows the same colour rule as the forward arrow, with the test inverted.
                backButton.setColorFilter(!view.canGoBack() ? 0xFF999999 : Color.DKGRAY, PorterDuff.Mode.SRC_IN);
                progressBar.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onPageStarted(final WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Only forward is greyed when a load starts. Back keeps its colour until
                // onPageFinished reads the history again.
                forwardButton.setColorFilter(0xFF999999, PorterDuff.Mode.SRC_IN);
                progressBar.setVisibility(View.VISIBLE);
            }

            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The cast holds because the WebView is created with this activity as its context
                // in setupViews.
                Activity activity = (Activity) view.getContext();
                activity.setTitle("Loading...");
                // newProgress runs 0 to 100, so multiplying by 100 gives 0 to 10000, the scale of
                // the window progress feature requested in onCreate.
                activity.setProgress(newProgress * 100);
                progressBar.setProgress(newProgress * 100);
                // The title reads "Loading..." on every update and is replaced by the current URL
                // only when progress reaches 100.
                if (newProgress == 100) {
                    activity.setTitle(view.getUrl());
                }
            }
        });
    }

    public static boolean isHttpUrl(String url) {
        return url.startsWith("http:") || url.startsWith("https:");
    }

    /**
     * Builds the whole view tree in code and assigns the button, progress bar, web view and root
     * fields that later steps use. It must run before bindButtons and configureWebView.
     */
    private void setupViews() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;

        float density = dm.density;
        int densityDPI = dm.densityDpi; // physical pixels per inch on the screen
        String logMsg = "screen " + screenWidth + "x" + screenHeight +
                ", density=" + density +
                ", densityDpi=" + densityDPI + " (";

        // Any other dpi value appends nothing, so the logged message ends with an open
        // parenthesis.
        switch (densityDPI) {
            case DisplayMetrics.DENSITY_LOW:
                logMsg += "DENSITY_LOW)";
                break;
            case DisplayMetrics.DENSITY_MEDIUM:
                logMsg += "DENSITY_MEDIUM)";
                break;
            case DisplayMetrics.DENSITY_HIGH:
                logMsg += "DENSITY_HIGH)";
                break;
            case DisplayMetrics.DENSITY_XHIGH:
                logMsg += "DENSITY_XHIGH)";
                break;
        }

        Logger.debug(TAG, logMsg);

        rootLayout = new RelativeLayout(this);
        RelativeLayout.LayoutParams rootLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        rootLayout.setLayoutParams(rootLayoutParams);
        rootLayout.setPadding(0, 0, 0, 0);
        rootLayout.setBackgroundColor(Color.RED);

        LinearLayout navToolbar = new LinearLayout(this);
        int toolbarHeight = (int) DisplayUtils.dpToPx(50, getApplicationContext());
        RelativeLayout.LayoutParams navLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, toolbarHeight);
        // The toolbar is pinned to the bottom. The id set below lets the web view be placed above
        // it.
        navLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        navToolbar.setLayoutParams(navLayoutParams);
        navToolbar.setOrientation(LinearLayout.HORIZONTAL);
        navToolbar.setPadding(0, 0, 0, 0);
        navToolbar.setBackgroundColor(Color.parseColor("#F2F2F2"));
        navToolbar.setId(R.id.nav_toolbar);

        progressBar = new ProgressBar(this);

        // Each button gets width 0 and weight 1, so the four buttons share the toolbar width
        // equally.
        backButton = createNavButton(RelativeLayout.LayoutParams.FILL_PARENT, R.drawable.ic_arrow_back);
        forwardButton = createNavButton(RelativeLayout.LayoutParams.FILL_PARENT, R.drawable.ic_arrow_forward);
        refreshButton = createNavButton(RelativeLayout.LayoutParams.FILL_PARENT, R.drawable.ic_refresh);
        closeButton = createNavButton(RelativeLayout.LayoutParams.FILL_PARENT, R.drawable.ic_close);
        closeButton.setContentDescription("Advertisement close button");

        backButton.setColorFilter(0xFF999999, PorterDuff.Mode.SRC_IN);
        forwardButton.setColorFilter(0xFF999999, PorterDuff.Mode.SRC_IN);

        // The add order sets the order from left to right: back, forward, progress, refresh,
        // close.
        navToolbar.addView(backButton);
        navToolbar.addView(forwardButton);
        navToolbar.addView(progressBar);
        navToolbar.addView(refreshButton);
        navToolbar.addView(closeButton);

        navToolbar.requestLayout();

        webView = new WebView(this);
        RelativeLayout.LayoutParams webViewLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
        // The web view fills the space above the toolbar instead of lying under it.
        webViewLayoutParams.addRule(RelativeLayout.ABOVE, R.id.nav_toolbar);
        webView.setLayoutParams(webViewLayoutParams);
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        // LOAD_NO_CACHE makes every load, refreshes included, go to the network.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        rootLayout.addView(webView);
        rootLayout.addView(navToolbar);
    }

    /**
     * Matches only the "market:" prefix. Store links recognised by host in
     * shouldOverrideUrlLoading are not matched here.
     */
    public static boolean isMarketUrl(String url) {
        return url.startsWith("market:");
    }

    private void bindButtons() {
        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // With no history the tap does nothing. The arrow colour set in onPageFinished
                // shows that state.
                if (webView.canGoBack()) {
                    webView.goBack();
                }
            }
        });

        forwardButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (webView.canGoForward()) {
                    webView.goForward();
                }
            }
        });

        refreshButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                webView.reload();
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // This goes through the overridden finish(), so the close is reported to the
                // tracker.
                AMBrowser.this.finish();
            }
        });

    }

    private void startCookieSync() {
        // createInstance must come before any getInstance call. onPause and onResume rely on this
        // having run in onCreate.
        CookieSyncManager.createInstance(this);
        CookieSyncManager.getInstance().startSync();
    }

    private void notifyClosed() {
        if (AdType.BANNER == adType) {
            // The tracker is looked up by the EXTRA_ID int extra, and -1 is passed when the extra
            // is missing.
            EventTracker.get(getIntent().getIntExtra(EventTracker.EXTRA_ID, -1)).onBrowserClosed();
        }
    }

    /**
     * Width 0 with weight 1 lets LinearLayout divide the width. The transparent background leaves
     * only the icon visible.
     */
    ImageButton createNavButton(int height, @DrawableRes int drawable) {
        ImageButton imageButton = new ImageButton(this);
        imageButton.setImageResource(drawable);
        LinearLayout.LayoutParams navLayoutParams = new LinearLayout.LayoutParams(0, height, 1);
        navLayoutParams.gravity = Gravity.CENTER_VERTICAL;
        imageButton.setLayoutParams(navLayoutParams);
        imageButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageButton.setBackgroundColor(Color.TRANSPARENT);
        return imageButton;
    }

    @Override
    public void finish() {
        // The flag is raised before the tracker call and before super.finish(), so URL callbacks
        // that arrive during closing no longer launch other apps.
        finishing = true;
        notifyClosed();
        super.finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestFeature has to come before setContentView, which is why it runs before the views
        // are attached.
        getWindow().requestFeature(Window.FEATURE_PROGRESS);
        getWindow().setFeatureInt(Window.FEATURE_PROGRESS, Window.PROGRESS_VISIBILITY_ON);
        setupViews();
        bindButtons();

        setContentView(rootLayout);
        final Intent intent = getIntent();
        adType = (AdType) intent.getSerializableExtra(AdType.class.getSimpleName());
        configureWebView(intent);
        startCookieSync();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cookie sync stops while the activity is paused and restarts in onResume.
        CookieSyncManager.getInstance().stopSync();
    }

    @Override
    protected void onResume() {
        super.onResume();
        CookieSyncManager.getInstance().startSync();
    }

    @Override
    public void startActivity(Intent intent) {
        // Delegates to super. The external launch in shouldOverrideUrlLoading goes through this
        // method.
        super.startActivity(intent);
    }
}
