/*
 * Shows the photos returned by CommonUtils.getSavedPhotos nine at a time in a fixed set of image
 * slots, with next and previous controls to move between pages. loadFrames fills the shared frames
 * list on the UI thread, and changePage turns a mode into a new pageIndex, clears every slot with
 * resetPage, and refills the slots with loadPageImages through Universal Image Loader. Each slot
 * keeps its LocalFile as the view tag, so a tap can turn the slot into an absolute position and
 * open ImageViewsActivity. When that viewer returns, the list is reloaded and the page steps back
 * if it no longer has any photos.
 */
package com.galridex.camera.masksnap.Activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.google.gson.Gson;
import com.galridex.camera.masksnap.R;
import com.galridex.camera.masksnap.CommonDataUtils.stickerview.StaticUitls.AppConstants;
import com.galridex.camera.masksnap.CommonDataUtils.stickerview.StaticUitls.LogUtils;
import com.galridex.camera.masksnap.CommonDataUtils.stickerview.StaticUitls.CommonUtils;
import com.galridex.camera.masksnap.CommonDataUtils.stickerview.dialog.AlertDialogManager;
import com.galridex.camera.masksnap.CommonDataUtils.stickerview.uri.ImageUriBuilder;
import com.galridex.camera.masksnap.CommonDataUtils.stickerview.model.LocalFile;

import java.util.ArrayList;

/**
 * Methods called here but not defined here, such as hasStoragePermissions,
 * requestStoragePermissions, onPageChanged, afterPageChanged, getContextActivity, the ad helpers
 * and toggleLoadingIndicator, are inherited from LocalBaseActivity or a class above it.
 */
public class MyWorksActivity extends LocalBaseActivity {



    /**
     * Log tag for every LogUtils call in this activity; getSimpleName gives the runtime class
     * name, so a subclass would log under its own name.
     */
    private String tag = getClass().getSimpleName();

    private AlertDialogManager dialogManager = new AlertDialogManager();

    /**
     * Created with the no-argument constructor while the activity is being built, so it posts to
     * the looper of the thread that creates activities, the UI thread. The runnables in loadFrames
     * therefore run there, after the current callback has returned.
     */
    private Handler photoHandler = new Handler();
    /**
     * All saved photos in the order getSavedPhotos returns them; a page index and a slot offset
     * together select an entry. loadFrames replaces its contents, and the paging logic and the
     * slot tags both read it.
     */
    private ArrayList<LocalFile> frames = new ArrayList<LocalFile>();

    /**
     * Message shown in place of the grid when frames is empty; updateEmptyView toggles it.
     */
    private TextView noMediaText;
    /**
     * Shows the one-based page number, pageIndex + 1, each time loadPageImages runs.
     */
    private TextView pageText;

    /**
     * Nine photo slots. Slot k shows frames[pageIndex * pageSize + (k - 1)] and keeps that
     * LocalFile as its tag, so the slot order here must match the offsets used in
     * photoClickListener and loadPageImages.
     */
    private ImageView imageView01;
    private ImageView imageView02;
    private ImageView imageView03;
    private ImageView imageView04;
    private ImageView imageView05;
    private ImageView imageView06;
    private ImageView imageView07;
    private ImageView imageView08;
    private ImageView imageView09;


    private ImageView previousImage;
    private ImageView nextImage;

    /**
     * Each bar is paired with the image slot of the same number. It is shown while that slot loads
     * and hidden when the load finishes, fails or is cancelled.
     */
    private ProgressBar progressBar01;
    private ProgressBar progressBar02;
    private ProgressBar progressBar03;
    private ProgressBar progressBar04;
    private ProgressBar progressBar05;
    private ProgressBar progressBar06;
    private ProgressBar progressBar07;
    private ProgressBar progressBar08;
    private ProgressBar progressBar09;

    /**
     * Tap targets for paging; both are routed to pageClickListener, which tells them apart by
     * identity.
     */
    private FrameLayout previousFrame;
    private FrameLayout nextFrame;


    /**
     * Handles a tap on any of the nine slots and opens the viewer at that photo's position in the
     * full list.
     */
    View.OnClickListener photoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            boolean permissionRequested = false;
            // Without storage permission the tap only asks for it and then ends, so the user has
            // to tap again after granting it.
            if (!hasStoragePermissions()) {
                permissionRequested = true;
                requestStoragePermissions(AppConstants.STORAGE_PERMISSION_REQUEST);
            }
            if (!permissionRequested) {
                // The tag is set by loadPageImages and cleared by resetPage. A slot past the end
                // of the last page keeps a null tag, so tapping it only logs.
                LocalFile localFile = (LocalFile) view.getTag();
                if (localFile != null) {

                    // Exactly one of the comparisons below matches, and it adds the slot offset to
                    // the first index of the page. For example, pageIndex 2 with imageView04 gives
                    // 2 * 9 + 3 = 21.
                    int start = pageIndex * pageSize;
                    start = view == imageView01 ? start + 0 : start;
                    start = view == imageView02 ? start + 1 : start;
                    start = view == imageView03 ? start + 2 : start;
                    start = view == imageView04 ? start + 3 : start;
                    start = view == imageView05 ? start + 4 : start;
                    start = view == imageView06 ? start + 5 : start;
                    start = view == imageView07 ? start + 6 : start;
                    start = view == imageView08 ? start + 7 : start;
                    start = view == imageView09 ? start + 8 : start;
                    // The position counts from zero across the whole frames list, not within the
                    // page.
                    openViewer(localFile, start);

                } else {
                    LogUtils.logInfo(tag, "No photo");
                }
            }
        }
    };

    /**
     * Moves one page forward or back, but only while the current page has a valid next or previous
     * page. Whichever branch runs, onPageChanged and afterPageChanged are called afterwards.
     */
    View.OnClickListener pageClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            // totalImages stays 0 until loadPageImages has seen a non-empty list, so before that
            // the buttons only log.
            if (totalImages != 0) {
                if (view == nextFrame) {
                    LogUtils.logInfo(tag, "page number:" + (totalImages / pageSize));
                    // Integer division gives the highest possible page index. With 20 photos, 20 /
                    // 9 = 2, so pages 0, 1 and 2 exist, and a tap on next at page 2 does not move.
                    if (pageIndex == (totalImages / pageSize)) {
                        tintNextDisabled();
                        onPageChanged();
                        afterPageChanged();
                    } else {
                        // This covers a count that divides evenly. With 18 photos, 18 / 9 = 2, but
                        // at pageIndex 1 the next page would start at index 18 == size and would
                        // be empty, so the page does not change.
                        int start = (pageIndex + 1) * pageSize;
                        if (frames.size() == start) {
                            tintNextDisabled();
                            onPageChanged();
                            afterPageChanged();
                        } else {
                            tintNextEnabled();
                            tintPreviousEnabled();
                            // The tint calls come first and changePage(1) moves the page.
                            // onPageChanged and afterPageChanged then run after the new page's
                            // loads have been requested.
                            changePage(1);
                            onPageChanged();
                            afterPageChanged();
                        }
                    }
                } else if (view == previousFrame) {
                    // Page 0 has no previous page, so only the tint and the page callbacks run.
                    if (pageIndex == 0) {
                        tintPreviousDisabled();
                        onPageChanged();
                        afterPageChanged();
                    } else {
                        tintNextEnabled();
                        tintPreviousEnabled();
                        // A mode of -1 makes changePage lower pageIndex by one, clear all slots
                        // and reload them for the new page.
                        changePage(-1);
                        onPageChanged();
                        afterPageChanged();
                    }
                }
            } else {
                LogUtils.logInfo(tag, "total page is " + totalImages);
            }
        }
    };

    // The tint helpers only parse their color; no view is recolored.
    private void tintNextDisabled() {
        Color.parseColor("#4D4D4D");
    }

    private void tintNextEnabled() {
        Color.parseColor("#424242");
    }

    private void tintPreviousDisabled() {
        Color.parseColor("#4D4D4D");
    }

    private void tintPreviousEnabled() {
        Color.parseColor("#424242");
    }

    /**
     * Must stay 9 to match the nine slots and the fixed offsets 0 through 8 used in
     * photoClickListener and loadPageImages.
     */
    private int pageSize = 9;
    /**
     * Zero-based index of the page shown. Only changePage modifies it, through modes 1, -1 and 0.
     */
    private int pageIndex = 0;
    /**
     * Copied from frames.size() in loadPageImages only when the list is non-empty, so an empty
     * reload leaves the previous count in place. It is used for the page limits and is passed to
     * the viewer as "total".
     */
    private int totalImages = 0;

    /**
     * Fills the nine slots for pageIndex. It expects resetPage to have run first, because a slot
     * past the end of the list is neither tagged nor loaded here. For example, 20 photos on page 2
     * start at index 18, so only slots 1 and 2 are filled.
     */
    private void loadPageImages() {


        int size = frames.size();

        // With an empty list nothing is touched, including totalImages and pageText;
        // updateEmptyView shows the empty message instead.
        if (size > 0) {
            totalImages = size;
            LogUtils.logInfo(tag, "total images :" + totalImages);
            pageText.setText("" + (pageIndex + 1));
            int start = pageSize * pageIndex;
            updateNavigationColors();

            // The size check keeps the get call in range on a partial last page; each later block
            // does the same with its own offset.
            if (frames != null && frames.size() > start) {
                // The tag is set before the load starts, so the slot can be tapped while its image
                // is still loading.
                imageView01.setTag(frames.get(start));
                imageLoader.displayImage(

                        ImageUriBuilder.getFileUri(getContextActivity(), frames.get(start)), imageView01, new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String s, View view) {
                                setProgress01Visible(true);
                            }

                            @Override
                            public void onLoadingFailed(String s, View view, com.nostra13.universalimageloader.core.assist.FailReason b) {
                                setProgress01Visible(false);
                                // The retry reads frames at the moment of failure through the
                                // captured start index, not at the moment the first request was
                                // made.
                                imageLoader.displayImage(ImageUriBuilder.getFileUri(getContextActivity(), frames.get(start)), imageView01);
                            }

                            @Override
                            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                                setProgress01Visible(false);
                            }

                            @Override
                            public void onLoadingCancelled(String s, View view) {
                                setProgress01Visible(false);
                            }
                        });
            }

            // Slots 2 through 9 repeat the slot 1 pattern with offsets 1 to 8, each driving its
            // own progress bar.
            if (frames != null && frames.size() > start + 1) {
                imageView02.setTag(frames.get(start + 1));
                imageLoader.displayImage(
                        ImageUriBuilder.getFileUri(getContextActivity(), frames.get(start + 1)), imageView02, new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String s, View view) {
                                setProgress02Visible(true);
                            }

                            @Override
                            public void onLoadingFailed(String s, View view, com.nostra13.universalimageloader.core.assist.FailReason b) {
                                setProgress02Visible(false);
                                imageLoader.displayImage(ImageUriBuilder.getFileUri(getContextActivity(), frames.get(start + 1)), imageView02);
                            }

                            @Override
                            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                                setProgress02Visible(false);
                            }

                            @Override
                            public void onLoadingCancelled(String s, View view) {
                                setProgress02Visible(false);
                            }
                        });
            }


            if (frames != null && frames.size() > start + 2) {
                imageView03.setTag(frames.get(start + 2));
                imageLoader.displayImage(
                        ImageUriBuilder.getFileUri(getContextActivity(), frames.get(start + 2)), imageView03, new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String s, View view) {
                                setProgress03Visible(true);
                            }

                            @Override
                            public void onLoadingFailed(String s, View view, com.nostra13.universalimageloader.core.assist.FailReason b) {
                                setProgress03Visible(false);
                                imageLoader.displayImage(ImageUriBuilder.getFileUri(getContextActivity(), frames.get(start + 2)), imageView03);
                            }

                            @Override
                            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                                setProgress03Visible(false);
                            }

                            @Override
                            public void onLoadingCancelled(String s, View view) {
                                setProgress03Visible(false);
                            }
                        });
            }

            if (frames != null && frames.size() > start + 3) {
                imageView04.setTag(frames.get(start + 3));
                imageLoader.displayImage(
                        ImageUriBuilder.getFileUri(getContextActivity(), frames.get(start + 3)), imageView04, new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String s, View view) {
                                setProgress04Visible(true);
                            }

                            @Override
                            public void onLoadingFailed(String s, View view, com.nostra13.universalimageloader.core.assist.FailReason b) {
                                setProgress04Visible(false);
                                imageLoader.displayImage(ImageUriBuilder.getFileUri(getContextActivity(), frames.get(start + 3)), imageView04);
                            }

                            @Override
                            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                                setProgress04Visible(false);
                            }

                            @Override
                            public void onLoadingCancelled(String s, View view) {
                                setProgress04Visible(false);
                            }
                        });
            }

            if (frames != null && frames.size() > start + 4) {
                imageView05.setTag(frames.get(start + 4));
                imageLoader.displayImage(
                        ImageUriBuilder.getFileUri(getContextActivity(), frames.get(start + 4)), imageView05, new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String s, View view) {
                                setProgress05Visible(true);
                            }

                            @Override
                            public void onLoadingFailed(String s, View view, com.nostra13.universalimageloader.core.assist.FailReason b) {
                                setProgress05Visible(false);
                                imageLoader.displayImage(ImageUriBuilder.getFileUri(getContextActivity(), frames.get(start + 4)), imageView05);
                            }

                            @Override
                            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                                setProgress05Visible(false);
                            }

                            @Override
                            public void onLoadingCancelled(String s, View view) {
                                setProgress05Visible(false);
                            }
                        });
            }

            if (frames != null && frames.size() > start + 5) {
                imageView06.setTag(frames.get(start + 5));
                imageLoader.displayImage(
                        ImageUriBuilder.getFileUri(getContextActivity(), frames.get(start + 5)), imageView06, new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String s, View view) {
                                setProgress06Visible(true);
                            }

                            @Override
                            public void onLoadingFailed(String s, View view, com.nostra13.universalimageloader.core.assist.FailReason b) {
                                setProgress06Visible(false);
                                imageLoader.displayImage(ImageUriBuilder.getFileUri(getContextActivity(), frames.get(start + 5)), imageView06);
                            }

                            @Override
                            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                                setProgress06Visible(false);
                            }

                            @Override
                            public void onLoadingCancelled(String s, View view) {
                                setProgress06Visible(false);
                            }
                        });
            }

            if (frames != null && frames.size() > start + 6) {
                imageView07.setTag(frames.get(start + 6));
                imageLoader.displayImage(
                        ImageUriBuilder.getFileUri(getContextActivity(), frames.get(start + 6)), imageView07, new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String s, View view) {
                                setProgress07Visible(true);
                            }

                            @Override
                            public void onLoadingFailed(String s, View view, com.nostra13.universalimageloader.core.assist.FailReason b) {
                                setProgress07Visible(false);
                                imageLoader.displayImage(ImageUriBuilder.getFileUri(getContextActivity(), frames.get(start + 6)), imageView07);
                            }

                            @Override
                            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                                setProgress07Visible(false);
                            }

                            @Override
                            public void onLoadingCancelled(String s, View view) {
                                setProgress07Visible(false);
                            }
                        });
            }

            if (frames != null && frames.size() > start + 7) {
                imageView08.setTag(frames.get(start + 7));
                imageLoader.displayImage(
                        ImageUriBuilder.getFileUri(getContextActivity(), frames.get(start + 7)), imageView08, new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String s, View view) {
                                setProgress08Visible(true);
                            }

                            @Override
                            public void onLoadingFailed(String s, View view, com.nostra13.universalimageloader.core.assist.FailReason b) {
                                setProgress08Visible(false);
                                imageLoader.displayImage(ImageUriBuilder.getFileUri(getContextActivity(), frames.get(start + 7)), imageView08);
                            }

                            @Override
                            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                                setProgress08Visible(false);
                            }

                            @Override
                            public void onLoadingCancelled(String s, View view) {
                                setProgress08Visible(false);
                            }
                        });
            }

            if (frames != null && frames.size() > start + 8) {
                imageView09.setTag(frames.get(start + 8));
                imageLoader.displayImage(
                        ImageUriBuilder.getFileUri(getContextActivity(), frames.get(start + 8)), imageView09, new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String s, View view) {
                                setProgress09Visible(true);
                            }

                            @Override
                            public void onLoadingFailed(String s, View view, com.nostra13.universalimageloader.core.assist.FailReason b) {
                                setProgress09Visible(false);
                                imageLoader.displayImage(ImageUriBuilder.getFileUri(getContextActivity(), frames.get(start + 8)), imageView09);
                            }

                            @Override
                            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                                setProgress09Visible(false);
                            }

                            @Override
                            public void onLoadingCancelled(String s, View view) {
                                setProgress09Visible(false);
                            }
                        });
            }
        }
    }

    /**
     * Brings every slot back to an empty, untagged state before a page is drawn, so no picture or
     * LocalFile from the previous page remains. It also cancels pending loads and hides all
     * spinners.
     */
    private void resetPage() {
        try {
            if (imageView01 != null) {
                imageView01.invalidate();
                imageView01.setImageBitmap(null);
                // The transparent drawable replaces the cleared bitmap, so an empty slot shows
                // nothing.
                imageView01.setImageResource(R.drawable.transperent_full);
                // With the tag cleared, photoClickListener treats the slot as empty until
                // loadPageImages sets it again.
                imageView01.setTag(null);
                // Cancels any load still pending for this view, so an image from the previous page
                // cannot arrive after the slot has been reused.
                imageLoader.cancelDisplayTask(imageView01);
            }
            if (imageView02 != null) {
                imageView02.invalidate();
                imageView02.setImageBitmap(null);
                imageView02.setImageResource(R.drawable.transperent_full);
                imageView02.setTag(null);
                imageLoader.cancelDisplayTask(imageView02);
            }
            if (imageView03 != null) {
                imageView03.invalidate();
                imageView03.setImageBitmap(null);
                imageView03.setImageResource(R.drawable.transperent_full);
                imageView03.setTag(null);
                imageLoader.cancelDisplayTask(imageView03);
            }
            if (imageView04 != null) {
                imageView04.invalidate();
                imageView04.setImageBitmap(null);
                imageView04.setImageResource(R.drawable.transperent_full);
                imageView04.setTag(null);
                imageLoader.cancelDisplayTask(imageView04);
            }
            if (imageView05 != null) {
                imageView05.invalidate();
                imageView05.setImageBitmap(null);
                imageView05.setImageResource(R.drawable.transperent_full);
                imageView05.setTag(null);
                imageLoader.cancelDisplayTask(imageView05);
            }
            if (imageView06 != null) {
                imageView06.invalidate();
                imageView06.setImageBitmap(null);
                imageView06.setImageResource(R.drawable.transperent_full);
                imageView06.setTag(null);
                imageLoader.cancelDisplayTask(imageView06);
            }
            if (imageView07 != null) {
                imageView07.invalidate();
                imageView07.setImageBitmap(null);
                imageView07.setImageResource(R.drawable.transperent_full);
                imageView07.setTag(null);
                imageLoader.cancelDisplayTask(imageView07);
            }
            if (imageView08 != null) {
                imageView08.invalidate();
                imageView08.setImageBitmap(null);
                imageView08.setImageResource(R.drawable.transperent_full);
                imageView08.setTag(null);
                imageLoader.cancelDisplayTask(imageView08);
            }
            if (imageView09 != null) {
                imageView09.invalidate();
                imageView09.setImageBitmap(null);
                imageView09.setImageResource(R.drawable.transperent_full);
                imageView09.setTag(null);
                imageLoader.cancelDisplayTask(imageView09);
            }
            // The null checks let this run before initViews has assigned the views, and again from
            // onDestroy.
            if (progressBar01 != null) {
                setProgress01Visible(false);
            }
            if (progressBar02 != null) {
                setProgress02Visible(false);
            }
            if (progressBar03 != null) {
                setProgress03Visible(false);
            }
            if (progressBar04 != null) {
                setProgress04Visible(false);
            }
            if (progressBar05 != null) {
                setProgress05Visible(false);
            }
            if (progressBar06 != null) {
                setProgress06Visible(false);
            }
            if (progressBar07 != null) {
                setProgress07Visible(false);
            }
            if (progressBar08 != null) {
                setProgress08Visible(false);
            }
            if (progressBar09 != null) {
                setProgress09Visible(false);
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * Opens ImageViewsActivity for one photo, passing the tapped LocalFile and its position within
     * the full list.
     */
    private void openViewer(LocalFile localFile, int position) {

        try {
            Gson gson = new Gson();

            // Gson serializes the LocalFile's fields to JSON, which is passed as a string extra;
            // the viewer has to parse it with a matching model.
            String data = gson.toJson(localFile);
            LogUtils.logInfo(tag, "FrameCategory::" + data);
            Intent intent = new Intent(MyWorksActivity.this, ImageViewsActivity.class);
            // Both numbers are sent as strings rather than ints, so the receiver must read them
            // with getStringExtra and parse them.
            intent.putExtra("start", "" + position);
            intent.putExtra("total", "" + totalImages);
            intent.putExtra("FrameCategory", data);
            // Request code 555 is the one onActivityResult checks before reloading the list.
            startActivityForResult(intent, 555);

        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * Shared loader used by loadPageImages and resetPage; it is assigned in initImageLoader and
     * stays null if that fails.
     */
    ImageLoader imageLoader;

    /**
     * ImageLoader.getInstance returns the process-wide singleton. Any exception is logged, leaving
     * imageLoader null.
     */
    private void initImageLoader() {
        try {

            imageLoader = ImageLoader.getInstance();


        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * Binds the views and listeners and hides the message, page label and spinners. It then tints
     * the spinners and schedules the first load, so it must run after setContentView, because
     * findViewById needs the layout.
     */
    private void initViews() {
        noMediaText = (TextView) findViewById(R.id.imgNoMedia);
        noMediaText.setBackgroundResource(R.drawable.bg_white);

        noMediaText.setText(R.string.no_download);

        // Stays hidden until updateEmptyView finds an empty list.
        noMediaText.setVisibility(View.GONE);


        pageText = (TextView) findViewById(R.id.txt_page);
        // INVISIBLE keeps the label's space in the layout; nothing in this class makes it visible
        // again.
        pageText.setVisibility(View.INVISIBLE);

        nextImage = (ImageView) findViewById(R.id.img_next);
        nextFrame = (FrameLayout) findViewById(R.id.frm_next);
        nextFrame.setOnClickListener(pageClickListener);

        previousImage = (ImageView) findViewById(R.id.img_previous);
        previousFrame = (FrameLayout) findViewById(R.id.frm_previous);
        previousFrame.setOnClickListener(pageClickListener);


        imageView01 = (ImageView) findViewById(R.id.image01);
        imageView01.setOnClickListener(photoClickListener);

        imageView02 = (ImageView) findViewById(R.id.image02);
        imageView02.setOnClickListener(photoClickListener);

        imageView03 = (ImageView) findViewById(R.id.image03);
        imageView03.setOnClickListener(photoClickListener);

        imageView04 = (ImageView) findViewById(R.id.image04);
        imageView04.setOnClickListener(photoClickListener);

        imageView05 = (ImageView) findViewById(R.id.image05);
        imageView05.setOnClickListener(photoClickListener);

        imageView06 = (ImageView) findViewById(R.id.image06);
        imageView06.setOnClickListener(photoClickListener);

        imageView07 = (ImageView) findViewById(R.id.image07);
        imageView07.setOnClickListener(photoClickListener);

        imageView08 = (ImageView) findViewById(R.id.image08);
        imageView08.setOnClickListener(photoClickListener);

        imageView09 = (ImageView) findViewById(R.id.image09);
        imageView09.setOnClickListener(photoClickListener);

        progressBar01 = (ProgressBar) findViewById(R.id.progressBar01);
        progressBar01.setVisibility(View.GONE);

        progressBar02 = (ProgressBar) findViewById(R.id.progressBar02);
        progressBar02.setVisibility(View.GONE);

        progressBar03 = (ProgressBar) findViewById(R.id.progressBar03);
        progressBar03.setVisibility(View.GONE);

        progressBar04 = (ProgressBar) findViewById(R.id.progressBar04);
        progressBar04.setVisibility(View.GONE);

        progressBar05 = (ProgressBar) findViewById(R.id.progressBar05);
        progressBar05.setVisibility(View.GONE);

        progressBar06 = (ProgressBar) findViewById(R.id.progressBar06);
        progressBar06.setVisibility(View.GONE);

        progressBar07 = (ProgressBar) findViewById(R.id.progressBar07);
        progressBar07.setVisibility(View.GONE);

        progressBar08 = (ProgressBar) findViewById(R.id.progressBar08);
        progressBar08.setVisibility(View.GONE);

        progressBar09 = (ProgressBar) findViewById(R.id.progressBar09);
        progressBar09.setVisibility(View.GONE);

        // This comes after every progress bar has been bound, since tintProgressBars uses all nine
        // without null checks.
        tintProgressBars();
        // Mode -2 matches no branch in changePage, so pageIndex keeps its value, 0 at startup, and
        // the page is only cleared and filled.
        loadFrames(-2);


    }

    /**
     * Shows the empty message only for an empty list and hides it otherwise; the visibility checks
     * skip setting a state the view already has.
     */
    private void updateEmptyView() {
        if (frames != null && frames.isEmpty()) {
            if (noMediaText.getVisibility() == View.GONE) {
                noMediaText.setVisibility(View.VISIBLE);
            }
            tintPreviousDisabled();
            tintNextDisabled();
        } else {
            if (noMediaText.getVisibility() == View.VISIBLE) {
                noMediaText.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Runs on each page load and applies the tints for the first and last page. With 9 photos, 9 /
     * 9 = 1, so page 0 does not count as the last page here.
     */
    private void updateNavigationColors() {
        if (pageIndex == (totalImages / pageSize)) {
            tintNextDisabled();

        }
        if (pageIndex == 0) {
            tintPreviousDisabled();

        }

    }

    /**
     * Reloads the saved photos and redraws using the given changePage mode. The work is posted
     * rather than run directly, so callers like initViews return first.
     */
    public void loadFrames(final int mode) {

        photoHandler.post(new Runnable() {
            @Override
            public void run() {

                // The list is cleared even when permission is missing, so the grid then shows the
                // empty state rather than stale entries.
                frames.clear();

                if (hasStoragePermissions()) {
                    // getSavedPhotos runs on the UI thread here, because photoHandler is bound to
                    // that thread.
                    frames.addAll(CommonUtils.getSavedPhotos());
                    // changePage runs only when photos could be read; without permission the slots
                    // keep whatever they showed before.
                    changePage(mode);
                }

                // Runs after changePage in both cases, so the empty message reflects the list that
                // was just loaded.
                updateEmptyView();
            }
        });
    }

    // mode: 1 next page, -1 previous page, 0 first page, 2 step back if the current page is now empty
    public void changePage(int mode) {
        // Exceptions anywhere in the page change are logged and swallowed, so pageIndex may
        // already have changed even if loading failed.
        try {
            // Clears all slots before pageIndex changes, so no old images, tags or pending loads
            // survive on the new page.
            resetPage();
            if (mode == 1) {
                pageIndex = pageIndex + 1;
            } else if (mode == -1) {
                pageIndex = pageIndex - 1;
            } else if (mode == 0) {
                pageIndex = 0;
            } else if (mode == 2) {
                // Used after the viewer returns, when photos may have been removed. For example,
                // pageIndex 1 starts at 9; if only 9 photos remain, 9 > 9 fails and the page steps
                // back.
                if (frames != null && frames.size() > 0) {
                    int start = pageIndex * pageSize;
                    LogUtils.logInfo(tag, "frameData.size():" + frames.size());
                    LogUtils.logInfo(tag, "start:" + start);
                    if (frames.size() > start) {
                        LogUtils.logInfo(tag, "No Need previous click");
                    } else {
                        LogUtils.logInfo(tag, "Need previous click");
                        // The click goes through pageClickListener, which itself calls
                        // changePage(-1) and the page callbacks. This outer call then continues to
                        // loadPageImages for the lowered pageIndex.
                        previousFrame.performClick();
                    }
                }
            }
            // Runs for every mode, including the ones that match no branch, such as -2.
            loadPageImages();
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * GONE removes the bar from layout rather than leaving blank space; the other numbered setters
     * behave the same way for their own bar.
     */
    public void setProgress01Visible(boolean isVisible) {
        if (isVisible) {
            progressBar01.setVisibility(View.VISIBLE);
        } else {
            progressBar01.setVisibility(View.GONE);
        }

    }

    public void setProgress02Visible(boolean isVisible) {
        if (isVisible) {
            progressBar02.setVisibility(View.VISIBLE);
        } else {
            progressBar02.setVisibility(View.GONE);
        }

    }

    public void setProgress03Visible(boolean isVisible) {
        if (isVisible) {
            progressBar03.setVisibility(View.VISIBLE);
        } else {
            progressBar03.setVisibility(View.GONE);
        }

    }

    public void setProgress04Visible(boolean isVisible) {
        if (isVisible) {
            progressBar04.setVisibility(View.VISIBLE);
        } else {
            progressBar04.setVisibility(View.GONE);
        }

    }

    /**
     * Tints the spinners with the color in the "APP_COLOR_THEME" preference, defaulting to
     * #424242. parseColor throws on a malformed value, which is caught and logged, and any
     * exception here leaves the bars after the failing one untinted.
     */
    public void tintProgressBars() {
        try {
            int parsedColor = Color.parseColor(CommonUtils.getStringPreference(getContextActivity(), "APP_COLOR_THEME", "#424242"));
            // MULTIPLY blends the color with the drawable's own pixels instead of replacing them.
            progressBar01.getIndeterminateDrawable().setColorFilter(parsedColor, android.graphics.PorterDuff.Mode.MULTIPLY);
            progressBar02.getIndeterminateDrawable().setColorFilter(parsedColor, android.graphics.PorterDuff.Mode.MULTIPLY);
            progressBar03.getIndeterminateDrawable().setColorFilter(parsedColor, android.graphics.PorterDuff.Mode.MULTIPLY);
            progressBar04.getIndeterminateDrawable().setColorFilter(parsedColor, android.graphics.PorterDuff.Mode.MULTIPLY);
            progressBar05.getIndeterminateDrawable().setColorFilter(parsedColor, android.graphics.PorterDuff.Mode.MULTIPLY);
            progressBar06.getIndeterminateDrawable().setColorFilter(parsedColor, android.graphics.PorterDuff.Mode.MULTIPLY);
            progressBar07.getIndeterminateDrawable().setColorFilter(parsedColor, android.graphics.PorterDuff.Mode.MULTIPLY);
            progressBar08.getIndeterminateDrawable().setColorFilter(parsedColor, android.graphics.PorterDuff.Mode.MULTIPLY);
            progressBar09.getIndeterminateDrawable().setColorFilter(parsedColor, android.graphics.PorterDuff.Mode.MULTIPLY);
        } catch (Exception e) {
            LogUtils.logException(e);
        }

    }

    public void setProgress05Visible(boolean isVisible) {
        if (isVisible) {
            progressBar05.setVisibility(View.VISIBLE);
        } else {
            progressBar05.setVisibility(View.GONE);
        }

    }

    /**
     * Drops the images shown in all nine slots, and is called from onDestroy after resetPage. The
     * three passes are wrapped separately so a failure in one still lets the next pass run.
     */
    public void clearImageContent() {
        try {

            imageView01.setImageBitmap(null);
            imageView02.setImageBitmap(null);
            imageView03.setImageBitmap(null);
            imageView04.setImageBitmap(null);
            imageView05.setImageBitmap(null);
            imageView06.setImageBitmap(null);
            imageView07.setImageBitmap(null);
            imageView08.setImageBitmap(null);
            imageView09.setImageBitmap(null);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        try {
            imageView01.setImageResource(0);
            imageView02.setImageResource(0);
            imageView03.setImageResource(0);
            imageView04.setImageResource(0);
            imageView05.setImageResource(0);
            imageView06.setImageResource(0);
            imageView07.setImageResource(0);
            imageView08.setImageResource(0);
            imageView09.setImageResource(0);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        try {
            imageView01.setImageDrawable(null);
            imageView02.setImageDrawable(null);
            imageView03.setImageDrawable(null);
            imageView04.setImageDrawable(null);
            imageView05.setImageDrawable(null);
            imageView06.setImageDrawable(null);
            imageView07.setImageDrawable(null);
            imageView08.setImageDrawable(null);
            imageView09.setImageDrawable(null);
        } catch (Exception e) {
            LogUtils.logException(e);
        }

    }

    public void setProgress06Visible(boolean isVisible) {
        if (isVisible) {
            progressBar06.setVisibility(View.VISIBLE);
        } else {
            progressBar06.setVisibility(View.GONE);
        }

    }

    public void setProgress07Visible(boolean isVisible) {
        if (isVisible) {
            progressBar07.setVisibility(View.VISIBLE);
        } else {
            progressBar07.setVisibility(View.GONE);
        }

    }

    public void setProgress08Visible(boolean isVisible) {
        if (isVisible) {
            progressBar08.setVisibility(View.VISIBLE);
        } else {
            progressBar08.setVisibility(View.GONE);
        }

    }

    public void setProgress09Visible(boolean isVisible) {
        if (isVisible) {
            progressBar09.setVisibility(View.VISIBLE);
        } else {
            progressBar09.setVisibility(View.GONE);
        }

    }

    /**
     * The order matters: the layout must exist before initViews finds views, and imageLoader must
     * be assigned before the load posted by initViews runs.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallary);

        initImageLoader();
        initViews();
        // Ads are only requested when a network is available; without one the activity works the
        // same except for the ads.
        if (CommonUtils.isNetworkAvailable(getContextActivity())) {
            showBannerAd(R.id.adLayout);
            showInterstitialIfAllowed();
        }
    }

    /**
     * Any returning activity turns off the loading indicator. Only request code 555, from
     * openViewer, triggers a reload with mode 2, which keeps the current page unless it is now
     * empty.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        toggleLoadingIndicator(false);
        if (requestCode == 555) {
            try {
                // Mode 2 keeps pageIndex where it was, so the user returns to the same page after
                // viewing a photo.
                loadFrames(2);
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        }
    }

    /**
     * Hides the banner and releases the slot images and pending loads before the superclass
     * finishes destroying the activity.
     */
    @Override
    public void onDestroy() {
        hideBannerAd(true);

        // resetPage cancels pending loads before clearImageContent clears the slots, so no late
        // load can fill a slot after it has been emptied.
        resetPage();
        clearImageContent();

        super.onDestroy();
    }
}
