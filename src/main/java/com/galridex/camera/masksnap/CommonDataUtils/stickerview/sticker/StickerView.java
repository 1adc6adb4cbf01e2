/*
 * Draws one bitmap through a Matrix and changes that matrix from touch. At the start of each
 * gesture the matrix is copied into saved, and every move rebuilds the matrix from saved, so
 * changes do not pile up from step to step. mode records the active gesture: drag, two-finger
 * pinch or the corner handle. A touch on the delete corner calls onDeleted and leaves the matrix
 * alone. Delete and handle respond only while inEdit is set, and each accepted touch-down reports
 * onSelected. center places the bitmap once the view has a size, whichever of setBitmap and
 * onSizeChanged comes first.
 */
package com.galridex.camera.masksnap.CommonDataUtils.stickerview.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A movable picture: drag with one finger, scale and rotate with two fingers or the bottom-right
 * handle, delete with the top-left button. The frame and buttons show only while in edit.
 */
public class StickerView extends View {

    private static final int NONE = 0, DRAG = 1, PINCH = 2, HANDLE = 3;

    private final Matrix matrix = new Matrix();
    private final Matrix saved = new Matrix();
    private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint deletePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint iconPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The radius of the delete and handle circles, 12dp. The touch zone around each is 1.5 times
     * this.
     */
    private final float radius;
    /**
     * Lower bound, 24dp, for the sticker's longer side when scaling.
     */
    private final float minSize;
    private Bitmap bitmap;
    private boolean inEdit;
    /**
     * False until center has run for the current bitmap. onSizeChanged re-centres only an unplaced
     * bitmap, so later size changes keep the user's placement.
     */
    private boolean positioned;
    private int mode = NONE;
    /**
     * downX and downY are the touch point at the start of a gesture; startDist and startAngle are
     * the finger distance and angle when a pinch starts; pivotX and pivotY are the fixed point
     * that scaling and rotation turn about.
     */
    private float downX, downY, startDist, startAngle, pivotX, pivotY;
    private OperationListener listener;

    public interface OperationListener {
        void onDeleted();

        void onSelected(StickerView stickerView);
    }

    public StickerView(Context context) {
        this(context, null);
    }

    public StickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        radius = 12 * density;
        minSize = 24 * density;
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(1.5f * density);
        framePaint.setColor(Color.WHITE);
        deletePaint.setColor(Color.rgb(229, 57, 53));
        handlePaint.setColor(Color.rgb(30, 136, 229));
        iconPaint.setStyle(Paint.Style.STROKE);
        iconPaint.setStrokeWidth(2 * density);
        iconPaint.setColor(Color.WHITE);
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        // Clearing the flag makes a new bitmap re-centre, now if the view already has a size,
        // otherwise in onSizeChanged.
        positioned = false;
        center();
        invalidate();
    }

    public void setInEdit(boolean inEdit) {
        this.inEdit = inEdit;
        invalidate();
    }

    public void setOperationListener(OperationListener listener) {
        this.listener = listener;
    }

    /** Centres the bitmap, shrunk to at most 60% of the view, once the view has a size. */
    private void center() {
        if (bitmap == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        int bw = bitmap.getWidth(), bh = bitmap.getHeight();
        // The scale never enlarges. A 1000×500 bitmap in a 1080×1920 view gets min(1, 648/1000,
        // 1152/500) = 0.648, so it is drawn 648×324 at (216, 798).
        float s = Math.min(1f, Math.min(getWidth() * 0.6f / bw, getHeight() * 0.6f / bh));
        matrix.setScale(s, s);
        matrix.postTranslate((getWidth() - bw * s) / 2, (getHeight() - bh * s) / 2);
        positioned = true;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (!positioned) {
            center();
        }
    }

    /** The bitmap's corners on screen: top-left, top-right, bottom-right, bottom-left, then the centre. */
    private float[] corners(Matrix m) {
        // Needs a non-null bitmap; onTouchEvent and onDraw return early when there is none.
        float w = bitmap.getWidth(), h = bitmap.getHeight();
        float[] pts = {0, 0, w, 0, w, h, 0, h, w / 2, h / 2};
        m.mapPoints(pts);
        return pts;
    }

    private boolean contains(float x, float y) {
        // Maps the touch back into bitmap coordinates, so the hit test follows rotation and scale.
        // A matrix that cannot be inverted, such as one with zero scale, counts as a miss.
        Matrix inverse = new Matrix();
        if (!matrix.invert(inverse)) {
            return false;
        }
        float[] p = {x, y};
        inverse.mapPoints(p);
        return p[0] >= 0 && p[1] >= 0 && p[0] <= bitmap.getWidth() && p[1] <= bitmap.getHeight();
    }

    private boolean near(float x, float y, float cx, float cy) {
        return Math.hypot(x - cx, y - cy) <= radius * 1.5f;
    }

    private static float angle(float x1, float y1, float x2, float y2) {
        return (float) Math.toDegrees(Math.atan2(y2 - y1, x2 - x1));
    }

    /** Keeps the sticker's longer side at least minSize after scaling the saved matrix by s. */
    private float limit(float s) {
        float[] v = new float[9];
        saved.getValues(v);
        // The on-screen scale is the length of the first column (scaleX, skewY), which stays
        // correct under rotation; times the longer bitmap side, it gives the current longer side
        // in pixels. With scale 0.5 on a 200 px bitmap, that is 100 px; a 48 px minSize then keeps
        // s at 0.48 or more.
        float current = (float) Math.hypot(v[Matrix.MSCALE_X], v[Matrix.MSKEW_Y]) * Math.max(bitmap.getWidth(), bitmap.getHeight());
        return current <= 0 ? s : Math.max(s, minSize / current);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return false;
        }
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float[] c = corners(matrix);
                // The delete corner is checked before the handle and the body, so a touch where
                // they overlap deletes.
                if (inEdit && near(x, y, c[0], c[1])) {
                    mode = NONE;
                    if (listener != null) {
                        listener.onDeleted();
                    }
                    return true;
                }
                // c[4], c[5] is the bottom-right corner. The pivot becomes the centre c[8], c[9],
                // so dragging the handle scales and rotates about the sticker's middle.
                if (inEdit && near(x, y, c[4], c[5])) {
                    mode = HANDLE;
                    pivotX = c[8];
                    pivotY = c[9];
                } else if (contains(x, y)) {
                    mode = DRAG;
                } else {
                    mode = NONE;
                    // Returning false for a miss declines the gesture, so the parent can hand it
                    // to other views.
                    return false;
                }
                // Saved for every accepted gesture; later moves rebuild from this copy and this
                // down point.
                saved.set(matrix);
                downX = x;
                downY = y;
                if (listener != null) {
                    listener.onSelected(this);
                }
                return true;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger turns a drag or handle gesture into a pinch that restarts from
                // the current matrix and the two fingers' distance and angle.
                if (mode != NONE && event.getPointerCount() >= 2) {
                    mode = PINCH;
                    saved.set(matrix);
                    startDist = (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
                    startAngle = angle(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
                    // The pivot is the midpoint when the pinch starts. Moves scale and rotate
                    // about it, then shift by how far the midpoint has travelled, so the sticker
                    // follows both fingers.
                    pivotX = (event.getX(0) + event.getX(1)) / 2;
                    pivotY = (event.getY(0) + event.getY(1)) / 2;
                }
                return mode != NONE;
            case MotionEvent.ACTION_MOVE:
                if (mode == DRAG) {
                    matrix.set(saved);
                    matrix.postTranslate(x - downX, y - downY);
                } else if (mode == PINCH && event.getPointerCount() >= 2 && startDist > 0) {
                    float dist = (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
                    // Fingers going from 100 px apart to 150 px give s = 1.5, unless limit raises
                    // a shrink.
                    float s = limit(dist / startDist);
                    float midX = (event.getX(0) + event.getX(1)) / 2, midY = (event.getY(0) + event.getY(1)) / 2;
                    matrix.set(saved);
                    matrix.postScale(s, s, pivotX, pivotY);
                    // The rotation is the change in angle of the line from finger 0 to finger 1.
                    matrix.postRotate(angle(event.getX(0), event.getY(0), event.getX(1), event.getY(1)) - startAngle, pivotX, pivotY);
                    matrix.postTranslate(midX - pivotX, midY - pivotY);
                } else if (mode == HANDLE) {
                    // The scale is the ratio of the finger's distance from the centre now to its
                    // distance at touch-down, so going from 50 px to 100 px doubles the size. A
                    // zero start distance leaves the scale at 1.
                    float d0 = (float) Math.hypot(downX - pivotX, downY - pivotY);
                    float s = d0 > 0 ? limit((float) Math.hypot(x - pivotX, y - pivotY) / d0) : 1f;
                    matrix.set(saved);
                    matrix.postScale(s, s, pivotX, pivotY);
                    matrix.postRotate(angle(pivotX, pivotY, x, y) - angle(pivotX, pivotY, downX, downY), pivotX, pivotY);
                } else {
                    // Reached for NONE and for a pinch with fewer than two pointers; the matrix
                    // stays as it is and nothing is redrawn.
                    return mode != NONE;
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_POINTER_UP:
                if (mode == PINCH) {
                    // carry on dragging with the finger that stays down
                    int keep = event.getActionIndex() == 0 ? 1 : 0;
                    mode = DRAG;
                    saved.set(matrix);
                    downX = event.getX(keep);
                    downY = event.getY(keep);
                }
                return mode != NONE;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Tells the caller whether this gesture was one the view had taken.
                boolean handled = mode != NONE;
                mode = NONE;
                return handled;
            default:
                return mode != NONE;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null) {
            return;
        }
        canvas.drawBitmap(bitmap, matrix, bitmapPaint);
        if (!inEdit) {
            return;
        }
        float[] c = corners(matrix);
        // Joins each corner to the next one; the modulo 8 wraps from bottom-left back to top-left,
        // closing the frame.
        for (int i = 0; i < 8; i += 2) {
            canvas.drawLine(c[i], c[i + 1], c[(i + 2) % 8], c[(i + 3) % 8], framePaint);
        }
        // The icon size is 0.45 of the radius, used for the X on the delete circle and the ring on
        // the handle.
        float d = radius * 0.45f;
        canvas.drawCircle(c[0], c[1], radius, deletePaint);
        canvas.drawLine(c[0] - d, c[1] - d, c[0] + d, c[1] + d, iconPaint);
        canvas.drawLine(c[0] - d, c[1] + d, c[0] + d, c[1] - d, iconPaint);
        canvas.drawCircle(c[4], c[5], radius, handlePaint);
        canvas.drawCircle(c[4], c[5], d, iconPaint);
    }
}
