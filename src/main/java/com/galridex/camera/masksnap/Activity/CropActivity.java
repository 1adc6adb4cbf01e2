/*
 * Lets the user crop an image file named by the "image_uri" extra, using a free or fixed-ratio
 * crop frame, then saves the crop as a PNG and passes on where it was saved. onCreate reads the
 * path (closing the screen if there is none) and sets up the crop view and buttons. loadImage then
 * has the media scanner produce a content Uri for the file, and the crop view loads from that Uri.
 * One click listener serves all seven buttons. The done button starts an AsyncTask whose
 * background step calls saveCroppedImage, which shares the croppedFile and outputPath fields with
 * that task. The saved path goes back to the caller as "cropp_path", or is used to open
 * MagicActivity.
 */
package com.galridex.camera.masksnap.Activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.isseiaoki.simplecropview.CropImageView;
import com.galridex.camera.masksnap.CommonDataUtils.stickerview.StaticUitls.AppConstants;
import com.galridex.camera.masksnap.CommonDataUtils.stickerview.StaticUitls.LogUtils;
import com.galridex.camera.masksnap.CommonDataUtils.stickerview.StaticUitls.CommonUtils;
import com.galridex.camera.masksnap.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public class CropActivity extends LocalBaseActivity
{
    /**
     * Simple class name, used as the log tag throughout.
     */
    String tag = this.getClass().getSimpleName();


    /**
     * Holds a plain filesystem path, not a content Uri; loadImage passes it straight to new File.
     */
    private String imageUri;
    /**
     * Path of the public copy made by saveCroppedImage; this is the path handed to the caller or
     * to MagicActivity.
     */
    String outputPath;
    /**
     * Private copy in the app's files directory; the done task sets it just before calling
     * saveCroppedImage.
     */
    File croppedFile;
    Button doneButton;
    private CropImageView cropImageView;
    private TextView freeCropButton;
    private TextView square11Button;
    private TextView ratio43Button;
    private TextView ratio169Button;
    private TextView ratio34Button;
    private TextView ratio916Button;


    /**
     * Copies src into dest through NIO channels. Missing parent folders and an empty dest file are
     * created first. Opening a FileOutputStream truncates an existing dest, so its old content is
     * replaced. Both channels are closed in the finally block, and any IOException still
     * propagates to the caller.
     */
    public static void copyFile(File src, File dest) throws IOException {


        if (!dest.getParentFile().exists())
            dest.getParentFile().mkdirs();

        if (!dest.exists()) {
            dest.createNewFile();
        }

        FileChannel src_c = null, dest_c = null;

        try {
            src_c = new FileInputStream(src).getChannel();//get input channel
            dest_c = new FileOutputStream(dest).getChannel();//get destination channel
            dest_c.transferFrom(src_c, 0, src_c.size());//copy from input to  destination channel

        } finally {
            if (src_c != null)
                src_c.close();
            if (dest_c != null)
                dest_c.close();
        }

    }

    /**
     * Reads the source path from the "image_uri" extra and calls finish() when there are no
     * extras, no key, or an empty value. finish() only schedules the close, so onCreate still runs
     * initViews; a null path then throws inside loadImage, whose catch block logs it and shows the
     * failure toast.
     */
    private void readImageUri() {

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey("image_uri")) {
                imageUri = extras.getString("image_uri");
                LogUtils.log(tag, "file_path:" + imageUri);
            }
        }
        if (imageUri == null || imageUri.length() == 0) {
            LogUtils.log(tag, "finish!!!");
            finish();
        }
    }

    /**
     * Shared listener for the done button and the six crop-mode buttons. If storage permission is
     * missing, it requests the permission and drops this click, so the user has to tap again after
     * granting it. Otherwise it branches on which view was clicked.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            boolean isPermission = false;

            if (!hasStoragePermissions()) {

                isPermission = true;

                requestStoragePermissions(AppConstants.STORAGE_PERMISSION_REQUEST);
            }

            if (isPermission == false) {

                if (v == doneButton) {
                    try {
                        // onPreExecute shows the loader on the UI thread, doInBackground saves the
                        // crop and routes the result, and onPostExecute hides the loader and
                        // closes the screen.
                        new AsyncTask<Void, Void, Void>() {
                            // Runs on the UI thread before doInBackground
                            @Override
                            protected void onPreExecute() {
                                super.onPreExecute();
// Show progress bar
                                toggleLoadingIndicator(true);
                            }

                            @Override
                            protected Void doInBackground(Void... params) {
                                try {

                                    // The name uses whole seconds since the epoch, so 12345678 ms
                                    // gives cropped_12345.png. Two saves within the same second
                                    // write to the same name.
                                    croppedFile = new File(getFilesDir(), "cropped_" + (System.currentTimeMillis() / 1000) + ".png");
                                    saveCroppedImage();
                                    // getCallingActivity is non-null only when this screen was
                                    // started for a result. In that case the public path goes back
                                    // under "cropp_path". Otherwise MagicActivity opens with the
                                    // path under "image_uri".
                                    if (getCallingActivity() != null) {
                                        setResult(RESULT_OK, new Intent().putExtra("cropp_path", outputPath));
                                    } else {
                                    Intent intent = new Intent(getApplicationContext(), MagicActivity.class);
                                    intent.putExtra("image_uri", outputPath);
                                    startActivity(intent);
                                    }

                                    finish();
                                } catch (Exception e) {
                                    // After a failure here, doInBackground still returns normally,
                                    // so onPostExecute still hides the loader and closes the
                                    // screen.
                                    LogUtils.logError(CropActivity.this.getContextActivity(), "cropped_", e);
                                }
                                return null;
                            }

                            @Override
                            protected void onPostExecute(Void aVoid) {
                                super.onPostExecute(aVoid);
// When background task is completed.
// Remove the progress bar from the screen
                                toggleLoadingIndicator(false);

                                finish();
                            }
                        }.execute();
                    } catch (Exception e) {
                        LogUtils.logError(CropActivity.this.getContextActivity(), "cropped_", e);
                    }
                } else if (v == freeCropButton) {
                    try {
                        cropImageView.setCropMode(CropImageView.CropMode.FREE);
                    } catch (Exception e) {
                        LogUtils.logError(e);
                    }

                } else if (v == square11Button) {
                    try {
                        cropImageView.setCropMode(CropImageView.CropMode.SQUARE);
                    } catch (Exception e) {
                        LogUtils.logError(e);
                    }

                } else if (v == ratio43Button) {
                    try {
                        cropImageView.setCropMode(CropImageView.CropMode.RATIO_4_3);
                    } catch (Exception e) {
                        LogUtils.logError(e);
                    }

                } else if (v == ratio169Button) {
                    try {
                        cropImageView.setCropMode(CropImageView.CropMode.RATIO_16_9);
                    } catch (Exception e) {
                        LogUtils.logError(e);
                    }

                } else if (v == ratio34Button) {
                    try {
                        cropImageView.setCropMode(CropImageView.CropMode.RATIO_3_4);
                    } catch (Exception e) {
                        LogUtils.logError(e);
                    }

                } else if (v == ratio916Button) {
                    try {
                        cropImageView.setCropMode(CropImageView.CropMode.RATIO_9_16);
                    } catch (Exception e) {
                        LogUtils.logError(e);
                    }
                }
            }
        }
    };

    /**
     * Must run after setContentView, because it looks up views in the inflated layout. It sets
     * square mode, always-visible handles, touch-only guide lines and colours from resources,
     * attaches the shared listener, and then starts loading the image.
     */
    private void initViews() {

        doneButton = (Button) findViewById(R.id.btn_done);

        doneButton.setOnClickListener(clickListener);

// Activity View Init
        cropImageView = (CropImageView) findViewById(R.id.cropimageview);
        cropImageView.setCropMode(CropImageView.CropMode.SQUARE);
        cropImageView.setHandleShowMode(CropImageView.ShowMode.SHOW_ALWAYS);
        cropImageView.setGuideShowMode(CropImageView.ShowMode.SHOW_ON_TOUCH);
        cropImageView.setFrameColor(ContextCompat.getColor(getContextActivity(), R.color.frame));
        cropImageView.setHandleColor(ContextCompat.getColor(getContextActivity(), R.color.handle));
        cropImageView.setGuideColor(ContextCompat.getColor(getContextActivity(), R.color.guide));

// Crop Mode buttons
        freeCropButton = (TextView) findViewById(R.id.free_crop_btn);
        square11Button = (TextView) findViewById(R.id.crop_11_btn);
        ratio43Button = (TextView) findViewById(R.id.crop_43_btn);
        ratio169Button = (TextView) findViewById(R.id.crop_169_btn);
        ratio34Button = (TextView) findViewById(R.id.crop_34_btn);
        ratio916Button = (TextView) findViewById(R.id.crop_916_btn);
// Activity listeners
        freeCropButton.setOnClickListener(clickListener);
        square11Button.setOnClickListener(clickListener);
        ratio43Button.setOnClickListener(clickListener);
        ratio169Button.setOnClickListener(clickListener);
        ratio34Button.setOnClickListener(clickListener);
        ratio916Button.setOnClickListener(clickListener);
// Load the source photo
        loadImage();
    }

    /**
     * Takes the cropped bitmap from the view and writes it as a PNG into croppedFile, which the
     * caller must set first; PNG is lossless, so the quality value of 100 has no effect. It then
     * passes that file to CommonUtils.removeFromMediaStore and copies it to Pictures/mask_photo in
     * public storage. IOExceptions are only printed, so outputPath is still set when the copy
     * fails. It returns the internal copy's path.
     */
    private String saveCroppedImage() {

// Crop the source picture with the specified cropping rect.
        Bitmap croppedBitmap = cropImageView.getCroppedBitmap();
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(croppedFile);
// Do data compression when saving a photo to a file.
            croppedBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        CommonUtils.removeFromMediaStore(getContextActivity(), croppedFile);
        LogUtils.log(tag, "crop_path:" + croppedFile.getAbsolutePath());

        // The timestamp is read again here, so the public name can be one second apart from the
        // internal file's name.
        outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/mask_photo/cropped_" + (System.currentTimeMillis() / 1000) + ".png";
        File destFile;
        destFile = new File(outputPath);

        try {
            copyFile(croppedFile, destFile);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return croppedFile.getAbsolutePath();
    }

    /**
     * Shows the loader and proceeds only when the path names an existing regular file. The scan
     * gives back a content Uri, and the crop view then loads from that Uri. A null Uri from the
     * scan leads to no load and no message.
     */
    private void loadImage() {
        LogUtils.log(tag, "file_path:" + imageUri);
        try {
            toggleLoadingIndicator(true);
            File file = new File(imageUri);
            if (file.isFile() == true) {
// Scan the file to obtain its content Uri, then load it into the crop view.
                MediaScannerConnection.scanFile(getContextActivity(), new String[]{file.toString()}, null,
                        new MediaScannerConnection.OnScanCompletedListener() {
                            @Override
                            public void onScanCompleted(String path, final Uri uri) {

                                if (uri != null) {
                                    try {
                                        // The scan-complete callback is not guaranteed to run on
                                        // the main thread, so work on the crop view is posted to
                                        // the UI thread.
                                        getContextActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                LogUtils.log(tag, "picUri : " + uri);
                                                try {
// Load the image asynchronously from the Uri
                                                    cropImageView.startLoad(uri, new com.isseiaoki.simplecropview.callback.LoadCallback() {

                                                        // loading failed
                                                        @Override
                                                        public void onError() {
                                                            toggleLoadingIndicator(false);
                                                            permissionHelper.showToast(getContextActivity(), getString(R.string.Fail_to_load_image));
                                                        }

                                                        // loading succeeded
                                                        @Override
                                                        public void onSuccess() {
                                                            toggleLoadingIndicator(false);
                                                        }
                                                    });
                                                } catch (Exception e) {
                                                    LogUtils.logError(getContextActivity(), tag, e);

                                                }
                                            }
                                        });
                                    } catch (Exception e) {
                                        LogUtils.logError(getContextActivity(), tag, e);
                                        toggleLoadingIndicator(false);
                                        permissionHelper.showToast(getContextActivity(), getString(R.string.Fail_to_load_image));
                                    }
                                }

                            }
                        });
            }

        } catch (Exception e) {
            LogUtils.logError(getContextActivity(), tag, e);
            toggleLoadingIndicator(false);
            permissionHelper.showToast(getContextActivity(), getString(R.string.Fail_to_load_image));
        }
    }

    /**
     * Hides the loader whenever any activity launched from here returns, whatever its result.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        toggleLoadingIndicator(false);
    }

    /**
     * The fullscreen flags are set before the layout is inflated. readImageUri must come before
     * initViews, because initViews loads the image from imageUri. Ads are requested only when
     * CommonUtils reports a network connection.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_crop);

        readImageUri();

        initViews();


        if (CommonUtils.isNetworkAvailable(getContextActivity()) == true) {

            showBannerAd(R.id.adLayout);

            showInterstitialIfAllowed();
        }

    }



    /**
     * hideBannerAd is wrapped in a try block so that a failure there cannot stop super.onDestroy
     * from running.
     */
    @Override
    public void onDestroy() {
        try {
            hideBannerAd(true);
        } catch (Exception e) {
            LogUtils.logError(e);
        }
        super.onDestroy();
    }
}
