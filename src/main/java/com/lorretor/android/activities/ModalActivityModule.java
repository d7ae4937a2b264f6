/*
 * Turns the host activity into a centred floating window that dims what lies behind it, then lets
 * the base module set the content. Window features and size are configured before super.onCreate
 * because requestWindowFeature must precede the setContentView the base class performs. Width
 * defaults to 600 dp and height to match-parent, and intent extras can replace either.
 */
package com.lorretor.android.activities;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.lorretor.android.device.DeviceInfo;

/**
 * Used for creating Modal type activities
 */
public class ModalActivityModule extends ActivityModule {

    @SuppressWarnings("unused")
    public static final String INTENT_LAYOUT_WIDTH = "layout_width";

    @SuppressWarnings("unused")
    public static final String INTENT_LAYOUT_HEIGHT = "layout_height";

    @Override
    public void onCreate(Context ctx, Bundle saved) {
        Activity activity = (Activity) ctx;
        activity.requestWindowFeature(Window.FEATURE_ACTION_BAR);
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, WindowManager.LayoutParams
                .FLAG_DIM_BEHIND);

        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        params.alpha = 1.0f;
        params.dimAmount = 0.5f;
        int[] attribute = new int[] { android.R.attr.actionBarSize };
        TypedArray array = ctx.getTheme().obtainStyledAttributes(attribute);
        // The action bar height in pixels from the current theme, or 0 when the theme lacks the
        // attribute.
        int actionBarSize = (int) array.getDimension(0, 0); // index
        // The margin is a fraction of screen height. Example: a 112 px action bar on a 1920 px
        // screen gives about 0.058.
        params.verticalMargin = (float) actionBarSize / ctx.getResources().getDisplayMetrics().heightPixels;
        params.gravity = Gravity.CENTER;
        activity.getWindow().setAttributes(params);

        int width = 600;
        if (activity.getIntent().hasExtra(INTENT_LAYOUT_WIDTH)) {
            width = activity.getIntent().getIntExtra(INTENT_LAYOUT_WIDTH, width);
        }

        int height = ViewGroup.LayoutParams.MATCH_PARENT;
        if (activity.getIntent().hasExtra(INTENT_LAYOUT_HEIGHT)) {
            // An explicit height is converted from dp. The MATCH_PARENT default is passed on
            // unconverted.
            height = DeviceInfo.dip(activity.getIntent().getIntExtra(INTENT_LAYOUT_HEIGHT, height), activity);
        }
        activity.getWindow().setLayout(DeviceInfo.dip(width, activity), height);
        super.onCreate(ctx, saved);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        return;
    }
}
