/*
 * Static helpers that open the app's store page or the publisher's listing, share the store link
 * as text, and share a saved image file. Image sharing builds one intent in imageIntent, then
 * sends it either straight to a chosen app or through the system chooser.
 */
package com.galridex.camera.masksnap.CommonDataUtils.stickerview.StaticUitls;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.FileProvider;

import java.io.File;

public class AdUnitIds {

    public static String testDeviceId1 = "TEST_DEVICE_ID_1";
    public static String testDeviceId2 = "TEST_DEVICE_ID_2";
    public static String testDeviceId3 = "TEST_DEVICE_ID_3";

    // sticker cache (the unpacked sticker assets)
    public static String cachePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/.TEMP/";

    public static void openAppPage(Activity activity) {
        openMarket(activity, "market://details?id=" + activity.getPackageName());
    }

    public static void openMoreApps(Activity activity) {
        openMarket(activity, "market://search?q=pub:Galridex");
    }

    /**
     * When no app handles the market scheme, startActivity throws ActivityNotFoundException; it is
     * logged and nothing opens.
     */
    private static void openMarket(Activity activity, String url) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    public static void openShareApp(Activity activity) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + activity.getPackageName());
        activity.startActivity(Intent.createChooser(share, "Share via"));
    }

    public static void shareImage(Activity activity, String path, String title) {
        activity.startActivity(Intent.createChooser(imageIntent(activity, path, title), title));
    }

    public static void shareImageWithApp(Activity activity, String path, String appName, String packageName) {
        Intent share = imageIntent(activity, path, appName);
        CommonUtils.setIntentPackageByPrefix(activity, share, packageName);
        // When the prefix lookup left a package set, the intent goes straight to that app;
        // otherwise the chooser lists the apps that accept it.
        activity.startActivity(share.getPackage() != null ? share : Intent.createChooser(share, appName));
    }

    private static Intent imageIntent(Activity activity, String path, String title) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("image/*");
        // Lets the receiving app read the content URI without needing storage permission.
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        share.putExtra(Intent.EXTRA_SUBJECT, title);
        // The authority must match the FileProvider declared in the manifest; a path outside its
        // configured folders makes getUriForFile throw IllegalArgumentException.
        share.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", new File(path)));
        return share;
    }
}
