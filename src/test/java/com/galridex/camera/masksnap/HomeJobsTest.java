/*
 * drives the home activity under Robolectric and checks what it starts. On launch it shows its
 * buttons, sets up the image loader, schedules a reminder alarm and fills a strip of featured apps
 * from a local feed server. Its buttons and menu start camera, gallery, store, share, saved-works
 * and settings intents, and back leads to the exit screen. The reminder, the weekly cache clean-up
 * and day counting are checked on their own. setUp takes a fresh application from
 * TestSupport.phone() and tearDown stops whichever server startFeed made, so the port is free for
 * the next test.
 */
package com.galridex.camera.masksnap;

import static com.galridex.camera.masksnap.TestSupport.idle;
import static com.galridex.camera.masksnap.TestSupport.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.galridex.camera.masksnap.Activity.ExitMoreApp;
import com.galridex.camera.masksnap.Activity.MyWorksActivity;
import com.galridex.camera.masksnap.Activity.SplashActivity;
import com.galridex.camera.masksnap.Adpater.Edit_photo;
import com.galridex.camera.masksnap.CommonDataUtils.stickerview.StaticUitls.AppConstants;
import com.galridex.camera.masksnap.CommonDataUtils.stickerview.StaticUitls.CommonUtils;
import com.galridex.camera.masksnap.CommonDataUtils.stickerview.alarmservice.AlarmReceiver;
import com.galridex.camera.masksnap.CommonDataUtils.stickerview.progressview.ProgressIndicatorView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.util.TimeZone;

import feed.FeedServer;

// the home screen and what starts from it
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {

    /**
     * the application id; it also names the shared preferences file the app's counters and dates
     * are read from, and it is the id expected in the store links below.
     */
    private static final String PKG = "com.galridex.camera.masksnap";
    private Application app;
    /**
     * set by startFeed when the full feed is wanted; tearDown stops it only when non-null, so
     * tests without a feed need no cleanup.
     */
    private FeedServer feed;
    /**
     * set by startFeed instead of feed when the empty answer is wanted; it listens on the same
     * port.
     */
    private HttpServer emptyFeed;

    @Before
    public void setUp() {
        app = TestSupport.phone();
    }

    @After
    public void tearDown() {
        if (feed != null) feed.stop();
        // stop(0) closes at once without waiting for exchanges still open.
        if (emptyFeed != null) emptyFeed.stop(0);
    }

    // the feed's port may be held for a moment by a test elsewhere
    private void startFeed(boolean empty) throws Exception {
        // up to 51 attempts 200 ms apart, about ten seconds in all; the BindException from attempt
        // i == 50 is rethrown and fails the test.
        for (int i = 0; ; i++) {
            try {
                if (!empty) {
                    feed = new FeedServer();
                } else {
                    // binds the loopback port the full feed uses, so the app's requests reach this
                    // server instead.
                    emptyFeed = HttpServer.create(new InetSocketAddress("127.0.0.1", FeedServer.PORT), 0);
                    emptyFeed.createContext("/", x -> {
                        // the length 2 declared here must match the two bytes written next, or the
                        // client sees a short or overlong body.
                        x.sendResponseHeaders(200, 2);
                        x.getResponseBody().write("{}".getBytes());
                        x.close();
                    });
                    emptyFeed.start();
                }
                return;
            } catch (BindException e) {
                if (i == 50) throw e;
                Thread.sleep(200);
            }
        }
    }

    private SplashActivity home(Intent intent) {
        // setup() runs create, start, post-create, resume and visible, so views are laid out and
        // clickable when this returns.
        return Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
    }

    private RecyclerView strip(Activity a, int count) {
        RecyclerView list = (RecyclerView) a.findViewById(R.id.recyclerView);
        // the strip gets its adapter only after the feed answers, so waitFor polls until an
        // adapter with exactly count items is attached.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == count);
        return list;
    }

    private Intent started() {
        // takes the next intent the application started off Robolectric's queue, so each call sees
        // a later one; null when none is left.
        return shadowOf(app).getNextStartedActivity();
    }

    private SharedPreferences prefs() {
        return app.getSharedPreferences(PKG, Context.MODE_PRIVATE);
    }

    private void tap(Activity a, int id) {
        // idle() runs after the click so work the click posted has run before the caller asserts.
        a.findViewById(id).performClick();
        idle();
    }

    @Test
    public void startTheApp() throws Exception {
        // the full feed lists two featured apps, which is the count awaited at the end.
        startFeed(false);
        SplashActivity home = home(null);
        for (int id : new int[]{R.id.imgMenu, R.id.img_lets_start, R.id.imgStart, R.id.imgWhatsDp, R.id.imgSavedPhoto,
                R.id.img_ideas, R.id.img_save_photo, R.id.img_more_app, R.id.img_rate_us}) {
            assertTrue(home.findViewById(id).isShown());
        }
        assertTrue(ImageLoader.getInstance().isInited());
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        // the alarm's pending intent must target AlarmReceiver and fire in the future.
        assertEquals(AlarmReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        assertTrue(alarm.triggerAtTime > System.currentTimeMillis());
        assertEquals(2, strip(home, 2).getAdapter().getItemCount());
    }

    @Test
    public void emptyFeedLeavesTheStripEmpty() throws Exception {
        startFeed(true);
        SplashActivity home = home(null);
        // there is no state change to wait for when nothing arrives, so a fixed pause lets the
        // request finish before checking that no adapter was ever set.
        Thread.sleep(1000);
        idle();
        RecyclerView list = (RecyclerView) home.findViewById(R.id.recyclerView);
        assertNull(list.getAdapter());
        assertFalse(home.isFinishing());
    }

    @Test
    public void takePhotoOpensEditor() throws Exception {
        TestSupport.grantStorage();
        // the test declares a camera and mounted external storage before choosing the camera
        // option in the dialog.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        SplashActivity home = home(null);
        tap(home, R.id.img_lets_start);
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_select_from_camera).performClick();
        Intent camera = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // the output is a content uri under the app's own provider authority, not a file path.
        assertEquals("content", out.getScheme());
        assertEquals(PKG + ".provider", out.getAuthority());
        // the camera app writes its picture through the uri it was given
        Bitmap shot = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        shot.eraseColor(Color.RED);
        // the test writes the picture itself through the resolver, as the camera app would.
        try (OutputStream os = app.getContentResolver().openOutputStream(out)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        shadowOf(home).receiveResult(camera, Activity.RESULT_OK, null);
        idle();
        Intent edit = started();
        assertEquals(Edit_photo.class.getName(), edit.getComponent().getClassName());
        // maps the uri back to a file: removing the /external_files/ segment leaves the path under
        // external storage, e.g. /external_files/x.jpg becomes <external root>/x.jpg.
        File file = new File(Environment.getExternalStorageDirectory(), out.getPath().replaceFirst("/external_files/", ""));
        assertEquals(file.getAbsolutePath(), edit.getStringExtra("image_uri"));
        // the centre pixel of the 40 by 30 picture proves the editor gets the bytes written
        // through the uri, not only a name.
        assertEquals(Color.RED, BitmapFactory.decodeFile(edit.getStringExtra("image_uri")).getPixel(20, 15));
    }

    @Test
    public void pickFromGalleryOpensEditor() throws Exception {
        TestSupport.grantStorage();
        SplashActivity home = home(null);
        tap(home, R.id.imgStart);
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_select_from_gallery).performClick();
        Intent gallery = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        assertEquals("image/*", gallery.getType());
        File picture = TestSupport.picture(new File(app.getExternalFilesDir(null), "g.png"), 20, 20, Color.BLUE);
        shadowOf(home).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        idle();
        Intent edit = started();
        assertEquals(Edit_photo.class.getName(), edit.getComponent().getClassName());
        // for a file uri, its path is passed to the editor unchanged.
        assertEquals(picture.getAbsolutePath(), edit.getStringExtra("image_uri"));
        // the picker answers a documents uri whose provider keeps no file path: its picture, not the last one, opens
        Uri document = Uri.parse("content://com.android.providers.media.documents/document/image%3A31");
        File own = TestSupport.picture(new File(app.getFilesDir(), "d.png"), 30, 10, Color.GREEN);
        // the shadow resolver serves this stream for the documents uri, so the app can reach the
        // picture only by reading it.
        shadowOf(app.getContentResolver()).registerInputStream(document, new FileInputStream(own));
        tap(home, R.id.imgStart);
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_select_from_gallery).performClick();
        shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(document));
        idle();
        Bitmap opened = BitmapFactory.decodeFile(started().getStringExtra("image_uri"));
        // width 30 and green set this picture apart from the 20-pixel blue one opened first.
        assertEquals(30, opened.getWidth());
        assertEquals(Color.GREEN, opened.getPixel(15, 5));
    }

    @Test
    public void featuredAppOpensStorePage() throws Exception {
        startFeed(false);
        SplashActivity home = home(null);
        RecyclerView list = strip(home, 2);
        // a view holder exists only after layout, so it is awaited before clicking position 1, the
        // second featured app.
        waitFor(() -> list.findViewHolderForAdapterPosition(1) != null);
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent store = started();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.galridex.camera.faceswap", store.getDataString());
    }

    private Intent menuItem(SplashActivity home, int position) {
        tap(home, R.id.imgMenu);
        // the menu opens as a popup whose content is a ListView; clicking an item by position goes
        // through its item click listener.
        ListView items = (ListView) shadowOf(app).getLatestPopupWindow().getContentView();
        items.performItemClick(null, position, 0);
        idle();
        return started();
    }

    @Test
    public void menuAndButtonsOpenShareAndMarket() {
        // the controller is kept so the activity can later be taken through stop and restart.
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        SplashActivity home = controller.get();
        Intent chooser = menuItem(home, 0);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=" + PKG));
        assertEquals("market://details?id=" + PKG, menuItem(home, 1).getDataString());
        // only the scheme is checked for the third menu item.
        assertEquals("market", menuItem(home, 2).getData().getScheme());
        tap(home, R.id.img_rate_us);
        assertEquals("market://details?id=" + PKG, started().getDataString());
        tap(home, R.id.img_more_app);
        Intent more = started();
        assertEquals(Intent.ACTION_VIEW, more.getAction());
        assertEquals("market", more.getData().getScheme());
        // back from the store, the spinner shown before leaving is gone
        ViewGroup content = (ViewGroup) home.findViewById(android.R.id.content);
        // the spinner is expected as the last child added to the content frame after leaving for
        // the store.
        View spinner = content.getChildAt(content.getChildCount() - 1);
        assertTrue(spinner instanceof ProgressIndicatorView && spinner.isShown());
        // pause, stop, restart, start and resume act out coming back from the store app.
        controller.pause().stop().restart().start().resume();
        assertFalse(spinner.isShown());
    }

    @Test
    public void backShowsExitScreen() throws Exception {
        startFeed(false);
        SplashActivity home = home(null);
        // back both finishes the home screen and starts the exit screen.
        home.onBackPressed();
        assertTrue(home.isFinishing());
        Intent exitIntent = started();
        assertEquals(ExitMoreApp.class.getName(), exitIntent.getComponent().getClassName());
        ExitMoreApp exit = Robolectric.buildActivity(ExitMoreApp.class, exitIntent).setup().get();
        // the exit screen's own strip lists three apps from the same feed.
        assertEquals(3, strip(exit, 3).getAdapter().getItemCount());
        // No returns to home and finishes; a second exit screen is built for Yes because the first
        // is already finishing.
        tap(exit, R.id.tvNo);
        assertEquals(SplashActivity.class.getName(), started().getComponent().getClassName());
        assertTrue(exit.isFinishing());
        ExitMoreApp again = Robolectric.buildActivity(ExitMoreApp.class, exitIntent).setup().get();
        tap(again, R.id.tvYes);
        assertTrue(again.isFinishing());
    }

    @Test
    public void reminderNotificationOpensHome() {
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // firing the alarm runs AlarmReceiver, which posts one notification, counts it in prefs
        // and schedules the next alarm, as checked below.
        shadowOf(alarms).fireAlarm(shadowOf(alarms).peekNextScheduledAlarm());
        idle();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(nm).size());
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), open.getComponent().getClassName());
        // notify_open marks the launch as coming from the notification; starting home with this
        // intent raises notification_open to 1.
        assertTrue(open.getBooleanExtra("notify_open", false));
        assertEquals(1, prefs().getInt("notification_generate_count", 0));
        assertEquals(AlarmReceiver.class.getName(),
                shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent().getComponent().getClassName());
        home(open);
        assertEquals(1, prefs().getInt("notification_open", 0));
    }

    private String daysAgo(int days) {
        // subtracts whole 24-hour spans in milliseconds, then formats as dd-MM-yyyy, the form
        // compared with last_user_update.
        return CommonUtils.formatDate(System.currentTimeMillis() - days * 86400000L, "dd-MM-yyyy");
    }

    /**
     * back-dates last_user_update by days, plants a file in the image loader's disk cache, starts
     * home and reports whether the file was removed.
     */
    private boolean cleanUp(int days) throws Exception {
        prefs().edit().putString("last_user_update", daysAgo(days)).commit();
        File cached = new File(ImageLoader.getInstance().getDiskCache().getDirectory(), "cached");
        cached.getParentFile().mkdirs();
        // createNewFile returns false when an earlier run left the file; either way it has to
        // exist before home starts.
        assertTrue(cached.createNewFile() || cached.exists());
        home(null);
        return !cached.exists();
    }

    @Test
    public void weeklyCleanUpOnlyAfterSevenDays() throws Exception {
        // 3 days: the file stays and the stored date is kept; 8 days: the cache is emptied and the
        // date is reset to today.
        assertFalse(cleanUp(3));
        assertEquals(daysAgo(3), prefs().getString("last_user_update", null));
        assertTrue(cleanUp(8));
        assertEquals(daysAgo(0), prefs().getString("last_user_update", null));
    }

    @Test
    public void daysBetweenCountsCalendarDays() {
        TimeZone zone = TimeZone.getDefault();
        try {
            // a fixed zone with daylight saving makes the results independent of the machine;
            // finally restores the old default so other tests are not affected.
            TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
            assertEquals(10, CommonUtils.daysBetween("2024-01-05", "2024-01-15"));
            // this span crosses the zone's spring clock change, so it holds a 23-hour day and
            // floor division of milliseconds by a day would give 7, not 8.
            assertEquals(8, CommonUtils.daysBetween("2024-03-25", "2024-04-02"));
            // an unparseable date gives 0 rather than an exception.
            assertEquals(0, CommonUtils.daysBetween("not a date", "2024-01-15"));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void savedPhotosAsksStoragePermissionThenGoesOn() {
        SplashActivity home = home(null);
        tap(home, R.id.imgSavedPhoto);
        // storage is not granted here, so the tap asks for write and read storage in one request
        // under REQUEST_SAVED_WORKS.
        ShadowActivity.PermissionsRequest asked = shadowOf(home).getLastRequestedPermission();
        assertEquals(AppConstants.REQUEST_SAVED_WORKS, asked.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                asked.requestedPermissions);
        // Robolectric records the request as a started intent with ACTION_REQUEST_PERMISSIONS;
        // taking it off the queue lets the next started() see MyWorksActivity.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, started().getAction());
        TestSupport.grantStorage();
        // storage is granted before the callback so any permission check made inside it passes
        // too.
        home.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{0, 0});
        assertEquals(MyWorksActivity.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void deniedTwiceShowsSettingsDialog() {
        SplashActivity home = home(null);
        tap(home, R.id.imgSavedPhoto);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, started().getAction());
        // after one denial nothing starts; the second tap shows an alert instead of asking again,
        // and its positive button opens this app's details settings.
        home.onRequestPermissionsResult(AppConstants.REQUEST_SAVED_WORKS, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertNull(started());
        tap(home, R.id.imgSavedPhoto);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof AlertDialog && dialog.isShowing());
        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        Intent settings = started();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + PKG, settings.getDataString());
    }
}
