/*
 * Lets the user recolor a sticker image, change its opacity and hue, and save what the screen
 * shows. onCreate reads the "sticker_path" extra and loads the image twice, once with Glide and
 * once with Universal Image Loader. Each load callback stores the bitmap in originalBitmap, shows
 * an uncolored copy in editedBitmap, and the first one also copies the original to a temp file.
 * Swatch and picker clicks always recolor originalBitmap, the opacity bar redraws editedBitmap
 * with an alpha, and the hue bar sets a filter on the ImageView. The OK button runs
 * SaveStickerTask, which saves the ImageView's image off the UI thread, broadcasts the saved path
 * and closes the screen.
 */
package com.galridex.camera.masksnap.Activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.OnColorSelectedListener;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.galridex.camera.masksnap.R;
import com.galridex.camera.masksnap.CommonDataUtils.stickerview.StaticUitls.LogUtils;
import com.galridex.camera.masksnap.CommonDataUtils.stickerview.StaticUitls.CommonUtils;
import com.galridex.camera.masksnap.CommonDataUtils.stickerview.color.ColorMatrixUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class StikerEdit extends LocalBaseActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    Button okButton, backButton;
    ImageView stickerImage, defaultSwatch, swatch1, swatch2, swatch3, swatch4, swatch5, swatch6, swatch7, swatch8, swatch9, swatch10, colorPickButton, defaultMark,
            swatch1Mark, swatch2Mark, swatch3Mark, swatch4Mark, swatch5Mark, swatch6Mark, swatch7Mark, swatch8Mark, swatch9Mark, swatch10Mark, pickerMark;
    /**
     * Colour the picker dialog opens with; -1 is 0xFFFFFFFF, opaque white, until the user confirms
     * a colour.
     */
    private int pickedColor = -1;
    ImageLoader imageLoader;
    /**
     * Colour fields hold hex strings for Color.parseColor. savedFlag is "0" until the original is
     * copied to the temp file, then "1". editState is "0" after a recolor and "1" after an opacity
     * change.
     */
    String stickerPath, savedFlag, defaultColor, swatchColor1, swatchColor2, swatchColor3, swatchColor4, swatchColor5,
            swatchColor6, swatchColor7, swatchColor8, swatchColor9, swatchColor10, editState;
    /**
     * originalBitmap is the loaded image and is never recolored in place. editedBitmap is its
     * recolored copy and the input to the opacity bar. tintedBitmap holds the last alpha-applied
     * result.
     */
    Bitmap originalBitmap, editedBitmap, tintedBitmap;

    SeekBar colorSeekBar, adjustSeekBar;
    File externalDir, savedFile;
    /**
     * Quality and format passed to CommonUtils.savePicture when the sticker is saved.
     */
    private int quality = 100;
    private String saveFormat = "png";


    /**
     * Returns a copy of bitmap with every pixel painted in color while keeping that pixel's alpha,
     * or null when bitmap is null. It returns overlayedBitmap, drawn with SRC_ATOP, where result =
     * color × pixelAlpha + pixel × (1 − colorAlpha). Example: opaque #8d5524 turns every opaque
     * pixel solid #8d5524 and leaves transparent pixels transparent. Fully transparent #00000000
     * gives result = pixel, so the image comes back unchanged.
     */
    public static Bitmap colorizeBitmap(Bitmap bitmap, int color) {
        if (bitmap == null) {
            return null;
        }
        Paint paint = new Paint();
        // Both output bitmaps are ARGB_8888 and match the source size, so the source draws at 0,0
        // with no scaling.
        Bitmap renderedBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas dstCanvas = new Canvas(renderedBitmap);
        paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.OVERLAY));
        dstCanvas.drawBitmap(bitmap, 0, 0, paint);
        Bitmap overlayedBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas dstCanvas2 = new Canvas(overlayedBitmap);
        paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP));
        dstCanvas2.drawBitmap(bitmap, 0, 0, paint);
        return overlayedBitmap;
    }

    /**
     * Writes the PNG copy to the fixed temp file and records it in savedFile. Failures are only
     * logged, so the caller goes on either way and savedFile may be null.
     */
    private void saveToFile(Bitmap overlayedBitmap) {

        savedFile = createTempFile();
        if (savedFile == null) {
            Log.d(tag, "Error creating media file, check storage permissions: ");
            return;
        }
        try {
            FileOutputStream fos = new FileOutputStream(savedFile);
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            overlayedBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.close();
        } catch (FileNotFoundException e) {
            Log.d(tag, "File not found: " + e.getMessage());
        } catch (IOException e) {
            Log.d(tag, "Error accessing file: " + e.getMessage());
        }
    }

    private void setPickedColor(int color) {
        this.pickedColor = color;
    }

    /**
     * Returns .TEMP/img.png under external storage, creating the folder if needed, or null if the
     * folder cannot be made. The name is fixed, so each save replaces the last one.
     */
    private File createTempFile() {
        File mediaStorageDir = new File(Environment.getExternalStorageDirectory() + "/.TEMP");
        // Create the storage directory if it does not exist
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                return null;
            }
        }
        return new File(mediaStorageDir.getPath() + File.separator + "img.png");
    }

    /**
     * Returns a copy of mbitmap drawn with paint alpha i, or null for a null bitmap. The seek bar
     * progress is passed in as i, so 255 keeps the image fully opaque and 128 draws it at about
     * half opacity.
     */
    public Bitmap applyAlpha(Bitmap mbitmap, int i) {
        if (mbitmap == null) {
            return null;
        }
        Bitmap transparentBitmap = Bitmap.createBitmap(mbitmap.getWidth(), mbitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas transparentCanvas = new Canvas(transparentBitmap);
        // Clears the new bitmap to fully transparent so only the faded source shows in it.
        transparentCanvas.drawARGB(0, 0, 0, 0);
        Paint transparentPaint = new Paint();
        transparentPaint.setAlpha(i);
        transparentCanvas.drawBitmap(mbitmap, 0.0f, 0.0f, transparentPaint);
        return transparentBitmap;
    }


    /**
     * Hides all twelve selection marks, the ten swatches, the picker and the default, so the
     * caller can then show exactly one.
     */
    public void hideSwatchMarks() {
        swatch1Mark.setVisibility(View.GONE);
        swatch2Mark.setVisibility(View.GONE);
        swatch3Mark.setVisibility(View.GONE);
        swatch4Mark.setVisibility(View.GONE);
        swatch5Mark.setVisibility(View.GONE);
        swatch6Mark.setVisibility(View.GONE);
        swatch7Mark.setVisibility(View.GONE);
        swatch8Mark.setVisibility(View.GONE);
        swatch9Mark.setVisibility(View.GONE);
        swatch10Mark.setVisibility(View.GONE);
        pickerMark.setVisibility(View.GONE);
        defaultMark.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {

        try {
            CommonUtils.setIntPreference(getContextActivity(), "Common_Counter", 0);
            CommonUtils.incrementCommonCounter(getContextActivity());

        } catch (Exception e) {
            LogUtils.logException(e);
        }

        showInterstitialAd();
        rotateAd();
        switch (v.getId()) {

            case R.id.btn_ok:
                try {
                    LogUtils.log(tag, "" + savedFile);

                    // The flags are share = true and finish = false, so a good save broadcasts the
                    // path and then closes. The array is passed as the varargs parameter itself,
                    // which lets doInBackground cast it back to ImageView[].
                    new SaveStickerTask(true, false).execute(new ImageView[]{stickerImage});


                } catch (Exception e) {
                    LogUtils.logException(e);
                }
                break;

            // Each swatch case recolors originalBitmap, not editedBitmap, so colours never stack.
            // Before the image has loaded, colorizeBitmap returns null and the ImageView is
            // cleared.
            case R.id.c1:
                editState = "0";
                editedBitmap = colorizeBitmap(originalBitmap, Color.parseColor(swatchColor1));
                stickerImage.setImageBitmap(editedBitmap);
                hideSwatchMarks();
                swatch1Mark.setVisibility(View.VISIBLE);
                // Setting progress to 255 calls onProgressChanged only if the progress value
                // changes. Either way the fully opaque recolored image ends up shown.
                colorSeekBar.setProgress(255);

                break;

            case R.id.c2:
                editState = "0";
                editedBitmap = colorizeBitmap(originalBitmap, Color.parseColor(swatchColor2));
                stickerImage.setImageBitmap(editedBitmap);
                hideSwatchMarks();
                swatch2Mark.setVisibility(View.VISIBLE);
                colorSeekBar.setProgress(255);

                break;
            case R.id.c3:
                editState = "0";
                editedBitmap = colorizeBitmap(originalBitmap, Color.parseColor(swatchColor3));
                stickerImage.setImageBitmap(editedBitmap);
                hideSwatchMarks();
                swatch3Mark.setVisibility(View.VISIBLE);
                colorSeekBar.setProgress(255);

                break;
            case R.id.c4:
                editState = "0";
                editedBitmap = colorizeBitmap(originalBitmap, Color.parseColor(swatchColor4));
                stickerImage.setImageBitmap(editedBitmap);
                hideSwatchMarks();
                swatch4Mark.setVisibility(View.VISIBLE);
                colorSeekBar.setProgress(255);

                break;
            case R.id.c5:
                editState = "0";
                editedBitmap = colorizeBitmap(originalBitmap, Color.parseColor(swatchColor5));
                stickerImage.setImageBitmap(editedBitmap);
                hideSwatchMarks();
                swatch5Mark.setVisibility(View.VISIBLE);
                colorSeekBar.setProgress(255);

                break;
            case R.id.c6:
                editState = "0";
                editedBitmap = colorizeBitmap(originalBitmap, Color.parseColor(swatchColor6));
                stickerImage.setImageBitmap(editedBitmap);
                hideSwatchMarks();
                swatch6Mark.setVisibility(View.VISIBLE);
                colorSeekBar.setProgress(255);

                break;
            case R.id.c7:
                editState = "0";
                editedBitmap = colorizeBitmap(originalBitmap, Color.parseColor(swatchColor7));
                stickerImage.setImageBitmap(editedBitmap);
                hideSwatchMarks();
                swatch7Mark.setVisibility(View.VISIBLE);
                colorSeekBar.setProgress(255);

                break;
            case R.id.c8:
                editState = "0";
                editedBitmap = colorizeBitmap(originalBitmap, Color.parseColor(swatchColor8));
                stickerImage.setImageBitmap(editedBitmap);
                hideSwatchMarks();
                swatch8Mark.setVisibility(View.VISIBLE);
                colorSeekBar.setProgress(255);

                break;
            case R.id.c9:
                editState = "0";
                editedBitmap = colorizeBitmap(originalBitmap, Color.parseColor(swatchColor9));
                stickerImage.setImageBitmap(editedBitmap);
                hideSwatchMarks();
                swatch9Mark.setVisibility(View.VISIBLE);
                colorSeekBar.setProgress(255);

                break;
            case R.id.c10:
                editState = "0";
                editedBitmap = colorizeBitmap(originalBitmap, Color.parseColor(swatchColor10));
                stickerImage.setImageBitmap(editedBitmap);
                hideSwatchMarks();
                swatch10Mark.setVisibility(View.VISIBLE);
                colorSeekBar.setProgress(255);

                break;
            // defaultColor is fully transparent, so with SRC_ATOP this case shows the loaded image
            // unchanged and resets opacity.
            case R.id.img_default:
                editState = "0";
                editedBitmap = colorizeBitmap(originalBitmap, Color.parseColor(defaultColor));
                stickerImage.setImageBitmap(editedBitmap);
                hideSwatchMarks();
                defaultMark.setVisibility(View.VISIBLE);
                colorSeekBar.setProgress(255);

                break;
            case R.id.img_color_pk:
                // Opens a colour wheel that starts at pickedColor and has no alpha slider, so only
                // opaque colours are offered. Only the positive button changes the image, and
                // cancel does nothing.
                com.flask.colorpicker.builder.ColorPickerDialogBuilder
                        .with(this)
                        .setTitle("Choose color")
                        .initialColor(pickedColor)
                        .wheelType(ColorPickerView.WHEEL_TYPE.FLOWER)
                        .density(10)
                        .setOnColorChangedListener(new com.flask.colorpicker.OnColorChangedListener() {
                            @Override
                            public void onColorChanged(int selectedColor) {
                                Log.d("ColorPicker", "onColorChanged: 0x" + Integer.toHexString(selectedColor));
                            }
                        })
                        .setOnColorSelectedListener(new OnColorSelectedListener() {
                            @Override
                            public void onColorSelected(int i) {
                            }
                        })
                        .setPositiveButton("ok", new com.flask.colorpicker.builder.ColorPickerClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors) {
                                // The chosen colour is stored even when allColors is null. In that
                                // case the image is not recolored, because the recolor runs only
                                // inside the null check.
                                setPickedColor(selectedColor);
                                if (allColors != null) {
                                    StringBuilder sb = null;
                                    for (Integer color : allColors) {
                                        if (color != null) {
                                            if (sb == null) {
                                                sb = new StringBuilder("Color List:");
                                            }
                                            sb.append("\r\n#" + Integer.toHexString(color).toUpperCase());
                                        }
                                    }
                                    // Recolors originalBitmap in the same way as the swatches,
                                    // then marks the picker as the active choice.
                                    editedBitmap = colorizeBitmap(originalBitmap, selectedColor);
                                    stickerImage.setImageBitmap(editedBitmap);
                                    hideSwatchMarks();
                                    pickerMark.setVisibility(View.VISIBLE);
                                    editState = "0";
                                    colorSeekBar.setProgress(255);


                                }
                            }
                        })
                        .setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        })
                        .showColorEdit(false)
                        .showColorPreview(true)
                        .showAlphaSlider(false)
                        .showLightnessSlider(true)
                        .setColorEditTextColor(ContextCompat.getColor(this, android.R.color.holo_blue_bright))
                        .build()
                        .show();

                break;
            case R.id.btn_back:
                finish();
                break;

        }

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before findViewById, and every view must be found before
        // listeners are attached or marks are hidden.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.stiker_edit);

        savedFlag = "0";
        editState = "0";
        externalDir = Environment.getExternalStorageDirectory();
        // Fully transparent, so the first view of the sticker shows it in its own colours.
        defaultColor = "#00000000";
        swatchColor1 = "#ffe0bd";
        swatchColor2 = "#ffcd94";
        swatchColor3 = "#eac086";
        swatchColor4 = "#ffad60";
        swatchColor5 = "#ffe39f";
        swatchColor6 = "#8d5524";
        swatchColor7 = "#c68642";
        swatchColor8 = "#e0ac69";
        swatchColor9 = "#f1c27d";
        swatchColor10 = "#ffdbac";

        okButton = (Button) findViewById(R.id.btn_ok);
        backButton = (Button) findViewById(R.id.btn_back);
        stickerImage = (ImageView) findViewById(R.id.img_stiker);
        defaultSwatch = (ImageView) findViewById(R.id.img_default);
        colorSeekBar = (SeekBar) findViewById(R.id.seekbar_color);
        colorSeekBar.setOnSeekBarChangeListener(this);

        swatch1 = (ImageView) findViewById(R.id.c1);
        swatch2 = (ImageView) findViewById(R.id.c2);
        swatch3 = (ImageView) findViewById(R.id.c3);
        swatch4 = (ImageView) findViewById(R.id.c4);
        swatch5 = (ImageView) findViewById(R.id.c5);
        swatch6 = (ImageView) findViewById(R.id.c6);
        swatch7 = (ImageView) findViewById(R.id.c7);
        swatch8 = (ImageView) findViewById(R.id.c8);
        swatch9 = (ImageView) findViewById(R.id.c9);
        swatch10 = (ImageView) findViewById(R.id.c10);
        colorPickButton = (ImageView) findViewById(R.id.img_color_pk);
        defaultMark = (ImageView) findViewById(R.id.img_default_r);
        swatch1Mark = (ImageView) findViewById(R.id.c1_r);
        swatch2Mark = (ImageView) findViewById(R.id.c2_r);
        swatch3Mark = (ImageView) findViewById(R.id.c3_r);
        swatch4Mark = (ImageView) findViewById(R.id.c4_r);
        swatch5Mark = (ImageView) findViewById(R.id.c5_r);
        swatch6Mark = (ImageView) findViewById(R.id.c6_r);
        swatch7Mark = (ImageView) findViewById(R.id.c7_r);
        swatch8Mark = (ImageView) findViewById(R.id.c8_r);
        swatch9Mark = (ImageView) findViewById(R.id.c9_r);
        swatch10Mark = (ImageView) findViewById(R.id.c10_r);
        pickerMark = (ImageView) findViewById(R.id.img_color_pk_r);
        hideSwatchMarks();

        // The default swatch starts out selected, matching the uncolored image the loaders
        // display.
        defaultMark.setVisibility(View.VISIBLE);
        try {
            // Tints the picker icon with the theme colour from preferences, or #424242 if none is
            // stored. An unparsable stored value throws, and the catch logs it so setup continues.
            int resourceUnColor = Color.parseColor(CommonUtils.getStringPreference(getContextActivity(), "APP_COLOR_THEME", "#424242"));//default gray color

            colorPickButton.setColorFilter(resourceUnColor, PorterDuff.Mode.MULTIPLY);

        } catch (Exception e) {
            LogUtils.logException(e);
        }

        GradientDrawable defaultGradient = new GradientDrawable();
        defaultGradient.setColor(Color.parseColor("#424242")); //dark gray color
        defaultGradient.setCornerRadius(5f);

        GradientDrawable gd1 = new GradientDrawable();
        // Each swatch shows its own colour as a rounded square, so the swatch you see matches the
        // colour its click applies.
        gd1.setColor(Color.parseColor(swatchColor1));
        gd1.setCornerRadius(5f);
        swatch1.setImageDrawable(gd1);

        GradientDrawable gd2 = new GradientDrawable();
        gd2.setColor(Color.parseColor(swatchColor2));
        gd2.setCornerRadius(5f);
        swatch2.setImageDrawable(gd2);

        GradientDrawable gd3 = new GradientDrawable();
        gd3.setColor(Color.parseColor(swatchColor3));
        gd3.setCornerRadius(5f);
        swatch3.setImageDrawable(gd3);

        GradientDrawable gd4 = new GradientDrawable();
        gd4.setColor(Color.parseColor(swatchColor4));
        gd4.setCornerRadius(5f);
        swatch4.setImageDrawable(gd4);

        GradientDrawable gd5 = new GradientDrawable();
        gd5.setColor(Color.parseColor(swatchColor5));
        gd5.setCornerRadius(5f);
        swatch5.setImageDrawable(gd5);

        GradientDrawable gd6 = new GradientDrawable();
        gd6.setColor(Color.parseColor(swatchColor6));
        gd6.setCornerRadius(5f);
        swatch6.setImageDrawable(gd6);

        GradientDrawable gd7 = new GradientDrawable();
        gd7.setColor(Color.parseColor(swatchColor7));
        gd7.setCornerRadius(5f);
        swatch7.setImageDrawable(gd7);

        GradientDrawable gd8 = new GradientDrawable();
        gd8.setColor(Color.parseColor(swatchColor8));
        gd8.setCornerRadius(5f);
        swatch8.setImageDrawable(gd8);

        GradientDrawable gd9 = new GradientDrawable();
        gd9.setColor(Color.parseColor(swatchColor9));
        gd9.setCornerRadius(5f);
        swatch9.setImageDrawable(gd9);

        GradientDrawable gd10 = new GradientDrawable();
        gd10.setColor(Color.parseColor(swatchColor10));
        gd10.setCornerRadius(5f);
        swatch10.setImageDrawable(gd10);


        defaultSwatch.setOnClickListener(this);
        swatch1.setOnClickListener(this);
        swatch2.setOnClickListener(this);
        swatch3.setOnClickListener(this);
        swatch4.setOnClickListener(this);
        swatch5.setOnClickListener(this);
        swatch6.setOnClickListener(this);
        swatch7.setOnClickListener(this);
        swatch8.setOnClickListener(this);
        swatch9.setOnClickListener(this);
        swatch10.setOnClickListener(this);
        colorPickButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
        backButton.setOnClickListener(this);

        imageLoader = ImageLoader.getInstance();

        stickerPath = getIntent().getStringExtra("sticker_path");
        LogUtils.log(tag, "stiker_path--------" + stickerPath);
        Glide.with(getApplicationContext()).load(stickerPath).asBitmap().into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> animation) {

                originalBitmap = bitmap;
                editedBitmap = colorizeBitmap(originalBitmap, Color.parseColor(defaultColor));
                stickerImage.setImageBitmap(editedBitmap);

                // Keep a copy of the first loaded original
                if (savedFlag.equals("0")) {
                    savedFlag = "1";
                    saveToFile(originalBitmap);
                }
            }
        });

        imageLoader.loadImage("file://" + stickerPath, new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {


            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {

                originalBitmap = bitmap;
                editedBitmap = colorizeBitmap(originalBitmap, Color.parseColor(defaultColor));
                stickerImage.setImageBitmap(editedBitmap);

                // Same as the Glide callback. If Glide has already set savedFlag to "1", this load
                // only updates the display.
                if (savedFlag.equals("0")) {
                    savedFlag = "1";
                    saveToFile(originalBitmap);
                }
            }


            // A failed or cancelled load changes nothing, so originalBitmap stays null and every
            // recolor shows an empty view.
            @Override
            public void onLoadingFailed(String s, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {

            }

            @Override
            public void onLoadingCancelled(String s, View view) {

            }
        });

        adjustSeekBar = (SeekBar) findViewById(R.id.seekbar_adjust_color);
        // The opacity bar uses this activity as its listener, and the hue bar uses hueListener.
        adjustSeekBar.setOnSeekBarChangeListener(hueListener);

    }


    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        editState = "1";
        tintedBitmap = applyAlpha(editedBitmap, progress);
        stickerImage.setImageBitmap(applyAlpha(editedBitmap, progress));

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Hue bar: the filter goes on the ImageView itself, so the bitmaps stay as they are. A later
     * recolor keeps the current hue filter, because setImageBitmap does not clear a view's colour
     * filter.
     */
    SeekBar.OnSeekBarChangeListener hueListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            LogUtils.debug(tag, "Hue Adjust Seekbar");
            // Shift the hue relative to the seek bar's midpoint of 100
            int hueValue = progress == 100 ? 0 : progress - 100;

            stickerImage.setColorFilter(ColorMatrixUtils.hue(hueValue));


        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };

    /**
     * Saves the sticker image on a background thread. Progress is shown in onPreExecute and the
     * result is handled in onPostExecute on the UI thread. The two flags decide what happens after
     * a good save, and finishAfterSave wins if both are true.
     */
    private class SaveStickerTask extends AsyncTask {
        final boolean shareAfterSave;
        final boolean finishAfterSave;

        public SaveStickerTask(boolean shareAfterSave, boolean finishAfterSave) {
            this.shareAfterSave = shareAfterSave;
            this.finishAfterSave = finishAfterSave;
        }

        /**
         * Captures the first view as a bitmap and saves it as a "temp" PNG at quality 100. It
         * returns the file path, or null if the capture gave nothing or threw, since the exception
         * is logged and not rethrown.
         */
        protected String saveSticker(ImageView... contentImgView) {

            String filePath = null;
            try {
                Bitmap contentImgBitmap = CommonUtils.captureImageView(contentImgView[0]);

                if (contentImgBitmap != null) {
                    filePath = CommonUtils.savePicture(getContextActivity(), contentImgBitmap, "temp", quality, saveFormat);
                }
            } catch (Exception e) {
                LogUtils.logError(getContextActivity(), "SaveFilesTask", e);

            }

            return filePath;
        }

        /**
         * Hides the loading indicator before checking the result. A null or empty path leaves the
         * screen open with no message. A toast appears only if handling a good path throws.
         */
        protected void onSaveFinished(String filePath) {
            super.onPostExecute(filePath);
            try {

                toggleLoadingIndicator(false);
                if (filePath != null && filePath.length() != 0) {
                    if (finishAfterSave) {
                        getContextActivity().finish();
                    } else if (shareAfterSave) {

                        // First broadcast: "ACTION_LIST" with FINISHLIST=FINISH. Second:
                        // "ACTION_DASH" carrying the saved path under "sticker_path", the key
                        // onCreate reads. Then this screen closes.
                        Intent in = new Intent();
                        in.setAction("ACTION_LIST");
                        Bundle b = new Bundle();
                        b.putString("FINISHLIST", "FINISH");
                        in.putExtras(b);
                        sendBroadcast(in);

                        Intent intent = new Intent();
                        intent.setAction("ACTION_DASH");
                        Bundle bundle = new Bundle();
                        bundle.putString("sticker_path", filePath);
                        intent.putExtras(bundle);
                        sendBroadcast(intent);

                        finish();
                    }

                }

            } catch (Exception e) {

                Toast.makeText(
                        getContextActivity(),
                        R.string.failed_to_save,
                        Toast.LENGTH_SHORT).show();

                LogUtils.logException(e);

            }

        }

        @Override
        protected Object doInBackground(Object[] objects) {
            // The raw AsyncTask types its parameters as Object[]. The cast works because execute
            // was given an actual ImageView[].
            return saveSticker((ImageView[]) objects);
        }

        @Override
        protected void onPostExecute(Object o) {
            // A raw AsyncTask gives its result as an Object, so it is cast back to the String path
            // that saveSticker returned.
            onSaveFinished((String) o);
        }

        @Override
        protected void onPreExecute() {

            super.onPreExecute();
            // Runs on the UI thread before doInBackground, so the indicator shows before the
            // capture begins.
            toggleLoadingIndicator(true);
        }
    }
}
