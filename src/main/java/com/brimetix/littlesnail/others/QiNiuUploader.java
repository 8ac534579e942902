/*
 * Uploads local files after fetching upload tokens from the server. The upload goes either to the
 * app's own endpoint or through the Qiniu SDK. Each public entry point picks the route by
 * uploadType: 2 sends files to ApiUrls.UPLOAD_URL through OkHttpUtil, and any other value uses
 * UploadManager. Every route first sets the shared authorization header on the OkHttpUtil
 * singleton and requests one or several tokens. It then passes the tokens to the caller, uploads
 * each file under the server-chosen name and deletes the local copy once that upload succeeds. The
 * single-file routes rename the file on disk to the server-given name before uploading it.
 */
package com.brimetix.littlesnail.others;

import android.text.TextUtils;

import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.fenlanor.core.http.HttpCallBack;
import com.fenlanor.core.http.OkHttpUtil;
import com.fenlanor.core.utils.LSSpUtil;
import com.fenlanor.core.utils.LogUtil;
import com.brimetix.littlesnail.uimine.beans.QiNiuToken;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class QiNiuUploader {
    /**
     * Created lazily by getInstance; the upload manager and configuration below are likewise built
     * on first use and then reused by every Qiniu upload.
     */
    private static QiNiuUploader instance;
    private UploadManager uploadManager;
    private Configuration configuration;

    /**
     * Shared outcome callbacks, reachable by callers only through the two public sub-interfaces.
     * In a batch, uploadSuccess or uploadFail fires once for each token-and-path pair that was
     * started.
     */
    private interface UploadCallback {
        void uploadSuccess(String url);
        void uploadFail(String msg);
    }

    public interface SingleTokenCallback extends UploadCallback {
        void onTokenReceived(QiNiuToken token);
        void onTokenFail(int status, String msg);
    }

    public interface TokenListCallback extends UploadCallback {
        void getTokenSuccess(List<QiNiuToken> result);
        void getTokenFail(int status, String msg);
    }


    /**
     * The second null check inside the class lock stops a thread that was waiting on the lock from
     * creating a second instance after another thread already did.
     */
    public static QiNiuUploader getInstance() {
        if (instance==null){
            synchronized (QiNiuUploader.class){
                if (instance==null){
                    instance=new QiNiuUploader();
                }
            }
        }
        return instance;
    }

    /**
     * A value of 2 routes to the server upload endpoint and every other value to the Qiniu SDK.
     * The callback gets the token list first, then one result per upload.
     */
    public void uploadFiles(int uploadType, List<String> uploadfilePath, TokenListCallback callback) {
        if (uploadType == 2) {
            fetchTokensAndUpload(uploadfilePath, callback);
        } else {
            fetchQiniuTokensAndUpload(uploadfilePath, callback);
        }
    }

    public void uploadFile(int uploadType, String filePath, SingleTokenCallback callback) {
        if (uploadType == 2) {
            fetchTokenAndUpload(filePath, callback);
        } else {
            fetchQiniuTokenAndUpload(filePath, callback);
        }
    }

    private void fetchTokensAndUpload(List<String> uploadfilePath, TokenListCallback callback) {
        setAuthorizationHeader();
        Map<String, String> params = new HashMap<>();
        // As many tokens are requested as there are paths, so token i is paired with path i in the
        // loop below; this request also sends type 1.
        params.put("size", "" + uploadfilePath.size());
        params.put("type", "1");
        OkHttpUtil.getInstance().request(OkHttpUtil.GET, ApiUrls.qiniuTokensUrl, params, new HttpCallBack<List<QiNiuToken>>() {
            @Override
            public void onSuccess(Object headers, int requestCode, List<QiNiuToken> list) {
                LogUtil.e("onSuccess", String.valueOf(list));
                if (list != null && list.size() > 0) {
                    if (callback != null) {
                        // Tokens reach the caller before any upload starts, so the caller learns
                        // the assigned file names ahead of the asynchronous upload results.
                        callback.getTokenSuccess(list);
                    }
                    // Loops over the returned tokens and pairs each with the path at the same
                    // index. A null or empty list produces no callback at all.
                    for (int i = 0; i < list.size(); i++) {
                        uploadToPrivateCloud(uploadfilePath.get(i), list.get(i).getFileName(), list.get(i).getToken(), callback);
                    }
                }
            }

            @Override
            public void onFail(Object headers, int requestCode, String msg) {
                LogUtil.e("onFail");
                if (callback != null) {
                    callback.getTokenFail(requestCode, msg);
                }
            }
        });
    }

    private void fetchTokenAndUpload(String filePath, SingleTokenCallback callback) {
        setAuthorizationHeader();
        Map<String, String> params = new HashMap<>();
        params.put("type", "3");
        OkHttpUtil.getInstance().request(OkHttpUtil.GET, ApiUrls.qiniuTokenUrl, params, new HttpCallBack<QiNiuToken>() {
            @Override
            public void onSuccess(Object headers, int requestCode, QiNiuToken qiNiuToken) {
                if (qiNiuToken != null) {
                    if (callback != null) {
                        callback.onTokenReceived(qiNiuToken);
                    }
                    File fileName = new File(filePath);
                    // Takes the file name up to its first dot and replaces that text in the full
                    // path with the server-assigned name. For example, /sdcard/a.jpg with fileName
                    // x9 becomes /sdcard/x9.jpg, and the renamed path is what gets uploaded.
                    String test = fileName.getName().split("\\.")[0];
                    File newF = new File(filePath.replace(test, qiNiuToken.fileName));
                    fileName.renameTo(newF);
                    uploadToPrivateCloud(newF.getPath(), qiNiuToken.getFileName(), qiNiuToken.getToken(), callback);
                }
            }

            @Override
            public void onFail(Object headers, int requestCode, String msg) {
                if (callback != null) {
                    callback.onTokenFail(requestCode, msg);
                }
            }
        });
    }

    /**
     * Sends the file with the token's key and upload token as params through
     * OkHttpUtil.upLoadFile, and reports the raw response string as the upload result.
     */
    private void uploadToPrivateCloud(String filePath, String qiniuName, String upToken, UploadCallback callback) {
        setAuthorizationHeader();
        Map<String, String> params = new HashMap<>();
        params.put("key", qiniuName);
        params.put("token", upToken);
        File file = new File(filePath);
        OkHttpUtil.getInstance().upLoadFile("", ApiUrls.UPLOAD_URL, params, file, new HttpCallBack<String>() {
            @Override
            public void onSuccess(Object headers, int requestCode, String result) {
                if (callback != null) {
                    callback.uploadSuccess(result);
                }
                // The local file is removed only on success; a failed upload leaves it on disk.
                if (file.exists()) {
                    LogUtil.e("uploadPrivateCloud", "上传图片成功,删除本地图片");
                    file.delete();
                }
            }

            @Override
            public void onFail(Object headers, int requestCode, String msg) {
                if (callback != null) {
                    callback.uploadFail(msg);
                }
            }
        });
    }


    private void fetchQiniuTokenAndUpload(String filePath, SingleTokenCallback callback) {
        setAuthorizationHeader();
        // Unlike fetchTokenAndUpload, this request sends no params, so no type is given.
        OkHttpUtil.getInstance().request(OkHttpUtil.GET, ApiUrls.qiniuTokenUrl, null, new HttpCallBack<QiNiuToken>() {
            @Override
            public void onSuccess(Object headers, int requestCode, QiNiuToken qiNiuToken) {
                if (qiNiuToken != null) {
                    if (callback != null) {
                        callback.onTokenReceived(qiNiuToken);
                    }

                    File fileName = new File(filePath);
                    String test = fileName.getName().split("\\.")[0];
                    File newF = new File(filePath.replace(test, qiNiuToken.fileName));
                    fileName.renameTo(newF);
                    uploadToQiniu(newF.getPath(), qiNiuToken.getFileName(), qiNiuToken.getToken(), callback);
                }
            }

            @Override
            public void onFail(Object headers, int requestCode, String msg) {
                if (callback != null) {
                    callback.onTokenFail(requestCode, msg);
                }
            }
        });
    }

    private void fetchQiniuTokensAndUpload(List<String> uploadfilePath, TokenListCallback callback) {
        setAuthorizationHeader();
        Map<String, String> params = new HashMap<>();
        // Only size is sent here, with no type, unlike the batch request for the private endpoint.
        params.put("size", "" + uploadfilePath.size());
        OkHttpUtil.getInstance().request(OkHttpUtil.GET, ApiUrls.qiniuTokensUrl, params, new HttpCallBack<List<QiNiuToken>>() {
            @Override
            public void onSuccess(Object headers, int requestCode, List<QiNiuToken> list) {
                LogUtil.e("onSuccess", String.valueOf(list));
                if (list != null && list.size() > 0) {
                    if (callback != null) {
                        callback.getTokenSuccess(list);
                    }
                    for (int i = 0; i < list.size(); i++) {
                        uploadToQiniu(uploadfilePath.get(i), list.get(i).getFileName(), list.get(i).getToken(), callback);
                    }
                }
            }

            @Override
            public void onFail(Object headers, int requestCode, String msg) {
                LogUtil.e("onFail");
                if (callback != null) {
                    callback.getTokenFail(requestCode, msg);
                }
            }
        });
    }

    /**
     * Hands the file to the shared UploadManager under key qiniuName. Given the configuration
     * below, files above 1 MB are sent in 512 KB chunks.
     */
    private void uploadToQiniu(String filePath, String qiniuName, String upToken, UploadCallback callback) {
        File file = new File(filePath);
        getUploadManager().put(file, qiniuName, upToken, new UpCompletionHandler() {
            @Override
            public void complete(String key, ResponseInfo info, JSONObject res) {
                // On success the caller receives the stored key rather than a response body. On
                // failure the message joins the key, the response info and the JSON body.
                if (info.isOK()) {
                    if (callback != null) {
                        callback.uploadSuccess(key);
                    }
                    if (file.exists()) {
                        LogUtil.e("qiniu", "上传图片成功,删除本地图片");
                        file.delete();
                    }
                } else {
                    LogUtil.e("qiniu", " 上传图片到七牛失败 ");
                    if (callback != null) {
                        callback.uploadFail(key + ",\r\n " + info + ",\r\n " + res);
                    }
                }
                LogUtil.e("qiniu", key + ",\r\n " + info + ",\r\n " + res + "  key: " + key + "  qiniuName: " + qiniuName);
            }
        }, null);
    }


    /**
     * Built once from the configuration below and shared by all Qiniu uploads of this singleton.
     */
    private UploadManager getUploadManager() {
        if (uploadManager == null) {
            uploadManager = new UploadManager(getConfiguration());
        }
        return uploadManager;
    }

    private Configuration getConfiguration() {
        if (configuration == null) {
            configuration = new Configuration.Builder()
                    .chunkSize(512 * 1024)        // 分片上传时，每片的大小
                    .putThreshhold(1024 * 1024)   // 启用分片上传阀值
                    .connectTimeout(30)           // 链接超时
                    .useHttps(true)               // 是否使用https上传域名
                    .responseTimeout(60)          // 服务器响应超时
                    .build();
        }
        return configuration;
    }

    /**
     * Reads the saved login token and sets it as a Bearer authorization header on the shared
     * OkHttpUtil client; with no saved token the value is just "Bearer". It runs before every
     * request, so a token saved after an earlier upload is picked up.
     */
    private void setAuthorizationHeader() {
        String token = (String) LSSpUtil.get("login_token", "");
        String authorizationValue;
        if (!TextUtils.isEmpty(token)) {
            authorizationValue = "Bearer " + token;
        } else {
            authorizationValue = "Bearer";
        }
        OkHttpUtil.getInstance().setHeadAPP("authorization", "" + authorizationValue);
    }

}
