/*
 * Turns a picture Uri into a filesystem path. A file Uri gives its path directly. A content Uri is
 * looked up in the media DATA column, and when that yields no path, the content is copied into the
 * app cache and the copy's path is returned. Null comes back only when the copy fails too.
 */
package com.galridex.camera.masksnap.CommonDataUtils.stickerview.StaticUitls;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class FilePathResolver {

    // a picture uri, file:// or content://, to the path of its file
    public static String getPath(Context context, Uri uri) {
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        String path = null;
        Cursor cursor = null;
        try {
            // The query may throw, return no row, or hold a null DATA value; each of these leaves
            // path null, and the content is copied instead.
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return path != null ? path : copyToCache(context, uri);
    }

    // a provider that keeps no file path (documents, photo picker): its content goes into a file in the cache folder
    private static String copyToCache(Context context, Uri uri) {
        // Copied files get a timestamped name with no extension.
        File file = new File(context.getCacheDir(), "picked_" + System.currentTimeMillis());
        // try-with-resources closes both streams. If opening, reading or writing fails, the partly
        // written file is deleted and null is returned.
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return file.getPath();
        } catch (Exception e) {
            LogUtils.logException(e);
            file.delete();
            return null;
        }
    }
}
