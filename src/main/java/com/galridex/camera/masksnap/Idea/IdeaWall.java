/*
 * Shows one numbered image from a server folder full-screen and lets the user step through, save,
 * share or set it as wallpaper. The grid screen passes a URL prefix and an image number; each
 * image URL is that prefix plus the number plus ").jpg", loaded through Glide. The save, share and
 * set-as buttons all start the same DownloadTask, which writes to a timestamped file. The
 * actionMode value left by the click then picks what happens after the download finishes: open a
 * "Set as" chooser, share the file, or only save it.
 */
package com.galridex.camera.masksnap.Idea;

import android.content.Intent;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.RequestListener;
import com.galridex.camera.masksnap.Activity.LocalBaseActivity;
import com.galridex.camera.masksnap.CommonDataUtils.stickerview.StaticUitls.AdUnitIds;
import com.galridex.camera.masksnap.CommonDataUtils.stickerview.StaticUitls.CommonUtils;
import com.galridex.camera.masksnap.CommonDataUtils.stickerview.StaticUitls.LogUtils;
import com.galridex.camera.masksnap.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;

public class IdeaWall extends LocalBaseActivity implements View.OnClickListener {

    FrameLayout setWallpaperLayout;
    ImageView fullPhoto, previousButton, nextButton, shareButton, setWallpaperButton, downloadButton, downloadIconButton;
    /**
     * savedPath, directoryPath and fileName are set together by downloadImage; directoryPath stays
     * null until the first download, which is what the delete handler checks.
     */
    String imageUrl, urlPrefix, savedPath, directoryPath, fileName;
    /**
     * The download target; it points at the same path as savedPath.
     */
    File wallpaperFile;

    FrameLayout deleteLayout;
    FrameLayout downloadLayout;
    ProgressBar progressBar;

    /**
     * 0 means save only, 1 means open the "Set as" chooser, 2 means share; onDownloaded reads it
     * and resets it to 0.
     */
    int actionMode = 0;
    int position = 0;
    /**
     * Default of 90 applies when the URL prefix matches none of the categories checked in
     * onCreate.
     */
    int pageSize = 90;
    /**
     * Counts next/previous taps so that every fourth one shows an interstitial.
     */
    int clickCount = 0;

    /**
     * Shows the spinner until Glide reports either success or failure. Both listener callbacks
     * return false, so Glide still delivers the image, or its error handling, into fullPhoto.
     */
    private void loadPhoto(String resourceId) {
        final ProgressBar spinner = (ProgressBar) findViewById(R.id.progress);
        spinner.setVisibility(View.VISIBLE);
        Glide.with(getApplicationContext()).load(resourceId).fitCenter().crossFade().listener(new RequestListener<String, GlideDrawable>() {
            @Override
            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                spinner.setVisibility(View.GONE);
                return false;
            }

            @Override
            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                spinner.setVisibility(View.GONE);

                return false;
            }
        }).into(fullPhoto);


    }

    // Wrap-around check on the parameter only; the current position field is left unchanged
    private void checkPosition(int position1)
    {
        if(position1 == 0)
            position1=pageSize;
        if(position1 ==pageSize)
            position1=0;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.idea_wall);

        // Keys match those put by ideaGrid: the image number and the full URL prefix.
        if (getIntent().getExtras() != null) {
            position = getIntent().getExtras().getInt("imgposition", 0);
            urlPrefix = getIntent().getExtras().getString("imgurl_name");
        }
        // The prefix is the full server URL, so contains() finds the category inside it; for
        // example, a prefix with "/Hindi/" in it gives 60. "English" and "hug" both give 144, and
        // an unmatched prefix keeps 90.
        if (urlPrefix.contains("English")) {
            pageSize = 144;

        } else if (urlPrefix.contains("Hindi")) {

            pageSize = 60;

        } else if(urlPrefix.contains("hug")) {
            pageSize = 144;


        }else if(urlPrefix.contains("love")) {
            pageSize = 90;
        }

        int bgColor = Color.parseColor("#424242");
        int bgColorAdView = Color.parseColor("#77777777");
        fullPhoto = (ImageView) findViewById(R.id.imgFullPhoto);
        // Pinch-to-zoom and pan on the full image are handled by the library's matrix touch
        // handler.
        fullPhoto.setOnTouchListener(new com.bogdwellers.pinchtozoom.ImageMatrixTouchHandler(this));
        setWallpaperButton = (ImageView) findViewById(R.id.imgSetAsWallpaper);
        downloadButton = (ImageView) findViewById(R.id.imgDownload);
        shareButton = (ImageView) findViewById(R.id.imgShare);
        previousButton = (ImageView) findViewById(R.id.img_previous);
        nextButton = (ImageView) findViewById(R.id.img_next);
        downloadIconButton = (ImageView) findViewById(R.id.action_bar_icon_downloand);
        downloadIconButton.setOnClickListener(this);

        setWallpaperLayout = (FrameLayout) findViewById(R.id.frmSetAsWallpaper);
        downloadLayout = (FrameLayout) findViewById(R.id.frmDownload);
        deleteLayout = (FrameLayout) findViewById(R.id.frmdelete);
        deleteLayout.setOnClickListener(this);
        deleteLayout.setVisibility(View.GONE);

        nextButton.setOnClickListener(this);
        previousButton.setOnClickListener(this);
        setWallpaperLayout.setOnClickListener(this);
        downloadLayout.setOnClickListener(this);
        progressBar = (ProgressBar) findViewById(R.id.progress00);

        checkPosition(this.position);
        // Example: position 7 makes the URL prefix + "7).jpg", which is image "1 (7).jpg" on the
        // server.
        imageUrl = urlPrefix + position + ").jpg";
        if (CommonUtils.isNetworkAvailable(getContextActivity())) {

            imageUrl = urlPrefix + position + ").jpg";
            loadPhoto(imageUrl);

        } else {
            permissionHelper.showAlert(getContextActivity(), getString(R.string.connection_title), getString(R.string.connection_not_available));
        }


        // Nothing has been saved yet for this screen.
        savedPath = null;

         // Banner and interstitial are requested only when a network is available.
         if (CommonUtils.isNetworkAvailable(getContextActivity())) {
            showBannerAd(R.id.adLayout);
            showInterstitialIfAllowed();
        }


    }


    @Override
    public void onClick(View view) {
        LogUtils.log("imgposition", "imgposition" + "-" + "PUB" + "------>" + this.position);
        switch (view.getId()) {

            // Share: downloads first and sets actionMode to 2. Setting it after execute() still
            // works, because onPostExecute runs on the main thread only after this handler
            // returns.
            case R.id.action_bar_icon_downloand:
                if (CommonUtils.isNetworkAvailable(getContextActivity())) {
                imageUrl = urlPrefix + position + ").jpg";
                downloadImage(imageUrl);
                actionMode = 2;

                } else {
                    permissionHelper.showAlert(getContextActivity(), getString(R.string.connection_title), getString(R.string.connection_not_available));
                }


                break;

            // Set as wallpaper: same download, but with actionMode 1, so the finished file goes to
            // scanAndOpen.
            case R.id.frmSetAsWallpaper:
                if (CommonUtils.isNetworkAvailable(getContextActivity())) {
                imageUrl = urlPrefix + position + ").jpg";
                downloadImage(imageUrl);
                actionMode = 1;

                } else {
                    permissionHelper.showAlert(getContextActivity(), getString(R.string.connection_title), getString(R.string.connection_not_available));
                }

                break;


            // Next shows the following number. Every fourth next/previous tap (4, 8, 12, ...)
            // first triggers an interstitial.
            case R.id.img_next:
                clickCount++;
                if (clickCount % 4 == 0) {
                    showInterstitialAdSafely();
                }
                checkPosition(this.position);
                position++;
                imageUrl = urlPrefix + position + ").jpg";
                loadPhoto(imageUrl);


                LogUtils.log("imgposition", "imgposition" + "-" + "+" + "------>" + this.position);

                break;
            // Previous mirrors next with position decreased by one.
            case R.id.img_previous:
                clickCount++;
                if (clickCount % 4 == 0) {
                    showInterstitialAdSafely();
                }
                checkPosition(this.position);
                position--;
                imageUrl = urlPrefix + position + ").jpg";
                loadPhoto(imageUrl);


                LogUtils.log("imgposition", "imgposition------->" + this.position);


                break;
            // The delete button is only made visible by a successful download. Deleting removes
            // the last saved file and swaps the download button back in.
            case R.id.frmdelete:
                if (this.directoryPath != null) {
                    new File(this.savedPath).delete();
                    this.downloadLayout.setVisibility(View.VISIBLE);
                    this.deleteLayout.setVisibility(View.GONE);
                    permissionHelper.showToast(getContextActivity(), getString(R.string.Deleted_successfully));
                    return;
                }
                return;
            // Plain download: actionMode 0, so onDownloaded only reports success and swaps
            // buttons.
            case R.id.frmDownload:
                if (CommonUtils.isNetworkAvailable(getContextActivity())) {

                imageUrl = urlPrefix + position + ").jpg";
                downloadImage(imageUrl);
                actionMode = 0;

                } else {
                    permissionHelper.showAlert(getContextActivity(), getString(R.string.connection_title), getString(R.string.connection_not_available));
                }

                break;
        }

    }


    /**
     * Builds a new file name on every call, so repeated downloads of one image make separate files
     * rather than overwriting.
     */
    private void downloadImage(String imgUrl) {

        String stamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
        this.directoryPath = CommonUtils.getPhotoFolderPath(getContextActivity(),true);
        // Example: position 12 gives "rangers_photo_<stamp>_012.jpg", since "_0" is prefixed to
        // the number as text.
        this.fileName = "rangers_photo_" + stamp + "_0" + this.position + ".jpg";
        this.wallpaperFile = new File(this.directoryPath + "/" + this.fileName);
        this.savedPath = this.directoryPath + "/" + this.fileName;
        // Passing a String[] to the raw AsyncTask makes it the params array itself, which
        // doInBackground casts back to String[].
        new DownloadTask().execute(new String[]{imgUrl});
    }

    /**
     * Registers the saved file with the media scanner so that it gets a content Uri, then offers
     * that Uri to other apps.
     */
    public void scanAndOpen(String path) {
        try {
            final File file = new File(path);
            // A missing path or a directory does nothing.
            if (file.isFile()) {
                MediaScannerConnection.scanFile(getContextActivity(), new String[]{file.toString()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                    public void onScanCompleted(String scannedPath, final Uri uri) {
                        try {
                             // The scan callback hands its work to the UI thread before starting
                             // any activity.
                             getContextActivity().runOnUiThread(new Runnable() {
                             @Override
                                    public void run() {
                                        LogUtils.log(tag,"picUri : "+uri);
                                        try {
                                            // ACTION_ATTACH_DATA with a chooser lists apps that
                                            // can use the image, such as wallpaper or contact
                                            // photo setters.
                                            Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                                            intent.addCategory(Intent.CATEGORY_DEFAULT);
                                            intent.setDataAndType(uri, "image/*");
                                            intent.putExtra("mimeType", "image/*");
                                            startActivity(Intent.createChooser(intent, "Set as:"));
                                        } catch (Exception attachError) {
                                            LogUtils.logException(attachError);
                                            // If the chooser cannot start, falls back to simply
                                            // viewing the image.
                                            try {
                                                Intent intent = new Intent();
                                                intent.setAction(Intent.ACTION_VIEW);
                                                intent.setDataAndType(uri, "image/*");
                                                startActivity(intent);
                                            } catch (Exception viewError) {
                                                LogUtils.logException(viewError);
                                            }
                                        }
                                    }
                                });

                        } catch (Exception e) {
                            LogUtils.logException(e);
                            permissionHelper.showToast(getContextActivity(), getString(R.string.Fail_to_load_image));
                        }
                    }
                });
            }
        } catch (Exception e2) {
            LogUtils.logException(e2);
            permissionHelper.showToast(getContextActivity(), getString(R.string.Fail_to_load_image));
        }
    }

    /**
     * Raw AsyncTask: the download runs in doInBackground, and the result String (saved path or
     * null) reaches onDownloaded on the main thread.
     */
    class DownloadTask extends AsyncTask {
        protected String downloadFile(String... urls) {
            try {
                URL url = new URL(urls[0]);
                // The first connection is opened only to read the content length; the bytes
                // themselves come from a second stream opened by url.openStream().
                URLConnection openConnection = url.openConnection();
                openConnection.connect();
                long contentLength = openConnection.getContentLength();
                InputStream bufferedInputStream = new BufferedInputStream(url.openStream(), 8192);
                OutputStream fileOutputStream = new FileOutputStream(IdeaWall.this.wallpaperFile);
                byte[] buffer = new byte[1024];
                long totalRead = 0;
                while (true) {
                    int read = bufferedInputStream.read(buffer);
                    if (read == -1) {
                        break;
                    }
                    totalRead += read;
                    // Percent done, for example 512 of 2048 bytes gives 25. The value goes only to
                    // updateProgress, which ignores it. A length of 0 makes this long division
                    // throw, which the catch turns into a null result.
                    publishProgress(new String[]{"" + ((int) ((100 * totalRead) / contentLength))});
                    fileOutputStream.write(buffer, 0, read);
                }
                fileOutputStream.flush();
                fileOutputStream.close();
                bufferedInputStream.close();
                // Returns the shared path field, not a value built here; onDownloaded treats any
                // non-null result as success.
                return IdeaWall.this.savedPath;
            } catch (Exception e) {
                Log.e("Error: ", e.getMessage());
                return null;
            }
        }

        protected void updateProgress(String... progress) {
        }

        /**
         * Runs on the main thread: hides the progress bar, then on success swaps the download
         * button for the delete button before any share or set-as step.
         */
        protected void onDownloaded(String result) {
           IdeaWall.this.progressBar.setVisibility(View.GONE);
            if (result == null) {
                IdeaWall.this.permissionHelper.showToast(IdeaWall.this.getContextActivity(), IdeaWall.this.getString(R.string.Fail_to_load_image));
                return;
            }
            IdeaWall.this.permissionHelper.showToast(IdeaWall.this.getContextActivity(), IdeaWall.this.getString(R.string.Downloaded_successfully));
            IdeaWall.this.downloadLayout.setVisibility(View.GONE);
            IdeaWall.this.deleteLayout.setVisibility(View.VISIBLE);


            if (IdeaWall.this.savedPath == null) {
                return;
            }

            // actionMode is reset before acting, so a later plain download does not repeat the
            // share or set-as.
            if (IdeaWall.this.actionMode == 1) {
                IdeaWall.this.actionMode = 0;
                IdeaWall.this.scanAndOpen(IdeaWall.this.savedPath);
            }
            if (IdeaWall.this.actionMode == 2) {
                IdeaWall.this.actionMode = 0;
                AdUnitIds.shareImage( getContextActivity(),  IdeaWall.this.savedPath, IdeaWall.this.fileName);
            }

        }

        /**
         * The casts hold because execute and publishProgress are both given String[] arrays.
         */
        protected Object doInBackground(Object... params) {
            return downloadFile((String[]) params);
        }

        protected void onProgressUpdate(Object... values) {
            updateProgress((String[]) values);
        }

        protected void onPostExecute(Object result) {
            onDownloaded((String) result);
        }

        /**
         * Shows the progress bar before the background work begins.
         */
        protected void onPreExecute() {
            super.onPreExecute();
            IdeaWall.this.progressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Clears Glide's memory cache when leaving the screen.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Glide.get(getApplicationContext()).clearMemory();
        finish();
    }
}
