/*
 * Replaces the sticker grid's pick action: the tapped asset is decoded into a bitmap and returned
 * to the caller as a PNG file, instead of opening the editor. returnBitmap is also used by
 * TextActivity, which renders typed text into a bitmap and finishes through the same result path.
 */
package com.galridex.camera.masksnap.Activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.Toast;

import com.galridex.camera.masksnap.CommonDataUtils.stickerview.StaticUitls.LogUtils;
import com.galridex.camera.masksnap.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

// MagicActivity's emoji picker (request 333): returns the picked sticker as a PNG in "text_path"
public class StickerActivity extends StickerList {

    @Override
    protected void onStickerPicked(String assetPath) {
        try {
            // The stream is closed in finally even if decoding fails. decodeStream gives null for
            // undecodable data, and returnBitmap turns that into an IOException, so the failure
            // toast shows.
            InputStream in = getAssets().open(assetPath);
            Bitmap bitmap;
            try {
                bitmap = BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
            returnBitmap(this, bitmap, "sticker_");
        } catch (Exception e) {
            LogUtils.logException(e);
            Toast.makeText(this, R.string.failed_to_save, Toast.LENGTH_SHORT).show();
        }
    }

    // saves the bitmap as PNG in the cache dir and finishes with RESULT_OK + "text_path"
    static void returnBitmap(Activity activity, Bitmap bitmap, String prefix) throws IOException {
        if (bitmap == null) {
            throw new IOException("no bitmap");
        }
        // The millisecond timestamp gives each result its own file name in the cache directory.
        File file = new File(activity.getCacheDir(), prefix + System.currentTimeMillis() + ".png");
        FileOutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
        // setResult has to come before finish, or the caller does not receive the path.
        activity.setResult(RESULT_OK, new Intent().putExtra("text_path", file.getAbsolutePath()));
        activity.finish();
    }
}
