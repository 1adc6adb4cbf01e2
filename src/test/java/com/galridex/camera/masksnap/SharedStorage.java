package com.galridex.camera.masksnap;

import android.os.Environment;
import android.support.v4.content.FileProvider;

import com.galridex.camera.masksnap.CommonDataUtils.stickerview.StaticUitls.AppConstants;

import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Map;

// The phone's shared storage, mounted, one for the whole run as on a phone (the app keeps its path in statics:
// AppConstants.STORAGE_PATH, FileProvider's roots), with Pictures in it and the app's folders empty
public class SharedStorage {

    // returns Pictures/studio_photo, the folder of the saved pictures
    public static File reset() {
        // The root comes from the app's own static path, so the files the app writes and the
        // shadowed Environment point at one place.
        File ext = new File(AppConstants.STORAGE_PATH);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowEnvironment.setExternalStorageDirectory(ext.toPath());
        // The public directories share that root, which puts Pictures/studio_photo under
        // STORAGE_PATH.
        ShadowEnvironment.setExternalStoragePublicDirectory(ext.toPath());
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        // Only plain files go; delete() fails on a subfolder that has content. A folder that
        // doesn't exist gives null from listFiles, and the loop then skips it.
        for (File dir : new File[]{new File(ext, "Pictures/studio_photo"), new File(ext, "studio_photo")}) {
            File[] files = dir.listFiles();
            for (int i = 0; files != null && i < files.length; i++) {
                files[i].delete();
            }
        }
        return new File(ext, "Pictures/studio_photo");
    }
}
