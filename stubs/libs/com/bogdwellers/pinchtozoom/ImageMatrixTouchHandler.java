// Stand-in for PinchToZoom 0.1 (com.bogdwellers.pinchtozoom), which no registry here serves: only what MaskSnap calls.
package com.bogdwellers.pinchtozoom;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

/**
 * Touch listener for an ImageView: one finger moves the picture, two fingers zoom it about their midpoint
 * (between the first displayed scale and 8 times it). Works on the image matrix: on the first touch the view
 * is switched to ScaleType.MATRIX, starting from the matrix it was displayed with.
 */
public class ImageMatrixTouchHandler implements View.OnTouchListener {
    private static final float MAX_ZOOM = 8f;

    private final Matrix start = new Matrix();
    private final Matrix current = new Matrix();
    private float startX, startY, startSpan;
    private float minScale = -1f;

    public ImageMatrixTouchHandler(Context context) {
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (!(view instanceof ImageView)) {
            return false;
        }
        ImageView image = (ImageView) view;
        Drawable d = image.getDrawable();
        if (d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
            return false;
        }
        if (image.getScaleType() != ImageView.ScaleType.MATRIX) {
            Matrix shown = new Matrix(image.getImageMatrix());
            if (image.getScaleType() == ImageView.ScaleType.FIT_XY) { // FIT_XY stretches the bounds, not the matrix
                shown.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
                        new RectF(0, 0, image.getWidth() - image.getPaddingLeft() - image.getPaddingRight(),
                                image.getHeight() - image.getPaddingTop() - image.getPaddingBottom()),
                        Matrix.ScaleToFit.FILL);
            }
            image.setScaleType(ImageView.ScaleType.MATRIX);
            image.setImageMatrix(shown);
        }
        if (minScale < 0) {
            minScale = image.getImageMatrix().mapRadius(1f);
        }
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_POINTER_DOWN
                || action == MotionEvent.ACTION_POINTER_UP) {
            // (re)start the gesture from the fingers that stay down
            float[] g = gesture(event, action == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1);
            start.set(image.getImageMatrix());
            startX = g[0];
            startY = g[1];
            startSpan = g[2];
        } else if (action == MotionEvent.ACTION_MOVE) {
            float[] g = gesture(event, -1);
            current.set(start);
            current.postTranslate(g[0] - startX, g[1] - startY);
            if (event.getPointerCount() > 1 && startSpan > 0) {
                float scale = start.mapRadius(1f);
                float f = Math.max(minScale / scale, Math.min(minScale * MAX_ZOOM / scale, g[2] / startSpan));
                current.postScale(f, f, g[0], g[1]);
            }
            image.setImageMatrix(current);
        }
        return true;
    }

    /** Centroid (x, y) and mean distance from it of the pointers, leaving out pointer index {@code skip}. */
    private static float[] gesture(MotionEvent event, int skip) {
        float x = 0, y = 0, span = 0;
        int n = 0;
        for (int i = 0; i < event.getPointerCount(); i++) {
            if (i != skip) {
                x += event.getX(i);
                y += event.getY(i);
                n++;
            }
        }
        x /= Math.max(1, n);
        y /= Math.max(1, n);
        for (int i = 0; i < event.getPointerCount(); i++) {
            if (i != skip) {
                span += (float) Math.hypot(event.getX(i) - x, event.getY(i) - y);
            }
        }
        return new float[]{x, y, n > 1 ? span / n : 0f};
    }
}
