/*
 * Routes the JVM's plain-HTTP traffic through a local TrackingServer by setting the proxy
 * properties to its port, so the tracking request reaches it. With VerdeActivity built and a
 * device id and delegate 1's ids set, Burstly is driven in the game's order: resume, show, close,
 * tracking, pause, destroy. The server is stopped in finally, even when a step throws.
 */
package com.drarovex.activity;

import static org.robolectric.Shadows.shadowOf;

import android.telephony.TelephonyManager;
import android.view.ViewGroup;

import com.burstly.lib.BurstlySdk;
import com.burstly.lib.component.networkcomponent.burstly.BurstlyFullscreenActivity;
import com.drarovex.burstly.Burstly;
import com.drarovex.game.ShadowBurstly;
import com.drarovex.tracking.TrackingServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app under Robolectric: launches VerdeActivity, then drives Burstly as the game's
 * native code does and prints what native code receives. Run by the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        TrackingServer trackingService = new TrackingServer();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", Integer.toString(trackingService.getPort()));
        try {
            // setup() runs onCreate, so from here VerdeActivity.getActivity() returns this
            // activity.
            VerdeActivity activity = Robolectric.buildActivity(VerdeActivity.class).setup().get();
            shadowOf(activity.getSystemService(TelephonyManager.class)).setDeviceId("356938035643809");
            // The delegate number must match the 1 passed to new Burstly below; a delegate without
            // ids fails to load.
            ShadowBurstly.setIds(1, "publisher-1", "zone-1");

            System.out.println("== new Burstly(1), onResume()");
            Burstly burstly = new Burstly(1);
            burstly.onResume();
            System.out.println("== showInterstitial()");
            burstly.showInterstitial();
            // Robolectric records the started intent without launching it, so the ad activity is
            // built from it here; with nothing precached the intent would be null.
            BurstlyFullscreenActivity ad = Robolectric.buildActivity(BurstlyFullscreenActivity.class,
                    shadowOf(activity).getNextStartedActivity()).setup().get();
            // Child 0 of the content frame is the view the registered decorator returned, and its
            // child 1 is the close button.
            ViewGroup decorated = (ViewGroup) ((ViewGroup) ad.findViewById(android.R.id.content)).getChildAt(0);
            System.out.println("== the ad shows in " + decorated.getClass().getSimpleName()
                    + "; tap its close button");
            decorated.getChildAt(1).performClick();
            System.out.println("== burstlyDownloadTracking()");
            burstly.burstlyDownloadTracking();
            // Returns the first DownloadTrackingCallback record, or null after ten seconds; the
            // record was already printed when it arrived.
            ShadowBurstly.await("DownloadTrackingCallback");
            System.out.println("the tracking service recorded " + trackingService.getConfirmations());
            System.out.println("== onPause(), onDestroy()");
            burstly.onPause();
            burstly.onDestroy();
            System.out.println("the SDK is " + (BurstlySdk.isInitialized() ? "running" : "shut down"));
        } finally {
            trackingService.stop();
        }
    }
}
