// Stand-in for OkServer 2.0.x's DownloadTask (not served by any registry): downloads one
// request's response into folder/fileName and reports to its listeners on the main thread.
package com.lzy.okserver.download;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;
import com.lzy.okserver.OkDownload;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DownloadTask {
    private final String tag;
    private final Request<File, ? extends Request> request;
    private final List<DownloadListener> listeners = new CopyOnWriteArrayList<>();
    private String folder;
    private String fileName;
    private Progress progress = new Progress();

    public DownloadTask(String tag, Request<File, ? extends Request> request) {
        this.tag = tag;
        this.request = request;
        request.tag(this);
    }

    public DownloadTask folder(String folder) {
        this.folder = folder;
        return this;
    }

    public DownloadTask fileName(String fileName) {
        this.fileName = fileName;
        return this;
    }

    /** Adds the task to OkDownload's tasks under its tag. */
    public DownloadTask save() {
        OkDownload.getInstance().addTask(tag, this);
        return this;
    }

    public DownloadTask register(DownloadListener listener) {
        listeners.add(listener);
        return this;
    }

    /** Starts the download in the background. */
    public void start() {
        // OkServer refuses to start a task that was not saved first, and it resumes a partial
        // file. This stub needs no save() and always downloads from the first byte. A second
        // start() runs a second download into the same file.
        progress = new Progress();
        final Progress started = progress;
        OkGo.getInstance().getDelivery().post(new Runnable() {
            @Override
            public void run() {
                for (DownloadListener listener : listeners) {
                    listener.onStart(started);
                }
            }
        });
        request.execute(new FileCallback(folder, fileName) {
            @Override
            public void downloadProgress(Progress p) {
                progress = p;
                for (DownloadListener listener : listeners) {
                    listener.onProgress(p);
                }
            }

            @Override
            public void onSuccess(Response<File> response) {
                for (DownloadListener listener : listeners) {
                    listener.onFinish(response.body(), progress);
                }
            }

            @Override
            public void onError(Response<File> response) {
                progress.exception = response.getException();
                for (DownloadListener listener : listeners) {
                    listener.onError(progress);
                }
            }
        });
    }

    /**
     * Stops the download, drops the task from OkDownload's tasks and, with isDeleteFile, deletes
     * its file.
     */
    public void remove(boolean isDeleteFile) {
        OkGo.getInstance().cancelTag(this);
        OkDownload.getInstance().removeTask(tag);
        if (isDeleteFile && folder != null && fileName != null) {
            new File(folder, fileName).delete();
        }
        final Progress removed = progress;
        OkGo.getInstance().getDelivery().post(new Runnable() {
            @Override
            public void run() {
                for (DownloadListener listener : listeners) {
                    listener.onRemove(removed);
                }
            }
        });
    }
}
