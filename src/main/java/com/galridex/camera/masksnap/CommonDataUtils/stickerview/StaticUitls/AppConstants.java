/*
 * Shared request codes, a reminder interval, the external storage root and preference key names.
 */
package com.galridex.camera.masksnap.CommonDataUtils.stickerview.StaticUitls;

import android.os.Environment;

public class AppConstants {

    // request codes
    public static final int REQUEST_APP_SETTINGS = 111;
    /**
     * These codes must stay distinct, because result and permission callbacks tell the requests
     * apart only by these numbers.
     */
    public static final int REQUEST_SDCARD_SCAN = 112;
    public static final int REQUEST_IDEAS = 113;
    public static final int REQUEST_SAVED_WORKS = 114;
    public static final int REQUEST_GALLERY = 115;
    public static final int REQUEST_CAMERA = 116;
    public static final int STORAGE_PERMISSION_REQUEST = 117;
    public static final int PERMISSIONS = 118;

    // daily reminder fallback: one day from the time it is asked for
    public static final long DEFAULT_ALARM_TIME = 24 * 60 * 60 * 1000L;
    /**
     * Read once, when the class is first loaded.
     */
    public static final String STORAGE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();

    // preference keys
    public static final String AD_NETWORK_DISPLAY = "ad_network_display";
    /**
     * Renaming a key orphans any values already saved under the old name.
     */
    public static final String AD_NETWORK_NATIVE = "ad_network_native";
    public static final String SERVICE_UNAVAILABLE = "service_unavailable";
    public static final String ADS_REMOVED = "ads_removed";
}
