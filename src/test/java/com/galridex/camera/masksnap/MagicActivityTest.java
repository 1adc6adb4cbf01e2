/*
 * Drives the photo editor through Robolectric, from the toolbar taps down to the pixels it draws.
 * Each test opens the editor on a generated photo, taps views by id, and drags fingers across seek
 * bars and views. Results from the screens the editor starts are fed back through its activity
 * shadow, and server messages arrive as local broadcasts. Colours are checked by drawing a view
 * into a bitmap and comparing with a tolerance of 2 per channel. Every helper that acts calls
 * TestSupport.idle afterwards, and asynchronous loads are awaited with TestSupport.waitFor, so
 * assertions see settled state.
 */
package com.galridex.camera.masksnap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.galridex.camera.masksnap.CommonDataUtils.stickerview.color.ColorMatrixUtils.*;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.galridex.camera.masksnap.Activity.CropActivity;
import com.galridex.camera.masksnap.Activity.MagicActivity;
import com.galridex.camera.masksnap.Activity.SharePhoto;
import com.galridex.camera.masksnap.Activity.StickerActivity;
import com.galridex.camera.masksnap.Activity.TextActivity;
import com.galridex.camera.masksnap.CommonDataUtils.stickerview.Brusheffect.OverlayBrushView;
import com.galridex.camera.masksnap.CommonDataUtils.stickerview.StaticUitls.AppConstants;
import com.galridex.camera.masksnap.CommonDataUtils.stickerview.StaticUitls.CommonUtils;
import com.galridex.camera.masksnap.CommonDataUtils.stickerview.sticker.StickerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

// MagicActivity, the editor, opened with a 200x100 orange photo
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestSupport.Scanner.class)
public class MagicActivityTest {

    /**
     * Fill colour of the generated photo; every expected colour in the adjust tests is derived
     * from it.
     */
    private static final int PHOTO = Color.rgb(180, 100, 60);
    private Application app;
    private MagicActivity magic;

    /**
     * Runs before each test, so every test starts from a fresh editor on the unedited photo.
     */
    @Before
    public void open() throws Exception {
        app = TestSupport.phone();
        // Storage is granted before the activity is built, so its tools open on the first tap; see
        // withoutStorageTheToolsWaitForTheGrant for the other case.
        TestSupport.grantStorage();
        File photo = TestSupport.picture(new File(app.getFilesDir(), "photo.png"), 200, 100, PHOTO);
        // The "image_uri" extra carries a plain file path, not a Uri string.
        magic = Robolectric.buildActivity(MagicActivity.class, new Intent().putExtra("image_uri", photo.getPath())).setup().get();
        // The photo loads asynchronously, so tests wait until the background view has a drawable
        // before touching anything.
        assertTrue(TestSupport.waitFor(() -> bg().getDrawable() != null));
    }

    @Test
    public void adjustFollowsTheBarCancelResetsApplyBakes() {
        tap(R.id.img_adj);
        assertEquals(View.VISIBLE, v(R.id.ll_adj).getVisibility());
        tap(R.id.ll_img_brightness);
        assertEquals(View.VISIBLE, v(R.id.ll_adjustSeekbar).getVisibility());
        // A fraction of 1 drags the thumb to the bar's full width, its far end.
        slide(R.id.seekbar_adjust, 1);
        assertColor(Color.rgb(255, 227, 187), centre(bg()));
        tap(R.id.img_cancel);
        assertColor(PHOTO, centre(bg()));
        assertEquals(View.GONE, v(R.id.ll_adjustSeekbar).getVisibility());
        tap(R.id.ll_img_temp);
        // While temperature is chosen, the shared adjust bar is hidden; only seekbar_adjustTemp
        // responds.
        assertEquals(View.GONE, v(R.id.seekbar_adjust).getVisibility());
        slide(R.id.seekbar_adjustTemp, 1);
        int warm = centre(bg());
        assertColor(Color.rgb(180, 67, 19), warm);
        tap(R.id.img_saveEffect);
        // After apply, the colour filter is gone but the centre pixel is still warm, so the colour
        // now lives in the bitmap. The next two assertions read it both from the drawn view and
        // from the raw bitmap.
        assertNull(bg().getColorFilter());
        assertColor(warm, centre(bg()));
        assertColor(warm, centre(((BitmapDrawable) bg().getDrawable()).getBitmap()));
        // Removing stickers leaves an applied adjustment in place.
        tap(R.id.img_emojiremove);
        assertColor(warm, centre(bg()));
    }

    @Test
    public void everyAdjustToolDrivesItsOwnFilter() {
        tap(R.id.img_adj);
        int[] tools = {R.id.ll_img_brightness, R.id.ll_img_contrast, R.id.ll_img_saturation, R.id.ll_img_exposure, R.id.ll_img_hue};
        // Each entry is the ColorMatrixUtils filter at 100, which the test expects to equal the
        // bar slid to its far end.
        ColorFilter[] filters = {brightness(100), contrast(100), saturation(100), exposure(100), hue(100)};
        for (int i = 0; i < tools.length; i++) {
            tap(tools[i]);
            assertColor(PHOTO, centre(bg()));
            slide(R.id.seekbar_adjust, 1);
            assertColor(ColorMatrixUtilsTest.filtered(filters[i], PHOTO), centre(bg()));
        }
    }

    @Test
    public void effectsListTwentyOneThumbnailsAndAChoiceRunsTheFilter() {
        tap(R.id.img_effect);
        RecyclerView list = (RecyclerView) v(R.id.effects_layout);
        // More than two children are needed because child 2 is inspected below; the adapter binds
        // its rows asynchronously.
        assertTrue(TestSupport.waitFor(() -> list.getChildCount() > 2));
        assertEquals(View.VISIBLE, v(R.id.effects_hor).getVisibility());
        // The list holds 21 entries, more than fit on screen.
        assertEquals(21, list.getAdapter().getItemCount());
        assertNotNull(((ImageView) list.getChildAt(2).findViewById(R.id.iv_main_gallery)).getDrawable());
        // Choosing child 2 marks it as selected and leaves child 0 unmarked.
        list.getChildAt(2).performClick();
        TestSupport.idle();
        assertEquals(View.VISIBLE, list.getChildAt(2).findViewById(R.id.iv_selected).getVisibility());
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.iv_selected).getVisibility());
        Object before = bg().getDrawable();
        list.getChildAt(0).performClick();
        // Child 0 replaces the drawable with a new one, and the editor stays open. The centre
        // colour stays PHOTO, so this choice leaves the colour as it was.
        assertTrue(TestSupport.waitFor(() -> bg().getDrawable() != before));
        assertFalse(magic.isFinishing());
        assertColor(PHOTO, centre(((BitmapDrawable) bg().getDrawable()).getBitmap()));
    }

    @Test
    public void magicBrushPaintsUndoesClearsAndCloses() {
        tap(R.id.img_magic_brush);
        assertEquals(View.VISIBLE, v(R.id.ll_bursh).getVisibility());
        assertEquals(View.GONE, v(R.id.bottom_menu).getVisibility());
        RecyclerView list = (RecyclerView) v(R.id.brush_effects_layout);
        assertTrue(TestSupport.waitFor(() -> list.getChildCount() > 0));
        assertEquals(10, list.getAdapter().getItemCount());
        OverlayBrushView brush = (OverlayBrushView) v(R.id.brushoverlay);
        list.getChildAt(1).performClick();
        // Each stroke runs from x 20 to 300 along one row, so the row check in painted finds it.
        drag(brush, 20, 60, 300, 60);
        // The first stroke right after picking a brush leaves nothing, because the brush is still
        // disabled at that point.
        assertFalse(painted(brush, 60));
        // Advances the fake clock so the brush's delayed enable can run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertFalse(brush.brushDisabled);
        drag(brush, 20, 60, 300, 60);
        drag(brush, 20, 200, 300, 200);
        assertTrue(painted(brush, 60) && painted(brush, 200));
        tap(R.id.layMagicBrushUndo);
        // Undo drops only the stroke at y 200, the newer one.
        assertTrue(painted(brush, 60) && !painted(brush, 200));
        tap(R.id.layMagicBrushDelete);
        assertFalse(painted(brush, 60));
        tap(R.id.layMagicBrushDone);
        assertTrue(brush.brushDisabled);
        assertEquals(View.GONE, v(R.id.ll_bursh).getVisibility());
        assertEquals(View.VISIBLE, v(R.id.bottom_menu).getVisibility());
    }

    @Test
    public void typedTextComesBackAsASticker() {
        tap(R.id.img_textplus);
        IntentForResult asked = shadowOf(magic).getNextStartedActivityForResult();
        assertEquals(444, asked.requestCode);
        assertEquals(TextActivity.class.getName(), asked.intent.getComponent().getClassName());
        TextActivity text = Robolectric.buildActivity(TextActivity.class, asked.intent).setup().get();
        ((EditText) text.findViewById(R.id.editText)).setText("Hi");
        GridView fonts = (GridView) text.findViewById(R.id.gridFonts), colors = (GridView) text.findViewById(R.id.gridColors);
        // performItemClick takes view, position and id; here the position and the id are both 1.
        fonts.performItemClick(fonts.getChildAt(1), 1, 1);
        colors.performItemClick(colors.getChildAt(2), 2, 2);
        TestSupport.idle();
        assertEquals(View.VISIBLE, fonts.getChildAt(1).findViewById(R.id.iv_selected).getVisibility());
        text.findViewById(R.id.btnDone).performClick();
        Intent result = shadowOf(text).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(text).getResultCode());
        assertTrue(text.isFinishing());
        // Colour entry 2 draws text in 0xFFF44336, which must appear somewhere in the returned
        // picture.
        assertTrue(has(BitmapFactory.decodeFile(result.getStringExtra("text_path")), 0xFFF44336));
        shadowOf(magic).receiveResult(asked.intent, Activity.RESULT_OK, result);
        TestSupport.idle();
        assertEquals(1, canvas().getChildCount());
        assertTrue(has(draw(canvas()), 0xFFF44336));
    }

    @Test
    public void pickedStickerComesBackAsASticker() throws Exception {
        tap(R.id.img_emoji);
        IntentForResult asked = shadowOf(magic).getNextStartedActivityForResult();
        assertEquals(333, asked.requestCode);
        StickerActivity stickers = Robolectric.buildActivity(StickerActivity.class, asked.intent).setup().get();
        RecyclerView list = (RecyclerView) stickers.findViewById(R.id.recyclerView);
        assertTrue(TestSupport.waitFor(() -> list.getChildCount() > 0));
        list.getChildAt(0).performClick();
        Intent result = shadowOf(stickers).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(stickers).getResultCode());
        Bitmap sent = BitmapFactory.decodeFile(result.getStringExtra("text_path"));
        assertTrue(sent.sameAs(BitmapFactory.decodeStream(app.getAssets().open("emoji1/" + app.getAssets().list("emoji1")[0]))));
        shadowOf(magic).receiveResult(asked.intent, Activity.RESULT_OK, result);
        assertTrue(canvas().getChildAt(0) instanceof StickerView);
    }

    @Test
    public void galleryPictureReplacesThePhotoAndCropOpensWithIt() throws Exception {
        File picked = TestSupport.picture(new File(app.getFilesDir(), "picked.png"), 150, 300, Color.BLUE);
        IntentForResult asked = pickFromGallery(picked);
        assertEquals(292, asked.requestCode);
        assertEquals(Intent.ACTION_PICK, asked.intent.getAction());
        assertEquals("image/*", asked.intent.getType());
        // The picked picture is 150x300, unlike the 200x100 photo, so a width of 150 shows the
        // replacement has loaded.
        assertTrue(TestSupport.waitFor(() -> ((BitmapDrawable) bg().getDrawable()).getBitmap().getWidth() == 150));
        Bitmap shown = ((BitmapDrawable) bg().getDrawable()).getBitmap();
        assertEquals(300, shown.getHeight());
        assertColor(Color.BLUE, centre(shown));
        // A sticker is added before cropping so the test can later check it survives.
        addSticker();
        tap(R.id.img_crop);
        IntentForResult crop = shadowOf(magic).getNextStartedActivityForResult();
        assertEquals(393, crop.requestCode);
        assertEquals(CropActivity.class.getName(), crop.intent.getComponent().getClassName());
        assertEquals(picked.getPath(), crop.intent.getStringExtra("image_uri"));
        // a square crop comes back to this editor, which keeps its sticker; no second editor starts
        CropActivity cropper = Robolectric.buildActivity(CropActivity.class, crop.intent).setup().get();
        // With a calling activity set, the crop screen returns a result instead of starting an
        // editor of its own.
        shadowOf(cropper).setCallingActivity(magic.getComponentName());
        // Clears earlier starts so the null check below sees only what done starts.
        shadowOf(cropper).clearNextStartedActivities();
        cropper.findViewById(R.id.crop_11_btn).performClick();
        cropper.findViewById(R.id.btn_done).performClick();
        assertTrue(TestSupport.waitFor(cropper::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(cropper).getResultCode());
        assertNull(shadowOf(cropper).getNextStartedActivity());
        shadowOf(magic).receiveResult(crop.intent, Activity.RESULT_OK, shadowOf(cropper).getResultIntent());
        assertTrue(TestSupport.waitFor(() -> ((BitmapDrawable) bg().getDrawable()).getBitmap() != shown));
        Bitmap cropped = ((BitmapDrawable) bg().getDrawable()).getBitmap();
        // crop_11_btn gives a square, so width over height is 1 within 0.02; for example 150x150
        // gives exactly 1.
        assertEquals(1f, cropped.getWidth() / (float) cropped.getHeight(), 0.02);
        assertColor(Color.BLUE, centre(cropped));
        assertEquals(1, canvas().getChildCount());
        tap(R.id.img_crop);
        // A second crop request must carry the path the first crop returned, so the editor now
        // tracks the cropped file.
        assertEquals(shadowOf(cropper).getResultIntent().getStringExtra("cropp_path"),
                shadowOf(magic).getNextStartedActivityForResult().intent.getStringExtra("image_uri"));
    }

    @Test
    public void aMissingGalleryPictureKeepsThePhotoWhichCropOpensWith() {
        pickFromGallery(new File(app.getFilesDir(), "gone.png"));
        String missing = app.getString(R.string.Picture_not_exist_in_memory_card);
        assertEquals(missing, ShadowToast.getTextOfLatestToast());
        tap(R.id.img_crop);
        assertEquals(new File(app.getFilesDir(), "photo.png").getPath(),
                shadowOf(magic).getNextStartedActivityForResult().intent.getStringExtra("image_uri"));
        assertColor(PHOTO, centre(((BitmapDrawable) bg().getDrawable()).getBitmap()));
    }

    // ads on and a direct ad due, but none loaded: the text screen opens all the same
    @Test
    public void aDueAdThatIsNotLoadedStillOpensTheScreen() {
        // Written to the package-named preferences in private mode (0). commit is synchronous, so
        // the values are in place before the tap reads them.
        app.getSharedPreferences(app.getPackageName(), 0).edit().putBoolean(AppConstants.AD_NETWORK_DISPLAY, true)
                .putInt("direct_ad_count", 1).commit();
        tap(R.id.img_textplus);
        assertEquals(444, shadowOf(magic).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void removeStickersLockAndLeaveWithoutSaving() throws Exception {
        addSticker();
        addSticker();
        assertEquals(2, canvas().getChildCount());
        tap(R.id.img_emojiremove);
        assertEquals(0, canvas().getChildCount());
        // Before lock is tapped, a drag leaves the background where it is.
        drag(bg(), 100, 100, 150, 130);
        assertEquals(0f, bg().getTranslationX(), 0f);
        tap(R.id.img_lock);
        drag(bg(), 100, 100, 150, 130);
        assertEquals(50f, bg().getTranslationX(), 0.5f);
        assertEquals(30f, bg().getTranslationY(), 0.5f);
        tap(R.id.img_lock);
        drag(bg(), 100, 100, 150, 130);
        // After the second lock tap, a further drag adds nothing to the 50 already moved.
        assertEquals(50f, bg().getTranslationX(), 0.5f);
        magic.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(magic.isFinishing());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        TestSupport.idle();
        assertTrue(magic.isFinishing());
    }

    @Test
    public void saveWritesTheStudioPhotoAndOpensSharing() throws Exception {
        addSticker();
        tap(R.id.img_save);
        assertTrue(TestSupport.waitFor(() -> magic.isFinishing()));
        Intent share = shadowOf(magic).getNextStartedActivity();
        assertEquals(SharePhoto.class.getName(), share.getComponent().getClassName());
        File saved = new File(share.getStringExtra("image_uri"));
        assertEquals("studio_photo", saved.getParentFile().getName());
        assertEquals("Pictures", saved.getParentFile().getParentFile().getName());
        assertTrue(saved.getName().startsWith("studio_photo"));
        assertEquals(saved.getPath(), CommonUtils.getSavedPhotos().get(0).path);
        Bitmap picture = BitmapFactory.decodeFile(saved.getPath());
        assertEquals(v(R.id.layout_main_frame).getWidth(), picture.getWidth());
        // Sampled 30 pixels above the centre, a point the test expects to show photo rather than
        // sticker.
        assertColor(PHOTO, picture.getPixel(picture.getWidth() / 2, picture.getHeight() / 2 - 30));
        // The sticker's red must be in the picture and the colour rgb(229, 57, 53) must not.
        assertTrue(has(picture, Color.RED) && !has(picture, Color.rgb(229, 57, 53)));
    }

    @Test
    public void serverMessagesRemoveAdsAskToUpdateOrStopTheService() {
        ViewGroup ads = (ViewGroup) v(R.id.adLayout);
        // back from the sticker picker the editor takes its banner place; a plain view stands for the banner
        tap(R.id.img_emoji);
        shadowOf(magic).receiveResult(shadowOf(magic).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        ads.addView(new View(magic));
        // disabled_ad 1 stores ADS_REMOVED and empties the ad container.
        send("{\"statuscode\":1,\"disabled_ad\":1}");
        assertTrue(CommonUtils.getBooleanPreference(app, AppConstants.ADS_REMOVED, false));
        assertEquals(0, ads.getChildCount());
        // An update offer with current_app_version 2 shows a dialog. Its positive button starts an
        // activity for result whose data is update_app_url.
        send("{\"statuscode\":1,\"meta_values\":{\"is_update\":1,\"current_app_version\":2,\"update_app_url\":\"http://example.com/app\"}}");
        AlertDialog update = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(update.isShowing());
        update.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        assertEquals(Uri.parse("http://example.com/app"), shadowOf(magic).getNextStartedActivityForResult().intent.getData());
        // Status code 3 stores SERVICE_UNAVAILABLE and shows the no_service_available message.
        send("{\"statuscode\":3}");
        assertTrue(CommonUtils.getBooleanPreference(app, AppConstants.SERVICE_UNAVAILABLE, false));
        AlertDialog message = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(message.isShowing());
        assertEquals(app.getString(R.string.no_service_available), ((TextView) message.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void onlyANewerVersionAsksAndAForcedUpdateLeavesOnCancel() {
        // current_app_version 1 raises no dialog, while 2 does below.
        send("{\"statuscode\":1,\"meta_values\":{\"is_update\":1,\"current_app_version\":1}}");
        assertNull(ShadowDialog.getLatestDialog());
        // The default passed here is true, so reading false proves the message stored false for
        // ADS_REMOVED rather than leaving it unset.
        assertFalse(CommonUtils.getBooleanPreference(app, AppConstants.ADS_REMOVED, true));
        // With is_update 2, the negative button finishes the editor instead of only closing the
        // dialog.
        send("{\"statuscode\":1,\"meta_values\":{\"is_update\":2,\"current_app_version\":2}}");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        TestSupport.idle();
        assertTrue(magic.isFinishing());
    }

    @Test
    public void withoutStorageTheToolsWaitForTheGrant() {
        // With storage denied, a tool tap only requests the permissions under
        // AppConstants.PERMISSIONS; the same tap opens the panel once they are granted.
        shadowOf(app).denyPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE);
        tap(R.id.img_adj);
        assertEquals(View.GONE, v(R.id.ll_adj).getVisibility());
        assertEquals(AppConstants.PERMISSIONS, shadowOf(magic).getLastRequestedPermission().requestCode);
        TestSupport.grantStorage();
        tap(R.id.img_adj);
        assertEquals(View.VISIBLE, v(R.id.ll_adj).getVisibility());
    }

    @Test
    public void textWithoutLettersIsNotReturned() {
        tap(R.id.img_textplus);
        TextActivity text = Robolectric.buildActivity(TextActivity.class, shadowOf(magic).getNextStartedActivityForResult().intent).setup().get();
        ((EditText) text.findViewById(R.id.editText)).setText("   ");
        text.findViewById(R.id.btnDone).performClick();
        assertFalse(text.isFinishing());
        assertNotNull(((EditText) text.findViewById(R.id.editText)).getError());
    }

    // the sticker picker answers with a 40x40 red picture
    private void addSticker() throws Exception {
        // Every call rewrites the same s.png, so two stickers added in a row share one file.
        File png = TestSupport.picture(new File(app.getFilesDir(), "s.png"), 40, 40, Color.RED);
        tap(R.id.img_emoji);
        IntentForResult asked = shadowOf(magic).getNextStartedActivityForResult();
        // Answers with the same "text_path" extra the real sticker picker returns.
        shadowOf(magic).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().putExtra("text_path", png.getPath()));
        TestSupport.idle();
    }

    /**
     * Returns the started request so callers can check its code and type. The reply's data is a
     * file Uri to the given file, which need not exist.
     */
    private IntentForResult pickFromGallery(File file) {
        tap(R.id.img_add_photo);
        IntentForResult asked = shadowOf(magic).getNextStartedActivityForResult();
        shadowOf(magic).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        return asked;
    }

    private void send(String json) {
        String pkg = app.getPackageName();
        // Both the action and the extra key are prefixed with the package name. idle lets the
        // registered receiver run before the caller asserts.
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent(pkg + ".UPDATE_ACTION").putExtra(pkg + ".SPLASH_DATA", json));
        TestSupport.idle();
    }

    private View v(int id) {
        return magic.findViewById(id);
    }

    private ImageView bg() {
        return (ImageView) v(R.id.img_main_background);
    }

    private ViewGroup canvas() {
        return (ViewGroup) v(R.id.canvasView);
    }

    private void tap(int id) {
        v(id).performClick();
        TestSupport.idle();
    }

    // a finger drag across a bar from its start to the given fraction of its width
    private void slide(int id, float to) {
        // Idles first so layout has given the bar its size. The drag starts at the left padding,
        // where the thumb sits at zero, along the bar's vertical middle.
        TestSupport.idle();
        View bar = v(id);
        int y = bar.getHeight() / 2;
        drag(bar, bar.getPaddingLeft(), y, bar.getWidth() * to, y);
    }

    // a finger on the screen, from (x0, y0) to (x1, y1) in the view's own coordinates at the start
    private void drag(View view, float x0, float y0, float x1, float y1) {
        // Offsets by the view's window position and dispatches through the decor view, so the
        // touch goes through normal hit-testing. It sends 12 events 10 ms apart: DOWN at i 0,
        // MOVEs at fractions i/10 for i 1 to 10, then UP at the end point, since min(i, 10) caps i
        // 11 at fraction 1. For example, x 100 to 150 advances 5 pixels per move.
        int[] at = new int[2];
        view.getLocationInWindow(at);
        View root = magic.getWindow().getDecorView();
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i <= 11; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 11 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            float f = Math.min(i, 10) / 10f;
            root.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, action, at[0] + x0 + (x1 - x0) * f, at[1] + y0 + (y1 - y0) * f, 0));
        }
        TestSupport.idle();
    }

    private static Bitmap draw(View view) {
        // Bitmap.createBitmap throws on a zero width or height, so the view must already be laid
        // out.
        Bitmap b = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(b));
        return b;
    }

    private static int centre(View view) {
        return centre(draw(view));
    }

    private static int centre(Bitmap b) {
        // Integer halves, so the 200x100 photo is sampled at (100, 50).
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }

    private static boolean painted(View view, int y) {
        // True when any pixel across row y has non-zero alpha; the brush overlay is transparent
        // where nothing is painted.
        Bitmap b = draw(view);
        for (int x = 0; x < b.getWidth(); x++) {
            if (Color.alpha(b.getPixel(x, y)) > 0) {
                return true;
            }
        }
        return false;
    }

    private static boolean has(Bitmap b, int color) {
        // Scans row by row and stops at the first pixel near the colour.
        for (int y = 0; y < b.getHeight(); y++) {
            for (int x = 0; x < b.getWidth(); x++) {
                if (near(color, b.getPixel(x, y))) {
                    return true;
                }
            }
        }
        return false;
    }

    // the same colour but for rounding
    private static boolean near(int a, int b) {
        // Each RGB channel may differ by at most 2 and alpha must match exactly: 180 against 182
        // passes, against 183 it fails.
        return Math.abs(Color.red(a) - Color.red(b)) < 3 && Math.abs(Color.green(a) - Color.green(b)) < 3
                && Math.abs(Color.blue(a) - Color.blue(b)) < 3 && Color.alpha(a) == Color.alpha(b);
    }

    private static void assertColor(int expected, int actual) {
        // The failure message shows both colours in hex.
        assertTrue(Integer.toHexString(expected) + " != " + Integer.toHexString(actual), near(expected, actual));
    }
}
