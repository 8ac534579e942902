// Stand-in for Tiny (com.zxy.tiny): the engine Tiny.source(...) returns; asFile() compresses to a
// file.
package com.zxy.tiny.core;

import android.graphics.Bitmap;

public class CompressEngine {

    private final String mSourcePath;
    private final Bitmap mSourceBitmap;

    /** One of the two is given: an image file or a bitmap. */
    public CompressEngine(String sourcePath, Bitmap sourceBitmap) {
        mSourcePath = sourcePath;
        mSourceBitmap = sourceBitmap;
    }

    public FileCompressEngine asFile() {
        return new FileCompressEngine(mSourcePath, mSourceBitmap);
    }
}
