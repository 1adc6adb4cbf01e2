/*
 * Keeps one process-wide instance that holds the asset manager and a cache from brush position to
 * its decoded stamp bitmaps. A position's folder is read at most once, because even an empty or
 * partly loaded result is cached. Both getInstance and getBrushResources are synchronized, so
 * concurrent first calls cannot create two instances or load the same brush twice.
 */
package com.galridex.camera.masksnap.CommonDataUtils.stickerview.Brusheffect;

import android.app.Activity;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.galridex.camera.masksnap.CommonDataUtils.stickerview.StaticUitls.LogUtils;

import java.io.InputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/** Loads (once) the stamp images of each magic brush from assets/brush/b1..b10/. */
public class BrushResourceManager {

    private static BrushResourceManager instance;

    private final AssetManager assets;
    private final Map<Integer, Map<String, Bitmap>> cache = new HashMap<Integer, Map<String, Bitmap>>();

    private BrushResourceManager(Activity activity) {
        // Keeps the application context's assets rather than the activity, so the singleton holds
        // no reference to the activity that first created it.
        assets = activity.getApplicationContext().getAssets();
    }

    public static synchronized BrushResourceManager getInstance(Activity activity) {
        if (instance == null) {
            instance = new BrushResourceManager(activity);
        }
        return instance;
    }

    /** The stamps of brush position (0..9), file name to bitmap, in file-name order. */
    public synchronized Map<String, Bitmap> getBrushResources(int position) {
        // A cached map is returned without reading assets again, even an empty one left by a
        // failed load.
        Map<String, Bitmap> stamps = cache.get(position);
        if (stamps != null) {
            return stamps;
        }
        stamps = new LinkedHashMap<String, Bitmap>();
        // The position is zero-based and the folder number one-based: position 0 reads "brush/b1".
        String folder = "brush/b" + (position + 1);
        try {
            String[] names = assets.list(folder);
            if (names != null) {
                // Sorting the names and inserting into a LinkedHashMap makes iteration follow
                // file-name order.
                Arrays.sort(names);
                for (String name : names) {
                    InputStream in = assets.open(folder + "/" + name);
                    try {
                        Bitmap bitmap = BitmapFactory.decodeStream(in);
                        // Files that do not decode are left out rather than stored as null.
                        if (bitmap != null) {
                            stamps.put(name, bitmap);
                        }
                    } finally {
                        in.close();
                    }
                }
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        // Cached even after an exception, so a partly loaded brush keeps the stamps decoded before
        // the failure and is not retried.
        cache.put(position, stamps);
        return stamps;
    }
}
