/*
 * Opens a named asset through the activity VerdeActivity.getActivity() returns, null until its
 * onCreate has run, and decodes it into a Drawable, closing the stream.
 */
package com.drarovex.utils;

import com.drarovex.activity.VerdeActivity;

import java.io.IOException;
import java.io.InputStream;

public class ImageUtils {
    // Loads the named image from the app's assets.
    public static android.graphics.drawable.Drawable Drawable(String name) throws IOException {
        try (InputStream in = VerdeActivity.getActivity().getAssets().open(name)) {
            return android.graphics.drawable.Drawable.createFromStream(in, name);
        }
    }
}
