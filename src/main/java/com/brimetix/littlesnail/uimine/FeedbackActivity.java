/*
 * Collects a feedback text and up to three picked images, then sends them as a POST form. On
 * submit, a blank text stops with a toast. Otherwise a loading dialog opens, and with no images
 * the form goes out at once. With images, Tiny compresses each one and its path is replaced by the
 * compressed file; when the compressed count reaches the total, the whole list goes to
 * QiNiuUploader. Each upload success raises a counter, and the last one sends the form with file
 * names from the token list, so the counters and token list are state shared across these
 * callbacks and reset on each submit.
 */
package com.brimetix.littlesnail.uimine;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.fenlanor.core.http.HttpCallBack;
import com.fenlanor.core.http.OkHttpUtil;
import com.fenlanor.core.utils.AppUtils;
import com.fenlanor.core.utils.LSSpUtil;
import com.fenlanor.core.utils.LogUtil;
import com.fenlanor.core.utils.ZghlUtil;
import com.fenlanor.core.widget.LoadingDialog;
import com.brimetix.littlesnail.R;
import com.brimetix.littlesnail.init.TitleBarActivity;
import com.brimetix.littlesnail.others.ApiUrls;
import com.brimetix.littlesnail.others.QiNiuUploader;
import com.brimetix.littlesnail.uimine.beans.BuildingInfo;
import com.brimetix.littlesnail.uimine.beans.QiNiuToken;
import com.brimetix.littlesnail.uimine.feedback.FeedbackImageAdapter;
import com.zxy.tiny.Tiny;
import com.zxy.tiny.callback.FileCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.nereo.multi_image_selector.MultiImageSelector;

/**
 * 意见反馈
 */
public class FeedbackActivity extends TitleBarActivity implements FeedbackImageAdapter.OnImageActionListener {

    private EditText editText;
    private GridView photoGrid;
    private Button commitButton;
    private FeedbackImageAdapter photoAdapter;
    /**
     * Paths of the picked images, passed to the grid adapter; after compression each entry is
     * overwritten in place with its compressed file path.
     */
    private List<String> imagePaths;
    private TextView serverLineView;

    /**
     * Counters for one submit. With 3 images, uploading starts when compressedCount reaches 3, and
     * the form is sent when uploadedCount reaches 3.
     */
    private int uploadedCount;
    private int compressedCount;
    private int totalCount;
    /**
     * Token list from QiNiuUploader; its file names, read by index, become the pictures[i] form
     * fields.
     */
    private List<QiNiuToken> uploadTokens;

    @Override
    public void initView() {
        setContentView(R.layout.activity_feedback);
        setTitleText(getString(R.string.feedback));
    }

    @Override
    public void initData() {
        editText = (EditText) findViewById(R.id.feedback_edittext);
        photoGrid = (GridView) findViewById(R.id.feedback_gridview);
        commitButton = (Button) findViewById(R.id.feedback_commit);
        serverLineView = (TextView) findViewById(R.id.text_server_line);

        //wistate、gxymj 不显示客服专线
        if (TextUtils.equals("gxymj", "wistate") || TextUtils.equals("gxymj", "gxymj")) {
            // The second comparison is between two equal literals, so the condition is always true
            // and the service-line view is always hidden.
            serverLineView.setVisibility(View.GONE);
        }
        commitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitFeedback();
            }
        });
        serverLineView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ZghlUtil.dial(getString(R.string.mine_server_line_phone));
            }
        });

    }

    /**
     * @describe 图片压缩完成后，上传图片和发送反馈
     */
    private void submitFeedback() {
        //如果意见反馈为空，禁止提交
        if (TextUtils.isEmpty(editText.getText().toString())) {
            showToast(getStringRes(R.string.please_input_your_suggestion));
            return;
        }
        // Each path shown that ends the flow hides this dialog again, either in commitFeedback's
        // callbacks or in onUploadFail.
        LoadingDialog.showLoadingWithMessage(this, "");
        //图片不为空，先对图片进行压缩。然后有压缩回调控制是否上传动作
        if (imagePaths.size() > 0) {
            // The counters are reset on each submit, so a second tap after a failure counts from
            // zero; totalCount is fixed here, before any async callback compares against it.
            totalCount = imagePaths.size();
            compressedCount = 0;
            uploadedCount = 0;
            //循环压缩所有图片
            for (int i = 0; i < imagePaths.size(); i++) {
                // All compressions are started together and may finish in any order; each callback
                // writes only to its own index, so the image order is kept.
                uploadImage(i);
            }
        } else {
            //图片为空，不进行图片上传动作，直接发送反馈。
            commitFeedback(false);//没有图片
        }
    }

    /**
     * @describe 图片压缩, 上传到七牛后再调用提交
     */
    public void uploadImage( final int index) {
        // RGB_565 takes 2 bytes per pixel instead of the 4 of ARGB_8888, which halves decoded
        // bitmap memory and drops alpha.
        Tiny.FileCompressOptions builder = new Tiny.FileCompressOptions();
        builder.config = Bitmap.Config.RGB_565;
        // When success is false the flow ends through onUploadFail. That image never adds to
        // compressedCount, and the upload step is never reached.
        Tiny.getInstance()
                .source(imagePaths.get(index))    //原图
                .asFile()
                .withOptions(builder) //指定图片参数
                .compress(new FileCallback() {
                    @Override
                    public void callback(boolean sucess, String bitamp, Throwable e) {
                        if (!sucess) {
                            onUploadFail();
                            return;
                        }
                        //替换压缩后的图片地址
                        imagePaths.set(index, bitamp);

                        // Only the callback that brings the count up to totalCount starts the
                        // upload, so the upload runs once with the full list of compressed paths.
                        // With 2 images, the first callback leaves the count at 1 and returns, and
                        // the second makes it 2 and uploads.
                        compressedCount ++;

                        if (compressedCount >= totalCount) {
                            //图片都压缩完成了
                            //gxymj 使用类型 2，其他工程使用类型 1
                            final int type = TextUtils.equals("gxymj", "gxymj") ? 2 : 1;

                            // type is 2 here because the two literals compared above are equal; it
                            // is passed to uploadFiles together with the compressed path list.
                            QiNiuUploader.getInstance().uploadFiles(type, imagePaths, new QiNiuUploader.TokenListCallback() {
                                        @Override
                                        public void getTokenSuccess(List<QiNiuToken> tokenList) {
                                            // Kept for commitFeedback, which reads file names from
                                            // it by index once every upload has reported success.
                                            uploadTokens = tokenList;
                                        }

                                        @Override
                                        public void getTokenFail(int httpcode, String message) {
                                            onUploadFail();
                                        }

                                        @Override
                                        public void uploadFail(String key) {
                                            onUploadFail();
                                        }

                                        @Override
                                        public void uploadSuccess(String key) {
                                            // One increment per uploaded key; onUploadProgress
                                            // sends the form when this reaches totalCount.
                                            uploadedCount++;
                                            onUploadProgress();
                                        }
                                    }
                            );
                        }

                    }
                });
    }

    /**
     * @describe 上传成功回调，如果全部图片上传成功的话，则需提交意见反馈
     */
    private void onUploadProgress() {
        // Runs after each upload success. With 3 images, the third success makes 3 >= 3 and sends
        // the form with photos.
        if (uploadedCount >= totalCount) {
            //图片上传完成，提交意见反馈
            commitFeedback(true);
        }
    }

    /**
     * 提交意见反馈
     */
    private void commitFeedback( boolean hasPhotos) {
        Map<String, String> params = new HashMap<String, String>();
        // Read from shared preferences with an empty default, so the uid field is sent empty when
        // nothing is stored.
        String def_uid = (String) LSSpUtil.get("def_room_uid", "");
        params.put("uid", def_uid);
        params.put("content", editText.getText().toString());
        if (hasPhotos) {
            // Form keys are indexed pictures[0], pictures[1] and so on, one per token, in
            // token-list order.
            for (int i = 0; i < uploadTokens.size(); i++) {
                params.put("pictures[" + i + "]", uploadTokens.get(i).getFileName());
            }
        }
        // Device fields: brand and model joined by an underscore, Build.SERIAL, the app version
        // prefixed with v, the app name and the OS release.
        params.put("client_mobile", Build.BRAND + "_" + ZghlUtil.getModel());
        params.put("client_guid", Build.SERIAL);
        params.put("client_app_version", "v" + AppUtils.getAppVersionName());
        params.put("client_app_name", getStringRes(R.string.app_name));
        params.put("client_os", Build.VERSION.RELEASE);
        // The success path ignores the response body, closes the dialog and finishes the activity.
        // A failure keeps the screen open, so the user can tap again with the same text and
        // images.
        requestNetwork(OkHttpUtil.POST, ApiUrls.FEEDBACK, params, new HttpCallBack<BuildingInfo>() {

            @Override
            public void onSuccess(Object flag, int httpcode, BuildingInfo data) {
                LogUtil.e("commit onSuccess");
                LoadingDialog.hideLoading();
                showToast(getStringRes(R.string.commit_success));
                finish();
            }

            @Override
            public void onFail(Object flag, int httpcode, String message) {
                LogUtil.e("commit onFail");
                LoadingDialog.hideLoading();
                // Concatenating with an empty string turns a null message into the text null
                // instead of passing null to showToast.
                showToast("" + message);
            }
        });
    }

    /**
     * Common failure exit for compression, token and upload errors; it leaves the counters alone,
     * and submitFeedback resets them on the next tap.
     */
    private void onUploadFail() {
        LoadingDialog.hideLoading();
        showToast(getStringRes(R.string.commit_fail));
    }

    @Override
    public void initListener() {
        imagePaths = new ArrayList<>();
        photoAdapter = new FeedbackImageAdapter(imagePaths, activity);
        photoAdapter.setListener(this);
        photoGrid.setAdapter(photoAdapter);
    }

    @Override
    public void onAddImage() {
        // Three is the cap, enforced both here and by count(3) on the selector.
        if (imagePaths.size() >= 3) {
            showToast(getStringRes(R.string.only_3_photos));
            return;
        }
        ArrayList<String> pickImages = new ArrayList<>();
        // The current paths are passed as origin so the selector opens with them preselected; its
        // result then replaces the whole list in onActivityResult.
        pickImages.addAll(imagePaths);
        MultiImageSelector.create()
                .showCamera(false).count(3).multi().origin(pickImages)
                .start(this, 101);
    }

    @Override
    public void onImageDelete(int position) {
        imagePaths.remove(position);
        photoAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 101 matches the request code used in onAddImage. A return without data leaves the list
        // unchanged.
        if (requestCode == 101 && data != null) {
            ArrayList<String> images = data.getStringArrayListExtra("select_result");
            // The list is replaced rather than appended to, because the selector was opened with
            // the current paths as origin.
            imagePaths.clear();
            imagePaths.addAll(images);
            photoAdapter.notifyDataSetChanged();
        }
    }
}
