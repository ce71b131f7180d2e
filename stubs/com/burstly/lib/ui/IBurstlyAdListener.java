// Stand-in for the Burstly ad SDK, which no registry serves: only what the driver calls.
package com.burstly.lib.ui;

public interface IBurstlyAdListener {
    void attemptingToLoad(String network);
    void didLoad(String network, boolean isInterstitial);
    void failedToLoad(String network);
    void didPrecacheAd(String network);
    void failedToDisplayAds();
    void adNetworkPresentFullScreen(String network);
    void adNetworkDismissFullScreen(String network);
    void adNetworkWasClicked(String network);
    void onCollapse();
    void onExpand(boolean fullscreen);
    void onHide();
    void onShow();
    void viewDidChangeSize(AdSize newSize, AdSize oldSize);
    void startRequestToServer();
    void finishRequestToServer();
    void requestThrottled(int timeToWaitMS);
}
