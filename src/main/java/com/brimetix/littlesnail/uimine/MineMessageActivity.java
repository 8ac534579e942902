/*
 * Shows the stored phone number and whether a face photo exists, and sends a tap on the face row
 * either to the capture screen or to the photo viewer. The face count comes from shared
 * preferences under face_num; when it is positive, the face details are fetched from FACE_INFO
 * into fields that openFacePhoto passes on as extras. initListener also asks MAIN_DATA for the
 * current count, and if it differs from the stored one the new value is saved and event 15004 is
 * posted. This activity receives that event on the main thread and reloads the face details
 * without a loading dialog.
 */
package com.brimetix.littlesnail.uimine;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yanzhenjie.permission.Permission;
import com.fenlanor.core.http.EventBusBean;
import com.fenlanor.core.http.HttpCallBack;
import com.fenlanor.core.http.OkHttpUtil;
import com.fenlanor.core.utils.IntentUtils;
import com.fenlanor.core.utils.LSSpUtil;
import com.fenlanor.core.utils.ToastUtils;
import com.fenlanor.core.utils.ZGPermissionUtil;
import com.fenlanor.core.widget.LoadingDialog;
import com.brimetix.littlesnail.R;
import com.brimetix.littlesnail.dialog.PermissionDialog;
import com.brimetix.littlesnail.init.TitleBarActivity;
import com.brimetix.littlesnail.main.beans.MainData;
import com.brimetix.littlesnail.others.ApiUrls;
import com.brimetix.littlesnail.others.PermissionHelper;
import com.brimetix.littlesnail.uimine.beans.FaceMessageInfo;

import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 我的信息
 */
public class MineMessageActivity extends TitleBarActivity {

    private ImageView avatarView;
    private TextView phoneView;
    private TextView noFacePhotoView;
    private TextView hasFacePhotoView;
    private RelativeLayout facePhotoLayout;
    /**
     * Face count from face_num. It is -1 when nothing was ever stored, and any value at or below
     * zero means no face photo.
     */
    private int faceNum;
    /**
     * Face details filled by the FACE_INFO request and reset to empty when the count is not
     * positive. An empty or null faceUid makes openFacePhoto show an error toast instead of
     * opening the viewer.
     */
    private String faceUid;
    private String faceUpdateTime;
    private String faceSource;
    private String facePhotoUrl;

    @Override
    public void initView() {
        setContentView(R.layout.activity_mine_message);
        setTitleText(getString(R.string.minemessage));
    }

    @Override
    public void initData() {

        avatarView = (ImageView) findViewById(R.id.minemes_img);
        phoneView = (TextView) findViewById(R.id.minemes_phone);
        noFacePhotoView = (TextView) findViewById(R.id.minemes_facephoto_no);
        hasFacePhotoView = (TextView) findViewById(R.id.minemes_facephoto_has);
        facePhotoLayout = (RelativeLayout) findViewById(R.id.minemes_facephoto_relat);

        facePhotoLayout.setVisibility(View.VISIBLE);

        facePhotoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the camera permission is already granted, the row opens directly; otherwise
                // PermissionHelper asks for it, and opening happens only from its onGranted
                // callback.
                if (ZGPermissionUtil.hasPermissions(MineMessageActivity.this, Permission.Group.CAMERA)) {
                    openFacePhoto();
                } else {
                    PermissionHelper.getInstance().requestCameraPhotoPermission(MineMessageActivity.this, new PermissionHelper.PermissionCallback() {
                        @Override
                        public void onGranted(List<String> permissions) {
                            openFacePhoto();
                        }
                    });
                }
            }
        });
    }

    private void openFacePhoto() {
        // With face_num at -1 or 0, the user goes to capture. With 2 while the FACE_INFO response
        // is still pending, faceUid is still unset and getfacefail is shown.
        if (faceNum <= 0) {
            //没有人脸照片，访问更新人脸照片界面
            startActivity(new Intent(this, UpdateFaceCameraActivity.class));
        } else {
            //有人脸照片信息，判断是否可以访问人脸界面
            if (TextUtils.isEmpty(faceUid)) {
                //没有
                showToast(getStringRes(R.string.getfacefail));
            } else {
                Intent intent = new Intent(MineMessageActivity.this, FacePhotoActivity.class);
                intent.putExtra("uid", faceUid);
                intent.putExtra("update_time", faceUpdateTime);
                intent.putExtra("source", faceSource);
                intent.putExtra("photo_url", facePhotoUrl);
                startActivity(intent);
            }
        }
    }

    @Override
    public void initListener() {
        String phone = (String) LSSpUtil.get("user_phone", "");
        phoneView.setText(phone);

        // loadFaceInfo sets faceNum from preferences; passing that value to syncFaceNum afterwards
        // lets the server count be compared with the stored one.
        loadFaceInfo(true);

        syncFaceNum(faceNum);//同步人脸库数量
    }

    private void loadFaceInfo(final boolean showLoading) {
        faceNum = (int) LSSpUtil.get("face_num", -1);
        if (faceNum <= 0) {
            //没有人脸照片
            faceUid = "";
            faceUpdateTime = "";
            faceSource = "";
            facePhotoUrl = "";
            noFacePhotoView.setVisibility(View.VISIBLE);
            hasFacePhotoView.setVisibility(View.GONE);
        } else {
            //有人脸照片
            hasFacePhotoView.setVisibility(View.VISIBLE);
            noFacePhotoView.setVisibility(View.GONE);
            // showLoading is false when this is called from the 15004 event, so a background
            // refresh opens no dialog.
            if (showLoading) {
                LoadingDialog.showLoading(this);
            }
            requestNetwork(OkHttpUtil.GET, ApiUrls.FACE_INFO, null, new HttpCallBack<FaceMessageInfo>() {
                @Override
                public void onSuccess(Object flag, int httpcode, FaceMessageInfo data) {
                    if (showLoading) {
                        LoadingDialog.hideLoading();
                    }
                    // These fields are set only when this response arrives. Until then
                    // openFacePhoto sees the values from an earlier load, or null, which
                    // TextUtils.isEmpty treats as empty.
                    faceUid = data.getUid();
                    faceUpdateTime = data.getUpdate_time();
                    faceSource = data.getSource();
                    facePhotoUrl = data.getFace_image();
                }

                @Override
                public void onFail(Object flag, int httpcode, String message) {
                    if (showLoading) {
                        LoadingDialog.hideLoading();
                    }
                    showToast(message);
                }
            });
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes a dialog that may still be showing if the activity ends before the FACE_INFO
        // request returns.
        LoadingDialog.hideLoading();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On request code 101, the camera permission is checked again, and the face row opens only
        // if the permission is now held.
        if (requestCode == 101) {
            if (ZGPermissionUtil.hasPermissions(MineMessageActivity.this, Permission.Group.CAMERA)) {
                openFacePhoto();
            } else {
                ToastUtils.show(getStringRes(R.string.permission_ondenied_cant_do_next));
            }
        }
    }

    private void syncFaceNum(final int faceNumOld) {
        HashMap<String, String> params = new HashMap<String, String>();
        // The request sends no parameters, and a failure is ignored, so the stored face count
        // stays as it was.
        requestNetwork(OkHttpUtil.GET, ApiUrls.MAIN_DATA, params, new HttpCallBack<MainData>() {
            @Override
            public void onSuccess(Object flag, int httpcode, MainData data) {
                //获取成功
                int faceNumNew = data.getSet_face();
                //人脸数量 set_face 的标记
                //更新sp
                if (faceNumNew != faceNumOld) {
                    // Only a changed count is written and announced. For example, a stored 0 and a
                    // server value of 1 saves 1 and posts 15004; the reload then shows the
                    // has-photo label and fetches FACE_INFO.
                    LSSpUtil.put("face_num", faceNumNew);
                    //通知更新
                    EventBus.getDefault().post(new EventBusBean<>(0, 15004, ""));
                }
            }

            @Override
            public void onFail(Object flag, int httpcode, String message) {

            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread2(EventBusBean event) {
        // 15004 reloads the face info from the stored count. 16003 shows a dialog whose confirm
        // opens the permission settings and whose cancel does nothing.
        switch (event.getCode()) {
            case 15004:
                loadFaceInfo(false);
                break;
            case 16003://摄像头权限被禁用
                final PermissionDialog permissionDialog = new PermissionDialog(MineMessageActivity.this, PermissionDialog.PermissionType.CAMERA_PHOTO);
                permissionDialog.setListener(new PermissionDialog.PermissionListener() {
                    @Override
                    public void onConfirm() {
                        IntentUtils.gotoPermissionSetting(MineMessageActivity.this, 0);
                    }

                    @Override
                    public void onCancel() {
                    }
                });
                permissionDialog.showPermission();
                break;
        }
    }

    @Override
    public boolean usesEventBus() {
        return true;
    }
}
