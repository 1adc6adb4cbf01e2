package com.galridex.camera.masksnap.CommonDataUtils.stickerview.touch;

import android.view.MotionEvent;
import android.view.View;

/**
 * Moves the view it is set on with one finger and pinch-scales it with two, through the view's
 * own translation and scale, so it works whatever the parent layout or image scale type is.
 */
public class LockTouchListener implements View.OnTouchListener {

    private static final float MIN_SCALE = 0.3f, MAX_SCALE = 6f;

    private final StickerTouchCallback callback;
    private float lastX, lastY, lastDist;

    public LockTouchListener(StickerTouchCallback callback) {
        this.callback = callback;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Work in the parent's coordinates: the event's own ones move with the view.
        int skip = event.getActionMasked() == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1;
        float[] pts = new float[4];
        int n = 0;
        for (int i = 0; i < event.getPointerCount() && n < 2; i++) {
            if (i != skip) {
                pts[n * 2] = event.getX(i);
                pts[n * 2 + 1] = event.getY(i);
                n++;
            }
        }
        view.getMatrix().mapPoints(pts);
        float x = n > 1 ? (pts[0] + pts[2]) / 2 : pts[0];
        float y = n > 1 ? (pts[1] + pts[3]) / 2 : pts[1];
        float dist = n > 1 ? (float) Math.hypot(pts[0] - pts[2], pts[1] - pts[3]) : 0;
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            view.setTranslationX(view.getTranslationX() + x - lastX);
            view.setTranslationY(view.getTranslationY() + y - lastY);
            if (dist > 0 && lastDist > 0) {
                float s = Math.max(MIN_SCALE, Math.min(MAX_SCALE, view.getScaleX() * dist / lastDist));
                view.setScaleX(s);
                view.setScaleY(s);
            }
        }
        lastX = x;
        lastY = y;
        lastDist = dist;
        if (callback != null) {
            callback.onStickerTouch(view, event);
        }
        return true;
    }
}
