/*
 * openBackPressWindow stores a static deadline that many milliseconds ahead on the
 * elapsed-realtime clock, and isBackPressWindowOpen is true until that deadline passes.
 */
package com.galridex.camera.masksnap.CommonDataUtils.stickerview.StaticUitls;

import android.os.SystemClock;

public class BackPressGuard {

    private static long windowEnd = 0;

    public static boolean isBackPressWindowOpen() {
        return SystemClock.elapsedRealtime() < windowEnd;
    }

    public static void openBackPressWindow(int millis) {
        windowEnd = SystemClock.elapsedRealtime() + millis;
    }
}
