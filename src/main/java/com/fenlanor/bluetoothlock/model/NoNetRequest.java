/*
 * Holds one stored request (endpoint, header text, parameter text, method and a count) as a plain
 * bean with getters and setters and no logic of its own.
 */
package com.fenlanor.bluetoothlock.model;

/**
 * 无网络请求缓存
 */
public class NoNetRequest {

    private Long id;//数据库id
    private String url;//请求的接口
    private String head;//请求头信息
    private String map;//请求参数信息
    private String requesttype;//请求方式
    private int requestnumber;//请求次数

    /**
     * This is a positional constructor. url, head, map and requesttype are all Strings, so callers
     * must keep their order exactly or values land in the wrong fields.
     */
    public NoNetRequest(Long id, String url, String head, String map, String requesttype,int requestnumber) {
        this.id = id;
        this.url = url;
        this.head = head;
        this.map = map;
        this.requesttype = requesttype;
        this.requestnumber = requestnumber;
    }

    /**
     * Leaves id and every string null and requestnumber at 0.
     */
    public NoNetRequest() {

    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getHead() {
        return head;
    }

    public void setHead(String head) {
        this.head = head;
    }

    public String getMap() {
        return map;
    }

    public void setMap(String map) {
        this.map = map;
    }

    public String getRequesttype() {
        return requesttype;
    }

    public void setRequesttype(String requesttype) {
        this.requesttype = requesttype;
    }

    /**
     * This returns a primitive int, so an unset count reads as 0, never null.
     */
    public int getRequestnumber() {
        return requestnumber;
    }

    public void setRequestnumber(int requestnumber) {
        this.requestnumber = requestnumber;
    }
}
