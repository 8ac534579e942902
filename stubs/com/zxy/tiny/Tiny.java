// Stand-in for Tiny (com.zxy.tiny.Tiny), the image compressor: Tiny.getInstance().source(path)
// .asFile().withOptions(options).compress(callback) decodes the image with BitmapFactory and writes
// it again (or compresses the given Bitmap) as a JPEG of the given quality to a cache file.
package com.zxy.tiny;

import android.graphics.Bitmap;

import com.zxy.tiny.core.CompressEngine;

public class Tiny {

    private static final Tiny INSTANCE = new Tiny();

    public static Tiny getInstance() {
        return INSTANCE;
    }

    /** The image file to compress. */
    public CompressEngine source(String path) {
        return new CompressEngine(path, null);
    }

    /** A bitmap to compress; it is left as it is (not recycled). */
    public CompressEngine source(Bitmap bitmap) {
        return new CompressEngine(null, bitmap);
    }

    public static class BitmapCompressOptions {
        /** Pixel format the image is decoded into. */
        public Bitmap.Config config = Bitmap.Config.ARGB_8888;
    }

    public static class FileCompressOptions extends BitmapCompressOptions {
        /** JPEG quality, 0-100. */
        public int quality = 76;
    }
}
