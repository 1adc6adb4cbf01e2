/*
 * Tests the screen that shares a saved picture. Each test writes a 40x30 red picture, fakes
 * installed apps through Robolectric's package manager shadow, and opens the screen with the
 * picture's path in "image_uri". It then checks which app buttons show and what intent each tap
 * starts. Every send must carry a content Uri from the app's provider that reads back as the red
 * picture.
 */
package com.galridex.camera.masksnap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;

import com.galridex.camera.masksnap.Activity.SharePhoto;
import com.galridex.camera.masksnap.Activity.SplashActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;

// SharePhoto sends the saved picture to an installed app, to a chooser, or goes home / back
@RunWith(RobolectricTestRunner.class)
public class ShareJobTest {
    /**
     * The five app buttons; in these tests a button shows only when its app is installed.
     */
    private static final int[] BUTTONS = {R.id.share_facebook, R.id.share_whatup, R.id.share_instagram, R.id.share_gplus, R.id.share_twitter};
    private File pic;

    @Before
    public void setUp() throws Exception {
        TestSupport.phone();
        TestSupport.grantStorage();
        pic = TestSupport.picture(new File(SharedStorage.reset(), "studio_photo_1.png"), 40, 30, Color.RED);
    }

    private SharePhoto open() {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), SharePhoto.class).putExtra("image_uri", pic.getPath());
        return Robolectric.buildActivity(SharePhoto.class, start).setup().get();
    }

    // an installed app; with a SEND activity for pictures when sendable
    private void install(String pkg, boolean sendable) throws Exception {
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        pm.installPackage(info);
        if (sendable) {
            ComponentName send = new ComponentName(pkg, pkg + ".Share");
            pm.addActivityIfNotPresent(send);
            IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            filter.addDataType("image/*");
            pm.addIntentFilterForActivity(send, filter);
        }
    }

    private void assertSendsPicture(Intent send) throws Exception {
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The picture goes as an EXTRA_STREAM Uri, not as a file path.
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.galridex.camera.masksnap.provider", stream.getAuthority());
        assertEquals(Color.RED, BitmapFactory.decodeStream(RuntimeEnvironment.getApplication().getContentResolver()
                .openInputStream(stream)).getPixel(20, 15));
    }

    @Test
    public void sharesToTheInstalledAppOrAChooserAndGoesHome() throws Exception {
        // An installed WhatsApp with a send activity shows only share_whatup, and the send is
        // aimed at its package. share_other always uses a chooser, and home restarts the splash
        // screen as a fresh task.
        install("com.whatsapp", true);
        SharePhoto share = open();
        for (int id : BUTTONS) {
            assertEquals(id == R.id.share_whatup ? View.VISIBLE : View.GONE, share.findViewById(id).getVisibility());
        }
        share.findViewById(R.id.share_whatup).performClick();
        Intent sent = shadowOf(share).getNextStartedActivity();
        assertEquals("com.whatsapp", sent.getPackage());
        assertSendsPicture(sent);

        share.findViewById(R.id.share_other).performClick();
        Intent chooser = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertSendsPicture(chooser.getParcelableExtra(Intent.EXTRA_INTENT));

        share.findViewById(R.id.imgHome).performClick();
        Intent home = shadowOf(share).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), home.getComponent().getClassName());
        // The flags must be exactly NEW_TASK and CLEAR_TASK, with nothing else set.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, home.getFlags());
        assertTrue(share.isFinishing());
    }

    // an app installed without a picture SEND activity: the send goes through a chooser; back leaves
    @Test
    public void appWithoutSendActivityGetsAChooserAndBackFinishes() throws Exception {
        install("com.facebook.katana", false);
        SharePhoto share = open();
        // Being installed is enough to show the button, even with no send activity.
        assertEquals(View.VISIBLE, share.findViewById(R.id.share_facebook).getVisibility());
        share.findViewById(R.id.share_facebook).performClick();
        Intent chooser = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // No package is set on the send, so the chooser lists every app able to take it.
        assertNull(send.getPackage());
        assertSendsPicture(send);
        share.findViewById(R.id.imgBack).performClick();
        assertTrue(share.isFinishing());
    }
}
