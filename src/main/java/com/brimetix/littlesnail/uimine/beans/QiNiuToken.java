/*
 * Pair of upload key and token for one upload. Both are public fields with matching getters and
 * setters.
 */
package com.brimetix.littlesnail.uimine.beans;

/**
 * 上传凭证：文件名（上传的key）和token
 */
public class QiNiuToken {
    /**
     * Public because QiNiuUploader reads it directly to rename the local file.
     */
    public String fileName;
    public String token;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
