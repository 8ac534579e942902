/*
 * Runs a full-screen camera screen that shows a live preview under an overlay chosen by the
 * request type, takes one JPEG picture, scales and crops it, saves it in the app's external DCIM
 * folder, posts the file path on EventBus and closes. The camera is opened in onResume and in
 * switchCamera, and released in onPause, surfaceDestroyed and switchCamera; setting the field to
 * null on release is what lets onResume open it again. Preview starts once both a camera and a
 * surface exist, from whichever of openCamera or surfaceCreated happens second. The captured image
 * is sized using the screen metrics read in initListener.
 */
package com.brimetix.littlesnail.uimine;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenlanor.core.http.EventBusBean;
import com.fenlanor.core.utils.BitmapUtils;
import com.brimetix.littlesnail.R;
import com.brimetix.littlesnail.init.BaseActivity;
import com.brimetix.littlesnail.uimine.camera.CameraHelper;

import java.io.File;
import java.io.IOException;

import org.greenrobot.eventbus.EventBus;

/**
 * 拍照功能
 */
public class ApplyKeyCameraActivity extends BaseActivity implements SurfaceHolder.Callback, View.OnClickListener {

    private SurfaceView surfaceView;
    private SurfaceHolder surfaceHolder;
    private ImageView cameraButton;
    private TextView closeButton;
    private ImageView flashButton;

    private Camera camera;
    private ImageView previewImage;

    /**
     * Index passed to Camera.open; switchCamera advances it cyclically, so with two cameras it
     * alternates 0, 1, 0.
     */
    private int cameraIndex = 0;   //当前摄像头index
    /**
     * Only 0 and 2 are used: toggleFlash turns the torch on when this is 0 and off when it is 2.
     */
    private int flashMode = 0;   //0 关闭 2 开启
    /**
     * Screen size in pixels, set in initListener and used only to scale and crop the captured
     * photo.
     */
    private int previewWidth;
    private int previewHeight;
    private int type;   //申请类型 身份证或国徽还是人形（人脸合照）

    private boolean previewing = false;  //是否已经预览


    @Override
    public void initView() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        setContentView(R.layout.activity_mine_apply_key_camera);
        // The type falls back to 13002 when the intent has no "Event" extra; initData's overlay
        // switch depends on it being read first.
        type = getIntent().getIntExtra("Event", 13002);
    }

    @Override
    public void initData() {
        surfaceView = (SurfaceView) findViewById(R.id.surfaceView);
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(this);
        closeButton = findViewById(R.id.camera_close);
        closeButton.setOnClickListener(this);
        flashButton = findViewById(R.id.flash_light);
        flashButton.setOnClickListener(this);
        cameraButton = findViewById(R.id.img_camera);
        cameraButton.setOnClickListener(this);
        previewImage = findViewById(R.id.img);

        switch (type) {
            case 13002:
                previewImage.setImageResource(R.drawable.shenfen_zhezhao);
                break;
            case 13003:
                previewImage.setImageResource(R.drawable.guohui_zezhao);
                break;
            case 13004:
                previewImage.setImageResource(R.drawable.renxing_zhezhao);
                // Type 13004 moves to the next camera index (0 to 1 on a two-camera device).
                // onResume only opens a camera when the field is null, so a camera opened here is
                // kept.
                switchCamera();
                break;
            // An unknown type leaves the overlay unset and the camera unchanged.
            default:
                return;
        }
    }

    @Override
    public void initListener() {

        DisplayMetrics metric = getResources().getDisplayMetrics();
        previewWidth = metric.widthPixels;
        previewHeight = metric.heightPixels;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.camera_close:
                finish();
                break;
            case R.id.flash_light:
                toggleFlash();
                break;
            case R.id.img_camera:
                takePhoto();
                // Disabling the button blocks a second takePicture call while the first capture is
                // pending; the activity finishes afterwards, so it is never re-enabled.
                cameraButton.setEnabled(false);
                break;
        }
    }

    /**
     * Any exception is swallowed, such as from a null camera or an unsupported torch mode.
     * flashMode and the icon change before setParameters in the on-branch.
     */
    private void toggleFlash() {
        try {
            Camera.Parameters params = camera.getParameters();
            switch (flashMode) {
                case 0:
                    flashMode = 2;
                    flashButton.setImageResource(R.drawable.shanguanden_guanbi_icon);
                    params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                    camera.setParameters(params);
                    break;
                case 2:
                    flashMode = 0;
                    params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                    camera.setParameters(params);
                    flashButton.setImageResource(R.drawable.shanguanden_moren_icon);
                    break;
            }
        } catch (Exception e) {
        }

    }

    private void takePhoto() {
        // Shutter and raw callbacks are null, so only the JPEG callback runs.
        camera.takePicture(null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera camera) {
                previewing = false;
                Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                Bitmap newBitmap = null;
                // For type 13004 the image is rotated for the current camera and scaled to the
                // full screen. Other types are scaled to height by width and then cropped. For a
                // 750x1334 screen, the crop starts at x=78 (750*13/125) and y=44 (1334/30) and is
                // 954 wide (1334*954/1334) by 660 high (750*22/25). That fits inside the 1334x750
                // scaled image.
                if (type == 13004) {
                    Bitmap temp = Bitmap.createScaledBitmap(CameraHelper.getInstance().rotateBitmap(cameraIndex, bitmap), previewWidth, previewHeight, true);
                    newBitmap = Bitmap.createBitmap(temp, 0, 0, previewWidth, previewHeight);
                } else {
                    Bitmap temp = Bitmap.createScaledBitmap(bitmap, previewHeight, previewWidth, true);
                    newBitmap = Bitmap.createBitmap(temp, previewWidth * 13 / 125, previewHeight / 30, previewHeight * 954 / 1334, previewWidth * 22 / 25);
                }
                // The file name is the current time in milliseconds, in the app-specific external
                // DCIM directory.
                String path = getExternalFilesDir(Environment.DIRECTORY_DCIM).getPath() + File.separator + System.currentTimeMillis() + ".jpeg";
                BitmapUtils.saveJPGE_After(activity, newBitmap, path, 100);
                // Both bitmaps are recycled only after saving, because the saved bitmap must still
                // be valid while it is written.
                if (!bitmap.isRecycled()) {
                    bitmap.recycle();
                }
                if (!newBitmap.isRecycled()) {
                    newBitmap.recycle();
                }
                // The event carries 0, the request type and the saved path, so a receiver can tell
                // which kind of photo this is.
                EventBus.getDefault().post(new EventBusBean<String>(0, type, path));
                finish();
            }
        });
    }

    public void switchCamera() {
        //切换前后摄像头
        releaseCamera();
        // The new index is the current one plus one, modulo the camera count. The old camera is
        // released first, because a camera must be released before another one can be opened.
        int cameraCount = Camera.getNumberOfCameras();//得到摄像头的个数
        cameraIndex = (cameraIndex + 1) % cameraCount;//得到前置或者后置摄像头的id


        camera = openCamera(cameraIndex);
        if (surfaceHolder != null) {
            startPreview(camera, surfaceHolder);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This opens a camera only when none is held, which is on first resume or after onPause
        // released it.
        if (camera == null) {
            camera = openCamera(cameraIndex);
            if (surfaceHolder != null) {
                startPreview(camera, surfaceHolder);
            }
        }
    }
    /**
     * Returns null when the camera is busy or missing; startPreview then does nothing.
     */
    private Camera openCamera(int id) {
        Camera camera = null;
        try {
            camera = Camera.open(id);
        } catch (Exception e) {
            // cannot get camera or does not exist
        }
        return camera;
    }

    /**
     * A null camera returns at once. An IOException from attaching the holder is printed and
     * preview is not started.
     */
    private void startPreview(Camera camera, SurfaceHolder holder) {
        if (camera == null) {
            return;
        }
        try {
            configureCamera(camera);

            camera.setPreviewDisplay(holder);//设置holder,surfaceview的holder

            CameraHelper.getInstance().setCameraDisplayOrientation(this, cameraIndex, camera);
            camera.startPreview();//开始预览
            previewing = true;
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Continuous-picture focus is set only when the device lists it. Preview size and picture size
     * are each chosen by CameraHelper from the supported lists and applied with their own
     * setParameters call.
     */
    private void configureCamera(Camera camera) {
        Camera.Parameters parameters = camera.getParameters();
        if (parameters.getSupportedFocusModes().
                contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        }

        // 设置预览照片的大小
        Camera.Size previewSize = CameraHelper.getInstance().
                chooseOptimalPreviewSize(parameters.getSupportedPreviewSizes(), 1000);
        parameters.setPreviewSize(previewSize.width, previewSize.height);
        camera.setParameters(parameters);

        Camera.Size pictureSize = CameraHelper.getInstance().
                chooseOptimalPreviewSize(parameters.getSupportedPictureSizes(), 1000);
        parameters.setPictureSize(pictureSize.width, pictureSize.height);
        camera.setParameters(parameters);
    }

    private void releaseCamera() {
        if (null != camera) {
            // The preview callback is cleared before stopping and releasing.
            camera.setPreviewCallback(null);//避免oom,内存溢出,预览数据回调置空
            camera.stopPreview();//结束预览
            camera.release();//释放所占用的camera
            // Nulling the field lets onResume and surfaceChanged see that no camera is held.
            camera = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The camera is released whenever the activity leaves the foreground, and onResume opens
        // it again.
        releaseCamera();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {

        // If no camera is open yet, startPreview returns and openCamera's later caller starts the
        // preview.
        startPreview(camera, holder);

    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Preview must be stopped before the surface is attached again after a size or format
        // change. Nothing is done if camera is null.
        if (camera == null) {
            return;
        }
        camera.stopPreview();//在调用预览的surface之前停止预览
        startPreview(camera, holder);//开启预览
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Once the surface is gone the camera is released, so a later surfaceChanged does nothing
        // until a camera is reopened.
        releaseCamera();
    }
}
