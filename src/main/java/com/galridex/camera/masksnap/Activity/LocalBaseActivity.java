/*
 * Base activity that gives its subclasses banner ads, interstitial ads, a progress dialog, a
 * loading spinner and storage-permission requests. For banners, showBannerAd checks the ad gates
 * in CommonUtils, then after 1500 ms calls refreshAd. refreshAd either builds a Google or Facebook
 * banner through loadAdView, when "reload_ad_view" is set, or uses the AppCleanup ad view, then
 * schedules rotateRunnable or retries through showAdRunnable. The two banner listeners fall back
 * to each other once, steered by isRetry. Interstitials come from a static preloaded ad that
 * startActivityMaybeShowAd shows before launching a screen, or from a per-activity ad that
 * showInterstitialAd loads behind a progress dialog; lifecycle methods pause, resume and destroy
 * the banners and cancel the pending runnables.
 */
package com.galridex.camera.masksnap.Activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.galridex.camera.masksnap.CommonDataUtils.stickerview.StaticUitls.AdUnitIds;
import com.galridex.camera.masksnap.CommonDataUtils.stickerview.StaticUitls.LogUtils;
import com.galridex.camera.masksnap.CommonDataUtils.stickerview.StaticUitls.CommonUtils;
import com.galridex.camera.masksnap.CommonDataUtils.stickerview.dialog.AlertDialogManager;
import com.galridex.camera.masksnap.R;

/**
 * Holds all ad state per activity except the preloaded interstitial, which is static; every helper
 * gets its context from getContextActivity.
 */
public class LocalBaseActivity extends AppCompatActivity {

    /**
     * Banner container; if still null, each banner method fills it lazily, by R.id.adLayout in the
     * load methods or by the id passed to showBannerAd.
     */
    protected LinearLayout adLayout;
    /**
     * Created on the first toggleLoadingIndicator(true) and reused afterwards.
     */
    com.galridex.camera.masksnap.CommonDataUtils.stickerview.progressview.ProgressIndicatorView progressIndicator;
    /**
     * Per-activity interstitial; loadInterstitialAd replaces it with a new instance whenever the
     * current one is not loaded.
     */
    protected InterstitialAd interstitialAd;
    public String tag = "LocalBaseActivity";
    /**
     * Google banner; destroyed and set to null on load failure, in removeAds and in onDestroy, and
     * loadAdView checks it to skip a reload.
     */
    private AdView bannerAdView;
    /**
     * Facebook banner; loadFacebookBannerAd destroys the previous one before creating a new one.
     */
    private com.facebook.ads.AdView facebookBannerAdView;
    public AlertDialogManager permissionHelper = new AlertDialogManager();
    public Handler handler = new Handler();
    /**
     * Set from the retry argument of each banner load; a failing listener that reads true clears
     * it and loads the other network with retry false, so the fallback happens at most once per
     * chain: Google fails, Facebook loads with isRetry false, and a second failure stops there.
     */
    private boolean isRetry = false;
    /**
     * Built lazily and set back to null after a dismiss, so the next show builds a fresh dialog.
     */
    private ProgressDialog progressDialog;
    // the spinner still showed when the screen left for another app (store, chooser)
    private boolean leftWithSpinner;

    /**
     * Static, so an ad preloaded from one screen can be shown when another screen of this class
     * starts an activity.
     */
    private static InterstitialAd preloadedInterstitialAd;

    // Google Add Listener
    private AdListener googleAdListener = new AdListener() {
        @Override
        public void onAdOpened() {
            super.onAdOpened();
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            // A failed Google banner clears adLoaded and drops its view, so loadAdView will build
            // a new banner next time and rotateAd stops rotating.
            super.onAdFailedToLoad(errorCode);
            try {
                adLoaded = false;
                if (bannerAdView != null) {
                    bannerAdView.destroy();
                    bannerAdView = null;
                }
                LogUtils.debug("LocalBaseActivity", "isRetry: " + isRetry);
                if (isRetry) {
                    isRetry = false;
                    loadFacebookBannerAd(false);
                }
            } catch (Exception e) {
                LogUtils.error(e);
            }
        }

        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
            try {
                // Lets rotateAd proceed and makes loadAdView skip rebuilding while this banner
                // exists.
                adLoaded = true;
            } catch (Exception e) {
                LogUtils.error(e);
            }
        }
    };

    // Facebook Add Listener
    com.facebook.ads.AdListener facebookAdListener = new com.facebook.ads.AdListener() {
        @Override
        public void onAdLoaded(com.facebook.ads.Ad ad) {
            try {
                adLoaded = true;
            } catch (Exception e) {
                LogUtils.error(e);
            }
        }

        @Override
        public void onError(com.facebook.ads.Ad ad, com.facebook.ads.AdError adError) {
            try {
                adLoaded = false;
                if (facebookBannerAdView != null) {
                    facebookBannerAdView.destroy();
                    facebookBannerAdView = null;
                }
                // The Google load is called with false, so its SMART_BANNER branch is taken and a
                // failure there does not fall back again.
                if (isRetry) {
                    isRetry = false;
                    loadGoogleBannerAd(false);
                }
            } catch (Exception e) {
                LogUtils.error(e);
            }
        }

        // Click and impression callbacks are intentionally empty; nothing in this class reacts to
        // them.
        @Override
        public void onAdClicked(com.facebook.ads.Ad ad) {

        }

        public void onLoggingImpression(com.facebook.ads.Ad ad) {

        }
    };

    /**
     * Builds a new Google banner, puts it in adLayout as the only child and starts loading it; the
     * listener then sets adLoaded. Example: loadAdView passes true, so the first attempt uses
     * AdSize.BANNER, while the fallback from a failed Facebook banner passes false and gets
     * SMART_BANNER.
     */
    private void loadGoogleBannerAd(boolean retry) {
        LogUtils.debug(tag, "loadGoogleBannerAdd Call");
        adLoaded = false;
        isRetry = retry;
        if (adLayout == null) {
            adLayout = (LinearLayout) findViewById(R.id.adLayout);
            try {
                // Software rendering on API 21 and Nexus devices
                boolean needsSoftware = Build.VERSION.SDK_INT == 21;
                // The layer-type switch runs only the first time adLayout is resolved; a failure
                // here is logged and the ad still loads.
                String HWType = Build.MODEL;

                // Matches any model string containing "nexus" in any case, for example "Nexus 5".
                boolean isNexus = HWType.toLowerCase().contains("nexus");

                if (needsSoftware || isNexus)
                    adLayout.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            } catch (Exception e) {
                LogUtils.error(e);
            }
        }
        bannerAdView = new AdView(getContextActivity());
        bannerAdView.setAdUnitId("YOUR_ADMOB_BANNER_AD_UNIT_ID");
        if (retry) {
            bannerAdView.setAdSize(AdSize.BANNER);
        } else {
            bannerAdView.setAdSize(com.google.android.gms.ads.AdSize.SMART_BANNER);
        }
        bannerAdView.setAdListener(googleAdListener);
        // Loading starts before the view is attached; the listener, not this method, decides
        // adLoaded.
        bannerAdView.loadAd(new AdRequest.Builder().build());
        if (adLayout != null) {
            // Clearing first also removes a Facebook or AppCleanup view, so only one banner is
            // shown at a time.
            adLayout.removeAllViews();
            adLayout.addView(bannerAdView);
            // Only a GONE layout is made visible; an INVISIBLE one left by hideBannerAd(false)
            // stays INVISIBLE.
            if (adLayout.getVisibility() == View.GONE) {
                adLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Shows the dialog only when the "show_progress" preference is true, so with it false a show
     * request does nothing; when "rotate_data" is true the dialog cannot be cancelled by the user.
     */
    private void toggleProgressDialog(boolean status) {
        try {
            if (status) {
                try {
                    if (CommonUtils.getBooleanPref(getContextActivity(), "show_progress", false)) {
                        // The cancelable setting is read only when the dialog is built, so a later
                        // change of "rotate_data" applies after the next dismiss.
                        if (progressDialog == null) {
                            progressDialog = new ProgressDialog(CommonUtils.createDialogThemeWrapper(getContextActivity()));
                            progressDialog.setMessage(getString(R.string.please_wait));
                            progressDialog.setTitle("");
                            progressDialog.setIndeterminate(true);
                            if (CommonUtils.getBooleanPref(getContextActivity(), "rotate_data", false)) {
                                progressDialog.setCancelable(false);
                            } else {
                                progressDialog.setCancelable(true);
                            }
                        }
                        progressDialog.show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    if (progressDialog != null) {
                        if (progressDialog.isShowing()) {
                            // The field is cleared only when the dialog was showing; a built but
                            // hidden dialog is kept and reused by the next show.
                            progressDialog.dismiss();
                            progressDialog = null;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the static ad with a new instance on each call, whether or not the old one had
     * loaded; this listener only logs.
     */
    private void preloadInterstitialAd() {

        LogUtils.debug(tag, "preloadGoogleInterstitialAd  Call");
        preloadedInterstitialAd = new InterstitialAd(getContextActivity());
        preloadedInterstitialAd.setAdUnitId("YOUR_ADMOB_INTERSTITIAL_AD_UNIT_ID");

        preloadedInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                try {
                    LogUtils.debug(tag, "preloadGoogleInterstitialAd New onAdLoaded");
                } catch (Exception e) {
                    LogUtils.error(e);
                }
            }
        });
        LogUtils.debug(tag, "preloadGoogleInterstitialAd  New Request");
        // The three test-device ids from AdUnitIds are registered so those devices receive test
        // ads.
        preloadedInterstitialAd.loadAd(new AdRequest.Builder()
                .addTestDevice(AdUnitIds.testDeviceId1).addTestDevice(AdUnitIds.testDeviceId2).addTestDevice(AdUnitIds.testDeviceId3).build());
    }

    /**
     * Starts the given intent for a result, possibly after a preloaded interstitial. Every branch
     * that returns early starts the intent if it is non-null; an exception is only logged, so the
     * activity may then not start. With "direct_position" 0 this method never shows an ad, since
     * showInterstitialIfAllowed handles that position.
     */
    public void startActivityMaybeShowAd(final Activity activity, final Intent intent, final int requestCode) {
        try {
            // When "show_progress" is true, direct ads are skipped here; showInterstitialIfAllowed
            // then shows the dialog-backed interstitial instead.
            if (CommonUtils.getBooleanPref(getContextActivity(), "show_progress", false)) {
                if (intent != null)
                    activity.startActivityForResult(intent, requestCode);
                return;
            }
            if (CommonUtils.isAdEnabled(getContextActivity())) {
                if (CommonUtils.isAdFree(getContextActivity())
                        || CommonUtils.isAdSuppressed(getContextActivity())
                        || !CommonUtils.isOnline(getContextActivity())) {
                    if (intent != null)
                        activity.startActivityForResult(intent, requestCode);
                    return;
                }
                // The default of 5 applies when the preference was never stored.
                int position = CommonUtils.getIntPref(getContextActivity(), "direct_position", 5);
                if (position == 0) {
                    if (intent != null)
                        activity.startActivityForResult(intent, requestCode);
                    return;
                }
                // The counter is incremented before the check, so canShowDirectAd sees this call.
                CommonUtils.incrementDirectAdCounter(getContextActivity());
                boolean isShow = CommonUtils.canShowDirectAd(getContextActivity());
                if (isShow) {
                    // If no ad is ready the screen starts at once rather than waiting for a load.
                    if (preloadedInterstitialAd != null && preloadedInterstitialAd.isLoaded()) {
                        LogUtils.debug(tag, "interstitialAd Already Loaded");
                        CommonUtils.onDirectAdShown(getContextActivity());
                        preloadedInterstitialAd.show();
                        // This listener replaces the preload listener, so the launch waits until
                        // the user closes the ad, then a new ad is preloaded for the next launch.
                        preloadedInterstitialAd.setAdListener(new AdListener() {
                            @Override
                            public void onAdClosed() {
                                super.onAdClosed();
                                preloadInterstitialAd();
                                if (intent != null)
                                    activity.startActivityForResult(intent, requestCode);
                            }
                        });
                    } else if (intent != null) {
                        activity.startActivityForResult(intent, requestCode);
                    }
                } else {
                    // When no ad is due, a new one is preloaded only if none exists or the current
                    // one is neither loaded nor loading, so a pending load is not thrown away.
                    if ((preloadedInterstitialAd != null && !preloadedInterstitialAd.isLoaded()) && !preloadedInterstitialAd.isLoading()) {
                        preloadInterstitialAd();
                    } else if (preloadedInterstitialAd == null) {
                        preloadInterstitialAd();
                    }
                    if (intent != null)
                        activity.startActivityForResult(intent, requestCode);
                }

            } else {
                if (intent != null)
                    activity.startActivityForResult(intent, requestCode);
            }
        } catch (Exception e) {
            LogUtils.error(e);
        }
    }

    /**
     * Same flow as loadGoogleBannerAd for a Facebook banner; public so a caller can force this
     * network, with retry choosing whether a failure falls back to Google.
     */
    public void loadFacebookBannerAd(boolean retry) {
        LogUtils.debug(tag, "loadFacebookBannerAdd Call");
        adLoaded = false;
        isRetry = retry;
        if (adLayout == null) {
            adLayout = (LinearLayout) findViewById(R.id.adLayout);
            try {
                // Software rendering on API 21 and Nexus devices
                boolean needsSoftware = Build.VERSION.SDK_INT == 21;
                String HWType = Build.MODEL;

                boolean isNexus = HWType.toLowerCase().contains("nexus");

                if (needsSoftware || isNexus)
                    adLayout.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            } catch (Exception e) {
                LogUtils.error(e);
            }
        }
        // Instantiate a BannerAdView object.
        boolean isTablet = getResources().getBoolean(R.bool.is_tablet);
        // Both branches of each ternary, and both retry branches, pick BANNER_HEIGHT_50, so
        // isTablet and retry do not change the size here.
        LogUtils.debug("LocalBaseActivity", "isRetry: " + isRetry);
        if (facebookBannerAdView != null)
            facebookBannerAdView.destroy();
        if (retry) {
            facebookBannerAdView = new com.facebook.ads.AdView(getContextActivity(), "YOUR_FACEBOOK_BANNER_PLACEMENT_ID", isTablet ? com.facebook.ads.AdSize.BANNER_HEIGHT_50 : com.facebook.ads.AdSize.BANNER_HEIGHT_50);
        } else {
            facebookBannerAdView = new com.facebook.ads.AdView(getContextActivity(), "YOUR_FACEBOOK_BANNER_PLACEMENT_ID", isTablet ? com.facebook.ads.AdSize.BANNER_HEIGHT_50 : com.facebook.ads.AdSize.BANNER_HEIGHT_50);
        }
        // Set the listener for the BannerAdView.
        facebookBannerAdView.setAdListener(facebookAdListener);
        // Request an ad.
        facebookBannerAdView.loadAd();
        // Add the BannerAdView to the ad layout.
        if (adLayout != null) {
            // Replaces any Google or AppCleanup view in the layout with the Facebook banner.
            adLayout.removeAllViews();
            adLayout.addView(facebookBannerAdView);
            if (adLayout.getVisibility() == View.GONE) {
                adLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Toggled by rotateRunnable to track which half of a hide-then-show cycle comes next.
     */
    protected boolean adOnScreen = true;
    /**
     * Copy of the "rotate_data" preference, refreshed by showBannerAd and rotateAd and read by
     * rotateRunnable.
     */
    protected boolean rotateData = false;

    protected void setRotateData(boolean rotateData) {
        this.rotateData = rotateData;
    }

    /**
     * Entry point for screens that show a banner; layoutId is used only while adLayout is still
     * null. If ads are disabled, the user is ad-free, ads are suppressed or the device is offline,
     * everything is removed; otherwise a network-checked refresh runs after 1500 ms.
     */
    public void showBannerAd(int layoutId) {
        setRotateData(CommonUtils.getBooleanPref(getContextActivity(), "rotate_data", false));
        if (adLayout == null) {
            adLayout = (LinearLayout) findViewById(layoutId);
            try {
                boolean needsSoftware = Build.VERSION.SDK_INT == 21;
                String HWType = Build.MODEL;

                boolean isNexus = HWType.toLowerCase().contains("nexus");

                if (needsSoftware || isNexus)
                    adLayout.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            } catch (Exception e) {
                LogUtils.error(e);
            }
        }
        try {
            if (!CommonUtils.isAdEnabled(getContextActivity())) {
                removeAds();
                return;
            }

            if (CommonUtils.isAdFree(getContextActivity())
                    || CommonUtils.isAdSuppressed(getContextActivity())
                    || !CommonUtils.isOnline(getContextActivity())) {
                removeAds();
                return;
            }
            // Removing first means repeated calls within 1500 ms restart the delay instead of
            // queueing several refreshes.
            handler.removeCallbacks(showAdIfNetworkOk);
            handler.postDelayed(showAdIfNetworkOk, 1500);
        } catch (Exception e) {
            LogUtils.error(e);
        }
    }


    // Hide and remove all the ad
    public void hideBannerAd(boolean removeLayout) {
        // Cancels every scheduled banner step before touching the layout, so no pending refresh
        // re-shows it.
        try {
            handler.removeCallbacks(showAdIfNetworkOk);
            handler.removeCallbacks(showAdRunnable);
            handler.removeCallbacks(rotateRunnable);
        } catch (Exception e) {
            LogUtils.error(e);
        }
        try {
            // With "reload_ad_view" true the layout is left as it is, and only the scheduled steps
            // are cancelled.
            if (!CommonUtils.getBooleanPref(getContextActivity(), "reload_ad_view", false)) {
                if (adLayout != null) {
                    adLayout.removeAllViews();
                    // true collapses the layout to GONE; false makes it INVISIBLE so it keeps its
                    // space; only a VISIBLE layout is changed.
                    if (removeLayout) {
                        if (adLayout.getVisibility() == View.VISIBLE) {
                            adLayout.setVisibility(View.GONE);
                        }
                    } else {
                        if (adLayout.getVisibility() == View.VISIBLE) {
                            adLayout.setVisibility(View.INVISIBLE);
                        }
                    }
                }
            }
        } catch (Exception e) {
            LogUtils.error(e);
        }
    }


    /**
     * Requests the storage permissions in a fixed order: WRITE alone if its rationale should be
     * shown, else READ alone if its rationale should be shown, else both on the very first call,
     * else the AlertDialogManager dialog. The platform also returns false for the rationale after
     * a denial with "don't ask again", so such users reach the dialog once the first-time flag is
     * cleared.
     */
    @TargetApi(16)
    public void requestStoragePermissions(int PERMISSION_REQUEST) {
        boolean firstPermission = CommonUtils.getBooleanPref(getContextActivity(), "firstTimePermission", true);
        if (android.support.v4.app.ActivityCompat.shouldShowRequestPermissionRationale(getContextActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            android.support.v4.app.ActivityCompat.requestPermissions(
                    getContextActivity(),
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    PERMISSION_REQUEST);
        } else if (android.support.v4.app.ActivityCompat.shouldShowRequestPermissionRationale(getContextActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)) {
            android.support.v4.app.ActivityCompat.requestPermissions(
                    getContextActivity(),
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    PERMISSION_REQUEST);
        } else if (firstPermission) {
            // The flag is cleared before the request, so even if the request is dismissed the next
            // call goes to the dialog branch.
            CommonUtils.setBooleanPreference(getContextActivity(), "firstTimePermission", false);
            android.support.v4.app.ActivityCompat.requestPermissions(
                    getContextActivity(),
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                    PERMISSION_REQUEST);
        } else {
            permissionHelper.showPermissionDialog(this.getContextActivity());
        }
    }


    /**
     * Starts or stops the spinner, tinted from the "APP_COLOR_THEME" preference with "#424242" as
     * default; a malformed colour string makes parseColor throw, which is logged, and the spinner
     * is then not started.
     */
    public void toggleLoadingIndicator(boolean show) {
        try {
            if (show) {
                if (progressIndicator == null) {
                    progressIndicator = new com.galridex.camera.masksnap.CommonDataUtils.stickerview.progressview.ProgressIndicatorView(getContextActivity());
                }
                int colorCode = Color.parseColor(CommonUtils.
                        getStringPreference(getContextActivity(), "APP_COLOR_THEME", "#424242"));
                progressIndicator.setColor(colorCode);
                progressIndicator.run();
                // Resetting here stops onResume from hiding a spinner that was started after the
                // last onPause.
                leftWithSpinner = false;
            } else {
                if (progressIndicator != null)
                    progressIndicator.stop();
            }
        } catch (Exception e) {
            LogUtils.error(e);
        }
    }

    /**
     * Every context passed by this class comes from here, so a subclass that overrides it changes
     * the context used by all helpers.
     */
    public FragmentActivity getContextActivity() {
        return this;
    }

    /**
     * Two modes: with "reload_ad_view" true a network banner is built unless a loaded Google
     * banner already exists; otherwise the AppCleanup ad view is placed in the layout. Does
     * nothing offline or before adLayout is resolved.
     */
    protected void loadAdView() {
        if (!CommonUtils.isOnline(getContextActivity()) || adLayout == null) {
            return;
        }
        try {
            if (CommonUtils.getBooleanPref(getContextActivity(), "reload_ad_view", false)) {

                if (bannerAdView != null && adLoaded) return;
                // 1 = Google, 2 = Facebook
                if (CommonUtils.pickAdNetwork(getApplicationContext()) == 1) {
                    // Both the explicit Google choice and any value other than 1 or 2 lead to a
                    // Google banner, loaded with retry true so one failure falls back to Facebook.
                    loadGoogleBannerAd(true);
                } else if (CommonUtils.pickAdNetwork(getApplicationContext()) == 2) {
                    loadFacebookBannerAd(true);
                } else {
                    loadGoogleBannerAd(true);
                }
                return;
            }
            LogUtils.debug(tag, "AddUtils.getAdView Call");
            // The layout is forced VISIBLE even if it was hidden by hideBannerAd.
            adLayout.removeAllViews();
            adLayout.setVisibility(View.VISIBLE);
            adLayout.addView(com.galridex.camera.masksnap.CommonDataUtils.stickerview.StaticUitls.AppCleanup.getAdView(getContextActivity()));
        } catch (Exception e) {
            LogUtils.error(e);
        }
    }

    /**
     * Loads or reloads the banner and schedules the next step. Example: with "reload_ad_view"
     * false and canReloadAd false, the layout is hidden, AppCleanup.loadAds is asked to load, and
     * refreshAd runs again after 1500 ms, repeating until canReloadAd is true, the device goes
     * offline or the callback is removed.
     */
    protected void refreshAd() {
        if (!CommonUtils.isOnline(getContextActivity())) {
            return;
        }
        // Removing the pending retry first keeps at most one queued refresh.
        handler.removeCallbacks(showAdRunnable);
        if (CommonUtils.getBooleanPref(getContextActivity(), "reload_ad_view", false)) {
            loadAdView();
        } else {
            boolean canReloadAd = com.galridex.camera.masksnap.CommonDataUtils.stickerview.StaticUitls.AppCleanup.canReloadAd(getContextActivity());
            if (canReloadAd) {
                loadAdView();
                // In this mode no listener reports success, so adLoaded is set here to let
                // rotateAd work.
                adLoaded = true;
                handler.removeCallbacks(rotateRunnable);
                // The first rotation step runs 3000 ms after the ad is placed.
                handler.postDelayed(rotateRunnable, 3000);
            } else {
                adLoaded = false;
                if (adLayout != null) {
                    if (adLayout.getVisibility() == View.VISIBLE) {
                        adLayout.setVisibility(View.GONE);
                    }
                }
                com.galridex.camera.masksnap.CommonDataUtils.stickerview.StaticUitls.AppCleanup.loadAds(getContextActivity());
                handler.postDelayed(showAdRunnable, 1500);
            }
        }
    }

    /**
     * Runs refreshAd unconditionally; refreshAd itself returns when offline, which ends the retry
     * loop.
     */
    protected Runnable showAdRunnable = new Runnable() {
        public void run() {
            refreshAd();
        }
    };
    /**
     * Used by showBannerAd; checks the network first, so an offline device never starts the
     * refresh chain.
     */
    protected Runnable showAdIfNetworkOk = new Runnable() {
        @Override
        public void run() {
            if (CommonUtils.isOnline(getContextActivity())) {
                refreshAd();
            }
        }
    };
    /**
     * With rotateData true the layout is only made visible. Otherwise it hides then shows:
     * rotateAd sets adOnScreen false and posts, the first run sets it true, hides the layout and
     * reposts after 60 * 50 = 3000 ms, and the second run sets it false, shows the layout and does
     * not repost.
     */
    protected Runnable rotateRunnable = new Runnable() {
        @Override
        public void run() {
            if (rotateData) {
                adOnScreen = false;
                if (adLayout != null && adLayout.getVisibility() == View.GONE)
                    adLayout.setVisibility(View.VISIBLE);
            } else {
                if (!adOnScreen) {
                    adOnScreen = true;
                    if (adLayout != null && adLayout.getVisibility() == View.VISIBLE)
                        adLayout.setVisibility(View.GONE);
                    handler.postDelayed(rotateRunnable, 60 * 50);
                } else {
                    adOnScreen = false;
                    if (adLayout != null && adLayout.getVisibility() == View.GONE)
                        adLayout.setVisibility(View.VISIBLE);
                }
            }
        }
    };
    /**
     * Set by the banner listeners, refreshAd and removeAds; read by loadAdView and rotateAd.
     */
    protected boolean adLoaded = false;

    /**
     * Called after an editor action: counts it, and if canShowRotateAd allows, starts an immediate
     * hide-then-show cycle. Does nothing until a banner has loaded.
     */
    public void rotateAd() {
        try {
            LogUtils.debug(tag, "rotateAd Call");
            if (adLayout == null || !adLoaded) return;
            LogUtils.debug(tag, "rotateAd Call with add loaded");
            // Incremented before the check so this action counts toward the current decision.
            CommonUtils.incrementRotateAdCounter(getContextActivity());
            boolean canRotate = CommonUtils.canShowRotateAd(getContextActivity());
            if (canRotate) {
                setRotateData(CommonUtils.getBooleanPref(getContextActivity(), "rotate_data", false));
                LogUtils.debug(tag, "canShowRotateAd Now");
                // Setting false before posting makes the runnable start with the hide half of the
                // cycle.
                adOnScreen = false;
                handler.removeCallbacks(rotateRunnable);
                handler.post(rotateRunnable);
            }
        } catch (Exception e) {
            LogUtils.error(e);
        }
    }


    /**
     * Cancels the three runnables so none runs against a destroyed activity, then destroys both
     * banners before calling super.
     */
    @Override
    protected void onDestroy() {
        try {
            handler.removeCallbacks(showAdIfNetworkOk);
            handler.removeCallbacks(showAdRunnable);
            handler.removeCallbacks(rotateRunnable);
            if (bannerAdView != null) {
                bannerAdView.destroy();
                bannerAdView = null;
            }
            if (facebookBannerAdView != null) {
                facebookBannerAdView.destroy();
                facebookBannerAdView = null;
            }
        } catch (Exception e) {
            LogUtils.error(e);
        }
        super.onDestroy();
    }

    /**
     * The AppCleanup ad is paused only when it exists and can be reloaded; only the Google banner
     * has a pause call here.
     */
    @Override
    protected void onPause() {
        try {
            if (com.galridex.camera.masksnap.CommonDataUtils.stickerview.StaticUitls.AppCleanup.hasAdView(getContextActivity())
                    && com.galridex.camera.masksnap.CommonDataUtils.stickerview.StaticUitls.AppCleanup.canReloadAd(getContextActivity())) {
                com.galridex.camera.masksnap.CommonDataUtils.stickerview.StaticUitls.AppCleanup.pauseAds(getContextActivity());
            }
            if (bannerAdView != null) {
                bannerAdView.pause();
            }
            // Recorded before super.onPause so onResume can tell whether the spinner was up when
            // the screen was left.
            leftWithSpinner = progressIndicator != null && progressIndicator.getVisibility() == View.VISIBLE;
        } catch (Exception e) {
            LogUtils.error(e);
        }
        super.onPause();
    }

    /**
     * super runs first, then ads resume and a spinner left over from before the pause is stopped.
     */
    @Override
    protected void onResume() {
        super.onResume();
        try {
            if (com.galridex.camera.masksnap.CommonDataUtils.stickerview.StaticUitls.AppCleanup.hasAdView(getContextActivity())
                    && com.galridex.camera.masksnap.CommonDataUtils.stickerview.StaticUitls.AppCleanup.canReloadAd(getContextActivity())) {
                com.galridex.camera.masksnap.CommonDataUtils.stickerview.StaticUitls.AppCleanup.resumeAds(getContextActivity());
            }
            if (bannerAdView != null) {
                bannerAdView.resume();
            }
            if (leftWithSpinner) {
                toggleLoadingIndicator(false);
            }
        } catch (Exception e) {
            LogUtils.error(e);
        }
    }


    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }


    /**
     * Fully tears the banner down: cancels all scheduled steps, collapses the layout to GONE,
     * releases the AppCleanup ad when present and reloadable, and destroys the Google banner.
     */
    public void removeAds() {
        try {
            handler.removeCallbacks(showAdIfNetworkOk);
            handler.removeCallbacks(showAdRunnable);
            handler.removeCallbacks(rotateRunnable);
            if (adLayout != null) {
                adLayout.removeAllViews();
                if (adLayout.getVisibility() == View.VISIBLE) {
                    adLayout.setVisibility(View.GONE);
                }
            }
            try {
                if (com.galridex.camera.masksnap.CommonDataUtils.stickerview.StaticUitls.AppCleanup.hasAdView(getContextActivity())
                        && com.galridex.camera.masksnap.CommonDataUtils.stickerview.StaticUitls.AppCleanup.canReloadAd(getContextActivity())) {
                    com.galridex.camera.masksnap.CommonDataUtils.stickerview.StaticUitls.AppCleanup.releaseAds(getContextActivity());
                }
                // Clearing this makes rotateAd return early until a new banner loads.
                adLoaded = false;
                if (bannerAdView != null) {
                    bannerAdView.destroy();
                    bannerAdView = null;
                }
            } catch (Exception e) {
                LogUtils.error(e);
            }
        } catch (Exception e) {
            LogUtils.error(e);
        }
    }

    /**
     * With "show_progress" true the dialog-backed interstitial is tried regardless of position;
     * otherwise it is tried only when the ad gates pass and "direct_position" is 0, the case
     * startActivityMaybeShowAd leaves to this method.
     */
    public void showInterstitialIfAllowed() {
        if (CommonUtils.getBooleanPref(getContextActivity(), "show_progress", false)) {
            showInterstitialAd();
        } else if (CommonUtils.isAdEnabled(getContextActivity())) {
            if (CommonUtils.isAdFree(getContextActivity())
                    || CommonUtils.isAdSuppressed(getContextActivity())
                    || !CommonUtils.isOnline(getContextActivity())) {
            } else {
                int position = CommonUtils.getIntPref(getContextActivity(), "direct_position", 5);
                if (position == 0) {
                    showInterstitialAd();
                }
            }
        }
    }

    /**
     * Preloads the shared interstitial only in the cases where startActivityMaybeShowAd may show
     * it: "show_progress" false, gates passing and a non-zero "direct_position".
     */
    public void preloadInterstitialIfNeeded() {
        if (!CommonUtils.getBooleanPref(getContextActivity(), "show_progress", false)) {
            if (CommonUtils.isAdEnabled(getContextActivity())) {
                if (CommonUtils.isAdFree(getContextActivity())
                        || CommonUtils.isAdSuppressed(getContextActivity())
                        || !CommonUtils.isOnline(getContextActivity())) {
                } else {
                    int position = CommonUtils.getIntPref(getContextActivity(), "direct_position", 5);
                    if (position != 0) {
                        preloadInterstitialAd();
                    }
                }
            }
        }
    }

    /**
     * Gates the on-demand interstitial: settings are refreshed before the counter is incremented,
     * and the counter before canShowProgressAd is checked, so this call counts toward its own
     * decision.
     */
    public void showInterstitialAd() {
        try {
            if (!CommonUtils.isAdEnabled(getContextActivity())) {
                return;
            }
            if (CommonUtils.isAdFree(getContextActivity())
                    || CommonUtils.isAdSuppressed(getContextActivity())
                    || !CommonUtils.isOnline(getContextActivity())) return;
            CommonUtils.refreshAdSettings(getContextActivity());
            CommonUtils.incrementProgressAdCounter(getContextActivity());
            if (CommonUtils.canShowProgressAd(getContextActivity())) {
                showInterstitialAdSafely();
            }
        } catch (Exception e) {
            LogUtils.error(e);
        }
    }

    /**
     * Keeps a failure while building or showing the ad from reaching the caller; it is only
     * logged.
     */
    protected void showInterstitialAdSafely() {
        try {
            loadInterstitialAd();
        } catch (Exception e) {
            LogUtils.error(e);
        }
    }

    /**
     * Shows the current interstitial at once if it has loaded; otherwise shows the progress
     * dialog, creates and loads a new ad, and shows it when the load completes. A failure only
     * dismisses the dialog, with no retry.
     */
    protected void loadInterstitialAd() {
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            LogUtils.debug(tag, "interstitialAd Loaded");
            interstitialAd.show();
        } else {
            LogUtils.debug(tag, "interstitialAd Load");
            toggleProgressDialog(true);
            interstitialAd = new InterstitialAd(this);
            interstitialAd.setAdUnitId("YOUR_ADMOB_INTERSTITIAL_AD_UNIT_ID");
            interstitialAd.loadAd(new AdRequest.Builder()
                    .addTestDevice(AdUnitIds.testDeviceId1)
                    .addTestDevice(AdUnitIds.testDeviceId2)
                    .addTestDevice(AdUnitIds.testDeviceId3)
                    .build());
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                    try {
                        toggleProgressDialog(false);
                    } catch (Exception e) {
                        LogUtils.error(e);
                    }
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    try {
                        // A failed load just closes the dialog; the user stays on the current
                        // screen with no ad.
                        toggleProgressDialog(false);
                    } catch (Exception e) {
                        LogUtils.error(e);
                    }
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    try {
                        toggleProgressDialog(false);
                        // The dialog is dismissed before the ad shows, so it is not left over the
                        // ad.
                        if (interstitialAd.isLoaded())
                            interstitialAd.show();
                    } catch (Exception e) {
                        LogUtils.error(e);
                    }
                }
            });
        }
    }

    /**
     * Returns true below API 23, where storage permissions are granted at install; otherwise both
     * WRITE and READ must be granted. The local 0 matches the platform's PERMISSION_GRANTED value.
     */
    public boolean hasStoragePermissions() {
        boolean result = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int PERMISSION_GRANTED = 0;
            if (android.support.v4.content.ContextCompat.checkSelfPermission(getContextActivity(),
                    Manifest.permission.WRITE_EXTERNAL_STORAGE) != PERMISSION_GRANTED) {
                result = false;
            } else if (android.support.v4.content.ContextCompat.checkSelfPermission(getContextActivity(),
                    Manifest.permission.READ_EXTERNAL_STORAGE) != PERMISSION_GRANTED) {
                result = false;
            }
        }
        return result;
    }

    /**
     * Alias for getContextActivity, kept for callers that use the fragment-style name.
     */
    public FragmentActivity getActivity() {
        return getContextActivity();
    }

    /**
     * Alias for toggleLoadingIndicator.
     */
    public void showProgress(boolean show) {
        toggleLoadingIndicator(show);
    }

    /**
     * Alias for showBannerAd.
     */
    public void loadBannerAd(int layoutId) {
        showBannerAd(layoutId);
    }

    /**
     * Alias for hideBannerAd; the flag chooses GONE or INVISIBLE.
     */
    public void releaseAd(boolean removeLayout) {
        hideBannerAd(removeLayout);
    }

    /**
     * Alias for startActivityMaybeShowAd.
     */
    public void startActivityForResultWithAd(Activity activity, Intent intent, int requestCode) {
        startActivityMaybeShowAd(activity, intent, requestCode);
    }

    // a new action starts: no busy indicator is left over
    public void resetState() {
        // Stops the spinner only; the progress dialog is not touched.
        toggleLoadingIndicator(false);
    }

    // every editor action counts toward the interstitial and the banner rotation
    public void countAction() {
        // The interstitial check runs before the banner rotation, and both keep their own
        // counters.
        onPageChanged();
        afterPageChanged();
    }

    /**
     * Each call counts toward and may show the dialog-backed interstitial.
     */
    public void onPageChanged() {
        showInterstitialAd();
    }

    /**
     * Each call counts toward the banner rotation.
     */
    public void afterPageChanged() {
        rotateAd();
    }
}
