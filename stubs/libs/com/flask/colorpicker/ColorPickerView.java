// Stand-in for QuadFlask colorpicker 0.0.13 (com.flask.colorpicker), which no registry here serves: only what MaskSnap calls.
package com.flask.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/** A hue (angle) / saturation (radius) wheel, with an optional lightness strip at the bottom. */
public class ColorPickerView extends View {
    public enum WHEEL_TYPE { FLOWER, CIRCLE }

    private final float[] hsv = {0f, 0f, 1f};
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float dp;
    private WHEEL_TYPE wheelType = WHEEL_TYPE.FLOWER;
    private int density = 10;
    private boolean lightnessSlider;
    private boolean onSlider;
    private OnColorChangedListener changedListener;
    private OnColorSelectedListener selectedListener;
    // layout, computed from the size: wheel centre and radius, lightness strip
    private float cx, cy, radius, stripLeft, stripTop, stripRight, stripBottom;

    public ColorPickerView(Context context) {
        this(context, null);
    }

    public ColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        dp = getResources().getDisplayMetrics().density;
    }

    public void setInitialColor(int color) {
        Color.colorToHSV(color, hsv);
        invalidate();
    }

    public void setWheelType(WHEEL_TYPE type) {
        wheelType = type;
        invalidate();
    }

    public void setDensity(int density) {
        this.density = Math.max(2, density);
        invalidate();
    }

    public void setLightnessSlider(boolean show) {
        lightnessSlider = show;
        requestLayout();
        invalidate();
    }

    public void setOnColorChangedListener(OnColorChangedListener listener) {
        changedListener = listener;
    }

    public void setOnColorSelectedListener(OnColorSelectedListener listener) {
        selectedListener = listener;
    }

    public int getSelectedColor() {
        return Color.HSVToColor(hsv);
    }

    private float stripSpace() {
        return lightnessSlider ? 40 * dp : 0;
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        int w = resolveSize((int) (300 * dp), widthSpec);
        setMeasuredDimension(w, resolveSize(w + (int) stripSpace(), heightSpec));
    }

    private void layoutParts() {
        float pad = 16 * dp, w = getWidth(), h = getHeight();
        radius = Math.max(1, Math.min(w - 2 * pad, h - 2 * pad - stripSpace()) / 2);
        cx = w / 2;
        cy = pad + radius;
        stripLeft = pad;
        stripRight = w - pad;
        stripBottom = h - pad;
        stripTop = stripBottom - 28 * dp;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        layoutParts();
        paint.setStyle(Paint.Style.FILL);
        if (wheelType == WHEEL_TYPE.CIRCLE) {
            int[] hues = new int[7];
            for (int i = 0; i < 7; i++) {
                hues[i] = Color.HSVToColor(new float[]{i * 60f, 1f, hsv[2]});
            }
            paint.setShader(new SweepGradient(cx, cy, hues, null));
            canvas.drawCircle(cx, cy, radius, paint);
            int grey = Color.HSVToColor(new float[]{0f, 0f, hsv[2]});
            paint.setShader(new RadialGradient(cx, cy, radius, grey, grey & 0x00FFFFFF, Shader.TileMode.CLAMP));
            canvas.drawCircle(cx, cy, radius, paint);
            paint.setShader(null);
        } else {
            // "flower": rings of dots, saturation growing outwards, hue round the rings
            float step = radius / (density - 0.5f);
            for (int ring = 0; ring < density; ring++) {
                float sat = ring / (density - 1f);
                int count = ring == 0 ? 1 : (int) (2 * Math.PI * ring);
                for (int k = 0; k < count; k++) {
                    double a = 2 * Math.PI * k / count;
                    paint.setColor(Color.HSVToColor(new float[]{(float) Math.toDegrees(a), sat, hsv[2]}));
                    canvas.drawCircle(cx + (float) (ring * step * Math.cos(a)), cy + (float) (ring * step * Math.sin(a)),
                            step * (0.25f + 0.2f * sat), paint);
                }
            }
        }
        double a = Math.toRadians(hsv[0]);
        drawMarker(canvas, cx + (float) (hsv[1] * radius * Math.cos(a)), cy + (float) (hsv[1] * radius * Math.sin(a)));
        if (lightnessSlider) {
            int bright = Color.HSVToColor(new float[]{hsv[0], hsv[1], 1f});
            paint.setShader(new LinearGradient(stripLeft, 0, stripRight, 0, Color.BLACK, bright, Shader.TileMode.CLAMP));
            canvas.drawRect(stripLeft, stripTop, stripRight, stripBottom, paint);
            paint.setShader(null);
            drawMarker(canvas, stripLeft + hsv[2] * (stripRight - stripLeft), (stripTop + stripBottom) / 2);
        }
    }

    private void drawMarker(Canvas canvas, float x, float y) {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(getSelectedColor());
        canvas.drawCircle(x, y, 9 * dp, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3 * dp);
        paint.setColor(Color.BLACK);
        canvas.drawCircle(x, y, 9 * dp, paint);
        paint.setStrokeWidth(1.5f * dp);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(x, y, 9 * dp, paint);
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        layoutParts();
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                onSlider = lightnessSlider && y > stripTop - 6 * dp;
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                pick(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                pick(x, y);
                break;
            case MotionEvent.ACTION_UP:
                pick(x, y);
                if (selectedListener != null) {
                    selectedListener.onColorSelected(getSelectedColor());
                }
                break;
            default:
                break;
        }
        return true;
    }

    private void pick(float x, float y) {
        int before = getSelectedColor();
        if (onSlider) {
            hsv[2] = Math.max(0f, Math.min(1f, (x - stripLeft) / (stripRight - stripLeft)));
        } else {
            float dx = x - cx, dy = y - cy;
            hsv[0] = ((float) Math.toDegrees(Math.atan2(dy, dx)) + 360f) % 360f;
            hsv[1] = Math.min(1f, (float) Math.hypot(dx, dy) / radius);
        }
        int after = getSelectedColor();
        if (after != before && changedListener != null) {
            changedListener.onColorChanged(after);
        }
        invalidate();
    }
}
