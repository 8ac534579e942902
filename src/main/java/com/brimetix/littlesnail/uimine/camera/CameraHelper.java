/*
 * Works with the android.hardware.Camera API: it turns screen rotation and sensor orientation into
 * a preview display angle, rotates and mirrors captured bitmaps, and picks a preview size. Size
 * picking sorts the given list by height, removes sizes narrower than 16:9, and returns the first
 * remaining size at least as tall as the screen. Both the sorting and the removal change the
 * caller's list in place. One shared instance is created lazily.
 */
package com.brimetix.littlesnail.uimine.camera;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.view.Surface;

import com.fenlanor.core.utils.LogUtil;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CameraHelper {
    private WidthDescComparator widthDescComparator = new WidthDescComparator();
    private WidthAscComparator widthAscComparator = new WidthAscComparator();

    private CameraHelper() {
    }

    private static CameraHelper instance;

    /**
     * Creates the instance on the first call and returns that same object on later calls.
     */
    public static CameraHelper getInstance() {
        if (instance == null) {
            instance = new CameraHelper();
        }
        return instance;
    }

    /**
     * 根据屏幕旋转设置预览方向
     *
     * @param activity
     * @param cameraId
     * @param camera
     */
    public void setCameraDisplayOrientation(Activity activity, int cameraId, Camera camera) {
        android.hardware.Camera.CameraInfo info = new android.hardware.Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        int degrees = 0;
        switch (rotation) {
            case Surface.ROTATION_0:
                degrees = 0;
                break;
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }

        // Example: a back camera with sensor orientation 90 and display rotation 90 gives (90 - 90
        // + 360) % 360 = 0. A front camera with orientation 270 and rotation 0 gives 270, and then
        // (360 - 270) % 360 = 90.
        int result = 0;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {//前置摄像头
            result = (info.orientation + degrees) % 360;
            result = (360 - result) % 360;  // compensate the mirror
        } else {  // back-facing
            // Adding 360 before the modulo keeps the result non-negative when degrees is larger
            // than info.orientation.
            result = (info.orientation - degrees + 360) % 360;
        }
        camera.setDisplayOrientation(result);
    }

    /**
     * 把相机生成的照片进行旋转、镜像
     *
     * @param cameraId
     * @param bitmap
     * @return
     */
    public Bitmap rotateBitmap(int cameraId, Bitmap bitmap) {
        // Rotates by the sensor's mounting angle only; the current screen rotation is not taken
        // into account.
        android.hardware.Camera.CameraInfo info = new android.hardware.Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        return rotateAndMirrorBitmap(cameraId, info.orientation, bitmap);
    }


    /**
     * 旋转指定角度，前置摄像头时再水平镜像
     *
     * @param cameraId
     * @param degress
     * @param bitmap
     * @return
     */
    public Bitmap rotateAndMirrorBitmap(int cameraId, int degress, Bitmap bitmap) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degress);
        //为前置摄像头时
        if (cameraId == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // This comes after postRotate, so the bitmap is rotated first and then flipped
            // horizontally.
            matrix.postScale(-1, 1);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        } else {
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }
        return bitmap;
    }


    public Camera.Size chooseOptimalPreviewSize(List<Camera.Size> sizeList, int screenHeight) {
        // Sorts the caller's list in place by ascending height, and filterSizesByRatio then
        // removes entries from that same list.
        Collections.sort(sizeList, new HeightAscComparator());

        List<Camera.Size> sizeList1 = filterSizesByRatio(sizeList);

        // i ends as the index of the first size whose height reaches screenHeight. With heights
        // 480, 720 and 1080 and screenHeight 1000, i becomes 2 and 1080 is chosen. With
        // screenHeight 2000, no size qualifies, i equals the list size, and the code falls back to
        // index 0, the shortest size.
        int i = 0;
        for (Camera.Size size : sizeList1) {
            if (size.height < screenHeight) {
                i++;
            } else {
                break;
            }
        }
        if (i == sizeList1.size()) {
            i = 0;
        }
        // An empty list reaches get(0) here and throws IndexOutOfBoundsException.
        LogUtil.e("CameraSize3", "previewSize   width: " + sizeList1.get(i).width + "    height: " + sizeList1.get(i).height);
        return sizeList1.get(i);
    }

    public List<Camera.Size> filterSizesByRatio(List<Camera.Size> sizeList) {
        // Sizes whose height/width exceeds 9/16 are removed: 640x480 gives 0.75 and is removed,
        // while 1920x1080 gives exactly 0.5625 and is kept.
        double ratio = (9.0 / 16);
        if (sizeList != null && sizeList.size() > 1) {
            LogUtil.e("CameraSize4", "listSize1:   " + sizeList.size());
            for (int i = 0; i < sizeList.size(); i++) {
                // Removal stops once one size is left, so the result is never empty when the input
                // had more than one size.
                if (sizeList.size() == 1) {
                    break;
                }
                Camera.Size curSize = sizeList.get(i);
                if ((float) curSize.height / (float) curSize.width > ratio) {
                    sizeList.remove(curSize);
                    // Stepping i back after a removal stops the next element, which has shifted
                    // into index i, from being skipped.
                    i--;
                }
            }
            LogUtil.e("CameraSize4", "listSize2:   " + sizeList.size());
        }
        return sizeList;
    }


    /**
     * Orders sizes by width, smallest first. The raw Comparator casts both arguments, so elements
     * that are not Camera.Size throw ClassCastException.
     */
    public class WidthAscComparator implements Comparator {

        @Override
        public int compare(Object o1, Object o2) {
            return compareWidth((Camera.Size) o1, (Camera.Size) o2);
        }

        public int compareWidth(Camera.Size lhs, Camera.Size rhs) {
            if (lhs.width == rhs.width) {
                return 0;
            } else if (lhs.width > rhs.width) {
                return 1;
            } else {
                return -1;
            }
        }
    }

    public class WidthDescComparator implements Comparator {

        @Override
        public int compare(Object o1, Object o2) {
            return compareWidth((Camera.Size) o1, (Camera.Size) o2);
        }

        public int compareWidth(Camera.Size lhs, Camera.Size rhs) {
            if (lhs.width == rhs.width) {
                return 0;
            } else if (lhs.width < rhs.width) {
                return 1;
            } else {
                return -1;
            }
        }
    }

    /**
     * Orders sizes by height, shortest first, which chooseOptimalPreviewSize relies on when it
     * scans for the first size tall enough.
     */
    public class HeightAscComparator implements Comparator {

        @Override
        public int compare(Object o1, Object o2) {
            return compareHeight((Camera.Size) o1, (Camera.Size) o2);
        }

        public int compareHeight(Camera.Size lhs, Camera.Size rhs) {
            if (lhs.height == rhs.height) {
                return 0;
            } else if (lhs.height > rhs.height) {
                return 1;
            } else {
                return -1;
            }
        }
    }
}
