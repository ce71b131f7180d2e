// Stand-in for the Burstly ad SDK, which no registry serves: only what the driver calls. It
// shows the ad as a plain coloured text through the decorator registered for the ad's tag.
package com.burstly.lib.component.networkcomponent.burstly;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

public class BurstlyFullscreenActivity extends Activity {
    public interface IDecorator {
        View decorate(View view, Activity activity);
    }

    private static final String EXTRA_TAG = "tag";
    private static final Map<String, IDecorator> sDecorators = new HashMap<String, IDecorator>();
    // Run when the shown ad's activity finishes.
    private static Runnable sOnDismiss = null;

    private Runnable mOnDismiss = null;

    public static void addDecorator(String tag, IDecorator decorator) {
        sDecorators.put(tag, decorator);
    }

    public static void show(Context context, String tag, Runnable onDismiss) {
        sOnDismiss = onDismiss;
        context.startActivity(new Intent(context, BurstlyFullscreenActivity.class)
                .putExtra(EXTRA_TAG, tag).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mOnDismiss = sOnDismiss;
        sOnDismiss = null;
        String tag = getIntent().getStringExtra(EXTRA_TAG);
        TextView ad = new TextView(this);
        ad.setText("Ad: " + tag);
        ad.setTextColor(Color.WHITE);
        ad.setBackgroundColor(Color.rgb(0, 90, 160));
        ad.setGravity(Gravity.CENTER);
        ad.setPadding(40, 40, 40, 40);
        IDecorator decorator = sDecorators.get(tag);
        setContentView(decorator == null ? ad : decorator.decorate(ad, this));
    }

    @Override
    public void finish() {
        super.finish();
        if (mOnDismiss != null) {
            mOnDismiss.run();
        }
    }
}
