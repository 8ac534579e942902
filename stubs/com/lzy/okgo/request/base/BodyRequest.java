// Stand-in for OkGo 3.0.4's BodyRequest (not served by any registry): parameters go into a form
// body, or a multipart body once a file is added; upload progress goes to the callback.
package com.lzy.okgo.request.base;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.model.Progress;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

@SuppressWarnings("unchecked")
public abstract class BodyRequest<T, R extends BodyRequest> extends Request<T, R> {
    private final List<String> fileKeys = new ArrayList<>();
    private final List<File> files = new ArrayList<>();

    public BodyRequest(String url) {
        super(url);
    }

    /** Adds a file part; the body becomes multipart/form-data. */
    public R params(String key, File file) {
        fileKeys.add(key);
        files.add(file);
        return (R) this;
    }

    /** POST, PUT or DELETE. */
    protected abstract String method();

    @Override
    protected okhttp3.Request generateRequest(Callback<T> callback) {
        // This stub picks the body type from the file list alone; OkGo's BodyRequest also builds a
        // multipart body when isMultipart(true) is set, and can send upString or upJson content
        // instead of the parameters, options this stub does not have.
        RequestBody body = files.isEmpty() ? formBody() : multipartBody();
        if (callback != null) {
            body = new ProgressBody(body, callback);
        }
        return prepare(new okhttp3.Request.Builder().url(url).method(method(), body)).build();
    }

    private RequestBody formBody() {
        FormBody.Builder builder = new FormBody.Builder();
        for (Map.Entry<String, List<String>> param : params.entrySet()) {
            for (String value : param.getValue()) {
                builder.add(param.getKey(), value);
            }
        }
        return builder.build();
    }

    private RequestBody multipartBody() {
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (Map.Entry<String, List<String>> param : params.entrySet()) {
            for (String value : param.getValue()) {
                builder.addFormDataPart(param.getKey(), value);
            }
        }
        for (int i = 0; i < files.size(); i++) {
            File file = files.get(i);
            String type = URLConnection.guessContentTypeFromName(file.getName());
            MediaType mediaType = MediaType.parse(type == null ? "application/octet-stream" : type);
            builder.addFormDataPart(fileKeys.get(i), file.getName(), RequestBody.create(mediaType, file));
        }
        return builder.build();
    }

    /** Counts the bytes written and reports each whole percent to uploadProgress. */
    private static class ProgressBody extends RequestBody {
        private final RequestBody delegate;
        private final Callback<?> callback;

        ProgressBody(RequestBody delegate, Callback<?> callback) {
            this.delegate = delegate;
            this.callback = callback;
        }

        @Override
        public MediaType contentType() {
            return delegate.contentType();
        }

        @Override
        public long contentLength() throws IOException {
            return delegate.contentLength();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            final long total = contentLength();
            BufferedSink counting = Okio.buffer(new ForwardingSink(sink) {
                private long written;
                private int lastPercent = -1;

                @Override
                public void write(Buffer source, long byteCount) throws IOException {
                    super.write(source, byteCount);
                    written += byteCount;
                    // This stub reports each time the whole percent changes, so at most 101
                    // reports, or a single one at 0 when the length is unknown; OkGo's own
                    // progress body spaces its reports by elapsed time instead.
                    int percent = total > 0 ? (int) (written * 100 / total) : 0;
                    if (percent != lastPercent) {
                        lastPercent = percent;
                        final Progress progress = new Progress();
                        progress.totalSize = total;
                        progress.update(written);
                        OkGo.getInstance().getDelivery().post(new Runnable() {
                            @Override
                            public void run() {
                                callback.uploadProgress(progress);
                            }
                        });
                    }
                }
            });
            delegate.writeTo(counting);
            counting.flush();
        }
    }
}
