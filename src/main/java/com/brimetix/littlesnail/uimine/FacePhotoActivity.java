/*
 * Shows the user's face photo with its source and update time, taken from intent extras or, when
 * no uid extra is given, fetched from the FACE_PHOTO endpoint, which also fills uid. The commit
 * button opens UpdateFaceCameraActivity once camera permission is held, whether checked directly,
 * granted through PermissionHelper, or found on return with request code 101, and then closes this
 * screen. In auth-manage edit mode the camera screen also gets cameratype 2 and the uid, and the
 * delete link is hidden. Otherwise delete confirms through a dialog, sends DELETE to
 * FACE_PHOTO/uid, resets the stored face_num to 0 and posts event code 15004.
 */
package com.brimetix.littlesnail.uimine;

import android.content.Intent;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.yanzhenjie.permission.Permission;
import com.fenlanor.core.http.EventBusBean;
import com.fenlanor.core.http.HttpCallBack;
import com.fenlanor.core.http.OkHttpUtil;
import com.fenlanor.core.utils.GlideLoader;
import com.fenlanor.core.utils.LSSpUtil;
import com.fenlanor.core.utils.ToastUtils;
import com.fenlanor.core.utils.ZGPermissionUtil;
import com.fenlanor.core.widget.LoadingDialog;
import com.brimetix.littlesnail.R;
import com.brimetix.littlesnail.dialog.TitleMessageDialog;
import com.brimetix.littlesnail.init.TitleBarActivity;
import com.brimetix.littlesnail.others.ApiUrls;
import com.brimetix.littlesnail.others.PermissionHelper;
import com.brimetix.littlesnail.uimine.beans.FaceMessageInfo;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class FacePhotoActivity extends TitleBarActivity {

    private ImageView photoView;
    private TextView sourceText,dateText;
    private Button commitButton;
    private TextView deleteText;
    private String photoUrl;
    /**
     * Filled from extras in initView, or overwritten by the fetch in initListener when no uid
     * extra was given; delete and the edit-mode camera launch both read uid.
     */
    private String uid,updateTime,source;
    /**
     * Read from the "isauthmangeedit" extra, false when absent; true hides delete and adds
     * cameratype 2 and uid to the camera intent.
     */
    private boolean authManageEdit = false;

    @Override
    public void initView() {
        setContentView(R.layout.activity_facephoto);
        setTitleText(getString(R.string.minemes_facephoto));
        Intent intent = getIntent();
        uid = intent.getStringExtra("uid");
        updateTime = intent.getStringExtra("update_time");
        source = intent.getStringExtra("source");
        photoUrl = intent.getStringExtra("photo_url");
        authManageEdit = intent.getBooleanExtra("isauthmangeedit",false);
    }

    @Override
    public void initData() {
        photoView = findViewById(R.id.facephoto_img);
        sourceText = findViewById(R.id.facephoto_from);
        dateText = findViewById(R.id.facephoto_date);
        commitButton = findViewById(R.id.facephoto_commit);
        deleteText = findViewById(R.id.facephoto_delte);
        deleteText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

        // In edit mode only hiding is done; otherwise the link keeps the visibility from the
        // layout.
        if (authManageEdit){
            deleteText.setVisibility(View.GONE);
        }

        commitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The camera screen is launched the same way in three places: here, in onGranted
                // and in onActivityResult, so any change to its extras must be made in all three.
                if (ZGPermissionUtil.hasPermissions(FacePhotoActivity.this,Permission.Group.CAMERA)) {
                    Intent intent = new Intent(FacePhotoActivity.this, UpdateFaceCameraActivity.class);
                    if (authManageEdit){
                        intent.putExtra("cameratype",2);
                        intent.putExtra("uid",uid);
                    }
                    startActivity(intent);
                    // Finishing removes this screen from the back stack, so leaving the camera
                    // screen does not return here.
                    finish();
                } else {
                    // Only the granted case has a callback, so a denial here leaves the user on
                    // this screen with nothing further done.
                    PermissionHelper.getInstance().requestCameraPhotoPermission(FacePhotoActivity.this, new PermissionHelper.PermissionCallback() {
                        @Override
                        public void onGranted(List<String> grantList) {
                            Intent intent = new Intent(FacePhotoActivity.this, UpdateFaceCameraActivity.class);
                            if (authManageEdit){
                                intent.putExtra("cameratype",2);
                                intent.putExtra("uid",uid);
                            }
                            startActivity(intent);
                            finish();
                        }
                    });
                }
            }
        });

        deleteText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TitleMessageDialog dialog = new TitleMessageDialog(FacePhotoActivity.this);
                dialog.showTitleMessage();
                dialog.setCallback(new TitleMessageDialog.ConfirmCallback() {
                    @Override
                    public void onConfirm() {
                        // uid is still empty if no extra was given and the fetch in initListener
                        // failed or has not returned, so the delete fails locally without a
                        // request.
                        if (TextUtils.isEmpty(uid)){
                            showToast(getStringRes(R.string.deletethephotosfailed));
                            return;
                        }
                        LoadingDialog.showLoadingWithMessage(FacePhotoActivity.this, "");
                        // The uid goes into the path, so the deleted photo is the one whose uid
                        // this screen holds.
                        requestNetwork(OkHttpUtil.DELETE, ApiUrls.FACE_PHOTO + "/" + uid, null, new HttpCallBack<FaceMessageInfo>() {
                            @Override
                            public void onSuccess(Object tag, int httpCode, FaceMessageInfo responseInfo) {
                                LoadingDialog.hideLoading();
                                showToast(getStringRes(R.string.deletesucc));
                                LSSpUtil.put("face_num", 0);// 保存人脸数目
                                // Event 15004 tells other screens the face photo is gone before
                                // this one closes.
                                EventBus.getDefault().post(new EventBusBean<>(0, 15004, ""));
                                finish();
                            }

                            @Override
                            public void onFail(Object tag, int errorCode, String info) {
                                LoadingDialog.hideLoading();
                                showToast(info);
                            }
                        });
                    }
                });
            }
        });
    }

    @Override
    public void initListener() {

        // Without a uid extra the screen cannot trust its other extras, so all four fields come
        // from the server; with one, the source, update time and photo URL extras are shown as
        // given.
        if (TextUtils.isEmpty(uid)){
            LoadingDialog.showLoading(this);
            requestNetwork(OkHttpUtil.GET, ApiUrls.FACE_PHOTO, null, new HttpCallBack<FaceMessageInfo>() {
                @Override
                public void onSuccess(Object tag, int httpCode, FaceMessageInfo info) {
                    LoadingDialog.hideLoading();
                    uid = info.getUid();
                    updateTime = info.getUpdate_time();
                    source = info.getSource();
                    photoUrl = info.getFace_image();
                    dateText.setText(getStringRes(R.string.updatadate) +updateTime);
                    sourceText.setText(getStringRes(R.string.photosource2)+source);
                    // The photo is loaded from the fetched URL only after the fields are saved, so
                    // delete and the camera launch already have the new uid.
                    GlideLoader.loadCrossFade(photoUrl,photoView);
                }
                @Override
                public void onFail(Object tag, int errorCode, String info) {
                    LoadingDialog.hideLoading();
                    showToast(info);
                }
            });
        }else {
            dateText.setText(getStringRes(R.string.updatadate) +updateTime);
            sourceText.setText(getStringRes(R.string.photosource2)+source);
            GlideLoader.loadCrossFade(photoUrl,photoView);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses any loading dialog that is still shown if the screen is destroyed while a
        // request is pending.
        LoadingDialog.hideLoading();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // returning from the permission settings screen
        if (requestCode == 101) {
            // Permission is checked again on return because the user may have changed it
            // elsewhere; if it is still missing, only a toast is shown and the screen stays open.
            if (ZGPermissionUtil.hasPermissions(FacePhotoActivity.this, Permission.Group.CAMERA)) {
                Intent intent = new Intent(FacePhotoActivity.this, UpdateFaceCameraActivity.class);
                if (authManageEdit){
                    intent.putExtra("cameratype",2);
                    intent.putExtra("uid",uid);
                }
                startActivity(intent);
                finish();
            } else {
                ToastUtils.show(getStringRes(R.string.permission_ondenied_cant_do_next));
            }
        }
    }
}
