/*
 * Holds a single string flag, is_oauth, with a plain getter and setter that check nothing.
 */
package com.brimetix.littlesnail.uiservice.beans;

public class AuthCheckBean {
    private String is_oauth;

    public String getIs_oauth() {
        return is_oauth;
    }

    public void setIs_oauth(String is_oauth) {
        this.is_oauth = is_oauth;
    }
}
