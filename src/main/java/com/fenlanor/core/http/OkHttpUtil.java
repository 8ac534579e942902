/*
 * Sends HTTP requests through OkGo and OkDownload from one lazily created singleton. It covers
 * asynchronous GET/POST/PUT/DELETE with callbacks, multipart uploads, file downloads and blocking
 * requests that return an HttpResult. Asynchronous bodies go to onSuccessBack, which parses them
 * into an OkHttpResult envelope and branches on its code: 1006 posts an EventBus event, other
 * non-200 codes go to onFail, and 200 converts the data to the callback's generic type. Failures
 * go to onFialBack, which swaps the message for a localized network-error text when the exception
 * is network related. All requests share the static httpHeaders, headKey and headValue, so headers
 * must be set before requests are issued.
 */
package com.fenlanor.core.http;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.HttpHeaders;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.DeleteRequest;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;
import com.lzy.okgo.request.PutRequest;
import com.lzy.okserver.OkDownload;
import com.lzy.okserver.download.DownloadListener;
import com.lzy.okserver.download.DownloadTask;
import com.fenlanor.core.R;
import com.fenlanor.core.CoreContext;
import com.fenlanor.core.utils.AppUtils;
import com.fenlanor.core.utils.LSSpUtil;
import com.fenlanor.core.utils.LogUtil;
import com.fenlanor.core.utils.NetDataFormat;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.SSLHandshakeException;

import org.apache.http.conn.ConnectTimeoutException;
import org.greenrobot.eventbus.EventBus;

public class OkHttpUtil {

    /**
     * request and syncRequest dispatch only GET, POST, PUT and DELETE. For any other code the
     * async request sends nothing and calls no callback, while syncRequest returns code -3 with
     * the network-error message.
     */
    public static final int DEPRECATED_GET_OR_POST = -1;
    public static final int GET = 0;
    public static final int POST = 1;
    public static final int PUT = 2;
    public static final int DELETE = 3;
    public static final int HEAD = 4;
    public static final int OPTIONS = 5;
    public static final int TRACE = 6;
    public static final int PATCH = 7;

    /**
     * Created on the first getInstance call and reused after that. The instance holds no state of
     * its own; all header state is static.
     */
    private static OkHttpUtil okHttpUtil;
    /**
     * Static, so every request from every caller sees the same headers. This class only adds
     * entries and never clears them.
     */
    public static HttpHeaders httpHeaders = new HttpHeaders();
    /**
     * headKey and headValue hold the last pair passed to setHead or setHeadAPP. An empty headValue
     * makes GET and the sync requests go out without httpHeaders. headKey is used only in log
     * output.
     */
    public static String headKey = null;
    public static String headValue = null;

    /**
     * Changes headers for all later requests app-wide, because the fields are static. An empty
     * value also turns off headers for GET and the sync requests.
     */
    public void setHead(String key, String value) {
        httpHeaders.put(key, value);
        headKey = key;
        headValue = value;
    }

    /**
     * Also sets Lang-Type, read once at call time. If the saved "sp_language" preference is "en"
     * it is sent as "en"; otherwise the device locale's language is used, for example "zh" on a
     * Chinese-locale device. A later language change needs another call to take effect.
     */
    public void setHeadAPP(String key, String value) {
        httpHeaders.put(key, value);
        String lc = (String) LSSpUtil.get("sp_language", "");
        if (TextUtils.equals(lc, "en")) {
            httpHeaders.put("Lang-Type", "en");
        } else {
            httpHeaders.put("Lang-Type", Locale.getDefault().getLanguage());
        }
        headKey = key;
        headValue = value;
    }


    private OkHttpUtil() {
    }

    /**
     * Double-checked locking. The first caller creates the instance and later callers return it
     * without locking.
     */
    public static OkHttpUtil getInstance() {
        if (okHttpUtil == null) {
            synchronized (OkHttpUtil.class) {
                if (okHttpUtil == null) {
                    okHttpUtil = new OkHttpUtil();
                }
            }
        }
        return okHttpUtil;
    }

    /**
     * @param method   请求方式
     * @param url      请求路径
     * @param params   请求参数
     * @param callback 请求回调
     */
    public <T> void request(final int method, String url, Map<String, String> params,
                            final HttpCallBack<T> callback) {
        // Uses the Integer -1 as the tag, so every request started through this overload shares
        // one tag. cancelTag(-1) cancels them all together, and they log under "-1".
        request(-1, method, url, params, callback);
    }

    /**
     * @param tag        tag
     * @param method     请求方式
     * @param url        请求路径
     * @param params     请求参数
     * @param callback   请求回调
     */
    public <T> void request(final Object tag, final int method, String url, Map<String, String> params, final HttpCallBack<T> callback) {
        // Parameters are logged before the connectivity check. When offline, no request is sent
        // and the callback gets onFail(-1, localized network-error text). No exception is passed,
        // so that message is never replaced.
        if (null != params) {
            LogUtil.d(tag+"", "request param:" + params.toString());
        }
        if (!AppUtils.networkAvailable()) {
            onFialBack(callback, tag, -1, CoreContext.getContext().getString(R.string.net_error_check),null);
            return;
        }

        // The constants map to the async helpers below. Each helper returns at once, and the
        // result arrives later through onSuccessBack or onFialBack.
        switch (method) {
            case GET:
                get(tag, url, params, callback);
                break;
            case POST:
                post(tag, url, params, callback);
                break;
            case PUT:
                put(tag, url, params, callback);
                break;
            case DELETE:
                delete(tag, url, params, callback);
                break;
        }
    }

    /**
     * get请求
     */
    public <T> void get(final Object tag, String url, Map<String, String> params, final HttpCallBack<T> httpCallBack) {
        // GET attaches httpHeaders, including Lang-Type, only when headValue is non-empty. For
        // example, setHead("k", "") leaves GET requests with no custom headers, while POST, PUT
        // and DELETE still send them.
        if(TextUtils.isEmpty(headValue)) {
            ((GetRequest) OkGo.get(url).tag(tag)
                    .params(params)).execute(new StringCallback() {
                @Override
                public void onSuccess(Response<String> response) {
                    // The raw body string is passed on unparsed; onSuccessBack unwraps the
                    // envelope and decides between success and failure.
                    onSuccessBack(httpCallBack, tag, response.body());
                }

                @Override
                public void onError(Response<String> response) {
                    // The HTTP code and exception go to onFialBack, which may replace the
                    // exception message with the localized network-error text.
                    onFialBack(httpCallBack, tag, response.code(), response.getException().getMessage(),response.getException());
                }
            });
        } else {
            ((GetRequest) ((GetRequest) OkGo.get(url).headers(httpHeaders)).tag(tag)
                    .params(params)).execute(new StringCallback() {
                @Override
                public void onSuccess(Response<String> response) {
                    onSuccessBack(httpCallBack, tag, response.body());
                }

                @Override
                public void onError(Response<String> response) {
                    onFialBack(httpCallBack, tag, response.code(), response.getException().getMessage(),response.getException());
                }
            });
        }
    }

    /**
     * post请求
     */
    public <T> void post(final Object tag, String url, Map<String, String> params, final HttpCallBack<T> httpCallBack) {
        ((PostRequest) ((PostRequest) OkGo.post(url).headers(httpHeaders)).tag(tag)
                .params(params)).execute(new StringCallback() {
            // Unlike GET, this always attaches httpHeaders, whatever headValue holds.
            @Override
            public void onSuccess(Response<String> response) {
                onSuccessBack(httpCallBack, tag, response.body());
            }

            @Override
            public void onError(Response<String> response) {
                onFialBack(httpCallBack, tag, response.code(), response.getException().getMessage(),response.getException());
            }
        });
    }

    /**
     * delete请求
     */
    public <T> void delete(final Object tag, String url, Map<String, String> params, final HttpCallBack<T> httpCallBack) {
        ((DeleteRequest) ((DeleteRequest) OkGo.delete(url).headers(httpHeaders)).tag(tag)
                .params(params)).execute(new StringCallback() {
            // Always attaches httpHeaders, the same as post and put.
            @Override
            public void onSuccess(Response<String> response) {
                onSuccessBack(httpCallBack, tag, response.body());
            }

            @Override
            public void onError(Response<String> response) {
                onFialBack(httpCallBack, tag, response.code(), response.getException().getMessage(),response.getException());
            }
        });
    }

    /**
     * put请求
     */
    public <T> void put(final Object tag, String url, Map<String, String> params, final HttpCallBack<T> httpCallBack) {
        ((PutRequest) ((PutRequest) OkGo.put(url).headers(httpHeaders)).tag(tag)
                .params(params)).execute(new StringCallback() {
            // Always attaches httpHeaders, the same as post and delete.
            @Override
            public void onSuccess(Response<String> response) {
                onSuccessBack(httpCallBack, tag, response.body());
            }

            @Override
            public void onError(Response<String> response) {
                onFialBack(httpCallBack, tag, response.code(), response.getException().getMessage(),response.getException());
            }
        });
    }

    /**
     * 上传文件请求
     */
    public <T> void upLoadFile(final Object tag, String url, Map params, File file, final HttpCallBack httpCallBack) {

        ((PostRequest) ((PostRequest) ((PostRequest) OkGo.post(url).tag(tag)).headers(httpHeaders)
                .params(params)).params("file", file)).execute(new StringCallback() {
            // Sends params together with the file as a multipart part named "file". The local file
            // is deleted on both success and error, so callers must not expect it to exist after
            // the response.
            @Override
            public void onSuccess(Response<String> response) {
                onSuccessBack(httpCallBack, tag, response.body());
                //上传成功后删除本地文件
                file.delete();
            }

            @Override
            public void onError(Response<String> response) {
                onFialBack(httpCallBack, tag, response.code(), response.getException().getMessage(),response.getException());
                //上传失败后删除本地文件
                file.delete();
            }

            @Override
            public void uploadProgress(Progress progress) {
                // fraction is the share uploaded, from 0 to 1. It is only logged and not forwarded
                // to the callback.
                LogUtil.e("uploadProgress", progress.fraction + "");
            }
        });
    }

    /**
     * @param method         请求方式
     * @param url            请求路径
     * @param params         请求参数
     * @param callback       请求回调
     * @param callbackForFail 带失败类型回调
     */
    public <T> void request(final Object tag, final int method, String url, Map<String, String> params,
                            final HttpCallBack<T> callback, final HttpCallBackForFail callbackForFail) {
        // Like the other request overload, but it also reports failures to callbackForFail, which
        // is used without a null check and so must be non-null. callback may be null, because
        // onFialBack ignores null.
        LogUtil.d(tag+"", "request url:" + url);
        if (null != params) {
            LogUtil.d(tag+"", "request param:" + params.toString());
        }
        if (!AppUtils.networkAvailable()) {
            onFialBack(callback, tag, -1, CoreContext.getContext().getString(R.string.net_error_check),null);
            // When offline, the fail callback gets code -1 and type -1, and both callbacks see the
            // same localized message.
            callbackForFail.onFail(tag, -1, CoreContext.getContext().getString(R.string.net_error_check), -1);
            return;
        }

        switch (method) {
            case GET:
                // The last argument that each _withfail helper passes to onFail matches the method
                // constant: GET 0, POST 1, PUT 2, DELETE 3.
                get_withfail(tag, url, params, callback, callbackForFail);
                break;
            case POST:
                post_withfail(tag, url, params, callback, callbackForFail);
                break;
            case PUT:
                put_withfail(tag, url, params, callback, callbackForFail);
                break;
            case DELETE:
                delete_withfail(tag, url, params, callback, callbackForFail);
                break;
        }
    }

    /**
     * get请求（带失败回调）
     */
    public <T> void get_withfail(final Object tag, String url, Map<String, String> params, final HttpCallBack<T> httpCallBack, final HttpCallBackForFail httpCallBackForFail) {
        // The same header rule as get: httpHeaders are attached only when headValue is non-empty.
        if(TextUtils.isEmpty(headValue)) {
            ((GetRequest) OkGo.get(url).tag(tag)
                    .params(params)).execute(new StringCallback() {
                @Override
                public void onSuccess(Response<String> response) {
                    onSuccessBack(httpCallBack, tag, response.body());
                }

                @Override
                public void onError(Response<String> response) {
                    onFialBack(httpCallBack, tag, response.code(), response.getException().getMessage(),response.getException());
                    // The normal callback is told first, then the fail callback with type 0 (GET).
                    httpCallBackForFail.onFail(tag, response.code(), response.getException().getMessage(), 0);
                }
            });
        } else {
            ((GetRequest) ((GetRequest) OkGo.get(url).headers(httpHeaders)).tag(tag)
                    .params(params)).execute(new StringCallback() {
                @Override
                public void onSuccess(Response<String> response) {
                    onSuccessBack(httpCallBack, tag, response.body());
                }

                @Override
                public void onError(Response<String> response) {
                    onFialBack(httpCallBack, tag, response.code(), response.getException().getMessage(),response.getException());
                    // Only the headered branch logs the failing URL.
                    LogUtil.e("wkkurl",url+"");
                    httpCallBackForFail.onFail(tag, response.code(), response.getException().getMessage(), 0);
                }
            });
        }
    }

    /**
     * post请求（带失败回调）
     */
    public <T> void post_withfail(final Object tag, String url, Map<String, String> params, final HttpCallBack<T> httpCallBack, final HttpCallBackForFail httpCallBackForFail) {
        ((PostRequest) ((PostRequest) OkGo.post(url).headers(httpHeaders)).tag(tag)
                .params(params)).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                // Success goes only to the normal callback; httpCallBackForFail is used only on
                // errors.
                onSuccessBack(httpCallBack, tag, response.body());
            }

            @Override
            public void onError(Response<String> response) {
                onFialBack(httpCallBack, tag, response.code(), response.getException().getMessage(),response.getException());
                // Type 1 marks a POST failure.
                httpCallBackForFail.onFail(tag, response.code(), response.getException().getMessage(), 1);
            }
        });
    }

    /**
     * delete请求（带失败回调）
     */
    public <T> void delete_withfail(final Object tag, String url, Map<String, String> params, final HttpCallBack<T> httpCallBack, final HttpCallBackForFail httpCallBackForFail) {
        ((DeleteRequest) ((DeleteRequest) OkGo.delete(url).headers(httpHeaders)).tag(tag)
                .params(params)).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                onSuccessBack(httpCallBack, tag, response.body());
            }

            @Override
            public void onError(Response<String> response) {
                onFialBack(httpCallBack, tag, response.code(), response.getException().getMessage(),response.getException());
                // Type 3 marks a DELETE failure.
                httpCallBackForFail.onFail(tag, response.code(), response.getException().getMessage(), 3);
            }
        });
    }

    /**
     * put请求（带失败回调）
     */
    public <T> void put_withfail(final Object tag, String url, Map<String, String> params, final HttpCallBack<T> httpCallBack, final HttpCallBackForFail httpCallBackForFail) {
        ((PutRequest) ((PutRequest) OkGo.put(url).headers(httpHeaders)).tag(tag)
                .params(params)).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                onSuccessBack(httpCallBack, tag, response.body());
            }

            @Override
            public void onError(Response<String> response) {
                onFialBack(httpCallBack, tag, response.code(), response.getException().getMessage(),response.getException());
                // Type 2 marks a PUT failure.
                httpCallBackForFail.onFail(tag, response.code(), response.getException().getMessage(), 2);
            }
        });
    }

    /**
     * 上传文件
     */
    public <T> void upLoadFile(final Object tag, String url, String key, File file,
                               final HttpCallBack httpCallBack) {
        ((PostRequest) ((PostRequest) ((PostRequest) OkGo.post(url).tag(tag)).headers(httpHeaders)).params(key, file)).execute(new StringCallback() {
            // Sends only the file, as a part named by key, with no other form params. The file is
            // deleted after either outcome.
            @Override
            public void onSuccess(Response<String> response) {
                onSuccessBack(httpCallBack, tag, response.body());
                //上传成功后删除本地文件
                file.delete();
            }

            @Override
            public void onError(Response<String> response) {
                onFialBack(httpCallBack, tag, response.code(), response.getException().getMessage(),response.getException());
                //上传失败后删除本地文件
                file.delete();
            }

            @Override
            public void uploadProgress(Progress progress) {
                LogUtil.e("uploadProgress", progress.fraction + "");
            }
        });
    }

    /**
     * 上传两个文件
     */
    public <T> void upLoadFile(final Object tag, String url, String key1, File file1, String key2, File file2,
                               final HttpCallBack httpCallBack) {
        ((PostRequest) ((PostRequest) ((PostRequest) ((PostRequest) OkGo.post(url).tag(tag)).headers(httpHeaders)).params(key1, file1)).params(key2, file2)).execute(new StringCallback() {
            // Sends two file parts under key1 and key2. Both files are deleted after either
            // outcome.
            @Override
            public void onSuccess(Response<String> response) {
                onSuccessBack(httpCallBack, tag, response.body());
                //上传成功后删除本地文件
                file1.delete();
                file2.delete();
            }

            @Override
            public void onError(Response<String> response) {
                onFialBack(httpCallBack, tag, response.code(), response.getException().getMessage(),response.getException());
                //上传失败后删除本地文件
                file1.delete();
                file2.delete();
            }

            @Override
            public void uploadProgress(Progress progress) {
                LogUtil.e("uploadProgress", progress.fraction + "");
            }
        });
    }

    /**
     * 上传多个文件
     */
    public <T> void upLoadFile(final Object tag, String url, final Map<String, File> mapFile, final Map<String, String> params, final HttpCallBack httpCallBack) {
        // Built step by step so that either map may be null. When a map is null, that part of the
        // body is simply left out.
        PostRequest request = (PostRequest) ((PostRequest) OkGo.post(url).tag(tag)).headers(httpHeaders);


        if (params != null) {
            request.params(params);
        }
        if (mapFile != null) {
            Set<String> keySet = mapFile.keySet();
            for (String key : keySet) {
                // Each map entry becomes one multipart file part named by its key, added after the
                // plain params.
                request.params(key, mapFile.get(key));
            }
        }
        request.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                onSuccessBack(httpCallBack, tag, response.body());
                //上传成功后删除本地文件
                if (mapFile != null) {
                    Set<String> keySet = mapFile.keySet();
                    for (String key : keySet) {
                        // The map is read again when the callback runs, so entries changed between
                        // the call and the response change which files get deleted.
                        mapFile.get(key).delete();
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                onFialBack(httpCallBack, tag, response.code(), response.getException().getMessage(),response.getException());
                //上传失败后删除本地文件
                if (mapFile != null) {
                    Set<String> keySet = mapFile.keySet();
                    for (String key : keySet) {
                        mapFile.get(key).delete();
                    }
                }
            }

            @Override
            public void uploadProgress(Progress progress) {
                // Progress is only logged and not forwarded to httpCallBack.
                LogUtil.e("uploadProgress", progress.fraction + "");
            }
        });
    }

    /**
     * 下载文件
     */
    public <T> void download(final Object tag, String url, String fileDir, String fileName,
                             final HttpFileCallBack httpCallBack) {
        ((PostRequest) OkGo.post(url).tag(tag)).execute(new FileCallback(fileDir, fileName) {
            // The download is sent as a POST carrying only the tag, with no httpHeaders and no
            // params. FileCallback writes the body to fileDir/fileName.
            @Override
            public void onSuccess(Response<File> response) {
                // The callback fires only if the saved file exists. Otherwise the caller gets
                // neither success nor failure.
                onFileSuccessBack(httpCallBack, tag, response.body());
            }

            @Override
            public void onError(Response<File> response) {
                super.onError(response);
                // HttpFileCallBack is accepted where HttpCallBack is expected, so download
                // failures arrive through its onFail with the HTTP code.
                onFialBack(httpCallBack, tag, response.code(), response.getException().getMessage(),response.getException());
            }

            @Override
            public void downloadProgress(Progress progress) {
                super.downloadProgress(progress);
                LogUtil.e(tag + "", progress.toString());
                // The fraction and total byte count are forwarded and the last argument is always
                // 0. httpCallBack is used without a null check.
                httpCallBack.inProgress(progress.fraction, progress.totalSize, 0);
            }
        });
    }

    /**
     * 同步下载文件
     */
    public okhttp3.Response syncDownload(Object tag, String url) throws IOException {
        // Blocks until the response headers arrive, so it must run off the Android main thread.
        // The caller owns the returned okhttp3 Response and must read or close its body.
        return ((PostRequest) OkGo.post(url).tag(tag)).execute();
    }

    /**
     * 下载任务（已有同名任务时先移除）
     */
    public <T> DownloadTask downloadTask(final Object tag, final String url, String fileDir, String fileName,
                                         final HttpFileCallBack httpCallBack) {
        // The task id is tag.toString(). Any existing task under that id is removed with
        // remove(true) before the new one is created, so two downloads with equal tags cannot run
        // side by side.
        final DownloadTask task;
        if (OkDownload.getInstance().hasTask(tag.toString())) {
            OkDownload.getInstance().getTask(tag.toString()).remove(true);
        }

        // This is a plain GET without httpHeaders or params. save() stores the task in OkDownload,
        // and the listener is registered under the same tag.
        GetRequest<File> request = OkGo.get(url);
        task = OkDownload.request(tag.toString(), request).folder(fileDir).fileName(fileName).save().register(new DownloadListener(tag) {
            @Override
            public void onStart(Progress progress) {

            }

            @Override
            public void onProgress(Progress progress) {
                httpCallBack.inProgress(progress.fraction, progress.totalSize, 0);
            }

            @Override
            public void onError(Progress progress) {
                // Errors are reported with code 0 and the message "onError". If progress.exception
                // is network related, onFialBack replaces the message with the localized text.
                onFialBack(httpCallBack, tag, 0, "onError", progress.exception);
            }

            @Override
            public void onFinish(File file, Progress progress) {
                // Completion goes through the same file-existence check as download.
                onFileSuccessBack(httpCallBack, tag, file);
            }

            @Override
            public void onRemove(Progress progress) {
            }
        });
        // The task starts right away and is returned so the caller can pause, restart or remove it
        // through OkDownload.
        task.start();
        return task;
    }

    /**
     * 请求失败
     *
     * @param back
     * @param tag
     * @param errorCode
     */
    private <T> void onFialBack(HttpCallBack<T> back, Object tag, int errorCode, String errorMessage, Throwable e) {
        // A null callback makes this a no-op, including no logging.
        if (null == back) {
            return;
        }
        LogUtil.d(tag+"", "response:" + errorMessage);
        // Network-class exceptions get the localized network-error text in place of their own
        // message. When e is null, errorMessage is passed unchanged.
        if(e!=null && isNetWorkTimeOut(e)){
            back.onFail(tag, errorCode, CoreContext.getContext().getString(R.string.net_error_check));
        }else {
            back.onFail(tag, errorCode, errorMessage);
        }
    }

    /**
     * 是否为网络类异常（超时、无法解析主机等）
     *
     * @param throwable
     * @return 网络类异常时为true
     */
    private boolean isNetWorkTimeOut(Throwable throwable) {
        // instanceof also matches subclasses. The classes listed here decide whether a failure
        // shows the generic network-error message.
        if (throwable instanceof IllegalArgumentException
        )
            return true;
        if (throwable instanceof ConnectTimeoutException ||
                throwable instanceof  SocketTimeoutException) {
            return true;
        }
        if (throwable instanceof UnsupportedEncodingException) {
            return true;
        }
        if (throwable instanceof UnknownHostException) {
            // This has a side effect: every UnknownHostException that is checked, from async
            // failures or from syncRequest, posts the plain String "UnknownHostException" to the
            // default EventBus.
            EventBus.getDefault().post(new String("UnknownHostException"));
            return true;
        }
        if (throwable instanceof javax.net.ssl.SSLHandshakeException) {
            return true;
        }
        return false;
    }

    /**
     * 下载文件请求成功
     *
     * @param back
     * @param tag
     * @param file
     */
    private void onFileSuccessBack(HttpFileCallBack back, Object tag, File file) {
        // The code is fixed at 200 because the file's presence is the success test. back is used
        // without a null check.
        if (file != null && file.exists()) {
            back.onSuccess(tag, 200, file);
        }
    }

    /**
     * 请求成功
     *
     * @param back
     * @param tag
     * @param response
     */
    private <T> void onSuccessBack(HttpCallBack<T> back, Object tag, String response) {
        if (null == back) {
            return;
        }
        // Reads T from the callback's direct generic superclass, e.g. Foo for
        // new HttpCallBack<Foo>(){}. A raw new HttpCallBack(){} gets Object, i.e. data as parsed
        // JSON.
        Type tType = getTType(back.getClass());
        String json;
        Object resultObject;
        try {
            // Any exception while parsing the envelope goes to the outer catch and becomes
            // onFail(-2). A null envelope falls through and no callback is called at all.
            OkHttpResult okHttpResult = NetDataFormat.parseObject(response, OkHttpResult.class);
            Object data;
            if (null != okHttpResult) {
                // For 1006 the caller's callback is not called. Only an EventBusBean is posted,
                // carrying the tag, 1006, and either null or the data re-serialized with
                // JSON.toJSON.
                if (okHttpResult.getCode() == 1006) {
                    if (okHttpResult.getData() == null) {       //token过期时，发送消息
                        EventBus.getDefault().post(new EventBusBean(tag, 1006, null));
                    } else {
                        EventBus.getDefault().post(new EventBusBean(tag, 1006, JSON.toJSON(okHttpResult.getData()).toString()));
                    }
                } else if (okHttpResult.getCode() != 200) {
                    // Any code other than 200 and 1006 is passed through as is; for example,
                    // {"code":500,"msg":"x"} gives onFail(tag, 500, "x").
                    LogUtil.d(tag+"", "response: " + okHttpResult.getCode()+"   "+okHttpResult.getMsg());
                    back.onFail(tag, okHttpResult.getCode(), okHttpResult.getMsg());
                } else {
                    // The data is converted back to JSON and then parsed into the callback's type.
                    // For example, data {"id":5} with HttpCallBack<User> becomes the text
                    // {"id":5}, which is parsed into a User.
                    data = okHttpResult.getData();
                    json = NetDataFormat.toJSONString(data);
                    // For String the data object is handed over as it is, without the JSON round
                    // trip, so a string data field arrives as that string.
                    if (tType == String.class) {
                        LogUtil.d(tag+"", "response: " + okHttpResult.getCode()+"   "+okHttpResult.getMsg());
                        back.onSuccess(tag, okHttpResult.getCode(), (T) okHttpResult.getData());
                    } else {
                        try {
                            // tType may be a ParameterizedType such as List<User>, which keeps the
                            // element type for parsing. A conversion failure, or an exception
                            // thrown from onSuccess, becomes onFail(-2, message).
                            resultObject = NetDataFormat.parseObject(json, tType);
                            LogUtil.d(tag+"", "response: " + okHttpResult.getCode()+"   "+okHttpResult.getMsg());
                            back.onSuccess(tag, okHttpResult.getCode(), (T) resultObject);
                        } catch (Exception e1) {
                            e1.printStackTrace();
                            LogUtil.d(tag+"", "response: " + okHttpResult.getCode()+"   "+okHttpResult.getMsg());
                            back.onFail(tag, -2, e1.getMessage());
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Also catches exceptions thrown by the callback's own onFail in the non-200 branch,
            // which then calls onFail a second time with -2.
            back.onFail(tag, -2, e.getMessage());
        }
    }


    //取消指定请求
    public void cancelTag(Object tag) {
        // Cancels every pending OkGo request whose tag equals this one. All requests from the
        // tagless request overload share the tag -1.
        OkGo.getInstance().cancelTag(tag);
    }

    /**
     * 获取泛型类型
     *
     * @param subclass
     */
    private Type getTType(Class<?> subclass) {
        // Only the direct generic superclass is checked. An anonymous new HttpCallBack<Foo>(){}
        // gives Foo, while a non-parameterized superclass gives Object.
        Type type = subclass.getGenericSuperclass();
        if (!(type instanceof ParameterizedType)) return Object.class;
        ParameterizedType p = (ParameterizedType) type;
        Type[] params = p.getActualTypeArguments();
        Type tType;
        if (params != null && params.length > 0) {
            tType = params[0];
        } else {
            tType = null;
        }
        return tType;
    }


    /**
     * 同步请求
     *
     * @param tag      tag
     * @param method   请求方式
     * @param url      请求路径
     * @param params   请求参数
     * @param classOfT
     */
    public <T> HttpResult syncRequest(final Object tag, final int method, String url, Map<String, String> params, Class<T> classOfT) {
        // Blocks the calling thread, so it must run off the Android main thread. Result codes are
        // -1 when offline, -3 when sending fails or no request is made, -2 when the body or data
        // cannot be parsed, and the server's code otherwise.
        LogUtil.d(tag+"", "request url:" + url);
        if (null != params) {
            LogUtil.d(tag+"", "request param:" + params.toString());
        }
        HttpResult httpResult = new HttpResult();
        if (!AppUtils.networkAvailable()) {
            httpResult.setSuccess(false);
            httpResult.setMsg(CoreContext.getContext().getString(R.string.net_error_check));
            // Locally produced results carry the current time in whole seconds as a string, so
            // 1700000000123 ms becomes "1700000000". Server-backed results carry the envelope's
            // timestamp instead.
            httpResult.setTimestamp(System.currentTimeMillis() / 1000 + "");
            httpResult.setData("");
            httpResult.setCode(-1);
            LogUtil.d(tag+"", "response: " + httpResult.getCode()+"  "+httpResult.getMsg());
            return httpResult;
        }
        okhttp3.Response response = null;
        try {
            switch (method) {
                case GET:
                    response = syncGet(tag, url, params);
                    break;
                case POST:
                    response = syncPost(tag, url, params);
                    break;
                case PUT:
                    response = syncPut(tag, url, params);
                    break;
                case DELETE:
                    response = syncDelete(tag, url, params);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            httpResult.setSuccess(false);
            // Classifying the exception can also post the UnknownHostException event described in
            // isNetWorkTimeOut.
            if(isNetWorkTimeOut(e)){
                httpResult.setMsg(CoreContext.getContext().getString(R.string.net_error_check));
            }else {
                httpResult.setMsg(e.getMessage());
            }
            httpResult.setTimestamp(System.currentTimeMillis() / 1000 + "");
            httpResult.setData("");
            httpResult.setCode(-3);
            LogUtil.d(tag+"", "response: " + httpResult.getCode()+"  "+httpResult.getMsg()+"   method:"+method+"   url:"+url);
            return httpResult;
        }
        // response stays null only when method is not one of the four dispatched constants. That
        // case is reported with code -3 and the network-error message.
        if (response == null) {
            httpResult.setSuccess(false);
            httpResult.setMsg(CoreContext.getContext().getString(R.string.net_error_check));
            httpResult.setTimestamp(System.currentTimeMillis() / 1000 + "");
            httpResult.setData("");
            httpResult.setCode(-3);
            LogUtil.d(tag+"", "response: " + httpResult.getCode()+"  "+httpResult.getMsg()+"   method:"+method+"   url:"+url);
            return httpResult;
        }
        OkHttpResult okHttpResult;
        try {
            // string() reads the whole body at once. In this branch msg holds the exception text
            // and data holds the localized network-error text.
            okHttpResult = NetDataFormat.parseObject(response.body().string(), OkHttpResult.class);
        } catch (Exception e) {
            httpResult.setSuccess(false);
            httpResult.setMsg(e.getMessage());
            httpResult.setTimestamp(System.currentTimeMillis() / 1000 + "");
            httpResult.setData(CoreContext.getContext().getString(R.string.net_error_check));
            httpResult.setCode(-2);
            LogUtil.d(tag+"", "response: " + httpResult.getCode()+"  "+httpResult.getMsg());
            return httpResult;
        }

        // If the envelope parses to null, none of the setters below run and the returned
        // HttpResult keeps its initial values.
        if (null != okHttpResult) {
            // Token expiry sets the localized token-expired message and posts an EventBusBean with
            // empty-string data. The async path posts null or the data JSON instead.
            if (okHttpResult.getCode() == 1006) {
                httpResult.setSuccess(false);
                httpResult.setMsg(CoreContext.getContext().getString(R.string.token_expired));
                httpResult.setTimestamp(okHttpResult.getTimestamp());
                httpResult.setData("");
                httpResult.setCode(okHttpResult.getCode());
                EventBus.getDefault().post(new EventBusBean(tag, 1006, ""));
            } else if (okHttpResult.getCode() != 200) {
                httpResult.setSuccess(false);
                httpResult.setMsg(okHttpResult.getMsg());
                httpResult.setTimestamp(okHttpResult.getTimestamp());
                httpResult.setData("");
                httpResult.setCode(okHttpResult.getCode());
            } else {
                Object data = okHttpResult.getData();
                String json = NetDataFormat.toJSONString(data);
                // For String, data is the JSON text from NetDataFormat.toJSONString, not the raw
                // data object that the async path hands over.
                if (classOfT == String.class) {
                    httpResult.setSuccess(true);
                    httpResult.setMsg(okHttpResult.getMsg());
                    httpResult.setTimestamp(okHttpResult.getTimestamp());
                    httpResult.setData(json);
                    httpResult.setCode(okHttpResult.getCode());
                } else {
                    try {
                        // This takes a Class, not a Type, so the element types of generic
                        // containers are not passed to the parser.
                        Object result = NetDataFormat.parseObject(json, classOfT);
                        httpResult.setSuccess(true);
                        httpResult.setMsg(okHttpResult.getMsg());
                        httpResult.setTimestamp(okHttpResult.getTimestamp());
                        httpResult.setData(result);
                        httpResult.setCode(okHttpResult.getCode());
                    } catch (Exception e) {
                        e.printStackTrace();
                        httpResult.setSuccess(false);
                        httpResult.setMsg(CoreContext.getContext().getString(R.string.json_parse_error));
                        httpResult.setTimestamp(System.currentTimeMillis() / 1000 + "");
                        httpResult.setData("");
                        httpResult.setCode(-2);
                        LogUtil.d(tag+"", "response: " + httpResult.getCode()+"  "+httpResult.getMsg());
                        return httpResult;
                    }
                }
            }

        }
        // Every path that reaches here has gone through the envelope branches above; all earlier
        // failures returned with their own log line.
        LogUtil.d(tag+"", "response: " + httpResult.getCode());
        return httpResult;
    }

    /**
     * 同步delete请求
     */
    private okhttp3.Response syncDelete(Object tag, String url, Map<String, String> params) throws IOException {
        // The four sync helpers share get's rule: httpHeaders are attached only when headValue is
        // non-empty, and only headKey is logged. IOException propagates to syncRequest, which
        // turns it into code -3.
        if(TextUtils.isEmpty(headValue)) {
            return ((DeleteRequest) OkGo.delete(url).tag(tag)
                    .params(params)).execute();
        } else {
            LogUtil.d(tag+"", "request header:" + headKey);
            return ((DeleteRequest) ((DeleteRequest) OkGo.delete(url).headers(httpHeaders)).tag(tag)
                    .params(params)).execute();
        }
    }

    /**
     * 同步put请求
     */
    private okhttp3.Response syncPut(Object tag, String url, Map<String, String> params) throws IOException {
        if(TextUtils.isEmpty(headValue)) {
            return ((PutRequest) OkGo.put(url).tag(tag)
                    .params(params)).execute();
        } else {
            LogUtil.d(tag+"", "request header:" + headKey);
            return ((PutRequest) ((PutRequest) OkGo.put(url).headers(httpHeaders)).tag(tag)
                    .params(params)).execute();
        }
    }

    /**
     * 同步post请求
     */
    private okhttp3.Response syncPost(Object tag, String url, Map<String, String> params) throws IOException {
        if(TextUtils.isEmpty(headValue)) {
            return ((PostRequest) OkGo.post(url).tag(tag)
                 .params(params)).execute();
        } else {
            // Only the header key is logged, not its value.
            LogUtil.d(tag+"", "request header:" + headKey);
            return ((PostRequest) ((PostRequest) OkGo.post(url).headers(httpHeaders)).tag(tag)
                    .params(params)).execute();
        }
    }

    /**
     * 同步get请求
     */
    private okhttp3.Response syncGet(Object tag, String url, Map<String, String> params) throws IOException {
        if(TextUtils.isEmpty(headValue)) {
            return ((GetRequest) OkGo.get(url).tag(tag)
                    .params(params)).execute();
        } else {
            // The same headered branch as the other sync helpers; the request is built with
            // httpHeaders first, then the tag and params.
            LogUtil.d(tag+"", "request header:" + headKey);
            return ((GetRequest) ((GetRequest) OkGo.get(url).headers(httpHeaders)).tag(tag)
                    .params(params)).execute();
        }
    }
}
