/*
 * Shows a paged grid of six server thumbnails for one image category and opens the tapped one in
 * IdeaWall. The category name from the intent sets pageLimit and becomes a base URL. The six
 * position fields hold the image numbers on screen; next and previous shift them by six and wrap
 * around at either end. Each load also counts toward every-fourth-time interstitials, which this
 * class shows through an Audience Network InterstitialAd.
 */
package com.galridex.camera.masksnap.Idea;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.RequestListener;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.galridex.camera.masksnap.Activity.LocalBaseActivity;
import com.galridex.camera.masksnap.CommonDataUtils.stickerview.StaticUitls.CommonUtils;
import com.galridex.camera.masksnap.CommonDataUtils.stickerview.StaticUitls.LogUtils;
import com.galridex.camera.masksnap.R;

public class ideaGrid extends LocalBaseActivity implements View.OnClickListener {

    FrameLayout nextPageButton, previousPageButton;
    FrameLayout frameImage1, frameImage2, frameImage3, frameImage4, frameImage5, frameImage6;
    /**
     * Image numbers for the six cells; they always hold six consecutive values starting at 1 + 6k.
     */
    int position1, position2, position3, position4, position5, position6;
    ImageView thumbnail1, thumbnail2, thumbnail3, thumbnail4, thumbnail5, thumbnail6;
    ProgressBar progressBar0,progressBar1, progressBar2, progressBar3, progressBar4, progressBar5, progressBar6;
    public InterstitialAd facebookInterstitialAd;
    String baseUrl;
    private TextView noMediaText;
    /**
     * Highest image number in the category. Each value set in onCreate (60, 90, 144) is a multiple
     * of 6, so the last page ends exactly at pageLimit.
     */
    int pageLimit = 90;
    int initialPage = 1;
    int pageStep = 6;
    /**
     * Counts loadThumbnails calls, including the first from onCreate.
     */
    int clickCount = 0;

    /**
     * Every fourth call (the 4th, 8th, ...) requests an interstitial before loading. The six
     * requests are independent, and each hides its own spinner on success or failure.
     */
    private void loadThumbnails(int pos1, int pos2, int pos3, int pos4, int pos5, int pos6) {
        clickCount++;
        if (clickCount % 4 == 0) {
            showInterstitialAdSafely();
        }

        progressBar1.setVisibility(View.VISIBLE);
        progressBar2.setVisibility(View.VISIBLE);
        progressBar3.setVisibility(View.VISIBLE);
        progressBar4.setVisibility(View.VISIBLE);
        progressBar5.setVisibility(View.VISIBLE);
        progressBar6.setVisibility(View.VISIBLE);

        // Example: with base ".../idea/love/1%20(" and pos1 = 7, the URL ends "1%20(7).jpg".
        Glide.with(getApplicationContext()).load((baseUrl + pos1 + ").jpg")).centerCrop().listener(new RequestListener<String, GlideDrawable>() {
            @Override
            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                progressBar1.setVisibility(View.GONE);
                return false;
            }

            @Override
            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                progressBar1.setVisibility(View.GONE);
                return false;
            }
        }).into(thumbnail1);
        Glide.with(getApplicationContext()).load((baseUrl + pos2 + ").jpg")).centerCrop().listener(new RequestListener<String, GlideDrawable>() {
            @Override
            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                progressBar2.setVisibility(View.GONE);
                return false;
            }

            @Override
            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                progressBar2.setVisibility(View.GONE);

                return false;
            }
        }).into(thumbnail2);
        Glide.with(getApplicationContext()).load((baseUrl + pos3 + ").jpg")).centerCrop().listener(new RequestListener<String, GlideDrawable>() {
            @Override
            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                progressBar3.setVisibility(View.GONE);
                return false;
            }

            @Override
            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {

                progressBar3.setVisibility(View.GONE);

                return false;
            }
        }).into(thumbnail3);
        Glide.with(getApplicationContext()).load((baseUrl + pos4 + ").jpg")).centerCrop().listener(new RequestListener<String, GlideDrawable>() {
            @Override
            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {

                progressBar4.setVisibility(View.GONE);

                return false;
            }

            @Override
            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                progressBar4.setVisibility(View.GONE);
                return false;
            }
        }).into(thumbnail4);
        Glide.with(getApplicationContext()).load((baseUrl + pos5 + ").jpg")).centerCrop().listener(new RequestListener<String, GlideDrawable>() {
            @Override
            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {

                progressBar5.setVisibility(View.GONE);
                return false;
            }

            @Override
            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {

                progressBar5.setVisibility(View.GONE);

                return false;
            }
        }).into(thumbnail5);
        Glide.with(getApplicationContext()).load((baseUrl + pos6 + ").jpg")).centerCrop().listener(new RequestListener<String, GlideDrawable>() {
            @Override
            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                progressBar6.setVisibility(View.GONE);
                return false;
            }

            @Override
            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {

                progressBar6.setVisibility(View.GONE);
                return false;
            }
        }).into(thumbnail6);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.idea_grid);


        // Exact matches here, against the bare category name rather than a URL.
        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey("url_path")) {
            baseUrl = getIntent().getExtras().getString("url_path");
            if (baseUrl.equals("English")) {
                this.pageLimit = 144;
            } else if (baseUrl.equals("Hindi")) {

                this.pageLimit = 60;

            } else if(baseUrl.equals("hug")) {
                this.pageLimit = 144;


            }else if(baseUrl.equals("love")) {
                this.pageLimit = 90;
            }

            // Images on the server are named "1 (<n>).jpg"; the number and ").jpg" are appended later
            baseUrl = getString(R.string.server_url) + "idea/" + baseUrl + "/1%20(";

        } else {
            // finish() only schedules closing; the rest of onCreate still runs.
            finish();
        }

        this.position1 = 1;
        this.position2 = 2;
        this.position3 = 3;
        this.position4 = 4;
        this.position5 = 5;
        this.position6 = 6;

        this.noMediaText = (TextView) findViewById(R.id.imgNoMedia);
        this.nextPageButton = (FrameLayout) findViewById(R.id.frm_next);
        this.previousPageButton = (FrameLayout) findViewById(R.id.frm_previous);
        this.frameImage1 = (FrameLayout) findViewById(R.id.frmImage01);
        this.frameImage2 = (FrameLayout) findViewById(R.id.frmImage02);
        this.frameImage3 = (FrameLayout) findViewById(R.id.frmImage03);
        this.frameImage4 = (FrameLayout) findViewById(R.id.frmImage04);
        this.frameImage5 = (FrameLayout) findViewById(R.id.frmImage05);
        this.frameImage6 = (FrameLayout) findViewById(R.id.frmImage06);

        this.progressBar0 = (ProgressBar) findViewById(R.id.progressBar00);
        this.progressBar1 = (ProgressBar) findViewById(R.id.progressBar01);
        this.progressBar2 = (ProgressBar) findViewById(R.id.progressBar02);
        this.progressBar3 = (ProgressBar) findViewById(R.id.progressBar03);
        this.progressBar4 = (ProgressBar) findViewById(R.id.progressBar04);
        this.progressBar5 = (ProgressBar) findViewById(R.id.progressBar05);
        this.progressBar6 = (ProgressBar) findViewById(R.id.progressBar06);

        this.thumbnail1 = (ImageView) findViewById(R.id.image01);
        this.thumbnail2 = (ImageView) findViewById(R.id.image02);
        this.thumbnail3 = (ImageView) findViewById(R.id.image03);
        this.thumbnail4 = (ImageView) findViewById(R.id.image04);
        this.thumbnail5 = (ImageView) findViewById(R.id.image05);
        this.thumbnail6 = (ImageView) findViewById(R.id.image06);


        this.nextPageButton.setOnClickListener(this);
        this.previousPageButton.setOnClickListener(this);
        this.frameImage1.setOnClickListener(this);
        this.frameImage2.setOnClickListener(this);
        this.frameImage3.setOnClickListener(this);
        this.frameImage4.setOnClickListener(this);
        this.frameImage5.setOnClickListener(this);
        this.frameImage6.setOnClickListener(this);


        if (CommonUtils.isNetworkAvailable(getContextActivity())) {
            loadThumbnails(this.position1, this.position2, this.position3, this.position4, this.position5, this.position6);

        } else {
            permissionHelper.showAlert(getContextActivity(), getString(R.string.connection_title), getString(R.string.connection_not_available));
        }

        // progressBar0 is not used for the thumbnails and is hidden straight away.
        this.progressBar0.setVisibility(View.GONE);

        // Ads are requested only when a network is available.
        if (CommonUtils.isNetworkAvailable(getContextActivity())) {
            showBannerAd(R.id.adLayout);

            showInterstitialIfAllowed();
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Example with pageLimit 60: the page 55..60 has position6 = 60, which is not below
            // 60, so it wraps back to 1..6; any earlier page advances by six.
            case R.id.frm_next:

                if (this.position6 < this.pageLimit) {
                    this.position1 += this.pageStep;
                    this.position2 += this.pageStep;
                    this.position3 += this.pageStep;
                    this.position4 += this.pageStep;
                    this.position5 += this.pageStep;
                    this.position6 += this.pageStep;

                    loadThumbnails(this.position1, this.position2, this.position3, this.position4, this.position5, this.position6);

                } else {
                    this.position1 = this.initialPage;
                    this.position2 = 2;
                    this.position3 = 3;
                    this.position4 = 4;
                    this.position5 = 5;
                    this.position6 = 6;
                    loadThumbnails(this.position1, this.position2, this.position3, this.position4, this.position5, this.position6);
                }

                return;

            case R.id.frm_previous:

                LogUtils.log(tag, "im1ooo-->" + this.position1);

                // From the first page (position1 = 1), previous wraps to the last page; for
                // example, 144 gives 139..144. Otherwise it steps back six.
                if ( position1<= this.initialPage) {
                    this.position1 = this.pageLimit - 5;
                    this.position2 = this.pageLimit - 4;
                    this.position3 = this.pageLimit - 3;
                    this.position4 = this.pageLimit - 2;
                    this.position5 = this.pageLimit - 1;
                    this.position6 = this.pageLimit;
                    loadThumbnails(this.position1, this.position2, this.position3, this.position4, this.position5, this.position6);

                    LogUtils.log(tag, "im1IN-->" + this.position1);

                } else {
                    this.position1 -= this.pageStep;
                    this.position2 -= this.pageStep;
                    this.position3 -= this.pageStep;
                    this.position4 -= this.pageStep;
                    this.position5 -= this.pageStep;
                    this.position6 -= this.pageStep;

                    loadThumbnails(this.position1, this.position2, this.position3, this.position4, this.position5, this.position6);

                    LogUtils.log(tag, "im1OUT-->" + this.position1);
                }


                return;

            // The keys "imgposition" and "imgurl_name" are the ones IdeaWall.onCreate reads; the
            // full base URL is passed so IdeaWall can build the same image URLs.
            case R.id.frmImage01:
                Intent intent = new Intent(getBaseContext(), IdeaWall.class);
                intent.putExtra("imgposition", this.position1);
                intent.putExtra("imgurl_name", this.baseUrl);


                startActivity(intent);

                return;
            case R.id.frmImage02:

                Intent intent2 = new Intent(getBaseContext(), IdeaWall.class);
                intent2.putExtra("imgposition", this.position2);
                intent2.putExtra("imgurl_name", this.baseUrl);


                startActivity(intent2);
                return;
            case R.id.frmImage03:

                Intent intent3 = new Intent(getBaseContext(), IdeaWall.class);
                intent3.putExtra("imgposition", this.position3);
                intent3.putExtra("imgurl_name", this.baseUrl);


                startActivity(intent3);

                return;
            case R.id.frmImage04:

                Intent intent4 = new Intent(getBaseContext(), IdeaWall.class);
                intent4.putExtra("imgposition", this.position4);
                intent4.putExtra("imgurl_name", this.baseUrl);


                startActivity(intent4);
                return;

            case R.id.frmImage05:

                Intent intent5 = new Intent(getBaseContext(), IdeaWall.class);
                intent5.putExtra("imgposition", this.position5);
                intent5.putExtra("imgurl_name", this.baseUrl);


                startActivity(intent5);

                return;
            case R.id.frmImage06:

                Intent intent6 = new Intent(getBaseContext(), IdeaWall.class);
                intent6.putExtra("imgposition", this.position6);
                intent6.putExtra("imgurl_name", this.baseUrl);


                startActivity(intent6);

                return;
            default:
                return;
        }
    }

    /**
     * Clears Glide's memory cache when leaving the grid.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Glide.get(getApplicationContext()).clearMemory();
        finish();
    }


    /**
     * Destroys any previous interstitial before creating a new one, so only the latest instance is
     * kept. The ad is shown as soon as it loads; errors and other events are ignored.
     */
    @Override
    public void showInterstitialAdSafely() {
        if (facebookInterstitialAd != null) {
            facebookInterstitialAd.destroy();
        }
        facebookInterstitialAd = new InterstitialAd(this, "YOUR_PLACEMENT_ID");
        facebookInterstitialAd.setAdListener(new InterstitialAdListener() {
            public void onAdLoaded(Ad ad) {
                facebookInterstitialAd.show();
            }

            public void onError(Ad ad, AdError error) {

            }

            public void onAdClicked(Ad ad) {

            }

            public void onLoggingImpression(Ad ad) {

            }

            public void onInterstitialDisplayed(Ad ad) {

            }

            public void onInterstitialDismissed(Ad ad) {

            }
        });
        facebookInterstitialAd.loadAd();
    }

}
