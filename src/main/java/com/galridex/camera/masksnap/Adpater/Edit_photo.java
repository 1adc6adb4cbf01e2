/*
 * Lets the user place stickers over a photo and then hands a flattened copy on for cropping.
 * onCreate takes the "image_uri" extra, loads that file through Universal Image Loader and, once
 * it shows, shrinks canvasFrame to the photo's opaque area. Stickers arrive as "ACTION_DASH"
 * broadcasts carrying "sticker_path". Each one becomes a StickerView on canvasView, and only
 * currentSticker is in edit mode at a time. onCreate also starts a chain that copies the sticker
 * assets into the cache, unzips "sticker.zip" and deletes it. The next button captures canvasFrame
 * to a temp file and opens CropActivity with its path.
 */
package com.galridex.camera.masksnap.Adpater;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.galridex.camera.masksnap.Activity.CropActivity;
import com.galridex.camera.masksnap.Activity.LocalBaseActivity;
import com.galridex.camera.masksnap.Activity.StickerList;
import com.galridex.camera.masksnap.Activity.StikerEdit;
import com.galridex.camera.masksnap.CommonDataUtils.stickerview.StaticUitls.AdUnitIds;
import com.galridex.camera.masksnap.CommonDataUtils.stickerview.StaticUitls.CommonUtils;
import com.galridex.camera.masksnap.CommonDataUtils.stickerview.StaticUitls.LogUtils;
import com.galridex.camera.masksnap.CommonDataUtils.stickerview.StaticUitls.SpacingItemDecoration;
import com.galridex.camera.masksnap.CommonDataUtils.stickerview.touch.LockTouchListener;
import com.galridex.camera.masksnap.CommonDataUtils.stickerview.touch.StickerTouchCallback;
import com.galridex.camera.masksnap.CommonDataUtils.stickerview.sticker.StickerView;
import com.galridex.camera.masksnap.R;
import com.galridex.camera.masksnap.options.OptionState;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class Edit_photo extends LocalBaseActivity implements View.OnClickListener {
    /**
     * Set when the main image finishes loading and on every click this activity handles.
     * onBackPressed reads it to choose between asking to save and leaving at once.
     */
    boolean edited = false;
    ImageView mainImage;
    ImageView celebrityButton, menButton, womenButton, kidsButton, otherButton, nextButton;
    String imagePath;
    FrameLayout mainFrame;
    private Dialog stickerDialog;
    ImageLoader imageLoader;
    /**
     * The quality, format and temp name below go to CommonUtils.savePicture in SaveImageTask, so
     * every save passes the same temp file name.
     */
    private int imageQuality = 100;
    private String imageFormat = "png";
    private String tempFileName = "temp";
    /**
     * The frame SaveImageTask captures. updateCanvasSize resizes it to the cropped photo bounds so
     * the saved image matches the visible photo.
     */
    private FrameLayout canvasFrame;

    Uri stickerUri;
    RelativeLayout canvasView;
    String cacheDir;
    /**
     * stickerFolder names both the cache subfolder made in onCreate and the zip file, cachePath +
     * "sticker.zip". assetFolder is the asset directory that copyAssets lists.
     */
    String zipFilePath, stickerFolder = "sticker", assetFolder = "sticker";
    /**
     * Starts true, so the main image has no touch listener until the lock button is pressed once.
     */
    boolean locked = true;
    /**
     * The single sticker in edit mode. It stays null until the first addSticker and is never
     * cleared, so deselectSticker and selectSticker can always hand edit mode over from it.
     */
    private StickerView currentSticker;
    ImageView lockButton;
    int bitmapHeight, bitmapWidth;
    private android.support.v7.app.AlertDialog saveDialog;
    /**
     * Toggles the lock on each press, after taking edit mode off the current sticker. Unlocking
     * routes touches on the main image through LockTouchListener into touchCallback. Locking
     * removes the listener again.
     */
    View.OnClickListener lockClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            deselectSticker();
            if (view == lockButton) {
                if (locked) {
                    locked = false;
                    lockButton.setImageResource(R.drawable.btn_unlock);
                    mainImage.setOnTouchListener(new LockTouchListener(touchCallback));
                } else {
                    locked = true;
                    lockButton.setImageResource(R.drawable.btn_lock);
                    mainImage.setOnTouchListener(null);
                }
            }
        }
    };
    /**
     * Receives touches on the main image while it is unlocked. Every touch first takes edit mode
     * off the current sticker, so its controls hide while the photo is being handled.
     */
    StickerTouchCallback touchCallback = new StickerTouchCallback() {
        @Override
        public void onStickerTouch(View forView, MotionEvent event) {
            deselectSticker();
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
            }
            if (event.getAction() == MotionEvent.ACTION_MOVE) {
            }
            if (event.getAction() == MotionEvent.ACTION_UP) {
            }
        }
    };
    /**
     * Holds every sticker view that is on canvasView, in step with the layout. addSticker adds to
     * both, and a sticker's onDeleted removes it from both.
     */
    private ArrayList<View> stickerViews = new ArrayList<>();

    /**
     * Fetches the loader singleton. It must run before loadImage or loadSticker, which both use
     * imageLoader directly. The receiver calls it again before each loadSticker.
     */
    private void initImageLoader() {
        try {
            imageLoader = ImageLoader.getInstance();
        } catch (Exception exp) {
            LogUtils.logException(exp);
        }
    }

    BroadcastReceiver stickerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("ACTION_DASH")) {
                Bundle bundle = intent.getExtras();
                if (null != bundle) {
                    if (bundle.containsKey("sticker_path")) {
                        initImageLoader();
                        String stiker_path = bundle.getString("sticker_path");
                        LogUtils.log(tag, "sticker_path:--NEW " + stiker_path);
                        loadSticker(stiker_path);
                    }
                }
            }
        }
    };

    /**
     * Registered in onCreate and paired with unregisterStickerReceiver in onDestroy. Failures are
     * printed rather than thrown, so a failed registration does not stop the activity from
     * starting.
     */
    private void registerStickerReceiver() {
        try {
            IntentFilter intentFilter = new IntentFilter("ACTION_DASH");
            registerReceiver(stickerReceiver, intentFilter);
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }

    private void unregisterStickerReceiver() {
        try {
            unregisterReceiver(stickerReceiver);
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }

    /**
     * Dismisses the dialog if it is showing, cancels it and clears the field. This lets
     * showSaveDialog always build a fresh dialog without stacking a second one on top.
     */
    private void dismissSaveDialog() {
        try {
            if (saveDialog != null) {
                if (saveDialog.isShowing())
                    saveDialog.dismiss();
                saveDialog.cancel();
                saveDialog = null;
            }
        } catch (Exception exp) {
            LogUtils.logException(exp);
        }

    }

    ArrayList<OptionState> emojiList1 = new ArrayList<>();
    ArrayList<OptionState> emojiList2 = new ArrayList<>();

    /**
     * Lists the emoji asset folders on a worker thread. The array used to fill both lists is the
     * last listing taken, the "emoji1" folder. The work is asynchronous, so the lists can still be
     * empty if the sticker dialog opens before it finishes.
     */
    private void loadEmojiList() {
        new AsyncTask<Void, String, Void>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    String[] assetArray = getAssets().list("emoji1");
                    assetArray = getAssets().list("emoji2");
                    assetArray = getAssets().list("emoji3");
                    assetArray = getAssets().list("emoji4");
                    assetArray = getAssets().list("emoji5");
                    assetArray = getAssets().list("emoji1");
                    // Clearing before each fill keeps a second run from appending duplicate
                    // entries.
                    emojiList1.clear();
                    for (String path : assetArray) {
                        OptionState optionState = new OptionState();
                        optionState.title = "emoji1/" + path;
                        emojiList1.add(optionState);

                    }

                    emojiList2.clear();
                    for (String path : assetArray) {
                        OptionState optionState = new OptionState();
                        optionState.title = "emoji1/" + path;
                        emojiList2.add(optionState);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
            }
        }.execute();
    }

    /**
     * Takes edit mode from the previous sticker and gives it to the new one, so at most one
     * sticker shows its controls. Exceptions are only logged.
     */
    private void selectSticker(final StickerView imageSticker) {
        try {
            if (currentSticker != null) {
                currentSticker.setInEdit(false);
            }
            currentSticker = imageSticker;
            currentSticker.setInEdit(true);
        } catch (Exception exp) {
            LogUtils.logException(exp);
        }

    }

    /**
     * Copies in 1024-byte chunks until read returns -1 at end of stream. Neither stream is closed
     * here; copyAssets closes both afterward.
     */
    private void copyStream(InputStream input, OutputStream output)
            throws IOException {

        byte[] buffer = new byte[1024];
        int read;
        while ((read = input.read(buffer)) != -1) {
            output.write(buffer, 0, read);
        }
    }

    /**
     * The URI is evicted from the memory and disk caches first, so a file rewritten at the same
     * path is read again rather than served from the cache. On success the bitmap goes to
     * showMainImage; failure and cancel only hide the loading indicator.
     */
    private void loadImage(final String file_path, final boolean isAnime) {
        LogUtils.log(tag, "file_path:" + file_path);

        com.nostra13.universalimageloader.utils.MemoryCacheUtils.removeFromCache("file://" + file_path, imageLoader.getMemoryCache());
        com.nostra13.universalimageloader.utils.DiskCacheUtils.removeFromCache("file://" + file_path, imageLoader.getDiskCache());

        imageLoader.loadImage("file://" + file_path, new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                LogUtils.log(tag, "onLoadingStarted");

                toggleLoadingIndicator(true);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                LogUtils.log(tag, "Image Loaded");
                toggleLoadingIndicator(false);
                showMainImage(loadedImage);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {
                LogUtils.log(tag, "onLoadingFailed");
                toggleLoadingIndicator(false);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                LogUtils.log(tag, "onLoadingCancelled");
                toggleLoadingIndicator(false);
            }
        });
    }

    /**
     * A null bitmap is ignored. Otherwise the image is shown, edited is set and the canvas is
     * resized to fit it.
     */
    private void showMainImage(Bitmap loadedImage) {
        if (loadedImage != null) {
            edited = true;
            mainImage.setImageBitmap(loadedImage);
            updateCanvasSize();
        }
    }

    // Crops the bitmap to the bounds of its non-transparent pixels; null if it has none
    private Bitmap cropToContent(Bitmap bmp) {
        // Scans every pixel and reads its alpha, the top byte of the ARGB int, via (pixel >> 24) &
        // 0xff. The bounds start inverted, so any pixel with alpha above zero updates them. For
        // example, in a 10x10 bitmap with visible pixels only at (2,3) and (5,7), the bounds end
        // as x 2..5 and y 3..7.
        int imgHeight = bmp.getHeight();
        int imgWidth = bmp.getWidth();
        int smallX = imgWidth;
        int largeX = -1;
        int smallY = imgHeight;
        int largeY = -1;
        for (int y = 0; y < imgHeight; ++y) {
            for (int x = 0; x < imgWidth; ++x) {
                if (((bmp.getPixel(x, y) >> 24) & 0xff) > 0) {
                    if (x < smallX) {
                        smallX = x;
                    }
                    if (x > largeX) {
                        largeX = x;
                    }
                    if (y < smallY) {
                        smallY = y;
                    }
                    if (y > largeY) {
                        largeY = y;
                    }
                }
            }
        }
        // The bounds are inclusive, hence the +1. The example above yields a 4x5 bitmap at (2,3).
        // A fully transparent bitmap leaves largeX at -1, below smallX, and returns null.
        if (largeX >= smallX && largeY >= smallY) {
            return Bitmap.createBitmap(
                    bmp,
                    smallX,
                    smallY,
                    largeX - smallX + 1,
                    largeY - smallY + 1);
        }
        return null;
    }

    /**
     * Capturing views and setting layout params must happen on the UI thread, so doInBackground
     * only posts the work with runOnUiThread and returns at once. The indicator is switched on in
     * onPreExecute and off in onPostExecute.
     */
    private void updateCanvasSize() {
        new AsyncTask<Void, String, Void>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                toggleLoadingIndicator(true);
            }

            @Override
            protected Void doInBackground(Void... params) {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {

                            // Captures the photo frame, trims away its transparent margins and
                            // gives canvasFrame exactly that width and height. If cropToContent
                            // returns null, getHeight throws. The catch then logs it and
                            // canvasFrame keeps its previous size.
                            Bitmap bitmap = CommonUtils.captureFrameLayout(mainFrame);
                            Bitmap cropped = cropToContent(bitmap);

                            bitmapHeight = cropped.getHeight();
                            bitmapWidth = cropped.getWidth();

                            LogUtils.log(tag, "BitHeight:::" + bitmapHeight);
                            LogUtils.log(tag, "BitWidth:::" + bitmapWidth);

                            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(bitmapWidth, bitmapHeight);
                            canvasFrame.setLayoutParams(params);
                        } catch (Exception exp) {
                            LogUtils.logException(exp);
                        }
                    }
                });

                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                toggleLoadingIndicator(false);
            }

            protected void onProgressUpdate(String... message) {
                super.onProgressUpdate(message);

            }
        }.execute();
    }

    /**
     * Runs copyAssets on a worker thread, then starts extractStickerZip from onPostExecute on the
     * UI thread. That puts the unzip after the copy. The indicator shown here stays up until
     * extractStickerZip's onPostExecute hides it.
     */
    private void copyAssetsInBackground() {
        new AsyncTask<Void, String, Void>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                LogUtils.log(tag, "##COPYAZIP");

                toggleLoadingIndicator(true);
            }

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    copyAssets();
                } catch (Exception exp) {
                    LogUtils.logException(exp);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);

                LogUtils.log(tag, "##extractZIP START");
                extractStickerZip();
            }

            protected void onProgressUpdate(String... message) {
                super.onProgressUpdate(message);
            }
        }.execute();
    }

    /**
     * Writes each file from the assetFolder directory flat into cachePath, under its own name,
     * replacing any file already there. A failure on one file is logged and the loop moves on. If
     * listing fails, files stays null and the loop throws, which copyAssetsInBackground catches
     * and logs.
     */
    private void copyAssets() {
        AssetManager assetManager = getAssets();
        String[] files = null;
        try {
            files = assetManager.list(assetFolder);

        } catch (IOException e) {
            Log.e("tag", e.getMessage());
        }
        for (String filename : files) {
            System.out.println("File name => " + filename);
            try {
                InputStream in = assetManager.open(assetFolder + "/" + filename);
                Log.e(tag, "assets Path : " + assetFolder + "/" + filename);
                OutputStream out = new FileOutputStream(AdUnitIds.cachePath + filename);
                copyStream(in, out);
                in.close();
                out.flush();
                out.close();

            } catch (Exception e) {
                Log.e(tag, e.getMessage());
            }

        }
    }

    /**
     * Replaces any open sticker dialog with a new full-screen one. It shows emojiList2 in a
     * two-column grid, with half the item spacing as side padding so edge gaps match inner gaps.
     * Tapping an item opens StikerEdit for that asset and closes the dialog.
     */
    public void showStickerDialog(Context mContext) {
        if (stickerDialog != null) {
            stickerDialog.dismiss();
            stickerDialog = null;
        }

        stickerDialog = new Dialog(this, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
        stickerDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        stickerDialog.setContentView(R.layout.dialog_sticker);
        stickerDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        stickerDialog.setCanceledOnTouchOutside(false);

        RecyclerView recyclerViewEmojie = (RecyclerView) stickerDialog.findViewById(R.id.recyclerViewEmojie);


        recyclerViewEmojie.setLayoutManager(new GridLayoutManager(this, 2));
        recyclerViewEmojie.addItemDecoration(new SpacingItemDecoration(getResources().getDimensionPixelSize(R.dimen.inline_padding)));
        recyclerViewEmojie.setPadding(getResources().getDimensionPixelSize(R.dimen.inline_padding) / 2, 0, getResources().getDimensionPixelSize(R.dimen.inline_padding) / 2, 0);

        StickerAdapter adapterEmoji = new StickerAdapter(this, emojiList2);
        recyclerViewEmojie.setAdapter(adapterEmoji);
        adapterEmoji.setOnItemClickListener(new StickerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The title is prefixed with "/android_asset/", the path under which asset files
                // are addressed. The same path string goes to StikerEdit as "sticker_path".
                stickerUri = Uri.parse("/android_asset/" + emojiList1.get(position).title);
                String stiker_path = "/android_asset/" + emojiList1.get(position).title;
                System.out.println("stiker_path--------1" + stickerUri.toString());
                try {
                    Intent intent = new Intent(getApplicationContext(), StikerEdit.class);
                    intent.putExtra("sticker_path", stiker_path.toString());
                    startActivity(intent);
                    stickerDialog.dismiss();
                } catch (Exception e) {
                    LogUtils.logException(e);
                }
            }
        });

        // The back image only closes the dialog; nothing picked so far is kept.
        ImageView btnTextSticker = (ImageView) stickerDialog.findViewById(R.id.imgBack);
        btnTextSticker.setImageResource(R.drawable.ic_back);
        btnTextSticker.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        stickerDialog.dismiss();
                    }
                });


        stickerDialog.show();
    }

    /**
     * A null bitmap is ignored. Each sticker fills canvasView, centered, and is added to
     * stickerViews before it becomes the selected one. In onSelected, currentSticker is already
     * non-null, because selectSticker runs right after the sticker is added.
     */
    public void addSticker(Bitmap bmp) {
        if (bmp != null) {
            final StickerView sticker;
            try {

                sticker = new StickerView(this);
                sticker.setBitmap(bmp);
                sticker.setOperationListener(new StickerView.OperationListener() {
                    @Override
                    public void onDeleted() {
                        stickerViews.remove(sticker);
                        canvasView.removeView(sticker);
                    }

                    @Override
                    public void onSelected(StickerView view) {
                        currentSticker.setInEdit(false);
                        currentSticker = view;
                        currentSticker.setInEdit(true);
                    }
                });
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                params.addRule(RelativeLayout.CENTER_IN_PARENT);
                canvasView.addView(sticker, params);

                stickerViews.add(sticker);

                selectSticker(sticker);
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        }
    }


    /**
     * Uses the same cache eviction as loadImage, so a sticker file rewritten at the same path is
     * read again. A loaded bitmap is added as a new selected sticker; failure or cancel only hides
     * the indicator.
     */
    public void loadSticker(String sticker_path) {
        LogUtils.log(tag, "sticker_path OLD:" + sticker_path);
        com.nostra13.universalimageloader.utils.MemoryCacheUtils.removeFromCache("file://" + sticker_path, imageLoader.getMemoryCache());
        com.nostra13.universalimageloader.utils.DiskCacheUtils.removeFromCache("file://" + sticker_path, imageLoader.getDiskCache());

        imageLoader.loadImage("file://" + sticker_path, new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                toggleLoadingIndicator(true);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                toggleLoadingIndicator(false);
                if (loadedImage != null) {
                    LogUtils.log(tag, " photoImg.getHeight():" + loadedImage.getHeight());
                    LogUtils.log(tag, "photoImg.getWidth():" + loadedImage.getWidth());
                    addSticker(loadedImage);
                }
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {
                toggleLoadingIndicator(false);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                toggleLoadingIndicator(false);
            }
        });
    }

    /**
     * Recreates every entry under _targetLocation, making its parent folders first. Directory
     * entries get only those parent folders. File entries are streamed through 2048-byte buffers.
     * Any exception stops the remaining entries and is logged by message, and files already
     * written stay on disk.
     */
    public void unzip(String _zipFile, String _targetLocation) {

        try {

            File zipFile = new File(_zipFile);
            ZipFile zip = new ZipFile(zipFile);


            //create the target folder
            File outDir = new File(_targetLocation);
            // mkdir makes a single folder level and simply returns false if the folder already
            // exists.
            outDir.mkdir();

            Enumeration zipEnum = zip.entries();

            while (zipEnum.hasMoreElements()) {
                ZipEntry entry = (ZipEntry) zipEnum.nextElement();
                String entryName = entry.getName();
                File destFile = new File(_targetLocation, entryName);

                //create the parent path structure of the entry
                File parentDestFile = destFile.getParentFile();
                parentDestFile.mkdirs();

                if (!entry.isDirectory()) {
                    // Each entry's streams are flushed and closed before the next entry starts, so
                    // at most one output file is open at a time.
                    BufferedInputStream is = new BufferedInputStream(zip
                            .getInputStream(entry));
                    int currentByte;
                    byte[] buffer = new byte[2048];

                    FileOutputStream fos = new FileOutputStream(destFile);
                    BufferedOutputStream dest = new BufferedOutputStream(fos,
                            2048);

                    while ((currentByte = is.read(buffer, 0, 2048)) != -1) {
                        dest.write(buffer, 0, currentByte);
                    }

                    dest.flush();
                    dest.close();
                    is.close();
                }


            }
            zip.close();
        } catch (Exception e) {
            LogUtils.log(tag, "ERROR: " + e.getMessage());
        }

    }

    /**
     * Unzips zipFilePath into cacheDir on a worker thread. On the UI thread it then deletes the
     * zip, and tries deleteFile and the canonical path if the file still exists. Last, it hides
     * the indicator that copyAssetsInBackground showed.
     */
    public void extractStickerZip() {
        new AsyncTask<Void, String, Void>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    unzip(zipFilePath, cacheDir);
                } catch (Exception exp) {
                    LogUtils.logException(exp);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                File file2 = new File(zipFilePath);
                file2.delete();
                //delete the zip file after extraction if it is still there
                if (file2.exists()) {
                    try {
                        getApplicationContext().deleteFile(file2.getName());
                        file2.getCanonicalFile().delete();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                toggleLoadingIndicator(false);
                LogUtils.log(tag, "##extractZIP DONE");
            }

            protected void onProgressUpdate(String... message) {
                super.onProgressUpdate(message);
            }
        }.execute();
    }

    /**
     * Does nothing when no sticker has been added yet. currentSticker keeps its reference, so a
     * later selection can still take edit mode from it.
     */
    public void deselectSticker() {
        if (currentSticker != null)
            currentSticker.setInEdit(false);
    }

    /**
     * Loading the main image sets edited, so after a successful load the back key shows the save
     * dialog instead of leaving.
     */
    @Override
    public void onBackPressed() {
        deselectSticker();
        if (edited) {
            showSaveDialog();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Every button handled here sets edited, drops sticker selection and calls the interstitial
     * and rotate-ad helpers before dispatching on the view id.
     */
    @Override
    public void onClick(View v) {
        edited = true;
        deselectSticker();
        showInterstitialAd();
        rotateAd();
        switch (v.getId()) {
            // Celebrity stickers are chosen in a dialog inside this activity rather than in
            // StickerList.
            case R.id.img_celebrity:
                deselectSticker();
                showStickerDialog(getContextActivity());
                break;

            // Passes a category code in "c" and asset folder paths in "c1" to "c20". The slots
            // past the men's sixteen folders hold "NO/NO/NO".
            case R.id.img_men:
                Intent intent = new Intent(getApplicationContext(), StickerList.class);
                intent.putExtra("c", "one");
                intent.putExtra("c1", "sticker/men/hair_style/");
                intent.putExtra("c2", "sticker/men/mustache/");
                intent.putExtra("c3", "sticker/men/beard/");
                intent.putExtra("c4", "sticker/men/goggles/");
                intent.putExtra("c5", "sticker/men/caps/");
                intent.putExtra("c6", "sticker/men/turben/");
                intent.putExtra("c7", "sticker/men/tie/");
                intent.putExtra("c8", "sticker/men/eye_lence/");
                intent.putExtra("c9", "sticker/men/suit/");
                intent.putExtra("c10", "sticker/men/jacket/");
                intent.putExtra("c11", "sticker/men/kurta/");
                intent.putExtra("c12", "sticker/men/shirt/");
                intent.putExtra("c13", "sticker/men/sherwani/");
                intent.putExtra("c14", "sticker/men/tshirt/");
                intent.putExtra("c15", "sticker/men/police_suit/");
                intent.putExtra("c16", "sticker/men/six_pack/");
                intent.putExtra("c17", "NO/NO/NO");
                intent.putExtra("c18", "NO/NO/NO");
                intent.putExtra("c19", "NO/NO/NO");
                intent.putExtra("c20", "NO/NO/NO");
                startActivity(intent);
                break;

            // Uses the same key layout as the men's case, with code "two", eighteen folders and
            // "NO/NO/NO" in c19 and c20.
            case R.id.img_women:
                Intent intent1 = new Intent(getApplicationContext(), StickerList.class);
                intent1.putExtra("c", "two");
                intent1.putExtra("c1", "sticker/women/hairstyle/");
                intent1.putExtra("c2", "sticker/women/flower_crown/");
                intent1.putExtra("c3", "sticker/women/gold_crown/");
                intent1.putExtra("c4", "sticker/women/chain/");
                intent1.putExtra("c5", "sticker/women/neckless/");
                intent1.putExtra("c6", "sticker/women/bindi/");
                intent1.putExtra("c7", "sticker/women/eyebrow/");
                intent1.putExtra("c8", "sticker/women/eyelashes/");
                intent1.putExtra("c9", "sticker/women/earing/");
                intent1.putExtra("c10", "sticker/women/piercing/");
                intent1.putExtra("c11", "sticker/women/lips/");
                intent1.putExtra("c12", "sticker/women/caps/");
                intent1.putExtra("c13", "sticker/women/goggles/");
                intent1.putExtra("c14", "sticker/women/short_dress/");
                intent1.putExtra("c15", "sticker/women/long_dress/");
                intent1.putExtra("c16", "sticker/women/shari/");
                intent1.putExtra("c17", "sticker/women/sweatshirt/");
                intent1.putExtra("c18", "sticker/women/tshirt/");
                intent1.putExtra("c19", "NO/NO/NO");
                intent1.putExtra("c20", "NO/NO/NO");
                startActivity(intent1);
                break;
            // Sends only a "sticker_type" extra, unlike the other categories, which send "c" keys.
            case R.id.img_kids:
                Intent intent2 = new Intent(getApplicationContext(), StickerList.class);
                intent2.putExtra("sticker_type", "kid");
                startActivity(intent2);
                break;
            // Uses code "three" with ten folders; c11 to c20 hold "NO/NO/NO".
            case R.id.img_other:
                Intent intent3 = new Intent(getApplicationContext(), StickerList.class);
                intent3.putExtra("c", "three");
                intent3.putExtra("c1", "sticker/other/birthday/");
                intent3.putExtra("c2", "sticker/other/love/");
                intent3.putExtra("c3", "sticker/other/monstar/");
                intent3.putExtra("c4", "sticker/other/text/");
                intent3.putExtra("c5", "sticker/other/dogy_face/");
                intent3.putExtra("c6", "sticker/other/emoji/");
                intent3.putExtra("c7", "sticker/other/flower/");
                intent3.putExtra("c8", "sticker/other/creackers/");
                intent3.putExtra("c9", "sticker/other/animal/");
                intent3.putExtra("c10", "sticker/other/girl/");
                intent3.putExtra("c11", "NO/NO/NO");
                intent3.putExtra("c12", "NO/NO/NO");
                intent3.putExtra("c13", "NO/NO/NO");
                intent3.putExtra("c14", "NO/NO/NO");
                intent3.putExtra("c15", "NO/NO/NO");
                intent3.putExtra("c16", "NO/NO/NO");
                intent3.putExtra("c17", "NO/NO/NO");
                intent3.putExtra("c18", "NO/NO/NO");
                intent3.putExtra("c19", "NO/NO/NO");
                intent3.putExtra("c20", "NO/NO/NO");
                startActivity(intent3);
                break;
            // Saves the canvas in the background. On success, SaveImageTask opens CropActivity
            // with the saved path.
            case R.id.img_next:
                try {
                    SaveImageTask sstask = new SaveImageTask(true, false);
                    sstask.execute(canvasFrame);

                } catch (Exception e) {
                    LogUtils.logException(e);
                }
                break;
        }
    }

    /**
     * finish() only schedules closing, so the setup below still runs when "image_uri" is missing.
     * initImageLoader must come before loadImage. The views must be looked up before it as well,
     * since its completion uses mainImage and mainFrame.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_photo);
        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey("image_uri")) {
            imagePath = getIntent().getExtras().getString("image_uri");
            LogUtils.log(tag, "file_path:" + imagePath);
        }
        else {
            finish();
        }
        loadEmojiList();
        initImageLoader();
        registerStickerReceiver();
        canvasView = (RelativeLayout) findViewById(R.id.canvasView);
        canvasFrame = (FrameLayout) findViewById(R.id.frmcan);
        lockButton = (ImageView) findViewById(R.id.img_lock);
        lockButton.setOnClickListener(lockClickListener);
        cacheDir = AdUnitIds.cachePath;
        // The zip is expected at cachePath + "sticker.zip", and a cachePath + "sticker" folder is
        // created here if absent.
        zipFilePath = AdUnitIds.cachePath + stickerFolder + ".zip";
        File f = new File(AdUnitIds.cachePath + stickerFolder);
        if (!f.isDirectory()) {
            f.mkdirs();
        }

        mainFrame = (FrameLayout) findViewById(R.id.layout_main_frame);
        celebrityButton = (ImageView) findViewById(R.id.img_celebrity);
        mainImage = (ImageView) findViewById(R.id.img_main);
        menButton = (ImageView) findViewById(R.id.img_men);
        womenButton = (ImageView) findViewById(R.id.img_women);
        kidsButton = (ImageView) findViewById(R.id.img_kids);
        otherButton = (ImageView) findViewById(R.id.img_other);
        nextButton = (ImageView) findViewById(R.id.img_next);

        loadImage(imagePath, true);
        celebrityButton.setOnClickListener(this);
        menButton.setOnClickListener(this);
        womenButton.setOnClickListener(this);
        kidsButton.setOnClickListener(this);
        otherButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        // Ads are requested only when a network is available.
        if (CommonUtils.isNetworkAvailable(getContextActivity())) {
            showBannerAd(R.id.adLayout);
            showInterstitialIfAllowed();
        }

        // Started last, so copying and unzipping run while the photo loads.
        copyAssetsInBackground();

    }

    @Override
    protected void onDestroy() {
        // Paired with the registration in onCreate, so no sticker broadcast reaches this activity
        // after it is destroyed.
        super.onDestroy();
        unregisterStickerReceiver();
    }

    /**
     * Builds a new dialog each time, after closing any earlier one. The positive button dismisses
     * it and keeps edited true, so the next back press asks again. The negative button finishes
     * the activity.
     */
    public void showSaveDialog() {
        try {
            dismissSaveDialog();

            android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(CommonUtils.createDialogThemeWrapper(getContextActivity()));

            builder.setTitle(R.string.save_changes);
            builder.setMessage(R.string.save_changes_msg);
            builder.setCancelable(true);
            builder.setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    try {

                        if (null != dialog)
                            dialog.dismiss();
                        edited = true;
                        Toast.makeText(getApplicationContext(), "GO Ahed", Toast.LENGTH_SHORT).show();
                    } catch (Exception exp) {
                        LogUtils.logException(exp);
                    }

                }
            });
            builder.setNegativeButton(R.string.discard, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    try {
                        if (null != dialog)
                            dialog.dismiss();
                        getContextActivity().finish();
                    } catch (Exception exp) {
                        LogUtils.logException(exp);
                    }

                }
            });

            saveDialog = builder.create();
            saveDialog.show();
            // Button colours are set after show(), because AlertDialog.getButton returns the
            // buttons only once the dialog has been shown. A theme preference that
            // Color.parseColor cannot read throws here and is logged by the catch.
            int themeColor = Color.parseColor(CommonUtils.getStringPreference(getContextActivity(), "APP_COLOR_THEME", "#424242"));
            saveDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.txt_light_gray));
            saveDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(themeColor);
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }

    }

    /**
     * Takes the frame to save as its single argument. It renders and writes the file on a worker
     * thread and returns the path, or null. The indicator is shown in onPreExecute and hidden in
     * onPostExecute.
     */
    private class SaveImageTask extends AsyncTask<FrameLayout, Integer, String> {

        final boolean cropAfterSave;
        final boolean overwriteTemp;

        public SaveImageTask(boolean cropAfterSave, boolean overwriteTemp) {
            this.cropAfterSave = cropAfterSave;
            this.overwriteTemp = overwriteTemp;
        }

        @Override
        protected String doInBackground(FrameLayout... params) {

            return renderAndSave(params);
        }

        /**
         * Only params[0] is captured. A null capture or any exception leaves outFile null, and the
         * exception is logged under "SaveFilesTask".
         */
        protected String renderAndSave(FrameLayout... params) {
            String outFile = null;

            try {

                Bitmap bitmap = CommonUtils.captureFrameLayout(params[0]);
                if (bitmap != null) {
                    outFile = CommonUtils.savePicture(getContextActivity(), bitmap, tempFileName, imageQuality, imageFormat);
                }

            } catch (Exception ex) {
                LogUtils.logError(getContextActivity(), "SaveFilesTask", ex);
            }
            return outFile;
        }

        @Override
        protected void onPostExecute(String outFile) {
            super.onPostExecute(outFile);
            try {
                toggleLoadingIndicator(false);
                // A null or empty path only hides the indicator. The failure toast appears only if
                // starting CropActivity throws.
                if (outFile != null && outFile.length() != 0) {

                    Intent intent = new Intent(getApplicationContext(), CropActivity.class);
                    intent.putExtra("image_uri", outFile);
                    startActivity(intent);
                }
            } catch (Exception ex) {
                Toast.makeText(getContextActivity(), R.string.failed_to_save, Toast.LENGTH_SHORT).show();
                LogUtils.logException(ex);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            toggleLoadingIndicator(true);
        }

    }
}
