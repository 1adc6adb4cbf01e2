/*
 * exercises the ideas grid and the full-picture wall against a local feed server. The grid, opened
 * on the love category, loads six thumbnails a page and pages both ways with wrap-around; a tapped
 * thumbnail starts the wall with the picture's number and a url prefix. The wall is pinched,
 * stepped, and made to download into studio_photo under AppConstants.STORAGE_PATH, delete, share
 * and hand a file to a wallpaper chooser, with bytes compared against the files the server reads.
 * Other tests cover a missing picture, a server that drops connections and no network; each test
 * binds its own server and closes it in finally.
 */
package com.galridex.camera.masksnap;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galridex.camera.masksnap.CommonDataUtils.stickerview.StaticUitls.AppConstants;
import com.galridex.camera.masksnap.Idea.IdeaWall;
import com.galridex.camera.masksnap.Idea.ideaGrid;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.BindException;
import java.net.ServerSocket;
import java.nio.file.Files;

import feed.FeedServer;

// ideas from the feed server: a grid of 6 thumbnails a page; the picture's wall zooms, pages, downloads, shares
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestSupport.Scanner.class)
public class IdeasJobTest {
    /**
     * image ids of the six grid cells in page order; the same index in SPINNERS is that cell's
     * spinner.
     */
    private static final int[] THUMBS = {R.id.image01, R.id.image02, R.id.image03, R.id.image04, R.id.image05, R.id.image06};
    private static final int[] SPINNERS = {R.id.progressBar01, R.id.progressBar02, R.id.progressBar03, R.id.progressBar04, R.id.progressBar05, R.id.progressBar06};

    @Before
    public void setUp() {
        TestSupport.phone();
        TestSupport.grantStorage();
        SharedStorage.reset();
    }

    // other helpers may hold the port for a while
    private interface Server<T> {
        /**
         * lets bind retry anything that opens a port, whether the feed server or a bare
         * ServerSocket.
         */
        T start() throws IOException;
    }

    /**
     * up to 101 attempts 200 ms apart, about twenty seconds, before the last BindException is
     * rethrown.
     */
    private static <T> T bind(Server<T> server) throws Exception {
        for (int i = 0; ; i++) {
            try {
                return server.start();
            } catch (BindException e) {
                if (i == 100) {
                    throw e;
                }
                Thread.sleep(200);
            }
        }
    }

    private static ideaGrid grid() {
        // url_path picks the category; love matches the directory served() reads.
        Intent start = new Intent(RuntimeEnvironment.getApplication(), ideaGrid.class).putExtra("url_path", "love");
        return Robolectric.buildActivity(ideaGrid.class, start).setup().get();
    }

    private static boolean shown(Activity a, int... ids) {
        for (int id : ids) {
            // a cell counts as shown once its ImageView holds any drawable; every id passed must
            // be an ImageView.
            if (((ImageView) a.findViewById(id)).getDrawable() == null) {
                return false;
            }
        }
        return true;
    }

    // taps a thumbnail: the IdeaWall it opens
    private static Intent open(ideaGrid grid, int frame) {
        grid.findViewById(frame).performClick();
        // the click starts the wall with startActivity, so it is taken from the grid's queue,
        // which also consumes it.
        Intent wall = shadowOf(grid).getNextStartedActivity();
        assertEquals(IdeaWall.class.getName(), wall.getComponent().getClassName());
        return wall;
    }

    private static void tap(Activity a, int id) {
        a.findViewById(id).performClick();
        TestSupport.idle();
    }

    private static MotionEvent touch(int action, float... xs) {
        // one pointer per x, with ids 0 upward and all at y 200; the action is passed as given, so
        // a pointer-down must carry its index in the shifted bits.
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[xs.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xs.length];
        for (int i = 0; i < xs.length; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xs[i];
            coords[i].y = 200;
        }
        return MotionEvent.obtain(0, 0, action, xs.length, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    private static byte[] served(int n) throws IOException {
        // the server's nth love picture, read from the files it serves, as the bytes a download
        // must equal.
        return Files.readAllBytes(new File("stubs/server/feed/files/idea/love/1 (" + n + ").jpg").toPath());
    }

    private static byte[] read(Uri uri) throws IOException {
        try (InputStream in = RuntimeEnvironment.getApplication().getContentResolver().openInputStream(uri)) {
            return in.readAllBytes();
        }
    }

    // the download the wall just made, once it has finished
    private static File downloaded(IdeaWall wall) {
        // progress00 hides when a download ends, ok or not; the directory must then hold exactly
        // one file, so each step removes its download before the next.
        assertTrue(TestSupport.waitFor(() -> wall.findViewById(R.id.progress00).getVisibility() == View.GONE));
        File[] files = new File(AppConstants.STORAGE_PATH, "studio_photo").listFiles();
        assertEquals(1, files.length);
        return files[0];
    }

    @Test
    public void gridPagesOpenTheWallThatZoomsPagesDownloadsDeletesSharesAndSetsWallpaper() throws Exception {
        FeedServer feed = bind(FeedServer::new);
        try {
            ideaGrid grid = grid();
            assertTrue(TestSupport.waitFor(() -> shown(grid, THUMBS)));
            tap(grid, R.id.frm_next);
            assertTrue(TestSupport.waitFor(() -> shown(grid, THUMBS)));
            // pictures are numbered from 1, six a page, so the first cell of page two is 6 + 1 =
            // 7.
            assertEquals(7, open(grid, R.id.frmImage01).getIntExtra("imgposition", 0));
            tap(grid, R.id.frm_previous);
            // previous returns to page one, whose second cell is picture 2.
            Intent start = open(grid, R.id.frmImage02);
            assertEquals(2, start.getIntExtra("imgposition", 0));
            // the extra is a url prefix; the wall completes it per picture number, matching the
            // files served() reads.
            assertEquals(grid.getString(R.string.server_url) + "idea/love/1%20(", start.getStringExtra("imgurl_name"));

            IdeaWall wall = Robolectric.buildActivity(IdeaWall.class, start).setup().get();
            ImageView photo = (ImageView) wall.findViewById(R.id.imgFullPhoto);
            assertTrue(TestSupport.waitFor(() -> photo.getDrawable() != null));
            // scale is the matrix's current factor. The fingers start 40 apart (100, 140) and end
            // 120 apart (60, 180), so the matrix must grow by 120 / 40 = 3.
            float scale = photo.getImageMatrix().mapRadius(1f);
            photo.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100));
            photo.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 140));
            photo.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 60, 180));
            assertEquals(3 * scale, photo.getImageMatrix().mapRadius(1f), 0.01f);

            // from picture 2, next, next and previous land on 3, which the downloaded name _03.jpg
            // and its bytes confirm.
            tap(wall, R.id.img_next);
            tap(wall, R.id.img_next);
            tap(wall, R.id.img_previous);
            assertTrue(TestSupport.waitFor(() -> photo.getDrawable() != null));
            tap(wall, R.id.frmDownload);
            File got = downloaded(wall);
            assertTrue(got.getName().endsWith("_03.jpg"));
            assertArrayEquals(served(3), Files.readAllBytes(got.toPath()));
            assertEquals(wall.getString(R.string.Downloaded_successfully), ShadowToast.getTextOfLatestToast());
            // a finished download shows the delete button; deleting removes the file and brings
            // the download button back.
            assertEquals(View.VISIBLE, wall.findViewById(R.id.frmdelete).getVisibility());
            tap(wall, R.id.frmdelete);
            assertFalse(got.exists());
            assertEquals(View.VISIBLE, wall.findViewById(R.id.frmDownload).getVisibility());

            // sharing downloads first, then starts a chooser around ACTION_SEND whose stream uri
            // must read back the same bytes.
            tap(wall, R.id.action_bar_icon_downloand);
            got = downloaded(wall);
            Intent chooser = shadowOf(wall).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND, send.getAction());
            assertArrayEquals(served(3), read(send.getParcelableExtra(Intent.EXTRA_STREAM)));
            // removed so downloaded() again finds a single file in the wallpaper step.
            got.delete();

            tap(wall, R.id.frmSetAsWallpaper);
            got = downloaded(wall);
            chooser = shadowOf(wall).getNextStartedActivity();
            // the wallpaper chooser wraps ACTION_ATTACH_DATA, which carries a file uri of the
            // downloaded picture.
            Intent attach = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
            assertEquals(Uri.fromFile(got), attach.getData());
        } finally {
            feed.stop();
        }
    }

    // the grid wraps around: previous on the first page shows the last, next on the last shows the first
    @Test
    public void gridWrapsAroundAtTheEnds() throws Exception {
        FeedServer feed = bind(FeedServer::new);
        try {
            ideaGrid grid = grid();
            assertTrue(TestSupport.waitFor(() -> shown(grid, THUMBS)));
            tap(grid, R.id.frm_previous);
            // pictures 85..90 are asked for: the feed stand-in serves 1..12 only
            assertTrue(TestSupport.waitFor(() -> !shown(grid, R.id.image01) && !shown(grid, R.id.image06)));
            // the last page ends at 90, the fifteenth page of six, so its first cell is 90 - 6 + 1
            // = 85.
            assertEquals(85, open(grid, R.id.frmImage01).getIntExtra("imgposition", 0));
            assertEquals(90, open(grid, R.id.frmImage06).getIntExtra("imgposition", 0));
            tap(grid, R.id.frm_next);
            // next on the last page wraps to picture 1, whose thumbnails the server does serve.
            assertEquals(1, open(grid, R.id.frmImage01).getIntExtra("imgposition", 0));
            assertTrue(TestSupport.waitFor(() -> shown(grid, THUMBS)));
        } finally {
            feed.stop();
        }
    }

    // a picture the server doesn't have: the download fails and says so, and nothing is kept to delete
    @Test
    public void aFailedDownloadIsReported() throws Exception {
        FeedServer feed = bind(FeedServer::new);
        try {
            // picture 90 is outside the served range, so the download request fails.
            Intent start = new Intent(RuntimeEnvironment.getApplication(), IdeaWall.class).putExtra("imgposition", 90)
                    .putExtra("imgurl_name", RuntimeEnvironment.getApplication().getString(R.string.server_url) + "idea/love/1%20(");
            IdeaWall wall = Robolectric.buildActivity(IdeaWall.class, start).setup().get();
            tap(wall, R.id.frmDownload);
            assertTrue(TestSupport.waitFor(() -> wall.findViewById(R.id.progress00).getVisibility() == View.GONE));
            assertEquals(wall.getString(R.string.Fail_to_load_image), ShadowToast.getTextOfLatestToast());
            // no file was kept, so the delete button stays hidden.
            assertEquals(View.GONE, wall.findViewById(R.id.frmdelete).getVisibility());
        } finally {
            feed.stop();
        }
    }

    // the server drops every connection: the thumbnails stay empty, nothing breaks
    @Test
    public void serverDownLeavesThumbnailsEmpty() throws Exception {
        // a socket on the feed port that accepts each connection and closes it at once, so every
        // request fails without a response.
        ServerSocket down = bind(() -> new ServerSocket(FeedServer.PORT));
        new Thread(() -> {
            try {
                while (true) {
                    // accept blocks until close() in finally makes it throw, which ends the loop
                    // and the thread.
                    down.accept().close();
                }
            } catch (IOException e) {
                // closed
            }
        }).start();
        try {
            ideaGrid grid = grid();
            // all six spinners must be hidden even though every load failed.
            assertTrue(TestSupport.waitFor(() -> {
                for (int id : SPINNERS) {
                    if (grid.findViewById(id).getVisibility() != View.GONE) {
                        return false;
                    }
                }
                return true;
            }));
            for (int id : THUMBS) {
                assertNull(((ImageView) grid.findViewById(id)).getDrawable());
            }
            assertFalse(grid.isFinishing());
        } finally {
            down.close();
        }
    }

    // offline: the connection alert offers the settings
    @Test
    public void offlineShowsTheConnectionAlert() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // with neither mobile nor wifi network info, the grid shows its alert during setup.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        ideaGrid grid = grid();
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(alert.isShowing());
        assertEquals(grid.getString(R.string.connection_not_available), ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        // the positive button opens system settings, started for a result.
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(grid).getNextStartedActivityForResult().intent.getAction());
        // nothing was loaded while offline.
        assertNull(((ImageView) grid.findViewById(R.id.image01)).getDrawable());
    }
}
