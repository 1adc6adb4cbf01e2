// Stand-in for SimpleCropView 1.1.4 (com.isseiaoki.simplecropview), which no registry here serves: only what MaskSnap calls.
package com.isseiaoki.simplecropview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.isseiaoki.simplecropview.callback.LoadCallback;

import java.io.FileInputStream;
import java.io.InputStream;

/**
 * Shows a picture with a crop frame. The frame is kept in bitmap pixels and mapped to the view with the image
 * matrix. FREE: the whole picture, resizable by the corners; ratio modes: the largest centred frame of the ratio.
 * Both can be moved by dragging inside the frame.
 */
public class CropImageView extends ImageView {
    /**
     * Has only six of the library's crop modes; the library also offers FIT_IMAGE, CUSTOM, CIRCLE
     * and CIRCLE_SQUARE.
     */
    public enum CropMode { FREE, SQUARE, RATIO_4_3, RATIO_3_4, RATIO_16_9, RATIO_9_16 }

    public enum ShowMode { SHOW_ALWAYS, SHOW_ON_TOUCH, NOT_SHOW }

    private static final float[] RATIOS = {0f, 1f, 4f / 3, 3f / 4, 16f / 9, 9f / 16}; // width / height, by CropMode
    private static final int MAX_SIDE = 2048; // pictures are loaded subsampled to at most this side
    private static final int NONE = -1, MOVE = 4; // drag states; 0..3 = corners TL, TR, BR, BL

    private final RectF frame = new RectF();
    private final RectF tmp = new RectF();
    private final RectF shownFrame = new RectF(); // the frame in view pixels
    private final Matrix toView = new Matrix();
    private final Matrix toBitmap = new Matrix();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float dp;
    private Bitmap framed; // the bitmap the frame was laid out for
    private CropMode cropMode = CropMode.FREE;
    private ShowMode handleShowMode = ShowMode.SHOW_ALWAYS;
    private ShowMode guideShowMode = ShowMode.SHOW_ALWAYS;
    private int frameColor = Color.WHITE, handleColor = Color.WHITE, guideColor = 0xAAFFFFFF;
    private int drag = NONE;
    private float lastX, lastY;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        dp = getResources().getDisplayMetrics().density;
        setScaleType(ScaleType.FIT_CENTER);
    }

    public void setCropMode(CropMode mode) {
        cropMode = mode;
        framed = null;
        invalidate();
    }

    public void setHandleShowMode(ShowMode mode) {
        handleShowMode = mode;
        invalidate();
    }

    public void setGuideShowMode(ShowMode mode) {
        guideShowMode = mode;
        invalidate();
    }

    public void setFrameColor(int color) {
        frameColor = color;
        invalidate();
    }

    public void setHandleColor(int color) {
        handleColor = color;
        invalidate();
    }

    public void setGuideColor(int color) {
        guideColor = color;
        invalidate();
    }

    /** Reads the picture at once (on the caller's thread), shows it, then calls onSuccess(), or onError(). */
    public void startLoad(Uri uri, LoadCallback callback) {
        // The library instead decodes on a worker thread and reports through the callback later,
        // so callers of this stub get onSuccess or onError before startLoad returns.
        Bitmap bitmap = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            try (InputStream in = open(uri)) {
                BitmapFactory.decodeStream(in, null, options);
            }
            if (options.outWidth > 0 && options.outHeight > 0) {
                options.inJustDecodeBounds = false;
                options.inSampleSize = 1;
                while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIDE) {
                    options.inSampleSize *= 2;
                }
                try (InputStream in = open(uri)) {
                    bitmap = BitmapFactory.decodeStream(in, null, options);
                }
            }
        } catch (Exception | OutOfMemoryError e) {
            bitmap = null;
        }
        if (bitmap != null) {
            setImageBitmap(bitmap);
        }
        if (callback != null) {
            if (bitmap != null) {
                callback.onSuccess();
            } else {
                callback.onError();
            }
        }
    }

    private InputStream open(Uri uri) throws Exception {
        String scheme = uri.getScheme();
        if (scheme == null || "file".equals(scheme)) {
            return new FileInputStream(uri.getPath());
        }
        return getContext().getContentResolver().openInputStream(uri);
    }

    /** The picture's pixels inside the frame, or null when no picture is shown. */
    public Bitmap getCroppedBitmap() {
        if (!sync()) {
            return null;
        }
        int w = Math.min(framed.getWidth(), Math.round(frame.width()));
        int h = Math.min(framed.getHeight(), Math.round(frame.height()));
        int x = Math.max(0, Math.min(framed.getWidth() - w, Math.round(frame.left)));
        int y = Math.max(0, Math.min(framed.getHeight() - h, Math.round(frame.top)));
        return w > 0 && h > 0 ? Bitmap.createBitmap(framed, x, y, w, h) : null;
    }

    /** Makes sure the frame belongs to the shown bitmap (resetting it if not); false when none is shown. */
    private boolean sync() {
        Drawable d = getDrawable();
        Bitmap bitmap = d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
        if (bitmap == null || bitmap.isRecycled()) {
            return false;
        }
        if (bitmap != framed) {
            framed = bitmap;
            float w = bitmap.getWidth(), h = bitmap.getHeight(), ratio = RATIOS[cropMode.ordinal()];
            if (ratio == 0f) {
                frame.set(0, 0, w, h);
            } else {
                float fw = Math.min(w, h * ratio), fh = fw / ratio;
                frame.set((w - fw) / 2, (h - fh) / 2, (w + fw) / 2, (h + fh) / 2);
            }
        }
        return true;
    }

    /** Bitmap pixels -> view pixels (and back); false before layout. */
    private boolean mapping() {
        Drawable d = getDrawable();
        toView.setScale((float) d.getIntrinsicWidth() / framed.getWidth(), (float) d.getIntrinsicHeight() / framed.getHeight());
        toView.postConcat(getImageMatrix());
        toView.postTranslate(getPaddingLeft(), getPaddingTop());
        return toView.invert(toBitmap);
    }

    private boolean shown(ShowMode mode) {
        return mode == ShowMode.SHOW_ALWAYS || (mode == ShowMode.SHOW_ON_TOUCH && drag != NONE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!sync() || !mapping()) {
            return;
        }
        RectF f = shownFrame;
        toView.mapRect(f, frame);
        tmp.set(0, 0, framed.getWidth(), framed.getHeight());
        toView.mapRect(tmp);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xAA1C1C1C); // dim the picture outside the frame
        canvas.drawRect(tmp.left, tmp.top, tmp.right, f.top, paint);
        canvas.drawRect(tmp.left, f.bottom, tmp.right, tmp.bottom, paint);
        canvas.drawRect(tmp.left, f.top, f.left, f.bottom, paint);
        canvas.drawRect(f.right, f.top, tmp.right, f.bottom, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(dp);
        if (shown(guideShowMode)) {
            paint.setColor(guideColor);
            for (int i = 1; i < 3; i++) {
                float x = f.left + f.width() * i / 3, y = f.top + f.height() * i / 3;
                canvas.drawLine(x, f.top, x, f.bottom, paint);
                canvas.drawLine(f.left, y, f.right, y, paint);
            }
        }
        paint.setColor(frameColor);
        canvas.drawRect(f, paint);
        if (shown(handleShowMode)) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(handleColor);
            for (int c = 0; c < 4; c++) {
                canvas.drawCircle(c == 0 || c == 3 ? f.left : f.right, c < 2 ? f.top : f.bottom, 7 * dp, paint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || !sync() || !mapping()) {
            return false;
        }
        float[] p = {event.getX(), event.getY()};
        toBitmap.mapPoints(p);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                drag = hit(event.getX(), event.getY());
                if (drag == NONE) {
                    return false;
                }
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (drag == MOVE) {
                    float dx = p[0] - lastX, dy = p[1] - lastY;
                    dx = Math.max(-frame.left, Math.min(framed.getWidth() - frame.right, dx));
                    dy = Math.max(-frame.top, Math.min(framed.getHeight() - frame.bottom, dy));
                    frame.offset(dx, dy);
                } else if (drag != NONE) {
                    resize(p[0], p[1]);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                drag = NONE;
                break;
            default:
                break;
        }
        lastX = p[0];
        lastY = p[1];
        invalidate();
        return true;
    }

    /** What a touch at view point (x, y) grabs: a corner (FREE mode only), the frame, or NONE. */
    private int hit(float x, float y) {
        RectF f = shownFrame;
        toView.mapRect(f, frame);
        // Corners are hit-tested only in FREE mode, so a ratio frame in this stub can only be
        // dragged whole, while the library also lets its corners resize it with the ratio kept.
        if (cropMode == CropMode.FREE) {
            for (int c = 0; c < 4; c++) {
                float hx = c == 0 || c == 3 ? f.left : f.right, hy = c < 2 ? f.top : f.bottom;
                if (Math.hypot(x - hx, y - hy) <= 24 * dp) {
                    return c;
                }
            }
        }
        return f.contains(x, y) ? MOVE : NONE;
    }

    /** Moves the dragged corner to bitmap point (x, y), inside the picture and keeping a minimum size. */
    private void resize(float x, float y) {
        float w = framed.getWidth(), h = framed.getHeight();
        float min = Math.min(Math.min(w, h), 32 * dp / toView.mapRadius(1f));
        x = Math.max(0, Math.min(w, x));
        y = Math.max(0, Math.min(h, y));
        if (drag == 0 || drag == 3) {
            frame.left = Math.min(x, frame.right - min);
        } else {
            frame.right = Math.max(x, frame.left + min);
        }
        if (drag < 2) {
            frame.top = Math.min(y, frame.bottom - min);
        } else {
            frame.bottom = Math.max(y, frame.top + min);
        }
    }
}
