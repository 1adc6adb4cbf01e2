/*
 * Shows the saved photo passed in the "image_uri" extra and offers ways to share it. Each
 * app-specific share button is visible only when the app with the matching package id is
 * installed. A generic share button is always offered. Back closes the screen, and home restarts
 * the app at SplashActivity on a cleared task. Banner and interstitial ads from the base activity
 * run only when the network is available, while the com.facebook.ads banner is requested every
 * time the screen opens.
 */
package com.galridex.camera.masksnap.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.galridex.camera.masksnap.CommonDataUtils.stickerview.StaticUitls.AdUnitIds;
import com.galridex.camera.masksnap.CommonDataUtils.stickerview.StaticUitls.CommonUtils;
import com.galridex.camera.masksnap.CommonDataUtils.stickerview.StaticUitls.LogUtils;
import com.galridex.camera.masksnap.R;

public class SharePhoto extends LocalBaseActivity {
    private String imageUri;
    ImageView shareImage;
    ImageView backButton;
    ImageView homeButton;

    /**
     * Adds the banner to banner_container before loading, so the view is already in the layout
     * when the ad arrives. Only impressions are logged; load, click and error callbacks do
     * nothing.
     */
    public void showFacebookBanner() {
        AdView adView = new AdView(this, "YOUR_PLACEMENT_ID", AdSize.BANNER_HEIGHT_50);
        ((LinearLayout) findViewById(R.id.banner_container)).addView(adView);
        adView.setAdListener(new AdListener() {
            public void onLoggingImpression(Ad ad) {
                LogUtils.debug(tag, "Impression logged!");
            }

            @Override
            public void onAdLoaded(Ad ad) {
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onError(Ad ad, AdError error) {
            }
        });
        adView.loadAd();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_photo);
        // finish() does not end onCreate, so the rest of the setup still runs, with imageUri left
        // null, when the extra is missing.
        if (getIntent() == null || getIntent().getExtras() == null || !getIntent().getExtras().containsKey("image_uri")) {
            finish();
        } else {
            imageUri = getIntent().getExtras().getString("image_uri");
        }
        backButton = (ImageView) findViewById(R.id.imgBack);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        homeButton = (ImageView) findViewById(R.id.imgHome);
        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent homeIntent = new Intent(SharePhoto.this, SplashActivity.class);
                // NEW_TASK together with CLEAR_TASK drops every activity in the current task, so
                // the splash screen becomes the only screen and Back cannot return here.
                homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(homeIntent);
                finish();
            }
        });
        shareImage = (ImageView) findViewById(R.id.img_share);
        // Glide loads the image from the URI string asynchronously into the preview, sized to that
        // ImageView.
        Glide.with(getContextActivity()).load(imageUri).into(shareImage);
        // Both base-activity ads are skipped entirely when there is no network, but the banner
        // below is always requested.
        if (CommonUtils.isNetworkAvailable(getContextActivity())) {
            showBannerAd(R.id.adLayout);
            showInterstitialIfAllowed();
        }
        showFacebookBanner();
        final ImageView facebookButton = (ImageView) findViewById(R.id.share_facebook);
        facebookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each targeted button passes the image URI, the app name and one package id. A
                // failure, for example an unavailable target, is caught and logged so the click
                // does nothing rather than crash.
                try {
                    AdUnitIds.shareImageWithApp(getContextActivity(), imageUri, getString(R.string.app_name), "com.facebook.katana");
                } catch (Exception e) {
                    LogUtils.logException(e);
                }
            }
        });
        final ImageView whatsappButton = (ImageView) findViewById(R.id.share_whatup);
        whatsappButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    AdUnitIds.shareImageWithApp(getContextActivity(), imageUri, getString(R.string.app_name), "com.whatsapp");
                } catch (Exception e) {
                    LogUtils.logException(e);
                }
            }
        });
        final ImageView instagramButton = (ImageView) findViewById(R.id.share_instagram);
        instagramButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    AdUnitIds.shareImageWithApp(getContextActivity(), imageUri, getString(R.string.app_name), "com.instagram.android");
                } catch (Exception e) {
                    LogUtils.logException(e);
                }
            }
        });

        final ImageView gplusButton = (ImageView) findViewById(R.id.share_gplus);
        gplusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    AdUnitIds.shareImageWithApp(getContextActivity(), imageUri, getString(R.string.app_name), "com.google.android.apps.plus");
                } catch (Exception e) {
                    LogUtils.logException(e);
                }
            }
        });

        final ImageView twitterButton = (ImageView) findViewById(R.id.share_twitter);
        twitterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    AdUnitIds.shareImageWithApp(getContextActivity(), imageUri, getString(R.string.app_name), "com.twitter.android");
                } catch (Exception e) {
                    LogUtils.logException(e);
                }
            }
        });

        final ImageView otherButton = (ImageView) findViewById(R.id.share_other);
        otherButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the loading indicator before handing the image to the general share
                // helper, which takes no package id. Unlike the targeted buttons, this call is not
                // wrapped in a try block.
                toggleLoadingIndicator(true);
                AdUnitIds.shareImage(getContextActivity(), imageUri, getString(R.string.app_name));
            }
        });
        // Each check uses the same package id as its button's click handler, so a hidden button
        // could only have launched an app that is missing.
        if (CommonUtils.isAppInstalled(getContextActivity(), "com.facebook.katana")) {
            facebookButton.setVisibility(View.VISIBLE);
        } else {
            facebookButton.setVisibility(View.GONE);
        }
        if (CommonUtils.isAppInstalled(getContextActivity(), "com.whatsapp")) {
            whatsappButton.setVisibility(View.VISIBLE);
        } else {
            whatsappButton.setVisibility(View.GONE);
        }
        if (CommonUtils.isAppInstalled(getContextActivity(), "com.instagram.android")) {
            instagramButton.setVisibility(View.VISIBLE);
        } else {
            instagramButton.setVisibility(View.GONE);
        }
        if (CommonUtils.isAppInstalled(getContextActivity(), "com.google.android.apps.plus")) {
            gplusButton.setVisibility(View.VISIBLE);
        } else {
            gplusButton.setVisibility(View.GONE);
        }
        if (CommonUtils.isAppInstalled(getContextActivity(), "com.twitter.android")) {
            twitterButton.setVisibility(View.VISIBLE);
        } else {
            twitterButton.setVisibility(View.GONE);
        }
    }
}
