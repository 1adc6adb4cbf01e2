/*
 * Tests the interstitial flow with ads switched on, the ad counters kept in shared preferences,
 * and the conversion of picked-picture URIs into file paths. The first test runs the real ad SDK
 * and waits in real time. The second writes counter preferences directly to set up each case. The
 * third registers a gallery provider so that content URIs resolve without a device.
 */
package com.galridex.camera.masksnap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.ProgressDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import com.galridex.camera.masksnap.Activity.MyApplication;
import com.galridex.camera.masksnap.Activity.MyWorksActivity;
import com.galridex.camera.masksnap.CommonDataUtils.stickerview.StaticUitls.AppConstants;
import com.galridex.camera.masksnap.CommonDataUtils.stickerview.StaticUitls.CommonUtils;
import com.galridex.camera.masksnap.CommonDataUtils.stickerview.StaticUitls.FilePathResolver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AdsAndPathsTest {

    // with ads switched on by the server's settings, a page change asks for an interstitial;
    // the SDK finds no ad here, so the wait dialog goes away and no ad is shown
    @Test
    public void adsRunAndNoneIsShown() throws Exception {
        Application app = TestSupport.phone();
        TestSupport.grantStorage();
        // commit rather than apply, so the values are written before the activity is built.
        app.getSharedPreferences(app.getPackageName(), 0).edit().putBoolean(AppConstants.AD_NETWORK_DISPLAY, true)
                .putInt("interstitial_position", 1).putBoolean("show_progress", true).commit();
        TestSupport.picture(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "studio_photo/studio_photo_1.png"), 10, 10, 0xff00ff00);
        MyWorksActivity works = Robolectric.buildActivity(MyWorksActivity.class).setup().get();
        TestSupport.idle();
        works.findViewById(R.id.frm_next).performClick();
        // The click must open the wait dialog at once, since show_progress is set.
        ProgressDialog wait = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(wait.isShowing());
        // Each round sleeps half a second of real time so the SDK's own threads can answer, then
        // advances the main looper by a second to run their callbacks; at most 60 rounds, about 30
        // seconds of real waiting.
        for (int i = 0; i < 60 && wait.isShowing(); i++) {
            Thread.sleep(500);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        assertFalse(wait.isShowing());
        // The wait dialog closing with no ad loaded is the expected outcome when no ad is served.
        assertFalse(((MyApplication) app).isAdLoaded());
    }

    @Test
    public void adCountersFollowTheirRules() {
        Application c = TestSupport.phone();
        // an interstitial every interstitial_position (5) actions, a banner rotation every rotate_position (3)
        for (int i = 1; i <= 5; i++) {
            // The check turns true only on the increment that reaches interstitial_position, 5
            // here, and likewise rotate_position, 3, below.
            CommonUtils.incrementProgressAdCounter(c);
            assertEquals(i == 5, CommonUtils.canShowProgressAd(c));
        }
        for (int i = 1; i <= 3; i++) {
            CommonUtils.incrementRotateAdCounter(c);
            assertEquals(i == 3, CommonUtils.canShowRotateAd(c));
        }
        // a direct ad once its random count is reached; the next count is the position plus one
        c.getSharedPreferences(c.getPackageName(), 0).edit().putInt("direct_ad_count", 2).commit();
        // With the count set to 2, the first increment is not enough and the second reaches it.
        CommonUtils.incrementDirectAdCounter(c);
        assertFalse(CommonUtils.canShowDirectAd(c));
        CommonUtils.incrementDirectAdCounter(c);
        assertTrue(CommonUtils.canShowDirectAd(c));
        // A new count is stored as soon as a direct ad becomes due.
        assertEquals(6, CommonUtils.getIntPreference(c, "direct_ad_count", 0));
        // past the position without reaching the count: counters start over, no ad
        c.getSharedPreferences(c.getPackageName(), 0).edit().putInt("rotate_ad_counter", 3)
                .putInt("ad_counter_rotate", 0).putInt("rotate_ad_count", 9).commit();
        // The counter already stands at the rotation position while the count of 9 is unreached,
        // so one more increment resets rotate_ad_counter to 0 instead of allowing an ad.
        CommonUtils.incrementRotateAdCounter(c);
        assertFalse(CommonUtils.canShowRotateAd(c));
        assertEquals(0, CommonUtils.getIntPreference(c, "rotate_ad_counter", -1));
    }

    public static class Gallery extends ContentProvider {
        public boolean onCreate() {
            return true;
        }

        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"_data"});
            cursor.addRow(new Object[]{"/sdcard/DCIM/" + uri.getLastPathSegment() + ".jpg"});
            return cursor;
        }

        public String getType(Uri uri) {
            return "image/jpeg";
        }

        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    // the gallery's answer, a file or a content uri, to the picture's path
    @Test
    public void pathsOfPickedPictures() {
        Application app = TestSupport.phone();
        // Registers Gallery under the authority gallery, so resolver queries to that authority
        // reach it.
        Robolectric.setupContentProvider(Gallery.class, "gallery");
        // A file URI gives back its path part.
        assertEquals("/sdcard/a.png", FilePathResolver.getPath(app, Uri.parse("file:///sdcard/a.png")));
        assertEquals("/sdcard/DCIM/7.jpg", FilePathResolver.getPath(app, Uri.parse("content://gallery/images/7")));
        // No provider is registered for the authority nobody, so getPath returns null.
        assertNull(FilePathResolver.getPath(app, Uri.parse("content://nobody/images/7")));
    }
}
