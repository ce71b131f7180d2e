/*
 * Connects the Burstly ad SDK to native code. The constructor posts work to the UI thread that
 * initialises the SDK and builds one interstitial BurstlyView with this object as its listener.
 * Each ad event that arrives is logged and, for most events, forwarded to a native method along
 * with the integer delegate given to the constructor. Native code supplies the publisher and zone
 * ids and drives the ad through precacheAd and showInterstitial. Lifecycle calls are relayed to
 * the view, and full-screen image ads get a close button through decorate and onClick.
 * burstlyDownloadTracking makes a one-off HTTP report on a background thread and returns the reply
 * line to native code.
 */
package com.drarovex.burstly;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.drawable.Drawable;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.drarovex.activity.VerdeActivity;
import com.drarovex.utils.ImageUtils;
import com.burstly.lib.BurstlySdk;
import com.burstly.lib.component.networkcomponent.burstly.BurstlyFullscreenActivity;
import com.burstly.lib.ui.AdSize;
import com.burstly.lib.ui.BurstlyView;
import com.burstly.lib.ui.IBurstlyAdListener;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;

/**
 * Drarovex's driver for cross platform Burstly support. This class creates the Burstly interface
 * and forwards its ad events to native code.
 */
public class Burstly implements IBurstlyAdListener, BurstlyFullscreenActivity.IDecorator, View.OnClickListener {
    private static final String TAG = "DrarovexBurstly";

    /**
     * Activity used as the context and for posting work to the UI thread; it is taken from
     * VerdeActivity.getActivity() once, in the constructor.
     */
    private VerdeActivity mContext = null;
    /**
     * Assigned only inside the runnable the constructor posts to the UI thread, so it is null
     * until that runs; the lifecycle and ad methods below assume that setup has finished.
     */
    private BurstlyView mInterstitial = null;
    /**
     * Set true by didPrecacheAd and cleared whenever onResume or failedToDisplayAds starts a new
     * precache.
     */
    private boolean mAdPrecached = false;
    /**
     * Value from native code, passed back unchanged as the first argument of every native call.
     */
    private int delegate = 0;

    /**
     * Weak, so the fullscreen ad activity can still be collected; decorate sets it and onClick
     * clears it after finishing the activity.
     */
    private WeakReference<Activity> mInterstitialActivity = null;
    
    /**
     * Close button image, loaded once and reused by every later decorate call.
     */
    private Drawable mCloseButton = null;
    
    public Burstly(final int delegate) {
        Log.d(TAG, "Initializing Burstly");
        this.delegate = delegate;
        try {
           mContext = VerdeActivity.getActivity();

           // This need to be done on the UI thread.
           mContext.runOnUiThread(new Runnable() {
               public void run() {
                   try {
                       // Init runs before the view is built and the decorator is registered; if
                       // any step throws, the remaining steps are skipped and mInterstitial may
                       // stay null.
                       BurstlySdk.init(mContext);
                    
                       //register decorator for all ads with tag "burstlyImage"
                       BurstlyFullscreenActivity.addDecorator("burstlyImage", Burstly.this);
                    
                       mInterstitial = new BurstlyView(mContext);
                       // The publisher and zone ids come from native code for this delegate;
                       // showInterstitial reads them again if a request fails.
                       mInterstitial.setPublisherId(nativeDelegatePublisherId(delegate));
                       mInterstitial.setZoneId(nativeDelegateGetZone(delegate));
                       mInterstitial.setBurstlyViewId("burstly_interstitial_ad");
                       // Routes every event of this view to the IBurstlyAdListener methods below.
                       mInterstitial.setBurstlyAdListener(Burstly.this);
                   } catch (Exception e) {
                       Log.e(TAG, "Failure while initializing Burstly on UI thread: " + e);
                   }
               }
           });
        } catch (Exception e) {
            // Catches failures from getting the activity or posting the runnable; errors inside
            // the runnable are caught separately, because it runs later on the UI thread.
            Log.e(TAG, "Failure while initializing Burstly: " + e);
        }
    }

    // BurstlyFullscreenActivity.IDecorator implementation

    public View decorate(View view, Activity activity) 
    {
       // Load the image, if we haven't cached it yet.
       if (null == mCloseButton) {
           // If loading fails the field stays null, the button shows no image, and the next
           // decorate call tries again.
           try {
               mCloseButton = ImageUtils.Drawable("burstly_close.png");
           } catch (Exception e) {
               Log.e(TAG, "Loading close button threw an exception: " + e);
           }
       }
       // Kept so onClick can finish this activity; each decorate call replaces the previous
       // reference.
       mInterstitialActivity = new WeakReference<Activity>(activity);

       //create close button
       final ImageView closeButton = new ImageView(mInterstitialActivity.get());
       closeButton.setImageDrawable(mCloseButton);
       closeButton.setPadding(10, 10, 10, 10);
       // Clicks go to onClick, which finishes the activity held in mInterstitialActivity.
       closeButton.setOnClickListener(this);
    
       //create custom relative layout
       RelativeLayout relativeLayout = new RelativeLayout(mInterstitialActivity.get());
    
       //add burstly view to relative view in center
       RelativeLayout.LayoutParams burstlyViewCenterLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                                                                                                   RelativeLayout.LayoutParams.WRAP_CONTENT);
       // The ad view is centred and the close button is pinned to the top-right corner; because
       // the button is added after the ad, it draws on top of it.
       burstlyViewCenterLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, 
                                               RelativeLayout.TRUE);

       //add close button to relative view on top right
       RelativeLayout.LayoutParams closeButtonLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                                                                                               RelativeLayout.LayoutParams.WRAP_CONTENT);
       closeButtonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP,
                                       RelativeLayout.TRUE);
       closeButtonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,
                                       RelativeLayout.TRUE);
    
       relativeLayout.addView(view, burstlyViewCenterLayoutParams);
       relativeLayout.addView(closeButton, closeButtonLayoutParams);
    
       // Returned to the Burstly fullscreen activity in place of the plain ad view.
       return relativeLayout;
    }

    // Close button: finish the fullscreen ad activity.
    public synchronized void onClick(View view) {
        // The reference is cleared after finishing, so a second click, or a click after the
        // activity was collected, does nothing.
        if (null != mInterstitialActivity) {
            Activity fullscreenActivity = mInterstitialActivity.get();
            if (null != fullscreenActivity) {
                fullscreenActivity.finish();
                mInterstitialActivity = null;
            }
        }
    }


    public void onPause() {
        Log.d(TAG, "onPause");
        // Relays the host activity's pause to the ad view.
        mInterstitial.onHideActivity();
    }
    
    public void onResume() {
        Log.d(TAG, "onResume");
        mInterstitial.onShowActivity();
        // Each resume starts a fresh precache and clears the flag until didPrecacheAd reports
        // success.
        mAdPrecached = false;
        mInterstitial.precacheAd();
    }

    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        // The view is destroyed on the calling thread, then SDK shutdown is posted to the UI
        // thread, the same thread where init ran.
        mInterstitial.destroy();
        mContext.runOnUiThread(new Runnable() {
          public void run() {
            try {
              BurstlySdk.shutdown(mContext);
            } catch (Exception e) {
              Log.e(TAG, "Failure while shutting down Burstly on UI thread: " + e);
            }
          }
        });
    }

    // IBurstlyAdListener implementation methods

    public void didPrecacheAd(String network) { 
        mAdPrecached = true;
        Log.d(TAG, "didPrecacheAd");
        // network names the ad network that finished precaching.
        nativeDelegateAdManagerDidPrecacheAd(delegate, network);
    }
    
    public void onCollapse() {
        Log.d(TAG, "onCollapse");
        // Collapse and hide are both reported to native code as the same hide event, with no
        // network name.
        nativeDelegateAdManagerDidHideView(delegate, null);
    }
    
    public void onExpand(boolean fullscreen) {
        // Expand and show are only logged, not forwarded.
        Log.d(TAG, "onExpand");
    }
    
    public void onHide() {
        Log.d(TAG, "onHide");
        nativeDelegateAdManagerDidHideView(delegate, null);
    }
    
    public void onShow() {
        Log.d(TAG, "onShow");
    }
    
    public void viewDidChangeSize(AdSize newSize, AdSize oldSize) {
        Log.d(TAG, "viewDidChangeSize");
        // The new size is passed before the old one; for example, a change from 320x50 to 300x250
        // arrives as 300, 250, 320, 50.
        nativeDelegateAdManagerDidChangeSizeFromOldSize(delegate, newSize.getWidth(), newSize.getHeight(), oldSize.getWidth(), oldSize.getHeight());
    }
    
    public void failedToDisplayAds() {
        Log.d(TAG, "failedToDisplayAds");
        // Precaching restarts before native code hears that every network failed, so a new ad may
        // already be loading when it reacts.
        mAdPrecached = false;
        mInterstitial.precacheAd();
        nativeDelegateAdManagerFailedToLoadAll(delegate);
    }

    public void adNetworkDismissFullScreen(String network) {
        Log.d(TAG, "adNetworkDismissFullScreen: " + network);
        nativeDelegateAdManagerAdNetworkControllerDismissFullScreen(delegate, network);
    }

    public void adNetworkPresentFullScreen(String network) {
        Log.d(TAG, "adNetworkPresentFullScreen: " + network);
        nativeDelegateAdManagerAdNetworkControllerPresentFullScreen(delegate, network);
    }

    public void adNetworkWasClicked(String network) {
        Log.d(TAG, "adNetworkWasClicked: " + network);
        nativeDelegateAdManagerAdNetworkWasClicked(delegate, network);
    }

    public void attemptingToLoad(String network) {
        Log.d(TAG, "attemptingToLoad: " + network);
        nativeDelegateAdManagerAttemptingToLoad(delegate, network);
    }

    public void didLoad(String network, boolean isInterstitial) {
        Log.d(TAG, "didLoad: " + network);
        nativeDelegateAdManagerDidLoadIsInterstitial(delegate, network, isInterstitial);
      }
    public void failedToLoad(String network) {
        Log.d(TAG, "failedToLoad: " + network);
        nativeDelegateAdManagerFailedToLoad(delegate, network);
    }
    public void finishRequestToServer() {
        // The start and finish of server requests are only logged.
        Log.d(TAG, "finishRequestToServer");
    }
    public void startRequestToServer() {
        Log.d(TAG, "startRequestToServer");
    }

    public void requestThrottled(int timeToWaitMS) {
        Log.d(TAG, "requestThrottled");
        // timeToWaitMS is passed through unchanged, in milliseconds.
        nativeDelegateAdManagerRequestThrottled(delegate, timeToWaitMS);
    }

    public void precacheAd() {
        Log.d(TAG, "precacheAd");
        // Only starts a precache; mAdPrecached keeps its value until didPrecacheAd runs.
        mInterstitial.precacheAd();
    }

    public void showInterstitial() {
        Log.d(TAG, "showInterstitial");
        // The request is posted to the UI thread, so this method returns before the ad is
        // requested.
        mContext.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    mInterstitial.sendRequestForAd();
                } catch (Exception e) {
                    Log.e(TAG, "Encountered an error while attempting to render an " +
                          "ad: " + e);
                    // After a failed request the ids are fetched again from native code, so a
                    // later showInterstitial uses current values; this call does not retry the
                    // request.
                    try {
                        mInterstitial.setPublisherId(nativeDelegatePublisherId(delegate));
                        mInterstitial.setZoneId(nativeDelegateGetZone(delegate));
                    } catch (Exception moreE) {
                        Log.e(TAG, "Encountered an error while attempting to update publisherId and zoneId: " + moreE);
                    }
                } 
            }
        });
    }

    /**
     * Native callbacks; each receives the delegate first and, where present, the ad network name
     * reported by the SDK.
     */
    private native void nativeDelegateAdManagerAdNetworkControllerDismissFullScreen(int delegate, String network);
    private native void nativeDelegateAdManagerAdNetworkControllerPresentFullScreen(int delegate, String network);
    private native void nativeDelegateAdManagerAdNetworkWasClicked(int delegate, String network);
    private native void nativeDelegateAdManagerAttemptingToLoad(int delegate, String network);

    private native void nativeDelegateAdManagerDidHideView(int delegate, String network);

    private native void nativeDelegateAdManagerDidChangeSizeFromOldSize(int delegate, int newWidth, int newHeight, int oldWidth, int oldHeight);
    private native void nativeDelegateAdManagerFailedToLoadAll(int delegate);
    private native void nativeDelegateAdManagerDidPrecacheAd(int delegate, String network);

    private native void nativeDelegateAdManagerDidLoadIsInterstitial(int delegate, String network, boolean isInterstitial);
    private native void nativeDelegateAdManagerFailedToLoad(int delegate, String network);
    private native void nativeDelegateAdManagerRequestThrottled(int delegate, int timeToWaitMS);

    /**
     * Native code supplies the zone and publisher ids that configure mInterstitial, both at setup
     * and after a failed request.
     */
    private native String nativeDelegateGetZone(int delegate);
    private native String nativeDelegatePublisherId(int delegate);

    /**
     * Receives the first line of the tracking reply, or null on any failure.
     */
    private native void nativeDelegateDownloadTrackingCallback(int delegate, String result);

    // Reports the download to the tracking service on a background thread.
    public void burstlyDownloadTracking() {
        // Runs the request on a new thread that is neither kept nor joined; the native callback is
        // then invoked on that thread, not on the UI thread.
        Thread t = new Thread() {
            public void run() {
                burstlyDownloadTracking_impl();
            }
        };
        t.start();
    }

    private void burstlyDownloadTracking_impl() {
        // None of this runs on the UI thread.
        String retval = null;
        HttpURLConnection urlConnection = null;

        try { 
              String unhashedDeviceId;
              {
                  VerdeActivity context = VerdeActivity.getActivity();
                  TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
                  // The telephony device id is hashed before it is sent.
                  unhashedDeviceId = tm.getDeviceId();
              }
              MessageDigest md = MessageDigest.getInstance("SHA-1");
              md.update(unhashedDeviceId.getBytes("iso-8859-1"), 0, unhashedDeviceId.length());
              // SHA-1 yields 20 bytes, which convertToHexString turns into 40 lowercase hex
              // characters.
              byte[] sha1hash = md.digest();
              String deviceId = convertToHexString(sha1hash);
              String bundleId;
              String version;
              {
                  VerdeActivity context = VerdeActivity.getActivity();
                  // bundleId is the package name, and version is the integer versionCode as
                  // decimal text; for example, 12 becomes "12".
                  bundleId = context.getPackageName();
                  PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                  version = Integer.toString(pInfo.versionCode);
              }
              String urlString = "http://req.appads.com/scripts/ConfirmDownload.aspx?deviceId=" + 
                  deviceId + "&bundleId=" + bundleId + "&version=" + version;

              URL url = new URL(urlString);

              urlConnection = (HttpURLConnection) url.openConnection();
              // A plain GET with no request body; connect sends it, and getInputStream waits for
              // the reply.
              urlConnection.setRequestMethod("GET");
              urlConnection.setDoOutput(false);

              // Starts the query
              urlConnection.connect();

              // Buffered and handed to convertStreamToString, which reads only one line.
              InputStream in = new BufferedInputStream(urlConnection.getInputStream());

              // Stringify the stream
              retval = convertStreamToString(in);

        } catch (Exception e) {
            // Any failure ends here, from reading the device id to the HTTP exchange: the
            // connection is released and native code receives null.
            Log.e(TAG, "Exception attempting to call REST API: ", e);
            // Be nice to free your resources!
            if (null != urlConnection) {
                urlConnection.disconnect();
            }
            doCallback(delegate, null);
            return;
        }

        // Always be nice to free your resources.
        if (null != urlConnection) {
            urlConnection.disconnect();
        }

        // On success, retval is whatever convertStreamToString returned.
        doCallback(delegate, retval);
     }

    private String convertStreamToString(InputStream is) {
        String result = null;
        try {
            // ISO-8859-1 maps each byte to one char; only the first line of the response is read,
            // through an 8-char buffer.
            BufferedReader reader = new BufferedReader(new InputStreamReader(is, "iso-8859-1"), 8);
            result = "" + reader.readLine();
        } catch (Exception e) {
            Log.e(TAG, "Didn't stringify result: ", e);
        }
        // Null only if reading throws.
        return result;
    }

    private void doCallback(int delegate, String param) {
        // Runs on the tracking thread, not the UI thread.
        nativeDelegateDownloadTrackingCallback(delegate, param);
    }

    // Turns the byte array into a lowercase hex string.
    private String convertToHexString(byte[] data) {
        // Two hex characters per byte, so the capacity is exact.
        StringBuffer buf = new StringBuffer(data.length * 2);
        for (int i = 0; i < data.length; i++) {
            // Shifting a negative byte sign-extends, but convertDigit keeps only the low four
            // bits: 0xAB (-85) >> 4 is -6, which masks to 10 and gives 'a'; 0xAB & 0x0f is 11,
            // which gives 'b'.
            buf.append(convertDigit(data[i] >> 4));
            buf.append(convertDigit(data[i] & 0x0f));
        }
        return buf.toString();
    }

    private static char convertDigit(int value) {
        // Values 0 to 9 map to '0' to '9' and 10 to 15 map to 'a' to 'f'; for example, 12 gives
        // 'c'.
        value &= 0x0f;
        if (value >= 10) {
            return ((char) (value - 10 + 'a'));
        } else {
            return ((char) (value + '0'));
        }
    }
}
