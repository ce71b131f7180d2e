// Stand-in for the Burstly ad SDK, which no registry serves: only what the driver calls. It
// serves one network's image ad and drives the listener as the SDK would.
package com.burstly.lib.ui;

import android.content.Context;
import android.widget.FrameLayout;

import com.burstly.lib.BurstlySdk;
import com.burstly.lib.component.networkcomponent.burstly.BurstlyFullscreenActivity;

public class BurstlyView extends FrameLayout {
    private static final String NETWORK = "burstly";

    private String mPublisherId = null;
    private String mZoneId = null;
    private IBurstlyAdListener mListener = null;
    private boolean mPrecached = false;
    private boolean mDestroyed = false;

    public BurstlyView(Context context) {
        super(context);
    }

    public void setPublisherId(String publisherId) {
        mPublisherId = publisherId;
    }

    public void setZoneId(String zoneId) {
        mZoneId = zoneId;
    }

    public void setBurstlyViewId(String viewId) {
        setTag(viewId);
    }

    public void setBurstlyAdListener(IBurstlyAdListener listener) {
        mListener = listener;
    }

    public void precacheAd() {
        checkUsable();
        if (mPublisherId == null || mZoneId == null) {
            mListener.failedToLoad(NETWORK);
            return;
        }
        mListener.attemptingToLoad(NETWORK);
        mPrecached = true;
        mListener.didPrecacheAd(NETWORK);
    }

    // Shows the precached ad in the fullscreen activity.
    public void sendRequestForAd() {
        checkUsable();
        if (mPublisherId == null || mZoneId == null) {
            throw new IllegalStateException("publisher id and zone id must be set");
        }
        if (!mPrecached) {
            mListener.failedToDisplayAds();
            return;
        }
        mPrecached = false;
        mListener.didLoad(NETWORK, true);
        mListener.adNetworkPresentFullScreen(NETWORK);
        BurstlyFullscreenActivity.show(getContext(), NETWORK + "Image", () -> {
            mListener.adNetworkDismissFullScreen(NETWORK);
            mListener.onHide();
        });
    }

    public void onShowActivity() {
        setVisibility(VISIBLE);
    }

    public void onHideActivity() {
        setVisibility(GONE);
    }

    public void destroy() {
        mDestroyed = true;
    }

    private void checkUsable() {
        if (mDestroyed || !BurstlySdk.isInitialized()) {
            throw new IllegalStateException("the view is destroyed or the SDK is not initialized");
        }
    }
}
