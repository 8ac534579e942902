/*
 * Collects an applicant's name, optional ID card number, remarks, identity type and one to three
 * photos, then submits a key application record. Photos are picked from the album or taken with
 * the camera into photoPaths, which always ends with an empty "add" slot while fewer than three
 * photos are held. On submit, the non-empty paths are copied into compressedPaths and compressed
 * one by one. When every compression succeeds, the files are handed to QiNiuUploader. Once the
 * last upload reports success, a POST sends the form fields, the area, building and room ids from
 * selectedInfo, and the uploaded file names from tokens.
 */
package com.brimetix.littlesnail.uimine;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.qqtheme.framework.picker.OptionPicker;

import com.fenlanor.core.http.EventBusBean;
import com.fenlanor.core.http.HttpCallBack;
import com.fenlanor.core.http.OkHttpUtil;
import com.fenlanor.core.utils.GlideLoader;
import com.fenlanor.core.utils.LogUtil;
import com.fenlanor.core.widget.LoadingDialog;
import com.brimetix.littlesnail.R;
import com.brimetix.littlesnail.init.TitleBarActivity;
import com.brimetix.littlesnail.others.ApiUrls;
import com.brimetix.littlesnail.others.PermissionHelper;
import com.brimetix.littlesnail.others.QiNiuUploader;
import com.brimetix.littlesnail.uimine.beans.BuildingInfo;
import com.brimetix.littlesnail.uimine.beans.QiNiuToken;
import com.brimetix.littlesnail.uimine.beans.SelectedInfo;
import com.brimetix.littlesnail.uiservice.PhotoActivity;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;
import com.zxy.tiny.Tiny;
import com.zxy.tiny.callback.FileCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.nereo.multi_image_selector.MultiImageSelector;
import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Closes itself on EventBus code 10005; the same code also closes ApplyKeyBuildingActivity, so one
 * post can dismiss every screen in the chain that subscribes.
 */
public class ApplyKeyAddMsgActivity extends TitleBarActivity implements View.OnClickListener {
    private EditText nameEdit;
    private EditText idCardEdit;
    private EditText remarksEdit;
    private TextView loreText;
    private LinearLayout loreContent;
    private Button commitButton;
    private RecyclerView photoRecycler;
    /**
     * Backed directly by photoPaths, so every change to that list must be followed by
     * notifyDataSetChanged.
     */
    private CommonAdapter<String> photoAdapter;
    private ArrayList<String> loreOptions;
    private SelectedInfo selectedInfo;
    /**
     * Selected photo paths in display order, plus one trailing "" placeholder while fewer than
     * three photos are held.
     */
    private List<String> photoPaths = new ArrayList<>();
    /**
     * Set just before the camera starts so onActivityResult can find the captured file, since the
     * result intent does not carry the path.
     */
    private File photoFile;
    /**
     * Free photo slots, from 3 down to 0; it caps the album selection and, while it is 3, keeps
     * the commit button disabled.
     */
    private int maxPhotos = 3;
    /**
     * Uploads that have succeeded in the current submit; submitRecord posts only when this reaches
     * the size of compressedPaths.
     */
    private int uploadCount;
    /**
     * Compressions that have succeeded in the current submit; it is reset to 0 at the start of
     * uploadPhotos.
     */
    private int compressedCount;
    /**
     * Identity code sent as record_identity; "1" is the default when no option has been picked.
     */
    private String loreType = "1";
    public static Map<String, String> params = new HashMap<>();
    /**
     * Filled by the token callback; submitRecord reads the file name at index i for the i-th
     * compressed photo.
     */
    private List<QiNiuToken> tokens;

    @Override
    public void initView() {
        setContentView(R.layout.activity_mine_apply_key_add);
        setTitleText(getString(R.string.apply_key_add_msg));
        // selectedInfo must carry area, building and room, because submitRecord reads the uid of
        // each without a null check.
        selectedInfo = (SelectedInfo) getIntent().getParcelableExtra("selectedInfo");
    }

    @Override
    public boolean usesEventBus() {
        return true;
    }

    @Override
    public void initData() {
        nameEdit = (EditText) findViewById(R.id.apply_key_add_name_et);
        idCardEdit = (EditText) findViewById(R.id.apply_key_add_idcard_et);
        remarksEdit = (EditText) findViewById(R.id.apply_key_add_remarks_et);
        loreText = (TextView) findViewById(R.id.apply_key_add_lore_tv);
        loreContent = (LinearLayout) findViewById(R.id.apply_key_add_lore_content);
        commitButton = (Button) findViewById(R.id.apply_key_add_commit);
        photoRecycler = (RecyclerView) findViewById(R.id.apply_key_recy);
        loreContent.setOnClickListener(this);
        commitButton.setOnClickListener(this);
        loreText.setOnClickListener(this);
        // The button stays inactive until updateCommitButton sees both a name and at least one
        // photo.
        commitButton.setClickable(false);
        nameEdit.addTextChangedListener(new InputWatcher());
        if (TextUtils.equals("gxymj", "wistate")) {
            //设置名字长度上限
            nameEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(50)});
        }
        initPhotoList();
    }

    /**
     * The list scrolls horizontally, and each item is either a photo thumbnail with a close button
     * or the empty "add" tile.
     */
    private void initPhotoList() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        photoRecycler.setLayoutManager(layoutManager);
        //添加一个空路径，初始化界面
        if (photoPaths.size() == 0) {
            // The empty path is rendered as the add tile; without it the user would have no way to
            // pick the first photo.
            photoPaths.add("");
        }
        photoAdapter = new CommonAdapter<String>(this, R.layout.item_photo_choose, photoPaths) {

            @Override
            protected void convert(ViewHolder holder, String photoPath, int position) {
                bindPhotoItem(holder, photoPath, position);
            }

            protected void bindPhotoItem(ViewHolder holder, final String photoPath, final int position) {
                ImageView photoImage = holder.getView(R.id.item_photochoose_img);
                ImageView closeImage = holder.getView(R.id.item_photochoose_close);
                // An empty path means the add tile, so the close button is hidden and no remove
                // handler is attached.
                if (TextUtils.isEmpty(photoPath)) {
                    GlideLoader.load("", 300, 300, photoImage);
                    closeImage.setVisibility(View.GONE);
                } else {
                    GlideLoader.load(new File(photoPath), 300, 300, photoImage);
                    closeImage.setVisibility(View.VISIBLE);
                    //关闭按钮事件
                    closeImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // This removes by the bound position; updatePhotos then strips and
                            // re-adds the placeholder and recomputes maxPhotos, so the add tile
                            // comes back after a full set drops to two.
                            photoPaths.remove(position);
                            updatePhotos(null, "");
                        }
                    });
                }
                //点击事件
                photoImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping the add tile offers album or camera; tapping a real photo opens
                        // it full size instead.
                        if (TextUtils.isEmpty(photoPath)) {
                            AlertDialog alertDialog = new AlertDialog.Builder(ApplyKeyAddMsgActivity.this).setTitle(getStringRes(R.string.photosource))
                                    .setItems(new String[]{getStringRes(R.string.photoalbum), getStringRes(R.string.thecamera)}, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            if (which == 0) {
                                                PermissionHelper.getInstance().requestStorageWithCallback(ApplyKeyAddMsgActivity.this, new PermissionHelper.PermissionCallback() {
                                                    @Override
                                                    public void onGranted(List<String> deniedPermissions) {
                                                        // count(maxPhotos) stops the album from returning
                                                        // more photos than the free slots, for example one
                                                        // photo when two are already held; the result comes
                                                        // back under request code 103.
                                                        MultiImageSelector.create().showCamera(false)
                                                                .count(maxPhotos)
                                                                .multi()
                                                                .start(ApplyKeyAddMsgActivity.this, 103);
                                                    }
                                                });
                                            } else if (which == 1) {
                                                PermissionHelper.getInstance().requestStorageWithCallback(ApplyKeyAddMsgActivity.this, new PermissionHelper.PermissionCallback() {
                                                    @Override
                                                    public void onGranted(List<String> deniedPermissions) {
                                                        PermissionHelper.getInstance().requestCameraPhotoPermission(ApplyKeyAddMsgActivity.this, new PermissionHelper.PermissionCallback() {
                                                            @Override
                                                            public void onGranted(List<String> deniedPermissions) {
                                                                Intent takePhotoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                                                // The file is named by the current time in
                                                                // milliseconds, and the parent directory is created
                                                                // first so the camera app can write to it.
                                                                photoFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/zghl/" + System.currentTimeMillis() + ".jpg");
                                                                photoFile.getParentFile().mkdirs();

                                                                Uri uri;
                                                                //兼容7.0拍照情况
                                                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                                                    uri = FileProvider.getUriForFile(ApplyKeyAddMsgActivity.this, "com.xc.gxymj.fileprovider", photoFile);
                                                                } else {
                                                                    uri = Uri.fromFile(photoFile);
                                                                }
                                                                // The read grant lets the camera app use the content
                                                                // URI for its output.
                                                                takePhotoIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                                                takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                                                                startActivityForResult(takePhotoIntent, 104);
                                                            }
                                                        });
                                                    }
                                                });
                                            }
                                        }
                                    })
                                    .create();
                            alertDialog.show();
                        } else {
                            //图片大图
                            Intent intent = new Intent(ApplyKeyAddMsgActivity.this, PhotoActivity.class);
                            // The full path is passed so PhotoActivity can show the image at full
                            // size.
                            intent.putExtra("imgPath", photoPath);
                            startActivity(intent);
                        }
                    }
                });
            }
        };
        photoRecycler.setAdapter(photoAdapter);
    }

    @Override
    public void initListener() {
        // The order matters: showLorePicker preselects index 1, which is the owner entry.
        loreOptions = new ArrayList<>();
        loreOptions.add(getStringRes(R.string.owner_family));
        loreOptions.add(getStringRes(R.string.owner));
        loreOptions.add(getStringRes(R.string.tenant));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.apply_key_add_lore_tv:
                showLorePicker();
                break;

            case R.id.apply_key_add_commit:
                submit();
                break;

            default:
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventBusBean bus) {
        if (bus.getCode() == 10005) {
            ApplyKeyAddMsgActivity.this.finish();
        }
    }

    /**
     * Maps the picked label to a code: owner gives "1", tenant gives "2", owner family gives "3",
     * and any other text falls back to "1".
     */
    private void selectLore(String lore) {
        if (lore.equals(getStringRes(R.string.owner))) {
            loreType = "1";
        } else if (lore.equals(getStringRes(R.string.owner_family))) {
            loreType = "3";
        } else if (lore.equals(getStringRes(R.string.tenant))) {
            loreType = "2";
        } else {
            loreType = "1";
        }
        LogUtil.d("current selected：" + lore + "  currenLore:" + loreType);
        loreText.setText(lore);
    }

    /**
     * Only the name is checked here; the photo requirement is enforced by the commit button
     * staying non-clickable until a photo exists.
     */
    private void submit() {
        String name = nameEdit.getText().toString();

        if (TextUtils.isEmpty(name)) {
            showToast(getStringRes(R.string.input_name_hint));
            return;
        }

        uploadPhotos();
        //启动上传
    }

    //弹窗选择
    private void showLorePicker() {
        // The custom header supplies the cancel and confirm buttons; the choice is applied only
        // when confirm is tapped.
        View headView = View.inflate(this, R.layout.apply_key_lore_dialog_head, null);
        final OptionPicker picker = new OptionPicker(this, loreOptions);
        headView.findViewById(R.id.apply_key_add_dialog_cancle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                picker.dismiss();
            }
        });
        headView.findViewById(R.id.apply_key_add_dialog_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String selectLore = (String) picker.getSelectedItem();
                selectLore(selectLore);
                picker.dismiss();
            }
        });
        picker.setHeaderView(headView);
        picker.setCanceledOnTouchOutside(false);
        picker.setDividerVisible(false);
        // Opens on the owner entry, the second item in loreOptions.
        picker.setSelectedIndex(1);
        picker.setCycleDisable(true);
        picker.setTextSize(16);
        picker.setTextColor(getResources().getColor(R.color.black_333));
        picker.setTopLineColor(getResources().getColor(R.color.gray_e7));
        picker.setHeight(620);
        picker.show();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A null data on request 103 means the album was cancelled, and nothing changes; for
        // request 104 the file's existence is the only sign that a photo was taken.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 103) {//多选返回路径
            if (data != null) {
                updatePhotos(data.getStringArrayListExtra(MultiImageSelectorActivity.EXTRA_RESULT), "");
            }
        } else if (requestCode == 104 && photoFile != null && photoFile.exists()) {
            //相机拍摄 返回路径
            updatePhotos(null, photoFile.getPath());
        }
    }

    /**
     * @param paths     相册选择后的结果
     * @param photoPath 相机拍摄后的结果
     */
    private void updatePhotos(List<String> paths, String photoPath) {
        // The loop walks backwards so that removing an entry does not shift the indices still to
        // be checked.
        for (int i = photoPaths.size() - 1; i >= 0; i--) {
            if (TextUtils.isEmpty(photoPaths.get(i))) {//去掉空文件
                photoPaths.remove(i);
            }
        }
        if (paths != null) {
            photoPaths.addAll(paths);
        } else if (!TextUtils.isEmpty(photoPath)) {
            photoPaths.add(photoPath);
        }
        // Example: with two photos, maxPhotos becomes 1 and a placeholder is appended; with three
        // photos, maxPhotos becomes 0 and no add tile is shown.
        if (photoPaths.size() < 3) {
            maxPhotos = 3 - photoPaths.size();
            photoPaths.add("");
        } else {
            maxPhotos = 0;
        }
        updateCommitButton(nameEdit.getText().toString());
        photoAdapter.notifyDataSetChanged();
    }

    private void updateCommitButton(String name) {

        // maxPhotos != 3 holds exactly when at least one real photo is in the list.
        if (!TextUtils.isEmpty(name) && maxPhotos != 3) {
            //有名字，有照片
            commitButton.setBackgroundResource(R.drawable.btn_next);
            commitButton.setClickable(true);
        } else {
            commitButton.setBackgroundResource(R.drawable.apply_key_add_commit_shape);
            commitButton.setClickable(false);
        }
    }

    /**
     * Rechecks the commit button after every edit of the name, so the button follows the name as
     * it is typed or cleared.
     */
    private class InputWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            String name = editable.toString();
            updateCommitButton(name);
        }
    }

    /**
     * Shared by compression, token upload and submitRecord; its size decides when all compressions
     * and uploads are done and which record_id_card keys are sent.
     */
    List<String> compressedPaths = new ArrayList<>();

    //压缩处理
    public void uploadPhotos() {
        compressedPaths.clear();
        uploadCount = 0;
        compressedCount = 0;
        // A copy is used so that replacing entries with compressed output does not change the
        // thumbnails shown in photoPaths.
        compressedPaths.addAll(photoPaths);
        LoadingDialog.showLoading(this);
        //去掉空记录
        for (int i = compressedPaths.size() - 1; i >= 0; i--) {
            // The trailing placeholder is dropped so only real files are compressed and counted.
            if (TextUtils.isEmpty(compressedPaths.get(i))) {
                compressedPaths.remove(i);
            }
        }
        for (int i = 0; i < compressedPaths.size(); i++) {
            final int position = i;
            Tiny.FileCompressOptions options = new Tiny.FileCompressOptions();
            // RGB_565 uses two bytes per pixel instead of four, which shrinks the decoded bitmap
            // during compression.
            options.config = Bitmap.Config.RGB_565;
            Tiny.getInstance().source(compressedPaths.get(i)).asFile().withOptions(options).compress(new FileCallback() {
                @Override
                public void callback(boolean isSuccess, String outfile, Throwable error) {
                    // Callbacks may arrive in any order. Each writes back to its own position, so
                    // the final order matches the selection order. A failed compression never
                    // increments compressedCount, so the token request is never made; the
                    // loading dialog is hidden and the failure is shown instead.
                    if (isSuccess) {
                        //替换为压缩后的文件路径
                        compressedPaths.set(position, outfile);
                        compressedCount++;
                        //全部压缩完成后开始获取token上传
                        if (compressedCount >= compressedPaths.size()) {
                            requestTokens();
                        }
                    } else {
                        showCommitFail();
                    }
                }
            });
        }
    }

    private void requestTokens() {
        int type = TextUtils.equals("gxymj", "gxymj") ? 2 : 1;
        // Uploads the compressed files and reports back in four ways: tokens received, token
        // failure, a failed upload, or one successful upload per file.
        QiNiuUploader.getInstance().uploadFiles(type, compressedPaths, new QiNiuUploader.TokenListCallback() {
            @Override
            public void getTokenSuccess(List<QiNiuToken> resultTokens) {
                // Only stores the list; submitRecord depends on this having arrived before the
                // last upload success.
                ApplyKeyAddMsgActivity.this.tokens= resultTokens;
            }

            @Override
            public void getTokenFail(int code, String message) {
                LoadingDialog.hideLoading();
                showToast(getStringRes(R.string.commit_fail));
            }

            @Override
            public void uploadFail(String message) {
                showCommitFail();
            }

            @Override
            public void uploadSuccess(String key) {
                // Each successful file adds one; with three photos, the first two calls return
                // early and the third posts the record.
                uploadCount++;
                submitRecord();
            }
        });
    }

    /**
     * Hides the spinner that uploadPhotos showed and tells the user the submit failed.
     */
    private void showCommitFail() {
        LoadingDialog.hideLoading();
        showToast(getStringRes(R.string.commit_fail));
    }

    /**
     * Runs after every upload success but does its work only once all compressed files are
     * uploaded.
     */
    private void submitRecord() {
        //图片全部上传完成
        if (uploadCount >= compressedPaths.size()) {
            //提交记录
            Map<String, String> params = new HashMap<>();
            String idcard = idCardEdit.getText().toString();
            // The ID card number is optional, and the key is left out entirely when the field is
            // empty.
            if (!TextUtils.isEmpty(idcard)) {
                params.put("user_id_card", idcard);
            }
            params.put("record_type", "1");
            params.put("record_identity", loreType);
            params.put("user_realname", nameEdit.getText().toString());

            // The area, building and room uids come from the selection made on the earlier
            // screens.
            params.put("project_id", selectedInfo.getAera().getUid());
            params.put("building_id", selectedInfo.getBuilding().getUid());
            params.put("room_id", selectedInfo.getRooms().getUid());
            //备注
            Editable editable = remarksEdit.getText();
            if (editable != null) {
                params.put("record_remark", editable.toString());
            } else {
                params.put("record_remark", "");
            }
            // The i-th uploaded file name goes to record_id_card_a, _b or _c, so one photo fills
            // only _a and three fill all three keys.
            if (compressedPaths.size() == 1) {
                params.put("record_id_card_a", tokens.get(0).getFileName());
            } else if (compressedPaths.size() == 2) {
                params.put("record_id_card_a", tokens.get(0).getFileName());
                params.put("record_id_card_b", tokens.get(1).getFileName());
            } else if (compressedPaths.size() == 3) {
                params.put("record_id_card_a", tokens.get(0).getFileName());
                params.put("record_id_card_b", tokens.get(1).getFileName());
                params.put("record_id_card_c", tokens.get(2).getFileName());
            }

            // On success the spinner is hidden and the success screen opens; on failure the
            // server's message is shown.
            requestNetwork(OkHttpUtil.POST, ApiUrls.APPLY_KEY_RECORD, params, new HttpCallBack<BuildingInfo>() {
                @Override
                public void onSuccess(Object obj, int code, BuildingInfo aBuilding) {
                    LogUtil.e("commit onSuccess");
                    LoadingDialog.hideLoading();
                    startTargetActivity(ApplyKeySuccessActivity.class);
                }

                @Override
                public void onFail(Object obj, int code, String msg) {
                    LogUtil.e("commit onFail");
                    showToast(msg);
                    LoadingDialog.hideLoading();
                }
            });
        }
    }
}
