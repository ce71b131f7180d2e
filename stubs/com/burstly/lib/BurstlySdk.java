// Stand-in for the Burstly ad SDK, which no registry serves: only what the driver calls.
package com.burstly.lib;

import android.content.Context;

public class BurstlySdk {
    private static boolean sInitialized = false;

    public static void init(Context context) {
        sInitialized = true;
    }

    public static void shutdown(Context context) {
        sInitialized = false;
    }

    public static boolean isInitialized() {
        return sInitialized;
    }
}
