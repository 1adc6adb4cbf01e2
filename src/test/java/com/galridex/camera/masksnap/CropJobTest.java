/*
 * Drives CropActivity with a picture on external storage. One test presses each aspect-ratio
 * button and then done, and checks that the editor opens with a cropped file of the right shape.
 * The other supplies bytes that do not decode, and checks the error toast and that done closes
 * without opening anything. Each run builds a fresh activity through crop().
 */
package com.galridex.camera.masksnap;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;

import com.galridex.camera.masksnap.Activity.CropActivity;
import com.galridex.camera.masksnap.Activity.MagicActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

// crop: the ratio buttons and done
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestSupport.Scanner.class)
public class CropJobTest {
    private final File picture = new File(Environment.getExternalStorageDirectory(), "Pictures/studio_photo/temp.png");

    @Before
    public void setUp() {
        TestSupport.phone();
        TestSupport.grantStorage();
    }

    private CropActivity crop() {
        return Robolectric.buildActivity(CropActivity.class, new Intent().putExtra("image_uri", picture.getPath())).setup().get();
    }

    @Test
    public void eachRatioCropsAndOpensTheEditor() throws Exception {
        TestSupport.picture(picture, 300, 200, Color.RED);
        int[] buttons = {R.id.free_crop_btn, R.id.crop_11_btn, R.id.crop_43_btn, R.id.crop_169_btn, R.id.crop_34_btn, R.id.crop_916_btn};
        // Expected width over height for each button, in the same order; the free crop keeps the
        // picture's own 300/200 = 1.5.
        float[] ratios = {1.5f, 1f, 4f / 3, 16f / 9, 3f / 4, 9f / 16};
        for (int i = 0; i < buttons.length; i++) {
            CropActivity crop = crop();
            crop.findViewById(buttons[i]).performClick();
            crop.findViewById(R.id.btn_done).performClick();
            // The test polls until the activity is finishing and has queued the editor's start.
            assertTrue(TestSupport.waitFor(() -> crop.isFinishing() && shadowOf(crop).peekNextStartedActivity() != null));
            Intent started = shadowOf(crop).getNextStartedActivity();
            assertEquals(MagicActivity.class.getName(), started.getComponent().getClassName());
            File saved = new File(started.getStringExtra("image_uri"));
            assertEquals("mask_photo", saved.getParentFile().getName());
            Bitmap cropped = BitmapFactory.decodeFile(saved.getPath());
            assertEquals(ratios[i], cropped.getWidth() / (float) cropped.getHeight(), 0.02);
            // This is the largest box of each ratio that fits 300 by 200: 1:1 gives 200 wide and
            // 4:3 gives 267. 16:9 would need 356 and is capped at 300. 9:16 gives 112.5, which
            // rounds to 113 and falls within the delta of 1.
            assertEquals(Math.min(300, Math.round(200 * ratios[i])), cropped.getWidth(), 1);
            // The picture is one solid colour, so any pixel of a correct crop is red.
            assertEquals(Color.RED, cropped.getPixel(cropped.getWidth() / 2, cropped.getHeight() / 2));
        }
    }

    @Test
    public void unreadablePictureIsReportedAndDoneKeepsCalm() throws Exception {
        picture.getParentFile().mkdirs();
        // Text bytes with no image header, so decoding fails.
        try (FileOutputStream out = new FileOutputStream(picture)) {
            out.write("not a picture".getBytes());
        }
        CropActivity crop = crop();
        TestSupport.idle();
        assertEquals(crop.getString(R.string.Fail_to_load_image), ShadowToast.getTextOfLatestToast());
        crop.findViewById(R.id.btn_done).performClick();
        assertTrue(TestSupport.waitFor(crop::isFinishing));
        // Done must close the screen without starting the editor.
        assertNull(shadowOf(crop).getNextStartedActivity());
    }
}
