/*
 * Encodes a Bitmap as PNG bytes in memory, optionally recycling the bitmap afterwards.
 */
package com.brimetix.littlesnail.others;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class BitmapUtils2 {

    /**
     * 图片转字节数组
     * @param bitmap 需要转换的 Bitmap
     * @param needRecycle 是否在使用后回收
     * @return 返回 png byte[]
     */
    public static byte[] compressBitmapToPng(Bitmap bitmap, boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // PNG is lossless, so the encoder ignores the quality value 100.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
        // Recycling comes after compress has already written the pixels into output; callers must
        // not use the bitmap afterwards.
        if (needRecycle) {
            bitmap.recycle();
        }
        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

}
