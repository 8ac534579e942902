// Stand-in for OkGo 3.0.4's Progress (not served by any registry): how far an upload or download
// has got.
package com.lzy.okgo.model;

public class Progress {
    /** Share done, 0..1. */
    public float fraction;
    /** Total bytes, -1 when unknown. */
    public long totalSize = -1;
    /** Bytes done. */
    public long currentSize;
    /** Why a download failed. */
    public Throwable exception;

    /**
     * Sets currentSize and the fraction from it.
     */
    public void update(long current) {
        currentSize = current;
        fraction = totalSize > 0 ? (float) current / totalSize : 0;
    }

    @Override
    public String toString() {
        return "Progress{fraction=" + fraction + ", currentSize=" + currentSize + ", totalSize=" + totalSize + "}";
    }
}
