/*
 * Checks each colour filter by drawing a single pixel through it and reading the result back.
 * filtered does the drawing, while sum and spread reduce a colour to its channel total and its
 * max-minus-min channel range.
 */
package com.galridex.camera.masksnap;

import static com.galridex.camera.masksnap.CommonDataUtils.stickerview.color.ColorMatrixUtils.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// The adjust tools' colour filters: neutral at 0 (temperature at white), each end moves a pixel its own way
@RunWith(RobolectricTestRunner.class)
public class ColorMatrixUtilsTest {

    private static final int C = Color.rgb(180, 100, 60), GREY = Color.rgb(200, 200, 200), RED = Color.rgb(200, 0, 0);

    @Test
    public void zeroIsTheIdentity() {
        // Exact equality, so a filter at 0 must leave every channel unchanged with no rounding
        // drift; temperature is neutral at white because each channel scales by 255/255.
        for (ColorFilter f : new ColorFilter[]{brightness(0), contrast(0), saturation(0), exposure(0), hue(0), temperature(255, 255, 255)}) {
            assertEquals(C, filtered(f, C));
        }
    }

    @Test
    public void theEndsMoveThePixelTheRightWay() {
        // brightness(100) adds 100*255/200 = 127.5, so green 100 becomes about 227; the delta of 1
        // absorbs the rounding.
        assertEquals(100 + 127, Color.green(filtered(brightness(100), C)), 1);
        assertEquals(180 - 127, Color.red(filtered(brightness(-100), C)), 1);
        assertTrue(sum(filtered(exposure(100), C)) > sum(C) && sum(filtered(exposure(-100), C)) < sum(C));
        assertTrue(spread(filtered(contrast(100), C)) > spread(C));
        // contrast(-100) gives scale 0 and offset 128*(1-0), so every channel becomes exactly 128.
        assertEquals(Color.rgb(128, 128, 128), filtered(contrast(-100), C));
        assertTrue(spread(filtered(saturation(100), C)) > spread(C));
        // saturation(-100) sets saturation 0, which gives a grey with all channels equal.
        assertEquals(0, spread(filtered(saturation(-100), C)));
        // Pure red rotated by +100 degrees should end up mostly green, and by -100 degrees mostly
        // blue.
        int plus = filtered(hue(100), RED), minus = filtered(hue(-100), RED);
        assertTrue(Color.green(plus) > Color.red(plus) && Color.green(plus) > Color.blue(plus));
        assertTrue(Color.blue(minus) > Color.red(minus) && Color.blue(minus) > Color.green(minus));
        // the temperature bar's warm and cool ends
        int warm = filtered(temperature(255, 170, 80), GREY), cool = filtered(temperature(120, 170, 255), GREY);
        // On grey 200, the warm scales keep red at 200*255/255 and bring blue to 200*80/255, about
        // 63; the cool end mirrors this, with red about 94.
        assertTrue(Color.red(warm) == 200 && Color.blue(warm) < 100);
        assertTrue(Color.blue(cool) == 200 && Color.red(cool) < 100);
    }

    // a pixel of the colour drawn through the filter
    static int filtered(ColorFilter filter, int color) {
        // Two 1 by 1 bitmaps: the colour fills the input, the filtered paint draws it onto the
        // empty output, and the output's only pixel is the result.
        Bitmap in = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888), out = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        in.eraseColor(color);
        Paint paint = new Paint();
        paint.setColorFilter(filter);
        new Canvas(out).drawBitmap(in, 0, 0, paint);
        return out.getPixel(0, 0);
    }

    private static int sum(int c) {
        return Color.red(c) + Color.green(c) + Color.blue(c);
    }

    private static int spread(int c) {
        return Math.max(Color.red(c), Math.max(Color.green(c), Color.blue(c))) - Math.min(Color.red(c), Math.min(Color.green(c), Color.blue(c)));
    }
}
