/*
 * Draws a horizontal gradient bar with a circular thumb and maps touch x to a whole position from
 * 0 to 100, reporting the interpolated colour to a listener. onSizeChanged lays out the bar, inset
 * by the thumb radius, and builds the gradient shader. onDraw and onTouchEvent use that same
 * rectangle, so the thumb's x and the touched position follow one mapping. setColorBarPosition is
 * the one path that stores, redraws and reports a position, whether it is set from code or from
 * touch.
 */
package com.galridex.camera.masksnap.CommonDataUtils.stickerview.colorSeekBar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A 0..100 bar running from cool blue through white (at 50, neutral) to warm orange,
 * with a thumb that reports the colour under it.
 */
public class ColorSeekBar extends View {

    /**
     * LinearGradient spaces these three stops evenly because no positions are given, so the middle
     * stop sits at 50, matching the split in colorAt.
     */
    private static final int[] COLORS = {Color.rgb(120, 170, 255), Color.WHITE, Color.rgb(255, 170, 80)};

    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bar = new RectF();
    private final float density;
    private float thumbRadius;
    /**
     * Starts at 50, the white midpoint.
     */
    private int position = 50;
    private OnColorChangeListener listener;

    public interface OnColorChangeListener {
        /**
         * The bar itself passes 0 for alphaBarPosition.
         */
        void onColorChanged(int colorBarPosition, int alphaBarPosition, int color);
    }

    public ColorSeekBar(Context context) {
        this(context, null);
    }

    public ColorSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(2 * density);
        ringPaint.setColor(Color.DKGRAY);
    }

    public void setOnColorChangeListener(OnColorChangeListener listener) {
        this.listener = listener;
    }

    /** Moves the thumb to 0..100 and reports the colour there. */
    public void setColorBarPosition(int position) {
        // Clamped, so 130 becomes 100 and -5 becomes 0. The listener is told even when the value
        // has not changed.
        this.position = Math.max(0, Math.min(100, position));
        invalidate();
        if (listener != null) {
            listener.onColorChanged(this.position, 0, colorAt(this.position));
        }
    }

    private int colorAt(int p) {
        // Interpolates linearly within one half of the bar. At p = 25, f = 0.5 between the blue
        // stop and white: red 120 + 135 × 0.5 = 187.5, rounded to 188; green 212.5, rounded to
        // 213; blue 255. At p = 50 the first half is used with f = 1, which gives exactly white.
        int from = p <= 50 ? COLORS[0] : COLORS[1], to = p <= 50 ? COLORS[1] : COLORS[2];
        float f = (p <= 50 ? p : p - 50) / 50f;
        return Color.rgb(Math.round(Color.red(from) + (Color.red(to) - Color.red(from)) * f),
                Math.round(Color.green(from) + (Color.green(to) - Color.green(from)) * f),
                Math.round(Color.blue(from) + (Color.blue(to) - Color.blue(from)) * f));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width takes whatever the spec allows; height asks for 36dp unless the parent constrains
        // it.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize((int) (36 * density), heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The thumb radius is at most 12dp and shrinks to fit the height with a 2dp margin, but
        // never below 1 px. At density 2 with h = 72, min(36 - 4, 24) = 24.
        thumbRadius = Math.max(1, Math.min(h / 2f - 2 * density, 12 * density));
        float half = 3 * density;
        // Both ends are inset by the thumb radius plus 2dp, so the thumb stays inside the view at
        // 0 and 100. The bar is 6dp thick, centred vertically.
        bar.set(getPaddingLeft() + thumbRadius + 2 * density, h / 2f - half,
                w - getPaddingRight() - thumbRadius - 2 * density, h / 2f + half);
        barPaint.setShader(new LinearGradient(bar.left, 0, bar.right, 0, COLORS, null, Shader.TileMode.CLAMP));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawRoundRect(bar, bar.height() / 2, bar.height() / 2, barPaint);
        // With the bar from x = 10 to x = 210, position 25 puts the thumb at x = 60.
        float x = bar.left + bar.width() * position / 100f;
        thumbPaint.setColor(colorAt(position));
        canvas.drawCircle(x, bar.centerY(), thumbRadius, thumbPaint);
        canvas.drawCircle(x, bar.centerY(), thumbRadius, ringPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            if (getParent() != null) {
                // Stops a scrolling parent from taking over a drag on the bar.
                getParent().requestDisallowInterceptTouchEvent(true);
            }
            // The inverse of onDraw's mapping: with bar.left = 10 and width 200, a touch at x =
            // 110 gives 50. Before layout the bar has zero width, so the current position is kept.
            int p = bar.width() > 0 ? Math.round((event.getX() - bar.left) * 100 / bar.width()) : position;
            p = Math.max(0, Math.min(100, p));
            // Moves that land on the same value are dropped, but a down always reports, so tapping
            // the current position still notifies the listener.
            if (p != position || action == MotionEvent.ACTION_DOWN) {
                setColorBarPosition(p);
            }
        }
        // Returns true for every event, so the view keeps receiving the whole gesture.
        return true;
    }
}
