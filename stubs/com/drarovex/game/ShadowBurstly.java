// Stand-in for the game's native code, which is not here: a Robolectric shadow of Burstly's
// native methods. It answers the ids it was given for each delegate, and records and prints
// every event that reaches it.
package com.drarovex.game;

import com.drarovex.burstly.Burstly;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Implements(Burstly.class)
public class ShadowBurstly {
    private static final Map<Integer, String> sPublisherIds = Collections.synchronizedMap(new HashMap<Integer, String>());
    private static final Map<Integer, String> sZoneIds = Collections.synchronizedMap(new HashMap<Integer, String>());
    private static final List<String> sCalls = new ArrayList<String>();

    public static synchronized void setIds(int delegate, String publisherId, String zoneId) {
        sPublisherIds.put(delegate, publisherId);
        sZoneIds.put(delegate, zoneId);
    }

    // The events received so far, in order, each as "Name[delegate, arguments...]".
    public static synchronized List<String> calls() {
        return new ArrayList<String>(sCalls);
    }

    public static synchronized void reset() {
        sPublisherIds.clear();
        sZoneIds.clear();
        sCalls.clear();
    }

    // Waits up to ten seconds for an event whose record starts with the prefix, and returns it.
    public static synchronized String await(String prefix) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        for (long left = 10000; left > 0; left = end - System.currentTimeMillis()) {
            for (String call : sCalls) {
                if (call.startsWith(prefix)) {
                    return call;
                }
            }
            ShadowBurstly.class.wait(left);
        }
        return null;
    }

    private static synchronized void record(String name, Object... args) {
        String call = name + Arrays.toString(args);
        sCalls.add(call);
        System.out.println("native code received " + call);
        ShadowBurstly.class.notifyAll();
    }

    @Implementation
    protected String nativeDelegatePublisherId(int delegate) {
        return sPublisherIds.get(delegate);
    }

    @Implementation
    protected String nativeDelegateGetZone(int delegate) {
        return sZoneIds.get(delegate);
    }

    @Implementation
    protected void nativeDelegateAdManagerAdNetworkControllerDismissFullScreen(int delegate, String network) {
        record("AdNetworkControllerDismissFullScreen", delegate, network);
    }

    @Implementation
    protected void nativeDelegateAdManagerAdNetworkControllerPresentFullScreen(int delegate, String network) {
        record("AdNetworkControllerPresentFullScreen", delegate, network);
    }

    @Implementation
    protected void nativeDelegateAdManagerAdNetworkWasClicked(int delegate, String network) {
        record("AdNetworkWasClicked", delegate, network);
    }

    @Implementation
    protected void nativeDelegateAdManagerAttemptingToLoad(int delegate, String network) {
        record("AttemptingToLoad", delegate, network);
    }

    @Implementation
    protected void nativeDelegateAdManagerDidHideView(int delegate, String network) {
        record("DidHideView", delegate, network);
    }

    @Implementation
    protected void nativeDelegateAdManagerDidChangeSizeFromOldSize(int delegate, int newWidth, int newHeight, int oldWidth, int oldHeight) {
        record("DidChangeSizeFromOldSize", delegate, newWidth, newHeight, oldWidth, oldHeight);
    }

    @Implementation
    protected void nativeDelegateAdManagerFailedToLoadAll(int delegate) {
        record("FailedToLoadAll", delegate);
    }

    @Implementation
    protected void nativeDelegateAdManagerDidPrecacheAd(int delegate, String network) {
        record("DidPrecacheAd", delegate, network);
    }

    @Implementation
    protected void nativeDelegateAdManagerDidLoadIsInterstitial(int delegate, String network, boolean isInterstitial) {
        record("DidLoadIsInterstitial", delegate, network, isInterstitial);
    }

    @Implementation
    protected void nativeDelegateAdManagerFailedToLoad(int delegate, String network) {
        record("FailedToLoad", delegate, network);
    }

    @Implementation
    protected void nativeDelegateAdManagerRequestThrottled(int delegate, int timeToWaitMS) {
        record("RequestThrottled", delegate, timeToWaitMS);
    }

    @Implementation
    protected void nativeDelegateDownloadTrackingCallback(int delegate, String result) {
        record("DownloadTrackingCallback", delegate, result);
    }
}
