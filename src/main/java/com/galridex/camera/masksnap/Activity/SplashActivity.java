/*
 * Home screen of the photo app: the user picks a picture from the camera or gallery, opens idea
 * categories or saved works, and sees ads plus a featured-app list fetched from a server. Button
 * taps reach onClick, which opens dialogs or menus. Those lead to methods that check storage
 * permission first; on denial they request it with a request code, and onRequestPermissionsResult
 * repeats the same action for that code. Photo requests use codes 191 (camera) and 292 (gallery).
 * onActivityResult resolves each into the shared photoFile, then openCapturedPhoto passes its path
 * to Edit_photo under code 9824. The loading indicator is turned on before each external launch
 * and turned off again in onActivityResult and onBackPressed.
 */
package com.galridex.camera.masksnap.Activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.Volley;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.NativeAdScrollView;
import com.facebook.ads.NativeAdView;
import com.facebook.ads.NativeAdsManager;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.galridex.camera.masksnap.Adpater.Edit_photo;
import com.galridex.camera.masksnap.Adpater.FeaturedAppAdapter;
import com.galridex.camera.masksnap.CommonDataUtils.stickerview.StaticUitls.AdUnitIds;
import com.galridex.camera.masksnap.CommonDataUtils.stickerview.StaticUitls.AppCleanup;
import com.galridex.camera.masksnap.CommonDataUtils.stickerview.StaticUitls.AppConstants;
import com.galridex.camera.masksnap.CommonDataUtils.stickerview.StaticUitls.BackPressGuard;
import com.galridex.camera.masksnap.CommonDataUtils.stickerview.StaticUitls.CommonUtils;
import com.galridex.camera.masksnap.CommonDataUtils.stickerview.StaticUitls.FilePathResolver;
import com.galridex.camera.masksnap.CommonDataUtils.stickerview.StaticUitls.LogUtils;
import com.galridex.camera.masksnap.Idea.IdeaItem;
import com.galridex.camera.masksnap.Idea.ideaGrid;
import com.galridex.camera.masksnap.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class SplashActivity extends LocalBaseActivity implements View.OnClickListener {

    ImageView menuButton, startButton, whatsDpButton, savedPhotoButton, ideasButton, savePhotoButton,
            letsStartButton, rateUsButton, moreAppsButton, menuLogo;
    /**
     * Target of the camera capture, or the file resolved from a gallery or camera URI;
     * openCapturedPhoto reads it, so it must be set before that call.
     */
    File photoFile;
    boolean editingPhoto = false;
    ImageLoader imageLoader;
    /**
     * Rebuilt on every loadAdMobInterstitial call, so only the most recent request's ad is
     * referenced.
     */
    private com.google.android.gms.ads.InterstitialAd adMobInterstitial;
    RecyclerView featuredAppsRecycler;
    /**
     * Filled by loadFeaturedApps and read by showFeaturedApps and its click listener, so adapter
     * positions index directly into this list.
     */
    private ArrayList<IdeaItem> featuredApps;
    private TextView advertisingText;
    private NativeAdsManager nativeAdsManager;
    private NativeAdScrollView nativeAd;
    /**
     * Shared by showInterstitialAdSafely and onClick; onClick destroys any previous instance
     * before replacing it, and onDestroy destroys the last one.
     */
    public InterstitialAd facebookInterstitialAd;
    /**
     * Set to this in onCreate before loadNativeAds and loadFeaturedApps run, because both pass it
     * as their Context.
     */
    private Activity activity;
    /**
     * Filled by applyLayoutParams from the default display and used only for its percentage-based
     * sizing.
     */
    int screenWidth, screenHeight;

    /**
     * Loads a Facebook interstitial and shows it as soon as onAdLoaded fires; load errors and the
     * other callbacks do nothing, so a failed load simply shows no ad.
     */
    @Override
    public void showInterstitialAdSafely() {
        facebookInterstitialAd = new InterstitialAd(this, "YOUR_FB_INTERSTITIAL_PLACEMENT_ID");
        facebookInterstitialAd.setAdListener(new com.facebook.ads.InterstitialAdListener() {
            @Override
            public void onAdLoaded(com.facebook.ads.Ad ad) {
                facebookInterstitialAd.show();
            }

            @Override
            public void onError(com.facebook.ads.Ad ad, com.facebook.ads.AdError adError) {
            }

            @Override
            public void onAdClicked(com.facebook.ads.Ad ad) {
            }

            public void onLoggingImpression(com.facebook.ads.Ad ad) {
            }

            @Override
            public void onInterstitialDisplayed(com.facebook.ads.Ad ad) {
            }

            @Override
            public void onInterstitialDismissed(com.facebook.ads.Ad ad) {
            }
        });
        facebookInterstitialAd.loadAd();
    }



    /**
     * Records in the "notification_open" preference whether the launch intent carried the
     * "notify_open" extra (1) or not (0). An intent with no extras at all writes nothing, so the
     * previous value stays.
     */
    private void saveNotificationFlag() {

        if (getIntent() != null) {
            if (getIntent().getExtras() != null) {
                if (getIntent().hasExtra("notify_open")) {
                    CommonUtils.setIntPreference(getContextActivity(), "notification_open", 1);
                } else {
                    CommonUtils.setIntPreference(getContextActivity(), "notification_open", 0);
                }
            }
        }
    }

    /**
     * Posted to the base class handler after returning from app settings; it preloads an
     * interstitial only when a network is available, so offline returns do nothing.
     */
    Runnable preloadRunnable = new Runnable() {
        @Override
        public void run() {
            if (CommonUtils.isNetworkAvailable(getContextActivity())) {
                preloadInterstitialIfNeeded();
            }
        }
    };

    /**
     * Binds the home-screen images and registers this activity as click handler for the ones
     * routed through onClick; moreAppsButton, rateUsButton and menuLogo are only sized and
     * positioned here, with no listener attached.
     */
    private void findViews() {
        menuButton = (ImageView) findViewById(R.id.imgMenu);
        menuButton.setOnClickListener(this);
        letsStartButton = (ImageView) findViewById(R.id.img_lets_start);
        letsStartButton.setOnClickListener(this);
        startButton = (ImageView) findViewById(R.id.imgStart);
        startButton.setOnClickListener(this);
        whatsDpButton = (ImageView) findViewById(R.id.imgWhatsDp);
        whatsDpButton.setOnClickListener(this);
        savedPhotoButton = (ImageView) findViewById(R.id.imgSavedPhoto);
        savedPhotoButton.setOnClickListener(this);

        ideasButton = (ImageView) findViewById(R.id.img_ideas);
        ideasButton.setOnClickListener(this);

        savePhotoButton = (ImageView) findViewById(R.id.img_save_photo);
        savePhotoButton.setOnClickListener(this);
        moreAppsButton = (ImageView) findViewById(R.id.img_more_app);

        rateUsButton = (ImageView) findViewById(R.id.img_rate_us);

        menuLogo = (ImageView) findViewById(R.id.menu_logo);

    }
    /**
     * Sizes and places the home-screen images as percentages of the display. Multiplying before
     * dividing keeps integer precision: on a 1080x1920 screen the logo becomes 216x384 at (324,
     * 324), and letsStartButton becomes 108x134.
     */
    private void applyLayoutParams() {

        Display display = getWindowManager().getDefaultDisplay();



        screenWidth = display.getWidth();
        screenHeight = display.getHeight();
        //menu logo
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                20 * screenWidth / 100, 20 * screenHeight / 100);
        menuLogo.setLayoutParams(layoutParams);
      // Both the X and the Y offsets in this method are derived from screenWidth, so vertical
      // placement scales with width alone; e.g. rateUsButton's Y on a 1080-wide screen is
      // 107*1080/100 = 1155.
      menuLogo.setX(30 * screenWidth / 100);
        menuLogo.setY(30 * screenWidth / 100);

        RelativeLayout.LayoutParams layoutParams4 = new RelativeLayout.LayoutParams(
                10 * screenWidth / 100, 7 * screenHeight / 100);
        RelativeLayout.LayoutParams layoutParams5 = new RelativeLayout.LayoutParams(
                12 * screenWidth / 100, 6 * screenHeight / 100);
        RelativeLayout.LayoutParams layoutParams6 = new RelativeLayout.LayoutParams(
                12 * screenWidth / 100, 8 * screenHeight / 100);

        RelativeLayout.LayoutParams layoutParams5_m = new RelativeLayout.LayoutParams(
                12 * screenWidth / 100, 7 * screenHeight / 100);


        letsStartButton.setLayoutParams(layoutParams4);
        ideasButton.setLayoutParams(layoutParams4);
        savePhotoButton.setLayoutParams(layoutParams5);
        moreAppsButton.setLayoutParams(layoutParams5_m);

        rateUsButton.setLayoutParams(layoutParams6);

        rateUsButton.setX(28 * screenWidth / 100);
        rateUsButton.setY(107 * screenWidth / 100);
        savePhotoButton.setX(18 * screenWidth / 100);
        savePhotoButton.setY(78 * screenWidth / 100);
        ideasButton.setX(71 * screenWidth / 100);
        ideasButton.setY(77 * screenWidth / 100);
        letsStartButton.setX(45 * screenWidth / 100);
        letsStartButton.setY(57 * screenWidth / 100);
        moreAppsButton.setX(60 * screenWidth / 100);

        moreAppsButton.setY(108 * screenWidth / 100);

    }

    /**
     * Opens the system chooser with a plain-text message containing the Play Store web link built
     * from this app's package name.
     */
    private void shareApp() {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
        share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName());
        startActivity(Intent.createChooser(share, "Share via"));
    }

    private void openMarket() {
        System.out.println("launchMarket........................." + getPackageName());
        Uri uri = Uri.parse("market://details?id=" + getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, " unable to find market app", Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Fetches the Universal Image Loader singleton; if that throws, imageLoader stays null and
     * checkDailyUpdate skips its cache clearing.
     */
    private void initImageLoader() {
        try {
            imageLoader = ImageLoader.getInstance();
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }



    /**
     * Full-screen, transparent, title-less dialog offering four idea categories. Each choice
     * dismisses the dialog and opens ideaGrid with a different "url_path" extra under
     * REQUEST_IDEAS.
     */
    private void showIdeaDialog() {
        final Dialog dialog = new Dialog(CommonUtils.createDialogThemeWrapper(getContextActivity()));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Without a window the layout and background calls below would fail, so the dialog is
        // abandoned and nothing is shown.
        if (dialog.getWindow() == null)
            return;

        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        View view = getLayoutInflater().inflate(R.layout.dialog_idea, null);
        ImageView closeDialog = (ImageView) view.findViewById(R.id.iv_close_dialog);
        LinearLayout loveLayout = (LinearLayout) view.findViewById(R.id.ll_love);
        LinearLayout englishLayout = (LinearLayout) view.findViewById(R.id.ll_english);
        LinearLayout hugLayout = (LinearLayout) view.findViewById(R.id.ll_hug);
        LinearLayout hindiLayout = (LinearLayout) view.findViewById(R.id.ll_hindi);

        dialog.setContentView(view);
        dialog.show();

        closeDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // The love and English choices also start an AdMob interstitial load before navigating;
        // the hug and Hindi choices do not.
        loveLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadAdMobInterstitial();


                dialog.dismiss();


                // Without storage permission the request uses REQUEST_IDEAS, so a later grant runs
                // checkPermissionForIdeas and reopens this dialog rather than going straight to
                // the grid.
                if (!hasStoragePermissions()) {
                    requestStoragePermissions(AppConstants.REQUEST_IDEAS);
                } else {
                    try {
                        Intent i = new Intent(getContextActivity(), ideaGrid.class);
                        i.putExtra("url_path", "love");
                        startActivityForResult(i, AppConstants.REQUEST_IDEAS);
                    } catch (Exception e) {
                        LogUtils.logException(e);
                    }
                }
            }
        });
        englishLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadAdMobInterstitial();
                dialog.dismiss();
                if (!hasStoragePermissions()) {
                    requestStoragePermissions(AppConstants.REQUEST_IDEAS);
                } else {
                    try {
                        Intent i = new Intent(getContextActivity(), ideaGrid.class);
                        i.putExtra("url_path", "English");
                        startActivityForResult(i, AppConstants.REQUEST_IDEAS);
                    } catch (Exception e) {
                        LogUtils.logException(e);
                    }
                }
            }
        });
        hugLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();

                if (!hasStoragePermissions()) {
                    requestStoragePermissions(AppConstants.REQUEST_IDEAS);
                } else {
                    try {
                        Intent i = new Intent(getContextActivity(), ideaGrid.class);
                        i.putExtra("url_path", "hug");
                        startActivityForResult(i, AppConstants.REQUEST_IDEAS);
                    } catch (Exception e) {
                        LogUtils.logException(e);
                    }
                }

            }
        });
        hindiLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();

                if (!hasStoragePermissions()) {
                    requestStoragePermissions(AppConstants.REQUEST_IDEAS);
                } else {
                    try {
                        Intent i = new Intent(getContextActivity(), ideaGrid.class);
                        i.putExtra("url_path", "Hindi");
                        startActivityForResult(i, AppConstants.REQUEST_IDEAS);
                    } catch (Exception e) {
                        LogUtils.logException(e);
                    }
                }

            }
        });

    }

    /**
     * POSTs to the server_url resource and expects a JSON object whose "FontView" array holds
     * entries with name, logo, package and image. Each entry becomes an IdeaItem, then the list is
     * shown.
     */
    private void loadFeaturedApps() {
        featuredApps = new ArrayList<IdeaItem>();
        com.android.volley.toolbox.StringRequest stringRequest = new com.android.volley.toolbox.StringRequest(com.android.volley.Request.Method.POST, getString(R.string.server_url),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {

                            System.out.println("response -->  " + response);


                            JSONObject jsonObject = new JSONObject(response);
                            // optJSONArray returns null when the key is missing, so the length
                            // call below throws; the catch only prints the message, and no list is
                            // shown.
                            JSONArray jsonArray = jsonObject.optJSONArray("FontView");

                            System.out.println("jsonArray -->  " + jsonArray);
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject adObj = jsonArray.getJSONObject(i);
                                IdeaItem ideaItem = new IdeaItem(
                                        adObj.optString("name"),
                                        adObj.optString("logo"),
                                        adObj.optString("package"),
                                        adObj.optString("image")
                                );
                                featuredApps.add(ideaItem);
                            }
                            showFeaturedApps();
                        } catch (Exception e) {
                            System.out.println("response --> " + e.getMessage());
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        System.out.println("response --> " + error.getMessage());
                    }
                }) {
        };

        // Volley retry policy: a 60000 ms timeout and one retry. With multiplier 1.0 Volley adds
        // the current timeout times the multiplier, so the retry waits up to 120000 ms.
        int socketTimeout = 60000;
        com.android.volley.DefaultRetryPolicy policy = new com.android.volley.DefaultRetryPolicy(socketTimeout, 1, 1.0F);
        stringRequest.setRetryPolicy(policy);
        // A new request queue is created on every call; this method runs once from onCreate.
        Volley.newRequestQueue(activity).add(stringRequest);
    }

    /**
     * Makes the "advertising" label visible and binds the fetched list to the horizontal
     * RecyclerView. Tapping an item opens that app's Play Store web page.
     */
    private void showFeaturedApps() {
        advertisingText.setVisibility(View.VISIBLE);
        FeaturedAppAdapter adapter = new FeaturedAppAdapter(activity, featuredApps);
        featuredAppsRecycler.setAdapter(adapter);
        adapter.setOnItemClickListener(new FeaturedAppAdapter.OnAppClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The position comes from the adapter, which was built from featuredApps, so the
                // same index selects the tapped entry's package.
                final String appPackage = featuredApps.get(position).getAppPackage();
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + appPackage));
                startActivity(intent);
            }
        });
    }

    /**
     * Pop-up menu anchored to menuButton with three actions: share, rate (opens the store app) and
     * more apps.
     */
    private void showMoreMenu(View v) {
        PopupMenu popup = new PopupMenu(this, menuButton);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.menu_more, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.m_share:
                        shareApp();
                        break;
                    case R.id.m_rate:
                        openMarket();
                        break;
                    case R.id.m_more:
                        try {
                            // The indicator is turned on here and is turned off in
                            // onActivityResult or onBackPressed after the other screen returns.
                            toggleLoadingIndicator(true);
                            AdUnitIds.openMoreApps(getContextActivity());
                        } catch (Exception e) {
                            LogUtils.logException(e);
                        }
                        break;
                    default:
                        break;
                }
                // Returning true for every item, including unmatched ones, marks the click as
                // consumed.
                return true;
            }
        });
        popup.show();
    }

    // EditPhoto activity
    private void openEditPhoto(String cropp_path) {
        // A null or empty path shows the "picture does not exist" message and launches nothing.
        // Otherwise Edit_photo starts under code 9824, whose RESULT_OK finishes this screen in
        // onActivityResult.
        if (cropp_path == null || cropp_path.length() == 0) {
            permissionHelper.showMessage(getContextActivity(), getString(R.string.Picture_not_exist_in_memory_card));
            return;
        }
        LogUtils.logDebug(tag, "cropp_path::" + cropp_path);
        editingPhoto = true;
        Intent intent = new Intent(getContextActivity(), Edit_photo.class);
        intent.putExtra("image_uri", cropp_path);
        startActivityForResult(intent, 9824);
    }

    /**
     * Shows the idea dialog only when storage permission is held; otherwise it requests permission
     * with REQUEST_IDEAS, and onRequestPermissionsResult calls this method again after a grant.
     */
    public void checkPermissionForIdeas() {
        if (!hasStoragePermissions()) {
            requestStoragePermissions(AppConstants.REQUEST_IDEAS);
        } else {
            try {
                showIdeaDialog();
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        }
    }

    /**
     * Creates a fresh AdMob interstitial, starts loading it, and shows it immediately from
     * onAdLoaded; a failed load shows nothing.
     */
    public void loadAdMobInterstitial() {
        adMobInterstitial = new com.google.android.gms.ads.InterstitialAd(this);
        adMobInterstitial.setAdUnitId("YOUR_ADMOB_INTERSTITIAL_AD_UNIT_ID");
        AdRequest adRequest = new AdRequest.Builder().build();
        adMobInterstitial.loadAd(adRequest);
        adMobInterstitial.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                adMobInterstitial.show();
            }
        });
    }



    /**
     * Starts the system camera under code 191, asking it to write into a new file from
     * CommonUtils.createImageFile. Any exception is logged and no camera opens.
     */
    public void captureFromCamera() {

        try {

            toggleLoadingIndicator(true);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            intent.putExtra("android.intent.extra.finishOnCompletion", true);
            // photoFile is assigned before the launch, so onActivityResult can check whether the
            // camera actually wrote to it.
            photoFile = CommonUtils.createImageFile();
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                LogUtils.logDebug(tag, "SDK >= N 24");
                intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(getApplicationContext(), getApplicationContext().getPackageName() + ".provider", photoFile));
            } else {
                LogUtils.logDebug(tag, "SDK: " + android.os.Build.VERSION.SDK_INT);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
            }
            startActivityForResult(intent, 191);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * Opens any image picker under code 292; the chosen URI is resolved to a file path in
     * onActivityResult.
     */
    public void pickFromGallery() {

        try {
            toggleLoadingIndicator(true);
            Intent photoPickerIntent = new Intent();
            photoPickerIntent.setType("image/*");
            photoPickerIntent.setAction(Intent.ACTION_GET_CONTENT);
            photoPickerIntent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            startActivityForResult(photoPickerIntent, 292);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * Common end point of both camera and gallery results: it requires photoFile to point at an
     * existing file, then hands its absolute path to openEditPhoto.
     */
    public void openCapturedPhoto() {
        if (photoFile == null || !photoFile.exists()) {
            permissionHelper.showMessage(getContextActivity(), getString(R.string.Picture_not_exist_in_memory_card));
            return;
        }
        String file_path = photoFile.getAbsolutePath();

        LogUtils.logDebug(tag, "file_path::" + file_path);
        openEditPhoto(file_path);
    }

    /**
     * Requests up to 5 Facebook native ads. Once loaded, they go into the native_ad container as a
     * horizontally scrolling view of 120-height ad cards.
     */
    public void loadNativeAds() {
        nativeAdsManager = new NativeAdsManager(activity,
                "YOUR_FB_NATIVE_PLACEMENT_ID", 5);
        nativeAdsManager.setListener(new NativeAdsManager.Listener() {
            @Override
            public void onAdsLoaded() {
                nativeAd = new NativeAdScrollView(
                        activity, nativeAdsManager, NativeAdView.Type.HEIGHT_120);
                LinearLayout nativeAdContainer = (LinearLayout) findViewById(R.id.native_ad);
                // Clearing the container first keeps a repeated load from stacking a second scroll
                // view.
                nativeAdContainer.removeAllViews();
                nativeAdContainer.addView(nativeAd);
            }

            @Override
            public void onAdError(com.facebook.ads.AdError error) {
                Toast.makeText(activity, "" + error.getErrorMessage(), Toast.LENGTH_SHORT).show();
            }
        });
        nativeAdsManager.loadAds(com.facebook.ads.NativeAd.MediaCacheFlag.ALL);
    }

    /**
     * Full-screen dialog offering camera or gallery. Both choices dismiss it and then go through
     * the permission-checking entry points.
     */
    public void showPickPhotoDialog() {
        final Dialog dialog = new Dialog(CommonUtils.createDialogThemeWrapper(getContextActivity()));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (dialog.getWindow() == null)
            return;

        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        View view = getLayoutInflater().inflate(R.layout.dialog_pick_photo, null);
        TextView titleText = (TextView) view.findViewById(R.id.tvTitleText);
        titleText.setTypeface(CommonUtils.getRobotoMediumTypeface(getContextActivity()));
        ImageView closeDialog = (ImageView) view.findViewById(R.id.iv_close_dialog);
        LinearLayout cameraLayout = (LinearLayout) view.findViewById(R.id.ll_select_from_camera);
        LinearLayout galleryLayout = (LinearLayout) view.findViewById(R.id.ll_select_from_gallery);
        TextView tvCamera = (TextView) view.findViewById(R.id.tvcamera);
        tvCamera.setTypeface(CommonUtils.getRobotoRegularTypeface(getContextActivity()));
        TextView tvGallery = (TextView) view.findViewById(R.id.tvgallery);
        tvGallery.setTypeface(CommonUtils.getRobotoRegularTypeface(getContextActivity()));

        dialog.setContentView(view);
        dialog.show();

        closeDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        galleryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                pickWithPermission();
            }
        });
        cameraLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Devices without a camera get a message instead of the permission request or
                // camera launch.
                if (CommonUtils.hasCameraFeature(getContextActivity())) {
                    captureWithPermission();
                } else {
                    permissionHelper.showMessage(getContextActivity(), getString(R.string.camera_not_found));
                }
            }
        });


    }

    /**
     * Dispatches on the request codes started by this screen; every branch runs inside one try, so
     * a failure while resolving a path is logged and leaves the screen open.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Turns off the indicator that was turned on before each external launch, whatever the
        // request or result.
        toggleLoadingIndicator(false);
        try {
            if (requestCode == 9824) {
                if (resultCode == RESULT_OK) {
                    // A successful edit closes the home screen; a cancelled or failed edit instead
                    // offers an interstitial through the base class.
                    getContextActivity().finish();
                } else {
                    showInterstitialIfAllowed();
                }
            } else if (requestCode == AppConstants.REQUEST_APP_SETTINGS) {
                // Removing the pending callback first ensures that repeated returns from settings
                // leave only one preload scheduled, 2000 ms later.
                handler.removeCallbacks(preloadRunnable);
                handler.postDelayed(preloadRunnable, 2000);
            } else if (requestCode == 191) {
                if (resultCode == RESULT_OK) {
                    // Some camera apps ignore EXTRA_OUTPUT and return a URI in data instead; in
                    // that case the URI is resolved to a path and replaces photoFile. If
                    // resolution yields nothing, openCapturedPhoto reports the missing picture.
                    if (photoFile == null || !photoFile.exists()) {
                        if (data != null && data.getData() != null) {
                            Uri file_uri_temp = data.getData();
                            LogUtils.logDebug(tag, "fileUri Temp : " + file_uri_temp.getPath());
                            String selectedImagePath = FilePathResolver.getPath(getContextActivity(), file_uri_temp);
                            if (selectedImagePath != null && selectedImagePath.length() != 0) {
                                photoFile = new File(selectedImagePath);
                                LogUtils.logDebug(tag, "fileUri : " + photoFile.getAbsolutePath());
                            }
                        }
                    }
                    openCapturedPhoto();
                }
            } else if (requestCode == 292) {
                if (resultCode == RESULT_OK) {
                    if (data != null && data.getData() != null) {
                        Uri tmp_fileUri = data.getData();
                        LogUtils.logDebug(tag, "tmp_fileUri : " + tmp_fileUri.getPath());
                        String selectedImagePath = FilePathResolver.getPath(getContextActivity(), tmp_fileUri);
                        if (selectedImagePath != null && selectedImagePath.length() != 0) {
                            LogUtils.logDebug(tag, "selectedImagePath : " + selectedImagePath);
                            photoFile = new File(selectedImagePath);
                            LogUtils.logDebug(tag, "fileUri : " + photoFile.getAbsolutePath());
                        }
                    }
                    openCapturedPhoto();
                }
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * Both branches behave the same: with a network, ExitMoreApp opens and this screen finishes;
     * without one, the default back behaviour runs. Only the first branch skips reopening the 3000
     * ms back-press window.
     */
    @Override
    public void onBackPressed() {

        toggleLoadingIndicator(false);
        // The guard is read once before acting, so the window opened below affects only the next
        // press.
        final boolean isBackPressWindowOpen = BackPressGuard.isBackPressWindowOpen();
        if (isBackPressWindowOpen) {


            if (CommonUtils.isNetworkAvailable(this)) {

                startActivity(new Intent(this, ExitMoreApp.class));
                this.finish();
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);

            } else {
                super.onBackPressed();
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);

            }

        } else {
            BackPressGuard.openBackPressWindow(3000);
            if (CommonUtils.isNetworkAvailable(this)) {

                startActivity(new Intent(this, ExitMoreApp.class));
                this.finish();
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);

            } else {
                super.onBackPressed();
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);

            }
        }

    }

    /**
     * Every routed click first resets "Common_Counter" to 0 and then increments it through
     * CommonUtils, before the per-button action.
     */
    @Override
    public void onClick(View v) {

        try {
            CommonUtils.setIntPreference(getContextActivity(), "Common_Counter", 0);
            CommonUtils.incrementCommonCounter(getContextActivity());
        } catch (Exception e) {
            LogUtils.logException(e);
        }

        switch (v.getId()) {
            case R.id.img_ideas:
            case R.id.imgWhatsDp:

                // The ideas and WhatsApp-DP buttons both go through an interstitial first; the
                // previous ad object is destroyed before it is replaced.
                if (facebookInterstitialAd != null) {
                    facebookInterstitialAd.destroy();
                }
                facebookInterstitialAd = new InterstitialAd(this, "YOUR_FB_INTERSTITIAL_PLACEMENT_ID");
                facebookInterstitialAd.setAdListener(new com.facebook.ads.InterstitialAdListener() {
                    @Override
                    public void onAdLoaded(com.facebook.ads.Ad ad) {

                        facebookInterstitialAd.show();
                    }

                    @Override
                    public void onError(com.facebook.ads.Ad ad, com.facebook.ads.AdError adError) {

                        // If the ad fails to load, the user still reaches the idea flow, so the
                        // button never becomes a dead end.
                        checkPermissionForIdeas();

                    }

                    @Override
                    public void onAdClicked(com.facebook.ads.Ad ad) {
                    }

                    public void onLoggingImpression(com.facebook.ads.Ad ad) {
                    }

                    @Override
                    public void onInterstitialDisplayed(com.facebook.ads.Ad ad) {
                    }

                    @Override
                    public void onInterstitialDismissed(com.facebook.ads.Ad ad) {
                        // After a shown ad is closed, the idea flow continues; the dialog
                        // therefore appears only after the ad is dismissed or fails.
                        checkPermissionForIdeas();
                    }
                });
                facebookInterstitialAd.loadAd();

                break;
            case R.id.imgMenu:
                showMoreMenu(v);
                break;
            case R.id.img_lets_start:
            case R.id.imgStart:
                showPickPhotoDialog();
                break;
            case R.id.imgSavedPhoto:
            case R.id.img_save_photo:
                openSavedWorks();
                break;
            default:
                break;
        }
    }


    /**
     * Without a network this only shows a message; otherwise it turns on the loading indicator and
     * opens the more-apps page through AdUnitIds.
     */
    public void onClickMoreApps(View v) {
        try {

            if (!CommonUtils.isNetworkAvailable(getContextActivity())) {
                CommonUtils.showMessage(getContextActivity(),
                        getString(R.string.connection_not_available));
            } else {
                toggleLoadingIndicator(true);
                AdUnitIds.openMoreApps(getContextActivity());
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * Before opening the store page, this sets "app_open_count" to -1.
     */
    public void onClickRateUs(View v) {

        try {
            if (!CommonUtils.isNetworkAvailable(getContextActivity())) {
                CommonUtils.showMessage(getContextActivity(),
                        getString(R.string.connection_not_available));
            } else {
                CommonUtils.setIntPreference(getContextActivity(), "app_open_count", -1);
                toggleLoadingIndicator(true);
                AdUnitIds.openAppPage(getContextActivity());
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }

    }

    /**
     * Same network gate as the other menu actions, then delegates sharing to AdUnitIds.
     */
    public void onClickShareApp(View v) {
        try {

            if (!CommonUtils.isNetworkAvailable(getContextActivity())) {
                CommonUtils.showMessage(getContextActivity(),
                        getString(R.string.connection_not_available));
            } else {
                toggleLoadingIndicator(true);
                AdUnitIds.openShareApp(getContextActivity());
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }



    /**
     * Setup order matters: activity must be set before the ad and featured-app loaders that use
     * it, findViews before applyLayoutParams that sizes those views, and initImageLoader before
     * checkDailyUpdate that clears its caches.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_spalsh);
        activity = this;
        loadNativeAds();
            showInterstitialAdSafely();


        saveNotificationFlag();
        try {
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            // Stores a summary such as " (1080 X 1920 Dpi-480)" in the "screen_information"
            // preference.
            String sWidth = " (" + dm.widthPixels + " X " + dm.heightPixels + " Dpi-"+dm.densityDpi+")";
            CommonUtils.setStringPreference(getContextActivity(), "screen_information", sWidth);

            // "last_user_ad_update_date" is written only when empty, so it keeps the first-launch
            // date and is never refreshed here.
            if (CommonUtils.getStringPreference(getContextActivity(), "last_user_ad_update_date", "").length() == 0) {
                CommonUtils.setStringPreference(getApplicationContext(), "last_user_ad_update_date", CommonUtils.formatDate(new Date().getTime(), "dd-MM-yyyy"));
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }

        initImageLoader();
        findViews();
        applyLayoutParams();
        // Once permission is already held, the "firstTimePermission" flag is cleared.
        if (hasStoragePermissions()) {
            CommonUtils.setBooleanPreference(getContextActivity(), "firstTimePermission", false);
        }
        checkDailyUpdate();


        CommonUtils.setBooleanPreference(getContextActivity(), "show_progress", true);
        CommonUtils.setIntPreference(getContextActivity(), "direct_position", 5);

        featuredAppsRecycler = (RecyclerView)findViewById(R.id.recyclerView);
        advertisingText = (TextView)findViewById(R.id.tvAdvertising);
        advertisingText.setOnClickListener(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

        featuredAppsRecycler.setLayoutManager(layoutManager);
        featuredAppsRecycler.setItemAnimator(new DefaultItemAnimator());
        // The featured list loads only when online. The advertising label is made visible now and
        // again when the response arrives; offline it is hidden and a toast is shown.
        if(CommonUtils.isNetworkAvailable(activity)){
            loadFeaturedApps();
            advertisingText.setVisibility(View.VISIBLE);


        }

        else{
            Toast.makeText(activity, "Please cheked your internet connection!!", Toast.LENGTH_SHORT).show();
            advertisingText.setVisibility(View.GONE);
        }

    }

    /**
     * Clears the app cache, cancels any pending preload, and destroys the Facebook interstitial
     * before the base class tears the activity down.
     */
    @Override
    public void onDestroy() {
        try {
            AppCleanup.clearCache(getContextActivity());
            handler.removeCallbacks(preloadRunnable);
        } catch (Exception e) {
            LogUtils.logException(e);
        }

        if (facebookInterstitialAd != null) {
            facebookInterstitialAd.destroy();
        }
        super.onDestroy();
    }

    /**
     * The grant results are not inspected; permission is re-checked instead, and after a grant the
     * same action as the request code runs again. A denial does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        if (requestCode == AppConstants.REQUEST_SAVED_WORKS) {
            if (hasStoragePermissions()) {
                openSavedWorks();
            }
        } else if (requestCode == AppConstants.REQUEST_GALLERY) {
            if (hasStoragePermissions()) {
                pickWithPermission();
            }
        } else if (requestCode == AppConstants.REQUEST_CAMERA) {
            if (hasStoragePermissions()) {
                captureWithPermission();
            }
        } else if (requestCode == AppConstants.REQUEST_IDEAS) {
            if (hasStoragePermissions()) {
                checkPermissionForIdeas();
            }
        }
    }

    /**
     * Compares the stored "last_user_update" date with today, both in dd-MM-yyyy, after converting
     * to yyyy-MM-dd for CommonUtils.daysBetween.
     */
    public void checkDailyUpdate() {
        String last_update = CommonUtils.getStringPreference(getApplicationContext(), "last_user_update", "01-01-2016");
        String current_update = CommonUtils.formatDate(new Date().getTime(), "dd-MM-yyyy");
        int day_different = CommonUtils.daysBetween(CommonUtils.convertDateFormat(last_update, "dd-MM-yyyy", "yyyy-MM-dd"),
                CommonUtils.convertDateFormat(current_update, "dd-MM-yyyy", "yyyy-MM-dd"));
        LogUtils.logDebug(tag, "last_update:" + last_update);
        LogUtils.logDebug(tag, "current_update:" + current_update);
        LogUtils.logDebug(tag, "day_different:" + day_different);
        // Only a gap above 7 days clears the image loader caches: a difference of 8 clears, 7 does
        // not. The stored date is refreshed only when imageLoader is non-null, so without a loader
        // the check repeats on every launch.
        if (day_different > 7) {

            try {
                if (imageLoader != null) {
                    imageLoader.stop();
                    imageLoader.clearDiskCache();
                    imageLoader.clearMemoryCache();
                    CommonUtils.setStringPreference(getApplicationContext(), "last_user_update", CommonUtils.formatDate(new Date().getTime(), "dd-MM-yyyy"));
                }
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        }
    }

    /**
     * Camera entry point guarded by storage permission; on denial it requests with REQUEST_CAMERA
     * so the grant handler can resume here.
     */
    public void captureWithPermission() {
        if (!hasStoragePermissions()) {
            requestStoragePermissions(AppConstants.REQUEST_CAMERA);
        } else {
            try {
                captureFromCamera();
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        }
    }

    /**
     * Gallery entry point guarded by storage permission; on denial it requests with
     * REQUEST_GALLERY, and the grant resumes here.
     */
    public void pickWithPermission() {
        if (!hasStoragePermissions()) {
            requestStoragePermissions(AppConstants.REQUEST_GALLERY);
        } else {
            try {
                pickFromGallery();
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        }
    }

    /**
     * Opens MyWorksActivity under REQUEST_SAVED_WORKS once permission is held. onActivityResult
     * has no branch for that code, so returning only turns off the indicator.
     */
    public void openSavedWorks() {
        if (!hasStoragePermissions()) {
            requestStoragePermissions(AppConstants.REQUEST_SAVED_WORKS);
        } else {
            try {
                startActivityForResult(new Intent(getContextActivity(), MyWorksActivity.class), AppConstants.REQUEST_SAVED_WORKS);
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        }
    }
}
