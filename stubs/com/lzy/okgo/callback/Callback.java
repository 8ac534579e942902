// Stand-in for OkGo 3.0.4's Callback (not served by any registry): what a request reports.
// convertResponse runs on OkHttp's thread, every other method on the Android main thread.
package com.lzy.okgo.callback;

import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;

/**
 * Unlike OkGo's Callback, this one has no onStart, onCacheSuccess or onFinish.
 */
public interface Callback<T> {

    /** Turns the HTTP response into the body type; a throw reports onError. */
    T convertResponse(okhttp3.Response response) throws Throwable;

    void onSuccess(Response<T> response);

    /** Transport failure, HTTP status outside 2xx, or a failed conversion. */
    void onError(Response<T> response);

    void uploadProgress(Progress progress);

    void downloadProgress(Progress progress);
}
