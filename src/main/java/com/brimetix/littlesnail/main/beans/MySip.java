/*
 * Holds a single sip_number String for the soft terminal account, with a getter and setter.
 */
package com.brimetix.littlesnail.main.beans;

/**
 * 获取软终端账号类
 */
public class MySip  {
    private String sip_number;

    public String getSip_number() {
        return sip_number;
    }

    public void setSip_number(String sip_number) {
        this.sip_number = sip_number;
    }
}
