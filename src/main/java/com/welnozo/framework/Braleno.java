/*
 * Static bridge between the Cocos2d-x game and an ad SDK covering banner, interstitial and
 * rewarded video ads. init only stores the context and GL view. bralenoInitialize then runs
 * initialize on the UI thread, which configures the SDK, installs listeners, starts a
 * once-per-second polling thread and makes the first fetch. The fetch, show and check methods
 * return early, or return false, until initialized is set. Ad readiness reaches game-thread
 * callers through the volatile flags written by the poller, and a completed reward is handed to
 * native code on the GL thread.
 */
package com.welnozo.framework;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;

import com.braleno.sdk.AMBanner;
import com.braleno.sdk.AMBannerSize;
import com.braleno.sdk.AMInterstitial;
import com.braleno.sdk.AMRewardedVideo;
import com.braleno.sdk.AMSDK;
import com.braleno.sdk.listeners.AMBannerListener;
import com.braleno.sdk.listeners.AMListener;
import com.braleno.sdk.listeners.AMRewardedListener;
import com.braleno.sdk.models.AMError;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

/**
 * Static bridge between the Cocos2d-x game and the BraleNo SDK. init must run first, because
 * every call casts mContext to Activity and the listeners cast it to Cocos2dxActivity.
 */
public class Braleno {
    private static boolean enabled = false;
    private static Context mContext;
    /**
     * Set only inside initialize. It gates every fetch, show and check method, while the banner
     * methods do not read it.
     */
    private static boolean initialized = false;

    /**
     * Written only by the poller's UI-thread runnable and read by the game thread through the
     * check methods. Because the values come from a poll, they can lag the SDK by about a second
     * and stay false until the first poll runs.
     */
    private static volatile boolean volatileIsInterstitialReady = false;
    private static volatile boolean volatileIsRewardedReady = false;


    /**
     * Makes no SDK calls here; everything else relies on mContext and mGLView being set first.
     */
    public static void init(Context context, Cocos2dxGLSurfaceView view) {
        mContext = context;
        mGLView = view;
        enabled = true;
    }

    public static void onPause() {
    }

    public static void onResume() {
    }

    public static boolean onBackPressed() {
        return false;
    }

//  Banner -----------------------------------------------

    private static boolean showAds = true;
    private static volatile boolean bannerShowing = false;

    /**
     * The type argument is not read. loadBanner is posted to the UI thread and shows the banner
     * without checking showAds.
     */
    public static void createBanner(String type) {
        ((Activity) mContext).runOnUiThread(new Runnable() { @Override public void run() {
            loadBanner();
        }});
    }

    public static void loadBanner() {
        AMBanner.show((Activity) mContext, AMBannerSize.STANDARD, Gravity.TOP);
    }

    public static void showBanner(boolean afterInterstitial)
    {
        // The flag is written on the caller's thread and checked again on the UI thread, so the
        // latest show or hide wins. If showBanner and then hideBanner are called before this
        // runnable runs, showAds is false and the show is skipped.
        showAds = true;
        ((Activity) mContext).runOnUiThread(new Runnable() { @Override public void run() {
            if (showAds) {
              AMBanner.show((Activity) mContext, AMBannerSize.STANDARD, Gravity.TOP);
            }
        }});
    }

    public static void hideBanner(boolean afterInterstitial)
    {
        // Mirrors showBanner: an earlier pending hide is skipped if showBanner has set showAds
        // back to true.
        showAds = false;
        ((Activity) mContext).runOnUiThread(new Runnable() { @Override public void run() {
            if (!showAds) {
                AMBanner.hide((Activity) mContext);
            }
        }});
    }

    public static void destroyBanner() {
        // Runs on the calling thread rather than being posted to the UI thread.
        AMBanner.hide((Activity) mContext);
    }

    private static Cocos2dxGLSurfaceView mGLView;


//  Fetch  -----------------------------------------------

    // loads whichever of the interstitial and rewarded ads is not ready yet
    public static void fetch() {
        // Runs on the calling thread. Inside this class it is reached from UI-thread runnables,
        // ad-close listeners and initialize.
        if(!initialized){
            return;
        }
        if (!AMInterstitial.isReady()) {
          AMInterstitial.load((Activity) mContext);
        }
        if (!AMRewardedVideo.isReady()) {
          AMRewardedVideo.load((Activity) mContext);
        }
    }

    public static void fetchVideo() {
        if(!initialized){
            return;
        }

        // Delegates to fetchInterstitial, so both ad types are loaded whichever of the two is
        // called.
        Braleno.fetchInterstitial();

    }

    public static void fetchInterstitial() {
        if(!initialized){
            return;
        }

        ((Activity) mContext).runOnUiThread(new Runnable() { @Override public void run() {
            Braleno.fetch();
        }});    
    }

//  Show -----------------------------------------------

    public static void showVideo() {
        if(!initialized){
            return;
        }
        ((Activity) mContext).runOnUiThread(new Runnable() { @Override public void run() {
          AMRewardedVideo.show((Activity) mContext);
        }});
    }

    public static void showInterstitial(int location, final int allowVideoFallThrough) {
        if(!initialized){
            return;
        }

        ((Activity) mContext).runOnUiThread(new Runnable() { @Override public void run() {
          // Readiness is queried live on the UI thread here, not from the cached flags. A nonzero
          // allowVideoFallThrough lets a ready rewarded video stand in when no interstitial is
          // ready.
          if (AMInterstitial.isReady()) {
            AMInterstitial.show((Activity) mContext);
          } else if (allowVideoFallThrough != 0 && AMRewardedVideo.isReady()) {
            AMRewardedVideo.show((Activity) mContext);
          } else {
            AMInterstitial.show((Activity) mContext);
          }
        }});
    }

//  Check -----------------------------------------------

    public static boolean isVideoAvailable() {

        if(!initialized){
            return false;
        }

        ((Activity) mContext).runOnUiThread(new Runnable() { @Override public void run() {
            // The fetch is only posted, and the cached flag is returned at once, so the answer
            // reflects the last poll rather than this request.
            Braleno.fetch();
        }});    

        return volatileIsRewardedReady;
    }

    public static boolean isInterstitialAvailable(int location, int allowVideoFallThrough) {
        if(!initialized){
            return false;
        }

        // For example, with no interstitial ready and a rewarded video ready,
        // allowVideoFallThrough = 1 returns true, while 0 returns false.
        boolean val = volatileIsInterstitialReady;

        if (!val) {
            if (allowVideoFallThrough != 0) {
                val = volatileIsRewardedReady;
            }
        }

        return val;
    }

    /**
     * Implemented in native code and called only through mGLView.queueEvent, so it runs on the GL
     * thread.
     */
    public static native void bralenoNativeWatchCompleted();

    /**
     * Initializes the Braleno SDK on the UI thread.
     */
    public static void bralenoInitialize() {
        ((Activity) mContext).runOnUiThread(new Runnable() {
          @Override
          public void run() {
            Braleno.initialize();
          }
        });
    }

    public static void initialize() {
      // The flag is set before any SDK work, so repeated calls, including those posted by
      // bralenoInitialize, do nothing.
      if (!initialized) {
        initialized = true;
        // Consent is configured before AMSDK.init, so it is already in place when the SDK starts.
        AMSDK.showConsentAutomatically(false);
        AMSDK.setGdprConsent((Activity) mContext, AMSDK.GdprConsent.AGREE);
        AMSDK.init((Activity) mContext, "YOUR_BRALENO_APP_KEY");
        AMInterstitial.setListener(new AMListener(){

          @Override
          public void onLoaded() {
          }
        
          @Override
          public void onFailed(AMError amError) {
          }
        
          @Override
          public void onShowed() {
            ((Cocos2dxActivity) mContext).pauseBackgroundMusic();
            // Music is paused while an ad is shown and resumed in onClosed.
            GameAnalyticsWrapper.LogDesignEvent("Interstitial:Show:Braleno");
            AppServices.willShowInterstitial();
          }
        
          @Override
          public void onClicked() {
            GameAnalyticsWrapper.LogDesignEvent("Interstitial:Click:Braleno");
          }
        
          @Override
          public void onClosed() {
            ((Cocos2dxActivity) mContext).resumeBackgroundMusic();
            // A shown ad is used up, so closing it triggers fetch, which reloads whichever ad
            // types are not ready.
            Braleno.fetch();
          }
        
        });
        AMRewardedVideo.setListener(new AMRewardedListener() {
          @Override
          public void onLoaded(String name, String zoneId) {
          }
        
          @Override
          public void onFailed(AMError amError) {
          }
        
          // User completed a video
          @Override
          public void onCompleted(String name, String zoneId) {
            GameAnalyticsWrapper.LogDesignEvent("Rewarded:Complete:Braleno");
            // The reward callback arrives off the GL thread, and queueEvent moves the native call
            // onto the GL thread where the game code runs.
            mGLView.queueEvent(new Runnable() {
              @Override
              public void run() {
                bralenoNativeWatchCompleted();
              }
            });
          }
        
          // User closed the video
          @Override
          public void onClosed() {
            ((Cocos2dxActivity) mContext).resumeBackgroundMusic();
            Braleno.fetch();
          }
        
          // User opened the video
          @Override
          public void onShowed() {
            ((Cocos2dxActivity) mContext).pauseBackgroundMusic();
            GameAnalyticsWrapper.LogDesignEvent("Rewarded:Show:Braleno");
            AppServices.willShowInterstitial();
          }
        
          @Override
          public void onClicked() {
            GameAnalyticsWrapper.LogDesignEvent("Rewarded:Click:Braleno");
          }
        
        });
        AMBanner.setListener(new AMBannerListener() {
      
              @Override
              public void onLoaded() {
                // A banner can finish loading or appear after hideBanner has run. onLoaded and
                // onShowed hide it again while showAds is false.
                if (!showAds) {
                  AMBanner.hide((Activity) mContext);
                }
              }
          
              @Override
              public void onFailed(AMError error) {
              }
      
              @Override
              public void onShowed() {
                bannerShowing = true;
                if (!showAds) {
                  AMBanner.hide((Activity) mContext);
                }
              }
      
              @Override
              public void onClicked() {
              }
      
          });
        Thread thread = new Thread(new Runnable() {
          @Override
          public void run() {

              while (!Thread.interrupted()) {
                try {
                    // Sleeping before each poll means the readiness flags stay false for about the
                    // first second after initialization.
                    Thread.sleep(1000); // poll once per second
                    ((Activity) mContext).runOnUiThread(new Runnable() { @Override public void run() {
                      // The SDK is queried on the UI thread, and the results are published to
                      // other threads through the volatile fields.
                      volatileIsInterstitialReady = AMInterstitial.isReady();
                      volatileIsRewardedReady = AMRewardedVideo.isReady(); 
                      // Each poll also hides the banner again if hiding was requested, which
                      // catches a banner that appeared after hideBanner.
                      if (!showAds) {
                        AMBanner.hide((Activity) mContext);
                      }
                    }});    

                } catch (final InterruptedException e) {
                }
            }
        }
        });
        
        thread.start();		
        // The poller is started before this first fetch, which loads both the interstitial and the
        // rewarded video.
        fetch();
      }
    }
    
}
