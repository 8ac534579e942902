/*
 * Mutable holder for one synchronous request's outcome. Each field is filled through its setter,
 * and the code and the message can be read back. The success flag is kept apart from the server's
 * own code.
 */
package com.fenlanor.core.http;

/**
 * Result of OkHttpUtil.syncRequest: the envelope's fields plus whether the request succeeded.
 */
public class HttpResult {
    private boolean success;
    private int code;
    private String msg;
    private Object data;
    private String timestamp;

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }
}
