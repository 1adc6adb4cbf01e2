/*
 * Drives the Edit_photo screen on a 200 by 300 blue photo. The tests cover adding stickers from
 * the emoji dialog and the category lists; moving, pinching and deleting a sticker; moving the
 * photo with the lock toggle; and saving the composed picture for cropping. gesture builds the
 * touches and sends them through the activity's window, and the checks read pixels drawn from
 * canvasView by draw and greenBox. setUp waits until frmcan takes its laid-out size, which the
 * sticker and saving tests rely on.
 */
package com.galridex.camera.masksnap;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.galridex.camera.masksnap.Activity.CropActivity;
import com.galridex.camera.masksnap.Activity.StickerList;
import com.galridex.camera.masksnap.Activity.StikerEdit;
import com.galridex.camera.masksnap.Adpater.Edit_photo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Method;

// Edit_photo's side of the emoji and category stickers, arranging them, and going on to cropping
@RunWith(RobolectricTestRunner.class)
public class EditPhotoJobsTest {
    private Edit_photo editor;
    private ViewGroup canvas;
    private View frame;

    @Before
    public void setUp() throws Exception {
        TestSupport.phone();
        TestSupport.grantStorage();
        File photo = TestSupport.picture(new File(Environment.getExternalStorageDirectory(), "photo.png"), 200, 300, Color.BLUE);
        editor = Robolectric.buildActivity(Edit_photo.class, new Intent().putExtra("image_uri", photo.getPath())).setup().get();
        canvas = (ViewGroup) editor.findViewById(R.id.canvasView);
        frame = editor.findViewById(R.id.frmcan);
        // The width must first be set in the layout params and then applied by a layout pass;
        // waitFor polls until both hold.
        assertTrue(TestSupport.waitFor(() -> frame.getLayoutParams().width > 0 && frame.getWidth() == frame.getLayoutParams().width));
    }

    @Test
    public void emojiStickerIsAddedOnThePhoto() {
        editor.findViewById(R.id.img_celebrity).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView emojis = (RecyclerView) dialog.findViewById(R.id.recyclerViewEmojie);
        // The dialog's list fills in asynchronously; two emojis are expected.
        assertTrue(TestSupport.waitFor(() -> emojis.getChildCount() == 2));
        emojis.getChildAt(0).performClick();
        assertFalse(dialog.isShowing());
        Intent started = shadowOf(editor).getNextStartedActivity();
        // Asset stickers are passed as paths under /android_asset/.
        assertEquals("/android_asset/emoji1/1.png", started.getStringExtra("sticker_path"));
        okInStickerEdit(started, 0xfffdd835);
    }

    @Test
    public void categoryStickerIsPickedFromItsFolder() {
        editor.findViewById(R.id.img_men).performClick();
        Intent started = shadowOf(editor).getNextStartedActivity();
        assertEquals(StickerList.class.getName(), started.getComponent().getClassName());
        StickerList list = Robolectric.buildActivity(StickerList.class, started).setup().get();
        ViewGroup folders = (ViewGroup) list.findViewById(R.id.folderLayout);
        // The men list has 16 folder buttons, and index 2 holds the beard stickers, as the
        // expected path shows.
        assertEquals(16, folders.getChildCount());
        assertEquals(View.VISIBLE, list.findViewById(R.id.folderScroll).getVisibility());
        folders.getChildAt(2).performClick();
        RecyclerView stickers = (RecyclerView) list.findViewById(R.id.recyclerView);
        assertTrue(TestSupport.waitFor(() -> stickers.getChildCount() == 1));
        stickers.getChildAt(0).performClick();
        started = shadowOf(list).getNextStartedActivity();
        assertEquals("/android_asset/sticker/men/beard/1.png", started.getStringExtra("sticker_path"));
        okInStickerEdit(started, 0xffe53935);
        // Accepting the sticker also closes the list, so control returns to the editor.
        assertTrue(list.isFinishing());
    }

    @Test
    public void kidsListShowsItsOnlyFolder() {
        editor.findViewById(R.id.img_kids).performClick();
        StickerList list = Robolectric.buildActivity(StickerList.class, shadowOf(editor).getNextStartedActivity()).setup().get();
        RecyclerView stickers = (RecyclerView) list.findViewById(R.id.recyclerView);
        assertTrue(TestSupport.waitFor(() -> stickers.getChildCount() == 1));
        // With only one folder, the folder strip is hidden and that folder's stickers are listed
        // directly.
        assertEquals(View.GONE, list.findViewById(R.id.folderScroll).getVisibility());
        stickers.getChildAt(0).performClick();
        assertEquals("/android_asset/sticker/kids/1.png", shadowOf(list).getNextStartedActivity().getStringExtra("sticker_path"));
    }

    /**
     * colour is the pixel expected at the canvas centre once this sticker is placed.
     */
    private void okInStickerEdit(Intent started, int colour) {
        StikerEdit edit = Robolectric.buildActivity(StikerEdit.class, started).setup().get();
        // StikerEdit loads the sticker image asynchronously, so OK is pressed only once the image
        // shows.
        assertTrue(TestSupport.waitFor(() -> ((ImageView) edit.findViewById(R.id.img_stiker)).getDrawable() != null));
        edit.findViewById(R.id.btn_ok).performClick();
        // OK closes StikerEdit, and the sticker lands on the editor's canvas as its only child.
        assertTrue(TestSupport.waitFor(() -> edit.isFinishing() && canvas.getChildCount() == 1));
        // The sticker is placed at the centre, so the canvas centre shows its colour; assertNear
        // allows a small difference.
        StickerEditJobTest.assertNear(colour, draw(canvas).getPixel(canvas.getWidth() / 2, canvas.getHeight() / 2));
    }

    private void addGreenSticker() throws Exception {
        File green = TestSupport.picture(new File(Environment.getExternalStorageDirectory(), "green.png"), 120, 60, Color.GREEN);
        // An ACTION_DASH broadcast with a file path adds that picture as a sticker, here a green
        // block of known size, 120 by 60.
        editor.sendBroadcast(new Intent("ACTION_DASH").putExtra("sticker_path", green.getPath()));
        assertTrue(TestSupport.waitFor(() -> canvas.getChildCount() == 1));
    }

    @Test
    public void stickerAndPhotoAreArranged() throws Exception {
        addGreenSticker();
        float cx = canvas.getWidth() / 2f, cy = canvas.getHeight() / 2f;
        int[] box = greenBox();
        gesture(canvas, MotionEvent.ACTION_DOWN, cx, cy);
        gesture(canvas, MotionEvent.ACTION_MOVE, cx + 30, cy + 20);
        gesture(canvas, MotionEvent.ACTION_UP, cx + 30, cy + 20);
        // A one-finger drag of (30, 20) moves the sticker by the same amount and keeps it 120 by
        // 60.
        assertBox(greenBox(), box[0] + 30, box[1] + 20, 120, 60);
        cx += 30;
        cy += 20;
        gesture(canvas, MotionEvent.ACTION_DOWN, cx - 30, cy);
        // Second finger down, 60 px to the right of the first; pointer 1's index is packed into
        // the action.
        gesture(canvas, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, cx - 30, cy, cx + 30, cy);
        // The fingers become vertical and 120 apart, so their spacing doubles and turns by 90
        // degrees around the same midpoint; the 120 by 60 sticker becomes 120 wide and 240 tall.
        gesture(canvas, MotionEvent.ACTION_MOVE, cx, cy - 60, cx, cy + 60);
        gesture(canvas, MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, cx, cy - 60, cx, cy + 60);
        gesture(canvas, MotionEvent.ACTION_UP, cx, cy - 60);
        box = greenBox();
        // Centred on (cx, cy), so left is cx - 60 and top is cy - 120.
        assertBox(box, Math.round(cx - 60), Math.round(cy - 120), 120, 240);
        // A touch at the top-right corner of the drawn box removes the sticker.
        gesture(canvas, MotionEvent.ACTION_DOWN, box[2], box[1]);
        assertEquals(0, canvas.getChildCount());

        View photo = editor.findViewById(R.id.img_main), lock = editor.findViewById(R.id.img_lock);
        // The first lock click frees the photo, and the drag moves it by (40, 30). The second
        // click locks it again, so the same drag leaves the translation at (40, 30) rather than
        // (80, 60).
        for (int locked = 0; locked < 2; locked++) {
            lock.performClick();
            gesture(photo, MotionEvent.ACTION_DOWN, 50, 50);
            gesture(photo, MotionEvent.ACTION_MOVE, 90, 80);
            gesture(photo, MotionEvent.ACTION_UP, 90, 80);
            assertEquals(40, photo.getTranslationX(), 0.5);
            assertEquals(30, photo.getTranslationY(), 0.5);
        }
    }

    @Test
    public void nextSavesTheComposedPictureForCropping() throws Exception {
        addGreenSticker();
        editor.findViewById(R.id.img_next).performClick();
        assertTrue(TestSupport.waitFor(() -> shadowOf(editor).peekNextStartedActivity() != null));
        Intent started = shadowOf(editor).getNextStartedActivity();
        assertEquals(CropActivity.class.getName(), started.getComponent().getClassName());
        Bitmap saved = BitmapFactory.decodeFile(started.getStringExtra("image_uri"));
        // The saved picture is the frame at its on-screen size.
        assertEquals(frame.getWidth(), saved.getWidth());
        assertEquals(frame.getHeight(), saved.getHeight());
        // The sticker sits at the centre and the photo fills the frame, so the centre is green and
        // the corners are blue.
        assertEquals(Color.GREEN, saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 2));
        assertEquals(Color.BLUE, saved.getPixel(1, 1));
        assertEquals(Color.BLUE, saved.getPixel(saved.getWidth() - 2, saved.getHeight() - 2));
    }

    @Test
    public void editorWithoutAPictureCloses() {
        // Started with no image_uri extra, the editor finishes during setup.
        assertTrue(Robolectric.buildActivity(Edit_photo.class).setup().get().isFinishing());
    }

    @Test
    public void cropToContentTrimsTransparentMargins() throws Exception {
        Method crop = Edit_photo.class.getDeclaredMethod("cropToContent", Bitmap.class);
        crop.setAccessible(true);
        Bitmap bmp = Bitmap.createBitmap(50, 40, Bitmap.Config.ARGB_8888);
        // A fully transparent bitmap has no content, so the result is null.
        assertNull(crop.invoke(editor, bmp));
        // Alpha 1 is enough to count as content. The bounds span x 10 to 29 and y 5 to 24, giving
        // 20 by 20, with the two set pixels at opposite corners.
        bmp.setPixel(10, 5, 0x01000000);
        bmp.setPixel(29, 24, Color.RED);
        Bitmap cropped = (Bitmap) crop.invoke(editor, bmp);
        assertEquals(20, cropped.getWidth());
        assertEquals(20, cropped.getHeight());
        assertEquals(0x01000000, cropped.getPixel(0, 0));
        assertEquals(Color.RED, cropped.getPixel(19, 19));
    }

    // fingers at (x, y) pairs in v's coordinates, dispatched to the window
    private void gesture(View v, int action, float... xy) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        // One pointer per (x, y) pair, with pointer ids 0 to n-1.
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            // Offsetting by the view's window position makes the window route the event to v as if
            // it were touched there.
            coords[i].x = xy[2 * i] + at[0];
            coords[i].y = xy[2 * i + 1] + at[1];
            coords[i].pressure = 1;
        }
        editor.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
        // Runs any work the touch posted to the main looper before the next assertion.
        TestSupport.idle();
    }

    private static Bitmap draw(View v) {
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        return b;
    }

    // left, top, right, bottom of the sticker's green pixels
    private int[] greenBox() {
        Bitmap b = draw(canvas);
        // The box starts inverted, with left at the width and right at -1, so it stays inverted
        // when no green pixel is found.
        int[] box = {b.getWidth(), b.getHeight(), -1, -1};
        for (int y = 0; y < b.getHeight(); y++) {
            for (int x = 0; x < b.getWidth(); x++) {
                int p = b.getPixel(x, y);
                // The thresholds accept strongly green pixels and reject the blue photo and
                // blended edge pixels.
                if (Color.green(p) > 200 && Color.red(p) < 60 && Color.blue(p) < 60) {
                    box = new int[]{Math.min(box[0], x), Math.min(box[1], y), Math.max(box[2], x), Math.max(box[3], y)};
                }
            }
        }
        return box;
    }

    private static void assertBox(int[] box, int left, int top, int width, int height) {
        assertEquals(left, box[0], 2);
        assertEquals(top, box[1], 2);
        // Edges are inclusive, hence the +1; the deltas allow for soft borders after scaling.
        assertEquals(width, box[2] - box[0] + 1, 3);
        assertEquals(height, box[3] - box[1] + 1, 3);
    }
}
