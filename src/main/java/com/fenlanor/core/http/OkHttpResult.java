/*
 * Plain bean with a getter and setter for each field, so a JSON parser can fill it by property
 * name. data stays an Object because its shape varies by request; it is converted to the caller's
 * type later.
 */
package com.fenlanor.core.http;

/**
 * The server's response envelope {code, msg, data, timestamp}, filled by fastjson.
 */
public class OkHttpResult {
    private int code;
    private String msg;
    private Object data;
    private String timestamp;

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

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }
}
