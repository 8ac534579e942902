package com.fenlanor.core.http;

/**
 * Told about transport failures of OkHttpUtil's request(..., HttpCallBackForFail).
 */
public interface HttpCallBackForFail {

    /**
     * @param tag         the request's tag
     * @param requestType the HTTP status, or -1 when no network
     * @param errorString the error text
     * @param statusCode  -1 when no request was sent, else the method: 0 GET, 1 POST, 2 PUT, 3 DELETE
     */
    void onFail(Object tag, int requestType, String errorString, int statusCode);
}
