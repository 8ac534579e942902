/*
 * Holds pwd_value and pwd_limit as strings and pwd_expired as a long. The fields are public, and
 * the accessors neither check nor convert them.
 */
package com.brimetix.littlesnail.uiservice.beans;

public class TempKey {

    public String pwd_value;
    /**
     * Nothing here fixes a unit or clock for this value, and it defaults to 0 when unset.
     */
    public long pwd_expired;

    /**
     * 密码限制
     */
    public String pwd_limit;


    public String getPwd_value() {
        return pwd_value;
    }

    public void setPwd_value(String pwd_value) {
        this.pwd_value = pwd_value;
    }

    public long getPwd_expired() {
        return pwd_expired;
    }

    public void setPwd_expired(long pwd_expired) {
        this.pwd_expired = pwd_expired;
    }

    public String getPwd_limit() {
        return pwd_limit;
    }

    public void setPwd_limit(String pwd_limit) {
        this.pwd_limit = pwd_limit;
    }
}
