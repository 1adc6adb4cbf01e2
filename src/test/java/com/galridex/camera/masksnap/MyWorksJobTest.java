/*
 * Checks the saved-works list and the single-picture viewer. Pictures are written into the
 * directory SharedStorage.reset returns, with staged modification times, before the list opens.
 * Each of the nine image slots is read through its LocalFile tag, alongside the page label and the
 * next and previous frames. The viewer is built from the exact intent the list started, and its
 * result is fed back to check that the list reloads.
 */
package com.galridex.camera.masksnap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galridex.camera.masksnap.Activity.ImageViewsActivity;
import com.galridex.camera.masksnap.Activity.MyWorksActivity;
import com.galridex.camera.masksnap.CommonDataUtils.stickerview.model.LocalFile;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

// my works lists the saved pictures newest first, 9 a page; the viewer deletes or shares one
@RunWith(RobolectricTestRunner.class)
public class MyWorksJobTest {
    /**
     * Directory the list reads from, taken fresh in each test's setup.
     */
    private File dir;

    @Before
    public void setUp() {
        TestSupport.phone();
        TestSupport.grantStorage();
        // Each test starts from this directory; noSavedPictureShowsNoDownload expects it to hold
        // no pictures.
        dir = SharedStorage.reset();
    }

    // n saved pictures, the i-th saved i minutes after the first, in red i*20
    private File[] save(int n) throws Exception {
        File[] pics = new File[n];
        for (int i = 0; i < n; i++) {
            // Red i * 20 makes the newest of ten pictures, index 9, rgb(180, 0, 0), the colour the
            // first thumbnail is checked for.
            pics[i] = TestSupport.picture(new File(dir, "studio_photo_" + i + ".png"), 20, 20, Color.rgb(i * 20, 0, 0));
            // One minute apart from a fixed base, so a higher index is newer.
            pics[i].setLastModified(1600000000000L + i * 60000L);
        }
        return pics;
    }

    private MyWorksActivity open() {
        MyWorksActivity works = Robolectric.buildActivity(MyWorksActivity.class).setup().get();
        TestSupport.idle();
        return works;
    }

    private static String shown(Activity a, int id) {
        // A filled slot carries its LocalFile as the tag; an empty slot gives null.
        LocalFile file = (LocalFile) a.findViewById(id).getTag();
        return file == null ? null : file.path;
    }

    private static String page(Activity a) {
        return ((TextView) a.findViewById(R.id.txt_page)).getText().toString();
    }

    private static void tap(Activity a, int id) {
        a.findViewById(id).performClick();
        TestSupport.idle();
    }

    @Test
    public void listsNewestFirstPagesAndViewerDeletesSharesAndListReloads() throws Exception {
        File[] pics = save(10);
        // Not named studio_photo, and the list does not count it: page 2 holds only pics[0].
        TestSupport.picture(new File(dir, "other.png"), 20, 20, Color.BLUE);
        MyWorksActivity works = open();
        assertEquals("1", page(works));
        // Newest first: slot 1 holds pics[9] and slot 9 holds pics[1], so pics[0] moves to page 2.
        assertEquals(pics[9].getPath(), shown(works, R.id.image01));
        assertEquals(pics[1].getPath(), shown(works, R.id.image09));
        ImageView first = (ImageView) works.findViewById(R.id.image01);
        // Thumbnails load asynchronously, so the test waits for the bitmap and its colour.
        assertTrue(TestSupport.waitFor(() -> first.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) first.getDrawable()).getBitmap().getPixel(0, 0) == Color.rgb(180, 0, 0)));

        tap(works, R.id.frm_next);
        assertEquals("2", page(works));
        assertEquals(pics[0].getPath(), shown(works, R.id.image01));
        assertNull(shown(works, R.id.image02));
        tap(works, R.id.frm_previous);
        assertEquals(pics[9].getPath(), shown(works, R.id.image01));
        tap(works, R.id.frm_next);

        tap(works, R.id.image01);
        ShadowActivity.IntentForResult started = shadowOf(works).getNextStartedActivityForResult();
        // Request code 555. "start" is the tapped picture's index in the newest-first list, 9 for
        // pics[0], and "total" is 10, both as strings. The picture itself travels as LocalFile
        // JSON under "FrameCategory".
        assertEquals(555, started.requestCode);
        Intent open = started.intent;
        assertEquals(ImageViewsActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("9", open.getStringExtra("start"));
        assertEquals("10", open.getStringExtra("total"));
        assertEquals(pics[0].getPath(), new Gson().fromJson(open.getStringExtra("FrameCategory"), LocalFile.class).path);

        ImageViewsActivity viewer = Robolectric.buildActivity(ImageViewsActivity.class, open).setup().get();
        tap(viewer, R.id.btnShare);
        Intent chooser = shadowOf(viewer).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Share wraps an ACTION_SEND intent in a chooser.
        assertEquals(Intent.ACTION_SEND, chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getAction());
        // Delete removes the file, sets RESULT_OK and finishes the viewer.
        tap(viewer, R.id.btnDelete);
        assertFalse(pics[0].exists());
        assertEquals(Activity.RESULT_OK, shadowOf(viewer).getResultCode());
        assertTrue(viewer.isFinishing());

        // back in the list, its only picture gone, page 2 is empty: the list steps back to page 1
        shadowOf(works).receiveResult(open, Activity.RESULT_OK, null);
        TestSupport.idle();
        assertEquals("1", page(works));
        assertEquals(pics[9].getPath(), shown(works, R.id.image01));
        assertEquals(pics[1].getPath(), shown(works, R.id.image09));
        assertEquals(View.GONE, works.findViewById(R.id.imgNoMedia).getVisibility());
    }

    // exactly one full page: next and previous stay on it
    @Test
    public void fullSinglePageHasNoNextPage() throws Exception {
        // Nine pictures fill page 1 exactly, so next finds no page 2 to move to.
        File[] pics = save(9);
        MyWorksActivity works = open();
        tap(works, R.id.frm_next);
        tap(works, R.id.frm_previous);
        assertEquals("1", page(works));
        assertEquals(pics[8].getPath(), shown(works, R.id.image01));
        assertEquals(pics[0].getPath(), shown(works, R.id.image09));
    }

    @Test
    public void noSavedPictureShowsNoDownload() {
        // With no pictures, imgNoMedia shows no_download. Next and a tap on an empty slot start
        // nothing.
        MyWorksActivity works = open();
        TextView none = (TextView) works.findViewById(R.id.imgNoMedia);
        assertEquals(View.VISIBLE, none.getVisibility());
        assertEquals(works.getString(R.string.no_download), none.getText().toString());
        tap(works, R.id.frm_next);
        tap(works, R.id.image01);
        assertNull(shown(works, R.id.image01));
        assertNull(shadowOf(works).getNextStartedActivityForResult());
    }
}
