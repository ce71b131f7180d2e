/*
 * Each test starts from an empty ShadowBurstly with ids only for delegate 7 and a fresh
 * VerdeActivity, drives Burstly, and compares the ordered event records the native-method shadow
 * collected. Helpers reach the private mInterstitial view by reflection and build the fullscreen
 * ad activity from the recorded intent. Tracking tests each run their own TrackingServer, proxy
 * HTTP through it and stop it in finally.
 */
package com.drarovex.burstly;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.burstly.lib.BurstlySdk;
import com.burstly.lib.component.networkcomponent.burstly.BurstlyFullscreenActivity;
import com.burstly.lib.ui.AdSize;
import com.drarovex.activity.VerdeActivity;
import com.drarovex.game.ShadowBurstly;
import com.drarovex.tracking.TrackingServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.math.BigInteger;
import java.security.MessageDigest;

@RunWith(RobolectricTestRunner.class)
public class BurstlyTest {
    private VerdeActivity activity;

    @Before
    public void setUp() {
        // ShadowBurstly keeps ids and records in static fields, so without this reset one test's
        // events would appear in the next test's calls().
        ShadowBurstly.reset();
        ShadowBurstly.setIds(7, "publisher-7", "zone-7");
        activity = Robolectric.buildActivity(VerdeActivity.class).setup().get();
    }

    /**
     * Reads Burstly's private mInterstitial field by name; renaming that field makes
     * getDeclaredField throw NoSuchFieldException in every test that calls this.
     */
    private static View view(Burstly burstly) throws Exception {
        Field field = Burstly.class.getDeclaredField("mInterstitial");
        field.setAccessible(true);
        return (View) field.get(burstly);
    }

    // Shows a precached ad and returns the fullscreen activity that the SDK started.
    private BurstlyFullscreenActivity showAd(Burstly burstly) {
        // onResume is what precaches the ad; without it showInterstitial starts no activity, as a
        // later test shows, and started would be null.
        burstly.onResume();
        burstly.showInterstitial();
        // Robolectric records the intent without starting anything, so the ad activity is built
        // from that intent below.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(BurstlyFullscreenActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(BurstlyFullscreenActivity.class, started).setup().get();
    }

    private static RelativeLayout decorated(BurstlyFullscreenActivity ad) {
        // Child 0 of the content frame is the view passed to setContentView; the cast expects the
        // decorator to wrap the ad in a RelativeLayout.
        return (RelativeLayout) ((ViewGroup) ad.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void setsUpTheSdkWithTheIdsNativeCodeGivesForTheDelegate() throws Exception {
        Burstly withIds = new Burstly(7);
        Burstly withoutIds = new Burstly(8);
        assertTrue(BurstlySdk.isInitialized());
        assertEquals("burstly_interstitial_ad", view(withIds).getTag());

        withIds.precacheAd();
        withoutIds.precacheAd();
        assertEquals(asList("AttemptingToLoad[7, burstly]", "DidPrecacheAd[7, burstly]",
                "FailedToLoad[8, burstly]"), ShadowBurstly.calls());
    }

    @Test
    public void onResumeShowsTheViewAndPrecaches() throws Exception {
        Burstly burstly = new Burstly(7);
        view(burstly).setVisibility(View.GONE);
        burstly.onResume();
        assertEquals(View.VISIBLE, view(burstly).getVisibility());
        assertEquals(asList("AttemptingToLoad[7, burstly]", "DidPrecacheAd[7, burstly]"), ShadowBurstly.calls());
    }

    @Test
    public void showInterstitialOpensTheFullscreenAd() {
        Burstly burstly = new Burstly(7);
        showAd(burstly);
        assertEquals(asList("AttemptingToLoad[7, burstly]", "DidPrecacheAd[7, burstly]",
                "DidLoadIsInterstitial[7, burstly, true]", "AdNetworkControllerPresentFullScreen[7, burstly]"),
                ShadowBurstly.calls());
    }

    @Test
    public void showInterstitialWithNothingPrecachedPrecachesAgainBeforeFailedToLoadAll() {
        Burstly burstly = new Burstly(7);
        // No onResume first, so nothing is precached: the test expects a fresh precache, then
        // FailedToLoadAll, and no started activity.
        burstly.showInterstitial();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(asList("AttemptingToLoad[7, burstly]", "DidPrecacheAd[7, burstly]", "FailedToLoadAll[7]"),
                ShadowBurstly.calls());
    }

    @Test
    public void aRequestThatThrowsFetchesTheIdsAgainAndShowsNoAd() {
        Burstly burstly = new Burstly(9);
        // Delegate 9's ids are set only after construction, so this request is expected to fail
        // without throwing out of showInterstitial and without any event.
        ShadowBurstly.setIds(9, "publisher-9", "zone-9");
        burstly.showInterstitial();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(asList(), ShadowBurstly.calls());

        // The test expects this precache to load, so Burstly must pick up delegate 9's ids after
        // the failed request.
        burstly.precacheAd();
        assertEquals(asList("AttemptingToLoad[9, burstly]", "DidPrecacheAd[9, burstly]"), ShadowBurstly.calls());
    }

    @Test
    public void decorateCentresTheAdWithACloseButtonAtTheTopRight() {
        RelativeLayout layout = decorated(showAd(new Burstly(7)));
        assertEquals(2, layout.getChildCount());
        int[] adRules = ((RelativeLayout.LayoutParams) layout.getChildAt(0).getLayoutParams()).getRules();
        assertEquals(RelativeLayout.TRUE, adRules[RelativeLayout.CENTER_IN_PARENT]);

        ImageView close = (ImageView) layout.getChildAt(1);
        assertNotNull(close.getDrawable());
        assertEquals(10, close.getPaddingTop());
        assertEquals(10, close.getPaddingRight());
        int[] closeRules = ((RelativeLayout.LayoutParams) close.getLayoutParams()).getRules();
        assertEquals(RelativeLayout.TRUE, closeRules[RelativeLayout.ALIGN_PARENT_TOP]);
        assertEquals(RelativeLayout.TRUE, closeRules[RelativeLayout.ALIGN_PARENT_RIGHT]);
    }

    @Test
    public void closeFinishesTheAdOnceAndLaterTapsDoNothing() {
        BurstlyFullscreenActivity ad = showAd(new Burstly(7));
        View close = decorated(ad).getChildAt(1);
        // Cleared after showAd so calls() holds only what closing produces; the ids go too, which
        // no longer matters once the ad is shown.
        ShadowBurstly.reset();
        close.performClick();
        assertTrue(ad.isFinishing());
        // A second tap must add nothing: the expected list holds one dismiss and one hide.
        close.performClick();
        assertEquals(asList("AdNetworkControllerDismissFullScreen[7, burstly]", "DidHideView[7, null]"),
                ShadowBurstly.calls());
    }

    @Test
    public void pauseHidesTheViewAndDestroyShutsTheSdkDown() throws Exception {
        Burstly burstly = new Burstly(7);
        burstly.onResume();
        burstly.onPause();
        assertEquals(View.GONE, view(burstly).getVisibility());
        burstly.onDestroy();
        assertFalse(BurstlySdk.isInitialized());
    }

    @Test
    public void everyAdEventReachesNativeCodeWithTheDelegate() {
        Burstly burstly = new Burstly(7);
        burstly.attemptingToLoad("net");
        burstly.didLoad("net", false);
        burstly.failedToLoad("net");
        burstly.didPrecacheAd("net");
        burstly.adNetworkPresentFullScreen("net");
        burstly.adNetworkDismissFullScreen("net");
        burstly.adNetworkWasClicked("net");
        burstly.onCollapse();
        burstly.onHide();
        // Sizes reach native code flattened, new size first: width 320, height 50, then old 300,
        // 250.
        burstly.viewDidChangeSize(new AdSize(320, 50), new AdSize(300, 250));
        burstly.requestThrottled(1500);
        // onExpand, onShow, startRequestToServer and finishRequestToServer expect no record;
        // failedToDisplayAds expects a new precache under network burstly followed by
        // FailedToLoadAll.
        burstly.onExpand(true);
        burstly.onShow();
        burstly.startRequestToServer();
        burstly.finishRequestToServer();
        burstly.failedToDisplayAds();
        assertEquals(asList("AttemptingToLoad[7, net]", "DidLoadIsInterstitial[7, net, false]", "FailedToLoad[7, net]",
                "DidPrecacheAd[7, net]", "AdNetworkControllerPresentFullScreen[7, net]",
                "AdNetworkControllerDismissFullScreen[7, net]", "AdNetworkWasClicked[7, net]",
                "DidHideView[7, null]", "DidHideView[7, null]", "DidChangeSizeFromOldSize[7, 320, 50, 300, 250]",
                "RequestThrottled[7, 1500]", "AttemptingToLoad[7, burstly]", "DidPrecacheAd[7, burstly]",
                "FailedToLoadAll[7]"), ShadowBurstly.calls());
    }

    // Runs the download tracking against a tracking service on this machine and returns what
    // native code received.
    private static String track(Burstly burstly, TrackingServer server) throws Exception {
        // These properties are JVM-wide and outlive the test; each call sets them again because
        // every TrackingServer binds a port the system picks.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", Integer.toString(server.getPort()));
        burstly.burstlyDownloadTracking();
        // Null after ten seconds without a DownloadTrackingCallback, so a lost callback fails the
        // assertion instead of hanging.
        return ShadowBurstly.await("DownloadTrackingCallback");
    }

    @Test
    public void downloadTrackingSendsTheHashedDeviceIdAndHandsTheAnswerToNativeCode() throws Exception {
        shadowOf(activity.getSystemService(TelephonyManager.class)).setDeviceId("356938035643809");
        // SHA-1 of the id's ISO-8859-1 bytes as 40 lowercase hex digits; %040x keeps leading zeros
        // that BigInteger drops, and the service accepts only that 40-digit form.
        String hash = String.format("%040x", new BigInteger(1,
                MessageDigest.getInstance("SHA-1").digest("356938035643809".getBytes("iso-8859-1"))));
        TrackingServer server = new TrackingServer();
        try {
            String received = track(new Burstly(7), server);
            assertEquals(asList(hash + " com.drarovex.burstly 1"), server.getConfirmations());
            // The callback gets the service's answer: bundle id, version, the hash's first 8 hex
            // digits and the confirmation count, 1 on a fresh server.
            assertEquals("DownloadTrackingCallback[7, confirmed com.drarovex.burstly 1 for "
                    + hash.substring(0, 8) + " (1)]", received);
        } finally {
            server.stop();
        }
    }

    @Test
    public void downloadTrackingHandsNullToNativeCodeOnAnyFailure() throws Exception {
        TrackingServer server = new TrackingServer();
        try {
            // No device id.
            assertEquals("DownloadTrackingCallback[7, null]", track(new Burstly(7), server));

            // An error status: the service refuses a versionCode of 0.
            ShadowBurstly.reset();
            // The reset above matters: await returns the first matching record, so the earlier
            // null callback would otherwise be returned again. The device id is set so only the
            // version is at fault.
            shadowOf(activity.getSystemService(TelephonyManager.class)).setDeviceId("356938035643809");
            // A versionCode of 0 fails the service's check for a positive version, which answers
            // 400; native code is expected to get null for that status.
            shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                    .versionCode = 0;
            assertEquals("DownloadTrackingCallback[7, null]", track(new Burstly(7), server));
            assertEquals(asList(), server.getConfirmations());
        } finally {
            server.stop();
        }
    }
}
