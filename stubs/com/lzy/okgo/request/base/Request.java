// Stand-in for OkGo 3.0.4's Request (not served by any registry): url, tag, headers and form
// parameters of one request, sent through OkHttp either blocking (execute()) or in the
// background with the callback's reports delivered on the Android main thread.
package com.lzy.okgo.request.base;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.model.HttpHeaders;
import com.lzy.okgo.model.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

@SuppressWarnings("unchecked")
public abstract class Request<T, R extends Request> {
    protected final String url;
    protected Object tag;
    protected final HttpHeaders headers = new HttpHeaders();
    /** Form parameters in the order given; one name may carry several values. */
    protected final LinkedHashMap<String, List<String>> params = new LinkedHashMap<>();

    public Request(String url) {
        this.url = url;
    }

    /** Tag for OkGo.cancelTag. */
    public R tag(Object tag) {
        this.tag = tag;
        return (R) this;
    }

    /** Copies the headers as they are now. */
    public R headers(HttpHeaders headers) {
        this.headers.getHeaders().putAll(headers.getHeaders());
        return (R) this;
    }

    public R headers(String key, String value) {
        headers.put(key, value);
        return (R) this;
    }

    /**
     * Adds the parameters; null maps and null values add nothing.
     *
     * @param isReplace false keeps earlier values of the same name (default true: replace them)
     */
    public R params(Map<String, String> params, boolean... isReplace) {
        if (params == null) {
            return (R) this;
        }
        boolean replace = isReplace.length == 0 || isReplace[0];
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (entry.getKey() == null || entry.getValue() == null) {
                continue;
            }
            List<String> values = this.params.get(entry.getKey());
            if (values == null || replace) {
                values = new ArrayList<>();
                this.params.put(entry.getKey(), values);
            }
            values.add(entry.getValue());
        }
        return (R) this;
    }

    /**
     * The OkHttp request to send; callback (may be null) gets upload progress.
     */
    protected abstract okhttp3.Request generateRequest(Callback<T> callback);

    /** Adds the headers and the tag to builder. */
    protected okhttp3.Request.Builder prepare(okhttp3.Request.Builder builder) {
        for (Map.Entry<String, String> header : headers.getHeaders().entrySet()) {
            if (header.getValue() != null) {
                builder.header(header.getKey(), header.getValue());
            }
        }
        return builder.tag(tag);
    }

    /** Sends the request and waits; the caller closes the response. */
    public okhttp3.Response execute() throws IOException {
        return OkGo.getInstance().getOkHttpClient().newCall(generateRequest(null)).execute();
    }

    /**
     * Sends the request in the background. callback converts the response there and gets
     * onSuccess / onError on the main thread, unless the request was cancelled.
     */
    public void execute(final Callback<T> callback) {
        // OkGo calls Callback.onStart before every request and onFinish after it. This stub never
        // calls either, so only onSuccess or onError reaches the callback.
        final Call call;
        try {
            call = OkGo.getInstance().getOkHttpClient().newCall(generateRequest(callback));
        } catch (Throwable t) {   // e.g. a malformed url or header
            deliver(null, callback, Response.<T>error(t, null), false);
            return;
        }
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call c, IOException e) {
                deliver(call, callback, Response.<T>error(e, null), false);
            }

            @Override
            public void onResponse(Call c, okhttp3.Response raw) {
                try {
                    // Any status outside 200–299 is an error here. OkGo reports only 404 and codes
                    // of 500 and up as errors, and passes the other codes on to convertResponse.
                    if (!raw.isSuccessful()) {
                        deliver(call, callback, Response.<T>error(new IOException("HTTP " + raw.code() + " " + raw.message()), raw), false);
                        return;
                    }
                    T body = callback.convertResponse(raw);
                    deliver(call, callback, Response.success(body, raw), true);
                } catch (Throwable t) {
                    deliver(call, callback, Response.<T>error(t, raw), false);
                } finally {
                    raw.close();
                }
            }
        });
    }

    private void deliver(final Call call, final Callback<T> callback, final Response<T> response, final boolean success) {
        OkGo.getInstance().getDelivery().post(new Runnable() {
            @Override
            public void run() {
                if (call != null && call.isCanceled()) {
                    return;
                }
                if (success) {
                    callback.onSuccess(response);
                } else {
                    callback.onError(response);
                }
            }
        });
    }
}
