/*
 * Edits one photo: the path passed in the "image_uri" extra is loaded into a background view,
 * where the user can crop it, replace it from the gallery, add sticker and text bitmaps returned
 * by other activities, apply lookup-table filters, preview brightness, contrast, saturation,
 * exposure, hue and temperature as color filters, and paint brush stamps on an overlay. One click
 * listener handles every button. The visible indicator view records which adjustment is active,
 * and both seek-bar listeners branch on it. mainBitmap is the base image: a previewed adjustment
 * is baked into it by capturing the view, while FilterTask renders filters from it without
 * replacing it. Saving captures the main frame layout in SaveFilesTask and then shares or
 * finishes, hasChanges decides whether leaving asks to save, and a local broadcast receiver reads
 * a JSON server response to set ad and service flags.
 */
package com.galridex.camera.masksnap.Activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.DefaultItemAnimator;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.galridex.camera.masksnap.Adpater.BrushAdapter;
import com.galridex.camera.masksnap.Adpater.EffectAdapter;
import com.galridex.camera.masksnap.CommonDataUtils.stickerview.Brusheffect.OverlayBrushView;
import com.galridex.camera.masksnap.CommonDataUtils.stickerview.Brusheffect.BrushResourceManager;
import com.galridex.camera.masksnap.CommonDataUtils.stickerview.StaticUitls.AppConstants;
import com.galridex.camera.masksnap.CommonDataUtils.stickerview.StaticUitls.CommonUtils;
import com.galridex.camera.masksnap.CommonDataUtils.stickerview.StaticUitls.LogUtils;
import com.galridex.camera.masksnap.CommonDataUtils.stickerview.StaticUitls.FilePathResolver;
import com.galridex.camera.masksnap.CommonDataUtils.stickerview.color.ColorMatrixUtils;
import com.galridex.camera.masksnap.CommonDataUtils.stickerview.colorSeekBar.ColorSeekBar;
import com.galridex.camera.masksnap.CommonDataUtils.stickerview.dialog.AlertDialogManager;
import com.galridex.camera.masksnap.CommonDataUtils.stickerview.model.ServerResponse;
import com.galridex.camera.masksnap.CommonDataUtils.stickerview.sticker.StickerView;
import com.galridex.camera.masksnap.CommonDataUtils.stickerview.touch.LockTouchListener;
import com.galridex.camera.masksnap.CommonDataUtils.stickerview.touch.StickerTouchCallback;
import com.galridex.camera.masksnap.R;
import com.galridex.camera.masksnap.options.SwitchOption;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageLookupFilter;

/**
 * Relies on LocalBaseActivity helpers used throughout: showProgress, releaseAd, loadBannerAd,
 * startActivityForResultWithAd, getActivity and the storage-permission calls. Request codes link
 * each launch to its branch in onActivityResult: 333 for stickers, 444 for text, 292 for a gallery
 * pick and 393 for crop.
 */
public class MagicActivity extends LocalBaseActivity {
    /**
     * Log tag taken from the runtime class's simple name and passed to every LogUtils call here.
     */
    private String tag = getClass().getSimpleName();
    /**
     * Assigned in initImageLoader. loadImage and the brush adapter both use it, so onCreate must
     * call initImageLoader before initViews.
     */
    ImageLoader imageLoader;
    private AlertDialogManager dialogManager = new AlertDialogManager();

    RelativeLayout mainFrame;
    ImageView backgroundImage;
    RelativeLayout canvasView;
    /**
     * Toolbar buttons. Each one gets the shared clickListener in initViews, and onClick tells them
     * apart by reference comparison.
     */
    ImageView cropButton, addPhotoButton, emojiButton, textButton, emojiRemoveButton, effectButton, saveButton, lockButton, adjustButton, magicBrushButton;
    LinearLayout bottomMenu;
    UpdateReceiver updateReceiver;
    /**
     * Path of the image being edited. It starts as the launch extra and is replaced by a picked
     * gallery file or a crop result. Crop and the sticker-clear fallback reload read it again.
     */
    private String filePath;
    /**
     * Used only while handling a gallery pick. It is reset to null first, so a pick that fails to
     * resolve cannot fall back to an earlier file.
     */
    File selectedFile;

    //Camera Adjst
    HorizontalScrollView adjustScrollView;
    /**
     * Each adjustment tap hides all six indicators and shows one. The one left visible is how
     * onProgressChanged, the temperature listener, Cancel and the save-effect branch decide which
     * adjustment they act on.
     */
    View brightnessIndicator, contrastIndicator, saturationIndicator, exposureIndicator, hueIndicator, tempIndicator;
    ImageView brightnessImage, contrastImage, saturationImage, exposureImage, hueImage, tempImage, cancelButton, saveEffectButton, backButton;
    SeekBar adjustSeekBar;
    ColorSeekBar tempSeekBar;
    LinearLayout tempLayout, hueLayout, exposureLayout, saturationLayout, brightnessLayout, contrastLayout, adjustSeekbarLayout, bottomColorLayout;
    // while true the background image ignores touch gestures
    boolean isLocked = true;

    // Brush Magic
    private BrushResourceManager brushResourceManager;
    /**
     * Painting surface. Its public brushDisabled flag is switched directly from here: cleared when
     * a brush tile is picked, set when Done is tapped.
     */
    private OverlayBrushView overlayBrushView;
    private LinearLayout brushDeleteLayout, brushUndoLayout, brushDoneLayout;
    private LinearLayout brushEffectsLayout;
    private RecyclerView brushRecyclerView;
    private LinearLayout adjustLayout;
    private LinearLayout brushLayout;
    private RecyclerView effectsRecyclerView;
    /**
     * Base image shown in backgroundImage. Only setMainBitmap assigns it, and FilterTask renders
     * every filter choice from it, so a new choice starts from the base, not from the previous
     * filter's output.
     */
    private Bitmap mainBitmap;
    /**
     * Last filter output. FilterTask writes it on its background thread, and setMainBitmap resets
     * it to the new base image.
     */
    private Bitmap filteredBitmap;
    /**
     * Sticker currently in edit mode. It stays null until the first sticker is added through
     * addSticker.
     */
    private StickerView currentSticker;
    private AlertDialog saveDialog;
    /**
     * Created once in onCreate and reused by every FilterTask run. setImage and setFilter are
     * called again on each run.
     */
    private GPUImageLookupFilter lookupFilter;
    private GPUImage gpuImage;

    /**
     * First-use flags: the filter list and the brush thumbnails are each built on the first tap of
     * their button only.
     */
    private boolean effectsLoaded = false;
    private ArrayList<String> brushThumbs = new ArrayList<String>();
    private boolean brushesLoaded = false;
    /**
     * Sticker views placed on canvasView. onDeleted and the clear-all branch keep this list in
     * step with the canvas.
     */
    private ArrayList<View> stickerViews = new ArrayList<View>();
    /**
     * Controls whether back or the header back button asks to save. It is set by background
     * touches, filter picks, sticker adds and selections, and any main-bitmap replacement after
     * the first. A successful save clears it.
     */
    boolean hasChanges = false;

    /**
     * Only ACTION_DOWN is acted on: it marks the edit as changed and takes edit mode off the
     * current sticker. The callback reaches the background only through a LockTouchListener, which
     * is installed while unlocked.
     */
    StickerTouchCallback touchCallback = new StickerTouchCallback() {

        @Override
        public void onStickerTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                hasChanges = true;
                deselectSticker();
            }
            if (event.getAction() == MotionEvent.ACTION_UP) {

            }
            if (event.getAction() == MotionEvent.ACTION_MOVE) {

            }
        }
    };

    private LinearLayout effectsLayout;
    /**
     * Passed to CommonUtils.savePicture. The file name uses epoch seconds taken when this activity
     * instance is created and is never reassigned, so every save from one instance passes the same
     * name.
     */
    private int saveQuality = 100;
    private String saveFormat = "png";
    private String saveFileName = "studio_photo_" + System.currentTimeMillis() / 1000L;
    /**
     * One entry per filter tile, rebuilt by createFilterOptions. The checked flag marks the tile
     * shown as selected.
     */
    private ArrayList<SwitchOption> filterOptions = new ArrayList<SwitchOption>();

    /**
     * ImageLoader.getInstance returns the library singleton. A thrown exception is only logged,
     * and imageLoader stays unassigned.
     */
    private void initImageLoader() {
        try {
            imageLoader = ImageLoader.getInstance();
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * Binds every view, attaches the shared clickListener and the two seek-bar listeners, and
     * gives both RecyclerViews a horizontal LinearLayoutManager. Its last step starts loading
     * filePath, so filePath and imageLoader must already be set.
     */
    private void initViews() {
        mainFrame = (RelativeLayout) findViewById(R.id.layout_main_frame);
        backgroundImage = (ImageView) findViewById(R.id.img_main_background);
        canvasView = (RelativeLayout) findViewById(R.id.canvasView);
        bottomMenu = (LinearLayout) findViewById(R.id.bottom_menu);

        cropButton = (ImageView) findViewById(R.id.img_crop);
        cropButton.setOnClickListener(clickListener);
        addPhotoButton = (ImageView) findViewById(R.id.img_add_photo);
        addPhotoButton.setOnClickListener(clickListener);
        emojiButton = (ImageView) findViewById(R.id.img_emoji);
        emojiButton.setOnClickListener(clickListener);
        textButton = (ImageView) findViewById(R.id.img_textplus);
        textButton.setOnClickListener(clickListener);
        effectButton = (ImageView) findViewById(R.id.img_effect);
        effectButton.setOnClickListener(clickListener);
        emojiRemoveButton = (ImageView) findViewById(R.id.img_emojiremove);
        emojiRemoveButton.setOnClickListener(clickListener);
        saveButton = (ImageView) findViewById(R.id.img_save);
        saveButton.setOnClickListener(clickListener);
        lockButton = (ImageView) findViewById(R.id.img_lock);
        lockButton.setOnClickListener(clickListener);
        adjustButton = (ImageView) findViewById(R.id.img_adj);
        adjustButton.setOnClickListener(clickListener);
        magicBrushButton = (ImageView) findViewById(R.id.img_magic_brush);
        magicBrushButton.setOnClickListener(clickListener);

        adjustScrollView = (HorizontalScrollView) findViewById(R.id.horizontal_scroll_view);
        brightnessImage = (ImageView) findViewById(R.id.img_brightness);
        contrastImage = (ImageView) findViewById(R.id.img_contrast);
        saturationImage = (ImageView) findViewById(R.id.img_saturation);
        exposureImage = (ImageView) findViewById(R.id.img_exposure);
        hueImage = (ImageView) findViewById(R.id.img_hue);
        tempImage = (ImageView) findViewById(R.id.img_temp);
        cancelButton = (ImageView) findViewById(R.id.img_cancel);
        cancelButton.setOnClickListener(clickListener);
        saveEffectButton = (ImageView) findViewById(R.id.img_saveEffect);
        saveEffectButton.setOnClickListener(clickListener);
        backButton = (ImageView) findViewById(R.id.img_back);
        backButton.setOnClickListener(clickListener);
        adjustSeekBar = (SeekBar) findViewById(R.id.seekbar_adjust);
        tempSeekBar = (ColorSeekBar) findViewById(R.id.seekbar_adjustTemp);
        adjustSeekBar.setOnSeekBarChangeListener(seekBarChangeListener);
        tempSeekBar.setOnColorChangeListener(colorChangeListener);

        brightnessLayout = (LinearLayout) findViewById(R.id.ll_img_brightness);
        contrastLayout = (LinearLayout) findViewById(R.id.ll_img_contrast);
        saturationLayout = (LinearLayout) findViewById(R.id.ll_img_saturation);
        exposureLayout = (LinearLayout) findViewById(R.id.ll_img_exposure);
        hueLayout = (LinearLayout) findViewById(R.id.ll_img_hue);
        tempLayout = (LinearLayout) findViewById(R.id.ll_img_temp);
        brightnessLayout.setOnClickListener(clickListener);
        contrastLayout.setOnClickListener(clickListener);
        saturationLayout.setOnClickListener(clickListener);
        exposureLayout.setOnClickListener(clickListener);
        hueLayout.setOnClickListener(clickListener);
        tempLayout.setOnClickListener(clickListener);


        brightnessIndicator = findViewById(R.id.indicator_brightness);
        contrastIndicator = findViewById(R.id.indicator_contrast);
        saturationIndicator = findViewById(R.id.indicator_saturation);
        exposureIndicator = findViewById(R.id.indicator_exposure);
        hueIndicator = findViewById(R.id.indicator_hue);
        tempIndicator = findViewById(R.id.indicator_temp);
        adjustSeekbarLayout = (LinearLayout) findViewById(R.id.ll_adjustSeekbar);
        bottomColorLayout = (LinearLayout) findViewById(R.id.bottom_view_color);
        adjustLayout = (LinearLayout) findViewById(R.id.ll_adj);
        brushLayout = (LinearLayout) findViewById(R.id.ll_bursh);

        // Brush stamp sets are fetched from this manager by thumbnail position when a brush tile
        // is tapped.
        brushResourceManager = BrushResourceManager.getInstance(getActivity());
        overlayBrushView = (OverlayBrushView) findViewById(R.id.brushoverlay);
        brushDeleteLayout = (LinearLayout) findViewById(R.id.layMagicBrushDelete);
        brushDeleteLayout.setOnClickListener(clickListener);
        brushUndoLayout = (LinearLayout) findViewById(R.id.layMagicBrushUndo);
        brushUndoLayout.setOnClickListener(clickListener);
        brushDoneLayout = (LinearLayout) findViewById(R.id.layMagicBrushDone);
        brushDoneLayout.setOnClickListener(clickListener);
        brushEffectsLayout = (LinearLayout) findViewById(R.id.brush_effects_hor);
        brushRecyclerView = (RecyclerView) findViewById(R.id.brush_effects_layout);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        brushRecyclerView.setLayoutManager(layoutManager);
        brushRecyclerView.setItemAnimator(new DefaultItemAnimator());

        effectsLayout = (LinearLayout) findViewById(R.id.effects_hor);
        adjustLayout = (LinearLayout) findViewById(R.id.ll_adj);
        effectsRecyclerView = (RecyclerView) findViewById(R.id.effects_layout);
        LinearLayoutManager layoutManager1 = new LinearLayoutManager(this);
        layoutManager1.setOrientation(LinearLayoutManager.HORIZONTAL);
        effectsRecyclerView.setLayoutManager(layoutManager1);
        effectsRecyclerView.setItemAnimator(new DefaultItemAnimator());

        // Passing true makes the first image fit the display width through computeScale before it
        // becomes mainBitmap.
        loadImage(filePath, true);
    }

    /**
     * Fills brushThumbs off the main thread with ten asset URIs, b1.png through b10.png.
     * onPostExecute then binds them to brushRecyclerView through a BrushAdapter that loads each
     * one with imageLoader.
     */
    private void loadBrushThumbs() {
        AsyncTask<Void, Integer, Void> task = new AsyncTask<Void, Integer, Void>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showProgress(true);
            }

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    // Cleared first so a repeated run replaces the ten entries instead of
                    // appending another ten.
                    brushThumbs.clear();
                    for (int i = 0; i < 10; i++) {
                        brushThumbs.add("assets://brushthumb/b" + (i + 1) + ".png");
                    }
                } catch (Exception e) {
                    LogUtils.logException(e);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                // The adapter is created and attached in onPostExecute because RecyclerView may be
                // touched only from the UI thread.
                BrushAdapter cAdapter = new BrushAdapter(MagicActivity.this, brushThumbs, imageLoader);
                brushRecyclerView.setAdapter(cAdapter);
                cAdapter.setOnItemClickListener(new BrushAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(View v, int position) {
                        // The Handler is created on the main thread, so the stamp change runs
                        // there 500 ms after the tap. Position is zero-based: the first tile,
                        // b1.png, requests getBrushResources(0). Clearing brushDisabled lets the
                        // overlay take strokes again after Done disabled it.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {

                                overlayBrushView.setBrushStamps(brushResourceManager.getBrushResources(position));
                                overlayBrushView.brushDisabled = false;


                            }
                        }, 500);
                    }
                });
                showProgress(false);
            }
        };
        task.execute();
    }

    /**
     * Toggles the adjustment panel. The brush panel is removed and the effects strip faded out
     * first, so the adjustments do not share the screen with either.
     */
    private void toggleAdjustLayout() {

        brushLayout.setVisibility(View.GONE);
        hideView(effectsLayout);
        if (adjustLayout.getVisibility() == View.VISIBLE) {
            hideView(adjustLayout);
        } else {

            showView(adjustLayout);
        }
    }

    /**
     * Registers on the app-local broadcast bus for the action package name plus ".UPDATE_ACTION".
     * onDestroy undoes this through unregisterUpdateReceiver.
     */
    private void registerUpdateReceiver() {
        try {
            updateReceiver = new UpdateReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(getActivity().getPackageName() + ".UPDATE_ACTION");
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(updateReceiver, intentFilter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The null check covers a registration that threw before the receiver object was created.
     */
    private void unregisterUpdateReceiver() {
        try {
            if (updateReceiver != null) {
                LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(updateReceiver);
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * Dismisses the dialog only if it is showing, then cancels it and drops the reference so
     * showSaveDialog builds a fresh one.
     */
    private void dismissSaveDialog() {
        try {
            if (saveDialog != null) {
                if (saveDialog.isShowing()) {
                    saveDialog.dismiss();
                }
                saveDialog.cancel();
                saveDialog = null;
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * Builds 21 unchecked options named filter_0 to filter_20. In FilterTask, index 0 stands for
     * the unfiltered base image.
     */
    private void createFilterOptions() {
        filterOptions.clear();
        for (int index = 0; index < 21; index++) {
            filterOptions.add(new SwitchOption("filter_" + index, false));
        }
    }

    /**
     * Builds the options in the background and binds them in onPostExecute. There the first tile
     * is marked as selected, matching the unfiltered image shown at start.
     */
    private void loadFilterOptions() {
        AsyncTask<Void, Integer, Void> task = new AsyncTask<Void, Integer, Void>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showProgress(true);
            }

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    createFilterOptions();
                } catch (Exception e) {
                    LogUtils.logException(e);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                // The size check keeps an empty list (after a logged failure in
                // createFilterOptions) from throwing on get(0).
                if (filterOptions.size() > 0) {
                    filterOptions.get(0).checked = true;
                }
                EffectAdapter cAdapter = new EffectAdapter(MagicActivity.this, filterOptions);
                effectsRecyclerView.setAdapter(cAdapter);
                cAdapter.setOnItemClickListener(new EffectAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(View v, int position) {
                        // Single selection: every flag is cleared, the tapped one is set, and the
                        // whole strip is redrawn before the filter runs.
                        for (int count = 0; count < filterOptions.size(); count++) {
                            filterOptions.get(count).checked = false;
                        }
                        filterOptions.get(position).checked = true;
                        effectsRecyclerView.getAdapter().notifyDataSetChanged();
                        hasChanges = true;
                        // A new task is made for each tap because an AsyncTask instance can be
                        // executed only once.
                        FilterTask task = new FilterTask(position);
                        task.execute();
                    }
                });

                showProgress(false);

            }
        };
        task.execute();
    }

    private void setVisible(View view) {
        view.setVisibility(View.VISIBLE);
    }

    /**
     * Turns edit mode off on the previous sticker before turning it on for the new one, so the
     * previous sticker no longer shows as in edit.
     */
    private void selectSticker(StickerView stickerView) {
        try {
            if (currentSticker != null) {
                currentSticker.setInEdit(false);
            }
            currentSticker = stickerView;
            currentSticker.setInEdit(true);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * Decodes the file asynchronously through imageLoader. With adjustImage true, the result is
     * rescaled by computeScale before it becomes mainBitmap; otherwise it is used at its decoded
     * size.
     */
    private void loadImage(String f_path, final boolean adjustImage) {
        LogUtils.logInfo(tag, "file_path:" + f_path);
        // The file URI is removed from both the memory and disk caches first. A file rewritten
        // under the same path is then decoded again instead of being served from the cache.
        MemoryCacheUtils.removeFromCache("file://" + f_path, imageLoader.getMemoryCache());
        DiskCacheUtils.removeFromCache("file://" + f_path, imageLoader.getDiskCache());
        imageLoader.loadImage("file://" + f_path, new ImageLoadingListener() {

            @Override
            public void onLoadingStarted(String imageUri, View view) {
                LogUtils.logInfo(tag, "onLoadingStarted");
                showProgress(true);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                LogUtils.logInfo(tag, "onLoadingFailed");
                showProgress(false);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                LogUtils.logInfo(tag, "Image Loaded");
                showProgress(false);
                if (adjustImage) {
                    // Example: a 2080 x 1560 image with a scale of 0.5 becomes 1040 x 780 before
                    // setMainBitmap.
                    float scale = computeScale(loadedImage);
                    Bitmap tempBitmap = scaleBitmap(loadedImage, scale);
                    setMainBitmap(tempBitmap);
                } else {
                    setMainBitmap(loadedImage);
                }

            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                LogUtils.logInfo(tag, "onLoadingCancelled");
                showProgress(false);
            }
        });
    }


    // Scale that fits the image to the display width minus the background's horizontal margins
    private float computeScale(Bitmap loadedImage) {
        // Example: a display width of 1080 with margins of 20 and 20 gives a layout width of 1040.
        // A 2080-pixel-wide image yields 0.5, and a 520-pixel-wide one yields 2.0, so narrow
        // images are enlarged. The image height is not considered.
        float scale = 1.0f;
        int displayWidth = getWindowManager().getDefaultDisplay().getWidth();
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) backgroundImage.getLayoutParams();
        int horizontalMargin = layoutParams.leftMargin + layoutParams.rightMargin;
        int layoutWidth = displayWidth - horizontalMargin;
        // The cast to float keeps the division from truncating: 1040 / 2080 would be 0 in integer
        // arithmetic.
        scale = (float) layoutWidth / loadedImage.getWidth();

        return scale;
    }

    // View.OnClickListener
    View.OnClickListener clickListener = new View.OnClickListener() {

        // resetState and countAction run on every click before anything else. No branch runs
        // unless storage permissions are held; otherwise they are requested, and the tap has to be
        // repeated after they are granted.
        @Override
        public void onClick(View v) {
            resetState();
            countAction();
            boolean permissionGranted = true;
            if (!hasStoragePermissions()) {
                requestStoragePermissions(AppConstants.PERMISSIONS);
                permissionGranted = false;
            }
            if (permissionGranted) {

                deselectSticker();
                // Crop closes the adjustment and brush panels, fades out the effects strip, and
                // sends filePath to CropActivity. The result comes back under request 393.
                if (v == cropButton) {
                    adjustLayout.setVisibility(View.GONE);
                    brushLayout.setVisibility(View.GONE);
                    try {
                        if (effectsLayout.getVisibility() == View.VISIBLE) {
                            hideView(effectsLayout);
                        }
                        cropSelectedImage();
                    } catch (Exception e) {
                        LogUtils.logException(e);
                    }
                } else if (v == addPhotoButton) {
                    try {
                        if (effectsLayout.getVisibility() == View.VISIBLE) {
                            hideView(effectsLayout);
                        }
                        pickImage();
                    } catch (Exception e) {
                        LogUtils.logException(e);
                    }
                } else if (v == emojiButton) {
                    adjustLayout.setVisibility(View.GONE);
                    brushLayout.setVisibility(View.GONE);
                    try {
                        if (effectsLayout.getVisibility() == View.VISIBLE) {
                            hideView(effectsLayout);
                        }
                        // The sticker screen returns a decoded file path under request 333, which
                        // onActivityResult turns into a sticker. The ad-wrapped launch is used
                        // only when a network is available.
                        releaseAd(false);
                        Intent intent = new Intent(getActivity(), StickerActivity.class);
                        if (CommonUtils.isNetworkAvailable(getActivity())) {
                            startActivityForResultWithAd(getActivity(), intent, 333);
                        } else {
                            startActivityForResult(intent, 333);
                        }

                    } catch (Exception e) {
                        LogUtils.logException(e);
                    }
                } else if (v == textButton) {
                    adjustLayout.setVisibility(View.GONE);
                    brushLayout.setVisibility(View.GONE);
                    try {
                        if (effectsLayout.getVisibility() == View.VISIBLE) {
                            hideView(effectsLayout);
                        }
                        releaseAd(false);
                        // Same flow as stickers, but with TextActivity and request code 444.
                        Intent intent = new Intent(getActivity(), TextActivity.class);
                        if (CommonUtils.isNetworkAvailable(getActivity())) {
                            startActivityForResultWithAd(getActivity(), intent, 444);
                        } else {
                            startActivityForResult(intent, 444);
                        }
                    } catch (Exception e) {
                        LogUtils.logException(e);
                    }
                } else if (v == effectButton) {
                    adjustLayout.setVisibility(View.GONE);
                    brushLayout.setVisibility(View.GONE);
                    try {
                        // The filter list is built on the first tap only. Later taps just fade the
                        // strip in or out.
                        if (!effectsLoaded) {
                            loadFilterOptions();
                            effectsLoaded = true;
                        }
                    } catch (Exception e) {
                        LogUtils.logException(e);
                    }
                    try {
                        if (effectsLayout.getVisibility() == View.VISIBLE) {
                            hideView(effectsLayout);
                        } else {
                            showView(effectsLayout);
                        }
                    } catch (Exception e) {
                        LogUtils.logException(e);
                    }
                } else if (v == emojiRemoveButton) {
                    try {
                        if (effectsLayout.getVisibility() == View.VISIBLE) {
                            hideView(effectsLayout);
                        }
                        // Removes every sticker and sets mainBitmap again, which also replaces any
                        // filter output being shown. Because mainBitmap is non-null on that path,
                        // setMainBitmap marks hasChanges. Without a bitmap, the file is read again
                        // at its decoded size.
                        canvasView.removeAllViews();
                        stickerViews.clear();
                        if (mainBitmap != null) {
                            setMainBitmap(mainBitmap);
                        } else {
                            loadImage(filePath, false);
                        }
                    } catch (Exception e) {
                        LogUtils.logException(e);
                    }
                } else if (v == saveButton) {
                    brushLayout.setVisibility(View.GONE);
                    try {
                        if (effectsLayout.getVisibility() == View.VISIBLE) {
                            hideView(effectsLayout);
                        }
                        // Saving from the toolbar shares the saved file afterwards instead of just
                        // finishing.
                        SaveFilesTask task = new SaveFilesTask(true, false);
                        task.execute(mainFrame);
                    } catch (Exception e) {
                        LogUtils.logException(e);
                    }

                } else if (v == lockButton) {
                    // Unlocking installs a LockTouchListener that reports to touchCallback.
                    // Locking removes the listener, so the background no longer reacts to touch.
                    if (isLocked) {
                        isLocked = false;
                        lockButton.setImageResource(R.drawable.btn_unlock);
                        backgroundImage.setOnTouchListener(new LockTouchListener(touchCallback));
                    } else {
                        isLocked = true;
                        lockButton.setImageResource(R.drawable.btn_lock);
                        backgroundImage.setOnTouchListener(null);
                    }
                } else if (v == adjustButton) {
                    toggleAdjustLayout();
                } else if (v == magicBrushButton) {
                    // Brush mode replaces the bottom menu with the brush panel until Done brings
                    // the menu back. Thumbnails are loaded on first entry only.
                    deselectSticker();
                    hideView(effectsLayout);
                    adjustLayout.setVisibility(View.GONE);
                    brushLayout.setVisibility(View.VISIBLE);
                    bottomMenu.setVisibility(View.GONE);
                    try {
                        if (!brushesLoaded) {
                            loadBrushThumbs();
                            brushesLoaded = true;
                        }
                    } catch (Exception e) {
                        LogUtils.logException(e);
                    }
                }else if (v == brushDeleteLayout) {
                    // Delete and Undo go straight to the overlay. Done disables painting, removes
                    // the brush panel and shows the bottom menu again.
                    overlayBrushView.clear();
                }else if (v == brushUndoLayout) {
                   overlayBrushView.undo();
                }else if (v == brushDoneLayout) {
                    overlayBrushView.brushDisabled = true;
                    brushLayout.setVisibility(View.GONE);
                    bottomMenu.setVisibility(View.VISIBLE);
                }
                // Adjust Tools Touch listen
                else if (v == brightnessLayout) {
                    // Every adjustment tile follows the same steps: clear all indicators, show its
                    // own, scroll it into view, reset the slider, and reveal the slider row.
                    // resetSeekBar must run after the indicator is shown, because it picks the
                    // range from the visible indicator.
                    hideIndicators();
                    brightnessIndicator.setVisibility(View.VISIBLE);
                    adjustScrollView.requestChildFocus(brightnessLayout, brightnessLayout);
                    resetSeekBar();
                    tempSeekBar.setVisibility(View.GONE);
                    adjustSeekBar.setVisibility(View.VISIBLE);
                    if (adjustSeekbarLayout.getVisibility() != View.VISIBLE) {
                        setVisible(adjustSeekbarLayout);
                    }
                } else if (v == contrastLayout) {
                    hideIndicators();
                    contrastIndicator.setVisibility(View.VISIBLE);
                    adjustScrollView.requestChildFocus(contrastIndicator, contrastIndicator);
                    resetSeekBar();
                    tempSeekBar.setVisibility(View.GONE);
                    adjustSeekBar.setVisibility(View.VISIBLE);
                    if (adjustSeekbarLayout.getVisibility() != View.VISIBLE) {
                        setVisible(adjustSeekbarLayout);
                    }
                } else if (v == saturationLayout) {
                    hideIndicators();
                    saturationIndicator.setVisibility(View.VISIBLE);
                    adjustScrollView.requestChildFocus(saturationIndicator, saturationIndicator);
                    resetSeekBar();
                    tempSeekBar.setVisibility(View.GONE);
                    adjustSeekBar.setVisibility(View.VISIBLE);
                    if (adjustSeekbarLayout.getVisibility() != View.VISIBLE) {
                        setVisible(adjustSeekbarLayout);
                    }
                } else if (v == exposureLayout) {
                    hideIndicators();
                    exposureIndicator.setVisibility(View.VISIBLE);
                    adjustScrollView.requestChildFocus(exposureIndicator, exposureIndicator);
                    resetSeekBar();
                    tempSeekBar.setVisibility(View.GONE);
                    adjustSeekBar.setVisibility(View.VISIBLE);
                    if (adjustSeekbarLayout.getVisibility() != View.VISIBLE) {
                        setVisible(adjustSeekbarLayout);
                    }
                } else if (v == hueLayout) {
                    hideIndicators();
                    hueIndicator.setVisibility(View.VISIBLE);
                    adjustScrollView.requestChildFocus(hueIndicator, hueIndicator);
                    resetSeekBar();
                    tempSeekBar.setVisibility(View.GONE);
                    adjustSeekBar.setVisibility(View.VISIBLE);
                    if (adjustSeekbarLayout.getVisibility() != View.VISIBLE) {
                        setVisible(adjustSeekbarLayout);
                    }
                } else if (v == tempLayout) {
                    hideIndicators();
                    tempIndicator.setVisibility(View.VISIBLE);
                    adjustScrollView.requestChildFocus(tempIndicator, tempIndicator);
                    resetSeekBar();
                    // Temperature uses the color seek bar instead of the 0..200 slider.
                    tempSeekBar.setVisibility(View.VISIBLE);
                    adjustSeekBar.setVisibility(View.GONE);
                    if (adjustSeekbarLayout.getVisibility() != View.VISIBLE) {
                        setVisible(adjustSeekbarLayout);
                    }
                } else if (v == cancelButton) {
                    // Cancel hides the slider row and removes the previewed color filter. For the
                    // five slider adjustments, the slider returns to its neutral 100.
                    backgroundImage.setColorFilter(Color.TRANSPARENT);
                    setGone(adjustSeekbarLayout);
                    if (brightnessIndicator.getVisibility() == View.VISIBLE) {
                        backgroundImage.setColorFilter(null);
                        adjustSeekBar.setProgress(100);
                    } else if (contrastIndicator.getVisibility() == View.VISIBLE) {
                        backgroundImage.setColorFilter(null);
                        adjustSeekBar.setProgress(100);
                    } else if (saturationIndicator.getVisibility() == View.VISIBLE) {
                        backgroundImage.setColorFilter(null);
                        adjustSeekBar.setProgress(100);
                    } else if (exposureIndicator.getVisibility() == View.VISIBLE) {
                        backgroundImage.setColorFilter(null);
                        adjustSeekBar.setProgress(100);
                    } else if (hueIndicator.getVisibility() == View.VISIBLE) {
                        backgroundImage.setColorFilter(null);
                        adjustSeekBar.setProgress(100);
                    } else if (tempIndicator.getVisibility() == View.VISIBLE) {
                        backgroundImage.setColorFilter(null);
                        adjustSeekBar.setProgress(70);
                    }
                } else if (v == saveEffectButton) {
                    // Bakes the preview into the base image. The ImageView is captured while its
                    // color filter is still applied, then the filter is cleared and the capture
                    // becomes mainBitmap. Clearing the filter before capturing would lose the
                    // adjustment.
                    if (bottomColorLayout.getVisibility() == View.VISIBLE) {
                        // Save effect to Main Image
                        if (brightnessIndicator.getVisibility() == View.VISIBLE) {

                            Bitmap bitmap = CommonUtils.captureImageView(backgroundImage);
                            backgroundImage.setColorFilter(null);
                            setMainBitmap(bitmap);
                            setGone(adjustSeekbarLayout);

                        } else if (contrastIndicator.getVisibility() == View.VISIBLE) {

                            Bitmap bitmap = CommonUtils.captureImageView(backgroundImage);
                            backgroundImage.setColorFilter(null);
                            setMainBitmap(bitmap);
                            setGone(adjustSeekbarLayout);

                        } else if (saturationIndicator.getVisibility() == View.VISIBLE) {

                            Bitmap bitmap = CommonUtils.captureImageView(backgroundImage);
                            backgroundImage.setColorFilter(null);
                            setMainBitmap(bitmap);
                            setGone(adjustSeekbarLayout);

                        } else if (exposureIndicator.getVisibility() == View.VISIBLE) {

                            Bitmap bitmap = CommonUtils.captureImageView(backgroundImage);
                            backgroundImage.setColorFilter(null);
                            setMainBitmap(bitmap);
                            setGone(adjustSeekbarLayout);

                        } else if (hueIndicator.getVisibility() == View.VISIBLE) {

                            Bitmap bitmap = CommonUtils.captureImageView(backgroundImage);
                            backgroundImage.setColorFilter(null);
                            setMainBitmap(bitmap);
                            setGone(adjustSeekbarLayout);

                        } else if (tempIndicator.getVisibility() == View.VISIBLE) {

                            Bitmap bitmap = CommonUtils.captureImageView(backgroundImage);
                            backgroundImage.setColorFilter(null);
                            setMainBitmap(bitmap);
                            setGone(adjustSeekbarLayout);
                        }
                    }

                } else if (v == backButton) {
                    // The header back button matches onBackPressed minus the effects-strip step:
                    // it asks to save when there are changes and otherwise finishes.
                    if (hasChanges) {
                        deselectSticker();
                        showSaveDialog();
                    } else {
                        finish();

                    }
                }
            }
        }
    };

    // OnSeekBarChangeListener
    SeekBar.OnSeekBarChangeListener seekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        // Maps slider progress to a signed amount: 150 gives +50, 30 gives -70 and 100 gives 0.
        // With the max of 200 set by resetSeekBar, the slider spans -100..+100.
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // progress 100 is the neutral midpoint of the 0..200 range
            if (brightnessIndicator.getVisibility() == View.VISIBLE) {
                LogUtils.logDebug(tag, "Brightness Adjust Seekbar");
                int startValue = 0;
                if (progress == 100) {
                    startValue = 0;
                } else {
                    startValue = progress - 100;
                }
                // Each call replaces the whole color filter, so previewing one adjustment drops
                // any unsaved preview of another.
                backgroundImage.setColorFilter(ColorMatrixUtils.brightness(startValue));

            } else if (contrastIndicator.getVisibility() == View.VISIBLE) {
                LogUtils.logDebug(tag, "Contrast Adjust Seekbar");
                int startValue = 0;
                if (progress == 100) {
                    startValue = 0;
                } else {
                    startValue = progress - 100;
                }
                backgroundImage.setColorFilter(ColorMatrixUtils.contrast(startValue));

            } else if (saturationIndicator.getVisibility() == View.VISIBLE) {
                LogUtils.logDebug(tag, "Saturation Adjust Seekbar");
                int startValue = 0;
                if (progress == 100) {
                    startValue = 0;
                } else {
                    startValue = progress - 100;
                }
                backgroundImage.setColorFilter(ColorMatrixUtils.saturation(startValue));

            } else if (exposureIndicator.getVisibility() == View.VISIBLE) {
                LogUtils.logDebug(tag, "Exposure Adjust Seekbar");
                int startValue = 0;
                if (progress == 100) {
                    startValue = 0;
                } else {
                    startValue = progress - 100;
                }

                backgroundImage.setColorFilter(ColorMatrixUtils.exposure(startValue));

            } else if (hueIndicator.getVisibility() == View.VISIBLE) {
                LogUtils.logDebug(tag, "Hue Adjust Seekbar");
                int startValue = 0;
                if (progress == 100) {
                    startValue = 0;
                } else {
                    startValue = progress - 100;
                }

                backgroundImage.setColorFilter(ColorMatrixUtils.hue(startValue));
            }
        }
    };

    // ColorSeekBar.OnColorChangeListener
    ColorSeekBar.OnColorChangeListener colorChangeListener = new ColorSeekBar.OnColorChangeListener() {

        // The temperature filter is built from the red, green and blue components of the color
        // picked on the bar. It acts only while the temperature indicator is visible.
        @Override
        public void onColorChanged(int colorBarPosition, int alphaBarPosition, int color) {
            if (tempIndicator.getVisibility() == View.VISIBLE) {
                LogUtils.logDebug(tag, "Tempature Adjust Seekbar");
                backgroundImage.setColorFilter(ColorMatrixUtils.temperature(Color.red(color), Color.green(color), Color.blue(color)));
            }
        }
    };


    /**
     * Sends the path as "image_uri". The cropped file comes back under "cropp_path" with request
     * 393.
     */
    private void openCropActivity(final String f_path) {
        releaseAd(false);
        Intent intent = new Intent(MagicActivity.this, CropActivity.class);
        intent.putExtra("image_uri", f_path);
        if (CommonUtils.isNetworkAvailable(getActivity())) {
            startActivityForResultWithAd(getActivity(), intent, 393);
        } else {
            startActivityForResult(intent, 393);
        }
    }

    private void setGone(View view) {
        view.setVisibility(View.GONE);
    }

    /**
     * Null bitmaps are ignored. The first bitmap is not counted as a change because mainBitmap is
     * still null then; any later replacement, such as a crop, a gallery pick or a baked
     * adjustment, sets hasChanges. filteredBitmap is reset so it matches the new base.
     */
    private void setMainBitmap(final Bitmap bitmap) {
        if (bitmap != null) {
            hasChanges = hasChanges || mainBitmap != null;
            mainBitmap = bitmap;
            filteredBitmap = mainBitmap;
            backgroundImage.setImageBitmap(mainBitmap);
        }
    }

    /**
     * Sizes are truncated to int: 1001 x 751 at a scale of 0.5 gives 500 x 375. Passing true to
     * createScaledBitmap turns on bitmap filtering while resizing.
     */
    public Bitmap scaleBitmap(Bitmap bm, float scale) {
        int width = (int) (bm.getWidth() * scale);
        int height = (int) (bm.getHeight() * scale);
        return Bitmap.createScaledBitmap(bm, width, height, true);
    }

    /**
     * Wraps a bitmap in a StickerView that fills canvasView, records it in stickerViews and
     * selects it. Deleting a sticker removes it from both the list and the canvas, and selecting
     * one moves edit mode to it.
     */
    public void addSticker(final Bitmap bitmap) {
        if (bitmap != null) {
            try {
                hasChanges = true;
                final StickerView stickerView = new StickerView(this);
                stickerView.setBitmap(bitmap);
                stickerView.setOperationListener(new StickerView.OperationListener() {
                    @Override
                    public void onDeleted() {
                        stickerViews.remove(stickerView);
                        canvasView.removeView(stickerView);
                    }

                    @Override
                    public void onSelected(StickerView stickerView) {
                        currentSticker.setInEdit(false);
                        currentSticker = stickerView;
                        hasChanges = true;
                        currentSticker.setInEdit(true);
                    }
                });
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                params.addRule(RelativeLayout.CENTER_IN_PARENT);
                canvasView.addView(stickerView, params);
                stickerViews.add(stickerView);
                selectSticker(stickerView);
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        }
    }

    /**
     * Opens SharePhoto with the saved path and finishes this activity, so sharing ends the editing
     * session.
     */
    public void openSharePhoto(String f_path) {
        Intent intent = new Intent(getApplicationContext(), SharePhoto.class);
        intent.putExtra("image_uri", f_path);
        startActivity(intent);
        finish();
    }

    /**
     * From API 16 the view fades to alpha 0 over 100 ms and becomes INVISIBLE only when the
     * animation ends, so a visibility check during that time still sees VISIBLE. Older versions
     * switch at once. INVISIBLE keeps the view's layout space, unlike setGone.
     */
    public void hideView(final View v) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            v.animate().alpha(0f).setDuration(100).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    v.setVisibility(View.INVISIBLE);
                }
            });
        } else {
            v.setVisibility(View.INVISIBLE);
        }
    }

    // Bottom Menu View Setting Function
    public void hideIndicators() {
        // All six go INVISIBLE; each adjustment tap then shows exactly one.
        brightnessIndicator.setVisibility(View.INVISIBLE);
        contrastIndicator.setVisibility(View.INVISIBLE);
        exposureIndicator.setVisibility(View.INVISIBLE);
        hueIndicator.setVisibility(View.INVISIBLE);
        saturationIndicator.setVisibility(View.INVISIBLE);
        tempIndicator.setVisibility(View.INVISIBLE);
    }

    /**
     * The range depends on which indicator is visible. The five slider adjustments get 0..200
     * starting at the neutral 100, and temperature moves the color bar to position 50. With no
     * indicator visible, nothing is reset.
     */
    public void resetSeekBar() {
        if (brightnessIndicator.getVisibility() == View.VISIBLE) {
            adjustSeekBar.setMax(200);
            adjustSeekBar.setProgress(100);
        } else if (contrastIndicator.getVisibility() == View.VISIBLE) {
            adjustSeekBar.setMax(200);
            adjustSeekBar.setProgress(100);
        } else if (saturationIndicator.getVisibility() == View.VISIBLE) {
            adjustSeekBar.setMax(200);
            adjustSeekBar.setProgress(100);

        } else if (exposureIndicator.getVisibility() == View.VISIBLE) {
            adjustSeekBar.setMax(200);
            adjustSeekBar.setProgress(100);
        } else if (hueIndicator.getVisibility() == View.VISIBLE) {
            adjustSeekBar.setMax(200);
            adjustSeekBar.setProgress(100);
        } else if (tempIndicator.getVisibility() == View.VISIBLE) {
            tempSeekBar.setColorBarPosition(50);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Turns off the progress that pickImage shows before launching. Each request code reloads
        // the banner when a network is available before handling its result.
        showProgress(false);
        LogUtils.logInfo(tag, "requestCode: " + requestCode);
        LogUtils.logInfo(tag, "resultCode : " + resultCode);
        if (requestCode == 444 || requestCode == 333) {
            if (CommonUtils.isNetworkAvailable(getActivity())) {
                loadBannerAd(R.id.adLayout);
            }
            if (resultCode == Activity.RESULT_OK) {
                // The sticker and text screens both return a bitmap file path under "text_path".
                // It is decoded at full size and added as a sticker, and a file that fails to
                // decode is skipped.
                if (data != null && data.getExtras() != null && data.getExtras().containsKey("text_path")) {
                    String textCachePath = data.getStringExtra("text_path");
                    if (textCachePath != null && textCachePath.length() != 0) {
                        try {
                            Bitmap b = BitmapFactory.decodeFile(textCachePath);

                            if (b != null) {
                                LogUtils.logInfo(tag, "decodeFile getHeight is " + b.getHeight());
                                LogUtils.logInfo(tag, "decodeFile getHeight is " + b.getWidth());
                                addSticker(b);
                            }
                        } catch (Exception e) {
                            LogUtils.logException(e);
                        }
                    }
                }
            }
        } else if (requestCode == 292) {
            if (CommonUtils.isNetworkAvailable(getActivity())) {
                loadBannerAd(R.id.adLayout);
            }
            if (resultCode == Activity.RESULT_OK) {
                // For a gallery pick, FilePathResolver turns the returned content Uri into a file
                // path. Only a file that exists replaces filePath, and it is loaded without
                // rescaling; otherwise a missing-picture toast is shown.
                resetState();
                selectedFile = null;
                if (data != null && data.getData() != null) {
                    Uri tmp_fileUri = data.getData();
                    LogUtils.logInfo(tag, "tmp_fileUri : " + tmp_fileUri.getPath());
                    String selectedImagePath = FilePathResolver.getPath(getActivity(), tmp_fileUri);
                    if (selectedImagePath != null && selectedImagePath.length() != 0) {
                        LogUtils.logInfo(tag, "selectedImagePath : " + selectedImagePath);
                        selectedFile = new File(selectedImagePath);
                        LogUtils.logInfo(tag, "fileUri : " + selectedFile.getAbsolutePath());
                    }
                }
                if (selectedFile != null && selectedFile.exists()) {
                    filePath = selectedFile.getAbsolutePath();
                    LogUtils.logInfo(tag, "file_path::" + filePath);
                    loadImage(filePath, false);
                } else {
                    dialogManager.showToast(getActivity(), getString(R.string.Picture_not_exist_in_memory_card));
                }
            }
        } else if (requestCode == 393) {
            if (CommonUtils.isNetworkAvailable(getActivity())) {
                loadBannerAd(R.id.adLayout);
            }
            if (resultCode == Activity.RESULT_OK) {
                // A crop result replaces filePath and is loaded scaled to the display width, like
                // the first load.
                if (data != null && data.getExtras() != null && data.getExtras().containsKey("cropp_path")) {
                    String cropp_path = data.getStringExtra("cropp_path");
                    if (cropp_path != null && cropp_path.length() != 0) {
                        filePath = cropp_path;
                        loadImage(cropp_path, true);
                    }
                }
            }
        }
    }

    /**
     * Keeps the currentSticker reference and only clears its edit state.
     */
    public void deselectSticker() {
        if (currentSticker != null) {
            currentSticker.setInEdit(false);
        }
    }

    /**
     * Any earlier dialog is removed first. Save runs SaveFilesTask with finishAfterSave set, so a
     * successful save closes the activity without sharing. Discard finishes without saving.
     */
    public void showSaveDialog() {
        try {
            dismissSaveDialog();
            AlertDialog.Builder builder = new AlertDialog.Builder(CommonUtils.createDialogThemeWrapper(getActivity()));
            builder.setTitle(R.string.save_changes);
            builder.setMessage(R.string.save_changes_msg);
            builder.setCancelable(true);
            builder.setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        SaveFilesTask task = new SaveFilesTask(true, true);
                        task.execute(mainFrame);
                    } catch (Exception e) {
                        LogUtils.logException(e);
                    }
                }
            });
            builder.setNegativeButton(R.string.discard, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        getActivity().finish();
                    } catch (Exception e) {
                        LogUtils.logException(e);
                    }
                }
            });
            saveDialog = builder.create();
            saveDialog.show();
            // The positive button takes the color stored under "APP_COLOR_THEME", with a fallback
            // string. Button colors are set after show() because AlertDialog creates its buttons
            // when it is shown. If the stored string is malformed, parseColor throws and the catch
            // below logs it.
            int primaryColor = Color.parseColor(CommonUtils.getStringPreference(getActivity(), "APP_COLOR_THEME", "#424242"));
            saveDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.txt_light_gray));
            saveDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(primaryColor);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * Back first closes an open effects strip. Only a later press reaches the save prompt or the
     * default finish.
     */
    @Override
    public void onBackPressed() {
        if (effectsLayout.getVisibility() == View.VISIBLE) {
            hideView(effectsLayout);
        } else {
            if (hasChanges) {
                deselectSticker();
                showSaveDialog();
            } else {
                super.onBackPressed();
            }
        }
    }

    /**
     * The order matters: filePath is read from the "image_uri" extra, and imageLoader, the
     * receiver and the GPU filter objects are set up before initViews, whose last step loads
     * filePath.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_magic);
        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey("image_uri")) {
            filePath = getIntent().getExtras().getString("image_uri");
        } else {
            finish();
        }
        initImageLoader();
        registerUpdateReceiver();
        lookupFilter = new GPUImageLookupFilter();
        gpuImage = new GPUImage(getActivity());
        initViews();
    }

    /**
     * Releases ads and unregisters the local receiver before the superclass teardown. Errors are
     * only logged, so super.onDestroy is reached.
     */
    @Override
    public void onDestroy() {
        try {
            releaseAd(true);
            unregisterUpdateReceiver();
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        super.onDestroy();
    }

    /**
     * Mirror of hideView: the view fades to alpha 1 but is set VISIBLE only when the 100 ms
     * animation ends. It also restores the alpha that hideView left at 0, which a plain
     * setVisibility call would not.
     */
    public void showView(final View v) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            v.animate().alpha(1f).setDuration(100).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    v.setVisibility(View.VISIBLE);
                }
            });
        } else {
            v.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Requests any image through ACTION_PICK under request 292. Progress is shown here and turned
     * off in onActivityResult.
     */
    public void pickImage() {
        try {
            releaseAd(false);
            showProgress(true);
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_PICK);
            intent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

            if (CommonUtils.isNetworkAvailable(getActivity())) {
                startActivityForResultWithAd(getActivity(), intent, 292);
            } else {
                startActivityForResult(intent, 292);
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * Crop is offered only for a path that exists on disk; otherwise the same missing-picture
     * toast as a failed pick appears.
     */
    public void cropSelectedImage() {
        if (filePath != null && new File(filePath).exists()) {
            LogUtils.logInfo(tag, "file_path::" + filePath);
            openCropActivity(filePath);
        } else {
            dialogManager.showToast(getActivity(), getString(R.string.Picture_not_exist_in_memory_card));
        }
    }

    /**
     * Renders one filter choice from mainBitmap on a background thread; index 0 returns mainBitmap
     * itself. Example: position 5 loads drawable lookup4 as the lookup table and applies it to
     * mainBitmap. The result only changes what backgroundImage shows, and mainBitmap stays as it
     * was.
     */
    private class FilterTask extends AsyncTask<Void, Integer, Bitmap> {
        int filterIndex = 1;

        public FilterTask(int index) {
            filterIndex = index;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress(true);
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            try {
                if (filterIndex == 0) {
                    filteredBitmap = mainBitmap;
                } else {
                    // filter N uses the lookup table drawable "lookup" + (N - 1)
                    lookupFilter.setBitmap(BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("lookup" + (filterIndex - 1), "drawable", getPackageName())));
                    gpuImage.setImage(mainBitmap);
                    gpuImage.setFilter(lookupFilter);
                    filteredBitmap = gpuImage.getBitmapWithFilterApplied();
                }
            } catch (Exception e) {
                LogUtils.logException(e);
            }
            // If an exception is thrown, the previous filteredBitmap is returned and shown
            // instead.
            return filteredBitmap;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            showProgress(false);
            if (result != null) {
                backgroundImage.setImageBitmap(result);
            }
        }
    }

    /**
     * Captures the given layout (mainFrame at both call sites) to a bitmap and saves it in the
     * background, then finishes or shares on the main thread. With both flags true it behaves like
     * finishAfterSave alone, because finishing is checked first.
     */
    private class SaveFilesTask extends AsyncTask<RelativeLayout, Integer, String> {

        final boolean shareAfterSave;
        final boolean finishAfterSave;

        public SaveFilesTask(boolean shareAfterSave, boolean finishAfterSave) {
            this.shareAfterSave = shareAfterSave;
            this.finishAfterSave = finishAfterSave;
        }

        @Override
        protected String doInBackground(RelativeLayout... layout) {
            String path = null;
            try {
                // A null capture skips the save and returns null, which onPostExecute reports as a
                // failure.
                Bitmap bitmap = CommonUtils.captureRelativeLayout(layout[0]);
                if (bitmap != null) {
                    path = CommonUtils.savePicture(getActivity(), bitmap, saveFileName, saveQuality, saveFormat);
                }
            } catch (Exception e) {
                LogUtils.logError(getActivity(), "SaveFilesTask", e);
            }
            return path;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress(true);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                showProgress(false);
                // Success means a non-empty path. hasChanges is cleared before leaving, so no save
                // prompt follows.
                if (result != null && result.length() != 0) {
                    hasChanges = false;
                    if (finishAfterSave) {
                        getActivity().finish();
                    } else {
                        if (shareAfterSave) {
                            openSharePhoto(result);
                        }
                    }
                } else {
                    Toast.makeText(getActivity(), R.string.failed_to_save, Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                Toast.makeText(getActivity(), R.string.failed_to_save, Toast.LENGTH_SHORT).show();
                LogUtils.logException(e);
            }
        }
    }

    /**
     * Parses the package name plus ".SPLASH_DATA" extra into a ServerResponse with Gson. Status 1
     * or 2 clears the service-unavailable flag, stores whether ads are removed, and can show an
     * update dialog. Status 3 sets the flag and shows the no-service message. Any other status
     * changes nothing.
     */
    private class UpdateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtils.logInfo(tag, "UpdateAppData UPDATE_ACTION Call:" + intent.getAction());
            if (intent.getAction().equals(getActivity().getPackageName() + ".UPDATE_ACTION")) {
                LogUtils.logInfo(tag, "UpdateAppData UPDATE_ACTION Call:");
                Bundle bundle = intent.getExtras();
                if (bundle != null && bundle.containsKey(getActivity().getPackageName() + ".SPLASH_DATA")) {
                    String jsonData = bundle.getString(getActivity().getPackageName() + ".SPLASH_DATA");
                    if (jsonData != null && jsonData.length() > 0) {
                        LogUtils.logInfo(tag, "UpdateAppData response:" + jsonData);
                        Type listType = new TypeToken<ServerResponse>() {
                        }.getType();
                        Gson gson = new Gson();
                        ServerResponse result = gson.fromJson(jsonData, listType);
                        // Example: statusCode 2, disabledAd 0, isUpdate 1 and currentAppVersion 12
                        // with an installed version code of 10 store ADS_REMOVED as false and show
                        // the update dialog. With disabledAd 1, removeAds is also called.
                        if (result != null && (result.statusCode == 1 || result.statusCode == 2)) {
                            CommonUtils.setBooleanPreference(getActivity(), AppConstants.SERVICE_UNAVAILABLE, false);
                            if (result.disabledAd == 1) {
                                CommonUtils.setBooleanPreference(getActivity(), AppConstants.ADS_REMOVED, true);
                                removeAds();
                            } else {
                                CommonUtils.setBooleanPreference(getActivity(), AppConstants.ADS_REMOVED, false);
                            }
                            if (result.metaValues != null && (result.metaValues.isUpdate == 1 || result.metaValues.isUpdate == 2)) {
                                int currentVersion = CommonUtils.getAppVersionCode(getActivity());
                                if (result.metaValues.currentAppVersion > currentVersion) {
                                    dialogManager.showUpdateDialog(getActivity(), result.metaValues.isUpdate, result.metaValues.updateAppUrl);
                                }
                            }
                        } else if (result != null && result.statusCode == 3) {
                            CommonUtils.setBooleanPreference(getActivity(), AppConstants.SERVICE_UNAVAILABLE, true);
                            dialogManager.showMessageDialog(getActivity(), getString(R.string.no_service_available), false, true);
                        }
                    }
                }
            }
        }
    }
}
