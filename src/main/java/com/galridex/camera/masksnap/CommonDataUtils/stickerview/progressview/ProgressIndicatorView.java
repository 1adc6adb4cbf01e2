/*
 * An indeterminate spinner. The first run adds it, centred, to the activity's content frame; after
 * that, run and stop only change its visibility. Stop keeps the view attached, so later runs reuse
 * it.
 */
package com.galridex.camera.masksnap.CommonDataUtils.stickerview.progressview;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

// a busy indicator shown over the middle of the activity's content
public class ProgressIndicatorView extends ProgressBar {

    private final Activity activity;

    public ProgressIndicatorView(Activity activity) {
        super(activity);
        this.activity = activity;
        setIndeterminate(true);
    }

    public void setColor(int color) {
        // SRC_IN tints the spinner drawable: the colour replaces its pixels while keeping their
        // alpha.
        getIndeterminateDrawable().setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }

    public void run() {
        // The view is added only when it has no parent, because adding a view that already has a
        // parent throws.
        if (getParent() == null) {
            ((ViewGroup) activity.findViewById(android.R.id.content)).addView(this, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }
        setVisibility(VISIBLE);
    }

    public void stop() {
        setVisibility(GONE);
    }
}
