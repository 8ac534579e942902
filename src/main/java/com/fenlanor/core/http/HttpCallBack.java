package com.fenlanor.core.http;

/**
 * Result of one OkHttpUtil request. Written as an anonymous subclass naming the data type, e.g.
 * new HttpCallBack&lt;LoginInfo&gt;(){...}: OkHttpUtil reads T from that generic superclass and parses
 * the envelope's data into it. A raw new HttpCallBack(){...} gets data as parsed JSON (a
 * JSONObject, JSONArray, String or number).
 */
public abstract class HttpCallBack<T> {

    /**
     * @param tag  the request's tag
     * @param code the server's code, 200
     * @param data the envelope's data as T
     */
    public abstract void onSuccess(Object tag, int code, T data);

    /**
     * @param tag  the request's tag
     * @param code the server's code, the HTTP status, or -1 (no network) / -2 (parse error)
     * @param msg  the server's message or the error text
     */
    public abstract void onFail(Object tag, int code, String msg);
}
