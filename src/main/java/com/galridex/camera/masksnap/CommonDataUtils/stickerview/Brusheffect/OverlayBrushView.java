/*
 * Stamps brush bitmaps along finger drags and redraws all of them on every draw. Each touch-down
 * opens a new stroke in strokes, and each move adds stamps spaced exactly stampSize apart,
 * starting from the last stamp and heading toward the finger. onDraw paints every stroke in order,
 * scaling each stamp so its longer side is stampSize. setBrushStamps supplies the images; touches
 * are refused while brush is empty or brushDisabled is true.
 */
package com.galridex.camera.masksnap.CommonDataUtils.stickerview.Brusheffect;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Transparent layer over the photo; a finger drag stamps the current brush's images along its path. */
public class OverlayBrushView extends View {

    /** While true, touches pass through to the views below. */
    public boolean brushDisabled = true;

    /**
     * Strokes in drawing order, so later strokes paint over earlier ones; undo removes the last
     * one.
     */
    private final List<List<Stamp>> strokes = new ArrayList<List<Stamp>>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final RectF dst = new RectF();
    /**
     * 36 dp in pixels, used both as the gap between stamps and as the drawn length of each stamp's
     * longer side.
     */
    private final float stampSize;
    private Bitmap[] brush = new Bitmap[0];
    /**
     * The stroke being drawn, which is also the last element of strokes; it is null outside a drag
     * and after undo or clear, so moves then add nothing.
     */
    private List<Stamp> stroke;
    /**
     * Position of the last stamp placed, not of the last touch, so a leftover distance shorter
     * than stampSize carries into the next move.
     */
    private float lastX, lastY;

    private static class Stamp {
        final float x, y;
        final Bitmap bitmap;

        Stamp(float x, float y, Bitmap bitmap) {
            this.x = x;
            this.y = y;
            this.bitmap = bitmap;
        }
    }

    public OverlayBrushView(Context context) {
        this(context, null);
    }

    public OverlayBrushView(Context context, AttributeSet attrs) {
        super(context, attrs);
        stampSize = 36 * context.getResources().getDisplayMetrics().density;
    }

    /** Sets the stamps of the current brush (as returned by BrushResourceManager.getBrushResources). */
    public void setBrushStamps(Map<String, Bitmap> stamps) {
        List<Bitmap> list = new ArrayList<Bitmap>();
        if (stamps != null) {
            for (Bitmap b : stamps.values()) {
                if (b != null) {
                    list.add(b);
                }
            }
        }
        // Order follows the map's iteration order; stamps already placed keep their own bitmap
        // references, so changing the brush leaves old strokes as they were.
        brush = list.toArray(new Bitmap[list.size()]);
    }

    public void undo() {
        if (!strokes.isEmpty()) {
            strokes.remove(strokes.size() - 1);
        }
        stroke = null;
        invalidate();
    }

    public void clear() {
        strokes.clear();
        stroke = null;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false on the down event lets the views below take the whole gesture; the
        // nonzero length check also keeps the modulo in addStamp from dividing by zero.
        if (brushDisabled || brush.length == 0) {
            return false;
        }
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                stroke = new ArrayList<Stamp>();
                strokes.add(stroke);
                addStamp(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                if (stroke != null) {
                    float d = (float) Math.hypot(x - lastX, y - lastY);
                    // Example with stampSize 36: last stamp at (0,0) and finger at (100,0) give
                    // stamps at 36 and 72, then d is 28 and the loop stops; each pass steps
                    // exactly stampSize along the line, so d shrinks until the loop ends.
                    while (d >= stampSize) {
                        addStamp(lastX + (x - lastX) * stampSize / d, lastY + (y - lastY) * stampSize / d);
                        d = (float) Math.hypot(x - lastX, y - lastY);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                stroke = null;
                break;
            default:
                break;
        }
        return true;
    }

    private void addStamp(float x, float y) {
        // Images cycle by position in the stroke: with three images the stamps use 0, 1, 2, 0 and
        // so on, and every stroke starts with the first.
        stroke.add(new Stamp(x, y, brush[stroke.size() % brush.length]));
        lastX = x;
        lastY = y;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (List<Stamp> s : strokes) {
            for (Stamp stamp : s) {
                Bitmap b = stamp.bitmap;
                // Keeps the aspect ratio: a 200 by 100 bitmap with stampSize 36 scales by 0.18 to
                // 36 by 18, centred on the stamp point.
                float scale = stampSize / Math.max(b.getWidth(), b.getHeight());
                float hw = b.getWidth() * scale / 2, hh = b.getHeight() * scale / 2;
                dst.set(stamp.x - hw, stamp.y - hh, stamp.x + hw, stamp.y + hh);
                canvas.drawBitmap(b, null, dst, paint);
            }
        }
    }
}
