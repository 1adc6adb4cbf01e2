package com.galridex.camera.masksnap.CommonDataUtils.stickerview.uri;

import android.content.Context;

import com.galridex.camera.masksnap.CommonDataUtils.stickerview.model.LocalFile;

public class ImageUriBuilder {


    public static String getFileUri(Context context, LocalFile localFile) {
        String uri = "";
        if (localFile.path != null && localFile.path.length() > 0) {
            uri = "file://" + localFile.path;
        }
        return uri;
    }


    public static String getAssetUri(Context context, String source, String imageUrl) {
        return "assets://" + source + imageUrl;
    }

}
