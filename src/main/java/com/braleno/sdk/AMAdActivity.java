/*
 * Shows the current interstitial or rewarded ad full screen and reports its life to that ad's
 * tracker. onCreate picks the ad by the AdType extra, puts its page or video at index 0 of a black
 * frame, adds the close button above it and reports onShowed. A finished video reports onCompleted
 * and, if the VAST has an end card, is replaced by a page built from it. finish reports onClosed
 * once, which through the tracker clears the controller so the next load can go ahead.
 */
package com.braleno.sdk;

import android.app.Activity;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.VideoView;

import com.braleno.sdk.ads.AdInstance;
import com.braleno.sdk.models.AdType;
import com.braleno.sdk.models.EndCardData;
import com.braleno.sdk.utils.DisplayUtils;
import com.braleno.sdk.views.CustomWebView;

/**
 * Full-screen screen of a loaded interstitial or rewarded ad, whose type comes as the AdType
 * extra: the ad's page, or its VAST video followed by the end card, under a close button.
 */
public class AMAdActivity extends Activity {
    /**
     * Stays null when no current ad exists, and then finish reports nothing.
     */
    private AdInstance ad;
    private FrameLayout rootLayout;
    /**
     * Keeps onClosed to one report when finish runs more than once, as from the close button and
     * the system together.
     */
    private boolean closed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AdType adType = (AdType) getIntent().getSerializableExtra(AdType.class.getSimpleName());
        ad = adType == AdType.REWARDED_VIDEO ? AMRewardedVideo.getCurrentAd() : AMInterstitial.getCurrentAd();
        // With no ad to show, the screen closes before any view is built.
        if (ad == null) {
            finish();
            return;
        }
        rootLayout = new FrameLayout(this);
        rootLayout.setBackgroundColor(Color.BLACK);
        // Without VAST the network's page is shown, and its clicks open the response's clickUrl.
        if (ad.vast == null) {
            showPage(ad.pageHtml(), ad.network.response.clickUrl);
        } else {
            playVideo();
        }
        ImageButton closeButton = new ImageButton(this);
        closeButton.setImageResource(R.drawable.ic_close);
        closeButton.setBackgroundColor(Color.TRANSPARENT);
        closeButton.setContentDescription("Advertisement close button");
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The button is 64 dp wide and half that tall, in the top end corner.
        int closeWidth = (int) DisplayUtils.dpToPx(64, this);
        // Added after the content so it draws on top; content views are always inserted at index 0
        // beneath it.
        rootLayout.addView(closeButton, new FrameLayout.LayoutParams(closeWidth, closeWidth / 2, Gravity.TOP | Gravity.END));
        setContentView(rootLayout);
        ad.tracker.onShowed();
    }

    /**
     * Any link followed in the page opens clickUrl instead, and the page stays.
     */
    private void showPage(String html, final String clickUrl) {
        CustomWebView webView = new CustomWebView(this);
        webView.setListener(new CustomWebView.UrlListener() {
            @Override
            public String rewriteUrl(String url) {
                // Whatever URL was followed, the click is reported with the fixed clickUrl.
                ad.tracker.onClicked(AMAdActivity.this, clickUrl);
                return null;
            }

            @Override
            public void onPageLoaded(String url) {
            }
        });
        webView.openStartPage(null, html);
        // Index 0 keeps the page under the close button, also when it replaces the video after
        // onCreate.
        rootLayout.addView(webView, 0, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }

    private void playVideo() {
        final VideoView videoView = new VideoView(this);
        videoView.setVideoURI(Uri.parse(ad.vast.videoData.mediaUrl));
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Completion is reported before the end card shows; with no end card the video's
                // last frame stays under the close button.
                ad.tracker.onCompleted();
                EndCardData endCard = ad.vast.endCardData;
                if (endCard != null) {
                    rootLayout.removeView(videoView);
                    showPage(endCardHtml(endCard), endCard.clickThroughUrl);
                }
            }
        });
        rootLayout.addView(videoView, 0, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        videoView.start();
    }

    /**
     * An HTML resource wins, then an iframe resource wrapped in a full-size page, and otherwise
     * the static image linked to clickThroughUrl.
     */
    private static String endCardHtml(EndCardData endCard) {
        if (!TextUtils.isEmpty(endCard.htmlResource)) {
            return endCard.htmlResource;
        }
        if (!TextUtils.isEmpty(endCard.iframeResource)) {
            return "<html><body style=\"margin:0\"><iframe src=\"" + endCard.iframeResource
                    + "\" style=\"width:100%;height:100%;border:0\"></iframe></body></html>";
        }
        return AdInstance.imagePage(endCard.staticResource.url, endCard.clickThroughUrl);
    }

    @Override
    public void finish() {
        // The screen closes first; the tracker then clears the controller and tells the listener.
        super.finish();
        if (ad != null && !closed) {
            closed = true;
            ad.tracker.onClosed();
        }
    }
}
