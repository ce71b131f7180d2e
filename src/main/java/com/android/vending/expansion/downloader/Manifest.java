/*
 * Declares a single string constant naming a custom C2D_MESSAGE permission, under this package.
 */
package com.android.vending.expansion.downloader;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.zynga.swipeoutzombies.free.permission.C2D_MESSAGE";
    }
}
