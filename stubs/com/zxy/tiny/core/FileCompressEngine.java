// Stand-in for Tiny (com.zxy.tiny): compresses the source image to a JPEG file on a background
// thread and answers on the main thread.
package com.zxy.tiny.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.zxy.tiny.Tiny;
import com.zxy.tiny.callback.FileCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class FileCompressEngine {

    private final String mSourcePath;
    private final Bitmap mSourceBitmap;
    private Tiny.FileCompressOptions mOptions = new Tiny.FileCompressOptions();

    FileCompressEngine(String sourcePath, Bitmap sourceBitmap) {
        mSourcePath = sourcePath;
        mSourceBitmap = sourceBitmap;
    }

    public FileCompressEngine withOptions(Tiny.FileCompressOptions options) {
        mOptions = options;
        return this;
    }

    public void compress(final FileCallback callback) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                String outfile = null;
                Throwable error = null;
                try {
                    outfile = compressToFile();
                } catch (Throwable t) {
                    error = t;
                }
                final boolean success = outfile != null;
                final String result = outfile;
                final Throwable t = error;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.callback(success, result, t);
                    }
                });
            }
        }, "tiny-compress").start();
    }

    private String compressToFile() throws IOException {
        Bitmap bitmap = mSourceBitmap;
        if (bitmap == null) {
            BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
            decodeOptions.inPreferredConfig = mOptions.config;
            bitmap = BitmapFactory.decodeFile(mSourcePath, decodeOptions);
            if (bitmap == null) {
                throw new IOException("cannot decode image " + mSourcePath);
            }
        }
        // java.io.tmpdir is the app's cache directory on Android.
        File out = File.createTempFile("tiny-", ".jpg");
        OutputStream os = new FileOutputStream(out);
        try {
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, mOptions.quality, os)) {
                throw new IOException("cannot compress image");
            }
        } finally {
            os.close();
            if (bitmap != mSourceBitmap) {
                bitmap.recycle();
            }
        }
        return out.getAbsolutePath();
    }
}
