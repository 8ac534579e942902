// Stand-in for OkGo 3.0.4's HttpHeaders (not served by any registry): request headers by name.
package com.lzy.okgo.model;

import java.util.LinkedHashMap;
import java.util.Map;

public class HttpHeaders {
    private final LinkedHashMap<String, String> headers = new LinkedHashMap<>();

    /**
     * Sets the header, replacing an earlier value of the same name.
     */
    public void put(String key, String value) {
        headers.put(key, value);
    }

    public Map<String, String> getHeaders() {
        return headers;
    }
}
