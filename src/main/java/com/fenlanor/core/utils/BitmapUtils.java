/*
 * Writes a Bitmap as a JPEG file and can also register the file with the media scanner. The
 * Context overload calls the plain one first and scans only when it returned true, so a failed
 * write is never announced.
 */
package com.fenlanor.core.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Saves bitmaps as JPEG files.
 */
public class BitmapUtils {

    /**
     * Writes bitmap to path as JPEG (quality 0..100), creating missing folders.
     *
     * @return true when the file was written
     */
    public static boolean saveJPGE_After(Bitmap bitmap, String path, int quality) {
        File file = new File(path);
        File dir = file.getParentFile();
        // The result of mkdirs is not checked; if the folders cannot be made, opening the stream
        // throws and the method returns false.
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // compress reports an encoding failure as false, and that is returned; by then
            // FileOutputStream has already created the file.
            boolean ok = bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
            out.flush();
            return ok;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            // Closed in finally so the file handle is released on every path; a failure to close
            // does not change the result.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * Like saveJPGE_After(Bitmap, String, int), then tells the media scanner about the new file so
     * the gallery shows it.
     */
    public static boolean saveJPGE_After(Context context, Bitmap bitmap, String path, int quality) {
        boolean ok = saveJPGE_After(bitmap, path, quality);
        if (ok) {
            MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
        }
        return ok;
    }
}
