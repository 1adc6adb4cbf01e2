/*
 * Shows one saved picture full screen and offers back, share and delete buttons. The picture's
 * path comes from a LocalFile parsed from the JSON in the "FrameCategory" extra. onCreate keeps
 * that path in a field, and onClick later shares or deletes that file. The activity finishes at
 * once when the extra cannot be parsed or holds no path. Delete sets RESULT_OK before finishing,
 * so the caller learns that something changed.
 */
package com.galridex.camera.masksnap.Activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.galridex.camera.masksnap.CommonDataUtils.stickerview.StaticUitls.AdUnitIds;
import com.galridex.camera.masksnap.CommonDataUtils.stickerview.StaticUitls.CommonUtils;
import com.galridex.camera.masksnap.CommonDataUtils.stickerview.StaticUitls.LogUtils;
import com.galridex.camera.masksnap.CommonDataUtils.stickerview.model.LocalFile;
import com.galridex.camera.masksnap.R;
import com.google.gson.Gson;

import java.io.File;

// My works viewer (request 555): shows one saved picture; delete returns RESULT_OK so the list reloads
public class ImageViewsActivity extends LocalBaseActivity implements View.OnClickListener {

    private String path;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts as null so that a parse failure, which the catch only logs, falls through to the
        // finish check below instead of leaving an unset variable.
        LocalFile localFile = null;
        try {
            localFile = new Gson().fromJson(getIntent().getStringExtra("FrameCategory"), LocalFile.class);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        // Returns before setContentView, so no layout is inflated for a missing or unreadable
        // path.
        if (localFile == null || localFile.path == null) {
            finish();
            return;
        }
        path = localFile.path;
        setContentView(R.layout.activity_image_views);
        try {
            findViewById(R.id.btnBack).setOnClickListener(this);
            findViewById(R.id.btnShare).setOnClickListener(this);
            findViewById(R.id.btnDelete).setOnClickListener(this);
            Glide.with(this).load(new File(path)).into((ImageView) findViewById(R.id.imgView));
            String start = getIntent().getStringExtra("start");
            String total = getIntent().getStringExtra("total");
            // The counter shows only when both extras are present, and "start" is zero-based:
            // start "0" with total "5" reads "1 / 5". A non-numeric start throws
            // NumberFormatException, which the catch logs; the image load has already been
            // requested by then.
            if (start != null && total != null) {
                ((TextView) findViewById(R.id.txtCount)).setText((Integer.parseInt(start.trim()) + 1) + " / " + total);
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {
                case R.id.btnBack:
                    finish();
                    break;
                case R.id.btnShare:
                    AdUnitIds.shareImage(this, path, getString(R.string.app_name));
                    break;
                case R.id.btnDelete:
                    // The toast, RESULT_OK and finish follow only if removeFromDownloads returns
                    // normally; if it throws, they are skipped and the activity stays open.
                    CommonUtils.removeFromDownloads(this, new File(path));
                    Toast.makeText(this, R.string.Deleted_successfully, Toast.LENGTH_SHORT).show();
                    setResult(RESULT_OK);
                    finish();
                    break;
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }
}
