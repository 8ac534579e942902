/*
 * Holds one service's name, icon and target page, all as text with getters and setters and no
 * checks. An empty or null value is passed on unchanged to whatever reads it.
 */
package com.brimetix.littlesnail.main.beans;

/**
 * 第三方服务实体类
 */
public class ThirdPartBean {

    /**
     * Field names follow the response keys; service_icon is an image URL and service_url the page
     * opened in MineWebActivity.
     */
    private String service_name;
    private String service_icon;
    private String service_url;

    public String getService_name() {
        return service_name;
    }

    public void setService_name(String service_name) {
        this.service_name = service_name;
    }

    public String getService_icon() {
        return service_icon;
    }

    public void setService_icon(String service_icon) {
        this.service_icon = service_icon;
    }

    public String getService_url() {
        return service_url;
    }

    public void setService_url(String service_url) {
        this.service_url = service_url;
    }
}
