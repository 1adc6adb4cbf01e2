/*
 * Forwards banner ad calls to the MyApplication instance, which owns the ad view, and clears the
 * in-memory caches of both image loaders. Any context works, since each call goes through the
 * application context.
 */
package com.galridex.camera.masksnap.CommonDataUtils.stickerview.StaticUitls;

import android.content.Context;
import android.view.View;

import com.bumptech.glide.Glide;
import com.galridex.camera.masksnap.Activity.MyApplication;
import com.nostra13.universalimageloader.core.ImageLoader;

// the app-level banner, held by MyApplication, and the image caches
public class AppCleanup {

    /**
     * Throws ClassCastException unless the manifest's application class is MyApplication.
     */
    private static MyApplication app(Context context) {
        return (MyApplication) context.getApplicationContext();
    }

    public static View getAdView(Context context) {
        return app(context).getAdView(context);
    }

    public static boolean canReloadAd(Context context) {
        return app(context).isAdLoading();
    }

    public static void loadAds(Context context) {
        app(context).loadAd(context);
    }

    public static boolean hasAdView(Context context) {
        return app(context).hasAdView();
    }

    public static void pauseAds(Context context) {
        app(context).pauseAd();
    }

    public static void resumeAds(Context context) {
        app(context).resumeAd();
    }

    public static void releaseAds(Context context) {
        app(context).destroyAd(context);
    }

    public static void clearCache(Context context) {
        try {
            Glide.get(context).clearMemory();
            // ImageLoader throws if used before init, so its cache is cleared only once it is set
            // up; Glide's clearMemory must run on the main thread.
            if (ImageLoader.getInstance().isInited()) {
                ImageLoader.getInstance().clearMemoryCache();
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }
}
