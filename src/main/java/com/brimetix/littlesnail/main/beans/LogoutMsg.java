/*
 * Holds the client fields returned after logging out (app version, mobile number, last login time
 * and last IP), each with a plain getter and setter.
 */
package com.brimetix.littlesnail.main.beans;

/**
 * 退出当前用登录后返回bean类
 */
public class LogoutMsg {
    private String client_app_version;
    /**
     * client_last_login is a long, unlike the String fields, and it is 0 until set; the code does
     * not fix its unit.
     */
    private long client_last_login;
    private String client_mobile;
    private String client_last_ip;

    public String getClient_app_version() {
        return client_app_version;
    }

    public void setClient_app_version(String client_app_version) {
        this.client_app_version = client_app_version;
    }

    public String getClient_mobile() {
        return client_mobile;
    }

    public void setClient_mobile(String client_mobile) {
        this.client_mobile = client_mobile;
    }

    public long getClient_last_login() {
        return client_last_login;
    }

    public void setClient_last_login(long client_last_login) {
        this.client_last_login = client_last_login;
    }

    public String getClient_last_ip() {
        return client_last_ip;
    }

    public void setClient_last_ip(String client_last_ip) {
        this.client_last_ip = client_last_ip;
    }
}
