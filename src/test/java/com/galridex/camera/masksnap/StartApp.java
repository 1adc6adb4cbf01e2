/*
 * Launches SplashActivity under Robolectric with the local feed server running, waits until its
 * recycler list has an adapter and at least one laid-out row, then draws the whole window into a
 * bitmap and writes it as a PNG to target/screens/start.png.
 */
package com.galridex.camera.masksnap;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.galridex.camera.masksnap.Activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import feed.FeedServer;

// The phone's launcher: the app's icon is tapped; the home screen is drawn to target/screens/start.png
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        // The feed server is started before the activity so the app's first requests find it, and
        // is stopped in the finally block so it does not outlive a failing run.
        FeedServer feed = new FeedServer();
        try {
            // Robolectric makes bindService fail for this action, so the app's advertising-id
            // lookup does not bind to a service that is not here.
            shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
            SplashActivity home = Robolectric.buildActivity(SplashActivity.class).setup().get();
            RecyclerView apps = (RecyclerView) home.findViewById(R.id.recyclerView);
            // Polls at most 200 times at 20 ms, about 4 s. Each idle runs the main-looper tasks
            // that background loads have posted; without it the adapter and its rows would never
            // be set.
            for (int i = 0; i < 200 && (apps.getAdapter() == null || apps.getChildCount() == 0); i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            // A last pause and idle lets work posted after the first row appears reach the screen
            // before it is drawn.
            Thread.sleep(300);
            shadowOf(Looper.getMainLooper()).idle();
            View root = home.getWindow().getDecorView();
            // createBitmap throws if the decor view has not been laid out to a non-zero width and
            // height.
            Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(shot));
            // The path is relative to the working directory; mkdirs creates the folders if they
            // are missing.
            new File("target/screens").mkdirs();
            try (FileOutputStream out = new FileOutputStream("target/screens/start.png")) {
                shot.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        } finally {
            feed.stop();
        }
    }
}
