// Stand-in for OkServer 2.0.x's OkDownload (not served by any registry): keeps the download
// tasks by tag, in memory.
package com.lzy.okserver;

import com.lzy.okgo.request.base.Request;
import com.lzy.okserver.download.DownloadTask;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class OkDownload {
    private static final OkDownload INSTANCE = new OkDownload();

    private final Map<String, DownloadTask> tasks = new ConcurrentHashMap<>();

    public static OkDownload getInstance() {
        return INSTANCE;
    }

    /** A new task downloading request's response; save() adds it to the saved tasks. */
    public static DownloadTask request(String tag, Request<File, ? extends Request> request) {
        // OkServer hands back the task it already holds under tag. This stub always builds a new
        // one, and holds it only after save().
        return new DownloadTask(tag, request);
    }

    public boolean hasTask(String tag) {
        return tasks.containsKey(tag);
    }

    public DownloadTask getTask(String tag) {
        return tasks.get(tag);
    }

    /** Used by DownloadTask.save(). */
    public void addTask(String tag, DownloadTask task) {
        tasks.put(tag, task);
    }

    /** Used by DownloadTask.remove(boolean). */
    public void removeTask(String tag) {
        tasks.remove(tag);
    }
}
