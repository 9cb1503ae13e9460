package com.braleno.sdk.views;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import com.braleno.sdk.util.Logger;

public class CustomWebView extends WebView {

    public static final String TAG = CustomWebView.class.getSimpleName();

    /**
     * Optional. When it is null, URLs load unchanged and onPageLoaded is never called. destroy
     * clears it.
     */
    private UrlListener listener;
    /**
     * Last state seen by syncVisibility. It starts false, so the first sync on a shown view
     * resumes it.
     */
    private boolean visible = false;
    /**
     * False while a load started by this class is pending. It starts true, so page finishes before
     * any openUrl or openStartPage call are not reported.
     */
    private boolean ready = true;

    public CustomWebView(Context context) {
        this(context, null);
    }

    @SuppressLint("SetJavaScriptEnabled")
    public CustomWebView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.setScrollContainer(false);
        this.setVerticalScrollBarEnabled(false);
        this.setHorizontalScrollBarEnabled(false);
        this.setScrollBarStyle(SCROLLBARS_OUTSIDE_INSET);
        this.setFocusableInTouchMode(false);
        // Takes focus on touch down or up so the page can get input even though the view is not
        // focusable in touch mode. Returning false leaves the event to the WebView's own handling.
        this.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_UP:
                        if (!v.hasFocus()) {
                            v.requestFocus();
                        }
                        break;
                }
                return false;
            }
        });

        getSettings().setJavaScriptEnabled(true);
        getSettings().setSupportZoom(false);
        setWebChromeClient(new ChromeClient());
        setWebViewClient(new PageClient());
        getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        // Content debugging is enabled only for debuggable apps on API 19 and later. The call is
        // static, so it applies to every WebView in the process.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && (getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
    }

    /**
     * Used only for log text. Any value other than the three constants gives UNKNOWN.
     */
    private static String visibilityName(final int visibility) {
        switch (visibility) {
            case VISIBLE:
                return "VISIBLE";
            case INVISIBLE:
                return "INVISIBLE";
            case GONE:
                return "GONE";
            default:
                return "UNKNOWN";
        }
    }

    /**
     * isShown() is true only when this view and its ancestors are visible and attached. The view
     * pauses or resumes only when the state changes, so repeated callbacks with the same state do
     * nothing.
     */
    private void syncVisibility() {
        final boolean newVisible = isShown();
        if (newVisible != visible) {
            visible = newVisible;
            if (newVisible) {
                resumeWebView();
            } else {
                pauseWebView();
            }
        }
    }

    /**
     * ready is cleared before the listener runs. If the listener returns null, nothing loads but
     * ready stays false, so the next page finish from any source is reported.
     */
    private void openUrl(String url) {
        Logger.log(TAG, "openUrlRedirect " + url);
        ready = false;
        if (listener != null) {
            url = listener.rewriteUrl(url);
        }
        if (url != null) {
            loadUrl(url);
        }
    }

    private void resumeWebView() {
        // onResume and onPause exist only from API 11, so older versions skip them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            super.onResume();
        }
    }

    private void handleCommandUrl(final String url) {
        Logger.log(TAG, "parseCommandUrl " + url);

    }

    private void pauseWebView() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            super.onPause();
        }
    }

    /**
     * Loads the HTML with url as its base, so relative links resolve against it. Clearing ready
     * makes onPageLoaded fire when this page finishes.
     */
    public void openStartPage(final String url, final String html) {
        Logger.log(TAG, "openStartPage " + url);
        ready = false;
        loadDataWithBaseURL(url, html, "text/html", "UTF-8", null);
    }

    @Override
    public void destroy() {
        // Detaching both clients and the listener first means callbacks from the view no longer
        // reach this class or its listener.
        setWebChromeClient(null);
        setWebViewClient(null);
        listener = null;
        super.destroy();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Attaching or detaching changes isShown(), so visibility is synced again.
        syncVisibility();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        syncVisibility();
    }

    @Override
    protected void onVisibilityChanged(final View changedView, final int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        Logger.log(TAG, "onVisibilityChanged (" + visibilityName(visibility) + ")");
        // For example, if visible is true and GONE is reported, syncVisibility reads isShown() as
        // false and pauses the view.
        if ((visible && (visibility != VISIBLE)) || (!visible && (visibility == VISIBLE))) {
            // Resync only when the reported visibility disagrees with the tracked state.
            syncVisibility();
        }
    }

    @Override
    protected void onWindowVisibilityChanged(final int visibility) {
        super.onWindowVisibilityChanged(visibility);
        Logger.log(TAG, "onWindowVisibilityChanged (" + visibilityName(visibility) + ")");
        if ((visible && (visibility != VISIBLE)) || (!visible && (visibility == VISIBLE))) {
            // Resync only when the reported visibility disagrees with the tracked state.
            syncVisibility();
        }
    }

    public void setListener(UrlListener listener) {
        this.listener = listener;
    }

    public interface UrlListener {
        String rewriteUrl(String url);

        void onPageLoaded(String url);
    }

    private class ChromeClient extends WebChromeClient {
        /**
         * Returning true after cancel stops the WebView from showing its own dialog. The page's
         * confirm() then gets false and prompt() gets null.
         */
        private boolean cancelPrompt(final JsResult promptResult) {
            promptResult.cancel();
            return true;
        }

        @Override
        public boolean onJsConfirm(final WebView view, final String url, final String message, final JsResult result) {
            Logger.log("JS confirm", message);
            return cancelPrompt(result);
        }

        @Override
        public boolean onJsPrompt(final WebView view, final String url, final String message, final String defaultValue, final JsPromptResult result) {
            Logger.log("JS prompt", message);
            return cancelPrompt(result);
        }

        @Override
        public boolean onConsoleMessage(final ConsoleMessage consoleMessage) {
            // ReferenceError messages are left out of the log but still count as handled.
            // Returning true stops default console output, while a null message returns false.
            if (consoleMessage != null && consoleMessage.message() != null) {
                if (!consoleMessage.message().contains("Uncaught ReferenceError")) {
                    Logger.log("JS console", consoleMessage.message() + (consoleMessage.sourceId() == null ? "" : " at " + consoleMessage.sourceId()) + ":" + consoleMessage.lineNumber());
                }
                return true;
            }
            return false;
        }
    }

    private class PageClient extends WebViewClient {

        @Override
        public void onPageFinished(final WebView view, final String url) {
            super.onPageFinished(view, url);
            // Example: openUrl clears ready, the first finish calls onPageLoaded and sets ready,
            // and a second finish is not reported.
            if (!ready && listener != null) {
                Logger.log(TAG, "onPageFinished: " + url);
                listener.onPageLoaded(url);
            }
            ready = true;
        }

        /**
         * This overload exists from API 23. It only logs the error before the default handling.
         */
        @TargetApi(Build.VERSION_CODES.M)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            Logger.log(TAG, "onReceivedError: " + error.getDescription());
            super.onReceivedError(view, request, error);
        }

        @Override
        public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
            Logger.log(TAG, "shouldOverrideUrlLoading: " + url);
            // Both branches return true, so the WebView never navigates by itself. openUrl loads
            // the URL explicitly after the listener has had a chance to rewrite it.
            if (url.startsWith("mraid://")) {
                handleCommandUrl(url);
            } else {
                openUrl(url);
            }
            return true;
        }
    }

}
