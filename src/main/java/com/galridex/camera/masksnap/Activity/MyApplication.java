/*
 * Holds process-wide helpers that every screen reaches through the Application object: image
 * loader setup, a single reused toast, one shared banner AdView, and media-scanner calls. onCreate
 * runs first, starting the alarm service, saving a user-agent string to preferences, initialising
 * the image loader and pre-creating the toast. The ad methods all share the adView field and the
 * adLoaded flag: loadAd creates and requests the view, its listener sets or clears adLoaded,
 * getAdView hands the view out, and destroyAd releases it. The two scan methods differ in what
 * they do after the scan completes: one deletes the scanned entry, the other only logs it.
 */
package com.galridex.camera.masksnap.Activity;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.Toast;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.galridex.camera.masksnap.CommonDataUtils.stickerview.StaticUitls.AdUnitIds;
import com.galridex.camera.masksnap.CommonDataUtils.stickerview.StaticUitls.CommonUtils;
import com.galridex.camera.masksnap.CommonDataUtils.stickerview.StaticUitls.LogUtils;

import java.io.File;
import java.util.ArrayList;

public class MyApplication extends Application {

    private String tag = getClass().getSimpleName();
    private ArrayList<Object> items = new ArrayList<Object>();
    private int counter = 0;
    public boolean adLoaded = false;
    Toast toast;

    public AdView adView;

    /**
     * Builds default display options (memory and disk caching, EXIF rotation, ARGB_8888, exact
     * scaling) and a global config with three loader threads, a weak-reference memory cache and an
     * unlimited disk cache in the app cache directory. If anything throws, the exception is only
     * logged and ImageLoader stays uninitialised.
     */
    public void initImageLoader() {
        try {
            File cacheDir = StorageUtils.getCacheDirectory(getApplicationContext(), true);
            LogUtils.log(tag, "cacheDir:" + cacheDir.getAbsolutePath());

            DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .considerExifParams(true)
                    .cacheOnDisk(true)
                    .bitmapConfig(Bitmap.Config.ARGB_8888)
                    .imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.EXACTLY)
                    .build();
            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
                    .threadPoolSize(3)
                    .denyCacheImageMultipleSizesInMemory()
                    .memoryCache(new WeakMemoryCache())
                    .diskCache(new UnlimitedDiskCache(cacheDir))
                    .defaultDisplayImageOptions(defaultOptions)
                    .build();
            ImageLoader.getInstance().init(config);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * Posts the work to the activity's UI thread, because Toast must be built and shown there even
     * when the caller is a background thread.
     */
    public void showToast(final Activity act, final String message) {
        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Reuses one Toast so a new message replaces the text of the one on screen
                    // instead of queueing another toast behind it.
                    if (toast == null) {
                        toast = Toast.makeText(getApplicationContext(), "", Toast.LENGTH_SHORT);
                    }
                    toast.setText(message);
                    // Messages over 40 characters stay up longer: a 41-character message gets
                    // LENGTH_LONG, while a 40-character one gets LENGTH_SHORT.
                    toast.setDuration(message.length() > 40 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
                    toast.show();
                } catch (Exception e) {
                    LogUtils.logException(e);
                }
            }
        });
    }

    /**
     * Replaces adView with a new smart-banner view and starts a request. adLoaded is reset first,
     * so until onAdLoaded fires, callers see the new view as not yet loaded.
     */
    public void loadAd(final Context context) {
        try {
            adLoaded = false;
            adView = new AdView(context);
            adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
            adView.setAdSize(AdSize.SMART_BANNER);
            AdRequest adRequest = new AdRequest.Builder()
                    .addTestDevice(AdUnitIds.testDeviceId1)
                    .addTestDevice(AdUnitIds.testDeviceId2)
                    .addTestDevice(AdUnitIds.testDeviceId3).build();
            adView.loadAd(adRequest);
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    try {
                        adLoaded = false;
                        try {
                            if (adView != null) {
                                adView.destroy();
                            }
                            CommonUtils.setBooleanPreference(context, "reload_ad_view", true);
                        } catch (Exception e1) {
                            LogUtils.logException(e1);
                        }
                    } catch (Exception e) {
                        LogUtils.logException(e);
                    }
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    adLoaded = true;
                }

                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                }

                @Override
                public void onAdLeftApplication() {
                    super.onAdLeftApplication();
                }
            });
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * Scans the file into the media store, then deletes the content URI the scanner returns and
     * broadcasts ACTION_MEDIA_MOUNTED for that URI. The net effect is that the file's gallery
     * entry is removed. The work completes asynchronously in the callback.
     */
    public void removeFromGallery(File file) {
        try {
            String[] filetopath = new String[]{file.getAbsolutePath()};
            MediaScannerConnection.scanFile(getApplicationContext(), filetopath, null, new MediaScannerConnection.OnScanCompletedListener() {
                @Override
                public void onScanCompleted(String path, Uri uri) {
                    LogUtils.log(tag, "Gallery Refreshed Successfully");
                    try {
                        if (path != null) {
                            LogUtils.log(tag, "Gallery Refreshed path:" + path);
                        }


                        // A null URI means the scanner produced no media-store entry, so there is
                        // nothing to delete.
                        if (uri != null) {
                            LogUtils.log(tag, "Gallery Refreshed uri:" + uri);

                            getApplicationContext().getContentResolver().delete(uri, null, null);
                            getApplicationContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, uri));
                        }
                    } catch (Exception e) {
                        LogUtils.logException(e);
                    }
                }
            });
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * Returns the shared view, ready for a caller to attach to its own layout. If no view exists,
     * a fresh one is created and returned while its ad is still loading.
     */
    public AdView getAdView(Context context) {
        if (adView != null) {
            LogUtils.log(tag, "getAdView:!null");
            try {
                // A View can have only one parent, so the view is detached from the previous
                // screen's layout before it is handed to the next one.
                if (adView.getParent() != null) {
                    ((ViewGroup) adView.getParent()).removeView(adView);
                }
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        } else {
            LogUtils.log(tag, "getAdView:null");
            loadAd(context);
        }
        return adView;
    }

    /**
     * Same scan as removeFromGallery, but the result is only logged, so the file stays visible in
     * the gallery.
     */
    public void scanFileQuietly(File file) {
        try {
            String[] filetopath = new String[]{file.getAbsolutePath()};
            MediaScannerConnection.scanFile(getApplicationContext(), filetopath, null, new MediaScannerConnection.OnScanCompletedListener() {
                @Override
                public void onScanCompleted(String path, Uri uri) {
                    LogUtils.log(tag, "Gallery Refreshed Successfully");
                    try {
                        if (uri != null) {
                            LogUtils.log(tag, "Gallery Refreshed uri:" + uri);
                        }
                        if (path != null) {
                            LogUtils.log(tag, "Gallery Refreshed path:" + path);
                        }

                    } catch (Exception e) {
                        LogUtils.logException(e);
                    }
                }
            });
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }


    public boolean hasAdView() {
        return (adView != null);
    }

    /**
     * Detaches the view before destroying it, then clears both the field and the flag. After this
     * call, the next getAdView creates and loads a new view.
     */
    public void destroyAd(final Context context) {
        try {
            LogUtils.log(tag, "call:addDestory");
            if (adView != null) {
                try {
                    if (adView.getParent() != null) {
                        ((ViewGroup) adView.getParent()).removeView(adView);
                    }
                } catch (Exception e1) {
                    LogUtils.logException(e1);
                }
                adView.destroy();
            }
            adView = null;
            adLoaded = false;
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * Returns true when the ad is either already loaded or still loading. Only a missing view, or
     * one that is neither loaded nor loading, gives false. The result starts as true, so the
     * isLoading branch keeps that value without assigning it.
     */
    public boolean isAdLoading() {
        boolean result = true;
        if (adView != null && adLoaded) {
            result = true;
            LogUtils.log(tag, "isAdloading:true");
        } else if (adView != null && adView.isLoading()) {

            LogUtils.log(tag, "isAdloading:true");
        } else {
            LogUtils.log(tag, "isAdloading:false");
            result = false;
        }
        return result;

    }

    public boolean isAdLoaded() {
        return adLoaded;
    }


    /**
     * resumeAd and pauseAd act only on a view whose ad has loaded. A view that is still loading or
     * has failed is left alone.
     */
    public void resumeAd() {
        if (adView != null && adLoaded) {
            adView.resume();
        }
    }

    public void pauseAd() {
        if (adView != null && adLoaded) {
            adView.pause();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        CommonUtils.toggleAlarmService(true, getApplicationContext());
        try {

            // Appends "(versionCode;versionName)" to the system http.agent; for example, version
            // code 12 and name "1.2" add "(12;1.2)". The result is stored under "User_Agent". If
            // the package lookup fails, the preference is not written.
            String mVersion = "(" + getApplicationContext().getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0).versionCode + ";" + getApplicationContext().getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0).versionName + ")";
            String userAgent = System.getProperty("http.agent") + mVersion;
            CommonUtils.setStringPreference(getApplicationContext(), "User_Agent", userAgent);
            LogUtils.log("onCreate", "http.agent:" + CommonUtils.getStringPreference(getApplicationContext(), "User_Agent", ""));
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.logException(e);
        }

        initImageLoader();
        // Creates the shared toast up front, so showToast normally reuses it instead of building
        // one.
        toast = Toast.makeText(getApplicationContext(), "", Toast.LENGTH_SHORT);
    }
}
