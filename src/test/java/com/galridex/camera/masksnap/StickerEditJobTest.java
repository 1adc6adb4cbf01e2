/*
 * Drives StikerEdit the way a user recolours a sticker, then checks the pixels it shows and saves.
 * setUp opens the editor on an asset sticker and waits for its drawable. The main test walks the
 * swatches, the default colour, the picker dialog, opacity and hue, presses OK, and finds the
 * saved file through the broadcast the activity sends. Another test calls colorizeBitmap and
 * applyAlpha directly on a 3×1 bitmap, and a third presses the tools before any sticker has
 * loaded. shown, find and assertNear are the shared pixel, view-search and colour-compare helpers.
 */
package com.galridex.camera.masksnap;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.flask.colorpicker.ColorPickerView;
import com.galridex.camera.masksnap.Activity.StikerEdit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

// recolour a sticker in StikerEdit
@RunWith(RobolectricTestRunner.class)
public class StickerEditJobTest {
    /**
     * Both fields are rebuilt by setUp before every test.
     */
    private StikerEdit edit;
    private ImageView sticker;

    @Before
    public void setUp() {
        // Set up before buildActivity so the activity's first lifecycle calls already see the
        // phone's services and the granted storage permissions.
        TestSupport.phone();
        TestSupport.grantStorage();
        edit = Robolectric.buildActivity(StikerEdit.class, new Intent().putExtra("sticker_path", "/android_asset/emoji1/1.png")).setup().get();
        sticker = (ImageView) edit.findViewById(R.id.img_stiker);
        // The sticker loads in the background; waitFor pumps the main looper for up to 5 s until
        // the ImageView has a drawable.
        assertTrue(TestSupport.waitFor(() -> sticker.getDrawable() != null));
    }

    @Test
    public void stickerIsRecolouredAndSaved() {
        for (int i = 1; i <= 10; i++) {
            // Swatches c1 to c10 are looked up by resource name. Each swatch's own
            // GradientDrawable colour is the colour the sticker's centre pixel must take after the
            // click.
            ImageView swatch = (ImageView) edit.findViewById(edit.getResources().getIdentifier("c" + i, "id", edit.getPackageName()));
            swatch.performClick();
            assertNear(((GradientDrawable) swatch.getDrawable()).getColor().getDefaultColor(), shown());
        }
        edit.findViewById(R.id.img_default).performClick();
        assertNear(0xfffdd835, shown());
        edit.findViewById(R.id.img_color_pk).performClick();
        TestSupport.idle();
        // The picker button opens a dialog; after idle it is the latest one, and the cast fails if
        // it is not an AlertDialog.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ColorPickerView picker = find(dialog.getWindow().getDecorView());
        // Only ACTION_DOWN is sent, at 80% of the width and 30% of the height, so the touch lands
        // off the wheel's centre and the pick has some saturation. The colour is then read with
        // getSelectedColor rather than through a listener.
        picker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, picker.getWidth() * 0.8f, picker.getHeight() * 0.3f, 0));
        int picked = picker.getSelectedColor();
        assertNotEquals(Color.WHITE, picked);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        assertNear(picked, shown());
        ((SeekBar) edit.findViewById(R.id.seekbar_color)).setProgress(128);
        // Precedence groups this as (picked & 0xffffff) | (128 << 24): the RGB is kept and the
        // alpha is replaced. For example, 0xff3366cc becomes 0x803366cc.
        assertNear(picked & 0xffffff | 128 << 24, shown());
        ((SeekBar) edit.findViewById(R.id.seekbar_adjust_color)).setProgress(190);
        // The hue bar is only checked here for setting a colour filter; its effect on the saved
        // file is measured after OK.
        assertNotNull(sticker.getColorFilter());

        edit.findViewById(R.id.btn_ok).performClick();
        assertTrue(TestSupport.waitFor(edit::isFinishing));
        String path = null;
        // If several ACTION_DASH broadcasts were sent, the loop keeps the sticker_path of the last
        // one.
        for (Intent sent : shadowOf(edit.getApplication()).getBroadcastIntents()) {
            path = "ACTION_DASH".equals(sent.getAction()) ? sent.getStringExtra("sticker_path") : path;
        }
        Bitmap saved = BitmapFactory.decodeFile(path);
        // The top-left corner of the saved sticker must stay fully transparent, so recolouring
        // must not fill the background.
        assertEquals(0, saved.getPixel(0, 0));
        Bitmap hued = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        Paint filter = new Paint();
        filter.setColorFilter(sticker.getColorFilter());
        // On a 1×1 canvas only the source's top-left pixel lands, drawn through the sticker's
        // colour filter. That pixel is the expected value for the saved centre.
        new Canvas(hued).drawBitmap(((BitmapDrawable) sticker.getDrawable()).getBitmap(), 0, 0, filter);
        int centre = saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 2);
        assertNear(hued.getPixel(0, 0), centre);
        float[] before = new float[3], after = new float[3];
        Color.colorToHSV(picked, before);
        Color.colorToHSV(centre, after);
        // Adding 360 before the modulo keeps the hue difference in 0..360. For example, before 350
        // and after 75 give (75 − 350 + 360) % 360 = 85, which is within 20 of the expected 90.
        assertEquals(90, (after[0] - before[0] + 360) % 360, 20);
    }

    @Test
    public void colouringKeepsShapeAndOpacityScalesAlpha() {
        // Pixel 0 is left transparent, pixel 1 is opaque red and pixel 2 is half-alpha green. This
        // covers the empty, full and partial alpha cases.
        Bitmap bmp = Bitmap.createBitmap(3, 1, Bitmap.Config.ARGB_8888);
        bmp.setPixel(1, 0, Color.RED);
        bmp.setPixel(2, 0, 0x8000ff00);
        // Blue replaces the RGB but keeps each pixel's alpha, so half-alpha green becomes about
        // 0x800000ff.
        Bitmap blue = StikerEdit.colorizeBitmap(bmp, Color.BLUE);
        assertEquals(0, blue.getPixel(0, 0));
        assertEquals(Color.BLUE, blue.getPixel(1, 0));
        assertNear(0x800000ff, blue.getPixel(2, 0));
        // Colorizing with TRANSPARENT must return the original colours unchanged.
        Bitmap same = StikerEdit.colorizeBitmap(bmp, Color.TRANSPARENT);
        assertEquals(Color.RED, same.getPixel(1, 0));
        assertNear(0x8000ff00, same.getPixel(2, 0));
        // applyAlpha(128) scales the existing alpha rather than setting it: 0xff becomes about
        // 0x80, and 0x80 becomes about 0x40.
        Bitmap faded = edit.applyAlpha(bmp, 128);
        assertEquals(0, faded.getPixel(0, 0));
        assertNear(0x80ff0000, faded.getPixel(1, 0));
        assertNear(0x4000ff00, faded.getPixel(2, 0));
        // Full opacity 255 must leave opaque red unchanged.
        assertNear(Color.RED, edit.applyAlpha(bmp, 255).getPixel(1, 0));
    }

    // the sticker not loaded yet: the swatches and the opacity bar break nothing, and OK still saves
    @Test
    public void toolsAndOkBeforeTheStickerLoads() {
        // The asset path does not exist, so the sticker never gets a drawable. The clicks and
        // seekbar below must then work on an empty ImageView.
        StikerEdit loading = Robolectric.buildActivity(StikerEdit.class, new Intent().putExtra("sticker_path", "/android_asset/none.png")).setup().get();
        loading.findViewById(R.id.c1).performClick();
        ((SeekBar) loading.findViewById(R.id.seekbar_color)).setProgress(100);
        loading.findViewById(R.id.btn_ok).performClick();
        assertTrue(TestSupport.waitFor(loading::isFinishing));
    }

    /**
     * Samples the centre pixel of the bitmap currently displayed. The cast fails if the drawable
     * is not a BitmapDrawable.
     */
    private int shown() {
        Bitmap b = ((BitmapDrawable) sticker.getDrawable()).getBitmap();
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }

    /**
     * Depth-first search of the view tree that returns the first ColorPickerView found, or null if
     * there is none.
     */
    private static ColorPickerView find(View v) {
        if (v instanceof ColorPickerView) {
            return (ColorPickerView) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            ColorPickerView found = find(((ViewGroup) v).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    // colours match within the rounding of Glide's 565 decoding and alpha premultiplication
    static void assertNear(int expected, int actual) {
        // Compares blue, green, red and alpha in turn (shifts 0, 8, 16 and 24), each within 8,
        // with the actual colour in hex as the failure message. For example, 0xff3366cc against
        // 0xff3568c9 passes, since the channel differences are 2, 2 and 3.
        for (int shift = 0; shift < 32; shift += 8) {
            assertEquals(Integer.toHexString(actual), expected >>> shift & 0xff, actual >>> shift & 0xff, 8);
        }
    }
}
