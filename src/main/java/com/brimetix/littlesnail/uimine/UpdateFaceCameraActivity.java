/*
 * Takes a single face photo with the android.hardware.Camera API, shows it for confirm or retake,
 * and checks that it contains exactly one face. It then compresses the photo, uploads it through
 * QiNiuUploader and hands the returned key on according to cameraType. The camera is opened in
 * initView, onResume and switchCamera and is released in onPause and surfaceDestroyed. Preview is
 * started whenever a camera and a surface holder both exist. captureState is 1 while previewing
 * and 2 while a taken photo is shown, and it decides what the cancel text does. A loading dialog
 * stays up from the confirm tap until an upload or submit callback hides it.
 */
package com.brimetix.littlesnail.uimine;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenlanor.core.http.EventBusBean;
import com.fenlanor.core.http.HttpCallBack;
import com.fenlanor.core.http.OkHttpUtil;
import com.fenlanor.core.utils.LSSpUtil;
import com.fenlanor.core.utils.LogUtil;
import com.fenlanor.core.widget.LoadingDialog;
import com.fenlanor.faceidentify.FaceIdentifyManagement;
import com.brimetix.littlesnail.R;
import com.brimetix.littlesnail.dialog.KnowDialog;
import com.brimetix.littlesnail.dialog.TakeFaceDialog;
import com.brimetix.littlesnail.init.BaseActivity;
import com.brimetix.littlesnail.others.ApiUrls;
import com.brimetix.littlesnail.others.QiNiuUploader;
import com.brimetix.littlesnail.uimine.beans.BuildingInfo;
import com.brimetix.littlesnail.uimine.beans.QiNiuToken;
import com.brimetix.littlesnail.uimine.camera.CameraHelper;
import com.brimetix.littlesnail.uiservice.FacePhotoPayActivity;
import com.brimetix.littlesnail.uiservice.beans.AuthManageBean;
import com.zxy.tiny.Tiny;
import com.zxy.tiny.callback.FileCallback;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class UpdateFaceCameraActivity extends BaseActivity implements SurfaceHolder.Callback, View.OnClickListener {
    private SurfaceView surfaceView;
    private SurfaceHolder surfaceHolder;
    private Camera camera = null;
    /**
     * Index passed to Camera.open; switchCamera advances it modulo the device's camera count.
     */
    private int cameraId = 0;
    private int cameraType = 0;
    private ImageView captureButton, faceImage, overlayImage, switchCameraButton;
    private TextView cancelText, confirmText;
    private LinearLayout surfaceLayout;
    private int screenWidth;
    private int screenHeight;
    private FaceIdentifyManagement faceManager;
    private Bitmap photo = null;
    /**
     * 1 means live preview and 2 means a captured photo is displayed; takePhoto sets 2 and a
     * retake sets 1 again.
     */
    private int captureState = 1;
    private boolean previewing = false;
    private String uid;


    @Override
    public void initView() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        setContentView(R.layout.activity_updateface_camera);

        // cameraType comes from the launching intent. Values -1 and 0 lead to submitFaceImage, 1
        // returns the key by event, and 2 submits it to the auth endpoint.
        cameraType = getIntent().getIntExtra("cameratype", 0);
        uid = getIntent().getStringExtra("uid");
        // For types 0 and -1 the camera is advanced once before any preview. With two cameras,
        // cameraId goes from 0 to (0+1)%2 = 1; with one camera it stays 0.
        if (cameraType == 0 || cameraType == -1) {
            switchCamera();
        }
    }

    @Override
    public void initData() {
        surfaceView = (SurfaceView) this.findViewById(R.id.surfaceView);
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(this);
        surfaceLayout = (LinearLayout) this.findViewById(R.id.surfaceview_lin);
        cancelText = (TextView) this.findViewById(R.id.camera_tv1);
        cancelText.setOnClickListener(this);
        captureButton = (ImageView) this.findViewById(R.id.img_camera);
        captureButton.setOnClickListener(this);
        faceImage = (ImageView) this.findViewById(R.id.img_face);
        overlayImage = (ImageView) this.findViewById(R.id.img);
        switchCameraButton = (ImageView) this.findViewById(R.id.camera_img2);
        confirmText = (TextView) this.findViewById(R.id.camera_tv2);
        confirmText.setOnClickListener(this);

        faceManager = new FaceIdentifyManagement();
        // Only types above zero (1 and 2) show the switch-camera button.
        if (cameraType > 0) {
            switchCameraButton.setVisibility(View.VISIBLE);
            switchCameraButton.setOnClickListener(this);
        }
    }

    @Override
    public void initListener() {
        //使用自定义dialog
        final TakeFaceDialog dialog = new TakeFaceDialog(this);
        dialog.showTakeFace();
        DisplayMetrics dm = getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_camera://拍照
                takePhoto();
                // Disabled so a second tap cannot start another capture while the first picture is
                // pending; a retake enables it again.
                captureButton.setEnabled(false);
                break;
            case R.id.camera_img2://切换摄像头
                switchCamera();
                break;
            case R.id.camera_tv1://取消
                // In preview the cancel text closes the screen; after a capture it acts as retake
                // and restores the preview state.
                if (captureState == 1)
                    finish();
                else if (captureState == 2) {
                    // The discarded photo's pixels are freed before the next capture replaces the
                    // reference.
                    if (!photo.isRecycled())
                        photo.recycle();

                    captureState = 1;
                    captureButton.setVisibility(View.VISIBLE);
                    captureButton.setEnabled(true);
                    confirmText.setVisibility(View.GONE);
                    if (cameraType > 0) {
                        switchCameraButton.setVisibility(View.VISIBLE);
                        switchCameraButton.setOnClickListener(this);
                    }
                    cancelText.setText(getStringRes(R.string.cancel));
                    faceImage.setVisibility(View.GONE);
                    overlayImage.setVisibility(View.VISIBLE);
                    // Preview was stopped in onPictureTaken, so it is restarted here for the
                    // retake.
                    camera.startPreview();
                }
                break;
            case R.id.camera_tv2://确定

                // The loading dialog stays up through the face check and upload, and each later
                // outcome is responsible for hiding it.
                LoadingDialog.showLoading(UpdateFaceCameraActivity.this);
                faceManager.IsHasFace(photo, new FaceIdentifyManagement.OnHasfaceCallbackListener() {
                    @Override
                    public void faceno(final int count) {
                        // The face-count callback is moved onto the UI thread because it shows
                        // dialogs and touches views.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Zero faces and several faces each end with an explanatory
                                // dialog. Exactly one face proceeds to upload, with the loading
                                // dialog still showing.
                                if (count < 1) {
                                    LoadingDialog.hideLoading();
                                    new KnowDialog(UpdateFaceCameraActivity.this).showWithText(getStringRes(R.string.minemes_noface));
                                } else if (count > 1) {
                                    LoadingDialog.hideLoading();
                                    new KnowDialog(UpdateFaceCameraActivity.this).showWithText(getStringRes(R.string.minemes_moreface));
                                } else if (count == 1) {

                                    uploadFace();
                                }
                            }
                        });

                    }
                });
                break;
        }
    }


    private void takePhoto() {
        //没有获取camera就重新获取camera
        if (camera == null)
            camera = openCamera(cameraId);

        // The camera may have been released by onPause or by the surface being destroyed, so it is
        // reopened above before takePicture.
        camera.takePicture(null, null, new Camera.PictureCallback() {

            @Override
            public void onPictureTaken(byte[] data, Camera camera) {
                // Preview is stopped so the frozen frame stays while the captured photo is
                // reviewed.
                camera.stopPreview();
                previewing = false;
                // The picture arrives as encoded image bytes and is decoded into a bitmap here.
                Bitmap originalBitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                photo=null;
                // The decoded image is rotated according to the camera that took it, so front and
                // back captures appear upright.
                photo= CameraHelper.getInstance().rotateBitmap(cameraId,originalBitmap);
                faceImage.setVisibility(View.VISIBLE);
                overlayImage.setVisibility(View.GONE);
                faceImage.setImageBitmap(photo);
                // Moves to review state: the capture button is hidden, confirm is shown, the
                // switch button is removed, and the cancel text becomes retake.
                captureState = 2;
                captureButton.setVisibility(View.INVISIBLE);
                confirmText.setVisibility(View.VISIBLE);
                switchCameraButton.setVisibility(View.GONE);
                cancelText.setText(getStringRes(R.string.minemes_getphoto_retake));
            }
        });
    }

    public void switchCamera() {
        releaseCamera();
        // Wraps to zero after the last camera, so repeated taps cycle through every camera on the
        // device.
        cameraId = (cameraId + 1) % Camera.getNumberOfCameras();
        camera = openCamera(cameraId);
        // Before initData the holder is still null; in that case preview starts later from
        // surfaceCreated.
        if (surfaceHolder != null) {
            startPreview(camera, surfaceHolder);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the last captured bitmap if a retake has not already recycled it.
        if (null != photo && !photo.isRecycled()) {
            photo.recycle();
            photo = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        //activity重新显示时，如果camera已经释放了，就重新获取camera
        if (camera == null) {
            // onPause releases the camera, so it is reopened here when the activity comes back.
            camera = openCamera(cameraId);
            if (surfaceHolder != null)
                startPreview(camera, surfaceHolder);
        }
    }

    /**
     * Returns null when opening fails, for example when the camera is in use or the id is invalid.
     */
    private Camera openCamera(int id) {
        Camera c = null;
        try {
            c = Camera.open(id);
        } catch (Exception e) {
        }
        return c;
    }


    //开启camera预览，并选择合适的尺寸
    private void startPreview(Camera camera, SurfaceHolder surfaceHolder) {
        // Any failure here, including a null camera from openCamera, is caught; it posts a 16003
        // event and closes the screen.
        try {
            configureCamera(camera);

            camera.setPreviewDisplay(surfaceHolder);
            CameraHelper.getInstance().setCameraDisplayOrientation(this, cameraId, camera);
            camera.startPreview();
            previewing = true;
        } catch (Exception e) {
            EventBus.getDefault().post(new EventBusBean<>(0, 16003, ""));
            finish();
        }
    }

    //配置camera：对焦模式，预览尺寸，分辨率
    private void configureCamera(Camera camera) {
        Camera.Parameters parameters = camera.getParameters();

        // 设置 FOCUS_MODE_CONTINUOUS_PICTURE
        List<String> focusModes = parameters.getSupportedFocusModes();
        // Continuous-picture focus is set only when the device lists it, because an unsupported
        // mode would be rejected.
        if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE))
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);

        //设置预览尺寸
        Camera.Size previewSize = CameraHelper.getInstance().chooseOptimalPreviewSize(parameters.getSupportedPreviewSizes(), 1000);
        // Preview and picture sizes are each chosen by CameraHelper from the supported lists, with
        // 1000 as the second argument.
        parameters.setPreviewSize(previewSize.width, previewSize.height);
        // The preview size is applied on its own first, and the same Parameters object is applied
        // again after the picture size is added.
        camera.setParameters(parameters);

        // 设置分辨率
        Camera.Size prictureSize = CameraHelper.getInstance().chooseOptimalPreviewSize(parameters.getSupportedPictureSizes(), 1000);
        parameters.setPictureSize(prictureSize.width, prictureSize.height);
        camera.setParameters(parameters);
    }


    private void releaseCamera() {
        if (camera != null) {
            // Clears the preview callback before stopping and releasing the camera, so no frame
            // callback reaches a released camera.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            // Nulling the field is what signals takePhoto and onResume to reopen, and it makes a
            // second release call a no-op.
            camera = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        releaseCamera();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The surface now exists, so preview can bind to it; this is the path that starts the
        // first preview when initView ran before initData.
        startPreview(camera, holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Preview is stopped before startPreview reconfigures it for the changed surface size.
        if (camera != null) {
            //使用更改后的预览参数重新启动相机
            camera.stopPreview();
        }

        startPreview(camera, holder);

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The camera is freed as soon as its drawing surface goes away.
        releaseCamera();
    }

    public void uploadFace() {



        // The photo is compressed to a file as RGB_565 at quality 50 before upload.
        Tiny.FileCompressOptions options = new Tiny.FileCompressOptions();
        options.config = Bitmap.Config.RGB_565;
        options.quality = 50;

        Tiny.getInstance().source(photo)
                .asFile().withOptions(options)
                .compress(new FileCallback() {
                    @Override
                    public void callback(boolean result, String outPath, Throwable throwable) {
                        // When compression fails, the loading dialog is hidden and a toast is
                        // shown, and nothing is uploaded.
                        if (!result) {
                            LoadingDialog.hideLoading();
                            showToast(getStringRes(R.string.minemes_getphoto_fail));
                            return;
                        }


                        int uploadType = TextUtils.equals("gxymj", "gxymj") ? 2 : 1;
                        QiNiuUploader.getInstance().uploadFile(uploadType, outPath, new QiNiuUploader.SingleTokenCallback() {
                            @Override
                            public void onTokenFail(int errorCode, String errorMsg) {
                                LoadingDialog.hideLoading();
                                showToast(getStringRes(R.string.commit_fail));
                            }

                            @Override
                            public void onTokenReceived(QiNiuToken qiNiuToken) {

                            }

                            @Override
                            public void uploadFail(String key) {
                                // uploadFail hops to the UI thread before touching the dialog and
                                // the toast.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        LoadingDialog.hideLoading();
                                        showToast(getStringRes(R.string.commit_fail));
                                    }
                                });

                            }

                            @Override
                            public void uploadSuccess(final String key) {

                                // The uploaded key is routed by cameraType: -1 and 0 go to
                                // submitFaceImage, 1 goes back to the caller through an event, and
                                // 2 goes to submitAuthFace.
                                if (cameraType == -1) {
                                    submitFaceImage(key);
                                } else if (cameraType == 0) {
                                    submitFaceImage(key);
                                } else if (cameraType == 1) {
                                    finishWithSuccess(key);
                                } else if (cameraType == 2) {
                                    submitAuthFace(key);
                                }


                            }
                        });
                    }
                });
    }

    public void finishWithSuccess(String imageUrl) {
        // Returns the uploaded key to subscribers in a 16002 event instead of submitting it from
        // this screen.
        EventBus.getDefault().post(new EventBusBean<>(0, 16002, imageUrl));
        showToast(getStringRes(R.string.commit_success));
        finish();
    }


    public void submitAuthFace(String image) {
        Map<String, String> bodyParams = new HashMap<>();
        // uid comes from the launching intent and identifies whose authorized face is updated.
        bodyParams.put("uid", uid);
        bodyParams.put("face_image", image);

        requestNetwork(OkHttpUtil.POST, ApiUrls.URL_AUTH_FACE_UPDATE,
                bodyParams,
                new HttpCallBack<AuthManageBean.ListBean.FaceBean>() {
                    @Override
                    public void onSuccess(Object whatFlag, int code, AuthManageBean.ListBean.FaceBean data) {
                        LoadingDialog.hideLoading();
                        // On success, the returned FaceBean is posted in a 16002 event, followed
                        // by a 16001 event with an empty payload.
                        EventBus.getDefault().post(new EventBusBean<>(0, 16002, data));
                        EventBus.getDefault().post(new EventBusBean<>(0, 16001, ""));
                        finish();

                    }

                    @Override
                    public void onFail(Object whatFlag, int code, String msgFail) {
                        LoadingDialog.hideLoading();
                        // The empty-string concatenation always yields a String; a null message is
                        // shown as "null".
                        showToast("" + msgFail);
                    }
                });
    }

    private void submitFaceImage(String keyName) {
        Map<String, String> bodyParams = new HashMap<>();
        bodyParams.put("face_image", keyName);

        requestNetwork(OkHttpUtil.POST, ApiUrls.URL_FACE_IMAGE,
                bodyParams,
                new HttpCallBack<BuildingInfo>() {
                    @Override
                    public void onSuccess(Object whatFlag, int code, BuildingInfo data) {
                        LoadingDialog.hideLoading();
                        // face_num defaults to -1, so the first success stores 0; a stored 2
                        // becomes 3.
                        int faceNum = (int) LSSpUtil.get("face_num", -1);
                        LSSpUtil.put("face_num", ++faceNum);
                        EventBus.getDefault().post(new EventBusBean<>(0, 15004, ""));
                        showToast(getStringRes(R.string.commit_success));
                        Intent intentFacePhoto;
                        // Type -1 continues to FacePhotoPayActivity and every other type reaching
                        // here continues to FacePhotoActivity, and this screen then closes.
                        if (cameraType == -1) {
                            intentFacePhoto = new Intent(UpdateFaceCameraActivity.this, FacePhotoPayActivity.class);
                        } else {
                            intentFacePhoto = new Intent(UpdateFaceCameraActivity.this, FacePhotoActivity.class);
                        }
                        startActivity(intentFacePhoto);
                        finish();
                    }

                    @Override
                    public void onFail(Object whatFlag, int code, String msgFail) {
                        LogUtil.e("commit onFail");
                        LoadingDialog.hideLoading();
                        showToast("" + msgFail);
                    }
                });
    }
}
