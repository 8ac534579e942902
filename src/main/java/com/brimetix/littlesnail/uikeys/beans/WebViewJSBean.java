/*
 * Holds one call from the page to native code: the name to call back and its argument. data is
 * typed Object so any JSON shape fits, and both fields are null until set.
 */
package com.brimetix.littlesnail.uikeys.beans;

/**
 * H5页面调用原生时传入的数据：回调方法名和参数.
 */
public class WebViewJSBean {

    /**
     * Name of the JS function that gets the answer.
     */
    private String callback;
    /**
     * The nested JSON object as parsed; callers turn it back into JSON text with toString().
     */
    private Object data;

    public String getCallback() {
        return callback;
    }

    public void setCallback(String callback) {
        this.callback = callback;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
