package com.drarovex.activity;

import android.app.Activity;
import android.os.Bundle;

/**
 * The game's activity and the app's start. The game's native code reaches it through
 * getActivity().
 */
public class VerdeActivity extends Activity {
    /**
     * Null until the first onCreate; afterwards holds the latest created instance and is never
     * cleared.
     */
    private static VerdeActivity sActivity = null;

    // Returns the running activity.
    public static VerdeActivity getActivity() {
        return sActivity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sActivity = this;
    }
}
