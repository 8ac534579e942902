/*
 * Plain holder of three Strings filled through setters and serialised as one item of the saved
 * list. The fields start null, and nothing here checks them.
 */
package com.brimetix.littlesnail.uikeys.beans;

/**
 * 保存常用钥匙时提交的一项，转成json放在"normal"字段里.
 */
public class NormalKeyPost {

    /**
     * The getters decide the JSON keys written: flag, key_type, uid.
     */
    private String flag;
    private String key_type;
    private String uid;

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public String getKey_type() {
        return key_type;
    }

    public void setKey_type(String key_type) {
        this.key_type = key_type;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }
}
