/*
 * Static helpers that tests call to set up the phone around the app and to let time pass. phone
 * and grantStorage go before an activity is built; idle and waitFor then pump the main looper
 * while work posted from other threads completes. picture writes a solid-colour PNG as test input,
 * and Scanner replaces MediaScannerConnection.scanFile with an immediate answer.
 */
package com.galridex.camera.masksnap;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

// What the phone does around the app: its services, the user's grants, the media scanner, time passing
public class TestSupport {

    public static Application phone() {
        Application app = RuntimeEnvironment.getApplication();
        // no Play services advertising-id service on this phone
        shadowOf(app).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        ConfigurationInfo gl = new ConfigurationInfo();
        // The high 16 bits hold the major version, so 0x20000 reports OpenGL ES 2.0 through
        // ActivityManager.getDeviceConfigurationInfo.
        gl.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gl);
        return app;
    }

    public static void grantStorage() {
        // After this, Robolectric reports both storage permissions as granted to permission
        // checks.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    // lets background work (loaders, AsyncTasks, the feed) finish, for at most 5 s
    public static boolean waitFor(BooleanSupplier done) {
        // 250 rounds of 20 ms make the 5 s limit. The condition is checked right after idle and
        // before sleeping, so a condition that is already true returns without any sleep.
        for (int i = 0; i < 250; i++) {
            idle();
            if (done.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt ends the wait early as a failure, and the thread's interrupt flag
                // is not restored.
                return false;
            }
        }
        return false;
    }

    public static File picture(File file, int width, int height, int color) throws Exception {
        // Creates the missing parent folders; a file given without a parent makes getParentFile
        // return null here.
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // Every pixel gets the one colour, and PNG keeps it exactly, since the quality argument
        // does not apply to PNG.
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    // the phone's media scanner answers with the scanned file's uri
    @Implements(MediaScannerConnection.class)
    public static class Scanner {
        @Implementation
        public static void scanFile(Context context, String[] paths, String[] mimeTypes,
                                    MediaScannerConnection.OnScanCompletedListener callback) {
            // The listener is called synchronously, once per path and in order, with a file: uri
            // built from that path. The context and mime types are not used, and a null listener
            // does nothing.
            if (callback != null) {
                for (String path : paths) {
                    callback.onScanCompleted(path, Uri.fromFile(new File(path)));
                }
            }
        }
    }
}
