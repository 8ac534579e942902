package com.fenlanor.core.http;

import java.io.File;

/**
 * Result of an OkHttpUtil download: onSuccess gets the written file, inProgress the progress.
 */
public abstract class HttpFileCallBack extends HttpCallBack<File> {

    /**
     * @param progress fraction downloaded, 0..1
     * @param total    total size in bytes
     * @param id       always 0
     */
    public void inProgress(float progress, long total, int id) {
    }
}
